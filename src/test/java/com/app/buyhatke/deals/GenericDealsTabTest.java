/*
 * Checks GenericDealsTab on its own, built for the hot deals type from a DealsFragment whose
 * controller already holds fetched deals. The tab is added as that fragment's child and laid out
 * by hand, since no pager shows it. Its row count and first title are then checked. A click on the
 * first row must start WebViewActivity with the tracked redirect built from the deal's link and
 * the app id.
 */
package com.app.buyhatke.deals;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.app.buyhatke.HatkeSharedPrefManager;
import com.app.buyhatke.MainActivity;
import com.app.buyhatke.R;
import com.app.buyhatke.TestApp;
import com.app.buyhatke.utils.Constants;
import com.app.buyhatke.webview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GenericDealsTabTest {

    @Test
    public void listsTheDealsOfItsTypeAndARowOpensTheDeal() {
        String base = TestApp.backend().getBaseUrl();
        // Not made visible: the deals placeholders' endless fade would keep a drawn screen's looper busy.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("frag", 2)).create().start().resume().get();
        TestApp.idleUntil(() -> true);
        DealsFragment deals = (DealsFragment) main.getSupportFragmentManager().findFragmentByTag("Deals");
        // A second of looper time lets the delayed deals request go out before the test waits for
        // its answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestApp.idleUntil(() -> deals.getDealsController().getDeals() != null);

        // A child of the deals screen, as its tabs are; laid out by hand since no pager shows it.
        GenericDealsTab hot = GenericDealsTab.newInstance(deals, Constants.DealsTabType.HotDeals);
        // commitNow attaches the tab synchronously, so its view exists on the next line.
        deals.getChildFragmentManager().beginTransaction().add(hot, "generic").commitNow();
        RecyclerView list = (RecyclerView) hot.getView();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        // The adapter count covers every hot deal in the answer, whether or not its row is laid
        // out.
        assertEquals(7, list.getAdapter().getItemCount());
        assertEquals("Orbit Smart Watch", ((TextView) list.getChildAt(0).findViewById(R.id.deal_title)).getText());

        // Clearing earlier starts makes the next started activity the one caused by the click.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        list.getChildAt(0).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        // The deal link is URL-encoded as the link parameter, and the source carries this
        // install's app id.
        assertEquals("https://tracking.dealapp.example/Navigation/?link=" + Uri.encode(base + "/deals/hotDeals/1.html") + "&source=dealzone_"
                + HatkeSharedPrefManager.getInstance(main).getAppId(),
                started.getStringExtra("url"));
    }
}
