/*
 * Holds a data type's name, maximum total digits and decimal places as strings, plus a Java type
 * name, set through constructors or setters. The length and decimal getters turn null or empty
 * into "0". Every setter returns true, and toXmlString returns null.
 */
package com.ai.appframe2.set;

/**
 * 数据类型接口的具体实现类
 */
public class DataTypeDBImpl implements DataTypeDB {
    //名字
    private String name;
    //最大的总位数
    private String maxLength;
    //小数位数
    private String decimal;
    //Java的数据类型
    private String javaDataType;

    /**
     * javaDataType is left null by every constructor.
     */
    public DataTypeDBImpl() {
        name = "";
        maxLength = "";
        decimal = "";
    }

    public DataTypeDBImpl(String aName, String aMaxLen, String aDec) {
        name = aName;
        maxLength = aMaxLen;
        decimal = aDec;
    }

    public DataTypeDBImpl(String aName, String aMaxLen) {
        name = aName;
        maxLength = aMaxLen;
        decimal = "";
    }

    public DataTypeDBImpl(String aName) {
        name = aName;
        maxLength = "";
        decimal = "";
    }

    public boolean setName(String aName) {
        name = aName;
        return true;
    }

    public String getName() {
        return name;
    }

    public String getJavaDataType() {
        return javaDataType;
    }

    public void setJavaDataType(String aJavaDataType) {
        javaDataType = aJavaDataType;
    }

    public String toXmlString() {
        return null;
    }

    public boolean setMaxLength(String aMaxLen) {
        maxLength = aMaxLen;
        return true;
    }

    public String getMaxLength() {
        // For example, after new DataTypeDBImpl("NUMBER") this returns "0"; with a maximum length
        // of "12" it returns "12".
        String sRe = "0";
        if (maxLength != null && !maxLength.equals(""))
            sRe = maxLength;
        return sRe;
    }

    public String getDecimal() {
        String sRe = "0";
        if (decimal != null && !decimal.equals(""))
            sRe = decimal;
        return sRe;
    }

    public boolean setDecimal(String aDec) {
        decimal = aDec;
        return true;

    }

    public DataTypeDB clones() {
        // The copy takes name, length, decimal and javaDataType from this object.
        DataTypeDBImpl reObj = new DataTypeDBImpl(name, maxLength, decimal);
        // javaDataType has no constructor parameter, so it is assigned directly. The copy gets the
        // raw fields, so a null maxLength stays null rather than becoming "0".
        reObj.javaDataType = javaDataType;
        return reObj;
    }
}
