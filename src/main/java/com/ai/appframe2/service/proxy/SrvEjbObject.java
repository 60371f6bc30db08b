/*
 * Serializable holder for the context of one call: user info, client info, center info and locale.
 * The interfaces built by SRVInterfaceCreate pass it as the first parameter, srvParam. Every field
 * starts as null and changes only through its setter.
 */
package com.ai.appframe2.service.proxy;

import com.ai.appframe2.monitor.ClientInfo;
import com.ai.appframe2.multicenter.ICenterInfo;
import com.ai.appframe2.privilege.UserInfoInterface;

import java.io.Serializable;
import java.util.Locale;

/**
 * 服务调用上下对象
 */
public class SrvEjbObject implements Serializable {
    private UserInfoInterface userInfo = null;
    private ClientInfo clientInfo = null;
    private ICenterInfo centerInfo = null;
    private Locale locale = null;

    public SrvEjbObject() {

    }

    public ICenterInfo getCenterInfo() {
        return centerInfo;
    }

    public void setCenterInfo(ICenterInfo centerInfo) {
        this.centerInfo = centerInfo;
    }

    public ClientInfo getClientInfo() {
        return clientInfo;
    }

    public void setClientInfo(ClientInfo clientInfo) {
        this.clientInfo = clientInfo;
    }

    public UserInfoInterface getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfoInterface userInfo) {
        this.userInfo = userInfo;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }
}
