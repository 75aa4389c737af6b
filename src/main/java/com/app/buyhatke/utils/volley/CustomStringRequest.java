package com.app.buyhatke.utils.volley;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.nio.charset.Charset;

/**
 * GET request that delivers the body as a String and caches it whatever the server's headers say:
 * within cacheHitButRefreshed ms the cached body is served as is, until cacheExpired ms it is
 * served and refreshed from the network, after that it is fetched again.
 */
public class CustomStringRequest extends Request<String> {

    private final Response.Listener<String> listener;
    private final long cacheHitButRefreshed;
    private final long cacheExpired;

    public CustomStringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener,
                               long cacheHitButRefreshed, long cacheExpired) {
        super(Method.GET, url, errorListener);
        this.listener = listener;
        this.cacheHitButRefreshed = cacheHitButRefreshed;
        this.cacheExpired = cacheExpired;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String body = new String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8")));
        Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
        long now = System.currentTimeMillis();
        entry.softTtl = now + cacheHitButRefreshed;
        entry.ttl = now + cacheExpired;
        return Response.success(body, entry);
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
