package com.app.buyhatke.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.app.buyhatke.HatkeSharedPrefManager;
import com.app.buyhatke.MainActivity;
import com.app.buyhatke.R;
import com.app.buyhatke.TestApp;
import com.app.buyhatke.custom.AlertSpinner;
import com.app.buyhatke.webview.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The alerts tab of the main screen, with alerts set at the backend stand-in for a freshly registered app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class AlertsTest {

    private String base;
    private String appQuery;
    private MainActivity activity;
    /**
     * Set only as a side effect of list(), so list() must have run before a test reads it; the
     * wait in openWithAlertsOn guarantees this.
     */
    private View alerts;

    private String get(String pathAndQuery) throws IOException {
        try (InputStream in = new URL(base + pathAndQuery).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Registers the app, sets an alert on each product page and opens the alerts tab from the footer. */
    private void openWithAlertsOn(String... products) throws IOException {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        HatkeSharedPrefManager prefs = HatkeSharedPrefManager.getInstance(activity);
        // Registration is asynchronous; without this wait, the setAlert requests would carry
        // app_auth=null.
        TestApp.idleUntil(() -> prefs.getAppAuthId() != null);
        // For example, app id 7 with auth abc gives ?app_id=7&app_auth=abc.
        appQuery = "?app_id=" + prefs.getAppId() + "&app_auth=" + prefs.getAppAuthId();
        for (String product : products) {
            get("/application/setAlert.php" + appQuery + "&url=" + URLEncoder.encode(base + product, "UTF-8"));
        }
        // The tab is opened only after the alerts exist, so its first fetch already returns them.
        activity.findViewById(R.id.prehome_alerts).performClick();
        // The fragment check must come first, because list() dereferences the fragment's view.
        TestApp.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("Alerts") != null
                && list().getChildCount() == products.length);
    }

    private RecyclerView list() {
        // Reassigning alerts here keeps it pointing at the fragment's current view.
        alerts = activity.getSupportFragmentManager().findFragmentByTag("Alerts").getView();
        return (RecyclerView) alerts.findViewById(R.id.alerts_list);
    }

    /**
     * Collects the text of the view with this id from each attached row, in screen order.
     */
    private List<String> shown(int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list().getChildCount(); i++) {
            texts.add(((TextView) list().getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    @Before
    public void setUp() {
        base = TestApp.backend().getBaseUrl();
    }

    @Test
    public void anAlertSetAtTheBackendShowsWithItsPriceChange() throws IOException {
        openWithAlertsOn("/p/2/nova-x2-grey.html");
        assertEquals(Arrays.asList("Nova X2 Smartphone (Grey, 32 GB)"), shown(R.id.alert_product_title));
        assertEquals(Arrays.asList("₹14999"), shown(R.id.alert_product_price));
        assertEquals(Arrays.asList("₹1000"), shown(R.id.alert_price_change_amount));
    }

    @Test
    public void theSortChoiceReordersTheAlerts() throws IOException {
        openWithAlertsOn("/p/2/nova-x2-grey.html", "/p/63/pulse-headphones.html", "/p/2/nova-x2-gold.html");
        // Newest first, biggest drop (1000, 500, 300), price low to high, price high to low.
        List<List<String>> orders = Arrays.asList(Arrays.asList("₹17999", "₹3499", "₹14999"),
                Arrays.asList("₹14999", "₹17999", "₹3499"), Arrays.asList("₹3499", "₹14999", "₹17999"),
                Arrays.asList("₹17999", "₹14999", "₹3499"));
        // The default order, newest first, puts the alert set last at the top.
        assertEquals(orders.get(0), shown(R.id.alert_product_price));
        AlertSpinner sort = (AlertSpinner) alerts.findViewById(R.id.alerts_sort_spinner);
        // Selecting 2, 1, 3, then 0 visits each order and ends on the default. Coming back to
        // newest first shows the list was re-sorted, not left as it was; the option number is also
        // the index into orders.
        for (int option : new int[]{2, 1, 3, 0}) {
            sort.setSelection(option);
            // Waits for the re-sort, then asserts, so a timeout fails with both lists shown.
            TestApp.idleUntil(() -> shown(R.id.alert_product_price).equals(orders.get(option)));
            assertEquals(orders.get(option), shown(R.id.alert_product_price));
        }
    }

    @Test
    public void theViewButtonSwitchesBetweenListAndGridRows() throws IOException {
        openWithAlertsOn("/p/2/nova-x2-grey.html");
        // Switching to grid lays each row out vertically (image above text); switching back
        // restores horizontal rows.
        alerts.findViewById(R.id.btnChangeView).performClick();
        TestApp.idleUntil(() -> list().getLayoutManager() instanceof GridLayoutManager && list().getChildCount() == 1);
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) list().getChildAt(0)).getOrientation());
        alerts.findViewById(R.id.btnChangeView).performClick();
        TestApp.idleUntil(() -> !(list().getLayoutManager() instanceof GridLayoutManager) && list().getChildCount() == 1);
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) list().getChildAt(0)).getOrientation());
    }

    @Test
    public void removeTakesTheAlertOffTheScreenAndTheBackend() throws IOException {
        openWithAlertsOn("/p/2/nova-x2-grey.html");
        // The overflow button opens a PopupMenu; its first item is expected to be Remove.
        list().getChildAt(0).findViewById(R.id.alert_overflow).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("Remove", menu.getMenu().getItem(0).getTitle().toString());
        // Calls the menu's click listener with that item, as a tap on Remove would.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        TestApp.idleUntil(() -> list().getChildCount() == 0);
        assertEquals(0, list().getChildCount());
        assertEquals("[]", get("/application/currentStatus.php" + appQuery));
    }

    @Test
    public void tappingAnAlertOpensItsProduct() throws IOException {
        openWithAlertsOn("/p/63/pulse-headphones.html");
        list().getChildAt(0).performClick();
        // The tap starts WebViewActivity with the product URL and the number that appears in the
        // product path.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(base + "/p/63/pulse-headphones.html", opened.getStringExtra("url"));
        assertEquals("63", opened.getStringExtra("position"));
    }
}
