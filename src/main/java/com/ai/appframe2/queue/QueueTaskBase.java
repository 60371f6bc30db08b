package com.ai.appframe2.queue;

import java.util.List;

/**
 * The work of a queue, named by the class attribute of its &lt;queue&gt; and given the queue's
 * properties. Extend QueueTask to run one id at a time or QueueTaskMulti to run them in batches.
 */
public abstract class QueueTaskBase {
    /**
     * The queue builds subclasses from their class name, so they need a no-argument constructor
     * like this one.
     */
    public QueueTaskBase() {
    }

    /**
     * The ids (Comparable) of the next pending work, at most fetchNum of them, taken only from the
     * queues this server holds: myTaskIds are its TASK_IDs (String) in QUEUE_SCHEDULE_LIST out of
     * taskQueueNum queues of the task type, e.g. work whose id mod taskQueueNum is one of them.
     */
    public abstract List queryTaskList(int taskQueueNum, List myTaskIds, int fetchNum) throws Exception;
}
