/*
 * Subtracts two values after OperatorManager.Arithmetic.number converts each one with the other as
 * context. Each operand is then classed as String, integer (Integer or Long) or Double, and long
 * or double arithmetic is chosen from that pair.
 */
package com.ai.appframe2.express;

import com.ai.appframe2.util.locale.AII18NException;

final class Subtract
{
  /**
   * Long and Integer are both treated as integers; the result is Long for integer with integer or
   * whole-number string, and Double when either side is Double or a decimal string.
   */
  static Object execute(Object op1, Object op2) throws Exception
  {
    // The second call receives the already converted op1, so the conversion order matters.
    op1 = OperatorManager.Arithmetic.number(op1, op2);
    op2 = OperatorManager.Arithmetic.number(op2, op1);
    Object result=null;
    boolean op2IsDouble = false;
    boolean op1IsDouble = false;
    boolean op2IsInteger = false;
    boolean op1IsInteger = false;
    boolean op2IsString = false;
    boolean op1IsString = false;
    if (op1 instanceof String)
    {
      op1IsString = true;
    }
    else if (op1 instanceof Long)
    {
      op1IsInteger = true;
    }
    else if (op1 instanceof Integer)
    {
      op1IsInteger = true;
    }
    else if (op1 instanceof Double)
    {
      op1IsDouble = true;
    }

    if (op2 instanceof String)
    {
      op2IsString = true;
    }
    else if (op2 instanceof Long)
    {
      op2IsInteger = true;
    }
    else if (op2 instanceof Integer)
    {
      op2IsInteger = true;
    }
    else if (op2 instanceof Double)
    {
      op2IsDouble = true;
    }

    // In this branch any String operand goes through Long.parseLong. A string it cannot parse is
    // rethrown as a plain Exception carrying the parse message. The subtraction wraps on overflow
    // as Java long arithmetic does, so Long.MIN_VALUE minus 1 gives Long.MAX_VALUE. For example,
    // Integer 7 minus "3" gives Long 4.
    if ((op1IsInteger && (op2IsInteger || op2IsString)) || (op2IsInteger && op1IsString))
    {
      long l=0;
      try
      {
        if (op1IsInteger)
        {
          if (op1 instanceof Integer)
          {
            l =((Integer)op1).longValue();
          }
          else
          {
            l=(Long) op1;
          }
        }
        else
        {
          l = Long.parseLong((String) op1);
        }
        if (op2IsInteger)
        {
          if (op2 instanceof Integer)
          {
            l=l-((Integer)op2).longValue();
          }
          else
          {
            l=l-(Long) op2;
          }
        }
        else
        {
          l =l- Long.parseLong((String) op2);
        }
      }
      catch (NumberFormatException e)
      {
        throw new Exception("NumberFormatException ： "+e.getMessage());
      }
      result=new Long(l);
    }
    else if ((op1IsDouble && (op2IsInteger || op2IsDouble || op2IsString))
        || (op2IsDouble && (op1IsInteger || op1IsString)))
    {
      double d=0;
      try
      {
        if (op1IsDouble)
        {
          d =(Double)op1;
        }
        else if (op1IsInteger)
        {
          if (op1 instanceof Integer)
          {
            d =((Integer)op1).doubleValue();
          }
          else
          {
            d =((Long)op1).doubleValue();
          }
        }
        else
        {
          d =  Double.parseDouble((String) op1);
        }    
        if (op2IsDouble)
        {
          d =d-(Double)op2;
        }
        else if (op2IsInteger)
        {
          if (op2 instanceof Integer)
          {
            d =d-((Integer)op2).doubleValue();
          }
          else
          {
            d =d-((Long)op2).doubleValue();
          }
        }
        else
        {
          d =d- Double.parseDouble((String) op2);
        }  
      }
      catch (NumberFormatException e)
      {
        throw new Exception("NumberFormatException ： "+e.getMessage());
      }
      result=new Double(d);
    }
    else
    {
      // Any other combination ends here, including two Strings or a type outside these checks,
      // such as Float.
      throw new AII18NException("com.ai.appframe2.express.datatype_error");
    }
    return result;
  }
}
