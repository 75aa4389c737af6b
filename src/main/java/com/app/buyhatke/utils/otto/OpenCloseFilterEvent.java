/*
 * Immutable event carrying one boolean flag, toOpen, for its subscribers.
 */
package com.app.buyhatke.utils.otto;

public class OpenCloseFilterEvent {
    public final boolean toOpen;

    public OpenCloseFilterEvent(boolean toOpen) {
        this.toOpen = toOpen;
    }
}
