// Stand-in for Google Analytics (play-services-analytics, not served here): hands out trackers that only log.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * The resource is never read here, while Analytics loads the tracker's settings from it.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker("config:" + configResId);
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    public void reportActivityStart(Activity activity) {
        Log.d("GoogleAnalytics", "activity start " + activity.getClass().getSimpleName());
    }
}
