/*
 * Operator item for new, carrying only the name "new".
 */
package com.ai.appframe2.express;

/**
 * new 操作
 */
class OperatorItemNew extends OperatorItem
{
  public OperatorItemNew()
  {
    super("new");
  }
}
