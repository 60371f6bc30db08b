/*
 * Each test seeds the account tables over plain JDBC and builds a DataSrcFactoryImpl from an XML
 * string whose primary source is the test database holding those tables. It then compares one
 * flattened description per data source. The seed statements must run before factory is called.
 */
package com.ai.appframe2.transaction;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.Test;

import com.ai.appframe2.transaction.dbdatasource.DataSourceInterface;
import com.ai.appframe2.transaction.dbdatasource.DataSrcFactoryImpl;
import com.ai.appframe2.util.Encrypt;

/**
 * Data source accounts read from the tables of sql/60-datasource.sql by DataSrcFactoryImpl with
 * &lt;DataSrcList db="true"&gt;: sys_db_acct (DBDataSourceImpl) and cfg_db_acct with the server's
 * address from cfg_db_url/cfg_db_relat (DBDataSource4HNImpl, passwords stored encrypted).
 */
public class DataSourceTablesTest {
	private static final String URL = "jdbc:mysql://127.0.0.1:17002/testdb?useSSL=false";

	@Test
	public void sysDbAcctGivesUrlUserAndLimits() throws Exception {
		// DS17A carries a ready address in its third column, while DS17B is built from host, port
		// and sid. The second DS17B row, in state 'E', must be ignored: its old values never
		// appear in the result.
		sql("delete from sys_db_acct where db_acct_code like 'DS17%'",
				"insert into sys_db_acct values('DS17A','U','h1:1521:adv',null,null,null,'ua','pa',8,2)",
				"insert into sys_db_acct values('DS17B','U',null,'h2','1522','sid2','ub','pb',6,1)",
				"insert into sys_db_acct values('DS17B','E',null,'old','1','x','old','old',1,1)");
		DataSrcFactoryImpl f = factory("com.ai.appframe2.transaction.dbdatasource.DBDataSourceImpl", "", "{o}<password>",
				"<DataSrc><name>DS17A</name><type>SELF</type></DataSrc><DataSrc><name>DS17B</name><type>SELF</type><maxLimit>3</maxLimit></DataSrc>");
		DataSourceInterface a = f.getDataSourceConfigInfo("DS17A");
		assertEquals("jdbc:oracle:thin:@h1:1521:adv|ua|pa|8|2", describe(a));
		// The maxLimit of 3 in the XML overrides the table's 6 for DS17B, while minLimit 1 still
		// comes from the table.
		assertEquals("jdbc:oracle:thin:@h2:1522:sid2|ub|pb|3|1", describe(f.getDataSourceConfigInfo("DS17B")));
	}

	@Test
	public void cfgDbAcctDecodesPasswordAndTakesTheAdvancedUrlOfThisServer() throws Exception {
		// Two relations link DS17C to two URLs under servers srv17 and srv18. With the server name
		// set to srv17 and isAdvanceUrl true, only url17a's address is taken.
		sql("delete from cfg_db_acct where db_acct_code='DS17C'", "delete from cfg_db_relat where db_acct_code='DS17C'",
				"delete from cfg_db_url where name like 'url17%'",
				"insert into cfg_db_acct values('DS17C','U','h3','1523','sid3','uc','" + Encrypt.DoEncrypt("secret") + "',5,1)",
				"insert into cfg_db_url values('url17a','(DESCRIPTION=rac17)','U')", "insert into cfg_db_url values('url17b','other','U')",
				"insert into cfg_db_relat values('url17a','DS17C','srv17','U')", "insert into cfg_db_relat values('url17b','DS17C','srv18','U')");
		// The server name is a JVM-wide system property, so it is cleared in finally and does not
		// reach other tests.
		System.setProperty("appframe.server.name", "srv17");
		try {
			DataSrcFactoryImpl f = factory("com.ai.appframe2.transaction.dbdatasource.DBDataSource4HNImpl",
					"<property name=\"prefetch\" value=\"true\"/>", Encrypt.DoEncrypt("<password>"),
					"<DataSrc isAdvanceUrl=\"true\"><name>DS17C</name><type>SELF</type></DataSrc>");
			// The password comes back as {o} followed by the decrypted text of the stored value.
			assertEquals("jdbc:oracle:thin:@(DESCRIPTION=rac17)|uc|{o}secret|5|1", describe(f.getDataSourceConfigInfo("DS17C")));
		}
		finally {
			System.clearProperty("appframe.server.name");
		}
	}

	private static DataSrcFactoryImpl factory(String impl, String props, String primaryPassword, String dataSrcs) throws Exception {
		// The primary's URL and password sit inside element text, so & becomes &amp; and angle
		// brackets become entities.
		String xml = "<DataSrcList db=\"true\"><DataSrcClass name=\"" + impl + "\" use=\"true\">" + props + "</DataSrcClass>"
				+ "<DataSrcPrimary><name>primary17</name><type>DBCP</type><dbType>MYSQL</dbType><srcUrl>" + URL.replace("&", "&amp;")
				+ "</srcUrl><minLimit>1</minLimit><maxLimit>2</maxLimit><userName>dbuser</userName><password>" + primaryPassword.replace("<", "&lt;").replace(">", "&gt;")
				+ "</password></DataSrcPrimary>" + dataSrcs + "</DataSrcList>";
		return new DataSrcFactoryImpl(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * Joins URL, user, password, max limit and min limit with |; for DS17A that ends in |8|2, so
	 * the table's ninth column is the max and its tenth the min.
	 */
	private static String describe(DataSourceInterface d) {
		return d.getSrcURL() + "|" + d.getUserName() + "|" + d.getPassword() + "|" + d.getMaxLimit() + "|" + d.getMinLimit();
	}

	/**
	 * Runs the statements in order on one connection in its default autocommit mode.
	 */
	private static void sql(String... statements) throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "dbuser", "<password>"); Statement st = c.createStatement()) {
			for (String s : statements)
				st.executeUpdate(s);
		}
	}
}
