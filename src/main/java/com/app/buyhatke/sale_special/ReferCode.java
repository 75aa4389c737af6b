/*
 * Reads the stored referral code and share link from the shared preferences manager into two text
 * views. Both buttons use the same click handler: the status button opens ReferralStatus, and any
 * other click builds a plain-text share intent.
 */
package com.app.buyhatke.sale_special;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.app.buyhatke.HatkeSharedPrefManager;
import com.app.buyhatke.R;

/**
 * The user's referral code and share link, with sharing and the referral status.
 */
public class ReferCode extends AppCompatActivity implements View.OnClickListener {

    /**
     * Kept from onCreate so that the share text built later in onClick carries the same code shown
     * on screen.
     */
    private String referCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer_code);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_main));
        HatkeSharedPrefManager sharedPref = HatkeSharedPrefManager.getInstance(this);
        referCode = sharedPref.getReferCode();
        ((TextView) findViewById(R.id.txtReferCode)).setText(referCode);
        ((TextView) findViewById(R.id.txtShareLink)).setText(sharedPref.getLinkShare());
        findViewById(R.id.btnShareCode).setOnClickListener(this);
        findViewById(R.id.btnReferralStatus).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only these two buttons register this listener, so the else branch is reached only by the
        // share button.
        if (v.getId() == R.id.btnReferralStatus) {
            startActivity(new Intent(this, ReferralStatus.class));
        } else {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            // This flag keeps the chosen sharing app out of this app's task when the task is reset
            // from the launcher.
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Share with your friends this awesome price saving app: \nhttps://play.google.com/store/apps/details?id=com.app.buyhatke ,REFER CODE = " + referCode);
            // The chooser asks the user to pick the target app each time and shows this prompt as
            // its title.
            startActivity(Intent.createChooser(shareIntent, "Refer Your Friends"));
        }
    }
}
