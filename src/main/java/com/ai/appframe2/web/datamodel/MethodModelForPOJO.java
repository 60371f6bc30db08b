/*
 * Overrides getInvokeObject to return a new instance of the named class, loaded with Class.forName
 * and built with its no-argument constructor.
 */
package com.ai.appframe2.web.datamodel;

/**
 * <p>Title: MethodModelForPOJO</p>
 * <p>Description:用于展现POJO对象 </p>
 */
public class MethodModelForPOJO extends MethodModelForService {

    /*
     * 按类名反射实例化调用对象
     */
    protected Object getInvokeObject(String invokeName) throws Exception {
        return Class.forName(invokeName).newInstance();
    }

}
