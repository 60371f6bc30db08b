package com.ai.appframe2.express;

import com.ai.appframe2.util.locale.AII18NException;

import java.lang.reflect.Executable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 操作符管理: 运算符的优先级、操作数个数、实例和函数
 */
public class OperatorManager
{
  /**
   * Shared by every expression. An addFunction on it affects all of them.
   */
  private static OperatorManager m_defaultManager = new OperatorManager();

  /**
   * Binding strength of each operator, higher binds tighter; "(" "," ";" "." only delimit.
   * The word entries other than functions are the kinds of OperatorItem, not operators in the text.
   */
  protected Map m_priority = new HashMap();
  protected Map m_functions = new HashMap();

  public OperatorManager()
  {
    // The array index is the priority: 0 delimiters, 3 ||, 4 &&, 5 equality, 6 relational, 7
    // additive, 8 multiplicative, 9 ! and cast, 10 field, method and new. Levels 1 and 2 are
    // empty.
    String[][] levels = { {"(", ")", ",", ";", "."}, {}, {}, {"||"}, {"&&"},
        {"==", "=", "!=", "<>"}, {">", ">=", "<", "<="}, {"+", "-"}, {"*", "/", "%"},
        {"!", "cast"}, {"field", "method", "new"}};
    for (int i = 0; i < levels.length; i++)
    {
      for (int j = 0; j < levels[i].length; j++)
      {
        // A name listed at two levels would keep the later one.
        m_priority.put(levels[i][j], new Integer(i));
      }
    }
    addFunction("round", new Round());
  }

  public static OperatorManager getDefaultOperatorManager()
  {
    return m_defaultManager;
  }

  /**
   * A function is called as name(args) and takes as many operands as it is given.
   */
  public void addFunction(String aName, Operator aOperator)
  {
    // Sets the operator's name, and a function of the same name replaces the earlier one.
    aOperator.name = aName;
    m_functions.put(aName, aOperator);
    // As a function on the stack it binds tighter than every other level, so its result is emitted
    // before any pending operator.
    m_priority.put(aName, new Integer(10));
  }

  public boolean isOperator(String str)
  {
    // "cast", "field", "method" and "new" are in m_priority but start with a letter, so they do
    // not count as operators here. str must not be empty.
    return m_functions.containsKey(str)
        || (m_priority.containsKey(str) && !Character.isLetter(str.charAt(0)));
  }

  protected int getPriority(String aName)
  {
    Integer i = (Integer) m_priority.get(aName);
    // An unknown name ranks 0, the same as the delimiters.
    return i == null ? 0 : i.intValue();
  }

  /**
   * top is the operator on the stack, next the incoming one: 0 push next, 1 pop and emit top,
   * 2 top "(" meets ")", 3 the expression is complete.
   */
  public int compareOp(String top, String next) throws Exception
  {
    // "(" is always pushed, whatever is on top.
    if (next.equals("("))
      return 0;
    if (next.equals(")") || next.equals(";"))
    {
      // ")" on "(" gives 2, and ";" on ";" gives 3.
      if (top.equals(next.equals(")") ? "(" : ";"))
        return next.equals(")") ? 2 : 3;
      // an unmatched ")" reaches the bottom ";", an unclosed "(" meets the final ";"
      if (top.equals("(") || top.equals(";"))
        throw new AII18NException("com.ai.appframe2.express.Operation.not_close");
      // Anything else above the matching delimiter is popped first.
      return 1;
    }
    // Nothing but its own closer pops a "(" or ";".
    if (top.equals("(") || top.equals(";"))
      return 0;
    // a "," closes everything back to its "(", an earlier "," included
    if (next.equals(","))
      return 1;
    // prefix operators never take a finished operand on their left
    if (top.equals(",") || next.equals("!") || next.equals("cast") || next.equals("new")
        || m_functions.containsKey(next))
      return 0;
    // Equal priority pops, so operators are left-associative: a-b-c is (a-b)-c. Top "*" (8) before
    // "+" (7) pops; top "+" before "*" pushes.
    return getPriority(top) >= getPriority(next) ? 1 : 0;
  }

