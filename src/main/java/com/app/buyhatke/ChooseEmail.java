/*
 * Registers an email address typed on this screen with the server through one GET request. The
 * query carries the app id and auth from the starting intent, the platform and the address. On a
 * successful response the address is saved locally as the user's email and the screen closes; on
 * failure the screen stays open so the user can try again.
 */
package com.app.buyhatke;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.buyhatke.utils.AppController;

/**
 * Registers another email than the device's accounts: the typed address goes to addEmail.php
 * with the app id and auth this screen is started with.
 */
public class ChooseEmail extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_email);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_main));
        // Both extras are read once, when the screen is created, and the click listener below
        // captures them; if the intent lacks one, getStringExtra yields null.
        final String appId = getIntent().getStringExtra("appId");
        final String appAuth = getIntent().getStringExtra("appAuth");
        final EditText input = (EditText) findViewById(R.id.choose_email_input);
        findViewById(R.id.choose_email_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because of the trim, input of only spaces counts as empty and is rejected below,
                // and spaces around a valid address are neither sent nor stored.
                final String email = input.getText().toString().trim();
                if (email.isEmpty()) {
                    input.setError("Enter your email");
                    return;
                }
                // Uri.Builder percent-encodes each value, so characters such as '+' or '@' in the
                // address reach the server encoded rather than being read as query syntax.
                String url = Uri.parse("https://api.shopwatch.example/application/addEmail.php").buildUpon()
                        .appendQueryParameter("app_id", appId)
                        .appendQueryParameter("app_auth", appAuth)
                        .appendQueryParameter("platform", "android")
                        .appendQueryParameter("email", email).build().toString();
                // This StringRequest constructor issues a GET. Volley runs both listeners on the
                // main thread, which is why they can show toasts and finish the activity directly.
                AppController.getInstance().getRequestQueue().add(new StringRequest(url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The response body is not inspected, so any successful HTTP answer counts
                        // as success and the email is stored at once.
                        HatkeSharedPrefManager.getInstance(ChooseEmail.this).setUserEmail(email);
                        Toast.makeText(ChooseEmail.this, "Please verify your email by clicking on the link sent to your inbox. ", Toast.LENGTH_LONG).show();
                        finish();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // No retry is scheduled, but the typed text stays in the field so the user
                        // can press submit again.
                        Toast.makeText(ChooseEmail.this, "Could not register the email, try again", Toast.LENGTH_SHORT).show();
                    }
                }));
            }
        });
    }
}
