/*
 * Builds aggregate SQL over the appframe_stat table and hands it, with a parameter map, to the
 * matching engine, which maps the rows into value objects. The qry methods total success and fail
 * counts per server or per statistic. The getData methods also split rows into periods of T
 * seconds after sDate for charting. condition is appended as raw WHERE text.
 */
package com.ai.monitor.analyse;

import java.text.SimpleDateFormat;
import java.util.Map;

public class AppframeStatDAOImpl implements IAppframeStatDAO
{   

    public IAppframeStatSelectByServerIdValue[] qryByServerId(String condition,Map paramMap, String order1,String order2) throws Exception
    {
    	// spendtime is an average: total spend_time divided by the total number of calls in the
    	// group.
    	String sql = "select server_id,stat_name,name_hash_code,stat_type,stat_name,sum(success_num+fail_num) allnumber,sum(success_num) successnumber,sum(fail_num) failnumber,sum(spend_time)/sum(success_num+fail_num) spendtime from appframe_stat ";
        if (condition !=null && !condition.equals("")){
        	sql += " where "+condition;
        }
        sql += " group by server_id,stat_name,name_hash_code,stat_type,server_id ";
        // The two parts are joined with nothing between them, so they must carry their own "order
        // by" and separators; a null argument adds the text "null".
        sql += order1+order2;
        return AppframeStatSelectByServerIdEngine.getBeansFromSql(sql,paramMap);
    }

	public IAppframeStatSelectByServerIdValue[] qryByType(String condition,Map paramMap, String order1,String order2) throws Exception
	{
    	String sql = "select stat_name,name_hash_code,stat_type,stat_name,sum(success_num+fail_num) allnumber,sum(success_num) successnumber,sum(fail_num) failnumber,sum(spend_time)/sum(success_num+fail_num) spendtime from appframe_stat ";
        if (condition !=null && !condition.equals("")){
        	sql += " where "+condition;
        }
        sql += " group by stat_name,name_hash_code,stat_type ";
        sql += order1+order2;
        return AppframeStatSelectByServerIdEngine.getBeansFromSql(sql, paramMap);
	}

	public IStatChartByServerIdValue[] getData1(String condition, Map paramMap,
			String sDate, long T) throws Exception {
		
		Long t = new Long(T);
		String dateText = toDateText(sDate);
        // Subtracting dates gives days; times 3600*24 gives seconds; divided by T gives periods;
        // ceil rounds up. With T=600, a row ending 650 s after sDate gets period 2, and one ending
        // exactly at sDate gets 0.
        String sql = "select server_id,stat_name,sum(success_num+fail_num) allnumber,sum(success_num) successnumber,sum(fail_num) failnumber,sum(spend_time)/sum(success_num+fail_num) spendtime,ceil((end_time - to_date(' "+dateText+"','yyyy-mm-dd hh24:mi:ss'))*3600*24/"+T+") period from appframe_stat ";
        if (condition !=null && !condition.equals("")){
        	sql += " where "+condition;
        }
        // The period expression is repeated in group by and order by instead of using its alias;
        // rows come sorted by server, then stat name, then period.
        sql += " group by server_id,stat_name,ceil((end_time - to_date(' "+dateText+"','yyyy-mm-dd hh24:mi:ss'))*3600*24/"+T+"  ) order by server_id,stat_name,ceil((end_time - to_date(' "+dateText+"','yyyy-mm-dd hh24:mi:ss'))*3600*24/"+T+"  )";
        
        // The caller's map is changed: sDate goes in as pa1 and T as a Long under pa2.
        paramMap.put("pa1",sDate);
        paramMap.put("pa2",t);
        return StatChartByServerIdEngine.getBeansFromSql(sql, paramMap);
        
		
	}

	public IStatChartByTypeValue[] getData2(String condition, Map paramMap,
			String sDate, long T) throws Exception {
		Long t = new Long(T);
		String dateText = toDateText(sDate);
		String sql = "select stat_name,sum(success_num+fail_num) allnumber,sum(success_num) successnumber,sum(fail_num) failnumber,sum(spend_time)/sum(success_num+fail_num) spendtime,ceil((end_time - to_date(' "+dateText+"','yyyy-mm-dd hh24:mi:ss'))*3600*24/"+T+" ) period from appframe_stat ";
        if (condition !=null && !condition.equals("")){
        	sql += " where "+condition;
        }
        sql += " group by stat_name,ceil((end_time - to_date(' "+dateText+"','yyyy-mm-dd hh24:mi:ss'))*3600*24/"+T+"  ) order by stat_name,ceil((end_time - to_date(' "+dateText+"','yyyy-mm-dd hh24:mi:ss'))*3600*24/"+T+"  )";
        paramMap.put("pa1",sDate);
        paramMap.put("pa2",t);
        return StatChartByTypeEngine.getBeansFromSql(sql, paramMap);
	}

	/**
	 * Parses and reformats sDate so the text placed in the SQL is zero-padded in the fixed
	 * pattern; text that does not parse throws ParseException before any query is built.
	 */
	private static String toDateText(String sDate) throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(format.parse(sDate.trim()));
	}
	
}
