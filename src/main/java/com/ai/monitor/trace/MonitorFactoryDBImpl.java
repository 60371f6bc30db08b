/*
 * Copies each raw monitor record into a MonitorDataPostStruct and queues it through
 * MonitorDataSaveTask.saveMonitorData. Nothing is written to the database here; the timer task in
 * MonitorDataSaveTask does that later. Any exception, including one from a null array, is printed
 * and swallowed, so records converted before the failure stay queued and the rest of the batch is
 * dropped.
 */
package com.ai.monitor.trace;

import com.ai.appframe2.monitor.CallManager;
import com.ai.appframe2.monitor.poster.MonitorDataRawStruct;
import com.ai.appframe2.monitor.poster.MonitorPostFactory;
import com.ai.monitor.trace.dbpersistence.MonitorDataSaveTask;

/**
 *
 *产生测试监控的实现类，把监控数据直接存储到库中
 */
public class MonitorFactoryDBImpl implements MonitorPostFactory{	
	public void postRecordData(MonitorDataRawStruct[] datas) throws Exception{
		try{
			for (int i=0;i<datas.length;i++){
				MonitorDataRawStruct data=datas[i];
				MonitorDataPostStruct postData=new MonitorDataPostStruct();
				// Client info may be absent; the log key, user IP, operator, org and UIID then
				// stay unset.
				if (data.getClientInfo()!=null){
					postData.setLogPK(data.getClientInfo().getCallPK());
					postData.setUserIp(data.getClientInfo().getClientIP());
					postData.setOpid(data.getClientInfo().getOpId());
					postData.setOrgid(data.getClientInfo().getOrgId());	
					postData.setUiid(data.getClientInfo().getUiid());
				}
				postData.setCallId(data.getCallInfo().getCallid());
				// The server id comes from CallManager's partition id, the same value for every
				// record in this call.
				postData.setServerID(CallManager.getPartionId());
				// A call with no parent gets -1 as its parent call id, which marks it as a root
				// call.
				if (data.getCallInfo().getParent()!=null){
					postData.setParentCallId(data.getCallInfo().getParent().getCallid());
				}else{
					postData.setParentCallId(-1);
				}
				postData.setStartTime(data.getStartTime());
				postData.setEndTime(data.getFinishTime());
				postData.setStatement(data.getCallInfo().getStatement());
				postData.setStatementPara(data.getArgs());
				postData.setServerIP(data.getCallInfo().getServerIP());
				postData.setDataType(data.getCallInfo().getMonitorDataType());
				postData.setHandleType(data.getHandleType());
				postData.setException(data.getException());
				MonitorDataSaveTask.saveMonitorData(postData);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
