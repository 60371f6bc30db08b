/*
 * Operand whose value is a Class and whose type is Class; Member takes it as a static target.
 */
package com.ai.appframe2.express;

/**
 * 类名; 其值就是类本身, 作为静态字段、静态方法、new和强制转换的对象
 */
public class ConditionClass extends ConditionData
{
  protected String className;

  public ConditionClass(String aClassName, Class aClass)
  {
    super(aClass, Class.class);
    className = aClassName;
  }

  public String toString()
  {
    return "Class:" + className;
  }
}
