/*
 * A javassist class pool that searches the given loader ahead of the system path that super(true)
 * appends.
 */
package com.ai.appframe2.common;

import javassist.ClassPool;
import javassist.LoaderClassPath;

/**
 * AIClassLoader 使用的 javassist 类池：从给定类加载器和系统路径查找类
 */
public class AIClassPool extends ClassPool {
    public AIClassPool(ClassLoader loader) {
        super(true);
        insertClassPath(new LoaderClassPath(loader));
    }
}
