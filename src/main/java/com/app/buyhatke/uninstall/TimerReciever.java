/*
 * Handles a recurring broadcast. The first time, it posts a daily-app-open log event and clears a
 * first-time flag. On each broadcast that has network, it gets the Tag Manager instance with
 * verbose logging. It also holds a helper that logs a local-push text, and one that posts a
 * notification opening a URL in WebViewActivity above MainActivity. onReceive must set sharedPref
 * before dailyAppOpen runs, because dailyAppOpen clears the flag through that field.
 */
package com.app.buyhatke.uninstall;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.buyhatke.HatkeSharedPrefManager;
import com.app.buyhatke.MainActivity;
import com.app.buyhatke.R;
import com.app.buyhatke.utils.AppController;
import com.app.buyhatke.utils.AppLogEvents;
import com.app.buyhatke.webview.WebViewActivity;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.TagManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TimerReciever extends BroadcastReceiver {

    /**
     * A fixed ID, so each notification posted by sendNotification replaces the one before it
     * instead of stacking.
     */
    private static int NOTIFICATION_ID = 1;
    private static final String CONTAINER_ID = "GTM-KQ86QM";

    private String title = "";
    private String content = "";
    private String pushText= "";
    final String FIRST_LAUNCH = "first_time";
    private HatkeSharedPrefManager sharedPref ;
    private Boolean isAccessibilityEnable=true;

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.d("inside receiver", "");

        sharedPref = HatkeSharedPrefManager.getInstance(context);
        // Runs only while the preference flag is true, and dailyAppOpen turns the flag off.
        if(sharedPref.getTimerRecieverFirstTime())
            dailyAppOpen();

        // Checked so the Tag Manager work is skipped while offline.
        if(AppController.getInstance().isNetConnected()) {
            refreshTagManager(context);
        }
    }

    private boolean isAccessibilitySettingsOn(Context mContext) {
        return false;
    }

    private void dailyAppOpen(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        Date date = new Date();
        // Captured when the broadcast arrives, before Volley calls getParams on its own thread.
        final String cDateTime = sdf.format(date);
        StringRequest request=new StringRequest(Request.Method.POST, "https://log.shopapp.example/universalLog/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("serverresp", "" + response.toString());
                    }
                },

                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {


                    }
                }
        ){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("type",AppLogEvents.LOG_TYPE);
                params.put("action","DAILYAPPOPEN");
                params.put("value","dailyAppOpen");
                params.put("platform","main_app");
                params.put("client_id",AppController.getInstance().getAndroidId());
                params.put("date",cDateTime);

                return params;
            }

        };

        request.setTag(this);
        request.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                1,
                1.0f));

        AppController.getInstance().getRequestQueue().add(request);

        // The flag is cleared as soon as the request is queued, so the event is posted once even
        // if the post fails.
        sharedPref.setTimerReceiverFirstTime(false);
    }
    private void localPushNoificaionContent(final String text){

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        Date date = new Date();
        final String cDateTime = sdf.format(date);
        StringRequest request=new StringRequest(Request.Method.POST, "https://log.shopapp.example/universalLog/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("serverresp", "" + response.toString());
                    }
                },

                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {


                    }
                }
        ){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("type",AppLogEvents.LOG_TYPE);
                params.put("action","LOCALPUSHAGMANAGER");
                // The caller's text is logged as the value under the LOCALPUSHAGMANAGER action.
                params.put("value",text);
                params.put("platform","main_app");
                params.put("client_id",AppController.getInstance().getAndroidId());
                params.put("date",cDateTime);

                return params;
            }

        };

        request.setTag(this);
        request.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                1,
                1.0f));

        AppController.getInstance().getRequestQueue().add(request);
    }
    private void refreshTagManager(Context context){
        TagManager mTagManager = TagManager.getInstance(context);
        // Verbose logging is the only setting changed here.
        mTagManager.setVerboseLoggingEnabled(true);
    }

    private static class ContainerLoadedCallback implements ContainerHolder.ContainerAvailableListener {
        @Override
        public void onContainerAvailable(ContainerHolder containerHolder, String containerVersion) {
            ContainerLoadedCallback.registerCallbacksForContainer(containerHolder.getContainer());
        }

        public static void registerCallbacksForContainer(Container container) {

        }
    }

    /**
     * android.app.TaskStackBuilder, used below, exists from API 16 (Jelly Bean), which is why the
     * annotation is there.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void sendNotification(Context context, String title, String url) {

        Log.d("BLANKPUSH","sendNotification RECEIVER GTM" +pushText);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The body text comes from the pushText field. The title and URL are the ones passed in.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.smallicon)
                .setColor(Color.parseColor("#ff29abe2"))
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setContentTitle(title)
                .setSound(defaultSoundUri)
                .setAutoCancel(true)
                .setContentText(pushText);

        Intent resultIntent = new Intent(context,WebViewActivity.class);
        resultIntent.putExtra("url", url);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(MainActivity.class);

        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending intent and replaces
        // its extras, so the notification opens the newest URL.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(NOTIFICATION_ID,mBuilder.build());

    }

}
