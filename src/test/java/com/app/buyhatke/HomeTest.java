/*
 * Checks the Home tab against what BackendStandIn serves: the banner pager and the first six hot
 * deals, store tiles and deal cards opening web views, a store reload through
 * HomeFragmentController, and the more buttons, Diwali banner and search bar. Expected values are
 * read from the same endpoints the app calls, so the assertions follow the served data rather than
 * fixed text. The static helpers read endpoint answers, collect row texts, inspect started intents
 * and check logged actions for the other tabs' tests too; the MainScreen rule builds MainActivity
 * before each test.
 */
package com.app.buyhatke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.buyhatke.models.DealItem;
import com.app.buyhatke.models.Deals;
import com.app.buyhatke.sale_special.ReferralProgram;
import com.app.buyhatke.webview.GenericWebViewActivity;
import com.app.buyhatke.webview.WebViewActivity;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The Home tab of the main screen, and helpers the other tabs' tests share. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1100dp-h800dp")
public class HomeTest {
    /** What the stand-in answers at this path, as the app receives it. */
    public static String answer(String path) throws Exception {
        // Opens the URL and reads the full body as UTF-8, giving the exact JSON text the app
        // parses.
        return new String(new URL(TestApp.backend().getBaseUrl() + path).openStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The values of key in the first n objects of array. */
    public static List<String> values(JSONArray array, String key, int n) throws Exception {
        // Throws if the array holds fewer than n objects or an object lacks key; there is no
        // bounds check.
        List<String> values = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            values.add(array.getJSONObject(i).getString(key));
        }
        return values;
    }

    /** The text of view id in each row the list shows (none while it shows placeholders). */
    public static List<String> texts(ViewGroup list, int id) {
        List<String> texts = new ArrayList<>();
        // Only rows currently laid out are visited, so rows of a RecyclerView that are off screen
        // are not counted.
        for (int i = 0; i < list.getChildCount(); i++) {
            View text = list.getChildAt(i).findViewById(id);
            // Rows without that view, such as placeholders, are skipped instead of failing the
            // cast.
            if (text != null) {
                texts.add(((TextView) text).getText().toString());
            }
        }
        return texts;
    }

    public static Intent next() {
        // Takes the next started activity off the application's queue, so each call consumes one
        // intent and returns null once none are left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The activity the app starts next, checked to be a web view of url. */
    public static Intent webView(String url) {
        // Consumes the next started intent, so a test that expects two web views calls this twice,
        // in order.
        Intent next = next();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(url, next.getStringExtra("url"));
        return next;
    }

    /** The main screen started against the stand-in, as the tabs' tests start it. */
    public static class MainScreen extends ExternalResource {
        public MainActivity activity;

        @Override
        protected void before() {
            TestApp.backend();
            // setup takes the activity through create, start and resume and makes it visible.
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            TestApp.idleUntil(() -> true);
        }

        /** Taps row n of the navigation drawer. */
        public void openTab(int n) {
            RecyclerView drawer = (RecyclerView) activity.findViewById(R.id.navigation_drawer_recycler1);
            // Fails with NullPointerException if row n has no view holder, since
            // findViewHolderForAdapterPosition returns null for rows not laid out.
            drawer.findViewHolderForAdapterPosition(n).itemView.performClick();
            TestApp.idleUntil(() -> true);
        }
    }

    /** Whether the stand-in got a log of action with value after its first skip logs. */
    public static boolean logged(int skip, String action, String value) {
        // Each received log is a map of request parameters; skip lets a test ignore logs sent
        // before the step it checks.
        return TestApp.backend().received("/universalLog/").stream().skip(skip)
                .anyMatch(p -> action.equals(p.get("action")) && value.equals(p.get("value")));
    }

    @Rule
    public MainScreen main = new MainScreen();

    @Test
    public void homeShowsTheBannersAndTheFirstSixHotDeals() throws Exception {
        ViewPager pager = (ViewPager) main.activity.findViewById(R.id.pager);
        RecyclerView deals = (RecyclerView) main.activity.findViewById(R.id.home_deals);
        // Banners, deals and banner images arrive asynchronously, so the test waits for all three
        // before comparing.
        TestApp.idleUntil(() -> pager.getAdapter() != null && texts(deals, R.id.deal_title).size() == 6
                && ((ImageView) pager.getChildAt(0)).getDrawable() != null);
        JSONArray banners = new JSONArray(answer("/application/sendOfferNew2.php"));
        assertEquals(banners.length(), pager.getAdapter().getCount());
        List<String> shown = new ArrayList<>();
        // Expected rows read "name ₹price", e.g. a deal named X priced 499 gives "X ₹499", so the
        // price view must show the rupee sign right before the number.
        for (DealItem deal : new Gson().fromJson(answer("/dealsAPI/homePage.php"), Deals[].class)[0].getHotDeals().subList(0, 6)) {
            shown.add(deal.getProd() + " ₹" + deal.getPrice());
        }
        List<String> titles = texts(deals, R.id.deal_title), prices = texts(deals, R.id.deal_current_price);
        // Titles and prices are paired by index, so both lists must come from the same rows in the
        // same order.
        for (int i = 0; i < titles.size(); i++) {
            titles.set(i, titles.get(i) + " " + prices.get(i));
        }
        assertEquals(shown, titles);
        // Tapping the first banner must open a web view of that banner's link.
        pager.getChildAt(0).performClick();
        webView(banners.getJSONObject(0).getString("link"));
    }

    @Test
    public void aStoreTileAndADealCardOpenTheirPages() throws Exception {
        RecyclerView stores = (RecyclerView) main.activity.findViewById(R.id.home_stores);
        RecyclerView deals = (RecyclerView) main.activity.findViewById(R.id.home_deals);
        TestApp.idleUntil(() -> !texts(deals, R.id.deal_title).isEmpty());
        // The first store tile hides its name; the second tile opens the exact navigation URL
        // asserted below.
        assertEquals(View.GONE, stores.getChildAt(0).findViewById(R.id.store_name).getVisibility());
        stores.getChildAt(1).performClick();
        webView("http://tracking.dealfinder.example/Navigation/?pos=63&source=win&ext1=browseHome&ext2=1&link=http%3A%2F%2Fwww.amazon.in%2F");
        deals.getChildAt(2).performClick();
        // The third deal card opens that deal's link2, not another link field.
        webView(new Gson().fromJson(answer("/dealsAPI/homePage.php"), Deals[].class)[0].getHotDeals().get(2).getLink2());
    }

    @Test
    public void fetchStoresShowsTheServersStores() throws Exception {
        HomeFragment home = (HomeFragment) main.activity.getSupportFragmentManager().findFragmentByTag("Home");
        RecyclerView stores = (RecyclerView) main.activity.findViewById(R.id.home_stores);
        RecyclerView.Adapter<?> shown = stores.getAdapter();
        // A new controller fetches stores into the existing fragment; the test then waits for the
        // adapter to change rather than for a fixed delay.
        new HomeFragmentController(main.activity, null, home).fetchStores();
        // Comparing the adapter by identity detects the reload even when the rows look the same.
        TestApp.idleUntil(() -> stores.getAdapter() != shown);
        stores.getChildAt(0).performClick();
        // After the reload, the first tile opens the url of the first entry of the browseHome
        // answer.
        webView(new JSONArray(answer("/application/browseHome.php")).getJSONObject(0).getString("url"));
    }

    @Test
    public void theMoreButtonsSwitchTabsAndTheBannerAndSearchBarOpenTheirScreens() {
        FragmentManager fragments = main.activity.getSupportFragmentManager();
        main.activity.findViewById(R.id.deals_more).performClick();
        TestApp.idleUntil(() -> true);
        // Switching tabs must hide Home as well as show Deals.
        assertTrue(fragments.findFragmentByTag("Deals").isVisible() && !fragments.findFragmentByTag("Home").isVisible());
        // The home button inside the Deals fragment returns to Home, so the stores button is on
        // screen again.
        fragments.findFragmentByTag("Deals").getView().findViewById(R.id.prehome_home).performClick();
        TestApp.idleUntil(() -> true);
        main.activity.findViewById(R.id.stores_more).performClick();
        TestApp.idleUntil(() -> true);
        assertTrue(fragments.findFragmentByTag("Stores").isVisible() && !fragments.findFragmentByTag("Home").isVisible());
        main.activity.findViewById(R.id.banner_diwali).performClick();
        // The banner starts ReferralProgram directly, with no web view in between.
        assertEquals(ReferralProgram.class.getName(), next().getComponent().getClassName());
        main.activity.findViewById(R.id.search_bar).performClick();
        Intent search = next();
        assertEquals(GenericWebViewActivity.class.getName(), search.getComponent().getClassName());
        // The search bar opens GenericWebViewActivity, marked for search by the intentExtraWebview
        // extra.
        assertEquals("flagSearch", search.getStringExtra("intentExtraWebview"));
    }
}
