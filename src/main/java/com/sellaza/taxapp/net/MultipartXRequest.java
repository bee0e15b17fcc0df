/*
 * Makes the file-list constructor of MultipartRequest public, so that several files are sent, each
 * as its own part named "file".
 */
package com.sellaza.taxapp.net;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 多文件上传：每个文件一段
 */
public class MultipartXRequest extends MultipartRequest {

	public MultipartXRequest(String url, Listener<JSONObject> listener,
			ErrorListener errorListener, List<File> files, Map<String, String> params) {
		super(url, listener, errorListener, files, params);
	}
}
