package com.app.buyhatke.utils;

import android.util.Log;

public class UrlMod {
    private static String getSnapdealUrl(String url) {
        int len = url.length();
        String x= url.replace("viewinapp=1", "viewinapp=0");

        return x;
    }

    private static String getMyntraUrl(String url) {
        String x1="-deals";
        String x="https://compare.example/myntra/products"+x1;
        String str = url;
        String subStr1 = str.substring(30);
        x+=subStr1;
        Log.d("UrlDebug", "X:" + x);
        return x;
    }

    private static String getShopCluesUrl(String url) {
        // Replaces every "www" in the URL, not only the one in the host.
        String x= url.replace("www","m");
        return x;

    }

    /**
     * Prefixes are matched against http only, so https URLs come back unchanged.
     */
    public static String getUrlForApp(String url) {
        if (url.startsWith("http://m.snapdeal")) {
            url = getSnapdealUrl(url);
        } else if (url.startsWith("http://www.myntra.com/mailers")) {
            url = getMyntraUrl(url);
        } else if (url.startsWith("http://www.shopclues")) {
            url = getShopCluesUrl(url);
        }

        return url;
    }
}