  /**
   * Fixed operand count of an operator, or -1 for the count getCResult recorded.
   */
  public int getDataMember(String opName)
  {
    // These take as many operands as were recorded for the call.
    if (m_functions.containsKey(opName) || opName.equals("method") || opName.equals("new"))
      return -1;
    if (opName.equals("!") || opName.equals("field"))
      return 1;
    // Everything else is binary, cast included: the class and the value.
    return 2;
  }

  public Operator newInstance(OperatorItem item)
  {
    // Method and field operators carry the member name from the item.
    if (item instanceof OperatorItemMethod)
      return new Member("method", ((OperatorItemMethod) item).methodName);
    if (item instanceof OperatorItemField)
      return new Member("field", ((OperatorItemField) item).fieldName);
    if (item.name.equals("new") || item.name.equals("cast"))
      return new Member(item.name, null);
    if (m_functions.containsKey(item.name))
      return (Operator) m_functions.get(item.name);
    // levels 5 and 6 compare, 7 and 8 compute, 3, 4 and 9 are logic
    int p = getPriority(item.name);
    if (p == 5 || p == 6)
      return new OperatorEqualsLessMore(item.name);
    if (p == 7 || p == 8)
      return new Arithmetic(item.name);
    // Level 9 "!" and any name not ranked 5 to 8 end up here.
    return new Logic(item.name);
  }

  /**
   * Numbers by value, a number and a string by the string's number, otherwise like kinds by
   * compareTo.
   */
  public static int compareData(Object obj1, Object obj2) throws Exception
  {
    // A numeric string next to a number is converted first. A null next to a number stays null and
    // ends in datatype_error.
    if (obj1 instanceof Number || obj2 instanceof Number)
    {
      obj1 = Arithmetic.number(obj1, obj2);
      obj2 = Arithmetic.number(obj2, obj1);
      if (obj1 instanceof Number && obj2 instanceof Number)
      {
        // Two integral values compare as long, so values above 2^53 keep their exact order, which
        // a double comparison would lose.
        if (Arithmetic.isIntegral(obj1) && Arithmetic.isIntegral(obj2))
          return Long.compare(((Number) obj1).longValue(), ((Number) obj2).longValue());
        return Double.compare(((Number) obj1).doubleValue(), ((Number) obj2).doubleValue());
      }
    }
    else if (obj1 instanceof Comparable
        && (obj1.getClass().isInstance(obj2) || obj2.getClass().isInstance(obj1)))
    {
      // Like kinds only, for example String with String. An unrelated pair falls through to
      // datatype_error.
      return ((Comparable) obj1).compareTo(obj2);
    }
    throw new AII18NException("com.ai.appframe2.express.datatype_error");
  }

  /**
   * + * / % on numbers; "-" is Subtract; + with a string joins text.
   */
  static class Arithmetic extends Operator
  {
    /**
     * BigInteger and BigDecimal are not in the list, so they are computed as double.
     */
    private static final List INTEGRAL = Arrays.asList(new Class[] {Byte.class, Short.class,
        Integer.class, Long.class});

    Arithmetic(String aName)
    {
      name = aName;
    }

    static boolean isIntegral(Object obj)
    {
      return obj != null && INTEGRAL.contains(obj.getClass());
    }

    /**
     * A numeric string takes the type of the other operand, as in Subtract; a string that is
     * not a whole number is a double.
     */
    static Object number(Object obj, Object other)
    {
      // Only a String paired with a Number converts. Two strings stay strings.
      if (!(obj instanceof String) || !(other instanceof Number))
        return obj;
      String s = ((String) obj).trim();
      if (isIntegral(other))
      {
        try
        {
          // "12" next to an Integer becomes Long 12. "1.5" fails here and becomes Double 1.5.
          return Long.valueOf(s);
        }
        catch (NumberFormatException e)
        {
          // a decimal string is compared and computed as a double
        }
      }
      // A string that is not a number throws NumberFormatException.
      return Double.valueOf(s);
    }

