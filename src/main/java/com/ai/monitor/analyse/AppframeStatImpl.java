/*
 * Turns optional filter strings into a SQL condition fragment and a map of named bind values, then
 * hands both to the DAO fetched from ServiceFactory, which runs the query. Each method seeds the
 * fragment with "1 = 1" so every filter can be appended as " and ..."; a null, empty or
 * whitespace-only filter adds nothing. Comma-separated lists go through bindInList, which writes
 * one bind entry per item into the same map the fragment names, so fragment and map are built in
 * one pass. Ordering arguments, and for charts sDate and T, pass straight through to the DAO.
 */
package com.ai.monitor.analyse;

import com.ai.appframe2.service.ServiceFactory;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 应用框架的AOP切面方法的统计分析
 */
public class AppframeStatImpl implements IAppframeStat{

	/**
	 * 按服务器分类统计AOP切面方法的统计分析
	 */
	@Override
	public IAppframeStatSelectByServerIdValue[] qryByServerId(String serverId,String statType,String statName,String startDate,String endDate,String order1,String order2) throws Exception
	{
		IAppframeStatSelectByServerIdValue[] values = new IAppframeStatSelectByServerIdValue[0];
		StringBuffer sb = new StringBuffer();
		Map param = new HashMap();
		// Seed condition keeps the fragment valid when no filter is given and lets each later
		// clause start with "and".
		sb.append(" 1 = 1 "); //1 = 1
		if (StringUtils.isNotBlank(serverId)) { //and server_id like :arg0
			sb.append(" and server_id like :arg0 ");
			// Substring match: serverId "web1" is bound as "%web1%".
			param.put("arg0", new StringBuilder("%").append(serverId).append("%").toString());
		}
		if (StringUtils.isNotBlank(statType)) { //and stat_type in (...)
			// For statType "A, 'B'" this appends " and stat_type in (:statType0,:statType1)" and
			// binds statType0 = "A", statType1 = "B".
			sb.append(new StringBuilder(" and stat_type in (").append(bindInList(statType, "statType", param, false)).append(")").toString());
		}
		if (StringUtils.isNotBlank(statName)) { //and stat_name like :arg2
			sb.append(" and stat_name like :arg2 ");
			param.put("arg2", new StringBuilder("%").append(statName).append("%").toString());
		}
		if (StringUtils.isNotBlank(startDate)) { //and start_time >= to_date( :arg3 ,'yyyy-mm-dd hh24:mi:ss')
			// The database parses the bound string with this exact pattern, so startDate must be
			// given as year-month-day and 24-hour time.
			sb.append(" and start_time >= to_date( :arg3 ,'yyyy-mm-dd hh24:mi:ss') ");
			param.put("arg3", startDate);
		}
		if (StringUtils.isNotBlank(endDate)) { //and end_time <= to_date( :arg4 ,'yyyy-mm-dd hh24:mi:ss')
			// The lower bound is checked on start_time and the upper on end_time, so a row must
			// begin and finish inside the window.
			sb.append(" and end_time <= to_date( :arg4 ,'yyyy-mm-dd hh24:mi:ss') ");
			param.put("arg4", endDate);
		}
		// The DAO is looked up by its interface name on each call; order1 and order2 are passed on
		// untouched.
		IAppframeStatDAO dao = (IAppframeStatDAO) ServiceFactory.getService("com.ai.monitor.analyse.IAppframeStatDAO");
		values = dao.qryByServerId(sb.toString(), param, order1, order2);
		return values;
		
	}
	
	/**
	 * 按方法分类统计AOP切面方法的统计分析
	 */
	@Override
	public IAppframeStatSelectByServerIdValue[] qryByType(String serverId,String statType,String statName,String startDate,String endDate,String order1,String order2) throws Exception
	{
		IAppframeStatSelectByServerIdValue[] values = new IAppframeStatSelectByServerIdValue[0];
		StringBuffer sb = new StringBuffer();
		Map param = new HashMap();
		sb.append(" 1 = 1 "); //1 = 1
		// Same conditions and bind names as qryByServerId without the server_id match, sent to the
		// DAO's by-type query.
		if (StringUtils.isNotBlank(statType)) { //and stat_type in (...)
			sb.append(new StringBuilder(" and stat_type in (").append(bindInList(statType, "statType", param, false)).append(")").toString());
		}
		if (StringUtils.isNotBlank(statName)) { //and stat_name like :arg2
			sb.append(" and stat_name like :arg2 ");
			param.put("arg2", new StringBuilder("%").append(statName).append("%").toString());
		}
		if (StringUtils.isNotBlank(startDate)) { //and start_time >= to_date( :arg3 ,'yyyy-mm-dd hh24:mi:ss')
			sb.append(" and start_time >= to_date( :arg3 ,'yyyy-mm-dd hh24:mi:ss') ");
			param.put("arg3", startDate);
		}
		if (StringUtils.isNotBlank(endDate)) { //and end_time <= to_date( :arg4 ,'yyyy-mm-dd hh24:mi:ss')
			sb.append(" and end_time <= to_date( :arg4 ,'yyyy-mm-dd hh24:mi:ss') ");
			param.put("arg4", endDate);
		}
		IAppframeStatDAO dao = (IAppframeStatDAO) ServiceFactory.getService("com.ai.monitor.analyse.IAppframeStatDAO");
		values = dao.qryByType(sb.toString(), param, order1, order2);
		return values;
		
	}
	
