/*
 * Feeds GCM-style broadcasts into the app and checks what reaches the notification manager, the
 * saved-notifications screen and the pages a tap opens. push fills a JSON template with a
 * notification id, wraps it as a one-element array and broadcasts it, then runs the intent service
 * the receiver started by hand. The two templates differ by flag: PRICE_DROP (flag 0) carries
 * prices and a product URL, and OFFER (flag 1) carries a link and contest text. The tests rely on
 * setUp giving every push the same application, manager and app id, and on latest picking the
 * highest notification id.
 */
package com.app.buyhatke.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.app.buyhatke.HatkeSharedPrefManager;
import com.app.buyhatke.MainActivity;
import com.app.buyhatke.R;
import com.app.buyhatke.TestApp;
import com.app.buyhatke.UserSettingsActivity;
import com.app.buyhatke.database.DbNotifications;
import com.app.buyhatke.webview.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Comparator;

/** GCM pushes as GCM delivers them, the saved-notifications screen and the contest page. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    /**
     * %s takes the notID, and the repeated-push test shows that two pushes with the same id post
     * only one notification.
     */
    private static final String PRICE_DROP = "{\"flag\":0,\"notID\":\"%s\",\"url\":\"https://shop.example/phone-x\","
            + "\"position\":2,\"title\":\"Phone X\",\"siteName\":\"Shop\",\"curPrice\":\"9999\",\"setPrice\":\"10999\"}";
    private static final String OFFER = "{\"flag\":1,\"notID\":\"%s\",\"link\":\"https://shop.example/sale\","
            + "\"contest\":\"Big sale today\",\"title_contest\":\"Weekend offers\"}";
    private Application app;
    private NotificationManager manager;

    @Before
    public void setUp() {
        TestApp.backend();
        app = RuntimeEnvironment.getApplication();
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The chat receiver hears every push too and looks for this user's conversation.
        HatkeSharedPrefManager.getInstance(app).setAppId("8001");
    }

    /** Delivers a push as GCM does, then runs the service the receiver started, as the system would. */
    private void push(String payload, String notId) {
        // The message extra holds a one-element JSON array built around the filled template.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("message", "[" + String.format(payload, notId) + "]"));
        TestApp.idleUntil(() -> true);
        // The broadcast only records the service start without running it, so onHandleIntent is
        // called directly with that same intent.
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(GcmIntentService.class, started).create().get().onHandleIntent(started);
    }

    /** The last one posted: the service numbers its notifications upwards. */
    private Notification latest() {
        // The order of getActiveNotifications is not relied on; the highest id is taken, and get()
        // throws when nothing was posted, failing the test.
        return Arrays.stream(manager.getActiveNotifications())
                .max(Comparator.comparingInt(StatusBarNotification::getId)).get().getNotification();
    }

    private static String text(Notification notification, String key) {
        // String.valueOf turns a missing extra into "null" instead of throwing, so absent text
        // fails the comparison.
        return String.valueOf(notification.extras.getCharSequence(key));
    }

    private RecyclerView savedOffers() {
        Saved_NotificationActivity saved = Robolectric.buildActivity(Saved_NotificationActivity.class).setup().get();
        TestApp.idleUntil(() -> true);
        // The offers tab is found among the activity's fragments by its type; no match fails the
        // test.
        for (Fragment fragment : saved.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SavedMarkeingNoificationFragment) {
                return (RecyclerView) fragment.getView().findViewById(R.id.marketingNotificationList);
            }
        }
        throw new AssertionError("no Offers tab");
    }

    @Test
    public void anOfferPushIsShownOpensItsLinkAndIsListedInTheSavedScreen() {
        push(OFFER, "m1");

        Notification shown = latest();
        assertEquals("Weekend offers", text(shown, Notification.EXTRA_TITLE));
        assertEquals("Big sale today", text(shown, Notification.EXTRA_TEXT));
        // getSavedIntent exposes the intent wrapped in the PendingIntent, that is, what a tap on
        // the notification would start.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(WebViewActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("https://shop.example/sale", tap.getStringExtra("url"));

        View card = savedOffers().getChildAt(0);
        assertEquals("Weekend offers", ((TextView) card.findViewById(R.id.notificationContent)).getText().toString());
        // The saved card must open the same link the notification's tap intent carries.
        card.performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://shop.example/sale", opened.getStringExtra("url"));
    }

    @Test
    public void aPriceDropPushShowsTheProductAndOpensTheWebViewWithItsPrices() {
        push(PRICE_DROP, "p1");

        Notification shown = latest();
        assertTrue(text(shown, Notification.EXTRA_TITLE).contains("Price Drop Alert"));
        assertEquals("Phone X", text(shown, Notification.EXTRA_TEXT));
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("9999", tap.getStringExtra("curPrice"));
        assertEquals("10999", tap.getStringExtra("setPrice"));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, tap).setup().get();
        // The page must show the product URL taken from the push's url field.
        assertEquals("https://shop.example/phone-x", page.getUrl());
    }

    @Test
    public void aRepeatedPushIsDroppedAndALaterOfferShowsItsOwnText() {
        push(PRICE_DROP, "d1");
        // The second push reuses the id "d1", so it posts nothing and the manager still holds one
        // notification.
        push(PRICE_DROP, "d1");
        assertEquals(1, shadowOf(manager).size());

        // A new id is shown, and latest then returns the offer, so its title and link must not
        // come from the earlier price drop.
        push(OFFER, "d2");
        assertEquals(2, shadowOf(manager).size());
        assertEquals("Weekend offers", text(latest(), Notification.EXTRA_TITLE));
        assertEquals("https://shop.example/sale", shadowOf(latest().contentIntent).getSavedIntent().getStringExtra("url"));
    }

    @Test
    public void eachOfferNotificationKeepsItsOwnLink() {
        push(OFFER, "l1");
        Notification first = latest();
        // Only the link differs, so the first notification's tap must still carry /sale after the
        // second one is posted.
        push(OFFER.replace("/sale\"", "/shoes\""), "l2");
        assertEquals("https://shop.example/sale", shadowOf(first.contentIntent).getSavedIntent().getStringExtra("url"));
        assertEquals("https://shop.example/shoes", shadowOf(latest().contentIntent).getSavedIntent().getStringExtra("url"));
    }

    @Test
    public void withMuteOnNoPushIsShown() {
        UserSettingsActivity settings = Robolectric.buildActivity(UserSettingsActivity.class).setup().get();
        // One click on the mute button silences both push types sent below.
        settings.findViewById(R.id.btnMuteNotifications).performClick();

        push(PRICE_DROP, "q1");
        push(OFFER, "q2");
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void swipingASavedCardDeletesIt() {
        push(OFFER, "s1");
        RecyclerView offers = savedOffers();
        View card = offers.getChildAt(0);
        // The swipe starts 20 px inside the card's left edge at its vertical middle and moves 50
        // steps of 5 px, one every 10 ms. It lifts 250 px to the right at 510 ms, a slow
        // horizontal drag sent through the root view.
        int[] at = new int[2];
        card.getLocationInWindow(at);
        float x = at[0] + 20, y = at[1] + card.getHeight() / 2f;
        long start = SystemClock.uptimeMillis();
        View window = card.getRootView();
        window.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 50; step++) {
            window.dispatchTouchEvent(MotionEvent.obtain(start, start + step * 10, MotionEvent.ACTION_MOVE, x + step * 5, y, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(start, start + 510, MotionEvent.ACTION_UP, x + 250, y, 0));
        TestApp.idleUntil(() -> true);
        TestApp.idleUntil(() -> true);

        // Both the list and the stored table must be empty, so the swipe removes the saved row and
        // not only the card.
        assertEquals(0, offers.getAdapter().getItemCount());
        assertEquals(0, new DbNotifications(app).getNotificationCount());
    }

    @Test
    public void theContestPageLoadsItsLinkAndItsDealsLinkOpensTheDealsTab() throws Exception {
        ContestPage page = Robolectric.buildActivity(ContestPage.class,
                new Intent(app, ContestPage.class).putExtra("link", "https://shop.example/contest")).setup().get();
        WebView web = (WebView) page.findViewById(R.id.web_view);
        assertEquals("https://shop.example/contest", shadowOf(web).getLastLoadedUrl());

        // The page registers a JavaScript bridge under this name; navigateTo is found and called
        // by reflection on its runtime class.
        Object bridge = shadowOf(web).getJavascriptInterface("Buyhatke");
        Method navigateTo = bridge.getClass().getMethod("navigateTo", String.class);
        navigateTo.setAccessible(true);
        navigateTo.invoke(bridge, "deals");
        // Navigating to deals finishes the contest page and starts MainActivity, which is then
        // built from that started intent.
        assertTrue(page.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        TestApp.idleUntil(() -> true);
        // The Deals fragment must be added and shown while Home is hidden.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("Deals").isAdded());
        assertTrue(!main.getSupportFragmentManager().findFragmentByTag("Deals").isHidden());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("Home").isHidden());
    }

    @Test
    public void theContestPageKeepsItsOwnSiteAndSendsOtherSitesToTheBrowser() {
        ContestPage page = Robolectric.buildActivity(ContestPage.class,
                new Intent(app, ContestPage.class).putExtra("link", "https://shop.example/contest")).setup().get();
        WebView web = (WebView) page.findViewById(R.id.web_view);
        // true means the client handled the URL itself, and a same-site address is loaded in the
        // same web view.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://shop.example/contest/rules"));
        assertEquals("https://shop.example/contest/rules", shadowOf(web).getLastLoadedUrl());

        // An address on another host is also handled, but goes out as an ACTION_VIEW intent while
        // the web view keeps its last page.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://other.example/page"));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://other.example/page", opened.getDataString());
        assertEquals("https://shop.example/contest/rules", shadowOf(web).getLastLoadedUrl());
    }
}
