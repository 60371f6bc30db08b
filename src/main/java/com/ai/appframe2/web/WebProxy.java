/*
 * Servlet that fetches the HTTP page named by the request's path info and sends it back, rewriting
 * links so that follow-up requests return through this servlet. doPost builds the target URL,
 * forwards the body and form parameters for non-GET methods, then branches on the upstream
 * Content-Type: CSS and JavaScript get regex rewrites, other text is parsed with HTML Parser using
 * the Rewrite tag subclasses, and anything else is copied byte for byte. The static contextpath,
 * set by the first request, is shared by the rewrites through convertURL, which builds each proxy
 * address.
 */
package com.ai.appframe2.web;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.BitSet;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.util.URIUtil;
import org.htmlparser.Parser;
import org.htmlparser.PrototypicalNodeFactory;
import org.htmlparser.Tag;
import org.htmlparser.nodes.TextNode;
import org.htmlparser.tags.BaseHrefTag;
import org.htmlparser.tags.BodyTag;
import org.htmlparser.tags.Div;
import org.htmlparser.tags.FormTag;
import org.htmlparser.tags.FrameTag;
import org.htmlparser.tags.ImageTag;
import org.htmlparser.tags.LinkTag;
import org.htmlparser.tags.ScriptTag;
import org.htmlparser.tags.StyleTag;
import org.htmlparser.tags.TableTag;
import org.htmlparser.util.NodeList;
import org.htmlparser.util.ParserException;

public class WebProxy extends HttpServlet {
	/**
	 * Appended after the context path to form the prefix of every proxy URL the rewrites produce.
	 */
	public static final String SERVLETPATH = "/webproxy/";
	public static final String PROXYJS = "/webproxyjs/webproxy.js";
	/**
	 * Set once from the first request and never updated; convertURL and replaceUrl prefix it to
	 * the URLs they generate.
	 */
	private static String contextpath=null;
	/**
	 * Chunk size, 4096 bytes, for copying non-text responses.
	 */
	public static final int REWRITE_BUFFER = 1024 * 4;
	public WebProxy() {
	}

