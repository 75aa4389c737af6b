/*
 * Shows a tabbed pager whose first tab holds a WebView, and fetches metadata for each loaded page.
 * When a page-load event arrives, it requests metadata for the page's URL from a service. It logs
 * analytics events when certain availability flags are zero, then reposts the parsed result on the
 * event bus. Bus events reach this fragment only between onResume and onPause. onCreate and
 * onCreateView must run before any handler, because the handlers use the prices, sharedPref and
 * inflated views they set. The url field starts from newInstance and is replaced by each load or
 * page event, so analytics labels always carry the latest page.
 */
package com.app.buyhatke.webview;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.buyhatke.HatkeSharedPrefManager;
import com.app.buyhatke.R;
import com.app.buyhatke.models.MetaDatum;
import com.app.buyhatke.utils.AppController;
import com.app.buyhatke.utils.otto.LoadUrlEvent;
import com.app.buyhatke.utils.otto.MetaDataEvent;
import com.app.buyhatke.utils.otto.PageLoadEvent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.JsonSyntaxException;
import com.squareup.otto.Subscribe;

public class WebviewFragment extends Fragment implements Response.ErrorListener, Response.Listener<String> {

    private static String ua = "Mozilla/5.0 (X11; Linux i686) AppleWebKit/537.31 (KHTML, like Gecko) Chrome/26.0.1410.63 Safari/537.31";
    private static String API_URL = "https://compare.shop.example/appAPI/everyThing2.php";
    private static String API_TRACKING_URL = "http://tracking.shop.example/Navigation/?link=";
    private static final String TAG = "WebviewFragment";
    private Integer position;
    private String url;
    private HatkeSharedPrefManager sharedPref;
    private View rootView;
    private String currentPrice;
    private String setPrice;

    private void init(String url) {
        this.url = url;
    }

    /**
     * Creates the fragment with its starting URL, which later load and page events overwrite.
     */
    public static Fragment newInstance(String url) {
        WebviewFragment fragment = new WebviewFragment();
        fragment.init(url);
        return fragment;
    }

