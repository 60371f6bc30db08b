/*
 * Checks how Criteria builds a SQL condition with named parameters. Conditions join with AND. Each
 * value becomes a :column_n placeholder, where n comes from a counter that every created criterion
 * advances, and the values are stored under those names in getParameters. driverRuns only checks
 * that Test.main finishes without throwing.
 */
package com.ai.appframe2.util.criteria;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CriteriaTest
{
	@Test
	public void driverRuns() throws Exception
	{
		com.ai.appframe2.util.criteria.Test.main(new String[0]);
	}

	@Test
	public void nestedCriterionKeepsValuesAsParameters()
	{
		Criteria criteria = new Criteria();
		Criteria.Criterion a1 = criteria.getNewCriterionForLESSThan("a1", 1);
		// This criterion is created but never added, yet it still takes counter 2. That is why
		// a4's placeholders are numbered 3 and 4 and only three parameters exist.
		criteria.getNewCriterionForEqual("a3", 2);
		Criteria.Criterion a4 = criteria.getNewCriterionForIn("a4", new long[] {23, 12});
		criteria.add(a1.or(a4));
		criteria.addIsNull("t.c");
		assertEquals("(a1 < :a1_1 OR a4 IN (:a4_3, :a4_4)) AND t.c IS NULL", criteria.toString());
		assertEquals(3, criteria.getParameters().size());
		assertEquals(new Long(12), criteria.getParameters().get("a4_4"));
	}

	@Test
	public void sameColumnTwiceGetsTwoParameters()
	{
		Criteria criteria = new Criteria();
		criteria.addLIKE("t.name", "%a%");
		criteria.addNotLIKE("t.name", " %b% ");
		assertEquals("t.name LIKE :t_name_1 AND t.name NOT LIKE :t_name_2", criteria.toString());
		assertEquals(" %b% ", criteria.getParameters().get("t_name_2"));
	}

	@Test
	public void emptyInListIsAConstantCondition()
	{
		Criteria criteria = new Criteria();
		// An empty IN can match nothing, so it renders as 1 = 0. An empty NOT IN excludes nothing,
		// so it renders as 1 = 1.
		criteria.addIn("a", new long[0]);
		criteria.addNotIn("b", new long[0]);
		assertEquals("1 = 0 AND 1 = 1", criteria.toString());
	}
}
