package com.obvovik.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

public class UrlParseUtils {
	/**
	 * Puts the decoded name/value pairs of a query string ("a=1&b=2", without '?') into map. A
	 * pair without '=' gets an empty value.
	 */
	public static void parseParameters(Map<String, String> map, String query, String encoding)
			throws UnsupportedEncodingException {
		for (String pair : query.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(name, encoding), URLDecoder.decode(value, encoding));
		}
	}
}
