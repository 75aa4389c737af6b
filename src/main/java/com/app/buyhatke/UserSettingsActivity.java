/*
 * A settings screen with a back-arrow toolbar and one button that mutes or unmutes notifications.
 * The button label mirrors the stored status, and each click flips the label and saves the new
 * value through the shared-preferences manager.
 */
package com.app.buyhatke;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;

public class UserSettingsActivity extends AppCompatActivity implements View.OnClickListener{

    private Toolbar toolbar;
    private Button btnMuteNotifications;
    private HatkeSharedPrefManager sharedPref;
    private Boolean muteNotifications = false;

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btnMuteNotifications){
            // The current state is read from the button's label, compared ignoring case. A "Mute
            // Notifications" label means notifications are on, so the click mutes them.
            if(btnMuteNotifications.getText().toString().compareToIgnoreCase("Mute Notifications") == 0){
                btnMuteNotifications.setText("UnMute Notifications");
                muteNotifications = true;
                Log.d("muteNotifications", "Sending Notifications MUTING" + muteNotifications);
            }else{
                muteNotifications = false;
                btnMuteNotifications.setText("Mute Notifications");
                Log.d("muteNotifications", "Sending Notifications UNMUTING" + muteNotifications);
            }
            // Saved on every click, so the stored status always matches the label just set.
            sharedPref.setNotificationStatus(muteNotifications);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_settings);
        sharedPref = HatkeSharedPrefManager.getInstance(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        // Get a support ActionBar corresponding to this toolbar
        ActionBar ab = getSupportActionBar();
        // Enable the Up button
        ab.setDisplayHomeAsUpEnabled(true);
        // Set Icon of the toolbar
        ab.setHomeAsUpIndicator(R.drawable.ic_toolbar_back);

        btnMuteNotifications = (Button)findViewById(R.id.btnMuteNotifications);
        // A stored true means muted, so the button offers to unmute.
        if(sharedPref.getNotificationStatus()){
            btnMuteNotifications.setText("UnMute Notifications");
        }else {
            btnMuteNotifications.setText("Mute Notifications");
        }
        btnMuteNotifications.setOnClickListener(this);
    }
}
