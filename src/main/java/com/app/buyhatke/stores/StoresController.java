/*
 * Loads the store list for a fragment and shows it as a three-column grid. fetchStores queues a
 * cached request and shows a progress bar. On success, onResponse hides the bar, parses the JSON
 * into Store objects and builds the adapter; onErrorResponse only hides the bar. A tap on a store
 * logs its position to a logging endpoint, records its URL for producePageLoadEvent and opens
 * WebViewActivity. Every request here is tagged with this controller, so onPause cancels whatever
 * is still pending.
 */
package com.app.buyhatke.stores;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.buyhatke.R;
import com.app.buyhatke.models.Store;
import com.app.buyhatke.utils.AppController;
import com.app.buyhatke.utils.AppLogEvents;
import com.app.buyhatke.utils.otto.PageLoadEvent;
import com.app.buyhatke.utils.volley.CustomStringRequest;
import com.app.buyhatke.webview.WebViewActivity;
import com.google.gson.Gson;
import com.squareup.otto.Produce;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class StoresController implements Response.ErrorListener,
        Response.Listener, StoresAdapter.ViewHolder.OnItemClickListener {

    private static final String TAG = StoresController.class.getSimpleName();
    /**
     * 1000*60*60*24 is the number of milliseconds in a day (86,400,000). That makes this value
     * 172,800,000 and the next one 86,400,000. Both fit in an int, so the int product does not
     * overflow before it is widened to long.
     */
    private static final long cacheExpired = 1000 * 60 * 60 * 24 * 2;
    private static final long cacheHitButRefreshed = 1000 * 60 * 60 * 24;
    private static final String url = "https://api.shopapp.example/application/browseHome.php?platform=win&app_id=APP_ID_PLACEHOLDER&app_auth=APP_AUTH_PLACEHOLDER";
    private StoresFragment fragment;
    private Store[] stores;
    private String pageUrl;


    StoresController(StoresFragment fragment) {
        this.fragment = fragment;
    }

    private void hideProgressBar() {
        // getView() returns null once the fragment's view is gone. Volley does not deliver
        // callbacks for requests that onPause has cancelled, so this method is not reached from
        // them after a pause.
        View view = fragment.getView();
        view.findViewById(R.id.stores_progress_bar).setVisibility(View.GONE);
    }

    private void setUpRecyclerView() {
        View view = fragment.getView();

        RecyclerView storesRecyclerView = (RecyclerView) view.findViewById(R.id.stores);
        storesRecyclerView.setVisibility(View.VISIBLE);

        GridLayoutManager gridLayoutManager =
                new GridLayoutManager(fragment.getActivity(), 3);
        storesRecyclerView.setLayoutManager(gridLayoutManager);

        // Each response sets a fresh adapter over the newly parsed array, with this controller as
        // its click listener.
        storesRecyclerView.setAdapter(new StoresAdapter(this.stores, this));
    }

    private void showProgressBar() {
        View view = fragment.getView();
        view.findViewById(R.id.stores_progress_bar).setVisibility(View.VISIBLE);
    }
    private void storeClicked(final String storePosition){

        // The time is taken at click time and captured as final, because getParams runs later on
        // Volley's thread. Locale.ENGLISH keeps the digits ASCII.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        final String cDateTime = sdf.format(new Date());

        Log.d("queryitemclick", storePosition);

        StringRequest request = new StringRequest(Request.Method.POST, "https://log.shopapp.example/universalLog/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("serverresp", "" + response.toString());

                    }
                },
                new Response.ErrorListener() {
                    // Errors are ignored, so a failed log has no effect on opening the page.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("type", AppLogEvents.LOG_TYPE);
                params.put("action", "HOME_STORE_POSITION_CLICKED");
                params.put("value",storePosition);
                params.put("platform", "main_app");
                params.put("client_id",AppController.getInstance().getAndroidId());
                params.put("date",cDateTime);

                return params;
            }

        };

        // Tagged with this controller, so onPause's cancelAll also drops this request if it is
        // still queued.
        request.setTag(this);
        // The first attempt times out after 20000 ms and one retry is allowed. On a retry Volley
        // adds the timeout times the 1.0 multiplier, so the retry waits up to 40000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                1,
                1.0f));

        AppController.getInstance().getRequestQueue().add(request);

    }


    void fetchStores() {
        CustomStringRequest request = new CustomStringRequest(url, this, this,
                cacheHitButRefreshed, cacheExpired);
        request.setTag(this);
        request.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                1,
                1.0f));

        AppController.getInstance().getRequestQueue().add(request);
        // The bar is shown after the request is queued. Volley posts responses to the main thread,
        // so even a cached reply cannot hide the bar before this line runs.
        showProgressBar();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        hideProgressBar();
    }

    @Override
    public void onItemClick(View view, int position) {

        // stores is set, because the adapter only exists after onResponse. The adapter passes no
        // position of -1; a null store position throws here.
        storeClicked(stores[position].getPosition().toString());
        // Kept so producePageLoadEvent can report the page opened last.
        pageUrl = stores[position].getUrl();
        Intent intent = new Intent(view.getContext(), WebViewActivity.class);
        intent.putExtra("url", pageUrl);
        intent.putExtra("position", stores[position].getPosition());
        view.getContext().startActivity(intent);

    }

    void onPause() {
        AppController.getInstance().getRequestQueue().cancelAll(this);
    }

    @Override
    public void onResponse(Object response) {
        hideProgressBar();
        // The listener is raw, so the body arrives as an Object and is cast to String. Gson throws
        // JsonSyntaxException if the body is not a JSON array of stores.
        String res = (String) response;
        Gson gson = new Gson();
        stores = gson.fromJson(res, Store[].class);
        setUpRecyclerView();
    }

    void onResume() {

    }

    /**
     * Otto calls this to give the latest PageLoadEvent to a subscriber that registers on a bus
     * this controller is registered with. Before any tap, pageUrl is null.
     */
    @Produce
    public PageLoadEvent producePageLoadEvent() {
        return new PageLoadEvent(pageUrl);
    }
}
