/*
 * Builds filtered queries on the appframe_stat table and returns the rows as IAppframeStatValue
 * arrays. The results are either whole rows or distinct server ids, stat types, names, parents and
 * children with summed call counts. Each public method runs the same frame: it suspends any
 * transaction already open on the session, starts its own, and calls suspendDataSource with the
 * connection name from StatManagerFactory. It then builds SQL by appending one condition per
 * non-empty argument, passes the SQL and named parameters to AppframeStatEngine.getBeansFromSql,
 * resumes the data source and commits. On any failure it resumes the data source, rolls back and
 * rethrows wrapped in Exception, and a suspended outer transaction is resumed in every case.
 */
package com.ai.monitor.stat.db;

import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.monitor.stat.StatManagerFactory;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class AppframeStatInfoDB {
	/**
	 * Holds the shared object; it is public and non-final, so code outside this class can also
	 * read or replace it.
	 */
	public static AppframeStatInfoDB instance = null;
	
	/**
	 * Creates the object on the first call, while the field is still null, and returns that same
	 * object on later calls.
	 */
	public static AppframeStatInfoDB getInstance(){
		if(instance==null){
			instance = new AppframeStatInfoDB();
		}
		return instance;
	}
	/**
	 * 根据条件查询stat数据
	 * @param serverId
	 * @param statNameHash
	 * @param startTime
	 * @param endTime
	 * @return
	 * @throws Exception
	 */
	public IAppframeStatValue[] getAppframeStateValue(String serverId, long statNameHash, String startTime, String endTime) throws Exception{
		// Records whether a caller's transaction was open on entry, so the finally block resumes
		// it only when this method suspended it.
		boolean isStart = false;
		// The caller's transaction is set aside before startTransaction, so the commit or rollback
		// below applies to the transaction started here.
		if (ServiceManager.getSession().isStartTransaction()){
        	isStart = true;
        	ServiceManager.getSession().suspend();
        }
	    try{
	    	ServiceManager.getSession().startTransaction();
	    	// The data source suspended here must be resumed on both the success path and the
	    	// failure path before the transaction ends, which the two resumeDataSource calls below
	    	// do.
	    	ServiceManager.getSession().suspendDataSource(StatManagerFactory.getInstance().getTransactionConnName());
	    	// The constant condition 1 = 1 lets each optional filter below start with "and",
	    	// whichever filters are present. For example, serverId s1 with statNameHash 0 and
	    	// blank times gives "... where 1 = 1  and SERVER_ID = :serverId  order by id" with the
	    	// single parameter serverId.
	    	String sql = "select * from appframe_stat where 1 = 1 ";
	    	Map param = new HashMap();
	    	if( StringUtils.isNotBlank( serverId ) ){
	    		sql += " and "+ IAppframeStatValue.S_ServerId +" = :serverId ";
	    		param.put( "serverId", serverId );
	    	}
	    	// Zero means no name filter, so rows of all stat names are returned, and a stored hash
	    	// of zero cannot be selected through this argument.
	    	if(  statNameHash != 0  ){
	    		sql += " and "+ IAppframeStatValue.S_NameHashCode +" = :statNameHash ";
	    		// The hash is boxed as a Long because the parameter map holds objects.
	    		param.put( "statNameHash", new Long(statNameHash) );
	    	}
	    	if( StringUtils.isNotBlank(startTime)){
	    		// Time strings must match the yyyy-mm-dd hh24:mi:ss pattern given to to_date, or
	    		// the query fails and the catch block rolls back. Both bounds are inclusive:
	    		// START_TIME is checked against startTime and END_TIME against endTime, so a row
	    		// must lie wholly inside the range.
	    		sql += " and "+ IAppframeStatValue.S_StartTime +" >= to_date( :startTime ,'yyyy-mm-dd hh24:mi:ss') ";
	    		param.put("startTime", startTime);
	    	}
	    	if( StringUtils.isNotBlank(endTime)){
	    		sql += " and "+ IAppframeStatValue.S_EndTime +" <= to_date( :endTime ,'yyyy-mm-dd hh24:mi:ss') ";
	    		param.put("endTime", endTime);
	    	}
	    	// Only this method orders its rows; the distinct and grouped queries below add no
	    	// order by, so their row order is left to the database.
	    	sql += " order by id ";
	    	
	    	// Placeholders such as :serverId are paired with the map keys put above, so each key
	    	// must equal its placeholder name.
	    	IAppframeStatValue[] values = (IAppframeStatValue[])AppframeStatEngine.getBeansFromSql(sql,param);
	    	
	    	// Resumes the data source before committing, the reverse of the set-up order above.
	    	ServiceManager.getSession().resumeDataSource();
	    	ServiceManager.getSession().commitTransaction();
	    	return values;
	    }
    	catch (Throwable e) {
    		ServiceManager.getSession().resumeDataSource();
    		ServiceManager.getSession().rollbackTransaction();
    		throw new Exception(e);
    	}finally{
    		// Runs after both a return and a throw, so the caller's transaction is restored
    		// however the query ends.
    		if( isStart ){
    			ServiceManager.getSession().resume();
    		}
    	}
	}
	
	/**
	 * 根据开始时间，结束时间查询不重复的服务器ID
	 * @param startTime
	 * @param endTime
	 * @return
	 * @throws Exception
	 */
	public IAppframeStatValue[] getDistinctServerId(String startTime,String endTime) throws Exception{
		boolean isStart = false;
		if (ServiceManager.getSession().isStartTransaction()){
        	isStart = true;
        	ServiceManager.getSession().suspend();
        }
	    try{
	    	ServiceManager.getSession().startTransaction();
	    	ServiceManager.getSession().suspendDataSource(StatManagerFactory.getInstance().getTransactionConnName());
	    	// Selects only server_id, so each returned value stands for one distinct server seen
	    	// within the optional time bounds. This method offers no server filter.
	    	String sql = "select distinct server_id from appframe_stat where 1 = 1 ";
	    	Map param = new HashMap();
	    	
	    	if( StringUtils.isNotBlank(startTime)){
	    		sql += " and "+ IAppframeStatValue.S_StartTime +" >= to_date( :startTime ,'yyyy-mm-dd hh24:mi:ss') ";
	    		param.put("startTime", startTime);
	    	}
	    	if( StringUtils.isNotBlank(endTime)){
	    		sql += " and "+ IAppframeStatValue.S_EndTime +" <= to_date( :endTime ,'yyyy-mm-dd hh24:mi:ss') ";
	    		param.put("endTime", endTime);
	    	}
	    	IAppframeStatValue[] values = (IAppframeStatValue[])AppframeStatEngine.getBeansFromSql(sql,param);
	    	
	    	ServiceManager.getSession().resumeDataSource();
	    	ServiceManager.getSession().commitTransaction();
	    	return values;
	    }
    	catch (Throwable e) {
    		ServiceManager.getSession().resumeDataSource();
    		ServiceManager.getSession().rollbackTransaction();
    		throw new Exception(e);
    	}finally{
    		if( isStart ){
    			ServiceManager.getSession().resume();
    		}
    	}
	}
	
	/**
	 * 查询不重复的统计分类
	 * @param serverId
	 * @param startTime
	 * @param endTime
	 * @return
	 * @throws Exception
	 */
	public IAppframeStatValue[] getDistinctStatType(String serverId,String startTime,String endTime) throws Exception{
		boolean isStart = false;
		if (ServiceManager.getSession().isStartTransaction()){
        	isStart = true;
        	ServiceManager.getSession().suspend();
        }
	    try{
	    	ServiceManager.getSession().startTransaction();
	    	ServiceManager.getSession().suspendDataSource(StatManagerFactory.getInstance().getTransactionConnName());
	    	// Uses the same frame as getAppframeStateValue but returns one value per distinct
	    	// stat_type, optionally limited to one server and a time range.
	    	String sql = "select distinct stat_type from appframe_stat where 1 = 1 ";
	    	Map param = new HashMap();
	    	if( StringUtils.isNotBlank( serverId ) ){
	    		sql += " and "+ IAppframeStatValue.S_ServerId +" = :serverId ";
	    		param.put( "serverId", serverId );
	    	}
	    	if( StringUtils.isNotBlank(startTime)){
	    		sql += " and "+ IAppframeStatValue.S_StartTime +" >= to_date( :startTime ,'yyyy-mm-dd hh24:mi:ss') ";
	    		param.put("startTime", startTime);
	    	}
	    	if( StringUtils.isNotBlank(endTime)){
	    		sql += " and "+ IAppframeStatValue.S_EndTime +" <= to_date( :endTime ,'yyyy-mm-dd hh24:mi:ss') ";
	    		param.put("endTime", endTime);
	    	}
	    	IAppframeStatValue[] values = (IAppframeStatValue[])AppframeStatEngine.getBeansFromSql(sql,param);
	    	
	    	ServiceManager.getSession().resumeDataSource();
	    	ServiceManager.getSession().commitTransaction();
	    	return values;
	    }
    	catch (Throwable e) {
    		ServiceManager.getSession().resumeDataSource();
    		ServiceManager.getSession().rollbackTransaction();
    		throw new Exception(e);
    	}finally{
    		if( isStart ){
    			ServiceManager.getSession().resume();
    		}
    	}
	}
	
	/**
	 * 按统计分类，时间过滤查询不重复的STAT_NAME
	 * @param serverId
	 * @param statType
	 * @param startTime
	 * @param endTime
	 * @return
	 * @throws Exception
	 */
	public IAppframeStatValue[] getDistinctStatName(String serverId,String statType,String startTime,String endTime) throws Exception{
		boolean isStart = false;
		if (ServiceManager.getSession().isStartTransaction()){
        	isStart = true;
        	ServiceManager.getSession().suspend();
        }
	    try{
	    	ServiceManager.getSession().startTransaction();
	    	ServiceManager.getSession().suspendDataSource(StatManagerFactory.getInstance().getTransactionConnName());
	    	// fet_num adds successes and failures over the matching rows. For example, two rows
	    	// for one name with 3 and 1, then 2 and 0, give fet_num 3+1+2+0 = 6.
	    	String sql = "select name_hash_code,stat_name,"+
	    				   "sum(success_num)+sum(fail_num) fet_num from "+
	    				 "appframe_stat where 1 = 1 ";
	    	Map param = new HashMap();
	    	if( StringUtils.isNotBlank( serverId ) ){
	    		sql += " and "+ IAppframeStatValue.S_ServerId +" = :serverId ";
	    		param.put( "serverId", serverId );
	    	}
	    	if( StringUtils.isNotBlank( statType ) ){
	    		sql += " and "+ IAppframeStatValue.S_StatType +" = :statType ";
	    		param.put( "statType", statType );
	    	}
	    	if( StringUtils.isNotBlank(startTime)){
	    		sql += " and "+ IAppframeStatValue.S_StartTime +" >= to_date( :startTime ,'yyyy-mm-dd hh24:mi:ss') ";
	    		param.put("startTime", startTime);
	    	}
	    	if( StringUtils.isNotBlank(endTime)){
	    		sql += " and "+ IAppframeStatValue.S_EndTime +" <= to_date( :endTime ,'yyyy-mm-dd hh24:mi:ss') ";
	    		param.put("endTime", endTime);
	    	}
	    	// Grouping by both the hash and the name gives one row per pair, so one hash stored
	    	// with two different names yields two rows.
	    	sql += " group by name_hash_code,stat_name ";
	    	IAppframeStatValue[] values = (IAppframeStatValue[])AppframeStatEngine.getBeansFromSql(sql,param);
	    	
	    	ServiceManager.getSession().resumeDataSource();
	    	ServiceManager.getSession().commitTransaction();
	    	return values;
	    }
    	catch (Throwable e) {
    		ServiceManager.getSession().resumeDataSource();
    		ServiceManager.getSession().rollbackTransaction();
    		throw new Exception(e);
    	}finally{
    		if( isStart ){
    			ServiceManager.getSession().resume();
    		}
    	}
	}
	
	/**
	 * 按服务器、统计名称、时间过滤查询不重复的父节点(PARENT)分组求和(已过滤空值)
	 * @param serverId
	 * @param statNameHash
	 * @param startTime
	 * @param endTime
	 * @return
	 * @throws Exception
	 */
	public IAppframeStatValue[] getDistinctParent(String serverId,long statNameHash,String startTime,String endTime) throws Exception{
		boolean isStart = false;
		if (ServiceManager.getSession().isStartTransaction()){
        	isStart = true;
        	ServiceManager.getSession().suspend();
        }
	    try{
	    	ServiceManager.getSession().startTransaction();
	    	ServiceManager.getSession().suspendDataSource(StatManagerFactory.getInstance().getTransactionConnName());
	    	// Rows whose parent is SQL null or the literal text NULL are left out. This WHERE
	    	// clause already has conditions, so the filters below can start with "and" without a 1
	    	// = 1 placeholder.
	    	String sql = "select parent,"+ 
	    				   "parent_hash_code,"+
	    				   "sum(success_num)+sum(fail_num) fet_num from "+ 
	    				 "appframe_stat where "+
	    				 "parent is not null and "+ 
	    				 "parent != 'NULL' ";
	    	Map param = new HashMap();
	    	if( StringUtils.isNotBlank( serverId ) ){
	    		sql += " and "+ IAppframeStatValue.S_ServerId +" = :serverId ";
	    		param.put( "serverId", serverId );
	    	}
	    	// As in getAppframeStateValue, zero turns off the name filter, and rows of all stat
	    	// names count toward each parent.
	    	if( statNameHash != 0 ){
	    		sql += " and "+ IAppframeStatValue.S_NameHashCode +" = :statNameHash ";
	    		param.put( "statNameHash", new Long(statNameHash) );
	    	}
	    	if( StringUtils.isNotBlank(startTime)){
	    		sql += " and "+ IAppframeStatValue.S_StartTime +" >= to_date( :startTime ,'yyyy-mm-dd hh24:mi:ss') ";
	    		param.put("startTime", startTime);
	    	}
	    	if( StringUtils.isNotBlank(endTime)){
	    		sql += " and "+ IAppframeStatValue.S_EndTime +" <= to_date( :endTime ,'yyyy-mm-dd hh24:mi:ss') ";
	    		param.put("endTime", endTime);
	    	}
	    	// Yields one row per parent and parent-hash pair, with fet_num totalled across every
	    	// matching stat name under that parent.
	    	sql += " group by parent,parent_hash_code ";
	    	IAppframeStatValue[] values = (IAppframeStatValue[])AppframeStatEngine.getBeansFromSql(sql,param);
	    	
	    	ServiceManager.getSession().resumeDataSource();
	    	ServiceManager.getSession().commitTransaction();
	    	return values;
	    }
    	catch (Throwable e) {
    		ServiceManager.getSession().resumeDataSource();
    		ServiceManager.getSession().rollbackTransaction();
    		throw new Exception(e);
    	}finally{
    		if( isStart ){
    			ServiceManager.getSession().resume();
    		}
    	}
	}
	
	/**
	 * 根据parent查询child
	 * @param serverId
	 * @param parentHash
	 * @param startTime
	 * @param endTime
	 * @return
	 * @throws Exception
	 */
	public IAppframeStatValue[] getDistinctChild(String serverId,long parentHash,String startTime,String endTime) throws Exception{
		boolean isStart = false;
		if (ServiceManager.getSession().isStartTransaction()){
        	isStart = true;
        	ServiceManager.getSession().suspend();
        }
	    try{
	    	ServiceManager.getSession().startTransaction();
	    	ServiceManager.getSession().suspendDataSource(StatManagerFactory.getInstance().getTransactionConnName());
	    	String sql = "select stat_name,name_hash_code,"+
	    				 "sum(success_num)+sum(fail_num) " +
	    				 "fet_num" + 
	    				" from appframe_stat where 1=1 ";
	    	Map param = new HashMap();
	    	if( StringUtils.isNotBlank( serverId ) ){
	    		sql += " and "+ IAppframeStatValue.S_ServerId +" = :serverId ";
	    		param.put( "serverId", serverId );
	    	}
	    	// With parentHash 0 no parent filter is added, so the result covers every stat name
	    	// rather than the children of one parent.
	    	if ( parentHash != 0 ){
	    		sql += " and "+ IAppframeStatValue.S_ParentHashCode +" = :parentHash ";
	    		param.put( "parentHash", new Long(parentHash) );
	    	}
	    	if( StringUtils.isNotBlank(startTime)){
	    		sql += " and "+ IAppframeStatValue.S_StartTime +" >= to_date( :startTime ,'yyyy-mm-dd hh24:mi:ss') ";
	    		param.put("startTime", startTime);
	    	}
	    	if( StringUtils.isNotBlank(endTime)){
	    		sql += " and "+ IAppframeStatValue.S_EndTime +" <= to_date( :endTime ,'yyyy-mm-dd hh24:mi:ss') ";
	    		param.put("endTime", endTime);
	    	}
	    	// Groups the children by name and hash, so each child appears once with its summed
	    	// fet_num.
	    	sql += " group by stat_name,name_hash_code ";
	    	IAppframeStatValue[] values = (IAppframeStatValue[])AppframeStatEngine.getBeansFromSql(sql,param);
	    	
	    	ServiceManager.getSession().resumeDataSource();
	    	ServiceManager.getSession().commitTransaction();
	    	return values;
	    }
    	catch (Throwable e) {
    		ServiceManager.getSession().resumeDataSource();
    		ServiceManager.getSession().rollbackTransaction();
    		throw new Exception(e);
    	}finally{
    		if( isStart ){
    			ServiceManager.getSession().resume();
    		}
    	}
	}
}
