/*
 * Acts as the navigation-drawer toggle for the main activity and also runs its app-level setup.
 * Construction loads shared preferences and builds the drawer list. onResume registers with the
 * event bus and checks connectivity. It then either requests an app id and auth pair from the
 * server or posts the stored pair as an AppAuthEvent; a successful request goes on to GCM token
 * registration. Registering an email stores the address and rebuilds the drawer so its header
 * shows it. Drawer row clicks and ShowNavigationDrawerFragmentEvent both go through openFragment.
 * onResume and onPause must be called in pairs so bus registration stays balanced.
 */
package com.app.buyhatke;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.app.buyhatke.alerts.AlertsFragment;
import com.app.buyhatke.chat.ChatActivity;
import com.app.buyhatke.coupons.CouponsFragment;
import com.app.buyhatke.deals.DealsFragment;
import com.app.buyhatke.models.SiteInfo;
import com.app.buyhatke.notifications.RegisterAppOnGoogle;
import com.app.buyhatke.notifications.Saved_NotificationActivity;
import com.app.buyhatke.sale_special.ReferralProgram;
import com.app.buyhatke.search.SearchFragment;
import com.app.buyhatke.stores.StoresFragment;
import com.app.buyhatke.utils.AboutActivity;
import com.app.buyhatke.utils.AppController;
import com.app.buyhatke.utils.Constants;
import com.app.buyhatke.utils.FeedbackAlertDialog;
import com.app.buyhatke.utils.otto.AppAuthEvent;
import com.app.buyhatke.utils.otto.ShowNavigationDrawerFragmentEvent;
import com.app.buyhatke.utils.tape.NetworkTask;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class MainActivityController extends ActionBarDrawerToggle implements PopupMenu.OnMenuItemClickListener, DrawerListAdapter.ViewHolder.OnItemClickListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private static String APP_ID = "app_id";
    private static final String APP_ID_KEY = "app_id";
    private static final String APP_AUTH_KEY = "app_auth";
    private static String APP_AUTH = "app_auth";
    private static final String GCM_SENT = "gcm_sent";
    private static final long cacheExpired = 10000;
    private static final long cacheHitButRefreshed = 5000;
    /** Registration requests in a row that an error may start, counted from each resume. */
    private static final int REGISTER_TRIES = 3;
    private static final String TAG = MainActivityController.class.getSimpleName();
    /**
     * Created empty in init, after the drawer is built; getSiteInfo answers null while it is empty
     * or has no entry for a key.
     */
    private SparseArray<SiteInfo> siteInfoSparseArray;
    private AppCompatActivity activity;
    private DrawerLayout drawer;
    private DrawerListAdapter drawerListAdapter;
    /**
     * appId and appAuth cache the stored credentials: the getters fill them lazily from
     * preferences, and isRegistered and register overwrite them.
     */
    private String emailChosen, email, name, from,
            appId, appAuth;
    private HatkeSharedPrefManager sharedPref;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Holds whichever dialog was shown last, by getAccounts or showError; the account list's click
     * handler dismisses it through this field.
     */
    private Dialog dialog;
    /**
     * Reset to 0 by onResume just before register, and raised once per error response in register.
     */
    private int registerTries;

    /**
     * The preference manager is assigned before init because init calls initializeDrawer, which
     * reads stored email, name and flags at once.
     */
    public MainActivityController(AppCompatActivity activity, DrawerLayout drawer,
                                  Toolbar myToolbar) {
        super(activity, drawer, myToolbar, R.string.drawer_open, R.string.drawer_close);
        sharedPref = HatkeSharedPrefManager.getInstance(activity);
        init(activity, drawer, myToolbar);
    }

    // Shifts every character of the device id, reverses the result and swaps its halves
    private String generateUniqueUrl() {
        String id = getDeviceId();
        StringBuffer str = new StringBuffer();
        for (int i = 0; i < id.length(); i++)
            str.append((char) (49 + id.charAt(i)));

        str = str.reverse();
        // Example: id "12" becomes "bc" after adding 49 to each char code, "cb" after reversing,
        // then halves swap at index 1 to give "bc", uppercased to "BC".
        String dynamicUrl = str.substring(id.length() / 2, id.length()) +
                str.substring(0, id.length() / 2);
        dynamicUrl = dynamicUrl.toUpperCase();
        return dynamicUrl;
    }

    /**
     * Shows the device's Google account names in a dialog. Picking a row posts that address
     * through registerEmailWithoutVerification. "Continue as Guest" clears the stored email.
     * "Another Email ID" clears it too and opens ChooseEmail with the app id and auth as extras.
     */
    private void getAccounts() {
        final ArrayList<String> gUsernameList = new ArrayList<String>();
        gUsernameList.clear();
        Account[] accounts = AccountManager.get(activity).getAccountsByType("com.google");
        gUsernameList.clear();

        for (Account account : accounts) {
            gUsernameList.add(account.name);
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle("Sign In to Sync Alerts");
        ListView accountList = new ListView(activity);

        ArrayAdapter<String> accountAdapter = new ArrayAdapter<String>(activity,
                android.R.layout.simple_list_item_1, android.R.id.text1, gUsernameList);

        accountList.setAdapter(accountAdapter);
        accountList.setSelected(true);
        accountList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        accountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                view.setBackgroundResource(R.drawable.account_chooser);
                emailChosen = gUsernameList.get(i);
                registerEmailWithoutVerification(emailChosen);
                // Refers to the field assigned by alert.show() below, which is set before any row
                // can be clicked.
                dialog.dismiss();

            }
        });

        alert.setView(accountList);

        alert.setNegativeButton("Continue as Guest", new DialogInterface.
                OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                sharedPref.setUserEmail(null);
                dialog.cancel();
            }
        });

        // This handler's dialog parameter hides the field, so cancel acts on the dialog whose
        // button was pressed.
        alert.setPositiveButton("Another Email ID", new DialogInterface.
                OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                sharedPref.setUserEmail(null);
                Intent i = new Intent(activity, ChooseEmail.class);
                i.putExtra("appId", getAppId());
                i.putExtra("appAuth", getAppAuth());
                activity.startActivity(i);
                dialog.cancel();
            }
        });

        // Stored so the list's row listener, which has no dialog parameter, can close the dialog.
        dialog = alert.show();

    }

    /**
     * Gives the installed versionCode; a NameNotFoundException for the app's own package is
     * rethrown as a RuntimeException.
     */
    private int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    private String getDeviceId() {
        final TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Without READ_PHONE_STATE permission the id is an empty string. With it, the telephony
        // device id is used, or Settings.Secure.ANDROID_ID when that is null.
        if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        if (tm.getDeviceId() != null)
            return tm.getDeviceId();
        else
            return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * A stored GCM id counts only for the app version it was saved with. After an update the
     * versions differ and this returns null, so registerforGcm requests a fresh id.
     */
    private String getRegistrationId(Context context) {
        String registrationId = sharedPref.getRegId();
        if (registrationId == null) {
            return null;
        }

        int registeredVersion = sharedPref.getAppVersion();
        int currentVersion = getAppVersion(activity.getApplicationContext());
        if (registeredVersion != currentVersion) {
            return null;
        }
        return registrationId;
    }

    /**
     * Hides each of the five tab fragments that exists and whose tag is not Nexttag, each in its
     * own committed transaction. Fragments never added are skipped by the null checks.
     */
    public static void hideOtherFragments(AppCompatActivity activity, String Nexttag) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();

        if (fragmentManager.findFragmentByTag("Home") != null && Nexttag != "Home") {
            fragmentManager.beginTransaction().hide(fragmentManager.findFragmentByTag("Home")).commit();
        }

        if (fragmentManager.findFragmentByTag("Deals") != null && Nexttag != "Deals") {
            fragmentManager.beginTransaction().hide(fragmentManager.findFragmentByTag("Deals")).commit();
        }

        if (fragmentManager.findFragmentByTag("Coupons") != null && Nexttag != "Coupons") {
            fragmentManager.beginTransaction().hide(fragmentManager.findFragmentByTag("Coupons")).commit();
        }

        if (fragmentManager.findFragmentByTag("Alerts") != null && Nexttag != "Alerts") {
            fragmentManager.beginTransaction().hide(fragmentManager.findFragmentByTag("Alerts")).commit();
        }

        if (fragmentManager.findFragmentByTag("Stores") != null && Nexttag != "Stores") {
            fragmentManager.beginTransaction().hide(fragmentManager.findFragmentByTag("Stores")).commit();
        }

        return;
    }

    /**
     * Rebuilds the drawer header and list from preferences each time it runs. The name is read
     * only when a login source is stored; otherwise the field keeps any value it already had.
     */
    private void initializeDrawer() {
        RecyclerView mRecyclerView = (RecyclerView) activity.findViewById(R.id.navigation_drawer_recycler1);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.setHasFixedSize(false);
        email = sharedPref.getUserEmail();
        String isRegistered = sharedPref.getIsRegistered();
        from = sharedPref.getLoginFrom();
        if (from != null) {
            name = sharedPref.getUserName();
            email = sharedPref.getUserEmail();
        }



        // The first call with an email and no flag sets "yes" and posts the email. That post calls
        // initializeDrawer again, where the flag ends the nesting. The flag is cleared only while
        // no email is stored, so the next email is posted once. The nested call builds an adapter
        // first, then the outer call replaces it.
        if (email != null && isRegistered==null) {
            sharedPref.setIsRegistered("yes");
            registerEmailWithoutVerification(email);
        }
        else if (email == null)
        {
            sharedPref.setIsRegistered(null);
        }


        // A new adapter replaces the old one, so a later change to email or name shows only after
        // this method runs again.
        drawerListAdapter = new DrawerListAdapter(activity, name, email, this);
        mRecyclerView.setAdapter(drawerListAdapter);
    }

    /**
     * Builds the client with this object as both callback listeners; no connect call is made here.
     */
    private void initializeGoogleClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(activity)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    /**
     * Refreshes appId and appAuth from preferences as a side effect, and is true only when both
     * are stored.
     */
    private boolean isRegistered() {
        appId = sharedPref.getAppId();
        appAuth = sharedPref.getAppAuthId();
        if (appAuth == null || appId == null) {
            return false;
        }
        return true;
    }

    /**
     * Asks the server for an app id and auth pair, passing the stored referral as "source" and the
     * device id as "imei". Uri.Builder encodes both query values.
     */
    private void register() {
        String imei = getDeviceId();
        String referral = sharedPref.getReferral();
        Uri baseUri = Uri.parse("https://api.shopwatch.example/application/registerApp.php?platform=android");
        Uri.Builder uriBuilder = baseUri.buildUpon();
        // A null referral is still appended through the builder, not left out.
        uriBuilder.appendQueryParameter("source", referral);
        uriBuilder.appendQueryParameter("imei", imei);
        String url = uriBuilder.toString();
        Log.d(TAG, "url" + url);
        JsonArrayRequest request = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    // Reads both keys from the first array element. A parse failure leaves the app
                    // unregistered, without the event and GCM step below, until the next resume.
                    appId = response.getJSONObject(0).getString(APP_ID_KEY);
                    sharedPref.setAppId(appId);
                    appAuth = response.getJSONObject(0).getString(APP_AUTH_KEY);
                    sharedPref.setAppAuthId(appAuth);
                } catch (Exception e) {
                    return;
                }
                // The event is posted only after both values are saved, so subscribers get a
                // complete pair.
                AppController.getInstance().getBus().post(produceAppAuthEvent());
                registerforGcm();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An error response starts a fresh request with the same retry policy, up to
                // REGISTER_TRIES requests in all; the next resume registers again.
                if (++registerTries < REGISTER_TRIES) register();
            }
        });

        // Each request starts with a 5 s timeout and up to 10 Volley retries. Backoff multiplier 1
        // doubles the timeout per retry: 5 s, 10 s, 20 s and so on. REGISTER_TRIES then repeats
        // the whole request.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 10, 1));
        request.setShouldCache(true);
        // The tag is this controller, so requests can be cancelled together by tag through the
        // request queue.
        request.setTag(MainActivityController.this);
        AppController.getInstance().getRequestQueue().add(request);
    }

    /**
     * Sends the email through the persistent network task queue, not Volley, with the id, auth and
     * platform as query parameters. The address is saved locally and the verification toast shown
     * as soon as the task is queued, before any server reply.
     */
    private void registerEmail(String email) {
        Uri baseUri = Uri.parse("https://api.shopwatch.example/application/addEmail.php");
        Uri.Builder uriBuilder = baseUri.buildUpon();
        uriBuilder.appendQueryParameter(APP_ID_KEY, getAppId());
        uriBuilder.appendQueryParameter(APP_AUTH_KEY, appAuth);
        uriBuilder.appendQueryParameter("platform", "android");
        uriBuilder.appendQueryParameter("email", email);
        String url = uriBuilder.toString();
        NetworkTask networkTask = new NetworkTask(url, Constants.NetworkRequestType.EmailRegister);
        AppController.getInstance().getNetworkTaskQueue().add(networkTask);
        sharedPref.setUserEmail(email);
        Toast.makeText(activity, "Please verify your email by clicking on the link sent to your inbox. ", Toast.LENGTH_LONG).show();

    }

    /**
     * POSTs the email with the app id and auth as form fields. The reply is only logged and errors
     * are ignored. The email is saved and the drawer rebuilt at once, whatever the server answers.
     */
    private void registerEmailWithoutVerification(final String email) {
        Log.d("emailguest",""+email);
        StringRequest stringRequest= new StringRequest(Request.Method.POST, "https://api.shopwatch.example/appAPI/secureChange.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("serverresp",""+response.toString());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the POST body, so getAppId and getAppAuth
                // are read then, not when this request is created.
                Map<String, String> params = new HashMap<>();
                params.put(APP_ID_KEY,getAppId());
                params.put(APP_AUTH_KEY,getAppAuth());
                params.put("email",email);
                params.put("platform","android");
                return params;
            }
        };
        stringRequest.setTag(this);
        // 20 s timeout, one retry, backoff multiplier 1.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,1,1));
        AppController.getInstance().getRequestQueue().add(stringRequest);
        sharedPref.setUserEmail(email);
        // Rebuilds the drawer with the new email. With the registration flag still unset this
        // calls back here once more, as the note in initializeDrawer explains.
        initializeDrawer();
    }

    /**
     * Registers with GCM when no id is stored for this app version. It resends a stored id when
     * the server has not yet confirmed it, that is, when the GCM status flag is false.
     */
    private void registerforGcm() {
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(activity.getApplicationContext());
        String gcmregId = getRegistrationId(activity.getApplicationContext());
        if (gcmregId == null) {
            // The background task gets the current versionCode so the id it obtains can be checked
            // by getRegistrationId later.
            new RegisterAppOnGoogle(activity.getApplicationContext(), gcm, getAppVersion(activity.getApplicationContext())).execute();
        } else if (!sharedPref.getGcmStatus()) {
            sendRegistrationIdToBackend(gcmregId);
        }

    }

    /**
     * Opens the system share chooser with a plain-text invitation linking to the app's store page.
     */
    private void sendReferral() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Share with your friends this awesome price saving app: \nhttps://play.google.com/store/apps/details?id=com.app.buyhatke");
        activity.startActivity(Intent.createChooser(sendIntent, "Refer Your Friends"));
    }

    /**
     * Sends the GCM token with the app id and auth. The token is concatenated into the URL
     * unencoded, unlike the Uri.Builder requests above.
     */
    private void sendRegistrationIdToBackend(String RegId) {
        String url = "https://shopwatch.example/application/setToken.php?platform=android&app_id=" + getAppId() + "&app_auth=" + getAppAuth() + "&token=" + RegId;

        if (RegId != null) {
            StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The GCM status flag turns true only when the body is exactly "1". Any other
                    // reply or an error leaves it false, so the next registerforGcm call sends the
                    // id again.
                    if (response.equals("1")) {
                        sharedPref.setGcmStatus(true);
                    } else {
                        Log.e(TAG, "GCM id send failure:" + response);
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "Error in sending gcm:" + error.getMessage());
                }
            });
            // 100 s timeout, one retry.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(100000,1,1));
            AppController.getInstance().getRequestQueue().add(stringRequest);
        }
    }

    /**
     * Shows a non-cancelable dialog. Ok starts MainActivity again; Cancel only closes the dialog.
     */
    private void showError() {
        android.util.Log.d("lifeCycle", "onDestroy MainActivity");
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setTitle("I think your Internet has got problems, you want to retry??");
        alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(activity, MainActivity.class);
                        activity.startActivity(intent);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Cancel ", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        alertDialogBuilder.setCancelable(false);
        dialog = alertDialogBuilder.show();
        return;
    }

    /**
     * Closes the right-hand filter drawer, then, if the Search fragment is present, asks its
     * controller to apply the filters.
     */
    public void closeFilterDrawer() {
        drawer.closeDrawer(activity.findViewById(R.id.filter_drawer));
        SearchFragment searchFragment = (SearchFragment) activity.
                getSupportFragmentManager().findFragmentByTag("Search");
        if (searchFragment != null) {
            searchFragment.getController().doFilter();
        }
    }

    public void fetchAllSites() {
        AppController.getInstance().getAllSites();
    }

    public String getAppAuth() {
        if (appAuth == null) {
            appAuth = sharedPref.getAppAuthId();
        }
        return appAuth;
    }

    public String getAppId() {
        if(appId==null){
            appId = sharedPref.getAppId();
        }
        return appId;
    }

    public String getEmail() {
        if (email == null) {
            email = sharedPref.getUserEmail();
        }
        return email;
    }

    /**
     * Returns null both when no site info is stored and when the key has no entry.
     */
    public SiteInfo getSiteInfo(int key) {
        if (siteInfoSparseArray.size() == 0) {
            return null;
        } else {
            return siteInfoSparseArray.get(key, null);
        }
    }

    /**
     * Returns the first Google account name on the device, or an empty string when there is none.
     * Each account name is logged.
     */
    public String getUserName() {
        String Username = "";
        Account[] accounts = AccountManager.get(activity).getAccountsByType("com.google");
        List<String> emailList = new LinkedList<String>();
        for (Account account : accounts) {
            emailList.add(account.name);
            Log.d("EMAILLIST ", account.name);
        }
        if (!emailList.isEmpty() && emailList.get(0) != null) {
            Username = emailList.get(0);
        }

        return Username;
    }

    /**
     * initializeDrawer runs before the site map is created, so drawer setup must not call
     * getSiteInfo.
     */
    public void init(AppCompatActivity activity, DrawerLayout drawer, Toolbar myToolbar) {
        this.activity = activity;
        this.drawer = drawer;
        initializeDrawer();
        siteInfoSparseArray = new SparseArray<SiteInfo>();
    }

    /**
     * True while the active network is connected or still connecting; false when there is no
     * active network.
     */
    public boolean isOnline() {
        ConnectivityManager connMgr = (ConnectivityManager)
                activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }

    public void lockFilterDrawer() {
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
    }

    public void lockNavigationDrawer() {
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.LEFT);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects as soon as the connection is suspended.
        mGoogleApiClient.connect();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);


    }

    @Override
    public void onDrawerOpened(View drawerView) {

        super.onDrawerOpened(drawerView);

    }

    /**
     * The clicked view is not used, so the bus handler can pass null. The title is reset, the
     * drawer row opened, then the left drawer closed.
     */
    @Override
    public void onItemClick(View view, int position) {
        activity.setTitle("ShopWatch");
        openFragment(position);
        drawer.closeDrawer(Gravity.LEFT);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        return false;
    }

    public void onPause() {
        AppController.getInstance().getBus().unregister(this);
    }

    /**
     * Registering on the bus first makes produceAppAuthEvent available to subscribers before
     * anything is posted. If preferences hold no GCM id, GCM registration starts here without
     * waiting for app registration.
     */
    public void onResume() {
        AppController.getInstance().getBus().register(this);
        if (!AppController.getInstance().isNetConnected()) {
            showError();
        }
        if (sharedPref.getRegId() == null) {
            registerforGcm();
        }
        // isRegistered also loads appId and appAuth, so the event posted in the else branch
        // carries the stored pair.
        if (!isRegistered()) {
            registerTries = 0;
            register();
        } else {
            AppController.getInstance().getBus().post(produceAppAuthEvent());
        }
    }

    @Subscribe
    public void onShowNavigationDrawerFragmentEvent(ShowNavigationDrawerFragmentEvent event) {
        // Event numbers use the same positions as drawer rows, so they reach openFragment
        // unchanged.
        onItemClick(null, event.fragmentNumber);
    }

    public void onStart() {

    }

    public void openFilterDrawer() {
        drawer.openDrawer(activity.findViewById(R.id.filter_drawer));
    }

    /**
     * Rows 1–5 show the tagged tab fragment, or add it once into content_fragment, then hide the
     * others. This way each tab keeps its state across switches. Rows 6–11 open a dialog or an
     * activity. Any other position only pops the back stack.
     */
    public void openFragment(int position) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // Pops the top back-stack entry before switching, so any pushed screen is removed and the
        // chosen tab is shown at top level.
        fragmentManager.popBackStack();
        FragmentTransaction fragmentTransaction;
        switch (position) {
            case 1: {
                fragmentTransaction = fragmentManager.findFragmentByTag("Home") != null ?
                        fragmentManager.beginTransaction().show(fragmentManager.findFragmentByTag("Home")) :
                        fragmentManager.beginTransaction().add(R.id.content_fragment, new HomeFragment()
                                , "Home");
                fragmentTransaction.commit();
                hideOtherFragments(activity, "Home");
                break;
            }
            case 2: {
                fragmentTransaction = fragmentManager.findFragmentByTag("Stores") != null ?
                        fragmentManager.beginTransaction().show(fragmentManager.findFragmentByTag("Stores")) :
                        fragmentManager.beginTransaction().add(R.id.content_fragment, new StoresFragment()
                                , "Stores");
                fragmentTransaction.commit();
                hideOtherFragments(activity, "Stores");
                break;
            }
            case 3: {
                fragmentTransaction = fragmentManager.findFragmentByTag("Deals") != null ?
                        fragmentManager.beginTransaction().show(fragmentManager.findFragmentByTag("Deals")) :
                        fragmentManager.beginTransaction().add(R.id.content_fragment, new DealsFragment()
                                , "Deals");
                fragmentTransaction.commit();
                hideOtherFragments(activity, "Deals");
                break;
            }
            case 4: {
                fragmentTransaction = fragmentManager.findFragmentByTag("Coupons") != null ?
                        fragmentManager.beginTransaction().show(fragmentManager.findFragmentByTag("Coupons")) :
                        fragmentManager.beginTransaction().add(R.id.content_fragment, new CouponsFragment()
                                , "Coupons");
                fragmentTransaction.commit();
                hideOtherFragments(activity, "Coupons");
                break;
            }
            case 5: {
                fragmentTransaction = fragmentManager.findFragmentByTag("Alerts") != null ?
                        fragmentManager.beginTransaction().show(fragmentManager.findFragmentByTag("Alerts")) :
                        fragmentManager.beginTransaction().add(R.id.content_fragment, new AlertsFragment()
                                , "Alerts");
                fragmentTransaction.commit();
                hideOtherFragments(activity, "Alerts");
                break;
            }
            case 9: {
                FeedbackAlertDialog feedbackAlertDialog = new FeedbackAlertDialog();
                feedbackAlertDialog.show(activity.getSupportFragmentManager(), "feedback");
                break;
            } case 10: {
                    Intent intent= new Intent(activity,ReferralProgram.class);
                    activity.startActivity(intent);
                    break;
                }
                case 11:{
                Intent intent= new Intent(activity,AboutActivity.class);
                activity.startActivity(intent);
                break;
            }case 6: {
                activity.startActivity(new Intent(activity, UserSettingsActivity.class));
                break;
            }case 7: {
                activity.startActivity(new Intent(activity, Saved_NotificationActivity.class));
                break;
            }
            case 8:{
                Log.d("CHAT", "REACHED HERE");
                Intent intent= new Intent(activity,ChatActivity.class);
                intent.putExtra("url","Drawer Option Clicked");
                activity.startActivity(intent);
                break;
            }

        }
    }

    /**
     * Otto calls this for each new AppAuthEvent subscriber while the controller is registered. It
     * returns the cached fields as they are when it is called, so before registration finishes
     * they may be null.
     */
    @Produce
    public AppAuthEvent produceAppAuthEvent() {
        return new AppAuthEvent(appId, appAuth);
    }

    public void unLockFilterDrawer() {
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.RIGHT);
    }

    public void unlockNavigationDrawer() {
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.LEFT);
    }
}
