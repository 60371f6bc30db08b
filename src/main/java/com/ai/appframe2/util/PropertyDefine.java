/*
 * Holds one property definition (name, data type, value and an optional service ref), read from or
 * written to a dom4j "property" element, and applies a set of definitions to an object by
 * reflection. setProperties builds a setter name from each property name. For a plain value it
 * takes the first public method with that name and converts the value to that method's first
 * parameter type; for a ref it uses the service interface and instance from ServiceFactory. It
 * then looks up the setter by exact parameter type and invokes it, stopping at the first failure,
 * which it logs and rethrows unchecked.
 */
package com.ai.appframe2.util;

import com.ai.appframe2.common.DataType;
import com.ai.appframe2.service.ServiceFactory;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;

import java.lang.reflect.Method;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

/**
 * PropertyDefine 属性定义类
 * <p>主要是在元素标签中定义加入属性标签的操作，比如 :<pre>
 * 			&lt;strategy datatype = "StrategyDatatype2" ref = "aaaservice"&gt
 * 			   &lt;property name = "name" datatype = "java.lang.String" value = "测试"&gt
 * 			   &lt;property name = "staffcode" datatype = "java.lang.String" value = "test"&gt
 * 			&lt;/strategy&gt
 * 		</pre>
 * </p>
 */

/**property有两种使用方式
 * 一个是属性,另一个是ref，ref是连接到一个service
 */
public class PropertyDefine {
  /**记录日志类*/
  private static transient Log log = LogFactory.getLog(PropertyDefine.class);

  protected String name;	//定义的属性名
  protected String dataType;  //定义的属性数据类型
  protected Object value;	  //属性的值
  protected String ref;  // 连接的service

  /**
   * 属性定义类构造函数
   * @param aName                   定义的属性名
   * @param aDataType               定义的属性数据类型
   * @param aValue                  定义的属性值
   * @param aRef                    service的连接名
   */
  public PropertyDefine(String aName,String aDataType,Object aValue,String aRef){
      name = aName;
      dataType = aDataType;
      value = aValue;
      ref = aRef;
  }

  /**
   * 构造函数
   * @param e                           构造属性定义类构造函数
   */
  public PropertyDefine(Element e) {
      this.name = e.attributeValue("name");
      this.dataType = e.attributeValue("datatype");
      this.value = e.attributeValue("value");
      // Absent attributes come back as null, and a non-blank ref later switches setProperties to
      // service injection.
      this.ref = e.attributeValue("ref");
  }

  /**
   * 创建具体元素，用于创建配置文件
   * @return   元素
   */
  public Element createElement(){
      Element e = XmlUtil.createElement("property","");
      e.addAttribute("name",this.name);
      e.addAttribute("datatype",this.dataType);
      // The value is written through toString, so a typed value set through setValue appears as
      // its string form.
      if(value!=null)
          e.addAttribute("value",this.value.toString());
      e.addAttribute("ref",this.ref);

      return e;
  }
  /**
   *重载toString方法
   */
  public String toString(){
      // The XML text of the element built by createElement.
      return XmlUtil.formatElement(this.createElement());
  }
  //各种get方法，用于获得具体内容
  public String getDataType(){
      return dataType;
  }
  public String getName(){
      return name;
  }
  public String getRef(){
      return ref;
  }
  public Object getValue(){
      return value;
  }

  public void setValue(Object v){
      value = v;
  }
  public void setRef(String v){
      ref = v;
  }
  public void setName(String v){
      name = v;
  }
  public void setDataType(String v){
      dataType = v;
  }

  /**
   * 通过反射调用set方法来设置属性
   * @param result
   * @param properties
   */
  public static void setProperties(Object result,PropertyDefine[] properties) {
      for (int i=0;i<properties.length;i++) {
          try {
              String methodName = properties[i].getName();
              // Capitalizes the first letter, e.g. "staffcode" becomes "setStaffcode"; an empty
              // name makes substring throw, which ends up rethrown below as a RuntimeException.
              methodName = new
                  StringBuilder("set").append(methodName.substring(0,1).toUpperCase()).append(methodName.substring(1)).toString();


              Class[] parameterTypes = new Class[1];
              Object[] parameterData = new Object[1];
              // A null, empty or whitespace-only ref means the property carries a plain value.
              if (org.apache.commons.lang.StringUtils.isBlank(properties[i].getRef())){
            	  //添加了一个属性
                  Method methods[] = result.getClass().getMethods();
                  // Matching is by name only, and break keeps the first match in getMethods order;
                  // if nothing matches, parameterTypes[0] stays null and the lookup below throws.
                  for (int k = 0; k < methods.length; k++) {

                      //查找名字能匹配上的方法,找到了就退出

                      if (methodName.equals(methods[k].
                                            getName())) {
                          try {
                          	//获取参数值，转换类型
                              parameterTypes[0] = methods[k].
                                  getParameterTypes()[0];
                              // Converts the stored value, often the attribute string, to the
                              // setter's parameter type named by its class name.
                              parameterData[0] = DataType.transfer(properties[i].
                                  getValue(),parameterTypes[0].getName());
                              break;
                          } catch (Exception ex) {
                          	//类型赋值错
                              log.error(ex.getMessage(),ex);
                              String msg = AppframeLocaleFactory.getResource("com.ai.appframe2.util.PropertyDefine.set_prop_value_fail");
                              throw new Exception(msg+"："+methodName + " " +
                                                  ex.getMessage());
                          }
                      }
                  }
              }else {
                //添加一个ref就是添加了一个service
                parameterTypes[0] = ServiceFactory.getSeviceInterface(properties[i].ref);
                // The setter receives the service instance, and is looked up below by the
                // interface type obtained for the same ref.
                parameterData[0] = ServiceFactory.getService(properties[i].ref);
              }

              //获取方法
              Method setMethod = result.getClass().getMethod(methodName,
                  parameterTypes);
              //调用方法
              try {
                  // getMethod needs the exact parameter types, so a ref setter must declare
                  // exactly the service interface type.
                  setMethod.invoke(result,parameterData);
              } catch (Exception ex2) {
                  log.error(ex2.getMessage(),ex2);
                  String msg = AppframeLocaleFactory.getResource("com.ai.appframe2.util.PropertyDefine.invoke_method_fail");
                  throw new Exception(msg+": "+methodName +
                                      " " + ex2.getMessage());

              }
          } catch (Exception ex1) {
              log.error(ex1.getMessage(), ex1);
              // Runtime exceptions pass through unchanged and checked ones are wrapped; setters
              // already invoked for earlier properties stay applied.
              if (ex1 instanceof RuntimeException)
                  throw (RuntimeException) ex1;
              else
                  throw new RuntimeException(ex1);
          }
      }

  }
}
