package com.ai.appframe2.transaction.dbdatasource;

/**
 * This is the configuration contract for one data source. The factory picks the DataSource
 * implementation from getType(), compared case-insensitively: JNDI, SELF or DBCP. Any other value
 * yields a null DataSource. getType() must not be null when a DataSource is created.
 */
public interface DataSourceInterface {
	/**
	 * 数据源使用名称，在应用内配置，是唯一的标识。
	 * @return
	 */
	public  String getName() ;

	/**
	 * 数据源使用名称，在应用内配置，是唯一的标识。
	 * @param name
	 */
	public  void setName(String name); 

	/**
	 * 数据源类型：SELF使用内部数据源，JNDI使用JNDI取得的数据源，DBCP使用DBCP数据源
	 * @param  type 设置数据源类型，为SELF/JNDI/DBCP，不区分大小写。
	 */
	public  void setType(String type) ;

	/**
	 * 获得数据源的类型。
	 * @return 数据源类型，SELF/JNDI/DBCP
	 */
	public  String getType();

	/** 数据库类型：ORACLE; DB2
	 * @return
	 */
	public  String getDbType();

	/** 数据库类型：ORACLE; DB2
	 * @param dbType
	 */
	public  void setDbType(String dbType);

	/**
	 * 数据库访问URL：只有在SELF时才使用
	 * @param srcURL
	 */
	public  void setSrcURL(String srcURL); 

	/**
	 * 数据库访问URL：只有在SELF时才使用
	 * @return
	 */
	public  String getSrcURL() ;

	/**
	 * 连接池最小连接数：只有在SELF时才使用
	 * @param minLimit
	 */
	public  void setMinLimit(int minLimit) ;

	/**
	 * 连接池最小连接数：只有在SELF时才使用
	 * @return
	 */
	public  int getMinLimit() ;

	/**
	 * 连接池最大连接数：只有在SELF时才使用
	 * @param maxLimit
	 */
	public  void setMaxLimit(int maxLimit) ;

	/**
	 * 连接池最大连接数：只有在SELF时才使用
	 * @return
	 */
	public  int getMaxLimit() ;

	/**
	 * 登陆用户名：只有在SELF时才使用
	 * @param userName
	 */
	public  void setUserName(String userName); 

	/**
	 * 登陆用户名：只有在SELF时才使用
	 * @return
	 */
	public  String getUserName() ;

	/**
	 * 登陆口令：只有在SELF时才使用
	 * @param password
	 */
	public  void setPassword(String password); 

	/**
	 * 登陆口令：只有在SELF时才使用
	 * @return
	 */
	public  String getPassword() ;

    /**
     * The name of the DataSource to look up in JNDI.
     * 
     * @return DataSource name
     */
	public  String getJndiName() ;

	/**
	 * The name of the DataSource to look up in JNDI.
	 * 
	 * @param jndiName DataSource name
	 */
	public void setJndiName(String jndiName);

	/**
	 * Builds a JNDI InitialContext with the given factory.
	 * 
	 * @param factory Class name for the InitialContextFactory
	 */
	public  void setFactory(String factory);

	/**
	 * Builds a JNDI InitialContext with the given factory.
	 * 
	 * @return factory Class name for the InitialContextFactory
	 */
	public  String getFactory();

	/**
	 * 服务所在的库<br>
	 * 如果是使用JDNI方式接入数据库，该项配置有可能为空
	 * @return 服务所在的库的jdbc连接URL，例如：jdbc:oracle:thin:@localhost:1521:orcl
	 */
	public  String getJndiURL();

	/**
	 * 设置服务所在库的URL
	 * @param jdbcURL 服务所在的库的jdbc连接URL，例如：jdbc:oracle:thin:@localhost:1521:orcl
	 */
	public  void setJndiURL(String jdbcURL);
	
	/**
	 * propString is carried through the XML as opaque text and is not interpreted here.
	 */
	public String getPropString();
	
	public void setPropString(String propString);
}
