/*
 * Renders a form generated from a field type set as a JSP tag. doStartTag checks that formid and
 * setname are set, builds a DBFormBuilder over the set, and fills it from a data model
 * (DefaultDataModel when none is named) unless initial is "false". It then publishes the builder
 * as a request attribute under the form id. Next it registers itself with DBFormInterfaceManager
 * for the session, writes the form head XML, and renders each form-visible field's HTML through a
 * Velocity template. refresh later reuses the builder and field set kept from doStartTag to reload
 * the data and answer with an XML property document.
 */
package com.ai.appframe2.web.tag;

import com.ai.appframe2.common.AIException;
import com.ai.appframe2.common.DBFormDataModelInterface;
import com.ai.appframe2.common.DBFormInterface;
import com.ai.appframe2.privilege.QueryCondition;
import com.ai.appframe2.set.FieldTypeDB;
import com.ai.appframe2.set.FieldTypeSetDB;
import com.ai.appframe2.set.FieldTypeSetDBFactory;
import com.ai.appframe2.web.CustomProperty;
import com.ai.appframe2.web.HttpUtil;

import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;

/**
 * 根据字段集自动生成表单，并通过Velocity模板输出布局
 */
public class AutoFormImpl implements DBFormInterface
{
	private static transient Log log = LogFactory.getLog(AutoFormImpl.class);
    /**
     * Condition name always given to DefaultDataModel by refresh; doStartTag also sets it on this
     * tag when the default model is in use.
     */
    private static String DEFAULT_CONDITION_NAME="condition";//默认的查询条件名
    private static final String DEFAULT_LAYOUT_FILE_NAME = "template/autoform/defaultLayout.vm";
	private String setName;
	private String dataModel;
	private String formId;
	/**
	 * Created in doStartTag together with fieldTypeSetDB, and reused by refresh and getBOAttrCols;
	 * both are null until doStartTag has built them.
	 */
	DBFormBuilder builder=null;
	FieldTypeSetDB fieldTypeSetDB=null;
	private String onvalchange;
	private String onfocusin;
	private String onfocusout;
	private String onkeypress;
	private String onkeydown;
	private String onbeforepaste;
	private String ondblink;	
	private String conditionname;
	private String parametersname;
	private String template;
	/**
	 * Key returned when this tag is registered with DBFormInterfaceManager for the session; it
	 * stays -1 until then.
	 */
	private long pk_seq=-1;
	/**
	 * Both fields are strings read as booleans: editable is true only for "true" in any case, and
	 * initial is false only for "false" in any case.
	 */
	private String editable="true";
	private String initial="true";
	
	public int doEndTag(PageContext aPageContext) throws JspException
	{
		// 6 is the JSP Tag.EVAL_PAGE value, so the rest of the page is always evaluated.
		return 6;
	}
	
