/*
 * Shows a feedback screen whose single fragment holds a text field and a send button, and copies
 * the app id and auth value from shared preferences into static fields during onCreate. Pressing
 * the button builds a GET URL from those static values plus the URL-encoded text and adds a Volley
 * JSON-array request to the application's shared request queue. The toolbar's send item reuses
 * that path by clicking the same button through findViewById, so it works only once the fragment's
 * view is attached to the activity.
 */
package com.app.buyhatke.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.app.buyhatke.HatkeSharedPrefManager;
import com.app.buyhatke.MainActivity;
import com.app.buyhatke.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONArray;

public class FeedbackActivity extends AppCompatActivity {

    private static String APP_ID = "app_id";
    /**
     * Static so the static nested FeedbackFragment can read it without an activity reference;
     * assigned near the end of onCreate.
     */
    private static String appId;
    private static String APP_AUTH = "app_auth";
    private static String appAuth;
    private Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast requires the manifest's application class to be AppController, otherwise it
        // throws ClassCastException.
        AppController application = (AppController) getApplication();
        application.getTracker(AppController.TrackerName.APP_TRACKER);

        setContentView(R.layout.activity_feedback);
        // Adds the fragment only on a fresh start; after recreation the fragment manager restores
        // the old fragment, and adding again would put a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new FeedbackFragment())
                    .commit();
        }
        // getSupportActionBar returns the toolbar only after this call, so the two calls below
        // must come after it.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_main));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_toolbar_back);
        // Read on every creation, including recreation, so the static fields follow the current
        // stored preferences.
        HatkeSharedPrefManager hatkePrefManager = HatkeSharedPrefManager.getInstance(this);
        appId = hatkePrefManager.getAppId();
        appAuth = hatkePrefManager.getAppAuthId();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_feedback, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // The menu send action submits the text through the fragment's button, then shows a toast
        // and navigates up.
        if(id == R.id.action_send){
            // performClick runs the fragment's listener synchronously, so the request is already
            // queued before the activity navigates away; if the button is not in the view tree,
            // findViewById returns null and this throws NullPointerException.
            findViewById(R.id.buttonsend).performClick();
            Toast.makeText(this,"We will take note.",Toast.LENGTH_LONG).show();
            // navigateUpTo finishes this activity and brings MainActivity back to the front.
            NavUtils.navigateUpTo(this, new Intent(this, MainActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fragment with a text field for the feedback and a button that submits it.
     */
    public static class FeedbackFragment extends Fragment {

        public FeedbackFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            // attachToRoot is false because the fragment manager attaches the view itself; the
            // container only supplies layout parameters.
            View rootView = inflater.inflate(R.layout.fragment_feedback, container, false);
            // Final so the anonymous click and response listeners can capture it.
            final EditText editText=(EditText)rootView.findViewById(R.id.feedback);
            Button mButtonsend = (Button)rootView.findViewById(R.id.buttonsend);
            mButtonsend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text=editText.getText().toString();
                    // Uri.encode percent-encodes the text, so "good app" becomes "good%20app" and
                    // an ampersand in the feedback cannot start a new query parameter; appId and
                    // appAuth are appended as they are.
                    String url = "https://shop-compare.example/application/submitFeedback.php?platform=android&app_id="+appId+"&app_auth="+appAuth+"&text="+Uri.encode(text);
                    Toast.makeText(getActivity(), "Thanks For Your Feedback", Toast.LENGTH_SHORT).show();
                    // Safe to clear here because the text was already copied into the URL above.
                    editText.setText("");
                    JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            Toast.makeText(getActivity(), "Thanks For Your Feedback", Toast.LENGTH_SHORT).show();
                            editText.setText("");
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            editText.setText("");

                        }
                    });
                    // The first attempt may wait 100000 ms; Volley adds timeout times multiplier
                    // on each retry, so the single retry gets 200000 ms.
                    jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(100000, 1, 1.0f));
                    // The tag is this listener instance, so passing it to the queue's cancelAll
                    // cancels the requests it created.
                    jsonArrayRequest.setTag(this);
                    AppController.getInstance().getRequestQueue().add(jsonArrayRequest);
                }
            });
            return rootView;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Report the activity start to Analytics.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Report the activity start to Analytics.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

    }
}
