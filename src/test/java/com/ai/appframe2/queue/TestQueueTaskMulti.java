/*
 * Uses TestQueueTask's fill and query helpers on its own static pending set, but receives ids in
 * arrays. Each execute records the batch length in batchSizes, adds the batch to done and removes
 * it from pending. QueueJobTest uses these to check the batch sizes and that every id ran once.
 */
package com.ai.appframe2.queue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

/**
 * The batch task of QueueJobTest, over the ids 1..total like TestQueueTask.
 */
public class TestQueueTaskMulti extends QueueTaskMulti {
	static final Set<Integer> pending = new ConcurrentSkipListSet<Integer>();
	static final List<Object> done = Collections.synchronizedList(new ArrayList<Object>());
	static final List<Integer> batchSizes = Collections.synchronizedList(new ArrayList<Integer>());

	public void setTotal(int total) {
		TestQueueTask.fill(pending, total);
	}

	public List queryTaskList(int taskQueueNum, List myTaskIds, int fetchNum) {
		return TestQueueTask.query(pending, taskQueueNum, myTaskIds, fetchNum);
	}

	public boolean execute(Object[] tasks) throws Exception {
		Thread.sleep(5);
		// Records the batch length before the ids move, so the size of every batch reaches the
		// test.
		batchSizes.add(tasks.length);
		done.addAll(Arrays.asList(tasks));
		pending.removeAll(Arrays.asList(tasks));
		return true;
	}
}
