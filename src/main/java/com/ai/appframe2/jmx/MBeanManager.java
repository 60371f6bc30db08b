/*
 * Owns the process's single JMX MBean server and opens remote access to it when the module starts.
 * A lazily created singleton holds the server; the static helpers register, unregister and look up
 * MBeans on that singleton's server, and AIRemoteMBeanServer4RMI reaches it through
 * getMBeanServer. initial() joins or becomes the singleton, registers itself and several framework
 * MBeans, works out the HTML adaptor port and RMI URL from the module properties or AIRootConfig,
 * then, when JMX is enabled, binds the RMI server and starts the HTML adaptor, and, when
 * registration is enabled, schedules RegistTimerTask. The URLs it actually uses are stored on the
 * JVM instance and exposed as read-only attributes.
 */
package com.ai.appframe2.jmx;

import com.ai.appframe2.common.AIRootConfig;
import com.ai.appframe2.common.JVM;
import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.common.Util;
import com.ai.appframe2.module.ModuleInitial;
import com.ai.appframe2.monitor.LogLevelSetter;
import com.ai.appframe2.transaction.TransactionMBean;
import com.ai.appframe2.transaction.dbconnmanager.DBConnectionMBean;
import com.ai.manager.AppframeConfigManager;
import com.sun.jdmk.comm.HtmlAdaptorServer;

