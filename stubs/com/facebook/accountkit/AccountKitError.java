// Stand-in for AccountKit's AccountKitError (account-kit-sdk, not usable here).
package com.facebook.accountkit;

public final class AccountKitError {
    private final Type errorType;

    AccountKitError(Type errorType) {
        this.errorType = errorType;
    }

    public Type getErrorType() {
        return errorType;
    }

    /**
     * This stub defines only LOGIN_INVALIDATED, whereas AccountKit's Type lists several more
     * errors.
     */
    public enum Type {
        LOGIN_INVALIDATED("No phone number was verified");

        private final String message;

        Type(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }
}
