/*
 * Models a tree of configuration packages over real directories under one shared static root, by
 * default the folder that holds AIConfig.xml on the context class path. Each node maps a dotted
 * package name to a directory. Subdirectories and filtered files are reread from disk each time
 * they are asked for: subpackages go into the inherited child set, keyed by package name, and
 * files into a TreeMap keyed by upper-cased file name. The create and remove methods change the
 * disk and the in-memory maps together, and getAllFileList walks only what earlier calls have
 * already loaded.
 */
package com.ai.appframe2.util;

import com.ai.appframe2.common.AIException;
import com.ai.appframe2.common.mutablenode.AbstractNode;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

public class SysResourceDirectoryNode extends AbstractNode implements
        SourcePackageInterface {
    /**
     * 该路径下的配置文件列表
     */
    private TreeMap m_SourceFileList = null;

    /**
     * 配置文件过滤器
     */
    private FileFilter m_SourceaFilter = null;

    /**
     * 所有配置包的根目录
     */
    private static File m_RootFile = null;

    /**
     * The class-path resource used to find the default root directory. The first constructor also
     * uses it as the root node's name.
     */
    private static final String g_InitFileName = "AIConfig.xml";

    /**
     * 以类路径中AIConfig.xml所在目录作为根目录
     */
    private void init() {
        // The root is static and shared by every node. It is resolved only once, unless setRootDir
        // replaces it. AIConfig.xml must be on the context class path, or getResource gives null
        // and the chain fails.
        if (m_RootFile == null) {
            String path = Thread.currentThread().getContextClassLoader()
                    .getResource(g_InitFileName).getFile();
            try {
                // URLDecoder turns '+' into a space, so a literal plus in the path is escaped
                // first to survive decoding.
                path = URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            m_RootFile = new File(path).getParentFile();
        }
    }

    /**
     * 该构造函数用于代表根节点
     */
    public SysResourceDirectoryNode(FileFilter aFilter) {
        // Builds the root node. Its parent is itself, so getParentPackage on the root returns the
        // root, not null.
        super(null, null, g_InitFileName);
        init();
        m_FileDirectory = m_RootFile;
        m_SourceaFilter = aFilter;
        setRootNode(this);
        setParentNode(this);
    }

    /**
     * @param aFile 该节点对应的文件目录句柄，
     *  构造函数专用于生成根节点
     */
    public SysResourceDirectoryNode(File aFile, FileFilter aFilter) {
        // With a null name, toString reports this node as "Root".
        super(null, null, null);
        init();
        m_FileDirectory = aFile;
        m_SourceaFilter = aFilter;
        setRootNode(this);
        setParentNode(this);
    }

    /**
     * @param aRoot
     * @param aParent
     * @param aName
     * @param aFilter 配置文件过滤器
     */
    public SysResourceDirectoryNode(SysResourceDirectoryNode aRoot,
            SysResourceDirectoryNode aParent, String aName, FileFilter aFilter)
            throws Exception {
        super(aRoot, aParent, aName);
        init();
        // An empty or blank name makes this node another root over the shared root directory.
        if (aName == null || aName.trim().equals("")) {
            m_FileDirectory = m_RootFile;
            m_SourceaFilter = aFilter;
            setRootNode(this);
            setParentNode(this);
            return;
        }
        m_SourceaFilter = aFilter;
        // Package names build up down the tree. With parent "com.ai" and name "bo" the result is
        // "com.ai.bo". A child of the root, whose package name is null, just gets "bo".
        if (aParent != null && aParent.getPackageName() != null) {
            m_PakgeName = aParent.getPackageName() + "." + aName;
        } else
            m_PakgeName = aName;
        if (aParent != null && aParent.getFileObject() != null) {
            m_FileDirectory = new File(aParent.getFileObject(), aName.replace(
                    '.', '/'));
        } else {
            //设置目录节点
            if (aName.indexOf(".") != -1) {
                //包节点此时还没建立“包到真实路径名”的对应关系
                m_FileDirectory = new File(m_RootFile, aName.replace('.', '/'));
                if (m_FileDirectory == null) {
                    String msg = AppframeLocaleFactory
                            .getResource("com.ai.appframe2.util.SysResourceDirectoryNode.unlocalize_package");
                    throw new AIException(msg);
                }
            } else {
                File objFile = new File(m_RootFile, aName);
                // A plain name that names a regular file makes this node stand for the file's
                // folder.
                if (objFile.isFile())
                    m_FileDirectory = objFile.getParentFile();
                else
                    m_FileDirectory = objFile;
                m_PakgeName = null; //此种情况之下，该节点是没有包名的
            }
        }
    }

    /**
     * 该包的包名
     */
    private String m_PakgeName = null;

    public String getPackageName() {
        return m_PakgeName;
    }

    /**
     * 该包对应的文件目录
     */
    private File m_FileDirectory = null;

    /**
     * 设置配置文件过滤器
     * @param aFilter 配置文件过滤器
     */
    public void setSourceFileFilter(FileFilter aFilter) {
        m_SourceaFilter = aFilter;
    }

    /**
     * @return 当前的包节点对应的配置文件的目录对象
     */
    public File getFileObject() {
        return m_FileDirectory;
    }

    /**
     * 设置根目录存放路径
     * @param aFile
     */
    public static void setRootDir(File aFile) {
        m_RootFile = aFile;
    }

    /**
     * 装载子目录列表
     */
    private void loadSubDirectory(File aFile) {
        // Rebuilds the child set from disk on each call, so removed folders drop out and new ones
        // appear. A path that is not a directory leaves the old children in place.
        File[] objFileList = (File[]) null;
        if (!aFile.isDirectory())
            return;
        if (getChildSet() != null) {
            getChildSet().clear();
        }
        objFileList = aFile.listFiles();
        try {
            for (int i = 0; objFileList != null && i < objFileList.length; i++) {
                if (objFileList[i].isDirectory()) {
                    // Children are keyed by their full package name, so getSubPackage and
                    // removeSubPaclage need names like "com.ai.bo", not "bo".
                    SysResourceDirectoryNode objDirectory = new SysResourceDirectoryNode(
                            (SysResourceDirectoryNode) getRootNode(), this,
                            objFileList[i].getName(), m_SourceaFilter);
                    addChild(objDirectory.getPackageName(), objDirectory);
                }
            }
        } catch (Exception ex) {
            // The try surrounds the whole loop, so one failing child stops the scan and the
            // children after it are not added.
            ex.printStackTrace();
        }
    }

    /**
     * 装载配置文件列表
     */
    private void loadSourceFile(File aFile) {
        File[] objFileList = (File[]) null;
        if (!aFile.isDirectory())
            return;
        // The filter also lets directories through, but the isFile check below drops them.
        if (m_SourceaFilter != null)
            objFileList = aFile.listFiles(m_SourceaFilter);
        else
            objFileList = aFile.listFiles();
        // After the first load the map is cleared, not nulled. A later scan with no matches
        // therefore yields an empty array instead of null.
        if (m_SourceFileList != null)
            m_SourceFileList.clear();
        for (int i = 0; objFileList != null && i < objFileList.length; i++) {
            if (objFileList[i].isFile()) {
                SysResourceFileNode objFileNode = new SysResourceFileNode(
                        (SysResourceDirectoryNode) getRootNode(), this,
                        objFileList[i].getName());
                if (m_SourceFileList == null)
                    m_SourceFileList = new TreeMap();
                // The key is upper-cased, so names differing only in case collide, and the later
                // one replaces the earlier one.
                m_SourceFileList.put(objFileNode.getName().toUpperCase(),
                        objFileNode);
            }
        }
    }

    /**
     * 获取直接子包列表
     * @return 直接子包列表(过滤文件路径)，如果没有则返回null
     */
    public SourcePackageInterface[] getSubPackageList() {
        loadSubDirectory(m_FileDirectory);
        // Returns null, not an empty array, when the directory has no subdirectories.
        if (getChildSet() == null || getChildSet().size() == 0)
            return null;
        java.lang.Object[] objTemp = getChildSet().values().toArray(
                new Object[0]);
        SourcePackageInterface[] objPackages = new SourcePackageInterface[objTemp.length];
        System.arraycopy(objTemp, 0, objPackages, 0, objTemp.length);
        return objPackages;
    }

    /**
     * 获取包名对应的子包
     * @param aPackageName
     */
    public SourcePackageInterface getSubPackage(String aPackageName) {
        loadSubDirectory(m_FileDirectory);
        if (getChildSet() == null || getChildSet().size() == 0)
            return null;
        // Looks the child up by full package name, after reloading the children from disk.
        return (SourcePackageInterface) getChild(aPackageName);
    }

    /**
     * 获取所有的子目录下所有配置文件列表
     * @param aHashMap 运算结果返回，使用文件全名作为字典key，文件对象作为value
     */
    public void getAllFileList(HashMap aHashMap) {
        // Reads only lists that are already loaded and never touches the disk. Files in packages
        // whose getFileList was not called are missed. Keys are full names such as
        // "com.ai.Order.bo", so same-named files in different packages do not clash.
        if (m_SourceFileList != null) {
            SysResourceFileNode objFile = null;
            ArrayList objList = new ArrayList(m_SourceFileList.values());
            for (int i = 0; (objList != null && i < objList.size()); i++) {
                objFile = (SysResourceFileNode) objList.get(i);
                aHashMap.put(objFile.getFileFullName(), objFile);
            }
        }
        if (getChildSet() == null)
            return;
        Iterator objChilds = getChildSet().values().iterator();
        while (objChilds.hasNext()) {
            ((SysResourceDirectoryNode) objChilds.next()).getAllFileList(aHashMap);
        }
    }

    /**
     * @return 所有的文件列表
     */
    public SourceFileInterface[] getFileList() {
        // Returns null only if no matching file has ever been found here. Otherwise the array is
        // sorted by upper-cased name.
        loadSourceFile(m_FileDirectory);
        if (m_SourceFileList == null)
            return null;
        java.lang.Object[] objTemp = m_SourceFileList.values().toArray(
                new Object[0]);
        SourceFileInterface[] objFiles = new SourceFileInterface[objTemp.length];
        System.arraycopy(objTemp, 0, objFiles, 0, objTemp.length);
        return objFiles;
    }

    /**
     * @param aFileName 文件名
     * @return 协议中的配置对象
     */
    public SourceFileInterface getSourceFile(String aFileName) {
        loadSourceFile(m_FileDirectory);
        if (m_SourceFileList == null)
            return null;
        // The lookup ignores case, because keys and query are both upper-cased.
        return (SourceFileInterface) m_SourceFileList.get(aFileName
                .toUpperCase());
    }

    /**
     * for test only
     * @param args
     */
    public static void main(String[] args) {
        // A demo that lists the ".bo" files and the subpackages directly under the class-path
        // root.
        SourceFilter objFilter = new SourceFilter("bo");
        SourcePackageInterface sysResourceFileRootNode = new SysResourceDirectoryNode(
                objFilter);
        HashMap objHashMap = new HashMap();
        SourceFileInterface objFiles[] = sysResourceFileRootNode.getFileList();
        for (int i = 0; objFiles != null && i < objFiles.length; i++) {
            System.out.println(objFiles[i]);
        }
        SourcePackageInterface[] objPackages = sysResourceFileRootNode
                .getSubPackageList();
        for (int i = 0; objPackages != null && i < objPackages.length; i++) {
            System.out.println(objPackages[i]);
        }
    }

    /**
     * 判断当前包是否为空
     */
    public boolean isEmpty() {
        loadSourceFile(m_FileDirectory);
        loadSubDirectory(m_FileDirectory);
        if (m_SourceFileList == null && getChildSet() == null)
            return true;
        // A node whose file list was never created counts as empty, whether or not it has
        // subdirectories.
        if (m_SourceFileList == null) {
            return true;
        }
        if (m_SourceFileList.isEmpty() && getChildSet().isEmpty())
            return true;
        return false;
    }

    public SourcePackageInterface createSubPackage(String aPackage) {
        // When this node's directory object is a file, the new folder is made beside it.
        if (!getFileObject().isDirectory())
            new File(getFileObject().getParentFile(), aPackage).mkdir();
        else
            new File(getFileObject(), aPackage).mkdir();
        try {
            // The node is built and registered whatever mkdir returned. Null comes back only if
            // the constructor throws.
            SysResourceDirectoryNode objNewPackage = new SysResourceDirectoryNode(
                    (SysResourceDirectoryNode) getRootNode(), this, aPackage,
                    m_SourceaFilter);
            addChild(objNewPackage.getPackageName(), objNewPackage);
            return objNewPackage;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public void removeSubPaclage(String aPackage) {
        // The key is the child's full package name, as stored by loadSubDirectory.
        if (getChild(aPackage) != null) {
            ((SysResourceDirectoryNode) getChild(aPackage)).getFileObject()
                    .delete();
            removeChild(aPackage);
        }
    }

    public SourceFileInterface createFile(String aFileName) {
        File objFile = null;
        // The file goes beside this node's object when that object is not a directory, matching
        // how SysResourceFileNode resolves its path.
        if (!getFileObject().isDirectory())
            objFile = new File(getFileObject().getParentFile(), aFileName);
        else
            objFile = new File(getFileObject(), aFileName);
        try {
            // FileOutputStream truncates an existing file, so the new file, or any file already
            // there with that name, holds only this XML declaration.
            FileOutputStream objOut = new FileOutputStream(objFile);
            objOut
                    .write("<?xml version=\"1.0\" encoding=\"GB2312\"?>"
                            .getBytes());
            objOut.flush();
            objOut.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        SysResourceFileNode objNewFile = new SysResourceFileNode(
                (SysResourceDirectoryNode) getRootNode(), this, aFileName);
        // The entry goes straight into the map, so callers see it without a reload.
        if (m_SourceFileList == null)
            m_SourceFileList = new TreeMap();
        m_SourceFileList.put(objNewFile.getName().toUpperCase(), objNewFile);
        return objNewFile;
    }

    public void removeSource(String aSourceName) {
        // The lookup ignores case. The file list must have been loaded or created first, since the
        // map is read directly.
        if (m_SourceFileList.get(aSourceName.toUpperCase()) != null) {
            ((SysResourceFileNode) m_SourceFileList.get(aSourceName
                    .toUpperCase())).getFileObject().delete();
            m_SourceFileList.remove(aSourceName.toUpperCase());
        }
    }

    public String toString() {
        if (getName() == null) {
            return "Root";
        } else
            return getName();
    }

    public SysResourceDirectoryNode getParentPackage() {
        // The root node is its own parent, so on the root this returns the root.
        if (getParentNode() != null)
            return (SysResourceDirectoryNode) getParentNode();
        else
            return null;
    }
}
