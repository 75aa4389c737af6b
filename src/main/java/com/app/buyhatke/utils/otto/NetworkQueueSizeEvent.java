/*
 * Immutable event carrying a single int size value for its subscribers.
 */
package com.app.buyhatke.utils.otto;

public class NetworkQueueSizeEvent {
    public final int size;

    public NetworkQueueSizeEvent(int size) {
        this.size = size;
    }
}
