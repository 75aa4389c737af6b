/*
 * Drives the promotion from its WebView page to the claim activity and its address form, with the
 * backend that TestApp.backend() returns. The first test reads the progress string the page embeds
 * and opens the share link five times. It then hands a fresh progress string to the page's
 * JavaScript bridge, builds the claim activity from the intent that call starts, and checks the
 * click count, the all-fields rule and the saveAddress request. The second test points TestApp at
 * NO_SERVER and expects a failure toast, and the third checks that sharing sends only the link
 * part of the url extra.
 */
package com.app.buyhatke.offer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.app.buyhatke.HatkeSharedPrefManager;
import com.app.buyhatke.R;
import com.app.buyhatke.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class AmericanSwanPageTest {

    /** The progress the promotion page's script holds for its bridge, read from the page as the WebView gets it. */
    private static String progress(String pageUrl) throws Exception {
        // Reads the whole response as UTF-8; the lazy group stops at the first closing quote and
        // semicolon, and the assertion fails the test when the page holds no such assignment.
        String page = new String(new URL(pageUrl).openStream().readAllBytes(), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("var progress = \"(.*?)\";").matcher(page);
        assertTrue(m.find());
        return m.group(1);
    }

    @Test
    public void thePromotionReachesTheClaimScreenAndTheAddressFormSendsOnlyAFullAddress() throws Exception {
        BackendStandIn server = TestApp.backend();
        Application app = RuntimeEnvironment.getApplication();
        // nanoTime makes an app id that no earlier test has used, so the promotion's counts start
        // from nothing for this user.
        HatkeSharedPrefManager.getInstance(app).setAppId("swan" + System.nanoTime());
        AmericanSwanPage page = Robolectric.buildActivity(AmericanSwanPage.class,
                new Intent(app, AmericanSwanPage.class).putExtra("url", "")).setup().get();
        WebView web = page.findViewById(R.id.web_view);
        // The WebView loaded the page from the compare.shop.example host; swapping that prefix for
        // the backend's base URL lets the test fetch the same page directly.
        String pageUrl = shadowOf(web).getLastLoadedUrl().replace("https://compare.shop.example", server.getBaseUrl());
        // The share link is the first "~"-separated field of progress.
        String shareUrl = progress(pageUrl).split("~")[0];
        // Five fetches of the share link are the five clicks that the claim screen later reports
        // as "Clicks: 5 / 5" with its claim button enabled; progress is read again afterwards so
        // that claim gets the updated string.
        for (int friend = 0; friend < 5; friend++) {
            new URL(shareUrl).openStream().close();
        }
        ((AmericanSwanPage.Buyhatke) shadowOf(web).getJavascriptInterface("Buyhatke")).claim(progress(pageUrl), "me@example.com");

        // The bridge's claim call starts AmericanSwannClaim, and this builds that activity from
        // the intent the call queued on the application.
        AmericanSwannClaim claim = Robolectric.buildActivity(AmericanSwannClaim.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(shareUrl, ((TextView) claim.findViewById(R.id.txtUrlClickStatus)).getText().toString());
        assertEquals("Clicks: 5\t\t / 5", ((TextView) claim.findViewById(R.id.currentClicks)).getText().toString());
        assertTrue(claim.findViewById(R.id.claimBtn).isEnabled());
        claim.findViewById(R.id.claimBtn).performClick();
        // The condition is already true, so the call is used only for the idling it does after the
        // claim click.
        TestApp.idleUntil(() -> true);

        // The email passed to the bridge pre-fills the form.
        assertEquals("me@example.com", ((EditText) claim.findViewById(R.id.editEmail)).getText().toString());
        // Every field except editComments gets a distinct "f" plus its id, so the pincode can
        // later be recognised in the request.
        int[] fields = {R.id.editFullName, R.id.editLastName, R.id.editMobile, R.id.editAddress, R.id.editPincode, R.id.editCity,
                R.id.editState};
        for (int field : fields) {
            ((EditText) claim.findViewById(field)).setText("f" + field);
        }
        // The request count before submitting lets the test pick out the one request this form
        // sends.
        int sent = server.received("/promotions/american-swan/saveAddress.php").size();
        claim.findViewById(R.id.btnSubmit).performClick();
        // With comments still empty, the submit is refused with this toast, and the later sent + 1
        // check shows that it sent nothing.
        assertEquals("Fill All The Fields !!!", ShadowToast.getTextOfLatestToast());
        ((EditText) claim.findViewById(R.id.editComments)).setText("Leave it at the door");
        claim.findViewById(R.id.btnSubmit).performClick();
        TestApp.idleUntil(claim::isFinishing);
        assertTrue(claim.isFinishing());
        assertEquals("Address Saved, You'd Receive your free product soon....", ShadowToast.getTextOfLatestToast());
        // The save request may land after the activity finishes, so the test waits for the count
        // to grow.
        TestApp.idleUntil(() -> server.received("/promotions/american-swan/saveAddress.php").size() > sent);
        List<Map<String, String>> saved = server.received("/promotions/american-swan/saveAddress.php");
        assertEquals(sent + 1, saved.size());
        // Index sent is the first request recorded after the count was taken.
        Map<String, String> address = saved.get(sent);
        assertEquals("f" + R.id.editPincode, address.get("pin_user"));
        assertEquals("me@example.com", address.get("email_user"));
        assertEquals("Leave it at the door", address.get("comments"));
    }

    @Test
    public void anAddressTheServerNeverGetsIsNotReportedSaved() {
        TestApp.backend();
        // NO_SERVER leaves the saveAddress request with nowhere to go.
        TestApp.backendAt(TestApp.NO_SERVER);
        Application app = RuntimeEnvironment.getApplication();
        AmericanSwannClaim claim = Robolectric.buildActivity(AmericanSwannClaim.class, new Intent(app, AmericanSwannClaim.class)
                .putExtra("url", "http://s.example/r1~x*~5~*y~5").putExtra("email", "me@example.com")).setup().get();
        claim.findViewById(R.id.claimBtn).performClick();
        // Waits until the claim click has inflated the address form.
        TestApp.idleUntil(() -> claim.findViewById(R.id.btnSubmit) != null);
        int[] fields = {R.id.editFullName, R.id.editLastName, R.id.editMobile, R.id.editAddress, R.id.editPincode, R.id.editCity,
                R.id.editState, R.id.editComments};
        for (int field : fields) {
            ((EditText) claim.findViewById(field)).setText("f" + field);
        }
        claim.findViewById(R.id.btnSubmit).performClick();
        // No finish is expected here, so the first toast is the signal to stop waiting.
        TestApp.idleUntil(() -> ShadowToast.shownToastCount() > 0);

        // The claim screen stays open so the user can try again.
        assertFalse(claim.isFinishing());
        assertEquals("Could Not Save The Address, Please Try Again", ShadowToast.getTextOfLatestToast());
        // Points TestApp back at the backend so later tests reach it.
        TestApp.backend();
    }

    @Test
    public void theShareButtonSharesTheLink() {
        Application app = RuntimeEnvironment.getApplication();
        AmericanSwannClaim claim = Robolectric.buildActivity(AmericanSwannClaim.class,
                new Intent(app, AmericanSwannClaim.class).putExtra("url", "http://s.example/r1~x*~2~*y~5")).setup().get();
        claim.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(claim).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Only the text before the first "~" of the url extra is shared.
        assertEquals("http://s.example/r1", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
