/*
 * An operator token in the postfix list, carrying its name and the operand count that getCResult
 * sets for calls and parentheses.
 */
package com.ai.appframe2.express;

/**
 * 动作项
 */
class OperatorItem
{
  protected String name;
  protected int opDataNumber;
  
  public OperatorItem(String aName)
  {
    name=aName;
    opDataNumber=0;
  } 

  public String toString()
  {
    return "Operator:"+name+" OperandNumber:"+opDataNumber;
  }
}
