package com.ai.appframe2.util.tree;

/**
 * The service that tells CommonTreeModel, for a node type, which service and method give its children.
 */
public interface ICommonTreeService {
	/**
	 * May return null for a node type it has no entry for.
	 */
	public ITreeNodeTypeValue getTreeNodeMethod(String nodeType) throws Exception;
}
