package com.ai.monitor.analyse;

import java.rmi.RemoteException;

/**
 * 应用框架的AOP切面方法的统计分析
 */
public interface IAppframeStat {

	
	/**
	 * 按服务器分类统计AOP切面方法的统计分析
	 */
	IAppframeStatSelectByServerIdValue[] qryByServerId(String serverId,String statType,String statName,String startDate,String endDate,String order1,String order2) throws Exception, RemoteException;
	
	
	/**
	 * 按方法分类统计AOP切面方法的统计分析
	 */
	IAppframeStatSelectByServerIdValue[] qryByType(String serverId,String statType,String statName,String startDate,String endDate,String order1,String order2) throws Exception, RemoteException;
	
	/**
	 * 获取图表数据（按名称汇总）
	 */
	IStatChartByTypeValue[] getData2(String hashCode,String sDate,String eDate,String type,long T) throws Exception, RemoteException;
	
	/**
	 * 获取图表数据（按服务器汇总）
	 */
	IStatChartByServerIdValue[] getData1(String hashCode,String sDate,String eDate,String type,long T) throws Exception, RemoteException;
	
	
}
