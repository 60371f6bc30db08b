/*
 * Buffers monitor records in a static list and writes them to the monitor_data table in batches
 * from a daemon timer. saveMonitorData appends records under the class lock. Every 5 seconds, run
 * swaps the current and old lists and passes the old one to writeToDB. writeToDB inserts the rows
 * through one prepared statement and commits every 1000 rows. The timer starts when the class is
 * first loaded, so the first queued record also starts the writer.
 */
package com.ai.monitor.trace.dbpersistence;

import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.monitor.MonitorUtil;
import com.ai.monitor.trace.MonitorDataPostStruct;
import com.thoughtworks.xstream.XStream;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 任务批量提交SQL到数据库
 */
public class MonitorDataSaveTask  extends TimerTask{
	private  transient static Log log = LogFactory.getLog(MonitorDataSaveTask.class);
    /** 用于事务中的连接池名 */
    private static String S_TRANSACTION_CONN_NAME = "MONITOR";
    /**
     * Has 17 placeholders in column order; writeToDB binds them by index 1 to 17, so the column
     * list and the set calls must change together.
     */
    private static final String insert_sql = "insert into monitor_data" +
						"(ID,LOGPK,CALLID,PARENT_CALLID, STATEMENT_STRING,PROCESS_TYPE,EXECTIME,STARTTIME,ENDTIME, " +
						"UIID,SERVER_IP,USER_IP,OPID,ORGID,SERVER_ID,STATEMENT_PARA,EXCEPTION_STACK) " +
						"values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	/**要记入DB中的列表*/
	public static List currentDataList=new ArrayList();
	/**要记入DB中的列表，与currentDataList交换使用*/
	private static List oldDataList=new ArrayList();
	/**
	 * The suffix that makes each row's ID. It goes up by one per row and drops back to 0 once it
	 * passes 100000 after a write that succeeds.
	 */
	private static long seq=1;
	private XStream sm=new XStream();
	/**statement para的最大长度*/
	private static int paralength=3000;
	/**
	 * Formats STARTTIME and ENDTIME from millisecond timestamps.
	 */
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
	/**
	 * 加入一条新的monitor数据
	 * @param singleData
	 * @throws Exception
	 */
	public static void saveMonitorData(MonitorDataPostStruct singleData) throws Exception{
		// The list is appended to under the class lock, which run also holds while swapping.
		synchronized (MonitorDataSaveTask.class) {
			currentDataList.add(singleData);
		}
	}
	/**
	 * 定时器
	 */
	private static Timer timer=null;
	/**
	 * Each tick clears the monitoring flag if it is set, then swaps the current and old lists so
	 * new records go to the other list while the old one is written. The old list is cleared only
	 * after a write that does not throw, or once it holds more than 10000 records after a failed
	 * write, so a row the database always refuses cannot hold back every later record.
	 */
	public void run() {
		if (MonitorUtil.isMonitoring()){
			MonitorUtil.setMonitoring(false);
		}
		// This size check runs without the lock, so a record added just after it waits for the
		// next tick.
		if(currentDataList.size() == 0) return;
		synchronized (MonitorDataSaveTask.class) {
			List tmpList = currentDataList;
			currentDataList = oldDataList;
			oldDataList = tmpList;
		}
		try {
			writeToDB(oldDataList);
			oldDataList.clear();
		} catch (Exception ex) {
			log.error("An error occured when persistenting the monitor data of action."
									, ex);
			if (oldDataList.size() > 10000) {
				oldDataList.clear();
			}
		}
	}
	static{
		// A daemon timer, so it does not keep the JVM alive; the first run comes 5000 ms after
		// loading and then every 5000 ms.
		timer = new Timer(true);
		long period=5000;
		timer.schedule(new MonitorDataSaveTask(),period,period);
	}
	/**
	 * 实际写DB的程序
	 * */
	public void writeToDB(List dataList) throws Exception {
	    	MonitorDataPostStruct item = null;
	        PreparedStatement ptmt = null;
	        Connection conn = null;	
	        long count=0;
	        // Counts rows already committed in earlier chunks, so that a later failure can remove
	        // them from the list before the retry.
	        int committed=0;
	        try{
	            ServiceManager.getSession().startTransaction();
	            conn = ServiceManager.getSession().getConnection(S_TRANSACTION_CONN_NAME);               	       
	            ptmt = conn.prepareStatement(insert_sql);
	    		Iterator data_it=dataList.iterator();
	    		while(data_it.hasNext()) {
	    			count++;
	    			// 每1000条提交一次并重新开启事务
	    			if(count % 1000 == 0){
	    				ptmt.executeBatch();       
	    	            ptmt.close();
	    	            ServiceManager.getSession().commitTransaction();
	    	            committed=(int)count-1;
	    				ServiceManager.getSession().startTransaction();
	    				conn = ServiceManager.getSession().getConnection(S_TRANSACTION_CONN_NAME);               	       
	    	            ptmt = conn.prepareStatement(insert_sql);	
	    	            
	                }
	    			item=(MonitorDataPostStruct)data_it.next();
	// ID,LOGPK,CALLID,PARENT_CALLID, STATEMENT_STRING,PROCESS_TYPE,EXECTIME,STARTTIME,ENDTIME,
	//UIID,SERVER_IP,USER_IP,OPID,ORGID,SERVER_ID,STATEMENT_PARA,EXCEPTION_STACK<p>
	                seq++;
	                // ID is the log key followed by the sequence number; with a null log key, the
	                // string concatenation yields null followed by the number.
	                ptmt.setString(1, item.getLogPK()+seq);
	                ptmt.setString(2, item.getLogPK());
	                ptmt.setLong(3, item.getCallId());
	                ptmt.setLong(4, item.getParentCallId());
	                ptmt.setString(5, item.getStatement());
	                ptmt.setString(6, item.getDataType());
	                // EXECTIME is finish minus start; for example, 1500 - 1200 = 300.
	                ptmt.setLong(7, item.getEndTime() - item.getStartTime());	                
	                Date date = new Date();
	                date.setTime(item.getStartTime());
	                ptmt.setString(8, formatter.format(date));
	                date.setTime(item.getEndTime());
	                ptmt.setString(9, formatter.format(date));	
	                ptmt.setString(10, item.getUiid());
	                ptmt.setString(11, item.getServerIP());
	                ptmt.setString(12, item.getUserIp());	                
	                // A null or empty operator id is written as -1, and the org id below is
	                // treated the same way.
	                if(item.getOpid()==null||item.getOpid().equals("")){
	                	ptmt.setString(13, "-1");
	                }else{
	                	ptmt.setString(13, item.getOpid());
	                }
	                if(item.getOrgid()==null||item.getOrgid().equals("")){
	                	ptmt.setString(14, "-1");
	                }else{
	                	ptmt.setString(14, item.getOrgid());
	                }
	                ptmt.setString(15, item.getServerID());
	                ptmt.setString(16, getParaString(item.getStatementPara()));
	                ptmt.setString(17, getExceptionString(item.getException()));
	                ptmt.addBatch();	    			
	    		}
	            ptmt.executeBatch();
	            ptmt.close();
	            ServiceManager.getSession().commitTransaction();
	        }catch(Exception e){
	        	e.printStackTrace();
	            ServiceManager.getSession().rollbackTransaction();           
	            // Rows committed in an earlier chunk are not kept for the retry.
	            dataList.subList(0, committed).clear();
	            throw e;
	        }
	        if ( seq > 100000){
	        	seq = 0;
	        }
	        if(log.isInfoEnabled()) {
	            // Reports the size of the list that was just written.
	            log.info(new StringBuilder(String.valueOf(dataList.size())).append(" records have been saved into database！").toString());
	        }
		
	}
	/**
	 * Returns the full stack trace text cut to paralength characters, or null when there is no
	 * exception.
	 */
	private String getExceptionString(Throwable exception) {
		if (exception!=null){
			StringWriter sw= new StringWriter();
			exception.printStackTrace(new PrintWriter(sw));
			String s= sw.toString();
			if (s.length()>paralength){
				s=s.substring(0,paralength);
			}
			return s;			
		}else{
			return null;
		}

	}
	/**
	 * Serializes the whole argument array to XML with XStream and truncates it to paralength
	 * characters, so the stored text may end in the middle of an element.
	 */
	private String getParaString(Object[] paras) {
		String paraString=sm.toXML(paras);
		if (paraString.length()>paralength){
			paraString=paraString.substring(0,paralength);
		}
		return paraString;
	}
}
