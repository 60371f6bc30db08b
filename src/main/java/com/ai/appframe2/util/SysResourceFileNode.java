/*
 * Represents one configuration file inside a SysResourceDirectoryNode package. It resolves the
 * file on disk from the parent's directory and builds a dotted full name from the parent's package
 * name. The directory node stores these nodes in its file map and uses the full name as the key in
 * getAllFileList.
 */
package com.ai.appframe2.util;

import com.ai.appframe2.common.mutablenode.AbstractNode;

import java.io.File;
import java.net.URL;

public class SysResourceFileNode extends AbstractNode implements SourceFileInterface {
	/**
	 * 该节点对应的文件对象
	 */
	private File m_File = null;

	public SysResourceFileNode(SysResourceDirectoryNode aRoot,
			SysResourceDirectoryNode aParent, String aName) {
		super(aRoot, aParent, aName);
		// When the parent's object is a file rather than a folder, this file is resolved beside
		// it.
		if (!aParent.getFileObject().isDirectory())
			m_File = new File(aParent.getFileObject().getParentFile(), aName);
		else
			m_File = new File(aParent.getFileObject(), aName);
		// With parent package "com.ai" and name "Order.bo", the full name is "com.ai.Order.bo".
		// Under a parent with no package name, the full name is just the file name and the package
		// name stays null.
		if (aParent.getPackageName() != null) {
			m_FileName = aParent.getPackageName() + "." + aName;
			m_PackageName = aParent.getPackageName();
		} else
			m_FileName = aName;
		buildTree(this);
	}

	/**
	 * 文件名
	 */
	private String m_FileName = null;

	/**
	 * 该节点对应的资源文件（非目录时）
	 */
	private File m_ResourceFile = null;

	/**
	 * 该文件对应的包名
	 */
	private String m_PackageName = null;

	/**
	 * @return 文件所对应的包名
	 */
	public String getPackageName() {
		return m_PackageName;
	}

	public SourcePackageInterface getParentPackage() {
		if (getParentNode() != null)
			return (SourcePackageInterface) getParentNode();
		else
			return null;
	}

	/**
	 * @return 该节点对应的文件对象
	 */
	public File getFileObject() {
		return m_File;
	}

	/**
	 * @return 文件名
	 */
	public String getFileName() {
		return getName();
	}

	/**
	 * @return 文件全名(带包名)
	 */
	public String getFileFullName() {
		return m_FileName;
	}

	/**
	 * @return 不带后缀的文件名
	 */
	public String getFileNameWithoutExten() {
		// Strips after the last dot of the full name, so "com.ai.Order.bo" gives "com.ai.Order". A
		// name with no dot makes substring throw StringIndexOutOfBoundsException.
		return (m_FileName.substring(0, m_FileName.lastIndexOf(".")));
	}

	/**
	 * @return URL对象
	 */
	public URL toURL() {
		try {
			return m_File.toURL();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null means the conversion failed, and the exception has already been printed.
		return null;
	}

	/**
	 * 构造树形结构
	 */
	public void buildTree(SysResourceFileNode aNode) {
		File objFile = aNode.getFileObject();
		// Reads the given node's file but sets this instance's field. Nothing is stored when the
		// path is a directory.
		if (!objFile.isDirectory())
			m_ResourceFile = objFile;
	}

	public String toString() {
		return getName();
	}
}
