/*
 * Turns an expression string into tokens, then into operand and operator objects, reorders them
 * into postfix form with an operator stack, and evaluates that postfix list with a value stack.
 * parse splits the text into words, quoted literals and operators, using splitOperator for
 * longest-match operators. getOpObjectList classifies each token and passes the list to
 * getCResult, and executeByCResult applies each operator to the operands it pops. Named parameters
 * and attributes are read through the data interface set by the constructor that takes one. The
 * static cache behind parseForDatabase is shared by every instance.
 */
package com.ai.appframe2.express;

import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.util.locale.AII18NException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * 操作运算
 */
public class Operation
{ 
  /**
   * Decides which strings are operators, how an incoming operator compares with the one on the
   * stack (compareOp), and how many operands an operator takes (getDataMember).
   */
  protected OperatorManager m_operatorManager;
  protected OperationDataInterface m_dataInterface;
  /**
   * Resolves dotted names to classes while getOpObjectList classifies tokens. Its package list is
   * changed through addPackage, removePackage and resetPackages.
   */
  protected OperationImport m_import = new OperationImport();
  /**
   * Static, so every Operation shares it. It maps a raw input string to the token array
   * parseForDatabase produced for it, and it is emptied all at once after it grows past 1000
   * entries.
   */
  protected static Map m_cacheOracleParseString= ServiceManager.getCacheManager().getMap("com.ai.appframe2.express.Operation.cacheOracleParseString");
  
