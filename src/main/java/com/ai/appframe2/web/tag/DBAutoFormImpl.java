/*
 * JSP tag implementation of an automatic form rendered through a Velocity template. doStartTag
 * runs the parent start logic and then uses the named template (read as GBK) or the shared
 * default. It puts the form id, column count, field items, field type set and builder into a
 * context, lets an optional echo class add to that context, and merges the result into the page.
 * Field items come from addFieldItem or, if none exist, are built from the set's fields. Each item
 * also registers its name as a column on builder. doEndTag writes a hidden textarea of FormInfo
 * attributes and then clears builder and the items.
 */
package com.ai.appframe2.web.tag;

import com.ai.appframe2.common.Util;
import com.ai.appframe2.set.EditType;
import com.ai.appframe2.set.EditTypeDBImpl;
import com.ai.appframe2.set.FieldTypeSetDB;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;
import com.ai.appframe2.web.WebClassLoader;

import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;

/**
 * 自动表单的封装
 */
public class DBAutoFormImpl extends DBFormImpl  {
    private static transient Log log = LogFactory.getLog(DBAutoFormImpl.class);
    /**
     * Default column count, also used when setColNum cannot parse its input.
     */
    public static final int COL_NUM = 4;
    private String templateName ;
    private int colNum = COL_NUM;
    /**
     * Keyed by field name in insertion order, which is the order the template receives.
     */
    private LinkedHashMap fieldItem = new LinkedHashMap();
    /**
     * Shared by all instances, loaded on first use by getDefaultTemplate and then reused.
     */
    private static Template defaultTemplate = null;
    private String templateEchoClassName = null;//自动表单回显方式

    /**
     * Called at the end of tag.
     *
     * @param pageContext The PageContext object for this request
     * @return EVAL_PAGE
     * @throws javax.servlet.jsp.JspException if clearing the form data fails
     */	
    public int doEndTag(PageContext pageContext) throws JspException  {
    	try{
    		// A failure while writing the form info is only logged, so the cleanup below still
    		// runs.
    		generatorFormInfo(pageContext.getOut());
    	}catch(Exception ex){
    		log.error("Failed to generate cache infomation of DBForm tag！", ex);
    	}

        try{
            // Clearing means the next start of this tag begins empty. Without it, getFieldItemList
            // would return the previous items and skip rebuilding them.
            builder.clearData();
            this.fieldItem.clear();
            return Tag.EVAL_PAGE;
        }catch(Exception ex){
            log.error("Call method doEndTag error.ex:"+ex);  
            String msg=AppframeLocaleFactory.getResource("com.ai.appframe2.web.tag.endtag_error", new String[]{"dbform", "doEndTag"});
            throw new JspException(msg+".ex:"+ex.toString(),ex.getCause());
        }
     
    }
    private void writeItemInfo(Writer writer, String itemName, String value) throws Exception{
    	// Null or empty values are left out entirely instead of being written as empty attributes.
    	// Other values are passed through Util.checkAndTransStr before writing.
    	if(value == null || value.equals(""))
    		return ;
    	writer.write(itemName);
		writer.write("=\"");
		writer.write(Util.checkAndTransStr(value));
		writer.write("\" ");
    }
    private void generatorFormInfo(Writer writer) throws Exception {
        writer.write("<textarea style='display:none' id='DBFormTagInfo_"
                + getFormid() + "'><FormInfo ");
        writeItemInfo(writer, "formid", getFormid());
        writeItemInfo(writer, "setname", getSetname());
        writeItemInfo(writer, "datamodel", getDatamodel());
        writeItemInfo(writer, "editable", getEditable());
        writeItemInfo(writer, "mo", getMo());
        writeItemInfo(writer, "operator", getOperator());
        writeItemInfo(writer, "modealtype", getModealtype());
        writeItemInfo(writer, "implservice_name", getImplservice_name());
        writeItemInfo(writer, "implservice_querymethod", getImplservice_querymethod());
        // A non-null conditionNameVal takes precedence over the conditionname attribute.
        if(conditionNameVal != null)
        	writeItemInfo(writer, "conditionname", conditionNameVal);
        else
        	writeItemInfo(writer, "conditionname", getConditionname());
        writeItemInfo(writer, "parametersname", getParametersname());
        String colsString = "";
        String[] cols = builder.getCols();
        // Joins the columns with ";": ["A","B","C"] gives "A;B;C". An empty array gives "", which
        // writeItemInfo then omits.
        for (int i = 0;i < cols.length;i ++){
        	if(i == 0){
        		colsString = cols[i];
        	}else{
        		colsString = colsString + ";" + cols[i];
        	}
        }
        writeItemInfo(writer, "cols", colsString);
        writer.write(" >");
        writer.write("\n</FormInfo>\n");
        writer.write("</textarea>");
    }
    /**
     * Called at the start of tag body.
     *
     * @param pageContext The PageContext object for this request
     * @return EVAL_BODY_INCLUDE
     * @throws javax.servlet.jsp.JspException if rendering the form fails
     */    
    public int doStartTag(PageContext pageContext) throws JspException{
        try{
            // The parent start logic runs first. Its return value is discarded, and
            // EVAL_BODY_INCLUDE is returned instead.
            super.doStartTag(pageContext);
            Template template = null;
            if( !StringUtils.isBlank(this.templateName)) {
                template = Velocity.getTemplate(this.templateName,"GBK");
            } else {
                template = getDefaultTemplate();
            }

            VelocityContext context = new VelocityContext();
            
            context.put("formId",getFormid());
            context.put("colNum",new Integer(this.colNum));
            // May build the field items from the field type set here, if none were added
            // beforehand.
            context.put("fieldItemList",getFieldItemList());
            context.put("fieldTypeSetDB",this.builder.getFieldTypeSetDB());
            context.put("formBuilder",this.builder);
            // An empty list is placed in the context under the name hideFieldList.
            context.put("hideFieldList",new ArrayList());
            
            //回调DBForm中回显方法
            this.invokeEchoClass(pageContext,context,this.builder.getFieldTypeSetDB());
            template.merge( context, pageContext.getOut() );
            return Tag.EVAL_BODY_INCLUDE;
        } catch (Exception ex) {
            // Any failure, including a failed template load or a wrong echo class, becomes a
            // JspException that carries only the exception's text.
            log.error("AIDBAutoForm.doStartTag error.check formid,setname.ex:"+ex);
            throw new JspException("doStartTag error.ex:"+ex);
        }        
    }
    
