package com.ai.appframe2.web;

import java.io.UnsupportedEncodingException;

/**
 * Decodes URL-encoded text in the encoding of the web pages (HttpUtil.getEncoding()).
 */
public class URLDecoder {

	/**
	 * The checked exception becomes unchecked, so callers need no try block for it.
	 */
	public static String decode(String s) {
		try {
			return java.net.URLDecoder.decode(s, HttpUtil.getEncoding());
		} catch (UnsupportedEncodingException ex) {
			throw new IllegalStateException(ex);
		}
	}
}
