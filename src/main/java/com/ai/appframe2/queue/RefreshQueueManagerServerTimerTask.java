package com.ai.appframe2.queue;

import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The heartbeat of a QueueManager: refreshes its server row and redistributes the queues.
 */
public class RefreshQueueManagerServerTimerTask extends TimerTask {
    private static transient Log log = LogFactory.getLog(RefreshQueueManagerServerTimerTask.class);

    private QueueManager manager;

    public RefreshQueueManagerServerTimerTask(QueueManager aManager) {
        manager = aManager;
    }

    public void run() {
        // A throw would end the Timer and with it every later heartbeat
        try {
            manager.refreshScheduleServer();
        } catch (Throwable ex) {
            // Logged with the server id; because the exception stops here, the next scheduled run
            // still happens.
            log.error("Refresh the queue scheduling server " + manager.getScheduleServerId() + " error:" + ex.getMessage(), ex);
        }
    }
}
