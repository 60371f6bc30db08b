/*
 * Prints a line to standard output at each stage of a proxied call: before, ok, after and
 * exception. Each line carries the method name, the proxy's service name and string form, and the
 * parent of the CallInfo as the invoker. The exception stage prints the stack trace first.
 */
package com.ai.appframe2.service.proxy;

import com.ai.appframe2.monitor.CallInfo;

import java.lang.reflect.Method;

public class POJOHandleImpl implements AOPHandle{
    public POJOHandleImpl() {
    }

    public void handleBefore(CallInfo statement, BaseProxy obj, Method method,
                             Object[] args, long runTime) {
        // obj and statement are dereferenced, so a null for either throws NullPointerException.
        // The arguments and times are not used.
        System.out.println("POJOHandleImpl executing method named " +
                           method.getName() + "（before）" +
                           " of service（" + obj.getServiceName() + "）" + obj +
                           " Invoker：" + statement.getParent());
    }

    public void handleOK(CallInfo statement, BaseProxy obj, Method method,
                         Object[] args, Object returnObj, long runTime,
                         long finishTime) {
        System.out.println("POJOHandleImpl executing method named " +
                           method.getName() + "（ok）of service（" +
                           obj.getServiceName() + "）" + obj +
                           " Invoker：" + statement.getParent());
    }

    public void handleAfter(CallInfo statement, BaseProxy obj, Method method,
                            Object[] args, Object returnObj, Throwable ex,
                            long runTime, long finishTime) {
        System.out.println("POJOHandleImpl executing method named " +
                           method.getName() + "（after）" +
                           " of service（" + obj.getServiceName() + "）" + obj +
                           " Invoker：" + statement.getParent());
    }

    public void handleException(CallInfo statement, BaseProxy obj,
                                Method method, Object[] args, Throwable ex,
                                long runTime, long finishTime) {
        // The stack trace goes to standard error, so it may interleave with the standard output
        // line that follows.
        ex.printStackTrace();
        System.out.println("POJOHandleImpl executing method named " +
                           method.getName() + "（exception）" +
                           " of service（" + obj.getServiceName() + "）" + obj +
                           " Invoker：" + statement.getParent());
    }
}
