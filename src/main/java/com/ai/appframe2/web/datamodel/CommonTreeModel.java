/*
 * Builds a tree whose children are loaded on demand from services chosen by node type. init reads
 * the tree id, root data, parameters and node-type service from the request once. getRootNode
 * encodes the root as a user object of the form type$params#url, and getChildren decodes a
 * parent's user object. It asks the node-type service which service and method serve that type,
 * invokes that method reflectively with a HashMap, and encodes each returned child the same way.
 * paramMap passes web parameters from root-type nodes down to their descendants, keyed by the
 * first underscore-separated segment of each node value. When routing is on, child loading runs
 * between a push and a pop of center info.
 */
package com.ai.appframe2.web.datamodel;

import com.ai.appframe2.multicenter.CenterFactory;
import com.ai.appframe2.service.ServiceFactory;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;
import com.ai.appframe2.util.tree.ICommonTreeService;
import com.ai.appframe2.util.tree.ITreeNodeTypeValue;
import com.ai.appframe2.util.tree.ITreeNodeValue;
import com.ai.appframe2.web.HttpUtil;
import com.ai.appframe2.web.tag.dbtree.AIDBTreeNode;
import com.ai.appframe2.web.tag.dbtree.AIDBTreeNodeInterface;
import com.ai.appframe2.web.tag.dbtree.DBTreeNewDataModelInterface;

import java.lang.reflect.Method;
import java.util.HashMap;

import javax.servlet.ServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>Title: CommonTreeModel</p>
 * <p>Description: 该类为公共树状结构数据提供实现，n个不同的子节点的内容由该节点所
 * 对应的不同的服务和方法获取，其中统一调用的方法只能有一个HashMap参数，返回ITreeNodeValue数组。
 * </p>
 */
public class CommonTreeModel implements DBTreeNewDataModelInterface {
	
    /**
     * 日志
     */
    private static transient Log log = LogFactory.getLog(CommonTreeModel.class);

    /**
     * 默认的节点类型服务，用于根据节点类型获取子节点的服务和方法
     */
    public static String DEFAULT_TYPE_SERVICE = "com.ai.appframe.CommonTreeService";
    
    /**
     * URL分割符
     */
    public static String URL_SPLIT = "#";
    
    /**
     * 参数分割符
     */
    public static String PARAM_SPLIT = "$";
    
    /**
     * 树类型
     */
    public static String TREE_TYPE_ID = "tree_type_id";
    
    /**
     * 树根节点编号
     */
    public static String ROOT_ID = "root_id";
    
    /**
     * 树根节点名称
     */
    public static String ROOT_NAME = "root_name";
    
    /**
     * 树根节点URL地址
     */
    public static String ROOT_URL = "root_url";
    
    /**
     * 树根节点类型
     */
    public static String ROOT_NODE_TYPE = "root_node_type";
    
    /**
     * 页面传递的参数(替换模式)
     */
    public static String NODE_PARAM = "node_param";
    
    /**
     * web端传递的参数(追加模式)
     */
    public static String WEB_PARAM = "web_param";
    
    /**
     * 子节点集合服务实现类
     */
    public static String NODE_TYPE_SERVICE = "node_type_service";
    
    /**
     * 父节点编号
     */
    public static String PARENT_NODE_ID = "parent_node_id";
    
    /**
     * 父节点名称
     */
    public static String PARENT_NODE_NAME = "parent_node_name";
    
    /**
     * 树0级节点
     */
    private static String NODETYPE_ROOT = "1";
    
    /**
     * 子节点获取方法的参数类型
     */
    private static Class[] m_parameterTypes = new Class[1];
    static {
        // Child-producing methods are found with getMethod against this array, so they must
        // declare exactly one HashMap parameter.
        m_parameterTypes[0] = java.util.HashMap.class;
    }
    
    /**
     * 树类型
     */
    private String treeTypeId = null;
    
    /**
     * 树根节点编号
     */
    private String rootId = null;
    
    /**
     * 树根节点名称
     */
    private String rootName = null;
    
    /**
     * 树根节点URL地址
     */
    private String rootUrl = null;
    
    /**
     * 树根节点类型
     */
    private String rootNodeType = null;
    
    /**
     * 子节点集合服务实现类
     */
    private String nodeTypeService = null;
    
    /**
     * 页面传递的参数(替换模式)
     */
    private String nodeParam = null;
    
	/**
	 * web端传递的参数
	 */
	private String webParam = null;
	
