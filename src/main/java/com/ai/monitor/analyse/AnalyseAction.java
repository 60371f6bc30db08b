/*
 * Renders time-series charts of collected statistics straight to the HTTP response. Both handlers
 * read hashCode, sDate, eDate, type and the bucket length T in seconds from the request, then
 * fetch rows from the IAppframeStat service. DrawStatChart1 groups the rows into one line per
 * server id, and DrawStatChart2 groups them into one line per stat name. Both then build a shared
 * timeline from sDate to eDate in steps of T and place each row's value at the index given by its
 * period. type picks which column is plotted.
 */
package com.ai.monitor.analyse;

import com.ai.appframe2.common.chart.TimeSeriasChart;
import com.ai.appframe2.service.ServiceFactory;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;
import com.ai.appframe2.web.HttpUtil;
import com.ai.appframe2.web.action.BaseAction;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AnalyseAction extends BaseAction {

	public AnalyseAction() {

	}
	
	public void DrawStatChart1(HttpServletRequest request,
			 HttpServletResponse response) throws Exception {
		
		 String hashCode = request.getParameter("hashCode");
         String statName = request.getParameter("statName");
         String sDate = request.getParameter("sDate");
         String eDate = request.getParameter("eDate"); 
         String type = request.getParameter("type"); 
         // T is in seconds and is multiplied by 1000 against millisecond times; a T of 0 makes the
         // modulo below throw ArithmeticException.
         long T = HttpUtil.getAsLong(request, "T");
         
         IAppframeStat service = (IAppframeStat)ServiceFactory.getService("com.ai.monitor.analyse.IAppframeStat");
         IStatChartByServerIdValue[] values =  service.getData1(hashCode, sDate, eDate, type, T);
         
         
         String offlineStatic = AppframeLocaleFactory.getResource("com.ai.monitor.analyse.action.offline_statics");         
         String methodString = AppframeLocaleFactory.getResource("com.ai.monitor.analyse.action.method_string"); 
         String beginTime = AppframeLocaleFactory.getResource("com.ai.monitor.analyse.action.begin_time");
         String timeItem = AppframeLocaleFactory.getResource("com.ai.monitor.analyse.action.time_item");
         String endTime = AppframeLocaleFactory.getResource("com.ai.monitor.analyse.action.end_time");
         String dataValue = AppframeLocaleFactory.getResource("com.ai.monitor.analyse.action.data_value");
         
         TimeSeriasChart chart = new TimeSeriasChart(
        		 offlineStatic+" "+type+" "+statName+methodString, beginTime+"："+sDate+"          "+timeItem+"           "+endTime+"："+eDate, dataValue);
         
         // Rows are bucketed per server id; HashMap does not keep insertion order, so the order of
         // lines in the chart is arbitrary.
         Map map = new HashMap();
         for ( int i=0;i<values.length;i++) {
        	 List list = (List) map.get(values[i].getServerId());
        	 if ( list == null) {
        		 list = new ArrayList();
        		 map.put(values[i].getServerId(), list);
        	 }        	 
        	 list.add(values[i]);
         }
         
         Set keySet = map.keySet();
         String[] names = (String[]) keySet.toArray(new String[0]);
         int n=0;
         // sDate and eDate must match this pattern, or parse throws ParseException and nothing is
         // drawn.
         SimpleDateFormat dat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
         Date startDate = dat.parse(sDate);
         Date endDate = dat.parse(eDate);
         // n counts timeline points including both ends. A 3600 s span with T=600 divides exactly,
         // giving 7 points at 0 to 3600 s. A 3700 s span gives 6+2=8 points: seven steps of 600 s
         // up to 3600 s, plus eDate itself as the last point.
         if (((endDate.getTime() - startDate.getTime())) % (T*1000) == 0) { 
        	 n = (int)((endDate.getTime() - startDate.getTime())/(T*1000))+1;
         } else {
        	 n = (int)((endDate.getTime() - startDate.getTime())/(T*1000))+2;
         }
         

         Date[] dates = new Date[n];
         // Every point but the last is sDate plus i*T seconds; the last is set to eDate, so the
         // timeline always ends exactly there.
         for ( int i=0;i<n-1;i++) {
             Date d = new Date();
            
             d.setTime(startDate.getTime()+T*i*1000);
             dates[i] = d;
          }
         dates[n-1] = endDate;

         long[][] vals = new long[names.length][];
         for ( int i=0;i<names.length;i++) {
        	 List list = (List) map.get(names[i]);
        	 
        	 vals[i] = new long[n];
        	 for ( int j=0;j<list.size();j++ ) {
        		 IStatChartByServerIdValue value = (IStatChartByServerIdValue)list.get(j);
        		 // The period is used directly as the timeline index, so period 2 lands at
        		 // sDate+2T. It must lie between 0 and n-1, or the store throws
        		 // ArrayIndexOutOfBoundsException; points with no row stay 0.
        		 int k = (int)value.getPeriod();
        		 // ALLNUMBER and SUCCESSNUMBER pick the count columns; any other type plots
        		 // spendtime.
        		 if(type.equals("ALLNUMBER"))
        		 {
        			 vals[i][k] = value.getAllnumber();
        		 }
        		 else if(type.equals("SUCCESSNUMBER"))
        		 {
        			 vals[i][k] = value.getSuccessnumber();
        		 }
        		 else
        		 {
        			 vals[i][k] = value.getSpendtime();
        		 }
        	 }
        	 
        	 // Every line shares the same dates array, so all series align on one timeline.
        	 chart.addLine(names[i], dates, vals[i]);
         }
         chart.draw(response.getOutputStream(), 980, 550);
	}
	

	/**
	 * Same flow as DrawStatChart1, but the getData2 rows are grouped by stat name, so each line is
	 * one statistic, and the title leaves out statName.
	 */
	public void DrawStatChart2(HttpServletRequest request,
			 HttpServletResponse response) throws Exception {
		
		 String hashCode = request.getParameter("hashCode");
         String sDate = request.getParameter("sDate");
         String eDate = request.getParameter("eDate"); 
         String type = request.getParameter("type"); 
         long T = HttpUtil.getAsLong(request, "T");
         
         IAppframeStat service = (IAppframeStat)ServiceFactory.getService("com.ai.monitor.analyse.IAppframeStat");
         IStatChartByTypeValue[] values =  service.getData2(hashCode, sDate, eDate, type, T);
         
         
         String offlineStatic = AppframeLocaleFactory.getResource("com.ai.monitor.analyse.action.offline_statics");
         String beginTime = AppframeLocaleFactory.getResource("com.ai.monitor.analyse.action.begin_time");
         String timeItem = AppframeLocaleFactory.getResource("com.ai.monitor.analyse.action.time_item");
         String endTime = AppframeLocaleFactory.getResource("com.ai.monitor.analyse.action.end_time");
         String dataValue = AppframeLocaleFactory.getResource("com.ai.monitor.analyse.action.data_value");
         
         TimeSeriasChart chart = new TimeSeriasChart(
        		 offlineStatic+" "+type, beginTime+"："+sDate+"          "+timeItem+"           "+endTime+"："+eDate, dataValue);
         
         Map map = new HashMap();
         for ( int i=0;i<values.length;i++) {
        	 List list = (List) map.get(values[i].getStatName());
        	 if ( list == null) {
        		 list = new ArrayList();
        		 map.put(values[i].getStatName(), list);
        	 }        	 
        	 list.add(values[i]);
         }
         
         Set keySet = map.keySet();
         String[] names = (String[]) keySet.toArray(new String[0]);
         SimpleDateFormat dat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
         Date startDate = dat.parse(sDate);
         Date endDate = dat.parse(eDate);
         
         int n=0;
         
         // Same point count as DrawStatChart1: a span that is an exact multiple of T yields
         // span/T+1 points, otherwise one more, so eDate is still the final point.
         if (((endDate.getTime() - startDate.getTime())) % (T*1000) == 0) {      	 
        	 n = (int)((endDate.getTime() - startDate.getTime())/(T*1000))+1; 
         }       
         else {
        	 n = (int)((endDate.getTime() - startDate.getTime())/(T*1000))+2;
         }
        
         Date[] dates = new Date[n];
         for ( int i=0;i<n-1;i++) {
             Date d = new Date();         
             d.setTime(startDate.getTime()+T*i*1000);
             dates[i] = d;
          }
         dates[n-1] = endDate;

         long[][] vals = new long[names.length][];
         for ( int i=0;i<names.length;i++) {
        	 List list = (List) map.get(names[i]);        	 
        	 vals[i] = new long[n];
        	 for ( int j=0;j<list.size();j++ ) {
        		 IStatChartByTypeValue value = (IStatChartByTypeValue)list.get(j);
        		 // As above, the period indexes the timeline directly and must fall between 0 and
        		 // n-1.
        		 int k = (int)value.getPeriod();
        		 if(type.equals("ALLNUMBER"))
        		 {
        			 vals[i][k] = value.getAllnumber();
        		 }
        		 else if(type.equals("SUCCESSNUMBER"))
        		 {
        			 vals[i][k] = value.getSuccessnumber();
        		 }
        		 else
        		 {
        			 vals[i][k] = value.getSpendtime();
        		 }
        	 }        	 
        	 chart.addLine(names[i], dates, vals[i]);
         }
         chart.draw(response.getOutputStream(), 980, 550);
	}
	

	
}
