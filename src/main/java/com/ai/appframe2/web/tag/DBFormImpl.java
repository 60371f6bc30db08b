/*
 * Backs a JSP form tag that loads one record through a pluggable data model and renders it, then
 * serves later refresh requests for the same form. doStartTag checks formid and setname, and
 * initForm builds a DBFormBuilder from the field set, applies optional field security and resolves
 * the model. The model then fills the builder, which writes the form head. doEndTag writes the
 * tag's attributes and column list into a hidden FormInfo element and clears builder data.
 * getFormFromRequest reads that FormInfo back from a posted request body and rebuilds an
 * equivalent form, and refresh reloads its data and writes field values and display values as XML.
 */
package com.ai.appframe2.web.tag;

import com.ai.appframe2.common.AIException;
import com.ai.appframe2.common.DBFormDataModelInterface;
import com.ai.appframe2.common.DBFormInterface;
import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.common.Util;
import com.ai.appframe2.privilege.QueryCondition;
import com.ai.appframe2.set.FieldTypeSetDB;
import com.ai.appframe2.set.FieldTypeSetDBFactory;
import com.ai.appframe2.util.XmlUtil;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;
import com.ai.appframe2.web.CustomProperty;
import com.ai.appframe2.web.HttpUtil;
import com.ai.appframe2.web.WebClassLoader;
import com.ai.appframe2.web.datamodel.QueryModelForService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.List;

import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

public class DBFormImpl implements DBFormInterface
{
    
    //日志
    private static transient Log log = LogFactory.getLog(DBFormImpl.class);

	//指定setName
    protected String setName;
	
	//取数据适配器
    protected String dataModel;
	
	//form Id
    protected String formId;

	//FormBuilder
	protected DBFormBuilder builder = null;
	
	protected String onvalchange;
	
    /**
     * doStartTag may overwrite this with "condition" after initForm has copied the tag's value
     * into conditionNameVal.
     */
    protected String conditionname;
	
    protected String parametersname;

    /**
     * Only the value "false", in any case, makes isFormEditable return false.
     */
    protected String editable = "true";
	
    /**
     * Only "false", in any case, makes doStartTag skip model loading and give the builder null
     * data.
     */
    protected String initial = "true";
	
	/**
	 * Lazily created by getDBFormModel and nulled in doEndTag, so each render resolves the model
	 * again.
	 */
	protected DBFormDataModelInterface m_model = null;
    protected String ondblink;
    protected String onkeypress;
    protected String onkeydown;
    protected String onbeforepaste;
    protected String onfocusin;
    protected String onfocusout;
    
    protected String cacheid;
    /**
     * Passed unchanged to getFormHeadXml.
     */
    protected long pk_seq = -1;
    //添加对service方式处理的支持
    private String implservice_name = "";
    private String implservice_querymethod = "";
    private String implservice_countmethod = "";
    
    /**
     * Stays null unless both mo and operator are non-blank when initForm runs.
     */
    protected QueryCondition queryCondition = null;

    protected String mo;
    protected String operator;
    protected String modealtype;
    /**
     * Copy of conditionname taken in initForm before doStartTag can replace it; generatorFormInfo
     * writes it and refresh falls back to it.
     */
    protected String conditionNameVal;
    
