package com.ai.appframe2.express;

/**
 * Test用的数据对象, 表达式用 .name / .value 读取
 */
class TestData
{
  public String name;
  public String value;

  public TestData(String aName, String aValue)
  {
    name = aName;
    value = aValue;
  }
}
