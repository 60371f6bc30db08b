package com.ai.appframe2.common;

import com.ai.appframe2.bo.SysdateManager;
import com.ai.appframe2.privilege.UserInfoInterface;
import com.ai.appframe2.transaction.AITransactionManager;
import com.ai.appframe2.transaction.dbdatasource.DataSrcFactoryImpl;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Entry point of the service side: the shared caches, the data source factory, and the state of
 * the current thread (transaction session, user, locale, done code and operation time).
 */
public class ServiceManager {
	private static transient Log log = LogFactory.getLog(ServiceManager.class);

	/** The file listing the data sources, resolved through AIRootConfig. */
	public static final String DATASOURCE_FILE_NAME = "aisystem.ini";

	/** The id generator entry (SYS_ID_GENERATOR) done codes are taken from. */
	public static final String DONE_CODE_ID_NAME = "DONE_CODE";

	private static final CacheManager m_cacheManager = new CacheManager();
	private static DataSourceFactory m_dbSrcManager = null;

	/**
	 * Per-thread values stay until set or cleared, so a pooled thread carries them into its next
	 * task unless they are cleared.
	 */
	private static final ThreadLocal m_session = new ThreadLocal();
	private static final ThreadLocal m_user = new ThreadLocal();
	private static final ThreadLocal m_locale = new ThreadLocal();
	private static final ThreadLocal m_doneCode = new ThreadLocal();
	private static final ThreadLocal m_opDateTime = new ThreadLocal();

	public static CacheManager getCacheManager() {
		return m_cacheManager;
	}

