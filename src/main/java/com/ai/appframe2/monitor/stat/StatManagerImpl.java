/*
 * Counts results for one named statistic in fixed time windows. The add methods update the open
 * StatItem while holding m_lock. The constructor schedules a StatTimerTask every statPeriod ms
 * through the factory's shared Timer. statRun takes a window that has counts and closes it: the
 * item goes into a bounded history, is added to a running total and is queued for persistence. An
 * empty window is either restarted or, when it has been idle too long and stopping is permitted,
 * the manager is removed from the factory.
 */
package com.ai.appframe2.monitor.stat;

import com.ai.appframe2.bo.SysdateManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StatManagerImpl implements IStatManager {
    private static transient Log log = LogFactory.getLog(StatManagerImpl.class);

    //最大缓存的统计记录列表
    protected int S_LIST_CAPACITY = 200;

    protected long statPeriod; //定义统计时间间隔

    protected long normalSpendTime  = 3; //定义正常的处理时间

    protected String m_name = null;
    protected String m_type = null;

    protected List m_statList = null;

    protected StatItem m_currentItem = null;

    //保护当前统计项的固定锁对象
    private final Object m_lock = new Object();

    //统计截止到现在所处理的数据
    protected StatItem m_totalNum = null;

    protected StatTimerTask m_timerTask;

    //控制运行状态
    boolean isRunning = true;
    //是否允许自动停止
    boolean isPermissionStop = false;

    //系统最后记录有统计动作的时间
    long lastHasStatDataTime = -1;

    protected StatManagerImpl(String aName, String aType,long aStatPeriod,long aNormalSpendTime,boolean aIsPermissionStop) {

        try {
            m_name = aName;
            m_type = aType;
            statPeriod = aStatPeriod;
            normalSpendTime = aNormalSpendTime;
            isPermissionStop = aIsPermissionStop;

            m_statList = Collections.synchronizedList(new ArrayList());
            m_currentItem = new StatItem(m_name, m_type,SysdateManager.getCurrentTimeMillisNotInitial());
            m_totalNum = new StatItem(m_name, m_type,SysdateManager.getCurrentTimeMillisNotInitial());

            // The task is scheduled with statPeriod ms as both the first delay and the repeat
            // interval.
            m_timerTask = new StatTimerTask(this);

            //添加定时 调度运行
            StatManagerFactory.getInstance().addTimerTask(m_timerTask, statPeriod);


        }
        catch (Exception ex) {
            throw new RuntimeException(ex);
        }

    }
    //表示能否可以停止，如果系统长时间没有统计数据的时候，
    //统计管理器将自动停止并删除
    public boolean canStop(){
        if(isPermissionStop==false){
            return false;
        }
        // lastHasStatDataTime is set by start and by every window that has counts. For example,
        // with the default of 120000 ms, a manager that last saw data at time t can be removed on
        // the first empty window after t+120000.
        if(SysdateManager.getCurrentTimeMillisNotInitial()-lastHasStatDataTime>StatManagerFactory.getInstance().getRemoveStatManagerPeriod()){
        	return true;
        }
    	return false;
    }
    public String getName() {
        return m_name;
    }
    public String getType() {
        return m_type;
    }

    public void start() {

        try {
            m_statList.clear();

            lastHasStatDataTime = SysdateManager.getCurrentTimeMillisNotInitial();
            m_currentItem = new StatItem(m_name, m_type,SysdateManager.getCurrentTimeMillisNotInitial());
            m_totalNum = new StatItem(m_name, m_type,SysdateManager.getCurrentTimeMillisNotInitial());
            
            // A cancelled TimerTask cannot be scheduled again, so a fresh task replaces it. The
            // history and both items are reset, so counting starts over.
            this.m_timerTask.cancel();
            this.m_timerTask = new StatTimerTask(this);
            StatManagerFactory.getInstance().addTimerTask(m_timerTask, statPeriod);
            isRunning = true;
        }
        catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    public void stop() {

        m_timerTask.cancel();
        isRunning = false;
    }

    public void setCapacity(int aCapacity) {
        // History grows to twice this many closed items before statRun trims it back; the new
        // value takes effect at the next trim and nothing is dropped now.
        this.S_LIST_CAPACITY = aCapacity;

    }

    public void setPeriod(long aPeriod) {
        // addTimerTask treats the value as milliseconds. A stopped manager picks it up when it is
        // started again.
        this.statPeriod = aPeriod;
        //如果运行状态修改一下定时器任务
        if(this.isRunning){
	        this.m_timerTask.cancel();
	        this.m_timerTask = new StatTimerTask(this);
	        StatManagerFactory.getInstance().addTimerTask(m_timerTask, statPeriod);
        }
    }

    public void addFetchNum(long aNum,String aParent) {
        // Calls made while the manager is stopped are dropped, not queued.
        if (!isRunning) {
            return;
        }
        // Counts are added under m_lock, the same lock statRun holds while it swaps the current
        // item out.
        synchronized (m_lock) {
            m_currentItem.addFetchNum(aNum,aParent);
        }

    }

    public void addSuccessNum(long aNum,long aSpendTime,String aParent) {
        if (!isRunning) {
            return;
        }
        synchronized (m_lock) {
            m_currentItem.addSuccessNum(aNum, aSpendTime,aParent);
        }

    }

    public void addFailNum(long aNum,long aSpendTime,String aParent) {
        if (!isRunning) {
            return;
        }
        synchronized (m_lock) {
            m_currentItem.addFailNum(aNum,aSpendTime,aParent);
        }

    }

    public StatItem getTotalStatItem() {
        // Returns cloneMe of the running total instead of the live item.
        return m_totalNum.cloneMe();
    }

    public StatItem[] getStatItems() {
        return (StatItem[]) m_statList.toArray(new StatItem[0]);
    }

    public StatItem[] getLastStatItems(int aNum) {
        //如果没有统计记录的话,直接返回空数组
        if(m_statList.size()<=0){
            return new StatItem[0];
        }
        // For example, 5 items and aNum 3 give startIndex 2, so the last three are returned. An
        // aNum larger than the size returns all items.
        int startIndex = m_statList.size()-aNum;
        if(startIndex<0){
            startIndex = 0;
        }
        return (StatItem[]) m_statList.subList(startIndex,m_statList.size()).toArray(new StatItem[0]);
    }

    public void statRun() {

        if (!isRunning) {
            return;
        }
        StatItem persistent = null;
        synchronized (m_lock) {
            try {

                long tmpTime = SysdateManager.getCurrentTimeMillisNotInitial();
                //意向数+成功数+失败数大于0时进行统计
        		if (m_currentItem.getTotal().fetNum + m_currentItem.getTotal().sucessNum + m_currentItem.getTotal().failNum> 0) {
        			//记录最后有数据记录的时间
                    lastHasStatDataTime = tmpTime;
                    m_currentItem.setEndTime(tmpTime);
                    persistent = m_currentItem;
                    // The closed item is both stored in history and passed out for persistence.
                    // The new item starts at the same instant, so windows follow each other
                    // without gaps.
                    m_statList.add(m_currentItem);
                    //累加到总体统计中
                    m_totalNum.addTotalData(m_currentItem.getTotal().getFetNum(),m_currentItem.getTotal().getSucessNum(),m_currentItem.getTotal().getFailNum(),m_currentItem.getTotal().getSpendTime());
                    m_currentItem = new StatItem(m_name, m_type, tmpTime);

                    //如果容量超过 2倍容量
                    if (m_statList.size() > S_LIST_CAPACITY * 2) {
                        List tmpList = new ArrayList();
                        // For example, with capacity 200 and 401 items, indices 201 to 400 are
                        // kept, which are the newest 200 items.
                        tmpList.addAll(m_statList.subList(S_LIST_CAPACITY + 1, m_statList.size()));
                        m_statList.clear();
                        m_statList.addAll(tmpList);
                    }
                }
                else {
                    //如果长时间没有统计的数据，自动删除统计器
                	if(canStop()){
                        // removeStatManager stops the timer task and unregisters this manager by
                        // name and type.
                        StatManagerFactory.getInstance().removeStatManager(this);
                	}
                	else{
                		//重置当前对象
                        m_currentItem.setStartTime(tmpTime);
                	}
                }
            } catch (Exception ex) {
                log.error(ex.getMessage(),ex);
            }

        }
        // The closed item is handed to persistence after the lock is released, so the factory's
        // list is not touched while holding m_lock.
        if(persistent!=null){
        	StatManagerFactory.getInstance().persistent(persistent);
        }

    }

}
