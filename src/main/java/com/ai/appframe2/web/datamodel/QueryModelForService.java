/*
 * Binds a grid, form or tree page model to a named service whose query and count methods it calls
 * by reflection. init must run first: it reads the service and method names from gfInterface,
 * resolves the service object and builds the shared condition string and parameter map from the
 * request, a user-defined grid query and the permission condition. count and getGridData pick a
 * signature by whether the service name ends in "SRV" (user-first variant) and, when routing was
 * requested, wrap the call in a center-info push and pop. setConditionName and setParametersName
 * only take effect if called before init.
 */
package com.ai.appframe2.web.datamodel;

import com.ai.appframe2.common.DBFormDataModelInterface;
import com.ai.appframe2.common.DBGFInterface;
import com.ai.appframe2.common.DBGridDataModelInterface;
import com.ai.appframe2.common.DBGridInterface;
import com.ai.appframe2.common.DBTreeDataModelInterface;
import com.ai.appframe2.common.DefineQryInterface;
import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.common.Util;
import com.ai.appframe2.multicenter.CenterFactory;
import com.ai.appframe2.privilege.QueryCondition;
import com.ai.appframe2.privilege.UserInfoInterface;
import com.ai.appframe2.service.ServiceFactory;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;
import com.ai.appframe2.web.HttpUtil;
import com.ai.appframe2.web.tag.ConditionAndParameterModel;

import java.lang.reflect.Method;
import java.util.Map;