import java.net.URI;
import java.net.URISyntaxException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.Timer;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MBeanManager extends AIMBeanBase implements ModuleInitial {
   private static transient Log log = LogFactory.getLog(MBeanManager.class);
   
	/**
	 * Set by getInstance or by the first initial() call, whichever comes first.
	 */
	private static MBeanManager s_instance = null;
	private MBeanServer server = null ;
	private Timer registTimer =  null ;
	// the properties of jmx.module; empty leaves the ports of AIRootConfig
	private String m_htmlAdaptorPort = null ;
	private String m_rmiUrl = null ;
	
	public MBeanManager() {
	   // Every construction creates a new MBean server; an instance that is not the singleton
	   // keeps it only until initial() replaces it with the singleton's server.
	   server = MBeanServerFactory.createMBeanServer() ;
	}

	public static MBeanManager getInstance() {
		// The unlocked test avoids taking the lock once the instance exists; the locked test stops
		// two threads from each creating one.
		if (s_instance == null) {
			synchronized (MBeanManager.class) {
				if (s_instance == null) {
					s_instance = new MBeanManager();
				}
			}
		}
		return s_instance;
	}

    public void setHtmlAdaptorPort(String htmlAdaptorPort) {
       m_htmlAdaptorPort = htmlAdaptorPort ;
    }

    public void setRmiUrl(String rmiUrl) {
       m_rmiUrl = rmiUrl ;
    }

    public void initial() {
       // ModuleFactory starts its own instance from jmx.module: it serves the one MBean server
       synchronized (MBeanManager.class) {
          // When another instance already holds the singleton, this one adopts its server, so
          // every registration below lands on that shared server.
          if (s_instance == null) s_instance = this ;
          else server = s_instance.server ;
       }
       try {
          // The name is fixed, so a second initial() against the same server fails here with
          // InstanceAlreadyExistsException, rethrown unchecked.
          server.registerMBean(this,new ObjectName("Appframe:name=MBeanManager")) ;
       } catch(Exception e) {
          throw new RuntimeException(e);
       }
       // the MBeans the monitor reaches that nothing else registers
       registerMBean(LogLevelSetter.S_MBEAN_NAME, LogLevelSetter.getInstance()) ;
       // Constructed only for what their constructors do; the instances are not kept here.
       new TransactionMBean() ;
       new DBConnectionMBean() ;
       // the config server, Appframe:name=ServerConfigList
       try {
          new AppframeConfigManager() ;
       } catch(Exception e) {
          throw new RuntimeException(e);
       }
       // Each invocation fetches the cache manager from ServiceManager again, so calls reach
       // whatever instance it returns at that moment.
       registerMBean("Appframe:name=CacheManager", new AIMBeanBase() {
          public Object invoke(String op, Object[] params, String[] signature) throws javax.management.MBeanException, javax.management.ReflectionException {
             return MBeanHelper.invoke(ServiceManager.getCacheManager(), op, params, signature) ;
          }
          protected void buildDynamicMBeanInfo() {
             dMBeanInfo = new MBeanInfo(ServiceManager.getCacheManager().getClass().getName(), "CacheManager", null, null, null, null) ;
          }
       }) ;
       
       // A non-blank property is trimmed and parsed, so " 8082 " gives 8082; a non-numeric value
       // throws NumberFormatException out of initial().
       int htmlAdaptorPort = m_htmlAdaptorPort != null && m_htmlAdaptorPort.trim().length() > 0 ?
             Integer.parseInt(m_htmlAdaptorPort.trim()) : AIRootConfig.getInstance().getLocalJmxHttpPort() ;
         // 0 means any free port. A negative value is kept and disables the adaptor later, which
         // starts only for ports above 0.
         if (htmlAdaptorPort == 0) htmlAdaptorPort = Util.getFreeSocketPort() ;
                        
         String rmiUrl = m_rmiUrl != null && m_rmiUrl.trim().length() > 0 ? m_rmiUrl : AIRootConfig.getInstance().getLocalJmxRmiURL() ;
         if (rmiUrl == null || rmiUrl.equalsIgnoreCase("0")) {
            rmiUrl = "rmi://" +JVM.getJVMInstance().ip + ":" +Util.getFreeSocketPort()+
                                  "/appframe_server" ;
         } else {
            try {
               URI uri = new URI(rmiUrl) ;
               int rmiPort = uri.getPort() ;
               if (rmiPort == 0) {
                  rmiPort = Util.getFreeSocketPort() ;
                  rmiUrl = uri.getScheme() +"://" +JVM.getJVMInstance().ip+":" +
                          rmiPort +uri.getPath() ;
               }
               
            } catch(URISyntaxException e) {
               throw new RuntimeException(e) ;
            }
         }
                     
         if (AIRootConfig.getInstance().isOpenJmx()) {
            if (rmiUrl != null && rmiUrl.trim().length() > 0) {
               try {
                  URI uri = new URI(rmiUrl) ;
                  // Starts a new registry in this JVM on the URL's port; if the port is already
                  // taken this throws, and the failure is only logged.
                  Registry registry = LocateRegistry.createRegistry(uri.getPort()) ;
                  AIRemoteMBeanServer4RMI aiRemoteMBeanServer = new AIRemoteMBeanServer4RMI();
                  this.registerMBean("Appframe:name=RMIConnector",aiRemoteMBeanServer) ;
                  // The binding name is the path without its leading slash, e.g. /appframe_server
                  // binds as appframe_server.
                  registry.bind(uri.getPath().substring(1),aiRemoteMBeanServer);
                  // Written only after a successful bind, so a failed setup leaves getJmxRmiUrl
                  // without this URL.
                  JVM.getJVMInstance().jmxRmiUrl = rmiUrl ;
               }catch(Throwable e) {
                  log.error("Init JMX rmi ERROR:" +e.getMessage(),e) ;
               }
            }
         
            if (htmlAdaptorPort >0) {
               try {
                  HtmlAdaptorServer adapter = new HtmlAdaptorServer(htmlAdaptorPort);
                  this.server.registerMBean(adapter,new ObjectName("Appframe:name=htmlAdaptor,port="
                                   +htmlAdaptorPort));
                  adapter.start();
                  // Written only after the adaptor has started.
                  JVM.getJVMInstance().jmxHttpUrl = "http://" +JVM.getJVMInstance().ip +
                            ":" +htmlAdaptorPort +"/" ;
               }catch(Throwable e) {
                  log.error("Init JMX rmi ERROR:" +e.getMessage(),e) ;
               }
            }
         }
         
         if (AIRootConfig.getInstance().isRegister()) {
            try {
                registTimer = new Timer() ; 
                // First run after one second, then every getRegisterRate() seconds; 1000L keeps
                // the product in long arithmetic. A rate of 0 or less makes schedule throw
                // IllegalArgumentException, which is logged.
                registTimer.schedule(new RegistTimerTask(),1000,AIRootConfig.getInstance().getRegisterRate() *1000L) ;
             }catch(Throwable e) {
                log.error("Regist to server ERROR:" +e.getMessage(),e) ;
             }
          }
    }

	public static MBeanServer getMBeanServer() {
	    return getInstance().server ;
	}
	
 	/**
 	 * Any failure, including a malformed name or an unregistered one, answers false instead of
 	 * throwing.
 	 */
 	public static boolean isExist(String aMBeanName) {
	   try {
	      Object obj = getInstance().server.getObjectInstance(new ObjectName(aMBeanName)) ;
	      if (obj != null) return true ;
	      else return false ;
	   }catch(Exception e) {
	      return false ;
	   }
	}
		
	/**
	 * JMX failures, such as a duplicate or malformed name, come back wrapped in RuntimeException.
	 */
	public static void registerMBean(String aMBeanName,Object aMBean) {
	  try {
	   getInstance().server.registerMBean(aMBean,new ObjectName(aMBeanName)) ;
	  } catch(Exception e) {
	     throw new RuntimeException(e) ;
	  }
	}
    
    public static void unRegisterMBean(String aMBeanName) {
       try {
        getInstance().server.unregisterMBean(new ObjectName(aMBeanName)) ;
       } catch(Exception e) {
          throw new RuntimeException(e) ;
       }
     }

    public String getJmxHttpUrl() {
       return JVM.getJVMInstance().jmxHttpUrl ;
    }
    
    public String getJmxRmiUrl() {
       return JVM.getJVMInstance().jmxRmiUrl ;
    }
     
    protected void buildDynamicMBeanInfo() {
       // Both attributes are readable, not writable and not is-getters, and are served by
       // getJmxHttpUrl and getJmxRmiUrl.
       MBeanAttributeInfo[] dAttributes = new MBeanAttributeInfo[2];
       dAttributes[0] = new MBeanAttributeInfo("jmxHttpUrl",
                 "String",
                 "jmx http URL",
                 true, 
                 false,    
                 false);
       dAttributes[1] = new MBeanAttributeInfo("jmxRmiUrl",
                 "java.lang.String",
                 "jmx rmi",
                 true, 
                 false,    
                 false);  


       MBeanOperationInfo[] dOperations = new MBeanOperationInfo[1];
       dOperations[0] = new MBeanOperationInfo("checkStatus",
                 "CheckServerStatus",
                 null,
                 "boolean",
                 MBeanOperationInfo.ACTION);
       
       
               
               dMBeanInfo = new MBeanInfo(this.getClass().getName(),
               "ConfigDefine",
               dAttributes,
               null,
               dOperations,
               null);
    }
}
