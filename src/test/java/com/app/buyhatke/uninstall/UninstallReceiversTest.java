/*
 * Drives two receivers directly and checks what they visibly do. TrackUnistall opens a feedback
 * form only when the removed package is com.buyhatke.assistant. AccessibilityCheckReciever posts
 * the device's accessibility setting, with the stored app id, to pushData.php. Both tests read the
 * results from Robolectric's shadow application or from the test backend, not from the receivers
 * themselves.
 */
package com.app.buyhatke.uninstall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.app.buyhatke.HatkeSharedPrefManager;
import com.app.buyhatke.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class UninstallReceiversTest {

    @Test
    public void removingTheAssistantOpensTheFeedbackForm() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's manifest filter drops the "package" scheme, so sendBroadcast would not match
        // the data; the declared receiver is taken from the registration and given the broadcast.
        Intent otherRemoved = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.other.app"));
        // Takes the first receiver registered for the removal intent; the next line checks that it
        // is TrackUnistall.
        BroadcastReceiver declared = shadowOf(app).getReceiversForIntent(otherRemoved).get(0);
        assertTrue(declared instanceof TrackUnistall);
        declared.onReceive(app, otherRemoved);
        // Removing any other package must start no activity, or the later read of the next started
        // activity would pick up that intent instead of the form.
        assertNull(shadowOf(app).getNextStartedActivity());
        declared.onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.buyhatke.assistant")));
        Intent form = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, form.getAction());
        assertEquals("docs.google.com", form.getData().getHost());
    }

    @Test
    public void theAccessibilityStatusFollowsTheDeviceSetting() {
        BackendStandIn server = TestApp.backend();
        Application app = RuntimeEnvironment.getApplication();
        // The app id is set first because each pushed record is expected to carry it as app_id.
        HatkeSharedPrefManager.getInstance(app).setAppId("a11y");
        for (int on : new int[] {1, 0}) {
            Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, on);
            // Counting first lets the wait look only for a new request, since the backend still
            // holds requests from the loop's previous pass.
            int before = server.received("/appAPI/pushData.php").size();
            app.sendBroadcast(new Intent(app, AccessibilityCheckReciever.class));
            TestApp.idleUntil(() -> server.received("/appAPI/pushData.php").size() > before);
            List<Map<String, String>> sent = server.received("/appAPI/pushData.php");
            // The newest record is the one sent on this pass: status 1 while the setting is on,
            // then 0.
            assertEquals(String.valueOf(on), sent.get(sent.size() - 1).get("status"));
            assertEquals("a11y", sent.get(sent.size() - 1).get("app_id"));
        }
    }
}
