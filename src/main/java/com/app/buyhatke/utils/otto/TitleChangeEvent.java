/*
 * Immutable event carrying a single title string for its subscribers.
 */
package com.app.buyhatke.utils.otto;

public class TitleChangeEvent {
    public final String title;

    public TitleChangeEvent(String title) {
        this.title = title;
    }
}
