/*
 * Sets up the queue module: registers itself as a JMX MBean, reads queue definitions either from
 * an XML element handed in directly or from a config file, builds a Queue for each queue element,
 * and starts their schedules on a background thread. Every queue built is also put into a cache
 * map keyed by bean name, so the static getQueue and getQueues lookups can reach it. Queues can be
 * added later through the JMX createNewQueue operation. save2ConfigFile writes the current set
 * back as XML, but only when setup came from a config file. setConfigData or setConfigFile has to
 * be called before initial().
 */
package com.ai.appframe2.queue;

import com.ai.appframe2.common.AIRootConfig;
import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.common.Util;
import com.ai.appframe2.jmx.AIMBeanBase;
import com.ai.appframe2.jmx.MBeanManager;
import com.ai.appframe2.module.ModuleInitial;
import com.ai.appframe2.service.ServiceFactory;
import com.ai.appframe2.util.XmlUtil;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;

import java.io.FileWriter;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

public class QueueModuleInitial extends AIMBeanBase implements ModuleInitial {
	private static transient Log log = LogFactory.getLog(QueueModuleInitial.class);

	/**
	 * Map taken from the cache manager under a key built from this class name and shared by every
	 * instance; a later put with the same bean name replaces the earlier queue.
	 */
	private static Map S_ALL_QUEUES = (Map) ServiceManager.getCacheManager().getMap(QueueModuleInitial.class.getName() + ".S_ALL_QUEUES");

	/**
	 * Static and mutable: when a bean with this name is already registered, initial() appends "_"
	 * plus the absolute hash code, and that changed name stays for later instances.
	 */
	public static String name = "Appframe:name=QueueManager";

	private String datasource;// 数据源描述(数据源bean-id或数据源JNDI)
	private List queueMBeans;// 队列对象的集合

	private String configFile;// 配置文件
	private Element configData;// 配置数据

	public static IQueue getQueue(String mBeanName) {
		return (IQueue) S_ALL_QUEUES.get(mBeanName);
	}

	/**
	 * Snapshot array in the map's value iteration order; queues added afterwards are not in it.
	 */
	public static IQueue[] getQueues() {
		return (IQueue[]) S_ALL_QUEUES.values().toArray(new IQueue[0]);
	}

	public static void main(String[] args) throws Exception {
		ServiceFactory.getSeviceIds("");
	}

	public QueueModuleInitial() {
	}

	public void initial() {
		if (MBeanManager.isExist(name)) {
			name += "_" + Math.abs(name.hashCode());
		}
		MBeanManager.registerMBean(name, this);
		// Inline config data wins over configFile; when both are set, the file is never read.
		if (configData != null) {
			// 此时,队列信息是通过模块文件配置的,不可以被JMX修改或持久化
			log.warn("Queue information is through module file, cannot be modified or persisted by JMX");
			initial(configData);
			return;
		} else if (configFile == null) {
			// 未设置配置文件
			log.error("ERROR:QUEUE-NotSetConfigFileInModuleFile ");
			return;
		}
		try {
			InputStream in = AIRootConfig.getConfigInfo(configFile);
			Element root = XmlUtil.parseXml(in);
			initial(root);
			return;
		} catch (Exception ex) {
			// Any read or parse failure is rethrown unchecked, keeping the original exception as
			// cause.
			throw new RuntimeException("ERROR:QUEUE-ParseConfigXml ：" + ex.getMessage(), ex);
		}
	}

	/**
	 * Reads the optional datasource text (trimmed), then each queue child in document order;
	 * queueMBeans is replaced with a fresh list. The index passed to each Queue is the shared
	 * map's current size, so numbering continues across instances: with 2 queues already
	 * registered, the first new one gets 2, the next 3.
	 */
	public void initial(Element aConfigData) {
		Element e = aConfigData.element("datasource");
		if (e != null) {
			this.datasource = e.getTextTrim();
		}
		List l = aConfigData.elements("queue");
		queueMBeans = new ArrayList();
		for (int i = 0; i < l.size(); i++) {
			Queue queue = new Queue(datasource, S_ALL_QUEUES.size(), (Element) l.get(i));
			queueMBeans.add(queue);
			S_ALL_QUEUES.put(queue.getBeanName(), queue);
		}
		loadQueueSchedule();
		log.info(this);
	}

	// 通过JMX(MBeanManager)调用此方法，传入taskTypeName
	public String createNewQueue(String taskTypeName, String aCenterId) {
		// Allows a JMX call before initial() has built the list.
		if (queueMBeans == null) {
			queueMBeans = new ArrayList();
		}
		if (taskTypeName == null || taskTypeName.trim().length() == 0) {
			String msg = AppframeLocaleFactory.getResource("com.ai.appframe2.queue.QueueModuleInitial.no_tasktype");
			return ("ERROR:QUEUE-NullTaskTypeName " + msg);
		}

		// The index here is this instance's list size before the add, e.g. 0 for the first queue
		// of a fresh instance.
		Queue queue = new Queue(datasource, taskTypeName, aCenterId, queueMBeans.size());
		queueMBeans.add(queue);
		S_ALL_QUEUES.put(queue.getBeanName(), queue);

		return AppframeLocaleFactory.getResource("com.ai.appframe2.queue.QueueModuleInitial.new_queue") + queue.getBeanName();
	}

