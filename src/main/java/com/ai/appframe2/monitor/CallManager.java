/*
 * Tracks per-thread call context: the caller's ClientInfo, a call sequence, a stack of open
 * CallInfo nodes and an exception flag, each held in its own AIThreadLocal. Host IP, host name and
 * partition id are computed once when the class loads and are shared by all threads. Callers push
 * a CallInfo on entry and pop it on exit, and peekCall gives the current parent. The EJB helpers
 * carry the top node across a remote call, so the receiving side continues the same tree.
 */
package com.ai.appframe2.monitor;

import com.ai.appframe2.common.AIRootConfig;
import com.ai.appframe2.common.AIThreadLocal;
import com.ai.appframe2.common.Util;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Stack;

/**
 * @Description: <br>
 * 跟踪系统信息的能力。 1。保存用户信息 2。保存调用序列部分 3。包含一个调用堆栈 4。未处理的异常记录
 */
public class CallManager {
    private static String s_localHostIp;

    private static String s_localHostName;

    private static String s_partionId;

    private static ThreadLocal s_clientInfo = new AIThreadLocal();

    /**
     * Starts each thread at sequence 0; clear restarts it at 1.
     */
    private static ThreadLocal s_callseq = new AIThreadLocal() {
        public Object initialValue() {
            return new SeqObject(0);
        }
    };

    private static ThreadLocal s_parent = new AIThreadLocal() {
        public Object initialValue() {
            return new Stack();
        }
    };

    private static ThreadLocal s_exceptionflag = new AIThreadLocal() {
        public Object initialValue() {
            // Autoboxed to Boolean; getExceptionflag unboxes it.
            return false;
        }
    };

    static {
        // An UnknownHostException here makes class initialization fail, and no CallManager method
        // can be used after that.
        try {
            s_localHostIp = InetAddress.getLocalHost().getHostAddress();
            s_localHostName = InetAddress.getLocalHost().getHostName();
            s_partionId = getPartitionId();
        }
        catch (UnknownHostException ex) {
            throw new RuntimeException(ex);
        }
    }

    // -----------------------------
    // 用户信息
    // ----------------------------
    /**
     * 得到当前调用者的信息.
     */
    public static ClientInfo getClientInfo() {
        return (ClientInfo) s_clientInfo.get();
    }

    public static void setClientInfo(ClientInfo caller) {
        s_clientInfo.set(caller);
    }

    /**
     * Resets all four per-thread values, so whatever runs next on this thread starts with an empty
     * stack, no client info and no exception flag.
     */
    public static void clear() {
        ((Stack) s_parent.get()).clear();
        s_clientInfo.set(null);
        s_callseq.set(new SeqObject(1));
        s_exceptionflag.set(false);
    }

    // ----------------------------
    // 节点的信息, 堆栈的实现
    // ----------------------------
    public static void pushCall(CallInfo callinfo) {
        ((Stack) s_parent.get()).push(callinfo);
    }

    /**
     * Throws EmptyStackException when nothing was pushed; peekCall returns null in that case
     * instead.
     */
    public static CallInfo popCall() {
        return (CallInfo) ((Stack) s_parent.get()).pop();
    }

    public static CallInfo peekCall() {
        Stack s = (Stack) s_parent.get();
        if (s.size() > 0) {
            return (CallInfo) s.peek();
        }

        return null;
    }

    // ---------------------------------
    // 节点id的生成
    // --------------------------------
    public static int getCallSeq() {
        return ((SeqObject) s_callseq.get()).getSeq();
    }

    /**
     * Replaces the sequence object rather than updating the existing one.
     */
    public static void setCallSeq(int seq) {
        s_callseq.set(new SeqObject(seq));
    }

    // ---------------------------------
    // 例行查询
    // --------------------------------
    public static String getLocalHostIP() {
        return s_localHostIp;
    }

    public static String getLocalHostName() {
        return s_localHostName;
    }

    public static String getPartionId() {
        return s_partionId;
    }

    // ----------------------------
    // 异常检测.
    // ----------------------------
    public static void setExceptionflag(boolean exceptionflag) {
        s_exceptionflag.set(exceptionflag);
    }

    public static boolean getExceptionflag() {
        return ((Boolean) s_exceptionflag.get());
    }

    // ---------------------------
    // EJB支持
    // ---------------------------
    /**
     * 当进行EJB调用时，业务端将堆栈中的节点作为根节点
     */
    public static ClientInfo getClientInfoForEJBCall() {
        // Stamps the top stack node's statement and id on the outgoing ClientInfo as its parent.
        // Without client info, nothing is changed and null is returned.
        ClientInfo result = getClientInfo();
        if (result != null) {
            CallInfo callinfo = peekCall();
            if (callinfo != null) {
                result.setParent(callinfo.getStatement());
                result.setParentid(callinfo.getCallid());
            }
        }

        return result;
    }

    /**
     * 拷贝从客户端传递过来的节点路经
     */
    public static void setClientInfoForEJBCall(ClientInfo caller) {
        // A null caller leaves the stack as it was and only clears the client info.
        if (caller != null) {
            ((Stack) s_parent.get()).clear();

            // 放入clientInfo的parentid
            CallInfo callInfo = new CallInfo();
            callInfo.setCallid(caller.getParentid());
            callInfo.setStatement(caller.getParent());
            setCallSeq((int) caller.getParentid());
            pushCall(callInfo);
        }

        setClientInfo(caller);
    }

    /**
     * 获得分区Id
     */
    private static String getPartitionId() {
        // Builds "configuration:partition" from the location of AIRootConfig.xml. For a path that
        // contains /domains/base/configurations/cfgA/ and later /mos/p1/, the result is cfgA:p1.
        // When the configurations segment is missing, or found at index 0, the result is null.
        String tmpPath = Util.getResource(AIRootConfig.class,
                "AIRootConfig.xml").getPath();
        String directorySeparator = File.separator;

        String besTag = new StringBuilder().append(directorySeparator).append(
                "domains").append(directorySeparator).append("base").append(
                directorySeparator).append("configurations").append(
                directorySeparator).toString();
        int startIndex = tmpPath.indexOf(besTag);
        if (startIndex > 0) {
            startIndex += besTag.length();
            int endIndex = tmpPath.indexOf(directorySeparator, startIndex);
            String configName = tmpPath.substring(startIndex, endIndex);
            String mos = new StringBuilder().append(directorySeparator).append(
                    "mos").append(directorySeparator).toString();
            startIndex = tmpPath.indexOf(mos) + mos.length();
            endIndex = tmpPath.indexOf(directorySeparator, startIndex);
            String partionName = tmpPath.substring(startIndex, endIndex);
            return new StringBuilder().append(configName).append(":").append(
                    partionName).toString();
        }
        else {
            return null;
        }
    }

    public static String getCallPath() {
        StringBuffer sb = new StringBuffer();
        Stack s = (Stack) s_parent.get();
        // Stack extends Vector, so indexes run from the bottom: the output lists the outermost
        // call first, one statement per line.
        for (int i = 0; i < s.size(); i++) {
            CallInfo info = (CallInfo) s.get(i);
            sb.append(info.getStatement()).append("\n");
        }
        return sb.toString();
    }

}