	/**
	 * process the HTTP Get request
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// GET and POST share one path; doPost chooses between a plain GET and body forwarding from
		// request.getMethod().
		doPost(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		if (contextpath==null)
			contextpath=request.getContextPath();
		String url = "http://" + request.getPathInfo().substring(1);
		String queryString = request.getQueryString();
		if (queryString != null && !"".equals(queryString)) {
			// The raw query's ISO-8859-1 bytes are decoded as GB2312 before being appended after
			// "?".
			queryString=new String(queryString.getBytes("ISO-8859-1"),"GB2312");
			url += "?" + queryString;
		}
		String requestmethod = request.getMethod();
		HttpClient client = new HttpClient();
		HttpMethod method = null;
		OutputStream out = response.getOutputStream();
		// Any method other than GET, including HEAD or PUT, is sent upstream as a POST.
		if (!"GET".equals(requestmethod)) {
			PostMethod post = new PostMethod();
			post.setURI(buildURI(url));
			BufferedReader br = request.getReader();
			StringBuffer sb = new StringBuffer();
			String s = null;
			// Each body line is re-joined with CRLF, so the forwarded body ends with a CRLF.
			while ((s = br.readLine()) != null) {
				sb.append(s).append("\r\n");
			}
			Enumeration e = request.getParameterNames();
			while (e.hasMoreElements()) {
				String name=(String)e.nextElement();
				// A parameter is skipped when its name occurs anywhere in the query as a
				// substring, so "id" is skipped for a query containing "userid=5".
				if(queryString!=null&&queryString.indexOf(name)>-1){
					continue;
				}
				// Only the first value of each name is added, after "&", to the body text.
				sb.append("&").append(name).append("=").append(request.getParameter(name));
			}
			post.setRequestEntity(new StringRequestEntity(sb.toString(),
					"application/x-www-form-urlencoded", "GBK"));
			method = post;
		} else {
			method = new GetMethod();
			method.setURI(buildURI(url));
		}
		try {
			// The upstream status code is not copied to the reply; only the body and, for text,
			// the content type are passed on.
			client.executeMethod(method);
			Header contenttype = method.getResponseHeader("Content-Type");
			
			// CSS and script responses are not HTML, so they go through the regex-based
			// convertTextURL instead of the parser.
			if (contenttype != null&&contenttype.getValue()!=null
					&& (contenttype.getValue().toLowerCase().startsWith(
							"text/css")||contenttype.getValue().toLowerCase().startsWith(
							"text/javascript")||contenttype.getValue().toLowerCase().startsWith("application/x-javascript"))) {
				String content = method.getResponseBodyAsString();

				String newcontent=convertTextURL(url, content);
				response.addHeader(contenttype.getName(), contenttype.getValue());
				// Written back in the charset the upstream response declared.
				OutputStreamWriter osw = new OutputStreamWriter(out, ((HttpMethodBase) method).getResponseCharSet());
				osw.write(newcontent);
				osw.close();
			}else if (contenttype != null&&contenttype.getValue()!=null&& contenttype.getValue().toLowerCase().startsWith("text")) {
				String[] rs=getContent(method);
				String content=rs[0];
			    String charset=rs[1];
				// No registered tag handles VML src attributes, so a regex pass runs on the
				// parser's output.
				String newcontent = replaceUrl(content , url);
				newcontent=replaceVmlImageSrc(url,newcontent);
				String scontenttype = contenttype.getValue();
				response.setContentType(scontenttype);
				OutputStreamWriter osw = new OutputStreamWriter(out,charset);
				osw.write(newcontent);
				osw.close();
			} else {
				// Binary and untyped responses are copied unchanged in 4 KB chunks, and no
				// Content-Type is set on the reply in this branch.
				InputStream in = method.getResponseBodyAsStream();
				byte[] data = new byte[REWRITE_BUFFER];
				int read = 0;
				while ((read = in.read(data, 0, data.length)) != -1) {
					out.write(data, 0, read);
				}
				out.close();
				in.close();
			}

		} catch (Exception e) {
			// Failures are only printed, so the client keeps whatever was written before the
			// error.
			e.printStackTrace();

		}
	}
	
	/**
	 * Splits at the first '?': the path part is parsed as unescaped GB2312, while the query is
	 * percent-encoded with the standard query characters plus '%', so an existing escape such as
	 * %20 passes through instead of becoming %2520.
	 */
	private static URI buildURI(String url) throws IOException {
		int q = url.indexOf('?');
		if (q < 0)
			return new URI(url, false, "GB2312");
		URI uri = new URI(url.substring(0, q), false, "GB2312");
		BitSet allowed = (BitSet) URI.allowed_query.clone();
		allowed.set('%');
		uri.setEscapedQuery(URIUtil.encode(url.substring(q + 1), allowed, "GB2312"));
		return uri;
	}

