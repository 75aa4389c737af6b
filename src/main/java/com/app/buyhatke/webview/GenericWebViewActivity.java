/*
 * Reads the flag once in onCreate. "knowYourSale" makes the WebView visible and loads the page
 * with JavaScript on. Any other value, including a missing extra, takes the search path instead.
 * That path registers a back-stack listener that closes the activity when the stack empties, and
 * on first creation adds the search fragment to the back stack under the tag "Search".
 */
package com.app.buyhatke.webview;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

import com.app.buyhatke.R;
import com.app.buyhatke.search.SearchFragment;

/**
 * Screen chosen by the "intentExtraWebview" extra: "flagSearch" shows the search screen (with its
 * filter drawer), "knowYourSale" the know-your-sale web page.
 */
public class GenericWebViewActivity extends AppCompatActivity {

    private static final String KNOW_YOUR_SALE_URL = "https://compare.shopwatch.example/knowYourSale.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic_webview);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_main));
        String flag = getIntent().getStringExtra("intentExtraWebview");
        if ("knowYourSale".equals(flag)) {
            WebView webView = (WebView) findViewById(R.id.generic_web_view);
            webView.getSettings().setJavaScriptEnabled(true);
            // The view is made visible only here, so on the search path it keeps the visibility
            // set in the layout.
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(KNOW_YOUR_SALE_URL);
        } else {
            // The search screen's back arrow pops it; with nothing left to show, the screen closes.
            getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                        finish();
                    }
                }
            });
            // After recreation, the fragment manager restores the fragment and its back-stack
            // entry itself, so adding it again would stack a duplicate.
            if (savedInstanceState == null) {
                // Putting this first fragment on the back stack gives the entry count of 1 that
                // the listener waits to see drop to 0.
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.generic_content, SearchFragment.newInstance(null), "Search")
                        .addToBackStack("Search").commit();
            }
        }
    }
}
