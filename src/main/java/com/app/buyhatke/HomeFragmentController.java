/*
 * Drives the home screen: a rotating banner pager, a horizontal strip of hot deals and a
 * three-column grid of stores, each filled by requests on the shared Volley queue. The hosting
 * fragment must call setup() once its view exists, which seeds six built-in stores and placeholder
 * adapters, then call onResume() and onPause() around visibility. onResume finds the pager, starts
 * the banner request and re-binds cached deals, while onPause cancels every request tagged with
 * this controller and leaves the event bus. Deals are requested when an AppAuthEvent arrives on
 * the bus, and the inner response classes write parsed deals and stores back into this
 * controller's fields and rebuild the adapters. The page-change callbacks pause and restart the
 * banner timer that fetchBanner installs.
 */
package com.app.buyhatke;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.Scroller;
import android.widget.TimePicker;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.app.buyhatke.deals.DealsAdapter;
import com.app.buyhatke.models.Deals;
import com.app.buyhatke.models.Store;
import com.app.buyhatke.sale_special.ReferralProgram;
import com.app.buyhatke.stores.StoresAdapter;
import com.app.buyhatke.utils.AppController;
import com.app.buyhatke.utils.otto.AppAuthEvent;
import com.app.buyhatke.utils.otto.ShowNavigationDrawerFragmentEvent;
import com.app.buyhatke.utils.volley.CustomStringRequest;
import com.app.buyhatke.webview.GenericWebViewActivity;
import com.app.buyhatke.webview.WebViewActivity;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Field;
import java.util.Calendar;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;

/**
 * Serves as the click listener for the home views, both adapters and the banner pager, so every
 * callback below works on the same fields.
 */
