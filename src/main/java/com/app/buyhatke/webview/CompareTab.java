/*
 * Shows the comparison list for the page open in the web view, driven by Otto bus events that
 * arrive only between onResume and onPause. A PageStartEvent sets first again, and the next
 * MetaDataEvent either fills compare_results with a new CompareAdapter, when the page's first
 * availability entry flags comparison as available, or shows an error card. PageLoadEvent hides
 * that card. Tapping a row logs the click with a Volley POST and replaces the web view container
 * with a WebviewFragment that opens the product link through a navigation redirect. updateAppAuth
 * must run before the metadata arrives, because the credentials reach the adapter only when it is
 * created.
 */
package com.app.buyhatke.webview;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.buyhatke.R;
import com.app.buyhatke.models.CompareDatum;
import com.app.buyhatke.utils.AppController;
import com.app.buyhatke.utils.AppLogEvents;
import com.app.buyhatke.utils.DividerItemDecoration;
import com.app.buyhatke.utils.otto.MetaDataEvent;
import com.app.buyhatke.utils.otto.PageLoadEvent;
import com.app.buyhatke.utils.otto.PageStartEvent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CompareTab extends Fragment implements CompareAdapter.ViewHolder.OnItemClickListener {
    private String appId;
    private String appAuth;
    private List<CompareDatum> compareData;
    private CompareAdapter compareAdapter;
    /**
     * True until a MetaDataEvent fills the list; while false, further metadata for the same page
     * is ignored until onPageStartEvent sets it back.
     */
    private boolean first = true;
    private static final String TAG = "COMPARETAB";

    private void compareItemClicked(final String url) {
        // The timestamp is taken at click time and held in a final local, so every send of this
        // request, retries included, carries the same date.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        Date date = new Date();
        final String cDateTime = sdf.format(date);
        Log.d("queryitemclick", url);
        StringRequest request = new StringRequest(Request.Method.POST, "https://tracking.pricewatch.example/universalLog/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("serverresp", "" + response.toString());

                    }
                }, new Response.ErrorListener() {

            // Failures are dropped: the click goes unlogged and the user sees nothing.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            // Volley calls getParams to build the form-encoded POST body from this map.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", AppLogEvents.LOG_TYPE);
                params.put("action", "COMPARE_ITEM_CLICK");
                params.put("value", url);
                params.put("platform", "main_app");
                params.put("client_id", AppController.getInstance().getAndroidId());
                params.put("date", cDateTime);
                return params;
            }
        };
        // Tagging with the fragment lets its pending requests be cancelled by that tag through the
        // queue.
        request.setTag(this);
        // Each attempt may take 20000 ms, with Volley's default retry count and backoff
        // multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_compare_tab, container, false);
    }

    @Override
    public void onItemClick(View view, int position) {
        // The click is logged before navigating; Uri.encode keeps the whole link as one query
        // value, and the source value ends with appId.
        compareItemClicked(compareData.get(position).getLink());
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_webview,
                        WebviewFragment.newInstance(("http://tracking.pricewatch.example/Navigation/?link=" + Uri.encode(compareData.get(position).getLink()) + "&source=app_compare_" + appId)), "webview").commit();
    }

    @Subscribe
    public void onMetaDataEvent(MetaDataEvent ev) {
        if (first) {
            View compareView = getView();
            final RecyclerView recyclerView = (RecyclerView) compareView.findViewById(R.id.compare_results);
            // Checked left to right: an empty availability list or a null flag falls to the else
            // branch, and only a flag equal to 1 shows the list.
            if (ev.metaDatum.getAvailability().size() > 0 && ev.metaDatum.getAvailability().get(0).getCompAvail() != null && ev.metaDatum.getAvailability().get(0).getCompAvail() == 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                compareData = ev.metaDatum.getResults();
                compareAdapter = new CompareAdapter(compareData, CompareTab.this);
                compareAdapter.upgradeAppAuth(appId, appAuth);
                recyclerView.setAdapter(compareAdapter);
                // The RecyclerView outlives single events, so without this check each newly filled
                // page would stack one more divider.
                if (recyclerView.getItemDecorationCount() == 0) {
                    recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                }
                recyclerView.setVisibility(View.VISIBLE);
                first = false;
            } else {
                recyclerView.setVisibility(View.GONE);
                View noRes = getView().findViewById(R.id.error_card);
                TextView errorMessage = (TextView) noRes.findViewById(R.id.error_message);
                String message = "No comparisons for this page. Comparison is only available on a product page.";
                errorMessage.setText(message);
                noRes.setVisibility(View.VISIBLE);
            }
        }
    }

    @Subscribe
    public void onPageLoadEvent(PageLoadEvent ev) {
        View compareView = getView();
        final RecyclerView recyclerView = (RecyclerView) compareView.findViewById(R.id.compare_results);
        // Each page load installs a fresh LinearLayoutManager on the list and hides the error card
        // left by the previous page.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        View noRes = getView().findViewById(R.id.error_card);
        noRes.setVisibility(View.GONE);
    }

    @Subscribe
    public void onPageStartEvent(PageStartEvent ev) {
        first = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the register in onResume, so the fragment gets no bus events while paused.
        AppController.getInstance().getBus().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppController.getInstance().getBus().register(this);
        // Send a screen view.
        Tracker mTracker = ((AppController) getActivity().getApplication()).getTracker(
                AppController.TrackerName.APP_TRACKER);
        // The screen is reported under the fragment's simple class name on every resume.
        mTracker.setScreenName(getClass().getSimpleName());
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Only stores the values; an adapter already built keeps the ones it was given.
     */
    public void updateAppAuth(String appId, String appAuth) {
        this.appId = appId;
        this.appAuth = appAuth;
    }
}
