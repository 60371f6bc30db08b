/*
 * Static helpers shared across the framework. Resource lookup prefers the thread's context class
 * loader. The rest cover loggers, local host facts, UTF-8 checking, the current time, XML and HTML
 * escaping, and SQL where clauses. The methods keep no state. unionWhereSql relies on splitOrderBy
 * to cut each clause at its last order by, so that the merged text still ends in at most one order
 * by.
 */
package com.ai.appframe2.common;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 框架公用工具方法
 */
public class Util {

	/**
	 * 先从线程上下文ClassLoader取资源，取不到再用aClass的ClassLoader；都取不到返回null
	 */
	public static URL getResource(Class aClass, String fileName) {
		// Class loaders take resource names without a leading slash, so "/conf/a.xml" is looked up
		// as "conf/a.xml".
		if (fileName.startsWith("/"))
			fileName = fileName.substring(1);
		URL result = null;
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader != null)
			result = loader.getResource(fileName);
		// The class's own loader is tried only when the context loader is absent or did not find
		// the name; a null loader, as a bootstrap class has, is skipped.
		if (result == null && aClass.getClassLoader() != null)
			result = aClass.getClassLoader().getResource(fileName);
		return result;
	}

	public static InputStream getResourceAsStream(Class aClass, String fileName) throws Exception {
		URL url = getResource(aClass, fileName);
		// Gives null rather than throwing when no loader finds the file; the caller must close the
		// stream it gets.
		return url == null ? null : url.openStream();
	}

	public static Log getLogger(Class aClass) {
		return LogFactory.getLog(aClass);
	}

	public static Log getLogger(String name) {
		return LogFactory.getLog(name);
	}

	public static String getLocalIP() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		}
		catch (Exception ex) {
			// Falls back to the loopback address when the local host name cannot be resolved.
			return "127.0.0.1";
		}
	}

	/**
	 * 取一个当前空闲的本机端口
	 */
	public static int getFreeSocketPort() {
		// Port 0 lets the operating system choose a free port; the socket is closed again before
		// the number is returned.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
		catch (IOException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * buf的前len个字节是否为合法的UTF-8编码
	 */
	public static boolean isValidUtf8(byte[] buf, int len) {
		try {
			// A fresh decoder reports malformed input by throwing instead of replacing it, which
			// is what turns a bad byte into false.
			StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(buf, 0, len));
			return true;
		}
		catch (CharacterCodingException ex) {
			return false;
		}
	}

	public static Timestamp getSysDate() {
		return new Timestamp(System.currentTimeMillis());
	}

	/**
	 * 把字符串转换为可放入XML属性或文本中的形式
	 */
	public static String checkAndTransStr(String str) {
		if (str == null)
			return "";
		StringBuilder sb = new StringBuilder(str.length() + 16);
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			// Each character is handled once, so a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 把字符串转换为HTML文本（单引号不转换）
	 */
	public static String checkAndTransStrForHTML(String str) {
		// Only the &#39; made from an apostrophe is turned back, because any & already in the
		// input has become &amp;.
		return checkAndTransStr(str).replace("&#39;", "'");
	}

	/**
	 * 用and合并两个where条件，末尾的order by保留在合并结果的最后，如
	 * ("a=1", "b=2 order by c") 得到 "(a=1) and (b=2) order by c"
	 */
	public static String unionWhereSql(String where1, String where2) {
		String[] a = splitOrderBy(where1);
		String[] b = splitOrderBy(where2);
		// The order by of where1 wins, so ("a=1 order by x", "b=2 order by y") gives "(a=1) and
		// (b=2) order by x".
		String order = a[1].length() > 0 ? a[1] : b[1];
		String cond;
		// An empty side yields the other condition without brackets, so (null, "b=2") gives "b=2".
		if (a[0].length() == 0)
			cond = b[0];
		else if (b[0].length() == 0)
			cond = a[0];
		else
			cond = "(" + a[0] + ") and (" + b[0] + ")";
		return order.length() == 0 ? cond : cond + " " + order;
	}

	private static String[] splitOrderBy(String sql) {
		if (sql == null)
			return new String[] { "", "" };
		// The match ignores case and takes the last occurrence; the text from there on, order by
		// included, becomes the second part.
		int i = sql.toLowerCase().lastIndexOf("order by");
		if (i < 0)
			return new String[] { sql.trim(), "" };
		return new String[] { sql.substring(0, i).trim(), sql.substring(i).trim() };
	}
}
