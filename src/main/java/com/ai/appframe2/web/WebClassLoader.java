/*
 * Resolves a class by name through the shared AIClassLoader instance.
 */
package com.ai.appframe2.web;

import com.ai.appframe2.common.AIClassLoader;

public class WebClassLoader {

    public static Class loadClass(String className) throws ClassNotFoundException {
        return AIClassLoader.getInstance().loadClass(className);
    }
}
