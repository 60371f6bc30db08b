/*
 * Serves monitor records for display. The paged list and the count are delegated to
 * MonitorDataEngine. The detail view loads tree beans over the MONITOR connection, arranges them
 * with SortTreeNode, and prefixes the text fields with image tags. Only the first row of each
 * result gets nowrap span wrapping.
 */
package com.ai.monitor.trace.dbpersistence;

import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.util.SortTreeNode;
import com.ai.monitor.trace.MonitorDataQuery;

import java.sql.Connection;
import java.util.Map;

public class MonitorDataQueryImpl implements MonitorDataQuery
{

	public IMonitorDataValue[] getMonitorData(String[] cols, String sql, Map aParameterList, int aStartNum, int aEndNum, boolean aFkFlag, String[] aExtenBOArray) throws Exception
	{
		IMonitorDataValue[] result=null;
		result=MonitorDataEngine.getBeans(cols, sql, aParameterList, aStartNum, aEndNum, false);
		// A null or empty result is returned as is; otherwise only the first row's start time is
		// wrapped in a nowrap span.
		if (result!=null&&result.length>0){
			String startTime=result[0].getStarttime();
			startTime="<span style='white-space:nowrap'>"+startTime+"</span>";
			result[0].setStarttime(startTime);
		}
		return result;
	}

	public int getMonitorDataCount(String sql, Map parameter, String[] aExtenBOArray) throws Exception
	{
		return MonitorDataEngine.getBeansCount(sql, parameter);
	}

	public IMonitorDataValue[] getMonitorDataDetail(String[] cols, String sql, Map aParameterList, int aStartNum, int aEndNum, boolean aFkFlag, String[] aExtenBOArray) throws Exception
	{
		Connection conn=null;
		try{
			IMonitorDataValue[] result=null;
			conn=ServiceManager.getSession().getConnection("MONITOR");
			MonitorDataTreeBean[] list =(MonitorDataTreeBean[])ServiceManager.getDataStore().retrieve(conn,MonitorDataTreeBean.class,
					MonitorDataTreeBean.getObjectTypeStatic(),
					null,
					sql,
					null,
					-1,
					-1,true,false,null);
			// The flat list is built into a SortTreeNode tree and read back as an array of tree
			// beans, and that array is what the loop decorates.
			SortTreeNode tr= SortTreeNode.buildTree(list);
			result=(IMonitorDataValue[])tr.toArrayOfData(new MonitorDataTreeBean[0]);
			String statement;
			String servername;
			String startTime;
			String executeTime;
			for (int i=0;i<result.length;i++){
				statement=result[i].getStatementString();
				statement="<img src='house.gif'/>"+statement;				
				startTime=result[i].getStarttime();
				servername=result[i].getServerIp();
				// Execution time gets a (ms) suffix, so 300 becomes 300(ms), before the bell icon
				// is put in front of it.
				executeTime=result[i].getExectime()+"(ms)";
				startTime="<img src='clock.gif'/>"+startTime;				
				servername="<img src='computer.gif'/>"+servername;
				executeTime="<img src='bell.gif'/>"+executeTime;
				// Only the first row is wrapped in nowrap spans; later rows get just their icons.
				if (i==0){
					statement="<span style='white-space:nowrap'>"+statement+"</span>";
					startTime="<span style='white-space:nowrap'>"+startTime+"</span>";
					servername="<span style='white-space:nowrap'>"+servername+"</span>";
					executeTime="<span style='white-space:nowrap'>"+executeTime+"</span>";
				}
				result[i].setStatementString(statement);
				result[i].setStarttime(startTime);
				result[i].setServerIp(servername);
				result[i].setExectime(executeTime);
			}
			return result;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}finally{
			if (conn!=null){
				conn.close();
			}
		}
	}

}
