/*
 * Persists data containers to their mapped tables with generated insert, update and delete
 * statements, and keeps history rows and bookkeeping columns in step with those writes. The
 * single-container path enters at save, which picks insert, delete or update from the container's
 * status. Delete and update first call recordDeleteHisData or recordUpdateHisData, so an insert
 * ... select copies the row while it still holds its old values. Insert calls recordInsertHisData
 * to add DONE_CODE, date and operator columns. The array path groups statements by SQL text into
 * JDBC batches, and writes all history rows through saveHisBatch before the main batches run.
 * Per-table switches, new history ids and the history table name all come from ServiceManager's id
 * generator, keyed by the trimmed mapping entity name.
 */
package com.ai.appframe2.bo;

import com.ai.appframe2.bo.impl.BatchPstmtParaList;
import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.common.DataType;
import com.ai.appframe2.common.ObjectType;
import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.util.locale.AII18NException;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Store whose writes depend on two per-table flags from the id generator. getHisDataFlag turns on
 * copying the old row into the history table before a delete or update. getHisDoneCodeFlag turns
 * on filling DONE_CODE, date, OP_ID and ORG_ID columns from ServiceManager, and on leaving null
 * columns out of inserts.
 */
public class DataStoreHisDataNewImpl extends DataStoreImpl {

	/**
	 * Shared logger: besides debug tracing of SQL and parameters, it receives the slow-save
	 * warning and the error reports made before failures are rethrown.
	 */
	private static transient Log log = LogFactory
			.getLog(DataStoreHisDataNewImpl.class);

	/**
	 * 保存脏数据
	 */
	public void save(Connection conn, DataContainerInterface dc)
			throws Exception {
		// Timing starts before the null check so the finally block below measures every exit,
		// including exceptions.
		long start_time = System.currentTimeMillis();
		try {

			// A null container is a no-op: no statement runs and no status changes.
			if (dc == null)
				return;
			// Null and single-value object types have no table to write, so they are refused with
			// an i18n error carrying the type's full name.
			if (dc.getObjectType() instanceof ObjectTypeNull
					|| dc.getObjectType() instanceof ObjectTypeSingleValue) {
				throw new AII18NException(
						"com.ai.appframe2.bo.DataStoreHisDataImpl.cannot_do_save",
						new String[] { dc.getObjectType().getFullName() });
			}
			// At most one branch runs, checked in the order new, deleted, modified, so a container
			// flagged both new and deleted is inserted; one with none of the flags writes nothing
			// but is still reset below.
			if (dc.isNew())
				insert(conn, dc);
			else if (dc.isDeleted())
				delete(conn, dc);
			else if (dc.isModified())
				update(conn, dc);
			// Reached only when the chosen write returned normally; if it throws, the container
			// keeps its dirty status.
			dc.setStsToOld();
		} finally {
			// Runs on success and failure alike; a save over 3000 ms is logged as a warning with a
			// fresh Exception attached, so the log carries the current stack trace.
			if ((System.currentTimeMillis() - start_time) > 3000) {
				String msg = AppframeLocaleFactory
						.getResource("com.ai.appframe2.bo.DataStoreHisDataImpl.sql_need_optmize");
				log.warn("save data used more than 3 seconds:"
						+ (System.currentTimeMillis() - start_time),
						new Exception(msg));
			}
		}
	}

	/**
	 * 对于新建的对象用此方法生成sql插入数据
	 */
	private void insert(Connection conn, DataContainerInterface dc)
			throws Exception {
		// plist and ptype are parallel lists: entry i holds the value and type name for the i-th
		// '?' placeholder, so they must grow together and only for non-null values.
		ArrayList plist = new ArrayList();
		ArrayList ptype = new ArrayList();
		// Mapped column names actually placed in the statement, which recordInsertHisData checks
		// so it does not add a bookkeeping column twice.
		ArrayList col_list = new ArrayList();

		// Column names and values are built in separate buffers and joined at the end. For
		// example, A=1 and B=null without the done-code flag give 'insert into
		// T(A,B)values(?,null)' with plist [1].
		StringBuffer sql = new StringBuffer();
		StringBuffer value = new StringBuffer();

		String tableName = getRealTableName(dc);
		sql.append("insert into ").append(tableName).append("(");
		value.append("values(");
		String masterTableName = getMasterTableName(dc);

		// When this flag is set, null values are left out of the statement entirely rather than
		// written as null, and bookkeeping columns are added after the loop.
		boolean bDoneCode = ServiceManager.getIdGenerator()
				.getHisDoneCodeFlag(masterTableName);

		boolean isfirst = true;
		ObjectType type = dc.getObjectType();
		int intertCount = 0;
		for (Iterator it = dc.getProperties().entrySet().iterator(); it
				.hasNext();) {
			Map.Entry me = (Map.Entry) it.next();
			String key = (String) me.getKey();
			// Virtual properties have no column and are never written.
			if (dc.getObjectType().getProperty(key).getType()
					.equalsIgnoreCase("VIRTUAL"))
				continue;
			Object obj = me.getValue();

			// 需要打doneCode时，空值列不插入
			if (bDoneCode && obj == null)
				continue;

			if (isfirst)
				isfirst = false;
			else {
				sql.append(",");
				value.append(",");
			}
			// The SQL uses the property's mapped column name, not the property key.
			String colName = type.getProperty(key).getMapingColName();
			col_list.add(colName);
			sql.append(colName);
			// Nulls are inlined as the literal null so no typed parameter is needed; only non-null
			// values get a placeholder.
			if (obj == null)
				value.append("null");
			else {
				value.append("?");
				ptype.add(dc.getPropertyType(key));
				plist.add(obj);
			}
			// Counts columns placed in the statement, to detect a container whose written
			// properties are all virtual.
			intertCount++;
		}
		// 对于没有真正的数据被修改的情况，就不保存了
		if (intertCount == 0) {
			// No real column was collected (only virtual properties or, with the done-code flag,
			// only nulls): no statement is sent, and save still resets the status.
			log
					.debug("There is not real data modified except virtual field.");
			return;
		}

		// Must run before the closing parentheses below, since it appends further ',col' and ',?'
		// pairs and their parameters to the still-open buffers.
		if (bDoneCode)
			recordInsertHisData(col_list, sql, value, plist, ptype, dc);

		sql.append(")");
		value.append(")");
		String strSql = sql.toString() + value.toString();
		if (log.isDebugEnabled())
			log.debug(strSql);
		PreparedStatement statement = conn.prepareStatement(strSql);
		// JDBC parameter indexes are 1-based, so list index i binds placeholder i+1; DataType
		// converts each value according to its type name.
		for (int i = 0; i < plist.size(); i++) {
			if (log.isDebugEnabled())
				log.debug("P_" + i + " = " + plist.get(i));

			DataType.setPrepareStatementParameter(statement, i + 1,
					(String) ptype.get(i), plist.get(i));
		}
		long startTime = System.currentTimeMillis();
		// Any failure, Errors included, is logged with the full SQL and rethrown wrapped in a
		// plain Exception; the statement is closed in every case.
		try {
			statement.execute();
		} catch (Throwable t) {
			log.error("sql execute ERROR:" + t.getMessage() + "\n" + strSql, t);
			throw new Exception(t);
		} finally {
			statement.close();
		}
		if (log.isDebugEnabled())
			log.debug("Thread " + Thread.currentThread().getName()
					+ " insert time :"
					+ (System.currentTimeMillis() - startTime));
	}

