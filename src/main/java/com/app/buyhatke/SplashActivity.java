/*
 * Shows a splash image, starts the crash, analytics and install-tracking libraries, bumps the
 * stored app-open counter, then picks the next screen from the launching intent's action. A
 * launcher start leads to the walkthrough, login or main screen after a short delay. A shared link
 * or a viewed URI opens the web view after the same delay, and a shared image goes straight to the
 * main screen for chat. The shared-preferences manager is the state all these paths read, so it
 * must be assigned in onCreate before the counter update and before any delayed runnable fires.
 */
package com.app.buyhatke;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.app.buyhatke.contest.Timer;
import com.app.buyhatke.utils.AppController;
import com.app.buyhatke.utils.UrlMod;
import com.app.buyhatke.walkthrough.WalkThroughActivity;
import com.app.buyhatke.webview.WebViewActivity;
import com.appsee.Appsee;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.GoogleApiClient;
import com.mobileapptracker.MobileAppTracker;
import com.squareup.picasso.Picasso;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.Map;

public class SplashActivity extends AppCompatActivity {
    /**
     * Duration of wait
     **/
    private static final long SPLASH_TIME_OUT = 1500;
    private static final String APPSEE_KEY = "YOUR_APPSEE_KEY";
    final String FIRST_LAUNCH = "first_time";
    final String PREF_NAME = "new";
    private GoogleApiClient client;
    private HatkeSharedPrefManager sharedPref;
    private int visitNumber;

    private String getUrlFromIntent(Intent intent) {
        String data = intent.getStringExtra(intent.EXTRA_TEXT);
        int i = -1;
        if (data != null) {
            i = data.indexOf("http://");
            if (i == -1) {
                i = data.indexOf("https://");
            }
            if (i != -1) {
                data = data.substring(i);
                i = data.indexOf(" ");
                if (i != -1) {
                    data = data.substring(0, i);
                }
                return data;
            }

        }
        return null;
    }

    /**
     * Registers Crashlytics with Fabric first, then sets up Google Analytics referral tracking and
     * Mobile App Tracking.
     */
    private void initAnalytics() {
        Fabric.with(this, new Crashlytics());
        // initialize analytics
        initializeGaReferral();
        initializeMobileAppTracking();
    }


    /**
     * Sends a screen-view hit only when the launching intent carries a data URI. The campaign
     * fields are parsed from the whole URI string, and a "referrer" query parameter, if present,
     * is also set on the tracker.
     */
    private void initializeGaReferral() {
        Intent mIntent = getIntent();
        final Uri data = mIntent.getData();
        Tracker t = ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
        t.setScreenName(getClass().getSimpleName());
        // Send initial screen screen view hit.
        if (data != null) {
            if (data.getQueryParameter("referrer") != null){
                t.setReferrer(data.getQueryParameter("referrer"));
            }
            t.send(new HitBuilders.ScreenViewBuilder().setCampaignParamsFromUrl(data.toString()).build());
        }
    }


