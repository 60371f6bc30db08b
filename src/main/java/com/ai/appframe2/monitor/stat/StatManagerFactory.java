/*
 * Keeps the single registry of statistic managers, indexed by name and grouped by type, and
 * exposes it as a JMX bean. Callers record results through addSuccessStatRecord and
 * addFailStatRecord. These drop types that are not registered, cut the query string from web types
 * and create one manager per statement on first use. Managers run on one shared Timer and pass
 * closed items to persistent, which queues them. initial schedules a StatPersistentTimerTask, and
 * post2Persistent hands the queued items to the persistence service. The period setters take
 * seconds and store milliseconds.
 */
package com.ai.appframe2.monitor.stat;

import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.jmx.AIMBeanBase;
import com.ai.appframe2.jmx.MBeanManager;
import com.ai.appframe2.service.ServiceFactory;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StatManagerFactory extends AIMBeanBase implements IStatManagerFactory {

    private static transient Log log = LogFactory.getLog(StatManagerFactory.class);

    /**
     * The instance is created when the class loads, so the MBean registration in the constructor
     * also happens then.
     */
    private static StatManagerFactory m_instance = new StatManagerFactory();

    /**
     * Holds closed items waiting to be saved. post2Persistent swaps this list with oldDataList, so
     * new items keep arriving in one list while the other is being saved.
     */
    private static List currentDataList = Collections.synchronizedList(new ArrayList());

    private static List oldDataList = Collections.synchronizedList(new ArrayList());

    /**
     * The defaults are in milliseconds: 10 s per window, 15 s between saves, and 120 s without
     * data before a manager that is allowed to stop is removed.
     */
    private long statPeriod = 10*1000;//统计时间间隔
    
    private long persistentPeriod = 15*1000;//持久化时间间隔

    private long removeStatManagerPeriod = 120*1000;//无数据删除管理器的时间间隔

    private String transactionConnName = "MONITOR"; //统计数据事务提交所适用的数据源
    
    /**
     * Only statements whose type is a key here are recorded; addStatType and removeStatType
     * maintain this map.
     */
    private Map statTypes = new HashMap(); //定义的统计类型列表
    private long normalSpendTime = 3000; //定义正常的处理时间

    /**
     * Maps each statement name to its IStatManager, taken from the cache manager. The create and
     * remove paths lock on this map.
     */
    private Map m_statList = ServiceManager.getCacheManager().getMap(
            "com.ai.appframe2.monitor.stat.StatManagerFactory.StatList");

    /**
     * Maps each type to a TreeMap of manager names, so the names within a type come out sorted.
     */
    private Map m_typeList = ServiceManager.getCacheManager().getMap(
                    "com.ai.appframe2.monitor.stat.StatManagerFactory.TypeList");
                    
    private Timer m_tj_timer = null;

    private IStatPersistent persistent = null;

    //是否持久化
    private boolean isPersistent = false;

    /**
     * Returns the instance built at class load.
     */
    public static IStatManagerFactory getInstance() {
        return m_instance;
    }

    public StatManagerFactory() {
        super();
        MBeanManager.registerMBean("Appframe:name=StatManager", this);
    }

    /**
     * Persistence is set up only when the service lookup returns an object. The timer uses
     * persistentPeriod as it stands at this moment, so setDefaultPersistentPeriod must be called
     * before initial to take effect. Any failure is only logged.
     */
    public void initial(){
    	try {
            //初始化统计处理对象
            persistent = (IStatPersistent)ServiceFactory.getService("com.ai.monitor.monitor.StatPersistent");
            if(persistent!=null){
	            //设置定时器 定期进行持久化
	            m_tj_timer = new Timer();
	            m_tj_timer.schedule(new StatPersistentTimerTask(this),this.persistentPeriod,this.persistentPeriod);
            }

        }
        catch (Throwable e) {
            log.error(e.getMessage());
        }
    }
    /**
     * 创建统计管理器
     */
    public IStatManager createStatManager(String aName, String aType,boolean aIsPermissionStop) {
        return createStatManager(aName, aType,this.statPeriod,this.normalSpendTime,aIsPermissionStop);
    }

    /**
     * Throws a RuntimeException when the name is already registered. Both maps are updated inside
     * one lock, so they stay consistent with each other.
     */
    public IStatManager createStatManager(String aName, String aType,long aStatPeriod,long aNormalSpendTime,boolean aIsPermissionStop) {
        synchronized (m_statList) {
            if (m_statList.containsKey(aName)) {
            	String msg = AppframeLocaleFactory.getResource("com.ai.appframe2.monitor.same_type_exception");
                throw new RuntimeException(msg);
            }
            IStatManager statImpl = new StatManagerImpl(aName, aType,aStatPeriod,aNormalSpendTime,aIsPermissionStop);
            m_statList.put(aName, statImpl);
            //放到统计类型map里面
            Map types = (Map)m_typeList.get(aType);
            if(types==null){
                    types = new TreeMap();
                    m_typeList.put(aType,types);
            }
            types.put(aName,aName);
            return statImpl;
        }
    }

    /**
     * Returns null for an unknown name; the JMX methods below check for that.
     */
    public IStatManager getStatManager(String aName) {
        IStatManager result = (IStatManager) m_statList.get(aName);

        return result;

    }
    /**
     * 设置缺省处理时间
     * @param aPeriod
     */
    public void setDefaultPeriod(long aPeriod){
    	// Takes seconds, so 10 becomes 10000 ms. Only managers created afterwards use the new
    	// value; existing ones keep the period they were built with.
    	this.statPeriod = aPeriod*1000;
    }
    /**
     * 设置持久化时间
     * @param aPeriod
     */
    public void setDefaultPersistentPeriod(long aPeriod){
    	// Takes seconds, so 15 becomes 15000 ms.
    	this.persistentPeriod = aPeriod*1000;
    }    
    /**
     * 注册统计类型
     * @param aType 类型名称
     */
    public String addStatType(String aType){
    	//注册类型
    	statTypes.put(aType,aType);
    	return AppframeLocaleFactory.getResource("com.ai.appframe2.monitor.add_type_success", new String[]{ aType});
    }
    /**
     * Joins the registered types with commas in HashMap order, for example "A,B". An empty set
     * gives an empty string.
     */
    public String getStatTypes(){
    	String[] types = (String[])this.statTypes.keySet().toArray(new String[0]);
    	String result = "";
    	for(int i=0;i<types.length;i++){
    		if(i>0){
    			result+=",";
    		}
    		result+=types[i];
    	}
    	return result;
    }    
    /**
     * 删除统计类型及其统计管理器
     * @param aType 类型名称
     */
    public String removeStatType(String aType){
    	//注销类型
    	statTypes.remove(aType);
    	//删除原来的统计管理器
    	Map statItems = (Map)m_typeList.remove(aType);
    	int size=0;
    	if(statItems!=null){
    		size = statItems.size();
    		Iterator it = statItems.values().iterator();
    		while(it.hasNext()){
    			IStatManager statManager = (IStatManager)m_statList.remove(it.next());
    			statManager.stop();
    		}
    		statItems.clear();
    	}
    	return AppframeLocaleFactory.getResource("com.ai.appframe2.monitor.del_type_success", new String[]{ aType,String.valueOf(size)});
    }
    
    /**
     * 删除统计管理器
     * @param aStatManager
     */
    public void removeStatManager(IStatManager aStatManager){
    	//停止定时器
    	aStatManager.stop();
    	// The manager is stopped before the lock is taken; its name entry and its type entry are
    	// then removed together.
    	synchronized(m_statList){
    		//删除统计管理器
    		this.m_statList.remove(aStatManager.getName());
    		//删除统计管理器对应类型
    		Map types = (Map)m_typeList.get(aStatManager.getType());
    		types.remove(aStatManager.getName());
    	}
    }

    /**
     * Uses a double-checked lookup. An existing manager is found without taking the lock, and the
     * second get under the lock keeps two threads from creating the same name. Managers made here
     * are allowed to stop themselves when idle.
     */
    private IStatManager getAndCreateStatManager(String aName, String aType,long aStatPeriod,long aNormalSpendTime) {
        IStatManager result = (IStatManager) m_statList.get(aName);
        if(result==null){
        	synchronized (m_statList) {
        		result = (IStatManager) m_statList.get(aName);
        		if (result==null) {
		            result = new StatManagerImpl(aName, aType,aStatPeriod,aNormalSpendTime,true);
		            m_statList.put(aName, result);
		            //放到统计类型map里面
		            Map types = (Map)m_typeList.get(aType);
		            if(types==null){
		            	types = new TreeMap();
		            	m_typeList.put(aType,types);
		            }
		            types.put(aName,aName);
        		}
        	}
        }
        return result;
   }
    
    public void addFailStatRecord(String aStatement, String aType, long aSpendTime,String aParent){
    	//不统计相关统计
        if(this.statTypes.containsKey(aType)==false){
        	return ;
        }
        //如果类型参数中包含有?字样的话,即?后面的参数不作为统计内容去统计
        if(aType.equals("IE")||aType.equals("ACTION")||aType.equals("JSP")){
        	// For example, "/order.jsp?id=7" is counted as "/order.jsp", so every query variant
        	// shares one manager.
        	int point = aStatement.indexOf('?');
        	if(point>=0){
        		aStatement = aStatement.substring(0,point);
        	}
        }   	
    	// Each call counts one failure together with its spent time under aParent.
    	IStatManager manager = this.getAndCreateStatManager(aStatement,aType,this.statPeriod,this.normalSpendTime);		
		manager.addFailNum(1,aSpendTime,aParent);
    }

    public void addSuccessStatRecord(String aStatement, String aType, long aSpendTime,String aParent){
    	//不统计相关统计
        if(this.statTypes.containsKey(aType)==false){
        	return ;
        }    	
        if(aType.equals("IE")||aType.equals("ACTION")||aType.equals("JSP")){
        	int point = aStatement.indexOf('?');
        	if(point>=0){
        		aStatement = aStatement.substring(0,point);
        	}
        }    	
    	IStatManager manager = this.getAndCreateStatManager(aStatement,aType,this.statPeriod,this.normalSpendTime);		
		manager.addSuccessNum(1,aSpendTime,aParent);
    }

    /**
     * The timer is created lazily, so managers can schedule tasks before initial has run. The
     * first run is aTime ms from now, and the task then repeats every aTime ms. All tasks share
     * this one Timer thread.
     */
    public void addTimerTask(TimerTask aTask, long aTime) {
        if (m_tj_timer == null) {
            m_tj_timer = new Timer();
        }
        m_tj_timer.schedule(aTask, new Date(System.currentTimeMillis() +aTime), aTime);
    }

	/**
	 * Collects names type by type; within each type they come out sorted because of the TreeMap.
	 */
	public String[] getStatNames() {
		List result = new ArrayList();
		Iterator it = m_typeList.values().iterator();
		while(it.hasNext()){
			Map tmpMap = (Map)it.next();
			result.addAll(tmpMap.keySet());
		}
		return (String[])result.toArray(new String[0]);
	}
	
	public StatItem[] getLastStatItems(String aName, int aNum) {
		IStatManager manager = this.getStatManager(aName);
		if(manager==null){
			return new StatItem[0];
		}
		return manager.getLastStatItems(aNum);
	}

	/**
	 * These JMX-facing methods return false when no manager has the name, and otherwise delegate
	 * to that manager.
	 */
	public boolean startStat(String aName) {
		IStatManager manager = this.getStatManager(aName);
		if(manager==null){
			return false;
		}
		manager.start();
		return true;
	}

	public boolean stopStat(String aName) {
		IStatManager manager = this.getStatManager(aName);
		if(manager==null){
			return false;
		}
		manager.stop();
		return true;
	}

	public boolean setPeriod(String aName, long aPeriod) {
		IStatManager manager = this.getStatManager(aName);
		if(manager==null){
			return false;
		}
		manager.setPeriod(aPeriod);
		return true;
	}

	public boolean setCapacity(String aName, int aCapacity) {
		IStatManager manager = this.getStatManager(aName);
		if(manager==null){
			return false;
		}
		manager.setCapacity(aCapacity);
		return true;
	}
	/**
	 * 持久化数据
	 * @param aItem
	 */
	public void persistent(StatItem aItem) {
		// An item is queued only when persistence is switched on, the service exists and the item
		// has any counts.
		if(this.isPersistent&&persistent!=null&&aItem.isNeedPersistent()){
			this.currentDataList.add(aItem);
		}
	}

	public void setIsPersistent(boolean aIsPersistent) {
		this.isPersistent = aIsPersistent;
	}

	public boolean getIsPersistent() {
		return isPersistent;
	}
	/**
	 * @return Returns the removeStatManagerPeriod.
	 */
	public long getRemoveStatManagerPeriod() {
		return removeStatManagerPeriod;
	}
	/**
	 * @param aRemoveStatManagerPeriod The removeStatManagerPeriod to set.
	 */
	public void setRemoveStatManagerPeriod(long aRemoveStatManagerPeriod) {
		// Takes seconds; canStop compares idle time in milliseconds against this value.
		this.removeStatManagerPeriod = aRemoveStatManagerPeriod*1000;
	}

	/**
	 * @param aTransactionConnName 要设置的 transactionConnName。
	 */
	public void setTransactionConnName(String aTransactionConnName) {
		transactionConnName = aTransactionConnName;
	}
	/**
	 * @return 返回 transactionConnName。
	 */
	public String getTransactionConnName() {
		return transactionConnName;
	}
	
	/**
     * 将缓存的统计数据提交持久化
     */
    public synchronized void post2Persistent() {
        if(this.currentDataList.size()==0){
        	return;
        }
        //将当前对象进行转换
        List tmpList = currentDataList;
        currentDataList = oldDataList;
        oldDataList = tmpList;
        try{
			persistent.save((StatItem[])oldDataList.toArray(new StatItem[0]));
        }catch(Throwable ex){
        	log.error("Data send failed",ex);
        }
        //清空所有的对象
    	this.oldDataList.clear();
    }
    /**
     * Returns the manager names joined with commas, for the statnamesstring attribute.
     */
    public String getStatnamesstring(){
		String[] list = this.getStatNames();
		StringBuffer buffer = new StringBuffer();
		for(int i=0;i<list.length;i++){
			if(i>0){
				buffer.append(",");
			}
			buffer.append(list[i]);
		}
		return buffer.toString();
    }
    public String getLastStatItemStrings(String aName, int aNum){
		StatItem[] list = this.getLastStatItems(aName, aNum);
		StringBuffer buffer = new StringBuffer();
		for(int i=0;i<list.length;i++){
			if(i>0){
				// Joins the items with HTML line breaks for display.
				buffer.append("<br/>");
			}
			buffer.append(list[i].toString());
		}
		return buffer.toString();
    } 
    /**
     * Describes four attributes to the JMX server, the first two read-write and the other two
     * read-only, along with eight operations.
     */
    protected void buildDynamicMBeanInfo() {

        MBeanAttributeInfo[] dAttributes = new MBeanAttributeInfo[] { 
            new MBeanAttributeInfo("isPersistent","boolean","Is Persistent", true, true, false),
            new MBeanAttributeInfo("transactionConnName","String","DataSource", true, true, false),
            new MBeanAttributeInfo("statTypes","java.lang.String","Stat Type", true, false, false),
            new MBeanAttributeInfo("statnamesstring","java.lang.String","List of State Type", true, false, false),
        };

        MBeanOperationInfo[] dOperations = new MBeanOperationInfo[] { 
            new MBeanOperationInfo("addStatType",
                            "Add stat type",
                            new MBeanParameterInfo[] {new MBeanParameterInfo("aType","java.lang.String","Stat Type")},
                            "java.lang.String",
                            MBeanOperationInfo.ACTION),
            new MBeanOperationInfo("removeStatType",
                            "Remove stat type",
                            new MBeanParameterInfo[] {new MBeanParameterInfo("aType","java.lang.String","Stat Type")},
                            "java.lang.String",
                            MBeanOperationInfo.ACTION),
			new MBeanOperationInfo("getStatNames",
					"Get all stat names",
					null,
					"java.lang.String[]",
					MBeanOperationInfo.ACTION),	  
			new MBeanOperationInfo("startStat",
					"Start stat",
					new MBeanParameterInfo[]{new MBeanParameterInfo("statName","java.lang.String","Stat Name")},
					null,
					MBeanOperationInfo.ACTION),
			new MBeanOperationInfo("stopStat",
					"Stop stat",
					new MBeanParameterInfo[]{new MBeanParameterInfo("statName","java.lang.String","Stat Name")},
					null,
					MBeanOperationInfo.ACTION),
			new MBeanOperationInfo("setPeriod",
					"Set Stat Period",
					new MBeanParameterInfo[]{new MBeanParameterInfo("statName","java.lang.String","Stat Name"),
												new MBeanParameterInfo("aPeriod","int","Period")},
					"boolean",
					MBeanOperationInfo.ACTION),
			new MBeanOperationInfo("setCapacity",
					"Set Stat Capacity",
					new MBeanParameterInfo[]{new MBeanParameterInfo("statName","java.lang.String","Stat Name"),
												new MBeanParameterInfo("aCapacity","int","Capacity")},
					"boolean",
					MBeanOperationInfo.ACTION),
			new MBeanOperationInfo("getLastStatItems",
					"Get last stat data",
					new MBeanParameterInfo[]{new MBeanParameterInfo("statName","java.lang.String","Stat Name"),
												new MBeanParameterInfo("num","int","Data Num")},
					"com.ai.appframe2.stat.StatItem[]",
					MBeanOperationInfo.ACTION),
        };

        dMBeanInfo = new MBeanInfo(this.getClass().getName(), "Stat Manager", dAttributes, null,
                        dOperations, null);

    }    
}
