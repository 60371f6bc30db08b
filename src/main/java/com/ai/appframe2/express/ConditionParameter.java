/*
 * Operand for a named parameter, read through the Operation's getParameterValue at each evaluation
 * rather than stored.
 */
package com.ai.appframe2.express;

/**
 * 命名参数(:name), 取值时才向Operation读取
 */
public class ConditionParameter extends ConditionData
{
  protected String name;

  public ConditionParameter(String aName)
  {
    super(null, null);
    name = aName;
  }

  public Object getObject(Operation parent) throws Exception
  {
    return parent.getParameterValue(name);
  }

  public String toString()
  {
    return "Parameter:" + name;
  }
}
