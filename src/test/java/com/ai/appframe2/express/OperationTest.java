/*
 * Exercises the expression engine. Operation evaluates expression strings, and the express
 * package's Test class evaluates them with :name values taken from a map. The helpers build that
 * map and run Test's static main methods with System.out captured. The tests cover arithmetic,
 * precedence, string and null comparison, calls into Java classes, and malformed input raising
 * AII18NException.
 */
package com.ai.appframe2.express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ai.appframe2.util.locale.AII18NException;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;

import org.junit.Test;

public class OperationTest
{
  /**
   * a is an Integer, b a numeric string and s a plain string, so expressions mix types.
   */
  private static com.ai.appframe2.express.Test data()
  {
    HashMap map = new HashMap();
    map.put("a", new Integer(6));
    map.put("b", "4");
    map.put("s", "abc");
    return new com.ai.appframe2.express.Test(map);
  }

  private static String run(String method) throws Exception
  {
    PrintStream old = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Output goes to a buffer until the finally block restores the old stream, even when the
    // method throws.
    System.setOut(new PrintStream(out, true));
    try
    {
      // Reflection wraps any exception from main in InvocationTargetException, which the first
      // test unwraps.
      com.ai.appframe2.express.Test.class.getMethod(method, String[].class).invoke(null,
          new Object[] {new String[0]});
    }
    finally
    {
      System.setOut(old);
    }
    return out.toString();
  }

  @Test
  public void mainThrowsForNullGreaterThanNull() throws Exception
  {
    try
    {
      run("main");
      fail();
    }
    catch (java.lang.reflect.InvocationTargetException ex)
    {
      assertTrue(ex.getCause() instanceof AII18NException);
    }
  }

  @Test
  public void executesCallerExpressions() throws Exception
  {
    assertEquals(new Double(10.0), new Operation().execute("round(10.001,2)"));
    // 6 * 3 - "4" = 18 - 4 = 14: the string b is read as a number, and the result is a Long.
    assertEquals(new Long(14), data().execute(":a * 3 - :b"));
    assertEquals(Boolean.TRUE, new Operation().execute("'abc' < 'abd'"));
    Operation op = new Operation();
    // Registering the package lets the short class name SampleCheckFuncs resolve.
    op.addPackage("com.ai.appframe2.express");
    assertEquals(Boolean.TRUE, op.execute("SampleCheckFuncs.checkJF(3, 15, 10, 20)"));
    // a Gobal list-data-source parameter, evaluated as ListDataSourceField does
    assertEquals("42", new Operation().execute("java.lang.Integer.parseInt('41') + 1").toString());
  }

  @Test
  public void main2AndMain22Run() throws Exception
  {
    assertTrue(run("main2").endsWith("ss" + System.lineSeparator()));
    assertTrue(run("main22").endsWith("10.0" + System.lineSeparator()));
  }

  @Test
  public void precedenceAndAssociativity() throws Exception
  {
    assertEquals(new Long(7), new Operation().execute("1 + 2 * 3"));
    assertEquals(new Long(9), new Operation().execute("(1 + 2) * 3"));
    // Subtraction groups to the left: (10 - 2) - 3 = 5, not 10 - (2 - 3) = 11.
    assertEquals(new Long(5), new Operation().execute("10 - 2 - 3"));
    // 3*-2 shows a unary minus directly after an operator.
    assertEquals(Boolean.TRUE, new Operation().execute("!(1 > 2) && 3*-2 < 0"));
  }

  @Test
  public void minusAfterParenthesisOrFieldSubtracts() throws Exception
  {
    assertEquals(new Long(0), new Operation().execute("(1 + 2) - 3"));
    assertEquals(new Long(1), new Operation().execute("Math.abs(-7) - 6"));
    // Integer.MAX_VALUE - 1 = 2147483646, so a field followed by a minus is read as subtraction.
    assertEquals(new Long(2147483646L), new Operation().execute("java.lang.Integer.MAX_VALUE - 1"));
  }

  @Test
  public void decimalStringAgainstAnIntegerIsADouble() throws Exception
  {
    // 6 * 2.5 = 15.0 and 6 - 2.5 = 3.5; a decimal string turns the result into a Double.
    assertEquals(new Double(15.0), data().execute(":a * '2.5'"));
    assertEquals(new Double(3.5), data().execute(":a - '2.5'"));
  }

  @Test
  public void computedIntegerFitsAnIntParameter() throws Exception
  {
    // 1 + 0 and 3 - 1 give 1 and 2 as int arguments, and substring(1, 2) of abc is b.
    assertEquals("b", new Operation().execute("'abc'.substring(1 + 0, 3 - 1)"));
  }

  @Test
  public void nullComparisons() throws Exception
  {
    // x and y have no value in the map, so both are null and compare equal; ordering a number
    // against null throws.
    assertEquals(Boolean.TRUE, data().execute("x == y"));
    assertEquals(Boolean.TRUE, data().execute("x != :a"));
    try
    {
      data().execute(":a < x");
      fail();
    }
    catch (AII18NException ex)
    {
    }
  }

  @Test
  public void malformedExpressions() throws Exception
  {
    // An unclosed string, an unmatched opening parenthesis and an unmatched closing parenthesis.
    String[] bad = {"'abc", "(1 + 2", "1 + 2)"};
    for (int i = 0; i < bad.length; i++)
    {
      try
      {
        new Operation().execute(bad[i]);
        fail(bad[i]);
      }
      catch (AII18NException ex)
      {
      }
    }
  }
}
