/*
 * Holds one data source's settings as plain fields and converts them to and from a DataSrc XML
 * element. The Element constructor reads each child element's text, and createElement writes them
 * back under the same child names. createElement leaves out null strings and non-positive limits,
 * so an omitted limit reads back as zero. DBDataSourceImpl fills the user, password, URL and
 * limits into instances through the setters, and toString prints the element.
 */
package com.ai.appframe2.transaction.dbdatasource;

import com.ai.appframe2.util.XmlUtil;

import org.dom4j.Element;

/**
 * 数据源信息
 */
public class DataSourceDefine implements DataSourceInterface {
	/**
	 * DataSrcFactoryImpl matches this name case-insensitively when it looks up or removes
	 * definitions.
	 */
	private String name;//数据源使用名称，在应用内配置，是唯一的标识。
	private String type; //数据源类型：SELF使用内部oracle数据源，JNDI使用JNDI取得的数据源，
	private String dbType; //数据库类型：ORACLE; DB2
	private String srcURL; //数据库访问URL：只有在SELF时才使用
	private int minLimit; //连接池最小连接数：只有在SELF时才使用
	/**
	 * Zero means not set: DBDataSourceImpl replaces a zero limit with the table default, and
	 * createElement leaves it out.
	 */
	private int maxLimit; //连接池最大连接数：只有在SELF时才使用
	private String userName; //登陆用户名：只有在SELF时才使用
	private String password; //登陆口令：只有在SELF时才使用
	private String jndiName;
	private String factory;
	private String jndiURL;
	/**
	 * Stored and written back exactly as given; nothing in this class parses it.
	 */
	private String propString;
	
	/**
	 * Builds a definition that holds only the name: every other string field is null and both
	 * limits are zero.
	 */
	public DataSourceDefine(String name) {
	    this.name = name;
	}
	/**
	 * A missing child element leaves its field null. The limits are parsed only when their text is
	 * non-empty, so an absent limit stays zero, <minLimit>5</minLimit> sets 5, and non-numeric
	 * text throws NumberFormatException. The child names srcUrl and jndiUrl differ in case from
	 * the field names.
	 */
	public DataSourceDefine(Element e){
		name = e.elementText("name");
		type = e.elementText("type");
		dbType = e.elementText("dbType");
		srcURL = e.elementText("srcUrl");
        String tmpStr = e.elementText("minLimit");
        if (tmpStr != null && tmpStr.length() > 0) {
            minLimit = Integer.parseInt(tmpStr);
        }
        tmpStr = e.elementText("maxLimit");
        if (tmpStr != null && tmpStr.length() > 0) {
            maxLimit = Integer.parseInt(tmpStr);
        }
		userName = e.elementText("userName");
		password = e.elementText("password");
		factory = e.elementText("factory");
		jndiName = e.elementText("jndiName");
		jndiURL = e.elementText("jndiUrl");
		propString = e.elementText("propString");
	}

	public Element createElement(){
		// The child names match the ones the Element constructor reads, so a written element reads
		// back into the same settings. The exception is a limit of zero or below, which is dropped
		// and comes back as zero.
		Element e = XmlUtil.createElement("DataSrc","");
		if(name!=null)e.addElement("name","").setText(name);
		if(type!=null)e.addElement("type","").setText(type);
		if(dbType!=null)e.addElement("dbType","").setText(dbType);
		if(srcURL!=null)e.addElement("srcUrl","").setText(srcURL);
		if(minLimit>0)e.addElement("minLimit","").setText(Integer.toString(minLimit));
		if(maxLimit>0)e.addElement("maxLimit","").setText(Integer.toString(maxLimit));
		if(userName!=null)e.addElement("userName","").setText(userName);
		if(password!=null)e.addElement("password","").setText(password);
		if(factory!=null)e.addElement("factory","").setText(factory);
		if(jndiName!=null)e.addElement("jndiName","").setText(jndiName);
		if(jndiURL!=null)e.addElement("jndiUrl","").setText(jndiURL);
        if (propString != null) {
            e.addElement("propString", "").setText(propString);
        }
		return e;
	}
	
	/**
	* @see com.ai.appframe2.transaction.dbdatasource.DataSourceInterface#getFactory()
	*/
	public String getFactory() {
		return factory;
	}

	/**
	* @see com.ai.appframe2.transaction.dbdatasource.DataSourceInterface#getMaxLimit()
	*/
	public int getMaxLimit() {
		return maxLimit;
	}

