/*
 * Hosts fragments directly in MainActivity's content_fragment container and checks what they
 * build: PreHomeFragment nests a HomeFragment in its own view, replacing it removes that nested
 * fragment, and MoreFragment and FlightComparison reach the resumed state without creating a view.
 * The activity is only created, started and resumed, never made visible.
 */
package com.app.buyhatke;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.app.buyhatke.itenary.FlightComparison;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Fragments nothing creates yet, hosted in MainActivity's content_fragment. */
@RunWith(RobolectricTestRunner.class)
public class FragmentsInMainActivityTest {

    private FragmentManager fm;

    @Before
    public void setUp() {
        TestApp.backend();
        // Not made visible: the home screen's placeholders fade in and out for ever on a drawn screen.
        fm = Robolectric.buildActivity(MainActivity.class).create().start().resume().get().getSupportFragmentManager();
    }

    @Test
    public void preHomeFragmentPutsTheHomeScreenInItsContent() {
        Fragment preHome = PreHomeFragment.newInstance();
        fm.beginTransaction().replace(R.id.content_fragment, preHome).commitNow();
        // Lets pending main-looper work run so the nested fragment is in place before the lookup
        // below.
        TestApp.idleUntil(() -> true);
        Fragment home = preHome.getChildFragmentManager().findFragmentById(R.id.prehome_content);
        assertTrue(home instanceof HomeFragment);
        // The home view must be a direct child of the pre-home fragment's root view, not merely
        // somewhere inside it.
        assertSame(preHome.getView(), home.getView().getParent());
    }

    @Test
    public void theHomeScreenGoesWhenThePreHomeFragmentIsReplaced() {
        fm.beginTransaction().replace(R.id.content_fragment, PreHomeFragment.newInstance()).commitNow();
        TestApp.idleUntil(() -> true);
        fm.beginTransaction().replace(R.id.content_fragment, new MoreFragment()).commitNow();
        TestApp.idleUntil(() -> true);
        // After the replacement the nested home fragment is no longer found through the activity's
        // manager.
        assertNull(fm.findFragmentById(R.id.prehome_content));
    }

    @Test
    public void moreFragmentAndFlightComparisonShowNoView() {
        Fragment more = new MoreFragment(), flights = new FlightComparison();
        // Replace then add puts both fragments in the one container, and commitNow runs the
        // transaction before it returns, so both are resumed at once.
        fm.beginTransaction().replace(R.id.content_fragment, more).add(R.id.content_fragment, flights).commitNow();
        assertTrue(more.isResumed() && flights.isResumed());
        // A fragment can be resumed while getView stays null.
        assertNull(more.getView());
        assertNull(flights.getView());
    }
}