	public int doStartTag(PageContext aPageContext) throws JspException
	{		
		// A missing form id or set name stops here with 5, Tag.SKIP_PAGE, before anything is built
		// or written.
		if(getFormid() == null || StringUtils.isBlank(getFormid()))
		{
			log.error("formId is null! must set formid attribute in tag");
			return 5;
		}
		if(getSetname() == null || StringUtils.isBlank(getSetname()))
		{
			log.error("setName is null! must set formid attribute in tag");
			return 5;
		}
		
		String modelName = getDatamodel();		
		try
		{
			fieldTypeSetDB=FieldTypeSetDBFactory.getFieldTypeSet(setName,true);
			builder = new DBFormBuilder(getFormid(),getSetname(),isFormEditable(),fieldTypeSetDB);
			// With initial set to "false", the builder gets null data and no data model is
			// created.
			if(!isInitial())
			{
				builder.initData(null);
			}
			else
			{
				if(getDatamodel() == null || StringUtils.isBlank(getDatamodel()))
				{
					modelName = "com.ai.appframe2.web.tag.DefaultDataModel";
				}
				DBFormDataModelInterface dataModel = (DBFormDataModelInterface)Class.forName(modelName).newInstance();
				// Only a DefaultDataModel receives the tag's condition and parameter names; any
				// other model class gets only the request and this tag.
				if (dataModel instanceof DefaultDataModel) {
					((DefaultDataModel)dataModel).setConditionName(getConditionname());
					((DefaultDataModel)dataModel).setParametersName(getParametersname());
				}
				dataModel.init(aPageContext.getRequest(), this);
				Object dataObj = dataModel.getFormData();
				builder.initData(dataObj);
			}
			// Makes the builder available from the request under the form id.
			aPageContext.getRequest().setAttribute(getFormid(), builder);
			
		} catch (ClassNotFoundException ex)
		{
			// A failure to load the model class is only logged at debug level. Rendering then
			// continues with the builder as it stands.
			log.debug("The class of data-model was not found according to the class name "+modelName);
		} catch (IllegalAccessException ex)
		{
			log.debug("Construct data-model class instance error and the class name is "+modelName);
		} catch (InstantiationException ex)
		{
			log.debug("Construct data-model class instance error and the class name is "+modelName);
		} catch (Exception ex)
		{
			// Any other failure, including errors from the model's init or getFormData, is logged
			// and rethrown as a JspException that carries only the message.
			log.debug("Call the data-model's method named doStartTag error."+"The data-model class name is :"+modelName);
			log.error(ex);
			throw new JspException(ex.getMessage());
		}
		
		try 
		{
			// Registration must come first, because the head XML below is given the returned
			// pk_seq.
			pk_seq=DBFormInterfaceManager.addDBFormInterface(aPageContext.getSession().getId(), this);
			// With the default model, the condition name is set to "condition" after registration,
			// whatever the tag attribute held.
			if(getDatamodel()==null||StringUtils.isBlank(getDatamodel())||getDatamodel().equalsIgnoreCase("com.ai.appframe2.web.tag.DefaultDataModel")){
				this.setConditionname(DEFAULT_CONDITION_NAME);
			}
			builder.getFormHeadXml(aPageContext.getOut(), pk_seq, this);
			
			//PrintHtml
			layoutOutPut(aPageContext.getOut(),builder,fieldTypeSetDB);		
			
		} catch (Exception ex)
		{
			log.debug(ex);
			throw new JspException(ex.getMessage());
		}
				
		// 1 is Tag.EVAL_BODY_INCLUDE, so the tag body is evaluated.
		return 1;
	}
	
	/**
	 * Builds one Entry per form-visible field, pairing its title with the HTML the builder writes
	 * for it. The list is merged into the template as "list", with layoutName set to "attribute".
	 */
	private void layoutOutPut(Writer writer, DBFormBuilder builder,FieldTypeSetDB fieldTypeSetDB) throws Exception
	{
		FieldTypeDB[] db = fieldTypeSetDB.getFieldList();
		List map = new ArrayList();
		StringWriter sw = new StringWriter();
		for (int i=0;i<db.length;i++)
		{
			if(!db[i].isFormVisible()){
				continue;
			}
			// The one StringWriter is emptied for each field, so each Entry holds only that
			// field's HTML.
			sw.getBuffer().delete(0,sw.getBuffer().length());
			
			//是否可写
			boolean isEditable = false;
			// Only authority "U" makes a field editable; any other value gives a read-only field.
			if(db[i].getAuthority().equalsIgnoreCase("U"))
			{
				isEditable = true;
			}			
			//宽度
			String pWidth="100";
			if(!StringUtils.isEmpty(db[i].getDataType().getMaxLength()))
			{
				pWidth=db[i].getDataType().getMaxLength();
			}			
			
			// Every field is given width "100" here, replacing any max length read above.
			pWidth = "100";
			//封装表单
			DBFormFieldInterface formField =DBFormBuilder.getNewDBFormField();
			formField.setWidth(pWidth);
	        formField.setFieldName(db[i].getBOAttrName());
	        formField.setHeight("20");
	        formField.setEditable(isEditable);
	        formField.setVisible(true);
	       
	        builder.getHtmlStr(sw, formField);
	        formField = null;
	        
	        map.add(new Entry(db[i].getTitle(),sw.getBuffer().toString()));	
		}		
		
		VelocityContext context = new VelocityContext();
		context.put("list",map);
		context.put("layoutName","attribute");
		// The template path comes from getTemplate, which falls back to the built-in layout, and
		// the file is read as GBK.
		Template template = Velocity.getTemplate(getTemplate(), "GBK");
		template.merge(context, writer);
			
	}

	public String getSetname() {
		return setName;
	}

	public void setSetname(String setName) {
		this.setName = setName;
	}

	public String getDatamodel() {
		return dataModel;
	}

