// Stand-in for Google Analytics' Tracker (play-services-analytics, not served here): logs each hit.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final String id;
    private String screenName;

    Tracker(String id) {
        this.id = id;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void setReferrer(String referrer) {
        Log.d("GoogleAnalytics", id + " referrer " + referrer);
    }

    /**
     * Only logs the hit, while Analytics dispatches it.
     */
    public void send(Map<String, String> hit) {
        Log.d("GoogleAnalytics", id + " screen " + screenName + " hit " + hit);
    }
}
