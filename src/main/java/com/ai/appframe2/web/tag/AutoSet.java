/*
 * Builds a field type set definition one field at a time and serializes it to XML. Each
 * convenience add method fills in fixed values, such as reusing the field name as id and BO
 * attribute, and then delegates to addOneField. addOneField turns the arguments into a Field and
 * appends it to m_fields. toXmlString splits m_name into a package and a short name, wraps the
 * field list in a FieldTypeSet under a ROOTINFO declared as GB2312, and marshals it. Fields keep
 * their insertion order, because each field's display sequence is the number of fields already
 * added.
 */
package com.ai.appframe2.web.tag;

import com.ai.appframe2.set.FieldTypeSetXml.DataType;
import com.ai.appframe2.set.FieldTypeSetXml.DefaultValue;
import com.ai.appframe2.set.FieldTypeSetXml.EditType;
import com.ai.appframe2.set.FieldTypeSetXml.Field;
import com.ai.appframe2.set.FieldTypeSetXml.FieldList;
import com.ai.appframe2.set.FieldTypeSetXml.FieldTypeSet;
import com.ai.appframe2.set.FieldTypeSetXml.ListDataSource;
import com.ai.appframe2.set.FieldTypeSetXml.ListParameter;
import com.ai.appframe2.set.FieldTypeSetXml.ROOTINFO;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AutoSet{
    /**
     * Accumulates every field added through addOneField, in call order. getFieldList returns this
     * same object, and toXmlString marshals it.
     */
    private FieldList m_fields=new FieldList();
    /**
     * Dotted name of the set: the part after the last dot becomes the set name and the part before
     * it becomes the package. It must be non-null before toXmlString runs, because lastIndexOf is
     * called on it.
     */
    private String m_name=null;
    
	private static transient Log log = LogFactory.getLog(AutoSet.class);
	
	
	public AutoSet(String name){
		m_name = name;
	}
    
    /**
     * 创建新的List数据源对象
     * @param lsName
     * @param isDynamic
     * @param hasNull
     * @param nullId
     * @return
     */
    public static ListDataSource createListDataSource( String lsName,boolean isDynamic,boolean hasNull,String nullId ){
        // Type is always "0". The two flags are written in different spellings: isDynamic becomes
        // "Y"/"N", while hasNull becomes "true"/"false" through Boolean.toString.
        ListDataSource result = new ListDataSource();
        result.setLSName(lsName);
        if( isDynamic ){
        	result.setIsDynamic("Y");
        }
        else{
        	result.setIsDynamic("N");
        }
        result.setHasNull(Boolean.toString(hasNull));
        result.setNullID(nullId);
        result.setType("0");
        return result;
    }
    
    /**
     * 为List数据源对象添加参数
     * @param listSource
     * @param pName
     * @param pType
     * @param pValue
     */
    public static void addListDataSourceParameter( ListDataSource listSource,String pName,String pType,String pValue ){
        // Appends one parameter to the given source, so listSource must not be null.
        ListParameter p = new ListParameter();
        p.setLSPName(pName);
        p.setLSPType(pType);
        p.setLSPValue(pValue);
        listSource.addListParameter(p);
    }
    
    /**
     * 添加弹出窗口字段（完整参数）
     * @param name
     * @param id
     * @param title
     * @param boAttrName
     * @param displayAttrName
     * @param dataType
     * @param maxLength
     * @param decimal
     * @param canModify
     * @param isPK
     * @param isNull
     * @param pDefaultVal
     * @param pDefaultText
     * @param pParaVals
     * @throws Exception
     */
  public void addDBOpenWinField(String name, String id, String title, 
              String boAttrName, String displayAttrName, String dataType, 
              int maxLength, int decimal, boolean canModify, boolean isPK, boolean isNull,
              String pDefaultVal,String pDefaultText,String pParaVals) throws Exception{
	  // Passes empty check and uncheck values, which is accepted because the DBCheckBox validation
	  // in addOneField does not apply to DBOpenWin. A non-blank pParaVals becomes the field's link
	  // op name.
	  addOneField(name,id,title,boAttrName,displayAttrName,dataType,maxLength,decimal,canModify,"DBOpenWin",
			  "","",isPK,isNull,null,pDefaultVal,pDefaultText,pParaVals,100,20);
	 
  }
  /**
   * 添加自动弹出窗口字段
   * @param pName
   * @param pTitle
   * @param pCanModify
   * @param pDefaultVal
   * @param pDefaultText
   * @param pParaVals
   * @throws Exception
   */
  public void addDBOpenWinField(String pName,String pTitle,boolean pCanModify,
  		String pDefaultVal,String pDefaultText,String pParaVals) throws Exception{
  	// Uses pName as name, id and BO attribute, with an empty display attribute, type String and
  	// max length 100. The field is not a primary key and is stored with IsNull "N".
  	addOneField(pName,pName, pTitle,pName,"","String",100,0, pCanModify,"DBOpenWin","","",false,false,null,pDefaultVal,
  			pDefaultText,pParaVals,100,20);
  }
  /**
   * 添加自动编辑字段
   * @param pName 名字
   * @param pTitle 标题
   * @param pDataType 数据类型
   * @param pMaxLength 最大长度
   * @param pDecimal 小数位数
   * @param pCanModify 是否可以修改
   * @param pDefaultVal 缺省值
   * @throws Exception
   */
  public void addDBEditField(String pName,String pTitle,String pDataType,int pMaxLength,int pDecimal,boolean pCanModify,
  		String pDefaultVal) throws Exception{
  	// pDefaultVal is passed as both the default ID and the default text, so a non-blank default
  	// shows its own value as text.
  	addOneField(pName,pName,pTitle,pName,"",pDataType,pMaxLength,pDecimal,pCanModify,"DBEdit","","",false,false,null,pDefaultVal,
  			pDefaultVal,"",100,20);
  }
  /**
   * 添加自动编辑字段的简单方法，数据类型为String，最大长度为100，不是主键，不为空
   * @param pName
   * @param pTitle
   * @param isCanModify
   * @param pDefaultValue
   * @throws Exception
   */
  public void addDBEditFieldSimple(String pName,String pTitle
  		,boolean isCanModify,String pDefaultValue) throws Exception{
  	addDBEditField(pName, pTitle,"String",100,0,isCanModify,pDefaultValue);
  }
  /**
   * 添加自动多选框字段
   * @param pName 字段名字
   * @param pTitle 字段标题
   * @param pCanModify 是否可以修改
   * @param pCheckVal 打开时值
   * @param pUnCheckVal 关闭时付初值
   * @param pDefaultVal 缺省值
   * @throws Exception
   */
  public void addDBCheckBoxField(String pName,String pTitle,boolean pCanModify,
  		String pCheckVal,String pUnCheckVal,String pDefaultVal) throws Exception{
  	// The edit type is DBCheckBox, so addOneField throws if pCheckVal or pUnCheckVal is blank. The
  	// max length is 20, not 100.
  	addOneField(pName,pName,pTitle,pName,"","String",20,0,pCanModify,"DBCheckBox",pCheckVal,pUnCheckVal,false,false,
      		null,pDefaultVal,pDefaultVal,
	    "",100,20);
  }
  /**
   * 为自动表单添加SPAN表单元素
   * @param pName
   * @param pTitle
   * @param pDefaultVal
   * @param pDefaultText
   * @throws Exception
   */
  public void addDBSpanField(String pName,String pTitle,
  		String pDefaultVal,String pDefaultText) throws Exception{
  	// canModify is always false, so the field gets authority "R".
  	addOneField(pName,pName,pTitle,pName,"","String",100,0,false,"DBSpan","","",false,false,null,pDefaultVal,pDefaultText,
  			"",100,20);
  }
  
  /**
   * 为自动表单添加HTML表单元素
   * @param pName
   * @param pTitle
   * @param pDefaultVal
   * @throws Exception
   */
  public void addDBHtmlField(String pName,String pTitle,String pDefaultVal) throws Exception{
  	// Read-only like the span field, and pDefaultVal serves as both the default ID and the default
  	// text.
  	addOneField(pName,pName,pTitle,pName,"","String",100,0,false,"DBHtml","","",false,false,null,pDefaultVal,pDefaultVal,"",
  			100,20);	
  }
  /**
   * 添加自动下拉列表字段
   * @param pName 字段名字
   * @param pTitle 字段标题
   * @param pCanModify 是否可以修改
   * @param pListDataSource 下拉列表数据源
   * @param pDefaultVal 缺省值ID
   * @param pDefaultText 缺省值TEXT
   * @throws Exception
   */
  public void addDBListBoxField(String pName,String pTitle,boolean pCanModify,
  		ListDataSource pListDataSource,
  		String pDefaultVal,String pDefaultText) throws Exception{
  	// The given data source is attached to the field as is. Its default ID and text are set
  	// independently, and each is set only if it is non-blank.
  	addOneField(pName,pName,pTitle,pName,
  			"","String",100,0,pCanModify,
  			"DBListBox","","",false,false,pListDataSource,pDefaultVal,pDefaultText,
	"",100,20);
  }
  
  public void addFieldPrivate(String name, String id, String title, 
              String boAtrrName, String displayAttrName, String dataType, 
              int maxLength, int decimal, boolean canModify,String editType,
              String checkVal, String unCheckVal,
              boolean isPK, boolean isNull, 
              ListDataSource listDataSource,
              String pDefaultVal,String pDefaultText,String pOpenWinParaVal) throws Exception{
   addOneField(name,id,title,boAtrrName,displayAttrName,dataType,maxLength,decimal,canModify,
   		editType,checkVal,unCheckVal,isPK,isNull,listDataSource,pDefaultVal,pDefaultText,pOpenWinParaVal,
   		100,20);
  }
  
  public void addOneField(String name, String id, String title, 
              String boAtrrName, String displayAttrName, String dataType, 
              int maxLength, int decimal, boolean canModify,String editType,
              String checkVal, String unCheckVal,
              boolean isPK, boolean isNull, 
              ListDataSource listDataSource,
              String pDefaultVal,String pDefaultText,
              String pOpenWinParaVal,
              long pFieldWidth,
              long pFieldHeight) throws Exception{
	  // name, boAtrrName and displayAttrName are all upper-cased, so a null in any of them throws
	  // NullPointerException before anything is added. The IDDataType text is taken from the name,
	  // not from dataType.
	  Field f=new Field();

        f.setNameText(name.toUpperCase());
        f.setIDText(id);
        f.setTitleText(title);
        // The sequence is the field count before this field is appended: the first field gets "0"
        // and the third gets "2".
        f.setDisplaySeq(Integer.toString(m_fields.getFieldCount()));
        f.setBOAttrNameText(boAtrrName.toUpperCase());
        f.setBODisplayAttrNameText(displayAttrName.toUpperCase());
        f.setIDDataTypeText(name.toUpperCase());
        // Authority "U" means modifiable and "R" means read-only.
        if(canModify)f.setAuthorityText("U");
        else f.setAuthorityText("R");
        
        EditType editType1=new EditType(editType);
        // The check runs before the append, so a failing checkbox field leaves m_fields unchanged.
        if (editType1.getText().equals("DBCheckBox")) {
        	if (StringUtils.isBlank(checkVal) || StringUtils.isBlank(unCheckVal)) {
        		log.error("if edittype is DBCheckBox,you must hava value of checkval and unchekcVal");
        		throw new Exception("if edittype is DBCheckBox,you must hava value of checkval and unchekcVal");
        	}
        	editType1.setCheckValue(checkVal);
        	editType1.setUnCheckValue(unCheckVal);
        }
        f.setEditType(editType1);
        
        DataType tDataType=new DataType();
        tDataType.setText(dataType);
        tDataType.setMaxLength(Integer.toString(maxLength));
        tDataType.setDecimal(Integer.toString(decimal));
        f.setDataType(tDataType);
        
        if(isNull)f.setIsNullText("Y");
        else f.setIsNullText("N");
        if(isPK)f.setIsPkText("Y");
        else f.setIsPkText("N");
        f.setListDataSource(listDataSource);
        
        // A default is attached only when its ID is non-blank. A non-blank ID with blank text
        // yields a default that has an ID but no text.
        if (pDefaultVal!=null && (!pDefaultVal.trim().equals(""))) {
        	DefaultValue defaultValObj=new DefaultValue();
        	defaultValObj.setID(pDefaultVal);
        	if (pDefaultText!=null && (!pDefaultText.trim().equals(""))) {
        		defaultValObj.setText(pDefaultText);	
        	}
        	f.setDefaultValue(defaultValObj);
        }
        
        // Blank or null values leave the link op name unset.
        if (pOpenWinParaVal!=null && (!pOpenWinParaVal.trim().equals(""))) {
        	f.setLinkOpName(pOpenWinParaVal);
        }
        
        m_fields.addField(f);
  }
  
  public void addField(String name, String id, String title, 
              String boAttrName, String displayAttrName, String dataType, 
              int maxLength, int decimal, boolean canModify,String editType,
              String checkVal, String unCheckVal,
              boolean isPK, boolean isNull, 
              ListDataSource listDataSource,
              String pDefaultVal,String pDefaultText) throws Exception{
	  addOneField(name,id,title,boAttrName,displayAttrName,dataType,maxLength,decimal,canModify,
	   		editType,checkVal,unCheckVal,isPK,isNull,listDataSource,pDefaultVal,pDefaultText,null,100,20);
  }
  
  public void addField(String name,String title,String dataType)
  throws Exception{
  	// Unlike the other shortcuts, this one reuses name as the display attribute and makes the
  	// field modifiable. The null check values are accepted because the edit type is DBEdit.
  	addOneField(name,name,
  			title,name,name,
  			dataType,100,0,true,
  			"DBEdit",null,null,false,false,null,
  			"","","",100,20);
  }
  
  public InputStream getXmlInputStream() throws Exception{
  	// Encodes with GB2312 to match the encoding declared on the XML root in toXmlString.
  	return new ByteArrayInputStream(this.toXmlString().getBytes("GB2312"));
  }
  
  public String toXmlString() throws Exception{
  	StringWriter writer=new StringWriter();
    // Keeps the writer's backing buffer so the marshaled text can be read once marshal returns.
    StringBuffer buffer=writer.getBuffer();
    
    ROOTINFO root = new ROOTINFO();
    root._setEncoding("GB2312");
    FieldTypeSet fs = new FieldTypeSet();
    root.setFieldTypeSet(fs);
    String packageName="";
    String name=m_name;
    // For example, "a.b.Set" gives package "a.b" and name "Set". A name with no dot, or with a dot
    // only at index 0, keeps the whole string as its name and gets an empty package.
    int iIndex=m_name.lastIndexOf(".");
    if(iIndex>0){
    	packageName=m_name.substring(0,iIndex);
    	name=m_name.substring(iIndex+1);
    }
    
    fs.setName(name);
    fs.setPackage(packageName);
    fs.setFieldList(m_fields);
    
    //输出
    root.marshal(writer);
    
    return buffer.toString();
  }

  public String getName() {
    return m_name;
  }

  public FieldList getFieldList() {
    // Returns the live list, so changes made through it appear in later XML output.
    return m_fields;
  }
}
