package com.app.buyhatke.contest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.buyhatke.HatkeSharedPrefManager;
import com.app.buyhatke.R;
import com.app.buyhatke.TestApp;
import com.app.buyhatke.chat.ChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.List;
import java.util.Map;

import backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class UserContestTest {

    /**
     * Reads a points field as an integer; the view must show a plain number.
     */
    private static int points(Activity activity, int id) {
        return Integer.parseInt(((TextView) activity.findViewById(id)).getText().toString());
    }

    @Test
    public void theScreenTotalsItsPointsAndShowsTheLeaderboard() throws Exception {
        BackendStandIn server = TestApp.backend();
        String base = server.getBaseUrl(), appId = "contest" + System.nanoTime();
        Application app = RuntimeEnvironment.getApplication();
        // The device id is set to the app id so requests and logs match this player.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, appId);
        HatkeSharedPrefManager prefs = HatkeSharedPrefManager.getInstance(app);
        prefs.setAppId(appId);
        prefs.setAppAuthId("auth");
        // A Google account gives the screen the e-mail it sends with the leaderboard save.
        shadowOf(AccountManager.get(app)).addAccount(new Account("contest.player@example.com", "com.google"));
        // Earlier use: an e-mail given, an alert on a product whose price has dropped since, a first day's
        // login, two searches and a message to live support.
        new URL(base + "/application/addEmail.php?app_id=" + appId + "&email=contest.player@example.com").openStream().close();
        new URL(base + "/application/setAlert.php?app_id=" + appId + "&url=" + base + "/p/63/pulse-headphones.html").openStream().close();
        // The streak and search counters are called directly; a bare Activity serves as the
        // context for the searches.
        Timer.app_continuous_login_streak(app);
        Timer.searchPointsUpdate(Robolectric.buildActivity(Activity.class).get());
        Timer.searchPointsUpdate(Robolectric.buildActivity(Activity.class).get());
        // Sending one chat message earns the live-support points checked below (20).
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        ((EditText) chat.findViewById(R.id.messageEditText)).setText("Hello");
        chat.findViewById(R.id.sendButton).performClick();

        Intent open = new Intent(app, UserContest.class).putExtra("appId", appId).putExtra("appAuth", "auth");
        UserContest contest = Robolectric.buildActivity(UserContest.class, open).setup().get();
        // The seven parts whose sum must equal the total shown.
        int[] parts = {R.id.newUser, R.id.loginStreak, R.id.gPlusLike, R.id.noAlert, R.id.dropAlert, R.id.txtLivesupport, R.id.txtBugBounty};
        // New-user and drop-alert points come from backend answers, so the test waits for both
        // before reading.
        TestApp.idleUntil(() -> points(contest, R.id.newUser) == 50 && points(contest, R.id.dropAlert) > 0);
        assertEquals(1, points(contest, R.id.loginStreak));
        assertEquals(10, points(contest, R.id.gPlusLike));
        assertEquals(50, points(contest, R.id.noAlert));
        assertEquals(20, points(contest, R.id.txtLivesupport));
        int sum = 0;
        for (int part : parts) {
            sum += points(contest, part);
        }
        // The total must equal the sum of the seven parts read from the screen.
        assertEquals(sum, points(contest, R.id.totalPoints));

        contest.findViewById(R.id.btnLeaderboard).performClick();
        TextView board = contest.findViewById(R.id.txtLeaderBoard);
        TestApp.idleUntil(() -> board.getVisibility() == View.VISIBLE);
        // The last saveData request must carry this player's e-mail, the same total and the app
        // id.
        List<Map<String, String>> saved = server.received("/contest/saveData.php");
        assertEquals(Map.of("email", "contest.player@example.com", "score", String.valueOf(sum), "client_id", appId),
                saved.get(saved.size() - 1));
        assertTrue(board.getText().toString().startsWith("Leader Board Top Scores"));
        // The leaderboard shows the address partly masked, then a tab and the score, for example
        // contest.pl****example.com followed by the total.
        assertTrue(board.getText().toString().contains(" :  contest.pl****example.com \t " + sum + "\n\n"));
    }
}
