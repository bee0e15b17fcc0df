/*
 * Builds request URLs by joining a domain and a path with nothing added or checked between them.
 */
package com.sellaza.taxapp.net;

/**
 * 接口地址拼接
 */
public class URLs {

	/**
	 * Plain concatenation: callers pass "/v2/console/..." paths, server-relative file paths, or a
	 * whole URL as domain with an empty path.
	 */
	public static String getURL(String domain, String path) {
		return domain + path;
	}
}
