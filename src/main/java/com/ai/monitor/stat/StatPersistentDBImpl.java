/*
 * Saves collected statistics into the APPFRAME_STAT table, writing one row per call container of
 * each item. Rows are batched on one prepared statement. A new transaction starts after every 1000
 * items, and the previous one is committed first. Any failure is logged and rolls back only the
 * open transaction, so earlier committed blocks stay saved. Nothing is rethrown to the caller.
 */
package com.ai.monitor.stat;

import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.monitor.stat.IStatPersistent;
import com.ai.appframe2.monitor.stat.StatItem;
import com.ai.appframe2.monitor.stat.StatItemContainter;
import com.ai.appframe2.monitor.stat.StatManagerFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StatPersistentDBImpl implements IStatPersistent {

	private static transient Log log = LogFactory
			.getLog(StatPersistentDBImpl.class);
	/**
	 * Sixteen placeholders bound in save, in column order: item fields at positions 2-6 and
	 * per-call figures at 7-14.
	 */
	private static String S_SQL = "insert into APPFRAME_STAT "
			+ "(ID, SERVER_ID, STAT_TYPE, STAT_NAME, START_TIME, END_TIME, "
			+ " PARENT,FET_NUM, SUCCESS_NUM, FAIL_NUM, SPEND_TIME, BEYOND_NUM, MIN_TIME, MAX_TIME,"
			+ "NAME_HASH_CODE,PARENT_HASH_CODE) values "
			+ "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

	public void save(StatItem[] items) {
		String connName = StatManagerFactory.getInstance()
				.getTransactionConnName();
		PreparedStatement ptmt = null;
		Connection conn = null;
		int point = 0;
		StatItem item = null;
		StatItemContainter[] cs = null;
		try {
			// 每1000条提交一次事务
			for (int i = 0; i < items.length; i++) {
				// The block boundary counts items, not rows. Items 0..999 go in the first
				// transaction, and at i=1000 that batch is executed, closed and committed before a
				// fresh connection and statement are taken.
				if (i % 1000 == 0) {
					if (i != 0) {
						ptmt.executeBatch();
						ptmt.close();
						ServiceManager.getSession().commitTransaction();
					}
					ServiceManager.getSession().startTransaction();
					conn = ServiceManager.getSession().getConnection(connName);
					ptmt = conn.prepareStatement(S_SQL);
				}
				item = items[i];
				cs = item.getCalls();
				for (point = 0; point < cs.length; point++) {
					// A new id is drawn from the id generator for every row, using the same
					// connection name as the transaction.
					ptmt.setLong(1, ServiceManager.getIdGenerator().getNewId(
							connName, "APPFRAME_STAT"));
					ptmt.setString(2, item.getServerId());
					ptmt.setString(3, item.getType());
					ptmt.setString(4, item.getName());
					ptmt.setTimestamp(5, new Timestamp(item.getStartTime()));
					ptmt.setTimestamp(6, new Timestamp(item.getEndTime()));
					ptmt.setString(7, cs[point].getParent());
					ptmt.setLong(8, cs[point].getFetNum());
					ptmt.setLong(9, cs[point].getSucessNum());
					ptmt.setLong(10, cs[point].getFailNum());
					ptmt.setLong(11, cs[point].getSpendTime());
					ptmt.setLong(12, cs[point].getBeyondNum());
					ptmt.setLong(13, cs[point].getMinTime());
					ptmt.setLong(14, cs[point].getMaxTime());
					// 增加NameHashCode和ParentHashcode
					ptmt.setLong(15, item.getName().hashCode());
					ptmt.setLong(16, cs[point].getParent().hashCode());
					ptmt.addBatch();
				}
			}
			// Flushes and commits the last, possibly partial, block. With an empty array no
			// statement was ever prepared, so the method ends in the catch block.
			ptmt.executeBatch();
			ptmt.close();
			ServiceManager.getSession().commitTransaction();
			if (log.isInfoEnabled()) {
				log.info("The total number of persistent statistical data is ："
						+ items.length);
			}
		} catch (Throwable e) {
			log.error("Put statistical data to be persistent failed:", e);
			try {
				ServiceManager.getSession().rollbackTransaction();
			} catch (Throwable ee) {
				log.error("Put statistical data to be persistent failed", ee);

			}
		}
	}
}
