/*
 * Describes one configuration file in a package: its name in several forms, its location as a File
 * and a URL, and the SourcePackageInterface that contains it.
 */
package com.ai.appframe2.util;

import java.io.File;
import java.net.URL;

/**
 * 配置文件：包中的一个资源文件
 */
public interface SourceFileInterface {
    public String getPackageName();

    public SourcePackageInterface getParentPackage();

    public File getFileObject();

    public String getFileName();

    /**
     * @return 文件全名(带包名)，如 a.b.x.bo
     */
    public String getFileFullName();

    public String getFileNameWithoutExten();

    public URL toURL();
}
