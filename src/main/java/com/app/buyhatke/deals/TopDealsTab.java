/*
 * Shows the top deals list from the parent DealsFragment, mirroring HotDealsTab with the top list
 * and a TOP DEALS category log. onCreateView looks the parent up and uses its deals controller's
 * Deals to build a DealsAdapter, or a placeholder adapter. It logs the view only when Deals exist.
 * Taps reach onItemClick, which logs through HotDealsTab.dealClick and opens the link in
 * WebViewActivity. refreshTopDealsTab swaps in a new adapter for fresh Deals.
 */
package com.app.buyhatke.deals;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.app.buyhatke.utils.DividerItemDecoration;
import com.app.buyhatke.webview.WebViewActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TopDealsTab extends Fragment implements DealsAdapter.ViewHolder.OnItemClickListener{
    /**
     * Overwritten by getParentFragment() in each onCreateView.
     */
    private DealsFragment parentFragment;
    private Deals deals;
    private DealsAdapter adapter;
    /**
     * Null until onCreateView runs; refreshTopDealsTab depends on it.
     */
    private RecyclerView recyclerView;

    /**
     * Same DEAL_CATEGORY_VIEWED POST as in HotDealsTab: one retry after a 20 s timeout, and errors
     * are dropped.
     */
    private void dealCategoryView(final String cat){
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
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        ) {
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
        // The tag allows this fragment's requests to be cancelled with cancelAll(this).
        postRequest.setTag(this);
        postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        AppController.getInstance().getRequestQueue().add(postRequest);
    }

    /**
     * Public no-argument constructor needed for system recreation; every field starts null.
     */
    public TopDealsTab(){

    }
    public static TopDealsTab newInstance(DealsFragment parentFragment){
        TopDealsTab topDealsTab = new TopDealsTab();
        // Stored directly; onCreateView reads the parent again for a system-recreated instance.
        topDealsTab.parentFragment = parentFragment;
        return topDealsTab;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        recyclerView = (RecyclerView)inflater.inflate(R.layout.fragment_deals_tab, container, false);
        parentFragment = (DealsFragment) getParentFragment();
        // No parent means an empty RecyclerView without a layout manager or adapter.
        if(parentFragment != null) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(parentFragment.getActivity());
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.addItemDecoration(new DividerItemDecoration(parentFragment.getActivity(), DividerItemDecoration.VERTICAL_LIST));
            deals = parentFragment.getDealsController().getDeals();
            if(deals != null) {
                adapter = new DealsAdapter(deals.getTopDeals(),this);
                // Sent on every view creation that has data, so returning to the tab after its
                // view is destroyed logs again.
                dealCategoryView("TOP DEALS");
            } else {
                // Placeholder adapter for when the controller has no Deals yet.
                adapter = new DealsAdapter(null, DealsAdapter.NO_DATA_WITHOUT_CARD, null, 6);
            }
            recyclerView.setAdapter(adapter);
        }
        return recyclerView;
    }

    @Override
    public void onItemClick(String link) {
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        // link is URL-encoded and appended after the tracking query prefix.
        intent.putExtra("url", "https://tracking.dealapp.example/Navigation/?link=" + Uri.encode(link) +
                        "&source=dealzone_" + HatkeSharedPrefManager.getInstance(getContext()).getAppId()
        );
        // Shared static logger; this fragment is the request tag and the raw link is the logged
        // value.
        HotDealsTab.dealClick(link,this);
        // Needs the fragment attached; the intent carries the encoded tracking URL, not the raw
        // link.
        getActivity().startActivity(intent);

    }

    /**
     * Requires onCreateView to have run and deals to be non-null; logs no category view.
     */
    public void refreshTopDealsTab(Deals deals){
        adapter = new DealsAdapter(deals.getTopDeals(),this);
        recyclerView.setAdapter(adapter);
    }
}
