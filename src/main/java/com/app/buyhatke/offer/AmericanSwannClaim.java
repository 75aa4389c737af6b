/*
 * Shows a share link and the click progress towards a target, both parsed from the "url" intent
 * extra. The claim button is enabled once the current click count reaches the target. The share
 * button and the link text open a share chooser. Claim swaps the layout content for the address
 * form and passes the "email" extra along.
 */
package com.app.buyhatke.offer;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.buyhatke.R;

public class AmericanSwannClaim extends AppCompatActivity implements View.OnClickListener {

    private ProgressBar progressBar = null;
    private String shareUrl, emailId;
    /**
     * Both counts stay 0 when their markers are missing from the url, and with both at 0 the claim
     * button is enabled because 0 >= 0.
     */
    private int targetClicks, currentClickCount;
    private Button btnShare, claimBtn;
    private Intent intent;
    private String url;
    private TextView amswanShareUrl, txtCurrentClicks, claimText;

    private void initActivityComponents() {
        amswanShareUrl = (TextView) findViewById(R.id.txtUrlClickStatus);
        btnShare = (Button) findViewById(R.id.btnShare);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        claimBtn = (Button) findViewById(R.id.claimBtn);
        txtCurrentClicks = (TextView) findViewById(R.id.currentClicks);
        claimText = (TextView) findViewById(R.id.claimText);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnShare:
            // The share button and the link text fall through to the same share action.
            case R.id.txtUrlClickStatus:
                Intent shareintent = new Intent(android.content.Intent.ACTION_SEND);
                shareintent.setType("text/plain");
                // NEW_DOCUMENT asks for the chooser to open as a separate document in the recents
                // list.
                shareintent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                shareintent.putExtra(Intent.EXTRA_TEXT, shareUrl);
                startActivity(Intent.createChooser(shareintent, "Share using"));
                break;
            case R.id.claimBtn:
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                Fragment addressFragment = new AmericanSwanAddressDetail();
                Bundle bundle = new Bundle();
                bundle.putString("email", emailId);
                addressFragment.setArguments(bundle);
                // Adding the transaction to the back stack lets the back button return from the
                // form to this claim view.
                fragmentTransaction.replace(R.id.relativeAmSwannClaim, addressFragment).addToBackStack("AmSwanClaim");
                fragmentTransaction.commit();
                break;

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_amswan_claim);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_toolbar_back);
        getSupportActionBar().setTitle("American Swann Claim");

        intent = getIntent();
        url = intent.getStringExtra("url");
        emailId = intent.getStringExtra("email");

        // url format: <share url>~...*~<current clicks>~*...~<target clicks>
        if (url.contains("~")) {
            // For "LINK~*~12~*~50": the first "~" is at index 4, so shareUrl is "LINK", and the
            // last "~" is at index 11, so targetClicks is 50.
            int urlIndex = url.indexOf("~");
            int clickIndex = url.lastIndexOf("~");
            shareUrl = url.substring(0, urlIndex);
            // parseInt throws NumberFormatException if the text after the last "~" is not a plain
            // integer.
            targetClicks = Integer.parseInt(url.substring(clickIndex + 1));
        }
        if (url.contains("*~")) {
            int currentClickCountIndex = url.indexOf("*~");
            int currentClickCountEndIndex = url.lastIndexOf("~*");
            // For the same example, "*~" is found at 5 and the last "~*" at 9, so the substring
            // from 7 to 9 gives 12.
            currentClickCount = Integer.parseInt(url.substring(currentClickCountIndex + 2, currentClickCountEndIndex));
        }

        initActivityComponents();
        btnShare.setOnClickListener(this);
        claimBtn.setOnClickListener(this);
        amswanShareUrl.setOnClickListener(this);


        // Claiming is allowed only once the current clicks have reached the target; until then the
        // button is dimmed and the hint text is shown.
        if (currentClickCount >= targetClicks) {
            claimBtn.setEnabled(true);
            claimText.setVisibility(View.GONE);
        } else {
            claimBtn.setEnabled(false);
            claimBtn.setAlpha(0.7f);
            claimText.setVisibility(View.VISIBLE);
        }

        amswanShareUrl.setText(shareUrl);

        // Integer division, guarded against a zero target; 12 of 50 gives 24, which is below 33
        // and so turns the bar red.
        int progressPercent = targetClicks > 0 ? currentClickCount * 100 / targetClicks : 0;
        if (progressPercent < 33)
            progressBar.getProgressDrawable().setColorFilter(Color.RED,
                    PorterDuff.Mode.SRC_IN);
        else if (progressPercent >= 33 && progressPercent <= 60)
            progressBar.getProgressDrawable().setColorFilter(Color.YELLOW,
                    PorterDuff.Mode.SRC_IN);
        else
            progressBar.getProgressDrawable().setColorFilter(Color.GREEN,
                    PorterDuff.Mode.SRC_IN);
        // The bar uses raw click counts, not the percentage, so 12 of 50 fills it to the same 24
        // percent.
        progressBar.setMax(targetClicks);
        progressBar.setProgress(currentClickCount);
        txtCurrentClicks.setText("Clicks: " + currentClickCount + "\t\t / " + targetClicks);


    }

}
