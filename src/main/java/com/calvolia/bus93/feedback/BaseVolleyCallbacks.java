/*
 * Connects Volley's listener interfaces to two abstract methods: subclasses implement onMySuccess
 * and onMyError, and loadingListener and errorListener wrap them as the listeners a request takes.
 */
package com.calvolia.bus93.feedback;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Callbacks of a request made through BaseVolleyRequest (T: the answer's type): the listeners it
 * builds hand the answer to onMySuccess and a failure to onMyError.
 */
public abstract class BaseVolleyCallbacks<T> {

    public abstract void onMySuccess(T result);

    public abstract void onMyError(VolleyError error);

    /**
     * Each call builds a new listener that forwards to this instance, ready to pass straight to a
     * request.
     */
    public Response.Listener<T> loadingListener() {
        return new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                onMySuccess(response);
            }
        };
    }

    public Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onMyError(error);
            }
        };
    }
}