    /**
     * Tag生命周期结束方法
     */
    public int doEndTag(PageContext pageContext) throws JspException {
    	//生成javascript增强信息	
        try
        {
            // A failure here is only logged, so the builder cleanup below still runs and the page
            // continues.
            this.generatorFormInfo(pageContext.getOut());
        }
        catch (Exception ex)
        {
            log.error("Failed to generate cache infomation of DBForm tag！", ex);
        }
    	//清理数据
		builder.clearData();
		
		// Forces getDBFormModel to create a new model for the next use instead of reusing this
		// render's instance.
		m_model = null;
        //继续执行整个JSP页面Tag之后的操作
        return Tag.EVAL_PAGE;
    }

    
    /**
     * 初始化FORM属性
     * @param request request对象
     * @param initCols 数组参数, 必须跟SET中定义的列名相同, 如果是空表示表单只显示页面中所有的输入项
     */    
    protected void initForm(ServletRequest request, String[] initCols) throws Exception
    {
        //根据setName构造相关的字段描述信息
        FieldTypeSetDB fieldTypeSetDB = HttpUtil.getAutoFieldTypeSet(request, this.getSetname());
        
        //创建FormBuilder，填充字段
        //构建并初始化表单容器
        builder = new DBFormBuilder(this, fieldTypeSetDB);

        // Field security applies only when both mo and operator are set, and then modealtype is
        // required. For example, mo and operator set with a blank modealtype throws a JspException
        // with a localized message.
        if (StringUtils.isNotBlank(this.getMo()) && StringUtils.isNotBlank(this.getOperator())) {
            if (StringUtils.isBlank(modealtype)){
                log.error("modealtype is null! must set modealtype attribute in tag after set mo attr");
                String msg = AppframeLocaleFactory.getResource("com.ai.appframe2.web.tag.mo_set_error");
                throw new JspException(msg);
            }
            // Fetched for the current session user. dealSecrity then pushes its visible and
            // modifiable field lists into the builder, which must already exist.
            queryCondition = SessionManager.getSecurityFactory().getQueryCondition(this.getMo(), SessionManager.getUser(), this.getOperator());
            dealSecrity();
        }
        // The model is resolved after the builder, so the model can rely on the builder's field
        // set.
        m_model = this.getDBFormModel();
        
        // Models that take condition and parameter names get "condition" and "parametername" when
        // the tag attributes are null.
        if (m_model instanceof ConditionAndParameterModel)
        {
            ((ConditionAndParameterModel) m_model).setConditionName(this.getConditionname()==null?"condition":this.getConditionname());
            ((ConditionAndParameterModel) m_model).setParametersName(this.getParametersname()==null?"parametername":this.getParametersname());
        }
        
        // Saves the tag's own value before doStartTag may change conditionname.
        conditionNameVal = this.getConditionname();
        
        // doStartTag passes null here, so only getFormFromRequest supplies columns. Blank entries
        // are skipped: "A;;B" splits to A, empty, B, and only A and B are added.
        if (initCols != null && initCols.length > 0)
        {
            for (int i = 0; i < initCols.length; i++)
            {
                //如果是""字符器,则忽略
                if (initCols[i] == null || initCols[i].trim().equals("")) continue;
                builder.addCols(initCols[i]);
            }
        }
    }
    