	/**
	* @see com.ai.appframe2.transaction.dbdatasource.DataSourceInterface#getMinLimit()
	*/
	public int getMinLimit() {
		return minLimit;
	}

	/**
	* @see com.ai.appframe2.transaction.dbdatasource.DataSourceInterface#getName()
	*/
	public String getName() {
		return name;
	}

	/**
	* @see com.ai.appframe2.transaction.dbdatasource.DataSourceInterface#getPassword()
	*/
	public String getPassword() {
		return password;
	}

	/**
	* @see com.ai.appframe2.transaction.dbdatasource.DataSourceInterface#getSrcURL()
	*/
	public String getSrcURL() {
		return srcURL;
	}

	/**
	* @see com.ai.appframe2.transaction.dbdatasource.DataSourceInterface#getType()
	*/
	public String getType() {
		return type;
	}

	/**
	* @see com.ai.appframe2.transaction.dbdatasource.DataSourceInterface#getUserName()
	*/
	public String getUserName() {
		return userName;
	}

	/**
	* @see com.ai.appframe2.transaction.dbdatasource.DataSourceInterface#setUserName(java.lang.String)
	*/
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	* @see com.ai.appframe2.transaction.dbdatasource.DataSourceInterface#setType(java.lang.String)
	*/
	public void setType(String type) {
		this.type = type;
	}

	/**
	* @see com.ai.appframe2.transaction.dbdatasource.DataSourceInterface#setSrcURL(java.lang.String)
	*/
	public void setSrcURL(String srcURL) {
		this.srcURL = srcURL;
	}

	/**
	* @see com.ai.appframe2.transaction.dbdatasource.DataSourceInterface#setPassword(java.lang.String)
	*/
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	* @see com.ai.appframe2.transaction.dbdatasource.DataSourceInterface#setName(java.lang.String)
	*/
	public void setName(String name) {
		this.name = name;
	}

	/**
	* @see com.ai.appframe2.transaction.dbdatasource.DataSourceInterface#setMinLimit(int)
	*/
	public void setMinLimit(int minLimit) {
		this.minLimit = minLimit;
	}

	/**
	* @see com.ai.appframe2.transaction.dbdatasource.DataSourceInterface#setMaxLimit(int)
	*/
	public void setMaxLimit(int maxLimit) {
		this.maxLimit = maxLimit;
	}

	/**
	* @see com.ai.appframe2.transaction.dbdatasource.DataSourceInterface#setFactory(java.lang.String)
	*/
	public void setFactory(String factory) {
		this.factory = factory;
	}
    /**
     * @see com.ai.appframe2.transaction.dbdatasource.DataSourceInterface#getDbType()
     */
    public String getDbType() {
	return dbType;
    }
    /**
     * @see com.ai.appframe2.transaction.dbdatasource.DataSourceInterface#setDbType(java.lang.String)
     */
    public void setDbType(String dbType) {
	this.dbType = dbType;
    }
    /**
    * @see com.ai.appframe2.transaction.dbdatasource.DataSourceInterface#getJndiURL()
    */
    public String getJndiURL() {
	return jndiURL;
    }
    /**
     * @see com.ai.appframe2.transaction.dbdatasource.DataSourceInterface#setJndiURL(java.lang.String)
     */
    public void setJndiURL(String jndiURL) {
	this.jndiURL = jndiURL;
    }

    public String toString() {
        // Formats the element from createElement, so the text holds every non-null field and every
        // positive limit.
        return XmlUtil.formatElement(createElement());
    }
    /**
     * @see com.ai.appframe2.transaction.dbdatasource.DataSourceInterface#getJndiName()
     */
    public String getJndiName() {
        return jndiName;
    }
    /**
     * @see com.ai.appframe2.transaction.dbdatasource.DataSourceInterface#setJndiName(java.lang.String)
     */
    public void setJndiName(String aJndiName) {
        jndiName = aJndiName;
    }
    /**
     * @see com.ai.appframe2.transaction.dbdatasource.DataSourceInterface#getPropString()
     */
    public String getPropString() {
        return propString;
    }
    /**
     * @see com.ai.appframe2.transaction.dbdatasource.DataSourceInterface#setPropString(java.lang.String)
     */
    public void setPropString(String propString) {
        this.propString = propString;
    }
}
