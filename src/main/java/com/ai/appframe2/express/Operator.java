package com.ai.appframe2.express;

/**
 * 操作符基类
 */
public abstract class Operator
{
  /**
   * Set by addFunction for functions and by each constructor otherwise.
   */
  protected String name;

  /**
   * list holds the operands in left-to-right order; the result is pushed back as one operand.
   */
  public abstract ConditionData execute(Operation parent, ConditionData[] list)
      throws Exception;

  public String getName()
  {
    return name;
  }
}
