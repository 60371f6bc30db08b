/*
 * Coordinates several scheduler processes that share one task type: each process registers itself
 * as a row in QUEUE_SCHEDULE_SERVER and keeps it fresh with a timed heartbeat, and the task queues
 * in QUEUE_SCHEDULE_LIST are spread over the live rows in round-robin order. The constructor
 * inserts this server's row, runs a first allocation and starts the refresh timer.
 * refreshScheduleServer touches or re-inserts the row and then reallocates. Allocation deletes
 * stale servers, frees queues held by servers that are gone, then sets CURRENT_SERVER on unowned
 * queues and REQUEST_SERVER on queues another server holds. A queue changes hands only when its
 * current owner calls reloadScheduleQueue, which promotes REQUEST_SERVER and caches the task IDs
 * it still owns.
 */
package com.ai.appframe2.queue;

import com.ai.appframe2.bo.SysdateManager;
import com.ai.appframe2.common.DataType;
import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.common.Util;
import com.ai.appframe2.monitor.trace.ITraceManager;
import com.ai.appframe2.monitor.trace.TraceManagerFactory;
import com.ai.appframe2.multicenter.CenterFactory;
import com.ai.appframe2.multicenter.CenterInfo;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *        <p>
 *        Description: This class for QueueSchedule balance.
 *        </p>
 *        
 */
public class QueueManager {

    // logging interface
    private static transient Log log = LogFactory.getLog(QueueManager.class);

    // database connection name
    private String S_TRANSACTION_CONN_NAME = "";

    // Refreshing scheduling server interval, one minutes to modify the server
    // status
    private static long S_SERVER_REFRESH_INTERVAL = 60 * 1000;

    // the interval (in days, about three minutes) without modification, that
    // server will be removed.
    private static double S_SERVER_DEAD_INTERVAL = Math
            .floor(2.0833333333333333E06) / (1000000000);

    // the interval three minutes (in seconds) without modification, that
    // server will be removed. DB2
    private static double S_SERVER_DEAD_INTERVAL_DB2 = 3 * 60; // 3分钟不刷新的话，就将这个调度服务器拉入名单

    // scheduling server id
    protected String S_SCHEDULE_SERVER_ID = "";

    /**
     * getCurrentScheduleQueue reloads the cached list only when more than this many milliseconds
     * have passed since the last reload.
     */
    private long S_RELOAD_QUEUE_INTERVAL = 30000; // 30 seconds

    /**
     * Starting at zero makes the first getCurrentScheduleQueue call reload, since the current time
     * minus zero always exceeds the interval. reloadScheduleQueue sets this even when its database
     * work failed.
     */
    private long S_LAST_RELOAD_QUEUE_TIME = 0;

    /**
     * Every SQL statement in this class filters by this value, so managers with different task
     * types never touch each other's rows.
     */
    protected String taskType; // this servers task type

    /**
     * Stays -1 until reloadScheduleQueue counts every queue row of the task type, not only those
     * owned by this server.
     */
    protected int taskQueueNum = -1; // queue number for the task type

    /**
     * Written to THREAD_NUM whenever this server's row is inserted or re-inserted; the shown code
     * reads it nowhere else.
     */
    protected int dealThreadNum = -1; // this threads number

    // current queue
    private List currentQueue = new ArrayList();

    // current queue names
    private String currentQueueNames = "TASKID:";

    // scheduling server refresh timer.
    final Timer m_refresh_server_timer = new Timer();

    /**
     * Created in the constructor under the server ID. isTrace and printTraceInfo delegate to it,
     * so every method needs the constructor to have set it first.
     */
    protected ITraceManager traceManager;

    /**
     * 中心对象
     */
    CenterInfo centerInfo = null;

    /**
     * Captured once in createScheduleServer and bound again as CREATE_DATE when
     * refreshScheduleServer re-inserts a deleted row. The row therefore keeps its place in the
     * CREATE_DATE order that fixes its round-robin position.
     */
    protected Timestamp m_startTime = null;

