/*
 * Exercises WebViewActivity against the test backend. setUp stores a fresh app id and auth id.
 * open builds the activity from an intent, and loaded fires the web tab's page callbacks so the
 * page data is fetched from everyThing2.php. The tests then check the three tabs, the alert,
 * compare and price-graph features, the predictions, back handling, the cashback form, the
 * price-drop info and the gift page. Work that the app hands to NetworkService is run through
 * runNetworkService, because Robolectric only records started services and does not run them.
 */
package com.app.buyhatke.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.buyhatke.HatkeSharedPrefManager;
import com.app.buyhatke.R;
import com.app.buyhatke.TestApp;
import com.app.buyhatke.models.MetaDatum;
import com.app.buyhatke.offer.OfferActivity;
import com.app.buyhatke.utils.AppController;
import com.app.buyhatke.utils.Constants;
import com.app.buyhatke.utils.NetworkService;
import com.app.buyhatke.utils.otto.MetaDataEvent;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.net.URL;
import java.util.List;
import java.util.Map;

import backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private BackendStandIn server;
    private String product, appId;

    @Before
    public void setUp() {
        server = TestApp.backend();
        product = server.getBaseUrl() + "/p/2/nova-x2-grey.html";
        // A unique app id for each test lets requests be matched to this test even though the
        // backend keeps requests from earlier ones.
        appId = "web" + System.nanoTime();
        HatkeSharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).setAppId(appId);
        HatkeSharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).setAppAuthId("auth");
    }

    private WebViewActivity open(Intent intent) {
        // setClass points every caller's intent at WebViewActivity.
        intent.setClass(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        TestApp.idleUntil(() -> true);
        return activity;
    }

    /** Opens the product and fires the web tab's page callbacks, as a loaded page would, until its data has landed. */
    private WebViewActivity openLoaded() {
        return loaded(open(new Intent().putExtra("url", product).putExtra("position", Integer.valueOf(2))));
    }

    private WebViewActivity loaded(WebViewActivity activity) {
        WebView web = activity.findViewById(R.id.webview);
        // Robolectric's WebView loads nothing, so the client's start and finish callbacks are
        // called directly to trigger the page-data fetch.
        shadowOf(web).getWebViewClient().onPageStarted(web, product, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, product);
        // The alert button turns visible once the page data has been applied, which marks the end
        // of loading.
        TestApp.idleUntil(() -> activity.findViewById(R.id.webview_fab).getVisibility() == View.VISIBLE);
        return activity;
    }

    /** Runs NetworkService for the queue as the system would once it is started. */
    static void runNetworkService() {
        Intent started;
        do {
            // Started services are recorded in a queue; intents for other classes are skipped
            // until NetworkService's intent is found or the queue runs out.
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (started != null && !started.getComponent().getClassName().equals(NetworkService.class.getName()));
        assertNotNull("NetworkService started", started);
        // create runs before startCommand, as in the service lifecycle; the flags and the start id
        // are both passed as 0.
        Robolectric.buildService(NetworkService.class, started).create().startCommand(0, 0);
    }

    private Map<String, String> last(String path) {
        List<Map<String, String>> all = server.received(path);
        // Returns the newest request for the path, and throws if none has been recorded.
        return all.get(all.size() - 1);
    }

    @Test
    public void aProductUrlShowsThreeTabsAndFetchesThePagesData() {
        WebViewActivity activity = open(new Intent().putExtra("url", product).putExtra("position", Integer.valueOf(2)));
        TabLayout tabs = activity.findViewById(R.id.webview_tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Web", tabs.getTabAt(0).getText());
        assertEquals("Compare", tabs.getTabAt(1).getText());
        assertEquals("Price graph", tabs.getTabAt(2).getText());
        assertEquals(product, shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());

        // Counting first shows that the fetch happens in loaded, not when the activity opens.
        int before = server.received("/appAPI/everyThing2.php").size();
        loaded(activity);
        assertTrue(server.received("/appAPI/everyThing2.php").size() > before);
        assertEquals(product, last("/appAPI/everyThing2.php").get("url"));
        assertEquals(appId, last("/appAPI/everyThing2.php").get("app_id"));
    }

    @Test
    public void setAlertButtonStoresAnAlertAtTheServer() throws Exception {
        WebViewActivity activity = openLoaded();
        // webview_fab is the alert button that loaded waits to see visible.
        activity.findViewById(R.id.webview_fab).performClick();
        assertEquals("Alert set", ShadowToast.getTextOfLatestToast());

        runNetworkService();
        TestApp.idleUntil(() -> server.received("/application/setAlert.php").stream().anyMatch(p -> appId.equals(p.get("app_id"))));
        // currentStatus.php is read straight from the backend over HTTP, to confirm that the alert
        // was stored and not just requested.
        String alerts = new String(new URL(server.getBaseUrl() + "/application/currentStatus.php?app_id=" + appId).openStream().readAllBytes());
        assertTrue(alerts, alerts.contains("/p/2/nova-x2-grey.html"));
    }

    @Test
    public void compareTabListsOtherStoresAndARowOpensItsTrackingUrl() {
        WebViewActivity activity = openLoaded();
        ((ViewPager) activity.findViewById(R.id.webview_pager)).setCurrentItem(1);
        TestApp.idleUntil(() -> true);
        RecyclerView list = activity.findViewById(R.id.compare_results);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("\u20B915299.0", ((TextView) list.getChildAt(0).findViewById(R.id.product_price)).getText());
        // A row shows its shipping cost followed by a newline and "Shipping", or "Free" in place
        // of the cost.
        assertEquals("40\nShipping", ((TextView) list.getChildAt(0).findViewById(R.id.shipping_price)).getText());
        assertEquals("\u20B914799.0", ((TextView) list.getChildAt(1).findViewById(R.id.product_price)).getText());
        assertEquals("Free\nShipping", ((TextView) list.getChildAt(1).findViewById(R.id.shipping_price)).getText());

        list.getChildAt(0).performClick();
        TestApp.idleUntil(() -> true);
        // The expected link is the tracking base, followed by the other store's product URL
        // encoded, then source app_compare_ with the app id appended. The activity records this
        // link and loads it in the web tab.
        String tracking = "http://tracking.pricewatch.example/Navigation/?link=" + Uri.encode(server.getBaseUrl()
                + "/p/63/nova-x2-grey.html") + "&source=app_compare_" + appId;
        assertEquals(tracking, activity.getUrl());
        assertEquals(tracking, shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void graphTabHandsTheHistoryToGraphHtmlAndOneMonthNarrowsIt() throws Exception {
        WebViewActivity activity = openLoaded();
        WebView graph = activity.findViewById(R.id.graph_web_view);
        assertEquals("file:///android_asset/graph.html", shadowOf(graph).getLastLoadedUrl());
        // graph.html calls BuyHatke.getInput(), the bridge registered under that name, to get its
        // data.
        assertTrue(new String(activity.getAssets().open("graph.html").readAllBytes()).contains("BuyHatke.getInput()"));
        GraphTab.JavaScriptMethods page = (GraphTab.JavaScriptMethods) shadowOf(graph).getJavascriptInterface("BuyHatke");
        JSONArray all = new JSONArray(page.getInput());
        // The full history has five points; the first is the oldest, at 16999.
        assertEquals(5, all.length());
        assertEquals("2017-03-10 10:00:00", all.getJSONObject(0).getString("date"));
        assertEquals(16999, all.getJSONObject(0).getInt("price"));

        activity.findViewById(R.id.one_month_btn).performClick();
        JSONArray month = new JSONArray(page.getInput());
        // One month keeps only the last two points, ending at 14999.
        assertEquals(2, month.length());
        assertEquals("2017-06-05 10:00:00", month.getJSONObject(0).getString("date"));
        assertEquals(14999, month.getJSONObject(1).getInt("price"));
    }

    @Test
    public void tappingAPredictionSlotExpandsIt() {
        WebViewActivity activity = openLoaded();
        View day = activity.findViewById(R.id.prediction_day), month = activity.findViewById(R.id.prediction_month);
        // Tapping the month slot gives it weight 4 and shows its detail, while the day slot stays
        // collapsed with its detail hidden.
        month.performClick();
        assertEquals(4f, ((LinearLayout.LayoutParams) month.getLayoutParams()).weight, 0);
        TextView detail = month.findViewById(R.id.prediction_detail);
        assertEquals(View.VISIBLE, detail.getVisibility());
        assertTrue(detail.getText().toString().startsWith("There is a 75% chance"));
        assertEquals(View.GONE, day.findViewById(R.id.prediction_detail).getVisibility());
        assertEquals("18%", ((TextView) day.findViewById(R.id.prediction_percent)).getText());
        assertEquals("Nah, wait !", ((TextView) day.findViewById(R.id.prediction_text)).getText());
    }

    @Test
    public void withFewerThanThreePredictionsThePredictionCardIsHidden() {
        WebViewActivity activity = open(new Intent().putExtra("url", product));
        // Only two predData values are posted, below the three the card needs, so the card stays
        // hidden.
        MetaDatum datum = AppController.getInstance().getGson().fromJson("{\"availability\":[{\"alertAvail\":1,"
                + "\"compAvail\":0,\"graphAvail\":1}],\"graphData\":[],\"predData\":[\"10\",\"20\"]}", MetaDatum.class);
        // The event goes straight onto the app's bus, so no backend reply is involved.
        AppController.getInstance().getBus().post(new MetaDataEvent(datum));
        assertEquals(View.GONE, activity.findViewById(R.id.prediction_card).getVisibility());
    }

    @Test
    public void anEmptyReplyForThePageKeepsTheWebTabAndItsSwiping() {
        WebViewActivity activity = open(new Intent().putExtra("url", product));
        ViewPager pager = activity.findViewById(R.id.webview_pager);
        pager.setCurrentItem(2);
        WebviewFragment page = (WebviewFragment) activity.getSupportFragmentManager().findFragmentByTag("webview");
        // An empty JSON array as the reply sends the pager back to the web tab and leaves it not
        // fake-dragging.
        page.onResponse("[]");
        assertEquals(0, pager.getCurrentItem());
        assertFalse(pager.isFakeDragging());
    }

    @Test
    public void storePagesGetNoDeviceIdAndNonWebLinksOpenTheirApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("imei1");
        WebViewActivity activity = open(new Intent().putExtra("url", product));
        WebView web = activity.findViewById(R.id.webview);
        Object bridge = shadowOf(web).getJavascriptInterface("Buyhatke");
        // getImei is found by reflection on the bridge object's runtime class; setAccessible
        // allows the call even if that class is not public.
        Method getImei = bridge.getClass().getMethod("getImei");
        getImei.setAccessible(true);
        shadowOf(web).getWebViewClient().onPageStarted(web, product, null);
        // On the product page the bridge returns an empty string despite the granted permission
        // and the device id; on OFFERPOST_URL it returns the device id.
        assertEquals("", getImei.invoke(bridge));
        shadowOf(web).getWebViewClient().onPageStarted(web, Constants.OFFERPOST_URL, null);
        assertEquals("imei1", getImei.invoke(bridge));

        // A tel: link is handled by returning true and starting an activity for it, while the web
        // view stays on the product.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:18001234"));
        assertEquals("tel:18001234", shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals(product, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void backReturnsToTheWebTabThenCloses() {
        // Here position is the String "1", unlike the Integer used in other tests.
        WebViewActivity activity = open(new Intent().putExtra("url", product).putExtra("position", "1"));
        ViewPager pager = activity.findViewById(R.id.webview_pager);
        pager.setCurrentItem(2);
        // The first back press from another tab returns to tab 0 and keeps the activity open; the
        // second one finishes it.
        activity.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cashbackFormRefusesAnEmptyFieldAndSendsAFilledOne() {
        WebViewActivity activity = open(new Intent().putExtra("url", product));
        activity.findViewById(R.id.btnCashBack).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OfferActivity.class.getName(), started.getComponent().getClassName());
        OfferActivity form = Robolectric.buildActivity(OfferActivity.class, started).setup().get();
        TestApp.idleUntil(() -> true);

        // Submitting with every field empty is refused with the name message.
        form.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Name cannot be empty", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.editFullName)).setText("Asha Rao");
        ((EditText) form.findViewById(R.id.editMobile)).setText("9876543210");
        ((EditText) form.findViewById(R.id.editEmail)).setText("asha@example.com");
        ((EditText) form.findViewById(R.id.editOrderId)).setText("OD1234");
        form.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Your Details are Saved, will be notified soon", ShadowToast.getTextOfLatestToast());

        // The filled form reaches the backend only when NetworkService runs.
        runNetworkService();
        TestApp.idleUntil(() -> server.received("/ebYOf/submitGlobal.php").stream().anyMatch(p -> appId.equals(p.get("app_id"))));
        Map<String, String> sent = last("/ebYOf/submitGlobal.php");
        assertEquals(appId, sent.get("app_id"));
        assertEquals("Asha Rao", sent.get("Name"));
        // The backend receives the name as Name and the order id as orderID.
        assertEquals("OD1234", sent.get("orderID"));
    }

    @Test
    public void priceDropIntentShowsCurrentAndSetPrice() {
        WebViewActivity activity = open(new Intent().putExtra("url", product).putExtra("from", "notifications")
                .putExtra("curPrice", "14999").putExtra("setPrice", "15999").putExtra("position", 2));
        TextView info = activity.findViewById(R.id.txtPriceDropInfo);
        assertEquals(View.VISIBLE, info.getVisibility());
        // With from set to notifications, both prices are shown in this format.
        assertEquals("Current Price - 14999 ,   Set Price - 15999", info.getText().toString());
    }

    @Test
    public void theGiftButtonOpensTheKnowYourSalePage() {
        WebViewActivity activity = open(new Intent().putExtra("url", product));
        activity.findViewById(R.id.fab_gift).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The gift button starts GenericWebViewActivity with knowYourSale as the page to open.
        // Building that activity from the recorded intent shows its web view loading
        // knowYourSale.html.
        assertEquals("knowYourSale", started.getStringExtra("intentExtraWebview"));
        GenericWebViewActivity page = Robolectric.buildActivity(GenericWebViewActivity.class, started).setup().get();
        WebView web = page.findViewById(R.id.generic_web_view);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/knowYourSale.html"));
    }
}
