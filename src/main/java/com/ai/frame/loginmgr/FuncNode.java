/*
 * Wraps one MenuNodeInterface as a tree node with ordered children and renders the subtree as
 * nested menu XML. addChild keeps the children sorted by order sequence. toXmlString walks the
 * tree depth-first, writing a node's attributes, then its args element, then each child in order.
 */
package com.ai.frame.loginmgr;

import com.ai.appframe2.common.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class FuncNode implements Serializable{
	public static final long ROOT_FUNC_ID=1;
	/**
	 * The buffer is a field that is reset at the start of each toXmlString call.
	 */
	private StringBuffer strBuff=new StringBuffer();
	private MenuNodeInterface menuNode;
	/**
	 * Holds FuncNode children in ascending getOrderSeq order; addChild is the only method in the
	 * class that adds to it.
	 */
	List childArray=new ArrayList();

	public FuncNode(MenuNodeInterface nNode) throws Exception{
		menuNode=nNode;
	}

	/**
	 * 添加子节点
	 * @param pChildNode 子节点
	 */
	public void addChild(FuncNode pChildNode){
		if (childArray.isEmpty()){
			childArray.add(pChildNode);
		}
		else{
			// The child goes before the first existing child with a strictly greater order, so
			// equal orders keep their arrival order. With orders [1,3,5], adding 3 passes 1 and 3
			// and lands before 5, giving [1,3,3,5]. A child not below the last one is appended
			// without scanning.
			if (pChildNode.menuNode.getOrderSeq()<((FuncNode)childArray.get(childArray.size()-1)).menuNode.getOrderSeq()){
				for(int i=0;i<childArray.size();i++){
					if (pChildNode.menuNode.getOrderSeq()<((FuncNode)childArray.get(i)).menuNode.getOrderSeq()){
						childArray.add(i,pChildNode);
						return;
					}
				}
			}
			else{
				childArray.add(pChildNode);
			}
		}
	}

	/**
	 * 得到父节点ID
	 * @return 父节点ID
	 */
	public long getParentId(){
		return menuNode.getParentId();
	}

	/**
	 * 得到菜单ID
	 * @return 菜单ID值
	 */
	public long getMenuID(){
		return menuNode.getId();
	}

	// --------------------过程方法----------------------//
	/**
	 * 利用树的左树根遍历思想输出XML字符串,
	 * @return xml流
	 */
	public String toXmlString(){
		// Caption, image, URL and argument values are XML escaped.
		strBuff.setLength(0);
		// Each node clears and fills its own buffer, so the recursive child calls do not disturb
		// the parent's partial output.
		strBuff.append("<menu id1=\"" + menuNode.getId() + "\"" +
		" caption=\"" + escapeXml(menuNode.getCaption()) + "\"" +
		" img=\"" + escapeXml(menuNode.getImg()) + "\"" +
		" url=\"" + escapeXml(menuNode.getUrl()) + "\">");

		strBuff.append(getArgXmlString());

		for (int i = 0; i < childArray.size(); i++){
			String tmpStr=((FuncNode)childArray.get(i)).toXmlString();
			strBuff.append(tmpStr);
		}
		strBuff.append("</menu>");
		return strBuff.toString();
	}

	/**
	 * 组织成如下的XML格式
	 * <args>
	 *   <p n="a">1000</p>
	 *   <p n="b">2000</p>
	 *  </args>
	 * @return
	 */
	private String getArgXmlString(){
		StringBuffer argBuffer = new StringBuffer();
		String argName="";
		String argValue="";
		String tmpStr="";

		if ((menuNode.getArgs()==null) || (menuNode.getArgs()=="")){
			return "";
		}

		// Args are a ';'-separated list of name=value pairs, so "a=1000;b=2000" yields two p
		// elements. A segment whose first '=' is missing or at index 0 is skipped. The value keeps
		// any later '=', so "a=b=c" gives name a and value b=c.
		if (menuNode.getArgs().indexOf("=")>0){
			argBuffer.append("<args>");
			StringTokenizer token=new StringTokenizer(menuNode.getArgs(),";");
			while(token.hasMoreElements()){
				tmpStr=(String)token.nextElement();
				if (tmpStr.indexOf("=") >0){
					argName=tmpStr.substring(0,(tmpStr.indexOf("=")));
					argValue=tmpStr.substring((tmpStr.indexOf("=") +1),tmpStr.length());

					argBuffer.append("<p n=\"" + escapeXml(argName) + "\">");
					argBuffer.append(escapeXml(argValue));
					argBuffer.append("</p>\n");
				}
			}
			argBuffer.append("</args>\n");

			return argBuffer.toString();
		}
		else{
			return "";
		}
	}

	private static String escapeXml(Object value){
		// String.valueOf turns a null caption, image or URL into the text "null" before
		// Util.checkAndTransStr converts it.
		return Util.checkAndTransStr(String.valueOf(value));
	}
}
