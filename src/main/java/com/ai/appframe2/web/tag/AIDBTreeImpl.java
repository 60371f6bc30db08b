/*
 * Renders a data-bound tree control into a JSP page and reloads its rows on later requests.
 * doStartTag checks the required tree id and set name and registers the instance under the session
 * id. It then builds or reuses the data model, writes the model's rows as an XML data island, and
 * merges the tree's settings into a Velocity template. The model in m_model is created once by
 * getDBTreeModel and reused by refresh, which re-initialises it against a new request and writes
 * fresh rows to a given writer. Attribute setters must run before doStartTag, because init is
 * handed this object.
 */
package com.ai.appframe2.web.tag;

import com.ai.appframe2.bo.DataContainer;
import com.ai.appframe2.common.DBTreeDataModelInterface;
import com.ai.appframe2.common.DBTreeInterface;
import com.ai.appframe2.common.GenFieldTypeSet;
import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.privilege.QueryCondition;
import com.ai.appframe2.web.WebClassLoader;

import java.io.IOException;
import java.io.Writer;
import java.sql.ResultSet;

import javax.servlet.ServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;

public class AIDBTreeImpl implements DBTreeInterface
{
    private String treeid;
    private String rootid;
    private String roottext;
    private String idcolname;
    private String textcolname;
    private String hiberarchycols;
    private String datamodel;
    /**
     * Width and height stay strings and go to the template unchanged as treeWidth and treeHeight.
     */
    private String treewidth = "300";
    private String treeheight = "400";
    /**
     * Starts empty; getOnchange also maps null to empty, so the trim in doStartTag never meets
     * null.
     */
    private String onchange = "";
    private String setname;
    /**
     * Only setMultiselect changes this, and only a case-insensitive "true" sets it.
     */
    private boolean multiSelFlag = false;
    /**
     * This and parametersname are pushed into the model only when getDBTreeModel creates a
     * ConditionAndParameterModel.
     */
    private String conditionname ;
    private String parametersname;
    /**
     * 本dbtree 控件在会话中的注册序号
     */
    private long pk_seq = -1;
    /**
     * 每次web请求都需要,共享一个的实例
     */
    private DBTreeDataModelInterface m_model = null;
    private static transient Log log = LogFactory.getLog(AIDBTreeImpl.class);

    public AIDBTreeImpl()
    {
    }

    public int doEndTag(PageContext pageContext) throws JspException
    {
        return Tag.EVAL_PAGE;
    }

