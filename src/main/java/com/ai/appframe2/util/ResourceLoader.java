/*
 * Finds configuration files with one extension under a start package. The start package is
 * resolved once in the constructor from a root SysResourceDirectoryNode that filters by that
 * extension. getSource and getAbsolutePath interpret names relative to that package, and
 * getAllSourceArray collects every file below it recursively.
 */
package com.ai.appframe2.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 配置文件装载器：在类路径中AIConfig.xml所在目录下，按包名(以.或/分隔)查找某一后缀的配置文件
 */
public class ResourceLoader {
    private String m_Exten = null;

    private SysResourceDirectoryNode m_Package = null;

    private SourceFilter m_Filter = null;

    /**
     * @param aExten 配置文件后缀，如 ds
     */
    public ResourceLoader(String aExten) {
        this("", aExten);
    }

    /**
     * @param aPackage 起始包名，空串表示根目录
     * @param aExten 配置文件后缀
     */
    public ResourceLoader(String aPackage, String aExten) {
        m_Exten = aExten;
        m_Filter = new SourceFilter(aExten);
        SysResourceDirectoryNode objRoot = new SysResourceDirectoryNode(m_Filter);
        try {
            // Any exception while resolving the start package is rethrown unchecked, so the
            // constructor declares none.
            m_Package = new SysResourceDirectoryNode(objRoot, objRoot, aPackage, m_Filter);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * @param aName 相对起始包的名字，如 a.b.x
     * @param isPackage 为真时返回包目录，否则返回带后缀的文件路径
     */
    public String getAbsolutePath(String aName, boolean isPackage) {
        // For example, with extension ds, ("a.b.x", false) resolves "a/b/x.ds" against the start
        // package directory, and ("a.b.x", true) resolves the directory "a/b/x".
        String strPath = aName.replace('.', '/');
        if (!isPackage)
            strPath = strPath + "." + m_Exten;
        return new File(m_Package.getFileObject(), strPath).getAbsolutePath();
    }

    /**
     * @param aName 相对起始包的名字(不带后缀)，如 com/ai/x 或 com.ai.x
     * @return 配置文件，不存在时返回null
     */
    public SourceFileInterface getSource(String aName) {
        // For example, "com/ai/x" becomes "com.ai.x": the text before the last dot, "com.ai", is
        // resolved as a subpackage of the start package, and the file looked up is "x.ds".
        String strName = aName.replace('/', '.');
        SysResourceDirectoryNode objPackage = m_Package;
        int index = strName.lastIndexOf('.');
        try {
            // With no dot, index is -1, so the start package is used and substring(0) keeps the
            // whole name; a leading dot (index 0) also stays in the start package.
            if (index > 0)
                objPackage = new SysResourceDirectoryNode(
                        (SysResourceDirectoryNode) m_Package.getRootNode(), m_Package,
                        strName.substring(0, index), m_Filter);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        return objPackage.getSourceFile(strName.substring(index + 1) + "." + m_Exten);
    }

    /**
     * @return 起始包及其所有子包下的配置文件
     */
    public SourceFileInterface[] getAllSourceArray() {
        List objList = new ArrayList();
        addAll(m_Package, objList);
        return (SourceFileInterface[]) objList.toArray(new SourceFileInterface[0]);
    }

    /**
     * Depth first: a package's own files come before those of its subpackages, and a null list
     * from either getter counts as empty.
     */
    private void addAll(SourcePackageInterface aPackage, List aList) {
        SourceFileInterface[] objFiles = aPackage.getFileList();
        for (int i = 0; objFiles != null && i < objFiles.length; i++)
            aList.add(objFiles[i]);
        SourcePackageInterface[] objPackages = aPackage.getSubPackageList();
        for (int i = 0; objPackages != null && i < objPackages.length; i++)
            addAll(objPackages[i], aList);
    }
}
