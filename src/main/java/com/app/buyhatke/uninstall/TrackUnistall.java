/*
 * Opens a feedback form in a browser when a package-removed broadcast names the assistant app. For
 * that action the intent data is a package URI, and its string form is searched for the package
 * name. Other actions and other packages do nothing.
 */
package com.app.buyhatke.uninstall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class TrackUnistall extends BroadcastReceiver {
    private Context mContext;

    public TrackUnistall() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.mContext = context;
        Uri data = intent.getData();

        String action = intent.getAction().toString();

        if (action.equalsIgnoreCase(Intent.ACTION_PACKAGE_REMOVED)){
            // The path looks like "package:com.buyhatke.assistant", and contains() also matches
            // any package whose name includes that text. FLAG_ACTIVITY_NEW_TASK is needed because
            // a receiver's context is not an activity.
            String path = data.toString();
            // Opens the feedback form when the assistant app is removed.
            if(path.contains("com.buyhatke.assistant"))
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.google.com/forms/d/FORM_ID_PLACEHOLDER/viewform?edit_requested=true")).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }

    }


}
