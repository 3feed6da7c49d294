package com.calvolia.bus93.feedback;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Callbacks of a JSON request made through BaseVolleyRequest: the listeners it builds hand the
 * answer to onMySuccess and a failure to onMyError.
 */
public abstract class BaseVolleyInterFace {
    public static Response.Listener<JSONObject> mListener;
    public static Response.ErrorListener mErrorListener;

    public BaseVolleyInterFace(Context context, Response.Listener<JSONObject> listener,
                               Response.ErrorListener errorListener) {
        mListener = listener;
        mErrorListener = errorListener;
    }

    public abstract void onMySuccess(JSONObject result);

    public abstract void onMyError(VolleyError error);

    public Response.Listener<JSONObject> loadingListener() {
        mListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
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
