/*
 * Holds one row of the logical-table configuration (state, table-name expression, remarks, logical
 * table name) inside the framework's DataContainer, whose object type is looked up by the name in
 * m_boName. Every property is read and written through the inherited initProperty, set, get and
 * getOldObj calls, keyed by the S_ column constants, and each getter turns the stored object into
 * a String with DataType.getAsString. Each of the four properties has an init method, a setter, a
 * null-setter, a current-value getter and an InitialValue getter that reads getOldObj instead of
 * get. CfgSubTableImpl asks CfgSubTableEngine for ICfgSubTableValue rows, the interface this class
 * implements.
 */
package com.ai.appframe2.subtable.bo;

import com.ai.appframe2.bo.DataContainer;
import com.ai.appframe2.common.AIException;
import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.common.DataType;
import com.ai.appframe2.common.ObjectType;
import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.subtable.cfg.ICfgSubTableValue;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;

public class CfgSubTableBean extends  DataContainer implements DataContainerInterface ,ICfgSubTableValue
{
    /**
     * Business-object name given to the object type factory by both the constructor and
     * getObjectTypeStatic, so the instance type and the static lookup agree.
     */
    private static String m_boName = "com.ai.appframe2.subtable.bo.CfgSubTable";
        
    public static final String S_State = "STATE"; // 状态:1代表有效；0代表失效；U代表修改未生效
    public static final String S_TableNameExpr = "TABLE_NAME_EXPR"; // 分表表达式
    public static final String S_Remarks = "REMARKS";
    public static final String S_TableName = "TABLE_NAME"; // 逻辑表名
    
    
    /**
     * Binds the container to the type registered under m_boName; any AIException from the factory
     * propagates out of the constructor.
     */
    public CfgSubTableBean() throws AIException
    {
        super(ServiceManager.getObjectTypeFactory().getInstance(m_boName));
        
    }
    
    /**
     * Gives the same type an instance would get, without building a bean.
     */
    public static ObjectType getObjectTypeStatic() throws AIException
    {
        return ServiceManager.getObjectTypeFactory().getInstance(m_boName);
    }
    
    /**
     * Always throws, so the type fixed by the constructor can't be replaced; the message comes
     * from a locale resource key.
     */
    public void setObjectType(ObjectType value) throws AIException
    {
        throw new AIException(AppframeLocaleFactory.getResource("com.ai.appframe2.bo.unable_reset_busitype"));
    }
    
    
    /**
    * 状态:1代表有效；0代表失效；U代表修改未生效
    * @param value
    */
    public void initState(String value ){
        // Stores through initProperty instead of set; every property here keeps these two paths
        // apart, so a new property should follow the same split.
        initProperty(S_State, value);
    }
    
    /**
    * 状态:1代表有效；0代表失效；U代表修改未生效
    * @param value
    */
    public void setState(String value ){
        set(S_State, value);
    }
    
    /**
    * 状态:1代表有效；0代表失效；U代表修改未生效
    */
    public void setStateNull() {
        set(S_State, null);
    }

    /**
    * 状态:1代表有效；0代表失效；U代表修改未生效
    * @return
    */
    public String getState(){
        // CfgSubTableImpl only loads rows whose STATE is 1 or U.
        return DataType.getAsString(get(S_State));
    }
    
    /**
    * 状态:1代表有效；0代表失效；U代表修改未生效
    * @return
    */
    public String getStateInitialValue(){
        // Reads getOldObj rather than get, so after setState this can still report the value the
        // container held before.
        return DataType.getAsString(getOldObj(S_State));
    }
     
    
    /**
    * 分表表达式
    * @param value
    */
    public void initTableNameExpr(String value ){
        initProperty(S_TableNameExpr, value);
    }
    
    /**
    * 分表表达式
    * @param value
    */
    public void setTableNameExpr(String value ){
        set(S_TableNameExpr, value);
    }
    
    /**
    * 分表表达式
    */
    public void setTableNameExprNull() {
        set(S_TableNameExpr, null);
    }

    /**
    * 分表表达式
    * @return
    */
    public String getTableNameExpr(){
        // Returns the expression as stored; nothing in this class evaluates it.
        return DataType.getAsString(get(S_TableNameExpr));
    }
    
    /**
    * 分表表达式
    * @return
    */
    public String getTableNameExprInitialValue(){
        return DataType.getAsString(getOldObj(S_TableNameExpr));
    }
     
    
    /**
     * REMARKS has no documented meaning but follows the same init, set, get and old-value pattern
     * as the other columns.
     */
    public void initRemarks(String value ){
        initProperty(S_Remarks, value);
    }
    
    public void setRemarks(String value ){
        set(S_Remarks, value);
    }
    
    public void setRemarksNull() {
        set(S_Remarks, null);
    }

    public String getRemarks(){
        return DataType.getAsString(get(S_Remarks));
    }
    
    public String getRemarksInitialValue(){
        return DataType.getAsString(getOldObj(S_Remarks));
    }
     
    
    /**
    * 逻辑表名 
    * @param value
    */
    public void initTableName(String value ){
        initProperty(S_TableName, value);
    }
    
    /**
    * 逻辑表名 
    * @param value
    */
    public void setTableName(String value ){
        set(S_TableName, value);
    }
    
    /**
    * 逻辑表名 
    */
    public void setTableNameNull() {
        set(S_TableName, null);
    }

    /**
    * 逻辑表名 
    * @return
    */
    public String getTableName(){
        return DataType.getAsString(get(S_TableName));
    }
    
    /**
    * 逻辑表名 
    * @return
    */
    public String getTableNameInitialValue(){
        // Like the other InitialValue getters, it goes through getOldObj rather than get.
        return DataType.getAsString(getOldObj(S_TableName));
    }
}
