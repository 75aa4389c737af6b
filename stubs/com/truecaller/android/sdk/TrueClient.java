// Stand-in for the Truecaller SDK's TrueClient (truecaller-sdk, not served here). The Truecaller app is
// absent on this host, so asking for the profile fails at once and no result ever comes back.
package com.truecaller.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class TrueClient {
    private final ITrueCallback callback;

    public TrueClient(Context context, ITrueCallback callback) {
        this.callback = callback;
    }

    public void getTruecallerUserProfile(Activity activity) {
        callback.onFailureProfileShared(new TrueError(TrueError.ERROR_TYPE_TRUECALLER_NOT_INSTALLED));
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