    public int doStartTag(PageContext pageContext) throws JspException
    {
        // isBlank already covers null. A blank tree id or set name returns SKIP_PAGE, so neither
        // the tree nor the rest of the page is rendered.
        if ( (getTreeid() == null || StringUtils.isBlank(getTreeid())) )
        {
            log.error("treeId is null! must set treeid attribute in tag");
            return Tag.SKIP_PAGE;
        }
        if ( (getSetname() == null || StringUtils.isBlank(getSetname())))
        {
            log.error("setName is null! must set formid attribute in tag");
            return Tag.SKIP_PAGE;
        }
        Object dataObj = null;
        try{
          // The sequence returned for this session appears both as the PK attribute of the XML
          // island and as pk_seq in the template, tying the two together. If this call throws,
          // pk_seq keeps -1.
          pk_seq =  DBTreeInterfaceManager.addDBTreeInterface(pageContext.getSession().getId(),this);
            m_model = this.getDBTreeModel(pageContext);
            m_model.init(pageContext.getRequest(),this);
          // The type of the returned object picks the serializer. Only DataContainer[] or
          // ResultSet are written; anything else is logged and leaves the island empty.
          dataObj = m_model.getTreeData();
          pageContext.getOut().write("<xml id=\"");
          pageContext.getOut().write(this.getTreeid());
          pageContext.getOut().write("_RowSetData\" PK=\""+pk_seq+"\">");
          if (dataObj instanceof DataContainer[]) {
              // Both branches look up the field type set by setname, which is why a blank set name
              // is rejected at the start.
              GenFieldTypeSet genFieldTypeSet = SessionManager.getSetFactory().getGenFieldTypeSet(getSetname());
              genFieldTypeSet.toString(pageContext.getOut(), (DataContainer[])dataObj, null);
          }
          else if(dataObj instanceof ResultSet){
              GenFieldTypeSet genFieldTypeSet = SessionManager.getSetFactory().getGenFieldTypeSet(getSetname());
              try {
                  // The ResultSet is closed in the finally block even when serialization throws.
                  genFieldTypeSet.toString(pageContext.getOut(), (ResultSet)dataObj, null);
              } finally {
                  ((ResultSet)dataObj).close();
              }
          }else
              log.error("datamodel is only instaceof Datacontainer[] or ResultSet check dataObj.");
        }catch(Exception ex ){
          // Failures here are only logged, so the template below is still merged with whatever
          // state was reached.
          log.error(ex);
        }finally{
            // The closing tag is written whatever happened in the try block, so an island that was
            // opened is always ended.
            try { pageContext.getOut().write("</xml>"); } catch (IOException ex2)  { log.error(ex2); }
        }
        /*****************************************************************
         * prepare parametes,output to velocity file
         *****************************************************************/
      String[] multiInitData = null;
      //初始化多选数据
      if(this.isMultiSel()){
        try{
          // If the model could not be built, m_model is null and the resulting exception is caught
          // and logged here too.
          multiInitData = m_model.getMultiInitIDData();
        }catch(Exception ex){
          log.error("get multiInitData error ex="+ex);
        }
      }

      Writer writer = pageContext.getOut();
        // These keys are the names the template reads. Note that idColText carries textcolname.
        VelocityContext context = new VelocityContext();
        context.put("dbtreeId",this.getTreeid());
        context.put("pk_seq",pk_seq+"");
        context.put("rootId",this.getRootid());
        context.put("rootText",this.getRoottext());
        context.put("idColName",this.getIdcolname());
        context.put("idColText",this.getTextcolname());
        context.put("hiberarchycols", this.getHiberarchycols());
        context.put("isMultiSel", this.isMultiSel());
        context.put("multiInitData",multiInitData);
        context.put("treeWidth",this.getWidth());
        context.put("treeHeight",this.getHeight());
        context.put("onchange", this.getOnchange().trim());
        try {
            // The template is read as GBK. A load or merge failure is only logged, and the tag
            // still returns EVAL_PAGE.
            Template template = Velocity.getTemplate("template/dbtree.vm","GBK");
            template.merge(context, writer);
        }catch (Exception ex1) {
            log.error(ex1);
        }
        return Tag.EVAL_PAGE;
    }

    public String getTreeid()
    {
        return treeid;
    }

    /**
     * 控件的id
     * @param treeid String
     */
    public void setTreeid(String treeid)
    {
        this.treeid = treeid;
    }

    public String getRootid()
    {
        return rootid;
    }

    /**
     * 作为树的跟节点数据value
     * @param rootid String
     */
    public void setRootid(String rootid)
    {
        this.rootid = rootid;
    }

    public String getRoottext()
    {
        return roottext;
    }

    /**
     * 作为树跟节点的显示文字
     * @param roottext String
     */
    public void setRoottext(String roottext)
    {
        this.roottext = roottext;
    }

    public String getIdcolname()
    {
        return idcolname;
    }

    /**
     * 取得数据集的那个字段作为treeitem的id 一般为dbtree的value
     * @param idcolname String
     */
    public void setIdcolname(String idcolname)
    {
        this.idcolname = idcolname;
    }

    public String getTextcolname()
    {
        return textcolname;
    }

    /**
     * 取得数据集的那个字段作为treeitem 的显示字段
     * @param textcolname String
     */
    public void setTextcolname(String textcolname)
    {
        this.textcolname = textcolname;
    }

    public String getHiberarchycols()
    {
        return hiberarchycols;
    }
    /**
     * 取得数据集的那个字段作为treeitem 是否与上次的相同
     * @param hiberarchycols String
     */
    public void setHiberarchycols(String hiberarchycols)
    {
        this.hiberarchycols = hiberarchycols;
    }

    public String getDatamodel()
    {
        return datamodel;
    }
    /**
     * 存提供确定dbtreeitem的数据模型,为DBTreeDataModelInterface的实现类名
     *
     * @param datamodel String
     */
    public void setDatamodel(String datamodel)
    {
        this.datamodel = datamodel;
    }


    public String getWidth()
    {
        return this.treewidth;
    }
    public void setWidth(String treewidth)
    {
        this.treewidth = treewidth;
    }
    public String getHeight()
    {
        return this.treeheight;
    }
    public void setHeight(String treeheight)
    {
        this.treeheight = treeheight;
    }
    public String getOnchange()
    {
        if(onchange==null){
            return "";
        }
        else{
            return onchange;
        }
    }
    public void setOnchange(String onchange)
    {
        this.onchange = onchange;
    }


