/*
 * Loads the coupon category list from a JSON endpoint, parses it with Gson into CouponCategory
 * objects and shows them in the fragment's RecyclerView as a two-column grid.
 * fetchStoreForCouponCategories queues the request and shows the spinner. The request later ends
 * in onResponse or onErrorResponse, and both hide the spinner. couponCategories is set in
 * onResponse and read by onItemClick, so a tap can only follow a successful parse. A tap sends a
 * click log POST and opens CouponStoreFragment for the category's link. Every request carries this
 * controller as its tag, so onPause cancels the fetch and any pending logs together.
 */
package com.app.buyhatke.coupons;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.buyhatke.MainActivity;
import com.app.buyhatke.R;
import com.app.buyhatke.models.CouponCategory;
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

public class CouponCategoryController implements Response.ErrorListener, Response.Listener, CouponCategoryAdapter.ViewHolder.OnItemClickListener{


    private static final String TAG = "CouponCatController";
    /**
     * Null until onResponse parses a body. It is the same array the adapter shows, so adapter
     * positions index it directly.
     */
    private CouponCategory[] couponCategories;
    private CouponsFragment couponsFragment;
    private static final String url = "https://coupons.shopdeals.example/PickCoupon/FreshCoupon/catIdNameAPI.php";


    /**
     * Durations of two minutes and one minute in milliseconds, passed to CustomStringRequest in
     * the order (cacheHitButRefreshed, cacheExpired).
     */
    private static final long cacheExpired = 2 * DateUtils.MINUTE_IN_MILLIS;
    private static final long cacheHitButRefreshed = 1 * DateUtils.MINUTE_IN_MILLIS;

    public CouponCategoryController(CouponsFragment couponsFragment){
        this.couponsFragment = couponsFragment;
    }

    /**
     * Exceptions are swallowed because getView() returns null once the fragment's view is gone,
     * and a late response must not crash.
     */
    private void hideProgressBar(){
        try{
            View v = couponsFragment.getView().findViewById(R.id.coupons_stores_progress_bar);
            v.setVisibility(View.GONE);
        }catch (Exception e){

        }

    }

    /**
     * Has no guard, so it throws if called while the fragment has no view.
     * fetchStoreForCouponCategories must run only while the view exists.
     */
    private void showProgressBar(){
        View v = couponsFragment.getView().findViewById(R.id.coupons_stores_progress_bar);
        v.setVisibility(View.VISIBLE);
    }


    /**
     * Builds a new adapter over the current couponCategories on each successful response. Any
     * failure, such as a missing view, is swallowed and leaves the grid as it was.
     */
    private void setupRecyclerView(){
        try{
            RecyclerView recyclerView = (RecyclerView) couponsFragment.getView().findViewById(R.id.coupons_stores);
            View v = couponsFragment.getView().findViewById(R.id.coupons_stores_progress_bar);
            v.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(couponsFragment.getActivity(), 2);
            recyclerView.setLayoutManager(gridLayoutManager);
            // Add adapter to recycler view
            CouponCategoryAdapter mAdapter = new CouponCategoryAdapter(couponCategories, this);
            recyclerView.setAdapter(mAdapter);
        }catch (Exception e){

        }

    }

    void fetchStoreForCouponCategories(){
        // This controller serves as both the success listener and the error listener.
        CustomStringRequest stringRequest = new CustomStringRequest(url, this, this, cacheHitButRefreshed, cacheExpired);
        stringRequest.setTag(this);
        // A 20000 ms timeout with one retry and a backoff multiplier of 1. Volley grows the
        // timeout by timeout times multiplier, so the retry waits 40000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,1,1));
        AppController.getInstance().getRequestQueue().add(stringRequest);
        // Volley delivers results on the main thread after this call returns, so the callbacks
        // that hide the spinner always run after it is shown.
        showProgressBar();
    }



    private void couponCategoryClickLog(final String cat_id) {

        // The timestamp uses the device's local time zone. Locale.ENGLISH keeps the digits ASCII.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        final String cDateTime = sdf.format(new Date());

        // Sends a form POST whose fields come from getParams. The reply is only logged, and errors
        // are ignored.
        StringRequest myReq = new StringRequest(Request.Method.POST,
                "https://tracking.shopdeals.example/universalLog/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                            Log.d("serverresp",""+response.toString());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("type", AppLogEvents.LOG_TYPE);
                params.put("action", "COUPON_CATEGORY_CLICK");
                params.put("value", cat_id);
                params.put("platform","main_app");
                // Identifies the device through the id AppController supplies.
                params.put("client_id", AppController.getInstance().getAndroidId());
                params.put("date",cDateTime);
                return params;
            }
        };
        // Shares the controller's tag, so onPause also cancels a click log that has not been sent
        // yet.
        myReq.setTag(this);
        myReq.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1));
        AppController.getInstance().getRequestQueue().add(myReq);

    }



    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e(TAG,""+error.getMessage());
        hideProgressBar();
    }

    @Override
    public void onItemClick(View view, int pos) {
        // pos is an adapter position, and the adapter was built on this same array, so the index
        // matches the tapped cell.
        String urlString = couponCategories[pos].getLink();
        String catid = couponCategories[pos].getCat_id();
        // The cast throws unless the host activity is MainActivity.
        MainActivity mainActivity = (MainActivity) couponsFragment.getActivity();
        couponCategoryClickLog(catid);
        // Replacing the content fragment and adding the change to the back stack lets Back return
        // to the category grid.
        mainActivity.getSupportFragmentManager().beginTransaction().
                replace(R.id.content_fragment, CouponStoreFragment.newInstance(urlString), "StoreWiseCoupons")
                .addToBackStack("StoreWiseCoupons").commit();
    }

    public void onPause(){
        AppController.getInstance().getRequestQueue().cancelAll(this);
    }

    /**
     * The listener is implemented as the raw Response.Listener type, so the body arrives as Object
     * and is cast back to String.
     */
    @Override
    public void onResponse(Object response) {

        try{
            String responseString = (String) response;
            // A null result, as Gson gives for an empty body, leaves the grid hidden and only
            // removes the spinner.
            couponCategories = new Gson().fromJson(responseString,CouponCategory[].class);
            hideProgressBar();
            if(couponCategories != null)
            setupRecyclerView();
        }catch (JsonSyntaxException e){
            Log.e(TAG,"Something is screwed up:"+e.getMessage());
            hideProgressBar();
        }

    }
}