import javax.servlet.ServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class QueryModelForService implements DBFormDataModelInterface,
		ConditionAndParameterModel, DBGridDataModelInterface,
		DBTreeDataModelInterface {

	private transient static Log log = LogFactory
			.getLog(QueryModelForService.class);
    //跨域时参数
    private String  centerType = null;
    /**
     * Target center value, read together with centerType in init.
     */
    private String  centerValue = null;
    /**
     * True only in multicenter mode when both CenterType and CenterValue request parameters are
     * non-blank; count and getGridData then push the center info around their service call.
     */
    private boolean isRoute=false;
    


	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ai.appframe2.common.DBFormDataModelInterface#init(javax.servlet.ServletRequest,
	 *      com.ai.appframe2.common.DBGFInterface)
	 */
    public void init(ServletRequest request, DBGFInterface gfInterface)
			throws Exception {
		// Outside multicenter mode the routing parameters are not read, so isRoute stays false.
		if(CenterFactory.isMultCenter()){
			centerType = HttpUtil.getParameter(request, "CenterType");
			centerValue = HttpUtil.getParameter(request, "CenterValue");
			if(StringUtils.isNotBlank(centerType)  && StringUtils.isNotBlank(centerValue)){
				isRoute = true;
			}
		}
		this.implservice_name = gfInterface.getImplservice_name();
		this.implservice_querymethod = gfInterface.getImplservice_querymethod();
		this.implservice_countmethod = gfInterface.getImplservice_countmethod();
	
		// Service name and query method are mandatory, while the count method is optional: count
		// returns 0 without it.
		if (implservice_name == null || implservice_name.equals("")) {
		    String msg=AppframeLocaleFactory.getResource("com.ai.appframe2.web.datamodel.no_implservice",new String[]{"implservice_name"});
			throw new Exception(msg);
		}
		if (implservice_querymethod == null
				|| implservice_querymethod.equals("")) {
            String msg=AppframeLocaleFactory.getResource("com.ai.appframe2.web.datamodel.no_querymethod",new String[]{"implservice_querymethod"});
			throw new Exception(msg);
		}
		service_obj = ServiceFactory.getService(implservice_name);
		boAttrCols = gfInterface.getBOAttrCols();
        // When no parameters name was set, paraList stays null unless permission parameters fill
        // it below.
        if(this.parametersName!=null){
	        paraList=(Map) request
			.getAttribute(this.parametersName);
        }
        if(this.conditionName!=null){
	        this.condition=(String) request
				.getAttribute(this.conditionName);
        	// A request attribute wins; otherwise the request parameter is used, its bytes
        	// re-decoded from ISO-8859-1 as GB18030.
        	if(this.condition==null){
        		this.condition=request.getParameter(this.conditionName);
        		if(this.condition!=null){
        			this.condition=new String(this.condition.getBytes("ISO-8859-1"),"GB18030");
        		}
        	}
			if (log.isDebugEnabled()) {
				log.debug("Query condition：" + this.condition);
			}
        }
        if (gfInterface instanceof DBGridInterface) {
            DefineQryInterface definqry = ((DBGridInterface)gfInterface).getDeDefineQry();
            // The grid's user-defined where clause gets " order by <fields>" appended when fields
            // are non-blank, e.g. where "A=1" and fields "B" give "A=1 order by B", and the result
            // is merged into condition.
            if (definqry != null) {
                String whereSql = definqry.getWhereSql();
                if (whereSql == null)
                    whereSql = "";
                String orderSql = definqry.getOrderFlds();
                if (orderSql != null && orderSql.trim().length() > 0) {
                    whereSql = whereSql + " order by " + orderSql;
                }

                this.condition = Util.unionWhereSql(this.condition, whereSql);
            }
        }

        // 合并权限条件及其参数
        QueryCondition permission = gfInterface.getQueryCondition();
        if( permission!=null ){
            // The permission condition is always merged last, after the request and user-defined
            // conditions.
            this.condition = Util.unionWhereSql( this.condition, permission.getCondition() );
            Map tmpMap = permission.getParameters();
            if( tmpMap!=null && tmpMap.size()>0 ){
                // On duplicate keys permission values overwrite request values; putAll changes the
                // same map object taken from the request attribute.
                if (this.paraList == null) {
                    this.paraList = tmpMap;
                } else {
                    this.paraList.putAll(tmpMap);
                }
            }
        }
        

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ai.appframe2.common.DBFormDataModelInterface#count()
	 */

	public int count() throws Exception {
		// Returns 0 rather than failing when no count method is configured.
		if (this.implservice_countmethod == null
				|| this.implservice_countmethod.equals("")) {
			return 0;
		}

		Object[] queryCount_para = null;
		Method queryMethod = null;
		// 判断服务类型
		if (this.implservice_name.endsWith("SRV")) {
			// getMethod matches exact parameter types, so the service must declare the
			// countMethodPara4SRV signature, user first.
			queryMethod = service_obj.getClass().getMethod(
					this.implservice_countmethod,
					QueryModelForService.countMethodPara4SRV);

			// The trailing null fills the String[] sort parameter.
			queryCount_para = new Object[] { SessionManager.getUser(),
					this.condition, this.paraList, null };
		} else { // 普通DAO
			queryMethod = service_obj.getClass().getMethod(
					this.implservice_countmethod,
					QueryModelForService.countMethodPara);
			queryCount_para = new Object[] { this.condition, this.paraList,
					null };
		}
		// Center info is pushed just before the call and popped in finally, so it is removed even
		// when the invoke throws.
		if(isRoute){
			CenterFactory.pushCenterInfo(centerType, centerValue);
		}
		try{
			Object o = queryMethod.invoke(service_obj, queryCount_para);
			// The count method's return value must be an Integer, or this cast fails.
			return ((Integer) o).intValue();
		}finally{
			if(isRoute){
				CenterFactory.popCenterInfo();
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ai.appframe2.common.DBGridDataModelInterface#getGridData(int,
	 *      int)
	 */
	public Object getGridData(int startRowIndex, int endRowIndex) throws Exception {

		if (this.implservice_querymethod == null
				|| this.implservice_querymethod.equals("")) {
			// init already rejects a blank query method, so this returns null only when the field
			// was never set.
			return null;
		}

		Object[] queryData_para = null;
		Method queryMethod = null;
		// 判断服务类型
		if (this.implservice_name.endsWith("SRV")) {
			queryMethod = service_obj.getClass().getMethod(
					this.implservice_querymethod,
					QueryModelForService.queryMethodPara4SRV);
			// Row bounds are boxed for the int parameters and true for the boolean one; the sort
			// argument is null.
			queryData_para = new Object[] { SessionManager.getUser(),
					this.boAttrCols, this.condition, this.paraList,
					new Integer(startRowIndex), new Integer(endRowIndex), new Boolean(true), null };
		} else { // 普通DAO
			queryMethod = service_obj.getClass().getMethod(
					this.implservice_querymethod,
					QueryModelForService.queryMethodPara);
			queryData_para = new Object[] { this.boAttrCols, this.condition,
					this.paraList, new Integer(startRowIndex), new Integer(endRowIndex),
					new Boolean(true), null };
		}
		if(isRoute){
			CenterFactory.pushCenterInfo(centerType, centerValue);
		}
		try{
			return queryMethod.invoke(service_obj, queryData_para);
		}finally{
			if(isRoute){
				CenterFactory.popCenterInfo();
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ai.appframe2.common.DBFormDataModelInterface#getFormData()
	 */
	public Object getFormData() throws Exception {
		// Form data is the same query with start and end row -1; how -1 is handled is left to the
		// service.
		return getGridData(-1, -1);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ai.appframe2.common.DBTreeDataModelInterface#getTreeData()
	 */
	public Object getTreeData() throws Exception {
		// Tree data uses the same -1 row bounds as form data.
		return getGridData(-1, -1);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ai.appframe2.web.tag.ConditionAndParameterModel#setConditionName(java.lang.String)
	 */
	public void setConditionName(String aName) {
		this.conditionName = aName;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ai.appframe2.web.tag.ConditionAndParameterModel#setParametersName(java.lang.String)
	 */
	public void setParametersName(String aName) {
		this.parametersName = aName;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ai.appframe2.common.DBFormDataModelInterface#getMultiInitIDData()
	 */
	public String[] getMultiInitIDData() throws Exception {
		// No initial IDs are ever supplied; callers get an empty array.
		String[] s = new String[0];
		return s;
	}

	private String conditionName = null;

	private String parametersName = null;

	private String[] boAttrCols = null;

	private String implservice_name = null;

	private String implservice_querymethod = null;

	private String implservice_countmethod = null;
	
	/**
	 * Starts empty, but init can set it to null when neither attribute nor parameter exists,
	 * before the merges.
	 */
	private String condition = "";

	private Map paraList;

	/**
	 * Resolved in init by ServiceFactory.getService and reused by every later call.
	 */
	Object service_obj = null;

	/**
	 * Exact parameter types the DAO query method must declare; int and boolean must be primitives
	 * to match getMethod.
	 */
	private static Class[] queryMethodPara = { String[].class, // 操作属性
			String.class, // 条件属性
			Map.class,
			int.class, // 起始序号
			int.class, // 结束序号
			boolean.class, // 是否拆分边界??
			String[].class // 排序属性
	};

	private static Class[] countMethodPara = { String.class, // 条件属性
			Map.class,
			String[].class // 排序属性  
	};
	
	/**
	 * Same as queryMethodPara with a leading UserInfoInterface, used for services whose name ends
	 * in "SRV".
	 */
	private static Class[] queryMethodPara4SRV = { UserInfoInterface.class, // 用户信息
			String[].class, // 操作属性
			String.class, // 条件属性
			Map.class,
			int.class, // 起始序号
			int.class, // 结束序号
			boolean.class, // 是否拆分边界??
			String[].class // 排序属性
	};

	/**
	 * The count signature for "SRV" services: user, condition, parameters and a sort array.
	 */
	private static Class[] countMethodPara4SRV = { UserInfoInterface.class, // 用户信息
			String.class, // 条件属性
			Map.class,
			String[].class // 排序属性
	};
};
