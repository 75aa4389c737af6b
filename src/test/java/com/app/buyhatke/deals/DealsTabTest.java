/*
 * Drives the deals screen of the main activity through the shared HomeTest.MainScreen rule, whose
 * activity field holds the screen under test. Each test opens the deals screen by clicking its
 * entry, then uses TestApp helpers to wait and to reach the backend the app talks to. The checks
 * cover the three tab titles, and compare each list's rows with the JSON the backend serves for
 * the deals endpoint. They also cover the tracked redirect a row click opens and the log entry it
 * sends, the retry from the no-internet dialog, and deals surviving a pause and resume and an
 * activity recreation.
 */
package com.app.buyhatke.deals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.app.buyhatke.HatkeSharedPrefManager;
import com.app.buyhatke.HomeTest;
import com.app.buyhatke.R;
import com.app.buyhatke.TestApp;
import com.app.buyhatke.models.DealItem;
import com.app.buyhatke.models.Deals;
import com.app.buyhatke.utils.AppController;
import com.google.gson.Gson;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DealsTabTest {
    @Rule
    public HomeTest.MainScreen main = new HomeTest.MainScreen();

    @Test
    public void theDealsTabShowsItsThreeTabsAndTheStandInsTopAndHotDeals() throws Exception {
        main.activity.findViewById(R.id.prehome_deals).performClick();
        // A second of looper time lets the deals request, which goes out a second after the screen
        // opens, be sent and the tabs be built.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TabLayout tabs = (TabLayout) main.activity.findViewById(R.id.deal_tabs);
        ViewPager pager = (ViewPager) main.activity.findViewById(R.id.deal_pager);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        assertEquals(Arrays.asList("Home", "Top Deals", "Hot Deals"), titles);

        // The expected rows come from the same answer the backend serves, parsed with Gson; the
        // first array element holds both deal lists.
        Deals deals = new Gson().fromJson(HomeTest.answer("/dealsAPI/homePage2.php"), Deals[].class)[0];
        RecyclerView list = null;
        for (List<DealItem> tab : Arrays.asList(deals.getTopDeals(), deals.getHotDeals())) {
            // The lists are compared by identity, so the top deals list selects tab 1 and the hot
            // deals list selects tab 2.
            tabs.getTabAt(tab == deals.getTopDeals() ? 1 : 2).select();
            TestApp.idleUntil(() -> true);
            // instantiateItem on the current page gives the fragment the pager holds for it, and
            // that fragment's root view is the RecyclerView.
            list = (RecyclerView) ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
            RecyclerView shown = list;
            TestApp.idleUntil(() -> !HomeTest.texts(shown, R.id.deal_title).isEmpty());
            List<String> prods = new ArrayList<>();
            // Only as many deals as the list has laid out are compared: with 4 rows on screen, the
            // tab's first 4 products must match the 4 titles in order.
            for (DealItem deal : tab.subList(0, list.getChildCount())) {
                prods.add(deal.getProd());
            }
            assertEquals(prods, HomeTest.texts(list, R.id.deal_title));
        }

        // The number of log requests already received is a baseline, so the click's
        // DEAL_ITEM_CLICK entry is looked for among later ones.
        int logs = TestApp.backend().received("/universalLog/").size();
        String link = deals.getHotDeals().get(0).getLink2();
        // After the loop, list is the hot deals list, so its first row is the hot deal whose link2
        // was read just above.
        list.getChildAt(0).performClick();
        // The expected address is the redirect with the deal link URL-encoded as one parameter and
        // the app id appended to the source.
        HomeTest.webView("https://tracking.dealapp.example/Navigation/?link=" + Uri.encode(link) + "&source=dealzone_"
                + HatkeSharedPrefManager.getInstance(main.activity).getAppId());
        TestApp.idleUntil(() -> HomeTest.logged(logs, "DEAL_ITEM_CLICK", link));
        assertTrue(HomeTest.logged(logs, "DEAL_ITEM_CLICK", link));
    }

    @Test
    public void aDealLinkWithItsOwnQueryReachesTheRedirectWhole() {
        main.activity.findViewById(R.id.prehome_deals).performClick();
        TestApp.idleUntil(() -> true);
        ViewPager pager = (ViewPager) main.activity.findViewById(R.id.deal_pager);
        // The link carries its own query string, which must reach the redirect as a single link
        // value instead of merging with the redirect's own parameters.
        String link = TestApp.backend().getBaseUrl() + "/deals/sale.html?id=7&ref=app";
        // The top and hot deals tabs, as a tap on one of their rows calls them.
        for (int page = 1; page <= 2; page++) {
            ((DealsAdapter.ViewHolder.OnItemClickListener) pager.getAdapter().instantiateItem(pager, page)).onItemClick(link);
            // getQueryParameter decodes the value, so an exact match shows that "id=7&ref=app" was
            // not split off as separate parameters.
            assertEquals(link, Uri.parse(HomeTest.next().getStringExtra("url")).getQueryParameter("link"));
        }
    }

    @Test
    public void okOnTheNoInternetDialogFetchesTheDealsAgain() {
        // Pointing the backend at an address with no server and clearing the request cache makes
        // the first fetch fail instead of being answered from cache.
        TestApp.backendAt(TestApp.NO_SERVER);
        AppController.getInstance().getRequestQueue().getCache().clear();
        // With no active network the app sees no connectivity, the situation the no-internet
        // dialog is shown for.
        shadowOf((ConnectivityManager) main.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.activity.findViewById(R.id.prehome_deals).performClick();
        // The request goes out a second after the screen opens, and fails.
        long failed = SystemClock.uptimeMillis() + 1500;
        TestApp.idleUntil(() -> SystemClock.uptimeMillis() > failed);
        DealsFragment deals = (DealsFragment) main.activity.getSupportFragmentManager().findFragmentByTag("Deals");

        // The backend is restored before OK is pressed, so the fetch started by the dialog's
        // positive button can succeed.
        TestApp.backendAt(TestApp.backend().getBaseUrl());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idleUntil(() -> deals.getDealsController().getDeals() != null);
        assertNotNull(deals.getDealsController().getDeals());
    }

    @Test
    public void theDealsArriveAfterALeaveAndReturnAndTheTabsShowThemWhenTheScreenIsRecreated() throws Exception {
        main.activity.findViewById(R.id.prehome_deals).performClick();
        main.activity.getSupportFragmentManager().executePendingTransactions();
        // The deals request goes out a second after the screen opens; the user leaves right then.
        Instrumentation device = InstrumentationRegistry.getInstrumentation();
        // The pause is posted a second ahead, so it lands at the same looper time as the delayed
        // request, whose answer then arrives while the screen is paused.
        new Handler(Looper.getMainLooper()).postDelayed(() -> device.callActivityOnPause(main.activity), 1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        device.callActivityOnResume(main.activity);
        DealsFragment deals = (DealsFragment) main.activity.getSupportFragmentManager().findFragmentByTag("Deals");
        TestApp.idleUntil(() -> deals.getDealsController().getDeals() != null);
        assertNotNull(deals.getDealsController().getDeals());

        // TestApp.recreate returns the new instance, and the rule's field is replaced so later
        // lookups go to the live activity.
        main.activity = TestApp.recreate(main.activity);
        DealsFragment restored = (DealsFragment) main.activity.getSupportFragmentManager().findFragmentByTag("Deals");
        TestApp.idleUntil(() -> restored.getDealsController().getDeals() != null);
        ViewPager pager = (ViewPager) restored.getView().findViewById(R.id.deal_pager);
        Deals answer = new Gson().fromJson(HomeTest.answer("/dealsAPI/homePage2.php"), Deals[].class)[0];
        for (List<DealItem> tab : Arrays.asList(answer.getTopDeals(), answer.getHotDeals())) {
            RecyclerView list = (RecyclerView) ((Fragment) pager.getAdapter().instantiateItem(pager, tab == answer.getTopDeals() ? 1 : 2)).getView();
            // The restored list is measured and laid out by hand at 480 by 2000 pixels, so its
            // rows exist as child views whose titles can be read.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 2000);
            // findFirst yields null when no title is shown, so an empty list fails the comparison
            // instead of throwing.
            assertEquals(tab.get(0).getProd(), HomeTest.texts(list, R.id.deal_title).stream().findFirst().orElse(null));
        }
    }
}
