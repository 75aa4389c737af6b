/*
 * Shows one store's coupons and offers in two swipeable tabs. The store position from newInstance
 * is appended to the coupon API url. Each onResume requests the store's JSON array and splits the
 * entries into coupon and deal index lists by their coupon field. If the fragment is still added,
 * it then builds a CouponTab and a DealsTab over the same array and links them through a ViewPager
 * to a TabLayout. The spinner shown in onCreateView is hidden either by setUpTabs or by the
 * request's error listener.
 */
package com.app.buyhatke.coupons;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.app.buyhatke.R;
import com.app.buyhatke.utils.AppController;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;

public class StoreWiseCouponFragment extends Fragment {
    private static String REQUEST_TAG = "CouponDetail";
    private static String TAG = "BUYHATKE";
    /**
     * The base url ends in "position=", and init appends the store position, e.g. "12" gives a url
     * ending in position=12.
     */
    private String url = "https://coupons.dealfinder.example/PickCoupon/FreshCoupon/siteCpnAPI.php?position=";
    private String position;
    private JSONArray coupons;
    private CouponTab couponTab;
    private DealsTab dealsTab;
    private TabLayout tabs;
    private ViewPager pager;
    private TabPagerAdapter adapter;
    private View progressBar;
    private View rootView;
    private TextView txtError;
    private TextView txtDealError;
    private String siteName;
    private LinkedList<Integer> couponIndex = new LinkedList();
    /**
     * Both lists hold indexes into coupons and are refilled on every response. DealsTab keeps a
     * reference to dealIndex itself, not a copy.
     */
    private LinkedList<Integer> dealIndex = new LinkedList<>();

    public StoreWiseCouponFragment() {
    }

    /**
     * Function to fetch all the coupons from the server using GET.
     * On receiving a response, will call setUpTabs() if the fragment is still added
     */
    private void fetchCouponsForSite() {
        Log.d("couponsurl",url);
        JsonArrayRequest objectRequest = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // The whole array is kept, and the two index lists only record which
                        // entries belong to which tab.
                        coupons = response;
                        int length, i;

                        // The lists are cleared first because onResume refetches on every resume,
                        // and appending again would duplicate rows.
                        dealIndex.clear();
                        couponIndex.clear();

                        try {
                            length = coupons.length();
                            for (i = 0; i < length; i++) {
                                // An entry whose coupon field equals "none" in any letter case
                                // goes to dealIndex for the Offers tab, and any other value goes
                                // to couponIndex. E.g. [{coupon:"SAVE10"},{coupon:"NONE"}] gives
                                // couponIndex [0] and dealIndex [1].
                                if (coupons.getJSONObject(i).getString("coupon").equalsIgnoreCase("none"))
                                    dealIndex.add(i);
                                else
                                    couponIndex.add(i);
                            }
                        } catch (JSONException je) {
                            je.printStackTrace();
                        }
                        // The response can arrive after the user has left. setUpTabs needs the
                        // activity, the root view and the child fragment manager, so it runs only
                        // while the fragment is added.
                        if(isAdded())
                            setUpTabs();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
            }
        });

        objectRequest.setRetryPolicy(new
                DefaultRetryPolicy(100 * 1000, 1, 1.0f));
        objectRequest.setTag(this);
        AppController.getInstance().getRequestQueue().add(objectRequest);
    }

    /**
     * Returns StoreWiseCouponFragment.
     *
     * @param position is the position of the site
     * @return a new StoreWiseCouponFragment for the site
     */
    public static StoreWiseCouponFragment newInstance(String position, String siteName) {
        StoreWiseCouponFragment fragment = new StoreWiseCouponFragment();
        fragment.init(position, siteName);
        Bundle args = new Bundle();
        args.putString("position", position);
        args.putString("siteName", siteName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets up the TabLayout
     */
    private void setUpTabs() {
        // Fresh tab fragments and a fresh adapter are built on each call, so a refetch on resume
        // replaces the previous pages.
        FragmentActivity context = getActivity();
        couponTab = CouponTab.newInstance(coupons, couponIndex, siteName);
        AlertDialog.Builder progressDialog = new AlertDialog.Builder(context);

        AlertDialog.Builder dealsDialog = new AlertDialog.Builder(context);

        dealsTab = DealsTab.newInstance(coupons, dealIndex, siteName);

        tabs = (TabLayout) rootView.findViewById(R.id.tabs);
        tabs.setVisibility(View.VISIBLE);

        pager = (ViewPager) rootView.findViewById(R.id.pager);
        // The child fragment manager nests the tab fragments under this fragment, so they live and
        // die with it.
        adapter = new TabPagerAdapter(getChildFragmentManager());

        pager.setVisibility(View.VISIBLE);
        pager.setAdapter(adapter);
        // setupWithViewPager creates one tab per page and takes each label from getPageTitle.
        tabs.setupWithViewPager(pager);

        // A failed request hides the progress bar in its error listener.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Each call appends position to url again, so call this once: right after construction, or
     * from the arguments in onCreate when the system has recreated the fragment.
     */
    public void init(String position, String siteName) {
        this.position = position;
        this.siteName = siteName;
        this.url = this.url + this.position;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a fragment recreated by the system reaches here with position null, so the url
        // receives the position exactly once on either path.
        if (position == null)
            init(getArguments().getString("position"), getArguments().getString("siteName"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_coupon_site, container, false);
        progressBar = rootView.findViewById(R.id.fetch_coupon_progress_bar);
        progressBar.setVisibility(View.VISIBLE);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching here instead of in onCreate means every return to the screen reloads the
        // coupons and rebuilds the tabs.
        fetchCouponsForSite();
        Tracker mTracker;
        AppController application = (AppController) getActivity().getApplication();
        mTracker = application.getTracker(AppController.TrackerName.APP_TRACKER);
        mTracker.setScreenName(this.getClass().getSimpleName());
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private class TabPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Index 0 is the coupons tab and index 1 the deals tab, and getItem follows the same
         * order.
         */
        private final String[] TITLES = {"Coupons", "Offers"};

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return couponTab;
                case 1:
                    return dealsTab;
                default:
                    // Out-of-range positions fall back to the coupons tab, though with getCount at
                    // 2 the pager asks only for 0 and 1.
                    return couponTab;
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // Reports every page as changed, so on notifyDataSetChanged the pager destroys and
            // re-creates its pages instead of keeping old tab fragments.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }
    }
}