	public void setDatamodel(String dataModel) {
		this.dataModel = dataModel;
	}

	public String getFormid() {
		return formId;
	}

	public void setFormid(String formId) {
		this.formId = formId;
	}

	/**
	 * @return Returns the onvalchange.
	 */
	public String getOnvalchange() {
		return onvalchange;
	}
	/**
	 * @param onvalchange The onvalchange to set.
	 */
	public void setOnvalchange(String onvalchange) {
		this.onvalchange = onvalchange;
	}
	/**
	 * @return Returns the onfocusin.
	 */
	public String getOnfocusin() {
		return onfocusin;
	}

	/**
	 * @return Returns the onfocusout.
	 */
	public String getOnfocusout() {
		return onfocusout;
	}
	/**
	 * @return Returns the onkeypress.
	 */
	public String getOnkeypress() {
		return onkeypress;
	}
	/**
	 * @return Returns the onkeydown.
	 */
	public String getOnkeydown() {
		return onkeydown;
	}
	/**
	 * @return Returns the onbeforepaste.
	 */
	public String getOnbeforepaste() {
		return onbeforepaste;
	}
	/**
	 * @return Returns the ondblink.
	 */
	public String getOndblink() {
		return ondblink;
	}
	/**
	 * @return Returns the conditionname.
	 */
	public String getConditionname() {
		return conditionname;
	}
	/**
	 * @param conditionname The conditionname to set.
	 */
	public void setConditionname(String conditionname) {
		this.conditionname = conditionname;
	}
	/**
	 * @return 返回 parametersname。
	 */
	public String getParametersname() {
		return parametersname;
	}
	/**
	 * @param parametersname 要设置的 parametersname。
	 */
	public void setParametersname(String parametersname) {
		this.parametersname = parametersname;
	}


	/* （非 Javadoc）
	 * 
	 * @see com.ai.appframe2.common.DBGridInterface#getBOAttrCols()
	 */
	public String[] getBOAttrCols()
	{
		String[] displayAttrCols = (String[])null ;
		String[] reArray = (String[])null ;
		if(builder!=null && builder.getCols()!=null)
		{
			displayAttrCols = builder.getCols();
			if(displayAttrCols!=null && displayAttrCols.length>0 && getSetname()!=null && !StringUtils.isBlank(getSetname()))
			{
				reArray = new String[displayAttrCols.length];
				try
				{
					FieldTypeSetDB fieldTypeSetDB =FieldTypeSetDBFactory.getFieldTypeSet(getSetname(),true);
					for(int i=0;i<displayAttrCols.length;i++)
					{
						reArray[i] = fieldTypeSetDB.getBOAttr(displayAttrCols[i]);
					}
				} catch(AIException ex)
				{
					log.error(ex);
				}
			}
			else
			{//默认
				try
				{
					// This branch replaces the fieldTypeSetDB field with a fresh lookup.
					fieldTypeSetDB=FieldTypeSetDBFactory.getFieldTypeSet(setName,true);
					reArray = new String[fieldTypeSetDB.getFieldList().length];
					for(int i=0;i<fieldTypeSetDB.getFieldList().length;i++)
					{
						reArray[i] = fieldTypeSetDB.getField(i).getBOAttrName();
					}
				} catch(AIException ex)
				{
					log.error(ex);
				}
			}
		}
		return reArray;
	}
	
	
	/**
	 * Reloads the data and writes an XML property document holding each column's raw value and its
	 * "_AIDISPLAY_VAL" display value. Only the setDatamodel class is used here; a model class that
	 * cannot be created is only logged, and other errors are logged and rethrown.
	 */
	public void refresh(Writer writer, ServletRequest request)  throws Exception {
		try
		{
			String modelName = getDatamodel();
			if(modelName == null || StringUtils.isBlank(modelName))
			{
				modelName = "com.ai.appframe2.web.tag.DefaultDataModel";
			}
			try
			{
				// refresh always uses DEFAULT_CONDITION_NAME and sets no parameters name, unlike
				// doStartTag.
				DBFormDataModelInterface dataModel = (DBFormDataModelInterface)Class.forName(modelName).newInstance();
				if (dataModel instanceof DefaultDataModel) {
					((DefaultDataModel)dataModel).setConditionName(DEFAULT_CONDITION_NAME);
				}
				dataModel.init(request, this);	
				
				Object dataObj = dataModel.getFormData();
				// builder and fieldTypeSetDB come from doStartTag, so that method must have run on
				// this instance before refresh.
				builder.initData(dataObj);
				
				CustomProperty custProp = CustomProperty.getInstance();
				// The instance is cleared first, so the output holds only the keys set below.
				custProp.clear();
				custProp.set("FLAG", "Y");
				custProp.set("PKVAL", builder.getDefaultPkVal());
				custProp.set("STS", builder.getSts());
				
				for(int i=0;i<builder.getCols().length;i++)
				{
					String fieldName = builder.getCols()[i];
					FieldTypeDB fieldTypeDB = fieldTypeSetDB.getField(builder.getCols()[i]);
					String sIdVal = builder.getFieldVal(fieldTypeDB);
					String sDisVal = builder.getDisValue(fieldTypeDB,sIdVal);
					// A null or empty display value falls back to the raw value; for example, a
					// raw "1" with no display text is written as "1" under both keys.
					if(sDisVal==null || sDisVal.equals(""))
					{
						sDisVal=sIdVal;
					}
					custProp.set(fieldName,sIdVal);
					custProp.set(fieldName+"_AIDISPLAY_VAL",sDisVal);
				}
				if (log.isDebugEnabled())
				{
					log.debug(custProp.toXmlString());
				}
				// The XML declaration is written ahead of the property document.
				writer.write(HttpUtil.getXmlDeclare());
				writer.write(custProp.toXmlString());
			} catch (ClassNotFoundException ex)
			{
				log.debug("The class of data-model was not found according to the class name "+modelName);
			} catch (IllegalAccessException ex)
			{
				log.debug("Construct data-model class instance error and the class name is "+modelName);
			} catch (InstantiationException ex)
			{
				log.debug("Construct data-model class instance error and the class name is "+modelName);
			} catch (Exception ex)
			{
				log.debug("Call the method getRowSetAsHTMLTableStr error.");
				log.debug(ex);
				throw ex;
			}
		} catch (Exception ex)
		{
			log.error("getDefineString error");
			log.debug(ex);
			throw ex;
		}		
	}

