package com.ai.monitor.server.interfaces;

import com.ai.appframe2.util.locale.AppframeLocaleFactory;
import com.ai.appframe2.util.tree.ITreeNodeValue;
import com.ai.monitor.server.impl.ServerInfoBean;

import java.rmi.RemoteException;
import java.util.HashMap;

/**
 * Each operation takes a serverUrl or a params map and may throw Exception or RemoteException to
 * the caller.
 */
public interface IServerMonitor {
    /**
     * Localized yes flag, read from the resource
     */
    public final static String ACCESS_YES_FLAG=AppframeLocaleFactory.getResource("com.ai.monitor.server.yes_flag");
    /**
     * Get the list of server URLs
     * @param params
     * @throws Exception
     * @throws RemoteException
     */
    public ITreeNodeValue[] getServerUrlInfo(HashMap params) throws Exception,
                                        RemoteException;

    /**
     *Get DispatcherManager information under a certain serverUrl
     * @param params
     * @throws Exception
     * @throws RemoteException
     */
    public ITreeNodeValue[] getScheduleUrlInfo(HashMap params) throws Exception,
                                        RemoteException;

    /**
     * Get the dispatch queue list under a dispatchManager
     * @param serverUrl
     * @return
     * @throws Exception
     * @throws RemoteException
     */
    public ServerInfoBean[] getQueueScheduleInfo(String serverUrl) throws Exception,
                                        RemoteException;
    /**
     * Create a new scheduling queue
     * @param serverUrl
     * @param queueName
     * @throws Exception
     * @throws RemoteException
     */
    public void createNewQueue(String serverUrl,String queueName) throws Exception,
                                        RemoteException;
    /**
     * Start a scheduled queue
     * @param queueName
     * @param serverUrl
     * @throws Exception
     * @throws RemoteException
     */
    public void startQueue(String serverUrl,String queueName) throws Exception,
                               RemoteException;

    /**
     * Stop a scheduled task in the queue
     * @param queueName
     * @param serverUrl
     * @throws Exception
     * @throws RemoteException
     */
    public void stopQueue(String serverUrl,String queueName)throws Exception,RemoteException;

    /**
     * Modify the schedule task property value
     * @param queueName
     * @param serverUrl
     * @throws Exception
     * @throws RemoteException
     */
    public void reset(String serverUrl,String queueName,String propName, Object propValue) throws Exception, RemoteException;
    /**
     * Get statistics information
     */
    public ITreeNodeValue[] getStatInfo(HashMap params) throws Exception,
        RemoteException;
    /**
     * Get a list of all statItems for a StatMgr
     * @param params
     * @return
     * @throws Exception
     * @throws RemoteException
     */
    public ITreeNodeValue[] getStatOppInfo(HashMap params)
                                        throws Exception, RemoteException;
}
