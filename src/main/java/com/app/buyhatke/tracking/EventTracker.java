/*
 * Sends analytics events through the app's shared tracker: a browsed URL pair, an alert text and a
 * search term. Each static method sets a screen name on the tracker and then sends one event. The
 * alert and search events use the telephony device ID as their label when READ_PHONE_STATE is
 * granted, and an empty string when it is not. The search event also attaches the name of the
 * first Google account on the device.
 */
package com.app.buyhatke.tracking;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import com.app.buyhatke.utils.AppController;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class EventTracker {



    public static void setUrlEvent(Context context, String shorturl, String long_url){
        Tracker mTracker = AppController.getInstance().getTracker(AppController.TrackerName.APP_TRACKER);
        HashMap<String,String>params=new HashMap<String, String>();
        TelephonyManager telephonyManager = (TelephonyManager)context. getSystemService(Context.TELEPHONY_SERVICE);

        // The screen name stays set on the tracker and applies to this hit and to later ones until
        // it is changed.
        mTracker.setScreenName("WebView");

        String deviceId="";

        // getDeviceId needs READ_PHONE_STATE at run time. Checking first leaves the empty string
        // in place when the permission is denied.
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            deviceId = telephonyManager.getDeviceId();

        }


        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("url_browse")
                .setAction(shorturl)
                .setLabel(long_url)
                .build());

    }
    public static void setAlertEvent(Context context, String alertText){
        Tracker mTracker = AppController.getInstance().getTracker(AppController.TrackerName.APP_TRACKER);
        HashMap<String,String>params=new HashMap<String, String>();
        TelephonyManager telephonyManager = (TelephonyManager)context. getSystemService(Context.TELEPHONY_SERVICE);

        mTracker.setScreenName("WebView");

        String deviceId="";

        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            deviceId = telephonyManager.getDeviceId();

        }


        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("set_alert")
                .setAction(alertText)
                .setLabel(deviceId)
                .build());
    }

    public static void trackSearchEvent(Context context, String search_term){

        TelephonyManager telephonyManager = (TelephonyManager)context. getSystemService(Context.TELEPHONY_SERVICE);

        String deviceId = "";
        if (ActivityCompat.checkSelfPermission( context, android.Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {

            deviceId = telephonyManager.getDeviceId();
        }



        HashMap<String, String> params = new HashMap<String, String>();

        Tracker mTracker = AppController.getInstance().getTracker(AppController.TrackerName.APP_TRACKER);
        mTracker.setScreenName("SearchFragmnet");
        String email = "";
        AccountManager manager = AccountManager.get(context);
        // Only accounts of type com.google are read. With none, email stays empty.
        Account[] accounts = manager.getAccountsByType("com.google");
        List<String> possibleEmails = new LinkedList<String>();
        for (Account account : accounts) {
            possibleEmails.add(account.name);
        }
        // The first account in the order the manager returns them is the one used.
        if(!possibleEmails.isEmpty() && possibleEmails.get(0) != null){
            email = possibleEmails.get(0);

        }


        // The email goes in as a custom field through set(), alongside the standard category,
        // action and label.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("search")
                .set("Email",email)
                .setAction(search_term)
                .setLabel(deviceId)

                .build());

    }

}
