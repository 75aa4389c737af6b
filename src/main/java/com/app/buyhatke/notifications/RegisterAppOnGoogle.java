/*
 * Registers the device with Google Cloud Messaging off the main thread, then reports the
 * registration id to the backend. doInBackground fetches the id and saves it with the app version
 * in shared preferences. onPostExecute then runs on the main thread and sends the id in a Volley
 * GET request, saves it again and calls an empty hook. The regid field is what carries the id from
 * the background step to the main-thread step. Only a backend reply of exactly "1" sets the stored
 * GCM status flag.
 */
package com.app.buyhatke.notifications;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.buyhatke.HatkeSharedPrefManager;
import com.app.buyhatke.utils.AppController;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class RegisterAppOnGoogle extends AsyncTask<Void, Void, String> {
    private static final String TAG = "ShopApp";
    private static String APP_ID = "app_id";
    private static String APP_AUTH = "app_auth";
    String SENDER_ID = "YOUR_GCM_SENDER_ID";
    private GoogleCloudMessaging gcm;
    String regid = null;
    private Context ctx;
    private HatkeSharedPrefManager sharedPref;
    private int appVersion;

    public RegisterAppOnGoogle(Context ctx, GoogleCloudMessaging gcm, int appVersion) {
        this.ctx = ctx;
        this.gcm = gcm;
        this.appVersion = appVersion;
        sharedPref = HatkeSharedPrefManager.getInstance(ctx);
    }

    private void sendRegistrationIdToBackend() {

        // The URL is assembled before the null check, so it is built even when nothing ends up
        // being sent.
        String url = "https://shop.example/application/setToken.php?platform=android" +
                "&app_id=" + sharedPref.getAppId() + "&app_auth=" + sharedPref.getAppAuthId() +
                "&token=" + regid + "&clientId=" + AppController.getInstance().getAndroidId();
        if (regid != null) {
            StringRequest appPrimeRequest = new StringRequest(url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Only the exact body "1" counts as success; any other body is logged
                            // and leaves the stored status flag unchanged.
                            if (response.equals("1"))
                                sharedPref.setGcmStatus(true);
                            else
                                Log.e(TAG, "GCM id send failure:" + response);

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e(TAG, "Error in sending gcm:" + error.getMessage());
                        }
                    });
            // 100000 ms timeout, one retry and a backoff multiplier of 1.0, so the retry also
            // waits up to 100 seconds.
            appPrimeRequest.setRetryPolicy(new DefaultRetryPolicy(100000,
                    1, 1.0f));
            AppController.getInstance().getRequestQueue().add(
                    appPrimeRequest);
        }
    }

    private void updateGcmOnKonotor() {
    }

    @Override
    protected String doInBackground(Void... voids) {
        String msg = "";
        try {
            if (gcm == null) {
                gcm = GoogleCloudMessaging.getInstance(ctx);
            }
            // register blocks until it returns; if it throws, regid stays null and the returned
            // message carries the exception text instead.
            regid = gcm.register(SENDER_ID);
            msg = "Device registered, registration ID=" + regid;

            // Persist the regID - no need to register again.
            storeRegistrationId(regid);
        } catch (Exception ex) {
            msg = "Error :" + ex.getMessage();
        }
        return msg;

    }

    @Override
    protected void onPostExecute(String s) {
        sendRegistrationIdToBackend();
        // Writes regid a second time from the main thread; when registration threw, the value
        // written here is null.
        storeRegistrationId(regid);
        updateGcmOnKonotor();

        super.onPostExecute(s);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * The id and the app version are always written together, so the stored version tells which
     * build the stored id belongs to.
     */
    private void storeRegistrationId(String id) {
        sharedPref.setRegId(id);
        sharedPref.setAppVersion(appVersion);
    }
}