    public ConditionData execute(Operation parent, ConditionData[] list) throws Exception
    {
      Object a = list[0].getObject(parent);
      Object b = list[1].getObject(parent);
      Object result;
      if (name.equals("-"))
        result = Subtract.execute(a, b);
      else if (name.equals("+") && (a instanceof String || b instanceof String))
        result = String.valueOf(a) + b;
      else
      {
        // b converts against the converted a, so a numeric string meets the number's kind on
        // either side.
        a = number(a, b);
        b = number(b, a);
        if (!(a instanceof Number) || !(b instanceof Number))
          throw new AII18NException("com.ai.appframe2.express.datatype_error");
        char op = name.charAt(0);
        if (isIntegral(a) && isIntegral(b))
        {
          long x = ((Number) a).longValue(), y = ((Number) b).longValue();
          // Long arithmetic: 7/2 is 3, dividing by 0 throws ArithmeticException, and overflow
          // wraps.
          result = new Long(op == '+' ? x + y : op == '*' ? x * y : op == '/' ? x / y : x % y);
        }
        else
        {
          double x = ((Number) a).doubleValue(), y = ((Number) b).doubleValue();
          // Double arithmetic: 7.0/2 is 3.5, and dividing by 0 gives Infinity or NaN.
          result = new Double(op == '+' ? x + y : op == '*' ? x * y : op == '/' ? x / y : x % y);
        }
      }
      // The type is the wrapper class (Long, Double or String), not a primitive.
      return new ConditionData(result, result.getClass());
    }
  }

  /**
   * && || on two booleans, ! on one; both sides are always evaluated.
   */
  static class Logic extends Operator
  {
    Logic(String aName)
    {
      name = aName;
    }

    private boolean bool(Operation parent, ConditionData data) throws Exception
    {
      Object obj = data.getObject(parent);
      if (!(obj instanceof Boolean))
        throw new AII18NException("com.ai.appframe2.express.datatype_error");
      return ((Boolean) obj).booleanValue();
    }

    public ConditionData execute(Operation parent, ConditionData[] list) throws Exception
    {
      boolean a = bool(parent, list[0]);
      // & and | do not short-circuit, so the right side is evaluated and must be Boolean even when
      // the left decides. "!" uses only list[0].
      boolean result = name.equals("!") ? !a
          : name.equals("&&") ? a & bool(parent, list[1]) : a | bool(parent, list[1]);
      return new ConditionData(Boolean.valueOf(result), boolean.class);
    }
  }

  /**
   * round(value[, scale]), half up, as a double.
   */
  static class Round extends Operator
  {
    public ConditionData execute(Operation parent, ConditionData[] list) throws Exception
    {
      Object value = list[0].getObject(parent);
      // The scale must be a Number; without it the value rounds to a whole number.
      int scale = list.length > 1 ? ((Number) list[1].getObject(parent)).intValue() : 0;
      // Rounds the decimal text, so round(2.675, 2) is 2.68 and round(-2.5) is -3.0. A non-numeric
      // value throws NumberFormatException.
      double result = new BigDecimal(value.toString().trim()).setScale(scale, RoundingMode.HALF_UP)
          .doubleValue();
      return new ConditionData(new Double(result), double.class);
    }
  }

  /**
   * .field, .method(args), new Class(args) and (Class)value, by reflection; the first operand is
   * the object, or a ConditionClass for static members, new and cast.
   */
  static class Member extends Operator
  {
    private static final List PRIMITIVE = Arrays.asList(new Class[] {byte.class, short.class,
        int.class, long.class, float.class, double.class});
    private static final List WRAPPER = Arrays.asList(new Class[] {Byte.class, Short.class,
        Integer.class, Long.class, Float.class, Double.class});
    private String member;

    Member(String aName, String aMember)
    {
      name = aName;
      member = aMember;
    }

