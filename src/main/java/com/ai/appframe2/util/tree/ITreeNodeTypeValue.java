package com.ai.appframe2.util.tree;

/**
 * A node type of a common tree: the service id and the method (taking a HashMap, returning
 * ITreeNodeValue[]) that give the children of its nodes.
 */
public interface ITreeNodeTypeValue {
	/**
	 * Together with the method name, this names the call that lists a node's children.
	 */
	public String getServiceId();

	public String getMethodName();
}
