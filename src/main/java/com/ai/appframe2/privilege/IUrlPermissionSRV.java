/*
 * Declares the two URL lists a permission check compares requests against: exempt patterns, and
 * the URLs one user may reach in one domain.
 */
package com.ai.appframe2.privilege;

/**
 * URL权限服务（AIConfig.xml的URL_PERMISSION_SERVICE_SRV_NAME指定服务ID）：登录过滤器取免检URL及用户有权访问的URL。
 * URL可带通配符*，免检URL从上下文之后写起。
 */
public interface IUrlPermissionSRV {

	public String[] getAllUncheckUrls() throws Exception;

	public String[] getValidUrls(UserInfoInterface user, long domainId) throws Exception;
}
