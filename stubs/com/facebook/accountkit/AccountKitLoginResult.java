// Stand-in for AccountKit's AccountKitLoginResult (account-kit-sdk, not usable here): what the login
// screen hands back under the extra "account_kit_log_in_result".
package com.facebook.accountkit;

import android.os.Parcel;
import android.os.Parcelable;

public final class AccountKitLoginResult implements Parcelable {
    public static final Creator<AccountKitLoginResult> CREATOR = new Creator<AccountKitLoginResult>() {
        @Override
        public AccountKitLoginResult createFromParcel(Parcel in) {
            return new AccountKitLoginResult(in.readString());
        }

        @Override
        public AccountKitLoginResult[] newArray(int size) {
            return new AccountKitLoginResult[size];
        }
    };
    private final String phoneNumber;

    /** A null number means the user went back without logging in. */
    public AccountKitLoginResult(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public AccountKitError getError() {
        return null;
    }

    public boolean wasCancelled() {
        return phoneNumber == null;
    }

    public AccessToken getAccessToken() {
        return phoneNumber == null ? null : new AccessToken(phoneNumber);
    }

    public String getAuthorizationCode() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(phoneNumber);
    }
}
