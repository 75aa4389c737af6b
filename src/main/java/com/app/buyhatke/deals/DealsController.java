/*
 * Owns the deals screen's tab pager and the fetch of deal data. setupTabs must run before a
 * response arrives, because onResponse finds the tab fragments through the pager. fetchDeals
 * queues a cached request only while no Deals is held, after a one-second delay. onResponse parses
 * the JSON array, keeps its first element and pushes it to the all-category, top and hot tabs.
 * onPause cancels requests carrying this controller's tag.
 */
package com.app.buyhatke.deals;

import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.buyhatke.R;
import com.app.buyhatke.models.Deals;
import com.app.buyhatke.utils.AppController;
import com.app.buyhatke.utils.volley.CustomStringRequest;
import com.google.gson.Gson;

public class DealsController implements Response.ErrorListener, Response.Listener {

    /**
     * Cache lifetimes for CustomStringRequest, in milliseconds: 120000 is two minutes and 60000 is
     * one.
     */
    private static final long cacheExpired = 120000;
    private static final long cacheHitButRefreshed = 60000;
    private static final String TAG = DealsController.class.getSimpleName();
    private static final String DEAL_URL = "https://compare.deals.example/dealsAPI/homePage2.php";

    private DealsFragment parentFragment;
    private final View rootView;
    private Deals deals;
    private TabPagerAdapter adapter;
    private ViewPager pager;
    private int currentTab;

    public DealsController(View rootView, int currentTab, DealsFragment parentFragment) {
        this.rootView = rootView;
        this.parentFragment = parentFragment;
        this.currentTab = currentTab;
    }

    /**
     * Null until the first successful response; the tabs read it to choose between data and
     * placeholders.
     */
    Deals getDeals() {
        return deals;
    }

    void fetchDeals() {
        if (deals == null) {
            final CustomStringRequest req = new CustomStringRequest(DEAL_URL, this, this, cacheHitButRefreshed, cacheExpired);
            // Tagging with this lets onPause cancel exactly this controller's requests.
            req.setTag(this);
            // Allows 20 seconds per attempt, with Volley's default retry count and backoff.
            req.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            final Handler handler = new Handler();
            // Calls made before any response each schedule another request, since deals is still
            // null.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppController.getInstance().getRequestQueue().add(req);
                }
            }, 1000);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }

    @Override
    public void onResponse(Object response) {
        String responseString = (String) response;
        Gson gson = new Gson();
        // The body must be a JSON array with at least one element; only element 0 is kept.
        deals = gson.fromJson(responseString, Deals[].class)[0];
        try {
            // Pages 0, 1 and 2 are cast to these three tab types, so TabPagerAdapter must order
            // them this way.
            AllCategoryTab allCategoryTab = (AllCategoryTab) pager.getAdapter().instantiateItem(pager, 0);
            allCategoryTab.refreshAllCategoryTab(deals);
            TopDealsTab topDealsTab = (TopDealsTab) pager.getAdapter().instantiateItem(pager, 1);
            topDealsTab.refreshTopDealsTab(deals);
            HotDealsTab hotDealsTab = (HotDealsTab) pager.getAdapter().instantiateItem(pager, 2);
            hotDealsTab.refreshHotDealsTab(deals);
        } catch (Exception e) {

        }
    }

    public void onPause() {
        AppController.getInstance().getRequestQueue().cancelAll(this);
    }

    public void setupTabs() {
        final TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.deal_tabs);
        tabLayout.setVisibility(View.VISIBLE);
        pager = (ViewPager) rootView.findViewById(R.id.deal_pager);
        adapter = new TabPagerAdapter(parentFragment.getChildFragmentManager(), parentFragment);
        // Keeps two pages on either side alive, so all three tabs stay instantiated and can be
        // refreshed together.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(adapter);
        tabLayout.setupWithViewPager(pager);
        pager.setCurrentItem(currentTab);
    }
}
