// Stand-in for Google Tag Manager (play-services-tagmanager, not served here): loads no container.
package com.google.android.gms.tagmanager;

import android.content.Context;

public class TagManager {
    private static TagManager instance;
    private boolean verbose;

    public static synchronized TagManager getInstance(Context context) {
        if (instance == null) {
            instance = new TagManager();
        }
        return instance;
    }

    public void setVerboseLoggingEnabled(boolean verbose) {
        this.verbose = verbose;
    }
}
