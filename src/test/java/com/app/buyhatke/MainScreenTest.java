/*
 * Runs MainActivity against BackendStandIn and checks the main screen's wiring: app registration
 * and token delivery, the retry dialog without a network, three attempts per request when requests
 * fail, each drawer row and the footer switching tabs or starting screens, and the settings, email
 * and feedback screens' effects on stored preferences and on the requests the server receives.
 * backend.received gives the parameters of each request made to a path, which the tests compare
 * with what was typed or stored. shown and clickDrawerRow are shared helpers for tab visibility
 * and drawer taps.
 */
package com.app.buyhatke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.EditText;

import com.app.buyhatke.chat.ChatActivity;
import com.app.buyhatke.notifications.Saved_NotificationActivity;
import com.android.volley.RequestQueue;
import com.app.buyhatke.sale_special.ReferralProgram;
import com.app.buyhatke.utils.AboutActivity;
import com.app.buyhatke.utils.AppController;
import com.app.buyhatke.utils.FeedbackActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private BackendStandIn backend;
    private HatkeSharedPrefManager prefs;

    @Before
    public void setUp() {
        // This same backend is later queried for the requests the app sent.
        backend = TestApp.backend();
        prefs = HatkeSharedPrefManager.getInstance(RuntimeEnvironment.getApplication());
    }

    private static boolean shown(AppCompatActivity activity, String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        // Being added is not enough: a tab hidden behind another one counts as not shown.
        return fragment != null && fragment.isVisible();
    }

    private static void clickDrawerRow(AppCompatActivity activity, int row) {
        RecyclerView drawer = (RecyclerView) activity.findViewById(R.id.navigation_drawer_recycler1);
        // Scrolling, then an explicit measure and layout on an 800 by 4000 area, give the row a
        // view holder even far down the list; without them findViewHolderForAdapterPosition
        // returns null for rows not laid out.
        drawer.scrollToPosition(row);
        drawer.measure(0, 0);
        drawer.layout(0, 0, 800, 4000);
        drawer.findViewHolderForAdapterPosition(row).itemView.performClick();
        TestApp.idleUntil(() -> true);
    }

    @Test
    public void theMainScreenRegistersTheAppAndDeliversItsToken() {
        AppCompatActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the stored GCM status becomes true before the ids are checked.
        TestApp.idleUntil(() -> prefs.getGcmStatus());
        assertNotNull(prefs.getAppId());
        assertNotNull(prefs.getRegId());
        boolean delivered = false;
        for (Map<String, String> request : backend.received("/application/setToken.php")) {
            // Any setToken request that carries the stored app id and some token counts; |= keeps
            // the flag true once one matches.
            delivered |= prefs.getAppId().equals(request.get("app_id")) && request.get("token") != null;
        }
        assertTrue(delivered);
        assertTrue(shown(main, "Home"));
    }

    @Test
    public void withoutANetworkTheMainScreenOffersToRetry() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, setup alone shows the dialog, without any idling.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withoutTheServerRegistrationBannersAndDealsAreAskedThreeTimesEach() {
        // With requests failing, each of the three paths below must be queued exactly three times.
        TestApp.backendAt(TestApp.NO_SERVER);
        Map<String, Integer> asked = new ConcurrentHashMap<>(), failed = new ConcurrentHashMap<>();
        // Counts are keyed by URL path, so repeated attempts of one request add up under one key
        // whatever their query string.
        AppController.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            String path = Uri.parse(request.getUrl()).getPath();
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) asked.merge(path, 1, Integer::sum);
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) failed.merge(path, 1, Integer::sum);
        });
        String[] paths = {"/application/registerApp.php", "/application/sendOfferNew2.php", "/dealsAPI/homePage.php"};
        Robolectric.buildActivity(MainActivity.class).setup();
        // A finished event follows each attempt; after three finishes per path, the queued counts
        // must be exactly three each.
        TestApp.idleUntil(() -> failed.getOrDefault(paths[0], 0) >= 3 && failed.getOrDefault(paths[1], 0) >= 3
                && failed.getOrDefault(paths[2], 0) >= 3);
        assertEquals(Arrays.asList(3, 3, 3), Arrays.asList(asked.get(paths[0]), asked.get(paths[1]), asked.get(paths[2])));
    }

    @Test
    public void eachDrawerRowOpensItsTabOrScreen() {
        AppCompatActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Index 0 is null so the array lines up with row numbers; row 0 is never clicked.
        String[] tabs = {null, "Home", "Stores", "Deals", "Coupons", "Alerts"};
        // Rows are clicked from 5 down to 1, so the loop ends back on Home.
        for (int row = 5; row >= 1; row--) {
            clickDrawerRow(main, row);
            assertTrue(tabs[row], shown(main, tabs[row]));
        }
        Class<?>[] screens = {UserSettingsActivity.class, Saved_NotificationActivity.class, ChatActivity.class,
                null, ReferralProgram.class, AboutActivity.class};
        for (int row = 6; row <= 11; row++) {
            clickDrawerRow(main, row);
            if (row == 9) {
                assertTrue(main.getSupportFragmentManager().findFragmentByTag("feedback").isAdded());
                continue;
            }
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[row - 6].getName(), started.getComponent().getClassName());
            // Row 8's chat intent must carry the exact url extra asserted here.
            if (row == 8) {
                assertEquals("Drawer Option Clicked", started.getStringExtra("url"));
            }
        }
    }

    @Test
    public void theFooterSwitchesTabs() {
        AppCompatActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.prehome_deals).performClick();
        // The wait covers the tab switch; the asserts then also require Home to be hidden.
        TestApp.idleUntil(() -> shown(main, "Deals"));
        assertTrue(shown(main, "Deals"));
        assertFalse(shown(main, "Home"));
        // The home button is looked up in the Deals fragment's view, not in the activity layout.
        main.getSupportFragmentManager().findFragmentByTag("Deals").getView().findViewById(R.id.prehome_home).performClick();
        TestApp.idleUntil(() -> shown(main, "Home"));
        assertTrue(shown(main, "Home"));
    }

    @Test
    public void theSettingsScreenTogglesMutingNotifications() {
        Activity settings = Robolectric.buildActivity(UserSettingsActivity.class).setup().get();
        Button mute = (Button) settings.findViewById(R.id.btnMuteNotifications);
        mute.performClick();
        // The first tap mutes: the stored status becomes true and the button offers to unmute; a
        // second tap sets it back to false.
        assertTrue(prefs.getNotificationStatus());
        assertEquals("UnMute Notifications", mute.getText().toString());
        mute.performClick();
        assertFalse(prefs.getNotificationStatus());
    }

    @Test
    public void anotherEmailIsRegisteredWithTheApp() {
        // The app id and auth arrive as extras; the id sent with the email is checked below.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ChooseEmail.class)
                .putExtra("appId", "42").putExtra("appAuth", "auth42");
        Activity choose = Robolectric.buildActivity(ChooseEmail.class, start).setup().get();
        ((EditText) choose.findViewById(R.id.choose_email_input)).setText("me@shop.example");
        choose.findViewById(R.id.choose_email_submit).performClick();
        // Waits for the stored email to appear before the sent request is checked.
        TestApp.idleUntil(() -> prefs.getUserEmail() != null);
        assertEquals("me@shop.example", prefs.getUserEmail());
        List<Map<String, String>> sent = backend.received("/application/addEmail.php");
        // Only the last addEmail request is checked, so earlier requests to that path do not
        // matter.
        assertEquals("42", sent.get(sent.size() - 1).get("app_id"));
        assertEquals("me@shop.example", sent.get(sent.size() - 1).get("email"));
    }

    @Test
    public void feedbackSendsTheTypedText() {
        AppCompatActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickDrawerRow(main, 9);
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("feedback");
        // The negative choice in the feedback dialog leads to the feedback form activity.
        dialog.getDialog().findViewById(R.id.negative_feedback).performClick();
        Intent form = shadowOf(main).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), form.getComponent().getClassName());
        Activity feedback = Robolectric.buildActivity(FeedbackActivity.class, form).setup().get();
        ((EditText) feedback.findViewById(R.id.feedback)).setText("Great deals & alerts");
        // The "&" in the text checks that it reaches the server as one parameter value rather than
        // being split.
        feedback.findViewById(R.id.buttonsend).performClick();
        TestApp.idleUntil(() -> !backend.received("/application/submitFeedback.php").isEmpty());
        List<Map<String, String>> sent = backend.received("/application/submitFeedback.php");
        assertEquals("Great deals & alerts", sent.get(sent.size() - 1).get("text"));

        // The toolbar's send item submits the typed text too.
        ((EditText) feedback.findViewById(R.id.feedback)).setText("Add more stores");
        shadowOf(feedback).clickMenuItem(R.id.action_send);
        // sent was read before the second submit, so waiting for the list to grow past its size
        // picks out the new request.
        TestApp.idleUntil(() -> backend.received("/application/submitFeedback.php").size() > sent.size());
        List<Map<String, String>> both = backend.received("/application/submitFeedback.php");
        assertEquals("Add more stores", both.get(both.size() - 1).get("text"));
    }
}
