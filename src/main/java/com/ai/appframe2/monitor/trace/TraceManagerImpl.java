/*
 * Holds one trace target's listeners and sends each trace line to all of them. The synchronized
 * add and remove methods swap in a new listener array rather than editing it in place, so
 * printTraceInfo and haveSocketListener read it without locking. isTrace turns true when a
 * listener is added and false when the last one goes or setTrace(false) stops them all.
 */
package com.ai.appframe2.monitor.trace;

import java.util.ArrayList;
import java.util.List;

class TraceManagerImpl implements ITraceManager {
	private String id; 
	private  boolean isTrace = false;
	private String name;
	private String type;
	ITraceListener[] listeners=new ITraceListener[0];

    public TraceManagerImpl(String aName,String aType){
        name=aName;
        type=aType;
        // For example, type "svc" and name "a" give "svc:a"; the factory stores managers under
        // this key.
        id=type+":"+name;
    }
    public String getId(){
        return id;
    }
	public boolean isTrace() {
		return isTrace;
	}
	
	public boolean printTraceInfo(String content) {
		try{
			// With no listeners the flag is cleared here, so tracing turns itself off on the next
			// print.
			if (listeners.length==0) {
				isTrace=false;
			}
			// 注意要从后面往前遍历
			for (int i=listeners.length-1;i>=0;i--){
				if (!listeners[i].printTraceInfo(content)) {
					// 出错，表明该Listener要删除
					removeTraceListener(listeners[i]);
				}
			}
			// True is returned whether or not listeners failed; any Throwable from a listener is
			// caught here.
			return true;
		}catch(Throwable e){
		}
        return true;
	}

	public void setTrace(boolean trace) {
		isTrace = trace;
		// Turning tracing off stops every listener and empties the list; turning it on only sets
		// the flag.
		if (!isTrace) {
			for (int i=0;i<listeners.length;i++) {
				listeners[i].stopTrace();
			}
			listeners=new ITraceListener[0];
		}
	}
	
	public boolean addTraceListener(ITraceListener listener) {
		synchronized(this){
			ITraceListener[] result =new ITraceListener[this.listeners.length + 1];
			
			for(int i=0;i<listeners.length;i++){
				// isRepeat is asked of each existing listener with the new one as argument; the
				// first match rejects the add and leaves the array as it was.
				if (listeners[i].isRepeat(listener)) {
					return false;
				}else {
					result[i]=listeners[i];
				}
			}
			result[result.length - 1] = listener;
			listeners = result;
			isTrace = true;
			return true;
		}
	}

	/**
	 * Stops and removes every listener whose hashCode equals the given value, which may be more
	 * than one.
	 */
	public void removeTraceListener(int hashCode) {
		synchronized(this){
			List resultList  = new ArrayList();
			for(int i=0;i<listeners.length;i++){
				if (listeners[i].hashCode() == hashCode) {
					// 关闭这个listener所对应的对象
					listeners[i].stopTrace();
				} else {
					resultList.add(listeners[i]);
				}
			}
			listeners=(ITraceListener[])resultList.toArray(new ITraceListener[0]);
			if (listeners.length==0) {
				isTrace=false;
			}
		}
	}
	public boolean removeSocketListener(String hostName,int port) {
		synchronized(this){
			List resultList  = new ArrayList();
			for(int i=0;i<listeners.length;i++){
				if (listeners[i] instanceof TraceSocketListener && 
                    (((TraceSocketListener)listeners[i]).isSame(hostName,port))) {
					// 关闭这个listener所对应的对象
					listeners[i].stopTrace();
				} else {
					resultList.add(listeners[i]);
				}
			}
			listeners=(ITraceListener[])resultList.toArray(new ITraceListener[0]);
			if (listeners.length==0) {
				isTrace=false;
			}
            // Returns true even when no listener matched.
            return true;
		}
	}
    public boolean haveSocketListener(String hostName,int port){
        for(int i=0;i<listeners.length;i++){
            if (listeners[i] instanceof TraceSocketListener && 
                (((TraceSocketListener)listeners[i]).isSame(hostName,port))) {
                return true;
            }
        }
        return false;
    }
	public void removeTraceListener(ITraceListener listener){
		synchronized(this){
			List resultList  = new ArrayList();
			for(int i=0;i<listeners.length;i++){
				// For the listeners shown, which keep Object.equals, only the very same instance
				// matches.
				if (listeners[i].equals(listener)) {
					listeners[i].stopTrace();
				}else{
					resultList.add(listeners[i]);
				}
			}
			listeners=(ITraceListener[])resultList.toArray(new ITraceListener[0]);
			if (listeners.length==0) {
				isTrace=false;
			}
			
		}
	}
	 
}
