package com.ai.appframe2.web.filter;

import com.ai.appframe2.util.locale.AppframeLocaleFactory;
import com.ai.appframe2.web.URLDecoder;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class SecuriryFilter implements Filter {
	
	public static final String BLOCKEDFLAG = "<_SECURITYBLOCKED>";

	private static final Logger log = Logger.getLogger(SecuriryFilter.class);
	//非法攻击字符处理
	private static Pattern PATTERN = Pattern.compile("%27|%22|%3c|%3e|document.cookie|"+
			"script|select " +
			"|select/|select\\("+
			"|select\\*|insert |insert/|insert\\(|insert\\*"+
			"|update |update/|update\\(|update\\*"+
			"|delete |delete/|delete\\(|delete\\*"+
			"|truncate |truncate/|truncate\\(|truncate\\*"+
			"|exec |exec/|exec\\(|exec\\*"+
			"|drop |drop/|drop\\(|drop\\*"+
			"| and | and/| and\\(| and\\*| or | or/| or\\(| or\\*"+
			"|exists |exists/|exists\\(|exists\\*"+
			"|char |char/|char\\(|char\\*"+
			"|chr |chr/|chr\\(|chr\\*");

	public void init(FilterConfig filterConfig) throws ServletException {
	}
	
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		HttpServletRequest req = (HttpServletRequest) request;
		HttpServletResponse resp = (HttpServletResponse) response;
		
		String url= StringUtils.substringAfter(req.getRequestURI().toString(), req.getContextPath());
		String query=req.getQueryString();
		if(!StringUtils.isBlank(query)) url+="?"+query;
    		
		try {
	    	//对url查询串进行检查
			if(!checkString(query,  resp)) return;
			
	    	// 对所有请求值进行检查
			Map m=req.getParameterMap();
			Iterator iterator=m.values().iterator();
			while(iterator.hasNext()) {
				String[] values= (String[])iterator.next();
	
				for (int i = 0; i < values.length; i++) {
					if(!checkString(values[i],  resp)) return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while checking gives HTTP 400, and the request never reaches the chain.
			resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}

		chain.doFilter(request, response);
	}
	
	
	public void destroy() {	
	}
	
	private boolean checkString(String query, HttpServletResponse resp) throws Exception {
		boolean rs=true;
		
		// query==null 时StringUtils.isBlank 返回true
		//原串和url解码后的串都需要进行Pattern检查
		if(!StringUtils.isBlank(query) && (PATTERN.matcher(decode(query.toLowerCase()).toLowerCase()).find()
			|| PATTERN.matcher(query.toLowerCase()).find()) ) {
			StringBuffer sb = new StringBuffer();
			String msg=AppframeLocaleFactory.getResource("com.ai.appframe2.web.filter.illegal_char");
			sb.append(BLOCKEDFLAG+msg);
			
			log.error(sb.toString()+":"+decode(query.toLowerCase()));

			// The block message is written here. The caller must then return without calling the
			// chain, since the response body is already used.
			resp.setContentType("text/html; charset=GBK");
			PrintWriter writer = resp.getWriter();
			writer.print(sb.toString());
			
			rs=false;
		}
		return rs;
	}
	
	// A parameter value is already decoded, so a '%' in it (as in "50%") is no escape; when
	// decoding fails the string is checked as it is.
	private static String decode(String s) {
		try {
			return URLDecoder.decode(s);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}
	
	public static void main(String[] args) throws Exception{
		String query="action=commitmobilepaymentcharge&lldonecode=24185101554&billid=10000000000&strfee=1.00&";
		System.out.println(!StringUtils.isBlank(query) && (PATTERN.matcher(URLDecoder.decode(query.toLowerCase()).toLowerCase()).find()
			|| PATTERN.matcher(query.toLowerCase()).find() ));
		
	}
}
