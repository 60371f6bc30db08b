package com.ai.monitor.analyse;

import java.util.Map;

/**
 * 应用框架的AOP切面方法的统计分析
 */
public interface IAppframeStatDAO {

	
	/**
	 * 按服务器分类统计AOP切面方法的统计分析
	 */
	IAppframeStatSelectByServerIdValue[] qryByServerId(String where, Map param,String order1, String order2) throws Exception;
	
	
	/**
	 * 按方法分类统计AOP切面方法的统计分析
	 */
	IAppframeStatSelectByServerIdValue[] qryByType(String where, Map param,String order1, String order2) throws Exception;
	
	/**
	 * 获取图表数据（按名称汇总）
	 */
	IStatChartByTypeValue[] getData2(String where, Map param,String sDate,long T) throws Exception;
	
	/**
	 * 获取图表数据（按服务器汇总）
	 */
	IStatChartByServerIdValue[] getData1(String where, Map param,String sDate,long T) throws Exception;
	
	
}
