/*
 * Fixes the callback base to text answers and stores the given listeners in static fields shared
 * by every instance.
 */
package com.calvolia.bus93.feedback;

import android.content.Context;

import com.android.volley.Response;

/**
 * Callbacks of a text request made through BaseVolleyRequest (see BaseVolleyCallbacks).
 */
public abstract class BaseStrVolleyInterFace extends BaseVolleyCallbacks<String> {
    public static Response.Listener<String> mListener;
    public static Response.ErrorListener mErrorListener;

    /**
     * Each new instance overwrites the static listeners, so they hold those of the most recent
     * one; context is not used.
     */
    public BaseStrVolleyInterFace(Context context, Response.Listener<String> listener,
                                  Response.ErrorListener errorListener) {
        mListener = listener;
        mErrorListener = errorListener;
    }
}
