/*
 * Provides static entry points that pass each monitored method call on to MonitorDataDealCenter
 * unchanged. handleBefore carries the start time. handleAfter also carries the return value, the
 * throwable and the finish time.
 */
package com.ai.appframe2.monitor;

import com.ai.appframe2.monitor.poster.MonitorDataDealCenter;

/**
 * 服务方法调用的监控入口，转交 MonitorDataDealCenter
 */
public class MethodMonitor {
    public static void handleBefore(ClientInfo clientInfo, CallInfo callInfo, String[] argTypes,
                                    String returnType, Object[] args, long startTime) {
        MonitorDataDealCenter.methodHandleBefore(clientInfo, callInfo, argTypes, returnType, args, startTime);
    }

    public static void handleAfter(ClientInfo clientInfo, CallInfo callInfo, String[] argTypes,
                                   String returnType, Object[] args, Object returnObj, Throwable exception,
                                   long startTime, long finishTime) {
        MonitorDataDealCenter.methodHandleAfter(clientInfo, callInfo, argTypes, returnType, args, returnObj,
                exception, startTime, finishTime);
    }
}
