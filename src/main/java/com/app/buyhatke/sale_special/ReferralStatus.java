/*
 * Shows the signed-in user's referral figures. onCreate reads the stored refer code, posts it to
 * curStatus.php, and copies the JSON counters, redeem link and order list into fields;
 * setValueForUser then renders those fields into the views. The redeem button starts disabled
 * because isRedeemable begins as "false", and it is enabled only once a parsed reply says
 * otherwise. A tap on it shows a notice and sends a GET to the redeem link from that reply.
 */
package com.app.buyhatke.sale_special;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.buyhatke.HatkeSharedPrefManager;
import com.app.buyhatke.R;
import com.app.buyhatke.utils.AppController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReferralStatus extends AppCompatActivity implements View.OnClickListener{
    /**
     * message collects one line per order entry and starts empty, so each parsed response appends
     * to it.
     */
    private String message = "",noOfClicks,appInstalls,totalPoints,redeemablePoints,redeemedPoints,status,code,redeemLink,orderCompleted;
    /**
     * Kept as the server's text and tested with contains("false"), so any value without that
     * substring counts as redeemable.
     */
    private String isRedeemable = "false";
    private TextView  txtNoOfClicks,txtAppInstalls,txtGetStatus,txtRedeem,txtOrderCompleted,txtRedeemedPoints,
                txtTotalPoints,txtRedeemablePoints;
    private Button btnRedeemPoints;
    private HatkeSharedPrefManager sharedPref;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPref = HatkeSharedPrefManager.getInstance(this);
        setLayoutAndVariables();
        code= sharedPref.getReferCode();
        getValuesForUser();
        txtRedeem.setVisibility(View.GONE);
        // Runs right after the request is queued, before any reply, so it always sees the default
        // "false" and disables and greys the button; setValueForUser later changes only the
        // enabled state, not the colour.
        if (isRedeemable.contains("false")){
            btnRedeemPoints.setEnabled(false);
            btnRedeemPoints.setBackgroundColor(Color.parseColor("#d7e6e9"));
        }
    }

    private void getValuesForUser(){
        //code,platform=android
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.referral-app.example/appAPI/referWin/curStatus.php",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {

                        Log.d("serverres",response.toString()+code+"dummy");
                        try {
                           JSONObject jsonObject = new JSONObject(response);

                            noOfClicks = jsonObject.get("clicks").toString();
                            appInstalls = jsonObject.get("install_count_app").toString();
                            redeemedPoints = jsonObject.get("redeemed").toString();
                            totalPoints = jsonObject.get("tentative_amount").toString();
                            redeemablePoints = jsonObject.get("redeemable").toString();
                            isRedeemable = jsonObject.get("is_redeemable").toString();
                            redeemLink = jsonObject.getString("redeem_link");
                            Log.d("serverres",noOfClicks+"=>"+appInstalls+"=>"+redeemedPoints+"=>"+totalPoints+"=>"+redeemablePoints+"=>"+redeemLink);
                            // orderDetails is an array of two-element arrays. For example,
                            // [["A","10"],["B","5"]] appends "A   10\n\nB   5\n\n". A missing key
                            // throws before setValueForUser, leaving the views as inflated.
                            JSONArray orderDetailsJsonArray = jsonObject.getJSONArray("orderDetails");
                            int length =orderDetailsJsonArray.length();
                            if (length>0)
                            {
                                for(int i=0;i<length;i++){
                                    message = message + orderDetailsJsonArray.getJSONArray(i).get(0).toString()+"   "+orderDetailsJsonArray.getJSONArray(i).getString(1)+"\n\n";
                                }
                            }

                            setValueForUser();


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        ){
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                params.put("code", code);
                params.put("platform", "android");

                return params;
            }
        };

        postRequest.setTag(this);
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000 * 4,
                1,
                1.0f));
        // Adding request to volley request queue
        AppController.getInstance().getRequestQueue().add(postRequest);

    }

    private void setLayoutAndVariables(){
        setContentView(R.layout.activity_show_status);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        setTitle("Share And Win");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_toolbar_back);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        txtTotalPoints = (TextView) findViewById(R.id.txtTotalPoints);
        txtRedeemablePoints = (TextView) findViewById(R.id.txtRedeemablePoints);
        txtNoOfClicks = (TextView) findViewById(R.id.txtClicks);
        txtAppInstalls = (TextView) findViewById(R.id.txtAppInstalls);
        txtOrderCompleted = (TextView) findViewById(R.id.txtOrderCompleted);
        txtRedeemedPoints = (TextView) findViewById(R.id.txtRedeemedPoints);
        txtRedeem = (TextView)findViewById(R.id.txtRedeem);
        txtGetStatus = (TextView)findViewById(R.id.txtReferralName);
        btnRedeemPoints = (Button) findViewById(R.id.btnRedeem);
        btnRedeemPoints.setOnClickListener(this);
    }

    private void setValueForUser(){
        txtTotalPoints.setText(totalPoints);
        txtRedeemablePoints.setText(redeemablePoints);
        txtNoOfClicks.setText(noOfClicks);
        txtAppInstalls.setText(appInstalls);
        txtRedeemedPoints.setText(redeemedPoints);
        txtGetStatus.setText(message);
        // Enables the button only when the reply's is_redeemable text lacks "false", e.g. "true".
        btnRedeemPoints.setEnabled(!isRedeemable.contains("false"));
    }

    /**
     * GETs redeemLink, which holds the redeem_link from the last parsed status reply and stays
     * null until one arrives.
     */
    private void sendRequestToRedemption(){
        StringRequest stringRequest = new StringRequest(Request.Method.GET, redeemLink,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        stringRequest.setTag(this);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000 * 4,
                1,
                1.0f));
        // Adding request to volley request queue
        AppController.getInstance().getRequestQueue().add(stringRequest);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRedeem: {
                // The notice appears and the button greys out before the redemption request is
                // queued.
                txtRedeem.setVisibility(View.VISIBLE);
                btnRedeemPoints.setBackgroundColor(Color.parseColor("#d7e6e9"));
                sendRequestToRedemption();
                break;

            }
        }
    }
}
