/*
 * Runs expression strings through the inherited Operation machinery against one map of named
 * values. The constructor stores the map, and all four accessors read and write that same map, so
 * parameters and attributes share one set of keys. Each of the three static entry points builds a
 * map, constructs an instance, passes the expression to getOpObjectList and hands the resulting
 * array to executeByCResult. main2 also prints what parse returns for the same string, and main22
 * first adds a group function through getOperatorManager.
 */
package com.ai.appframe2.express;

import java.util.HashMap;

class Test extends Operation
{
	/**
	 * Set only by the constructor; a null map makes every accessor below fail with
	 * NullPointerException.
	 */
	HashMap PList = null ;
    public Test(HashMap aPList) {
        // Each instance gets a new OperatorManager, which is why main22 adds its function after
        // construction and before getOpObjectList.
        super(new OperatorManager());
        this.PList = aPList ;
    }

    public static void main2(String[] args) throws Exception {
        String str =
                "System.out.println(\"ss\")";

        Integer I = new Integer(3);

        HashMap PList = new HashMap();
        PList.put("A", new TestData("sssssssss","dd"));
        PList.put("B", new Integer(100));

        Test t = new Test(PList);
        t.addPackage("com.ai.appframe2.express");
        String[] sresult = t.parse(str);
        for (int i = 0; i < sresult.length; i++)
            System.out.println(sresult[i]);

        Object[] result = t.getOpObjectList(str);
        for (int x = 0; x < result.length; x++) {
            System.out.println(result[x]);
        }

        Object cresult = t.executeByCResult(result);
    }
    
    public static void main22(String[] args) throws Exception {
      String str = "round(10.001,2);";
      System.out.println(str);
      HashMap PList = new HashMap();
      PList.put("a", new Integer(100));
      PList.put("b", new Integer(200));
      PList.put("c", new Integer(300));
      Test t = new Test(PList);
      t.getOperatorManager().addFunction("group",new GroupOperator(11,22)) ;
      Object[] result = t.getOpObjectList(str);
      Object cresult = t.executeByCResult(result);
      System.out.println(cresult.toString());
  }
    
    public static void main(String[] args) throws Exception {
      System.out.println(true);
        String str = " null > null";
        System.out.println(str);
        HashMap PList = new HashMap();
        PList.put("a", new Integer(100));
        PList.put("b", new Integer(200));
        PList.put("c", new Integer(300));
        Test t = new Test(PList);
        Object[] result = t.getOpObjectList(str);
        Object cresult = t.executeByCResult(result);
        System.out.println(cresult.toString());
  }

    /**
     * Returns null for an absent key, e.g. "d" when the map holds only a, b and c.
     */
    public Object getParameterValue(String getKey) throws Exception {
        return PList.get(getKey) ;
    }

    public Object getAttrValue(String getKey) throws Exception {
        return PList.get(getKey) ;
    }
    /**
     * Overwrites any earlier value; because attributes share the map, setting "a" here also
     * changes what getAttrValue("a") returns.
     */
    public void setParameterValue(String setKey,Object value) throws Exception {
         PList.put(setKey,value);
    }
    public void setAttrValue(String setKey,Object value) throws Exception {
         PList.put(setKey,value);
    }
}
