/*
 * Static helpers that build Volley requests and hand them to the shared queue from
 * MyApplication.getHttpQueues(). Each one cancels queued requests carrying the given tag, then
 * builds the request with the caller's success and error listeners, tags it, adds it and starts
 * the queue. Because of the cancel step, a second request with the same tag supersedes the first
 * one.
 */
package com.calvolia.bus93.feedback;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.calvolia.bus93.main.MyApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BaseVolleyRequest {

	/**
	 * Replaced by every JSON helper call, so it refers only to the most recently built JSON
	 * request.
	 */
	public static JsonObjectRequest jsonobjectrequest;

	public static void RequestGet(Context mContext, final String url, final String tag, final BaseVolleyInterFace vif) {
		MyApplication.getHttpQueues().cancelAll(tag);
		// A null body makes this a plain GET; the reply must parse as a JSON object, or the error
		// listener receives it.
		jsonobjectrequest = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null, vif.loadingListener(), vif.errorListener());
		jsonobjectrequest.setTag(tag);
		MyApplication.getHttpQueues().add(jsonobjectrequest);
		MyApplication.getHttpQueues().start();
	}

	public static void RequestPost(Context mContext, final String url, final String tag, final Map<String, Object> params, final BaseVolleyInterFace vif) {
		MyApplication.getHttpQueues().cancelAll(tag);
		// The params map is sent as a JSON body, unlike the form fields sent by the string
		// helpers.
		jsonobjectrequest = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params), vif.loadingListener(), vif.errorListener());
		jsonobjectrequest.setTag(tag);
		MyApplication.getHttpQueues().add(jsonobjectrequest);
		MyApplication.getHttpQueues().start();
	}
	public static void StringRequestPost(Context mContext, final String url, final String tag, final Map<String, String> params, final BaseStrVolleyInterFace vif) {
		MyApplication.getHttpQueues().cancelAll(tag);
		StringRequest stringrequest = new StringRequest(Request.Method.POST, url, vif.loadingListener(), vif.errorListener()) {

			// Volley calls getParams when it builds the form body, so params is read at send time.
			// Exactly these six keys are sent; a key absent from params is put with a null value.
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("vid", params.get("vid"));
				map.put("id", params.get("id"));
				map.put("msg", params.get("msg"));
				map.put("type", params.get("type"));
				map.put("wumsgg", params.get("wumsgg"));
				map.put("classid",params.get("classid"));
				return map;
			}
		};
		stringrequest.setTag(tag);
		MyApplication.getHttpQueues().add(stringrequest);
		MyApplication.getHttpQueues().start();
	}
	public static void img_upload_StringRequestPost(Context mContext, final String url, final String tag, final Map<String, String> params, final BaseStrVolleyInterFace vif) {
		MyApplication.getHttpQueues().cancelAll(tag);
		StringRequest stringrequest = new StringRequest(Request.Method.POST, url, vif.loadingListener(), vif.errorListener()) {

			// Same form-field scheme with four keys; the image travels as the "file" string field.
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("vid", params.get("vid"));
				map.put("file", params.get("file"));
				map.put("id", params.get("id"));
				map.put("classid",params.get("classid"));
				return map;
			}
		};
		stringrequest.setTag(tag);
		MyApplication.getHttpQueues().add(stringrequest);
		MyApplication.getHttpQueues().start();
	}
	public static void FeedBackDetailStringRequestGet(Context mContext, final String url, final String tag, final BaseStrVolleyInterFace vif) {
		MyApplication.getHttpQueues().cancelAll(tag);
		StringRequest stringrequest = new StringRequest(Request.Method.GET, url, vif.loadingListener(), vif.errorListener());
		stringrequest.setTag(tag);
		MyApplication.getHttpQueues().add(stringrequest);
		MyApplication.getHttpQueues().start();
	}
	/**
	 * Builds the same JSON GET as RequestGet.
	 */
	public static void ImageRequestGet(Context mContext, final String url, final String tag, final BaseVolleyInterFace vif) {
		MyApplication.getHttpQueues().cancelAll(tag);
		jsonobjectrequest = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null, vif.loadingListener(), vif.errorListener());
		jsonobjectrequest.setTag(tag);
		MyApplication.getHttpQueues().add(jsonobjectrequest);
		MyApplication.getHttpQueues().start();
	}

}