	/**
	 * These three accessors are not supported and throw RuntimeException on any call.
	 */
	public String getOperator() {	
		throw new RuntimeException("to implements this method"); 
	}
	public String getMo() {
		throw new RuntimeException("to implements this method"); 
	}
	public String getModealtype() { 
		throw new RuntimeException("to implements this method"); 
	}

	public String getEditable()
	{
		return editable;
	}

	public void setEditable(String editable)
	{
		this.editable = editable;
	}
	public boolean isFormEditable(){
		// True only when editable equals "true" ignoring case; values such as "yes" or "1" give
		// false.
		if(editable.equalsIgnoreCase((new Boolean(true).toString()))){
			return true;
		}else{
			return false;
		}
	}

	public String getInitial()
	{
		return initial;
	}

	public void setInitial(String initial)
	{
		this.initial = initial;
	}

	public String getTemplate()
	{
		// A null or blank template is replaced in the field by the default layout path, so later
		// calls return that path too.
		if(template==null||template.trim().equalsIgnoreCase("")){
			template=DEFAULT_LAYOUT_FILE_NAME;
		}
		return template;
	}

	public void setTemplate(String template)
	{
		this.template = template;
	}
	
	private boolean isInitial(){
		// Only "false" in any case turns initial loading off; null or any other value keeps it on.
		if(this.getInitial()!=null&&this.getInitial().equalsIgnoreCase("false")){
			return false;
		}else{
			return true;
		}
	}

	/**
	 * @param ondblink The ondblink to set.
	 */
	public void setOndblink(String ondblink) {
		this.ondblink = ondblink;
	}

    /**
     * The query condition, service names and cache id are not backed by this tag: these getters
     * return null and the setters ignore their argument.
     */
    public QueryCondition getQueryCondition() throws Exception
    {
        return null;
    }

	public String getImplservice_name() {
		return null;
	}
	public void setImplservice_name(String implservice_name) {
	}
	public String getImplservice_querymethod() {
		return null;
	}
	public void setImplservice_querymethod(String implservice_querymethod) {
	}
	public String getImplservice_countmethod() {
		return null;
	}
	public void setImplservice_countmethod(String implservice_countmethod) {
	}
	public String getCacheid() {
		return null;
	}
}