	/**
	 * Tag生命周期方法
	 */
    public int doStartTag(PageContext pageContext) throws JspException {
		//formid不能为空
        if (this.getFormid() == null || StringUtils.isBlank(this.getFormid()))
        {
            // Both formid and setname must be non-blank before any builder or model work is done.
            log.error("formId is null! must set formid attribute in tag");
            throw new JspException("formId is null! must set formid attribute in tag");
        }

		//setName不能为空
        if (this.getSetname() == null || StringUtils.isBlank(this.getSetname()))
        {
            log.error("setName is null! must set formid attribute in tag");
            throw new JspException("setName is null! must set formid attribute in tag");
        }

		try
		{
		    // Columns are not preset here.
		    this.initForm(pageContext.getRequest(), null);
		    //初始化
            if (this.isInitial())
            {
                // The model reads its inputs from the request and this tag, and then its form data
                // is pushed into the builder.
                m_model.init(pageContext.getRequest(), this);
                //填数据
                Object dataObj = m_model.getFormData();
                builder.initData(dataObj);
            } else {
                builder.initData(null);
            }
		} catch (AITagException ex) {
            // An AITagException is written as custom data inside a FormRowSet element for this
            // form and stored in the request. The code then goes on to render the form head
            // instead of aborting.
            try
            {
                log.info("When obtaining data of DBForm,AITagException returned a customed error code.ex:");
                log.info(ex.toXmlString());
                ex.writerCustomData(pageContext.getOut(),"FormRowSet",this.formId);
                AITAGExceptionData.putReq("DBForm", formId, ex.toXmlString(), pageContext.getRequest());
            }
		    catch (Exception e)
            {
		        String msg = AppframeLocaleFactory.getResource("com.ai.appframe2.web.tag.print_exception_error");
                throw new JspException(msg + ".ex:" + e.getMessage(),e);
            }
		} catch (Exception ex) {
		    // An AITagException wrapped as the cause gets the same handling as a direct one.
		    if (ex.getCause()!=null && (ex.getCause() instanceof AITagException)) {
	            try
	            {
	                log.info("When obtaining data of DBForm,AITagException returned a customed error code.ex:");
	                log.info(((AITagException)ex.getCause()).toXmlString());
	                ((AITagException)ex.getCause()).writerCustomData(pageContext.getOut(),"FormRowSet",this.formId);
	                AITAGExceptionData.putReq("DBForm", formId, ((AITagException)ex.getCause()).toXmlString(), pageContext.getRequest());
	            }
			    catch (Exception e)
	            {
			    	String msg = AppframeLocaleFactory.getResource("com.ai.appframe2.web.tag.print_exception_error");
	                throw new JspException(msg + ".ex:" + e.getMessage(),e.getCause());
	            }
		    } else {
				// Any other failure is recorded in the request and written to the page as a div,
				// and the tag body is skipped.
				log.error("Call the method doStarTag of DBForm error.Exception:" + ex, ex);
				AITAGExceptionData.putReq("DBForm", formId, ex.getCause()==null ? ex.getMessage() : ex.getCause().getMessage(), pageContext.getRequest());
				ex.printStackTrace();
				String msg = AppframeLocaleFactory.getResource("com.ai.appframe2.web.tag.invoke_tag_error",new String[] { "DBForm" });
				String msg1 = msg + ".ex:" + (ex.getCause()==null ? ex.toString() : ex.getCause().toString());
				this.sendSysErrorInfo(pageContext.getOut(),msg1);
		        return Tag.SKIP_BODY;
		    }
		}

        try {
			// Other code handling this request can retrieve the builder by the form id.
			pageContext.getRequest().setAttribute(this.getFormid(), builder);
			// The default or blank model, and any ConditionAndParameterModel, get the fixed name
			// "condition"; the original name survives in conditionNameVal.
			if (getDatamodel()==null || StringUtils.isBlank(getDatamodel()) || getDatamodel().equalsIgnoreCase("com.ai.appframe2.web.tag.DefaultDataModel")) {
			    setConditionname("condition");
			} else if (m_model instanceof ConditionAndParameterModel) {
			    setConditionname("condition");
			}
			//渲染<FormRowSet>								
			builder.getFormHeadXml(pageContext.getOut(),pk_seq,this);
			
            // The tag body is processed after the head has been written.
            return Tag.EVAL_BODY_INCLUDE;	
        }
        catch(Exception ex) {
        	// A failure while writing the head writes an error div and stops the rest of the page.
        	log.error("An error occured when obtaining formHeadXml or the property named pk of DBForm.ex:" +ex, ex);
            String msg = AppframeLocaleFactory.getResource("com.ai.appframe2.web.tag.get_property_error");
            String msg1 = msg + ".ex:" + (ex.getCause()==null ? ex.toString() : ex.getCause().toString());
            this.sendSysErrorInfo(pageContext.getOut(),msg1);
            return Tag.SKIP_PAGE;
        }
   }

    /**
     * 设置setname
     * @param name
     */    
	public void setSetname(String name) {
		setName = name;
	}
	
    /**
     * 获取取数据适配器
     */    
	public String getDatamodel() {
		return dataModel;
	}
	
	/**
	 * @param datamodel
	 */
	public void setDatamodel(String datamodel) {
		dataModel = datamodel;
	}

    /**
     * 获取formId
     */
	public String getFormid() {
		return formId;
	}
	
	/**
	 * @param id
	 */
	public void setFormid(String id) {
		formId = id;
	}

    public String getOnvalchange() {
        return onvalchange;
    }

    public void setOnvalchange(String onvalchange) {
        this.onvalchange = onvalchange;
    }

    public String getConditionname() {
        return conditionname;
    }

    public void setConditionname(String conditionname) {
        this.conditionname = conditionname;
    }

