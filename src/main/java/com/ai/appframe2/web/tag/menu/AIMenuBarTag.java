/*
 * Builds a menu bar model and renders it as JSP output through a Velocity template that is loaded
 * once for the whole class. In doStartTag, invoke_type "pojo" creates an object from the class
 * named in invoke_name, and "service" looks one up by service id. In both cases the method spec in
 * invoke_method is parsed, and the method is called reflectively with arguments read from the
 * request. Any other invoke_type yields an empty MenuBarBean that nested level-one and staple item
 * tags fill through addMenuBeanLv1l and addStapleMenuBean. menuBarBean and isConstBar are set in
 * doStartTag and read by child tags and doEndTag, so the start tag must run first. doEndTag puts
 * barid and both item arrays into the template context, writes the merged result, and then clears
 * the bean.
 */
package com.ai.appframe2.web.tag.menu;

import com.ai.appframe2.common.DataType;
import com.ai.appframe2.service.ServiceFactory;

import java.lang.reflect.Method;
import java.util.ArrayList;

import javax.servlet.ServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;

/**
 * 菜单容器标签
 */
public class AIMenuBarTag extends BodyTagSupport
{
  // 日志句柄
  private static transient Log log = LogFactory.getLog(AIMenuBarTag.class);
    
  // 调用方式类型：POJO或Service
  private static final String TYPE_POJO = "pojo";
  private static final String TYPE_SERVICE = "service";

  /**
   * Set to true only when invoke_type is neither pojo nor service; child tags may add items to the
   * bar only while it is true.
   */
  private boolean isConstBar = false;
  
  /**
   * 菜单对象
   */
  MenuBarBean menuBarBean = null;

  /**
   * VM模板对象
   */
  private static Template menuBarTemplate = null;

  /**
   * 初始化VM模板对象
   */
  static
  {
    // Runs once at class initialisation, and every tag instance shares the result; a load failure
    // is only logged here, not rethrown.
    try
    {
      menuBarTemplate = Velocity.getTemplate("template/menu/MenuBar.vm", "GBK");
    }
    catch (Throwable t)
    {
      log.error("加载菜单VM模板出错!", t);
    }
  }

  /**
   * ID（选项属性）
   */
  private String id;

  /**
   * 调用方式类型
   */
  private String invoke_type;

  /**
   * 调用类名或服务ID（详细说明如下）<br>
   * 1、如果是通过pojo方式，此处需要指定类名（包含包名的全名）<br>
   * 2、如果是通过service方式，此处需要指定服务ID<br>
   */
  private String invoke_name;

  /**
   * 调用的方法名称（详细说明如下）<br>
   * 1、调用的方法必须返回MenuBarBean对象<br>
   * 2、方法的参数可以有0～N个，多个参数必须以逗号分隔<br>
   * 3、调用方法的参数的数据来源于request，所以request中必须包含与参数名称相同的变量<br>
   * 4、如果是基本类型，如int、char等类型，则java代码会对其包装类型，如Integer、Char等<br>
   * 5、该方法的参数定义规则如【javatype】【变量名】<br>
   * 6、参数javatype必须是java基本类型或包括包名的全路径类型<br>
   * 7、数据类型必须是java基本类型，如果request中Attribute定义为其他类型，程序会自动转化<br>
   * 8、程序处理方法参数调用时，参数个数、类型、顺序必须保持一致<br>
   * 9、request中必须包含与参数名称相同的参数或属性，否则参数数据为null<br>
   * 10、例如调用的方法定义为:<br>
   * 11、public MenuBar getMenu(String type,int mdiid)<br>
   * 12、此时request中就必须包含属性type和mdiid<br>
   * 
   */
  private String invoke_method;

