package com.app.buyhatke.coupons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.app.buyhatke.HatkeSharedPrefManager;
import com.app.buyhatke.HomeTest;
import com.app.buyhatke.R;
import com.app.buyhatke.TestApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class CouponsTabTest {
    /**
     * main.activity is replaced after each recreation, so the helpers always read it afresh.
     */
    @Rule
    public HomeTest.MainScreen main = new HomeTest.MainScreen();

    /** Taps row i of the list and waits for what it opens. */
    private void tap(RecyclerView list, int i) {
        list.getChildAt(i).performClick();
        // The always-true condition runs only the trailing frames, enough for what the tap opens.
        TestApp.idleUntil(() -> true);
    }

    /** Shows fragment f as the main screen's content. */
    private void show(Fragment f) {
        // commitNow makes the fragment's view exist when the method returns.
        main.activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_fragment, f).commitNow();
    }

    /** Waits until the spinner with this id is hidden, and checks that it is. */
    private void spinnerStops(int id) {
        // The id may not be in the hierarchy yet, so the null check prevents a failure while the
        // fragment loads.
        TestApp.idleUntil(() -> main.activity.findViewById(id) != null && main.activity.findViewById(id).getVisibility() == View.GONE);
        assertEquals(View.GONE, main.activity.findViewById(id).getVisibility());
    }

    @Test
    public void whenTheNetworkIsDownTheCategoryStoreAndCouponSpinnersStop() {
        // A refused connection stands for a network that is down.
        TestApp.backendAt(TestApp.NO_SERVER);
        main.activity.findViewById(R.id.prehome_coupons).performClick();
        spinnerStops(R.id.coupons_stores_progress_bar);
        // Each fragment is shown directly so its own failed fetch, not the first tab's, must hide
        // its spinner.
        show(CouponStoreFragment.newInstance("https://coupons.shopdeals.example/PickCoupon/FreshCoupon/catSiteAPI.php?cat_id=1"));
        spinnerStops(R.id.coupons_stores_progress_bar);
        show(StoreWiseCouponFragment.newInstance("1", "Store"));
        spinnerStops(R.id.fetch_coupon_progress_bar);
    }

    @Test
    public void aCouponOrOfferLinkWithItsOwnQueryReachesTheRedirectWhole() throws Exception {
        // The link carries its own query, id=7&ref=app. If it were not encoded, ref=app would
        // split off as a separate parameter of the redirect.
        String link = TestApp.backend().getBaseUrl() + "/store/sale.html?id=7&ref=app";
        JSONArray entries = new JSONArray()
                .put(new JSONObject().put("coupon", "SAVE10").put("text", "Ten off").put("successRate", "90").put("url", link))
                .put(new JSONObject().put("coupon", "none").put("text", "Half price").put("successRate", "80").put("url", link));
        // Each tab gets the same two entries plus a list of entry indexes: 0, the coupon, for
        // CouponTab and 1, the offer, for DealsTab.
        for (Fragment tab : Arrays.asList(CouponTab.newInstance(entries, new LinkedList<>(Arrays.asList(0)), "Store"),
                DealsTab.newInstance(entries, new LinkedList<>(Arrays.asList(1)), "Store"))) {
            show(tab);
            ListView list = (ListView) tab.getView().findViewById(tab instanceof CouponTab ? R.id.coupon_detail_list_view : R.id.deal_tab_list_view);
            TestApp.idleUntil(() -> list.getChildCount() > 0);
            list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
            // The redirect's link parameter must decode back to the full link, query included.
            assertEquals(link, Uri.parse(HomeTest.next().getStringExtra("url")).getQueryParameter("link"));
        }
    }

    @Test
    public void aCategorysStoresAndAStoresCouponsAndOffersComeBackWhenTheScreenIsRecreated() {
        // Suppliers look the views up again each time, because recreating the activity replaces
        // them.
        Supplier<RecyclerView> grid = () -> (RecyclerView) main.activity.findViewById(R.id.coupons_stores);
        Supplier<List<String>> stores = () -> HomeTest.texts(grid.get(), R.id.coupon_store_name);
        Supplier<List<String>> codes = () -> HomeTest.texts((ListView) main.activity.findViewById(R.id.coupon_detail_list_view), R.id.coupon_code);
        // Before the store page is shown there is no offers list, so an empty list is returned
        // instead of failing.
        Supplier<List<String>> offers = () -> main.activity.findViewById(R.id.deal_tab_list_view) == null ? new ArrayList<>()
                : HomeTest.texts((ListView) main.activity.findViewById(R.id.deal_tab_list_view), R.id.deal);
        main.activity.findViewById(R.id.prehome_coupons).performClick();
        TestApp.idleUntil(() -> grid.get() != null && grid.get().getChildCount() > 0);
        tap(grid.get(), 0);
        TestApp.idleUntil(() -> !stores.get().isEmpty());
        List<String> shownStores = stores.get();
        // A category's stores, then a store's coupons and offers, each come back after a rotation.
        main.activity = TestApp.recreate(main.activity);
        TestApp.idleUntil(() -> !stores.get().isEmpty());
        assertEquals(shownStores, stores.get());

        tap(grid.get(), 0);
        TestApp.idleUntil(() -> !offers.get().isEmpty());
        List<String> shownCodes = codes.get(), shownOffers = offers.get();
        // A snapshot of the coupon fetches so far, to detect the one made after recreation.
        List<Map<String, String>> fetches = TestApp.backend().received("/PickCoupon/FreshCoupon/siteCpnAPI.php");
        main.activity = TestApp.recreate(main.activity);
        // The restored store page fetches the same store's coupons again.
        TestApp.idleUntil(() -> TestApp.backend().received("/PickCoupon/FreshCoupon/siteCpnAPI.php").size() > fetches.size() && !offers.get().isEmpty());
        // The new fetch, at index fetches.size(), must ask for the same store position as the last
        // one before.
        assertEquals(fetches.get(fetches.size() - 1).get("position"),
                TestApp.backend().received("/PickCoupon/FreshCoupon/siteCpnAPI.php").get(fetches.size()).get("position"));
        // Without this, two empty lists would pass the comparison below.
        assertFalse(shownCodes.isEmpty());
        assertEquals(shownCodes, codes.get());
        assertEquals(shownOffers, offers.get());
    }

    @Test
    public void categoriesThenACategorysStoresThenAStoresCouponsAndOffersWhichOpenTheStore() throws Exception {
        main.activity.findViewById(R.id.prehome_coupons).performClick();
        TestApp.idleUntil(() -> true);
        RecyclerView categories = (RecyclerView) main.activity.findViewById(R.id.coupons_stores);
        TestApp.idleUntil(() -> categories.getChildCount() > 0);
        JSONArray answer = new JSONArray(HomeTest.answer("/PickCoupon/FreshCoupon/catIdNameAPI.php"));
        // Only as many category names as are attached are compared, in answer order.
        assertEquals(HomeTest.values(answer, "cat_name", categories.getChildCount()), HomeTest.texts(categories, R.id.category_name));

        tap(categories, 0);
        RecyclerView stores = (RecyclerView) main.activity.findViewById(R.id.coupons_stores);
        TestApp.idleUntil(() -> stores.getChildCount() > 0);
        JSONArray sites = new JSONArray(HomeTest.answer("/siteAPI.php"));
        Map<String, String> siteNames = new HashMap<>();
        // Maps each site position to its name, since store entries name their site only by
        // position.
        for (int i = 0; i < sites.length(); i++) {
            siteNames.put(sites.getJSONObject(i).getString("position"), sites.getJSONObject(i).getString("name"));
        }
        // Fetches the first category's stores, as the tap on row 0 did.
        answer = new JSONArray(HomeTest.answer("/PickCoupon/FreshCoupon/catSiteAPI.php?cat_id=" + answer.getJSONObject(0).getString("cat_id")));
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < stores.getChildCount(); i++) {
            JSONObject store = answer.getJSONObject(i);
            // The expected cell text is the site name and the count text. For example, 3 Coupons
            // and 2 Deals shows as 3 Coupons, a line break, then 2 Offers.
            shown.add(siteNames.get(store.getString("position")) + "|" + store.getString("count").replace(" and ", "\n").replace("Deals", "Offers"));
        }
        List<String> cells = HomeTest.texts(stores, R.id.coupon_store_name), counts = HomeTest.texts(stores, R.id.coupon_text);
        for (int i = 0; i < cells.size(); i++) {
            cells.set(i, cells.get(i) + "|" + counts.get(i));
        }
        assertEquals(shown, cells);

        tap(stores, 0);
        TabLayout tabs = (TabLayout) main.activity.findViewById(R.id.tabs);
        // Waits for both tabs and for the offers list to be attached.
        TestApp.idleUntil(() -> tabs.getTabCount() == 2 && main.activity.findViewById(R.id.deal_tab_list_view) != null);
        assertEquals("Coupons", tabs.getTabAt(0).getText().toString());
        assertEquals("Offers", tabs.getTabAt(1).getText().toString());
        // The first store's position, used both to fetch its coupons and to check the store name
        // passed on.
        String position = answer.getJSONObject(0).getString("position");
        answer = new JSONArray(HomeTest.answer("/PickCoupon/FreshCoupon/siteCpnAPI.php?position=" + position));
        List<String> codes = new ArrayList<>(), offers = new ArrayList<>();
        List<JSONObject> coupons = new ArrayList<>(), deals = new ArrayList<>();
        for (int i = 0; i < answer.length(); i++) {
            JSONObject coupon = answer.getJSONObject(i);
            // An entry whose coupon is none, in any case, is an offer; every other entry is a
            // coupon with a code.
            if (coupon.getString("coupon").equalsIgnoreCase("none")) {
                offers.add(coupon.getString("text"));
                deals.add(coupon);
            } else {
                codes.add(coupon.getString("coupon"));
                coupons.add(coupon);
            }
        }
        ListView couponList = (ListView) main.activity.findViewById(R.id.coupon_detail_list_view);
        ListView offerList = (ListView) main.activity.findViewById(R.id.deal_tab_list_view);
        assertEquals(codes, HomeTest.texts(couponList, R.id.coupon_code));
        assertEquals(offers, HomeTest.texts(offerList, R.id.deal));

        // Tapping the second coupon copies its code to the clipboard and opens the store; at least
        // two coupons must be shown.
        couponList.performItemClick(couponList.getChildAt(1), 1, couponList.getAdapter().getItemId(1));
        ClipboardManager clipboard = (ClipboardManager) main.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(codes.get(1), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        String appId = HatkeSharedPrefManager.getInstance(main.activity).getAppId();
        // The expected tracking URL carries the encoded coupon URL and a coupon_list source ending
        // in the app id.
        Intent store = HomeTest.webView("https://tracking.shopdeals.example/Navigation/?link=" + Uri.encode(coupons.get(1).getString("url"))
                + "&source=coupon_list_" + appId);
        assertEquals(siteNames.get(position), store.getStringExtra("siteName"));
        offerList.performItemClick(offerList.getChildAt(0), 0, offerList.getAdapter().getItemId(0));
        // The first offer opens the deal tracking URL with a deal_list source instead.
        HomeTest.webView("https://tracking.dealfinder.example/Navigation/?link=" + Uri.encode(deals.get(0).getString("url")) + "&source=deal_list_" + appId);
    }
}
