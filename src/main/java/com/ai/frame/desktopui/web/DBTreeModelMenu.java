/*
 * Supplies a lazily expanded menu tree to the framework's database tree tag. The root is fixed
 * with value "1", and each call to getChildren adds one level: the current user's menu entries
 * whose parent id equals the expanded node's value. Nodes with a non-empty URL become leaves and
 * the rest can be expanded further. A checked parent passes its checked state to the children it
 * gets.
 */
package com.ai.frame.desktopui.web;

import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.privilege.UserManager;
import com.ai.appframe2.privilege.UserManagerFactory;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;
import com.ai.appframe2.web.tag.dbtree.AIDBTreeNode;
import com.ai.appframe2.web.tag.dbtree.AIDBTreeNodeInterface;
import com.ai.appframe2.web.tag.dbtree.DBTreeNewDataModelInterface;
import com.ai.frame.loginmgr.MenuNodeInterface;

import java.util.List;

import javax.servlet.ServletRequest;

public class DBTreeModelMenu implements DBTreeNewDataModelInterface {

	/* (non-Javadoc)
	 * @see com.ai.appframe2.web.tag.dbtree.DBTreeNewDataModelInterface#getChildren(com.ai.appframe2.web.tag.dbtree.AIDBTreeNodeInterface, int)
	 */
	public void getChildren(AIDBTreeNodeInterface pParentNode, int getChildDeep) throws Exception {
		// Leaves never expand, so no menu query is made for them.
		if(pParentNode.isLeaf())return;
		UserManager userManager =UserManagerFactory.getUserManager();
		
		 // The user's whole "H" menu list is fetched on each expansion and filtered in memory;
		 // getChildDeep is not used, so only direct children are added.
		 List list = userManager.getUserMenuNodeList(SessionManager.getUser().getCode(),"H",SessionManager.getUser().getDomainId());
		
		for(int i=0; i<list.size(); i++) {
		  AIDBTreeNode node = new AIDBTreeNode();
	      MenuNodeInterface menuNode = (MenuNodeInterface)list.get(i);
		  // The parent value must parse as a long. With the root at "1", an entry with parentId 1
		  // becomes a top-level child.
		  if(menuNode.getParentId()==Long.parseLong(pParentNode.getValue())) {  //父节点下的菜单节点
			node.setValue(menuNode.getId()+"");
			node.setLabel(menuNode.getCaption());
			// Packs URL and image into one string, for example "a.jsp" and "x.gif" give
			// "a.jsp$_$x.gif"; a null URL appears as "null".
			node.setUserObj(menuNode.getUrl()+"$_$"+menuNode.getImg());
			if (menuNode.getUrl()!=null&&!"".equals(menuNode.getUrl())){
				node.setLeaf(true);//是否为子节点，是则true,不是则为false
			}
			else{
				node.setLeaf(false);
			}
			if (pParentNode.isChecked())
			{
				node.setChecked(true);
			}
			
			((AIDBTreeNode)pParentNode).addChild(node);
		  } 
		}
		
    }

    /* （非 Javadoc）
	* 取得根节点
	* @return AIDBTreeNodeInterface
	*/
       public AIDBTreeNodeInterface getRootNode(){
           AIDBTreeNode node = new AIDBTreeNode();
           node.setValue("1");
           node.setLabel(AppframeLocaleFactory.getResource("com.ai.frame.logo"));
           // The root's user object is "E" rather than the url$_$img form the children carry.
           node.setUserObj("E");
           return node;
       }

	/**
	 * Nothing is prepared from the request; every node comes from the session user at expansion
	 * time.
	 */
	public void init(ServletRequest request) throws Exception {
	}

}
