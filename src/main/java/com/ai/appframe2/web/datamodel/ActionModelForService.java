/*
 * Feeds grid, form and tree views with rows fetched from a configured service. init reads the
 * center routing keys from the request and checks that the service name, query method and count
 * method are all set. It then runs an action method by reflection to get a condition SQL and a
 * parameter map, and merges in any permission condition. count, getGridData, getFormData and
 * getTreeData each find the service method by name with a fixed signature and invoke it with that
 * stored state, pushing center info first and popping it afterwards when routing is on.
 * setParametersName and setConditionName must run before init, because init loads the class and
 * method they name.
 */
package com.ai.appframe2.web.datamodel;

import com.ai.appframe2.common.AIException;
import com.ai.appframe2.common.DBFormDataModelInterface;
import com.ai.appframe2.common.DBGFInterface;
import com.ai.appframe2.common.DBGridDataModelInterface;
import com.ai.appframe2.common.DBTreeDataModelInterface;
import com.ai.appframe2.common.Util;
import com.ai.appframe2.multicenter.CenterFactory;
import com.ai.appframe2.privilege.QueryCondition;
import com.ai.appframe2.privilege.UserInfoInterface;
import com.ai.appframe2.service.ServiceFactory;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;
import com.ai.appframe2.web.DataContainerList;
import com.ai.appframe2.web.HttpUtil;
import com.ai.appframe2.web.WebClassLoader;
import com.ai.appframe2.web.tag.ConditionAndParameterModel;

import java.lang.reflect.Method;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p><b>Description:</b><br>
 * 本类用来从WEB试图组件获取条件和参数，组装成SQL和相应的参数及参数类型，调用有参数有结果集返回的方法，将返回值从web试图层抛出。
 */