    public String getParametersname() {
        return parametersname;
    }

    public void setParametersname(String parametersname) {
        this.parametersname = parametersname;
    }

    /**
     * Maps the builder's columns to business-object attribute names through the named field set,
     * index by index. For example, columns A and B give getBOAttr("A") and getBOAttr("B"). When
     * there are no columns or no setname, the method returns the attribute names of every field in
     * the builder's own field set. It returns null when the builder or its column array is null.
     */
    public String[] getBOAttrCols()
    {
    	String[] displayAttrCols = null;
    	//返回值为同displayAttrCols对应的数据库字段名(属性名)
    	String[] reArray = null;
        if (builder != null && builder.getCols()!=null)
        {
        	//displayAttrCols记录了页面上包含的DOM对象的NAME属性
            displayAttrCols = builder.getCols();
            
            //把属性名称,都整理成表的字段名称
            if (displayAttrCols!=null && displayAttrCols.length>0 && this.getSetname()!=null && !StringUtils.isBlank(this.getSetname())) {
	            reArray = new String[displayAttrCols.length];
	            // On AIException the error is logged and the array as filled so far is returned.
	            try
	            {
	                FieldTypeSetDB fieldTypeSetDB = FieldTypeSetDBFactory.getFieldTypeSet(this.getSetname(),true);
	                for (int i = 0; i < displayAttrCols.length; i++)
	                {
	                    reArray[i] = fieldTypeSetDB.getBOAttr(displayAttrCols[i]);
	                }
	            	return reArray;
	            }
	            catch (AIException ex)
	            {
	                log.error(ex,ex);
	            }
            } else {
            	// Fallback when there are no columns or no setname; on failure the array as filled
            	// so far is returned.
            	try
                {
            	    reArray =  new String[builder.getFieldTypeSetDB().getFieldList().length];
            	    for (int i = 0; i<builder.getFieldTypeSetDB().getFieldList().length; i++)
            	    {
            	        reArray[i] = builder.getFieldTypeSetDB().getField(i).getBOAttrName();
            	    }
            	    return reArray;
                }
                catch (Exception ex)
                {
                    log.error(ex,ex);
                }
            }
        }
        return reArray;
    }

    /**
     * 刷新表单
     * @param writer
     * @param request
     * @throws Exception
     */
    public void refresh(Writer writer, ServletRequest request) throws Exception
    {
        m_model = this.getDBFormModel();
        // The default and service models get fixed names. The cast treats both types as
        // ConditionAndParameterModel.
        if (m_model instanceof DefaultDataModel || m_model instanceof QueryModelForService) {
            ((ConditionAndParameterModel) m_model).setConditionName("condition");
            ((ConditionAndParameterModel) m_model).setParametersName("parametername");
        } else if (m_model instanceof ConditionAndParameterModel) {
            // A non-blank "condition" request parameter overrides the condition name saved from
            // the tag.
            String condition = HttpUtil.getParameter(request, "condition");
            if (condition==null || condition.trim().equalsIgnoreCase("")) {
                ((ConditionAndParameterModel) m_model).setConditionName(conditionNameVal.trim());
            } else {
               ((ConditionAndParameterModel) m_model).setConditionName(condition.trim());
            }
            if (parametersname!=null) ((ConditionAndParameterModel) m_model).setParametersName(parametersname.trim());
        }
        m_model.init(request, this);        
        Object dataObj = m_model.getFormData();
        builder.initData(dataObj);
        
        // Cleared before filling so that no values from earlier use remain.
        CustomProperty custProp = CustomProperty.getInstance();
        custProp.clear();
        
        // FLAG, PKVAL and STS come before the per-column values.
        custProp.set("FLAG","SUCCESS");
        custProp.set("PKVAL",builder.getDefaultPkVal());
        custProp.set("STS",builder.getSts());
        
        // A column is left out only when a visible-field list exists, the column is not in it, and
        // the mo deal type is "no".
        for (int i = 0; i < builder.getCols().length; i++)
        {
            String fieldName = builder.getCols()[i];
            //如果 filedNames.length>0,且 fieldName不在其中，且没有设为可读
            if (builder.getShowField().size()>0 && !builder.getShowField().contains(fieldName) && builder.getMoDealType().equals("no")) {
            	continue;
            }
            // Each column yields its stored value and its display value. For example, column STATE
            // sets STATE and STATE_AIDISPLAY_VAL, and a blank display value becomes "".
            String sIdVal = builder.getFieldVal(fieldName);
            String sDisVal = builder.getDisValue(fieldName,sIdVal);
            if (StringUtils.isBlank(sDisVal)) sDisVal = "";
            custProp.set(fieldName, sIdVal);
            custProp.set(fieldName+"_AIDISPLAY_VAL", sDisVal);
        }
        if(log.isDebugEnabled())
        {
            log.debug(custProp.toXmlString());
        }
        // Writes the XML declaration before the property XML, then releases the builder data.
        writer.write(HttpUtil.getXmlDeclare());
        writer.write(custProp.toXmlString());
        builder.clearData();
    }

