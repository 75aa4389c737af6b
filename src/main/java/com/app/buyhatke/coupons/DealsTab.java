/*
 * Shows one store's deals as a list and opens a tapped deal in the in-app browser through a
 * tracking redirect. newInstance stores the coupons array, the deal indexes and the site name both
 * in fields and in the arguments Bundle. onCreate reloads them from the Bundle when the fields are
 * empty, and onCreateView builds the list only if both data fields are present. A tap logs a
 * DEAL_TEXT_USED event, then starts WebViewActivity with the redirect url, the row position and
 * the site name.
 */
package com.app.buyhatke.coupons;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.buyhatke.HatkeSharedPrefManager;
import com.app.buyhatke.R;
import com.app.buyhatke.utils.AppController;
import com.app.buyhatke.utils.AppLogEvents;
import com.app.buyhatke.webview.WebViewActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class DealsTab extends Fragment {
    private static String TAG = "BUYHATKE";
    private JSONArray coupons;
    private LinkedList<Integer> dealsIndex;
    private ListView listView;
    private String siteName;
    HashMap<Integer, String> siteList = new HashMap<>();

    /**
     * Posts the deal text as a DEAL_TEXT_USED event. Like the store click log, it takes the
     * timestamp at call time and tags the request with this fragment.
     */
    private void dealsClick(final String dealText) {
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

            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", AppLogEvents.LOG_TYPE);
                params.put("action", "DEAL_TEXT_USED");
                params.put("value", dealText);
                params.put("platform", "main_app");
                params.put("client_id", AppController.getInstance().getAndroidId());
                params.put("date", cDateTime);
                return params;
            }
        };
        stringRequest.setTag(this);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
        AppController.getInstance().getRequestQueue().add(stringRequest);
    }

    /**
     * @param coupons the list of coupons for this site
     */
    private void init(JSONArray coupons, LinkedList<Integer> couponIndex, String siteName) {
        this.coupons = coupons;
        this.dealsIndex = couponIndex;
        this.siteName = siteName;
    }

    /**
     * The data is kept in fields and in the arguments Bundle, from which onCreate restores a tab
     * the system recreates.
     */
    public static DealsTab newInstance(JSONArray coupons, LinkedList<Integer> couponIndex, String siteName) {
        DealsTab dealsTab = new DealsTab();
        dealsTab.init(coupons, couponIndex, siteName);
        Bundle args = new Bundle();
        // coupons is stored as its JSON text and couponIndex as a Serializable LinkedList, because
        // a Bundle has no slot for a JSONArray.
        args.putString("coupons", coupons.toString());
        args.putSerializable("couponIndex", couponIndex);
        args.putString("siteName", siteName);
        dealsTab.setArguments(args);
        return dealsTab;
    }

    /**
     * Sets up the ListView
     * Sets the OnItemClickListener for the ListItems
     * Sets the Adapter for the ListView
     *
     * @param rootView is the root view of the fragment
     */
    private void setupListView(View rootView) {
        ListView list = (ListView) rootView.findViewById(R.id.deal_tab_list_view);
        list.setAdapter(new DealsListAdapter(getActivity(), coupons, dealsIndex));

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    // id is the coupons index returned by DealsListAdapter.getItemId, so (int) id
                    // addresses the tapped entry directly. If the entry lacks text or url, the
                    // JSONException skips the log and the url extra, and the activity still
                    // starts.
                    dealsClick(coupons.getJSONObject((int) id).getString("text"));
                    // The entry's url is appended URL-encoded after "link=", followed by a source
                    // tag that carries the app id.
                    intent.putExtra("url","https://tracking.dealfinder.example/Navigation/?link="+
                    Uri.encode(coupons.getJSONObject((int) id).getString("url"))+"&source=deal_list_"+ HatkeSharedPrefManager.getInstance(getContext()).getAppId());

                } catch (JSONException je) {
                    je.printStackTrace();
                }
                // position is the row within the deals list, not the index into coupons.
                intent.putExtra("position", position);
                intent.putExtra("siteName", siteName);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fields are null when the system recreated the tab without newInstance, so the Bundle
        // copy is parsed back. A JSONException leaves them null, and onCreateView then returns the
        // bare layout.
        if (coupons == null) {
            try {
                init(new JSONArray(getArguments().getString("coupons")), (LinkedList<Integer>) getArguments().getSerializable("couponIndex"), getArguments().getString("siteName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_deal_tab, container, false);

        // Skips the list when restoring the arguments failed, leaving an empty layout instead of
        // an adapter over null data.
        if (dealsIndex != null && coupons != null) {
            setupListView(rootView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Tracker mTracker;
        // Sends an analytics screen-view hit labelled with this class's simple name, DealsTab.
        AppController application = (AppController) getActivity().getApplication();
        mTracker = application.getTracker(AppController.TrackerName.APP_TRACKER);
        mTracker.setScreenName(this.getClass().getSimpleName());
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
