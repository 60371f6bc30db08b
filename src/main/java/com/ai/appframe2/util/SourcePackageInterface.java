/*
 * Describes a configuration package as a directory node that can look up, list, create and remove
 * subpackages and files. ResourceLoader walks it recursively through getFileList and
 * getSubPackageList and treats a null result from either as empty.
 */
package com.ai.appframe2.util;

/**
 * 配置包：一个目录，含子包和配置文件
 */
public interface SourcePackageInterface {
    public String getPackageName();

    /**
     * @return 直接子包列表，没有则返回null
     */
    public SourcePackageInterface[] getSubPackageList();

    public SourcePackageInterface getSubPackage(String aPackageName);

    /**
     * @return 本包的配置文件列表，没有则返回null
     */
    public SourceFileInterface[] getFileList();

    public SourceFileInterface getSourceFile(String aFileName);

    public boolean isEmpty();

    public SourcePackageInterface createSubPackage(String aPackage);

    public void removeSubPaclage(String aPackage);

    public SourceFileInterface createFile(String aFileName);

    public void removeSource(String aSourceName);
}
