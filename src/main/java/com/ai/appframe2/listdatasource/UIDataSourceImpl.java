package com.ai.appframe2.listdatasource;

import com.ai.appframe2.common.DataType;
import com.ai.appframe2.common.ListDataSourceInterface;
import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.common.Util;
import com.ai.appframe2.listdatasource.xml.DataSet;
import com.ai.appframe2.listdatasource.xml.OptionList;
import com.ai.appframe2.listdatasource.xml.Parameter;
import com.ai.appframe2.listdatasource.xml.TextAttr;
import com.ai.appframe2.listdatasource.xml.UIDataSrc;
import com.ai.appframe2.privilege.UserInfoInterface;
import com.ai.appframe2.service.ServiceFactory;
import com.ai.appframe2.util.FileUtils;
import com.ai.appframe2.util.ResourceLoader;
import com.ai.appframe2.util.StringUtils;
import com.ai.appframe2.util.locale.AII18NException;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;
import com.borland.xml.toolkit.Outputter;

import java.io.File;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * implements the UIDataSource Interface
 * 
 */
public class UIDataSourceImpl implements UIDataSourceInterface,
		ListDataSourceInterface {

	/** log instance */
	private static transient Log log = LogFactory
			.getLog(UIDataSourceImpl.class);

	/** xml bean */
	private UIDataSrc objUIDataSrc = null;

	/** ds index */
	private int Index = -1;

	/** is changed */
	private boolean isChange = false;

	/** ds file name * */
	private String m_fileName = null;

	/** class method cache */
	private Object m_classInstance = null;

	private Method m_method = null;

	/**
	 * list.getOptListText运行中国际化文字的cache
	 * */
	private Map optListMap = null;

	/**
	 * Construct method .
	 * 
	 * @param aDataSrcName
	 *            the file name
	 * @param isRuntime
	 *            false, will load from the file system; true, will load from the
	 *            classpath
	 */
	public UIDataSourceImpl(String aDataSrcName, boolean isRuntime) {
		// isRuntime=false reads the file through ResourceLoader so it can be saved back later. It
		// decodes as UTF-8 when the bytes are valid UTF-8, otherwise in the platform charset. A
		// read or parse failure leaves an empty UIDataSrc.
		if (!isRuntime) {
			ResourceLoader objLoader = new ResourceLoader("ds");
			m_fileName = objLoader.getAbsolutePath(aDataSrcName, false);
			Reader reader = null;
			try {
				byte[] buf = FileUtils.readFile(m_fileName);
				if (buf != null) {
					if (Util.isValidUtf8(buf, buf.length))
						reader = new StringReader(new String(buf, "UTF-8"));
					else
						reader = new StringReader(new String(buf));
				}
			} catch (Exception e) {
				log
						.error("Get ds " + aDataSrcName + " error : "
								+ e.getMessage());
			}

			if (reader != null)
				objUIDataSrc = UIDataSrc.unmarshal(reader);
			if (objUIDataSrc == null)
				objUIDataSrc = new UIDataSrc();
		} else { // 运行时加载
			// At runtime a dotted name maps to a classpath resource, for example "a.b.c" becomes
			// "a/b/c.ds".
			String tmpName = aDataSrcName.replace('.', '/') + ".ds";
			URL url = Util.getResource(UIDataSourceImpl.class, tmpName);
			if (url == null)
				log.error("Enumeration data source not found:" + aDataSrcName);
			// Throws NullPointerException when the resource is missing, after the error is logged.
			m_fileName = URLDecoder.decode(url.getFile().replace("+", "%2B"), StandardCharsets.UTF_8);
			objUIDataSrc = UIDataSrc
					.unmarshal(UIDataSourceImpl.class.getClassLoader()
							.getResourceAsStream(tmpName));
		}
		// 在SQL语句的换行前补空格
		if (objUIDataSrc.getDataSet() != null) {
			String sql = objUIDataSrc.getDataSet().getSqlStringText();
			if (sql != null) {
				// Puts a space before each newline, so joining the lines cannot fuse two SQL
				// tokens.
				sql = StringUtils.replace(sql, "\n", " \n");
				objUIDataSrc.getDataSet().setSqlStringText(sql);
			}
			// 初始化国际化CACHE
			if (IsStatic() && getI18nRes() != null
					&& !"".equals(getI18nRes()))
				this.optListMap = new HashMap();
		}
		if (log.isDebugEnabled())
			log.debug("Enumeration data source:" + aDataSrcName + "("
					+ m_fileName + ")");
	}

	/**
	 * Method HasChanged.
	 * 
	 * @return boolean
	 */
	public boolean HasChanged() {
		return this.isChange;
	}

	/**
	 * Method setChangedFalg.
	 * 
	 * @param aFlag
	 */
	public void setChangedFalg(boolean aFlag) {
		isChange = aFlag;
	}

	/**
	 * Method getIndex.
	 * 
	 * @return int
	 */
	public int getIndex() {
		return this.Index;
	}

	/**
	 * Method getName.
	 * 
	 * @return String
	 */
	public String getName() {
		return objUIDataSrc.getNameText();
	}

	/**
	 * Method setName.
	 * 
	 * @param aName
	 */
	public void setName(String aName) {
		this.isChange = true;
		objUIDataSrc.setNameText(aName);
	}

	/**
	 * Method getDisplayType.
	 * 
	 * @return String
	 */
	public String getDisplayType() {
		return objUIDataSrc.getDisType();
	}

	/**
	 * Method setDisplayType.
	 * 
	 * @param aName
	 */
	public void setDisplayType(String aName) {
		this.isChange = true;
		objUIDataSrc.setDisType(aName);
	}

	/**
	 * Method getCacheFlag.
	 * 
	 * @return String
	 */
	public String getCacheFlag() {
		return objUIDataSrc.getNeedCache();
	}

	/**
	 * Method setCacheFlag.
	 * 
	 * @param aValue
	 */
	public void setCacheFlag(String aValue) {
		this.isChange = true;
		objUIDataSrc.setNeedCache(aValue);
	}

	/**
	 * Method getDataSet.
	 * 
	 * @return DataSet
	 */
	public DataSet getDataSet() {
		return objUIDataSrc.getDataSet();
	}

	/**
	 * Method addDataSet.
	 */
	public void addDataSet() {
		objUIDataSrc.setDataSet(new DataSet());
		this.isChange = true;
	}

	/**
	 * Method getDataSetType.
	 * 
	 * @return String
	 */
	public String getDataSetType() {
		return objUIDataSrc.getDataSet().getSetType();
	}

	/**
	 * Method setDataSetType.
	 * 
	 * @param aValue
	 */
	public void setDataSetType(String aValue) {
		this.isChange = true;
		objUIDataSrc.getDataSet().setSetType(aValue);
	}

	/**
	 * Method getSqlString.
	 * 
	 * @return String
	 */
	public String getSqlString() {
		return objUIDataSrc.getDataSet().getSqlStringText();
	}

	/**
	 * Method setSqlString.
	 * 
	 * @param aValue
	 */
	public void setSqlString(String aValue) {
		this.isChange = true;
		objUIDataSrc.getDataSet().setSqlStringText(aValue);
	}

	/**
	 * Method removeSqlString.
	 */
	public void removeSqlString() {
		this.isChange = true;
		objUIDataSrc.getDataSet().setSqlString(null);
	}

	/**
	 * Method getDataSource.
	 * 
	 * @return String
	 */
	public String getDataSource() {
		return objUIDataSrc.getDataSet().getDataSourceText();
	}

	/**
	 * Method setDataSource.
	 * 
	 * @param aValue
	 */
	public void setDataSource(String aValue) {
		this.isChange = true;
		objUIDataSrc.getDataSet().setDataSourceText(aValue);
	}

	/**
	 * Method removeDataSource.
	 */
	public void removeDataSource() {
		this.isChange = true;
		objUIDataSrc.getDataSet().setDataSource(null);
	}

	/**
	 * Method getPackageName.
	 * 
	 * @return String
	 */
	public String getPackageName() {
		return objUIDataSrc.getPackageText();
	}

	/**
	 * Method setPackageName.
	 * 
	 * @param aName
	 */
	public void setPackageName(String aName) {
		this.isChange = true;
		objUIDataSrc.setPackageText(aName);
	}

	/**
	 * Method getBOName.
	 * 
	 * @return String
	 */
	public String getBOName() {
		return objUIDataSrc.getDataSet().getBONameText();
	}

	/**
	 * Method setBOName.
	 * 
	 * @param aValue
	 */
	public void setBOName(String aValue) {
		this.isChange = true;
		objUIDataSrc.getDataSet().setBONameText(aValue);
	}

	/**
	 * Method removeBOName.
	 */
	public void removeBOName() {
		this.isChange = true;
		objUIDataSrc.getDataSet().setBOName(null);
	}

	/**
	 * Method getCondition.
	 * 
	 * @return String
	 */
	public String getCondition() {
		return objUIDataSrc.getDataSet().getConditonText();
	}

	/**
	 * Method setCondition.
	 * 
	 * @param aValue
	 */
	public void setCondition(String aValue) {
		this.isChange = true;
		objUIDataSrc.getDataSet().setConditonText(aValue);
	}

	/**
	 * Method removeCondition.
	 */
	public void removeCondition() {
		this.isChange = true;
		objUIDataSrc.getDataSet().setConditon(null);
	}

	/**
	 * Method getValueAttr.
	 * 
	 * @return String
	 */
	public String getValueAttr() {
		return objUIDataSrc.getDataSet().getValueAttrText();
	}

	/**
	 * Method setValueAttr.
	 * 
	 * @param aValue
	 */
	public void setValueAttr(String aValue) {
		this.isChange = true;
		objUIDataSrc.getDataSet().setValueAttrText(aValue);
	}

	/**
	 * Method removeValueAttr.
	 */
	public void removeValueAttr() {
		this.isChange = true;
		objUIDataSrc.getDataSet().setValueAttr(null);
	}

	/**
	 * Method getTextAttrLength.
	 * 
	 * @return int
	 */
	public int getTextAttrLength() {
		return objUIDataSrc.getDataSet().getTextAttrCount();
	}

	/**
	 * Method removeTextAttr.
	 * 
	 * @param aIndex
	 */
	public void removeTextAttr(int aIndex) {
		this.isChange = true;
		objUIDataSrc.getDataSet().removeTextAttr(aIndex);
	}

	/**
	 * Method removeAllTextAttr.
	 */
	public void removeAllTextAttr() {
		this.isChange = true;
		// Removes from the last index down, so the remaining indexes do not shift during the loop.
		// The same applies to the other removeAll methods.
		for (int i = objUIDataSrc.getDataSet().getTextAttrCount() - 1; i >= 0; i--) {
			objUIDataSrc.getDataSet().removeTextAttr(i);
		}
	}

	/**
	 * Method getTextAttr.
	 * 
	 * @param aIndex
	 * @return String
	 */
	public String getTextAttr(int aIndex) {
		return objUIDataSrc.getDataSet().getTextAttr(aIndex).getText();
	}

	/**
	 * Method addTextAttr.
	 * 
	 * @param aTextAttr
	 * @return boolean
	 */
	public boolean addTextAttr(String aTextAttr) {
		this.isChange = true;
		return objUIDataSrc.getDataSet().addTextAttr(new TextAttr(aTextAttr));
	}

	/**
	 * Method setTextAttr.
	 * 
	 * @param aIndex
	 * @param aName
	 */
	public void setTextAttr(int aIndex, String aName) {
		this.isChange = true;
		objUIDataSrc.getDataSet().setTextAttr(aIndex, new TextAttr(aName));
	}

	/**
	 * Method getGroupAttr.
	 * 
	 * @return String
	 */
	public String getGroupAttr() {
		return objUIDataSrc.getDataSet().getGroupAttrText();
	}

	/**
	 * Method setGroupAttr.
	 * 
	 * @param aValue
	 */
	public void setGroupAttr(String aValue) {
		this.isChange = true;
		objUIDataSrc.getDataSet().setGroupAttrText(aValue);
	}

	/**
	 * Method removeGroupAttr.
	 */
	public void removeGroupAttr() {
		this.isChange = true;
		objUIDataSrc.getDataSet().setGroupAttr(null);
	}

	/**
	 * the option list method ***************************
	 * 
	 * @return boolean
	 */
	public boolean addOptList() {
		this.isChange = true;
		return objUIDataSrc.getDataSet().addOptionList(new OptionList());
	}

	/**
	 * Method removeOptList.
	 * 
	 * @param aIndex
	 */
	public void removeOptList(int aIndex) {
		this.isChange = true;
		objUIDataSrc.getDataSet().removeOptionList(aIndex);
	}

	/**
	 * Method removeAllOptList.
	 */
	public void removeAllOptList() {
		this.isChange = true;
		for (int i = objUIDataSrc.getDataSet().getOptionListCount() - 1; i >= 0; i--) {
			objUIDataSrc.getDataSet().removeOptionList(i);
		}
	}

	/**
	 * Method getOptListLength.
	 * 
	 * @return int
	 */
	public int getOptListLength() {
		return objUIDataSrc.getDataSet().getOptionListCount();
	}

	/**
	 * get the text from the option list。
	 * 
	 * @param aIndex
	 * @return String
	 * @see com.ai.appframe2.common.ListDataSourceInterface#getOptListText(int)
	 */
	public String getOptListText(int aIndex) {
		String oText = getOriginalOptListText(aIndex);
		return _getI18nText(oText);
	}
	
	public boolean IsStatic(){
		// Throws when the data set or its type is null. The comparison ignores case.
		if(objUIDataSrc.getDataSet().getSetType().equalsIgnoreCase("static")){
			return true;
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ai.appframe2.listdatasource.UIDataSourceInterface#getOptListText(java.lang.String)
	 */
	public String getOptListText(String aValue) {
		String oText = getOriginalOptListText(aValue);
		return _getI18nText(oText);
	}

	/**
	 * 取选项文字的国际化文字，结果按文字和语言缓存
	 */
	private String _getI18nText(String oText) {
		// Cache key is the text plus "_" plus the locale, for example "Yes_zh_CN", so each
		// language gets its own entry. A failed lookup caches the untranslated text, and later
		// calls do not retry.
		String i18nRes = getI18nRes();
		String text = oText;
		// 模拟MAP的关键字
		String textKey = oText;
		Locale locale = ServiceManager.getLocale();
		if (textKey != null && locale != null)
			textKey = textKey + "_" + locale.toString();

		if (oText != null && i18nRes != null && !"".equals(i18nRes)) {
			// optListMap is created here when the constructor did not create it.
			if (this.optListMap == null)
				this.optListMap = new HashMap();
			text = (String) this.optListMap.get(textKey);
			if (text == null) {
				try {
					text = AppframeLocaleFactory.getResource(i18nRes, oText);
				} catch (Throwable t) {
					System.out
							.println("listdatasource.OptionList.Text i18n fault: "
									+ t.getMessage());
					text = oText;
				}
				this.optListMap.put(textKey, text);
			}
		}
		return text;
	}

	/**
	 * Method setOptListText.
	 * 
	 * @param aIndex
	 * @param aText
	 */
	public void setOptListText(int aIndex, String aText) {
		this.isChange = true;
		objUIDataSrc.getDataSet().getOptionList(aIndex).setText(aText);
	}

	/**
	 * Method getOptListValue.
	 * 
	 * @param aIndex
	 * @return String
	 */
	public String getOptListValue(int aIndex) {
		return objUIDataSrc.getDataSet().getOptionList(aIndex).getValue();
	}

	/**
	 * Method setOptListValue.
	 * 
	 * @param aIndex
	 * @param aValue
	 */
	public void setOptListValue(int aIndex, String aValue) {
		this.isChange = true;
		objUIDataSrc.getDataSet().getOptionList(aIndex).setValue(aValue);
	}

	/**
	 * Method getOptListGroup.
	 * 
	 * @param aIndex
	 * @return String
	 */
	public String getOptListGroup(int aIndex) {
		return objUIDataSrc.getDataSet().getOptionList(aIndex).getGroup();
	}

	/**
	 * Method setOptListGroup.
	 * 
	 * @param aIndex
	 * @param aGroup
	 */
	public void setOptListGroup(int aIndex, String aGroup) {
		this.isChange = true;
		objUIDataSrc.getDataSet().getOptionList(aIndex).setGroup(aGroup);
	}
   
	public String getI18nRes() {
		return objUIDataSrc.getDataSet().getI18nRes();
	}

	public void setI18nRes(String aValue) {
		objUIDataSrc.getDataSet().setI18nRes(aValue);
	}

	/*******************************************************************************************************************
	 * 
	 * @see com.ai.appframe2.listdatasource.UIDataSourceInterface#getOriginalOptListText(java.lang.String)
	 */
	public String getOriginalOptListText(String aValue) {
		// Uses the first option whose value equals aValue and returns null if none does. An option
		// with a null value throws.
		for (int i = 0; i < objUIDataSrc.getDataSet().getOptionListCount(); i++) {
			if (objUIDataSrc.getDataSet().getOptionList(i).getValue().equals(
					aValue))
				return objUIDataSrc.getDataSet().getOptionList(i).getText();
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ai.appframe2.listdatasource.UIDataSourceInterface#getOriginalOptListText(int)
	 */
	public String getOriginalOptListText(int aIndex) {
		return objUIDataSrc.getDataSet().getOptionList(aIndex).getText();
	}

	/********************************************************************************************************************
	 * function
	 */

	/**
	 * Method getParaCount.
	 * 
	 * @return int
	 */
	public int getParaCount() {
		return objUIDataSrc.getParameterCount();
	}

	/**
	 * Method addPara.
	 * 
	 * @return boolean
	 */
	public boolean addPara() {
		this.isChange = true;
		return objUIDataSrc.addParameter(new Parameter());
	}

	/**
	 * Method removePara.
	 * 
	 * @param aIndex
	 */
	public void removePara(int aIndex) {
		this.isChange = true;
		objUIDataSrc.removeParameter(aIndex);
	}

	/**
	 * Method removeAllPara.
	 */
	public void removeAllPara() {
		this.isChange = true;
		for (int i = objUIDataSrc.getParameterCount() - 1; i >= 0; i--) {
			objUIDataSrc.removeParameter(i);
		}
	}

	/**
	 * Method getParaName.
	 * 
	 * @param aIndex
	 * @return String
	 */
	public String getParaName(int aIndex) {
		return objUIDataSrc.getParameter(aIndex).getName();
	}

	/**
	 * Method setParaName.
	 * 
	 * @param aIndex
	 * @param aValue
	 */
	public void setParaName(int aIndex, String aValue) {
		this.isChange = true;
		objUIDataSrc.getParameter(aIndex).setName(aValue);
	}

	/**
	 * Method getParaDataType.
	 * 
	 * @param aIndex
	 * @return String
	 */
	public String getParaDataType(int aIndex) {
		return objUIDataSrc.getParameter(aIndex).getDataType();
	}

	/**
	 * Method setParaDataType.
	 * 
	 * @param aIndex
	 * @param aValue
	 */
	public void setParaDataType(int aIndex, String aValue) {
		this.isChange = true;
		objUIDataSrc.getParameter(aIndex).setDataType(aValue);
	}

	/**
	 * Method getParaRemark.
	 * 
	 * @param aIndex
	 * @return String
	 */
	public String getParaRemark(int aIndex) {
		return objUIDataSrc.getParameter(aIndex).getRemark();
	}

	/**
	 * Method setParaRemark.
	 * 
	 * @param aIndex
	 * @param aValue
	 */
	public void setParaRemark(int aIndex, String aValue) {
		this.isChange = true;
		objUIDataSrc.getParameter(aIndex).setRemark(aValue);
	}

	/**
	 * Method getClassName.
	 * 
	 * @return String
	 */
	public String getClassName() {
		return objUIDataSrc.getDataSet().getClassNameText();
	}

	/**
	 * Method setClassName.
	 * 
	 * @param className
	 */
	public void setClassName(String className) {
		objUIDataSrc.getDataSet().setClassNameText(className);
	}

	/**
	 * Method getFunctionName.
	 * 
	 * @return String
	 */
	public String getFunctionName() {
		return objUIDataSrc.getDataSet().getFunctionNameText();
	}

	/**
	 * Method setFunctionName.
	 * 
	 * @param functionName
	 */
	public void setFunctionName(String functionName) {
		objUIDataSrc.getDataSet().setFunctionNameText(functionName);
	}

	/**
	 * Method removeClassFunctionName.
	 */
	public void removeClassFunctionName() {
		objUIDataSrc.getDataSet().setFunctionName(null);
		objUIDataSrc.getDataSet().setClassName(null);

	}

	/**
	 * Method executeFunction.
	 * 
	 * @param parameters
	 * @return Object
	 * @throws Exception
	 */
	public Object executeFunction(HashMap parameters) throws Exception {
		// Parameter classes come from the declared types, in declaration order, and must match the
		// target method's signature exactly.
		try {
			int paraCount = this.getParaCount();
			Class[] paraClasses = new Class[paraCount];
			Object[] paraValues = new Object[paraCount];
			for (int i = 0; i < paraCount; i++) {
				paraClasses[i] = DataType.getJavaClass(this.getParaDataType(i));
				paraValues[i] = DataType.transfer(
						parameters.get(this.getParaName(i)), this
								.getParaDataType(i));
			}

			// The method and instance are resolved once and then reused. Changing the class or
			// function name later has no effect on this object. The target class needs a public
			// no-arg constructor.
			if (m_method == null) {
				String className = this.getClassName();
				String functionName = this.getFunctionName();
				if (className == null || className.trim().equalsIgnoreCase(""))
					throw new AII18NException(
							"com.ai.appframe2.listdatasource.UIDataSourceFactory.null",
							new String[] { this.getName(), "class name" });
				if (functionName == null
						|| functionName.trim().equalsIgnoreCase(""))
					throw new AII18NException(
							"com.ai.appframe2.listdatasource.UIDataSourceFactory.null",
							new String[] { this.getName(), "function name" });
				Class tmpClass = Class.forName(className);
				m_method = tmpClass.getMethod(functionName, paraClasses);
				m_classInstance = tmpClass.newInstance();
			}

			return m_method.invoke(m_classInstance, paraValues);
		} catch (Exception ex) {
			log.error("call the function:" + this.getClassName() + "."
					+ this.getFunctionName() + " error", ex);
			throw ex;
		}
	}

	/**
	 * Method executeService.
	 * 
	 * @param parameters
	 * @return Object
	 * @throws Exception
	 */
	public Object executeService(HashMap parameters) throws Exception {
		try {
			int paraCount = this.getParaCount();
			Class[] paraClasses = new Class[paraCount];
			Object[] paraValues = new Object[paraCount];
			for (int i = 0; i < paraCount; i++) {
				// Parameters whose type ends with "UserInfoInterface" ignore the map and take the
				// current session user.
				if (this.getParaDataType(i).endsWith("UserInfoInterface")) {
					// 用户信息参数取当前会话用户
					paraClasses[i] = UserInfoInterface.class;
					paraValues[i] = SessionManager.getUser();
				} else {
					paraClasses[i] = DataType.getJavaClass(this
							.getParaDataType(i));
					paraValues[i] = DataType.transfer(parameters.get(this
							.getParaName(i)), this.getParaDataType(i));
				}
			}

			// Shares the m_method cache with executeFunction. Whichever of the two runs first
			// fixes the target for both.
			if (m_method == null) {
				String className = this.getClassName();
				String functionName = this.getFunctionName();
				if (className == null || className.trim().equalsIgnoreCase(""))
					throw new AII18NException(
							"com.ai.appframe2.listdatasource.UIDataSourceFactory.null",
							new String[] { this.getName(), "class name" });
				if (functionName == null
						|| functionName.trim().equalsIgnoreCase(""))
					throw new AII18NException(
							"com.ai.appframe2.listdatasource.UIDataSourceFactory.null",
							new String[] { this.getName(), "function name" });
				// Unlike executeFunction, the instance comes from ServiceFactory and the method is
				// looked up on the class of that instance.
				m_classInstance = ServiceFactory.getService(className);
				Class tmpClass =  m_classInstance.getClass();
				m_method = tmpClass.getMethod(functionName, paraClasses);

			}

			return m_method.invoke(m_classInstance, paraValues);
		} catch (Exception ex) {
			log.error("call service:" + this.getClassName() + "."
					+ this.getFunctionName() + " error", ex);
			throw ex;
		}
	}

	/**
	 * Method save.
	 * 
	 * @return boolean
	 */
	public boolean save() {
		// m_fileName is a classpath URL path when the object was loaded at runtime. Output is
		// always UTF-8 with two-space indentation. This returns false when writing fails, after
		// the error is printed.
		File DataSrcFile = new File(m_fileName);
		if (DataSrcFile != null) {
			try {
				Outputter outP = new Outputter("  ", "UTF-8");
                StringWriter writer = new StringWriter();
				objUIDataSrc.marshal(writer, outP);	
				FileUtils.writeFile(m_fileName, writer.getBuffer().toString().getBytes("UTF-8"));
			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}
		}
		return true;
	}

	/**
	 * Method remove.
	 * 
	 * @return boolean
	 */
	public boolean remove() {
		return false;
	}
	
	public String toString(){
	    return objUIDataSrc.getNameText();
	}
}