    /**
     * CREATE_DATE is bound from the application clock, but LAST_MODIFY_DATE uses the database's
     * SYSDATE, so staleness is always measured on a single clock.
     */
    private String SQL_INSERT = "insert into QUEUE_SCHEDULE_SERVER"
            + "(SERVER_ID,SERVER_IP,TASK_TYPE,THREAD_NUM,CREATE_DATE,LAST_MODIFY_DATE)"
            + "VALUES(?,?,?,?,?,SYSDATE)";

    // id server_id的不参与
    private String SQL_DELETE = "  DELETE FROM QUEUE_SCHEDULE_SERVER "
            + "  WHERE TASK_TYPE = ? AND SERVER_ID <> ? "
            + "   AND (SYSDATE - LAST_MODIFY_DATE) >  ";

    /**
     * Heartbeat for this server's own row. It updates zero rows once another server's cleanup has
     * deleted the row, and refreshScheduleServer uses that count to re-insert.
     */
    private String SQL_UPDATE = " UPDATE QUEUE_SCHEDULE_SERVER SET"
            + " LAST_MODIFY_DATE =  SYSDATE" + " WHERE SERVER_ID = ? ";

    /**
     * Takes the same five parameters in the same order as SQL_INSERT; only the timestamp function
     * differs.
     */
    private String SQL_INSERT_DB2 = "insert into QUEUE_SCHEDULE_SERVER"
            + "(SERVER_ID,SERVER_IP,TASK_TYPE,THREAD_NUM,CREATE_DATE,LAST_MODIFY_DATE)"
            + "VALUES(?,?,?,?,?,CURRENT TIMESTAMP)";

    // id server_id的不参与
    private String SQL_DELETE_DB2 = "  DELETE FROM QUEUE_SCHEDULE_SERVER "
            + "  WHERE TASK_TYPE = ? AND SERVER_ID <> ? "
            + "   AND ((DAYS(CURRENT TIMESTAMP) - DAYS(LAST_MODIFY_DATE)) * 86400"
            + " + MIDNIGHT_SECONDS(CURRENT TIMESTAMP) - MIDNIGHT_SECONDS(LAST_MODIFY_DATE)) > ";

    /**
     * DB2 form of the heartbeat; it must match one row by SERVER_ID, just as SQL_UPDATE does.
     */
    private String SQL_UPDATE_DB2 = " UPDATE QUEUE_SCHEDULE_SERVER SET"
            + " LAST_MODIFY_DATE = CURRENT TIMESTAMP" + " WHERE SERVER_ID = ? ";

    /**
     * 任务队列调度管理
     * 
     * @param aTaskType
     *            任务类型
     * @param aDataSource
     *            数据源
     * @param centerId
     *            中心，也是总中心ID
     * @param districtId
     *            分中心ID
     * @param aDealThreadNum
     *            线程数量
     * @throws Exception
     */
    public QueueManager(String aTaskType, String aDataSource, String centerId,
            String districtId, int aDealThreadNum) throws Exception {
        // set task type and data source
        this.taskType = aTaskType;
        // The name is not used raw: each getConnection call passes it through
        // QueueUtil.getTransActionConnName first.
        this.S_TRANSACTION_CONN_NAME = aDataSource;

        // centerId is trimmed before the length test but districtId is not, so a districtId of
        // only spaces still creates a CenterInfo.
        if ((centerId != null && centerId.trim().length() > 0)
                || (districtId != null && districtId.length() > 0)) {
            // Only createScheduleServer pushes this, around both the insert and the first
            // allocation; the timed refreshes run without it.
            centerInfo = new CenterInfo(centerId, districtId);
        }

        // set be dealthread number
        this.dealThreadNum = aDealThreadNum;

        // build ID with random numbers
        S_SCHEDULE_SERVER_ID = taskType
                + "-"
                + Math.abs(new Random(this.hashCode()
                        ^ System.currentTimeMillis()).nextInt());
        // The server ID combines the task type with a random non-negative int, for example
        // "BILL-123456789". The trace manager is keyed by that same ID.
        traceManager = TraceManagerFactory.createTraceManager(
                S_SCHEDULE_SERVER_ID, "QueueSchedule");

        // Registration and the first allocation run before the timer exists. The timer's first run
        // is scheduled for the current time, so a refresh follows almost at once.
        this.createScheduleServer();
        // java.util.Timer's default constructor starts a non-daemon thread, which keeps running at
        // the one-minute period until stopSchedule cancels it.
        m_refresh_server_timer.schedule(new RefreshQueueManagerServerTimerTask(
                this), new Date(System.currentTimeMillis()),
                S_SERVER_REFRESH_INTERVAL);
    }

