/*
 * Holds the settings of one queue-processing job, read from a queue XML element or passed to a
 * constructor, and publishes them as a JMX dynamic MBean. startSchedule loads the configured task
 * class, applies the stored properties to it and builds a QueueSchedule from the thread, fetch,
 * execute and sleep settings; stopSchedule stops that schedule and drops it. The schedule field is
 * the shared running state: the trace, start-time, server-id and summary accessors read it and
 * return empty or false when it is null. createElement writes the settings back as XML, and
 * getProperties and setProperties turn the properties into and out of a semicolon-separated text
 * form.
 */
package com.ai.appframe2.queue;

import com.ai.appframe2.common.AIClassLoader;
import com.ai.appframe2.common.DataType;
import com.ai.appframe2.jmx.AIMBeanBase;
import com.ai.appframe2.jmx.MBeanManager;
import com.ai.appframe2.monitor.trace.ITraceListener;
import com.ai.appframe2.util.PropertyDefine;
import com.ai.appframe2.util.XmlUtil;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;

import java.util.ArrayList;
import java.util.List;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

public class Queue extends AIMBeanBase implements IQueue {
    private static transient Log log = LogFactory.getLog(Queue.class);
    /**
     * 调度运行状态：开始
     */
    public static final String scheduleStateStart = AppframeLocaleFactory
            .getResource("com.ai.appframe2.queue.Queue.state_start");
    /**
     * 调度运行状态：停止
     */
    public static final String scheduleStateStop = AppframeLocaleFactory
            .getResource("com.ai.appframe2.queue.Queue.state_stop");

    /**
     * 对应的调度Shcedule
     */
    protected transient QueueSchedule schedule = null;
    /**
     * DataSource
     */
    protected String dataSource;
    /**
     * 对应子系统的CenterID
     */
    protected String centerId;
    /**
     * 对应子系统的DistrictID
     */
    protected String districtId;
    /**
     * 缺省的执行次数
     */
    protected int executeNum = 1;
    /**
     * 最多使用多少工作线程
     */
    protected int dealThreadNum = 5;

    /**
     * 每次获得多少待处理记录
     */
    protected int eachFetchNum = 100;
    /**
     * 缺省的间隔时间
     */
    protected long sleepTime = 3;
    /**
     * 是否开始运行
     */
    protected boolean start = true;
    /**
     * 执行的任务类型
     */
    protected String taskTypeName;
    /**
     * 任务类名
     */
    protected String implmentClassName;

    /**
     * Starts as an empty array so that createElement, getProperties and startSchedule work before
     * any property is defined; the XML constructor and setProperties replace the whole array.
     */
    protected PropertyDefine[] properties = new PropertyDefine[] {};
    /**
     * 顺序值
     */
    protected int seq;
    /**
     * mbean名
     */
    protected String beanName;
    /**
     * 调度状态
     */
    protected String scheduleState = scheduleStateStop;

    /**
     * 队列的说明
     */
    protected String queueDesc = "";

    /**
     * Registers no MBean and leaves beanName null, unlike the other two constructors.
     */
    public Queue() {
    }

    /**
     * Settings not passed in keep their defaults (execute 1, threads 5, fetch 100, sleep 3, start
     * true), and implmentClassName stays null, so it must be set before startSchedule can load a
     * task.
     */
    public Queue(String aDataSource, String aTaskTypeName, String aCenterId, int aSeq) {
        taskTypeName = aTaskTypeName;
        dataSource = aDataSource;
        centerId = aCenterId;
        seq = aSeq;
        // The name joins the sequence number and task type, e.g. seq 2 and task type "SMS" give
        // "AppframeQueue:name=Q2-SMS".
        beanName = "AppframeQueue:name=Q" + seq + "-" + taskTypeName;
        MBeanManager.registerMBean(beanName, this);
    }

    /**
     * 通过<queue>构建
     *
     * @param e
     */
    public Queue(String aDataSource, int aSeq, Element e) {
        seq = aSeq;
        initial(e);
        List tmpList = e.elements("property");
        // The element's datasource attribute wins; the argument is used only when the attribute is
        // missing or blank.
        if (dataSource == null || dataSource.trim().length() == 0) {
            dataSource = aDataSource;
        }
        // Each property child element becomes one PropertyDefine, kept in document order.
        properties = new PropertyDefine[tmpList.size()];
        for (int i = 0; i < tmpList.size(); i++) {
            PropertyDefine tmp = new PropertyDefine((Element) tmpList.get(i));
            properties[i] = tmp;
        }
        // This must follow initial, because taskTypeName is only known once the element has been
        // read.
        beanName = "AppframeQueue:name=Q" + seq + "-" + taskTypeName;
        MBeanManager.registerMBean(beanName, this);
    }