	/**
	 * 子节点参数存储MAP，(第一个字符串为节点ID,第二字符串为web端传递参数，注意为链接参数如：A=1&B=2)
	 */
	private HashMap paramMap = null;
	
	private String centerType = null; //区分中心的key
	
	private String centerValue = null; //区分中心的值
	
	private boolean isRoute = false; //是否需要路由到哪个数据源/中心，如果是单中心此值为false
    
    /**
     * 初始化参数
     * @param req httpservletrequest
     * @throws Exception 所有异常
     */
    public void init(ServletRequest req) throws Exception {
        try {
        	// A non-null treeTypeId marks the model as initialized, so later calls keep the first
        	// request's parameters and do not re-read the request.
        	if (treeTypeId != null) {
        		return;
        	}
        	
        	/*
        	 * 如果是多中心的情况，则需要从request中获取中心类型及区分值
        	 */
        	if (CenterFactory.isMultCenter()) {
        		// Center keys are read only in multi-center mode, and routing needs both to be
        		// non-blank.
        		this.centerType = HttpUtil.getParameter(req,"CenterType");
        		this.centerValue = HttpUtil.getParameter(req,"CenterValue");
            	if (StringUtils.isNotBlank(centerType) 
            			&& StringUtils.isNotBlank(centerValue)) {
            		isRoute = true;
            	}
        	}

	        treeTypeId = HttpUtil.getParameter(req, TREE_TYPE_ID);
	        rootId = HttpUtil.getParameter(req, ROOT_ID);
	        rootName = HttpUtil.getParameter(req, ROOT_NAME);
	        rootUrl = HttpUtil.getParameter(req, ROOT_URL);
	        nodeParam = HttpUtil.getParameter(req, NODE_PARAM);
	        webParam = HttpUtil.getParameter(req, WEB_PARAM);
	        nodeTypeService = HttpUtil.getParameter(req, NODE_TYPE_SERVICE);
	        rootNodeType = HttpUtil.getParameter(req, ROOT_NODE_TYPE);
	        // Only the tree type and root id are mandatory; the other values fall back to defaults
	        // below.
	        if (StringUtils.isBlank(treeTypeId) 
	        		|| StringUtils.isBlank(rootId)) {
	            String msg = AppframeLocaleFactory.getResource("com.ai.appframe2.web.datamodel.page_param_error");
	            throw new Exception(msg + "！");
	        }
	        if (StringUtils.isBlank(nodeTypeService)) {
	        	nodeTypeService = DEFAULT_TYPE_SERVICE;
	        }
	        if (StringUtils.isBlank(rootNodeType)) {
	        	rootNodeType = NODETYPE_ROOT;
	        }
	        if (StringUtils.isBlank(nodeParam)) {
	        	nodeParam = "";
	        }
	        if (StringUtils.isBlank(webParam)) {
	        	webParam = "";
	        }
	        // The root's web parameters are the first paramMap entry, and they are later found
	        // through the root id prefix of descendant node values.
	        paramMap = new HashMap();
			paramMap.put(rootId, webParam);
        } catch(Exception ex) {
            log.error("Failed to obtain parameter：" + ex.getMessage(), ex);
            throw ex;
        }
    }
    
    /**
     * 获取树的根节点
     * @return 根节点，构建失败时返回null
     */
    public AIDBTreeNodeInterface getRootNode() {
    	try {
	    	AIDBTreeNode rootNode = new AIDBTreeNode();
	    	
	    	rootNode.setValue(rootId);
	    	rootNode.setLabel(rootName);
	    	
			// A blank URL is stored as the literal "null", which also overwrites the rootUrl
			// field.
			if (StringUtils.isBlank(rootUrl)) {
				rootUrl = "null";
			}
	    	// For example, root type "1" and URL "page.jsp?x=2" with web parameters "A=1" produce
	    	// "1$null#page.jsp?x=2&A=1". With no URL and no parameters the result is
	    	// "1$null#null".
	    	String url = rootNodeType + PARAM_SPLIT + "null" + URL_SPLIT + rootUrl;
			
			webParam = (String) paramMap.get(rootId);
			if (StringUtils.isNotBlank(webParam)) {
				if (rootUrl.indexOf("?") >= 0) {
					url += ("&" + webParam);
				} else {
					url += ("?" + webParam);
				}
			}
			
	    	rootNode.setUserObj(url);
	    	
	    	return rootNode;
    	} catch (Exception ex) {
    		log.error("Failed to build tree root node：" + ex.getMessage() , ex);
    		return null;
    	}
    }
    
