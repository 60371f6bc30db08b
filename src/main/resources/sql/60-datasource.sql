-- Data sources read from the database: DataSrcFactoryImpl with <DataSrcList db="true">
-- takes each <DataSrc> account from these tables through its <DataSrcPrimary>.
-- sys_db_acct: DBDataSourceImpl (one row in state 'U' per code; ADVANCE_URL, else HOST:PORT:SID).
CREATE TABLE IF NOT EXISTS sys_db_acct (
  DB_ACCT_CODE VARCHAR(64) NOT NULL, STATE CHAR(1) NOT NULL DEFAULT 'U', ADVANCE_URL VARCHAR(255),
  HOST VARCHAR(64), PORT VARCHAR(8), SID VARCHAR(64), USERNAME VARCHAR(64), PASSWORD VARCHAR(255),
  DEFAULT_CONN_MAX INT, DEFAULT_CONN_MIN INT, KEY (DB_ACCT_CODE)
);
-- cfg_db_acct: DBDataSource4HNImpl, its PASSWORD encrypted (com.ai.appframe2.util.Encrypt, read with K.k_s);
-- with prefetch and isAdvanceUrl the address is cfg_db_url.url of the cfg_db_relat row of this server.
CREATE TABLE IF NOT EXISTS cfg_db_acct (
  DB_ACCT_CODE VARCHAR(64) NOT NULL, STATE CHAR(1) NOT NULL DEFAULT 'U',
  HOST VARCHAR(64), PORT VARCHAR(8), SID VARCHAR(64), USERNAME VARCHAR(64), PASSWORD VARCHAR(255),
  DEFAULT_CONN_MAX INT, DEFAULT_CONN_MIN INT, KEY (DB_ACCT_CODE)
);
CREATE TABLE IF NOT EXISTS cfg_db_url (
  NAME VARCHAR(64) NOT NULL, URL VARCHAR(255), STATE CHAR(1) NOT NULL DEFAULT 'U', KEY (NAME)
);
CREATE TABLE IF NOT EXISTS cfg_db_relat (
  URL_NAME VARCHAR(64) NOT NULL, DB_ACCT_CODE VARCHAR(64) NOT NULL, SERVER_NAME VARCHAR(64) NOT NULL,
  STATE CHAR(1) NOT NULL DEFAULT 'U', KEY (DB_ACCT_CODE, SERVER_NAME)
);
