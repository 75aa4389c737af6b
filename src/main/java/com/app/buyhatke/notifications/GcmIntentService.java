/*
 * Turns incoming GCM push messages into system notifications, saved history entries and receipt
 * logs. onHandleIntent reads the first object of the JSON array in the "message" extra and drops a
 * repeat of the last seen notID. It copies either contest fields (flag 1: link, text, title) or
 * price-drop fields (any other flag: product url, title, site, prices) into static fields, which
 * the notification builders then read. Without an image, the notification is posted at once and
 * the wakeful intent is completed. With an image, Volley fetches the bitmap, and its callbacks
 * post a picture notification and complete the wakeful intent. The user's mute setting only stops
 * posting; each message that gets through parsing is still reported to the tracking endpoint and
 * to Google Analytics.
 */
package com.app.buyhatke.notifications;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.app.buyhatke.HatkeSharedPrefManager;
import com.app.buyhatke.R;
import com.app.buyhatke.database.DbNotifications;
import com.app.buyhatke.database.NotificationType;
import com.app.buyhatke.utils.AppController;
import com.app.buyhatke.utils.AppLogEvents;
import com.app.buyhatke.webview.WebViewActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GcmIntentService extends IntentService {
    /**
     * Static and raised before each notify, so each notification in this process gets a new id and
     * none replaces another; the first one posted uses 2.
     */
    public static int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;
    /**
     * url and link are shared by onHandleIntent and both builders. A non-null url selects the
     * price-drop layout; otherwise a non-null link selects the contest layout; with both null
     * nothing is posted.
     */
    public static String url;
    public static String link;
    private static int numMessages;
    /**
     * Payload fields of the current message, written in onHandleIntent just before the builders
     * read them. Being static, they keep the last message's values until the next message
     * overwrites them.
     */
    private static String contest;
    private static String titleContest;
    private static String appVersion;
    private static String notificationId;
    private static int flag;
    public static int pos;
    public static String title;
    public static String siteName;
    private static String curPrice;
    private static String setPrice;
    private DbNotifications dbNotifications;

    /**
     * Filled by the image request's success callback just before sendNotificationWithImage, which
     * reads it from here.
     */
    private Bitmap bitmap;

    private String imageUrl;


    private static final String TAG = "GcmIntentService";
    HashMap<Integer,String> listSite = new HashMap<>();


    public GcmIntentService() {
        super("GcmIntentService");
    }

    /**
     * Reloaded from preferences for each message; true only blocks posting, not storing or
     * logging.
     */
    private Boolean muteNotifications =  false;


    private void addNotificationToSqlit(String title, String content, String link) {
        // Opens its own database helper instead of using the dbNotifications field.
        DbNotifications dbNot = new DbNotifications(getApplicationContext());


        // Matching ignores letter case on all three of title, content and link, so an entry that
        // differs only in case is also removed and then re-added with the new time.
        List<NotificationType> notificationTypeList = dbNot.getAllNotifications();
        Log.d("Notifications SAVE","Adding Notification with link & title  " + content + " , " + link );
        for (NotificationType not : notificationTypeList) {
            // If already exists then delete it and enter again to show it at top of list
            if (not.getTitle().compareToIgnoreCase(title) == 0 &&
                    not.getContent().compareToIgnoreCase(content) == 0 &&
                    not.getLink().compareToIgnoreCase(link) == 0) {
                Log.i("UNIQUE ", "DELETEING Notification with title   " + content);
                dbNot.deleteNotification(not);
            } else {
                Log.i(TAG, "UNIQUE");
            }
        }

        Calendar calendar = Calendar.getInstance();
        // The newline in the pattern splits the stored time, so date and clock time show on
        // separate lines in the list.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd\n HH:mm:ss");
        String today = dateFormat.format(calendar.getTime());
        // An empty content or link adds nothing, even though a matching older entry has already
        // been deleted above.
        if(!content.isEmpty() && !link.isEmpty())
            dbNot.addNotification(new NotificationType(title, content, link, today));
    }

    private void fetchImage(JSONObject object) {
        try {
            String imageLink = object.getString("image");


            // The width and height limits of 0, 0 tell Volley to decode the image at full size;
            // the success and error listeners each end the wakeful work.
            ImageRequest imageRequest = new ImageRequest(imageLink, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {
                    // Must be stored before sendNotificationWithImage runs, because that builder
                    // reads the field rather than taking a parameter.
                    bitmap = response;
                    sendNotificationWithImage();


                    // Completed here rather than in onHandleIntent, so the wake lock is held until
                    // the image arrives; the error path releases it as well but posts nothing.
                    GcmBroadcastReceiver.completeWakefulIntent(serviceIntent);
                }
            }, 0, 0, null, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    GcmBroadcastReceiver.completeWakefulIntent(serviceIntent);
                }
            });

            // Each call builds its own request queue, unlike the receipt log, which uses the
            // app-wide one.
            RequestQueue eventQueue = Volley.newRequestQueue(this);
            imageRequest.setTag(this);
            eventQueue.add(imageRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private boolean hasImage(JSONObject jsonObject) {
        try {
            // A missing "image" key and an empty string both count as no image; a non-empty value
            // is also kept in imageUrl.
            imageUrl = jsonObject.getString("image");
            if (imageUrl.isEmpty()) {
                return false;
            } else {
                Log.d("imagewa", "Image is:" + imageUrl);
            }
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    private boolean isUnique(JSONObject jsonObject) {
        HatkeSharedPrefManager sharedPref = HatkeSharedPrefManager.getInstance(this);
        try {
            // Only the last notID is remembered. Example: with "A" stored, an incoming "A" returns
            // false; an incoming "B" is stored and returns true; a later "A" is then accepted
            // again, because "B" replaced it.
            String notificationID = jsonObject.getString("notID");
            String lastNotificationID = sharedPref.getLastNotificationId();
            // With nothing stored yet, the message is accepted and its id becomes the reference
            // for the next one.
            if (lastNotificationID == null) {
                sharedPref.setLastNotificationId(notificationID);
                return true;
            } else {
                if (notificationID.equals(lastNotificationID)) {
                    return false;
                } else {
                    sharedPref.setLastNotificationId(notificationID);
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A missing notID counts as unique and leaves the stored id unchanged.
        return true;
    }


    private void notificationReceiveLog(final String notificationId){
        // The timestamp is taken when the request is built, in an English locale, so the digits
        // stay ASCII whatever the device language.
        String cDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
        StringRequest notificaionReceived = new StringRequest(Request.Method.POST, "https://tracking.pricealert.example/universalLog/", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("serverresp", "" + response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<String, String>();
                param.put("type", AppLogEvents.LOG_TYPE);
                param.put("action", "NOTIFICATION_RECEIVED");
                param.put("value",notificationId);
                param.put("platform", "main_app");
                param.put("client_id", AppController.getInstance().getAndroidId());
                param.put("date", cDateTime);

                return param;
            }
        };

        notificaionReceived.setTag(this);
        // The first attempt times out after 20 s. One retry follows, and Volley grows its timeout
        // by 20 s × 1 to 40 s.
        notificaionReceived.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1));
        AppController.getInstance().getRequestQueue().add(notificaionReceived);
    }


    private void sendNotification(String msg) {

        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Price-drop layout: the product title is the expanded text and the ticker, and a tap
        // opens the product page with position, site, both prices and the notID as extras.
        if (url != null) {
            Log.d("BLANKPUSH","sendNotification URL NOT NULL");
            AppController.getInstance().setNotificationCounter();
            numMessages = AppController.getInstance().getNotificationCounter();
            Intent productPage = new Intent(this, WebViewActivity.class);
            productPage.putExtra("url", url);
            productPage.putExtra("position", pos);
            productPage.putExtra("from", "notifications");
            productPage.putExtra("siteName",siteName);
            productPage.putExtra("title", title);
            productPage.putExtra("curPrice",curPrice);
            productPage.putExtra("setPrice",setPrice);
            productPage.putExtra("notificationId",notificationId);

            // A fresh action makes each Intent distinct for PendingIntent matching. With request
            // code 0 and FLAG_UPDATE_CURRENT, identical intents would share one PendingIntent, so
            // a newer push would overwrite the extras of an older notification still on screen.
            productPage.setAction("actionstring" + System.currentTimeMillis());
            productPage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                    productPage, PendingIntent.FLAG_UPDATE_CURRENT);

            String alertTitle = "BuyHatke Price Drop Alert ";
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this);
            mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(title))
                      .setContentText(title)
                    .setContentTitle(alertTitle)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                    .setSmallIcon(R.drawable.smallicon)
                    .setColor(Color.parseColor("#ff29abe2"))
                    .setTicker(title)
                    .setPriority(Notification.PRIORITY_HIGH).setSound(soundUri);

            mBuilder.setContentIntent(contentIntent);
            mBuilder.setAutoCancel(true);
            NOTIFICATION_ID++;
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

        } else if (link != null) {
            // Contest layout: title_contest becomes the title, the contest text the body, and a
            // tap opens the contest link.
            Log.d("BLANKPUSH","sendNotification LINK NOT NULL");
            Intent dismissIntent = new Intent(this, GcmIntentService.class);
            dismissIntent.setAction(DISMISS_ACTION);

            Intent snoozeIntent = new Intent(this, GcmIntentService.class);
            snoozeIntent.setAction(SNOOZE_ACTION);

            try {
                Intent productPage = new Intent(this, WebViewActivity.class);
                productPage.putExtra("url", link);
                productPage.putExtra("from", "notifications");
                productPage.putExtra("notificationId",notificationId);
                productPage.setAction("actionstring" + System.currentTimeMillis());
                productPage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent pendIntent = PendingIntent.getActivity(this, 0, productPage, PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(this)
                                .setContentTitle(titleContest)
                                .setSmallIcon(R.drawable.smallicon)
                                .setColor(Color.parseColor("#ff29abe2"))
                                .setSound(soundUri)
                                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                                .setStyle(new NotificationCompat.BigTextStyle()
                                        .bigText(contest))
                                .setContentText(contest)
                                .setPriority(Notification.PRIORITY_HIGH)
                                 .setContentIntent(pendIntent)
                        .setAutoCancel(true);

                mBuilder.setContentIntent(pendIntent);
                NOTIFICATION_ID++;
                mBuilder.setContentIntent(pendIntent);
                mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
            } catch (Exception e) { }
        }


    }

    private void sendNotificationReceiveGA(String notifications) {
        // Sets the screen name on the shared tracker, then sends an event whose action is the
        // notID and whose label is the stored app id.
        Tracker mTracker = AppController.getInstance().getTracker(AppController.TrackerName.APP_TRACKER);
        mTracker.setScreenName("Notification Received");
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("notification_received")
                .setAction(notifications)
                .setLabel(HatkeSharedPrefManager.getInstance(this).getAppId())
                .build());
    }

    /**
     * Same url-then-link choice as sendNotification, but shows the fetched bitmap as a big
     * picture; fetchImage must have stored bitmap before this runs.
     */
    private void sendNotificationWithImage() {
        Log.d("BLANKPUSH","sendNotificationWithImage");
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        if (url != null) {
            Log.d("BLANKPUSH","sendNotificationWithImage URL NOT NULL");
            AppController.getInstance().setNotificationCounter();
            numMessages = AppController.getInstance().getNotificationCounter();
            Intent productPage = new Intent(this, WebViewActivity.class);
            // Unlike the plain price-drop path, only url, source and notID are passed to the page
            // here.
            productPage.putExtra("url", url);
            productPage.putExtra("from","notifications");
            productPage.putExtra("notificationId",notificationId);
            productPage.setAction("actionstring" + System.currentTimeMillis());
            productPage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                    productPage, PendingIntent.FLAG_UPDATE_CURRENT);
            String alertTitle = "BuyHatke Price Drop Alert";
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this);

            // The picture replaces the expanded text, so the title goes in the summary line
            // beneath it.
            mBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                    .bigPicture(bitmap).setSummaryText(title))
                    .setContentText(title)
                    .setContentTitle(alertTitle)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                    .setSmallIcon(R.drawable.smallicon)
                    .setColor(Color.parseColor("#ff29abe2"))
                    .setTicker(title)
                    .setPriority(Notification.PRIORITY_HIGH).setSound(soundUri);
            mBuilder.setContentIntent(contentIntent);
            mBuilder.setAutoCancel(true);
            NOTIFICATION_ID++;
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        }  else if (link != null) {
                    Log.d("BLANKPUSH", "sendNotificationWithImage LINK NOT NULL");
                    Intent dismissIntent = new Intent(this, GcmIntentService.class);

                    Intent snoozeIntent = new Intent(this, GcmIntentService.class);
                    Intent productPage = new Intent(this, WebViewActivity.class);
                    productPage.putExtra("url", link);
                    productPage.putExtra("from", "notifications");
                    productPage.putExtra("notificationId",notificationId);
                    productPage.setAction("actionstring" + System.currentTimeMillis());
                    productPage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    dismissIntent.setAction(DISMISS_ACTION);
                    snoozeIntent.setAction(SNOOZE_ACTION);

                    PendingIntent productIntent = PendingIntent.getActivity(this, 0,
                            productPage, PendingIntent.FLAG_UPDATE_CURRENT);

                            NotificationCompat.Builder mBuilder =
                                    new NotificationCompat.Builder(this)
                                            .setContentTitle(titleContest)
                                            .setSmallIcon(R.drawable.smallicon)
                                            .setColor(Color.parseColor("#ff29abe2"))
                                            .setLargeIcon(getDrawable())
                                            .setSound(soundUri)

                                            .setPriority(Notification.PRIORITY_HIGH)
                                            .setStyle(new NotificationCompat.BigPictureStyle()
                                                    .bigPicture(bitmap).setSummaryText(contest))
                                            .setContentText(contest)
                            .setAutoCancel(true);
                    mBuilder.setContentIntent(productIntent);
                    NOTIFICATION_ID++;
                    mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
                }



    }


    /**
     * Returns the launcher icon as a Bitmap. A BitmapDrawable hands back its own bitmap; any other
     * drawable is painted at its intrinsic size onto a new ARGB_8888 bitmap.
     */
    public Bitmap getDrawable() {
        Drawable drawable = getResources().getDrawable(R.mipmap.ic_launcher);
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else {
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }
    }
    private static final String DISMISS_ACTION = "com.app.buyhatke.ACTION_DISMISS";
    private static final String SNOOZE_ACTION = "com.app.buyhatke.ACTION_SNOOZE";
    /**
     * Kept so the Volley callbacks, which may run after onHandleIntent has returned, can still
     * complete the wakeful intent; it is set first thing in onHandleIntent.
     */
    private Intent serviceIntent;

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();

        serviceIntent = intent;
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        dbNotifications  = new DbNotifications(getApplicationContext());
        // Classifies the intent as a send error, a deleted-messages notice or a normal message;
        // only a normal message is parsed.
        String messageType = gcm.getMessageType(intent);
        dbNotifications = new DbNotifications(this);


        // An intent with no extras is ignored entirely, including the receipt logs.
        if (!extras.isEmpty()) {
            if (GoogleCloudMessaging.
                    MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {

                sendNotification("Send error: " + extras.toString());

            } else if (GoogleCloudMessaging.
                    MESSAGE_TYPE_DELETED.equals(messageType)) {
                sendNotification("Deleted messages on server: " +
                        extras.toString());

            } else if (GoogleCloudMessaging.
                    MESSAGE_TYPE_MESSAGE.equals(messageType)) {


                try {

                    String msg = extras.getString("message");
                    // The payload is a JSON array, and only its first object is read.
                    JSONArray jsonArray = new JSONArray(extras.getString("message"));
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    // flag 1 selects the contest payload; any other value, for example 0, selects
                    // the price-drop payload.
                    flag = jsonObject.getInt("flag");
                    notificationId = jsonObject.getString("notID");
                    // Each push sets its own url (price drop) or link; the other stays unset.
                    url = null;
                    link = null;
                    // Read for each message, so a change in the setting takes effect on the next
                    // push.
                    muteNotifications = HatkeSharedPrefManager.getInstance(this).getNotificationStatus();

                         // A repeat of the previous notID skips all posting and storing, but still
                         // reaches the receipt logs below.
                         if ( isUnique(jsonObject)){
                             if(!hasImage(jsonObject)){

                                 if (flag == 1) {
                                     link = jsonObject.getString("link");
                                     contest = jsonObject.getString("contest");
                                     titleContest = jsonObject.getString("title_contest");
                                     // Stored in history before the mute check, so muted contest
                                     // pushes still appear in the saved list.
                                     addNotificationToSqlit(titleContest,contest,link);
                                     if (!muteNotifications){
                                         Log.d("muteNotifications","Sending Notifications UNMUTED" + muteNotifications);
                                         sendNotification(msg);
                                     } else {
                                         Log.d("muteNotifications","Sending Notifications MUTED" + muteNotifications);
                                     }

                                 } else {
                                     url = jsonObject.getString("url");
                                     pos = jsonObject.getInt("position");
                                     title = jsonObject.getString("title");
                                     siteName = jsonObject.getString("siteName");
                                     curPrice = jsonObject.getString("curPrice");
                                     setPrice = jsonObject.getString("setPrice");
                                     if (!muteNotifications) {
                                         Log.d("muteNotifications","Sending Notifications UNMUTED");
                                         sendNotification(extras.getString("Notice"));
                                     } else {
                                         Log.d("muteNotifications","Sending Notifications MUTED");
                                     }

                                 }

                                 // Releases the wake lock the receiver held while this service
                                 // ran; the image branch leaves this to the Volley callbacks.
                                 GcmBroadcastReceiver.completeWakefulIntent(intent);
                             } else {

                                 // Fields are set before the fetch starts, so the image callback
                                 // finds them when it builds the notification.
                                 if (flag == 1) {
                                     link = jsonObject.getString("link");
                                     contest = jsonObject.getString("contest");
                                     titleContest = jsonObject.getString("title_contest");

                                 } else {
                                     url = jsonObject.getString("url");
                                     pos = jsonObject.getInt("position");
                                     title = jsonObject.getString("title");
                                     siteName = jsonObject.getString("siteName");
                                     curPrice = jsonObject.getString("curPrice");
                                     setPrice = jsonObject.getString("setPrice");
                                 }
                                 if (!muteNotifications) {
                                     Log.d("muteNotifications","Fetch Image Sending Notifications UNMUTED");
                                     fetchImage(jsonObject);
                                 } else {
                                     Log.d("muteNotifications","Fetch Image Sending Notifications MUTED");
                                 }
                             }
                         }
                    // Reached for each parsed message, duplicate or muted alike; an exception
                    // while reading any field skips both logs.
                    notificationReceiveLog(notificationId);
                    sendNotificationReceiveGA(notificationId);
                } catch (Exception f) {
                    Log.e(TAG, "Some error"+f.getMessage());
                }
            }
        }

    }


}
