/*
 * Immutable event carrying one boolean flag, toLock, for its subscribers.
 */
package com.app.buyhatke.utils.otto;

public class ToggleNavigationDrawerEvent {
    public final boolean toLock;

    public ToggleNavigationDrawerEvent(boolean toLock) {
        this.toLock = toLock;
    }
}
