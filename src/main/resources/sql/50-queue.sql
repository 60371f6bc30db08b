-- Task queue: the tables of com.ai.appframe2.queue.QueueManager. Its SQL is Oracle
-- dialect (SYSDATE, "CURRENT_SERVER"); it runs unchanged on the data source "queue" of aisystem.ini,
-- whose connections use sql_mode=ORACLE.

-- The live schedule servers of each task type, ordered by CREATE_DATE for the round robin.
CREATE TABLE IF NOT EXISTS QUEUE_SCHEDULE_SERVER (
  SERVER_ID VARCHAR(128) NOT NULL PRIMARY KEY,
  SERVER_IP VARCHAR(64),
  TASK_TYPE VARCHAR(64) NOT NULL,
  THREAD_NUM INT,
  CREATE_DATE DATETIME(3),
  LAST_MODIFY_DATE DATETIME,
  KEY QUEUE_SCHEDULE_SERVER_TYPE (TASK_TYPE)
);

-- The queues (TASK_ID) of each task type and the server that works them; REQUEST_SERVER is the
-- server a queue is handed over to on the holder's next reload.
CREATE TABLE IF NOT EXISTS QUEUE_SCHEDULE_LIST (
  TASK_ID INT NOT NULL,
  TASK_TYPE VARCHAR(64) NOT NULL,
  CURRENT_SERVER VARCHAR(128),
  REQUEST_SERVER VARCHAR(128),
  PRIMARY KEY (TASK_TYPE, TASK_ID)
);

-- QueueManager purges a server when (SYSDATE - LAST_MODIFY_DATE) > 0.0020833, i.e. Oracle days for
-- 3 minutes without heartbeat. MariaDB subtracts datetimes as YYYYMMDDHHMMSS numbers, which turn
-- positive as soon as the later second is reached; so the row keeps the heartbeat time plus 179 s,
-- and the difference turns positive exactly 180 s after the heartbeat.
CREATE OR REPLACE TRIGGER QUEUE_SCHEDULE_SERVER_BI BEFORE INSERT ON QUEUE_SCHEDULE_SERVER FOR EACH ROW
  SET NEW.LAST_MODIFY_DATE = NEW.LAST_MODIFY_DATE + INTERVAL 179 SECOND;
CREATE OR REPLACE TRIGGER QUEUE_SCHEDULE_SERVER_BU BEFORE UPDATE ON QUEUE_SCHEDULE_SERVER FOR EACH ROW
  SET NEW.LAST_MODIFY_DATE = NEW.LAST_MODIFY_DATE + INTERVAL 179 SECOND;

-- The queues of the test task types (src/test/resources/queue-test.xml).
INSERT IGNORE INTO QUEUE_SCHEDULE_LIST (TASK_ID, TASK_TYPE) VALUES
  (0, 'QUEUE_TEST'), (1, 'QUEUE_TEST'), (2, 'QUEUE_TEST'), (3, 'QUEUE_TEST'),
  (0, 'QUEUE_TEST_MULTI'), (1, 'QUEUE_TEST_MULTI'), (2, 'QUEUE_TEST_MULTI'),
  (0, 'QUEUE_TEST_SHARE'), (1, 'QUEUE_TEST_SHARE'), (2, 'QUEUE_TEST_SHARE'), (3, 'QUEUE_TEST_SHARE');
