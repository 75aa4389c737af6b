/*
 * Checks that an install referrer broadcast reaches the registration call. The test sends the
 * referrer, starts MainActivity, then waits until the backend has recorded a registerApp.php
 * request whose source parameter equals that referrer.
 */
package com.app.buyhatke.tracking;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.app.buyhatke.MainActivity;
import com.app.buyhatke.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class ReferrerRecieverTest {

    @Test
    public void anInstallReferrerIsSentAsSourceAtRegistration() {
        BackendStandIn server = TestApp.backend();
        // System.nanoTime makes the campaign unique for each run, so a request left over from an
        // earlier test on the shared backend cannot satisfy the match.
        String referrer = "utm_source=friend&utm_campaign=" + System.nanoTime();
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        TestApp.idleUntil(() -> true);
        Robolectric.buildActivity(MainActivity.class).setup();
        TestApp.idleUntil(() -> server.received("/application/registerApp.php").stream()
                .anyMatch(p -> referrer.equals(p.get("source"))));
        assertTrue(server.received("/application/registerApp.php").stream().anyMatch(p -> referrer.equals(p.get("source"))));
    }
}
