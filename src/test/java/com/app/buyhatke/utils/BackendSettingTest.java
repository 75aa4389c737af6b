package com.app.buyhatke.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class BackendSettingTest {

    @Test
    public void theAppsRequestQueueReachesTheStandInWhenTheSettingNamesIt() throws Exception {
        BackendStandIn server = BackendStandIn.start(0);
        System.setProperty("shopwatch.backend", server.getBaseUrl());
        try {
            final JSONArray[] answer = new JSONArray[1];
            AppController.getInstance().getRequestQueue().add(new JsonArrayRequest(
                    "https://api.shopwatch.example/application/registerApp.php?platform=android",
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            answer[0] = response;
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }));
            for (int i = 0; i < 200 && answer[0] == null; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull(answer[0]);
            assertEquals(1, server.received("/application/registerApp.php").size());
            assertEquals("android", server.received("/application/registerApp.php").get(0).get("platform"));
            assertNotNull(answer[0].getJSONObject(0).getString("app_id"));
        } finally {
            System.clearProperty("shopwatch.backend");
            server.stop();
        }
    }
}
