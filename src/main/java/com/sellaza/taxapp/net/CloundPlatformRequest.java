/*
 * Sends a form POST exactly like EtaxJsonRequest, except that no session cookie goes out and none
 * is read back. getHeaders returns an empty map, and parseNetworkResponse goes straight to the
 * shared parseJson.
 */
package com.sellaza.taxapp.net;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 云平台（意见反馈）表单POST请求，返回JSON；另一台服务器，不带本系统的会话cookie
 */
public class CloundPlatformRequest extends EtaxJsonRequest {

	/**
	 * Private, so postRequest is the only way to build one.
	 */
	private CloundPlatformRequest(int method, String url, Listener<JSONObject> listener,
			ErrorListener errorListener, Map<String, String> params) {
		super(method, url, listener, errorListener, params);
	}

	public static CloundPlatformRequest postRequest(String url, Listener<JSONObject> listener,
			ErrorListener errorListener, Map<String, String> params) {
		return new CloundPlatformRequest(Method.POST, url, listener, errorListener, params);
	}

	@Override
	public Map<String, String> getHeaders() {
		// A new empty map each time, which also leaves out any headers the base Request would
		// give.
		return new HashMap<String, String>();
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		return parseJson(response);
	}
}
