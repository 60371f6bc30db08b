/*
 * Manual driver for the Criteria builder: each query method builds a Criteria, logs its toString
 * output labelled as SQL, and logs the milliseconds spent. query1 calls each add method with a
 * spread of value types, and query2 builds standalone criterions and combines them with and/or
 * before adding the result. main runs the constructor, then query1 and query2 in that order;
 * query3 to query8 only log an elapsed time.
 */
package com.ai.appframe2.util.criteria;

import java.sql.Timestamp;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Test
{
	private static transient Log log = LogFactory.getLog(Test.class);
	
	public Test()
	{
		// Renders an empty Criteria once before any query runs, then logs the start marker.
		Criteria b = new Criteria();
		b.toString();
		log.info("Beginning ...");		
	}
	
	public void query1()
	{
		// Start time for the elapsed figure logged at the end, which covers both building and
		// rendering.
		long start = System.currentTimeMillis();
		Criteria criteria = new Criteria();
		// Equality with a double, an int, a double with more digits, a ten-digit int literal, and
		// a string with and without surrounding spaces; the same spread repeats for not-equal
		// below.
		criteria.addEqual("addEqualtest1", 12.01);		
		criteria.addEqual("addEqualtest2", 123);
		criteria.addEqual("addEqualtest3", 12.01111111);
		criteria.addEqual("addEqualtest4", 1111111111);
		criteria.addEqual("addEqualtest5", "woshizhangsan");
		criteria.addEqual("addEqualtest6", " woshizhangsan ");
		
		criteria.addNotEqual("addNotEqualtest1", 12.01);		
		criteria.addNotEqual("addNotEqualtest2", 123);
		criteria.addNotEqual("addNotEqualtest3", 12.01111111);
		criteria.addNotEqual("addNotEqualtest4", 1111111111);
		criteria.addNotEqual("addNotEqualtest5", "woshizhangsan");
		criteria.addNotEqual("addNotEqualtest6", " woshizhangsan ");
		
		// Range comparisons replace the two string cases with a Timestamp of the current time.
		criteria.addGREATEREqual("addGREATEREqualtest1", 12.01);		
		criteria.addGREATEREqual("addGREATEREqualtest2", 123);
		criteria.addGREATEREqual("addGREATEREqualtest3", 12.01111111);
		criteria.addGREATEREqual("addGREATEREqualtest4", 1111111111);
		criteria.addGREATEREqual("addGREATEREqualtest5", new Timestamp(System.currentTimeMillis()));
		
		criteria.addGREATERThan("addGREATERThantest1", 12.01);		
		criteria.addGREATERThan("addGREATERThantest2", 123);
		criteria.addGREATERThan("addGREATERThantest3", 12.01111111);
		criteria.addGREATERThan("addGREATERThantest4", 1111111111);
		criteria.addGREATERThan("addGREATERThantest5", new Timestamp(System.currentTimeMillis()));
		
		criteria.addLESSEqual("addLESSEqualtest1", 12.01);		
		criteria.addLESSEqual("addLESSEqualtest2", 123);
		criteria.addLESSEqual("addLESSEqualtest3", 12.01111111);
		criteria.addLESSEqual("addLESSEqualtest4", 1111111111);
		criteria.addLESSEqual("addLESSEqualtest5", new Timestamp(System.currentTimeMillis()));
		
		criteria.addLESSThan("addLESSThantest1", 12.01);		
		criteria.addLESSThan("addLESSThantest2", 123);
		criteria.addLESSThan("addLESSThantest3", 12.01111111);
		criteria.addLESSThan("addLESSThantest4", 1111111111);
		criteria.addLESSThan("addLESSThantest5", new Timestamp(System.currentTimeMillis()));
		
		// IN takes an int array, a long array and a list; the list holds one Long and is reused
		// for NOT IN below.
		criteria.addIn("addIntest1", new int[] {12,23,34,45,56,67});
		criteria.addIn("addIntest2", new long[] {12213,2343,4554645,5675765});
		ArrayList a = new ArrayList();
		a.add(new Long(121221L));
		criteria.addIn("addIntest3", a);
		
		criteria.addNotIn("addNotIntest1", new int[] {12,23,34,45,56,67});
		criteria.addNotIn("addNotIntest2", new long[] {12213,2343,4554645,5675765});
		criteria.addNotIn("addNotIntest3", a);
		
		// LIKE patterns with and without spaces around the wildcards; the NOT LIKE calls below
		// reuse the same field names.
		criteria.addLIKE("addLIKEtest1", " %examplenick% ");
		criteria.addLIKE("addLIKEtest2", "%examplenick%");
		
		criteria.addNotLIKE("addLIKEtest1", " %examplenick% ");
		criteria.addNotLIKE("addLIKEtest2", "%examplenick%");
		
		// Null checks take a field name only, with no value.
		criteria.addIsNotNull("addIsNotNulltest1");
		criteria.addIsNull("addIsNulltest1");		
		
		log.info("Output sql:" + criteria.toString());
		log.info("Time-cost:" + (System.currentTimeMillis() - start) + "ms");		
	}
	
	public void query2()
	{
		long start = System.currentTimeMillis();
		Criteria criteria = new Criteria();
		
		// Each getNewCriterionFor call returns a criterion without adding it; only what is passed
		// to criteria.add takes part in the output.
		Criteria.Criterion a1 = criteria.getNewCriterionForLESSThan("a1", 1);
		Criteria.Criterion a2 = criteria.getNewCriterionForGREATERThan("a2", 2);
		criteria.getNewCriterionForEqual("a3", 2);
		Criteria.Criterion a4 = criteria.getNewCriterionForIn("a4", new long[] {23,23434,45345,12});
		Criteria.Criterion a5 = criteria.getNewCriterionForNotEqual("a5", 5);
		criteria.getNewCriterionForLIKE("a6", "%examplenick%");
		
		// Java evaluates a1.and(a2) first, then calls or on that result with the value of
		// a5.and(a4).
		criteria.add(a1.and(a2).or(a5.and(a4)));
		
		log.info("Output sql:" + criteria.toString());
		
		log.info("Time-cost:" + (System.currentTimeMillis() - start) + "ms");
	}
	
	public void query3()
	{
		long start = System.currentTimeMillis();		
		
		log.info("Time-cost:" + (System.currentTimeMillis() - start) + "ms");
	}
	
	public void query4()
	{
		long start = System.currentTimeMillis();		
		
		log.info("Time-cost:" + (System.currentTimeMillis() - start) + "ms");
	}
	
	public void query5()
	{
		long start = System.currentTimeMillis();		
		
		log.info("Time-cost:" + (System.currentTimeMillis() - start) + "ms");
	}
	
	public void query6()
	{
		long start = System.currentTimeMillis();		
		
		log.info("Time-cost:" + (System.currentTimeMillis() - start) + "ms");
	}
	
	public void query7()
	{
		long start = System.currentTimeMillis();			
		
		log.info("Time-cost:" + (System.currentTimeMillis() - start) + "ms");
	}

	public void query8()
	{
		long start = System.currentTimeMillis();

		log.info("Time-cost:" + (System.currentTimeMillis() - start) + "ms");
	}
	
	public static void main(String[] args) throws Exception
	{
		// Constructor first, so the empty-Criteria render and start log come before the two
		// queries.
		Test c = new Test();
		c.query1();
		c.query2();		
	}
}
