/*
 * Signs the user in by phone number from a single button. If the Truecaller button reports it is
 * usable, the profile is requested from Truecaller; otherwise AccountKit's phone login screen is
 * started for a result. Both paths end in loggedIn, which saves the source, name and number in
 * shared preferences, then starts MainActivity and finishes this screen. onActivityResult offers
 * each result to the Truecaller client first and reads the AccountKit result only afterwards.
 */
package com.app.buyhatke;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitCallback;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;
import com.truecaller.android.sdk.ITrueCallback;
import com.truecaller.android.sdk.TrueButton;
import com.truecaller.android.sdk.TrueClient;
import com.truecaller.android.sdk.TrueError;
import com.truecaller.android.sdk.TrueProfile;

/**
 * Sign-in by phone number with the providers the referral screen uses: Truecaller where its app
 * is usable, else AccountKit's phone login. Stores where the login came from, the name and the
 * number, then opens the main screen.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Request code that tags the AccountKit screen, so onActivityResult can tell its result apart
     * from others.
     */
    private static final int APP_REQUEST_CODE = 99;
    private HatkeSharedPrefManager sharedPref;
    private TrueClient mTrueClient;
    private TrueButton trueButton;

    private void accountKitLogin() {
        Intent intent = new Intent(this, AccountKitActivity.class);
        // Asks for phone-number login with a TOKEN response type; the outcome arrives in
        // onActivityResult under APP_REQUEST_CODE.
        AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder =
                new AccountKitConfiguration.AccountKitConfigurationBuilder(LoginType.PHONE,
                        AccountKitActivity.ResponseType.TOKEN);
        intent.putExtra(AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION, configurationBuilder.build());
        startActivityForResult(intent, APP_REQUEST_CODE);
    }

    /**
     * Common end of both login paths. from is "truecaller" or "accountkit", and name is null on
     * the AccountKit path, which passes no name.
     */
    private void loggedIn(String from, String name, String number) {
        sharedPref.setLoginFrom(from);
        sharedPref.setUserName(name);
        sharedPref.setUserNumber(number);
        startActivity(new Intent(this, MainActivity.class));
        // Finishing takes the login screen off the back stack, so back from the main screen does
        // not return here.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_main));
        sharedPref = HatkeSharedPrefManager.getInstance(this);
        trueButton = (TrueButton) findViewById(R.id.com_truecaller_android_sdk_truebutton);
        // The client is created in onCreate so that it exists before any activity result arrives.
        // Its callback fires when the Truecaller flow ends.
        mTrueClient = new TrueClient(this, new ITrueCallback() {
            @Override
            public void onSuccesProfileShared(@NonNull TrueProfile trueProfile) {
                // The full name is built from the first and last name joined by one space.
                loggedIn("truecaller", trueProfile.firstName + " " + trueProfile.lastName, trueProfile.phoneNumber);
            }

            @Override
            public void onFailureProfileShared(@NonNull TrueError trueError) {
                // A failure only shows the error type; no fallback to AccountKit is attempted
                // here.
                Toast.makeText(LoginActivity.this, "ErrorType : " + trueError.getErrorType(), Toast.LENGTH_SHORT).show();
            }
        });
        findViewById(R.id.login_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isUsable is checked on each press, so the provider is chosen at the moment of
                // the tap rather than once at startup.
                if (trueButton.isUsable()) {
                    mTrueClient.getTruecallerUserProfile(LoginActivity.this);
                } else {
                    accountKitLogin();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The order matters. The Truecaller client gets the first look, and when it returns true
        // the result is treated as consumed. Only after that are other request codes and empty
        // data dropped.
        if (mTrueClient.onActivityResult(requestCode, resultCode, data) || requestCode != APP_REQUEST_CODE || data == null) {
            return;
        }
        AccountKitLoginResult loginResult = data.getParcelableExtra("account_kit_log_in_result");
        // A missing, failed or cancelled AccountKit login ends silently and leaves the user on
        // this screen.
        if (loginResult == null || loginResult.getError() != null || loginResult.wasCancelled()) {
            return;
        }
        // The phone number is read from the current account, which is fetched asynchronously;
        // loggedIn runs only in the success callback.
        AccountKit.getCurrentAccount(new AccountKitCallback<Account>() {
            @Override
            public void onSuccess(Account account) {
                loggedIn("accountkit", null, account.getPhoneNumber().toString());
            }

            @Override
            public void onError(AccountKitError accountKitError) {
                Toast.makeText(LoginActivity.this, "Cannot retrieve User Data", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
