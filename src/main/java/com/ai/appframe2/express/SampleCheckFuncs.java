/*
 * Static checks returning booleans: checkPP tests two ids for equality, and checkJF tests a value
 * against bounds chosen by a type code.
 */
package com.ai.appframe2.express;

public class SampleCheckFuncs
{
 
  public static boolean checkPP(long currentPPId, long groupId)
  {
    if (currentPPId == groupId)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Type 1 tests currentJF >= value, type 2 tests currentJF <= value, and type 3 tests the
   * inclusive range from value to value2. Any other type throws. For example, type 3 with 5, 1 and
   * 10 gives true. value2 is used only by type 3.
   */
  public static boolean checkJF(int type, long currentJF, long value, long value2) throws Exception
  {
    if (type == 1)
    {
      if (currentJF >= value)
      {
        return true;
      }
      else
      {
        return false;
      }
    }
    else if (type == 2)
    {
      if (currentJF <= value)
      {
        return true;
      }
      else
      {
        return false;
      }
    }
    else if (type == 3)
    {
      if ((currentJF >= value) && (currentJF <= value2))
      {
        return true;
      }
      else
      {
        return false;
      }
    }
    else
    {
      throw new Exception("不认识的计费判断类型:" + type);
    }
  }

  
 
}