	/**
	 * 对于需要删除的对象，用此方法生成sql
	 */
	private void delete(Connection conn, DataContainerInterface dc)
			throws Exception {
		// Parallel value and type lists for the where-clause placeholders; they are also handed to
		// recordDeleteHisData, which appends them to its own parameter list.
		ArrayList plist = new ArrayList();
		ArrayList ptype = new ArrayList();
		// Starts with a space so that prefixing the table name later gives 'delete from T where
		// ...'.
		StringBuffer where_sql = new StringBuffer(" where ");

		String tableName = getRealTableName(dc);
		String masterTableName = getMasterTableName(dc);
		// Rows are matched by ROWID only when the container is a DataContainer that holds one;
		// otherwise every key property of the object type is used.
		if (!(dc instanceof DataContainer)
				|| !((DataContainer) dc).isHasRowId()) {
			String key = null;
			Object obj = null;
			boolean isfirst = true;
			for (Iterator it = dc.getObjectType().getKeyProperties().keySet()
					.iterator(); it.hasNext();) {
				key = (String) it.next();
				// The old value is used so the stored row is found even if the key was changed in
				// memory; a missing old key value aborts with pk_null before any SQL runs.
				obj = dc.getOldObj(key);
				if (isfirst) {
					isfirst = false;
				} else {
					where_sql.append(" and ");
				}
				// Keys are written by property name and joined with ' and '; for example, keys K1
				// and K2 give ' where K1 = ? and K2 = ?'.
				where_sql.append(key).append(" = ");
				if (obj == null)
					throw new AII18NException(
							"com.ai.appframe2.bo.DataStoreHisDataImpl.pk_null");
				else {
					where_sql.append("?");
					ptype.add(dc.getPropertyType(key));
					plist.add(obj);
				}
			}
		} else {
			// ROWID is bound as a String parameter taken from getMRowId.
			where_sql.append(" ROWID = ? ");
			ptype.add("String");
			plist.add(((DataContainer) dc).getMRowId());
		}

		// 如果允许保存历史数据，则保存到历史表中
		boolean bBackup = ServiceManager.getIdGenerator().getHisDataFlag(
				masterTableName);
		// The history copy is an insert ... select from the live table with this same where
		// clause, so it has to run before the delete removes the row.
		if (bBackup) {
			recordDeleteHisData(conn, dc, where_sql, plist, ptype);
		}

		// delete 语句
		String strDelete_Sql = where_sql.insert(0, tableName)
				.insert(0, "delete from ").toString();
		if (log.isDebugEnabled())
			log.debug(strDelete_Sql);
		PreparedStatement statement = conn.prepareStatement(strDelete_Sql);
		for (int i = 0; i < plist.size(); i++) {
			if (log.isDebugEnabled())
				log.debug("P_" + i + " = " + plist.get(i));

			DataType.setPrepareStatementParameter(statement, i + 1,
					(String) ptype.get(i), plist.get(i));

		}

		long startTime = System.currentTimeMillis();
		try {
			statement.execute();
		} catch (Throwable t) {
			log.error(
					"sql execute ERROR: " + t.getMessage() + "\n"
							+ strDelete_Sql, t);
			throw new Exception(t);
		} finally {
			statement.close();
		}
		if (log.isDebugEnabled())
			log.debug("Thread " + Thread.currentThread().getName()
					+ " delete time :"
					+ (System.currentTimeMillis() - startTime));
	}

	/**
	 * 当数据被修改时候，用此方法生成update 语句
	 */
	private void update(Connection conn, DataContainerInterface dc)
			throws Exception {
		// Set-clause parameters are added first and where-clause parameters after them, matching
		// placeholder order in the final 'update T set ... where ...' text.
		ArrayList plist = new ArrayList();
		ArrayList ptype = new ArrayList();

		// Stays null unless the done-code flag is set; recordUpdateHisData reads it only under
		// that same flag.
		ArrayList update_col_list = null;
		StringBuffer sql_update = new StringBuffer();

		String masterTableName = getMasterTableName(dc);
		String tableName = getRealTableName(dc);

		boolean bBackup = ServiceManager.getIdGenerator().getHisDataFlag(
				masterTableName);

		boolean bDoneCode = ServiceManager.getIdGenerator()
				.getHisDoneCodeFlag(masterTableName);
		if (bDoneCode) {
			update_col_list = new ArrayList();
		}

		// 构造update语句，更改包含的数据
		sql_update.append("update ").append(tableName).append(" set ");
		boolean isfirst = true;
		int intertCount = 0;
		// Only changed properties from getNewProperties go into the set clause, written by
		// property key; a null value becomes the literal null with no parameter.
		for (Iterator it = dc.getNewProperties().entrySet().iterator(); it
				.hasNext();) {
			Map.Entry me = (Map.Entry) it.next();
			String key = (String) me.getKey();
			if (dc.getObjectType().getProperty(key).getType()
					.equalsIgnoreCase("VIRTUAL"))
				continue;
			Object obj = me.getValue();
			if (isfirst)
				isfirst = false;
			else
				sql_update.append(",");
			sql_update.append(key).append(" = ");
			if (obj == null)
				sql_update.append("null");
			else {
				sql_update.append("?");
				ptype.add(dc.getPropertyType(key));
				plist.add(obj);
			}
			// Remembered so recordUpdateHisData does not assign a bookkeeping column the caller
			// already changed.
			if (bDoneCode)
				update_col_list.add(key);
			intertCount++;
		}

		// 对于没有真正的数据被修改的情况，就不保存了
		if (intertCount == 0) {
			// Only virtual properties changed: the method returns before any history is written or
			// any SQL runs.
			log
					.debug("There is not real data modified except virtual field.");
			return;
		}

		// 保存历史数据
		if (bBackup || bDoneCode)
			recordUpdateHisData(conn, dc, sql_update, plist, ptype,
					update_col_list);

		// At this point recordUpdateHisData has run if either flag is set. It has already inserted
		// the pre-update copy and may have appended ',DONE_CODE=?'-style pairs to the set clause,
		// so the where clause must come only now. isfirst is reset for reuse in the key loop.
		isfirst = true;
		// 生成where语句
		StringBuffer where_sql = new StringBuffer(" where  ");

		if (!(dc instanceof DataContainer)
				|| !((DataContainer) dc).isHasRowId()) {
			// Uses the container's key properties; an empty map means no row can be addressed, so
			// the update fails with no_pk_data.
			Map keys = dc.getKeyProperties();
			if (keys.size() == 0) {
				throw new AII18NException(
						"com.ai.appframe2.bo.DataStoreHisDataImpl.no_pk_data");
			}
			for (Iterator it = keys.keySet().iterator(); it.hasNext();) {
				String key = (String) it.next();
				// Old key values locate the stored row even while a key is being changed; a null
				// one fails with pk_null.
				Object obj = dc.getOldObj(key);
				if (isfirst) {
					isfirst = false;
				} else {
					where_sql.append(" and ");
				}
				where_sql.append(key).append(" = ");
				if (obj == null) {
					throw new AII18NException(
							"com.ai.appframe2.bo.DataStoreHisDataImpl.pk_null");
				} else {
					where_sql.append("?");
					ptype.add(dc.getPropertyType(key));
					plist.add(obj);
				}
			}
		} else {
			where_sql.append(" ROWID = ? ");
			ptype.add("String");
			plist.add(((DataContainer) dc).getMRowId());
		}

		// update语句
		String strSql = sql_update.append(where_sql).toString();
		if (log.isDebugEnabled())
			log.debug(strSql);
		// For example, a changed NAME='x' with key ID=5 gives 'update T set NAME = ? where  ID =
		// ?' with parameters ['x', 5].
		PreparedStatement statement = conn.prepareStatement(strSql);
		for (int i = 0; i < plist.size(); i++) {
			if (log.isDebugEnabled())
				log.debug("P_" + i + " = " + plist.get(i));

			DataType.setPrepareStatementParameter(statement, i + 1,
					(String) ptype.get(i), plist.get(i));
		}
		long startTime = System.currentTimeMillis();
		try {
			statement.execute();
		} catch (Throwable t) {
			log.error(
					"sql execute ERROR: " + t.getMessage() + "\n" + strSql, t);
			throw new Exception(t);
		} finally {
			statement.close();
		}
		if (log.isDebugEnabled())
			log.debug("Thread " + Thread.currentThread().getName()
					+ " update time :"
					+ (System.currentTimeMillis() - startTime));
	}

