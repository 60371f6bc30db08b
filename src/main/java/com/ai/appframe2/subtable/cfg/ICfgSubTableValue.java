/*
 * Read/write contract for one logical-table configuration row, implemented by CfgSubTableBean. Its
 * constants name the columns; their values match the bean's own S_ constants, and CfgSubTableImpl
 * builds its STATE filter from S_State.
 */
package com.ai.appframe2.subtable.cfg;

import java.io.Serializable;

/**
 * 对应多表进行统一查询的逻辑表
 */
public interface ICfgSubTableValue extends Serializable
{
  
    /**
     * Stored as a String, so the states are compared as '1', '0' and 'U' text.
     */
    public static final String S_State = "STATE";    //状态:1代表有效；0代表失效；U代表修改未生效
    public static final String S_TableNameExpr = "TABLE_NAME_EXPR";    //分表表达式
    public static final String S_Remarks = "REMARKS";
    public static final String S_TableName = "TABLE_NAME";    //逻辑表名
    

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
     * 分表表达式 
     * @param value
     */
    public void setTableNameExpr(String value);

    /**
     * 分表表达式 
     * @return
     */
    public String getTableNameExpr();

  
  
    /**
     * REMARKS is a free-text column with no documented meaning, unlike the others.
     */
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
