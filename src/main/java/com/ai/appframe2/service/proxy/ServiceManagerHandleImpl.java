/*
 * Keeps, for each interface method, the list of AOP listeners configured for it and passes each
 * proxy callback on to them. addListeners has to run first. It matches each listener's method
 * pattern against every public method of the interface and creates the listener either by
 * reflection or as a service from ServiceFactory. The non-empty lists are stored in listenerMap,
 * keyed by Method. handleBefore and handleAfter also report the call to MethodMonitor before the
 * listeners run; handleException and handleOK only notify the listeners.
 */
package com.ai.appframe2.service.proxy;

import com.ai.appframe2.common.DataType;
import com.ai.appframe2.monitor.CallInfo;
import com.ai.appframe2.monitor.CallManager;
import com.ai.appframe2.monitor.MethodMonitor;
import com.ai.appframe2.service.ServiceFactory;
import com.ai.appframe2.service.ServiceModuleDefine;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ServiceManagerHandleImpl implements ServiceManagerHandle {
    /**
     * A lookup succeeds only for a Method equal to one returned by interfaceClass.getMethods(),
     * meaning the same declaring class, name, parameter types and return type. A method with no
     * matching listener has no entry, and the handlers treat that as nothing to do.
     */
    Map listenerMap = new HashMap();

    public ServiceManagerHandleImpl() {
    }

    public void addListeners(Class interfaceClass,
                             ServiceModuleDefine.ServicItemDefine define) {
        Method[] methods = interfaceClass.getMethods();
        ServiceModuleDefine.ListenerDefine[] listeners = define.
                                       getListenersArray();
        for (int i = 0; i < methods.length; i++) {
            // A no-argument toString never gets listeners, even under a "*" pattern.
            if (methods[i].getName().equals("toString") &&
                methods[i].getParameterTypes().length == 0) {
                continue;
            }
            // Each method gets its own list, and in the POJO case each matching method also gets
            // its own new listener instance from newInstance.
            List list = new ArrayList();
            for (int j = 0; j < listeners.length; j++) {
                boolean isListen = isListened(listeners[j].getMethod(),
                                              methods[i]);

                if (isListen) {
                    try {
                        AOPHandle listener = null;
                        if (listeners[j].getType().equals(listeners[j].
                                TYPE_POJO)) {
                            listener = (AOPHandle) Class.forName(listeners[j].
                                    getName()
                                    ).newInstance();
                        } else {
                            listener = (AOPHandle)ServiceFactory.getService(listeners[j].getName());
                        }
                        list.add(listener);
                    }
                    catch (Exception e) {
                        // A listener that fails to load or cast is printed and skipped; the other
                        // listeners and methods are still registered.
                        e.printStackTrace();
                    }
                }
            }
            // Only non-empty lists are stored, so a missing entry always means no listeners.
            if (list.size() > 0) {
                listenerMap.put(methods[i], list);
            }
        }
    }

    public void handleBefore(CallInfo statement, BaseProxy obj,
                             Method method, Object[] args, long runTime) {
        // The monitor is told about the call before the listener lookup, so calls to methods
        // without listeners are recorded too.
        MethodMonitor.handleBefore(CallManager.getClientInfo(), statement, null,
                                   DataType.getClassName(method.getReturnType()),
                                   args, runTime);
        Object tmp = listenerMap.get(method);
        if (tmp == null) {
            return;
        }
        List listenList = (List) tmp;
        // Listeners run in configuration order. An exception thrown by one is not caught here, so
        // it stops the listeners after it and reaches the caller.
        for (int i = 0; i < listenList.size(); i++) {
            ((AOPHandle) listenList.get(i)).handleBefore(statement, obj,
                    method, args, runTime);
        }
    }

    public void handleAfter(CallInfo statement, BaseProxy obj,
                            Method method,
                            Object[] args,
                            Object returnObj, Throwable exception,
                            long runTime,
                            long finishTime) {
        // As in handleBefore, the monitor records the outcome whether or not any listener is
        // registered.
        MethodMonitor.handleAfter(CallManager.getClientInfo(), statement, null,
                                  DataType.getClassName(method.getReturnType()),
                                  args, returnObj, exception, runTime,
                                  finishTime);

        Object tmp = listenerMap.get(method);
        if (tmp == null) {
            return;
        }
        List listenList = (List) tmp;
        for (int i = 0; i < listenList.size(); i++) {
            ((AOPHandle) listenList.get(i)).handleAfter(statement, obj,
                    method, args, returnObj,
                    exception, runTime, finishTime);
        }
    }

    public void handleException(CallInfo statement, BaseProxy obj,
                                Method method,
                                Object[] args,
                                Throwable exception, long runTime,
                                long finishTime) {
        // Unlike handleBefore and handleAfter, no monitor call is made here; only listeners are
        // notified.
        Object tmp = listenerMap.get(method);
        if (tmp == null) {
            return;
        }
        List listenList = (List) tmp;
        for (int i = 0; i < listenList.size(); i++) {
            ((AOPHandle) listenList.get(i)).handleException(statement, obj,
                    method, args, exception, runTime, finishTime);
        }
    }

    public void handleOK(CallInfo statement, BaseProxy obj, Method method,
                         Object[] args, Object returnObj,
                         long runTime, long finishTime) {
        Object tmp = listenerMap.get(method);
        if (tmp == null) {
            return;
        }
        List listenList = (List) tmp;
        for (int i = 0; i < listenList.size(); i++) {
            ((AOPHandle) listenList.get(i)).handleOK(statement, obj,
                    method, args, returnObj, runTime, finishTime);
        }
    }

    /**
     * Builds the id that patterns are compared against: the method name, then the part after the
     * last dot of each parameter type name, joined by commas in parentheses. For example,
     * save(java.lang.String, long) gives "save(String,long)", and a method with no arguments gives
     * "save()".
     */
    private String getMethodId(Method method) {
        Class[] parameterClazz = method.getParameterTypes();
        StringBuffer methodId = new StringBuffer(method.getName());
        methodId.append("(");
        for (int i = 0; i < parameterClazz.length; i++) {
            String paramTypeName = DataType.getClassName(parameterClazz[i]);
            paramTypeName = paramTypeName.substring(paramTypeName.lastIndexOf(".") + 1);
            methodId.append(paramTypeName).append(",");
        }
        if (parameterClazz.length > 0) {
            // Removes the trailing comma left by the loop; with no parameters there is none to
            // remove.
            methodId.deleteCharAt(methodId.length() - 1);
        }
        methodId.append(")");
        return methodId.toString();
    }

    // patterns are ';'-separated: prefix with '*', bare method name, or full "name(Type,...)"
    private boolean isListened(String listenedMethod, Method aMethod) {
        // A blank pattern or a lone "*" matches every method.
        if (StringUtils.isBlank(listenedMethod) || "*".equals(listenedMethod)) {
            return true;
        }
        String[] methods = StringUtils.split(listenedMethod, ";");
        String methodId = getMethodId(aMethod);
        for (int j = 0; j < methods.length; j++) {
            // Everything from the first '*' on is cut off, and the rest must be a prefix of the
            // method id, so "get*" matches both "getName()" and "getById(long)".
            if (methods[j].indexOf("*") > -1) {
                methods[j] = methods[j].substring(0, methods[j].indexOf("*"));
                if (methodId.indexOf(methods[j]) == 0) {
                    return true;
                }
            }
            // A pattern without '(' is compared with the bare name, so "save" matches every
            // overload of save.
            if (methods[j].indexOf("(") < 0) {
                String tmp = methodId.substring(0, methodId.indexOf("("));
                if (methods[j].equals(tmp)) {
                    return true;
                }
            }
            // A full pattern must equal the id exactly, spaces included, so "save(String, long)"
            // with a space never matches.
            if (methods[j].equals(methodId)) {
                return true;
            }
        }

        return false;
    }
}