	/**
	 * 对于删除数据，记录历史数据表
	 * 
	 */
	public void recordDeleteHisData(Connection conn,
			DataContainerInterface dc, StringBuffer where_sql,
			ArrayList where_sql_plist, ArrayList where_sql_ptype)
			throws Exception {

		// Copies the row about to be deleted into the history table with one insert ... select.
		// The copy gets a new H_ID, H_STATE -1 and, under the done-code flag, operator columns.
		ObjectType type = dc.getObjectType();

		String tableName = getRealTableName(dc);
		String masterTableName = getMasterTableName(dc);

		boolean bDoneCode = ServiceManager.getIdGenerator()
				.getHisDoneCodeFlag(masterTableName);

		// 构造保存历史数据的insert语句
		ArrayList plist_backup = new ArrayList();
		ArrayList ptype_backup = new ArrayList();

		StringBuffer table_col = new StringBuffer();
		StringBuffer sql_backup_col = new StringBuffer();
		StringBuffer sql_backup_value = new StringBuffer();

		// Every non-virtual property's mapped column is listed, each with a leading comma. The
		// same list is used on both the insert and select sides, so the history table needs those
		// columns under the same names.
		String[] keys = dc.getPropertyNames();
		for (int i = 0; i < keys.length; i++) {
			if (!type.getProperty(keys[i]).getType().equalsIgnoreCase(
					"VIRTUAL")) {
				String colName = type.getProperty(keys[i]).getMapingColName();
				table_col.append(",").append(colName);
			}
		}

		// insert backup 语句串
		String backupTableName = getRealHisTableName(dc);
		// With columns C1 and C2 this yields 'insert into H (H_ID,H_STATE,C1,C2) select ? as H_ID,
		// ? as H_STATE,C1,C2 from T where K = ?'. The ') select' piece closes the column list when
		// the two buffers are joined.
		sql_backup_col.append("insert into ").append(backupTableName).append(
				" (H_ID,H_STATE").append(table_col);
		sql_backup_value.append(") select ? as H_ID, ? as H_STATE").append(
				table_col);

		// ID
		ptype_backup.add("Long");
		// Parameter 1 is a fresh history id from the id generator, keyed by master table name.
		plist_backup.add(new Long(ServiceManager.getIdGenerator()
				.getHisTableNewId(masterTableName).longValue()));

		// 状态 (这里是delete，所以是-1)
		ptype_backup.add("Long");
		// Parameter 2: state -1 marks a deleted row, while update copies use 0.
		plist_backup.add(new Long(-1));

		// Each extra H_ column appends its name to the insert side and a '?' to the select side,
		// with the value added to the parameter list in the same order.
		if (bDoneCode) {
			// DONE_CODE
			if (dc.hasPropertyName("DONE_CODE")) {
				sql_backup_col.append(",H_DONE_CODE");
				sql_backup_value.append(",?");
				ptype_backup.add("Long");
				plist_backup.add(new Long(ServiceManager.getDoneCode()));
			}

			// DONE_DATE
			if (dc.hasPropertyName("DONE_DATE")) {
				sql_backup_col.append(",H_DONE_DATE");
				sql_backup_value.append(",?");
				ptype_backup.add("DATETIME");
				plist_backup.add(ServiceManager.getOpDateTime());
			}

			// OP_ID
			if (dc.hasPropertyName("OP_ID")) {
				// Operator columns need a current user; without one the call fails before either
				// the history insert or the delete runs.
				if (ServiceManager.getUser() == null) {
					throw new AII18NException(
							"com.ai.appframe2.bo.DataStoreHisDataNewImpl.no_user_del");
				} else {
					sql_backup_col.append(",H_OP_ID");
					sql_backup_value.append(",?");
					ptype_backup.add("Long");
					plist_backup.add(new Long(ServiceManager.getUser().getID()));
				}
			}

			// ORG_ID
			if (dc.hasPropertyName("ORG_ID")) {
				if (ServiceManager.getUser() == null) {
					throw new AII18NException(
							"com.ai.appframe2.bo.DataStoreHisDataNewImpl.no_org_del");
				} else {
					sql_backup_col.append(",H_ORG_ID");
					sql_backup_value.append(",?");
					ptype_backup.add("Long");
					plist_backup.add(new Long(ServiceManager.getUser()
							.getOrgId()));
				}
			}
		}

		// The select reads from the live table with the caller's where clause, so its parameters
		// are appended last, after H_ID, H_STATE and any H_ values.
		sql_backup_col.append(sql_backup_value).append(" from ").append(
				tableName).append(where_sql);
		for (int i = 0; i < where_sql_plist.size(); i++) {
			ptype_backup.add(where_sql_ptype.get(i));
			plist_backup.add(where_sql_plist.get(i));
		}

		log.debug(sql_backup_col.toString());
		PreparedStatement statement_backup = conn
				.prepareStatement(sql_backup_col.toString());
		for (int i = 0; i < ptype_backup.size(); i++) {

			if (log.isDebugEnabled())
				log.debug("P_" + i + " = " + plist_backup.get(i));

			DataType.setPrepareStatementParameter(statement_backup, i + 1,
					(String) ptype_backup.get(i), plist_backup.get(i));

		}

		// Failures are logged with the SQL and rethrown wrapped; the statement is always closed.
		try {
			statement_backup.execute();
		} catch (Throwable t) {
			log.error("sql execute ERROR: " + t.getMessage() + "\n"
					+ sql_backup_col.toString(), t);
			throw new Exception(t);
		} finally {
			statement_backup.close();
		}
	}

