/*
 * Shows one shopping page in a WebView as a tab of WebviewFragment, with price-alert, offer and
 * bank-offer controls laid over it. onStart wires everything: it reads the url from the parent
 * fragment, rewrites it for some sites, installs a progress-bar chrome client, a WebViewClient
 * that keeps http(s) navigation inside the view and hands other schemes to the system, and the
 * Buyhatke JavaScript bridge, then loads the url. Page start and finish post PageLoadEvent on the
 * app bus. While resumed, the fragment is registered on that bus: each load event hides the alert
 * button, and a later MetaDataEvent shows it again when the page allows alerts. At each page start
 * the client records the host in the bridge, so getImei can decide who receives the device id.
 */
package com.app.buyhatke.webview;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.buyhatke.HatkeSharedPrefManager;
import com.app.buyhatke.R;
import com.app.buyhatke.contest.UserContest;
import com.app.buyhatke.models.Availability;
import com.app.buyhatke.offer.AmericanSwanPage;
import com.app.buyhatke.offer.OfferActivity;
import com.app.buyhatke.tracking.EventTracker;
import com.app.buyhatke.utils.AppController;
import com.app.buyhatke.utils.Constants;
import com.app.buyhatke.utils.otto.MetaDataEvent;
import com.app.buyhatke.utils.otto.PageFinishEvent;
import com.app.buyhatke.utils.otto.PageLoadEvent;
import com.app.buyhatke.utils.otto.PageStartEvent;
import com.app.buyhatke.utils.tape.NetworkTask;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.TagManager;
import com.squareup.otto.Subscribe;

import java.net.URLDecoder;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * One of the fragments containing a webview, used in {@link WebviewFragment}.
 */
public class WebviewTab extends Fragment implements View.OnClickListener {

    /**
     * Desktop browser user agent; set on the WebView when a wrapped url is unwrapped to a store
     * host, so that host serves its desktop page.
     */
    private static String ua="Mozilla/5.0 (X11; Linux i686) AppleWebKit/537.31 (KHTML, like Gecko) Chrome/47.0.2526.76 Safari/537.31";
    private static final String CONTAINER_ID = "GTM-XXXXXX";
    private Button btnAMSwann;
    private boolean buttonEnabled = false;

    private TextView txtOffer, txtPriceDropInfo;
    private String url;
    private String site;
    private String urlOfAMSwann = "";
    private String offer, perAmazonDiscount;
    /**
     * times is set to 1 once openFlipkartApp runs; sp becomes 1 when a loaded url contains
     * "flipkartBBD15"; jTimes marks that the redirect decoding in onStart has run and is reset in
     * onResume.
     */
    private int times = 0;
    private int sp = 0;
    private int mTimes = 0;
    private int jTimes = 0;
    private String code;
    private boolean flipkartFirst = true;

    // Deeplinks Constants
    private String swannUrl = "http://www.americanswan.com/Caine-Off-White-Red-Pullover-pd-";
    private String flipkartUrl = "http://dl.flipkart.com/dl/nike-dewired-premium-sneakers/p/itmdzthskkpuquue";

    private String urlOfItemOnAmazonSite;
    private String urlForDeeplink;
    private TabPagerAdapter tabWeb;
    // Parameters
    private String phoneId, user, action;
    private String buyhatkeTag = "YOUR_AFFILIATE_TAG";
    private String snapdealPlaystoreUrl = "market://details?id=com.flipkart.android";
    private String playStoreUrl = "";
    private String fkartProductId = "";
    private String fkartsectionId = "";
    private String fkartUrlWihSid = "";

    private String currentPrice, setPrice;

    // Tags
    private static final String TAG = "WebviewTab";

    private FrameLayout flip;
    /**
     * When true, onStart sets up the WebView but skips loadUrl; onCreateView resets it to false
     * every time the view is built.
     */
    private Boolean savedInstance = false;
    private String bankName;
    /**
     * Kept as a field so CustomWebViewClient.onPageStarted can update the bridge's pageHost before
     * the new page's script runs.
     */
    private Buyhatke bridge;
    private String siteName;

