/*
 * Loads grid, form or tree data by calling a named service method through reflection. The service
 * fetches its own pages. init reads the service name and a signature string such as
 * "fundQuery(String a,long b)" from the component definition and parses the parameters into name,
 * type-name and Class triples. It also merges condition values from the request and decides
 * whether multi-center routing applies. count and getGridData then fill argument arrays from
 * $-prefixed placeholders, the merged parameter map, request attributes or request parameters,
 * cache those arrays and invoke the method. init must run before either call, and getFormData and
 * getTreeData reuse getGridData with -1 row bounds.
 */
package com.ai.appframe2.web.datamodel;

import com.ai.appframe2.common.DBFormDataModelInterface;
import com.ai.appframe2.common.DBGFInterface;
import com.ai.appframe2.common.DBGridDataModelInterface;
import com.ai.appframe2.common.DBGridInterface;
import com.ai.appframe2.common.DBTreeDataModelInterface;
import com.ai.appframe2.common.DataType;
import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.multicenter.CenterFactory;
import com.ai.appframe2.privilege.QueryCondition;
import com.ai.appframe2.privilege.UserInfoInterface;
import com.ai.appframe2.service.ServiceFactory;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;
import com.ai.appframe2.web.HttpUtil;
import com.ai.appframe2.web.tag.ConditionAndParameterModel;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 调用服务的BeanQueryDataModel,服务自己分页
 */
