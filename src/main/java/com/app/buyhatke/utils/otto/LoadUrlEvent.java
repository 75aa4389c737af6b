/*
 * Immutable event carrying a single URL string for its subscribers.
 */
package com.app.buyhatke.utils.otto;

public class LoadUrlEvent {
    public final String url;

    public LoadUrlEvent(String url) {
        this.url = url;
    }
}
