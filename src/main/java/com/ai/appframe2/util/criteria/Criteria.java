package com.ai.appframe2.util.criteria;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Builds the condition of a WHERE clause. Each added condition is joined with AND; every value
 * is written as a :name parameter, kept in getParameters() for the data store to bind.
 */
public class Criteria
{
	private List m_conditions = new ArrayList();
	private Map m_parameters = new HashMap();
	/**
	 * Shared by every Criterion of this Criteria, so names stay unique when criteria are combined:
	 * addEqual("A.ID", 1) twice gives A_ID_1 and A_ID_2.
	 */
	private int m_paramSeq = 0;

	/**
	 * One condition, or several joined by and/or, with the parameters its text names. It is part
	 * of the WHERE text only once passed to add.
	 */
	public class Criterion
	{
		private String m_sql;
		private Map m_params = new HashMap();

		private Criterion(String sql)
		{
			m_sql = sql;
		}

		public Criterion and(Criterion other)
		{
			return join(" AND ", other);
		}

		public Criterion or(Criterion other)
		{
			return join(" OR ", other);
		}

		private Criterion join(String op, Criterion other)
		{
			// The parentheses keep the and/or grouping when the result is later joined with AND.
			Criterion result = new Criterion("(" + m_sql + op + other.m_sql + ")");
			result.m_params.putAll(m_params);
			result.m_params.putAll(other.m_params);
			return result;
		}

		/**
		 * Keeps the value under a new parameter name made from the column, and returns ":name".
		 */
		private String bind(String column, Object value)
		{
			// \\W turns dots and other non-word characters into _: column "T.NAME" at sequence 3
			// gives :T_NAME_3.
			String name = column.replaceAll("\\W", "_") + "_" + (++m_paramSeq);
			m_params.put(name, value);
			return ":" + name;
		}

		public String toString()
		{
			return m_sql;
		}
	}

	private Criterion compare(String column, String op, Object value)
	{
		// m_sql is set after construction because bind needs the Criterion to hold the parameter.
		Criterion c = new Criterion(null);
		c.m_sql = column + " " + op + " " + c.bind(column, value);
		return c;
	}

	/**
	 * values is an int[], a long[] or a Collection; each element is its own parameter.
	 */
	private Criterion in(String column, String op, Object values)
	{
		Criterion c = new Criterion(null);
		List list = new ArrayList();
		if (values instanceof Collection)
		{
			list.addAll((Collection) values);
		}
		else
		{
			// Array.getLength throws IllegalArgumentException when values is neither a Collection
			// nor an array.
			for (int i = 0; i < Array.getLength(values); i++)
			{
				list.add(Array.get(values, i));
			}
		}
		if (list.isEmpty())
		{
			// An empty list cannot be written as IN (); IN then matches no row and NOT IN every
			// row, with no parameters.
			c.m_sql = "IN".equals(op) ? "1 = 0" : "1 = 1";
			return c;
		}
		StringBuffer sql = new StringBuffer(column).append(" ").append(op).append(" (");
		for (Iterator it = list.iterator(); it.hasNext();)
		{
			// One parameter per element: addIn("ID", new int[]{4, 5}) at sequence 0 gives ID IN
			// (:ID_1, :ID_2).
			sql.append(c.bind(column, it.next())).append(it.hasNext() ? ", " : ")");
		}
		c.m_sql = sql.toString();
		return c;
	}

	public void add(Criterion criterion)
	{
		// A Criterion never passed here adds nothing, though its names still used up sequence
		// numbers.
		m_conditions.add(criterion.m_sql);
		m_parameters.putAll(criterion.m_params);
	}

	public void addEqual(String column, Object value)
	{
		add(compare(column, "=", value));
	}

	public void addNotEqual(String column, Object value)
	{
		add(compare(column, "<>", value));
	}

	public void addGREATEREqual(String column, Object value)
	{
		add(compare(column, ">=", value));
	}

	public void addGREATERThan(String column, Object value)
	{
		add(compare(column, ">", value));
	}

	public void addLESSEqual(String column, Object value)
	{
		add(compare(column, "<=", value));
	}

	public void addLESSThan(String column, Object value)
	{
		add(compare(column, "<", value));
	}

	public void addIn(String column, Object values)
	{
		add(in(column, "IN", values));
	}

	public void addNotIn(String column, Object values)
	{
		add(in(column, "NOT IN", values));
	}

	public void addLIKE(String column, String value)
	{
		add(compare(column, "LIKE", value));
	}

	public void addNotLIKE(String column, String value)
	{
		add(compare(column, "NOT LIKE", value));
	}

	public void addIsNull(String column)
	{
		// IS NULL needs no parameter, so the text goes straight into the list.
		m_conditions.add(column + " IS NULL");
	}

	public void addIsNotNull(String column)
	{
		m_conditions.add(column + " IS NOT NULL");
	}

	public Criterion getNewCriterionForEqual(String column, Object value)
	{
		return compare(column, "=", value);
	}

	public Criterion getNewCriterionForNotEqual(String column, Object value)
	{
		return compare(column, "<>", value);
	}

	public Criterion getNewCriterionForGREATERThan(String column, Object value)
	{
		return compare(column, ">", value);
	}

	public Criterion getNewCriterionForLESSThan(String column, Object value)
	{
		return compare(column, "<", value);
	}

	public Criterion getNewCriterionForLIKE(String column, String value)
	{
		return compare(column, "LIKE", value);
	}

	public Criterion getNewCriterionForIn(String column, Object values)
	{
		return in(column, "IN", values);
	}

	/**
	 * The values of the :name parameters in toString(), by name.
	 */
	public Map getParameters()
	{
		// The live map is returned, so conditions added later show up in it.
		return m_parameters;
	}

	/**
	 * The conditions joined with AND, without the WHERE keyword; empty when nothing was added.
	 */
	public String toString()
	{
		StringBuffer sql = new StringBuffer();
		for (int i = 0; i < m_conditions.size(); i++)
		{
			sql.append(i == 0 ? "" : " AND ").append(m_conditions.get(i));
		}
		return sql.toString();
	}
}