    /**
     * 获取某一指定节点的所有子节点数据
     * @param pParentNode 父节点
     * @param pGetChildLevel 获取子节点的层级（未使用）
     * @throws Exception 所有异常
     */
    public void getChildren(AIDBTreeNodeInterface pParentNode, int pGetChildLevel) throws Exception {
		if (isRoute) {
			CenterFactory.pushCenterInfo(centerType, centerValue);
		}
		
		try {
	    	String parentNodeValue = pParentNode.getValue();
	    	// The id is the part after the last underscore, so "R1_5_9" gives "9". A value with no
	    	// underscore is used whole, because lastIndexOf returns -1 and the substring starts at
	    	// 0.
	    	String parentNodeId = parentNodeValue.substring(parentNodeValue.lastIndexOf("_") + 1);
	    	String parentNodeName = pParentNode.getLabel();
	
			// 节点传递的参数含有类型、参数和URL地址，通过PARAM_SPLIT分割符分割
			// 其中URL地址包含参数和地址，URL_SPLIT分割符分割
	    	String parent_userObj = pParentNode.getUserObj();
			
	    	// A parent without a user object gets no children; the finally block still pops center
	    	// info.
	    	if (StringUtils.isBlank(parent_userObj)) {
	    		return;
	    	}
	    	
	    	// StringUtils.split treats "$" as a separator character and drops empty tokens, so
	    	// "2$k=v#a.jsp" gives ["2", "k=v#a.jsp"].
	    	String[] objs = StringUtils.split(parent_userObj, PARAM_SPLIT);
			if (objs == null 
					|| objs.length == 0) {
				return;
			}
			String node_type = objs[0];
			// This exception, like all others here, is caught and logged below, so the caller only
			// sees a parent with no children.
			if ("null".equals(node_type)) {
	            String msg = AppframeLocaleFactory.getResource("com.ai.appframe2.web.datamodel.node_type_error");
	            throw new Exception(msg + "！");
			} else if ("0".equals(node_type)) {
				// Type "0" marks the parent as a leaf without calling any service.
				pParentNode.setLeaf(true);
				return;
			} else {
				// 根据节点TYPE从用户实现类中获取，执行方法
				ICommonTreeService commonService = (ICommonTreeService) ServiceFactory.getService(nodeTypeService);
				// The node-type service maps the type to the service id and method name that
				// produce its children.
				ITreeNodeTypeValue treeNodeTypeValue = commonService.getTreeNodeMethod(node_type);
				if (treeNodeTypeValue == null) {
		            String msg = AppframeLocaleFactory.getResource("com.ai.appframe2.web.datamodel.no_node_data", new String[] { node_type });
		            throw new Exception(msg);
				}
				String methodName = treeNodeTypeValue.getMethodName();
				// A type with no method name produces no children and is not marked as a leaf.
				if (StringUtils.isBlank(methodName)) {
					return;
				}
				
				// These four keys always reach the child method; the parent's own parameters and
				// nodeParam are added after them and can replace them.
				HashMap param = new HashMap();
				param.put(TREE_TYPE_ID, treeTypeId);
				param.put(ROOT_ID, rootId);
				param.put(PARENT_NODE_ID, parentNodeId);
				param.put(PARENT_NODE_NAME, parentNodeName);
				
				if (objs.length > 1) {
					// The parameter part comes before "#", and "null" means none. Pairs are split
					// on "&" and "=", and tokens without a value are skipped, so "k=v&m#a.jsp"
					// adds only k=v.
					String[] tmp1 = StringUtils.split(objs[1], URL_SPLIT);
					if ((tmp1 != null) 
							&& (tmp1.length > 0) 
							&& (!tmp1[0].equals("null"))) {
						String[] tmp2 = StringUtils.split(tmp1[0], "&");
						for (int i = 0; i < tmp2.length; i++) {
							String[] tmp3 = StringUtils.split(tmp2[i], "=");
							if (tmp3.length >= 2)
								param.put(tmp3[0], tmp3[1]);
						}
					}
				}
				
				// nodeParam pairs are added last, so they replace any parent parameter or base key
				// with the same name.
				if (StringUtils.isNotBlank(nodeParam)) {
					String[] tmp1 = StringUtils.split(nodeParam, "&");
					if ((tmp1 != null) && (tmp1.length > 0)) {
						for (int i = 0; i < tmp1.length; i++) {
							String[] tmp2 = StringUtils.split(tmp1[i], "=");
							if (tmp2.length >= 2)
								param.put(tmp2[0], tmp2[1]);
						}
					}
				}
				
				// 利用反射调用执行用户实现方法
		        Object service = ServiceFactory.getService(treeNodeTypeValue.getServiceId());
		        Method queryMethod = service.getClass().getMethod(methodName, m_parameterTypes);
		        Object[] parameterData = new Object[] {param };
		        // The result is cast to ITreeNodeValue[]; a null result fails at the loop and ends
		        // up in the log like any other error.
		        ITreeNodeValue[] resultData = (ITreeNodeValue[]) queryMethod.invoke(service, parameterData);
				for (int i = 0; i < resultData.length; i++) {
					AIDBTreeNode node = new AIDBTreeNode();
					String nodeType = resultData[i].getChildNodeType();
					// This local variable shadows the nodeParam field inside the loop; the field
					// itself is unchanged.
					String nodeParam = resultData[i].getChildNodeParam();
					String webUrl = resultData[i].getWebUrl();
					if (StringUtils.isBlank(webUrl)) {
						webUrl = "null";
					}
					// A child with no type becomes type "0" and is therefore created as a leaf.
					if (StringUtils.isBlank(nodeType)) {
						nodeType = "0";
					}
					if (StringUtils.isBlank(nodeParam)) {
						nodeParam = "null";
					}
					
					// For example, type "3", no parameters and URL "a.jsp" give "3$null#a.jsp".
					String userObj = nodeType + PARAM_SPLIT + nodeParam + URL_SPLIT + webUrl;
					String nodeValue = resultData[i].getNodeId();
					
					// A child of the root's type keeps its bare id as its value and starts a new
					// parameter scope. The text after the last "?" in its URL is stored under that
					// id, though a URL that begins with "?" is not captured because the check is
					// "> 0".
					if (rootNodeType.equals(nodeType)) {
						if (webUrl.indexOf("?") > 0) {
							int s = webUrl.lastIndexOf("?") + 1;
							webParam = resultData[i].getWebUrl().substring(s);
							paramMap.put(nodeValue, webParam);
						}
					} else {
						// Other children are prefixed with the parent value, so parent "R1" and
						// child "7" give "R1_7". The first segment, "R1", then selects the web
						// parameters that are appended to the user object.
						nodeValue = parentNodeValue + "_" + nodeValue;
						// 取最上层节点的编号，查找其对应的web端参数
						String rootValue = parentNodeValue.split("_")[0];
						webParam = (String) paramMap.get(rootValue);
						if (StringUtils.isNotBlank(webParam)) {
							if (webUrl.indexOf("?") >= 0) {
								userObj += ("&" + webParam);
							} else {
								userObj += ("?" + webParam);
							}
						}
					}
					
					boolean isLeaf = false;
					if ("0".equals(nodeType)) {
						isLeaf = true;
					}
			
					// 判断并设置个性化图标
					String leafPic = resultData[i].getLeafPicUrl();
					String openPic = resultData[i].getOpenPicUrl();
					String closePic = resultData[i].getClosePicUrl();
					// Each icon a child does not supply is inherited from its parent, provided the
					// parent has one.
					if (StringUtils.isBlank(leafPic) 
							&& StringUtils.isNotBlank(pParentNode.getLeafPicUrl())) {
						leafPic = pParentNode.getLeafPicUrl();
					}
					if (StringUtils.isBlank(openPic) 
							&& StringUtils.isNotBlank(pParentNode.getFoldOpenPicUrl())) {
						openPic = pParentNode.getFoldOpenPicUrl();
					}
					if (StringUtils.isBlank(closePic) 
							&& StringUtils.isNotBlank(pParentNode.getFoldClosePicUrl())) {
						closePic = pParentNode.getFoldClosePicUrl();
					}
					
					node.setValue(nodeValue);
					node.setLabel(resultData[i].getNodeName());
					node.setUserObj(userObj);
					node.setLeaf(isLeaf);
					node.setFoldClosePicUrl(closePic);
					node.setFoldOpenPicUrl(openPic);
					node.setLeafPicUrl(leafPic);
					
					pParentNode.addChild(node);
				}
			}
		} catch (Exception ex) {
			// Errors are logged and not rethrown, so a failed load just leaves the parent with the
			// children added so far.
			log.error("Failed to build subnodes：" + ex.getMessage(), ex);
		} finally {
			if (isRoute) {
				CenterFactory.popCenterInfo();
			}
		}
	}
}
