/*
 * Has no instance state, only two public static int fields, each starting at zero.
 */
package com.app.buyhatke.utils.otto;

public class StopNetworkServiceEvent {
    public static int x = 0;
    public static int y = 0;
}