	/**
	 * Built once from the data source file on first use.
	 */
	public static synchronized DataSourceFactory getDBSrcManager() {
		if (m_dbSrcManager == null) {
			try {
				InputStream in = AIRootConfig.getConfigInfo(DATASOURCE_FILE_NAME);
				if (in == null)
					throw new RuntimeException("Data source file not found: " + DATASOURCE_FILE_NAME);
				try {
					// A failed build leaves the field null, so the next call tries again; the
					// stream is closed either way.
					m_dbSrcManager = new DataSrcFactoryImpl(in);
				} finally {
					in.close();
				}
			} catch (RuntimeException ex) {
				// Runtime exceptions pass unchanged; checked ones are wrapped.
				throw ex;
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		}
		return m_dbSrcManager;
	}

	/**
	 * The transaction session of the current thread; each thread gets its own.
	 */
	public static Session getSession() {
		Session session = (Session) m_session.get();
		if (session == null) {
			// Needs no lock: the ThreadLocal already gives each thread its own session.
			session = new AITransactionManager(getDBSrcManager());
			m_session.set(session);
		}
		return session;
	}

	private static final ObjectTypeFactory m_objectTypeFactory = new com.ai.appframe2.bo.ObjectTypeFactoryImpl();
	private static IdGenerator m_idGenerator = null;
	private static com.ai.appframe2.bo.DataStoreImpl m_dataStore = null;

	/** Business object types, read from their .bo definitions on the class path. */
	public static ObjectTypeFactory getObjectTypeFactory() {
		return m_objectTypeFactory;
	}

	public static synchronized IdGenerator getIdGenerator() {
		if (m_idGenerator == null)
			m_idGenerator = new com.ai.appframe2.bo.IdGeneratorImpl52();
		return m_idGenerator;
	}

	/**
	 * The data store: DataStoreHisDataNewImpl, or the class the AIConfig.xml item
	 * DataStoreImplClass names (such as com.ai.appframe2.subtable.SubTableDataStoreImpl).
	 */
	public static synchronized com.ai.appframe2.bo.DataStoreImpl getDataStore() {
		if (m_dataStore == null) {
			String name = null;
			try {
				// Any failure reading the item, even an Error, counts as no item and gives the
				// default class.
				name = AIConfigManager.getConfigItem("DataStoreImplClass");
			} catch (Throwable ex) {
				log.debug("No DataStoreImplClass in AIConfig.xml", ex);
			}
			try {
				// The named class needs a public no-argument constructor and must extend
				// DataStoreImpl; any failure is wrapped in a RuntimeException.
				m_dataStore = (name == null || name.trim().length() == 0) ? new com.ai.appframe2.bo.DataStoreHisDataNewImpl()
						: (com.ai.appframe2.bo.DataStoreImpl) Class.forName(name.trim()).newInstance();
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		}
		return m_dataStore;
	}

	public static UserInfoInterface getUser() {
		return (UserInfoInterface) m_user.get();
	}

	public static void setServiceUserInfo(UserInfoInterface user) {
		m_user.set(user);
	}

	public static Locale getLocale() {
		return (Locale) m_locale.get();
	}

	public static void setLocale(Locale locale) {
		m_locale.set(locale);
	}

	/**
	 * Checks without taking a new id, unlike getDoneCode.
	 */
	public static boolean hasDoneCode() {
		return m_doneCode.get() != null;
	}

	/**
	 * The done code of the current business operation: the first read within a transaction takes
	 * a new id of DONE_CODE from the id generator, later reads return the same code until the next
	 * transaction clears it.
	 */
	public static long getDoneCode() {
		Long doneCode = (Long) m_doneCode.get();
		if (doneCode == null) {
			try {
				// On failure nothing is stored, so the next call asks the generator again.
				doneCode = Long.valueOf(getIdGenerator().getNewId(DONE_CODE_ID_NAME).longValue());
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
			m_doneCode.set(doneCode);
		}
		return doneCode.longValue();
	}

	public static void setDoneCode(Long doneCode) {
		// Passing null has the same effect as clearDoneCode.
		m_doneCode.set(doneCode);
	}

	public static void clearDoneCode() {
		m_doneCode.set(null);
	}

	public static boolean hasOpDateTime() {
		return m_opDateTime.get() != null;
	}

	/**
	 * The operation time (database time) of the current business operation, fixed at its first
	 * read.
	 */
	public static Timestamp getOpDateTime() {
		Timestamp opDate = (Timestamp) m_opDateTime.get();
		if (opDate == null) {
			// Later reads on this thread return this same value until it is cleared, however much
			// time passes.
			opDate = new Timestamp(SysdateManager.getCurrentTimeMillis());
			m_opDateTime.set(opDate);
		}
		return opDate;
	}

	public static void setOpDateTime(Timestamp opDateTime) {
		m_opDateTime.set(opDateTime);
	}

	public static void clearOpDateTime() {
		m_opDateTime.set(null);
	}

	/**
	 * Clears user, locale, done code and operation time of the current thread; its session
	 * (with any open transaction) is kept.
	 */
	public static void clearThreadLocals() {
		m_user.set(null);
		m_locale.set(null);
		m_doneCode.set(null);
		m_opDateTime.set(null);
	}

	/**
	 * ORACLE, DB2 or MYSQL as the data source types name them, from the connection's metadata.
	 */
	public static String getDatabaseType(Connection conn) throws SQLException {
		// Matching is on the upper-cased name; MariaDB counts as MYSQL, and any other product
		// comes back as its upper-cased name.
		String name = conn.getMetaData().getDatabaseProductName().toUpperCase();
		if (name.indexOf("DB2") >= 0)
			return "DB2";
		if (name.indexOf("MYSQL") >= 0 || name.indexOf("MARIADB") >= 0)
			return "MYSQL";
		if (name.indexOf("ORACLE") >= 0)
			return "ORACLE";
		return name;
	}

	/**
	 * The UserManager implementation named by the AIConfig.xml item UserManagerImplClass.
	 */
	public static String getUserManagerImplClass() {
		try {
			// Returns null, with the error logged, when the item cannot be read.
			return AIConfigManager.getConfigItem("UserManagerImplClass");
		} catch (Throwable ex) {
			log.error(ex.getMessage(), ex);
			return null;
		}
	}
}