    /**
     * 停止调度动作
     */
    public void stopSchedule() {
        // Cancelling stops future heartbeats but does not delete this server's row. Other servers
        // delete it only after the dead interval has passed, and only then free its queues.
        m_refresh_server_timer.cancel();
        TraceManagerFactory.removeTraceManager(traceManager);
    }

    /**
     * clear scheduling information
     * 
     * @throws Exception
     */
    public void clearScheduleInfo(String taskType) throws Exception {
        // Deletes every server row of the given type, including this server's own, and clears both
        // owner columns on all its queues in one transaction. Errors are logged and rolled back,
        // not thrown. A later heartbeat from a live server finds no row and re-inserts it.
        Connection conn = null;
        ServiceManager.getSession().startTransaction();
        try {
            conn = ServiceManager.getSession().getConnection(
                    QueueUtil.getTransActionConnName(S_TRANSACTION_CONN_NAME));

            String sql = "delete QUEUE_SCHEDULE_SERVER WHERE TASK_TYPE = ? ";
            PreparedStatement stmt = conn.prepareStatement(sql);
            stmt.setString(1, taskType);
            stmt.executeUpdate();
            stmt.close();

            // Clearing REQUEST_SERVER as well as CURRENT_SERVER means no pending handover
            // survives, so the next allocation starts from unowned queues.
            sql = "update  QUEUE_SCHEDULE_LIST set "
                    + "\"CURRENT_SERVER\" = NULL,REQUEST_SERVER = NULL"
                    + " WHERE TASK_TYPE = ?";
            stmt = conn.prepareStatement(sql);
            stmt.setString(1, taskType);
            stmt.executeUpdate();
            stmt.close();

            conn.close();
            conn = null;
            ServiceManager.getSession().commitTransaction();
        } catch (Throwable e) {
            log.error(e.getMessage(), e);
            ServiceManager.getSession().rollbackTransaction();
        }
    }

    /**
     * 打印调度信息
     * 
     * @throws Exception
     */
    public void printScheduleInfo(String taskType) throws Exception {
        // Only reads; the finally block always rolls back, and any SQL error propagates to the
        // caller, unlike the writing methods.
        Connection conn = null;
        ServiceManager.getSession().startTransaction();
        try {
            conn = ServiceManager.getSession().getConnection(
                    QueueUtil.getTransActionConnName(S_TRANSACTION_CONN_NAME));

            String sql = "select * from QUEUE_SCHEDULE_SERVER "
                    + "WHERE TASK_TYPE = ? " + "ORDER BY CREATE_DATE ";
            PreparedStatement stmt = conn.prepareStatement(sql);
            stmt.setString(1, taskType);
            ResultSet set = stmt.executeQuery();
            while (set.next()) {
                // Rows come out oldest first, the same order that assignQueue2ScheduleServer uses
                // for round-robin positions.
                printTraceInfo(set.getString("SERVER_ID") + "\t"
                        + DataType.transferToString(set.getDate("CREATE_DATE"), "DateTime"));
            }
            set.close();
            stmt.close();

            sql = "select * from QUEUE_SCHEDULE_LIST "
                    + "WHERE TASK_TYPE = ? " + "ORDER BY TASK_ID ";
            stmt = conn.prepareStatement(sql);
            stmt.setString(1, taskType);
            set = stmt.executeQuery();
            while (set.next()) {
                printTraceInfo(set.getString("TASK_ID") + "\t"
                        + set.getString("TASK_TYPE") + "\t"
                        + set.getString("CURRENT_SERVER") + "\t"
                        + set.getString("REQUEST_SERVER"));
            }
            set.close();
            stmt.close();

        } finally {
            if (conn != null)
                conn.close();
            // There are no writes to keep, so rolling back here just ends the transaction opened
            // above.
            ServiceManager.getSession().rollbackTransaction();
        }
    }

