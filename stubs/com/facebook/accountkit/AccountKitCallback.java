// Stand-in for AccountKit's AccountKitCallback (account-kit-sdk, not usable here).
package com.facebook.accountkit;

public interface AccountKitCallback<RESULT> {
    void onSuccess(RESULT result);

    void onError(AccountKitError error);
}