  /**
   * 构造函数
   *
   */
  public Operation()
  {
    // The data-interface constructor takes this default operator manager too.
    m_operatorManager = OperatorManager.getDefaultOperatorManager();
  }
  /**
   * Leaves the data interface null, so the parameter and attribute accessors below throw
   * need_child on instances built this way.
   */
  public Operation(OperatorManager opManager)
  {
    m_operatorManager = opManager;
  } 
  public Operation(OperationDataInterface dataInterface)
  {
    this();
    m_dataInterface = dataInterface;
  } 
  public OperatorManager getOperatorManager()
  {
    return m_operatorManager;
  }
  /**
   * The five accessors follow the same rule: with no data interface they throw need_child, passing
   * their own method name as the message argument. Otherwise they delegate to the data interface.
   */
  public Object getParameterValue(String name) throws Exception
  {
    if (m_dataInterface == null)
    {
      throw new AII18NException("com.ai.appframe2.need_child", new String[]
      {
        "getParameterValue"
      });
    }
    return m_dataInterface.getParameterValue(name);
  }
  public void setParameterValue(String name, Object object) throws Exception
  {
    if (m_dataInterface == null)
    {
      throw new AII18NException("com.ai.appframe2.need_child", new String[]
      {
        "setParameterValue"
      });
    }
    m_dataInterface.setParameterValue(name, object);
  }
  public Object getAttrValue(String name) throws Exception
  {
    if (m_dataInterface == null)
    {
      throw new AII18NException("com.ai.appframe2.need_child", new String[]
      {
        "getAttrValue"
      });
    }
    return m_dataInterface.getAttrValue(name);
  }
  public Class getAttrValueClassType(String name) throws Exception
  {
    if (m_dataInterface == null)
    {
      throw new AII18NException("com.ai.appframe2.need_child", new String[]
      {
        "getAttrValueClassType"
      });
    }
    // Gets its answer from the runtime class of the current value, so a null value gives null
    // rather than a declared type.
    Object obj = getAttrValue(name);
    if (obj == null)
    {
      return null;
    }
    return obj.getClass();
  }
  public void setAttrValue(String name, Object object) throws Exception
  {
    if (m_dataInterface == null)
    {
      throw new AII18NException("com.ai.appframe2.need_child", new String[]
      {
        "setAttrValue"
      });
    }
    m_dataInterface.setAttrValue(name, object);
  }
  /**
   * Walks the token array with a cursor that moves one or more tokens per step. The branches are
   * tried in order: "new", ".", operator, ":" parameter, quoted string, number, true/false, and
   * finally a class or attribute name. Because operators are checked before literals, a token the
   * operator manager accepts is never read as data.
   */
  public Object[] getOpObjectList(String condition) throws Exception
  {
    String[] tmpList = parse(condition);
    List list = new ArrayList();
    int point = 0;
    while (point < tmpList.length)
    {
      String name = tmpList[point];
      // 是否是new
      if (name.equals("new"))
      {
        list.add(new OperatorItemNew());
        point++;
      }
      // 是否是Field或者Method
      else if (tmpList[point].equals("."))
      {
        // Looks two tokens ahead. A "(" after the member name makes this a method call, and
        // anything else makes it a field. The cursor skips only the dot and the name, so the "("
        // is still handled next as an ordinary operator.
        if (tmpList[point + 2].equals("("))
        {
          list.add(new OperatorItemMethod("method", tmpList[point + 1]));
        }
        else
        {
          list.add(new OperatorItemField("field", tmpList[point + 1]));
        }
        point += 2;
      }
      // 是否是数学运算符
      else if (m_operatorManager.isOperator(name))
      {
        // 是否是负号
        if (name.equals("-")
            && (list.size() == 0
                || (list.size() > 0 && (list.get(list.size() - 1) instanceof OperatorItem )
                    && !(list.get(list.size() - 1) instanceof OperatorItemField)
                    && !((OperatorItem) list.get(list.size() - 1)).name.equals(")")))
            && point < tmpList.length-1
            && ((tmpList[point+1].charAt(0) >= '0'&&tmpList[point+1].charAt(0) <= '9')||tmpList[point+1].charAt(0)=='.'))
        {
          // 作为负号处理
          tmpList[point+1]='-'+tmpList[point+1];
          // A "-" at the start or after an operator other than ")" or a field access, followed by a
          // digit or ".", is folded into the literal, so "3*-2" yields the token "-2"; after ")" or
          // a field it subtracts.
          point++;
        }
        else
        {
          list.add(new OperatorItem(name));
          point++;
        }
      } 
      
      // 是否是命名参数
      else if (name.charAt(0) == ':')
      {
        list.add(new ConditionParameter(name.substring(1)));
        point++;
      }
      // 是否是字符串
      else if (name.charAt(0) == '\''||name.charAt(0) == '\"')
      {
        // Drops the first and last characters, so 'abc' and "abc" both give the String abc. No
        // escape sequences are interpreted.
        list.add(new ConditionData(name.substring(1, name.length() - 1),
            String.class));
        point++;
      }
      // 是否是整数,或者double类型
      else if (name.charAt(0) >= '0'&&name.charAt(0) <= '9'||name.charAt(0)=='.'||name.charAt(0)=='-')
      {
        if (name.endsWith("L") || name.endsWith("l"))
        {
          list.add(new ConditionData(new Long(name.substring(0,
              name.length() - 1)), Long.TYPE));
        }
        else
        {
          boolean isFind = false;
          for (int i = 0; i < name.length(); i++)
          {
            if (name.charAt(i) == '.')
            {
              list.add(new ConditionData(new Double(name), Double.TYPE));
              isFind = true;
              break;
            }
          }
          if (!isFind)
          {
            list.add(new ConditionData(new Integer(name), Integer.TYPE));
          }
        }
        point++;
      }
      //是否是true
      else if (name.toLowerCase().equals("true"))
      {
        list.add(new ConditionData(new Boolean(true),boolean.class));
        point++;
      }
      //是否是false
      else if (name.toLowerCase().equals("false"))
      {
        list.add(new ConditionData(new Boolean(false),boolean.class));
        point++;
      }
      // 是否类名.或者变量名
      else
      {
        // 是类或表达式,或者属性名
        boolean isClass = false;
        Class tmpClass = null;
        String tmpStr = "";
        for (int j = point; j < tmpList.length; j += 2)
        {
          tmpStr += tmpList[j];
          tmpClass = m_import.getClass(tmpStr);
          if (tmpClass != null)
          {
            point = j + 1;
            isClass = true;
            break;
          }
          if (j < tmpList.length - 1 && tmpList[j + 1].equals("."))
          {
            tmpStr += tmpList[j + 1];
          }
          else
          {
            break;
          }
        }
        if (isClass)
        {
          // The pattern "(" ClassName ")" is a cast. The "(" already in the list is replaced by
          // the class followed by a cast operator, and the ")" token is skipped.
          if (list.size() > 0
              && point < tmpList.length
              && (list.get(list.size() - 1) instanceof OperatorItem)
              && ((OperatorItem) list.get(list.size() - 1)).name
                  .equals("(") && tmpList[point].equals(")"))
          {
            list.remove(list.size() - 1);
            list.add(new ConditionClass(tmpStr, tmpClass));
            list.add(new OperatorItem("cast"));
            point++;
          }
          else
          {
            list.add(new ConditionClass(tmpStr, tmpClass));
          }
        }
        else
        {
          // Only the first name part becomes the attribute, and the cursor moves by one. For
          // example, with no class found for "a.b", the token "a" is the attribute and ".b" is
          // handled next as a field access.
          list.add(new ConditionAttr(name));
          point++;
        } 
      }
    }
    return getCResult(list.toArray());
  }
  protected Object[] getCResult(Object[] list) throws Exception
  {
    if ((list == null))
      return null;

    // sop holds pending operators and sOpDataNumber holds one argument counter per open "(". Only
    // result is returned.
    Stack sop = new Stack();
    Stack sdata = new Stack();
    Stack sOpDataNumber = new Stack();
    ArrayList result = new ArrayList();

    // The ";" pushed here is the bottom of the operator stack, which the ";" that parse appends is
    // compared against when the input ends.
    sop.push(new OperatorItem(";"));

    int i = 0;
    while (i < list.length)
    {
      if (list[i] instanceof ConditionData)
      {
        result.add(list[i]);
        sdata.push((ConditionData) list[i]);
        i++;
      }
      else if (list[i] instanceof ConditionParameter)
      {
        result.add(list[i]);
        sdata.push((ConditionParameter) list[i]);
        i++;
      }
      else if (list[i] instanceof ConditionAttr)
      {
        result.add(list[i]);
        sdata.push((ConditionAttr) list[i]);
        i++;
      }
      else if (list[i] instanceof OperatorItem)
      {
        // op1 is the operator on top of the stack and op2 is the incoming one. compareOp's code
        // for this pair selects the case below.
        OperatorItem op1 = (OperatorItem) sop.peek();
        OperatorItem op2 = (OperatorItem) list[i];
        int op = m_operatorManager.compareOp(op1.name, op2.name);

        // 是否是"("
        if (op2.name.equals("("))
        {
          // Each "(" starts a counter at one argument. The counter is pushed before the switch,
          // whichever case runs.
          sOpDataNumber.push(new Integer(1));
        }

        switch (op)
        {
        case 0: // 入栈
          sop.push(list[i]);
          i++;
          break;
        // The cursor is not advanced here, so the same incoming operator is compared again with
        // the new top. A popped "," is not output; it adds one to the innermost argument count
        // instead.
        case 1:
          sop.pop();
          if (op1.name.equals(","))
          {
            int TmpInt = ((Integer) sOpDataNumber.pop()).intValue();
            TmpInt++;
            sOpDataNumber.push(new Integer(TmpInt));
          }
          else
          {
            result.add((Object) op1);
          }
          break;
        // Pops the top operator and stores the innermost argument count on the operator now on
        // top. A method or new gets one extra operand for its target. For example, a.f(x,y) gives
        // 2 arguments plus 1, so 3, while a.f() gives 1 plus 1 minus 1 for the empty parentheses,
        // so 1.
        case 2:
          sop.pop();
          //是否是方法调用或new
          if ((sop.peek() instanceof OperatorItemMethod)
              || (sop.peek() instanceof OperatorItemNew))
          {
            ((OperatorItem) sop.peek()).opDataNumber = 1
                +((Integer) sOpDataNumber.pop()).intValue();
          }
          else
          {
            ((OperatorItem) sop.peek()).opDataNumber = ((Integer) sOpDataNumber
                .pop()).intValue();
          }
          if (list[i - 1] instanceof OperatorItem
              && ((OperatorItem) list[i - 1]).name.equals("("))
          {
            ((OperatorItem) sop.peek()).opDataNumber = ((OperatorItem) sop
                .peek()).opDataNumber - 1;
          }
          i++;
          break;
        // The terminating ";" itself is not added to the output, and any items after it are
        // ignored.
        case 3:
          return result.toArray();
        }
      }
    } // end while

    // Reached when the items run out before case 3 occurs. executeByCResult then returns null for
    // the whole expression.
    return null; // ; and () corresponding error.
  }
  public Object execute(String condition) throws Exception
  {
    Object[] rList = getOpObjectList(condition);
    return executeByCResult(rList);
  } 
  /**
   * Evaluates the postfix list. Each operator pops its operands in reverse, so parameterList[0] is
   * the leftmost operand. For example, 1 2 3 * + pops 2 and 3 for "*", pushes 6, then pops 1 and 6
   * for "+".
   */
  public Object executeByCResult(Object[] list) throws Exception
  {
    if ((list == null))
    {
      return null;
    }
    Stack sdata = new Stack();
    int i = 0;
    while (i < list.length)
    {
      if (list[i] instanceof ConditionData)
      {
        sdata.push((ConditionData) list[i]);
        i++;
      }
      else if (list[i] instanceof OperatorItem)
      {
        OperatorItem opItem = (OperatorItem) list[i];
        Operator op = m_operatorManager.newInstance(opItem);
        // A negative count from the manager means the count varies, so the value getCResult stored
        // on the item is used instead.
        int opDataNumber = m_operatorManager.getDataMember(op.getName());
        if (opDataNumber < 0)
          opDataNumber = opItem.opDataNumber;
        ConditionData[] parameterList = null;
        // With zero operands the operator receives a null array rather than an empty one.
        if (opDataNumber > 0)
        {
          parameterList = new ConditionData[opDataNumber];
        }
        for (int index = opDataNumber - 1; index >= 0; index--)
        {
          parameterList[index] = (ConditionData) sdata.pop();
        }
        ConditionData TmpResult = op.execute(this, parameterList);
        sdata.push((ConditionData) TmpResult);
        i++;
      }
    }
    // The single value left on the stack is the result, resolved through getObject against this
    // Operation.
    return ((ConditionData) sdata.pop()).getObject(this);
  }
  /**
   * Splits a run of operator characters by greedy longest-prefix matching. For example, "<=("
   * tries "<=(", then "<=" matches, then "(" matches. A character that starts no operator is
   * dropped one at a time, which is how separators between tokens are lost.
   */
  private void splitOperator(String opStr, ArrayList ObjList)
  {
    while (opStr.length() > 0)
    {
      boolean isFind = false;
      for (int index = opStr.length(); index > 0; index--)
      {
        if (m_operatorManager.isOperator(opStr.substring(0, index)))
        {
          ObjList.add(opStr.substring(0, index));
          opStr = opStr.substring(index);
          isFind = true;
          break;
        }
      }
      if (!isFind)
      {
        opStr = opStr.substring(1);
      }
    }
  }
  /**
   * Decides from the first character alone, so "12abc" also counts as a number.
   */
  public boolean isNumber(String str)
  {
    if (str == null || str == "")
      return false;
    char c=str.charAt(0);
    if (c >= '0'&&c <= '9')
    {
      return true;
    }
    return false;
  }
  /**
   * Appends ";" when it is missing, so getCResult always meets a terminator. Words collect
   * letters, digits, '$', ':', '_' and non-ASCII characters. A '.' joins a word only when the word
   * starts with a digit, so "3.14" is one token and "a.b" is three. For example, "x>=10" gives x,
   * >=, 10, ;.
   */
  public String[] parse(String str) throws Exception
  {
    if (str == null)
      return new String[0];
    if (!str.endsWith(";"))
      str += ";";
    String tmpWord = "";
    String tmpOpStr = "";
    boolean isOptart = false;
    ArrayList list = new ArrayList();
    for (int i = 0; i < str.length();)
    {
      char c = str.charAt(i);
      // A quoted literal runs to the next matching quote and is kept with its quotes. Operator
      // characters and any word gathered before it are flushed first so the token order is kept.
      if (c == '"' || c == '\'')
      {
        int index = str.indexOf(c, i + 1);
        if (index < 0)
        {
          throw new AII18NException("com.ai.appframe2.express.Operation.not_close");
        }
        splitOperator(tmpOpStr, list);
        tmpOpStr = "";
        if (tmpWord.length() > 0)
        {
          list.add(tmpWord);
          tmpWord = "";
        }
        list.add(str.substring(i, index + 1));
        i = index + 1;
      }
      else if ((c >= '0' && c <= '9') 
          || (c >= 'a' && c <= 'z') 
          || (c >= 'A' && c <= 'Z')  
          || c=='\''||c=='$' ||c==':'||c=='_' || c > '\u007F')
      {
        tmpWord += c;
        i++;
        // A word character ends any pending run of operator characters, which is split and added
        // before the word continues.
        splitOperator(tmpOpStr, list);
        tmpOpStr = "";
      }
      // 是否是整个原子的一部分
      else if (c == '.' && isNumber(tmpWord))
      {
        tmpWord += c;
        i++;
        splitOperator(tmpOpStr, list);
        tmpOpStr = "";
      }
      else
      {
        tmpOpStr += c;
        i++;
        if (tmpWord.length() > 0)
        {
          list.add(tmpWord);
          tmpWord = "";
        }
      }
    }
    if (tmpWord.length() > 0)
    {
      list.add(tmpWord);
      tmpWord = "";
    }
    splitOperator(tmpOpStr, list);
    String[] result = new String[list.size()];
    list.toArray(result);
    return result;
  }
  
