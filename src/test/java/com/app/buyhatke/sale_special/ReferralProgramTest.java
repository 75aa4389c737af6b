/*
 * Walks the referral flow through ReferralProgram's verify dialog, the AccountKit login activity,
 * the register request and the ReferCode and ReferralStatus screens. login opens ReferralProgram,
 * drives the dialog and the first two children of AccountKitActivity's form by hand, and hands the
 * kit's result back to ReferralProgram. verify waits for ReferralProgram to finish and returns the
 * intent it started. setUp gives every test a new app id and logs AccountKit out, and the shared
 * preferences carry the app id, refer code and share link that later screens and assertions read.
 */
package com.app.buyhatke.sale_special;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.app.buyhatke.HatkeSharedPrefManager;
import com.app.buyhatke.R;
import com.app.buyhatke.TestApp;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.ui.AccountKitActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class ReferralProgramTest {
    private BackendStandIn server;
    private HatkeSharedPrefManager prefs;

    @Before
    public void setUp() {
        server = TestApp.backend();
        prefs = HatkeSharedPrefManager.getInstance(RuntimeEnvironment.getApplication());
        prefs.setAppId("app" + System.nanoTime());
        // Logging out keeps an AccountKit login from an earlier test from carrying over into this
        // one.
        AccountKit.logOut();
    }

    private static String phone() {
        // Builds "+91 98" plus eight digits from nanoTime mod 100000000, so 123456789 gives "+91
        // 9823456789"; %08d pads a small remainder with zeros, so the length stays fixed.
        return String.format("+91 98%08d", System.nanoTime() % 100000000);
    }

    private static String get(String url) throws Exception {
        return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Types the number into the AccountKit stand-in from ReferralProgram's dialog; returns the screen opened next. */
    private Intent verify(String phone) {
        // Once the result is in, ReferralProgram registers the number and finishes, and the screen
        // it starts is queued on the application.
        ReferralProgram program = login(phone);
        TestApp.idleUntil(program::isFinishing);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The same up to the AccountKit result; returns ReferralProgram, which then sends the number. */
    private ReferralProgram login(String phone) {
        ReferralProgram program = open(ReferralProgram.class, null);
        program.findViewById(R.id.btnVerifyNumber).performClick();
        // The dialog's prompt button launches AccountKit for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonPrompt).performClick();
        Intent login = shadowOf(program).getNextStartedActivityForResult().intent;
        AccountKitActivity kit = open(AccountKitActivity.class, login);
        // The kit's content root has a form whose child 0 is the number field and whose child 1
        // submits it.
        ViewGroup form = (ViewGroup) ((ViewGroup) kit.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(phone);
        form.getChildAt(1).performClick();
        // Delivers the kit's result code and intent to ReferralProgram as the answer to its login
        // request.
        shadowOf(program).receiveResult(login, shadowOf(kit).getResultCode(), shadowOf(kit).getResultIntent());
        return program;
    }

    @Test
    public void verifyingThePhoneRegistersAndShowsTheCode() {
        String phone = phone();
        Intent next = verify(phone);
        // The last register request carries the typed number and this test's app id.
        Map<String, String> sent = last(server.received("/appAPI/referWin/register.php"));
        assertEquals(phone, sent.get("phone"));
        assertEquals(prefs.getAppId(), sent.get("app_id"));
        ReferCode screen = open(ReferCode.class, next);
        // Codes handed out on registration start with "SW", and the share link shown is the one
        // stored in preferences, ending in that code.
        assertTrue(text(screen, R.id.txtReferCode).startsWith("SW"));
        assertEquals(prefs.getLinkShare(), text(screen, R.id.txtShareLink));
        assertTrue(prefs.getLinkShare().endsWith("/refer/?code=" + prefs.getReferCode()));
    }

    @Test
    public void aRegistrationThatCannotReachTheServerTakesTheWaitDialogDown() {
        // NO_SERVER makes the register request fail.
        TestApp.backendAt(TestApp.NO_SERVER);
        ReferralProgram program = login(phone());
        // Right after the login result, the latest dialog is the wait dialog shown while
        // registering.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());

        TestApp.idleUntil(() -> !wait.isShowing());
        assertFalse(wait.isShowing());
        // A failed registration takes the dialog down but keeps ReferralProgram open.
        assertFalse(program.isFinishing());
        // Points TestApp back at the backend for later tests.
        TestApp.backend();
    }

    @Test
    public void aSecondOpenGoesStraightToTheCodeScreen() {
        verify(phone());
        // After a successful verify, preferences hold the registration, so a new ReferralProgram
        // finishes at once and starts ReferCode.
        ReferralProgram again = open(ReferralProgram.class, null);
        assertTrue(again.isFinishing());
        assertEquals(ReferCode.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void statusShowsTheClicksInstallsAndAmountsAndRedeems() throws Exception {
        ReferCode screen = open(ReferCode.class, verify(phone()));
        String code = prefs.getReferCode(), friend = "friend" + System.nanoTime();
        // A friend opens the shared link and installs the app with the code.
        get(prefs.getLinkShare());
        get(server.getBaseUrl() + "/appAPI/referWin/applyCode.php?platform=android&app_id=" + friend + "&code=" + code);
        // One link click and one install are in, so the status screen should show 1 and 1.
        screen.findViewById(R.id.btnReferralStatus).performClick();
        ReferralStatus status = open(ReferralStatus.class, shadowOf(screen).getNextStartedActivity());
        // Waits until the status request has filled the clicks field.
        TestApp.idleUntil(() -> !text(status, R.id.txtClicks).isEmpty());
        assertEquals("1", text(status, R.id.txtClicks));
        assertEquals("1", text(status, R.id.txtAppInstalls));
        // The single install is worth 10 points, all redeemable and none redeemed yet.
        assertEquals("10", text(status, R.id.txtTotalPoints));
        assertEquals("10", text(status, R.id.txtRedeemablePoints));
        assertEquals("0", text(status, R.id.txtRedeemedPoints));
        // Each referral line reads the event, the friend's app id, three spaces, the points and a
        // blank line.
        assertEquals("App install " + friend + "   10\n\n", text(status, R.id.txtReferralName));
        View redeem = status.findViewById(R.id.btnRedeem);
        assertTrue(redeem.isEnabled());
        redeem.performClick();
        // Redeeming sends the user's own code and then shows txtRedeem.
        TestApp.idleUntil(() -> !server.received("/appAPI/referWin/redeem.php").isEmpty());
        assertEquals(code, last(server.received("/appAPI/referWin/redeem.php")).get("code"));
        assertEquals(View.VISIBLE, status.findViewById(R.id.txtRedeem).getVisibility());
    }

    @Test
    public void applyingAFriendsCodeReachesTheServerAndAnUnknownOneShowsItsError() throws Exception {
        // Registers a second app straight on the backend to get a code that is known to exist; the
        // "+" is cut and the space removed, so "+91 9823456789" is sent as "919823456789".
        String friendCode = new JSONObject(get(server.getBaseUrl() + "/appAPI/referWin/register.php?platform=android&app_id=friend"
                + System.nanoTime() + "&phone=" + phone().substring(1).replace(" ", ""))).getString("refCode");
        ReferralProgram program = open(ReferralProgram.class, null);
        EditText code = program.findViewById(R.id.editReferral);
        code.setText("NOSUCHCODE");
        program.findViewById(R.id.btnRefValidate).performClick();
        // An unknown code leaves the referral box up and shows "Invalid code".
        TestApp.idleUntil(() -> program.findViewById(R.id.txtErrorRef).getVisibility() == View.VISIBLE);
        assertEquals("Invalid code", text(program, R.id.txtErrorRef));
        code.setText(friendCode);
        program.findViewById(R.id.btnRefValidate).performClick();
        // An accepted code hides the whole referral box, and the request carries the friend's code
        // and this user's app id.
        TestApp.idleUntil(() -> program.findViewById(R.id.linearReferralCode).getVisibility() == View.GONE);
        Map<String, String> sent = last(server.received("/appAPI/referWin/applyCode.php"));
        assertEquals(friendCode, sent.get("code"));
        assertEquals(prefs.getAppId(), sent.get("app_id"));
        assertEquals(View.GONE, program.findViewById(R.id.linearReferralCode).getVisibility());
    }
}
