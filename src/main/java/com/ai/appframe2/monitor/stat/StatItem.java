/*
 * Holds the counts for one named statistic over one time window. The counts go into an overall
 * container and into one container per caller key ("parent"), and each add method puts the same
 * amount into both. A manager creates an item with the server id, name, type and start time, and
 * closes it by setting an end time. cloneMe hands a separate item to readers.
 */
package com.ai.appframe2.monitor.stat;

import com.ai.appframe2.common.AIRootConfig;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class StatItem implements Serializable {

    private String serverId; //定义统计实例的服务器编号

    private long startTime; //定义统计的开始时间

    private long endTime; //定义统计的结束时间

    /**
     * The total container is keyed by the localized total label. addTotalData writes only here,
     * while the add methods write here and to one per-parent container.
     */
    private StatItemContainter total = new StatItemContainter(StatItem.S_SIC_TOTAL); //定义总体统计数据

    private Map calls = new HashMap(); //统计数据

    private String name; //名称 当为SQL时表示SQL语句本身 当为服务时表示服务的名称

    private String type; //定义统计的类型 根据各统计管理器的要求,自定义

    /**
     * These labels are looked up once, when the class is initialized, so the resource lookup is
     * not repeated for each item.
     */
    public static String S_SIC_TOTAL = AppframeLocaleFactory.getResource("com.ai.appframe2.monitor.total_num");

    public static String S_TYPE_FETNUM = AppframeLocaleFactory.getResource("com.ai.appframe2.monitor.scan_num");
    public static String S_TYPE_EXENUM = AppframeLocaleFactory.getResource("com.ai.appframe2.monitor.execute_num");
    public static String S_TYPE_SUCESSNUM = AppframeLocaleFactory.getResource("com.ai.appframe2.monitor.success_num");
    public static String S_TYPE_FAILNUM = AppframeLocaleFactory.getResource("com.ai.appframe2.monitor.failed_num");
    public static String S_TYPE_BEYONDTIMENUM = AppframeLocaleFactory.getResource("com.ai.appframe2.monitor.overtime_num");

    public static String S_TYPE_MAXTIME = AppframeLocaleFactory.getResource("com.ai.appframe2.monitor.max_num");
    public static String S_TYPE_MINTIME = AppframeLocaleFactory.getResource("com.ai.appframe2.monitor.min_num");
    public static String S_TYPE_AVGTIME = AppframeLocaleFactory.getResource("com.ai.appframe2.monitor.avg_num");

    public static String[] S_TYPES = new String[] {S_TYPE_FETNUM,S_TYPE_EXENUM,S_TYPE_SUCESSNUM,
                                     S_TYPE_FAILNUM,S_TYPE_BEYONDTIMENUM,S_TYPE_MAXTIME,
                                     S_TYPE_MINTIME,S_TYPE_AVGTIME};
    /**
     * Leaves every field at its default value; cloneMe uses it and then fills in the fields
     * itself.
     */
    public StatItem() {
    }

    public StatItem(String aName, String aType, long startTime) {
        // The server id is read from the root config when the item is built, so each item records
        // which server produced it.
        this.serverId = AIRootConfig.getInstance().getUniqueServerId();
        this.name = aName;
        this.type = aType;
        this.startTime = startTime;
    }
    /**
     * Returns the container for aParent and creates and stores one on first use. A null parent
     * becomes the key "NULL", so null and the literal string "NULL" share one container. Nothing
     * is synchronized here; StatManagerImpl calls the add methods while holding its lock.
     */
    public StatItemContainter getStatItemContainter(String aParent){
    	if(aParent==null) aParent = "NULL";
    	StatItemContainter result = (StatItemContainter)this.calls.get(aParent);
    	if(result==null){
    		result = new StatItemContainter(aParent);
    		this.calls.put(aParent,result);
    	}
    	return result;
    }

    //意向数
    public void addFetchNum(long aFetchNum,String aParent) {
    	this.total.addFetchNum(aFetchNum);
    	this.getStatItemContainter(aParent).addFetchNum(aFetchNum);
    }

    //成功数
    public void addSuccessNum(long aSucessNum,long aSpendTime,String aParent) {
    	this.total.addSuccessNum(aSucessNum,aSpendTime);
    	this.getStatItemContainter(aParent).addSuccessNum(aSucessNum,aSpendTime);
    }

    //失败数
    public void addFailNum(long aFailNum,long aSpendTime,String aParent) {
    	this.total.addFailNum(aFailNum,aSpendTime);
    	this.getStatItemContainter(aParent).addFailNum(aFailNum,aSpendTime);
    }

    //是否需要持久化
    public boolean isNeedPersistent(){
    	// For example, fetNum 0, sucessNum 2 and failNum 0 sum to 2, which is above zero, so the
    	// item should be saved. An item with all three at zero is skipped.
    	if(this.total.fetNum+this.total.sucessNum+this.total.failNum>0){
    		return true;
    	}
    	return false;
    }
    
    //累加意向数、成功数、失败数和处理时间
    public void addTotalData(long aFetchNum,long aSuccessNum,long aFailNum,long aSpendTime){
    	// Unlike the add methods, only the total is changed here and no per-parent container is
    	// touched.
    	this.total.fetNum += aFetchNum;
    	this.total.sucessNum += aSuccessNum;
    	this.total.failNum += aFailNum;
    	this.total.spendTime += aSpendTime; 
    }    
    //返回一个拷贝
    public StatItem cloneMe(){
    	StatItem result = new StatItem();
    	result.serverId = this.serverId;
    	result.name = this.name;
    	result.type = this.type;
    	result.startTime = this.startTime;
    	result.endTime = this.endTime;
    	//总体统计数据
    	this.total.copyTo(result.total);
    	//统计数据
    	StatItemContainter[] list = (StatItemContainter[])calls.values().toArray(new StatItemContainter[0]);
    	for(int i=0;i<list.length;i++){
    		result.calls.put(list[i].parent,list[i]);
    	}
    	return result;
    }
    
    public String toString(){
   	 String result = "";
   	 result += "FETCHNUM="+this.total.fetNum;
   	 result += " SUCESSNUM="+this.total.sucessNum;
   	 result += " FAILNUM="+this.total.failNum;
   	 result += " MAXTIME="+this.total.maxTime;
   	 return result;
    }    

	public long getEndTime() {
		return endTime;
	}

	public String getName() {
		return name;
	}

	public String getServerId() {
		return serverId;
	}

	public long getStartTime() {
		return startTime;
	}

	public StatItemContainter getTotal(){
		return this.total;
	}
	public StatItemContainter[] getCalls() {
		return (StatItemContainter[])calls.values().toArray(new StatItemContainter[0]);
	}

	public String getType() {
		return type;
	}

	public void setEndTime(long aEndTime) {
		endTime = aEndTime;
	}

	public void setStartTime(long aStartTime) {
		startTime = aStartTime;
	}

}
