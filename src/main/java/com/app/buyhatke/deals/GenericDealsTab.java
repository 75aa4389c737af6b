/*
 * Shows one list of deals, top or hot, chosen by a type fixed at construction, and reports views
 * and clicks to a tracking endpoint. newInstance stores the parent fragment and the type.
 * onCreateView pulls the Deals model from the parent's deals controller and builds a DealsAdapter
 * for the chosen list, and the adapter calls back onItemClick when a row is tapped. Each category
 * view and each item click is sent as a form POST through the shared Volley queue. A click then
 * opens the tapped link in WebViewActivity through a tracking navigation URL.
 */
package com.app.buyhatke.deals;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.buyhatke.HatkeSharedPrefManager;
import com.app.buyhatke.R;
import com.app.buyhatke.models.Deals;
import com.app.buyhatke.utils.AppController;
import com.app.buyhatke.utils.AppLogEvents;
import com.app.buyhatke.utils.Constants;
import com.app.buyhatke.utils.DividerItemDecoration;
import com.app.buyhatke.webview.WebViewActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class GenericDealsTab extends Fragment implements DealsAdapter.ViewHolder.OnItemClickListener {
    /**
     * Selects which list onCreateView shows; only TopDeals and HotDeals get data and a view event.
     */
    private Constants.DealsTabType type;
    /**
     * Kept across view recreations, so if the parent lookup fails the previous Deals value is
     * reused.
     */
    private Deals deals;
    /**
     * Set only by init; onCreateView uses it as the context for the layout manager and divider.
     */
    DealsFragment parentFragment;

    /**
     * Android recreates fragments through this public no-argument constructor, which leaves every
     * field unset.
     */
    public GenericDealsTab() {
    }

    /**
     * Logs a DEAL_CATEGORY_VIEWED event for cat as a form-encoded POST; the response is only
     * written to logcat.
     */
    private void dealCategoryView(final String cat){
        // The timestamp is fixed when the request is built, so a retry sends the same date.
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale, and the device's
        // default time zone applies.
        String cDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
                .format(new Date());
        String url = "https://tracking.dealapp.example/universalLog/";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        Log.d("serverresp", "" + response.toString());
                    }
                },
                new Response.ErrorListener() {
                    // Failures are dropped without logging or any notice to the user.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        ) {
            // Volley calls this when sending and form-encodes the map into the POST body.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", AppLogEvents.LOG_TYPE);
                params.put("action", "DEAL_CATEGORY_VIEWED");
                params.put("value", cat);
                params.put("platform", "main_app");
                params.put("client_id", AppController.getInstance().getAndroidId());
                params.put("date", cDateTime);
                return params;
            }
        };
        // Tagging with this fragment lets the queue cancel these requests together through
        // cancelAll(tag).
        postRequest.setTag(this);
        // 20 s timeout with one retry; Volley adds timeout × 1.0 per retry, so the retry waits 40
        // s.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        AppController.getInstance().getRequestQueue().add(postRequest);
    }
    /**
     * Same POST as dealCategoryView but with action DEAL_ITEM_CLICK and the raw, unencoded link as
     * the value.
     */
    private void dealClick(final String link){
        String cDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
                .format(new Date());

        Log.d("dealitemclick",link);
        String url = "https://tracking.dealapp.example/universalLog/";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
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
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", AppLogEvents.LOG_TYPE);
                params.put("action", "DEAL_ITEM_CLICK");
                params.put("value", link);
                params.put("platform", "main_app");
                params.put("client_id", AppController.getInstance().getAndroidId());
                params.put("date", cDateTime);
                return params;
            }
        };
        postRequest.setTag(this);
        postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        AppController.getInstance().getRequestQueue().add(postRequest);
    }

    /**
     * Fields are set directly rather than through an arguments Bundle, so they are not restored
     * when the system recreates the fragment.
     */
    private void init(DealsFragment parentFragment, Constants.DealsTabType type) {
        this.parentFragment = parentFragment;
        this.type = type;
    }

    public static GenericDealsTab newInstance(DealsFragment parentFragment, Constants.DealsTabType type) {
        GenericDealsTab dealsTabFragment = new GenericDealsTab();
        dealsTabFragment.init(parentFragment, type);
        return dealsTabFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast and chained calls throw NullPointerException if the parent or its controller is
        // missing, and the catch leaves deals unchanged.
        try {
            deals = ((DealsFragment) getParentFragment()).getDealsController().getDeals();
        } catch (NullPointerException e) {
            // parent fragment or its deals controller not available yet
        }

        RecyclerView view = (RecyclerView) inflater.inflate(R.layout.fragment_deals_tab, container, false);
        // Both lists must be present even though only one is shown; otherwise the RecyclerView is
        // returned with no layout manager or adapter.
        if (deals != null && deals.getHotDeals() != null && deals.getTopDeals() != null) {
            DealsAdapter adapter = null;
            String dealTabCat = "";
            switch (type) {
                case TopDeals:
                    adapter = new DealsAdapter(deals.getTopDeals(),this);
                    dealTabCat="TOP DEALS";
                    dealCategoryView(dealTabCat);
                    break;
                case HotDeals:
                    adapter = new DealsAdapter(deals.getHotDeals(),this);
                    dealTabCat="HOT DEALS";
                    dealCategoryView(dealTabCat);
                    break;
                // Any other type gets an empty adapter and sends no view event.
                default:
                    adapter = new DealsAdapter();
                    break;
            }
            // Uses the parent stored by init, not the one looked up above.
            view.setLayoutManager(new LinearLayoutManager(parentFragment.getActivity()));
            view.addItemDecoration(new DividerItemDecoration(parentFragment.getActivity(), DividerItemDecoration.VERTICAL_LIST));
            view.setAdapter(adapter);
        }
        return view;
    }

    @Override
    public void onItemClick(String link) {
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                // link is appended URL-encoded; source is "dealzone_" followed by the stored app
                // id.
                intent.putExtra("url", "https://tracking.dealapp.example/Navigation/?link=" + Uri.encode(link) +
                        "&source=dealzone_" + HatkeSharedPrefManager.getInstance(getContext()).getAppId()
                );
        // The click is queued, with the raw link, before the WebView opens.
        dealClick(link);
        // Needs the fragment to be attached, because getActivity() is used directly.
        getActivity().startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
