// Stand-in for AccountKit's AccessToken (account-kit-sdk, not usable here).
package com.facebook.accountkit;

public final class AccessToken {
    private final String accountId;

    AccessToken(String accountId) {
        this.accountId = accountId;
    }

    @Override
    public String toString() {
        return "AccessToken{" + accountId + "}";
    }
}
