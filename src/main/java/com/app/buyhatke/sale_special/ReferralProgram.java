/*
 * Verifies the user's phone number, either from a shared Truecaller profile or through an Account
 * Kit SMS login, and registers it with the referral backend. The stored refer code and share link
 * are then saved to shared preferences and the user is sent on to ReferCode. The verification
 * callbacks and the request builders share state through fields: phone, name, app_id, and_id and
 * ad_id are filled first and read later when the form parameters are built. The single progress
 * dialog pb is shown when a login result returns and is dismissed by the network callbacks. The
 * activity also lets the user look up referral status and apply a friend's code, and each click is
 * routed by view id through onClick.
 */
package com.app.buyhatke.sale_special;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitCallback;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.PhoneNumber;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;
import com.truecaller.android.sdk.ITrueCallback;
import com.truecaller.android.sdk.TrueButton;
import com.truecaller.android.sdk.TrueClient;
import com.truecaller.android.sdk.TrueError;
import com.truecaller.android.sdk.TrueProfile;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReferralProgram extends AppCompatActivity implements View.OnClickListener{
    private TextView txtReferral,txtErrorRef,txtErrorInValidUser,txtStatus;
    private Button btnCheckStatus,btnReferralShare,btnLoginAccountKit,btnRedem,btnRefValidate,btnOk;
    private LinearLayout linearReferralCodeShare,linearReferralCode;
    private HatkeSharedPrefManager sharedPref;
    /**
     * name stays "no_name" unless a Truecaller profile replaces it, so Account Kit registrations
     * send that value; within this class ad_id is only ever assigned "0".
     */
    private String phone,name= "no_name",app_id,and_id,ad_id,shareCode,referCode,redeem_link;
    /**
     * One dialog is shared by both login paths: onActivityResult shows it, and the registration or
     * Account Kit callbacks take it down.
     */
    private ProgressDialog pb;
    private boolean pageOpened = false;
    private EditText userInput, editReferral,userName;
    /**
     * Created in trueCallerSetup; onActivityResult calls it first for every result, and both login
     * flows are launched from the dialog that creates it.
     */
    private TrueClient mTrueClient;
    private String TAG = "ReferralProgram";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // sharedPref must be set before setLayoutComponentsAndVariables, because that method reads
        // the app id from it.
        super.onCreate(savedInstanceState);
        sharedPref = HatkeSharedPrefManager.getInstance(this);
        pb = new ProgressDialog(this);
        setLayoutComponentsAndVariables();

        referCode = sharedPref.getReferCode();
        shareCode = sharedPref.getShareCode();

        // A stored refer code means registration already happened, so verification is skipped;
        // finish() keeps Back from returning to this screen.
        if (referCode!= null) {
            Intent in = new Intent(getApplicationContext(), ReferCode.class);
            startActivity(in);
            finish();
        }
        else{
            showAccountKitButton();
        }
    }

    /**
     * Builds the phone dialog that offers both Truecaller and Account Kit; trueCallerSetup wires
     * the Truecaller half and creates mTrueClient against this dialog.
     */
    private void inflatePhoneDialog()
    {
        final Dialog dialog = new Dialog(this,R.style.DialogSlideAnim);
        dialog.setContentView(R.layout.dialog_phone_name);
        trueCallerSetup(dialog);


        btnOk = (Button) dialog.findViewById(R.id.buttonPrompt);
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Account Kit runs as its own activity and reports back through onActivityResult
                // with APP_REQUEST_CODE.
                accountKitLogin();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void trueCallerSetup(final Dialog dialog){
        Log.d(TAG,"trueCallerSetup");

        // On success the profile's first and last names are joined with a space (e.g. "Asha" and
        // "Rao" give "Asha Rao") and registration starts straight away, while the progress dialog
        // from onActivityResult is still up.
        mTrueClient = new TrueClient(this, new ITrueCallback() {
            @Override
            public void onSuccesProfileShared(@NonNull final TrueProfile trueProfile) {
                Log.d(TAG,"onSuccesProfileShared");
                try{
                    name = trueProfile.firstName+" "+trueProfile.lastName;
                    phone = trueProfile.phoneNumber;
                    Log.d(TAG,"Name : "+name+" Phone : "+phone);
                    sendPhoneDetailsToBackend();
                }catch (Exception e){
                    Toast.makeText(ReferralProgram.this, "Something went wrong. Please try again!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailureProfileShared(@NonNull final TrueError trueError) {
                Log.d(TAG,"onFailureProfileShared");
                Toast.makeText(ReferralProgram.this,"ErrorType : "+trueError.getErrorType(), Toast.LENGTH_SHORT).show();
                // onActivityResult shows the progress dialog after the SDK has called back, so it
                // is taken down once that has returned.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        pb.dismiss();
                    }
                });
            }

        });

        View btnVerifyPhone = dialog.findViewById(R.id.tc_login);
        btnVerifyPhone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The SDK answers through onActivityResult, where mTrueClient.onActivityResult
                // recognises the result and routes it to the callbacks above.
                mTrueClient.getTruecallerUserProfile(ReferralProgram.this);
                dialog.dismiss();
            }
        });

        TrueButton trueButton = (TrueButton)dialog.findViewById(R.id.com_truecaller_android_sdk_truebutton);
        // When the TrueButton reports it can't be used, the Truecaller option, its helper text and
        // the "or" divider are hidden, leaving only the Account Kit button.
        if(!trueButton.isUsable()){
            dialog.findViewById(R.id.tc_login).setVisibility(View.GONE);
            dialog.findViewById(R.id.tc_helper_text).setVisibility(View.GONE);
            dialog.findViewById(R.id.or_text_with_view).setVisibility(View.GONE);
        }
    }

    private PhoneNumber phoneNumber;

    private void accountKitLogin()
    {
        AccountKit.getCurrentAccessToken();
        // Configured for phone-number login with a TOKEN response, so a successful result carries
        // an access token and the code below can fetch the account.
        Intent intent = new Intent(getApplicationContext(), AccountKitActivity.class);
        AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder =
                new AccountKitConfiguration.AccountKitConfigurationBuilder(
                        LoginType.PHONE,
                        AccountKitActivity.ResponseType.TOKEN);

        intent.putExtra(AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION, configurationBuilder.build());
        startActivityForResult(intent, APP_REQUEST_CODE);
    }
    /**
     * Request code 99, which onActivityResult matches to pick out Account Kit results.
     */
    public static int APP_REQUEST_CODE=99;

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        // A true return means the result belonged to Truecaller and its callback handles the data,
        // so only the progress dialog is shown here.
        if(mTrueClient.onActivityResult(requestCode,responseCode,intent))
        {   pb.setMessage("Please Wait...");
            pb.setTitle("Verifying");
            pb.setCancelable(false);
            pb.show();
            return;
        }
        else {
            if (requestCode == APP_REQUEST_CODE) {
                // Account Kit puts its outcome under the "account_kit_log_in_result" extra.
                AccountKitLoginResult loginResult = intent.getParcelableExtra("account_kit_log_in_result");
                if (loginResult.getError() != null)
                    loginResult.getError().getErrorType().getMessage();
                else if (!loginResult.wasCancelled()) {
                    if (loginResult.getAccessToken() != null) {
                        pb.setMessage("Please Wait...");
                        pb.setTitle("Verifying");
                        pb.setCancelable(false);
                        pb.show();
                        // The verified number is read from the current account;
                        // PhoneNumber.toString() supplies the value sent as phone, and name keeps
                        // its default.
                        AccountKit.getCurrentAccount(new AccountKitCallback<Account>() {
                            @Override
                            public void onSuccess(Account account) {
                                phone = account.getPhoneNumber().toString();
                                sendPhoneDetailsToBackend();
                            }

                            @Override
                            public void onError(AccountKitError accountKitError) {
                                Toast.makeText(ReferralProgram.this, "Cannot retrieve User Data", Toast.LENGTH_SHORT).show();
                                if (pb.isShowing())
                                {
                                    pb.dismiss();
                                }

                                // Clears the Account Kit session after the account lookup fails.
                                AccountKit.logOut();
                            }
                        });
                    } else {
                        String.format("Success:%s...", loginResult.getAuthorizationCode().substring(0, 10));
                    }
                }
            }
        }

    }

    /**
     * Fetches the code for an already registered number with a GET that carries app_id, the device
     * ids and phone in the query string. The share link is always stored. A refCode of "0" is
     * treated as "no code" and leaves the stored refer code alone. A msg containing "Success"
     * opens ReferCode; otherwise msg is shown as a toast, which is empty if the body couldn't be
     * parsed. For example, {"msg":"Success","refCode":"0","url":"u"} stores "u" and opens
     * ReferCode.
     */
    private void initiateGetCode(){
        Log.d(TAG,"initiateGetCode");

        String url = "https://api.referral-app.example/appAPI/referWin/getCode.php?app_id="+app_id+"&platform=android&and_id="+and_id+"&ad_id="+ad_id+"&phone="+phone;
        Log.d(TAG,url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG,"Response : "+response.toString());
                        String code="";
                        String refCode="0";
                        String shareUrl="";
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            code = jsonObject.get("msg").toString();
                            refCode= jsonObject.get("refCode").toString();
                            shareUrl = jsonObject.get("url").toString();
                            shareUrl.replace("\\","");
                            Log.d("serverres",shareUrl);
                            sharedPref.setLinkShare(shareUrl);
                            if (!refCode.equalsIgnoreCase("0")){
                                sharedPref.setReferCode(refCode);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (code.contains("Success")){

                            Intent in = new Intent(getApplicationContext(), ReferCode.class);
                            startActivity(in);
                            finish();

                        }
                        else {
                            Toast.makeText(getApplicationContext(), code, Toast.LENGTH_LONG).show();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        // Tagging with the activity lets queued requests be cancelled by tag;
        // DefaultRetryPolicy(20000, 1, 1.0f) allows one retry, and its timeout grows by timeout ×
        // multiplier, so the first attempt waits 20 s and the retry 40 s.
        stringRequest.setTag(this);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000 * 4,
                1,
                1.0f));
        // Adding request to volley request queue
        AppController.getInstance().getRequestQueue().add(stringRequest);
    }

    /**
     * Posts the phone details as a form to register.php. A msg containing "existing" also queues
     * initiateGetCode. refCode and url are then stored whatever msg said, and "Success" opens
     * ReferCode. If a reply for an existing user has no refCode key, get throws, both stores are
     * skipped, and initiateGetCode's reply stores them instead.
     */
    private void sendPhoneDetailsToBackend(){
        Log.d("serverres","reached here"+app_id+"=>"+phone+"=>"+and_id+"=>"+ad_id+"=>"+name);

        Log.d(TAG,"sendPhoneDetailsToBackend");
        Log.d(TAG,"https://api.referral-app.example/appAPI/referWin/register.php");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.referral-app.example/appAPI/referWin/register.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog is taken down before parsing, so it closes on every response,
                        // parsable or not.
                        if(pb.isShowing()) {
                            pb.dismiss();
                        }
                        Log.d(TAG,response.toString());
                        String code="";
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            code = jsonObject.get("msg").toString();
                            if (code.contains("existing")) //existing user
                            {
                                initiateGetCode();
                            }

                            String refCode= jsonObject.get("refCode").toString();
                            String shareUrl = jsonObject.get("url").toString();
                            sharedPref.setReferCode(refCode);
                            sharedPref.setLinkShare(shareUrl);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        if (code.contains("Success")){
                            Intent in = new Intent(getApplicationContext(), ReferCode.class);
                            startActivity(in);
                            finish();

                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("serverresp",error.toString()+"");
                if(pb.isShowing()) {
                    pb.dismiss();
                }
            }
        }) {

            /**
             * Passing the registration form parameters
             * */
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes these as the POST body; phone and name come from whichever
                // login path ran last.
                Map<String, String> params = new HashMap<String, String>();
                params.put("app_id",app_id);
                params.put("phone",phone);
                params.put("and_id",and_id);
                params.put("ad_id",ad_id);
                params.put("platform","android");
                params.put("name",name);


                return params;
            }

        };

        stringRequest.setTag(this);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000 * 4,
                1,
                1.0f));
        // Adding request to volley request queue
        AppController.getInstance().getRequestQueue().add(stringRequest);
    }

    /**
     * Offers a plain-text share through the system chooser. The text uses referCode as read from
     * preferences in onCreate.
     */
    private void shareReferralCode(){
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        // Marks the chosen share activity so it is cleared from this task when the task is reset
        // from the launcher.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Share with your friends this awesome price saving app: \nhttps://play.google.com/store/apps/details?id=com.app.buyhatke ,REFER CODE = "+referCode);
        startActivity(Intent.createChooser(shareIntent, "Refer Your Friends"));

    }

    @Override
    public void onClick(View v) {
        // Every button registered with this listener lands here; btnVerifyNumber opens the phone
        // dialog, not Account Kit directly.
        switch (v.getId()){
            case R.id.btnCheckStatus : {
                getReferralStatus();
                break;

            }
            case R.id.btnRefShare : {
                shareReferralCode();
                break;
            }
            case R.id.btnVerifyNumber:
            {   inflatePhoneDialog();
                break;
            }
            case R.id.btnRedem : {
                redeemPoint();
                break;
            }
            case R.id.btnRefValidate:{
               validateReferral();
                break;
            }
        }
    }

    /**
     * Inflates the layout, sets up the toolbar with an up arrow, binds views and click listeners,
     * then loads the identifiers the requests need: app_id from preferences, ad_id defaulted to
     * "0", and the Android id from AppController.
     */
    private void setLayoutComponentsAndVariables(){
        setContentView(R.layout.activity_invite_friend);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        setTitle("Share And Win");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_toolbar_back);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        btnLoginAccountKit = (Button) findViewById(R.id.btnVerifyNumber);
        btnLoginAccountKit.setOnClickListener(this);
        // Account Kit is initialised here, before any button can start accountKitLogin.
        AccountKit.initialize(getApplicationContext());
        txtErrorInValidUser = (TextView)findViewById(R.id.txtErrorInvalidUser);
        txtReferral = (TextView)findViewById(R.id.txtReferral);
        txtErrorRef = (TextView)findViewById(R.id.txtErrorRef);
        txtStatus = (TextView)findViewById(R.id.txtStatus);
        btnCheckStatus = (Button) findViewById(R.id.btnCheckStatus);
        btnReferralShare = (Button) findViewById(R.id.btnRefShare);
        btnRedem = (Button) findViewById(R.id.btnRedem);
        btnRefValidate = (Button) findViewById(R.id.btnRefValidate);
        editReferral = (EditText) findViewById(R.id.editReferral);
        linearReferralCode = (LinearLayout) findViewById(R.id.linearReferralCode);
        linearReferralCodeShare = (LinearLayout) findViewById(R.id.linearReferralCodeShare);
        btnCheckStatus.setOnClickListener(this);
        btnReferralShare.setOnClickListener(this);
        btnRedem.setOnClickListener(this);
        btnRefValidate.setOnClickListener(this);
        app_id = sharedPref.getAppId();
        if(ad_id == null){
            ad_id = "0";
        }
        and_id = AppController.getInstance().getAndroidId();
    }

    /**
     * Posts app_id to curStatus.php and builds a multi-line summary from the counters in the
     * reply. is_redeemable decides whether btnRedem is shown. msg is assigned in one expression,
     * so if any key is missing, get throws before the assignment: msg stays "", the status text is
     * cleared, and the redeem button is hidden.
     */
    private void getReferralStatus(){
        //app_id,platform=android
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.referral-app.example/appAPI/referWin/curStatus.php",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        String msg="";
                        Boolean is_redeemable= false;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            msg="\n\n\n\nClicks  => "+jsonObject.get("clicks")+
                                    "\n\nExtension Installs => "+jsonObject.get("install_count_ext")+
                                    "\n\nApp Installs => "+jsonObject.get("install_count_app")+
                                    "\n\nAmount Earned => "+jsonObject.get("tentative_amount")+
                                    "\n\nAmount Redeemable => "+jsonObject.get("redeemable")+
                                    "\n\nAmount Redeemed => "+jsonObject.get("redeemed")+
                                    "\n\nBalance => "+jsonObject.get("balance")+
                                    "\n\nStatus => "+jsonObject.get("status");
                            is_redeemable = (jsonObject.getBoolean("is_redeemable"));
                            jsonObject.getString("redeem_link");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }



                        if (is_redeemable){ btnRedem.setVisibility(View.VISIBLE);
                        }
                        else {
                            btnRedem.setVisibility(View.GONE);
                        }
                        txtStatus.setText(msg);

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
                params.put("app_id", app_id);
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

    private void redeemPoint(){

    }

    private void showAccountKitButton(){

    }

    /**
     * Switches the screen from verification to the code-sharing state: the share box, status
     * button and status text appear, the verify button and code-entry panel go away, and the
     * argument is written into txtReferral.
     */
    private void showReferral(String phone){
        linearReferralCodeShare.setVisibility(View.VISIBLE);
        btnCheckStatus.setVisibility(View.VISIBLE);
        txtStatus.setVisibility(View.VISIBLE);
        btnLoginAccountKit.setVisibility(View.GONE);
        linearReferralCode.setVisibility(View.GONE);
        txtReferral.setText(phone);
    }

    /**
     * Applies a friend's code typed into editReferral; the text is captured once, at click time,
     * as a final local so getParams can read it later on the network thread.
     */
    private void validateReferral(){
        final String referralCode = editReferral.getText().toString();
        // params: app_id, code, platform, and_id, ad_id
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.referral-app.example/appAPI/referWin/applyCode.php",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {

                        String msg = "";
                        try {
                            JSONObject post=new JSONObject(response);
                            msg = post.get("msg").toString();
                            Log.d("serverresp  ","validateReferral >> "+msg);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // An empty msg, which is also what an unparsable body leaves, hides the
                        // entry panel just as "Success" does; any other message, e.g. "Invalid
                        // code", is shown in txtErrorRef.
                        if (msg.contains("Success") || msg.isEmpty()){
                            linearReferralCode.setVisibility(View.GONE);
                        }
                        else {
                            txtErrorRef.setVisibility(View.VISIBLE);
                            txtErrorRef.setText(msg);
                        }
                        Log.d("serverresp  ","validateReferral >> "+response.toString());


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
                params.put("app_id", app_id);
                params.put("platform", "android");
                params.put("code", referralCode);
                params.put("and_id", and_id);
                params.put("ad_id", ad_id);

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
}
