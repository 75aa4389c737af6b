/*
 * Uses the HomeTest.MainScreen rule to open tab 2 of the main screen, the stores grid, and
 * compares the grid with the backend's browseHome.php answer. The first test matches store names
 * row by row against the siteName values, then taps the second store and checks the web-view
 * intent's position and a HOME_STORE_POSITION_CLICKED log. The second test taps a row after the
 * adapter has been told that its data changed and expects nothing to start.
 */
package com.app.buyhatke.stores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.app.buyhatke.HomeTest;
import com.app.buyhatke.R;
import com.app.buyhatke.TestApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoresTabTest {
    @Rule
    public HomeTest.MainScreen main = new HomeTest.MainScreen();

    @Test
    public void theStoresTabListsTheStandInsStoresAndATapLogsAndOpensTheStore() throws Exception {
        main.openTab(2);
        RecyclerView grid = (RecyclerView) main.activity.findViewById(R.id.stores);
        TestApp.idleUntil(() -> grid.getChildCount() > 0);
        JSONArray stores = new JSONArray(HomeTest.answer("/application/browseHome.php"));
        // Compares only as many siteName values as the grid has laid out.
        assertEquals(HomeTest.values(stores, "siteName", grid.getChildCount()), HomeTest.texts(grid, R.id.store_name));

        // Counts universalLog entries before the tap, so logged looks only at entries the tap
        // adds.
        int logs = TestApp.backend().received("/universalLog/").size();
        JSONObject store = stores.getJSONObject(1);
        grid.getChildAt(1).performClick();
        Intent page = HomeTest.webView(store.getString("url"));
        // The web-view intent carries the store's position from the JSON.
        assertEquals(store.getInt("position"), page.getSerializableExtra("position"));
        TestApp.idleUntil(() -> HomeTest.logged(logs, "HOME_STORE_POSITION_CLICKED", store.optString("position")));
        assertTrue(HomeTest.logged(logs, "HOME_STORE_POSITION_CLICKED", store.optString("position")));
    }

    @Test
    public void aTapWhileTheGridIsUpdatingOpensNothing() {
        main.openTab(2);
        RecyclerView grid = (RecyclerView) main.activity.findViewById(R.id.stores);
        TestApp.idleUntil(() -> grid.getChildCount() > 0);
        // After notifyDataSetChanged the rows wait to be rebound, and a tap in that state must
        // start no activity.
        grid.getAdapter().notifyDataSetChanged();
        grid.getChildAt(1).performClick();
        assertNull(HomeTest.next());
    }
}