    private void initializeMobileAppTracking() {
        MobileAppTracker.init(getApplicationContext(),"YOUR_ADVERTISER_ID", "YOUR_CONVERSION_KEY");
        // Attaches the device's Android ID to the tracker right after init, so later session
        // measurements in onResume carry it.
        MobileAppTracker.getInstance().setAndroidId(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));

    }

    /**
     * After SPLASH_TIME_OUT, a first launch goes to the walkthrough and marks first-time done, so
     * the next launch skips it. Otherwise it goes to login when neither a login source nor a
     * registration id is stored, and to the main screen when either exists, logging the stored
     * name, email and number. finish() drops the splash from the back stack.
     */
    private void startMainActivity(){
        new Handler().postDelayed(new Runnable() {
            /*
                * Showing splash screen with a timer. This will be useful when you
                * want to show case your app logo / company
                */
            @Override
            public void run() {
                String loginfrom = sharedPref.getLoginFrom();
                Intent i;
                if (sharedPref.isFirstTime()) {
                    i = new Intent(SplashActivity.this, WalkThroughActivity.class);
                    sharedPref.setFirstTimeDone();
                    Appsee.addEvent("First Login");
                } else {
                    String regId = sharedPref.getRegId();
                    if (loginfrom == null && regId == null) {
                        i = new Intent(SplashActivity.this, LoginActivity.class);
                    } else {
                        i = new Intent(SplashActivity.this, MainActivity.class);
                    }
                    Map<String, Object> logInParams = new HashMap<String, Object>();
                    logInParams.put("name",sharedPref.getUserName());
                    logInParams.put("email",sharedPref.getUserEmail());
                    logInParams.put("number",sharedPref.getUserNumber());
                    Appsee.addEvent("Login", logInParams);
                }
                startActivity(i);

                // close this activity
                finish();
            }
        }, SPLASH_TIME_OUT);
    }

    /**
     * Rewrites the received URL through UrlMod.getUrlForApp and tags the launch with "from"="link"
     * before opening the web view after the same delay.
     */
    private void startWebActivity(final String urlreceived){
        new Handler().postDelayed(new Runnable() {
            /*
                * Showing splash screen with a timer. This will be useful when you
                * want to show case your app logo / company
                */
            @Override
            public void run() {
                Intent i = new Intent(SplashActivity.this, WebViewActivity.class);
                i.putExtra("from", "link");
                i.putExtra("url", UrlMod.getUrlForApp(urlreceived));
                startActivity(i);

                // close this activity
                finish();
            }
        }, SPLASH_TIME_OUT);
    }

    /**
     * A stored count of -1 is left untouched; any other value is incremented and saved, so 4
     * becomes 5.
     */
    private void updateAppOpenCounter(){
        int visitNumber = sharedPref.getAppOpenCount();
        if(visitNumber!=-1){
            sharedPref.setAppOpenCount(++visitNumber);
        }
    }

    /**
     * Acts only when an EXTRA_STREAM Uri is present, forwarding it as a string with the
     * "sendToChat" marker so the main screen can route it to chat; this path has no delay.
     */
    void handleSendImage(Intent intent) {
        Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri != null) {
            Log.d("ChatPush","Shared Image "+imageUri);
            Intent mintent = new Intent(this, MainActivity.class);
            mintent.putExtra("url", "from Notification");
            mintent.putExtra("sharedImageUri", imageUri.toString());
            mintent.putExtra("sendToChat", "sendToChat");
            startActivity(mintent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        ImageView view = (ImageView) findViewById(R.id.splash);
        Picasso.with(this).load(R.mipmap.splash).fit()
                .into(view);

        initAnalytics();

        // Must be set before updateAppOpenCounter and before the delayed runnables read it;
        // initAnalytics above does not use it.
        sharedPref = HatkeSharedPrefManager.getInstance(this);
        Appsee.start(APPSEE_KEY);

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        updateAppOpenCounter();
        // MAIN goes to the usual start. SEND uses an extracted link if there is one; without a
        // link, an "image/" type is handled as a shared image, and a missing type falls back to
        // the usual start. VIEW opens the data URI's full string in the web view.
        if (action.equals(Intent.ACTION_MAIN)) {
            startMainActivity();
        }else if (action.equals(Intent.ACTION_SEND)){
            String urlreceived = getUrlFromIntent(intent);
            if (urlreceived==null){
                if (type != null) {
                    if (type.startsWith("image/")) {
                        handleSendImage(intent); // Handle single image being sent
                    }
                }
                else {
                    startMainActivity();
                }
            }else {
                startWebActivity(urlreceived);
            }
        }
        else if (action.equals(Intent.ACTION_VIEW)){
            Uri data = intent.getData();
            String urlreceived = data.toString();
            startWebActivity(urlreceived);
        }

        // Runs on every creation, whichever branch was taken above.
        Timer.app_continuous_login_streak(getApplicationContext());

        Intent indexingIntent = getIntent();
        Log.d("SPLASH AppIndexing", "ACTION IS " + indexingIntent.getAction()+ "DATA IS " + indexingIntent.getData());
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_splash, menu);
        return true;
    }

    /**
     * Replacing the stored intent makes later getIntent() calls, such as in onResume, see the
     * newest launch rather than the first one.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // To cleanup intent every time
        setIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Referral sources and a session are recorded on every resume, not only on first creation.
     */
    @Override
    protected void onResume() {
        super.onResume();

        MobileAppTracker mobileAppTracker;
        mobileAppTracker = MobileAppTracker.getInstance();
        mobileAppTracker.setReferralSources(this);
        mobileAppTracker.measureSession();

        Intent intent = getIntent();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
