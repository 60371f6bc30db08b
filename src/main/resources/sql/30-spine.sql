-- Spine: a table for the transaction tests, and the database of the second data
-- centre that data source base_center2 reaches.
CREATE TABLE IF NOT EXISTS spine_tx (id BIGINT PRIMARY KEY, name VARCHAR(64));
CREATE DATABASE IF NOT EXISTS spine_center2 DEFAULT CHARACTER SET utf8mb4;
CREATE TABLE IF NOT EXISTS spine_center2.spine_tx (id BIGINT PRIMARY KEY, name VARCHAR(64));
