// Stand-in for AccountKit's phone login screen (account-kit-sdk, not usable here): the user types a phone
// number; it becomes the current account and goes back as the login result. No code is sent or checked.
package com.facebook.accountkit.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitLoginResult;

public class AccountKitActivity extends Activity {
    public static final String ACCOUNT_KIT_ACTIVITY_CONFIGURATION = "AccountKitConfiguration";
    static final String RESULT_KEY = "account_kit_log_in_result";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The configuration extra is never read here, while AccountKit's screen sets itself up
        // from it.
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText phone = new EditText(this);
        phone.setHint("Phone number");
        phone.setInputType(InputType.TYPE_CLASS_PHONE);
        Button next = new Button(this);
        next.setText("Next");
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = phone.getText().toString().trim();
                if (number.isEmpty()) {
                    phone.setError("Enter your phone number");
                    return;
                }
                // The number is logged in as soon as it is typed, with no code sent or checked;
                // AccountKit's screen first verifies it with an SMS code.
                AccountKit.logIn(number);
                setResult(RESULT_OK, new Intent().putExtra(RESULT_KEY, new AccountKitLoginResult(number)));
                finish();
            }
        });
        layout.addView(phone);
        layout.addView(next);
        setContentView(layout);
        setResult(RESULT_CANCELED, new Intent().putExtra(RESULT_KEY, new AccountKitLoginResult(null)));
    }

    public enum ResponseType {
        CODE, TOKEN
    }
}
