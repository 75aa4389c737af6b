/*
 * Immutable bus event carrying an app id and its auth value together.
 */
package com.app.buyhatke.utils.otto;

public class AppAuthEvent {
    public final String appId;
    public final String appAuth;

    public AppAuthEvent(String appId, String appAuth) {
        this.appId = appId;
        this.appAuth = appAuth;
    }
}
