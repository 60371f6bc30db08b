-- Call statistics: APPFRAME_STAT of 40-data.sql as StatPersistentDBImpl writes it on data
-- source MONITOR (ids from sequence SEQ_APPFRAME_STAT through SYS_ID_GENERATOR), and what MariaDB
-- needs for the Oracle date SQL that reads it.
ALTER TABLE APPFRAME_STAT ADD COLUMN IF NOT EXISTS FET_NUM BIGINT;

-- Oracle's TO_DATE(text, format), for the format elements the given SQL uses (yyyy mm dd hh24 mi ss);
-- leading blanks are skipped as Oracle does.
CREATE OR REPLACE FUNCTION TO_DATE(S VARCHAR(64), F VARCHAR(64)) RETURNS DATETIME DETERMINISTIC
  RETURN STR_TO_DATE(TRIM(S), REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(LOWER(F),
    'yyyy', '%Y'), 'mm', '%m'), 'dd', '%d'), 'hh24', '%H'), 'mi', '%i'), 'ss', '%s'));

-- Offline analysis (AppframeStatDAOImpl, data source MONITOR_ANALYSE) subtracts dates the Oracle way:
-- end_time - to_date(...) in days. Its schema shows APPFRAME_STAT with START_TIME and END_TIME as
-- day numbers (days plus the fraction of the day), and its TO_DATE gives the same, so comparisons and
-- differences come out as in Oracle. 1/86400 is written to 30 places.
CREATE DATABASE IF NOT EXISTS monitor_analyse DEFAULT CHARACTER SET utf8mb4;
CREATE OR REPLACE FUNCTION monitor_analyse.ORA_DAYS(D DATETIME) RETURNS DECIMAL(36,30) DETERMINISTIC
  RETURN TO_DAYS(D) + TIME_TO_SEC(D) * 0.000011574074074074074074074074;
CREATE OR REPLACE FUNCTION monitor_analyse.TO_DATE(S VARCHAR(64), F VARCHAR(64)) RETURNS DECIMAL(36,30) DETERMINISTIC
  RETURN monitor_analyse.ORA_DAYS(testdb.TO_DATE(S, F));
CREATE OR REPLACE VIEW monitor_analyse.APPFRAME_STAT AS
  SELECT ID, SERVER_ID, STAT_TYPE, STAT_NAME, NAME_HASH_CODE, PARENT, PARENT_HASH_CODE,
    monitor_analyse.ORA_DAYS(START_TIME) START_TIME, monitor_analyse.ORA_DAYS(END_TIME) END_TIME,
    FET_NUM, SUCCESS_NUM, FAIL_NUM, BEYOND_NUM, SPEND_TIME, MIN_TIME, MAX_TIME
  FROM testdb.APPFRAME_STAT;
