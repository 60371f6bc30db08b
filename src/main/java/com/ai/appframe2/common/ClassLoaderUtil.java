/*
 * Helpers around AIClassLoader for generated classes. They load through it, find class bytes that
 * it has defined or that were precompiled into the temporary directory, write generated source
 * there, and compile a source string in memory with the JDK compiler. The compile path builds a
 * class path from loader URLs, java.class.path and the temporary directory. It also shows the
 * compiler the classes defined only inside AIClassLoader, so that generated sources can refer to
 * one another.
 */
package com.ai.appframe2.common;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javassist.ClassPool;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.FileObject;
import javax.tools.ForwardingJavaFileManager;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileManager;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.StandardLocation;
import javax.tools.ToolProvider;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 类加载辅助：加载类、在内存中编译动态生成的java源码、写出源码文件、组织编译用的类路径
 */
public class ClassLoaderUtil {
    private static transient Log log = LogFactory.getLog(ClassLoaderUtil.class);

    /** 代理源码和预编译类的临时目录，相对于当前工作目录（可由系统属性 appframe.proxy.tmpdir 指定） */
    public static String tmpDir = System.getProperty("appframe.proxy.tmpdir", "target" + File.separator + "aiproxy");

    /**
     * Resolved against user.dir on every call, so changes to tmpDir take effect at once. With the
     * defaults this is <user.dir>/target/aiproxy.
     */
    static File getTmpDirFile() {
        return new File(System.getProperty("user.dir"), tmpDir);
    }

    /**
     * Goes through AIClassLoader, whose parent-first delegation still finds ordinary application
     * classes.
     */
    public static Class loadClass(String className) throws ClassNotFoundException {
        return AIClassLoader.getInstance().loadClass(className);
    }

    /**
     * Only an AIClassLoader can report its loaded classes here; any other loader gives null
     * without a lookup.
     */
    public static Class findLoadedClass(ClassLoader loader, String name) {
        if (loader instanceof AIClassLoader) {
            return ((AIClassLoader) loader).findLoadedClassSelf(name);
        }
        return null;
    }

