/*
 * Immutable event carrying a single URL string for its subscribers.
 */
package com.app.buyhatke.utils.otto;

public class PageLoadEvent {
    public final String url;

    public PageLoadEvent(String url) {
        this.url = url;
    }
}
