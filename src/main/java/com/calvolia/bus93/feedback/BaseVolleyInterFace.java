/*
 * Fixes the callback base to JSON answers and stores the given listeners in static fields shared
 * by every instance.
 */
package com.calvolia.bus93.feedback;

import android.content.Context;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Callbacks of a JSON request made through BaseVolleyRequest (see BaseVolleyCallbacks).
 */
public abstract class BaseVolleyInterFace extends BaseVolleyCallbacks<JSONObject> {
    public static Response.Listener<JSONObject> mListener;
    public static Response.ErrorListener mErrorListener;

    /**
     * Each new instance overwrites the static listeners, so they hold those of the most recent
     * one; context is not used.
     */
    public BaseVolleyInterFace(Context context, Response.Listener<JSONObject> listener,
                               Response.ErrorListener errorListener) {
        mListener = listener;
        mErrorListener = errorListener;
    }
}
