// Stand-in for AccountKit's Account (account-kit-sdk, not usable here).
package com.facebook.accountkit;

public final class Account {
    private final PhoneNumber phoneNumber;

    Account(PhoneNumber phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public PhoneNumber getPhoneNumber() {
        return phoneNumber;
    }
}
