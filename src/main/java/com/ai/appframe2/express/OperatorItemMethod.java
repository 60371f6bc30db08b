/*
 * A method-call item named "method", keeping the method name; its operand count includes the
 * target object.
 */
package com.ai.appframe2.express;

/**
 * 操作对象的方法
 */
class OperatorItemMethod extends OperatorItem
{
  protected String methodName;
  public OperatorItemMethod(String aName,String aMethodName)
  {
    super(aName);
    methodName=aMethodName;
  }
  public String toString()
  {
    return "Operator:"+name+":"+methodName+" OperandNumber:"+opDataNumber;
  }
}