	/**
	 * 对于插入数据，补充DONE_CODE等列
	 * 
	 * @throws Exception
	 * 
	 */
	public void recordInsertHisData(ArrayList insert_col_list,
			StringBuffer col_sql, StringBuffer value_sql, ArrayList plist,
			ArrayList ptype, DataContainerInterface dc) throws Exception {

		// DONE_CODE
		if (!insert_col_list.contains("DONE_CODE")) {
			// A bookkeeping column is added only when the container has that property and the
			// caller has not already put the column in the insert; insert_col_list holds mapped
			// column names.
			if (dc.hasPropertyName("DONE_CODE")) {
				col_sql.append(",DONE_CODE");
				value_sql.append(",?");
				ptype.add("Long");
				// DONE_CODE comes from ServiceManager.getDoneCode(), boxed as a Long.
				plist.add(new Long(ServiceManager.getDoneCode()));
			}
		}

		// CREATE_DATE
		if (!insert_col_list.contains("CREATE_DATE")) {
			if (dc.hasPropertyName("CREATE_DATE")) {
				col_sql.append(",CREATE_DATE");
				value_sql.append(",?");
				ptype.add("DATETIME");
				// CREATE_DATE, VALID_DATE and DONE_DATE all receive
				// ServiceManager.getOpDateTime(), read separately for each column.
				plist.add(ServiceManager.getOpDateTime());
			}
		}

		// VALID_DATE
		if (!insert_col_list.contains("VALID_DATE")) {
			if (dc.hasPropertyName("VALID_DATE")) {
				col_sql.append(",VALID_DATE");
				value_sql.append(",?");
				ptype.add("DATETIME");
				plist.add(ServiceManager.getOpDateTime());
			}
		}

		// DONE_DATE
		if (!insert_col_list.contains("DONE_DATE")) {
			if (dc.hasPropertyName("DONE_DATE")) {
				col_sql.append(",DONE_DATE");
				value_sql.append(",?");
				ptype.add("DATETIME");
				plist.add(ServiceManager.getOpDateTime());
			}
		}

		// EXPIRE_DATE
		if (!insert_col_list.contains("EXPIRE_DATE")) {
			if (dc.hasPropertyName("EXPIRE_DATE")) {
				col_sql.append(",EXPIRE_DATE");
				value_sql.append(",?");
				ptype.add("DATETIME");
				// EXPIRE_DATE gets a fixed value converted from this literal string to a DateTime.
				plist.add(DataType.transfer("2099-12-31 23:59:59", "DateTime"));
			}
		}

		// OP_ID
		if (!insert_col_list.contains("OP_ID")) {
			if (dc.hasPropertyName("OP_ID")) {
				// OP_ID and ORG_ID come from the current user; if there is none, the insert is
				// refused with no_user_add or no_org_add.
				if (ServiceManager.getUser() == null) {
					throw new AII18NException(
							"com.ai.appframe2.bo.DataStoreHisDataNewImpl.no_user_add");
				} else {
					col_sql.append(",OP_ID");
					value_sql.append(",?");
					ptype.add("Long");
					plist.add(new Long(ServiceManager.getUser().getID()));
				}
			}
		}

		// ORG_ID
		if (!insert_col_list.contains("ORG_ID")) {
			if (dc.hasPropertyName("ORG_ID")) {
				if (ServiceManager.getUser() == null) {
					throw new AII18NException(
							"com.ai.appframe2.bo.DataStoreHisDataNewImpl.no_org_add");
				} else {
					col_sql.append(",ORG_ID");
					value_sql.append(",?");
					ptype.add("Long");
					plist.add(new Long(ServiceManager.getUser().getOrgId()));
				}
			}
		}
	}

	/**
	 * 对于更新数据，记录历史数据表
	 * 
	 * @throws Exception
	 * 
	 */
	public void recordUpdateHisData(Connection conn,
			DataContainerInterface dc, StringBuffer sql_update,
			ArrayList plist, ArrayList ptype, ArrayList update_col_list)
			throws Exception {

		// Does two jobs under two flags. With the history flag, it inserts a copy of the current
		// row with H_STATE 0 before the update. With the done-code flag, it appends bookkeeping
		// assignments to the caller's update buffer and parameter lists.
		String tableName = getRealTableName(dc);
		String masterTableName = getMasterTableName(dc);

		boolean bBackup = ServiceManager.getIdGenerator().getHisDataFlag(
				masterTableName);
		boolean bDoneCode = ServiceManager.getIdGenerator()
				.getHisDoneCodeFlag(masterTableName);

		// The backup buffers and lists stay null when the history flag is off; each later use sits
		// under the same flag.
		ArrayList plist_backup = null;
		ArrayList ptype_backup = null;
		ArrayList insert_col_list;
		StringBuffer sql_backup_col = null;
		StringBuffer sql_backup_value = null;

		if (bBackup) {
			plist_backup = new ArrayList();
			ptype_backup = new ArrayList();
			insert_col_list = new ArrayList();

			ObjectType type = dc.getObjectType();

			StringBuffer table_col = new StringBuffer();
			sql_backup_col = new StringBuffer();
			sql_backup_value = new StringBuffer();

			// The column list is built as in recordDeleteHisData: every non-virtual property, by
			// mapped column name, each with a leading comma.
			String[] props = dc.getPropertyNames();
			for (int i = 0; i < props.length; i++) {
				if (!type.getProperty(props[i]).getType().equalsIgnoreCase(
						"VIRTUAL")) {
					String colName = type.getProperty(props[i]).getMapingColName();
					table_col.append(",").append(colName);
					insert_col_list.add(colName);
				}
			}

			// insert backup 语句串
			String backupTableName = getRealHisTableName(dc);
			sql_backup_col.append("insert into ").append(backupTableName)
					.append(" (H_ID,H_STATE").append(table_col);
			sql_backup_value.append(") select ? as H_ID,? as H_STATE").append(
					table_col);

			// ID
			ptype_backup.add("Long");
			plist_backup.add(new Long(ServiceManager.getIdGenerator()
					.getHisTableNewId(masterTableName).longValue()));

			// 状态 (这里是update，所以是0)
			ptype_backup.add("Long");
			// State 0 marks an update copy, and -1 a delete copy.
			plist_backup.add(new Long(0));

			if (bDoneCode) {
				// DONE_CODE
				if (dc.hasPropertyName("DONE_CODE")) {
					sql_backup_col.append(",H_DONE_CODE");
					sql_backup_value.append(",?");
					ptype_backup.add("Long");
					plist_backup.add(new Long(ServiceManager.getDoneCode()));
				}

				// DONE_DATE
				if (dc.hasPropertyName("DONE_DATE")) {
					sql_backup_col.append(",H_DONE_DATE");
					sql_backup_value.append(",?");
					ptype_backup.add("DATETIME");
					plist_backup.add(ServiceManager.getOpDateTime());
				}

				// OP_ID
				if (dc.hasPropertyName("OP_ID")) {
					// If there is no user this throws directly, so the append below runs only when
					// a user exists.
					if (ServiceManager.getUser() == null) {
						throw new AII18NException(
								"com.ai.appframe2.bo.DataStoreHisDataNewImpl.no_user_mod");
					}
					sql_backup_col.append(",H_OP_ID");
					sql_backup_value.append(",?");
					ptype_backup.add("Long");
					plist_backup.add(new Long(ServiceManager.getUser().getID()));
				}

				// ORG_ID
				if (dc.hasPropertyName("ORG_ID")) {
					if (ServiceManager.getUser() == null) {
						throw new AII18NException(
								"com.ai.appframe2.bo.DataStoreHisDataNewImpl.no_org_mod");
					}
					sql_backup_col.append(",H_ORG_ID");
					sql_backup_value.append(",?");
					ptype_backup.add("Long");
					plist_backup.add(new Long(ServiceManager.getUser()
							.getOrgId()));
				}
			}
		}

		// Runs after the caller's set clause and before the caller adds its where clause, so these
		// ',COL=?' pairs and their parameters land between the set values and the key values.
		// update_col_list is non-null here because update() allocates it under the same flag.
		if (bDoneCode) {
			// DONE_CODE
			if (!update_col_list.contains("DONE_CODE")) {
				if (dc.hasPropertyName("DONE_CODE")) {
					sql_update.append(",DONE_CODE=?");
					ptype.add("Long");
					plist.add(new Long(ServiceManager.getDoneCode()));
				}
			}

			// DONE_DATE
			if (!update_col_list.contains("DONE_DATE")) {
				if (dc.hasPropertyName("DONE_DATE")) {
					sql_update.append(",DONE_DATE=?");
					ptype.add("DATETIME");
					plist.add(ServiceManager.getOpDateTime());
				}
			}

			// OP_ID
			if (!update_col_list.contains("OP_ID")) {
				if (dc.hasPropertyName("OP_ID")) {
					if (ServiceManager.getUser() == null) {
						throw new AII18NException(
								"com.ai.appframe2.bo.DataStoreHisDataNewImpl.no_user_mod");
					} else {
						sql_update.append(",OP_ID=?");
						ptype.add("Long");
						plist
								.add(new Long(ServiceManager.getUser().getID()));
					}
				}
			}

			// ORG_ID
			if (!update_col_list.contains("ORG_ID")) {
				if (dc.hasPropertyName("ORG_ID")) {
					if (ServiceManager.getUser() == null) {
						throw new AII18NException(
								"com.ai.appframe2.bo.DataStoreHisDataNewImpl.no_org_mod");
					} else {
						sql_update.append(",ORG_ID=?");
						ptype.add("Long");
						plist.add(new Long(ServiceManager.getUser()
								.getOrgId()));
					}
				}
			}
		}

		// The backup's where clause is built separately from the update's, with its own parameters
		// in the backup lists.
		if (bBackup) {
			StringBuffer where_sql = new StringBuffer(" where  ");

			if (!(dc instanceof DataContainer)
					|| !((DataContainer) dc).isHasRowId()) {
				boolean isfirst = true;
				Map keys = dc.getKeyProperties();
				if (keys.size() == 0) {
					throw new AII18NException(
							"com.ai.appframe2.bo.DataStoreHisDataImpl.no_pk_data");
				}
				for (Iterator it = keys.keySet().iterator(); it.hasNext();) {
					String key = (String) it.next();
					// Old key values are used, as in update(), so the copy is the row the update
					// will change.
					Object obj = dc.getOldObj(key);
					if (isfirst) {
						isfirst = false;
					} else {
						where_sql.append(" and ");
					}
					where_sql.append(key).append(" = ");
					if (obj == null)
						throw new AII18NException(
								"com.ai.appframe2.bo.DataStoreHisDataImpl.pk_null");
					else {
						where_sql.append("?");
						if (bBackup) {
							ptype_backup.add(dc.getPropertyType(key));
							plist_backup.add(obj);
						}
					}
				}
			} else {
				where_sql.append(" ROWID = ? ");
				ptype_backup.add("String");
				plist_backup.add(((DataContainer) dc).getMRowId());
			}

			// The text becomes '... select ? as H_ID,? as H_STATE,C1 from T where  K = ?'. Its
			// parameters are H_ID, 0, any H_ values, then K.
			sql_backup_col.append(sql_backup_value).append(" from ").append(
					tableName).append(where_sql);

			PreparedStatement statement_backup = conn
					.prepareStatement(sql_backup_col.toString());
			log.debug(sql_backup_col.toString());
			for (int i = 0; i < ptype_backup.size(); i++) {

				if (log.isDebugEnabled())
					log.debug("P_" + i + " = " + plist_backup.get(i));

				DataType.setPrepareStatementParameter(statement_backup, i + 1,
						(String) ptype_backup.get(i), plist_backup.get(i));

			}
			// Executed now, before update() sends its statement, so the copy holds the values from
			// before the change.
			try {
				statement_backup.execute();
			} catch (Throwable t) {
				log.error("sql execute ERROR: " + t.getMessage() + "\n"
						+ sql_backup_col.toString(), t);
				throw new Exception(t);
			} finally {
				statement_backup.close();
			}
		}
	}