    /**
     * Logs that alerts were available for the current URL but compare availability was 0, with the
     * user name as the action.
     */
    private void sendToAnalyticsCompareNotComing() {
        Tracker mTracker = AppController.getInstance().getTracker(AppController.TrackerName.APP_TRACKER);
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Compare Not Coming on Url")
                .setAction(AppController.getInstance().getUserName())
                .setLabel(url)
                .build());
    }

    /**
     * Logs that alerts were available for the current URL but graph availability was 0, with the
     * user name as the action.
     */
    private void sendToAnalyticsGraphNotComing() {
        Tracker mTracker = AppController.getInstance().getTracker(AppController.TrackerName.APP_TRACKER);
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Graph Not Coming on Url")
                .setAction(AppController.getInstance().getUserName())
                .setLabel(url)
                .build());
    }

    /**
     * Needs onCreate to have read the prices and sharedPref to be set, since both go to the
     * adapter along with the app credentials.
     */
    private void setUpTabs(View view) {
        final TabLayout tabLayout = (TabLayout) view.findViewById(R.id.webview_tabs);
        tabLayout.setVisibility(View.VISIBLE);
        final ViewPager viewPager = (ViewPager) view.findViewById(R.id.webview_pager);
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager(), this, currentPrice, setPrice);
        adapter.upgradeAppAuth(sharedPref.getAppId(), sharedPref.getAppAuthId());
        viewPager.setAdapter(adapter);
        // Keeps up to four pages on each side of the current one alive, so switching tabs does not
        // rebuild their fragments.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setCurrentItem(0);
        tabLayout.setupWithViewPager(viewPager);
    }

    String getUrl() {
        return url;
    }

    /**
     * Handles back in a fixed order: return to tab 0, then go back in WebView history, then finish
     * the activity. It returns true on every path, so the caller never treats back as unhandled.
     * For example, on tab 2 it only moves to tab 0; on tab 0 with no history it finishes.
     */
    public boolean handleBackPress() {
        final ViewPager pager = (ViewPager) getView().findViewById(R.id.webview_pager);
        if (pager.getCurrentItem() != 0) {
            pager.setCurrentItem(0);
            return true;
        } else {
            final WebView webView = (WebView) getView().findViewById(R.id.webview);
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            } else {
                getActivity().finish();
            }
        }
        return true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getStringExtra yields null when an extra is absent, and such nulls reach the tab adapter
        // unchanged.
        currentPrice = getActivity().getIntent().getStringExtra("curPrice");
        setPrice = getActivity().getIntent().getStringExtra("setPrice");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_webview, container, false);
        // Must be set before setUpTabs on the next line, which reads the app id and auth from it.
        sharedPref = HatkeSharedPrefManager.getInstance(getContext());
        setUpTabs(rootView);
        return rootView;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Errors are ignored
    }

    @Subscribe
    public void onLoadUrlEvent(LoadUrlEvent event) {
        url = event.url;
        // Moves to tab 0 before loading, so the newly requested page is the visible tab.
        final ViewPager pager = (ViewPager) getView().findViewById(R.id.webview_pager);
        pager.setCurrentItem(0);
        final WebView webView = (WebView) getView().findViewById(R.id.webview);
        webView.loadUrl(url);
    }

    @Subscribe
    public void onPageLoadEvent(PageLoadEvent event) {
        WebViewActivity activity = (WebViewActivity) getActivity();
        // Drops any metadata request still pending for an earlier page, since requests are tagged
        // with this fragment below. A stale reply therefore cannot overwrite the newer page's
        // data.
        AppController.getInstance().getRequestQueue().cancelAll(this);
        url = event.url;
        // appendQueryParameter encodes each value, so the page URL travels as a single parameter
        // even when it has its own query string.
        final String metaDataUrl = Uri.parse(API_URL).buildUpon()
                .appendQueryParameter("app_id", sharedPref.getAppId())
                .appendQueryParameter("app_auth", sharedPref.getAppAuthId())
                .appendQueryParameter("url", url)
                .appendQueryParameter("platform", "android")
                .appendQueryParameter("clientId", AppController.getInstance().getAndroidId())
                .build()
                .toString();
        Log.d(TAG, "url:"+url);
        final StringRequest request = new StringRequest(metaDataUrl, this, this);
        request.setTag(this);
        // Allows 20000 ms per attempt and keeps Volley's default retry count and backoff.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the register in onResume, so no bus events are handled while paused.
        AppController.getInstance().getBus().unregister(this);
    }

    @Override
    public void onResponse(String response) {
        Log.d(TAG, "Response:" + response);
        try {
            // The reply is a JSON array and only its first element is used. An empty array throws
            // IndexOutOfBoundsException, which the catch below handles.
            final MetaDatum metaDatum = AppController.getInstance().getGson().fromJson(response, MetaDatum[].class)[0];
            Log.d("valueofwebview",metaDatum.toString());
            // Analytics fire only when alerts are available. For example, alert 1, graph 0 and
            // compare 1 sends only the graph event.
            if (metaDatum.getAvailability().get(0).getAlertAvail() == 1) {
                if (metaDatum.getAvailability().get(0).getGraphAvail() == 0) {
                    sendToAnalyticsGraphNotComing();
                }
                if (metaDatum.getAvailability().get(0).getCompAvail() == 0) {
                    sendToAnalyticsCompareNotComing();
                }
            }


            // Reached only when parsing and the availability lookups succeed.
            AppController.getInstance().getBus().post(new MetaDataEvent(metaDatum));
        } catch (JsonSyntaxException | IndexOutOfBoundsException e) {
            // On a malformed or empty reply, returns the pager to the web tab.
            final ViewPager pager = (ViewPager) rootView.findViewById(R.id.webview_pager);
            pager.setCurrentItem(0);
            // beginFakeDrag returns false while a drag is already running, so endFakeDrag only
            // ends a drag this code started.
            if (pager.beginFakeDrag()) {
                pager.endFakeDrag();
            }
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribes the @Subscribe handlers for as long as the fragment stays resumed.
        AppController.getInstance().getBus().register(this);
    }
}
