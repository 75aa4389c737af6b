// Stand-in for MobileAppTracker attribution (not served here): only logs.
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Holds the tracker that init creates (null before init); its methods only log, reporting nothing
 * to any server.
 */
public class MobileAppTracker {
    private static MobileAppTracker instance;

    public static synchronized void init(Context context, String advertiserId, String conversionKey) {
        instance = new MobileAppTracker();
    }

    public static synchronized MobileAppTracker getInstance() {
        return instance;
    }

    public void setAndroidId(String androidId) {
        Log.d("MobileAppTracker", "android id set");
    }

    public void setReferralSources(Activity activity) {
        Log.d("MobileAppTracker", "referral sources of " + activity.getClass().getSimpleName());
    }

    public void measureSession() {
        Log.d("MobileAppTracker", "session");
    }
}
