/*
 * Hosts two offer fragments in MainActivity's content_fragment container, each through a
 * synchronous commitNow, so the fragment's view exists as soon as host returns. setUp brings
 * MainActivity up to resume without making it visible and clears the activities started meanwhile,
 * so the dummy fragment's intent is the next one queued. The contest test checks the product ID
 * text, the empty-code error and the passPid.php request, and the dummy test checks the intent it
 * fires.
 */
package com.app.buyhatke.offer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.buyhatke.MainActivity;
import com.app.buyhatke.R;
import com.app.buyhatke.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import backend.BackendStandIn;

/** The offer fragments nothing creates yet, each hosted in MainActivity's content_fragment. */
@RunWith(RobolectricTestRunner.class)
public class OfferFragmentsTest {

    private BackendStandIn server;
    private MainActivity main;

    @Before
    public void setUp() {
        server = TestApp.backend();
        // Not made visible: the home screen's placeholders fade in and out for ever on a drawn screen.
        main = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
        // Drops activities started while MainActivity came up, so getNextStartedActivity returns
        // one that the hosted fragment started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    private View host(Fragment fragment) {
        // commitNow applies the replace at once, so getView returns the fragment's view, or null
        // for a fragment that creates none.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content_fragment, fragment).commitNow();
        return fragment.getView();
    }

    @Test
    public void roadiesContestShowsTheProductAndSubmitsACode() {
        View view = host(new FragmentRoadiesContest());
        TextView productId = view.findViewById(R.id.productId);
        // The product ID arrives asynchronously, so the test waits for any text before matching
        // "Product ID : P" and digits.
        TestApp.idleUntil(() -> productId.length() > 0);
        assertTrue(productId.getText().toString(), productId.getText().toString().matches("Product ID : P\\d+"));

        EditText code = view.findViewById(R.id.editCodeText);
        view.findViewById(R.id.btnSubmitCode).performClick();
        // An empty code is flagged on the field itself.
        assertEquals("Empty Code", code.getError().toString());
        code.setText("ROADIE7");
        view.findViewById(R.id.btnSubmitCode).performClick();
        // A code that the server takes hides both the field and its button.
        TestApp.idleUntil(() -> code.getVisibility() == View.GONE);
        assertEquals(View.GONE, view.findViewById(R.id.btnSubmitCode).getVisibility());
        List<Map<String, String>> sent = server.received("/contest/passPid.php");
        // The last passPid.php request is the one this click sent.
        assertEquals("ROADIE7", sent.get(sent.size() - 1).get("code"));
    }

    @Test
    public void dummyFragmentStartsTheAmericanSwanPageAndHasNoView() {
        assertNull(host(new FragmentDummy()));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AmericanSwanPage.class.getName(), started.getComponent().getClassName());
        assertEquals("", started.getStringExtra("url"));
        // Tests the NEW_TASK bit alone, so other flags on the intent don't matter.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
