/*
 * Identity, place, display data, flags and children of one tree node. DBTreeNewImpl overwrites the
 * id, level and last-node flag of every node it writes, so a model's own values for those three do
 * not reach the page.
 */
package com.ai.appframe2.web.tag.dbtree;

import java.util.List;

/**
 * A node of an ai:dbtreenew tree, as the data models fill it and DBTreeNewImpl draws it.
 */
public interface AIDBTreeNodeInterface {
	/**
	 * DBTreeNewImpl sets this to the parent id, then "_", then the child index. For example, tree
	 * t gives the root t_0 and its third child t_0_2.
	 */
	public String getTreeNodeId();
	public void setTreeNodeId(String treeNodeId);
	public boolean isLeaf();
	public void setLeaf(boolean flag);
	public boolean isChecked();
	public void setChecked(boolean checked);
	public String getValue();
	public void setValue(String value);
	public String getLabel();
	public void setLabel(String label);
	public String getUserObj();
	public void setUserObj(String userObj);
	public List getChildren() throws Exception;
	public void addChild(AIDBTreeNodeInterface treeNode) throws Exception;
	public int getLevel();
	public void setLevel(int level);
	public String getParentNodeId();
	public void setParentNodeId(String parentNodeId);
	public String getFoldOpenPicUrl();
	public void setFoldOpenPicUrl(String foldOpenPicUrl);
	public String getFoldClosePicUrl();
	public void setFoldClosePicUrl(String foldClosePicUrl);
	public String getLeafPicUrl();
	public void setLeafPicUrl(String leafPicUrl);
	public boolean isLastNode();
	public void setLastNode(boolean pIsLastNode);
}