    /**
     * Attributes that are absent keep the field defaults. A numeric attribute that is not an
     * integer makes Integer.parseInt throw, which aborts the constructor before the MBean is
     * registered.
     */
    protected void initial(Element e) {
        taskTypeName = e.attributeValue("tasktype");
        implmentClassName = e.attributeValue("class");
        dataSource = e.attributeValue("datasource");
        centerId = e.attributeValue("centerid");
        // A blank districtid is ignored, so districtId stays null rather than becoming an empty
        // string.
        if (e.attributeValue("districtid") != null && e.attributeValue("districtid").trim().length() > 0) {
            districtId = e.attributeValue("districtid");
        }

        if (e.attributeValue("executenum") != null)
            executeNum = Integer.parseInt(e.attributeValue("executenum"));

        if (e.attributeValue("threadnum") != null)
            dealThreadNum = Integer.parseInt(e.attributeValue("threadnum"));

        if (e.attributeValue("fetchnum") != null)
            eachFetchNum = Integer.parseInt(e.attributeValue("fetchnum"));

        // sleep is parsed as an int and widened to the long field.
        if (e.attributeValue("sleep") != null)
            sleepTime = Integer.parseInt(e.attributeValue("sleep"));

        // Boolean.valueOf is true only for "true" in any case, so any other value given, such as
        // "yes", turns start off.
        if (e.attributeValue("start") != null)
            start = Boolean.valueOf(e.attributeValue("start")).booleanValue();
        // This is assigned even when desc is absent, so the "" default becomes null in that case.
        queueDesc = e.attributeValue("desc");
    }

    /**
     * 构建本配置段
     *
     * @return
     */
    public Element createElement() {
        // Writes the same attribute names that initial reads, so the element can be fed back into
        // the XML constructor.
        Element e = XmlUtil.createElement("queue", "");
        e.addAttribute("tasktype", taskTypeName);
        e.addAttribute("class", implmentClassName);
        e.addAttribute("datasource", dataSource);
        e.addAttribute("centerid", centerId);
        e.addAttribute("desc", queueDesc);
        // districtid is left out when empty, which matches initial ignoring blank values.
        if (districtId != null && districtId.length() > 0)
            e.addAttribute("districtid", districtId);
        e.addAttribute("executenum", Integer.toString(executeNum));
        e.addAttribute("threadnum", Integer.toString(dealThreadNum));
        e.addAttribute("fetchnum", Integer.toString(eachFetchNum));
        e.addAttribute("sleep", Long.toString(sleepTime));
        // start is written only when false, because reading falls back to true when the attribute
        // is missing.
        if (!start)
            e.addAttribute("start", Boolean.toString(start));

        // Properties are added as child elements in array order.
        for (int i = 0; i < properties.length; i++) {
            e.add(properties[i].createElement());
        }
        return e;
    }

    /**
     * 输出成格式化的XML字符串
     */
    public String toString() {
        return XmlUtil.formatElement(createElement());
    }

    /**
     * 获得处理线程数
     *
     * @return
     */
    public int getDealThreadNum() {
        return dealThreadNum;
    }

    /**
     * 获得每次获取的记录数
     *
     * @return
     */
    public int getEachFetchNum() {
        return eachFetchNum;
    }

    /**
     * 获得当前的执行次数
     *
     * @return
     */
    public int getExecuteNum() {
        return executeNum;
    }

    /**
     * 获得任务实现类名
     *
     * @return
     */
    public String getImplmentClassName() {
        return implmentClassName;
    }

    /**
     * 获得当没有记录时的sleeptime
     *
     * @return
     */
    public long getSleepTime() {
        return sleepTime;
    }

    /**
     * 当前用于Schedule的服务Id
     *
     * @return
     */
    public String getScheduleServerId() {
        // Returns an empty string while no schedule is running.
        if (schedule == null) {
            return "";
        }
        return schedule.getScheduleServerId();
    }

    /**
     * 获得当前的任务类型
     *
     * @return
     */
    public String getTaskTypeName() {
        return taskTypeName;
    }

    /**
     * 获得调度
     *
     * @return
     */
    public QueueSchedule getSchedule() {
        return schedule;
    }

    /**
     * 是否可以运行
     *
     * @return
     */
    public boolean isStart() {
        return start;
    }

    public String getBeanName() {
        return beanName;
    }

    public String getScheduleState() {
        return scheduleState;
    }

    public String getCenterId() {
        return centerId;
    }

    public String getDistrictId() {
        return districtId;
    }

    /**
     * The summary comes from the running schedule's total statistics and is empty when stopped.
     */
    public String getScheduleInfo() {
        if (schedule == null)
            return "";

        return schedule.getTotalStatItem().toString();
    }

    /**
     * 获取描述
     *
     * @return
     */
    public String getDesc() {
        return queueDesc;
    }

