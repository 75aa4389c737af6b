// Stand-in for Fabric (io.fabric.sdk, not served here): starts its kits nowhere, only logs.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    public static Fabric with(Context context, Kit... kits) {
        Log.d("Fabric", "kits: " + kits.length);
        return new Fabric();
    }
}
