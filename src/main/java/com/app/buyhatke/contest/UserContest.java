/*
 * Shows a contest points screen. The activity sets up a toolbar and, on first creation, hosts one
 * PlaceHolder fragment, passing the app id and auth strings from its launching intent as fragment
 * arguments. When the fragment builds its view it fills each points row: some come from shared
 * preferences at once, and two (email verification and alert drops) come from Volley JSON requests
 * that finish later. The total is not summed from fields but re-read from the row text views by
 * updatePoints, so every row must hold integer text before it runs. Buttons open a bug-report
 * mail, a points explanation dialog, or upload the total and then fetch and toggle a leaderboard
 * listing.
 */
package com.app.buyhatke.contest;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.app.buyhatke.HatkeSharedPrefManager;
import com.app.buyhatke.R;
import com.app.buyhatke.utils.AppController;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserContest extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contest);
        Intent intent = getIntent();
        // Both extras are only forwarded to the fragment; the activity itself makes no requests
        // with them.
        String appId = intent.getStringExtra("appId");
        String appAuth = intent.getStringExtra("appAuth");

        /* Set Toolbar */
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_toolbar_back);
        getSupportActionBar().setTitle("Contest Points");

        // Only on first creation: after a configuration change the fragment manager restores the
        // existing fragment with its arguments, so adding another here would stack a second copy
        // in the container.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

            PlaceHolder placeHolder = new PlaceHolder();
            Bundle bundle = new Bundle();
            bundle.putString("appId", appId);
            bundle.putString("appAuth", appAuth);
            placeHolder.setArguments(bundle);

            fragmentTransaction.add(R.id.contestcontainer, placeHolder);
            fragmentTransaction.commit();
        }
    }

    /***
     * A PLACEHOLDER CLASS for the fragment
     */
    public static class PlaceHolder extends Fragment implements View.OnClickListener {
        /**
         * Static, so the last verification answer is shared by every PlaceHolder instance rather
         * than kept per fragment.
         */
        private static String isEmailVerified;
        private static final long cacheHitButRefreshed = 5000;
        private static final long cacheExpired = 10000;

        /* Email verification */
        private String emailVerificationUrl = "https://compare.shopmate.example/application/isVerified.php?platform=android";

        /* Alert Drop Points Url */
        private String alertDropPointsUrl = "https://compare.shopmate.example/application/currentStatus.php?platform=android";

        private String leaderBoardUrl = "https://compare.shopmate.example/contest/saveData.php";

        private String leaderBoardScoresUrl = "https://compare.shopmate.example/contest/displayScore.php";

        /* App credentials passed in the fragment arguments */
        private String appId;
        private String appAuth;
        /* View Components */
        private TextView txtEmailVerifiedPoints;
        private TextView txtConsecutiveLoginPoints;
        private TextView txtSearchPoints;
        private TextView txtSetAlertPoints;
        private TextView txtDropAlertPoints;
        private TextView txtTotalPoints;
        private TextView txtLiveSupportPoints;
        private TextView txtBugPoints;
        private TextView txtLeaderBoard;
        private Button btnLeaderboard;
        private Button btnExplain;
        private Button btnBug;
        private int searchPoints;
        private int setAlertPoints;
        private int dropAlertPoints;
        private int emailVerify;
        private Long consecutiveLogin;
        private Long loginPointsSum;
        private Boolean isLiveSupportUsed;
        private int liveSupportPoints;
        private int bugPoints;
        private Long totalPoints;
        private Long previousLoginPoints;
        private String emailId;
        private HatkeSharedPrefManager sharedPref;


        /**
         * Fetches the user's price alerts and turns them into two rows: a flat set-alert bonus and
         * a drop score summed over alerts. It then recomputes the total from the views.
         */
        private void alertDropPointsRequest() {
            Uri uri = Uri.parse(alertDropPointsUrl).buildUpon()
                    .appendQueryParameter("app_id", appId)
                    .appendQueryParameter("app_auth", appAuth)
                    .appendQueryParameter("client_id", AppController.getInstance().getAndroidId())
                    .build();
            String url = uri.toString();

            JsonArrayRequest alertDropRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    try {
                        int length = response.length();
                        int totalDrop = 0;

                        // Any non-empty array earns the same 50 points, whether it holds one alert
                        // or many. An empty array leaves the set-alert row untouched.
                        if (length > 0) {
                            PlaceHolder.this.setAlertPoints = 50;
                            txtSetAlertPoints.setText(String.valueOf(PlaceHolder.this.setAlertPoints));
                        }

                        for (int i = 0; i < length; i++) {
                            JSONObject eachAlert = response.getJSONObject(i);
                            Double cur_price = eachAlert.getDouble("cur_price");
                            Double price_added = eachAlert.getDouble("price_added");
                            // Drop is measured against the price when the alert was added. For
                            // example, added 200 and now 150 gives (50 / 200) * 100 = 25. A price
                            // rise gives a negative percent and is skipped by the check below.
                            int priceDropPercent = (int) Math.round(((price_added - cur_price) / price_added) * 100.0);
                            if (priceDropPercent > 0)
                                totalDrop += priceDropPercent;
                        }
                        Log.i("ALERT", "total drop is " + totalDrop);
                        // The view must be written before updatePoints runs, because updatePoints
                        // reads every row back from its text rather than from the fields.
                        txtDropAlertPoints.setText(String.valueOf(totalDrop));
                        /* USING GLOBAL VARIABLE FOR USAGE THROUGHOUT IN THE APP */
                        PlaceHolder.this.dropAlertPoints = totalDrop;

                        Log.d("UpdatePoints", "drop Alert Points are " + PlaceHolder.this.dropAlertPoints);
                        updatePoints();
                    } catch (Exception e) {

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            // adding request to queue
            alertDropRequest.setTag(this);
            // Initial timeout of 20 s, with Volley's default retry count and backoff multiplier.
            // On final failure the empty error listener leaves all rows as they were.
            int socketTimeout = 20000;//20 seconds
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            alertDropRequest.setRetryPolicy(policy);
            // The tag is the fragment itself, so its pending requests can be cancelled together
            // through RequestQueue.cancelAll with this tag.
            AppController.getInstance().getRequestQueue().add(alertDropRequest);
        }


        /* Points calculated here! */
        private void computeAndUpdatePoints() {
            // The two network-backed rows are started here but fill in later. The
            // preference-backed rows below are set synchronously, before either response can
            // arrive.
            getEmailVerificationPoints();
            getConsecutiveLoginPoints();
            getSearchPoints();
            getSetAlertPoints();
            getAlertDropPoints();
            getLiveSupportPoints();
            getBountyPoints();
            /* Totals are refreshed when the network responses arrive */
        }


        private void emailVerificationRequest() {
            String userEmail = sharedPref.getUserEmail();

            // A stored email counts as verified without asking the server. On this path
            // updatePoints is not called, so the total is refreshed only when the alert-drop
            // response arrives.
            if (userEmail != null && !userEmail.isEmpty()) {
                emailVerify = 50;
                txtEmailVerifiedPoints.setText(String.valueOf(emailVerify));
            } else {
                Uri baseUri = Uri.parse(emailVerificationUrl).buildUpon()
                        .appendQueryParameter("app_id", appId)
                        .appendQueryParameter("app_auth", appAuth).build();

                String url = baseUri.toString();

                JsonArrayRequest jsonRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            // Only the first array element is read. Its "isVerified" string must
                            // equal "1" exactly for the 50 points; anything else scores 0.
                            isEmailVerified = response.getJSONObject(0).getString("isVerified");
                            if (isEmailVerified.equals("1")) {
                                emailVerify = 50;
                            } else {
                                emailVerify = 0;
                            }
                            txtEmailVerifiedPoints.setText(String.valueOf(emailVerify));
                            // Runs in a try block, so an empty array, missing key or unparsable
                            // row text is swallowed and the total stays as it was.
                            updatePoints();
                        } catch (Exception e) {

                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
                // adding request to queue
                jsonRequest.setTag(this);

                int socketTimeout = 20000;//20 seconds
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                jsonRequest.setRetryPolicy(policy);
                AppController.getInstance().getRequestQueue().add(jsonRequest);
            }
        }

        private void getAlertDropPoints() {
            alertDropPointsRequest();
        }

        /* TODO based on bug submition of email*/
        private void getBountyPoints() {
        }

        private void getConsecutiveLoginPoints() {
            // Takes the accumulated login total straight from preferences. It is not recomputed
            // from a streak here.
            loginPointsSum = sharedPref.getLoginPointSum();
            txtConsecutiveLoginPoints.setText(String.valueOf(loginPointsSum));
        }

        private void getEmailVerificationPoints() {
            emailVerificationRequest();
        }

        private void getLiveSupportPoints() {
            isLiveSupportUsed = sharedPref.getLiveSupportStatus();
            // Unboxes the stored Boolean. When it is false the live support row is left with
            // whatever text the layout gave it.
            if (isLiveSupportUsed) {
                liveSupportPoints = 20;
                txtLiveSupportPoints.setText(String.valueOf(liveSupportPoints));
                Log.d("UpdatePoints", "Live support Points are " + liveSupportPoints);
            }
        }

        private void getSearchPoints() {
            int searchCount = sharedPref.getSearchCount();
            // Five points per recorded search. For example, 12 searches give 60.
            searchPoints = searchCount * 5;
            txtSearchPoints.setText(String.valueOf(searchPoints));
        }

        private void getSetAlertPoints() {
        }

        private void initializeComponents(View itemLayoutView) {

            // Binds each points row by its layout id as named in the layout, including the search
            // row on gPlusLike. updatePoints depends on all seven rows being bound here.
            txtEmailVerifiedPoints = (TextView) itemLayoutView.findViewById(R.id.newUser);
            txtConsecutiveLoginPoints = (TextView) itemLayoutView.findViewById(R.id.loginStreak);
            txtSearchPoints = (TextView) itemLayoutView.findViewById(R.id.gPlusLike);
            txtSetAlertPoints = (TextView) itemLayoutView.findViewById(R.id.noAlert);
            txtDropAlertPoints = (TextView) itemLayoutView.findViewById(R.id.dropAlert);
            txtLiveSupportPoints = (TextView) itemLayoutView.findViewById(R.id.txtLivesupport);
            txtBugPoints = (TextView) itemLayoutView.findViewById(R.id.txtBugBounty);
            txtTotalPoints = (TextView) itemLayoutView.findViewById(R.id.totalPoints);
            txtLeaderBoard = (TextView) itemLayoutView.findViewById(R.id.txtLeaderBoard);
            btnBug = (Button) itemLayoutView.findViewById(R.id.btnBug);
            btnLeaderboard = (Button) itemLayoutView.findViewById(R.id.btnLeaderboard);
            btnExplain = (Button) itemLayoutView.findViewById(R.id.btnExplain);
            // The fragment is the single listener for all three buttons; onClick dispatches on the
            // view id.
            btnBug.setOnClickListener(this);
            btnLeaderboard.setOnClickListener(this);
            btnExplain.setOnClickListener(this);
        }

        private void sendEmail() {
            String[] TO = {"bug@shopmate.example"};
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setData(Uri.parse("mailto:"));
            // NEW_TASK lets the compose screen run as its own task instead of inside this
            // activity's stack.
            emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            emailIntent.setType("text/plain");
            // Keyword to select application gmail
            emailIntent.setClassName("com.google.android.gm",
                    "com.google.android.gm.ComposeActivityGmail");
            // Email Address to be send to
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, TO);
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                    "Bug Of the Shopmate Shopping App");
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
            // Because the component is set explicitly, the intent resolves only to that one mail
            // app. If that app is absent, startActivity throws ActivityNotFoundException.
            startActivity(emailIntent);
        }

        private void showPointSystem() {
            // Static explanation only: the dialog content comes entirely from the layout, and
            // tapping outside or pressing back dismisses it.
            final Dialog dialog = new Dialog(getActivity());
            //setting custom layout to dialog
            dialog.setContentView(R.layout.dialog_point_system);
            dialog.setTitle("Shopmate Points System");
            dialog.setCancelable(true);
            dialog.show();
        }

        private void showTopUsersLeaderBoard() {
            // The scores endpoint takes no parameters, so the URL is used unchanged.
            Uri uri = Uri.parse(leaderBoardScoresUrl).buildUpon()
                    .build();

            String url = uri.toString();

            JsonArrayRequest leaderBoardRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    // Builds one numbered line per user, in the order the server returns them,
                    // starting from 1.
                    StringBuffer leaderboardString = new StringBuffer();
                    try {
                        Log.d("LEADERBOARD ", "LEADERBOARD RESPONSE IS " + response.toString() + " , LENGTH" + response.length());
                        for (int i = 0; i < response.length(); i++) {
                            JSONObject eachUser = response.getJSONObject(i);
                            String email = eachUser.getString("email");
                            String mask = "****";
                            int domainIndex = email.indexOf('@');
                            // Mask the last characters of the local part and the '@'
                            email = email.substring(0, Math.max(0, domainIndex - 4)) + mask + email.substring(domainIndex + 1);
                            String score = eachUser.getString("score");
                            leaderboardString.append((i + 1) + " :  " + email + " \t " + score + "\n\n");
                        }
                        // Each successful fetch flips visibility: the first tap shows the board
                        // and the next tap hides it, even though the text is refreshed both times.
                        if (txtLeaderBoard.getVisibility() == View.VISIBLE) {
                            txtLeaderBoard.setVisibility(View.GONE);
                        } else {
                            txtLeaderBoard.setVisibility(View.VISIBLE);
                        }
                        // The text is replaced rather than appended, so repeated taps never
                        // accumulate old listings.
                        txtLeaderBoard.setText("Leader Board Top Scores" + " \n\n\n" + leaderboardString);

                    } catch (Exception e) {

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            // adding request to queue
            leaderBoardRequest.setTag(this);
            int socketTimeout = 20000;//20 seconds
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            leaderBoardRequest.setRetryPolicy(policy);
            AppController.getInstance().getRequestQueue().add(leaderBoardRequest);
        }

        private void syncWithGlobalLeaderboard() {
            // The score is keyed by the first Google account name on the device, or an empty
            // string when there is none.
            String userName = getUserName();

            Uri uri = Uri.parse(leaderBoardUrl).buildUpon()
                    .appendQueryParameter("email", userName)
                    .appendQueryParameter("score", String.valueOf(totalPoints))
                    .appendQueryParameter("client_id", AppController.getInstance().getAndroidId())
                    .build();

            String url = uri.toString();

            StringRequest saveScoreRequest = new StringRequest(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The leaderboard fetch starts only after the save request succeeds, so the
                    // listing is requested after the new score is sent. If the save fails, nothing
                    // is shown.
                    showTopUsersLeaderBoard();
                    Log.d("leaderboard", "value" + response.toString());


                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            // adding request to queue
            saveScoreRequest.setTag(this);
            int socketTimeout = 20000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            saveScoreRequest.setRetryPolicy(policy);
            AppController.getInstance().getRequestQueue().add(saveScoreRequest);
        }

        private void updatePoints() {
            // Each row must hold integer text; a NumberFormatException here propagates to the
            // calling response listener, whose catch block discards it.
            emailVerify = Integer.parseInt(txtEmailVerifiedPoints.getText().toString());
            consecutiveLogin = Long.parseLong(txtConsecutiveLoginPoints.getText().toString());
            searchPoints = Integer.parseInt(txtSearchPoints.getText().toString());
            setAlertPoints = Integer.parseInt(txtSetAlertPoints.getText().toString());
            dropAlertPoints = Integer.parseInt(txtDropAlertPoints.getText().toString());
            liveSupportPoints = Integer.parseInt(txtLiveSupportPoints.getText().toString());
            bugPoints = Integer.parseInt(txtBugPoints.getText().toString());

            // Because consecutiveLogin is a Long, the sum is computed as a long and boxed into
            // totalPoints. For example: 50 email + 30 login + 60 search + 50 alert + 25 drop + 20
            // support + 0 bug = 235.
            totalPoints = emailVerify + consecutiveLogin + searchPoints + setAlertPoints + dropAlertPoints + liveSupportPoints + bugPoints;

            Log.d("UpdatePoints", "TOTAL POINTS" + totalPoints + "emailVerify " + emailVerify + "dropAlertPoints " + dropAlertPoints + "liveSupportPoints " + liveSupportPoints);

            txtTotalPoints.setText(String.valueOf(totalPoints));
        }

        /**
         * Returns the name of the first account of type "com.google", taken as the email, or ""
         * when there are none.
         */
        public String getUserName() {
            String emailId = "";
            AccountManager manager = AccountManager.get(getActivity());
            Account[] accounts = manager.getAccountsByType("com.google");
            List<String> possibleEmails = new LinkedList<String>();

            for (Account account : accounts) {
                // TODO: Check possibleEmail against an email regex or treat
                // account.name as an email address only for certain account.type values.
                possibleEmails.add(account.name);
            }

            // Account order comes from AccountManager, so with several accounts the first one it
            // lists is used.
            if (!possibleEmails.isEmpty() && possibleEmails.get(0) != null) {
                emailId = possibleEmails.get(0);

            }
            return emailId;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_contest, container, false);
            // Preferences and view bindings must exist before computeAndUpdatePoints, since the
            // point getters write into those views immediately.
            sharedPref = HatkeSharedPrefManager.getInstance(getContext());
            initializeComponents(rootView);
            // Credentials are read before any request is built, because the email and alert URLs
            // append them as query parameters.
            appId = getArguments().getString("appId");
            appAuth = getArguments().getString("appAuth");
            computeAndUpdatePoints();
            return rootView;
        }

        @Override
        public void onClick(View v) {

            int id = v.getId();
            // Ids other than the three buttons are ignored.
            switch (id) {
                case R.id.btnBug:
                    sendEmail();
                    break;
                case R.id.btnLeaderboard:
                    syncWithGlobalLeaderboard();
                    break;
                case R.id.btnExplain:
                    showPointSystem();
                    break;
            }
        }

    }
}
