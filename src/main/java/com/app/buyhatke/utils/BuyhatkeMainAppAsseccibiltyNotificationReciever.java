/*
 * Receives the two-day repeating alarm AppController schedules; its onReceive body is empty.
 */
package com.app.buyhatke.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BuyhatkeMainAppAsseccibiltyNotificationReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
