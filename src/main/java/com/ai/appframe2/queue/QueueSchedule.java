/*
 * Runs a pool of worker threads that take task ids from an in-memory list and run them through a
 * QueueTask one id at a time, or through a QueueTaskMulti in batches of up to executenum ids,
 * counting successes and failures in a stat manager. When the list runs dry, a worker refills it
 * from the queues QueueManager currently assigns, and each refill raises a data version. Every
 * item taken is wrapped in a DealObject tagged with the version it was taken under and kept in a
 * running list. An id that a later refill returns while it is still held by an older batch is
 * dropped instead of run again. Threads start inside the constructor and loop until stopSchedule
 * sets the stop flag.
 */
package com.ai.appframe2.queue;

import com.ai.appframe2.bo.SysdateManager;
import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.common.Util;
import com.ai.appframe2.monitor.CallInfo;
import com.ai.appframe2.monitor.CallManager;
import com.ai.appframe2.monitor.ClientInfo;
import com.ai.appframe2.monitor.stat.IStatManager;
import com.ai.appframe2.monitor.stat.StatItem;
import com.ai.appframe2.monitor.stat.StatManagerFactory;
import com.ai.appframe2.monitor.trace.ITraceManager;
import com.ai.appframe2.multicenter.CenterFactory;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class QueueSchedule implements Runnable {
	static private transient Log log = LogFactory.getLog(QueueSchedule.class);

	protected static transient long S_TJ_PERIOD = 10000;

	/**
	 * Worker thread count, overwritten from dealThreadNum.
	 */
	protected int S_MAX_SCHEDULE_THREAD = 10;

	/**
	 * Milliseconds; the constructor converts the configured seconds.
	 */
	protected long S_SCHEDULE_SLEEP_INTERVAL = 1000;

	protected int fetchNum = 100; // 每次从数据库中获取的任务数量

	protected int eachExecuteNum = 1; // 每次批量提交的记录数量

	/**
	 * Guards only the version counter.
	 */
	final LockObject m_lockObject = new LockObject();

	/**
	 * Held while the head of m_taskList is taken and checked against the running list, and while
	 * finished entries are cleared.
	 */
	final LockObject m_lockRunningList = new LockObject();

	protected List m_taskList = Collections.synchronizedList(new ArrayList()); // 任务列表

	/**
	 * Incremented once per load that finds queues, before the query runs.
	 */
	protected long m_taskList_version = 0; // 数据队列版本

	protected QueueManager m_manager; // 队列管理器

	protected QueueTaskBase m_queueTask; // 队列任务

	boolean isMutilTask = false; // 是否是批量任务

	boolean isStopSchedule = false; // 调度服务器是否已经停止

	IStatManager statManager = null;

	ITraceManager traceManager;

	protected List m_running_taskList = Collections.synchronizedList(new ArrayList());

	// 构造调度服务器
	public QueueSchedule(String taskType, QueueTaskBase aQueueTask, String dataSource, String centerId, String districtId, int executeNum, int dealThreadNum, int aFetchNum, long sleepTime) throws Exception {
		this.S_MAX_SCHEDULE_THREAD = dealThreadNum;
		// Seconds to milliseconds, e.g. 5 becomes 5000.
		this.S_SCHEDULE_SLEEP_INTERVAL = sleepTime * 1000;
		this.eachExecuteNum = executeNum;
		this.fetchNum = aFetchNum;
		this.m_manager = new QueueManager(taskType, dataSource, centerId, districtId, S_MAX_SCHEDULE_THREAD);
		this.traceManager = m_manager.traceManager;
		m_queueTask = aQueueTask;
		// Single-task mode forces eachExecuteNum to 1 whatever was configured. The fetch checks
		// only log warnings: with 10 threads single mode expects fetchnum >= 100, and multi mode
		// with executenum 5 expects >= 500. The configured values are still used.
		if (m_queueTask instanceof QueueTask) {
			if (eachExecuteNum > 1) {
				log.warn("queues of QueueTask can not set executenum=" + eachExecuteNum + ",must be 1 ");
			}
			// 判断数量是否足够时，要求每次至少加载10*线程数
			if (fetchNum < S_MAX_SCHEDULE_THREAD * 10) {
				log.warn("QS[" + m_manager.S_SCHEDULE_SERVER_ID + "] parameters are not in reason,should be:" + "[Each time get datas from datasource(fetchnum)] >= [Total number of threads(threadnum)] * [Minimum number of cycles(10)] " + ", but now is:" + fetchNum + " < " + S_MAX_SCHEDULE_THREAD + " * 10 ");
			}
			isMutilTask = false;
			// 单任务模式下每次只执行一条
			eachExecuteNum = 1;
		} else {
			// 判断数量是否足够时，要求每次至少加载10*eachExecuteNum*线程数量
			if (fetchNum < eachExecuteNum * S_MAX_SCHEDULE_THREAD * 10) {
				log.warn("QS[" + m_manager.S_SCHEDULE_SERVER_ID + "] parameters are not in reason,should be:" + "[Each time get datas from datasource(fetchnum)] >= [Each time execute datas(executenum)] * [Total number of threads(threadnum)] * [Minimum number of cycles(10)] " + ", but now is:" + fetchNum + " < " + eachExecuteNum + " * " + S_MAX_SCHEDULE_THREAD + " * 10 ");
			}
			isMutilTask = true;
		}

		// Created before the threads start, because run() uses it straight away.
		statManager = StatManagerFactory.getInstance().createStatManager(m_manager.S_SCHEDULE_SERVER_ID, "QUEUE_SCHEDULE:" + m_manager.taskType, false);

		for (int i = 0; i < S_MAX_SCHEDULE_THREAD; i++) {
			startThread();
		}
	}

	// 停止队列调度器
	public void stopSchedule() {
		isStopSchedule = true;
		statManager.stop();
		StatManagerFactory.getInstance().removeStatManager(statManager);
		m_manager.stopSchedule();
	}

	// 启动线程
	private void startThread() {
		Thread thread = new Thread(this);
		thread.start();
	}

	/**
	 * Pairs the item being processed (one id, or an array of ids in multi mode) with the data
	 * version current when the worker began its fetch.
	 */
	class DealObject {
		Object dealObject; // 正在处理的任务

		long version; // 版本

		/**
		 * Set only by removeRunningDealObject, when processing ends after the version has moved
		 * on.
		 */
		boolean m_isFinish = false; // true：表示已经处理完成

		public DealObject(Object object, long aVersion) {
			dealObject = object;
			version = aVersion;
			m_isFinish = false; // 初始定义为还未完成
		}

		public Object getObject() {
			return dealObject;
		}

		public long getVersion() {
			return version;
		}

		// 表示任务已经完成
		public void finish() {
			m_isFinish = true;
		}

		public boolean isFinish() {
			return m_isFinish;
		}
	}

	// 判断取到的taskid是否仍在m_running_taskList中处理，如果是，需从m_taskList中重新取内容
	private boolean isDealing(Comparable aTask) {
		// Only entries from older versions are compared; an entry with the current version never
		// blocks an id. A match returns true whether or not that entry is finished, so the caller
		// drops the id. If the entry is finished, the matching array slot is nulled in multi mode
		// and the entry is removed in single mode, so the same id does not match it again.
		if (m_running_taskList.size() == 0)
			return false; // 表示没有正在实行的队列
		DealObject[] tmpList = null;
		tmpList = (DealObject[]) m_running_taskList.toArray(new DealObject[] {});

		for (int i = 0; i < tmpList.length; i++) {
			if (tmpList[i].version != getDataVersion()) {
				if (isMutilTask) {
					Comparable[] values = (Comparable[]) tmpList[i].dealObject;
					for (int j = 0; j < values.length; j++) {
						if (values[j] != null && aTask.compareTo(values[j]) == 0) {
							if (tmpList[i].isFinish()) {
								values[j] = null;
							}
							return true;
						}

					}
				} else {
					if (aTask.compareTo((Comparable) tmpList[i].dealObject) == 0) {
						if (tmpList[i].isFinish()) {
							m_running_taskList.remove(tmpList[i]);
						}
						return true;
					}
				}

			}
		}
		return false;
	}

	/**
	 * Synchronized on this and on m_lockRunningList. It pops the head and keeps popping past ids
	 * that isDealing reports, so skipped ids leave the list for good. It returns null once the
	 * list is empty.
	 */
	public synchronized Comparable getScheduleTaskId() {
		Comparable result = null;
		while (true) {
			result = null;
			synchronized (m_lockRunningList) {
				// 已经取完数据且已经处理掉，返回null
				if (m_taskList.size() <= 0)
					return null;
				result = (Comparable) m_taskList.remove(0);
				if (isDealing(result)) {
					continue;
				}
				return result;
			}
		}
	}

	public Comparable[] getScheduleTaskIdMulti() {
		if (m_taskList.size() == 0) {
			return null;
		}
		// Batch size is the smaller of eachExecuteNum and the current list size, e.g. 3 ids left
		// with executenum 5 gives at most 3.
		int size = m_taskList.size() > eachExecuteNum ? eachExecuteNum : m_taskList.size();
		List result = new ArrayList();
		Object tmpObject = null;
		int point = 0;
		// Fewer than size ids come back when some are skipped or other threads empty the list
		// first; the post-increment caps the loop at size attempts.
		while (point++ < size && (tmpObject = getScheduleTaskId()) != null) {
			result.add(tmpObject);
		}
		if (result.size() == 0) {
			return null;
		}
		return (Comparable[]) result.toArray(new Comparable[] {});
	}

	// 获取数据版本(queue，taskid...)
	public long getDataVersion() {
		synchronized (m_lockObject) {
			return (m_taskList_version);
		}
	}

	// 设置数据版本
	public void addDataVersion() {
		synchronized (m_lockObject) {
			// 版本号的累加
			m_taskList_version++;
		}
	}

	// 加载调度数据
	// -1：系统错误
	// 0：无数据
	protected synchronized int loadScheduleData() {
		// Synchronized, so one thread reloads while the others wait. A thread that gets in after
		// another has refilled the list returns that size without querying. Returns the new size,
		// 0 after sleeping the full interval when nothing was loaded, or -1 on any error. Center
		// info pushed here is popped in finally on every path.
		if (m_taskList.size() > 0) {
			// 已经加载，直接返回
			return (m_taskList.size());
		}
		// 清除已经处理完成的对象
		clearRunningDealObject();
		if (m_manager.centerInfo != null) {
			CenterFactory.pushCenterInfoDirect(m_manager.centerInfo);
		}
		try {

			List taskQueues = m_manager.getCurrentScheduleQueue();
			if (taskQueues.size() > 0) {
				// 设置新的版本号
				addDataVersion();
				List tmpList = m_queueTask.queryTaskList(m_manager.getTaskQueueNum(), taskQueues, (int) fetchNum);
				// 加载队列数据
				m_taskList.addAll(tmpList);
			} else {
				if (log.isDebugEnabled()) {
					log.debug("Didnot get queues.");
				}
			}
			if (m_taskList.size() > 0) {
				statManager.addFetchNum(m_taskList.size(), "com.ai.appframe2.queue.QueueSchedule.run");
				return (m_taskList.size());
			}
			// 暂停指定的服务间隔
			if (isTrace()) {
				printTraceInfo("Didnot load new tasks,begin to sleep:" + S_SCHEDULE_SLEEP_INTERVAL);
			}
			Thread.sleep(S_SCHEDULE_SLEEP_INTERVAL);
			if (isTrace()) {
				printTraceInfo("Sleep end");
			}
			return (m_taskList.size());
		} catch (Throwable ex) {
			log.error("Get tasks error.", ex);
		} finally {
			if (m_manager.centerInfo != null) {
				CenterFactory.popCenterInfo();
			}
		}
		return -1;
	}

	// 把正在执行的对象放入队列
	public void addRunningDealObject(DealObject dealObject) {
		m_running_taskList.add(dealObject);
	}

	public void clearRunningDealObject() {
		synchronized (m_lockRunningList) {
			DealObject[] list = (DealObject[]) m_running_taskList.toArray(new DealObject[] {});
			for (int i = 0; i < list.length; i++) {
				if (list[i].isFinish() == true)
					m_running_taskList.remove(list[i]);
			}
		}
	}

	// 处理完成的对象：版本未变则移出队列，否则标记为已完成
	public void removeRunningDealObject(DealObject dealObject) {
		// If no reload has happened since the fetch, the entry is removed now. Otherwise it stays
		// in the list marked finished, to be dropped by isDealing on a match or by
		// clearRunningDealObject on the next load.
		long tmpVersion = getDataVersion();
		if (tmpVersion == dealObject.getVersion()) {
			// 与最新版本相同，直接从running_list中删除
			m_running_taskList.remove(dealObject);
		} else {
			// 把对象标记为已经处理完成
			dealObject.finish();
		}
	}

	/**
	 * Each worker loops until the stop flag is seen. It reads the version before fetching, so the
	 * DealObject carries the version the ids were taken under. With no ids it sleeps 100 ms and
	 * tries a load. Otherwise it executes and counts the result by number of ids. The finally
	 * block releases the running entry and the per-call context.
	 */
	public void run() {
		String orgiThreadName = "QS[" + m_manager.S_SCHEDULE_SERVER_ID + "]:" + Thread.currentThread().getName();
		Thread.currentThread().setName(orgiThreadName + "-TASKIDS[" + m_manager.getCurrentScheduleQueueNames() + "]");

		long startTime = 0;
		long sequence = 0;
		CallInfo parentCallInfo = new CallInfo("com.ai.appframe2.queue.QueueSchedule.run", null);
		String ip = CallManager.getLocalHostIP();
		String logPK = ip + "_" + Thread.currentThread().getName() + "_";
		StringBuffer idsBuffer = new StringBuffer();
		while (true) {
			try {
				if (this.isStopSchedule) {
					break;
				}
				long version = this.getDataVersion();

				Object executeTask = null;
				if (!isMutilTask) {
					// getScheduleTaskId()本身已同步，多个线程可同时调用
					executeTask = getScheduleTaskId();
				} else {
					executeTask = getScheduleTaskIdMulti();
				}
				if (executeTask == null) {
					// Brief pause before the reload attempt; the load itself also sleeps the full
					// interval when nothing is found.
					Thread.sleep(100);
					loadScheduleData();
					continue;
				}
				DealObject dealObject = new DealObject(executeTask, version);
				addRunningDealObject(dealObject);

				if (isTrace()) {
					if (!isMutilTask) {
						printTraceInfo("Start to schedule: ID =" + executeTask);
					} else {
						idsBuffer.setLength(0);
						// The id list is built only when tracing is on, and the success and error
						// trace lines reuse it.
						for (int i = 0; i < ((Object[]) executeTask).length; i++) {
							if (i > 0) {
								idsBuffer.append(",");
							}
							idsBuffer.append(((Object[]) executeTask)[i]);
						}

						printTraceInfo("Start to schedule: IDS =" + idsBuffer.toString());
					}
				}
				// 开始运行时，为了确保变量有值，先清空一次
				ServiceManager.clearThreadLocals();
				if (m_manager.centerInfo != null) {
					CenterFactory.pushCenterInfoDirect(m_manager.centerInfo);
				}
				try {
					startTime = SysdateManager.getCurrentTimeMillis();

					// 此处用于记录CallInfo
					sequence++;
					ClientInfo clientinfo = new ClientInfo();
					clientinfo.setClientIP(ip);
					// Call key is ip_threadName_sequence, where the sequence counts from 1 per
					// thread, e.g. the seventh task on a thread ends in _7.
					clientinfo.setCallPK(logPK + sequence);
					clientinfo.setStartTime(startTime);
					CallManager.setClientInfo(clientinfo);
					CallManager.pushCall(parentCallInfo);

					if (!isMutilTask) {
						// Single mode also counts a false return as one failure, not only a thrown
						// error.
						if (((QueueTask) m_queueTask).execute(executeTask)) {
							statManager.addSuccessNum(1, SysdateManager.getCurrentTimeMillis() - startTime, "com.ai.appframe2.queue.QueueSchedule.run");
						} else {
							statManager.addFailNum(1, SysdateManager.getCurrentTimeMillis() - startTime, "com.ai.appframe2.queue.QueueSchedule.run");
						}

						if (isTrace()) {
							printTraceInfo("Schedule success: ID=" + executeTask);
						}

					} else {
						if (((QueueTaskMulti) m_queueTask).execute((Object[]) executeTask)) {
							statManager.addSuccessNum(((Object[]) executeTask).length, SysdateManager.getCurrentTimeMillis() - startTime, "com.ai.appframe2.queue.QueueSchedule.run");
						} else {
							statManager.addFailNum(((Object[]) executeTask).length, SysdateManager.getCurrentTimeMillis() - startTime, "com.ai.appframe2.queue.QueueSchedule.run");
						}

						if (isTrace()) {
							printTraceInfo("Schedule success: IDS=" + idsBuffer.toString());
						}
					}

				} catch (Throwable ex) {
					if (!isMutilTask) {
						statManager.addFailNum(1, SysdateManager.getCurrentTimeMillis() - startTime, "com.ai.appframe2.queue.QueueSchedule.run");
						if (isTrace()) {
							printTraceInfo("Schedule error: ID=" + executeTask);
						}
					} else {
						statManager.addFailNum(((Object[]) executeTask).length, SysdateManager.getCurrentTimeMillis() - startTime, "com.ai.appframe2.queue.QueueSchedule.run");
						if (isTrace()) {
							printTraceInfo("Schedule error: IDS=" + idsBuffer.toString());
						}
					}
					log.error("Task:" + executeTask + " execute error.", ex);
					continue;
				} finally {
					removeRunningDealObject(dealObject);
					CallManager.clear();
					if (m_manager.centerInfo != null) {
						CenterFactory.popCenterInfo();
					}
				}
			} catch (Throwable e) {
				log.error(e.getMessage(), e);
				continue;
			}
		}
	}

	public String getScheduleServerId() {
		return this.m_manager.S_SCHEDULE_SERVER_ID;
	}

	// 取得调度服务器的详细信息
	public String toString() {
		return "Queue Schedule Server：" + this.m_manager.S_SCHEDULE_SERVER_ID + " " + "Queue Task Type[" + this.m_manager.taskType + "]" + " Thread[" + S_MAX_SCHEDULE_THREAD + "]" + " IP[" + Util.getLocalIP() + "]";
	}

	public StatItem getTotalStatItem() {
		return statManager.getTotalStatItem();
	}

	public StatItem[] getStatItems() {
		return statManager.getStatItems();
	}

	public Timestamp getStartTime() {
		return m_manager.m_startTime;
	}

	private boolean isTrace() {
		return traceManager.isTrace();
	}

	private void printTraceInfo(String s) {
		traceManager.printTraceInfo(s);
	}

	public ITraceManager getTrancManager() {
		return traceManager;
	}

}