    /**
     * 由父加载器加载，找不到返回null
     */
    public static Class parentLoadClass(ClassLoader loader, String name) {
        // Only ClassNotFoundException turns into null; other errors are passed on to the caller.
        try {
            return loader.getParent().loadClass(name);
        }
        catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * 已有的类字节码：AIClassLoader已定义的，或临时目录中预编译的
     */
    public static byte[] getClassByte(String name) throws IOException {
        // Bytes of a class defined at run time take priority over a class file of the same name in
        // the temporary directory.
        byte[] b = AIClassLoader.getInstance().getDefinedClassByte(name);
        if (b == null) {
            // The dotted name becomes a path, so a.b.C is read from <tmp>/a/b/C.class.
            File f = new File(getTmpDirFile(), name.replace('.', '/') + ".class");
            if (f.isFile()) {
                b = Files.readAllBytes(f.toPath());
            }
        }
        return b;
    }

    /**
     * 用javassist从类池取出类的字节码，使其能在AIClassLoader中定义
     */
    public static byte[] enhanceClass(ClassPool pool, String name) {
        try {
            // In javassist, toBytecode also freezes the CtClass in the pool, so later edits to
            // that class through the same pool need it defrosted first.
            return pool.get(name).toBytecode();
        }
        catch (Exception e) {
            log.error("Enhance class " + name + " failed:" + e.getMessage(), e);
            return null;
        }
    }

    /**
     * 把源码写到临时目录下与类名对应的java文件
     */
    public static void writeJavaFile(String name, String source) throws IOException {
        File f = new File(getTmpDirFile(), name.replace('.', '/') + ".java");
        // Creates the package directories, because Files.write fails if the parent is missing.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), source.getBytes(StandardCharsets.UTF_8));
        if (log.isDebugEnabled()) {
            log.debug("Write java file:" + f.getAbsolutePath());
        }
    }

    /**
     * 按异常类的继承深度排序，子类排在父类之前
     */
    public static void sortExceptions(Class[] exceptions) {
        if (exceptions == null) {
            return;
        }
        // Deeper classes sort first, so FileNotFoundException (depth 5) comes before IOException
        // (depth 4), and catch clauses written in this order never put a superclass ahead of its
        // subclass, which javac rejects. Arrays.sort on objects is stable, so classes of equal
        // depth keep their order.
        Arrays.sort(exceptions, (a, b) -> depth((Class) b) - depth((Class) a));
    }

    private static int depth(Class c) {
        int d = 0;
        // Counts the class and each superclass up to Object, which has depth 1; an interface also
        // counts as 1.
        for (Class t = c; t != null; t = t.getSuperclass()) {
            d++;
        }
        return d;
    }

    /**
     * 编译用的类路径：java.class.path，加上当前线程和框架所在加载器链上的URL，以及临时目录
     */
    public static String getClassPath() {
        // A LinkedHashSet drops duplicates and keeps first-seen order: context loader URLs, then
        // the framework loader's, then java.class.path, then the temporary directory.
        Set paths = new LinkedHashSet();
        addLoaderPaths(paths, Thread.currentThread().getContextClassLoader());
        addLoaderPaths(paths, ClassLoaderUtil.class.getClassLoader());
        String cp = System.getProperty("java.class.path");
        if (cp != null) {
            paths.addAll(Arrays.asList(cp.split(File.pathSeparator)));
        }
        paths.add(getTmpDirFile().getAbsolutePath());
        // Drops the empty entry that splitting an empty class path, or one with adjacent
        // separators, produces.
        paths.remove("");
        StringBuilder sb = new StringBuilder();
        for (Iterator it = paths.iterator(); it.hasNext(); ) {
            if (sb.length() > 0) {
                sb.append(File.pathSeparator);
            }
            sb.append(it.next());
        }
        return sb.toString();
    }

    private static void addLoaderPaths(Set paths, ClassLoader loader) {
        for (ClassLoader l = loader; l != null; l = l.getParent()) {
            // Only URLClassLoader exposes its URLs. On newer JDKs the application loader is not
            // one, so java.class.path covers it.
            if (l instanceof URLClassLoader) {
                URL[] urls = ((URLClassLoader) l).getURLs();
                for (int i = 0; i < urls.length; i++) {
                    // Only file URLs become entries; URLs with other protocols are skipped.
                    if ("file".equals(urls[i].getProtocol())) {
                        try {
                            paths.add(new File(urls[i].toURI()).getAbsolutePath());
                        }
                        catch (Exception e) {
                            // A URL that cannot become a URI, such as one with unescaped spaces,
                            // falls back to its raw path.
                            paths.add(urls[i].getPath());
                        }
                    }
                }
            }
        }
    }

    /**
     * 在内存中编译一个类的源码，返回该类的字节码；源码可引用AIClassLoader已定义的动态类
     */
    public static byte[] complieJavaCode(String name, String source) throws Exception {
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        // getSystemJavaCompiler gives null when running on a runtime without javac.
        if (compiler == null) {
            throw new Exception("No java compiler available (a JDK is needed) to compile " + name);
        }
        DiagnosticCollector diagnostics = new DiagnosticCollector();
        StandardJavaFileManager std = compiler.getStandardFileManager(diagnostics, null, StandardCharsets.UTF_8);
        MemoryFileManager fm = new MemoryFileManager(std);
        List options = new ArrayList();
        options.add("-classpath");
        options.add(getClassPath());
        // -proc:none skips annotation processing, and -g keeps debug information, so generated
        // classes report line numbers in stack traces.
        options.add("-proc:none");
        options.add("-nowarn");
        options.add("-g");
        // The source stays in memory; the URI names it for diagnostics and ends with the class's
        // path plus .java.
        JavaFileObject src = new SimpleJavaFileObject(URI.create("string:///" + name.replace('.', '/') + ".java"),
                JavaFileObject.Kind.SOURCE) {
            public CharSequence getCharContent(boolean ignoreEncodingErrors) {
                return source;
            }
        };
        boolean ok = compiler.getTask(null, fm, diagnostics, options, null, Collections.singletonList(src)).call().booleanValue();
        fm.close();
        if (!ok) {
            StringBuilder sb = new StringBuilder("Compile ").append(name).append(" failed:\n");
            for (Iterator it = diagnostics.getDiagnostics().iterator(); it.hasNext(); ) {
                Diagnostic d = (Diagnostic) it.next();
                if (d.getKind() == Diagnostic.Kind.ERROR) {
                    sb.append("line ").append(d.getLineNumber()).append(": ").append(d.getMessage(null)).append('\n');
                }
            }
            log.error(sb.toString() + source);
            throw new Exception(sb.toString());
        }
        // Every class compiled from the source is put in outputs, but only the bytes of the named
        // class are returned.
        return ((ByteArrayOutputStream) fm.outputs.get(name)).toByteArray();
    }

    /**
     * 编译输出写入内存；AIClassLoader已定义的动态类作为类路径上的类提供给编译器
     */
    private static class MemoryFileManager extends ForwardingJavaFileManager {
        /**
         * Keyed by binary class name and filled when the compiler opens an output stream.
         */
        Map outputs = new ConcurrentHashMap();

        MemoryFileManager(JavaFileManager fm) {
            super(fm);
        }

        public JavaFileObject getJavaFileForOutput(Location location, String className, JavaFileObject.Kind kind,
                                                   FileObject sibling) {
            // Every output is sent to memory whatever the location is, so compilation writes
            // nothing to disk.
            return new SimpleJavaFileObject(URI.create("mem:///" + className.replace('.', '/') + kind.extension), kind) {
                public OutputStream openOutputStream() {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    outputs.put(className, out);
                    return out;
                }
            };
        }

        public Iterable list(Location location, String packageName, Set kinds, boolean recurse) throws IOException {
            Iterable base = super.list(location, packageName, kinds, recurse);
            // Only listings of class files on the class path are extended; source and platform
            // listings pass through unchanged.
            if (location != StandardLocation.CLASS_PATH || !kinds.contains(JavaFileObject.Kind.CLASS)) {
                return base;
            }
            List result = new ArrayList();
            for (Iterator it = base.iterator(); it.hasNext(); ) {
                result.add(it.next());
            }
            Map defined = AIClassLoader.getInstance().getDefinedClassBytes();
            for (Iterator it = defined.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry e = (Map.Entry) it.next();
                String cls = (String) e.getKey();
                int idx = cls.lastIndexOf('.');
                String pkg = idx > 0 ? cls.substring(0, idx) : "";
                // Classes defined in AIClassLoader are listed next to the real ones. With recurse,
                // package "a.b" matches "a.b.C" and "a.b.d.E" but not "a.bc.F". A class in the
                // default package has the package name "".
                if (pkg.equals(packageName) || (recurse && pkg.startsWith(packageName + "."))) {
                    result.add(new MemoryClassFile(cls, (byte[]) e.getValue()));
                }
            }
            return result;
        }

        /**
         * The compiler asks for the binary name of each listed file. The standard manager cannot
         * derive it from a mem: URI, so the stored name is returned.
         */
        public String inferBinaryName(Location location, JavaFileObject file) {
            if (file instanceof MemoryClassFile) {
                return ((MemoryClassFile) file).className;
            }
            return super.inferBinaryName(location, file);
        }
    }

    private static class MemoryClassFile extends SimpleJavaFileObject {
        final String className;
        final byte[] bytes;

        MemoryClassFile(String className, byte[] bytes) {
            super(URI.create("mem:///" + className.replace('.', '/') + ".class"), JavaFileObject.Kind.CLASS);
            this.className = className;
            this.bytes = bytes;
        }

        /**
         * Each call opens a new stream over the same bytes, so the compiler may read the class
         * more than once.
         */
        public InputStream openInputStream() {
            return new java.io.ByteArrayInputStream(bytes);
        }
    }
}
