/*
 * Shows a contest product and lets the user submit a code for it, both through GET requests to the
 * same contest endpoint. onCreateView inflates the layout, gets the shared preferences, looks up
 * the views and wires the submit button to this fragment's onClick, then starts the product
 * request. That order matters because the product response writes into the views found here. The
 * reply's first JSON object supplies the PID and image for setLayoutValues. A successful code
 * submission hides the input and the button.
 */
package com.app.buyhatke.offer;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.app.buyhatke.HatkeSharedPrefManager;
import com.app.buyhatke.R;
import com.app.buyhatke.utils.AppController;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentRoadiesContest extends Fragment implements View.OnClickListener{
    private View rootView;
    private HatkeSharedPrefManager sharedPref;
    /**
     * Base endpoint for both requests; each call builds its own URL from it with query parameters,
     * so this string is never altered.
     */
    private String url = "https://compare.dealsite.example/contest/passPid.php";
    private TextView txtProductId;
    private ImageView imgProduct;
    private String productId;
    private String productImageUrl;
    private EditText editCodeText;
    private Button submitCode;
    private String appId;
    private String appAuth;
    private static final String APP_ID_KEY = "app_id";
    private static String APP_ID = "app_id";
    private static final String APP_AUTH_KEY = "app_auth";
    private static String APP_AUTH = "app_auth";
    public FragmentRoadiesContest(){

    }
    /**
     * Credentials are read again from shared preferences on every call, so a changed app id or
     * auth is used the next time this runs; Uri.Builder percent-encodes each appended value.
     */
    private void getProductDetails(){
        appId = sharedPref.getAppId();
        appAuth = sharedPref.getAppAuthId();
        String queryURL = Uri.parse(url).buildUpon()
                .appendQueryParameter(APP_ID,appId)
                .appendQueryParameter(APP_AUTH,appAuth)
                .build().toString();
        JsonArrayRequest jsArrayReq = new JsonArrayRequest(queryURL, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
               // The user may have left before the answer came; a detached fragment has no
               // context for Picasso.
               if (getActivity() == null) return;
               try{
                   // Only index 0 is read; an empty array or a missing PID or image key throws
                   // JSONException, and the views keep their layout defaults.
                   JSONObject product = response.getJSONObject(0);
                   productId = product.getString("PID");
                   productImageUrl = product.getString("image");
                   setLayoutValues(productId, productImageUrl);
                }catch(JSONException jsExc){
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // Tagging with this fragment instance gives RequestQueue.cancelAll(tag) a key that matches
        // both of its requests.
        jsArrayReq.setTag(this);
        int socketTimeout = 20000;//20 seconds
        // Initial timeout of 20000 ms with Volley's default retry count and backoff multiplier, so
        // each retry gets a longer timeout than the one before.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsArrayReq.setRetryPolicy(policy);
        AppController.getInstance().getRequestQueue().add(jsArrayReq);
    }
    private void intializeComponents(){
        imgProduct = (ImageView)rootView.findViewById(R.id.productImage);
        txtProductId = (TextView)rootView.findViewById(R.id.productId);
        editCodeText = (EditText)rootView.findViewById(R.id.editCodeText);
        submitCode = (Button)rootView.findViewById(R.id.btnSubmitCode);
    }
    private void sendCodeToServer(String codeString){
        appId = sharedPref.getAppId();
        appAuth = sharedPref.getAppAuthId();
        // Same endpoint and credentials as the product request, plus the entered code; for example
        // a code AB 12 is sent as code=AB%2012.
        String queryURL = Uri.parse(url).buildUpon()
                .appendQueryParameter(APP_ID,appId)
                .appendQueryParameter(APP_AUTH,appAuth)
                .appendQueryParameter("code",codeString)
                .build().toString();
        Log.i("ROADIESCONTEST","URI"+url);
        JsonArrayRequest jsArrayReq = new JsonArrayRequest(queryURL, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.d("ROADIESCONTEST", "onResponse" + response.toString());
                // Any array reply, even an empty one, counts as success and hides the form; an
                // error leaves it visible for another try.
                editCodeText.setVisibility(View.GONE);
                submitCode.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        jsArrayReq.setTag(this);
        int socketTimeout = 20000;//20 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsArrayReq.setRetryPolicy(policy);
        AppController.getInstance().getRequestQueue().add(jsArrayReq);
    }
    private void setLayoutValues(String productId, String productImageUrl){
        txtProductId.setText("Product ID : "+productId);
        // fit() makes Picasso wait until imgProduct has been measured and then resizes the image
        // to its bounds.
        Picasso.with(getActivity()).load(productImageUrl).fit().into(imgProduct);
    }
    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.btnSubmitCode){
            String codeString = editCodeText.getText().toString();
            // TextUtils.isEmpty rejects only zero-length text; a code made of spaces is still
            // sent.
            if(TextUtils.isEmpty(codeString)){
                editCodeText.setError("Empty Code");
            }else{
               sendCodeToServer(codeString);
            }
        }
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_roadiescontest,container,false);
        sharedPref = HatkeSharedPrefManager.getInstance(getContext());
        // Views must be found before the click listener is set and before getProductDetails, whose
        // reply writes to them.
        intializeComponents();
        submitCode.setOnClickListener(this);
        getProductDetails();
        return rootView;
    }
}
