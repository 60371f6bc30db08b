/*
 * Operand holding a fixed value and its type; subclasses override getObject to read the value from
 * the Operation instead.
 */
package com.ai.appframe2.express;

/**
 * 操作数
 */
public class ConditionData
{
  protected Object value;
  protected Class type;

  public ConditionData(Object aValue, Class aType)
  {
    value = aValue;
    type = aType;
  }

  public Object getObject(Operation parent) throws Exception
  {
    return value;
  }

  public String toString()
  {
    return "Data:" + value + " Type:" + type;
  }
}
