/*
 * Immutable event carrying a single URL string for its subscribers.
 */
package com.app.buyhatke.utils.otto;

public class PageFinishEvent {
    public final String url;

    public PageFinishEvent(String url) {
        this.url = url;
    }
}
