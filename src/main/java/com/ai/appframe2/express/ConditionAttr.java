/*
 * Operand whose value is read from the Operation's attribute of that name each time it is
 * evaluated; it stores no value or type.
 */
package com.ai.appframe2.express;

/**
 * 属性名, 取值时才向Operation读取
 */
public class ConditionAttr extends ConditionData
{
  protected String name;

  public ConditionAttr(String aName)
  {
    super(null, null);
    name = aName;
  }

  public Object getObject(Operation parent) throws Exception
  {
    return parent.getAttrValue(name);
  }

  public String toString()
  {
    return "Attr:" + name;
  }
}
