package com.ai.appframe2.common;

/**
 * 框架内使用的线程变量
 */
public class AIThreadLocal extends ThreadLocal {
}
