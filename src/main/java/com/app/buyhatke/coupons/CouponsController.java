/*
 * Loads the list of coupon stores, shows it as a two-column grid, and opens a store's coupons when
 * one is tapped. fetchStoreForCoupons queues the store request. onResponse parses the JSON into
 * couponStores and calls setupRecyclerView, which calls getAllSites last to fetch each site's name
 * and image. The adapter is built only when that second response arrives, from both couponStores
 * and siteList, so clicks come only after both are loaded. onItemClick logs the click and swaps in
 * StoreWiseCouponFragment, and onPause cancels queued requests tagged with this controller.
 */
package com.app.buyhatke.coupons;

import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.app.buyhatke.MainActivity;
import com.app.buyhatke.R;
import com.app.buyhatke.models.CouponStore;
import com.app.buyhatke.utils.AppController;
import com.app.buyhatke.utils.AppLogEvents;
import com.app.buyhatke.utils.volley.CustomStringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class CouponsController implements Response.ErrorListener, Response.Listener
        , CouponStoresAdapter.ViewHolder.OnItemClickListener {

    private static final String TAG = "CouponsController";
    private static final long cacheHitButRefreshed = 60 * 1000; // 1 minutes in milli seconds
    private static final long cacheExpired = 120 * 1000; // 2 minutes in milli seconds
    private static String url = null;
    private CouponStoreFragment couponsFragment;
    private CouponStore[] couponStores;
    private String link;
    private RecyclerView stores;
    private HashMap<Integer, String> listSite = new HashMap<>();
    /**
     * Keyed by the numeric site position, e.g. 12, with the value {name, image url}. getAllSites
     * fills it, the adapter receives it, and onItemClick reads the name from slot 0.
     */
    private HashMap<Integer, String[]> siteList = new HashMap<>();

    public CouponsController(CouponStoreFragment couponsFragment) {
        this.couponsFragment = couponsFragment;
    }

    /**
     * Posts a COUPON_STORE_CLICK event as form parameters. cDateTime is formatted before the
     * request is queued, so the logged time is the click time and not the send time.
     * Locale.ENGLISH keeps the digits in ASCII.
     */
    private void couponClickLog(final String id) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        final String cDateTime = sdf.format(new Date());

        String url = "https://tracking.dealfinder.example/universalLog/";
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("serverresp", "" + response.toString());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        ) {

            // Volley calls getParams when it builds the POST body, so the client id is read at
            // send time and the other values come from the captured finals.
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", AppLogEvents.LOG_TYPE);
                params.put("action", "COUPON_STORE_CLICK");
                params.put("webPos", id);
                params.put("platform", "main_app");
                params.put("client_id", AppController.getInstance().getAndroidId());
                params.put("date", cDateTime);
                return params;
            }
        };
        // Tagging with the controller lets onPause drop this log if it has not been sent yet.
        stringRequest.setTag(this);
        // Sets a 20 s initial timeout, one retry and a backoff multiplier of 1.0.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
        AppController.getInstance().getRequestQueue().add(stringRequest);
    }

    private void hideProgressBar() {
        View progressBar = couponsFragment.getView().findViewById(R.id.coupons_stores_progress_bar);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Runs after the store list has been parsed. It shows the grid in place of the spinner, then
     * starts the site-list request whose response attaches the adapter. If the fragment has no
     * view, getView() returns null and the resulting NullPointerException is caught in onResponse.
     */
    private void setupRecyclerView() {
        stores = (RecyclerView) couponsFragment.getView().findViewById(R.id.coupons_stores);
        View progressBar = couponsFragment.getView().findViewById(R.id.coupons_stores_progress_bar);
        progressBar.setVisibility(View.GONE);
        stores.setVisibility(View.VISIBLE);
        GridLayoutManager layoutManager = new GridLayoutManager(couponsFragment.getActivity(), 2);
        stores.setLayoutManager(layoutManager);
        MainActivity mainActivity = (MainActivity) couponsFragment.getActivity();
        MainActivity.setCouponStore("fragment1");
        getAllSites();

    }

    private void showProgressBar() {
        View progressBar = couponsFragment.getView().findViewById(R.id.coupons_stores_progress_bar);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Entry point for loading the grid. It registers this controller as both the response and the
     * error listener. The spinner call is wrapped because the fragment may not have a view at this
     * moment.
     */
    void fetchStoreForCoupons(String url) {
        // The two limits are handed to CustomStringRequest as 60,000 ms and 120,000 ms.
        CustomStringRequest stringRequest = new CustomStringRequest(url, this, this,
                cacheHitButRefreshed, cacheExpired);
        stringRequest.setTag(this);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
        AppController.getInstance().getRequestQueue().add(stringRequest);
        try {
            showProgressBar();
        } catch (NullPointerException npe) {
        }
    }

    /**
     * Fetches the position, name and image of every site. It must run after couponStores is set,
     * because the adapter built in the response reads couponStores, and setupRecyclerView meets
     * that by calling it last.
     */
    public void getAllSites() {
        String URL_SITELIST = "https://dealfinder.example/siteAPI.php";
        JsonArrayRequest objectRequest = new JsonArrayRequest(URL_SITELIST,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            int length = response.length();
                            for (int i = 0; i < length; i++) {
                                int position = Integer.parseInt(response.
                                        getJSONObject(i).getString("position"));
                                String url = response.
                                        getJSONObject(i).getString("image");
                                String name = response.
                                        getJSONObject(i).getString("name");
                                String[] info = new String[2];
                                info[0] = name;
                                info[1] = url;
                                // If a position repeats, the later entry overwrites the earlier
                                // one, so the last one in the array wins.
                                siteList.put(position, info);
                            }
                            CouponStoresAdapter adapter = new
                                    CouponStoresAdapter(couponStores, CouponsController.this, siteList);
                            stores.setAdapter(adapter);
                            try {
                                hideProgressBar();
                            } catch (Exception e) {
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // Sets a 100 s initial timeout with one retry. This request gets no tag, so
        // cancelAll(this) in onPause does not remove it.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(100 * 1000, 1, 1.0f));
        AppController.getInstance().getRequestQueue().add(objectRequest);
    }

    /**
     * Receives failures of the store-list request only, since the other requests have their own
     * error listeners. It hides the spinner so the screen does not stay in its loading state.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e(TAG, "Network request error" + error.getMessage());
        try {
            hideProgressBar();
        } catch (Exception e) {
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // The adapter position indexes couponStores. That store's position string, e.g. "12", is
        // parsed to 12 as the siteList key, and the raw string is passed on as webPos to the log
        // and to the next fragment.
        String webPos = couponStores[position].getPosition();
        int index = Integer.parseInt(webPos);
        String siteName = siteList.get(index)[0];
        MainActivity mainActivity = (MainActivity) couponsFragment.getActivity();

        couponClickLog(webPos);

        // Using replace together with addToBackStack lets Back return to the store grid.
        FragmentTransaction fragmentTransaction = mainActivity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content_fragment, StoreWiseCouponFragment.
                newInstance(webPos, siteName), "StoreWiseCoupons").addToBackStack("StoreWiseCoupons").commit();
    }

    /**
     * Cancels pending requests tagged with this controller, namely the store fetch and any click
     * logs. Volley then delivers none of their responses to a paused screen.
     */
    public void onPause() {
        AppController.getInstance().getRequestQueue().cancelAll(this);
    }

    /**
     * The store list arrives as a plain Object from CustomStringRequest, is cast to String, and
     * Gson maps it to a CouponStore array. Malformed JSON throws before the assignment, so the
     * previous couponStores and the screen stay as they were.
     */
    @Override
    public void onResponse(Object response) {
        try {
            String responseString = (String) response;
            Log.d(TAG, "" + responseString);
            couponStores = new Gson().fromJson(responseString, CouponStore[].class);

            try {
                setupRecyclerView();
            } catch (NullPointerException npe) {
            }
        } catch (JsonSyntaxException ex) {
            Log.e(TAG, "Something is screwed up:" + ex.getMessage());
        }
    }

}