	/**
	 * 保存脏数据
	 */
	public void save(Connection conn, DataContainerInterface[] dcs)
			throws Exception {
		// The array form always goes through the batch path.
		saveBatch(conn, dcs);
	}

	/**
	 * 保存脏数据数组，将所有sql用batch提交
	 */
	public void saveBatch(Connection conn, DataContainerInterface[] dcs)
			throws Exception {
		// Null or empty input does nothing.
		if (dcs == null || dcs.length == 0)
			return;

		// Maps each distinct SQL text to the list of parameter sets bound to it, so containers
		// producing identical SQL share one prepared statement and one JDBC batch.
		HashMap pstmMap = new HashMap();
		StringBuffer sql = new StringBuffer();
		StringBuffer value = new StringBuffer();
		String tableName = null;
		// A fresh parameter list is made per container. Deleted and modified containers are also
		// collected in dc2HisList for saveHisBatch, while inserts produce no history rows.
		BatchPstmtParaList pstmtParaList = null;

		//saveBatch里，需要记录哪些变更应该去触发保存历史表的动作
		//随后再调用批量方法去保存历史表
		List dc2HisList = new ArrayList();

		for (int i = 0; i < dcs.length; i++) {
			// Any container with a null or single-value type refuses the whole array; nothing has
			// executed yet, since all SQL runs after the loop.
			if (dcs[i].getObjectType() instanceof ObjectTypeNull
					|| dcs[i].getObjectType() instanceof ObjectTypeSingleValue) {
				throw new AII18NException(
						"com.ai.appframe2.bo.DataStoreHisDataImpl.cannot_do_save",
						new String[] { dcs[i].getObjectType().getFullName() });
			}
			//构造SQL
			//对于新增的情况
			sql.setLength(0);
			// Both buffers are reused per container; for deletes and updates, value holds the
			// where clause instead of a values list.
			value.setLength(0);
			tableName = getRealTableName(dcs[i]);
			pstmtParaList = new BatchPstmtParaList();
			// Same branch order as save: new, then deleted, then modified. Other containers leave
			// sql empty and are skipped below.
			if (dcs[i].isNew()) {
				sql.append("insert into ").append(tableName).append("(");
				value.append("values(");

				boolean isfirst = true;
				ObjectType type = dcs[i].getObjectType();
				List colList = new ArrayList();
				// The flag is read per container because containers in one array can map to
				// different tables.
				boolean bDoneCode = ServiceManager.getIdGenerator()
						.getHisDoneCodeFlag(getMasterTableName(dcs[i]));
				for (Iterator it = dcs[i].getProperties().entrySet().iterator(); it
						.hasNext();) {
					Map.Entry me = (Map.Entry) it.next();
					String key = (String) me.getKey();
					if (dcs[i]
							.getObjectType()
							.getProperty(key)
							.getType()
							.equalsIgnoreCase("VIRTUAL"))
						continue;
					Object obj = me.getValue();

					// 需要打doneCode时，空值列不插入
					if (bDoneCode && obj == null)
						continue;

					if (isfirst)
						isfirst = false;
					else {
						sql.append(",");
						value.append(",");
					}
					String colName = type.getProperty(key).getMapingColName();
					colList.add(colName);
					sql.append(colName);
					// Nulls become the literal null, so containers differing only in which columns
					// are null produce different SQL and land in different batches. Under the
					// done-code flag nulls are skipped, which changes the text as well.
					if (obj == null)
						value.append("null");
					else {
						value.append(" ? ");
						pstmtParaList
								.add(key, dcs[i].getPropertyType(key), obj);
					}
				}

				// The same bookkeeping columns as recordInsertHisData, added inline to this
				// container's parameter list.
				if (bDoneCode) {
					// 如果dc中没有该列且存在HIS_DONE_CODE,在SQL里自动填上DONE_CODE，并填上相应的值
					if (!colList.contains("DONE_CODE")) {
						if (dcs[i].hasPropertyName("DONE_CODE")) {
							sql.append(",DONE_CODE");
							value.append(",?");
							pstmtParaList.add("DONE_CODE", "Long", new Long(
									ServiceManager.getDoneCode()));
						}
					}

					// 如果dc中没有该列且存在HIS_DONE_CODE,在SQL里自动填上CREATE_DATE，并填上相应的值
					if (!colList.contains("CREATE_DATE")) {
						if (dcs[i].hasPropertyName("CREATE_DATE")) {
							sql.append(",CREATE_DATE");
							value.append(",?");
							pstmtParaList.add("CREATE_DATE", "DATETIME",
									ServiceManager.getOpDateTime());
						}
					}

					// 如果dc中没有该列且存在HIS_DONE_CODE,在SQL里自动填上VALID_DATE，并填上相应的值
					if (!colList.contains("VALID_DATE")) {
						if (dcs[i].hasPropertyName("VALID_DATE")) {
							sql.append(",VALID_DATE");
							value.append(",?");
							pstmtParaList.add("VALID_DATE", "DATETIME",
									ServiceManager.getOpDateTime());
						}
					}

					// 如果dc中没有该列且存在HIS_DONE_CODE,在SQL里自动填上DONE_DATE，并填上相应的值
					if (!colList.contains("DONE_DATE")) {
						if (dcs[i].hasPropertyName("DONE_DATE")) {
							sql.append(",DONE_DATE");
							value.append(",?");
							pstmtParaList.add("DONE_DATE", "DATETIME",
									ServiceManager.getOpDateTime());
						}
					}

					// 如果dc中没有该列且存在HIS_DONE_CODE,在SQL里自动填上EXPIRE_DATE，并填上相应的值
					if (!colList.contains("EXPIRE_DATE")) {
						if (dcs[i].hasPropertyName("EXPIRE_DATE")) {
							sql.append(",EXPIRE_DATE");
							value.append(",?");
							pstmtParaList.add("EXPIRE_DATE", "DATETIME",
									DataType.transfer("2099-12-31 23:59:59",
											"DateTime"));
						}
					}

					// 如果dc中没有该列且存在HIS_DONE_CODE,在SQL里自动填上OP_ID，并填上相应的值
					if (!colList.contains("OP_ID")) {
						if (dcs[i].hasPropertyName("OP_ID")) {
							if (ServiceManager.getUser() != null) {
								sql.append(",OP_ID");
								value.append(",?");
								pstmtParaList.add("OP_ID", "Long", new Long(
										ServiceManager.getUser().getID()));
							} else {
								throw new AII18NException(
										"com.ai.appframe2.bo.DataStoreHisDataNewImpl.no_user_add");
							}
						}
					}
					// 如果dc中没有该列且存在HIS_DONE_CODE,在SQL里自动填上ORG_ID，并填上相应的值
					if (!colList.contains("ORG_ID")) {
						if (dcs[i].hasPropertyName("ORG_ID")) {
							if (ServiceManager.getUser() != null) {
								sql.append(",ORG_ID");
								value.append(",?");
								pstmtParaList
										.add("ORG_ID", "Long", new Long(
												ServiceManager.getUser()
														.getOrgId()));
							} else {
								throw new AII18NException(
										"com.ai.appframe2.bo.DataStoreHisDataNewImpl.no_org_add");
							}
						}
					}
				}
				sql.append(")");
				value.append(")");
				// For example, A=1 and B=null without the flag give 'insert into T(A,B)values( ?
				// ,null)'.
				sql.append(value);
			}
			//对于删除的情况
			else if (dcs[i].isDeleted()) {
				sql.append("delete from ").append(tableName);
				// The where clause is built in value: ROWID for a DataContainer that holds one,
				// otherwise every key property of the object type with its old value.
				if (!(dcs[i] instanceof DataContainer)
						|| !((DataContainer) dcs[i]).isHasRowId()) {
					boolean isfirst = true;
					for (Iterator it = dcs[i].getObjectType()
							.getKeyProperties().keySet().iterator(); it
							.hasNext();) {
						String key = (String) it.next();
						Object obj = dcs[i].getOldObj(key);
						if (isfirst) {
							isfirst = false;
						} else {
							value.append(" and ");
						}
						value.append(key).append(" = ");
						if (obj == null)
							throw new AII18NException(
									"com.ai.appframe2.bo.DataStoreHisDataImpl.pk_null");
						else {
							value.append(" ? ");
							pstmtParaList.add(key, dcs[i]
									.getPropertyType(key), obj);
						}
					}
				} else {
					value.append(" ROWID = ? ");
					pstmtParaList.add("ROWID", "String",
							((DataContainer) dcs[i]).getMRowId());
				}
				// Empty only when the object type has no key properties; then the delete is
				// refused with no_pk_data.
				if (value.length() > 0) {
					sql.append(" where ").append(value);
				} else {
					throw new AII18NException(
							"com.ai.appframe2.bo.DataStoreHisDataImpl.no_pk_data");
				}

				//填入当前变更
				dc2HisList.add(dcs[i]);
			}
			//如果是UPDATE数据
			else if (dcs[i].isModified()) {
				sql.append("update ").append(tableName).append(" set ");

				boolean isfirst = true;
				int intertCount = 0;
				List update_col_list = new ArrayList();
				boolean bDoneCode = ServiceManager.getIdGenerator()
						.getHisDoneCodeFlag(getMasterTableName(dcs[i]));

				// The set clause uses property keys from changed properties only, with
				// placeholders written as ' ? '.
				for (Iterator it = dcs[i].getNewProperties().entrySet()
						.iterator(); it.hasNext();) {
					Map.Entry me = (Map.Entry) it.next();

					//如果是VIRTUAL属性，直接跳过
					String key = (String) me.getKey();
					if (dcs[i]
							.getObjectType()
							.getProperty(key)
							.getType()
							.equalsIgnoreCase("VIRTUAL"))
						continue;
					Object obj = me.getValue();
					if (isfirst)
						isfirst = false;
					else
						sql.append(",");
					// Property keys are recorded so the done-code block does not assign a column
					// twice.
					update_col_list.add(key);
					sql.append(key).append(" = ");
					if (obj == null)
						sql.append("null");
					else {
						sql.append(" ? ");
						pstmtParaList.add(key, dcs[i].getPropertyType(key),
								obj);
					}
					intertCount++;
				}

				// 对于没有真正的数据修改(只涉及VIRTUAL属性)，就不保存了
				if (intertCount == 0) {
					// Only virtual properties changed: continue skips both the batch and the
					// history list for this container.
					log
							.debug("There is not real data modified except virtual field.");
					continue;
				}

				// No history row is written here; saveHisBatch handles that for all collected
				// containers before any batch runs.
				if (bDoneCode) {
					// 如果dc中没有该列且存在HIS_DONE_CODE,在SQL里自动填上DONE_CODE，并填上相应的值
					if (!update_col_list.contains("DONE_CODE")) {
						if (dcs[i].hasPropertyName("DONE_CODE")) {
							sql.append(",DONE_CODE=?");
							pstmtParaList.add("DONE_CODE", "Long", new Long(
									ServiceManager.getDoneCode()));
						}
					}

					// 如果dc中没有该列且存在HIS_DONE_CODE,在SQL里自动填上DONE_DATE，并填上相应的值
					if (!update_col_list.contains("DONE_DATE")) {
						if (dcs[i].hasPropertyName("DONE_DATE")) {
							sql.append(",DONE_DATE=?");
							pstmtParaList.add("DONE_DATE", "DATETIME",
									ServiceManager.getOpDateTime());
						}
					}

					// 如果dc中没有该列且存在HIS_DONE_CODE,在SQL里自动填上OP_ID，并填上相应的值
					if (!update_col_list.contains("OP_ID")) {
						if (dcs[i].hasPropertyName("OP_ID")) {
							if (ServiceManager.getUser() != null) {
								sql.append(",OP_ID=?");
								pstmtParaList.add("OP_ID", "Long", new Long(
										ServiceManager.getUser().getID()));
							} else {
								throw new AII18NException(
										"com.ai.appframe2.bo.DataStoreHisDataNewImpl.no_user_mod");
							}
						}
					}
					// 如果dc中没有该列且存在HIS_DONE_CODE,在SQL里自动填上ORG_ID，并填上相应的值
					if (!update_col_list.contains("ORG_ID")) {
						if (dcs[i].hasPropertyName("ORG_ID")) {
							if (ServiceManager.getUser() != null) {
								sql.append(",ORG_ID=?");
								pstmtParaList
										.add("ORG_ID", "Long", new Long(
												ServiceManager.getUser()
														.getOrgId()));
							} else {
								throw new AII18NException(
										"com.ai.appframe2.bo.DataStoreHisDataNewImpl.no_org_mod");
							}
						}
					}
				}

				//添加UPDATE数据的WHERE SQL语句
				if (!(dcs[i] instanceof DataContainer)
						|| !((DataContainer) dcs[i]).isHasRowId()) {
					// The where clause goes in value after the set-clause parameters, so parameter
					// order matches placeholder order.
					isfirst = true;
					Map keys = dcs[i].getKeyProperties();
					if (keys.size() == 0) {
						throw new AII18NException(
								"com.ai.appframe2.bo.DataStoreHisDataImpl.no_pk_data");
					}
					for (Iterator it = keys.keySet().iterator(); it.hasNext();) {
						String key = (String) it.next();
						Object obj = dcs[i].getOldObj(key);
						if (isfirst) {
							isfirst = false;
						} else {
							value.append(" and ");
						}
						value.append(key).append(" = ");
						if (obj == null)
							throw new AII18NException(
									"com.ai.appframe2.bo.DataStoreHisDataImpl.pk_null");
						else {
							value.append(" ? ");
							pstmtParaList.add(key, dcs[i]
									.getPropertyType(key), obj);
						}
					}
				} else {
					value.append(" ROWID = ? ");
					pstmtParaList.add("ROWID", "String",
							((DataContainer) dcs[i]).getMRowId());
				}
				// Always non-empty here: the key loop either wrote at least one key or has thrown
				// no_pk_data.
				if (value.length() > 0) {
					sql.append(" where ").append(value);
				}

				//填入当前变更
				dc2HisList.add(dcs[i]);
			}
			// Containers that chose no branch leave sql empty and add nothing.
			if (sql.length() > 0) {
				// Identical SQL text shares one list: two updates of NAME on table T keyed by ID
				// both map to 'update T set NAME =  ? ...' and run as one batch with two parameter
				// sets.
				if (!pstmMap.containsKey(sql.toString())) {
					pstmMap.put(sql.toString(), new ArrayList());
				}
				((List) pstmMap.get(sql.toString())).add(pstmtParaList);
			}
		}

		// Returning here skips the status reset at the end, so the containers keep their flags.
		if (pstmMap.size() == 0) {
			log
					.warn("Volume saved sql zero, there is no need for batch operations");
			return;
		}

		//保存历史变更数据
		if (dc2HisList.size() > 0) {
			// History is written first because its insert ... select reads the rows that the
			// delete and update batches below are about to change or remove.
			saveHisBatch(conn, (DataContainerInterface[]) dc2HisList
					.toArray(new DataContainerInterface[0]));
		}

		log.debug("************ BATCH  SAVE DATA begin ************");
		// Distinct statements run in HashMap iteration order, which need not match the input
		// array's order; within one statement, parameter sets keep input order.
		Iterator iter = pstmMap.keySet().iterator();
		while (iter.hasNext()) {
			String sqlStr = (String) iter.next();
			PreparedStatement ptmt = null;
			try {
				ptmt = conn.prepareStatement(sqlStr);
				if (log.isDebugEnabled()) {
					log.debug("Exceute batch SQL:");
					log.debug("    " + sqlStr);
				}

				List pstmList = (List) pstmMap.get(sqlStr);
				for (int j = 0; j < pstmList.size(); j++) {
					BatchPstmtParaList paraList = (BatchPstmtParaList) pstmList
							.get(j);
					if (log.isDebugEnabled())
						log.debug("-----------Parameters" + (j + 1)
								+ "-----------");
					// Each parameter set binds its values by 1-based position, in the order they
					// were added, and is then queued with addBatch.
					for (int k = 0; k < paraList.getTypes().size(); k++) {
						DataType.setPrepareStatementParameter(ptmt, k + 1,
								(String) paraList.getTypes().get(k), paraList
										.getValues().get(k));
						if (log.isDebugEnabled())
							log.debug("P_" + k + " = "
									+ paraList.getValues().get(k));
					}
					ptmt.addBatch();
				}
				ptmt.executeBatch();
			} catch (Exception e) {
				// The failing SQL is logged and the exception rethrown unchanged; batches already
				// executed are not undone by this method.
				log
						.error("Exceute batch sql ERROR:"
								+ sqlStr, e);
				throw e;
			} finally {
				if (ptmt != null) {
					ptmt.close();
				}
			}
		}
		log.debug("************ BATCH  SAVE DATA end ************");

		// Statuses are reset only after every batch has succeeded.
		for (int i = 0; i < dcs.length; i++) {
			dcs[i].setStsToOld();
		}
	}

