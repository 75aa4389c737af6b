/*
 * Saves the "referrer" extra of a received broadcast through the shared-preference manager.
 */
package com.app.buyhatke.tracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.app.buyhatke.HatkeSharedPrefManager;

public class ReferrerReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // Every exception is swallowed. With no extras, getExtras returns null and getString
        // throws; a missing referrer makes Log.d throw on its null message. In either case nothing
        // is saved.
        try{
            Bundle extras = intent.getExtras();
            String referrerString = extras.getString("referrer");
            Log.d("ReferrerReciever",referrerString);

            HatkeSharedPrefManager sharedPrefManager=HatkeSharedPrefManager.getInstance(context);
            sharedPrefManager.setReferral(referrerString);

        }catch (Exception e){

        }
    }
}
