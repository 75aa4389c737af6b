/*
 * One tab that lists coupons from a JSONArray, filtered and ordered by couponIndex through
 * CouponDetailListAdapter. onCreate restores the fields from the arguments when they are null.
 * onCreateView then shows either an error text for an empty index or the list. Tapping a row sends
 * a COUPON_ID_CLICK log, copies the coupon code to the clipboard and opens WebViewActivity on a
 * tracking navigation URL that wraps the coupon's own url. onResume reports a screen view to the
 * analytics tracker.
 */
package com.app.buyhatke.coupons;

import android.annotation.SuppressLint;
import android.content.Context;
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
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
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

/**
 * One tab listing a site's coupons. coupons, couponIndex and siteName arrive through newInstance
 * as plain fields, and are kept in the arguments for a tab the system recreates.
 */
public class CouponTab extends Fragment {

    private LinkedList<Integer> couponIndex;
    private JSONArray coupons;
    private View rootView;
    private static String TAG = "SHOPDEALS";
    private String siteName;
    private TextView txtError;


    /**
     * Sends a form POST with the same fields as the category click log, carrying the coupon code
     * as the value. Tagging it with the fragment does not cancel it here, because nothing in this
     * class calls cancelAll.
     */
    private void couponClick(final String couponCode) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        final String cDateTime = sdf.format(new Date());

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
                params.put("action", "COUPON_ID_CLICK");
                params.put("value", couponCode);
                params.put("platform","main_app");
                params.put("client_id", AppController.getInstance().getAndroidId());
                params.put("date",cDateTime);
                return params;
            }
        };
        myReq.setTag(this);
        myReq.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1));
        AppController.getInstance().getRequestQueue().add(myReq);
    }

    private void init(JSONArray coupons, LinkedList<Integer> couponIndex, String siteName) {
        this.coupons = coupons;
        this.couponIndex = couponIndex;
        this.siteName = siteName;
    }

    public static CouponTab newInstance(JSONArray coupons, LinkedList<Integer> couponIndex, String siteName) {
        CouponTab couponTab = new CouponTab();
        couponTab.init(coupons, couponIndex, siteName);
        Bundle args = new Bundle();
        // Stored as JSON text and parsed back in onCreate.
        args.putString("coupons", coupons.toString());
        // LinkedList is Serializable, so the index survives in the Bundle and is cast back in
        // onCreate.
        args.putSerializable("couponIndex", couponIndex);
        args.putString("siteName", siteName);
        couponTab.setArguments(args);
        return couponTab;
    }

    private void setListView() {
        CouponDetailListAdapter couponDetailListAdapter = new CouponDetailListAdapter(getActivity(), coupons, couponIndex);
        ListView listView = (ListView) rootView.findViewById(R.id.coupon_detail_list_view);
        listView.setAdapter(couponDetailListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                try {
                    couponClick(coupons.getJSONObject((int) id).getString("coupon"));
                    copyToClipboard(coupons.getJSONObject((int) id).getString("coupon"));
                    // Uri.encode escapes the coupon url so its own ? and & characters do not split
                    // the outer query. The source becomes "coupon_list_" followed by the app id.
                    intent.putExtra("url", "https://tracking.shopdeals.example/Navigation/?link=" + Uri.encode(coupons.getJSONObject((int) id).getString("url")) + "&source=coupon_list_" + HatkeSharedPrefManager.getInstance(getContext()).getAppId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This is the row position in the filtered list, which can differ from id.
                intent.putExtra("position", position);
                intent.putExtra("siteName", siteName);
                startActivity(intent);
            }
        });

    }
    /**
     * Function to copy coupon codes to clipboard
     * @param code Promotion Code to copy it
     * @return true on success and false on failure
     */
    @SuppressLint("NewApi")
    public boolean copyToClipboard(String code){
        // Stays false if any step throws, including when getActivity() is null after the fragment
        // is detached.
        boolean success = false;
        try {
            Context context = getActivity();
            int sdk = android.os.Build.VERSION.SDK_INT;
            // Below API 11 only the older android.text.ClipboardManager exists. Newer versions use
            // ClipData with a label from R.string.copy_text.
            if(sdk < android.os.Build.VERSION_CODES.HONEYCOMB) {
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(code);
            } else {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                android.content.ClipData clip = android.content.ClipData.newPlainText(context.getResources().getString(R.string.copy_text), code);
                clipboard.setPrimaryClip(clip);
            }
            Toast.makeText(context, "Copied Coupon Code: " + code, Toast.LENGTH_SHORT).show();
            success = true;
        } catch (Exception e) {
        }
        return success;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // coupons is null only when the system recreated the fragment without newInstance's init.
        // If the JSON fails to parse, every field stays null and onCreateView shows neither the
        // list nor the error.
        if (coupons == null) {
            try {
                // The cast is unchecked. A Bundle entry of another type throws ClassCastException
                // here.
                init(new JSONArray(getArguments().getString("coupons")), (LinkedList<Integer>) getArguments().getSerializable("couponIndex"), getArguments().getString("siteName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_coupon_tab, container, false);
        txtError = (TextView)rootView.findViewById(R.id.txtError);

            // A null index leaves both the error text and the list as the layout defines them.
            if (couponIndex != null){
                if (couponIndex.size() == 0){
                    txtError.setVisibility(View.VISIBLE);
                }else{
                    txtError.setVisibility(View.GONE);
                    setListView();
                }
            }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Obtain the shared Tracker instance.
        AppController application = (AppController) getActivity().getApplication();
        Tracker mTracker = application.getTracker(AppController.TrackerName.APP_TRACKER);
        // The screen name is the class's simple name, "CouponTab".
        mTracker.setScreenName(this.getClass().getSimpleName());
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }



}