    /**
     * 创建调度服务器，将记录插入数据库
     * 
     * @throws Exception
     */
    public void createScheduleServer() throws Exception {

        // The outer try makes sure the pushed center info is popped even when the allocation
        // throws. An insert failure is only logged, and the allocation still runs.
        try {
            if (centerInfo != null) {
                CenterFactory.pushCenterInfoDirect(centerInfo);
            }

            ServiceManager.getSession().startTransaction();
            try {

                // current time
                m_startTime = new Timestamp(SysdateManager
                        .getCurrentTimeMillis());

                Connection conn = ServiceManager.getSession().getConnection(
                        QueueUtil
                                .getTransActionConnName(S_TRANSACTION_CONN_NAME));
                String sql = SQL_INSERT;
                // Any type other than DB2, including a null type, falls back to the SYSDATE form.
                String dbtype = ServiceManager.getDatabaseType(conn);
                if (dbtype != null && dbtype.equalsIgnoreCase("DB2")) {
                    sql = SQL_INSERT_DB2;
                }
                PreparedStatement stmt = conn.prepareStatement(sql);
                stmt.setString(1, S_SCHEDULE_SERVER_ID);
                stmt.setString(2, Util.getLocalIP());
                stmt.setString(3, taskType);
                stmt.setInt(4, this.dealThreadNum);
                stmt.setTimestamp(5, m_startTime);
                stmt.executeUpdate();
                stmt.close();
                conn.close();
                conn = null;
                ServiceManager.getSession().commitTransaction();
                log
                        .info("Scheduling server information: SERVER_ID="
                                + S_SCHEDULE_SERVER_ID + "  SERVER_IP="
                                + Util.getLocalIP() + " TASK_TYPE="
                                + this.taskType);

            } catch (Throwable e) {
                log.error(e.getMessage(), e);
                ServiceManager.getSession().rollbackTransaction();
            }

            // Runs outside the insert's transaction and opens its own, so it sees the committed
            // new row and includes this server in the allocation.
            this.assignQueue2ScheduleServer();

        } finally {
            if (centerInfo != null) {
                CenterFactory.popCenterInfo();
            }
        }

    }

