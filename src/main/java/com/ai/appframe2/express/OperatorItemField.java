/*
 * A field-access item named "field" by getOpObjectList, which also keeps the accessed field's own
 * name.
 */
package com.ai.appframe2.express;

/**
 * 操作对象的属性
 */
class OperatorItemField extends OperatorItem
{
  protected String fieldName;
  public OperatorItemField(String aName,String aFieldName)
  {
    super(aName);
    fieldName=aFieldName;
  }
  public String toString()
  {
    return "Operator:"+name+":"+fieldName+" OperandNumber:"+opDataNumber;
  }
  
}