	/**
	 * 取得表名称
	 * 
	 * @throws Exception
	 */
	protected String getRealTableName(DataContainerInterface dc)
			throws Exception {
		// Overridable hook; here the container's own table name is used for all live-table SQL.
		return dc.getTableName();
	}

	/**
	 * 取得主表名称
	 * 
	 * @throws Exception
	 */
	protected String getMasterTableName(DataContainerInterface dc)
			throws Exception {
		// The trimmed mapping entity name is the key for every id-generator lookup: flags, new
		// history ids and the history table name.
		return dc.getObjectType().getMapingEnty().trim();
	}

	/**
	 * 取得历史表名称
	 */
	protected String getRealHisTableName(DataContainerInterface dc)
			throws Exception {
		// The history table name is resolved by the id generator from the master table name.
		String hisTableName = ServiceManager.getIdGenerator().getHisTableName(
				getMasterTableName(dc));
		return hisTableName;
	}

	/**
	 * Writes history rows for the given containers in batches. For each container whose table has
	 * the history flag, an insert ... select copies the current row with a new H_ID, and H_STATE
	 * -1 if deleted or 0 otherwise. Containers without the flag are skipped, and statements are
	 * grouped by SQL text as in saveBatch.
	 */
	private void saveHisBatch(Connection conn, DataContainerInterface[] dcs)
			throws Exception {
		if (dcs == null || dcs.length == 0)
			return;

		HashMap pstmMap = new HashMap();
		StringBuffer sql = new StringBuffer();
		StringBuffer value = new StringBuffer();
		String tableName = null;
		String masterTableName = null;
		String hisTableName = null;
		BatchPstmtParaList pstmtParaList = null;

		for (int i = 0; i < dcs.length; i++) {
			// Same type check as saveBatch; it fails before any history SQL runs.
			if (dcs[i].getObjectType() instanceof ObjectTypeNull
					|| dcs[i].getObjectType() instanceof ObjectTypeSingleValue) {
				throw new AII18NException(
						"com.ai.appframe2.bo.DataStoreHisDataImpl.cannot_do_save",
						new String[] { dcs[i].getObjectType().getFullName() });
			}

			//构造SQL
			sql.setLength(0);
			value.setLength(0);
			pstmtParaList = new BatchPstmtParaList();
			tableName = getRealTableName(dcs[i]);
			masterTableName = getMasterTableName(dcs[i]);

			//取得历史表名称
			hisTableName = getRealHisTableName(dcs[i]);

			//检查该表是否需要保存历史数据
			boolean bHisDataFlag = ServiceManager.getIdGenerator()
					.getHisDataFlag(masterTableName);
			// Tables without the history flag add nothing, leaving sql empty for this container.
			if (bHisDataFlag) {
				String[] keys = dcs[i].getPropertyNames();
				ObjectType type = dcs[i].getObjectType();
				StringBuffer table_col = new StringBuffer();
				// The column list is built as in recordDeleteHisData: non-virtual properties, by
				// mapped column name, each with a leading comma.
				for (int k = 0; k < keys.length; k++) {
					if (!type.getProperty(keys[k]).getType()
							.equalsIgnoreCase("VIRTUAL")) {
						String colName = type.getProperty(keys[k])
								.getMapingColName();
						table_col.append(",").append(colName);
					}
				}

				// insert backup 语句串
				sql.append("insert into ").append(hisTableName).append(
						"(H_ID,H_STATE").append(table_col);
				value.append(") select ? as H_ID, ? as H_STATE").append(
						table_col);

				// Anything not deleted is recorded as 0; saveBatch passes only deleted and
				// modified containers.
				long hisState = 0l;
				if (dcs[i].isDeleted()) {
					hisState = -1l;
				}

				// H_ID
				pstmtParaList.add("H_ID", "Long", new Long(ServiceManager
						.getIdGenerator().getHisTableNewId(masterTableName)
						.longValue()));

				// 状态 (-1:删除，0:更新)
				pstmtParaList.add("H_STATE", "Long", new Long(hisState));

				// 如果需要打doneCode
				boolean bDoneCode = ServiceManager.getIdGenerator()
						.getHisDoneCodeFlag(masterTableName);
				// Under the done-code flag, H_DONE_CODE, H_DONE_DATE, H_OP_ID and H_ORG_ID are
				// added for properties the container has; a missing user fails with no_user for
				// either operator column.
				if (bDoneCode) {

					// 如果dcs[i]中存在该列，在SQL里自动填上DONE_CODE，并填上相应的值
					if (dcs[i].hasPropertyName("DONE_CODE")) {
						sql.append(",H_DONE_CODE");
						value.append(",?");
						pstmtParaList.add("H_DONE_CODE", "Long", new Long(
								ServiceManager.getDoneCode()));
					}

					// 如果dcs[i]中存在该列，在SQL里自动填上DONE_DATE，并填上相应的值
					if (dcs[i].hasPropertyName("DONE_DATE")) {
						sql.append(",H_DONE_DATE");
						value.append(",?");
						pstmtParaList.add("H_DONE_DATE", "DATETIME",
								ServiceManager.getOpDateTime());
					}

					// 如果dcs[i]中存在该列，在SQL里自动填上OP_ID，并填上相应的值
					if (dcs[i].hasPropertyName("OP_ID")) {
						if (ServiceManager.getUser() != null) {
							sql.append(",H_OP_ID");
							value.append(",?");
							pstmtParaList.add("H_OP_ID", "Long", new Long(
									ServiceManager.getUser().getID()));
						} else {
							throw new AII18NException(
									"com.ai.appframe2.bo.DataStoreHisDataImpl.no_user");
						}
					}

					// 如果dcs[i]中存在该列，在SQL里自动填上ORG_ID，并填上相应的值
					if (dcs[i].hasPropertyName("ORG_ID")) {
						if (ServiceManager.getUser() != null) {
							sql.append(",H_ORG_ID");
							value.append(",?");
							pstmtParaList.add("H_ORG_ID", "Long", new Long(
									ServiceManager.getUser().getOrgId()));
						} else {
							throw new AII18NException(
									"com.ai.appframe2.bo.DataStoreHisDataImpl.no_user");
						}
					}
				}

				//构造普通属性SQL语句
				sql.append(value).append(" from ").append(tableName);
				// value is cleared so it can now hold the where clause; the text so far reads like
				// 'insert into H(H_ID,H_STATE,C1) select ? as H_ID, ? as H_STATE,C1 from T'.
				value.setLength(0);

				//构造KEY属性SQL语句
				if (!(dcs[i] instanceof DataContainer)
						|| !((DataContainer) dcs[i]).isHasRowId()) {
					// Key values are the old ones, matching the where clause saveBatch uses for
					// the same container.
					boolean isfirst = true;
					for (Iterator it = dcs[i].getObjectType()
							.getKeyProperties().keySet().iterator(); it
							.hasNext();) {
						String key = (String) it.next();
						Object obj = dcs[i].getOldObj(key);
						if (isfirst) {
							isfirst = false;
						} else {
							value.append(" and ");
						}
						value.append(key).append(" = ");
						if (obj == null)
							throw new AII18NException(
									"com.ai.appframe2.bo.DataStoreHisDataImpl.pk_null");
						else {
							value.append(" ? ");
							pstmtParaList.add(key, dcs[i]
									.getPropertyType(key), obj);
						}
					}
				} else {
					value.append(" ROWID = ? ");
					pstmtParaList.add("ROWID", "String",
							((DataContainer) dcs[i]).getMRowId());
				}
				if (value.length() > 0) {
					sql.append(" where ").append(value);
				}

				// Always true inside the history-flag branch; identical text from several
				// containers shares one batch.
				if (sql.length() > 0) {
					if (!pstmMap.containsKey(sql.toString())) {
						pstmMap.put(sql.toString(), new ArrayList());
					}
					((List) pstmMap.get(sql.toString())).add(pstmtParaList);
				}
			}
		}

		// Reached when no container's table has the history flag.
		if (pstmMap.size() == 0) {
			log
					.warn("Volume saved sql zero, there is no need for batch operations");
			return;
		}

		log.debug("************ BATCH  SAVE HIS DATA begin ************");
		// Execution works as in saveBatch: one prepared statement per distinct SQL, parameters
		// bound 1-based, one addBatch per container, one executeBatch, and the statement closed in
		// finally.
		Iterator iter = pstmMap.keySet().iterator();
		while (iter.hasNext()) {
			String sqlStr = (String) iter.next();
			PreparedStatement ptmt = null;
			try {
				ptmt = conn.prepareStatement(sqlStr);
				if (log.isDebugEnabled()) {
					log.debug("Exceute batch sql for his:");
					log.debug("    " + sqlStr);
				}

				List pstmList = (List) pstmMap.get(sqlStr);
				for (int j = 0; j < pstmList.size(); j++) {
					if (log.isDebugEnabled())
						log.debug("-----------HIS DATA Parameters" + (j + 1)
								+ "-----------");
					BatchPstmtParaList paraList = (BatchPstmtParaList) pstmList
							.get(j);
					for (int k = 0; k < paraList.getTypes().size(); k++) {
						DataType.setPrepareStatementParameter(ptmt, k + 1,
								(String) paraList.getTypes().get(k), paraList
										.getValues().get(k));
						if (log.isDebugEnabled())
							log.debug("P_" + k + " = "
									+ paraList.getValues().get(k));
					}
					ptmt.addBatch();
				}
				ptmt.executeBatch();
			} catch (Exception e) {
				log.error("Exceute batch sql for his ERROR:"
						+ sqlStr, e);
				throw e;
			} finally {
				if (ptmt != null) {
					ptmt.close();
				}
			}
		}
		log.debug("************ BATCH  SAVE HIS DATA end ************");
	}
}