    public String getEditable() {
        return editable;
    }

    public void setEditable(String editable) {
        this.editable = editable;
    }

	/**
	 * Compares against the text of Boolean false, so only "false" in any case disables editing.
	 */
	public boolean isFormEditable() {
		if (editable.equalsIgnoreCase((new Boolean(false)).toString()))
			return false;
		return true;
	}
    
    public String getInitial() {
        return initial;
    }
    
    public void setInitial(String initial) {
        this.initial = initial;
    }
    
    protected boolean isInitial() {
        if (this.getInitial()!=null && this.getInitial().equalsIgnoreCase("false"))
            return false;
        return true;
    }
    
    /**
     * Lazily creates the model once per cycle. A blank name loads DefaultDataModel. Any other
     * class is loaded through WebClassLoader, checked against DBFormDataModelInterface and created
     * with its no-argument constructor. A class that does not implement the interface throws.
     */
    public DBFormDataModelInterface getDBFormModel() throws Exception {
    	if (m_model==null) 
	    	{
	        if (dataModel == null || dataModel.trim().equalsIgnoreCase(""))
		        m_model = (DBFormDataModelInterface)WebClassLoader.loadClass("com.ai.appframe2.web.tag.DefaultDataModel").newInstance();
	        else {
	            Class modelClass = WebClassLoader.loadClass(dataModel.trim());
	            if (!DBFormDataModelInterface.class.isAssignableFrom(modelClass))
	                throw new Exception("datamodel is not a DBFormDataModelInterface: " + dataModel.trim());
	            m_model = (DBFormDataModelInterface)modelClass.newInstance();
	        }
    	}
        return m_model;
    }
    
    public String getOndblink()
    {
        return ondblink;
    }
    public void setOndblink(String ondblink)
    {
        this.ondblink = ondblink;
    }
    public String getOnkeypress()
    {
        return onkeypress;
    }
    public void setOnkeypress(String onkeypress)
    {
        this.onkeypress = onkeypress;
    }
    public String getOnfocusin()
    {
        return onfocusin;
    }
    public void setOnfocusin(String onfocusin)
    {
        this.onfocusin = onfocusin;
    }
    
    /**
     * 获取onfocusout
     */    
	public String getOnfocusout() {
		return onfocusout;
	}
	
    /**
     * 获取setname
     */    
	public String getSetname() {
		return setName;
	}
	/**
     * 设置onfocusout
     * @param onfoucsout
     */    
    public void setOnfoucsout(String onfoucsout) {
    	onfocusout = onfoucsout;
    }


	public String getMo() {
		return mo;
	}


	public void setMo(String mo) {
		this.mo = mo;
	}

	public String getModealtype() {
		return modealtype;
	}


	public void setModealtype(String type) {
		modealtype = type;
	}


	public String getOperator() {
		return operator;
	}


	public void setOperator(String operator) {
		this.operator = operator;
	}
    
