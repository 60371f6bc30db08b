/*
 * Declares id generation for a table or a business object type, as a BigDecimal or, when a data
 * source name is given, as a long. It also covers per-table history settings, new ids for history
 * tables, and the current time, optionally for a type or on a given connection.
 */
package com.ai.appframe2.common;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Timestamp;

/**
 * New ids for tables and business objects (from the sequences sys_id_generator names), their
 * history settings, and the system time.
 */
public interface IdGenerator {
	public BigDecimal getNewId(ObjectType type) throws Exception;

	public long getNewId(String dataSourceName, ObjectType type) throws Exception;

	public BigDecimal getNewId(String tableName) throws Exception;

	public long getNewId(String dataSourceName, String tableName) throws Exception;

	public boolean getHisDataFlag(String tableName);

	public boolean getHisDoneCodeFlag(String tableName);

	public String getHisTableName(String tableName);

	public BigDecimal getHisTableNewId(ObjectType type) throws Exception;

	public BigDecimal getHisTableNewId(String tableName) throws Exception;

	public Timestamp getSysDate() throws Exception;

	public Timestamp getSysDate(ObjectType type) throws Exception;

	public Timestamp getSysDate(Connection conn, ObjectType type) throws Exception;
}