    public String getConditionname()
    {
        return conditionname;
    }

    public void setConditionname(String conditionname)
    {
        this.conditionname = conditionname;
    }

    public String getParametersname()
    {
        return parametersname;
    }

    public void setParametersname(String parametersname)
    {
        this.parametersname = parametersname;
    }

    /**
     * 每次由于与服务器交互后,都需要刷新树的显示数据
     *
     * @param writer Writer
     * @param request ServletRequest
     * @throws Exception
     */
    public void refresh(Writer writer,ServletRequest request)
        throws Exception
    {
        // Unlike doStartTag, this writes only the rows, with no xml wrapper. It relies on m_model
        // set earlier on this instance; if it is null, the exception is caught and logged below.
        try
        {
            // For DefaultDataModel, the condition and parameter names are replaced by the fixed
            // values "condition" and "parametername" before init, overriding the tag attributes.
            if(m_model instanceof DefaultDataModel){
                ((ConditionAndParameterModel)m_model).setConditionName("condition");
                ((ConditionAndParameterModel)m_model).setParametersName("parametername");
            }
        m_model.init(request,this);
      Object dataObj = m_model.getTreeData();
      if (dataObj instanceof DataContainer[]) {
          GenFieldTypeSet genFieldTypeSet = SessionManager.getSetFactory().getGenFieldTypeSet(getSetname());
          genFieldTypeSet.toString(writer, (DataContainer[])dataObj, null);
      }
      else if(dataObj instanceof ResultSet){
          GenFieldTypeSet genFieldTypeSet = SessionManager.getSetFactory().getGenFieldTypeSet(getSetname());
          try {
              genFieldTypeSet.toString(writer, (ResultSet)dataObj, null);
          } finally {
              ((ResultSet)dataObj).close();
          }
      }else
          log.error("refresh error,datamodel is only instaceof Datacontainer[] or ResultSet check dataObj.");
     }catch(Exception ex ){
       // Any failure is logged and swallowed, so callers get no exception from this body.
       log.error("refresh DBTree error"+ex);
     }
    }

    public String getSetname() {
        return setname;
    }

    public void setSetname(String setname) {
        this.setname = setname;
    }


    /**
     * For example, "TRUE" or "true" enables multi-select, while null, "yes" or "1" disable it.
     */
    public void setMultiselect(String flag){
        if(flag!=null && flag.equalsIgnoreCase("TRUE")){
            multiSelFlag = true;
        }else{
            multiSelFlag = false;
        }
    }

    /**
     *是否为可多选模式
     * @return boolean
     */
    public boolean isMultiSel(){
       return this.multiSelFlag;
    }

	/* (non-Javadoc)
	 * @see com.ai.appframe2.common.DBTreeInterface#getBOAttrCols()
	 */
	public String[] getBOAttrCols() {
		// No BO attribute columns are supplied.
		return null;
	}
    
    public DBTreeDataModelInterface getDBTreeModel(PageContext aPageContext) throws Exception{
        // The model is built once per instance. A blank or null datamodel falls back to
        // DefaultDataModel, and a given class name is trimmed and needs a public no-argument
        // constructor for newInstance.
        if(m_model==null){
            if(datamodel!=null && ! datamodel.trim().equalsIgnoreCase("")){
                m_model = (DBTreeDataModelInterface)WebClassLoader.loadClass(datamodel.trim()).newInstance();
            }
            else{
                m_model = (DBTreeDataModelInterface)WebClassLoader.loadClass("com.ai.appframe2.web.tag.DefaultDataModel").newInstance();
            }
            // Names are pushed only at creation. Later attribute changes don't reach an existing
            // model.
            if(m_model instanceof ConditionAndParameterModel){
                ((ConditionAndParameterModel)m_model).setConditionName(this.getConditionname());
                ((ConditionAndParameterModel)m_model).setParametersName(this.getParametersname());
            }
        }
        return m_model;
    }
    
	/**
	 * The query condition and the implservice accessors below return null, and their setters
	 * ignore the value passed.
	 */
	public QueryCondition getQueryCondition() throws Exception {
		return null;
	}
	public String getImplservice_name() {
		return null;
	}
	public void setImplservice_name(String implservicename) {
		
	}
	public String getImplservice_querymethod() {
		return null;
	}
	public void setImplservice_querymethod(String implservicemethod) {
		
	}
	public String getImplservice_countmethod() {
		return null;
	}
	public void setImplservice_countmethod(String implservicecountmethod){
		
	}
   
}
