/*
 * Shows the hot deals list from the parent DealsFragment's deals controller and reports category
 * views and item clicks to a tracking endpoint. onCreateView looks the parent up again and builds
 * a DealsAdapter for the hot list, or a placeholder adapter when no Deals exist yet. It logs a HOT
 * DEALS view only in the first case. A tap arrives through onItemClick, which logs the click with
 * the static dealClick, shared with TopDealsTab, and opens the link in WebViewActivity through a
 * tracking navigation URL. refreshHotDealsTab swaps in a new adapter when fresh Deals arrive after
 * the view exists.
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

public class HotDealsTab extends Fragment implements DealsAdapter.ViewHolder.OnItemClickListener {
    /**
     * Reassigned from getParentFragment() on every onCreateView, so the value from newInstance
     * only holds until then.
     */
    private DealsFragment parentFragment;
    private Deals deals;
    /**
     * Replaced wholesale by onCreateView and refreshHotDealsTab rather than updated in place.
     */
    private DealsAdapter adapter;
    /**
     * Null until onCreateView runs; refreshHotDealsTab depends on it.
     */
    private RecyclerView recyclerView;

    /**
     * Logs DEAL_CATEGORY_VIEWED with cat as the value. The timestamp is fixed at build time, with
     * ASCII digits from Locale.ENGLISH.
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
                    // Failures are ignored beyond the retry policy.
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
        postRequest.setTag(this);
        // 20 s timeout and one retry; with multiplier 1.0 Volley grows the retry timeout to 40 s.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        AppController.getInstance().getRequestQueue().add(postRequest);
    }

    /**
     * Static so other tabs can log clicks. url is the raw deal link, not the tracking URL, and tag
     * lets the caller's requests be cancelled by tag.
     */
    public static void dealClick(String url,Object tag){
        String cDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
                .format(new Date());

        Log.d("dealitemclick",url);
        String logUrl = "https://tracking.dealapp.example/universalLog/";
        StringRequest postRequest = new StringRequest(Request.Method.POST, logUrl,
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
            // Called by Volley at send time; the map becomes the form-encoded POST body.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", AppLogEvents.LOG_TYPE);
                params.put("action", "DEAL_ITEM_CLICK");
                params.put("value", url);
                params.put("platform", "main_app");
                params.put("client_id", AppController.getInstance().getAndroidId());
                params.put("date", cDateTime);
                return params;
            }
        };
        postRequest.setTag(tag);
        postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        AppController.getInstance().getRequestQueue().add(postRequest);
    }

    /**
     * Public no-argument constructor the system uses to recreate the fragment; parentFragment then
     * starts null.
     */
    public HotDealsTab() {
    }

    public static HotDealsTab newInstance(DealsFragment parentFragment) {
        HotDealsTab hotDealsTab = new HotDealsTab();
        // Set directly, not through arguments; onCreateView reads the parent again, so a fragment
        // the system recreates still reaches it.
        hotDealsTab.parentFragment = parentFragment;
        return hotDealsTab;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_deals_tab, container, false);
        parentFragment = (DealsFragment) getParentFragment();
        // Without an attached parent the bare RecyclerView is returned with no layout manager or
        // adapter.
        if (parentFragment != null) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(parentFragment.getActivity());
            recyclerView.setLayoutManager(linearLayoutManager);
            // Added to a freshly inflated view each time, so decorations do not pile up.
            recyclerView.addItemDecoration(new DividerItemDecoration(parentFragment.getActivity(), DividerItemDecoration.VERTICAL_LIST));
            deals = parentFragment.getDealsController().getDeals();
            // Only the Deals object is null-checked; its hot list is passed on as is.
            if (deals != null) {
                adapter = new DealsAdapter(deals.getHotDeals(),this);
                dealCategoryView("HOT DEALS");
            } else {
                adapter = new DealsAdapter(null, DealsAdapter.NO_DATA_WITHOUT_CARD, null, 6);
            }
            recyclerView.setAdapter(adapter);
        }
        return recyclerView;
    }

    @Override
    public void onItemClick(String link) {
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        // link goes into the query URL-encoded; source is "dealzone_" plus the app id.
        intent.putExtra("url", "https://tracking.dealapp.example/Navigation/?link=" + Uri.encode(link) +
                        "&source=dealzone_" + HatkeSharedPrefManager.getInstance(getContext()).getAppId()
        );
        // The click is queued before the WebView starts.
        dealClick(link,this);
        // Requires the fragment to be attached, since getActivity() is used directly.
        getActivity().startActivity(intent);

    }

    /**
     * Precondition: onCreateView has run, so recyclerView exists, and deals is non-null. No
     * category view is logged here.
     */
    public void refreshHotDealsTab(Deals deals) {
        adapter = new DealsAdapter(deals.getHotDeals(),this);
        recyclerView.setAdapter(adapter);
    }
}