    /**
     * allocating queue among the currently available schedule servers
     * 
     * @throws Exception
     */
    public void assignQueue2ScheduleServer() throws Exception {
        // Runs in three separate transactions: delete stale servers, free queues whose owner is
        // gone, then assign queues round-robin. A failure in one step is logged and does not stop
        // the next.
        if (isTrace())
            printTraceInfo("Started to re-allocate dispatch queue");

        // delete the scheduling server did not update for a long time
        ServiceManager.getSession().startTransaction();
        try {

            Connection conn = ServiceManager.getSession().getConnection(
                    QueueUtil
                            .getTransActionConnName(S_TRANSACTION_CONN_NAME));

            // The interval is appended to the SQL text rather than bound, so its double value
            // appears in the statement as Java prints it.
            String sql = SQL_DELETE;
            String dbtype = ServiceManager.getDatabaseType(conn);
            if (dbtype != null && dbtype.equalsIgnoreCase("DB2")) {
                // Both dead intervals mean about three minutes, or three missed refreshes at the
                // one-minute timer period. The DB2 form adds whole days to the seconds since
                // midnight, so a heartbeat from before midnight compared after midnight still
                // gives the elapsed seconds. SERVER_ID <> ? keeps this server from
                // ever deleting its own row.
                sql = SQL_DELETE_DB2 + S_SERVER_DEAD_INTERVAL_DB2;
            } else {
                sql = SQL_DELETE + S_SERVER_DEAD_INTERVAL;
            }

            PreparedStatement stmt = conn.prepareStatement(sql);

            stmt.setString(1, taskType);
            stmt.setString(2, S_SCHEDULE_SERVER_ID);
            stmt.executeUpdate();
            stmt.close();

            conn.close();
            conn = null;
            ServiceManager.getSession().commitTransaction();

        } catch (Throwable e) {
            log.error(e.getMessage(), e);
            ServiceManager.getSession().rollbackTransaction();
        }

        if (isTrace()) {
            printTraceInfo("he redistribution of the situation prior to:");
            printScheduleInfo(taskType);
        }

        // Holds server IDs oldest first; its index order is what decides which server gets which
        // queue.
        List listServer = new ArrayList();
        // get the list of servers ordered by creation time
        ServiceManager.getSession().startTransaction();
        try {
            Connection conn = ServiceManager.getSession().getConnection(
                    QueueUtil
                            .getTransActionConnName(S_TRANSACTION_CONN_NAME));
            String sql = "SELECT SERVER_ID FROM  QUEUE_SCHEDULE_SERVER "
                    + "WHERE TASK_TYPE = ? " + "ORDER BY CREATE_DATE";
            PreparedStatement stmt = conn.prepareStatement(sql);
            stmt.setString(1, taskType);
            ResultSet set = stmt.executeQuery();
            // Builds a quoted list in the same order as listServer, for example 'T-1','T-2', for
            // the NOT IN filter below.
            boolean isFirst = true;
            String inWhere = "";
            while (set.next()) {
                if (!isFirst) {
                    inWhere += ",";
                } else
                    isFirst = false;
                inWhere += "'" + set.getString("SERVER_ID") + "'";
                listServer.add(set.getString("SERVER_ID"));
            }
            set.close();
            stmt.close();

            // This exception is caught below, logged and rolled back; the empty listServer check
            // that follows then ends the allocation.
            if (inWhere.equals("")) {
                throw new Exception("No scheduling queue,task_type:" + taskType);
            }

            // release queues in QUEUE_SCHEDULE_LIST whose current_server is no
            // longer registered in QUEUE_SCHEDULE_SERVER
            sql = " UPDATE QUEUE_SCHEDULE_LIST SET \"CURRENT_SERVER\" = null, REQUEST_SERVER = NULL "
                    + " WHERE TASK_TYPE = ? AND \"CURRENT_SERVER\" not in ("
                    + inWhere + ")";

            stmt = conn.prepareStatement(sql);
            stmt.setString(1, taskType);
            stmt.executeUpdate();
            stmt.close();
            stmt = null;

            conn.close();
            conn = null;
            ServiceManager.getSession().commitTransaction();

        } catch (Throwable e) {
            log.error(e.getMessage(), e);
            ServiceManager.getSession().rollbackTransaction();
        }

        if (listServer.size() == 0) {
            log.info("No scheduling queue, no re-allocation");

            if (isTrace()) {
                printTraceInfo("No scheduling queue, no re-allocation");
            }

            return;
        }

        // The FOR UPDATE query locks every queue row of the task type until commit, so a second
        // server that allocates at the same time waits for this one.
        ServiceManager.getSession().startTransaction();
        try {
            Connection conn = ServiceManager.getSession().getConnection(
                    QueueUtil
                            .getTransActionConnName(S_TRANSACTION_CONN_NAME));

            String sqlQueue = " SELECT TASK_ID,\"CURRENT_SERVER\",REQUEST_SERVER"
                    + " FROM QUEUE_SCHEDULE_LIST "
                    + " WHERE TASK_TYPE = ?"
                    + " ORDER BY TASK_ID"
                    + " FOR UPDATE";
            PreparedStatement stmtQueue = conn.prepareStatement(sqlQueue);
            stmtQueue.setString(1, taskType);
            ResultSet setQueue = stmtQueue.executeQuery();
            // point is the index of the server that gets the next queue; taskCount counts the
            // queue rows seen.
            int point = 0, taskCount = 0;

            while (setQueue.next()) {
                PreparedStatement stmtUpdateQueue = null;
                String sqlModifyQueue = "";

                // An unowned queue is handed over directly, with no REQUEST_SERVER step, because
                // no server is working on it.
                if (setQueue.getString("CURRENT_SERVER") == null) {
                    // Queue did not assign to server
                    sqlModifyQueue = " UPDATE QUEUE_SCHEDULE_LIST SET \"CURRENT_SERVER\" = ? "
                            + "WHERE TASK_ID = ?  and TASK_TYPE = ?";
                    stmtUpdateQueue = conn.prepareStatement(sqlModifyQueue);
                    stmtUpdateQueue.setString(1, (String) listServer
                            .get(point));
                    stmtUpdateQueue.setString(2, setQueue.getString("TASK_ID"));
                    stmtUpdateQueue.setString(3, taskType);
                    stmtUpdateQueue.executeUpdate();
                    stmtUpdateQueue.close();
                } else {
                    // When another server owns the queue, only REQUEST_SERVER is written. The
                    // owner gives the queue up in reloadScheduleQueue. If the target already owns
                    // it, nothing is written.
                    if (!((String) listServer.get(point)).equals(setQueue
                            .getString("CURRENT_SERVER"))) {
                        // The former current server is not equal to the
                        // schedule server basis
                        sqlModifyQueue = " UPDATE QUEUE_SCHEDULE_LIST SET REQUEST_SERVER = ? "
                                + "WHERE TASK_ID = ? AND TASK_TYPE = ? ";
                        stmtUpdateQueue = conn.prepareStatement(sqlModifyQueue);
                        stmtUpdateQueue.setString(1, (String) listServer
                                .get(point));
                        stmtUpdateQueue.setString(2, setQueue
                                .getString("TASK_ID"));
                        stmtUpdateQueue.setString(3, taskType);
                        stmtUpdateQueue.executeUpdate();
                        stmtUpdateQueue.close();
                    }
                }

                // Round-robin position: with servers A, B, C (oldest first) and seven queues in
                // TASK_ID order, point runs 0,1,2,0,1,2,0 and the targets are A,B,C,A,B,C,A. Every
                // server derives the same mapping from the same rows.
                taskCount++;
                if (point >= listServer.size() - 1) {
                    point = 0;
                } else {
                    point++;
                }
            }

            setQueue.close();
            stmtQueue.close();

            conn.close();
            conn = null;

            // Both checks only log; the commit still runs, and with no queue rows nothing was
            // changed.
            if (taskCount == 0) {
                log.error("Task queue configuration error,no task list for TASK_TYPE="
                        + taskType + " in table QUEUE_SCHEDULE_LIST.");
            }

            // With more servers than queues, the newest servers past taskCount get no queue at all
            // in this round.
            if (taskCount < listServer.size()) {
                log
                        .error("The task type:"
                                + taskType
                                + " the number of schedule servers > the number of task list ");
            }

            ServiceManager.getSession().commitTransaction();

        } catch (Throwable e) {
            log.error(e.getMessage(), e);
            ServiceManager.getSession().rollbackTransaction();
        }

        if (isTrace()) {
            printTraceInfo("After the distribution: ");
            printScheduleInfo(taskType);
            printTraceInfo("End of the distribution of scheduling queue.");
        }

    }