  /**
   * 结束标签方法，打印菜单定义到输出流中
   * 
   * @return 后续相关符号
   * @throws JspException
   */
  public int doEndTag() throws JspException
  {
    try
    {
      VelocityContext context = new VelocityContext();
      context.put("barid", id);

      // menuBarBean is null here only when the reflectively invoked method returned null; then the
      // template sees barid alone and neither list is set.
      if (menuBarBean != null)
      {
        context.put("menuList", menuBarBean.getMenuItemBeans());
        context.put("stapleMenuList", menuBarBean.getStapleMenuItemBeans());
      }

      // Writes the rendered menu straight into the current JSP writer.
      menuBarTemplate.merge(context, pageContext.getOut());
    }
    catch (Exception ex)
    {
      log.error(ex.getMessage(), ex);
      throw new JspException(ex);
    }
    finally
    {
      // Runs in finally, so the bean's lists are emptied after every render, even a failed one;
      // this also empties a bean that the invoked method handed back.
      if (menuBarBean != null)
        menuBarBean.clear();
    }
    return BodyTagSupport.EVAL_PAGE;
  }

  /**
   * 设置一级菜单项
   * 
   * @param menuitem
   */
  public void addMenuBeanLv1l(MenuItemBean menuitem)
  {
    // In pojo or service mode the item is dropped without notice, because the bar came from the
    // invoked method.
    if(isConstBar)
      menuBarBean.addMenuBeanLv1l(menuitem);
  }

  /**
   * 设置快捷菜单项目
   * 
   * @param menuitem
   */
  public void addStapleMenuBean(MenuItemBean menuitem)
  {
    if(isConstBar)
      menuBarBean.addStapleMenuBean(menuitem);
  }


  /**
   * 标签开始方法
   * 
   * @return 后续相关符号
   * @throws JspException
   */
  public int doStartTag() throws JspException
  {
    // Tag handlers may be reused across uses, so the flag left by an earlier use is reset before
    // the mode is chosen again.
    isConstBar = false;
    try
    {
      // The comparison ignores case, so "POJO" also matches; a null invoke_type matches neither
      // branch and falls to the constant-bar case.
      if (TYPE_POJO.equalsIgnoreCase(this.getInvoke_type())) // pojo调用方式
      {
        if (invoke_name == null || invoke_name.equals(""))
          throw new Exception("invoke_name不能为空，请输入需要调用的类名!");

        // Needs a class that is visible here and has an accessible no-argument constructor; any
        // failure surfaces as a JspException through the catch below.
        Object invokeObj = Class.forName(invoke_name).newInstance();
        menuBarBean = getMenuBarBean(pageContext.getRequest(), invokeObj, this
            .getInvoke_method());
      }
      else if (TYPE_SERVICE.equalsIgnoreCase(this.getInvoke_type())) // service调用方式
      {
        if (invoke_name == null || invoke_name.equals(""))
          throw new Exception("invoke_name不能为空，请输入需要调用的服务ID!");

        Object invokeObj = ServiceFactory.getService(invoke_name);
        menuBarBean = getMenuBarBean(pageContext.getRequest(), invokeObj, this
            .getInvoke_method());
      }else{ 
    	  // Constant-bar mode: nested tags supply the items, and doEndTag renders whatever they
    	  // added.
    	  isConstBar = true;
    	  menuBarBean = new MenuBarBean();
      }
          
    }
    catch (Exception ex)
    {
      menuBarBean = new MenuBarBean(); //出现异常时，也经建一个空的MenuBarBean对象，这样前台页面不出错
      throw new JspException(ex);
    }

    return BodyTagSupport.EVAL_PAGE;
  }

