/*
 * Wraps a url and a request type. execute builds a Volley StringRequest whose listeners pass the
 * body or the error, tagged with the type, to the Callback, and then queues it. request is set
 * only by execute, so calling stop before execute does nothing.
 */
package com.app.buyhatke.utils.tape;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.buyhatke.utils.AppController;
import com.app.buyhatke.utils.Constants;

/**
 * One queued GET request. execute sends it through AppController's queue, reports onAsyncStart as
 * soon as it is sent, and later onSuccess with the body or onFailure; stop cancels it.
 */
public class NetworkTask {

    private final String url;
    private final Constants.NetworkRequestType type;
    /**
     * Set by execute. Once cancelled, Volley delivers neither the success nor the error callback
     * for it.
     */
    private StringRequest request;

    public NetworkTask(String url, Constants.NetworkRequestType type) {
        this.url = url;
        this.type = type;
    }

    public Constants.NetworkRequestType getTaskType() {
        return type;
    }

    public void execute(final Callback callback) {
        request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                callback.onSuccess(response, type);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFailure(error, type);
            }
        });
        // Volley posts its results to the main thread later, so onAsyncStart normally runs before
        // onSuccess or onFailure.
        AppController.getInstance().getRequestQueue().add(request);
        callback.onAsyncStart();
    }

    public void stop() {
        if (request != null) {
            request.cancel();
        }
    }

    public interface Callback {
        /**
         * The data passed on success is the response body as a String.
         */
        void onSuccess(Object data, Constants.NetworkRequestType type);

        void onFailure(VolleyError error, Constants.NetworkRequestType type);

        void onAsyncStart();
    }
}