	/**
	 * Decodes the body twice: first with the default charset only to find a meta http-equiv
	 * Content-Type charset on one line, then the raw bytes again with that charset, or GB2312 if
	 * none is found. For content="text/html; charset=UTF-8" the result is {text decoded as UTF-8,
	 * "UTF-8"}, and doPost writes the reply in that same charset.
	 */
	private static String[] getContent(HttpMethod method)throws IOException{
		byte[] content = method.getResponseBody();
		String text = method.getResponseBodyAsString();
		String charset="GB2312";
		Pattern pattern = Pattern
        .compile("http-equiv=.*Content-Type.*content=.*charset=([\\w\\-]*)\\W*.*",Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(text);
		if (matcher.find()) {
		   charset=matcher.group(1);
		}
		text=new String(content,charset);
		return new String[]{text,charset};
	}

	/**
	 * Registering the subclasses makes the parser build them in place of the stock tags, so each
	 * one's doSemanticAction rewrites its URLs during parse(). Two script tags are then prepended;
	 * since each goes to the front, the one defining _urlprefix and _baseurl comes first, followed
	 * by the webproxy.js include.
	 */
	private static String replaceUrl(String content, String url)
			throws ParserException {
		Parser parser = new Parser();
		PrototypicalNodeFactory factory = new PrototypicalNodeFactory();
		factory.registerTag(new RewriteLinkTag());
		factory.registerTag(new RewriteImageTag());
		factory.registerTag(new RewriteFrameTag());
		factory.registerTag(new RewriteBaseHrefTag());
		factory.registerTag(new RewriteFormTag());
	    factory.registerTag(new RewriteStyleTag());
		factory.registerTag(new RewriteScriptTag());
	    factory.registerTag(new RewriteBodyTag());
	    factory.registerTag(new RewriteTableTag());
	    factory.registerTag(new RewriteDivTag());
		parser.setNodeFactory(factory);
		parser.setInputHTML(content);
		// Must be set before parse(), since every Rewrite tag uses getPage().getUrl() as the base
		// for relative links.
		parser.getLexer().getPage().setUrl(url);
		NodeList list = parser.parse(null);
		ProxyScriptTag proxyscript = new ProxyScriptTag();
		proxyscript.setAttribute("language", "JavaScript");
		proxyscript.setAttribute("src",contextpath+PROXYJS);
		list.prepend(proxyscript);
		ProxyScriptTag parascript = new ProxyScriptTag();
		// Both values are escaped so a quote or "</script>" in the URL cannot end the string
		// literal or the script block.
		parascript.setScriptCode("var _urlprefix='" + escapeScriptString(contextpath + SERVLETPATH) + "';\r\nvar _baseurl='" + escapeScriptString(url) + "';");
		list.prepend(parascript);
		return list.toHtml();
	}
	
	/**
	 * Escapes a value for a quoted JavaScript string inside an HTML script block: backslash, both
	 * quotes, CR and LF get backslash escapes, '<' and '>' become hex escapes so no tag can close
	 * the block, and U+2028 and U+2029 are escaped because older JavaScript treats them as line
	 * ends. Null gives "", and it's becomes it\'s.
	 */
	private static String escapeScriptString(String s) {
		if (s == null)
			return "";
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\') {
				sb.append("\\\\");
			} else if (c == '\'') {
				sb.append("\\'");
			} else if (c == '"') {
				sb.append("\\\"");
			} else if (c == '\r') {
				sb.append("\\r");
			} else if (c == '\n') {
				sb.append("\\n");
			} else if (c == '<') {
				sb.append("\\x3C");
			} else if (c == '>') {
				sb.append("\\x3E");
			} else if (c == 0x2028) {
				sb.append("\\u2028");
			} else if (c == 0x2029) {
				sb.append("\\u2029");
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Rewrites src on tags whose name starts with "v:", only when src directly follows the tag
	 * name; \2 makes the closing quote match the opening one. Each match is rebuilt as the tag
	 * name plus src="converted" and a space, and an empty src stays empty instead of becoming the
	 * proxy prefix.
	 */
	private static String replaceVmlImageSrc(String url,String text) {
		Pattern p = Pattern.compile("(<v:\\S*)\\s+src=([\"']?)(\\S*)\\2\\s*", Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(text);
		int endpos=0;
		StringBuffer sb=new StringBuffer();
		while (m.find()) {
			String srcurl=m.group(3);
			sb.append(text.substring(endpos,m.start())).append(m.group(1)).append(" src=\"")
			.append("".equals(srcurl)?"":convertURL(url,srcurl)).append("\" ");
			endpos=m.end();
		}
		sb.append(text.substring(endpos,text.length()));
		return sb.toString();
	}

	/**
	 * 转换CSS及脚本中的URL地址。
	 */
	private static String convertTextURL(String url, String text){
		// Order matters: script .src assignments come first, then the two CSS url() forms, then
		// window.location.href assignments, each step scanning the previous step's output.
		text=convertSrcScript(text);
		text=convertCSSBGUrl(url,text);
		text=convertCSSBGIMGUrl(url,text);
		text=convertLocationScript(text);
		return text;
	}
	
	/**
	 * 转换CSS中以“background:url”开头的样式中的地址。
	 */
	private static String convertCSSBGUrl(String url, String text) {
		Pattern p = Pattern.compile("background\\s*:\\s*url\\s*\\(\\s*(\\S*)\\s*\\)", Pattern.CASE_INSENSITIVE);
		Matcher matcher = p.matcher(text);
		StringBuffer sb=new StringBuffer();
		int endpos=0;
		while (matcher.find()) {
			sb.append(text.substring(endpos,matcher.start()));
			String link=matcher.group(1);
			link=link.replaceAll("\"","").replaceAll("'", "");
			sb.append("background:url(").append(convertURL(url,link)).append(")");
			endpos=matcher.end();
		}
		sb.append(text.substring(endpos,text.length()));
		text=sb.toString();
		return text;
	}
	/**
	 * 转换CSS中以“background-image:url”开头的样式中的地址。
	 */
	private static String convertCSSBGIMGUrl(String url, String text) {
		// Same rewrite as convertCSSBGUrl, for the background-image property.
		Pattern p = Pattern.compile("background-image\\s*:\\s*url\\s*\\(\\s*(\\S*)\\s*\\)", Pattern.CASE_INSENSITIVE);
		Matcher matcher = p.matcher(text);
		StringBuffer sb=new StringBuffer();
		int endpos=0;
		while (matcher.find()) {
			sb.append(text.substring(endpos,matcher.start()));
			String link=matcher.group(1);
			link=link.replaceAll("\"","").replaceAll("'", "");
			sb.append("background-image:url(").append(convertURL(url,link)).append(")");
			endpos=matcher.end();
		}
		sb.append(text.substring(endpos,text.length()));
		text=sb.toString();
		return text;
	}
	private static String convertSrcScript(String content) {
		// Turns img.src = "a.gif"; into setproxysrc(img,"a.gif"); by dropping the trailing ';' or
		// newline and replacing ".src =" with a comma. The greedy .* means a match runs to the
		// last ';' on its line.
		Pattern pattern = Pattern.compile("\\w+\\.src\\s*=\\s*(\\S*.*)(;|\n)",Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(content);
		StringBuffer sb=new StringBuffer();
		int endpos=0;
		while (matcher.find()) {
			String matchstr=content.substring(matcher.start(),matcher.end());
			sb.append(content.substring(endpos,matcher.start()));
			// This exact text is special-cased and replaced with div.style.display='none'; instead
			// of being wrapped.
			if("iframe.src=ref;".equals(matchstr)){
				sb.append("div.style.display='none';");
			}else{
				matchstr=matchstr.replaceAll("(;|\n)$","").replaceAll(".(src|SRC)\\s*=\\s*",",");
				sb.append("setproxysrc("+matchstr+");");
			}
			endpos=matcher.end();
		}
		sb.append(content.substring(endpos,content.length()));
		return sb.toString();
		
	}
	private static String convertLocationScript(String text){
		// The assigned value must contain no spaces; window.location.href=next; becomes
		// setlocation(next);.
		Pattern p = Pattern.compile("window.location.href\\s*=\\s*\\S+[;\n]*", Pattern.CASE_INSENSITIVE);
		Matcher matcher = p.matcher(text);
		StringBuffer sb=new StringBuffer();
		int endpos=0;
		while (matcher.find()) {
			String matchstr=text.substring(matcher.start(),matcher.end());
			sb.append(text.substring(endpos,matcher.start()));
			matchstr=matchstr.replaceAll("(;|\n)$","").replaceAll("window.location.href\\s*=\\s*","");
			sb.append("setlocation("+matchstr+");");
			endpos=matcher.end();
		}
		sb.append(text.substring(endpos,text.length()));
		return sb.toString();
	}

	private static String convertURL(String url, String link) {
		String newurl = "";

		// A null link returns "", not the proxy prefix.
		if (link == null)
			return newurl;
		if (link.indexOf("\\") > -1) {
			link = link.replaceAll("\\\\", "/");
		}
		if (link.toLowerCase().startsWith("https://")) {
			return link;
		}
		if (link.toLowerCase().startsWith("http://")) {
			newurl += link;
		} else if (link.startsWith("/")) {
			try {
				URL u = new URL(url);
				String baseurl = u.getProtocol() + "://" + u.getHost()
						+ (u.getPort() == -1 ? "" : ":" + u.getPort());
				newurl += baseurl + link;
			} catch (MalformedURLException e) {
				// A malformed url is only printed, leaving newurl empty, so the result is the bare
				// proxy prefix.
				e.printStackTrace();
			}

		} else {
			newurl = buildAbsPath(url, link);
		}

		// to handler # link
		Pattern p = Pattern.compile("#\\w*$");
		// Only word characters at the very end count as a fragment, such as #top; it is re-added
		// after the prefix is built.
		Matcher m = p.matcher(newurl);
		String bookmarker = null;
		if (m.find()) {
			bookmarker = m.group();
			newurl = m.replaceAll("");
		}

		newurl = replaceHtmlSymbol(newurl);
		newurl = newurl.replaceAll("http://", "");
		if (bookmarker != null) {
			newurl += bookmarker;
		}
		return contextpath+SERVLETPATH + newurl;
	}

	/**
	 * Decodes only these three entities, &amp; first, so "&amp;lt;" ends up as "<".
	 */
	private static String replaceHtmlSymbol(String html) {
		if (html.indexOf("&amp;") > -1)
			html = html.replaceAll("&amp;", "&");
		if (html.indexOf("&lt;") > -1)
			html = html.replaceAll("&lt;", "<");
		if (html.indexOf("&gt;") > -1)
			html = html.replaceAll("&gt;", ">");
		return html;
	}

	public static String buildAbsPath(String url, String path) {
		if (path.startsWith("..")) {
			url = url.substring(0, url.lastIndexOf("/"));
			url = url.substring(0, url.lastIndexOf("/") + 1);
			path = path.substring(path.indexOf("/") + 1, path.length());
			return buildAbsPath(url, path);
		} else if (path.startsWith(".")) {
			url = url.substring(0, url.lastIndexOf("/") + 1);
			path = path.substring(path.indexOf("/") + 1, path.length());
			return buildAbsPath(url, path);
		}
		if (url.endsWith("/")) {
			return url + path;
		} else {
			url = url.substring(0, url.lastIndexOf("/") + 1);
			return url + path;
		}

	}
	
	/**
	 * Applies only the .src assignment rewrite, replacing the node's text in place.
	 */
	private static void convertTextURL(TextNode textNode){
		String text=textNode.getText();
		text=convertSrcScript(text);
		textNode.setText(text);
	}

	static class RewriteLinkTag extends LinkTag {

		/**
		 * Claiming both A and LINK means stylesheet links are rewritten like anchors.
		 */
		private static final String[] mIds = {"A", "LINK"};
		

		public RewriteLinkTag() {
		}
		
		public String[] getIds() {
			return (mIds);
		}
		
		public void doSemanticAction() throws ParserException {
			String link = getLink();
			// Links the library does not treat as HTTP-like keep their original href.
			if(!isHTTPLikeLink()){
				return ;
			}
			// An empty href stays empty rather than becoming the proxy prefix.
			if(link!=null&&!"".equals(link)){
				link = WebProxy.convertURL(getPage().getUrl(), link);
			    setLink(link);
			}
		}
	}
	
	static class RewriteImageTag extends ImageTag {
		
		private static final String[] mIds = {"IMG", "IMAGE"};
		
		public RewriteImageTag() {
		}
		
		public String[] getIds() {
			return (mIds);
		}
		
		public void doSemanticAction() throws ParserException {
			// There is no empty check here, so a missing src reaches convertURL as null and the
			// image URL becomes "".
			String url=this.getAttribute("src");
			url = WebProxy.convertURL(getPage().getUrl(), url);
			setImageURL(url);
		}

	}
	
	static class RewriteFrameTag extends FrameTag{
	
		public RewriteFrameTag() {
		}
		
		public void doSemanticAction() throws ParserException {
			// The frame's location is replaced by its proxy address so the framed page is also
			// fetched through the servlet.
			String link = getFrameLocation();
			link = WebProxy.convertURL(getPage().getUrl(), link);
		    setFrameLocation(link);
		}

	}
	
	static class RewriteScriptTag extends ScriptTag {
	
		public RewriteScriptTag() {
		}
		
		/**
		 * An external src is proxied, while inline code gets only the window.location.href
		 * rewrite, not the .src or CSS rewrites applied to fetched script files.
		 */
		public void doSemanticAction() throws ParserException {
			if(getAttribute("src")!=null){
			    this.setAttribute("src", WebProxy.convertURL(getPage().getUrl(),getAttribute("src")));
			}
		    String code=this.getScriptCode();
		    if(code!=null&&!"".equals(code)){
		    	code=WebProxy.convertLocationScript(code);
			    setScriptCode(code);
		    }
		}

	}
	
	//补充自定义script脚本的结束标签
	static class ProxyScriptTag extends ScriptTag{
		/**
		 * Created on first use and reused, so repeated toHtml calls render the same "/SCRIPT" tag
		 * as the closing tag.
		 */
		private Tag endtag;
		public Tag getEndTag(){
			if(endtag==null){
				endtag=new ScriptTag();
	    	    endtag.setTagName("/SCRIPT");
			}
			return endtag;
		}
	}
	
	static class RewriteBaseHrefTag extends BaseHrefTag{
		public RewriteBaseHrefTag() {
		}
		/**
		 * Every base element renders as an empty string and so is removed from the output, its URL
		 * only printed to standard output; links were already resolved against the fetched page
		 * URL.
		 */
		public String toHtml(){
			System.out.println("__base url" + this.getBaseUrl());
			return "";
		}
	}
	
	static class RewriteFormTag extends FormTag{
		public RewriteFormTag() {
		}
		public void doSemanticAction() throws ParserException {
			// The action becomes a proxy address, so submissions come back to doPost, which
			// forwards non-GET bodies as POST.
			String action=getFormLocation();
			action=WebProxy.convertURL(getPage().getUrl(), action);
		    setFormLocation(action);
 		}
	}
	
	static class RewriteBodyTag extends BodyTag{
		public RewriteBodyTag() {
		}
		
		public void doSemanticAction() throws ParserException {
			// Only an explicit background attribute is rewritten; inline style backgrounds are
			// left as they are.
			String background=this.getAttribute("background");
			if(background!=null){
				background=WebProxy.convertURL(getPage().getUrl(), background);
		    	setAttribute("background", background);
			}
		}

	}
	
	static class RewriteTableTag extends TableTag{
		public RewriteTableTag() {
		}
		
		public void doSemanticAction() throws ParserException {
			// Same background rewrite as the body tag, for table elements.
			String background=this.getAttribute("background");
			if(background!=null){
				background=WebProxy.convertURL(getPage().getUrl(), background);
		    	setAttribute("background", background);
			}
		}

	}
	
	static class RewriteDivTag extends Div{
		public RewriteDivTag() {
		}
		
		public void doSemanticAction() throws ParserException {
			// Same background rewrite as the body tag, for div elements.
			String background=this.getAttribute("background");
			if(background!=null){
				background=WebProxy.convertURL(getPage().getUrl(), background);
		    	setAttribute("background", background);
			}
		}

	}
	
	static class RewriteStyleTag extends StyleTag{
      
		/**
		 * Holds the style text so that the rewritten version set in doSemanticAction is what gets
		 * rendered.
		 */
		protected String stylecode;
		
		protected void putChildrenInto(StringBuffer sb, boolean verbatim) {
          // Renders the cached, rewritten text in place of the parsed child nodes, falling back to
          // the children only when there is no style code.
          if(getStyleCode()!=null){
            sb.append(getStyleCode());
          }else
            super.putChildrenInto(sb,verbatim);
        }
		
		public String getStyleCode() {
			// Reads the library's style code once; after that the cached or set value is returned.
			if(stylecode==null){
				stylecode= super.getStyleCode();
			}
			return stylecode;
		}
		
		public void setStyleCode(String code) {
			stylecode=code;
		}
		
		public RewriteStyleTag() {
		}
		
		public void doSemanticAction() throws ParserException {
			// A style block gets the full CSS and script rewrite through convertTextURL, with the
			// page URL as the base.
			if(getAttribute("src")!=null){
			    this.setAttribute("src", WebProxy.convertURL(getPage().getUrl(),getAttribute("src")));
			}
		    String code=this.getStyleCode();
		    if(code!=null){
		    	code=WebProxy.convertTextURL(getPage().getUrl(), code);
			    setStyleCode(code);
		    }
		}
		
	}

}
