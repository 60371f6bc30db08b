/*
 * Holds caller data for one monitored call as plain fields with getters and setters. It is
 * Serializable, so an instance can travel with the call between virtual machines. Apart from the
 * Map reference, every field is a String or long.
 */
package com.ai.appframe2.monitor;

import java.io.Serializable;
import java.util.Map;

/**
 * 调用者信息：客户端地址、调用标识、操作员、组织、渠道、界面，以及调用链上的父节点。
 * 可序列化，随 SrvEjbObject 跨虚拟机传递。
 */
public class ClientInfo implements Serializable {
    private String clientIP;
    private String callPK;
    private String opId;
    private String orgId;
    private String channelId;
    private String uiid;
    private String parent;
    /**
     * If never set, parentid and startTime default to 0, while the String fields and attrList
     * default to null.
     */
    private long parentid;
    private long startTime;
    /**
     * The Map is kept by reference, not copied. Its contents must be serializable too, or
     * serializing the whole object fails.
     */
    private Map attrList;

    public String getClientIP() { return clientIP; }
    public void setClientIP(String clientIP) { this.clientIP = clientIP; }
    public String getCallPK() { return callPK; }
    public void setCallPK(String callPK) { this.callPK = callPK; }
    public String getOpId() { return opId; }
    public void setOpId(String opId) { this.opId = opId; }
    public String getOrgId() { return orgId; }
    public void setOrgId(String orgId) { this.orgId = orgId; }
    public String getChannelId() { return channelId; }
    public void setChannelId(String channelId) { this.channelId = channelId; }
    public String getUiid() { return uiid; }
    public void setUiid(String uiid) { this.uiid = uiid; }
    public String getParent() { return parent; }
    public void setParent(String parent) { this.parent = parent; }
    public long getParentid() { return parentid; }
    public void setParentid(long parentid) { this.parentid = parentid; }
    public void setStartTime(long startTime) { this.startTime = startTime; }
    public Map getAttrList() { return attrList; }
    public void setAttrList(Map attrList) { this.attrList = attrList; }
}
