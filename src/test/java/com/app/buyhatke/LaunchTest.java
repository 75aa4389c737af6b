/*
 * Drives the splash screen through its launch paths and checks where it leads and what it stores:
 * the walkthrough on the first launch, login until the user has logged in, a shared link opened in
 * the web view, a phone login through AccountKitActivity, and the daily login streak with its
 * points. launch builds SplashActivity from a given intent, advances the main looper past its
 * timer and returns the next started activity. daysAgo yields local midnight a number of days
 * back, the form in which the streak's begin date is set and compared.
 */
package com.app.buyhatke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.app.buyhatke.walkthrough.WalkThroughActivity;
import com.app.buyhatke.webview.WebViewActivity;
import com.facebook.accountkit.ui.AccountKitActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private HatkeSharedPrefManager prefs;

    @Before
    public void setUp() {
        TestApp.backend();
        prefs = HatkeSharedPrefManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Launches the splash screen with the given intent, lets its timer run and returns what it started. */
    static Intent launch(Intent intent) {
        // Setting the component here lets callers pass intents built without one, such as the
        // share intent.
        intent.setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
        Robolectric.buildActivity(SplashActivity.class, intent).setup();
        // Advances main-looper time by 1.5 seconds so the splash timer fires; if nothing was
        // started by then the result is null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    static long daysAgo(int days) {
        // Midnight today in the default time zone, moved back by days: daysAgo(1) is the start of
        // yesterday and daysAgo(0) the start of today.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        day.add(Calendar.DAY_OF_YEAR, -days);
        return day.getTimeInMillis();
    }

    @Test
    public void firstLaunchShowsTheWalkthroughOnceThenGoesToLogin() {
        Intent started = launch(launcher());
        assertEquals(WalkThroughActivity.class.getName(), started.getComponent().getClassName());
        // Showing the walkthrough clears the first-time flag, so it is shown once.
        assertFalse(prefs.isFirstTime());

        Activity walkthrough = Robolectric.buildActivity(WalkThroughActivity.class, started).setup().get();
        // Three taps on next pass the walkthrough's pages and the last leads on to LoginActivity.
        for (int page = 0; page < 3; page++) {
            walkthrough.findViewById(R.id.walkthrough_next).performClick();
        }
        assertEquals(LoginActivity.class.getName(),
                shadowOf(walkthrough).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterLaunchesGoToLoginUntilTheUserHasLoggedIn() {
        prefs.setFirstTimeDone();
        assertEquals(LoginActivity.class.getName(), launch(launcher()).getComponent().getClassName());
        // Once a login source is stored, the launch goes straight to MainActivity.
        prefs.setLoginFrom("accountkit");
        assertEquals(MainActivity.class.getName(), launch(launcher()).getComponent().getClassName());
    }

    @Test
    public void aSharedLinkOpensTheWebViewWithTheRewrittenUrl() {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Look at this http://www.shopclues.com/phone.html today");
        Intent started = launch(share);
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        // The URL is cut out of the surrounding words and rewritten to the exact form asserted,
        // and "from" is set to "link".
        assertEquals("http://m.shopclues.com/phone.html", started.getStringExtra("url"));
        assertEquals("link", started.getStringExtra("from"));
    }

    @Test
    public void loginByPhoneStoresTheUserAndOpensTheMainScreen() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_phone).performClick();
        Intent accountKit = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(AccountKitActivity.class.getName(), accountKit.getComponent().getClassName());

        Activity phoneLogin = Robolectric.buildActivity(AccountKitActivity.class, accountKit).setup().get();
        // The form is the first child of the content view, with the number field first and the
        // submit button second.
        ViewGroup form = (ViewGroup) ((ViewGroup) phoneLogin.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("+919800000001");
        form.getChildAt(1).performClick();
        // The phone screen's result is handed back to the login activity by hand, since separately
        // built Robolectric activities do not pass results to each other.
        shadowOf(login).receiveResult(accountKit, shadowOf(phoneLogin).getResultCode(), shadowOf(phoneLogin).getResultIntent());

        assertEquals("accountkit", prefs.getLoginFrom());
        assertEquals("+919800000001", prefs.getUserNumber());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLaunchOnTheNextDayExtendsTheLoginStreakAndAMissedDayRestartsIt() {
        prefs.setFirstTimeDone();
        // A streak begun yesterday with 1 day and 1 point grows on today's launch to 2 days, and
        // the sum goes from 1 to 3.
        prefs.setStreakDateBegin(daysAgo(1));
        prefs.setStreakDayCount(1);
        prefs.setLoginPointSum(1);
        launch(launcher());
        assertEquals(2, prefs.getStreakDayCount());
        assertEquals(3, prefs.getLoginPointSum());

        // A second launch on the same day leaves the count at 2.
        launch(launcher());
        assertEquals(2, prefs.getStreakDayCount());

        // Moving the begin date three days back breaks the streak: the count restarts at 1, the
        // begin date becomes today and the sum ends at 4, one more than after the first launch.
        prefs.setStreakDateBegin(daysAgo(3));
        launch(launcher());
        assertEquals(1, prefs.getStreakDayCount());
        assertEquals(daysAgo(0), prefs.getStreakDateBegin());
        assertEquals(4, prefs.getLoginPointSum());
    }
}
