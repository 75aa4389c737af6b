/*
 * Hosts FlipkartPageFragment in a plain FragmentActivity and checks what it shows for pages served
 * by the test backend. show passes the url as an argument and commits the fragment into R.id.frame
 * at once; the tests then wait for the fragment's background scrape to update its views. Three
 * outcomes are covered. A product page fills the text fields and wires up the buy, share and alert
 * buttons. A page it cannot read offers a retry that replaces the fragment. Removing the fragment
 * before the scrape ends leaves the views and toasts untouched.
 */
package com.app.buyhatke.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.app.buyhatke.R;
import com.app.buyhatke.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class FlipkartPageFragmentTest {

    private BackendStandIn server;
    private FragmentActivity host;

    @Before
    public void setUp() {
        server = TestApp.backend();
        // The fragment's caller is missing: a plain activity whose container is R.id.frame, which its retry replaces.
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout frame = new FrameLayout(host);
        frame.setId(R.id.frame);
        host.setContentView(frame);
    }

    private View show(String url) {
        FlipkartPageFragment page = new FlipkartPageFragment();
        Bundle args = new Bundle();
        args.putString("Flipkart", url);
        page.setArguments(args);
        // commitNow runs the transaction at once, so page.getView() on the next line already
        // returns the created view; with a plain commit it would still be null here.
        host.getSupportFragmentManager().beginTransaction().replace(R.id.frame, page).commitNow();
        return page.getView();
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheScrapedProductAndItsBuyShareAndAlertButtonsWork() {
        String url = server.getBaseUrl() + "/p/2/nova-x2-grey.html";
        View view = show(url);
        // The buy row turning visible shows that the scrape has filled the fields checked below.
        TestApp.idleUntil(() -> view.findViewById(R.id.linearBuy).getVisibility() == View.VISIBLE);
        assertEquals("Nova X2 Smartphone (Grey, 32 GB)", text(view, R.id.txtProductName));
        assertEquals("MRP: Rs. 16999", text(view, R.id.txtProductMRP));
        assertEquals("COST: Rs. 14999", text(view, R.id.txtSelling));
        assertTrue(text(view, R.id.txtSp).contains("Sold by   :   ShopKart"));
        assertEquals("No Rating For this Product", text(view, R.id.basedOn));
        assertEquals("BUY NOW", text(view, R.id.button));

        view.findViewById(R.id.button).performClick();
        // The buy button opens the store app's market page, not the product URL.
        assertEquals("market://details?id=com.flipkart.android",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        view.findViewById(R.id.btnShare).performClick();
        // The share button starts a chooser, so the shared text is in the intent wrapped under
        // EXTRA_INTENT.
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(url + "  --Shared via PriceWatch http://link.pricewatch.example/EJ7", share.getStringExtra(Intent.EXTRA_TEXT));

        view.findViewById(R.id.btnAlert).performClick();
        assertEquals("Alert set", ShadowToast.getTextOfLatestToast());
        // The alert is queued for NetworkService and reaches setAlert.php only after that service
        // is run.
        WebViewActivityTest.runNetworkService();
        TestApp.idleUntil(() -> server.received("/application/setAlert.php").stream().anyMatch(p -> url.equals(p.get("url"))));
        assertTrue(server.received("/application/setAlert.php").stream().anyMatch(p -> url.equals(p.get("url"))));
    }

    @Test
    public void aPageItCannotReadOffersARetryThatReloadsIt() {
        String url = server.getBaseUrl() + "/stores/shopkart.html";
        View view = show(url);
        // Kept so that, after the retry, the test can show that a new fragment instance holds
        // R.id.frame.
        Fragment first = host.getSupportFragmentManager().findFragmentById(R.id.frame);
        TestApp.idleUntil(() -> view.findViewById(R.id.btnRetry).getVisibility() == View.VISIBLE);
        assertEquals("Server Seems to Be Busy", ShadowToast.getTextOfLatestToast());

        view.findViewById(R.id.btnRetry).performClick();
        TestApp.idleUntil(() -> true);
        Fragment again = host.getSupportFragmentManager().findFragmentById(R.id.frame);
        assertNotSame(first, again);
        // The new fragment carries the same url, so the retry reloads the same page.
        assertEquals(url, again.getArguments().getString("Flipkart"));
    }

    @Test
    public void leavingThePageBeforeTheScrapeEndsShowsNothing() throws Exception {
        View view = show(server.getBaseUrl() + "/p/2/nova-x2-grey.html");
        // The page is fetched and read in the background; its result waits on the main looper.
        for (int i = 0; i < 500 && server.received("/p/2/nova-x2-grey.html").isEmpty(); i++) {
            Thread.sleep(20);
        }
        Thread.sleep(500);
        host.getSupportFragmentManager().beginTransaction()
                .remove(host.getSupportFragmentManager().findFragmentById(R.id.frame)).commitNow();
        // Running the queued result after the removal must neither show the buy row nor raise a
        // toast.
        TestApp.idleUntil(() -> true);
        assertEquals(View.GONE, view.findViewById(R.id.linearBuy).getVisibility());
        assertNull(ShadowToast.getLatestToast());
    }
}
