/*
 * Immutable event carrying one boolean flag, toShow, for its subscribers.
 */
package com.app.buyhatke.utils.otto;

public class ToggleActionBarEvent {
    public final boolean toShow;

    public ToggleActionBarEvent(boolean toShow) {
        this.toShow = toShow;
    }
}
