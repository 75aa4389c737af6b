// Stand-in for AccountKit's PhoneNumber (account-kit-sdk, not usable here): the number as typed.
package com.facebook.accountkit;

public final class PhoneNumber {
    private final String number;

    PhoneNumber(String number) {
        this.number = number;
    }

    @Override
    public String toString() {
        return number;
    }
}
