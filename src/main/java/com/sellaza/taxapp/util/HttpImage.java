/*
 * Opens a blocking GET with 10-second timeouts and returns the response stream only on HTTP 200;
 * any other status or any exception gives null.
 */
package com.sellaza.taxapp.util;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络图片
 */
public class HttpImage {

	/**
	 * 同步获取网络图片的输入流，在子线程中调用；失败返回null
	 * 
	 * @param url
	 * @return
	 */
	public static InputStream HandlerData(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoInput(true);
			conn.connect();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// The caller owns this stream and must close it.
				return conn.getInputStream();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
