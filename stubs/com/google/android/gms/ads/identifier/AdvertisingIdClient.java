// Stand-in for Play services' AdvertisingIdClient (play-services-ads-identifier, not served here): answers no id.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdClient {
    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        return new Info();
    }

    public static class Info {
        public String getId() {
            // Always null in this stub, while Play services returns the device's advertising id.
            return null;
        }
    }
}
