/*
 * Rewrites some shop URLs by prefix before use: one prefix gets a query flag changed, one has its
 * path moved under a fixed host, and one has its www subdomain swapped; any other URL returns
 * unchanged.
 */
package com.app.buyhatke.utils;

import android.util.Log;

public class UrlMod {
    private static String getSnapdealUrl(String url) {
        return url.replace("viewinapp=1", "viewinapp=0");
    }

    private static String getMyntraUrl(String url) {
        String dealsSuffix="-deals";
        String appUrl="https://compare.example/myntra/products"+dealsSuffix;
        // Skips 30 characters, the 29-character prefix matched in getUrlForApp plus one more, so
        // ".../mailers/abc" leaves "abc".
        String mailerPath = url.substring(30);
        appUrl+=mailerPath;
        Log.d("UrlDebug", "X:" + appUrl);
        return appUrl;
    }

    private static String getShopCluesUrl(String url) {
        return url.replace("www","m");

    }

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