public class ActionModelForService implements DBFormDataModelInterface,
                ConditionAndParameterModel, DBGridDataModelInterface, DBTreeDataModelInterface {

    // 日志
    private static transient Log log = LogFactory.getLog(ActionModelForService.class);
    
    /**
     * 反射生成Action的对象，用来调用Action封装的查询条件和查询参数
     */
    private String action_className = null;

    /**
     * web端的查询条件和查询参数利用反射调用ActionModel的方法获取
     */
    private String action_methodName;

    /**
     * The action method is looked up with exactly this signature, so it must declare a single
     * HttpServletRequest parameter.
     */
    private static Class[] m_ps = { HttpServletRequest.class };

    /**
     * 前端查询字段，用来实例画BO或者DTO
     */
    private String[] boAttrCols = null;

    /**
     * 实现类
     */
    private String implservice_name = null;

    /**
     * 查询方法，查询实例
     */
    private String implservice_querymethod = null;

    /**
     * 查询方法，查询总数
     */
    private String implservice_countmethod = null;

    /**
     * web端的查询条件，如果有参数，该SQL中含有?
     */
    private String condition;

    /**
     * 前端查询的参数列表，HashMap(参数值+参数类型，参数Map)
     */
    private Map paraList;

    /**
     * Set only by init from ServiceFactory; count and the get methods dereference it, so calling
     * them before init fails with a NullPointerException.
     */
    Object service_obj = null;

    private static Class[] queryMethodPara;

    private static Class[] countMethodPara;

    private String centerType = null; //区分中心的key

    private String centerValue = null; //区分中心的值
    
    /**
     * True only when the system is multi-center and both CenterType and CenterValue are non-blank;
     * every query method checks it to decide whether to push and pop center info.
     */
    private boolean isRoute = false;

    static {
        // The query method is matched by this exact parameter list: user info, column names,
        // condition, parameter map, two int row bounds, a boolean and a trailing String array. The
        // get methods build their argument arrays in this same order.
        queryMethodPara = new Class[8];
        queryMethodPara[0] = UserInfoInterface.class;
        queryMethodPara[1] = String[].class;
        queryMethodPara[2] = String.class;
        queryMethodPara[3] = Map.class;
        queryMethodPara[4] = int.class;
        queryMethodPara[5] = int.class;
        queryMethodPara[6] = boolean.class;
        queryMethodPara[7] = String[].class;
        // The count method must take user info, condition, parameter map and a trailing String
        // array, in that order, matching the array built in count.
        countMethodPara = new Class[4];
        countMethodPara[0] = UserInfoInterface.class;
        countMethodPara[1] = String.class;
        countMethodPara[2] = Map.class;
        countMethodPara[3] = String[].class;
    }

    public void init(ServletRequest request, DBGFInterface gfInterface) throws Exception {
    	/*
    	 * 如果是多中心的情况，则需要从request中获取中心类型及区分值
    	 */
        centerType = HttpUtil.getParameter(request,"CenterType");
        centerValue = HttpUtil.getParameter(request,"CenterValue");
        // Both values are always read from the request, but routing is switched on only if all
        // three checks pass.
        if (CenterFactory.isMultCenter()
        		&& StringUtils.isNotBlank(centerType)
        		&& StringUtils.isNotBlank(centerValue)) {
    		isRoute = true;
        }
        implservice_name = gfInterface.getImplservice_name();
        implservice_querymethod = gfInterface.getImplservice_querymethod();
        implservice_countmethod = gfInterface.getImplservice_countmethod();
        // Each of the three names is required; a null or empty one stops init with a localized
        // message before any reflection happens.
        if (implservice_name == null || implservice_name.equals("")) {
            String msg = AppframeLocaleFactory.getResource(
                            "com.ai.appframe2.web.datamodel.no_implservice", new String[] { "implservice_name" });
            throw new Exception(msg);
        }
        if (implservice_querymethod == null || implservice_querymethod.equals("")) {
            String msg = AppframeLocaleFactory.getResource(
                            "com.ai.appframe2.web.datamodel.no_querymethod", new String[] { "implservice_querymethod" });
            throw new Exception(msg);
        }
        if (implservice_countmethod == null || implservice_countmethod.equals("")) {
            String msg = AppframeLocaleFactory.getResource(
                            "com.ai.appframe2.web.datamodel.no_countmethod", new String[] { "implservice_countmethod" });
            throw new Exception(msg);
        }
        service_obj = ServiceFactory.getService(implservice_name);
        boAttrCols = gfInterface.getBOAttrCols();
        // newInstance needs an accessible no-argument constructor on the action class.
        Class tmpClass = WebClassLoader.loadClass(action_className);
        Object action = tmpClass.newInstance();
        Method tmpMethod = tmpClass.getMethod(action_methodName, m_ps);
        // If the action returns null, condition and paraList keep their previous values, which are
        // null on a first call.
        ActionModelResult obj = (ActionModelResult) tmpMethod.invoke(action, new Object[] { request });
        if (obj != null) {
            condition = obj.getSql();
            // A null SQL becomes an empty string, so the permission merge below and the service
            // calls receive a string rather than null.
            if (condition == null) {
                condition = "";
            }
            paraList = obj.getParaList();
        }
        QueryCondition permission = gfInterface.getQueryCondition();
        if (permission != null) {
            condition = Util.unionWhereSql(condition, permission.getCondition());
            Map tmpMap = permission.getParameters();
            if (tmpMap != null && tmpMap.size() > 0) {
                if (paraList == null) {
                    paraList = tmpMap;
                } else {
                    // putAll writes into the map the action returned, and permission parameters
                    // replace any action parameters that have the same key.
                    paraList.putAll(tmpMap);
                }
            }
        }
    }

    /**
     * Unsupported here; callers must use the request-based init.
     */
    public void init(Object conditionObj, DBGFInterface dbGFInterface) throws Exception {
        String msg = AppframeLocaleFactory.getResource("com.ai.frame.method_not_impl",
                        new String[] { "OBDDataModel.init(Object conditionObj,DBGFInterface dbGFInterface)" });
        throw new AIException(msg);
    }

    public Object getConditionObject() throws Exception {
        String msg = AppframeLocaleFactory.getResource("com.ai.frame.method_not_impl", new String[] { "OBDDataModel.getConditionObject()" });
        throw new AIException(msg);
    }

    /**
     * No user info is passed, and the trailing String array is null. The service's return value is
     * cast to Integer, so the count method must return an Integer or int.
     */
    public int count() throws Exception {
        UserInfoInterface userinfo = null;
        Object[] queryCount_para = new Object[] { userinfo, condition, paraList, null };
        Method queryMethod = (Method) service_obj.getClass().getMethod(implservice_countmethod, countMethodPara);
        // The push happens after getMethod, so a failed lookup never leaves center info pushed;
        // the finally block pops it even when invoke throws.
        if (isRoute) {
        	CenterFactory.pushCenterInfo(centerType, centerValue);
        }
        try {
            Object result = queryMethod.invoke(service_obj, queryCount_para);
            return ((Integer) result).intValue();
        } finally {
        	if (isRoute) {
        		CenterFactory.popCenterInfo();
        	}
        }
    }

    public Object getGridData(int startRowIndex, int endRowIndex) throws Exception {
        UserInfoInterface userinfo = null;

        // The caller's row bounds are boxed into the argument array and the boolean argument is
        // always true.
        Object[] queryData_para = new Object[] { userinfo, boAttrCols, condition, paraList, new Integer(startRowIndex), new Integer(endRowIndex), new Boolean(true), null };
        Method queryMethod = (Method) service_obj.getClass().getMethod(implservice_querymethod, queryMethodPara);
        
        if (isRoute) {
        	CenterFactory.pushCenterInfo(centerType, centerValue);
        }
        try {
            return queryMethod.invoke(service_obj, queryData_para);
        } finally {
        	if (isRoute) {
        		CenterFactory.popCenterInfo();
        	}
        }
    }

    public Object getFormData() throws Exception {
        UserInfoInterface userinfo = null;

        // The form passes -1 for both row bounds instead of a range; everything else matches
        // getGridData.
        Object[] queryData_para = new Object[] { userinfo, boAttrCols, condition, paraList, new Integer(-1), new Integer(-1), new Boolean(true), null };
        Method queryMethod = (Method) service_obj.getClass().getMethod(implservice_querymethod, queryMethodPara);
        
        if (isRoute) {
        	CenterFactory.pushCenterInfo(centerType, centerValue);
        }
        try {
            return queryMethod.invoke(service_obj, queryData_para);
        } finally {
        	if (isRoute) {
        		CenterFactory.popCenterInfo();
        	}
        }
    }

    public Object getTreeData() throws Exception {
        UserInfoInterface userinfo = null;

        // Same arguments as getFormData, so tree and form views get an identical call.
        Object[] queryData_para = new Object[] { userinfo, boAttrCols, condition, paraList, new Integer(-1), new Integer(-1), new Boolean(true), null };
        Method queryMethod = (Method) service_obj.getClass().getMethod(implservice_querymethod, queryMethodPara);
        
        if (isRoute) {
        	CenterFactory.pushCenterInfo(centerType, centerValue);
        }
        
        try {
        	return queryMethod.invoke(service_obj, queryData_para);
        } finally {
        	if (isRoute) {
        		CenterFactory.popCenterInfo();
        	}
        }
    }

    /**
     * Always an empty array; nothing is preselected.
     */
    public String[] getMultiInitIDData() throws Exception {
        return new String[0];
    }

    public void save(ServletRequest request, ServletResponse response, DataContainerList[] containerList) throws Exception {
        String msg = AppframeLocaleFactory.getResource("com.ai.frame.method_not_impl",
                        new String[] { "OBDDataModel.save(ServletRequest request,ServletResponse response,DataContainerList[] containerList)" });
        throw new Exception(msg);
    }

    /**
     * Stores the action method name that init looks up on the action class.
     */
    public void setConditionName(String action_methodName) {
        this.action_methodName = action_methodName;
    }

    /**
     * Stores the action class name that init loads and instantiates.
     */
    public void setParametersName(String action_className) {
        this.action_className = action_className;
    }
}
