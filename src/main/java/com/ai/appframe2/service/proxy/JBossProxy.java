package com.ai.appframe2.service.proxy;

/**
 * JBoss版本动态生成的服务，都应该实现该接口
 * 即 所有动态生成的服务的父类必须是该接口
 */
public interface JBossProxy extends ServletProxy{



  




}
