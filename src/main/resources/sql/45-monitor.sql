-- Call monitoring: MONITOR_DATA as MonitorDataSaveTask writes it on data source MONITOR.
-- The row ID is the call's log key followed by a counter (text, and not unique across restarts),
-- and the task also writes SERVER_ID and EXCEPTION_STACK.
ALTER TABLE MONITOR_DATA MODIFY ID VARCHAR(255) NOT NULL, DROP INDEX IF EXISTS `PRIMARY`,
  ADD COLUMN IF NOT EXISTS SERVER_ID VARCHAR(128), ADD COLUMN IF NOT EXISTS EXCEPTION_STACK VARCHAR(4000);
