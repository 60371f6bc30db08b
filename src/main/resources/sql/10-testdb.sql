-- Sequence table and the nextval procedure that TestConn calls: call nextval('mysequence')
CREATE TABLE IF NOT EXISTS sequence_data (
  sequence_name VARCHAR(64) NOT NULL PRIMARY KEY,
  current_value BIGINT NOT NULL DEFAULT 0,
  increment_by INT NOT NULL DEFAULT 1
);
INSERT IGNORE INTO sequence_data (sequence_name) VALUES ('mysequence');

DROP PROCEDURE IF EXISTS nextval;
DELIMITER //
CREATE PROCEDURE nextval(IN seq VARCHAR(64))
BEGIN
  UPDATE sequence_data SET current_value = LAST_INSERT_ID(current_value + increment_by) WHERE sequence_name = seq;
  SELECT LAST_INSERT_ID();
END//
DELIMITER ;
