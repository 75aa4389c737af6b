/*
 * Immutable event carrying a single URL string for its subscribers.
 */
package com.app.buyhatke.utils.otto;

public class PageStartEvent {
    public final String url;

    public PageStartEvent(String url) {
        this.url = url;
    }
}
