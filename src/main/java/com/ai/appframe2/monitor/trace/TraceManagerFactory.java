/*
 * Keeps a static registry of trace managers keyed by their id and offers management operations
 * over it, also as a JMX MBean registered once when the class loads. createTraceManager builds a
 * manager and stores it. The add and remove trace methods look a manager up by id, attach or
 * detach a log or socket listener, and return a localized status message instead of throwing.
 * getTraceIds and getTraceNames supply the sorted ids for the MBean operation and attribute
 * described in buildDynamicMBeanInfo.
 */
package com.ai.appframe2.monitor.trace;

import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.jmx.AIMBeanBase;
import com.ai.appframe2.jmx.MBeanManager;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;

import java.util.Map;
import java.util.TreeMap;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;

/**
 * 监控管理，职责：<br>
 * 
 */
public class TraceManagerFactory extends AIMBeanBase {
	public static String S_BeanName = "Appframe:name=TraceManager";//$NON-NLS-1$
	/**
	 * Shared map from manager id to manager, taken from the cache manager under a fixed name;
	 * every static method reads or writes it.
	 */
	private static Map m_TraceList=ServiceManager.getCacheManager().getMap("com.ai.appframe2.monitor.trace.TraceManagerFactory.TraceList");
	static {
		// Runs once on first use of the class, so the MBean exists before any trace operation
		// runs.
		MBeanManager.registerMBean(S_BeanName, new TraceManagerFactory());
 
	}

    public static ITraceManager createTraceManager(String name,String type){
        // The key is the manager's id, type plus ":" plus name, e.g. name "a" and type "svc" give
        // "svc:a". Map.put replaces an earlier manager with the same id.
        ITraceManager result=new TraceManagerImpl(name,type);
        m_TraceList.put(result.getId(),result);
        return result;
    }
    
    public static ITraceManager getTraceManager(String id) {
        // Returns null for an unknown id; the methods below turn that into the no_trace_object
        // message.
        return (ITraceManager)m_TraceList.get(id);
    }
    public static void removeTraceManager(ITraceManager traceManager) {
        m_TraceList.remove(traceManager.getId());
    }  
 
	public static String addLog4jTrace(String traceId) {
        ITraceManager manager=getTraceManager(traceId);
        if(manager==null){
			String msg = AppframeLocaleFactory.getResource("com.ai.appframe2.monitor.trace.no_trace_object",new String[]{traceId});
           return msg;
        }
		// A second log listener is refused because any two of them count as repeats, and that
		// refusal yields the start_trace_error message.
		if (manager.addTraceListener(new TraceListenerLog4j(traceId))) {
			String msg = AppframeLocaleFactory.getResource("com.ai.appframe2.monitor.trace.start_trace",new String[]{"Log4j", traceId});
			return msg;
		} else {
			return AppframeLocaleFactory.getResource("com.ai.appframe2.monitor.trace.start_trace_error",
					new String[]{"Log4j", traceId});
		}
	}
	public static String removeSocketTrace(String traceId,String clientAddr, int clientPort) {
        ITraceManager manager=getTraceManager(traceId);
        if(manager==null){
            String msg = AppframeLocaleFactory.getResource("com.ai.appframe2.monitor.trace.no_trace_object",new String[]{traceId});
        	return msg;
        }
		// Disconnects every socket listener matching the host, ignoring case, and the port. The
		// stop message is returned even when nothing matched.
		manager.removeSocketListener(clientAddr,clientPort);
		String msg = AppframeLocaleFactory.getResource("com.ai.appframe2.monitor.trace.stop_trace",new String[]{traceId});
		return msg+"："+("ip="+clientAddr)+(" port="+clientPort);
	}
	public static String addSocketTrace(String traceId,String clientAddr, int clientPort) {
        ITraceManager manager=getTraceManager(traceId);
        if(manager==null){
			String msg = AppframeLocaleFactory.getResource("com.ai.appframe2.monitor.trace.no_trace_object",new String[]{traceId});
        	return msg;
        }
		// Checking first gives the repeat_trace message for a host and port already attached,
		// instead of the trace_error message from a refused add.
		if (manager.haveSocketListener(clientAddr,clientPort)){
			return AppframeLocaleFactory.getResource("com.ai.appframe2.monitor.trace.repeat_trace",new String[]{traceId});
		}
		// The listener connects in its constructor. If the connection fails it is still added,
		// then dropped at its first print because it has no writer.
		if (manager.addTraceListener(new TraceSocketListener(traceId,clientAddr, clientPort))) {
			return AppframeLocaleFactory.getResource("com.ai.appframe2.monitor.trace.begin_trace",new String[]{traceId});
		} else {
			return AppframeLocaleFactory.getResource("com.ai.appframe2.monitor.trace.trace_error",new String[]{traceId});
		}
	}
	 
	public static String[] getTraceIds() {
        // Keys are copied into a TreeMap only to sort them in natural string order, e.g.
        // {"svc:b","log:a"} becomes ["log:a","svc:b"]. An empty registry gives an empty array.
        String[] ids=(String[])m_TraceList.keySet().toArray(new String[0]);
        // 排序
        TreeMap map=new TreeMap();
        for(int i=0;i<ids.length;i++){
            map.put(ids[i],ids[i]);
        }
        return (String[])map.keySet().toArray(new String[0]);
	}

	/**
	 * Backs the traceNames attribute: the sorted ids joined by newlines, or an empty string when
	 * no manager exists.
	 */
	public String getTraceNames() {
	    String[] list=getTraceIds();
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < list.length; i++) {
			if (i > 0) {
				buffer.append("\n");//$NON-NLS-1$
			}
			buffer.append(list[i]);
		}
		return buffer.toString();
	}

	/**
	 * 产生 MBean 的描述信息，以便 MBean List 页面能够显示出来
	 */
	protected void buildDynamicMBeanInfo() {
		MBeanAttributeInfo[] dAttributes = new MBeanAttributeInfo[1];
		// The attribute is readable, not writable, and not an is-style getter, so it is read
		// through getTraceNames.
		dAttributes[0] = new MBeanAttributeInfo("traceNames",
				"java.lang.String",
				"Trace List", true,
				false, false);

		// Operation names and parameter types must stay in step with the static methods above,
		// since these descriptions are what the MBean page shows.
		MBeanOperationInfo[] dOperations = new MBeanOperationInfo[] {
				new MBeanOperationInfo("getTraceIds",
						"Get All TraceIds", null, "String[]",
						MBeanOperationInfo.ACTION),
				new MBeanOperationInfo("addLog4jTrace",
                        "Start trace of Log4j",
						new MBeanParameterInfo[] {
								new MBeanParameterInfo("traceId", "java.lang.String",
                                        "Trace Name"),
						},
						"String",MBeanOperationInfo.ACTION),
                new MBeanOperationInfo("addSocketTrace",
                        "Start trace of Socket",
                        new MBeanParameterInfo[] {
                                new MBeanParameterInfo("traceId", "java.lang.String",
                                        "Trace Name"),
                                new MBeanParameterInfo("clientAddr", "java.lang.String",
                                        "Client Address"),
                                new MBeanParameterInfo("clientPort", "int",
                                        "Client Port"),
                        },
                        "String",MBeanOperationInfo.ACTION)
		};

		dMBeanInfo = new MBeanInfo(getClass().getName(),
				"Trace Manager", dAttributes,
				null, dOperations, null);
	}
}