    /**
     * 设置描述
     *
     * @param desc
     */
    public void setDesc(String desc) {
        queueDesc = desc;
    }

    /**
     * 设定当前的任务类型
     *
     * @param taskTypeName
     */
    public void setTaskTypeName(String taskTypeName) {
        this.taskTypeName = taskTypeName;
    }

    /**
     * 设定SleepTime
     *
     * @param sleepTime
     */
    public void setSleepTime(long sleepTime) {
        this.sleepTime = sleepTime;
    }

    /**
     * 设定imple Class
     *
     * @param implmentClassName
     */
    public void setImplmentClassName(String implmentClassName) {
        this.implmentClassName = implmentClassName;
    }

    /**
     * 设定ExecuteNum
     *
     * @param executeNum
     */
    public void setExecuteNum(int executeNum) {
        this.executeNum = executeNum;
    }

    /**
     * 设定EachFetchNum
     *
     * @param eachFetchNum
     */
    public void setEachFetchNum(int eachFetchNum) {
        this.eachFetchNum = eachFetchNum;
    }

    /**
     * 设定处理线程数
     *
     * @param dealThreadNum
     */
    public void setDealThreadNum(int dealThreadNum) {
        this.dealThreadNum = dealThreadNum;
    }

    /**
     * Replaces the reference without stopping any previous schedule; startSchedule stops the old
     * one itself before calling this.
     */
    public void setSchedule(QueueSchedule schedule) {
        this.schedule = schedule;
    }

    /**
     * 设定是否开始运行
     *
     * @param start
     */
    public void setStart(boolean start) {
        this.start = start;
    }

    /**
     * 设定Center Id
     *
     * @param centerId
     */
    public void setCenterId(String centerId) {
        this.centerId = centerId;
    }

    /**
     *
     * District Id
     *
     * @param districtId
     */
    public void setDistrictId(String districtId) {
        this.districtId = districtId;
    }

    /**
     * 停止调度
     *
     * @return
     */
    public String stopSchedule() {
        if (schedule != null)
            schedule.stopSchedule();

        // The message is built after stopping and includes the schedule's string form, which is
        // "null" when nothing was running, so a repeated call still logs and returns a message.
        String result = AppframeLocaleFactory.getResource("com.ai.appframe2.queue.Queue.has_stopped") + taskTypeName
                + ":" + schedule;
        log.info(result);
        // Clearing the reference makes the accessors that read the schedule return empty values or
        // false.
        schedule = null;
        scheduleState = scheduleStateStop;
        return result;
    }

    /**
     * 启动调度任务
     *
     * @return
     */
    public String startSchedule() {
        try {
            // The task is created and configured before the old schedule is touched, so a failure
            // in loading, casting or property setting leaves a running schedule in place.
            QueueTaskBase queueTask = (QueueTaskBase) AIClassLoader.getInstance().loadClass(getImplmentClassName()).newInstance();
            // 设置属性
            PropertyDefine.setProperties(queueTask, properties);
            // An existing schedule is stopped only once the new task is ready.
            if (this.schedule != null) {
                stopSchedule();
            }
            // This local variable hides the field; setSchedule stores it.
            QueueSchedule schedule = new QueueSchedule(getTaskTypeName(), queueTask, dataSource, centerId, districtId, getExecuteNum(),
                    getDealThreadNum(), getEachFetchNum(), getSleepTime());
            setSchedule(schedule);
            scheduleState = scheduleStateStart;
            String msg = "Load queue scheduling server successfully:" + schedule;
            log.info(msg);
            return msg;
        } catch (Throwable ex) {
            String msg = "ERROR:QUEUE-StartSchedule " + AppframeLocaleFactory.getResource("com.ai.appframe2.queue.Queue.start_wrong")
                    + ex.getMessage();
            log.error(msg, ex);
            return msg;
        }
    }

    /**
     * 设置是否跟踪
     *
     * @param trace
     */
    public void setTrace(boolean trace) {
        // Ignored when no schedule is running. The flag is not stored on the queue, so it does not
        // carry over to a schedule created later.
        if (schedule == null) {
            return;
        }
        schedule.getTrancManager().setTrace(trace);
    }

    /**
     * 获得开始时间
     *
     * @return
     */
    public String getStartTime() {
        if (schedule == null) {
            return "";
        }
        // The schedule's start time is formatted through DataType using the "DateTime" type.
        return DataType.transferToString(schedule.getStartTime(), "DateTime");
    }

    /**
     * 获得追踪状态
     *
     * @return
     */
    public boolean getTrace() {
        if (schedule == null) {
            return false;
        }
        return schedule.getTrancManager().isTrace();
    }

