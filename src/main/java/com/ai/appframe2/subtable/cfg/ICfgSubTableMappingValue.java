package com.ai.appframe2.subtable.cfg;

import java.io.Serializable;

/**
 * 分表定义对应的映射表
 */
public interface ICfgSubTableMappingValue extends Serializable
{
  
    /**
     * These names are used as SQL column names in query conditions and must match the bean keys.
     */
    public static final String S_ColumnName = "COLUMN_NAME";    //字段名
    /**
     * STATE is text and is compared as the quoted strings '1', '0' or 'U', not as a number.
     */
    public static final String S_State = "STATE";    //状态:1代表有效；0代表失效；U代表修改未生效
    /**
     * Holds a class name as a string.
     */
    public static final String S_ColumnConvertClass = "COLUMN_CONVERT_CLASS";    //字段表达式转换类
    public static final String S_Remarks = "REMARKS";
    public static final String S_TableName = "TABLE_NAME";    //逻辑表名
    

    /**
     * 字段名 
     * @param value
     */
    public void setColumnName(String value);

    /**
     * 字段名 
     * @return
     */
    public String getColumnName();

  
  
    /**
     * 状态:1代表有效；0代表失效；U代表修改未生效 
     * @param value
     */
    public void setState(String value);

    /**
     * 状态:1代表有效；0代表失效；U代表修改未生效 
     * @return
     */
    public String getState();

  
  
    /**
     * 字段表达式转换类 
     * @param value
     */
    public void setColumnConvertClass(String value);

    /**
     * 字段表达式转换类 
     * @return
     */
    public String getColumnConvertClass();

  
  
    public void setRemarks(String value);

    public String getRemarks();

  
  
    /**
     * 逻辑表名 
     * @param value
     */
    public void setTableName(String value);

    /**
     * 逻辑表名 
     * @return
     */
    public String getTableName();

  
  
}
