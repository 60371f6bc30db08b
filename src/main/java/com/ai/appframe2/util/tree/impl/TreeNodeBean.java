/*
 * Plain mutable holder for one node of a common tree, implementing ITreeNodeValue. The interface
 * exposes only getters for the three picture URLs, so their setters are reachable only through
 * this class.
 */
package com.ai.appframe2.util.tree.impl;

import com.ai.appframe2.util.tree.ITreeNodeValue;

/**
 * A node of a common tree.
 */
public class TreeNodeBean implements ITreeNodeValue {
	private String nodeId;
	private String nodeName;
	private String webUrl;
	/**
	 * Node type of this node's children, the key a node-type service maps to the service and
	 * method that list them.
	 */
	private String childNodeType;
	private String childNodeParam;
	/**
	 * Picture URLs for a leaf and for an open or closed branch; like every field here, they stay
	 * null until set.
	 */
	private String leafPicUrl;
	private String openPicUrl;
	private String closePicUrl;

	public String getNodeId() { return nodeId; }
	public void setNodeId(String nodeId) { this.nodeId = nodeId; }
	public String getNodeName() { return nodeName; }
	public void setNodeName(String nodeName) { this.nodeName = nodeName; }
	public String getWebUrl() { return webUrl; }
	public void setWebUrl(String webUrl) { this.webUrl = webUrl; }
	public String getChildNodeType() { return childNodeType; }
	public void setChildNodeType(String childNodeType) { this.childNodeType = childNodeType; }
	public String getChildNodeParam() { return childNodeParam; }
	public void setChildNodeParam(String childNodeParam) { this.childNodeParam = childNodeParam; }
	public String getLeafPicUrl() { return leafPicUrl; }
	public void setLeafPicUrl(String leafPicUrl) { this.leafPicUrl = leafPicUrl; }
	public String getOpenPicUrl() { return openPicUrl; }
	public void setOpenPicUrl(String openPicUrl) { this.openPicUrl = openPicUrl; }
	public String getClosePicUrl() { return closePicUrl; }
	public void setClosePicUrl(String closePicUrl) { this.closePicUrl = closePicUrl; }
}
