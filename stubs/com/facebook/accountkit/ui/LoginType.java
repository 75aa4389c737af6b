// Stand-in for AccountKit's LoginType (account-kit-sdk, not usable here).
package com.facebook.accountkit.ui;

public enum LoginType {
    PHONE
}
