/*
 * State is static and shared by every instance, so QueueJobTest can read it. setTotal fills
 * pending, queryTaskList hands out pending ids of the caller's queues, and execute moves one id to
 * done and records its thread's name. An id leaves pending only once executed, so a query may hand
 * out an id that was fetched but not yet run.
 */
package com.ai.appframe2.queue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;

/**
 * A queue task of QueueJobTest: its work is the ids 1..total (property total); an id belongs to
 * queue id mod taskQueueNum.
 */
public class TestQueueTask extends QueueTask {
	static final Set<Integer> pending = new ConcurrentSkipListSet<Integer>();
	static final List<Object> done = Collections.synchronizedList(new ArrayList<Object>());
	static final Set<String> threads = ConcurrentHashMap.newKeySet();

	public void setTotal(int total) {
		fill(pending, total);
	}

	public List queryTaskList(int taskQueueNum, List myTaskIds, int fetchNum) {
		return query(pending, taskQueueNum, myTaskIds, fetchNum);
	}

	public boolean execute(Object task) throws Exception {
		Thread.sleep(5);
		threads.add(Thread.currentThread().getName());
		done.add(task);
		pending.remove(task);
		return true;
	}

	static void fill(Set<Integer> pending, int total) {
		for (int i = 1; i <= total; i++)
			pending.add(i);
	}

	/**
	 * Walks the pending ids in ascending order and keeps those whose id mod taskQueueNum, as a
	 * string, is in myTaskIds, stopping at fetchNum; with 4 queues, ids "1" and "3" and fetchNum
	 * 3, it returns 1, 3, 5.
	 */
	static List query(Set<Integer> pending, int taskQueueNum, List myTaskIds, int fetchNum) {
		List result = new ArrayList();
		for (Iterator<Integer> it = pending.iterator(); it.hasNext() && result.size() < fetchNum;) {
			Integer id = it.next();
			if (myTaskIds.contains(String.valueOf(id % taskQueueNum)))
				result.add(id);
		}
		return result;
	}
}
