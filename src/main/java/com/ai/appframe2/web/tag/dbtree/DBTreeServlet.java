/*
 * Answers tree-widget requests as XML, either by clearing cached tree references or by rendering
 * the child nodes of one parent node. doGet rebuilds the parent node from request parameters. It
 * then finds the tree, either built from the request or looked up in DBTreeNewInterfaceManager by
 * the pk parameter, and has that tree write child markup into a CDATA section. A FLAG element
 * tells the client whether the call gave SUCCESS, ERROR_USER, ERROR_SYSTEM or N, where N means no
 * tree was found.
 */
package com.ai.appframe2.web.tag.dbtree;

import com.ai.appframe2.util.locale.AppframeLocaleFactory;
import com.ai.appframe2.web.HttpUtil;
import com.ai.appframe2.web.WebClassLoader;
import com.ai.appframe2.web.tag.AITagException;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DBTreeServlet extends HttpServlet {

	private static transient Log log = LogFactory.getLog(DBTreeServlet.class);
	
	public DBTreeServlet() {
		
	}

	/* （非 Javadoc）
	 * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// POST is handled exactly like GET, so both verbs accept the same parameters.
		doGet(request, response);
	}

	/* （非 Javadoc）
	 * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// 取得action参数
		String action = request.getParameter("action");
		//如果action为clearobj，则表示清除树的引用
		if(action!=null&&action.equalsIgnoreCase("clearobj")){
			// A clearobj request returns here, before any content type is set, so its response
			// body stays empty.
			this.clearDBTreePK(request);
			return;
		}
		// The content type has to be set before getWriter is called further down, or it is not
		// applied.
		response.setContentType(HttpUtil.getXmlContentType());
		// spli出得到上一层节点pid和其begin的层级level
		String parentNodeId = null;
		String parentVal = null;
		String parentText = null;
		String parentUserObj = null;
		String parentFoldOpenPicUrl = null;
		String parentFoldClosePicUrl = null;
		String parentLeafPicUrl = null;
		boolean parentCheckSts = false;
		String parentIsLastNode = null;
		int parentLevel = -1;
		int getdeep=1;
		try {
			parentNodeId = HttpUtil.getParameter(request, "parentnodeid");
			parentVal = HttpUtil.getParameter(request, "parentval");
			parentUserObj = HttpUtil.getParameter(request, "parentuserobj");
			// A missing or non-numeric parentlevel makes parseInt throw, and the catch below turns
			// that into an IOException.
			parentLevel = Integer.parseInt(HttpUtil.getParameter(request, "parentlevel"));
			parentText =HttpUtil.getParameter(request, "parenttext");
			parentFoldOpenPicUrl =HttpUtil.getParameter(request, "parentfoldopenpic");
			parentFoldClosePicUrl = HttpUtil.getParameter(request, "parentfoldclosepic");
			parentLeafPicUrl =HttpUtil.getParameter(request, "parentleafpic");
			parentIsLastNode = HttpUtil.getParameter(request, "parentislastnode");
			if (HttpUtil.getParameter(request, "getdeep")!=null){
				try{
					// A getdeep value that is not a number is logged and falls back to the default
					// depth of 1.
					getdeep=Integer.parseInt(HttpUtil.getParameter(request, "getdeep"));
				}catch (NumberFormatException ex2){
					getdeep=1;
                    log.error("[DBTreeNew]Get the tree node level error。parentNodeId=" + parentNodeId+",ex:"+ex2);
				}
			} 
			 
			// Only a case-insensitive "true" marks the parent as checked; any other value, or no
			// value, leaves it unchecked.
			if (HttpUtil.getParameter(request, "parentchecksts")!=null&&HttpUtil.getParameter(request, "parentchecksts").equalsIgnoreCase("true")){
				parentCheckSts = true;
			}
		}
		catch (Exception ex) {
			// Only the exception message is carried into the IOException; the original stack trace
			// is dropped.
			throw new IOException(ex.getMessage());
		}
		String isUseLocalCache = request.getParameter("isUseLocalCache");
		DBTreeNewInterface tree = null;
		// With isUseLocalCache=true the tree is rebuilt from request parameters; otherwise the
		// numeric pk parameter selects a cached tree, and a missing or non-numeric pk throws
		// NumberFormatException.
		if("true".equalsIgnoreCase(isUseLocalCache)){
			//从Request中获取DBTree参数
			tree = getDBTreeFromRequest(request);
		}else{
			// 从treemap中取出具体的tree(根据session对应)
			long pk = Long.parseLong(request.getParameter("pk"));
			tree = DBTreeNewInterfaceManager.findDBTreeInterface(pk);
		}
		// 形成返回的内容
		Writer writer = response.getWriter();
		// 指定xml文件的编码
		writer.write("<?xml version ='1.0' encoding = 'GB2312'?>\n\n");
		// A null tree, whether the lookup found nothing or the request-built tree failed, gives
		// FLAG N with a localized reminder message.
		if (tree == null) {
			String remindMsg=AppframeLocaleFactory.getResource("com.ai.appframe2.web.tag.remind_info");
			writer.write("<DBTreeData>");
			writer.write("<FLAG>N</FLAG>");
			writer.write("<Data><![CDATA[");
			writer.write(remindMsg+ "..........");
			writer.write("]]></Data>");		
			writer.write("</DBTreeData>");
		} else {
			// Only the getchild action writes a body; any other action with a tree found returns
			// just the XML declaration.
			if ("getchild".equalsIgnoreCase(action)) {
				writer.write("<DBTreeData>");
				writer.write("<DATA><![CDATA[");
				try {
					//生成当前父节点对象
					AIDBTreeNode parentNode = new AIDBTreeNode();
					parentNode.setTreeNodeId(parentNodeId);
					parentNode.setLevel(parentLevel);
                    parentNode.setValue(parentVal);
                    parentNode.setLabel(parentText);
					parentNode.setChecked(parentCheckSts);  
					parentNode.setUserObj(parentUserObj);
					parentNode.setFoldOpenPicUrl(parentFoldOpenPicUrl);
					parentNode.setFoldClosePicUrl(parentFoldClosePicUrl);
					parentNode.setLeafPicUrl(parentLeafPicUrl);
					//获取父节点的根到自身节点是否为末节点的HashMap
					HashMap pAllParentLastNodeHashMap = new HashMap();
					// StringUtils.split treats each character of "|||" as a separator and merges
					// adjacent ones, so "false|||true" gives ["false","true"]. The map then holds
					// {0:"false",1:"true"}, one entry per level from the root down to the parent.
					String[] isParentLastNodes = StringUtils.split(parentIsLastNode,"|||");
					for (int i=0;i < isParentLastNodes.length;i++){
						pAllParentLastNodeHashMap.put(new Integer(i),isParentLastNodes[i]);
					}
					// The last flag belongs to the parent itself; new Boolean(String) is true only
					// for a case-insensitive "true", so in the example the parent is the last
					// node.
					parentNode.setLastNode(new Boolean(isParentLastNodes[isParentLastNodes.length-1]));
					//如果有子节点再获取子节点
					tree.getDBTreeChildHtml(request, writer, parentNode,pAllParentLastNodeHashMap,getdeep);
					writer.write("]]></DATA>");
					writer.write("<FLAG>");
					writer.write("SUCCESS");
					writer.write("</FLAG>");
					writer.write("</DBTreeData>");
				} catch (AITagException e) {
					try{
						// Output the tree wrote before it threw stays in front of the error XML
						// inside the same CDATA section.
						writer.write(e.toXmlString());
						writer.write("]]></DATA>");
						writer.write("<FLAG>");
						writer.write("ERROR_USER");
						writer.write("</FLAG>");
						writer.write("</DBTreeData>");
					}catch(Exception ex){
						log.error("An error occured when customizing error information.ex:"+ (ex.getCause() == null ? ex.getMessage() : ex.getCause().getMessage()));
					}
				} catch (Exception ex1) {
					// The cause's message is shown when there is a cause, otherwise the
					// exception's own message.
					writer.write(ex1.getCause() == null ? ex1.getMessage() : ex1.getCause().getMessage());
					writer.write("]]></DATA>");
					writer.write("<FLAG>ERROR_SYSTEM</FLAG>");
					writer.write("</DBTreeData>");
					log.error("Build html content of subnode error.parentNodeId=" + parentNodeId + ",parentVal=" + parentVal + ",isGetAll=" + getdeep+",ex:"+ex1.getMessage(),ex1);
				}
			}
		}
	}
	
	/**
	 * Parses semicolon-separated pks and clears each one for the current session id; for example
	 * "12;;34;" clears 12 and 34. Empty entries are skipped, and a non-numeric entry throws
	 * NumberFormatException.
	 */
	private void clearDBTreePK(HttpServletRequest request) {
		String pksValue = request.getParameter("pks");
		if(pksValue == null || pksValue.equals("")){
			return;
		}
		String pks[] = pksValue.split(";");
		for(int i = 0; i < pks.length; i++){
			if(pks[i].equals("")){
				continue;
			}
			Long PK = new Long(pks[i]);
			// 清除相关缓存
			DBTreeNewInterfaceManager.clearSingleObj(request.getSession().getId(), PK);
		}
	}
	
	//从Request中获取DBTree参数
	private DBTreeNewInterface getDBTreeFromRequest(HttpServletRequest request){
		// Builds a DBTreeNewImpl from the request and attaches a data model created by its
		// no-argument constructor. Any failure is logged and gives null, which doGet reports as
		// FLAG N.
		try{
			DBTreeNewImpl impl = new DBTreeNewImpl(request);
			
			String dataModel=HttpUtil.getParameter(request,"dataModel","UTF8");
			Class dataModelClass=WebClassLoader.loadClass(dataModel);
			// The type is checked before newInstance, so a class that is not a
			// DBTreeNewDataModelInterface is rejected and never instantiated.
			if(dataModelClass == null || !DBTreeNewDataModelInterface.class.isAssignableFrom(dataModelClass)){
				throw new IllegalArgumentException("dataModel is not a DBTreeNewDataModelInterface: " + dataModel);
			}
			DBTreeNewDataModelInterface modelImpl=(DBTreeNewDataModelInterface) dataModelClass.newInstance();
			//设置dataModel
			impl.setDataModel(modelImpl);
			//设置treeid
			impl.setTreeid(HttpUtil.getParameter(request,"treeid","UTF8"));			
			//设置isMultiselect
			impl.setMultiselect(HttpUtil.getParameter(request,"isMultiSelect","UTF8"));
			//是否带线
			String isHaveLine = HttpUtil.getParameter(request,"isHaveLine","UTF8");
			// The line flag is turned on only for "true"; any other value leaves the impl's
			// default in place.
			if("true".equalsIgnoreCase(isHaveLine)){
				impl.setIsHaveLine(true);
			}
			
			return impl;
		}catch(Exception ex){
			log.error("Failed to get dbtree object from request：", ex);			
		}
		return null;
	}

}