    public WebviewTab() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Reset on each new view, so a fresh view always loads the url unless
        // setSavedInstance(true) is called between this point and onStart.
        setSavedInstance(false);
        View rootView = inflater.inflate(R.layout.fragment_webview_tab, container, false);
        txtPriceDropInfo = (TextView) rootView.findViewById(R.id.txtPriceDropInfo);
        return rootView;
    }

    /**
     * This method:
     * <ul>
     * <li>Enables and attaches chrome client to the webview allowing a progress bar
     * associated with it.</li>
     * <li>Sets different settings sought the webview requires.</li>
     * <li>Attaches a web client to the webview.</li>
     * <li>Loads the url in the webview.</li>
     * </ul>
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onStart() {
        super.onStart();

        // The device id is read only if READ_PHONE_STATE has been granted; without it phoneId is
        // "" and getDeviceId is never asked.
        TelephonyManager mngr = (TelephonyManager) getActivity().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

        phoneId = ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED ? "" : mngr.getDeviceId();

        user = getUserName();

        Button btnCashBack =  (Button) getView().findViewById(R.id.btnCashBack);
        getView().findViewById(R.id.webview_fab).setOnClickListener(this);
        getView().findViewById(R.id.webview_amazon).setOnClickListener(this);
        getView().findViewById(R.id.txtOffer).setOnClickListener(this);
        getView().findViewById(R.id.relAmazon).setOnClickListener(this);
        // Makes the root view focusable and takes focus, so key events such as back reach this
        // fragment's view tree.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();

        final WebView webView = (WebView) getView().findViewById(R.id.webview);
        webView.setVisibility(View.VISIBLE);
        final ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.webview_progress_bar);

        // Exposes the Buyhatke object to page script as window.Buyhatke; it holds the device id
        // read now and the activity as its context for clipboard access.
        webView.addJavascriptInterface(bridge = new Buyhatke(getDeviceId(), getActivity()), "Buyhatke");

        // Shows the page load progress in the progress bar.
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Progress runs from 0 to 100; the bar hides at exactly 100 and shows again for
                // any lower value, so each new navigation brings it back.
                progressBar.setProgress(progress);
                if (progress == 100) {
                     progressBar.setVisibility(View.GONE);
                }
                else{
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });
        // Setting some web settings
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        // Multiple windows and script-opened windows are enabled together, so pages may call
        // window.open; no onCreateWindow is overridden here.
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        // All link handling from here on goes through CustomWebViewClient, including the site
        // tagging and scheme hand-off.
        webView.setWebViewClient(new CustomWebViewClient());

        getView().findViewById(R.id.fab_gift).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The extra "knowYourSale" tells GenericWebViewActivity which page to show.
                Intent knowMoreIntent = new Intent(getContext(), GenericWebViewActivity.class);
                knowMoreIntent.putExtra("intentExtraWebview","knowYourSale");
                startActivity(knowMoreIntent);
            }
        });

        final Button btnClaimGift = (Button)getView().findViewById(R.id.btn_claim_gift);
        // Fades from fully opaque to transparent: it waits 5000 ms, then fades over 2000 ms,
        // ending at 7000 ms, which is when the runnable below sets the button to GONE so it stays
        // hidden after the fade.
        final Animation mAnimation =new AlphaAnimation(1, 0);
        mAnimation.setInterpolator(new AccelerateInterpolator());
        mAnimation.setStartOffset(5000);
        mAnimation.setDuration(2000);
        btnClaimGift.setAnimation(mAnimation);
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                btnClaimGift.setVisibility(View.GONE);
            }
        }, 7000);

        // On KitKat and later both checks pass, so the hardware layer set first is replaced by the
        // software layer set second; zoom buttons are hidden from Honeycomb on, while pinch zoom
        // stays on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            webView.getSettings().setDisplayZoomControls(false);
        }

        webView.requestFocus(View.FOCUS_DOWN);

        // The parent must be a WebviewFragment; the cast fails for any other parent.
        WebviewFragment parentFragment = (WebviewFragment) getParentFragment();
        // Get url from the parent fragment
        url = parentFragment.getUrl();

        String PACKAGE_NAME;
        PACKAGE_NAME = getActivity().getPackageName();
        PackageInfo pInfo = null;
        try {
            pInfo = getActivity().getPackageManager().getPackageInfo(PACKAGE_NAME, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String versionName = pInfo.versionName;


        // The first site name found anywhere in the url wins, in this order; a url matching none
        // leaves site as it was.
        if (url.contains("amazon")) {
            site = "amazon";
        } else if (url.contains("flipkart")) {
            site = "flipkart";
        } else if (url.contains("snapdeal")) {
            site = "snapdeal";
        } else if (url.contains("jabong")) {
            site = "jabong";
        } else if (url.contains("myntra")) {
            site = "myntra";
        } else if (url.contains("shopclues")) {
            site = "shopclues";
        } else if (url.contains("trendin")) {
            site = "trendin";
        } else if (url.contains("ebay")) {
            site = "ebay";
        }
        Context context = getActivity();
        // Records the starting url together with the first Google account name for analytics.
        EventTracker.setUrlEvent(context,url,getUserName());

        if (url.contains("flipkartBBD15")) {
            sp = 1;
        }
        if (url.contains("shopclues")) {
        }
        if (url.contains("snapdeal")) {
            Log.d("snapdeal", "onstart before " + url);
            url = url.replace("www", "m");
            Log.d("snapdeal", "on start after " + url);
        }
        Log.d("urlfound", url);
        // The cashback screen needs the stored app id and auth pair to identify the user.
        btnCashBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), OfferActivity.class);
                HatkeSharedPrefManager hatkeSharedPrefManager = HatkeSharedPrefManager.getInstance(getContext());
                intent.putExtra("appId", hatkeSharedPrefManager.getAppId());
                intent.putExtra("appAuth", hatkeSharedPrefManager.getAppAuthId());
                startActivity(intent);
            }
        });


        if (url.contains("jabong") && jTimes == 0 && url.contains(".html")) {
            jTimes = 1;
            if (url.contains("r=http")) {
                int ind = url.indexOf("=http");
                try {
                    url = URLDecoder.decode(url.substring(ind + 1), "UTF-8");
                } catch (Exception e) {

                }
            }
        }

        // Opens AmericanSwanPage in a new task, but the WebView still goes on to load this url
        // below.
        if (url.contains("promotion.americanswan.com")) {
            Intent intent = new Intent(getActivity(), AmericanSwanPage.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("url", "");
            startActivity(intent);
        }

        if(url.startsWith("http://www.abc."))
        {
            url = "http://"+url.substring(19);
            if(url.startsWith("http://www.flipkart"))
            {
                webView.getSettings().setUserAgentString(ua);
            }
            else if(url.startsWith("http://www.dl.flipkart"))
            {
                url = url.replace("http://www.dl.flipkart","http://www.flipkart");
                webView.getSettings().setUserAgentString(ua);
            }
        }

        // The app's own scheme opens UserContest with the stored app credentials; the WebView
        // still tries to load the url afterwards if loading is not skipped.
        if(url.startsWith("buyhatke_android_app://open")) {
            Intent intent = new Intent(getActivity().getApplicationContext(), UserContest.class);
            HatkeSharedPrefManager hatkeSharedPrefManager = HatkeSharedPrefManager.getInstance(getContext());
            intent.putExtra("appId", hatkeSharedPrefManager.getAppId());
            intent.putExtra("appAuth", hatkeSharedPrefManager.getAppAuthId());
            startActivity(intent);
        }
        // Loading runs last, after all the rewrites above have changed url.
        if (!savedInstance) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // currentPrice is non-null only after upgradePricing has run, so the banner appears only
        // for pages opened with alert prices.
        if (currentPrice != null) {
            txtPriceDropInfo.setVisibility(View.VISIBLE);
            txtPriceDropInfo.setText("Current Price - " + currentPrice + " ,   Set Price - " + setPrice);
        }
    }


    /**
     * This is the generic client created to handle different kinds of urls that
     * may be loaded on the webview. The methods are:
     * <ul>
     * <li>shouldOverrideUrlLoading(WebView view, String url): tracks the url, opens a non-web
     * link in its app, else notes the site it belongs to and loads it on the webview.</li>
     * <li>onPageStarted / onPageFinished: post page events on the bus.</li>
     * </ul>
     *
     */
    private class CustomWebViewClient extends WebViewClient {
        /**
         * Every call returns true, so the WebView never navigates by itself: non-web schemes go to
         * other apps, and every http(s) url, after the rewrites below, is loaded again through
         * view.loadUrl. The site branches differ only in the site name they record.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("WebView", url);
            try {

                Context context = getActivity();
                // Tracking failures are caught and only logged, so a failing analytics call cannot
                // stop navigation.
                EventTracker.setUrlEvent(context,url,getUserName());

            } catch (Exception e) { Log.d("shouldOverrideUrl",String.format(" Exception %s",e.toString())); }
            Log.d("shouldOverrideUrl","getActivity >> " + getActivity() + " << getVIEW >> " + getView());
            if (maybeOpenInApp(url, view)) {
                return true;
            }

            if(url.contains("flipkartBBD15"))
            {
                sp = 1;
            }
            // As in onStart, the AmericanSwanPage screen opens and the url is also loaded in the
            // WebView below.
            if (url.contains("promotion.americanswan.com")) {
                Intent intent = new Intent(getActivity(), AmericanSwanPage.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("url", "");
                startActivity(intent);
            }

            // Same www-to-m rewrite as onStart; every "www" in the string is replaced.
            if (url.contains("snapdeal"))
            {
                Log.d("snapdeal", "before " + url);
                url = url.replace("www", "m");
                Log.d("snapdeal", "after " + url);
            }

            // The order of these checks matters: a url mentioning two site names is tagged with
            // the earlier one.
            if (url.contains("amazon")) {
                site = "amazon";
                view.loadUrl(url);
                return true;
            } else if (url.contains("flipkart")) {
                site = "flipkart";
                view.loadUrl(url);
                return true;
            } else if (url.contains("snapdeal")) {
                site = "snapdeal";
                view.loadUrl(url);
                return true;
            } else if (url.contains("jabong")) {
                site = "jabong";
                view.loadUrl(url);
                return true;
            } else if (url.contains("myntra")) {
                site = "myntra";
                view.loadUrl(url);
                return true;
            } else if (url.contains("shopclues")) {
                site = "shopclues";
                view.loadUrl(url);
                return true;
            } else if (url.contains("trendin")) {
                site = "trendin";
                view.loadUrl(url);
                return true;
            } else if (url.contains("ebay")) {
                site = "ebay";
                view.loadUrl(url);
                return true;
            } else {
                view.loadUrl(url);
                return true;
            }
        }

        private String solveForFlipkart(String url, WebView view) {
            if ((url.startsWith("http://dl.flipkart") || url.startsWith("http://www.flipkart")) || url.startsWith("http://www.abc.")) {
                if (url.startsWith("http://www.abc.")) {
                    url = "http://" + url.substring(19);
                    if (url.startsWith("http://www.flipkart")) {
                        view.getSettings().setUserAgentString(ua);
                    } else if (url.startsWith("http://www.dl.flipkart")) {
                        url = url.replace("http://www.dl.flipkart", "http://www.flipkart");
                        view.getSettings().setUserAgentString(ua);
                    }
                } else {
                    view.getSettings().setUserAgentString(ua);
                }
            }
            return url;
        }

        private boolean maybeOpenInApp(String url, WebView view) {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                return false;
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            }
        }

        /**
         * Posts PageLoadEvent and then PageFinishEvent; the load event makes this fragment update
         * url and hide the alert button.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            AppController.getInstance().getBus().post(new PageLoadEvent(url));
            AppController.getInstance().getBus().post(new PageFinishEvent(url));
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Set before the events are posted, so bridge calls from the new page check against
            // its own host. Uri.getHost is null for urls without a host, and getImei then returns
            // "".
            bridge.pageHost = Uri.parse(url).getHost();

            // onPageStarted also posts PageLoadEvent, so a normal navigation delivers it twice:
            // once at start and once at finish.
            AppController.getInstance().getBus().post(new PageLoadEvent(url));
            AppController.getInstance().getBus().post(new PageStartEvent(url));
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            String urlTemp = request.getUrl().toString();
            if (urlTemp.contains("http://cloud.americanswan.com/image/upload/w_38,h_38,q_80")) {
            }
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if (url.contains("http://cloud.americanswan.com/image/upload/w_38,h_38,q_80")) {
                final String qry = "PRODUCT/";
                if (url.contains(qry)) {
                    if (url.contains("%20")) {
                        int start = url.indexOf(qry);
                        int end = url.indexOf("%20");
                    }
                }
            }
            return super.shouldInterceptRequest(view, url);
        }
    }

    /**
     * This class contains the methods exposed to the javascript of the pages loaded
     * in the webview.
     * These methods are:
     * <ul>
     * <li>copy(String s): Copies the string given to it to the clipboard.</li>
     * <li>isBuyhatke(): Returns that the application is buyhatke application so that
     * javascript of that site can call it accordingly.</li>
     * <li>getImei(): Returns the id of the phone to the app's own pages.</li>
     * <li>search(String query): Currently does nothing.</li>
     * </ul>
     *
     */
    private static class Buyhatke {

        private String appAuth;
        private String appId;
        private String imei;
        private Context context;
        private static final String TAG = "PROMOTION";
        /**
         * Host of Constants.OFFERPOST_URL, worked out once when the class loads; getImei compares
         * against it.
         */
        private static final String OWN_HOST = Uri.parse(Constants.OFFERPOST_URL).getHost();
        /** Host of the page now shown; set as each page starts. */
        private volatile String pageHost;

        /**
         * appAuth and appId are never set here; only imei and the context are kept.
         */
        public Buyhatke(String imei, Context context) {
            this.imei = imei;
            this.context = context;
        }

        /**
         * Copies the given text to the clipboard.
         */
        @SuppressLint("NewApi")
        @JavascriptInterface
        public void copy(String txt) {
            // Below Honeycomb the older text clipboard is used, from Honeycomb on a ClipData
            // labelled with the copy_text string; any exception is swallowed, so script gets no
            // error back.
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(txt);
                } else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    android.content.ClipData clip = android.content.ClipData.newPlainText(context.getResources().getString(R.string.copy_text), txt);
                    clipboard.setPrimaryClip(clip);
                }
            } catch (Exception e) {
            }
        }

        /**
         * Checks if that the current application is buyhatke.
         */
        @JavascriptInterface
        public String isBuyhatke() {
            // Returns the string "true", not a boolean, so page script compares it as text.
            return "true";
        }

        /**
         * Returns the device id of the phone to the app's own pages; pages of other sites get "".
         */
        @JavascriptInterface
        public String getImei() {
            // pageHost is read once into a local because bridge methods run on a WebView thread
            // while onPageStarted writes on the UI thread. Matching needs an exact host or a dot
            // before OWN_HOST: if OWN_HOST were "a.com", "m.a.com" gets the id but "evila.com"
            // gets "".
            String host = pageHost;
            return host != null && (host.equals(OWN_HOST) || host.endsWith("." + OWN_HOST)) ? imei : "";
        }

        /**
         * Does nothing for now.
         */
        @JavascriptInterface
        public void search(String query) {
        }
    }

    /**
     * Generic ContainerLoadedCallback implementation.
     */
    private static class ContainerLoadedCallback implements ContainerHolder.ContainerAvailableListener {
        @Override
        public void onContainerAvailable(ContainerHolder containerHolder, String containerVersion) {
            ContainerLoadedCallback.registerCallbacksForContainer(containerHolder.getContainer());
        }

        public static void registerCallbacksForContainer(Container container) {

        }
    }

    /**
     * The bus registration here and the unregistration in onPause make page and metadata events
     * reach this fragment only while it is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppController.getInstance().getBus().register(this);

        // The screen is reported under the class simple name, "WebviewTab".
        Tracker t = ((AppController) getActivity().getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
        t.setScreenName(this.getClass().getSimpleName());
        // Reset here so a later onStart may decode a redirect link again.
        this.jTimes = 0;
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onPause() {
        super.onPause();
        AppController.getInstance().getBus().unregister(this);
    }

    /**
     * This will open s Flipkart product page
     * @param   url
     */
    private void openFlipkartApp(WebView view, String url) {
        // Three routes: a url carrying an sid is opened as a plain ACTION_VIEW; a url with "pid="
        // goes into the store app's launch intent as a rebuilt deep link; anything else just
        // launches the store app.
        times = 1;
        // replace swaps every "http" in the string, so the scheme becomes https along with any
        // other "http" inside the url.
        if (url.contains("http://www.flipkart.com")) {
            url = url.replace("http", "https");
        }
        if (url.contains("?sid=") || url.contains("sid%3D")) {
            Intent viewIntent =
                    new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
            startActivity(viewIntent);
        } else {
            if (url.contains("pid=")) {
                PackageManager pm = getActivity().getPackageManager();
                Intent launchIntent = null;
                try {
                    // A missing app gives a null launch intent, which is turned into
                    // NameNotFoundException so the toast below handles it.
                    launchIntent = pm.getLaunchIntentForPackage("com.flipkart.android");
                    if (launchIntent == null)
                        throw new PackageManager.NameNotFoundException();
                    launchIntent.addCategory(Intent.ACTION_VIEW);
                    Log.d(TAG, "Old Url: " + url);

                    // Rebuilds the link from the pid onwards: for "...?pid=ABC&affid=foo" the
                    // slice is "pid=ABC", giving flipkartUrl + "?pid=ABC&affid=" + buyhatkeTag;
                    // without "&affid" the slice runs to the end of the url.
                    if (url.contains("https://www.flipkart.com") && url.contains("pid=")) {

                        int lastIndex = url.length();
                        int start = url.indexOf("pid=");

                        if (url.contains("&affid")) {
                            lastIndex = url.indexOf("&affid");
                        }
                        url = url.substring(start, lastIndex);
                        url = flipkartUrl + "?" + url + "&affid=" + buyhatkeTag;
                    }

                    // Adds tracking parameters naming this screen and the user's account name
                    // before the link is given to the app.
                    Log.d("flipurl", url + "&affExtParam1=WebviewTab&affExtParam2=" + user);
                    launchIntent.setData(Uri.parse(url + "&affExtParam1=WebviewTab&affExtParam2=" + user));
                    startActivity(launchIntent);
                    if (url.contains("http://dl.flipkart.com/dl")) {
                        url = url.replace("http://dl.flipkart.com/dl", "https://www.flipkart.com");
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Toast.makeText(getContext(), "Flipkart app not installed", Toast.LENGTH_SHORT).show();
                }
            } else {
                // This route has no NameNotFoundException check; the try only covers
                // startActivity.
                PackageManager pm = getContext().getPackageManager();
                Intent launchIntent = pm.getLaunchIntentForPackage("com.flipkart.android");
                launchIntent.addCategory(Intent.ACTION_VIEW);
                try {
                    startActivity(launchIntent);
                } catch (Exception e) {
                    Toast.makeText(getContext(), "Flipkart app not installed", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Asks whether to switch to the Flipkart app; always returns true.
     */
    private boolean askToOpenFlipkartApp(WebView view, String url) {

        // The dialog is shown and the method returns at once; the user's choice is handled later
        // in the button listeners.
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(view.getContext(), R.style.AlertDialogTheme);
        alt_bld.setMessage("Switch to Flipkart App?");
        // YES hands the url to the store app and also loads it in the WebView, so the page is
        // there when the user comes back.
        alt_bld.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                openFlipkartApp(view, url);
                view.loadUrl(url);
                if (!isAccessibilitySettingsOn(getContext(), getContext().getPackageName())) {
                    boolean isHooSettingsAssistantExist = isAccessibilitySettingsOn(getContext(), "com.buyhatke.assistant");
                }
            }
        });
        // NO keeps the user in the WebView and loads the url.
        alt_bld.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                view.loadUrl(url);
            }
        });

        AlertDialog alert = alt_bld.create();
        alert.show();

        return true;
    }

    /**
     * This should be called when the setAlertButton is enabled.
     */
    private void enableSetAlertButton() {
        // buttonEnabled is the flag maybesetAlert checks, so it must change together with the
        // button's visibility.
        buttonEnabled = true;
        Log.d("TAG_MANAGER","buttonEnabled  TRUE ");
        ImageButton btnSetAlert = (ImageButton) getView().findViewById(R.id.webview_fab);
        btnSetAlert.setVisibility(View.VISIBLE);
    }

    /**
     * This should be called when the setAlertButton is disabled.
     */
    private void disableSetAlertButton() {
        // INVISIBLE keeps the button's layout space, while the offer views below are removed with
        // GONE.
        buttonEnabled = false;
        Log.d("TAG_MANAGER","buttonEnabled  FALSE ");
        ImageButton btnSetAlert = (ImageButton) getView().findViewById(R.id.webview_fab);
        btnSetAlert.setVisibility(View.INVISIBLE);
        // Uses the url field, which onPageLoadEvent updates before calling here; the offer views
        // are hidden only on pages whose url contains "amazon".
        if (url.contains("amazon")) {
            getView().findViewById(R.id.relAmazon).setVisibility(View.GONE);
            getView().findViewById(R.id.off_amazon).setVisibility(View.GONE);
            getView().findViewById(R.id.txtOffer).setVisibility(View.GONE);
        }
    }

    /**
     * Returns the play store url of the app for the given site.
     */
    private String fetchPlayStoreUrl(String site) {
        // The gate reads the siteName field while the switch reads the site parameter; it returns
        // null when the gate fails or when site matches none of the eight cases.
        String url = null;
        if (siteName.contains("amazon") || siteName.contains("flipkart") || siteName.contains("snapdeal") || siteName.contains("jabong") ||
                siteName.contains("myntra") || siteName.contains("shopclues") || siteName.contains("trendin") || siteName.contains("ebay")) {
            switch (site) {
                case "flipkart":
                    url = "market://details?id=com.flipkart.android";
                    break;
                case "amazon":
                    url = "market://details?id=in.amazon.mShop.android.shopping";
                    break;
                case "snapdeal":
                    url = "market://details?id=com.snapdeal.main";
                    break;
                case "jabong":
                    url = "market://details?id=com.jabong.android";
                    break;
                case "myntra":
                    url = "market://details?id=com.myntra.android";
                    break;
                case "shopclues":
                    url = "market://details?id=com.shopclues";
                    break;
                case "trendin":
                    url = "market://details?id=com.trendin.trendin";
                    break;
                case "ebay":
                    url = "market://details?id=com.ebay.mobile";
                    break;
            }
        }
        return url;
    }

    /**
     * This will set an alert on the current page url.
     */
    private void doSetAlert() {
        // Uses the url the WebView shows now, which may differ from the url field if a redirect
        // has not yet posted its event.
        WebView web = (WebView) getView().findViewById(R.id.webview);
        HatkeSharedPrefManager hatkeSharedPrefManager = HatkeSharedPrefManager.getInstance(getContext());
        String urlToSetAlert = web.getUrl();
        String appId = hatkeSharedPrefManager.getAppId();
        String appAuth = hatkeSharedPrefManager.getAppAuthId();

        // appendQueryParameter encodes each value, so a page url containing & or ? stays a single
        // "url" parameter.
        Uri builtUri = Uri.parse("http://alerts.example/application/setAlert.php").buildUpon()
                .appendQueryParameter("app_id", appId)
                .appendQueryParameter("app_auth", appAuth)
                .appendQueryParameter("platform", "android")
                .appendQueryParameter("url", urlToSetAlert)
                .appendQueryParameter("clientId", AppController.getInstance().getAndroidId())
                .build();

        // The request is queued on the app's network task queue rather than sent here; the toast
        // below is shown right away, before any response.
        AppController.getInstance().getNetworkTaskQueue()
                .add(new NetworkTask(builtUri.toString(),
                        Constants.NetworkRequestType.SetAlert));
        EventTracker.setAlertEvent(getActivity(), urlToSetAlert);
        Toast.makeText(getActivity(), "Alert set", Toast.LENGTH_SHORT).show();
        Log.d("TAG_MANAGER"," SE ALERT URL " + urlToSetAlert);
    }

    /**
     * Shows the offer views and, only when the installed version name equals the literal below,
     * swaps in the card offer through enableAmazonOffer.
     */
    private void enableAmazonButton() {
        ImageButton btnAmazon = (ImageButton) getView().findViewById(R.id.webview_amazon);
        RelativeLayout relAmazon = (RelativeLayout) getView().findViewById(R.id.relAmazon);
        TextView txtOffAmazon = (TextView) getView().findViewById(R.id.off_amazon);
        relAmazon.setVisibility(View.VISIBLE);

        btnAmazon.setVisibility(View.VISIBLE);

        txtOffAmazon.setVisibility(View.VISIBLE);
        String PACKAGE_NAME;
        PACKAGE_NAME = getActivity().getPackageName();
        PackageInfo pInfo = null;
        try {
            pInfo = getActivity().getPackageManager().getPackageInfo(PACKAGE_NAME, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String versionName = pInfo.versionName;
        if (versionName.equalsIgnoreCase("3.3.14"))
        {
            enableAmazonOffer();
        }

    }
    /**
     * Shows the same views as enableAmazonButton, then sets the offer text and the sbi image.
     */
    private void enableAmazonOffer() {
        ImageButton btnAmazon = (ImageButton) getView().findViewById(R.id.webview_amazon);

        RelativeLayout relAmazon = (RelativeLayout) getView().findViewById(R.id.relAmazon);
        TextView txtOffAmazon = (TextView) getView().findViewById(R.id.off_amazon);
        relAmazon.setVisibility(View.VISIBLE);

        btnAmazon.setVisibility(View.VISIBLE);
        Log.d("amazonwa","hereddd");

        txtOffAmazon.setVisibility(View.VISIBLE);
        txtOffAmazon.setText("TAP TO GET EXTRA 15% OFF");

        btnAmazon.setImageResource(R.drawable.sbi);
    }
    /**
     * Takes the required action when tab or button is pressed on the fragment.
     */
    @Override
    public void onClick(View v) {

        // Only the alert button has a case; clicks on the other views registered in onStart fall
        // through the switch.
        switch (v.getId()) {
            case R.id.webview_fab: // setAlert button pressed
                maybesetAlert();
                break;
        }
    }

    /**
     * Picks the bank logo for the offer button by short name; "none" hides the views, and any
     * unlisted name leaves them as they were.
     */
    private void setBankName(String bName)
    {
        ImageButton btnAmazon = (ImageButton) getView().findViewById(R.id.webview_amazon);
        RelativeLayout relAmazon = (RelativeLayout) getView().findViewById(R.id.relAmazon);

        switch (bName)
        {
            case "sbi":
                relAmazon.setVisibility(View.VISIBLE);
                btnAmazon.setImageResource(R.drawable.sbi);
                btnAmazon.setVisibility(View.VISIBLE);
                break;
            case "hdfc":
                relAmazon.setVisibility(View.VISIBLE);
                btnAmazon.setImageResource(R.drawable.hdfc);
                btnAmazon.setVisibility(View.VISIBLE);
                break;
            case "citi":
                relAmazon.setVisibility(View.VISIBLE);
                btnAmazon.setImageResource(R.drawable.citibank);
                btnAmazon.setVisibility(View.VISIBLE);
                break;
            case "sc":
                relAmazon.setVisibility(View.VISIBLE);
                btnAmazon.setImageResource(R.drawable.sc);
                btnAmazon.setVisibility(View.VISIBLE);
                break;
            case "none":
                relAmazon.setVisibility(View.GONE);
                btnAmazon.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Runs for both the start and finish events of each page, so the alert button stays hidden
     * until metadata for the new page arrives.
     */
    @Subscribe
    public void onPageLoadEvent(PageLoadEvent pageLoadEvent) {
        url = pageLoadEvent.url;
        disableSetAlertButton();
    }

    /**
     * Delivered by the bus while registered; whether the alert button shows depends on the first
     * availability entry.
     */
    @Subscribe
    public void onMetaDataEvent(MetaDataEvent metaDataEvent) {
        maybeEnableSetAlertButton(metaDataEvent);
    }

    private void maybeEnableSetAlertButton(MetaDataEvent metaDataEvent) {
        // Only the first Availability in the list is read; alertAvail of 1 enables the button and
        // any other value disables it.
        Availability availability = metaDataEvent
                .metaDatum
                .getAvailability()
                .get(0);
        if (availability.getAlertAvail() == 1) {
            enableSetAlertButton();
        } else {
            disableSetAlertButton();
        }
    }

    /**
     * The flag, not the button's visibility, decides whether a tap sets the alert.
     */
    private void maybesetAlert() {
        if (buttonEnabled) {
            doSetAlert();
        } else {
            Toast.makeText(getActivity(), "Set price alert feature is not available right now.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only stores the prices; the banner is shown from them in onViewStateRestored.
     */
    public void upgradePricing(String currentPrice, String setPrice) {
        this.currentPrice = currentPrice;
        this.setPrice = setPrice;
    }

    /**
     * Returns the name of the first account of type "com.google", or "" when the device has none.
     */
    public String getUserName() {
        String possibleEmail = "";
        AccountManager accountManager = AccountManager.get(getActivity());
        Account accounts[] = accountManager.getAccountsByType("com.google");

        List<String> emailId = new LinkedList<String>();

        for (Account account : accounts) {
            emailId.add(account.name);
        }
        if (!emailId.isEmpty() && emailId.get(0) != null) {
            possibleEmail = emailId.get(0);
        }
        return possibleEmail;
    }

    /**
     * Looks up the offer views and turns on verbose Tag Manager logging; none of the looked-up
     * views are changed.
     */
    private void enableSiteSpecificButton(String site) {
        ImageButton btnAmazon = (ImageButton) getView().findViewById(R.id.webview_amazon);
        RelativeLayout relAmazon = (RelativeLayout) getView().findViewById(R.id.relAmazon);
        TextView txtOffAmazon = (TextView) getView().findViewById(R.id.off_amazon);
        TextView txtOffer = (TextView) getView().findViewById(R.id.txtOffer);
        TagManager tagManager = TagManager.getInstance(getActivity());
        tagManager.setVerboseLoggingEnabled(true);
    }

    /**
     * Same permission check as in onStart: "" when READ_PHONE_STATE is not granted, otherwise the
     * TelephonyManager device id.
     */
    private String getDeviceId() {
        TelephonyManager telephonyManager = ((TelephonyManager) getActivity()
                .getSystemService(Context.TELEPHONY_SERVICE));

        return (ActivityCompat.checkSelfPermission(getContext(),
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ? ""
                : telephonyManager.getDeviceId());
    }

    /**
     * savedInstance decides whether onStart loads the url; see the field.
     */
    public Boolean getSavedInstance() {
        return savedInstance;
    }
    public void setSavedInstance(Boolean savedInstance) {
        this.savedInstance = savedInstance;
    }
    public static boolean isAccessibilitySettingsOn(Context mContext, String packageName) {
        return false;
    }


    private class ParseJabong extends AsyncTask<String, String, JSONObject> {

        private ProgressDialog progressDialog;
        String load;

        /**
         * Also overwrites the fragment's url field with the fetched address, from the background
         * thread.
         */
        @Override
        protected JSONObject doInBackground(String... urls) {
            url = urls[0];
            try {
                // Follows redirects and waits up to 120000 ms, that is two minutes, sending a
                // desktop browser agent and a search-engine referrer.
                Document doc = Jsoup.connect(url).ignoreContentType(true).
                        userAgent("Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:25.0) Gecko/20100101 Firefox/25.0").
                        referrer("http://www.google.com").timeout(120000).followRedirects(true).execute().parse();
                // Takes the data-deffered-options attribute of the div whose id is stc-button; if
                // the fetch fails, load stays null.
                load = doc.select("div[id=stc-button]").attr("data-deffered-options");
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Always returns an empty JSONObject; the result passed on to onPostExecute is load,
            // kept in the field.
            return new JSONObject();
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            // onPreExecute runs first on the UI thread, so the dialog exists by the time it is
            // dismissed here.
            progressDialog.dismiss();
            try {
                // The value read in the background is placed into the deep-link path; a failure to
                // start the activity is ignored.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("android-app://com.jabong.android/http/jabong.com/in/d/" + load + "/?utm_source=cps_partner&utm_medium=app&utm_content=android_app"));
                startActivity(intent);
            } catch (Exception e) {

            }

            super.onPostExecute(jsonObject);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog can be cancelled by the user, but cancelling does not stop the background
            // fetch.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Taking You to the Product Page...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
            progressDialog.show();
        }
    }

    /**
     * Same clipboard logic as Buyhatke.copy, but through the host activity, so it needs the
     * fragment to be attached; errors are swallowed.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void copy(String text) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getActivity()
                        .getSystemService(getActivity().CLIPBOARD_SERVICE);
                clipboard.setText(text);
            } else {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity()
                        .getSystemService(getActivity().CLIPBOARD_SERVICE);
                android.content.ClipData clip = android.content.ClipData.newPlainText(getActivity().getResources().getString(R.string.copy_text), text);
                clipboard.setPrimaryClip(clip);
            }
        } catch (Exception e) {
        }
    }
}
