/*
 * Subclass of Application that keeps one process-wide instance and hands out shared services built
 * on first use: a Volley request queue, a Gson, an Otto bus, a network task queue built on that
 * bus, and analytics trackers cached per enum value. It also reads device and account details such
 * as the advertising id, Android id, phone device id, model name, operator, Google account names,
 * API level, app version name and connectivity. onCreate must run before anything calls
 * getInstance, which returns null until then. When the system property named by BACKEND is set,
 * the request queue and the image loader send requests to that base URL, keeping each request's
 * path and query. onCreate also schedules a repeating broadcast alarm the first time the
 * shared-preference flag allows it.
 */
package com.app.buyhatke.utils;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.app.buyhatke.HatkeSharedPrefManager;
import com.app.buyhatke.R;
import com.app.buyhatke.utils.tape.NetworkTaskQueue;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.gson.Gson;
import com.squareup.otto.Bus;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AppController extends Application {

    private static final String APP_ID_KEY = "app_id";
    private static final String PROPERTY_ID = "UA-00000000-0";
    /**
     * Assigned in onCreate; getAllSites and getUserName reach the application through it.
     */
    private static AppController mInstance;
    private static String COMMON_PREFERENCE = "common_preference";
    private static String APP_ID = "app_id";
    /**
     * Static, so one count is shared by the whole process; it is changed only through
     * setNotificationCounter and removeNotificationCounter, neither of which sets a bound.
     */
    private static int notificationCounter;
    /**
     * Plain static int flag starting at 0, read and written through the static accessors below.
     */
    private static int isCouponStart = 0;
    /**
     * System property naming the base URL of a backend stand-in (e.g. http://127.0.0.1:8080); when
     * set, requests and images go there with their path and query kept. Unset in normal use.
     */
    private static final String BACKEND = "shopwatch.backend";
    /**
     * Static so that a second onCreate in the same process does not try to install the Picasso
     * singleton again, which Picasso rejects once an instance exists.
     */
    private static boolean backendImages;
    /**
     * Cache of trackers per TrackerName, filled by getTracker.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
    private RequestQueue mRequestQueue;
    private Gson gson;
    private Bus mBus;
    private String appId;
    /**
     * Maps a site's position to its image URL; getAllSites fills it asynchronously, and a repeated
     * position overwrites the earlier image.
     */
    private HashMap<Integer, String> siteList = new HashMap<>();
    /**
     * Computed in int arithmetic: 2*24*60*60*1000 = 172,800,000, which stays below the int limit
     * before widening to long.
     */
    private long TWO_DAYS_IN_MSEC = 2 * 24 * 60 * 60 * 1000; // 2 days
    private NetworkTaskQueue mNetworkTaskQueue;

    /**
     * Returns "" for null or empty input and only upper-cases the first character, so "acme"
     * becomes "Acme" while "ACME x" and "Acme" come back unchanged.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Returns null if called before onCreate has assigned mInstance.
     */
    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public static int getIsCouponStart() {
        return isCouponStart;
    }

    public static void setIsCouponStart(int isCouponStart) {
        AppController.isCouponStart = isCouponStart;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /*Advertising id*/
    public String getAdvertisingId() {

        // Three outcomes: a fixed marker string when Play services are unavailable, null when the
        // id lookup throws any of the caught exceptions, otherwise the id itself.
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        AdvertisingIdClient.Info idInfo = null;
        if (result != ConnectionResult.SUCCESS) {

            return "nahi aa raha";
        } else {
            try {
                // Blocking call to Play services; an IllegalStateException here, caught below,
                // also leaves idInfo null.
                idInfo = AdvertisingIdClient.getAdvertisingIdInfo(this);
            } catch (GooglePlayServicesNotAvailableException e) {
                idInfo = null;
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            } catch (IOException e) {
                // Unrecoverable error connecting to Google Play services
            } catch (IllegalStateException e) {
                // Encountered an error contacting Google Play services
                e.printStackTrace();

            }

            String advertId = null;
            if (idInfo != null) {
                advertId = idInfo.getId();
            }
            return advertId;
        }
    }

    /*Fill HashMap sitelist fill from all site request*/
    public HashMap<Integer, String> getAllSites() {
        // Volley runs the request asynchronously, so this method returns siteList before the
        // response arrives and the caller sees the map fill in later through the same reference.
        JsonArrayRequest jsArray = new JsonArrayRequest("http://buyhatke.com/siteAPI.php", new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {
                try {
                    int len = response.length();
                    for (int i = 0; i < len; i++) {
                        // A JSONException on any element stops the loop, keeping the entries
                        // already put; request errors are ignored by the empty error listener.
                        int pos = Integer.parseInt(response.getJSONObject(i).getString("position"));
                        String image = response.getJSONObject(i).getString("image");
                        response.getJSONObject(i).getString("name");
                        siteList.put(pos, image);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        // Timeout of 100000 ms, one retry and a backoff multiplier of 1.0, so a retry waits the
        // same timeout again.
        jsArray.setRetryPolicy(new DefaultRetryPolicy(100000, 1, 1.0f));
        // Goes through getRequestQueue, so the BACKEND URL rewrite also applies to this request.
        AppController.getInstance().getRequestQueue().add(jsArray);
        return siteList;
    }

    public String getAndroidId() {
        return Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public Bus getBus() {
        if (mBus == null) {
            mBus = new Bus();
        }
        return mBus;
    }

    public String getDeviceName() {

        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // If the model already begins with the manufacturer, only the model is used: manufacturer
        // "acme" with model "acme X1" gives "Acme X1", while "acme" with "X1" gives "Acme X1"
        // built from both; the model itself is never capitalized.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    public Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    public String getIMEI() {
        TelephonyManager mTelephonyMgr = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // Without the phone state permission no device id is available
            return "";
        }
        return mTelephonyMgr.getDeviceId();
    }

    /**
     * Built on first call with the application context and the same bus getBus returns, so events
     * from the queue reach that bus's subscribers.
     */
    public NetworkTaskQueue getNetworkTaskQueue() {
        if (mNetworkTaskQueue == null) {
            mNetworkTaskQueue = NetworkTaskQueue.create(getApplicationContext(), getBus());
        }
        return mNetworkTaskQueue;
    }

    public int getNotificationCounter() {
        return notificationCounter;
    }

    public String getOperatorName() {
        TelephonyManager manager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getNetworkOperatorName();
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // The property is read only when the queue is first built; setting or clearing it
            // later has no effect on the existing queue.
            final String backend = System.getProperty(BACKEND);
            if (backend == null) {
                mRequestQueue = Volley.newRequestQueue(getApplicationContext());
            } else {
                // Every request URL passes through toBackend before the HurlStack opens a
                // connection.
                mRequestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(new HurlStack.UrlRewriter() {
                    @Override
                    public String rewriteUrl(String originalUrl) {
                        return toBackend(backend, originalUrl);
                    }
                }));
            }
        }
        mRequestQueue.start();
        return mRequestQueue;
    }

    /**
     * Synchronized so concurrent callers create at most one tracker per name; APP_TRACKER and the
     * ecommerce branch load XML configs, GLOBAL_TRACKER uses the PROPERTY_ID string, and
     * ECOMMERCE_TRACKER falls into the final else.
     */
    public synchronized Tracker getTracker(TrackerName name) {
        if (!mTrackers.containsKey(name)) {
            GoogleAnalytics mAnalytics = GoogleAnalytics.getInstance(this);
            Tracker t = null;

            if (name == TrackerName.APP_TRACKER) {
                t = mAnalytics.newTracker(R.xml.app_tracker);
            } else if (name == TrackerName.GLOBAL_TRACKER) {
                t = mAnalytics.newTracker(PROPERTY_ID);
            } else {
                t = mAnalytics.newTracker(R.xml.ecommerce_tracker);
            }
            mTrackers.put(name, t);
        }
        return mTrackers.get(name);
    }

    public String getUserName() {
        String result = "";
        // Returns the name of the first Google account, or "" when the device has none.
        Account[] accounts = AccountManager.get(mInstance).getAccountsByType("com.google");
        List<String> names = new LinkedList<String>();
        for (Account account : accounts) {
            names.add(account.name);
        }
        if (names != null && !names.isEmpty() && names.get(0) != null) {
            result = names.get(0);
        }
        return result;
    }

    public String getUserNames() {
        String result = "";
        Account[] accounts = AccountManager.get(mInstance).getAccountsByType("com.google");
        List<String> names = new LinkedList<String>();
        for (Account account : accounts) {
            names.add(account.name);
        }

        // Joins all Google account names with commas and drops the trailing one: accounts "a" and
        // "b" build "a,b," and return "a,b"; no accounts return "".
        for (int i = 0; i < names.size(); i++) {
            result = result + names.get(i) + ",";
        }
        if (result.isEmpty()) {
            return result;
        }
        return result.substring(0, result.length() - 1);
    }

    /**
     * Returns the device's platform API level, not the app's version code.
     */
    public int getVersionCode() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Throws NameNotFoundException if the package manager cannot find this app's own package.
     */
    public String getVersionNumber() throws PackageManager.NameNotFoundException {
        return getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
    }

    public Boolean isNetConnected() {
        /*Connection Manager*/
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // True while a network is only connecting, not just when it is fully connected.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    @Override
    public void onCreate() {

        super.onCreate();
        // Set first so that anything called later in onCreate, or any other caller of getInstance,
        // finds the instance.
        mInstance = this;

        HatkeSharedPrefManager mSharedPref = HatkeSharedPrefManager.getInstance(this);

        // Picasso keeps one instance per process, so its images are sent to the stand-in once.
        if (System.getProperty(BACKEND) != null && !backendImages) {
            backendImages = true;
            Picasso.setSingletonInstance(new Picasso.Builder(this).requestTransformer(new Picasso.RequestTransformer() {
                @Override
                public Request transformRequest(Request request) {
                    // Read again on every image request, so clearing the property later stops the
                    // rewriting.
                    String backend = System.getProperty(BACKEND);
                    // Only URIs starting with "http" are rewritten; local file, content or
                    // resource URIs, and requests with no URI, pass through untouched.
                    if (backend == null || request.uri == null || !request.uri.toString().startsWith("http")) {
                        return request;
                    }
                    return request.buildUpon().setUri(Uri.parse(toBackend(backend, request.uri.toString()))).build();
                }
            }).build());
        }

        // The preference flag makes the alarm get scheduled once and then skipped on every later
        // start until the flag is cleared.
        if (!mSharedPref.isAlarmSetForAccessibilityNotification()) {

            Intent alarmIntent = new Intent(this, BuyhatkeMainAppAsseccibiltyNotificationReciever.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, alarmIntent, 0);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // First broadcast fires right away, then every two days, waking the device because of
            // RTC_WAKEUP.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), TWO_DAYS_IN_MSEC, pendingIntent);
            mSharedPref.setAlarmStatusForAccessibilityNotification(true);
        }
    }

    private static String toBackend(String backend, String url) {
        return backend + url.replaceFirst("^https?://[^/]*", "");
    }

    public void removeNotificationCounter() {
        notificationCounter--;
    }

    public void setNotificationCounter() {
        notificationCounter++;
    }

    /**
     * Selects which tracker configuration getTracker builds and caches.
     */
    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

}
