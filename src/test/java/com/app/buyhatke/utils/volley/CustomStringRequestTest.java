/*
 * Checks CustomStringRequest's caching through the app's Volley queue. Each fetch adds a request
 * for the deals page and waits until one more body lands in bodies. The first pair of fetches uses
 * a soft TTL of 60000 and must reach the backend once. The second pair uses 0 and must reach it
 * twice.
 */
package com.app.buyhatke.utils.volley;

import static org.junit.Assert.assertEquals;

import com.android.volley.Response;
import com.app.buyhatke.TestApp;
import com.app.buyhatke.utils.AppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class CustomStringRequestTest {
    /**
     * Holds every delivered body in order; fetch compares its size before and after to know that
     * its own reply has arrived.
     */
    private final List<String> bodies = new ArrayList<>();

    /** Asks for the deals page as the app does and waits for the answer. */
    private void fetch(long cacheHitButRefreshed, long cacheExpired) {
        int before = bodies.size();
        AppController.getInstance().getRequestQueue().add(new CustomStringRequest(
                "https://compare.deals.example/dealsAPI/homePage2.php?soft=" + cacheHitButRefreshed,
                (Response.Listener<String>) bodies::add, null, cacheHitButRefreshed, cacheExpired));
        TestApp.idleUntil(() -> bodies.size() > before);
    }

    @Test
    public void aBodyIsServedFromTheCacheWithinItsSoftTtlAndRefreshedAfterIt() {
        BackendStandIn server = TestApp.backend();
        int sent = server.received("/dealsAPI/homePage2.php").size();
        fetch(60000, 120000);
        fetch(60000, 120000);
        assertEquals(sent + 1, server.received("/dealsAPI/homePage2.php").size());
        assertEquals(bodies.get(0), bodies.get(1));

        fetch(0, 120000);
        fetch(0, 120000);
        // With a soft TTL of 0, the fourth fetch's network request may come after its body has
        // been delivered, so the test waits for the third request to be recorded.
        TestApp.idleUntil(() -> server.received("/dealsAPI/homePage2.php").size() == sent + 3);
        assertEquals(sent + 3, server.received("/dealsAPI/homePage2.php").size());
    }
}
