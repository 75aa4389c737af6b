// Stand-in for Play services' ConnectionResult (play-services-base, not served here).
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