public class MethodModelForService extends QueryModelForService
  implements DBFormDataModelInterface, ConditionAndParameterModel ,DBGridDataModelInterface
  ,DBTreeDataModelInterface {
  private static transient Log log = LogFactory.getLog(QueryModelForService.class);
  
  /**
   * Parameter name that count and getGridData fill with SessionManager.getUser() instead of a
   * looked-up value; matched case-insensitively when arguments are first built.
   */
  private static final String S_USERINFO="$USERINFO";
  
  /**
   * Parameter name bound to the boAttrCols array read from the component in init.
   */
  private static final String S_ATTRCOLS="$ATTRCOLS";
  
  /**
   * Row-bound placeholders set from getGridData's arguments; count gives them no special meaning,
   * so there they are resolved like ordinary names.
   */
  private static final String S_STARTROWINDEX="$STARTROWINDEX";
  private static final String S_ENDROWINDEX="$ENDROWINDEX";
  
  /**
   * QueryCondition的condition
   */
  private static final String S_MOCONDITION = "$MOCONDITION";
  /**
   * QueryCondition的parameter
   */
  private static final String S_MOPARAMETER = "$MOPARAMETER";
  
  /**
   * 在request中放置的查询条件的应用名
   */
  private String conditionName = null;
  
  /**
   * 在request中放置的使用条件的参数Map得属性名
   */
  private String parametersName=null;
  
  /**
   * 使用的方法名
   */
  private String queryData_methodName=null;
  /**
   * Count method name with its "(...)" part stripped; only read when the component is a
   * DBGridInterface.
   */
  private String queryCount_methodName=null;
  
  /**
   * 本次查询需要查询的属性名列表(BOATTR)
   */
  private String[] boAttrCols=null;  
  
  /**
   * Merged name-to-value map used as the first lookup source for arguments; on duplicate keys the
   * parsed condition entries win because putAll runs after the attribute map is taken.
   */
  private HashMap parameterList = null;
  
  private String moCondition=null;    //QueryCondition的condition
  private Map moParameter=null;
  
  /**
   * Source for attribute and parameter lookups; getGridData clears it once its argument array has
   * been built.
   */
  private ServletRequest request;
  
  //实时调用的服务对象
  Object service_obj=null;
  
  //保存数据查询方法的对象参数属性名、类型和java类型对象列表   
  Object[][] queryData_methodParaInfo=null;
  //保存计数查询方法的对象参数属性名、类型列表
  Object[][] queryCount_methodParaInfo=null;
  
  //----------------------重载QueryModel中相关函数-------------------------
  public void init(ServletRequest p_request, DBGFInterface p_gfobject)throws Exception{
    String implservice_name=p_gfobject.getImplservice_name();
    
    if (implservice_name==null || implservice_name.equals("")){
      String msg=AppframeLocaleFactory.getResource("com.ai.appframe2.web.datamodel.no_implservice",new String[]{"implservice_name"});
      throw new Exception(msg);   
    }
    request=p_request;
    //不是继承值，重新置空
    dataMethodParaType = null;
    // Resetting the caches makes the next count or getGridData rebuild every argument for this
    // request; otherwise getGridData would refresh only the row bounds and keep values from the
    // previous request.
    dataMethodParaData = null;
    countMethodParaType = null;
    countMethodParaData = null;
    
    
    // 处理集团性赋值 BEGIN----------------------------------
    centerType = null;
    centerValue = null;
    isRoute = false;
    // Routing is switched on only when both center type and value are non-blank; otherwise no
    // center info is pushed around the service calls.
    if(CenterFactory.isMultCenter()){
        // conditionName is read here, so setConditionName must be called before init for the
        // condition string to be searched.
        String[] tmp = getCenterTypeAndValueByRequestAndCondition(p_request,conditionName);
        centerType = tmp[0];
        centerValue = tmp[1];
        if(StringUtils.isNotBlank(centerType) && StringUtils.isNotBlank(centerValue))
            isRoute = true;
    }
    // 处理集团性赋值 END  ------------------------------------
    //实时实例化！
    service_obj=getInvokeObject(implservice_name);
   
    //数据查询，直接取值
    queryData_methodName=p_gfobject.getImplservice_querymethod();
    //检验合法性
    if (queryData_methodName==null || queryData_methodName.equals("")){
      String msg=AppframeLocaleFactory.getResource("com.ai.appframe2.web.datamodel.no_querymethod",new String[]{"implservice_querymethod"});
      throw new Exception(msg);      
    }
    
    //取出方法名、参数
    String queryData_paraString="";    
    // For "fundQuery(String a,long b)", index1 is 9 and index2 is 25, which gives the parameter
    // string "String a,long b" and the method name "fundQuery".
    int index1=queryData_methodName.indexOf("(");
    int index2=queryData_methodName.indexOf(")");
    //如果含有“(”且“)”,则获取方法的参数序列
    if (index1>-1  & index2>-1 & index2>index1){
      //取出参数序列，如："(a,b)" 中的"a,b"
      queryData_paraString=queryData_methodName.substring(index1+1,index2);
      //取出方法名称，如：fundQuery(a,b) 中的fundQuery
      queryData_methodName=queryData_methodName.substring(0,index1);
    }
    //如果“(”和“)”不合法,则报错！注意,这里不考虑无参数的情况，
    //无法分辨服务方法是带（）但是无参数，还是就没有带（）的
    else if (index1>-1 || index2>-1 || index1>index2){
      // Reached when only one bracket appears or ')' comes before '('; a name with neither bracket
      // skips both branches and is looked up as a method with no arguments.
      String msg=AppframeLocaleFactory.getResource("com.ai.appframe2.web.datamodel.no_query_param",new String[]{"implservice_querymethod"});
      throw new Exception(msg);   
    }
    
    //解析参数序列,返回带有参数属性的对象列表
    queryData_methodParaInfo=analizeMethodParaString(queryData_paraString);
    
    String condition = null;
    //从Request中取出查询对象的限制条件
    HashMap conditionList = getConditonMapFromRequest(p_request,conditionName,queryData_methodParaInfo);
    
    //合并parametersName和conditionName中的条件
    if (parametersName!=null){
      // The attribute must be a HashMap or this cast fails; condition entries are then added into
      // that same map object held by the request.
      parameterList =(HashMap)p_request.getAttribute(parametersName);
      if (conditionList!=null){
        if (parameterList!=null)
          parameterList.putAll(conditionList);
        else
          parameterList=conditionList;
      }
    }else{
      parameterList =conditionList;
    }

    
    //取出本次查询需要查询的属性名列表(BOATTR)
    boAttrCols=p_gfobject.getBOAttrCols();
    
    QueryCondition permission = null;
    // The permission condition and its parameters are kept only to feed the $MOCONDITION and
    // $MOPARAMETER placeholders.
    permission = p_gfobject.getQueryCondition();
    if(permission!=null){
      this.moCondition = permission.getCondition();
      this.moParameter = permission.getParameters();
    }
    //如果是计数判断，则继续取得计数服务
    
    if (p_gfobject instanceof DBGridInterface){
      //取计数方法
      queryCount_methodName=p_gfobject.getImplservice_countmethod();
      // Without a count method, init stops here and count() later returns 0.
      if (queryCount_methodName==null || queryCount_methodName.equals(""))
        return;
      //要保证正确性，必须有“（”和“）”。当然，你也可以不要参数，"(  )"
      index1=queryCount_methodName.indexOf("(");
      index2=queryCount_methodName.indexOf(")");
      // "getCount()" yields an empty parameter string, which analizeMethodParaString turns into a
      // zero-length array, so the count method is called with no arguments.
      if (index1>-1 & index2>-1 & index2>index1){
        String queryCount_paraString=queryCount_methodName.substring(index1+1,index2);
        queryCount_methodName=queryCount_methodName.substring(0,index1);
        queryCount_methodParaInfo=analizeMethodParaString(queryCount_paraString);
      }
      //如果“(”和“)”不合法,则报错！
      else if (index1>-1 || index2>-1 || index1>index2){
        String msg=AppframeLocaleFactory.getResource("com.ai.appframe2.web.datamodel.no_count_param",new String[]{"implservice_countmethod"});
        throw new Exception(msg);   
      }
    }
  }
  
//实时实例化对象作为扩展点
  protected Object getInvokeObject(String p_implservice_name) throws Exception{
    // Override point for supplying the service instance; init calls it once, and each init gets a
    // fresh instance.
    return ServiceFactory.getService(p_implservice_name);
  }
  
  //----------------------重载接口-------------------------
  //计算函数
  public int count() throws Exception{
    // Returns 0 when no count method name was configured or its parameters were never parsed.
    if (queryCount_methodName==null || queryCount_methodName.equals("")){
      return 0;
    }
    //检验合法性
    if (queryCount_methodParaInfo==null){
      return 0;
    }
    
    //参数尚未计算时才赋值
    if (countMethodParaType==null || countMethodParaData==null ){
      // Arguments are built only once per init; later calls reuse them unchanged, since the count
      // method takes no row bounds.
      countMethodParaType=new Class[queryCount_methodParaInfo.length];
      countMethodParaData=new Object[queryCount_methodParaInfo.length]; 
      
      //为具体 参数赋值。第一个参数是参数名字。后面的参数都是参数类型对应的java类型或类
    for (int i=0;i<queryCount_methodParaInfo.length;i++){
      // Index 2 of each triple holds the Class used by getMethod, index 0 the lookup name and
      // index 1 the type name passed to DataType.transfer.
      countMethodParaType[i]=(Class)queryCount_methodParaInfo[i][2];
      String name=(String)queryCount_methodParaInfo[i][0];
      //如果名称是$USERINFO，即为当前的用户信息
      if (name.equalsIgnoreCase(S_USERINFO)){
        countMethodParaData[i]=SessionManager.getUser();
      }
      //如果名称是$ATTRCOLS，即为本次查询需要查询的属性名列表(BOATTR)
      else if (name.equalsIgnoreCase(S_ATTRCOLS))
        countMethodParaData[i]=boAttrCols;
      //如果名称是$MOCONDITION，即为query.getCondition();
      else if (name.equalsIgnoreCase(S_MOCONDITION))
        countMethodParaData[i]=moCondition;
      //如果名称是$MOPARAMETER，即为query.getParameters();
      else if (name.equalsIgnoreCase(S_MOPARAMETER))
        countMethodParaData[i]=moParameter;
      else {
        //先从参数列表中取值
        if (parameterList!=null){
          // Lookup order is the merged parameter map, then request attributes, then request
          // parameters; the first non-null value is converted and used.
          countMethodParaData[i]=parameterList.get(name);
          if (countMethodParaData[i]!=null){
            countMethodParaData[i]=DataType.transfer(countMethodParaData[i],(String)queryCount_methodParaInfo[i][1]);
            continue;
          }
        }
        countMethodParaData[i]=request.getAttribute(name);
        if (countMethodParaData[i]!=null) {
          countMethodParaData[i]=DataType.transfer(countMethodParaData[i],(String)queryCount_methodParaInfo[i][1]);
        } else{
            // Request parameters are the last source; a name found nowhere leaves a null argument,
            // which Method.invoke rejects for a primitive parameter type.
            countMethodParaData[i]=request.getParameter(name);
            if (countMethodParaData[i]!=null) {
                //按ISO-8859-1->GB18030的方式重新编码
                countMethodParaData[i] = new String(((String) countMethodParaData[i]).getBytes("ISO-8859-1"), "GB18030");

                countMethodParaData[i]=DataType.transfer(countMethodParaData[i],(String)queryCount_methodParaInfo[i][1]);
            }
        }
      }
    }  
    }
    // getMethod matches only public methods whose parameter classes equal the parsed ones exactly,
    // so declared types must match the service signature.
    Method queryMethod = service_obj.getClass().getMethod(queryCount_methodName,countMethodParaType);
    // Center info is pushed just for the call and popped in finally, so a failing invoke does not
    // leave it on the stack.
    if (isRoute) {
        CenterFactory.pushCenterInfo(centerType,centerValue);
    }
    try {
        Object o = queryMethod.invoke(service_obj,countMethodParaData);
        // The service must return an Integer, or an int that invoke boxes; any other result fails
        // this cast.
        return ((Integer)o).intValue();
    } finally {
        if (isRoute) {
            CenterFactory.popCenterInfo();
        }
    }
  }
  public Object getGridData(int startRowIndex,int endRowIndex) throws Exception{
    // Returns null when no data method name is set or its parameters were never parsed.
    if (queryData_methodName==null || queryData_methodName.equals("")){
      return null;
    }
    //检验合法性
    if (queryData_methodParaInfo==null){
      return null;
    }
    
    // On later calls only the row-bound slots are refreshed, matched case-sensitively here; every
    // other argument keeps its value from the first call.
    if (dataMethodParaType!=null && dataMethodParaData!=null){
      for (int i=0;i<queryData_methodParaInfo.length;i++){
        String name=(String)queryData_methodParaInfo[i][0];
        if (name.equals(S_STARTROWINDEX))
          dataMethodParaData[i]=new Integer(startRowIndex);
        else if (name.equals(S_ENDROWINDEX))
          dataMethodParaData[i]=new Integer(endRowIndex);
      }
    } else{
      // The first call builds both arrays with the same placeholder and lookup rules as count,
      // adding the two row-bound placeholders.
      dataMethodParaType=new Class[queryData_methodParaInfo.length];
      dataMethodParaData=new Object[queryData_methodParaInfo.length];
      
      //为具体 参数赋值。第一个参数是参数名字。后面的参数都是参数类型对应的java类型或类
      for (int i=0;i<queryData_methodParaInfo.length;i++){
        dataMethodParaType[i]=(Class)queryData_methodParaInfo[i][2];
        String name=(String)queryData_methodParaInfo[i][0];
        //如果名称是$USERINFO，即为当前的用户信息
        if (name.equalsIgnoreCase(S_USERINFO)){
          dataMethodParaData[i]=SessionManager.getUser();
        }
        //如果名称是$ATTRCOLS，即为本次查询需要查询的属性名列表(BOATTR)
        else if (name.equalsIgnoreCase(S_ATTRCOLS))
          dataMethodParaData[i]=boAttrCols;
        //如果名称是$STARTROWINDEX，即为当前开始行数
        else if (name.equalsIgnoreCase(S_STARTROWINDEX))
          dataMethodParaData[i]=new Integer(startRowIndex);
        //如果名称是$ENDROWINDEX，即为当前结束行数
        else if (name.equalsIgnoreCase(S_ENDROWINDEX))
          dataMethodParaData[i]=new Integer(endRowIndex);
        //如果名称是$MOCONDITION，即为query.getCondition();
        else if (name.equalsIgnoreCase(S_MOCONDITION))
          dataMethodParaData[i]=moCondition;
        //如果名称是$MOPARAMETER，即为query.getParameters();
        else if (name.equalsIgnoreCase(S_MOPARAMETER))
          dataMethodParaData[i]=moParameter;
        else {
          //先从参数列表中取值
          if (parameterList!=null){
            dataMethodParaData[i]=parameterList.get(name);
            if (dataMethodParaData[i]!=null){
              dataMethodParaData[i]=DataType.transfer(dataMethodParaData[i],(String)queryData_methodParaInfo[i][1]);
              continue;
            }
          }
          // Without a request, attribute and parameter lookups are skipped and the argument stays
          // null.
          if (request!=null){
            dataMethodParaData[i]=request.getAttribute(name);
            if (dataMethodParaData[i]!=null){
            	dataMethodParaData[i]=DataType.transfer(dataMethodParaData[i],(String)queryData_methodParaInfo[i][1]);
            }else{
              dataMethodParaData[i]=request.getParameter(name);
              if (dataMethodParaData[i]!=null){
                //按ISO-8859-1->GB18030的方式重新编码
                dataMethodParaData[i] = new String(((String) dataMethodParaData[i]).getBytes("ISO-8859-1"), "GB18030");
                
                dataMethodParaData[i]=DataType.transfer(dataMethodParaData[i],(String)queryData_methodParaInfo[i][1]);
              }
            }
          }
        }
      }
    }
    
    Method queryMethod = service_obj.getClass().getMethod(queryData_methodName,dataMethodParaType);
    // The request reference is dropped once the arguments are resolved; later calls reuse the
    // cached arguments and only change the row bounds.
    request = null;
    if (isRoute) {
        CenterFactory.pushCenterInfo(centerType,centerValue);
    }
    try {
        // Whatever the service returns is passed back unchanged as the grid data.
        return queryMethod.invoke(service_obj,dataMethodParaData);
    } finally {
        if (isRoute) {
            CenterFactory.popCenterInfo();
        }
    }
  }

  public Object getFormData() throws Exception{
    // Passing -1 for both bounds means any $STARTROWINDEX or $ENDROWINDEX argument of the service
    // receives -1.
    return getGridData(-1,-1);
  }

  public Object getTreeData() throws Exception{
    return getGridData(-1,-1);
  }

  public String[] getMultiInitIDData() throws Exception{
    // Always returns an empty array.
    String[] s=new String[0];
    return  s;
  }

  //----------------------实现新的接口成员-------------------------
  /**
   * 从Request以什么属性名来存放查询条件
   */
  public void setConditionName(String p_conditionName){
    // Must be set before init, which reads it both for condition parsing and for the center
    // lookup.
    this.conditionName = p_conditionName;
  }
  
  public void setParametersName(String p_parametersName){
    // Names a request attribute holding a HashMap of extra values that init merges with the parsed
    // condition.
    this.parametersName = p_parametersName;
  }
  
  //----------------------助手-------------------------
  /**
   * 从Request中去查询条件
   * @param p_request
   * @param p_conditionName
   * @param p_objs
   */
  private HashMap getConditonMapFromRequest(ServletRequest p_request,String p_conditionName,Object[][] p_objs) throws Exception{
    // Returns null when there is no condition name or the method has no parameters, so conditions
    // are ignored for methods without arguments.
    if ( p_conditionName==null || p_conditionName.equals("") || p_objs==null || p_objs.length==0){
      return null;
    }
    
    // A request attribute takes precedence; only when it is absent is the request parameter read
    // and re-decoded.
    String conditionString=(String)p_request.getAttribute(p_conditionName);
    if(conditionString==null){
      conditionString=p_request.getParameter(p_conditionName);
      if(conditionString != null){
        //按ISO-8859-1->GB18030的方式重新编码
        conditionString = new String(conditionString.getBytes("ISO-8859-1"), "GB18030");
    }
    }
    if ( conditionString==null || conditionString.equals("")){
      return null;
    }
    
    HashMap map=new HashMap();
    
    // For "a=1&b=x" with parameters "long a,String b" the map gets a as transfer("1","long") and b
    // as "x"; pairs without '=' are skipped, everything after the first '=' is the value, and
    // undeclared names are dropped.
    String[] name_value=conditionString.split("&" );
    for ( int i = 0; i < name_value.length; i++ )  {
      if(name_value.equals("") ) continue;
      int index = name_value[i].indexOf( "=" );
      if ( index!=-1 ) {
        String name = name_value[i].substring(0, index);
        String value = name_value[i].substring(index+1);
        for(int k=0;k<p_objs.length;k++){
          String type_name = (String)p_objs[k][1];
          //是否是用户类型
          if(type_name.endsWith("UserInfoInterface")){
            map.put((String)p_objs[k][0],SessionManager.getUser());
          }else{
            if(name.equals(p_objs[k][0])){
              Object v = DataType.transfer(value,type_name);
              map.put( name,v);
            }
          }
        }
      }
    }
    
    return map;
  }
  
  /**
   * 解析参数序列,返回带有参数属性的对象列表，返回列表的元素仅为三个用于查询服务方法的参数
   * 0-参数名，1-参数类型名，2-java类型对象
   * 返回时把类型名转换成对应的java类型对象
   * @param p_string,如"String a,long b"
   */
  private Object[][] analizeMethodParaString(String p_string) throws Exception{
    HashMap map=new HashMap();
    List paraName=new ArrayList();
    List paraType=new ArrayList();
    List paraClass=new ArrayList();
    // Null or empty input yields a zero-length array, which count and getGridData treat as a call
    // with no arguments.
    if ( p_string==null || p_string.equals("")){
      return new Object[0][0];
    }
    String[] name_value=p_string.split(",");
    if (name_value!=null) {
      for ( int i = 0; i < name_value.length; i++ )  {
        if(name_value.equals("") ) continue;
        // Each item is split on single spaces, the first token being the type and the last the
        // name, so "String  a" still gives name a and type String; items with fewer than two
        // tokens are dropped.
        String[] item = name_value[i].trim().split(" ");
        if(item.length<2) continue;//属性组太短
        if(item[0].trim().equals("")||item[item.length-1].trim().equals("")) continue;
        paraName.add(item[item.length-1].trim());//属性名称
        paraType.add(item[0].trim());//属性类型
        Class c = getJavaType(item[0].trim());
        paraClass.add(c);//java类型的对象
      }
    }
    if (paraName.size()==0){
      return new Object[0][0];
    }
    //转换
    Object[][] obj=new Object[paraName.size()][3];
    for (int i=0;i<paraName.size();i++){
      obj[i][0]=paraName.get(i);
      obj[i][1]=paraType.get(i);
      obj[i][2]=paraClass.get(i);      
    }    
    return obj;
  }
  
  /**
   * 获取p_type_name的Java类型对象,类型对象必须存在
   * @param p_type_name
   */
  private Class getJavaType(String p_type_name)throws Exception{
    // HashMap is tested before Map because "HashMap" also ends with "Map"; swapping them would map
    // HashMap parameters to Map.class and break getMethod matching.
    if(p_type_name.endsWith("UserInfoInterface"))
      return UserInfoInterface.class;
    else if(p_type_name.endsWith("HashMap"))
      return HashMap.class;
    else if(p_type_name.endsWith("Map"))
      return Map.class;
    // Any other type name is resolved by DataType.getJavaClass.
    return DataType.getJavaClass(p_type_name);
  }

  /**
   * Routing state set in init and read around every reflective service call.
   */
  private String centerType = null;
  private String centerValue = null;
  private boolean isRoute = false;

  private String[] getCenterTypeAndValueByRequestAndCondition(ServletRequest p_request,String p_condition) throws Exception{

    String[] rtn = new String[2];
    
    // First searches the condition string named by p_condition for CenterType=... and
    // CenterValue=... pairs; keys match case-insensitively and values are trimmed.
    if(StringUtils.isNotBlank(p_condition)){
      String str = HttpUtil.getParameter(p_request,p_condition);
      if(StringUtils.isNotBlank(str))
      {
        String[] tmp1 = StringUtils.split(str,"&");
        for(int i=0;i<tmp1.length;i++)
        {
          String[] tmp2 = StringUtils.split(tmp1[i],"=");
          if(tmp2 != null && tmp2.length >= 2){
            if(tmp2[0].equalsIgnoreCase("CenterType"))
              rtn[0] = tmp2[1].trim();
            else if(tmp2[0].equalsIgnoreCase("CenterValue"))
              rtn[1] = tmp2[1].trim();
          }
        }
      }
    }

    // If either value is still blank, both are replaced by the plain request parameters, so a
    // partial match in the condition is discarded.
    if(StringUtils.isBlank(rtn[0]) || StringUtils.isBlank(rtn[1])) {
        
        rtn[0] = HttpUtil.getParameter(p_request,"CenterType");
        rtn[1] = HttpUtil.getParameter(p_request,"CenterValue");
        
    }
    
    return rtn;
  }
  
  /**
   * Argument caches built lazily by getGridData and count and cleared by init; slot i lines up
   * with row i of the matching ParaInfo array.
   */
  Class[] dataMethodParaType=null;
  Object[] dataMethodParaData=null;
  Class[] countMethodParaType=null;
  Object[] countMethodParaData=null;
  public Map getModelParaNameAdnValues()throws Exception{
  	//返回所有传入方法的参数
  	Map outPutParaMap = new HashMap();
  	// Collects the non-null resolved arguments by parameter name, skipping every $ placeholder;
  	// data-method values are added first, so a count argument with the same name does not replace
  	// them, and before any call the map is empty.
  	if(this.queryData_methodParaInfo !=null && queryData_methodParaInfo.length>0){
  	  for (int i=0;i<queryData_methodParaInfo.length;i++){
          String paraName=(String)queryData_methodParaInfo[i][0];
          if(this.dataMethodParaData!=null && this.dataMethodParaData[i]!=null && !outPutParaMap.containsKey(paraName)){
            if(paraName.equalsIgnoreCase(S_USERINFO) || paraName.equalsIgnoreCase(S_ATTRCOLS) ||
            	paraName.equalsIgnoreCase(S_STARTROWINDEX) ||paraName.equalsIgnoreCase(S_ENDROWINDEX) ||
            	paraName.equalsIgnoreCase(S_MOCONDITION) ||paraName.equalsIgnoreCase(S_MOPARAMETER) )
            		continue;
        	outPutParaMap.put(paraName,this.dataMethodParaData[i]);//如 put(a,xxx)
          }
  	  }  	  
  	}
  	
  	if(this.queryCount_methodParaInfo !=null && queryCount_methodParaInfo.length>0){
   	  for (int i=0;i<queryCount_methodParaInfo.length;i++){
          String paraName=(String)queryCount_methodParaInfo[i][0];
          if(this.countMethodParaData!=null && this.countMethodParaData[i]!=null && !outPutParaMap.containsKey(paraName)){
            if(paraName.equalsIgnoreCase(S_USERINFO) || paraName.equalsIgnoreCase(S_ATTRCOLS) ||
            	paraName.equalsIgnoreCase(S_STARTROWINDEX) ||paraName.equalsIgnoreCase(S_ENDROWINDEX) ||
            	paraName.equalsIgnoreCase(S_MOCONDITION) ||paraName.equalsIgnoreCase(S_MOPARAMETER) ){
            		continue;
            }
        	outPutParaMap.put(paraName,this.countMethodParaData[i]);
          }
   	  }  
      // Both return paths hand back the same map; the count section only adds names not already
      // present.
      return outPutParaMap;
  	}  	
  	return outPutParaMap;
  }
}
