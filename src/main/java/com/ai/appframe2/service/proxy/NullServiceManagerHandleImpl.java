/*
 * Implements ServiceManagerHandle with empty bodies, so attaching it registers no listeners and
 * ignores every call stage.
 */
package com.ai.appframe2.service.proxy;

import com.ai.appframe2.monitor.CallInfo;
import com.ai.appframe2.service.ServiceModuleDefine;

import java.lang.reflect.Method;

public class NullServiceManagerHandleImpl implements ServiceManagerHandle {
    public NullServiceManagerHandleImpl() {
    }

    /**
     * addListeners leaves the given interface and service item definition untouched.
     */
    public void addListeners(Class interfaceClass,
                             ServiceModuleDefine.ServicItemDefine define) {
    }

    /**
     * All four callbacks ignore their CallInfo, proxy, arguments, result, Throwable and timings,
     * and never rethrow an exception they receive.
     */
    public void handleBefore(CallInfo statement, BaseProxy obj, Method method,
                             Object[] args, long runTime) {}

    public void handleOK(CallInfo statement, BaseProxy obj, Method method,
                         Object[] args, Object returnObj, long runTime,
                         long finishTime) {}

    public void handleAfter(CallInfo statement, BaseProxy obj, Method method,
                            Object[] args, Object returnObj, Throwable ex,
                            long runTime, long finishTime) {}

    public void handleException(CallInfo statement, BaseProxy obj,
                                Method method, Object[] args, Throwable ex,
                                long runTime, long finishTime) {}
}
