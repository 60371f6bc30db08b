/*
 * Routes JMX attribute reads, operation calls and MBeanInfo lookups to a remote server named by
 * RMI URL, or to the local MBeanManager server when the URL is blank. Remote connections are
 * handed out by getMBeanServer, which reuses a cached one only after a ping, evicts it if dead and
 * creates a new one under S_LOCK. The server list comes from AIRootConfig's server XML. It is
 * loaded once into m_appframeServers at class init and read again on each getOnlineServers call,
 * which checkOnlineServer uses to accept only configured RMI URLs.
 */
package com.ai.monitor;

import com.ai.appframe2.common.AIRootConfig;
import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.jmx.AIRemoteMBeanServer;
import com.ai.appframe2.jmx.MBeanHelper;
import com.ai.appframe2.jmx.MBeanManager;
import com.ai.appframe2.util.XmlUtil;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanInfo;
import javax.management.ObjectName;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

public class RMIClientManager {
	private static transient Log log =LogFactory.getLog(RMIClientManager.class);
    /**
     * Serializes creation of new connections so that two threads asking for the same URL build
     * only one.
     */
    final static Object S_LOCK = new Object();
	/**
	 * Connection cache from RMI URL to AIRemoteMBeanServer, held by the framework cache manager.
	 * getMBeanServer adds entries, and a failed ping or removeMBeanServer removes them.
	 */
	final static Map S_RMI_CLIENTS;
	static{
		S_RMI_CLIENTS = ServiceManager.getCacheManager().getMap(RMIClientManager.class.getName()+".S_RMI_CLIENTS");
	}
	/**
	 * Filled by loadAppframeServerItems and read by getMBeanServers; the synchronized wrapper
	 * guards each clear, add and toArray call.
	 */
	private static final List m_appframeServers = Collections
	.synchronizedList(new ArrayList());
	/**
	 * 根据rmi的连接地址获取相应的MBeanServer
	 * @param rmiUrl
	 * @return
	 */
	public static AIRemoteMBeanServer getMBeanServer(String rmiUrl){
		AIRemoteMBeanServer rmiConn = (AIRemoteMBeanServer)S_RMI_CLIENTS.get(rmiUrl);
		if(rmiConn!=null){
			// A cached connection that fails the ping is evicted, so the block below reconnects
			// instead of returning a dead client.
			if(!pingMBeanServer(rmiConn)){
				removeMBeanServer(rmiUrl);
				rmiConn = null;
			}
			
		}
		if(rmiConn ==null){
			synchronized (S_LOCK) {
				// Read again inside the lock, because another thread may have created and cached
				// the connection while this one waited.
				rmiConn = (AIRemoteMBeanServer)S_RMI_CLIENTS.get(rmiUrl);					
				if(rmiConn==null){
					// The new connection is cached before it is returned, so later calls for the
					// same URL reuse it after a successful ping.
					rmiConn = MBeanHelper.getRemoteMBeanServer(rmiUrl);
					S_RMI_CLIENTS.put(rmiUrl, rmiConn);
				}
			}
		}
		
		return rmiConn;
		
	}
	/**
	 * 获取指定rmiUrl上，指定mbean的attrName属性
	 * @param rmiUrl
	 * @param mBeanName
	 * @param attrName
	 * @return
	 * @throws Exception
	 */
	public static Object getAttribute(String rmiUrl,String mBeanName,String attrName) throws Exception{
		// The name is parsed before any connection work, so a malformed name fails at once with
		// the ObjectName exception.
		ObjectName objectName  = new ObjectName(mBeanName);
        // A null or whitespace-only URL selects the local server; any other value is treated as a
        // remote RMI URL.
        if(rmiUrl!=null && rmiUrl.trim().length()!=0){
        	AIRemoteMBeanServer rmiConn = getMBeanServer(rmiUrl);
        	if(rmiConn==null){
        		throw new InstanceNotFoundException(AppframeLocaleFactory.getResource("com.ai.monitor.RMIClientManager.no_server")+rmiUrl);
        	}
            if(rmiConn.isRegistered(objectName)){
                return rmiConn.getAttribute(objectName, attrName);
            }else {
                throw new InstanceNotFoundException(AppframeLocaleFactory.getResource("com.ai.monitor.RMIClientManager.unregistered")+mBeanName);
            }             
        }else {
            if(MBeanManager.getMBeanServer().isRegistered(objectName)){
                return MBeanManager.getMBeanServer().getAttribute(objectName, attrName);
            }else {
                throw new InstanceNotFoundException(AppframeLocaleFactory.getResource("com.ai.monitor.RMIClientManager.unregistered")+mBeanName);
            }
        }

	}
	/**
	 * 调用指定rmiUrl上，指定mbean的functionName方法
	 * @param rmiUrl
	 * @param mBeanName
	 * @param functionName
	 * @param objectArray
	 * @param stringArray
	 * @return
	 * @throws Exception
	 */
	public static Object invokeMBean(String rmiUrl,String mBeanName,String functionName,Object[] objectArray,String[] stringArray) throws Exception{
       ObjectName objectName  = new ObjectName(mBeanName);
       // Same local-or-remote dispatch as getAttribute; objectArray holds the arguments and
       // stringArray their signature, both passed to invoke unchanged.
       if(rmiUrl!=null && rmiUrl.trim().length()!=0){
       	AIRemoteMBeanServer rmiConn = getMBeanServer(rmiUrl);
       	if(rmiConn==null){
       		throw new InstanceNotFoundException(AppframeLocaleFactory.getResource("com.ai.monitor.RMIClientManager.no_server")+rmiUrl);
       	}
           if(rmiConn.isRegistered(objectName)){
               return rmiConn.invoke(objectName, functionName, objectArray, stringArray);
           }else {
               throw new InstanceNotFoundException(AppframeLocaleFactory.getResource("com.ai.monitor.RMIClientManager.unregistered")+mBeanName);
           }
             
       }else {
           if(MBeanManager.getMBeanServer().isRegistered(objectName)){
               return MBeanManager.getMBeanServer().invoke(objectName, functionName, objectArray, stringArray);
           }else {
               throw new InstanceNotFoundException(AppframeLocaleFactory.getResource("com.ai.monitor.RMIClientManager.unregistered")+mBeanName);
           }
       }

	}
	/**
	 * 获取本地或rmiUrl上，指定MBean的MBeanInfo信息
	 * @param rmiUrl
	 * @param mBeanName
	 * @return
	 */
    public static MBeanInfo getMBeanInfo(String rmiUrl,String mBeanName) {
       // Stays null when the MBean is not registered or when any step throws, so a null return
       // covers both cases.
       MBeanInfo result =null;
       try{
           
           
           ObjectName objectName  = new ObjectName(mBeanName);
           if(rmiUrl !=null && rmiUrl.trim().length() !=0){
               AIRemoteMBeanServer rmiConn = getMBeanServer(rmiUrl);
               if(rmiConn.isRegistered(objectName)){
                   result = rmiConn.getMBeanInfo(objectName);
               }
           }else {
               if(MBeanManager.getMBeanServer().isRegistered(objectName)){
                   result = MBeanManager.getMBeanServer().getMBeanInfo(objectName);
                }
           }
       }catch (Exception ex) {
           log.error(ex.getCause(), ex);
       }
       return result;

    }
    /**
     * 测试指定的MBeanServer客户端是否还有效
     * @return
     */
    public static boolean pingMBeanServer(AIRemoteMBeanServer rmiConn){
		// Any Throwable, including an Error, counts as a dead connection and leads the caller to
		// reconnect.
		try{
			return rmiConn.isAlive();
		}catch(Throwable e){
			return false;
		}

    }
	/**
	 * 移除指定rmiUrl中的MBeanServer连接
	 * @param rmiUrl
	 */
    public static void removeMBeanServer(String rmiUrl){
		S_RMI_CLIENTS.remove(rmiUrl);
    }
	/**
	 * 加载rmi服务列表信息
	 */
	public synchronized static void loadAppframeServerItems() {
		try {
			// The config is read and parsed before the clear below, so a read or parse failure
			// keeps the previous list. A failure inside the loop leaves a partly filled list.
			InputStream in = AIRootConfig.getServerInfo();
			Element root = XmlUtil.parseXml(in);
			List serverElements = root.elements("server");
			m_appframeServers.clear();
			for (int i = 0; i < serverElements.size(); ++i) {
				Element serverElement = (Element) serverElements.get(i);
				AppframeServeItem server = new AppframeServeItem(); 
				server.setName(serverElement.attributeValue("servername"));
				server.setJmxRmlUrl(serverElement.attributeValue("rmiurl"));
				server.setJmxHttpUrl(serverElement.attributeValue("httpurl"));
				m_appframeServers.add(server);
			}
		} catch (Throwable e) {
			log.error(e);
		}
	}
	public static AppframeServeItem [] getOnlineServers(){
	    // Reads the config again on every call and shares no state with m_appframeServers. On
	    // failure it logs and returns what was parsed so far, possibly an empty array. With two
	    // server elements the result holds two items.
	    List serversList = new ArrayList();
		try {
			InputStream in = AIRootConfig.getServerInfo();
			Element root = XmlUtil.parseXml(in);
			List serverElements = root.elements("server");
			for (int i = 0; i < serverElements.size(); ++i) {
				Element serverElement = (Element) serverElements.get(i);
				AppframeServeItem server = new AppframeServeItem(); 
				server.setName(serverElement.attributeValue("servername"));
				server.setJmxRmlUrl(serverElement.attributeValue("rmiurl"));
				server.setJmxHttpUrl(serverElement.attributeValue("httpurl"));
				serversList.add(server);
			}
		} catch (Throwable e) {
			log.error(e);
		}
		AppframeServeItem [] re = (AppframeServeItem [])serversList.toArray(new AppframeServeItem[serversList.size()]);
		return re;
	}
	/**
	 * Gives back rmiUrl when it is blank (the local server) or the rmi url of an online server;
	 * any other url throws, so a request can't point this server at a host of its own choice.
	 */
	public static String checkOnlineServer(String rmiUrl){
		if(rmiUrl==null || rmiUrl.trim().length()==0)
			return rmiUrl;
		AppframeServeItem [] servers = getOnlineServers();
		for(int i=0;i<servers.length;i++){
			// Exact string match: a URL that differs from a configured rmiurl only by case or a
			// trailing space is rejected.
			if(rmiUrl.equals(servers[i].getJmxRmlUrl()))
				return rmiUrl;
		}
		throw new IllegalArgumentException("Unknown server: "+rmiUrl);
	}
	public static String [] getMBeanServers(){
		AppframeServeItem [] list = (AppframeServeItem [])m_appframeServers.toArray(new AppframeServeItem[0]);
		String [] result = new String[list.length];
		for(int i=0;i<list.length;i++){
			result[i]=list[i].getJmxRmlUrl();
		}
		return result;
	}
	static {
		// Runs after the static fields above are set, because static initializers execute in
		// textual order. Placed above m_appframeServers, it would meet a null list.
		loadAppframeServerItems();
	}

}