    /**
     * Refresh schedule server information, then re-allocate the queues.
     * 
     * @throws Exception
     */
    public void refreshScheduleServer() throws Exception {

        // The heartbeat keeps this server out of the other servers' stale-row deletes; it is
        // followed by a full reallocation.
        if (isTrace()) {
            printTraceInfo("Start Refresh queue scheduling server information.");
        }

        ServiceManager.getSession().startTransaction();
        try {
            Connection conn = ServiceManager.getSession().getConnection(
                    QueueUtil
                            .getTransActionConnName(S_TRANSACTION_CONN_NAME));
            String sql = SQL_UPDATE;
            String dbtype = ServiceManager.getDatabaseType(conn);
            if (dbtype != null && dbtype.equalsIgnoreCase("DB2")) {
                sql = SQL_UPDATE_DB2;
            }

            PreparedStatement stmt = conn.prepareStatement(sql);
            stmt.setString(1, S_SCHEDULE_SERVER_ID);
            // A count of zero means another server's cleanup or clearScheduleInfo removed this
            // row.
            int count = stmt.executeUpdate();
            stmt.close();

            // Re-inserting with the original m_startTime restores the same CREATE_DATE position,
            // so the server returns to its former round-robin slot.
            if (count == 0) {
                // the schedule server record was removed, re-insert the
                // schedule server information
                sql = SQL_INSERT;
                if (dbtype != null && dbtype.equalsIgnoreCase("DB2")) {
                    sql = SQL_INSERT_DB2;
                }
                stmt = conn.prepareStatement(sql);
                stmt.setString(1, S_SCHEDULE_SERVER_ID);
                stmt.setString(2, Util.getLocalIP());
                stmt.setString(3, taskType);
                stmt.setInt(4, this.dealThreadNum);
                stmt.setTimestamp(5, m_startTime);
                stmt.executeUpdate();
                stmt.close();
                log
                        .info("Scheduling server information is incorrect removal,re-insert the relevant information:SERVER_ID="
                                + S_SCHEDULE_SERVER_ID
                                + "  SERVER_IP="
                                + Util.getLocalIP()
                                + " TASK_TYPE="
                                + this.taskType);
            } else {
                log
                        .info("Refresh the current scheduler queue information:SERVER_ID="
                                + S_SCHEDULE_SERVER_ID);
            }
            conn.close();
            conn = null;
            ServiceManager.getSession().commitTransaction();
        } catch (Throwable e) {
            log.error(e.getMessage(), e);
            ServiceManager.getSession().rollbackTransaction();
        }

        if (isTrace()) {
            printTraceInfo("End of the refresh queue scheduling server information.");
        }
        // Reallocation runs even when the heartbeat transaction failed, because the catch above
        // does not rethrow.
        this.assignQueue2ScheduleServer();
    }

