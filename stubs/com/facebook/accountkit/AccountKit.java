// Stand-in for Facebook AccountKit (account-kit-sdk needs play-services-auth, not served here). The phone
// login is AccountKitActivity's stand-in, where the user types a number; the current account answers it.
package com.facebook.accountkit;

import android.content.Context;

public class AccountKit {
    private static String phoneNumber;

    public static void initialize(Context context) {
    }

    /** Called by the stand-in login screen once the user has typed a number. */
    public static void logIn(String number) {
        phoneNumber = number;
    }

    public static AccessToken getCurrentAccessToken() {
        return phoneNumber == null ? null : new AccessToken(phoneNumber);
    }

    public static void getCurrentAccount(AccountKitCallback<Account> callback) {
        if (phoneNumber == null) {
            callback.onError(new AccountKitError(AccountKitError.Type.LOGIN_INVALIDATED));
        } else {
            callback.onSuccess(new Account(new PhoneNumber(phoneNumber)));
        }
    }

    public static void logOut() {
        phoneNumber = null;
    }
}
