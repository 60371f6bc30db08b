/*
 * A single class loader that defines generated classes from byte arrays and keeps a copy of each
 * class's bytes. Those bytes can be read back and given to the in-memory compiler in
 * ClassLoaderUtil. Resources are looked up as files under ClassLoaderUtil's temporary directory.
 * Its parent is the loader of this class, so the default parent-first loading of ClassLoader still
 * finds ordinary application classes. A javassist pool bound to this loader is created on first
 * request.
 */
package com.ai.appframe2.common;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 框架的类加载器：父加载器为加载本框架的加载器（Web应用中为webapp加载器），
 * 动态生成的代理类和接口由它定义；预编译的代理类在 ClassLoaderUtil 的临时目录中查找。
 */
public class AIClassLoader extends ClassLoader {
    private static transient Log log = LogFactory.getLog(AIClassLoader.class);

    private static AIClassLoader instance = null;

    // 本加载器定义的类的字节码
    private Map classBytes = new ConcurrentHashMap();

    private AIClassPool classPool = null;

    private AIClassLoader(ClassLoader parent) {
        super(parent);
    }

    /**
     * Synchronized so that concurrent first calls create only one loader.
     */
    public static synchronized AIClassLoader getInstance() {
        if (instance == null) {
            instance = new AIClassLoader(AIClassLoader.class.getClassLoader());
        }
        return instance;
    }

    /**
     * Locks the loader itself, the same monitor that defineClassSelf uses.
     */
    public synchronized AIClassPool getAIClassPool() {
        if (classPool == null) {
            classPool = new AIClassPool(this);
        }
        return classPool;
    }

    /**
     * 预编译代理类所在的临时目录中的资源
     */
    public URL findResource(String name) {
        // The name is taken as a relative path under the temporary directory; anything that is not
        // a regular file there gives null.
        File file = new File(ClassLoaderUtil.getTmpDirFile(), name);
        if (file.isFile()) {
            try {
                return file.toURI().toURL();
            }
            catch (MalformedURLException e) {
                log.error(e.getMessage(), e);
            }
        }
        return null;
    }

    /**
     * Synchronized, and a name that is already loaded returns the existing class, so a second
     * definition of the same name never reaches defineClass, which would throw a LinkageError.
     */
    public synchronized Class defineClassSelf(String name, byte[] b, int off, int len) {
        Class c = findLoadedClass(name);
        if (c != null) {
            return c;
        }
        c = defineClass(name, b, off, len);
        // Only the off..off+len slice is copied and kept, so the stored bytes do not change if the
        // caller reuses its buffer.
        byte[] data = new byte[len];
        System.arraycopy(b, off, data, 0, len);
        classBytes.put(name, data);
        if (log.isDebugEnabled()) {
            log.debug("Define class " + name + " in AIClassLoader");
        }
        return c;
    }

    public Class findLoadedClassSelf(String name) {
        return findLoadedClass(name);
    }

    byte[] getDefinedClassByte(String name) {
        return (byte[]) classBytes.get(name);
    }

    /**
     * Returns the live concurrent map rather than a copy, so the compiler's file manager can
     * iterate it while other threads define classes.
     */
    Map getDefinedClassBytes() {
        return classBytes;
    }
}
