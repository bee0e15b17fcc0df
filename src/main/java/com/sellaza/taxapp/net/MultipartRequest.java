/*
 * Uploads files as multipart/form-data. As an EtaxJsonRequest it keeps the session cookie, the
 * null-to-empty parameters and the JSON parsing, but it replaces the body. getBody writes one part
 * per form field and then one part per file, all under the field name "file", followed by the
 * closing delimiter. Every file is read fully into memory before sending.
 */
package com.sellaza.taxapp.net;

import com.android.volley.AuthFailureError;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 文件上传：表单字段加文件，multipart/form-data，返回JSON
 */
public class MultipartRequest extends EtaxJsonRequest {

	/**
	 * The same fixed string marks the Content-Type header and every part delimiter.
	 */
	private static final String BOUNDARY = "----EtaxFormBoundary7MA4YWxkTrZu0gW";
	private static final String LINE_END = "\r\n";

	private final List<File> mFiles;

	public MultipartRequest(String url, Listener<JSONObject> listener,
			ErrorListener errorListener, File file, Map<String, String> params) {
		// Wraps the single file in an immutable one-element list for the shared constructor.
		this(url, listener, errorListener, Collections.singletonList(file), params);
	}

	protected MultipartRequest(String url, Listener<JSONObject> listener,
			ErrorListener errorListener, List<File> files, Map<String, String> params) {
		super(Method.POST, url, listener, errorListener, params);
		mFiles = files;
	}

	@Override
	public String getBodyContentType() {
		return "multipart/form-data; boundary=" + BOUNDARY;
	}

	/**
	 * 每个表单字段一段，每个文件一段（字段名file）
	 */
	@Override
	public byte[] getBody() throws AuthFailureError {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			// Each part is laid out as "--boundary", then the Content-Disposition line, then the
			// Content-Type line, a blank line, the value and a CRLF; values come from getParams,
			// so nulls are already empty strings.
			for (Map.Entry<String, String> entry : getParams().entrySet()) {
				write(bos, "--" + BOUNDARY + LINE_END);
				write(bos, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
				write(bos, "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END);
				write(bos, entry.getValue() + LINE_END);
			}
			for (File file : mFiles) {
				// The type is guessed from the file name's extension, for example "a.png" gives
				// image/png, and unknown names fall back to application/octet-stream.
				String type = URLConnection.guessContentTypeFromName(file.getName());
				write(bos, "--" + BOUNDARY + LINE_END);
				write(bos, "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END);
				write(bos, "Content-Type: " + (type == null ? "application/octet-stream" : type) + LINE_END + LINE_END);
				// The file is copied in 4 KB chunks, and the finally block closes the stream even
				// when a read fails.
				InputStream in = new FileInputStream(file);
				try {
					byte[] buffer = new byte[4096];
					int len;
					while ((len = in.read(buffer)) != -1) {
						bos.write(buffer, 0, len);
					}
				} finally {
					in.close();
				}
				write(bos, LINE_END);
			}
			// The trailing "--" after the boundary marks the end of the whole body.
			write(bos, "--" + BOUNDARY + "--" + LINE_END);
		} catch (IOException e) {
			// 文件读不出来：交给Volley按请求失败处理
			throw new RuntimeException(e);
		}
		return bos.toByteArray();
	}

	private static void write(ByteArrayOutputStream bos, String text) throws IOException {
		// Headers, names and values are all encoded as UTF-8, which matches the charset stated in
		// each field part.
		bos.write(text.getBytes("UTF-8"));
	}
}
