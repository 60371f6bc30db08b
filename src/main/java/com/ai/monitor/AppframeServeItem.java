/*
 * Holds one monitored server's description: a name, an RMI URL for JMX clients, an HTTP URL, a
 * host name, an IP and a started flag, each with a plain getter and setter. The loaders in
 * RMIClientManager fill in only the name and the two URLs.
 */
package com.ai.monitor;

public class AppframeServeItem {
	private String hostName;
	
	/**
	 * Stays false unless setIsStart is called.
	 */
	private boolean isStart;

	private String ip;
	
	private String jmxHttpUrl;// 获取jmx连接路径，可在浏览器上使用
	
	private String jmxRmlUrl;// 获取rmi连接路径，用来给客户端JAVA程序调用
	
	private String name;// 服务名称
	
	/**
	 * @return Returns the hostName.
	 */
	public String getHostName() {
		return hostName;
	}
	/**
	 * @return Returns the ip.
	 */
	public String getIp() {
		return ip;
	}
	/**
	 * @return Returns the isStart.
	 */
	public boolean isIsStart() {
		return isStart;
	}

	public String getJmxHttpUrl(){
	    return jmxHttpUrl;
	}
	public String getName(){
	    return name;
	}
	public String getJmxRmlUrl(){
	    return jmxRmlUrl;
	}
	public void setName(String name){
	    this.name = name;
	}
	public void setJmxRmlUrl(String jmxRmlUrl){
    	this.jmxRmlUrl = jmxRmlUrl;
    }
	public void setJmxHttpUrl(String jmxHttpUrl){
	    this.jmxHttpUrl = jmxHttpUrl;
	}
	
	public void setIsStart(boolean isStart){
	    this.isStart = isStart;
	}
	public void setIp(String ip){
	    this.ip = ip;
	}
	public void setHostName(String hostName){
	    this.hostName = hostName;
	}
    
}
