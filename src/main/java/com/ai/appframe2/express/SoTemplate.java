/*
 * Holds an order id and a table pairing placeholder keys with getter names. deal looks up
 * getBillId by reflection and invokes it with business ids, and both getters return fixed strings.
 */
package com.ai.appframe2.express;

import java.lang.reflect.Method;

public class SoTemplate
{
  long orderId;

  /**
   * Each pair maps a key, such as BILL_ID in "%{BILL_ID}", to a getter that takes one long.
   */
  String[][] functions =
  { {"BILL_ID", "getBillId"}, {"OFFER_NAME", "getOfferName"}};

  public SoTemplate(long aOrderId)
  {
    orderId = aOrderId;
  }

  public void deal() throws Exception
  {

    long[] businessIds = null;

    for (int i = 0; i < businessIds.length; i++)
    {
      String str = "ABC%{BILL_ID}BCD";
      String[] ops = null;
      for (int j = 0; j < ops.length; j++)
      {
        // The lookup names the primitive long parameter, and invoke unboxes the Long argument to
        // match it.
        java.lang.reflect.Method m = this.getClass().getMethod("getBillId",
            new Class[]{long.class});
        String s = (String) m.invoke(this,
            new Object[]{new Long(businessIds[i])});
      }
    }
  }

  public String getBillId(long aBusinessOperId)
  {
    return "sg";
  }

  public String getOfferName(long aBusinessOperId)
  {
    return "sg_offer";
  }

}