	/**
	 * Empty visible or modifiable lists leave the builder's defaults unchanged. The mo deal type
	 * is set whenever a query condition exists.
	 */
	private void dealSecrity(){
		if (queryCondition !=null){
	        List tmpcols = queryCondition.getPropertyNameList();
	        if (tmpcols.size()>0){
	        	builder.setShowField(tmpcols);
	        }
	        List tmpModifyCols = queryCondition.getModifyPropertyNameList();
	        if (tmpModifyCols.size()>0){
	        	builder.setCanModifyField(tmpModifyCols);
	        }
	        builder.setMoDealType(modealtype);
		}
	}
	/**
	 * An IOException while writing the message is printed and swallowed, so callers still return
	 * their tag code.
	 */
	private void sendSysErrorInfo(Writer writer, String errorMsg){
		try {
			writer.write("<div>");
			writer.write(errorMsg);
			writer.write("</div>");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public QueryCondition getQueryCondition() throws Exception{
		return queryCondition;
	}


	public String getImplservice_name() {
		return implservice_name;
	}


	public void setImplservice_name(String implservice_name) {
		this.implservice_name = implservice_name;
	}


	public String getImplservice_querymethod() {
		return implservice_querymethod;
	}


	public void setImplservice_querymethod(String implservice_querymethod) {
		this.implservice_querymethod = implservice_querymethod;
	}


	public String getImplservice_countmethod() {
		return implservice_countmethod;
	}


	public void setImplservice_countmethod(String implservice_countmethod) {
		this.implservice_countmethod = implservice_countmethod;
	}

    public String getCacheid()
    {
        return cacheid;
    }
    public void setCacheid(String cacheid)
    {
        this.cacheid = cacheid;
    }
    public String getOnkeydown()
    {
        return onkeydown;
    }
    public void setOnkeydown(String onkeydown)
    {
        this.onkeydown = onkeydown;
    }
    public String getOnbeforepaste() {
        return onbeforepaste;
    }

    public void setOnbeforepaste(String onbeforepaste)
    {
        this.onbeforepaste = onbeforepaste;
    }


    /**
	 * 生成Form的的增强信息.
	 * @param writer 输出writer
	 * @throws Exception
	 */
	private void generatorFormInfo(Writer writer) throws Exception {
	    
	    // The textarea is hidden, and its id is built from the form id.
	    writer.write("<textarea style='display:none' id='DBFormTagInfo_" + this.getFormid() +"'>");
	    
	    
	    // Attributes are written straight after "<FormInfo ". The closing tag is on its own line,
	    // which matches the line-based reader in getFormInfoFromInputStream.
	    writer.write("<FormInfo ");
        this.writeItemInfo(writer, "formid", this.getFormid());
        this.writeItemInfo(writer, "setname", this.getSetname());
        this.writeItemInfo(writer, "datamodel", this.getDatamodel());
        this.writeItemInfo(writer, "editable", this.getEditable());
        this.writeItemInfo(writer, "mo", this.getMo());
        this.writeItemInfo(writer, "operator", this.getOperator());
        this.writeItemInfo(writer, "modealtype", this.getModealtype());
        this.writeItemInfo(writer, "implservice_name", this.getImplservice_name());
        this.writeItemInfo(writer, "implservice_querymethod", getImplservice_querymethod());
        // The saved tag value is preferred, because doStartTag may have replaced conditionname
        // with "condition".
        if (conditionNameVal!=null)
            this.writeItemInfo(writer, "conditionname", conditionNameVal);
        else
            this.writeItemInfo(writer, "conditionname", this.getConditionname());
        this.writeItemInfo(writer, "parametersname", this.getParametersname());
        
        // Columns are joined with ";". For example, A, B and C become "A;B;C", which
        // getFormFromRequest splits back.
        String colsString = "";
        String[] cols = builder.getCols();
        for(int i=0;i<cols.length;i++){
            if(i==0)
                colsString=cols[i];
            else
                colsString+=";"+cols[i];
        }
        this.writeItemInfo(writer, "cols", colsString);

        writer.write(" >");
        
        writer.write("\n</FormInfo>\n");
        
        
	    writer.write("</textarea>");
	}
	
	/**
	 * Null or empty values produce no attribute, so getFormFromRequest sees null and keeps the
	 * field's default.
	 */
	private void writeItemInfo(Writer writer,String itemName, String value) throws Exception {
	    if(value ==null || value.equals("")) 
	        return;
        writer.write(itemName);           
        writer.write("=\"");        
        // Values are passed through Util.checkAndTransStr before being placed in the quoted
        // attribute.
        writer.write(Util.checkAndTransStr(value));
        writer.write("\" ");	    
	}
	
    /**
     * 从请求包体中获取post的变量值
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public static DBFormInterface getFormFromRequest(HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        InputStream in = getFormInfoFromInputStream(request);
        Element root = XmlUtil.parseXml(in);

        
        DBFormImpl form = new DBFormImpl();
        form.setFormid(root.attributeValue("formid"));
        form.setSetname(root.attributeValue("setname"));
        String datamodel = root.attributeValue("datamodel");
        if(datamodel!=null){
            form.setDatamodel(datamodel);
        }

        String editable = root.attributeValue("editable");
        if(editable!=null){
            form.setEditable(editable);
        }
        
        String mo = root.attributeValue("mo");
        if(mo!=null){
            form.setMo(mo);
        }

        String operator = root.attributeValue("operator");
        if(operator!=null){
            form.setOperator(operator);
        }
        
        String modealtype = root.attributeValue("modealtype");
        if(modealtype!=null){
            form.setModealtype(modealtype);
        }

        String implservice_name = root.attributeValue("implservice_name");
        if(implservice_name!=null){
            form.setImplservice_name(implservice_name);
        }
        
        String implservice_querymethod = root.attributeValue("implservice_querymethod");
        if(implservice_querymethod!=null){
            form.setImplservice_querymethod(implservice_querymethod);
        }
        
        String conditionname = root.attributeValue("conditionname");
        if(conditionname!=null){
            form.setConditionname(conditionname);
        }
        
        String parametersname = root.attributeValue("parametersname");
        if(parametersname!=null){
            form.setParametersname(parametersname);
        }
        
        String[] cols = null;
        String colsString = root.attributeValue("cols");
        if(colsString!=null){
            cols = colsString.split(";");
        }
        
        // Runs the same setup as doStartTag, including security, with the posted column list.
        form.initForm(request,cols);
        
    	return form;
    }
    
    
    /**
     * Reads the body line by line into an 8192-byte buffer, and each read is decoded as UTF-8 on
     * its own. The first read must start with "<FormInfo". Reads are then appended until one
     * starts with "</FormInfo>". The joined text is returned as a UTF-8 byte stream for XML
     * parsing.
     */
    private static InputStream getFormInfoFromInputStream(HttpServletRequest request) throws Exception {
        ServletInputStream requestInput = request.getInputStream();
        byte[] buffer = new byte[8192];

        int result = requestInput.readLine(buffer, 0, buffer.length);
        // An empty body or immediate end of stream gives a localized error naming the expected
        // start tag.
        if (result <= 0) {
            String msg = AppframeLocaleFactory.getResource("com.ai.appframe2.web.tag.head_tag_error",new String[]{"<FormInfo"});
            throw new Exception(msg);
        }
        String str = new String(buffer, 0, result, "UTF-8");

        if (str == null || !str.startsWith("<FormInfo")) {
        	String msg = AppframeLocaleFactory.getResource("com.ai.appframe2.web.tag.head_tag_error",new String[]{"<FormInfo"});
        	throw new Exception(msg);
        }

        StringBuffer sb = new StringBuffer(str);
        do {
            result = requestInput.readLine(buffer, 0, buffer.length);
            // Reaching end of stream before the closing tag gives a localized error naming
            // "</FormInfo>".
            if (result <= 0) {
            	String msg = AppframeLocaleFactory.getResource("com.ai.appframe2.web.tag.end_tag_error",new String[]{"</FormInfo>"});
                throw new Exception(msg);
            }
            str = new String(buffer, 0, result, "UTF-8");
            sb.append(str);
        }
        while (!str.startsWith("</FormInfo>"));
        ByteArrayInputStream in = new ByteArrayInputStream(sb.toString().getBytes(
                "UTF-8"));
        return in;
    }

}
