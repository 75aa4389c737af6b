// Stand-in for the Truecaller SDK's TrueProfile (truecaller-sdk, not served here).
package com.truecaller.android.sdk;

public class TrueProfile {
    public String firstName;
    public String lastName;
    public String phoneNumber;
}