    /**
     * Load current server queue management
     * 
     * @throws Exception
     */
    public void reloadScheduleQueue() throws Exception {

        // Finishes pending handovers this server owes others, recounts the queues, then caches the
        // task IDs it still owns.
        if (isTrace()) {
            printTraceInfo("To re-load the current queue server management");
        }

        ServiceManager.getSession().startTransaction();
        try {
            Connection conn = ServiceManager.getSession().getConnection(
                    QueueUtil
                            .getTransActionConnName(S_TRANSACTION_CONN_NAME));
            String sql = "";
            PreparedStatement stmt = null;

            // Request_server become the current server
            sql = " UPDATE QUEUE_SCHEDULE_LIST  "
                    + "SET \"CURRENT_SERVER\" = REQUEST_SERVER, REQUEST_SERVER = NULL "
                    + "WHERE \"CURRENT_SERVER\" = ? "
                    + " AND TASK_TYPE =  ? "
                    + "AND REQUEST_SERVER IS NOT NULL ";
            // Only rows owned by this server are promoted, so a queue moves only when its current
            // owner reloads. The new owner sees the queue on its own next reload after this
            // commit.
            stmt = conn.prepareStatement(sql);
            stmt.setString(1, this.S_SCHEDULE_SERVER_ID);
            stmt.setString(2, taskType);
            stmt.executeUpdate();
            stmt.close();

            // Get the number of queues for the task type
            sql = "select count(*) as num from QUEUE_SCHEDULE_LIST WHERE TASK_TYPE = ? ";
            stmt = conn.prepareStatement(sql);
            stmt.setString(1, taskType);
            ResultSet set = stmt.executeQuery();
            set.next();
            // The whole query runs in one transaction, so this count is taken after the handover
            // update above.
            this.taskQueueNum = set.getInt("num");
            set.close();
            stmt.close();

            // The exception is caught below and logged. currentQueue keeps its old contents, yet
            // the reload time is still updated, so the next attempt waits a full interval.
            if (this.taskQueueNum <= 0) {
                conn.close();
                throw new Exception(
                        "There is no tasklist for task type:"
                                + taskType
                                + ",Please check data in table QUEUE_SCHEDULE_LIST");
            }

            // Get the current server task list ordered by ID
            sql = " SELECT TASK_ID FROM QUEUE_SCHEDULE_LIST  "
                    + "WHERE \"CURRENT_SERVER\" = ?  " + "AND TASK_TYPE = ? "
                    + "ORDER BY TASK_ID ";

            stmt = conn.prepareStatement(sql);
            stmt.setString(1, this.S_SCHEDULE_SERVER_ID);
            stmt.setString(2, taskType);

            set = stmt.executeQuery();
            // The list is cleared and refilled in place. Callers that hold the list from
            // getCurrentScheduleQueue see the new contents without asking again.
            currentQueue.clear();
            while (set.next()) {
                currentQueue.add(set.getString("TASK_ID"));
            }
            set.close();
            stmt.close();

            conn.close();
            conn = null;
            ServiceManager.getSession().commitTransaction();
        } catch (Throwable e) {
            log.error(e.getMessage(), e);
            ServiceManager.getSession().rollbackTransaction();
        }

        // Set after the catch, so a failed reload also counts as a reload for the interval check.
        S_LAST_RELOAD_QUEUE_TIME = System.currentTimeMillis();

        // Rebuilt from the cached list as comma-separated IDs, for example "3,7,11", or an empty
        // string when this server owns no queue. It reads "TASKID:" only before the first reload.
        currentQueueNames = "";
        for (int i = 0; i < this.currentQueue.size(); i++) {
            if (i > 0) {
                // split by ','
                currentQueueNames = currentQueueNames + ",";
            }
            currentQueueNames = currentQueueNames
                    + this.currentQueue.get(i);
        }

        if (isTrace()) {
            printTraceInfo("Latest queue number:" + currentQueueNames);

            printTraceInfo("End of the load current server queue management");
        }

    }

    public int getTaskQueueNum() {
        return taskQueueNum;
    }

    /**
     * Returns the same list object each time, refreshed at most once per reload interval.
     */
    public List getCurrentScheduleQueue() throws Exception {
        // reload when the current queue has not been refreshed within the reload interval
        if ((System.currentTimeMillis() - S_LAST_RELOAD_QUEUE_TIME) > S_RELOAD_QUEUE_INTERVAL) {
            this.reloadScheduleQueue();
        }
        return currentQueue;
    }

    public String getCurrentScheduleQueueNames() {
        return currentQueueNames;
    }

    public String getScheduleServerId() {
        return S_SCHEDULE_SERVER_ID;
    }

    /**
     * Needs traceManager, which the constructor sets before any database work runs.
     */
    private boolean isTrace() {
        return traceManager.isTrace();
    }

    private void printTraceInfo(String s) {
        traceManager.printTraceInfo(s);
    }

}
