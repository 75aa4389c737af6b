/*
 * Immutable event carrying one boolean flag, toLock, for its subscribers.
 */
package com.app.buyhatke.utils.otto;

public class ToggleFilterDrawerEvent {
    public final boolean toLock;

    public ToggleFilterDrawerEvent(boolean toLock) {
        this.toLock = toLock;
    }
}
