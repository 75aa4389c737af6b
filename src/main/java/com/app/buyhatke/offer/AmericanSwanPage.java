package com.app.buyhatke.offer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.app.buyhatke.HatkeSharedPrefManager;
import com.app.buyhatke.R;

/**
 * The promotion's page, in a WebView. The page hands the user's share link with its click counts
 * and the email the user gives to the claim screen through the "Buyhatke" bridge.
 */
public class AmericanSwanPage extends AppCompatActivity {

    private static final String PROMOTION_URL = "https://compare.shop.example/promotions/american-swan/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_american_swan_page);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_main));
        String url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            url = Uri.parse(PROMOTION_URL).buildUpon()
                    .appendQueryParameter("app_id", HatkeSharedPrefManager.getInstance(this).getAppId()).build().toString();
        }
        WebView webView = (WebView) findViewById(R.id.web_view);
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new Buyhatke(), "Buyhatke");
        webView.loadUrl(url);
    }

    public class Buyhatke {
        /**
         * progress is "<share url>~...*~<current clicks>~*...~<target clicks>", as the claim
         * screen reads it.
         */
        @JavascriptInterface
        public void claim(String progress, String email) {
            Intent intent = new Intent(AmericanSwanPage.this, AmericanSwannClaim.class);
            intent.putExtra("url", progress);
            intent.putExtra("email", email);
            startActivity(intent);
        }
    }
}
