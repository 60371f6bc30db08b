/*
 * Holds one column-mapping row of the sub-table configuration (column name, state, convert-class
 * name, remarks, logical table name) in a DataContainer typed by the name in m_boName. It mirrors
 * CfgSubTableBean: STATE, REMARKS and TABLE_NAME use the same column names there, and each
 * property is read and written through the inherited initProperty, set, get and getOldObj calls
 * keyed by the S_ constants. Getters convert the stored object with DataType.getAsString, and the
 * InitialValue getters read getOldObj instead of get. CfgSubTableImpl asks
 * CfgSubTableMappingEngine for ICfgSubTableMappingValue rows, the interface this class implements.
 */
package com.ai.appframe2.subtable.bo;

import com.ai.appframe2.bo.DataContainer;
import com.ai.appframe2.common.AIException;
import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.common.DataType;
import com.ai.appframe2.common.ObjectType;
import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.subtable.cfg.ICfgSubTableMappingValue;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;

public class CfgSubTableMappingBean extends  DataContainer implements DataContainerInterface ,ICfgSubTableMappingValue
{
    /**
     * Passed to the object type factory by both the constructor and getObjectTypeStatic, so both
     * resolve the same type.
     */
    private static String m_boName = "com.ai.appframe2.subtable.bo.CfgSubTableMapping";
        
    /**
     * Values of these constants match ICfgSubTableMappingValue's, so filters built from the
     * interface constants name the same columns.
     */
    public static final String S_ColumnName = "COLUMN_NAME"; // 字段名
    public static final String S_State = "STATE"; // 状态:1代表有效；0代表失效；U代表修改未生效
    /**
     * Holds a class name as a plain String; nothing in this class loads or instantiates it.
     */
    public static final String S_ColumnConvertClass = "COLUMN_CONVERT_CLASS"; // 字段表达式转换类
    public static final String S_Remarks = "REMARKS";
    public static final String S_TableName = "TABLE_NAME"; // 逻辑表名
    
    
    /**
     * Any AIException from the factory propagates, so no bean is built when the type lookup fails.
     */
    public CfgSubTableMappingBean() throws AIException
    {
        super(ServiceManager.getObjectTypeFactory().getInstance(m_boName));
        
    }
    
    /**
     * Lets callers get the type without creating a bean.
     */
    public static ObjectType getObjectTypeStatic() throws AIException
    {
        return ServiceManager.getObjectTypeFactory().getInstance(m_boName);
    }
    
    /**
     * Always throws, keeping the type chosen by the constructor for the bean's lifetime.
     */
    public void setObjectType(ObjectType value) throws AIException
    {
        throw new AIException(AppframeLocaleFactory.getResource("com.ai.appframe2.bo.unable_reset_busitype"));
    }
    
    
    /**
    * 字段名
    * @param value
    */
    public void initColumnName(String value ){
        // Goes through initProperty, while setColumnName goes through set; the split holds for
        // every property in this class.
        initProperty(S_ColumnName, value);
    }
    
    /**
    * 字段名
    * @param value
    */
    public void setColumnName(String value ){
        set(S_ColumnName, value);
    }
    
    /**
    * 字段名
    */
    public void setColumnNameNull() {
        set(S_ColumnName, null);
    }

    /**
    * 字段名
    * @return
    */
    public String getColumnName(){
        // Whatever object the container holds under COLUMN_NAME comes back as a String via
        // DataType.getAsString.
        return DataType.getAsString(get(S_ColumnName));
    }
    
    /**
    * 字段名
    * @return
    */
    public String getColumnNameInitialValue(){
        // Reads getOldObj, not get, so it can differ from getColumnName after a set.
        return DataType.getAsString(getOldObj(S_ColumnName));
    }
     
    
    /**
    * 状态:1代表有效；0代表失效；U代表修改未生效
    * @param value
    */
    public void initState(String value ){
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
        // CfgSubTableImpl only requests mapping rows whose STATE is 1 or U, so loaded rows
        // normally carry one of those two.
        return DataType.getAsString(get(S_State));
    }
    
    /**
    * 状态:1代表有效；0代表失效；U代表修改未生效
    * @return
    */
    public String getStateInitialValue(){
        return DataType.getAsString(getOldObj(S_State));
    }
     
    
    /**
    * 字段表达式转换类 
    * @param value
    */
    public void initColumnConvertClass(String value ){
        // Stores the class name through initProperty rather than set, as the other init methods
        // do.
        initProperty(S_ColumnConvertClass, value);
    }
    
    /**
    * 字段表达式转换类 
    * @param value
    */
    public void setColumnConvertClass(String value ){
        set(S_ColumnConvertClass, value);
    }
    
    /**
    * 字段表达式转换类 
    */
    public void setColumnConvertClassNull() {
        set(S_ColumnConvertClass, null);
    }

    /**
    * 字段表达式转换类 
    * @return
    */
    public String getColumnConvertClass(){
        // Returns the raw class name string; resolving it to a class is left to the caller.
        return DataType.getAsString(get(S_ColumnConvertClass));
    }
    
    /**
    * 字段表达式转换类 
    * @return
    */
    public String getColumnConvertClassInitialValue(){
        // Reads the value held by getOldObj, so it can differ from getColumnConvertClass after a
        // set.
        return DataType.getAsString(getOldObj(S_ColumnConvertClass));
    }
     
    
    /**
     * REMARKS carries no documented meaning but follows the same five-method pattern as the other
     * columns.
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
        // TABLE_NAME is the same column name the logical-table bean uses.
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
        // Reads getOldObj instead of get, like every other InitialValue getter here.
        return DataType.getAsString(getOldObj(S_TableName));
    }
}