	/**
	 * Reports every outcome as a message string instead of throwing.
	 */
	public String save2ConfigFile() {
		if (configData != null) {
			return "ERROR:QUEUE-CannotSaveConfigInfo:configData cannot persisted ";
		}
		if (configFile == null) {
			return "ERROR:QUEUE-CannotSaveConfigInfo: not set configFile";
		}
		URL configFileURL = null;
		try {
			configFileURL = Util.getResource(QueueModuleInitial.class, configFile);
			FileWriter writer = null;
			String tmpFileName;
			// When the name does not resolve as a classpath resource, it is written as a plain
			// path relative to the working directory; otherwise the URL's file part is decoded,
			// with '+' first escaped to %2B so URLDecoder keeps literal plus signs rather than
			// turning them into spaces.
			if (configFileURL == null) {
				writer = new FileWriter(configFile, StandardCharsets.UTF_8);
				tmpFileName = configFile;
			} else {
				writer = new FileWriter(URLDecoder.decode(configFileURL.getFile().replace("+", "%2B"), StandardCharsets.UTF_8), StandardCharsets.UTF_8);
				tmpFileName = configFileURL.getFile();
			}
			XmlUtil.writerXml(writer, createElement());
			writer.close();
			return AppframeLocaleFactory.getResource("com.ai.appframe2.queue.QueueModuleInitial.save_ok", new Object[] { tmpFileName });
		} catch (Exception ex) {
			String msg = AppframeLocaleFactory.getResource("com.ai.appframe2.queue.QueueModuleInitial.save_error");
			String fileName = configFileURL == null ? configFile : configFileURL.getFile();
			log.error("ERROR:QUEUE-Save2ConfigFile " + msg + fileName + ex.getMessage(), ex);
			return "ERROR:QUEUE-Save2ConfigFile " + msg + fileName;
		}
	}

	/**
	 * Starting on a separate thread lets initial() return without waiting; queues whose start flag
	 * is false are logged and skipped.
	 */
	protected void loadQueueSchedule() {
		new Thread(new Runnable() {
			public void run() {
				for (int i = 0; i < queueMBeans.size(); i++) {
					Queue p = (Queue) queueMBeans.get(i);
					if (p.isStart() == false) {
						log.info("Schedule queue " + p.getTaskTypeName() + " set start = false,so do not start");
						continue;
					}
					p.startSchedule();
				}
			}
		}).start();
	}

	/**
	 * Produces the same configdata / datasource / queue shape that initial(Element) reads, so a
	 * saved file can be loaded back; datasource is written empty when null.
	 */
	public Element createElement() {
		Element e = XmlUtil.createElement("configdata", "");
		Element tmpe = XmlUtil.createElement("datasource", "");
		if (datasource != null)
			tmpe.setText(datasource);
		e.add(tmpe);
		if (queueMBeans != null) {
			for (int i = 0; i < queueMBeans.size(); i++) {
				e.add(((Queue) queueMBeans.get(i)).createElement());
			}
			return e;
		}
		return e;
	}

	public String toString() {
		return XmlUtil.formatElement(createElement());
	}

	/**
	 * Returns the value passed through QueueUtil.getDataSourceInfo, while the setter stores the
	 * raw value.
	 */
	public String getDatasource() {
		return QueueUtil.getDataSourceInfo(datasource);
	}

	public List getQueueMBeans() {
		return queueMBeans;
	}

	public String getConfigFile() {
		return configFile;
	}

	public URL getConfigFileURL() {
		return Util.getResource(QueueModuleInitial.class, configFile);
	}

	public void setDatasource(String datasource) {
		this.datasource = datasource;
	}

	public void setQueueMBeans(List queueMBeans) {
		this.queueMBeans = queueMBeans;
	}

	public void setConfigFile(String configFile) {
		this.configFile = configFile;
	}

	public void setConfigData(Element aConfigData) {
		configData = aConfigData;
	}

	/**
	 * Exposes one read/write attribute, datasource, and one action operation, createNewQueue,
	 * taking two String parameters; no constructors or notifications are declared.
	 */
	protected void buildDynamicMBeanInfo() {
		MBeanAttributeInfo[] dAttributes = new MBeanAttributeInfo[1];
		dAttributes[0] = new MBeanAttributeInfo("datasource", "java.lang.String", "DataSource", true, true, false);
		MBeanOperationInfo[] dOperations = new MBeanOperationInfo[1];

		MBeanParameterInfo[] params = new MBeanParameterInfo[2];
		params[0] = new MBeanParameterInfo("taskTypeName", "java.lang.String", "TaskType");
		params[1] = new MBeanParameterInfo("aCenterId", "java.lang.String", "CenterId");
		dOperations[0] = new MBeanOperationInfo("createNewQueue", "create new queue", params, "String", MBeanOperationInfo.ACTION);

		dMBeanInfo = new MBeanInfo(getClass().getName(), "QueueDefine", dAttributes, null, dOperations, null);
	}
}
