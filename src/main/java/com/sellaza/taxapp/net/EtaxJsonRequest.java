/*
 * Volley request that sends its parameters as a form body and delivers the reply as a JSONObject.
 * The constructor turns off caching. getHeaders adds the session cookie through EtaxApplication,
 * and parseNetworkResponse hands the response headers to checkSessionCookie before parsing. A
 * parsed object reaches the listener through deliverResponse, and failures go to the ErrorListener
 * given to the base class. Subclasses reuse getParams and parseJson.
 */
package com.sellaza.taxapp.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.sellaza.taxapp.EtaxApplication;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表单POST请求，返回JSON；带上会话cookie
 */
public class EtaxJsonRequest extends Request<JSONObject> {

	private final Listener<JSONObject> mListener;
	/**
	 * The caller's map is kept, not copied, and is read each time getParams runs.
	 */
	private final Map<String, String> mParams;

	protected EtaxJsonRequest(int method, String url, Listener<JSONObject> listener,
			ErrorListener errorListener, Map<String, String> params) {
		super(method, url, errorListener);
		mListener = listener;
		mParams = params;
		// 接口都是POST，不走缓存
		setShouldCache(false);
	}

	public static EtaxJsonRequest postRequest(String url, Listener<JSONObject> listener,
			ErrorListener errorListener, Map<String, String> params) {
		return new EtaxJsonRequest(Method.POST, url, listener, errorListener, params);
	}

	/**
	 * null值按空串发送
	 */
	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		Map<String, String> params = new HashMap<String, String>();
		for (Map.Entry<String, String> entry : mParams.entrySet()) {
			// Example: {"key_word": null} is sent as key_word with an empty value.
			params.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
		}
		return params;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// Copied into a new HashMap because the base class's map may not accept puts.
		Map<String, String> headers = new HashMap<String, String>(super.getHeaders());
		EtaxApplication.getInstance().addSessionCookie(headers);
		return headers;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		// Runs on a Volley worker thread, before the result is handed to the main thread.
		EtaxApplication.getInstance().checkSessionCookie(response.headers);
		return parseJson(response);
	}

	/**
	 * 服务器返回的都是UTF-8，不看响应头里的charset
	 */
	static Response<JSONObject> parseJson(NetworkResponse response) {
		try {
			String json = new String(response.data, "UTF-8");
			// A null cache entry means nothing is stored, which matches setShouldCache(false).
			return Response.success(new JSONObject(json), null);
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException e) {
			// A body that is valid JSON but not an object, such as an array, also fails here and
			// reaches the ErrorListener as a ParseError.
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		mListener.onResponse(response);
	}
}
