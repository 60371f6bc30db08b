-- Attachments: the business types of attachments and the folder of each, relative to
-- AttachConfig.xml's SYS_ATTACH_SAVE_PATH (AttachAction.getSavePathByBusiCode). The files' rows are
-- SYS_ATTACH (40-data.sql).
CREATE TABLE IF NOT EXISTS SYS_BUSI_TYPE (
  BUSI_TYPE_CODE VARCHAR(64) NOT NULL PRIMARY KEY, BUSI_TYPE_NAME VARCHAR(200), SAVE_PATH VARCHAR(255)
);
REPLACE INTO SYS_BUSI_TYPE (BUSI_TYPE_CODE, BUSI_TYPE_NAME, SAVE_PATH) VALUES ('COMMON', 'Common attachments', 'common');
