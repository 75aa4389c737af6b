/*
 * Exercises the search screen of GenericWebViewActivity, opened with the "flagSearch" extra,
 * against the catalogue served by TestApp.backend(). Queries come in through the search box's
 * Enter key, voice and scan results, or a tap on a recent search. waitForResults treats a GONE
 * progress bar as the end of a search, and shown reads one TextView from each laid-out row of a
 * RecyclerView. The tall h2000dp screen gives the lists room to lay out their rows, which matters
 * because the checks count child views rather than adapter items.
 */
package com.app.buyhatke.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.speech.RecognizerIntent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.buyhatke.HatkeSharedPrefManager;
import com.app.buyhatke.R;
import com.app.buyhatke.TestApp;
import com.app.buyhatke.database.DBHelper;
import com.app.buyhatke.models.RecentSearch;
import com.app.buyhatke.webview.GenericWebViewActivity;
import com.app.buyhatke.webview.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The search screen as Home's search bar opens it, against the backend stand-in's catalogue. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SearchTest {

    /**
     * Base URL of the backend, used to build the expected product link.
     */
    private String base;
    private GenericWebViewActivity activity;

    @Before
    public void setUp() {
        base = TestApp.backend().getBaseUrl();
        // Each test starts with the search screen open; open() can be called again to rebuild it,
        // for example after seeding the database.
        open();
    }

    private void open() {
        activity = Robolectric.buildActivity(GenericWebViewActivity.class,
                new Intent().putExtra("intentExtraWebview", "flagSearch")).setup().get();
        TestApp.idleUntil(() -> true);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private void waitForResults() {
        // The progress bar goes GONE both when results arrive and when the error card is shown.
        TestApp.idleUntil(() -> view(R.id.progress_bar_search_frag).getVisibility() == View.GONE);
    }

    private void enter(String query) {
        TextView box = (TextView) view(R.id.search_box);
        box.setText(query);
        // Sends a full Enter press, down then up.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    private void search(String query) {
        enter(query);
        waitForResults();
    }

    private RecyclerView list() {
        return (RecyclerView) view(R.id.searchQueryList);
    }

    /** The text of view id in each row the list shows. */
    private List<String> shown(RecyclerView list, int id) {
        // Reads only child views that have been laid out, so it reflects what is on screen rather
        // than the adapter's full item count.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private View row(RecyclerView list, int id, String text) {
        // indexOf gives -1 for text no row shows; getChildAt then returns null, and the caller's
        // click fails with a NullPointerException.
        return list.getChildAt(shown(list, id).indexOf(text));
    }

    @Test
    public void enterListsTheMatchingProductsByPriceAndKeepsTheQuery() {
        search("nova");
        // Results come sorted by price, lowest first.
        assertEquals(Arrays.asList("₹14799", "₹14999", "₹15299", "₹17999", "₹18299"), shown(list(), R.id.result_price));
        assertEquals(Arrays.asList("Nova X2 Smartphone (Grey, 32 GB)", "DealBazaar"),
                Arrays.asList(shown(list(), R.id.result_title).get(0), shown(list(), R.id.result_site).get(0)));
        // The query is saved as the most recent search.
        assertEquals("nova", new DBHelper(activity).getAllSearches().get(0).getRecent());
    }

    @Test
    public void tappingAResultOpensItThroughTheTrackingLink() {
        // The app id ends up in the tracking link's source parameter.
        HatkeSharedPrefManager.getInstance(activity).setAppId("app77");
        search("jacket");
        list().getChildAt(0).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        // The product URL is Uri-encoded into the link parameter, and the source is "app_search_"
        // plus the app id.
        assertEquals("http://tracking.shop.example/Navigation/?link=" + Uri.encode(base + "/p/111/denim-jacket.html") + "&source=app_search_app77",
                opened.getStringExtra("url"));
        // The position extra is 111, the same number as in the product's path.
        assertEquals(111, opened.getIntExtra("position", 0));
    }

    @Test
    public void theFilterDrawersPriceRangeAndStoresNarrowTheList() {
        search("nova");
        view(R.id.filter_icon).performClick();
        TestApp.idleUntil(() -> true);
        TextView max = (TextView) view(R.id.maxPrice);
        // The max price is typed and focus then moves on to minPrice, as a user leaving the field
        // would.
        max.setText("15000");
        max.requestFocus();
        view(R.id.minPrice).requestFocus();
        RecyclerView stores = (RecyclerView) view(R.id.filter_sites);
        row(stores, R.id.filter_site_name, "ShopKart").performClick();
        view(R.id.filter_ok).performClick();
        // A 15000 cap leaves the 14799 and 14999 rows, and ShopKart alone narrows that to the
        // 14999 row.
        TestApp.idleUntil(() -> list().getChildCount() == 1);
        assertEquals(Arrays.asList("₹14999"), shown(list(), R.id.result_price));
        assertEquals(Arrays.asList("ShopKart"), shown(list(), R.id.result_site));
    }

    @Test
    public void theShownRowsChangeOnlyWhenANewSearchOrFilterIsDelivered() {
        search("nova");
        List<Runnable> background = new ArrayList<>();
        // AsyncTask work is collected into background instead of running, so the test decides when
        // each search or filter executes.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        RecyclerView.Adapter<?> shown = list().getAdapter();
        enter("shoes");
        TestApp.idleUntil(() -> !background.isEmpty());
        // Running the shoes search in the background alone leaves the old adapter at the five nova
        // rows; waitForResults then lets its result be delivered.
        background.remove(0).run();
        assertEquals(5, shown.getItemCount());
        waitForResults();
        // Captures the adapter again once the three shoes results are shown.
        shown = list().getAdapter();
        view(R.id.filter_icon).performClick();
        TestApp.idleUntil(() -> true);
        TextView max = (TextView) view(R.id.maxPrice);
        max.setText("2400");
        max.requestFocus();
        view(R.id.minPrice).requestFocus();
        view(R.id.filter_ok).performClick();
        // The 2400 filter runs in the background, but the adapter keeps all three rows until the
        // result is delivered, after which only 2299 remains.
        background.remove(0).run();
        assertEquals(3, shown.getItemCount());
        TestApp.idleUntil(() -> list().getChildCount() == 1);
        assertEquals(Arrays.asList("₹2299"), shown(list(), R.id.result_price));
    }

    @Test
    public void theViewButtonSwitchesBetweenListAndGridRows() {
        search("nova");
        // Two searches before the switch, so a divider added once per search would show as more
        // than one.
        search("shoes");
        view(R.id.btnView).performClick();
        // Grid rows are vertical LinearLayouts and list rows are horizontal, so the orientation
        // shows which row layout is in use.
        TestApp.idleUntil(() -> list().getChildCount() == 3);
        assertTrue(list().getLayoutManager() instanceof GridLayoutManager);
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) list().getChildAt(0)).getOrientation());
        view(R.id.btnView).performClick();
        TestApp.idleUntil(() -> list().getChildCount() == 3);
        assertFalse(list().getLayoutManager() instanceof GridLayoutManager);
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) list().getChildAt(0)).getOrientation());
        // One divider, however many searches and switches came before.
        assertEquals(1, list().getItemDecorationCount());
    }

    @Test
    public void aRecentSearchRunsOnTapAndItsRemoveButtonTakesItAway() {
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        // Searches are added oldest first, and the list shows the newest one at the top.
        db.addSearchHistoryElements(new RecentSearch("jacket"));
        db.addSearchHistoryElements(new RecentSearch("shoes"));
        open();
        assertEquals(Arrays.asList("shoes", "jacket"), shown(list(), R.id.queryText));
        row(list(), R.id.queryText, "shoes").findViewById(R.id.removeButton).performClick();
        TestApp.idleUntil(() -> list().getChildCount() == 1);
        assertEquals(Arrays.asList("jacket"), shown(list(), R.id.queryText));
        // Removing the row also deletes it from the database.
        assertEquals(1, new DBHelper(activity).getAllSearches().size());
        // Tapping a recent query's box runs that search.
        row(list(), R.id.queryText, "jacket").findViewById(R.id.queryBox).performClick();
        waitForResults();
        assertEquals(Arrays.asList("₹1799", "₹1899"), shown(list(), R.id.result_price));
    }

    @Test
    public void aVoiceResultStartsASearch() {
        view(R.id.btnSpeak).performClick();
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        // Only the one recognised phrase, "shoes", is returned, and the screen searches for it.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("shoes"))));
        waitForResults();
        assertEquals(Arrays.asList("₹2299", "₹2449", "₹2599"), shown(list(), R.id.result_price));
    }

    @Test
    public void aScannedCodeStartsASearch() {
        view(R.id.btnScan).performClick();
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The scanner is asked for through the zxing SCAN action, and its SCAN_RESULT becomes the
        // query.
        assertEquals("com.google.zxing.client.android.SCAN", asked.getAction());
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "jacket"));
        waitForResults();
        assertEquals(Arrays.asList("₹1799", "₹1899"), shown(list(), R.id.result_price));
    }

    @Test
    public void anUnknownQueryShowsTheErrorCard() {
        search("no such thing");
        assertEquals(View.VISIBLE, view(R.id.error_card).getVisibility());
        // An unknown query swaps the list for the error card.
        assertEquals(View.GONE, list().getVisibility());
    }

    @Test
    public void aSearchThatCannotReachTheServerStopsLoadingAndShowsTheErrorCard() {
        TestApp.backendAt(TestApp.NO_SERVER);
        search("nova");
        // A failed request still stops the progress bar, so the screen does not stay loading.
        assertEquals(View.GONE, view(R.id.progress_bar_search_frag).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.error_card).getVisibility());
    }

    @Test
    public void theSearchScreenCanLeaveAHostWithoutAnActionBar() {
        ActivityController<GenericWebViewActivity> host = Robolectric.buildActivity(GenericWebViewActivity.class,
                new Intent().putExtra("intentExtraWebview", "flagSearch")).setup();
        // With the action bar removed, the test passes if pause, stop and destroy throw nothing.
        host.get().setSupportActionBar(null);
        host.pause().stop().destroy();
        assertTrue(host.get().isDestroyed());
    }

    @Test
    public void aCategoryWordShowsItsDealsOverTheListUntilBack() {
        // "camera" brings up a fragment tagged "Deals" inside search_deals_container, which takes
        // the list's full height.
        search("camera");
        View container = view(R.id.search_deals_container);
        assertEquals(container, activity.getSupportFragmentManager().findFragmentByTag("Deals").getView().getParent());
        assertEquals(list().getHeight(), container.getHeight());
        // Back removes the deals fragment and collapses its container to zero height instead of
        // finishing, leaving the list on screen.
        activity.onBackPressed();
        TestApp.idleUntil(() -> container.getHeight() == 0);
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("Deals"));
        assertEquals(0, container.getHeight());
        assertFalse(activity.isFinishing());
        assertTrue(list().isShown());
    }
}
