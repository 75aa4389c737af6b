/*
 * Hosts a contest web page in a WebView and gives that page a small JavaScript bridge. onCreate
 * reads the starting link from the launching intent. It keeps same-host navigation inside the
 * WebView and hands links to other hosts to an outside viewer. It registers the bridge before the
 * first load, so the page can call it from the start. The bridge gives the page the device id
 * (empty without the phone-state permission) and the stored app and auth ids, copies text to the
 * clipboard, and can jump to the deals screen. Back steps through page history before leaving for
 * the parent activity.
 */
package com.app.buyhatke.notifications;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.app.buyhatke.HatkeSharedPrefManager;
import com.app.buyhatke.MainActivity;
import com.app.buyhatke.R;

public class ContestPage extends AppCompatActivity {
    /**
     * Set in onCreate before the bridge is created; the bridge's id getters read it lazily through
     * this field.
     */
    private HatkeSharedPrefManager sharedPref;
    /**
     * The starting link from the intent; its host also decides which later links stay inside the
     * WebView.
     */
    private String url;
    private static final String APP_AUTH_KEY = "app_auth";
    private static String APP_AUTH = APP_AUTH_KEY;
    private static final String APP_ID_KEY = "app_id";
    private static String APP_ID = APP_ID_KEY;

    private class Buyhatke {
        private static final String TAG = "PROMOTION";
        private String imei;
        private Context context;
        private String appId;
        private String appAuth;

        public Buyhatke(String imei, Context context) {
            this.imei = imei;
            this.context = context;
        }

        @JavascriptInterface
        public String getImei() {
            return imei;
        }

        @JavascriptInterface
        public String isBuyhatke() {
            return "true";
        }

        @JavascriptInterface
        public String getAppId() {
            // Reads from shared preferences on the first call and caches the result. A null from
            // preferences is not cached, so the next call reads again.
            if (appId == null) {
                appId = sharedPref.getAppId();
            }

            return appId;
        }

        @JavascriptInterface
        public String getAppAuth() {
            // Same lazy read and cache as getAppId, for the auth id.
            if (appAuth == null) {
                appAuth = sharedPref.getAppAuthId();
            }
            return appAuth;
        }

        @JavascriptInterface
        public void search(String productName) {

        }

        @JavascriptInterface
        @SuppressLint("NewApi")
        public void copy(String text) {
            try {
                // Before Honeycomb only the text-only clipboard exists; later versions take a
                // labelled ClipData whose label comes from the copy_text string.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
                    clipboard.setText(text);
                } else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(context.getResources().getString(R.string.copy_text), text);
                    clipboard.setPrimaryClip(clip);
                }
            } catch (Exception e) {
                // Any failure returns without telling the page whether the copy happened.
                return;
            }
        }

        @JavascriptInterface
        public void navigateTo(String url) {
            // Only "deals" is acted on: it opens the main screen with frag=2 and closes this page,
            // and any other value is ignored. The context is this activity, passed in onCreate, so
            // the cast to Activity holds.
            if(url.equals("deals")){
                Intent intent = new Intent(this.context, MainActivity.class);
                intent.putExtra("frag",2);
                this.context.startActivity(intent);
                ((Activity)this.context).finish();
            }
        }
    }


    @Override
    public void onBackPressed() {
        WebView webView = (WebView) findViewById(R.id.web_view);

        // Back first unwinds the WebView's own history and leaves the activity only from its first
        // page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            Intent upIntent = NavUtils.getParentActivityIntent(this);

            // When the parent is not in this task, for example after opening from a notification,
            // a fresh back stack is built from the declared parent; otherwise the existing parent
            // is brought forward.
            if (NavUtils.shouldUpRecreateTask(this, upIntent)) {

                TaskStackBuilder.create(this)

                        .addNextIntentWithParentStack(upIntent)
                        .startActivities();
            } else {
                NavUtils.navigateUpTo(this, upIntent);
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPref = HatkeSharedPrefManager.getInstance(this);
        // The launching intent must carry a "link" extra; it is both the first page loaded and the
        // host that later navigation is matched against.
        url = getIntent().getExtras().getString("link");
        setContentView(R.layout.activity_contest_page);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_toolbar_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        WebView webView = (WebView) findViewById(R.id.web_view);
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // Replaces the plain client set just above. Example: starting on host a.example, a tap on
        // a.example/prize stays in this WebView, while b.example/page goes to whatever app handles
        // ACTION_VIEW.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the contest's own site stays here, where the page can reach the ids through
                // the bridge; links to other sites open in the browser.
                if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(ContestPage.this.url).getHost())) {
                    view.loadUrl(url);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                // Returning true tells the WebView not to load the link itself, which is why the
                // same-host branch calls loadUrl explicitly.
                return true;
            }
        });

        TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        // Stays empty unless READ_PHONE_STATE has been granted, in which case the page's getImei()
        // returns an empty string.
        String deviceId = "";
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) ==
                PackageManager.PERMISSION_GRANTED) {
            deviceId = tm.getDeviceId();
        }

        // Registered before loadUrl so the very first page already sees the bridge.
        webView.addJavascriptInterface(new Buyhatke(deviceId, this), "Buyhatke");

        webView.loadUrl(url);
    }



}
