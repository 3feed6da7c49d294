package com.calvolia.bus93.feedback;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Callbacks of a text request made through BaseVolleyRequest: the listeners it builds hand the
 * answer to onMySuccess and a failure to onMyError.
 */
public abstract class BaseStrVolleyInterFace {
    public static Response.Listener<String> mListener;
    public static Response.ErrorListener mErrorListener;

    public BaseStrVolleyInterFace(Context context, Response.Listener<String> listener,
                                  Response.ErrorListener errorListener) {
        mListener = listener;
        mErrorListener = errorListener;
    }

    public abstract void onMySuccess(String result);

    public abstract void onMyError(VolleyError error);

    public Response.Listener<String> loadingListener() {
        mListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                onMySuccess(response);
            }
        };
        return mListener;
    }

    public Response.ErrorListener errorListener() {
        mErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onMyError(error);
            }
        };
        return mErrorListener;
    }
}
