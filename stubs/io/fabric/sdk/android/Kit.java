// Stand-in for Fabric's Kit (io.fabric.sdk, not served here).
package io.fabric.sdk.android;

public abstract class Kit {
}