	@Override
	public IStatChartByServerIdValue[] getData1(String hashCode,String sDate,String eDate,String type,long T) throws Exception
	{
		IStatChartByServerIdValue[] values = new IStatChartByServerIdValue[0];
		StringBuffer sb = new StringBuffer();
		Map param = new HashMap();
		sb.append(" 1 = 1 ");
		if (StringUtils.isNotBlank(hashCode)) { 
			// Hash codes are bound as numbers: "12,'34'" binds hashCode0 = 12L and hashCode1 =
			// 34L, and a non-numeric item throws NumberFormatException before the DAO is reached.
			sb.append(new StringBuilder(" and name_hash_code in (").append(bindInList(hashCode, "hashCode", param, true)).append(") ").toString());
		}
		
		if (StringUtils.isNotBlank(sDate)) { 
			// Both bounds here apply to end_time; arg1 and arg2 only need to match within this
			// call's own map.
			sb.append(" and end_time >= to_date( :arg1 ,'yyyy-mm-dd hh24:mi:ss') ");
			param.put("arg1", sDate);
		}
		if (StringUtils.isNotBlank(eDate)) { 
			sb.append(" and end_time <= to_date( :arg2 ,'yyyy-mm-dd hh24:mi:ss') ");
			param.put("arg2", eDate);
		}
		IAppframeStatDAO dao = (IAppframeStatDAO) ServiceFactory.getService("com.ai.monitor.analyse.IAppframeStatDAO");
		// sDate goes to the DAO again as a raw string next to T, besides being bound as arg1.
		values = dao.getData1(sb.toString(), param, sDate,T);
		return values;
		
	}

	@Override
	public IStatChartByTypeValue[] getData2(String hashCode,String sDate,String eDate,String type,long T) throws Exception
	{
		IStatChartByTypeValue[] values = new IStatChartByTypeValue[0];
		StringBuffer sb = new StringBuffer();
		Map param = new HashMap();
		sb.append(" 1 = 1 ");
		if (StringUtils.isNotBlank(hashCode)) { 
			// Same numeric in-list as getData1, so the same parsing rules and exception apply.
			sb.append(new StringBuilder(" and name_hash_code in (").append(bindInList(hashCode, "hashCode", param, true)).append(") ").toString());
		}
		
		if (StringUtils.isNotBlank(sDate)) { 
			sb.append(" and end_time >= to_date( :arg1 ,'yyyy-mm-dd hh24:mi:ss') ");
			param.put("arg1", sDate);
		}
		if (StringUtils.isNotBlank(eDate)) { 
			sb.append(" and end_time <= to_date( :arg2 ,'yyyy-mm-dd hh24:mi:ss') ");
			param.put("arg2", eDate);
		}
		IAppframeStatDAO dao = (IAppframeStatDAO) ServiceFactory.getService("com.ai.monitor.analyse.IAppframeStatDAO");
		values = dao.getData2(sb.toString(), param, sDate,T);
		return values;
		
	}

	/**
	 * 将逗号分隔的取值列表转换为绑定变量列表
	 */
	private static String bindInList(String list, String prefix, Map param, boolean numeric)
	{
		// Commons-lang split treats adjacent commas as one and drops empty tokens, so "A,,B"
		// yields two items with indices 0 and 1.
		String[] items = StringUtils.split(list, ',');
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < items.length; i++) {
			String item = StringUtils.trim(items[i]);
			// Strips one pair of surrounding single quotes; the length check leaves a lone "'" as
			// it is.
			if (item.length() > 1 && item.startsWith("'") && item.endsWith("'")) {
				item = item.substring(1, item.length() - 1);
			}
			// Names are prefix plus index and share the map with the caller's argN entries, so a
			// prefix must not collide with those.
			String name = prefix + i;
			if (names.length() > 0) {
				names.append(",");
			}
			names.append(":").append(name);
			// An item that ends up empty, such as " " or "''", binds an empty string, or throws
			// NumberFormatException when numeric.
			param.put(name, numeric ? (Object) Long.valueOf(item) : item);
		}
		return names.toString();
	}
}
