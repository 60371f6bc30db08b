/*
 * Callback contract run around proxied service calls. Each hook receives the call record, the
 * proxy, the method, its arguments, and timing values.
 */
package com.ai.appframe2.service.proxy;

import com.ai.appframe2.monitor.CallInfo;

import java.lang.reflect.Method;

/**
 * 服务方法调用的拦截接口：代理在调用前、成功后、异常时和结束时回调
 */
public interface AOPHandle {
    public void handleBefore(CallInfo statement, BaseProxy obj, Method method,
                             Object[] args, long runTime);

    public void handleOK(CallInfo statement, BaseProxy obj, Method method,
                         Object[] args, Object returnObj, long runTime,
                         long finishTime);

    /**
     * handleAfter receives both returnObj and ex, so a single hook can cover either outcome.
     */
    public void handleAfter(CallInfo statement, BaseProxy obj, Method method,
                            Object[] args, Object returnObj, Throwable ex,
                            long runTime, long finishTime);

    public void handleException(CallInfo statement, BaseProxy obj,
                                Method method, Object[] args, Throwable ex,
                                long runTime, long finishTime);
}
