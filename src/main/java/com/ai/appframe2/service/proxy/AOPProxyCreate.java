/*
 * Builds the AOP form of the generated proxy source through the hooks of BaseProxyCreate. The
 * proxy implements AOPProxy and the target interface, keeps the target in the field "_impl", and
 * gains getTargetObject/setTargetObject. Each proxied method body forwards the call to "_impl".
 */
package com.ai.appframe2.service.proxy;

import java.lang.reflect.Method;

public class AOPProxyCreate extends com.ai.appframe2.service.proxy.BaseProxyCreate {
  public AOPProxyCreate() {
  }

  public String getInterfaces(Class interfaceClass) {
    return AOPProxy.class.getName() + "," + interfaceClass.getName();
  }

  public String getFields(Class interfaceClass, String packageName,
                          String proxyClassName, Class serviceInterface) throws Exception {
    StringBuffer sb = new StringBuffer();
    sb.append(super.getFields(interfaceClass, packageName, proxyClassName,
                              serviceInterface));
    // The declaration is appended after the base canUnion field, so the generated class declares
    // both.
    sb.append("protected ").append(interfaceClass.getName()).append(" _impl = null;");
    return sb.toString();
  }

  public String getInterfaceMethods(Class interfaceClass, String packageName, String proxyClassName, Class serviceInterface) throws
      Exception {
    StringBuffer sb = new StringBuffer();
    sb.append(super.getInterfaceMethods(interfaceClass, packageName,
                                        proxyClassName, serviceInterface));
    sb.append("public Object getTargetObject(){\n return _impl ; \n}\n");
    // The generated setter casts to the interface, so an object that does not implement it fails
    // with ClassCastException when the setter runs.
    sb.append("public void setTargetObject(Object obj){\n  _impl =(").append(interfaceClass.getName()).append(")obj; \n}");
    return sb.toString();
  }

  public void fillMethodBody(StringBuffer sb, Method method, String parameterClassStr,
                             String parameterObjectStr, Class serviceInterface) throws Exception {
    Class[] parameterClazz = method.getParameterTypes();
    // Non-void results are stored in "resultReal", which the base class declares through
    // VM_RESULT_REAL. The names var0..varN-1 match the parameter names that the base class uses in
    // its args assignments.
    if (method.getReturnType().equals(void.class))
      sb.append("_impl." + method.getName() + "(");
    else
      sb.append(" resultReal = _impl." + method.getName() + "(");
    for (int j = 0; j < parameterClazz.length; j++) {
      sb.append("var" + j);
      if (j != parameterClazz.length - 1) {
        sb.append(",");
      }
    }
    sb.append(");\n");


  }



}