    public ConditionData execute(Operation parent, ConditionData[] list) throws Exception
    {
      // Static access is decided by the operand's kind. A Class held in plain ConditionData is
      // treated as an object.
      boolean isStatic = list[0] instanceof ConditionClass;
      Object target = list[0].getObject(parent);
      // For an instance member, a null object throws NullPointerException here.
      Class cls = isStatic ? (Class) target : target.getClass();
      if (isStatic)
        target = null;
      Object[] args = new Object[list.length - 1];
      for (int i = 0; i < args.length; i++)
      {
        args[i] = list[i + 1].getObject(parent);
      }
      if (name.equals("field"))
      {
        // getField finds public fields only, inherited ones included. The target is null for
        // static fields.
        Field f = cls.getField(member);
        return new ConditionData(f.get(target), f.getType());
      }
      if (name.equals("cast"))
      {
        // a number cast to another number class converts like a Java primitive cast
        Object v = args[0];
        // r indexes WRAPPER, so the array below must stay in WRAPPER's order.
        int r = WRAPPER.indexOf(cls);
        if (v instanceof Number && r >= 0)
        {
          Number n = (Number) v;
          // Converts like a primitive cast: (Integer)3.9 gives 3, and (Byte)300 gives 44.
          v = new Object[] {new Byte(n.byteValue()), new Short(n.shortValue()),
              new Integer(n.intValue()), new Long(n.longValue()), new Float(n.floatValue()),
              new Double(n.doubleValue())}[r];
        }
        // Other mismatches throw ClassCastException. null passes unchanged.
        return new ConditionData(cls.cast(v), cls);
      }
      if (name.equals("new"))
        return new ConditionData(((java.lang.reflect.Constructor) match(cls.getConstructors(),
            args)).newInstance(args), cls);
      Method m = (Method) match(cls.getMethods(), args);
      // The declared return type is used, so a void method gives type void and a null value.
      return new ConditionData(m.invoke(target, args), m.getReturnType());
    }

    /**
     * The public method or constructor whose parameters fit the arguments best; an exact type
     * counts over a widening one, so println("s") picks println(String). A Long, as the engine's
     * integer arithmetic gives, also fits an int parameter when its value does, as the literal 1,
     * but counts under any widening fit.
     */
    private Executable match(Executable[] all, Object[] args) throws NoSuchMethodException
    {
      Executable best = null;
      int bestScore = -1;
      for (int i = 0; i < all.length; i++)
      {
        Class[] p = all[i].getParameterTypes();
        // member is null for new, so constructors are matched on parameter count only.
        if ((member != null && !all[i].getName().equals(member)) || p.length != args.length)
          continue;
        int score = 0;
        for (int j = 0; j < p.length && score >= 0; j++)
        {
          Object v = args[j];
          // rank follows the widening order byte, short, int, long, float, double. It is -1 for
          // null and non-numbers.
          int rank = v == null ? -1 : WRAPPER.indexOf(v.getClass());
          boolean narrow = v instanceof Long && p[j] == int.class
              && ((Long) v).intValue() == ((Long) v).longValue();
          // A number fits a primitive of equal or higher rank: Integer fits long or double, but
          // not short. null fits only reference parameters.
          boolean fits = p[j].isPrimitive()
              ? (rank >= 0 && PRIMITIVE.indexOf(p[j]) >= rank)
                  || (v instanceof Boolean && p[j] == boolean.class)
                  || (v instanceof Character && p[j] == char.class)
              : v == null || p[j].isInstance(v);
          // Exact means the same class, or a primitive of the same rank, as Integer for int.
          boolean exact = v != null
              && (p[j] == v.getClass() || (p[j].isPrimitive() && PRIMITIVE.indexOf(p[j]) == rank));
          // Exact adds 2, widening adds 1, and a narrow Long-to-int fit adds 0. Given f(int) and
          // f(long), a Long 1 picks f(long), but f(int) alone is still chosen.
          score = fits ? score + (exact ? 2 : 1) : narrow ? score : -1;
        }
        // Strictly greater, so on a tie the first in getMethods order wins, an order Class does
        // not specify.
        if (score > bestScore)
        {
          best = all[i];
          bestScore = score;
        }
      }
      if (best == null)
        throw new NoSuchMethodException(member == null ? "new" : member);
      for (int j = 0; j < args.length; j++)
      {
        // Only a narrow fit reaches here, so the value fits in an int. args is changed in place,
        // so the caller invokes with the converted values.
        if (best.getParameterTypes()[j] == int.class && args[j] instanceof Long)
          args[j] = new Integer(((Long) args[j]).intValue());
      }
      return best;
    }
  }
}