public class HomeFragmentController implements ViewPager.OnPageChangeListener, View.OnClickListener,
        DealsAdapter.ViewHolder.OnItemClickListener,
        StoresAdapter.ViewHolder.OnItemClickListener {

    private static final String TAG = HomeFragmentController.class.getSimpleName();
    /**
     * Cache timings passed to each CustomStringRequest: 60 000 ms here and 30 000 ms in the next
     * constant.
     */
    private static final long cacheExpired = 1 * 60 * 1000;
    private static final long cacheHitButRefreshed = 30 * 1000;
    /** Banner or deals requests in a row that an error may start, counted from each resume. */
    private static final int MAX_TRIES = 3;
    private final AppCompatActivity mActivity;
    private final HomeFragment homeFragment;
    private final MainActivityController mActivityController;
    private ViewPager pager;
    /**
     * Set only by onAppAuthEvent, so both are null until an AppAuthEvent has been received;
     * fetchBanner puts them in its query string.
     */
    private String appId;
    private String appAuth;
    /**
     * Created by each successful banner response and shared with the page-change callbacks, which
     * post and remove runnable on handler; both stay null until that first response.
     */
    private Runnable runnable;
    private Handler handler, secondHandler;
    /**
     * Wait in ms between automatic banner advances; each idle settle restarts it.
     */
    private long BANNER_TIME_DELAY = 7000;
    /**
     * Fixed duration in ms that CustomScroller forces on banner scrolls.
     */
    private int BANNER_TRANSITION_DELAY = 1200;
    /**
     * Cached first entry of the deals response; while it is non-null, fetchDeals sends nothing and
     * onResume re-binds from it.
     */
    private Deals deals;
    /**
     * Starts as the six entries from prepareStore and is replaced by a stores response;
     * onItemClick indexes into whichever array is current.
     */
    private Store[] stores;
    private DealsResponse dealsResponse;
    private StoresResponse storesResponse;
    /**
     * Lets onPageScrolled skip removing the timer on its very first call only.
     */
    private boolean firstScroll = true;
    /**
     * Error counts checked against MAX_TRIES, reset to zero on every onResume.
     */
    private int bannerTries, dealsTries;

    public HomeFragmentController(AppCompatActivity activity, MainActivityController
            mActivityController, HomeFragment homeFragment) {
        this.mActivity = activity;
        this.mActivityController = mActivityController;
        this.homeFragment = homeFragment;
        // Both holders get this controller as their adapter click listener, so deal and store taps
        // land in the onItemClick methods below.
        dealsResponse = new DealsResponse(this);
        storesResponse = new StoresResponse(this);
    }

    /**
     * Fills stores with six built-in entries so the grid has content before, or without, a stores
     * response; each url goes through the tracking navigation link with the shop address
     * URL-encoded in its link parameter.
     */
    private void prepareStore() {
        stores = new Store[6];

        stores[0] = new Store();
        stores[0].setSiteImage("https://compare.dealfinder.example/images/site_icons_m/flipkart1.png");
        stores[0].setUrl("http://tracking.dealfinder.example/Navigation/?pos=2&source=win&ext1=browseHome&" +
                "ext2=1&link=http%3A%2F%2Fwww.flipkart.com%2F");
        stores[0].setSiteName("Flipkart");

        stores[1] = new Store();
        stores[1].setSiteImage("https://compare.dealfinder.example/images/site_icons_m/amazon.png");
        stores[1].setUrl("http://tracking.dealfinder.example/Navigation/?pos=63&source=win&ext1=browseHome&" +
                "ext2=1&link=http%3A%2F%2Fwww.amazon.in%2F");
        stores[1].setSiteName("Amazon");

        stores[2] = new Store();
        stores[2].setSiteImage("https://compare.dealfinder.example/images/site_icons_m/snapdeal.png");
        stores[2].setUrl("http://tracking.dealfinder.example/Navigation/?pos=129&source=win&ext1=browseHome&" +
                "ext2=1&link=http%3A%2F%2Fwww.snapdeal.com%2F");
        stores[2].setSiteName("Snapdeal");

        stores[3] = new Store();
        stores[3].setSiteImage("https://compare.dealfinder.example/images/site_icons_m/myntra1.png");
        stores[3].setUrl("http://tracking.dealfinder.example/Navigation/?pos=111&source=win&ext1=browseHome&" +
                "ext2=1&link=http%3A%2F%2Fwww.myntra.com%2F");
        stores[3].setSiteName("Myntra");

        stores[4] = new Store();
        stores[4].setSiteImage("https://compare.dealfinder.example/images/site_icons_m/jabong1.png");
        stores[4].setUrl("http://tracking.dealfinder.example/Navigation/?pos=50&source=win&ext1=browseHome&" +
                "ext2=1&link=http%3A%2F%2Fwww.jabong.com%2F");
        stores[4].setSiteName("Jabong");

        stores[5] = new Store();
        stores[5].setSiteImage("https://compare.dealfinder.example/images/site_icons_m/ebay2.png");
        stores[5].setUrl("http://tracking.dealfinder.example/Navigation/?pos=1&source=win&ext1=browseHome&" +
                "ext2=1&link=http%3A%2F%2Fwww.ebay.in%2F");
        stores[5].setSiteName("Ebay");
    }

    /**
     * Opens a 24-hour time picker preset to the device's current hour and minute.
     */
    private void promptUser() {
        Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);

        TimePickerDialog mTimePicker;
        mTimePicker = new TimePickerDialog(mActivity, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {

            }
        }, hour, minute, true);// 24 hour time
        mTimePicker.setTitle("Select Time Slot");
        mTimePicker.show();
    }

    /**
     * Shows the deals strip at once with a placeholder adapter built from null data; DealsResponse
     * and onResume swap in a real adapter once deals exist.
     */
    private void setUpRecyclerViewDeals() {
        RecyclerView recyclerView = (RecyclerView) homeFragment.getView().findViewById(R.id.home_deals);
        recyclerView.setVisibility(View.VISIBLE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(homeFragment.getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new DealsAdapter(null, 0, null, 6));
        recyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * Lays the stores out in three columns and binds the current stores array with this controller
     * as the tap listener.
     */
    private void setUpRecyclerViewStores() {
        RecyclerView recyclerView = (RecyclerView) homeFragment.getView().findViewById(R.id.home_stores);
        recyclerView.setVisibility(View.VISIBLE);
        final GridLayoutManager layoutManager = new GridLayoutManager(homeFragment.getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new StoresAdapter(stores, this, false, 6));
        recyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * Requests the banner list with the current appId and appAuth, builds the pager, indicator and
     * auto-advance timer on success, and on error calls itself again until bannerTries reaches
     * MAX_TRIES.
     */
    public void fetchBanner() {
        final TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.
                TELEPHONY_SERVICE);
        Uri.Builder builder = Uri.parse("https://dealfinder.example/application/sendOfferNew2.php").
                buildUpon().appendQueryParameter("app_id", appId).
                appendQueryParameter("app_auth", appAuth);
        String url = builder.build().toString();
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    // Captured for the runnable's wrap-around test, so the banner count is fixed
                    // for this response.
                    final int count = response.length();
                    Button btnNext = (Button) homeFragment.getView().findViewById(R.id.btnNext);
                    Button btnPrev = (Button) homeFragment.getView().findViewById(R.id.btnPrev);
                    FetchBannerAdapter pagerAdapter = new FetchBannerAdapter(mActivity,
                            response);
                    pager.setAdapter(pagerAdapter);
                    pager.setVisibility(View.VISIBLE);

                    final CircleIndicator defaultIndicator = (CircleIndicator) homeFragment.getView()
                            .findViewById(R.id.circular_indicator_home_pager);
                    defaultIndicator.setViewPager(pager);
                    // Registering the indicator's observer keeps its dots in step if the adapter's
                    // data changes.
                    pagerAdapter.registerDataSetObserver(defaultIndicator.getDataSetObserver());

                    // Slow down the page transition by swapping in a scroller with a fixed duration
                    try {
                        Field mScroller;
                        // ViewPager keeps its scroller in the private field mScroller, so it is
                        // replaced by reflection; any failure is swallowed and the pager keeps its
                        // own scroller and timing.
                        mScroller = ViewPager.class.getDeclaredField("mScroller");
                        mScroller.setAccessible(true);
                        mScroller.set(pager, new CustomScroller(pager.getContext(),
                                BANNER_TRANSITION_DELAY));
                    } catch (Exception e) {
                    }

                    handler = new Handler(Looper.getMainLooper());
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            int pagerCurrentItem = pager.getCurrentItem();
                            // Wrap around to the first banner after the last one
                            if (pagerCurrentItem >= count - 1) pagerCurrentItem = -1;
                            // With count 4, item 3 becomes -1 and then 0, while item 1 moves to 2;
                            // the runnable does not repost itself, so the next advance waits for
                            // onPageScrollStateChanged to see the idle state.
                            pager.setCurrentItem(pagerCurrentItem + 1, true);
                        }
                    };
                    // Only the first advance is scheduled here; later ones come from the idle
                    // callback.
                    handler.postDelayed(runnable, BANNER_TIME_DELAY);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The counter is incremented before the test, so with MAX_TRIES at 3 the first and
                // second errors each start a new request and the third stops, giving three
                // requests in all per resume.
                if (++bannerTries < MAX_TRIES) fetchBanner();
                Log.e("Banner", "Error response:" + error.getMessage());
            }
        });
        // Each request also retries inside Volley, with a 5000 ms initial timeout and up to 10
        // retries at the default backoff multiplier, before onErrorResponse sees the error.
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 10,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        jsonArrayRequest.setShouldCache(true);
        // The tag lets onPause cancel this request with cancelAll(this).
        jsonArrayRequest.setTag(this);
        AppController.getInstance().getRequestQueue().add(jsonArrayRequest);
    }

    /**
     * Skips the request when deals is already cached; the response and errors go to dealsResponse,
     * whose error path may call this again.
     */
    void fetchDeals() {
        if (deals == null) {
            CustomStringRequest customStringRequest = new CustomStringRequest(
                    "https://compare.dealfinder.example/dealsAPI/homePage.php",
                    dealsResponse, dealsResponse, cacheHitButRefreshed, cacheExpired);
            customStringRequest.setTag(this);
            customStringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 10,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().getRequestQueue().add(customStringRequest);
        }
    }

    /**
     * Sends a request only when stores is null, so once setup() has filled it with the built-in
     * entries no request goes out; results go to storesResponse.
     */
    void fetchStores() {
        if (stores == null) {
            CustomStringRequest customStringRequest = new CustomStringRequest(
                    "https://compare.dealfinder.example/application/browseHome.php?platform=win&app_id=1&app_auth=YOUR_APP_AUTH",
                    storesResponse, storesResponse, cacheHitButRefreshed, cacheExpired);
            customStringRequest.setTag(this);
            customStringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 10,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().getRequestQueue().add(customStringRequest);
        }
    }

    /**
     * Delivered by the bus only while registered, between onResume and onPause; it stores the
     * credentials used by later fetchBanner calls and then requests deals, while the banner
     * request already started in onResume used the values held at that time.
     */
    @Subscribe
    public void onAppAuthEvent(AppAuthEvent event) {
        this.appId = event.appId;
        this.appAuth = event.appAuth;
        fetchDeals();
    }

    @Override
    public void onClick(View v) {

        // Ids not listed here are ignored; the two more links post a
        // ShowNavigationDrawerFragmentEvent with 3 for deals and 2 for stores, leaving the switch
        // to whichever bus subscriber handles it.
        switch (v.getId()) {
            case R.id.search_bar:
                Intent intent = new Intent(mActivity, GenericWebViewActivity.class);
                intent.putExtra("intentExtraWebview", "flagSearch");
                mActivity.startActivity(intent);
                break;
            case R.id.deals_more:
                Bus bus = AppController.getInstance().getBus();
                ShowNavigationDrawerFragmentEvent navigationDrawerFragmentEvent = new
                        ShowNavigationDrawerFragmentEvent(3);
                bus.post(navigationDrawerFragmentEvent);
                break;
            case R.id.stores_more:
                bus = AppController.getInstance().getBus();
                navigationDrawerFragmentEvent = new
                        ShowNavigationDrawerFragmentEvent(2);
                bus.post(navigationDrawerFragmentEvent);
                break;
            case R.id.banner_diwali:
                mActivity.startActivity(new Intent(mActivity, ReferralProgram.class));
                break;
        }
    }

    @Override
    public void onItemClick(View v, int position) {
        // Store taps: position indexes the current stores array, so it must lie within the array
        // the adapter was built from; the store's url and position go to WebViewActivity as
        // extras.
        String storeUrl = stores[position].getUrl();
        Intent intent = new Intent(v.getContext(), WebViewActivity.class);
        intent.putExtra("url", storeUrl);
        intent.putExtra("position", stores[position].getPosition());
        v.getContext().startActivity(intent);
    }

    @Override
    public void onItemClick(String storeUrl) {
        Intent intent = new Intent(homeFragment.getActivity(), WebViewActivity.class);
        intent.putExtra("url", storeUrl);
        homeFragment.getActivity().startActivity(intent);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Reposting on every settle keeps the rotation going and restarts the full 7000 ms wait
        // after each swipe or auto-advance.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            // Relies on handler and runnable having been set by a banner response.
            handler.postDelayed(runnable, BANNER_TIME_DELAY);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        // Any scrolling after the first callback cancels the pending advance, so a swipe in
        // progress is not interrupted; the idle state then reposts it.
        if(firstScroll) firstScroll = false;
        else handler.removeCallbacks(runnable);

    }

    @Override
    public void onPageSelected(int position) {

    }

    /**
     * Cancels banner, deals and stores requests, retries included, since all carry this tag, and
     * stops receiving AppAuthEvents.
     */
    void onPause() {
        AppController.getInstance().getRequestQueue().cancelAll(this);
        AppController.getInstance().getBus().unregister(this);
    }

    void onResume() {
        // Resetting both counters gives each resume a fresh set of MAX_TRIES attempts.
        bannerTries = dealsTries = 0;
        AppController.getInstance().getBus().register(this);
        // The pager must be looked up before fetchBanner, whose response writes to it.
        pager = (ViewPager) homeFragment.getView().findViewById(R.id.pager);
        pager.setOnPageChangeListener(this);
        fetchBanner();
        // fetchDeals skips when deals is cached, so the real adapter is rebuilt here from the
        // cached value.
        if (deals != null) {
            RecyclerView recyclerView = (RecyclerView) homeFragment.getView().findViewById(R.id.home_deals);
            recyclerView.setAdapter(new DealsAdapter(deals.getHotDeals(), 1, this, 6));
        }
    }

    /**
     * Must run after the fragment's view exists, since both setup helpers look views up in it;
     * stores must be prepared before the grid adapter reads them.
     */
    public void setup() {
        prepareStore();
        setUpRecyclerViewStores();
        setUpRecyclerViewDeals();
    }

    /**
     * Scroller that ignores any requested duration and always uses the one it was built with, so
     * banner page changes that go through startScroll take BANNER_TRANSITION_DELAY ms whether
     * swiped or automatic.
     */
    private class CustomScroller extends Scroller {

        private int mDuration;

        public CustomScroller(Context context, int mDuration) {
            super(context);
            this.mDuration = mDuration;
        }

        public CustomScroller(Context context, Interpolator interpolator, int mDuration) {
            super(context, interpolator);
            this.mDuration = mDuration;
        }

        public CustomScroller(Context context, Interpolator interpolator, boolean flywheel, int mDuration) {
            super(context, interpolator, flywheel);
            this.mDuration = mDuration;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }
    }

    /**
     * Handles the deals response: the body is parsed as a JSON array of Deals and only its first
     * element is kept.
     */
    private class DealsResponse implements Response.ErrorListener, Response.Listener {

        private final DealsAdapter.ViewHolder.OnItemClickListener onItemClickListener;

        public DealsResponse(DealsAdapter.ViewHolder.OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        private void setUpRecyclerView() {
            RecyclerView recyclerView = (RecyclerView) homeFragment.getView().findViewById(R.id.home_deals);
            recyclerView.setAdapter(new DealsAdapter(deals.getHotDeals(), 1, onItemClickListener, 6));
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Same counting as the banner: up to three requests per resume.
            if (++dealsTries < MAX_TRIES) fetchDeals();
        }

        @Override
        public void onResponse(Object response) {

            try {
                String body = (String) response;
                final Gson gson = new Gson();
                Deals[] data;
                data = gson.fromJson(body, Deals[].class);

                // A null or empty array leaves the previous deals and adapter untouched; a
                // malformed body is caught below with the same result.
                if (data != null && data.length > 0) {
                    deals = data[0];
                    setUpRecyclerView();
                }

            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Handles the stores response, replacing the built-in stores with the parsed array and
     * rebinding the grid.
     */
    private class StoresResponse implements Response.ErrorListener, Response.Listener {

        private final StoresAdapter.ViewHolder.OnItemClickListener onItemClickListener;

        public StoresResponse(StoresAdapter.ViewHolder.OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        private void hideProgressBar() {
            View view = homeFragment.getView().findViewById(R.id.home_stores_progress);
            view.setVisibility(View.GONE);
        }

        private void setUpRecyclerView() {
            RecyclerView recyclerView = (RecyclerView) homeFragment.getView().findViewById(R.id.home_stores);
            recyclerView.setAdapter(new StoresAdapter(stores, onItemClickListener, false, 6));
        }

        /**
         * Errors leave the progress bar and the current stores as they are.
         */
        @Override
        public void onErrorResponse(VolleyError error) {

        }

        @Override
        public void onResponse(Object response) {

            try {
                // The progress bar is hidden before parsing, so it goes away even when the body
                // fails to parse and the previous stores stay.
                hideProgressBar();
                String body = (String) response;
                Gson gson = AppController.getInstance().getGson();
                // Uses the app-wide Gson from AppController rather than a new instance as
                // DealsResponse does.
                stores = gson.fromJson(body, Store[].class);
                setUpRecyclerView();

            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }

        }

    }

}
