// Stand-in for Appsee session analytics (not served here): only logs.
package com.appsee;

import android.util.Log;

import java.util.Map;

public class Appsee {
    public static void start(String apiKey) {
        Log.d("Appsee", "start");
    }

    public static void addEvent(String name) {
        Log.d("Appsee", name);
    }

    public static void addEvent(String name, Map<String, Object> properties) {
        Log.d("Appsee", name + " " + properties);
    }
}