  /**
   * Works like parse, but it appends no ";" and treats '.' as a word character, so "t.col" stays
   * one token. The returned array is the cached instance itself, so callers must not modify it.
   */
  public String[] parseForDatabase(String str) throws Exception
  {
    if (str == null)
      return new String[0];
    
    String[] result = (String[])m_cacheOracleParseString.get(str);
    if (result != null)
    {
      return result;
    }
    else
    {
      // The size is checked only on a cache miss, and the whole cache is cleared before the new
      // entry is added.
      if(m_cacheOracleParseString.size() > 1000)
      {
        m_cacheOracleParseString.clear();
        System.out.println("parseForDatabase：More than threshold, clear all the cache data...");
      }
    }
    
    String tmpWord = "";
    String tmpOpStr = "";
    boolean isOptart = false;
    ArrayList list = new ArrayList();
    for (int i = 0; i < str.length();)
    {
      char c = str.charAt(i);
      if (c == '"' || c == '\'')
      {
        int index = str.indexOf(c, i + 1);
        if (index < 0)
        {
          throw new AII18NException("com.ai.appframe2.express.Operation.not_close");
        }
        splitOperator(tmpOpStr, list);
        tmpOpStr = "";
        if (tmpWord.length() > 0)
        {
          list.add(tmpWord);
          tmpWord = "";
        }
        list.add(str.substring(i, index + 1));
        i = index + 1;
      }
      else if ((c >= '0' && c <= '9') 
          || (c >= 'a' && c <= 'z') 
          || (c >= 'A' && c <= 'Z')  
          || c=='\''||c=='$' ||c==':'||c=='_' || c=='.'|| c > '\u007F')
      {
        tmpWord += c;
        i++;
        splitOperator(tmpOpStr, list);
        tmpOpStr = "";
      }
      else
      {
        tmpOpStr += c;
        i++;
        if (tmpWord.length() > 0)
        {
          list.add(tmpWord);
          tmpWord = "";
        }
      }
    }
    if (tmpWord.length() > 0)
    {
      list.add(tmpWord);
      tmpWord = "";
    }
    splitOperator(tmpOpStr, list);
    result = (String[])list.toArray(new String[0]);
    m_cacheOracleParseString.put(str,result);
    return result;
  }
  /**
   * These three methods change the packages that class-name resolution searches, which affects
   * later getOpObjectList calls, not lists that are already built.
   */
  public void addPackage(String aPackageName)
  {
    m_import.addPackage(aPackageName);
  }

  public void removePackage(String aPackageName)
  {
    m_import.removePackage(aPackageName);
  }

  public void resetPackages()
  {
    m_import.resetPackages();
  }

  
}