  /**
   * @param request
   * @param invokeObj
   * @param invokeMethod
   * @return
   * @throws Exception
   */
  private MenuBarBean getMenuBarBean(ServletRequest request, Object invokeObj,
      String invokeMethod) throws Exception
  {
    // A method name is mandatory; parentheses and parameters are optional.
    if (invokeMethod == null || invokeMethod.equals(""))
      throw new Exception("invokeMethod不能为空，请输入需要调用的方法名称和参数定义!");

    // 方法调用处理
    ArrayList classList = new ArrayList();
    ArrayList valueList = new ArrayList();

    // 解析方法名
    String paraString = null;
    // Example: "getMenuBarBean(String str,int myInt)" has "(" at index 14, so paraString becomes
    // "String str,int myInt" and the name becomes "getMenuBarBean"; without "(" the whole string
    // is the name and no parameters are looked up.
    int index = invokeMethod.indexOf("(");
    if (index > -1)
    {
      // replace swaps every parenthesis for a space, and trim then drops the spaces at both ends.
      paraString = invokeMethod.substring(index).replace('(', ' ')
          .replace(')', ' ').trim();
      invokeMethod = invokeMethod.substring(0, index);
    }

    // 解析方法参数
    if (paraString != null && !paraString.equals(""))
    {
      analizeMethod(classList, valueList, request, paraString);
    }

    // Parameter classes keep their declaration order, which getMethod needs for an exact signature
    // match.
    Class[] paraClass = (Class[]) classList.toArray(new Class[classList.size()]);

    // 调用方法
    Method method = (Method) invokeObj.getClass().getMethod(invokeMethod,
        paraClass);
    // Arguments are passed in the order parsed; a null argument for a primitive parameter makes
    // invoke throw IllegalArgumentException, and a non-MenuBarBean result fails the cast.
    MenuBarBean menuBarBean = (MenuBarBean) method.invoke(invokeObj, valueList
        .toArray());
    return menuBarBean;
  }

  /**
   * 分析函数参数定义
   * 
   * @param classList
   * @param valueList
   * @param request
   * @param paraString
   * @throws Exception
   */
  private void analizeMethod(ArrayList classList, ArrayList valueList,
      ServletRequest request, String paraString) throws Exception
  {
    // Each comma-separated entry must be "type name"; the first space splits it, so "String str"
    // gives type "String" and name "str".
    String[] paras = paraString.split(",");
    for (int i = 0; i < paras.length; i++)
    {
      int index = paras[i].indexOf(" ");
      if (index >= 0)
      {
        String paraType = paras[i].substring(0, index).trim();
        String paraName = paras[i].substring(index).trim();

        // Uses the class DataType.getJavaClass gives for the type name as the signature entry.
        Class paraClass = DataType.getJavaClass(paraType); // 获取参数的java数据类型
        Object paraValue = getValueFromRequest(request, paraName); // request变量值

        // Method的参数定义必须添加带包名的java类型
        if (paraValue != null)
          paraValue = DataType.transfer(paraValue, paraType);

        // Both lists grow together, so entry i of the class list matches entry i of the value
        // list.
        classList.add(paraClass);
        valueList.add(paraValue);
      }
      else
      {
        // An entry with no space cannot be split into type and name, so the whole spec is
        // rejected.
        throw new Exception("不合法的方法参数定义:" + paraString);
      }
    }
  }

  /**
   * 根据name获取request变量值，首先判断是否有参数定义，如果没有则判断是否有属性定义
   * 
   * @param request
   * @param name
   * @return
   */
  private Object getValueFromRequest(ServletRequest request, String name)
  {
    // A request parameter (always a String) wins over a request attribute of the same name.
    Object value = request.getParameter(name);
    if (value == null)
      value = request.getAttribute(name);
    return value;
  }

  public String getId()
  {
    return id;
  }

  public void setId(String id)
  {
    this.id = id;
  }

  public String getInvoke_type()
  {
    return invoke_type;
  }

  public void setInvoke_type(String invoke_type)
  {
    this.invoke_type = invoke_type;
  }

  public String getInvoke_method()
  {
    return invoke_method;
  }

  public void setInvoke_method(String invoke_method)
  {
    this.invoke_method = invoke_method;
  }

  
  public String getInvoke_name()
  {
    return invoke_name;
  }

  
  public void setInvoke_name(String invoke_name)
  {
    this.invoke_name = invoke_name;
  }

}
