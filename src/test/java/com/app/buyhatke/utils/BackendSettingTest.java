/*
 * Sends a Volley JsonArrayRequest for an api URL through AppController's request queue and checks
 * that the test backend answered it. The listener stores the parsed reply in a one-slot array, and
 * the test waits for that slot to fill. It then compares the backend's request count and the
 * platform parameter it recorded.
 */
package com.app.buyhatke.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendStandIn;

import com.app.buyhatke.TestApp;

@RunWith(RobolectricTestRunner.class)
public class BackendSettingTest {

    @Test
    public void theAppsRequestQueueReachesTheStandInWhenTheSettingNamesIt() throws Exception {
        BackendStandIn server = TestApp.backend();
        int before = server.received("/application/registerApp.php").size();
        // A one-element array lets the anonymous listener hand back the reply, because a local it
        // captures must be effectively final.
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
        TestApp.idleUntil(() -> answer[0] != null);
        assertNotNull(answer[0]);
        assertEquals(before + 1, server.received("/application/registerApp.php").size());
        // Index before is the request this test added, since the list held that many entries when
        // the test began.
        assertEquals("android", server.received("/application/registerApp.php").get(before).get("platform"));
        assertNotNull(answer[0].getJSONObject(0).getString("app_id"));
    }
}
