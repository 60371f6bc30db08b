/*
 * Test operator: takes one numeric operand as a long and yields a boolean, true when it lies
 * between the constructor's bounds inclusive, so bounds 1 to 5 accept 5.
 */
package com.ai.appframe2.express;

/**
 * Test用的函数: group(x) 判断x是否在构造时给定的区间内(含两端)
 */
class GroupOperator extends Operator
{
  private int m_min;
  private int m_max;

  public GroupOperator(int aMin, int aMax)
  {
    m_min = aMin;
    m_max = aMax;
  }

  public ConditionData execute(Operation parent, ConditionData[] list) throws Exception
  {
    long x = ((Number) list[0].getObject(parent)).longValue();
    return new ConditionData(Boolean.valueOf(x >= m_min && x <= m_max), boolean.class);
  }
}
