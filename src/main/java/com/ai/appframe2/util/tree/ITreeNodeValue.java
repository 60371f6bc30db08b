package com.ai.appframe2.util.tree;

/**
 * A node of a common tree as a children method returns it.
 */
public interface ITreeNodeValue {
	public String getNodeId();
	public void setNodeId(String nodeId);
	public String getNodeName();
	public void setNodeName(String nodeName);
	public String getWebUrl();
	public void setWebUrl(String webUrl);
	/**
	 * The node type of this node's children, as passed to ICommonTreeService.getTreeNodeMethod.
	 */
	public String getChildNodeType();
	public void setChildNodeType(String childNodeType);
	public String getChildNodeParam();
	public void setChildNodeParam(String childNodeParam);
	/**
	 * The picture URLs are read-only here; only implementations can set them.
	 */
	public String getLeafPicUrl();
	public String getOpenPicUrl();
	public String getClosePicUrl();
}
