/*
 * Reports, on each broadcast it receives, whether accessibility is enabled on the device.
 * onReceive reads the app ID from shared preferences and the setting into instance fields. It then
 * queues a POST whose getParams reads those fields when Volley builds the body. The response or
 * error is only logged.
 */
package com.app.buyhatke.uninstall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.buyhatke.HatkeSharedPrefManager;
import com.app.buyhatke.utils.AppController;

import java.util.HashMap;
import java.util.Map;

public class AccessibilityCheckReciever extends BroadcastReceiver {
    private static int counter = 0;
    private static final String CONTAINER_ID = "GTM-KQ86QM";

    private String title = "";
    private String content = "";
    private String pushText= "";
    final String FIRST_LAUNCH = "first_time";
    private Boolean isAccessibilityEnable=true;
    private String app_id;
    private int status = 0;


    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.d("insideReceiver", "AccessibilityCheckReciever");

        // These are fields rather than locals because getParams runs later on Volley's thread and
        // reads them from this instance.
        app_id = HatkeSharedPrefManager.getInstance(context).getAppId();

        isAccessibilityEnable = isAccessibilitySettingsOn(context);
        // A missing setting reads as the default 0, which gives false and therefore status 0.
        status = isAccessibilityEnable? 1 : 0;
        Log.d("isAccessibilityEnabled ", isAccessibilityEnable.toString());
        sendAccessibiltyStatusToBackend();

    }



    /**
     * Reads the device's accessibility setting, so the posted status is 1 when it is on.
     */
    private boolean isAccessibilitySettingsOn(Context mContext) {
        return Settings.Secure.getInt(mContext.getContentResolver(),
                Settings.Secure.ACCESSIBILITY_ENABLED, 0) == 1;
    }

    private void sendAccessibiltyStatusToBackend()  {

        // The query string is fixed. The values that vary are sent in the POST body that getParams
        // builds.
        String str_url = "https://api.shopapp.example/appAPI/pushData.php?app_id=123&dev_name=htc%20m9&platform=android&status=1";

        Log.d("serverres","reached here" + app_id);
        StringRequest request=new StringRequest(Request.Method.POST, str_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("accessibiltyResponse", response.toString());
                    }
                },

                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Log.d("accessibiltyResponse ", "ERROR "+error.toString());
                    }
                }
        ){

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("app_id", app_id);
                params.put("platform", "android");
                params.put("status", String.valueOf(status));
                params.put("dev_name",AppController.getInstance().getDeviceName());

                return params;
            }
        };

        request.setTag(this);
        // 20000 ms timeout with one retry. With the 1.0 multiplier, the retry waits up to 40000
        // ms.
        request.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                1,
                1.0f));

        AppController.getInstance().getRequestQueue().add(request);

    }
}
