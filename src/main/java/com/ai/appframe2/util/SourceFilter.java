/*
 * Accepts files by extension for directory listings. With no extension set it accepts everything,
 * even null. Directories always pass, so a caller can still walk subfolders. A regular file passes
 * only when the text after its last dot matches the extension, ignoring case.
 */
package com.ai.appframe2.util;

import java.io.File;
import java.io.FileFilter;

/**
 * <p>
 * 标题:配置文件过滤器，用于过滤出后缀名为aExten的配置文件
 * </p>
 */

public class SourceFilter implements FileFilter {
    /**
     * 指定的配置文件类型
     */
    private String m_SourceExten = null;

    public SourceFilter() {
        super();
    }

    /**
     * @param aExten 需要查找的类型
     */
    public SourceFilter(String aExten) {
        m_SourceExten = aExten;
    }

    /**
     * 获取需要过滤的类型
     * @return 需要过滤的类型
     */
    public String getSourceExten() {
        return m_SourceExten;
    }

    /**
     * 设置需要过滤的类型
     * @param aExten 需要过滤的类型
     */
    public void setSourceExten(String aExten) {
        m_SourceExten = aExten;
    }

    /* ********************************* */
    /* 实现FileFilter的方法 */
    /* ********************************* */
    /**
     * @param aFile 文件句柄
     * @return 是否为所需要的文件
     * @see java.io.FileFilter#accept(java.io.File)
     */
    public boolean accept(File aFile) {
        // This check comes first, so a null extension accepts even a null file.
        if (m_SourceExten == null)
            return true;
        if (aFile == null)
            return false;
        // A file name with no dot has no extension, so it can never match.
        if (!aFile.isDirectory())
            if (aFile.getName().lastIndexOf(".") == -1)
                return false;
        if (aFile.isDirectory()) {
            return true;
        }
        // Takes the text after the last dot and compares it ignoring case, so "Order.BO" and
        // "x.tar.bo" both match "bo".
        if (aFile
                .getName()
                .substring(aFile.getName().lastIndexOf(".") + 1,
                        aFile.getName().length()).equalsIgnoreCase(m_SourceExten))
            return true;
        return false;
    }

    public String toString() {
        return m_SourceExten;
    }
}