    /*
     * @see com.ai.appframe2.queue.IQueue#getProperties()
     */
    public String getProperties() {
        // Each property becomes name,dataType,value,ref followed by ';', e.g. name a, type String,
        // value 5, ref r gives "a,String,5,r;".
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < properties.length; i++) {
            sb.append(properties[i].getName()).append(",").append(properties[i].getDataType()).append(",")
                    .append(properties[i].getValue()).append(",").append(properties[i].getRef()).append(";");
        }
        return sb.toString();
    }

    /*
     * @see com.ai.appframe2.queue.IQueue#setProperties(java.lang.String)
     */
    public void setProperties(String param) {
        // A null argument throws NullPointerException on trim. StringUtils.split skips empty
        // tokens, so "a,String,,r" yields three tokens and "r" is taken as the value.
        String[] params = StringUtils.split(param.trim(), ";");
        List list = new ArrayList();

        for (int i = 0; i < params.length; i++) {
            String[] tmp = StringUtils.split(params[i].trim(), ",");
            // Entries with fewer than three tokens are logged and skipped, not rejected as a
            // whole.
            if (tmp.length < 3) {
                log.error("Parameter error,the format should be:name,type,value,ref;name,type,value,ref");
                continue;
            }
            Object value = null;
            String ref = "";
            // A blank value or the literal "null" in any case becomes a null value.
            if (StringUtils.isNotBlank(tmp[2]) && !tmp[2].equalsIgnoreCase("null")) {
                value = tmp[2];
            }
            // A missing ref or the literal "null" leaves ref as an empty string.
            if (tmp.length > 3 && !tmp[3].equalsIgnoreCase("null")) {
                ref = tmp[3];
            }
            PropertyDefine pd = new PropertyDefine(tmp[0], tmp[1], value, ref);
            list.add(pd);

        }
        // Replaces all earlier properties, and becomes empty if every entry was skipped. A running
        // task keeps its old values until the next startSchedule applies these.
        properties = (PropertyDefine[]) list.toArray(new PropertyDefine[] {});
    }

    /* 增加追踪监听者 @see com.ai.appframe2.queue.IQueue#addTraceListener(com.ai.appframe2.monitor.trace.ITraceListener) */
    public boolean addTraceListener(ITraceListener listener) {
        // Returns false while no schedule exists, because listeners are held by the schedule's
        // trace manager.
        if (schedule == null) {
            return false;
        }
        return schedule.getTrancManager().addTraceListener(listener);
    }

    /**
     * Declares fourteen attributes, of which beanName, scheduleServerId, scheduleState and
     * scheduleInfo are read-only, plus two operations that take no parameters and return String.
     */
    protected void buildDynamicMBeanInfo() {
        MBeanAttributeInfo[] dAttributes = new MBeanAttributeInfo[] {
                new MBeanAttributeInfo("beanName", "java.lang.String", "Scheduling MBEAN Name", true, false, false),
                new MBeanAttributeInfo("scheduleServerId", "java.lang.String", "Task Name", true, false, false),
                new MBeanAttributeInfo("taskTypeName", "java.lang.String", "Task Type", true, true, false),
                new MBeanAttributeInfo("centerId", "java.lang.String", "Center Id", true, true, false),
                new MBeanAttributeInfo("districtId", "String", "District Id", true, true, false),
                new MBeanAttributeInfo("scheduleState", "java.lang.String", "Queue status", true, false, false),
                new MBeanAttributeInfo("implmentClassName", "java.lang.String", "Implementation class", true, true, false),
                new MBeanAttributeInfo("properties", "java.lang.String", "Queue Parameters", true, true, false),
                new MBeanAttributeInfo("dealThreadNum", "int", "Processing thread", true, true, false),
                new MBeanAttributeInfo("executeNum", "int", "Each deal num", true, true, false),
                new MBeanAttributeInfo("eachFetchNum", "int", "Each fetch num", true, true, false),
                new MBeanAttributeInfo("sleepTime", "long", "Sleep time, when there is no data", true, true, false),
                new MBeanAttributeInfo("trace", "boolean", "Whether to trace", true, true, false),
                new MBeanAttributeInfo("scheduleInfo", "java.lang.String", "Summary", true, false, false) };
        // An impact value of 1 is MBeanOperationInfo.ACTION, marking operations that change state.
        MBeanOperationInfo[] dOperations = new MBeanOperationInfo[] {
                new MBeanOperationInfo("startSchedule", "Start scheduler queue", null, "String", 1),
                new MBeanOperationInfo("stopSchedule", "Stop scheduler queue", null, "String", 1) };

        // The result is stored in the dMBeanInfo field inherited from AIMBeanBase.
        dMBeanInfo = new MBeanInfo(getClass().getName(), "Scheduling Queue Definition", dAttributes, null, dOperations, null);
    }

}