    public void setTemplatename(String pTemplatename) throws JspException{
        this.templateName = pTemplatename;
    }
    public void setColNum(String pColNum){
    	try {
    		// Non-numeric or null input falls back to 4: "abc" gives 4.
    		colNum = Integer.parseInt(pColNum);
    	} catch(Exception ex){
    		this.colNum = COL_NUM;
    	}
    }
    
    public static Template getDefaultTemplate() throws Exception{
        // Loaded on the first call and reused by every later call.
        if( defaultTemplate == null)
            defaultTemplate = Velocity.getTemplate(
            "template/aidbautoform/defaultTemplete.vm","GBK");
        return defaultTemplate;
    }
    //自动表单时使用
    public void addFieldItem(FieldItemInterface pFieldItem) {
        // A repeated field name replaces the earlier item in the map, and the name is still
        // registered as a column again.
        fieldItem.put(pFieldItem.getFieldName(),pFieldItem);
        builder.addCols(pFieldItem.getFieldName());
    }
    public Map getFieldItemList(){
        // Builds items only when none exist yet. An exception is logged, and the map is returned
        // with whatever was built before it.
        if( fieldItem.isEmpty() ){
            try{
                for(int i=0;i<builder.getFieldTypeSetDB().getFieldList().length;i++){
                    FieldItemInterface fieldItem = FieldItemFactory.getNewInstance();
                    fieldItem.setFieldName(builder.getFieldTypeSetDB().getFieldList()[i].getName());
                    fieldItem.setEditable(builder.getFieldTypeSetDB().getFieldList()[i].getIsEnabled());
                    fieldItem.setVisible(builder.getFieldTypeSetDB().getFieldList()[i].isFormVisible());
                    EditType tmpEditType = builder.getFieldTypeSetDB().getFieldList()[i].getDefaultEditType();
                    // A field without a default edit type is sized as DBEdit.
                    if( tmpEditType == null ){
                        tmpEditType = new EditTypeDBImpl();
                        ((EditTypeDBImpl)tmpEditType).setName("DBEdit");
                    }
                    
                    //填入长度
                    fieldItem.setWidth(""+DBFormElementFactory.getFieldLength(tmpEditType.getName(),"","_WIDTH"));
                    fieldItem.setHeight(""+DBFormElementFactory.getFieldLength(tmpEditType.getName(),"","_HEIGHT"));
                    //为多选框时,只能靠右
                    if(tmpEditType.getName().equalsIgnoreCase("DBCheckBox")){
                        fieldItem.setTitlePosition("RIGHT");
                        
                    }else{
                        fieldItem.setTitlePosition("LEFT");
                    }
                    fieldItem.setColSpan(1);
                    this.fieldItem.put(fieldItem.getFieldName(),fieldItem);
                    builder.addCols(fieldItem.getFieldName());
                }
            }catch(Exception ex){
                log.error("Get all the fields configuration error."
                +"Exception:"+ex.getMessage());
            }
        }
        return this.fieldItem;
    }
    
    /**
    * 自定义的DBAutoForm回显方式.

    * @param pPageContext 页面上下文
    * @param pVContext velocity上下文,方便数据添加
    * @param fieldTypeSet 该请求FieldTypeSet
    */
   private void invokeEchoClass(PageContext pPageContext,VelocityContext pVContext,FieldTypeSetDB fieldTypeSet) throws Exception{
       // A blank class name skips the callback. Otherwise a new instance is created on each call
       // and must implement IDBAutoFormEchoClass, or an exception is thrown, which doStartTag
       // turns into a JspException.
       if(StringUtils.isNotBlank(this.getTemplateEchoClassName())){
           Object	clsObj = WebClassLoader.loadClass(this.getTemplateEchoClassName()).newInstance();
           if(!( clsObj instanceof IDBAutoFormEchoClass)){
               log.error("The callback method of DBAutoForm does not implements IDBAutoFormEchoClass Interface.");
               String msg = AppframeLocaleFactory.getResource("com.ai.appframe2.web.tag.no_impl_interface",new String[]{"DBAutoForm","IDBAutoFormEchoClass"});
               throw new Exception(msg);
           }else{
               ((IDBAutoFormEchoClass)clsObj).invokeDBAutoFormEchoMethod(pPageContext,pVContext,fieldTypeSet);
           }
       }
   }

   public String getTemplateEchoClassName() {
       return templateEchoClassName;
   }

   public void setTemplateEchoClassName(String templateEchoClassName) {
       this.templateEchoClassName = templateEchoClassName;
   }
}
