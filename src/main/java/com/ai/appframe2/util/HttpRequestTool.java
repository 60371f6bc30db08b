/*
 * Sends HTTP POST requests through an HttpClient owned by each instance, whose connect and socket
 * timeouts are fixed in the constructor. sendHttpPost turns a parameter map into a URL-encoded
 * query string, attaches optional body text, executes the request, returns the response body as a
 * string and releases the connection afterwards. run lets an instance act as a thread body that
 * posts repeatedly and logs each outcome. inputStream2String is a standalone helper that joins a
 * stream's lines.
 */
package com.ai.appframe2.util;

import com.ai.appframe2.common.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.logging.Log;

public class HttpRequestTool  implements Runnable {
	//logger
	private static transient Log log = Util.getLogger(HttpRequestTool.class);
	/**
	 * The timeouts are static, so every constructor call overwrites them for all instances; each
	 * instance applies the values it was constructed with to its own HttpClient.
	 */
	private static int S_CONN_TIME_OUT = 60*1000;
	private static int S_EXECUTE_TIME_OUT = 60*1000;
	/**
	 * Number of posts one call to run makes.
	 */
	private static int loopNum = 1000;
	private static int threadNum = 10;
	/**
	 * Each instance owns its own client, which sendHttpPost reaches through getHttpClient.
	 */
	private HttpClient httpclient = new HttpClient();
	
	/**
	 * A new instance on every call, built with the timeouts last stored by any constructor.
	 */
	public static HttpRequestTool getInstance(){
		return new HttpRequestTool(S_CONN_TIME_OUT,S_EXECUTE_TIME_OUT);
	}
    public static void main(String args[]) throws Exception{
    	HttpRequestTool deal = new HttpRequestTool(3*1000,3*1000);
    	HashMap p = new HashMap();
    	p.put("name","SampleUser");
    	
    	System.currentTimeMillis();
    	String s = null;
    	try{
    		s = deal.sendHttpPost("http://203.0.113.18:8080/dsmp/index.jsp",p,"process content");	
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}

       	log.error(s);
    }
	//构造函数
    public HttpRequestTool(int connectTimerOut,int executeTimerOut){
    		S_CONN_TIME_OUT = connectTimerOut;
    		S_EXECUTE_TIME_OUT = executeTimerOut;
    		// Both values are milliseconds: the first limits opening the connection, the second
    		// limits waiting for data on the socket.
    		httpclient.getHttpConnectionManager().getParams().setConnectionTimeout(connectTimerOut);
    		httpclient.getHttpConnectionManager().getParams().setSoTimeout(executeTimerOut);
    }
    
    public void run(){
    	// A failed post is logged and the loop moves on to the next iteration.
    	for (int i=0;i<loopNum;i++){
    		try{
	    		HashMap p = new HashMap();
	    		// A null value is sent as a bare "name=" with nothing after the equals sign.
	    		p.put("name",null);
	    		String s = sendHttpPost("http://localhost:8080/jsp1.jsp",p,"process content : "+i);	
	    		log.error("The "+i+"th time process successfully:"+s);
    		} catch (Exception ex) {
    			log.error(ex);
    		}
    	}
    } 
    
    /**
	 * 获得Http客户端 
	 * 
	 * @return
	 */
	public HttpClient getHttpClient() {
		return httpclient;
	}	
    
    /**
	 * Http协议的Post请求
	 * <p>
	 * 根据url，参数列表和内容对Url地址发出post请求
	 * </p>	 
	 * @param url 请求的Url地址
	 * @param parameter 请求的参数列表
	 * @param content 请求的内容字符串
	 * @return String 返回对url执行请求后得到的字符串格式的返回内容
	 * @throws Exception
	 */
	public String sendHttpPost(String url,Map parameter,String content)throws Exception {
		if(log.isDebugEnabled()) {
			log.debug("Post request : "+url);
		}
		PostMethod httppost = new PostMethod(url); 
		try {
  			//设定头的内容格式
  			httppost.getParams().setContentCharset("UTF-8");
  			//设定传入参数
  			if(parameter != null){
  				// isFirst puts "&" only between pairs, e.g. {a=1, b="x y"} gives "a=1&b=x+y"
  				// (order follows the map's iteration); keys are not encoded, and the one-argument
  				// URLEncoder uses the platform default charset.
  				boolean isFirst = true;
  				StringBuffer buffer = new StringBuffer();
  				Iterator it = parameter.entrySet().iterator();
  				while(it.hasNext()){
  					Map.Entry me = (Map.Entry)it.next();
  					if(!isFirst){ buffer.append("&"); }else{ isFirst = false;}
  					buffer.append(me.getKey()).append("=");
  					if(me.getValue() != null)
  						buffer.append(URLEncoder.encode(me.getValue().toString()));
  				}
  				// Parameters go in the URL rather than the body, so they can travel alongside the
  				// content body.
  				httppost.setQueryString(buffer.toString());
  			}
  			//设定主体内容
  			if(!StringUtils.isEmptyString(content)){
  				httppost.setRequestBody(content);
  			}
  			//执行 
  			getHttpClient().executeMethod(httppost);
  			String result = httppost.getResponseBodyAsString();
  			if(log.isDebugEnabled()) {
  				log.debug("**********************************");
  				log.debug("Receive a reply message："+result);
  				log.debug("**********************************");
  			}
  			//取结果  
  			return result;
  		} finally {
  			// Runs even when execution or reading throws, so the connection is always handed back
  			// to the client.
  			httppost.releaseConnection();
  		}
	}
	
	 /**
     * 将输入流按行读成字符串
     * @param in
     */
    public static String inputStream2String(InputStream in) throws IOException {
        // Uses the platform default charset; readLine drops line terminators and none are
        // appended, so "a\nb" comes back as "ab".
        BufferedReader in2 = new BufferedReader(new InputStreamReader(in));
        StringBuffer buffer2 = new StringBuffer();
        String line = "";
        while ((line = in2.readLine()) != null)
            buffer2.append(line);
        return buffer2.toString();
    }
}
