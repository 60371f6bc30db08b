/*
 * Implements the comparison operators as a two-operand Operator. Both operands are resolved
 * through the parent Operation, null operands are handled first, and then the sign from
 * OperatorManager.compareData is mapped to a boolean according to the operator name.
 */
package com.ai.appframe2.express;

import com.ai.appframe2.util.locale.AII18NException;

/**
 * 大于(>),大于等于(>=),小于(<),小于等于(<=),等于(==),不等于(!=或者<>)
 */
class OperatorEqualsLessMore extends Operator
{
  public OperatorEqualsLessMore(String name)
  {
    this.name = name;
  }
  public ConditionData execute(Operation parent,ConditionData[] list)
      throws Exception
  {
    // Uses only the first two entries of the operand array.
    return execute(parent,list[0],list[1]);
  }
  public ConditionData execute(Operation parent,ConditionData op1,ConditionData op2)
      throws Exception
  {
    Object obj1 = op1.getObject(parent);
    Object obj2 = op2.getObject(parent);

    //为空数据处理
    if (obj1 == null && obj2 == null)
    {
      if (name.equals("=="))
      {
        return new ConditionData(Boolean.TRUE, boolean.class);
      }
      else if (name.equals("!=") || name.equals("<>"))
      {
        return new ConditionData(Boolean.FALSE, boolean.class);
      }
      else
      {
        throw new AII18NException("com.ai.appframe2.express.Operator.null_oper_all", name);
      }
    }
    if (obj1 == null || obj2 == null)
    {
      if (name.equals("=="))
      {
        return new ConditionData(Boolean.FALSE, boolean.class);
      }
      else if (name.equals("!=") || name.equals("<>"))
      {
        return new ConditionData(Boolean.TRUE, boolean.class);
      }
      else
      {
        throw new AII18NException("com.ai.appframe2.express.Operator.null_oper", name);
      }
    }
    // A positive sign makes >, >=, != and <> true. Zero makes =, ==, >= and <= true. A negative
    // sign makes <, <=, != and <> true. For example, comparing 3 with 5 is negative, so "<=" gives
    // true and ">" gives false. Any other name gives false.
    int i=OperatorManager.compareData(obj1, obj2);

    Boolean result=null;

    if (i>0)
    {
      if (name.equals(">")||name.equals(">=")||name.equals("!=")||name.equals("<>"))
      {
        result=new Boolean(true);
      }
      else
      {
        result=new Boolean(false);
      }
    }
    else if (i==0)
    {
      if (name.equals("=")||name.equals("==")||name.equals(">=")||name.equals("<="))
      {
        result=new Boolean(true);
      }
      else
      {
        result=new Boolean(false);
      }
    }
    else if (i<0)
    {
      if (name.equals("<")||name.equals("<=")||name.equals("!=")||name.equals("<>"))
      {
        result=new Boolean(true);
      }
      else
      {
        result=new Boolean(false);
      }
    }
    ConditionData resultdata=new ConditionData(result,boolean.class);
    return resultdata;
  }
}
