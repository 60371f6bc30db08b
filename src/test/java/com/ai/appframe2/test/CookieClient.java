/*
 * Sends HTTP requests that carry and update a cookie jar. It records the Location header and the
 * raw body of the last response and returns the status code and body as text.
 */
package com.ai.appframe2.test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** An HTTP client with a cookie jar (name to value, any host), like curl -b/-c; redirects are not followed. */
public class CookieClient {
	/**
	 * Cookies are keyed by name only, with no host or path, and are sent back in insertion order.
	 */
	public final Map<String, String> cookies = new LinkedHashMap<String, String>();
	/**
	 * This holds the Location header of the last response, or null if there was none.
	 */
	public String location;
	public byte[] bytes;

	/** Returns "code\nbody" as WebTestSupport does; a form body is posted when given. */
	public String request(String url, String form) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		// Redirects are not followed, so a 3xx code and its Location reach the caller.
		con.setInstanceFollowRedirects(false);
		StringBuilder cookie = new StringBuilder();
		for (Iterator<Map.Entry<String, String>> i = cookies.entrySet().iterator(); i.hasNext();) {
			Map.Entry<String, String> e = i.next();
			// The jar is joined as "a=1; b=2" into one Cookie header.
			cookie.append(cookie.length() == 0 ? "" : "; ").append(e.getKey()).append('=').append(e.getValue());
		}
		if (cookie.length() > 0)
			con.setRequestProperty("Cookie", cookie.toString());
		// A non-null form is posted URL-encoded in UTF-8. Otherwise the request is a GET.
		if (form != null) {
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = con.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
		}
		int code = con.getResponseCode();
		List<String> set = con.getHeaderFields().get("Set-Cookie");
		for (int i = 0; set != null && i < set.size(); i++)
			for (HttpCookie c : HttpCookie.parse(set.get(i))) {
				// HttpCookie gives -1 when no max-age is set, so only an explicit max-age of 0
				// removes the cookie.
				if (c.getMaxAge() == 0)
					cookies.remove(c.getName());
				else
					cookies.put(c.getName(), c.getValue());
			}
		location = con.getHeaderField("Location");
		// The error stream is read for codes of 400 and above, because getInputStream throws for
		// those.
		InputStream in = code >= 400 ? con.getErrorStream() : con.getInputStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// The stream can be null when a response has no body, and then the body is empty.
		if (in != null) {
			in.transferTo(buf);
			in.close();
		}
		bytes = buf.toByteArray();
		// The body is decoded as UTF-8 whatever charset the response declares.
		return code + "\n" + buf.toString("UTF-8");
	}

	public String get(String url) throws Exception {
		return request(url, null);
	}
}
