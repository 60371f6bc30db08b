/*
 * Data an expression reads from and writes to: named parameters and attributes, each got and set
 * by name.
 */
package com.ai.appframe2.express;

/**
 * 表达式的数据来源: ":name" 读命名参数, 裸名字读属性
 */
public interface OperationDataInterface
{
  public Object getParameterValue(String name) throws Exception;

  public void setParameterValue(String name, Object object) throws Exception;

  public Object getAttrValue(String name) throws Exception;

  public void setAttrValue(String name, Object object) throws Exception;
}
