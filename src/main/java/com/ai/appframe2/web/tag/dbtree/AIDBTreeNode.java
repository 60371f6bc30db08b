package com.ai.appframe2.web.tag.dbtree;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Description:网页HTML对象生成类使用的树节点类</p>
 */

public class AIDBTreeNode implements AIDBTreeNodeInterface
{
    /** 标识树的ID*/
    private String treeNodeId = "";
    /** 标识父树的ID*/
    private String parentNodeId = "";
    /** 标识树的层次*/
    private int level = -1;
    /** 标识树是否是叶子树的变量*/    
    private boolean isLeaf = false;
    /** 标识树是否被选中的变量*/
    private boolean isChecked = false;
    /** 判断是否为当前树的最后一节点的变量*/   
    private boolean isLastNode = false;
    /** 节点的值*/
    private String value = "";
    /** 节点的标签文字 */
    private String labelText = "";
    /** 节点的用户对象*/
    private String userObj = "";
    /** 节点子节点的列表*/
    private List childrenNode = new ArrayList();
    /** 树的展开图片路径*/     
    private String foldOpenPicUrl = null;
    /** 树的关闭图片路径*/
    private String foldClosePicUrl  = null;
    /** 叶子树的图片路径*/
    private String leafPicUrl = null;

    /**
     * 缺省构造函数
     */
    public AIDBTreeNode()
    {
    }

    /**
     * 构造函数
     * @param pVal 树节点的值
     * @param pText 树节点的标签文字
     * @param pUserObj 树节点的用户对象
     */
    public AIDBTreeNode(String pVal, String pText, String pUserObj)
    {
        // Null arguments become "" here, but the setters store null as given.
        value = (pVal == null) ? "" : pVal;
        labelText = (pText == null) ? "" : pText;
        userObj = (pUserObj == null) ? "" : pUserObj;
    }

    /**
     * <p>获得树节点的ID</P>
     * @return 树节点的ID
     */
    public String getTreeNodeId()
    {
        return treeNodeId;
    }

    /**
     * <p>设置树节点ID
     * @param treeNodeId 树节点ID标识
     *
     */
    public void setTreeNodeId(String treeNodeId)
    {
        this.treeNodeId = treeNodeId;
    }

    /**
     * <p>返回树节点是否为叶子节点</P>
     * @return 是否为叶子节点
     *
     */
    public boolean isLeaf()
    {
        return isLeaf;
    }

    /**
     * <p>设置树节点的叶子节点标识
     * @param flag 树节点是否叶子的标识
     */
    public void setLeaf(boolean flag)
    {
        isLeaf = flag;
    }

    /**
     * <p>判断树的是否被选中
     * @return 树节点是否被选中标识
     */
    public boolean isChecked()
    {
        return isChecked;
    }

    /**
     * <p>设置树的是否被选中
     * @param checked 树节点是否被选中标识
     */
    public void setChecked(boolean checked)
    {
        isChecked = checked;
    }

    /**
     * <p>获取树节点的值
     * @return 树节点的值
     */
    public String getValue()
    {
        return value;
    }


    /**
     * <p>获取树节点的标签文字</P>
     * @return 树节点的标签文字
     *
     */
    public String getLabel()
    {
        return labelText;
    }

    /**
     * <p>获取树节点的用户对象
     * @return 树节点的用户对象
     *
     */
    public String getUserObj()
    {
        return userObj;
    }

    /**
     * <p>获取子节点列表
     * @return 子节点列表
     * @throws Exception
     *
     */
    public List getChildren() throws Exception
    {
        // The live list is returned, so changes made by the caller alter this node's children.
        return childrenNode;
    }

    /**
     * <p>add a child</P>
     * @param treeNode 树节点
     * @throws Exception
     *
     */
    public void addChild(AIDBTreeNodeInterface treeNode) throws Exception
    {
        // The child takes this node's id at the moment it is added, so set the id first. Later id
        // changes do not reach existing children, and adding the same node twice is not checked.
        treeNode.setParentNodeId(this.getTreeNodeId());
        childrenNode.add(treeNode);
    }

    /**
     * <p>设置树节点的标签文字</P>
     * @param label
     *
     */
    public void setLabel(String label)
    {
        labelText = label;
    }

    /**
     * <p>设置树节点的用户对象</P>
     * @param userObj
     *
     */
    public void setUserObj(String userObj)
    {
        this.userObj = userObj;

    }

    /**
     * <p>设置树节点的值</P>
     * @param value
     *
     */
    public void setValue(String value)
    {
        this.value = value;
    }

    /**
     * <p>获取树的层次
     */
    public int getLevel()
    {
        // Stays -1 until setLevel is called.
        return level;
    }

    /**
     * <p>设置树的层次
     * @param level 树的层次
     */
    public void setLevel(int level)
    {
        this.level = level;
    }

    /**
     * <p>获取父节点ID
     * @return
     *
     */
    public String getParentNodeId()
    {
        return parentNodeId;
    }

    /**
     * <p>设置父节点ID
     * @param parentNodeId
     */
    public void setParentNodeId(String parentNodeId)
    {
        this.parentNodeId = parentNodeId;
    }

    /**
     * <p>获取树的当展开效果图片路径
     * @return 树的展开效果图片路径
     *
     */
    public String getFoldOpenPicUrl()
    {
        // Picture paths default to null, unlike the string fields, which default to "".
        return this.foldOpenPicUrl;
    }

    /**
     * <p>获取树的关闭图片路径
     * @return 树的关闭图片路径
     *
     */
    public String getFoldClosePicUrl()
    {
        return this.foldClosePicUrl;
    }


    /**
     * <p>获取树的叶子节点的图片路径
     * @return 树的叶子节点的图片路径
     */
    public String getLeafPicUrl()
    {
        return this.leafPicUrl;
    }

    /**
     * <p>设置树节点的关闭效果图片路径
     * @param foldClosePicUrl 树节点的关闭效果图片路径
     */
    public void setFoldClosePicUrl(String foldClosePicUrl)
    {
        this.foldClosePicUrl = foldClosePicUrl;
    }

    /**
     * <p>设置树节点的展开效果图片路径
     * @param foldOpenPicUrl 树节点的展开效果图片路径
     *
     */
    public void setFoldOpenPicUrl(String foldOpenPicUrl)
    {
        this.foldOpenPicUrl = foldOpenPicUrl;
    }

    /**
     * <p>设置树节点的叶子节点图片路径
     * @param leafPicUrl 树节点的叶子节点图片路径
     *
     */
    public void setLeafPicUrl(String leafPicUrl)
    {
        this.leafPicUrl = leafPicUrl;
    }

    /**
     * <p>判断树节点是否为当前树的最后一节点的标识
     */
    public boolean isLastNode()
    {
        // Not derived from position among siblings. It stays false unless the caller sets it.
        return isLastNode;
    }

    /**
     * <p>设置树节点是否为当前树的最后一节点的标识
     * @param pIsLastNode 树节点的位置标识
     *
     */
    public void setLastNode(boolean pIsLastNode)
    {
        this.isLastNode = pIsLastNode;
    }
 
}
