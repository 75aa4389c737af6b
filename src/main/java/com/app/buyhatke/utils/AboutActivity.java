/*
 * Fills in the about layout, taking the name from the app_name string and the version line from
 * AppController.
 */
package com.app.buyhatke.utils;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.app.buyhatke.R;

/**
 * About screen: the app's name and version.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_main));
        ((TextView) findViewById(R.id.about_app_name)).setText(R.string.app_name);
        // If getVersionNumber throws NameNotFoundException, the version view keeps its layout text
        // and only the stack trace is printed.
        try {
            ((TextView) findViewById(R.id.about_version)).setText("Version " + AppController.getInstance().getVersionNumber());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
