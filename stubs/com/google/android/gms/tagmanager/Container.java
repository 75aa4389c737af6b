// Stand-in for Google Tag Manager's Container (play-services-tagmanager, not served here).
package com.google.android.gms.tagmanager;

public class Container {
}
