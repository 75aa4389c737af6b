package com.app.buyhatke.webview;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.app.buyhatke.R;
import com.app.buyhatke.chat.ChatCountCallback;

/**
 * Shows a store or product page (extra "url") with its web, compare and graph tabs. The
 * "position" extra, the store's site position, comes as int, Integer or String.
 */
public class WebViewActivity extends AppCompatActivity implements ChatCountCallback {

    public static boolean isWebViewVisible = false;
    /** The instance on screen while isWebViewVisible; the chat receiver calls its callback. */
    public static WebViewActivity visibleActivity;
    private String url;
    private int position;

    /**
     * The page now shown: the web fragment's current url, or the one this screen was opened with.
     */
    public String getUrl() {
        WebviewFragment fragment = (WebviewFragment) getSupportFragmentManager().findFragmentByTag("webview");
        return fragment == null || fragment.getUrl() == null ? url : fragment.getUrl();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        url = getIntent().getStringExtra("url");
        Object sitePosition = getIntent().getExtras() == null ? null : getIntent().getExtras().get("position");
        if (sitePosition != null) {
            position = Integer.parseInt(sitePosition.toString());
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_webview, WebviewFragment.newInstance(url), "webview").commit();
        }
    }

    @Override
    public void onBackPressed() {
        WebviewFragment fragment = (WebviewFragment) getSupportFragmentManager().findFragmentByTag("webview");
        if (fragment == null || !fragment.handleBackPress()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isWebViewVisible = true;
        visibleActivity = this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isWebViewVisible = false;
        visibleActivity = null;
    }

    @Override
    public void methodChatCountCallback() {
        Toast.makeText(this, "Support replied to your chat", Toast.LENGTH_SHORT).show();
    }
}
