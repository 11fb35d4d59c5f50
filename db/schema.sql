-- Metadata and log database of the data platform (MariaDB / MySQL).
-- Every table and column that the services read or write; bdi_tbl_34 is the task table.

CREATE TABLE IF NOT EXISTS bdi_tbl_34 (
	bdi_attrib_560 BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY, -- task id
	bdi_attrib_56 VARCHAR(255),    -- unique attribute of the request
	bdi_attrib_511 INT,            -- service id
	bdi_attrib_561 DATETIME DEFAULT CURRENT_TIMESTAMP, -- creation date
	bdi_attrib_562 TEXT,           -- task inputs (JSON)
	bdi_attrib_564 BIGINT,         -- reference id
	bdi_attrib_565 DATETIME,       -- scheduled start
	bdi_attrib_567 DATETIME,       -- actual start
	bdi_attrib_568 DATETIME,       -- end
	bdi_attrib_569 INT DEFAULT 0,  -- status, labels in bdi_tbl_420
	bdi_attrib_570 INT,            -- execution platform (cluster)
	bdi_attrib_571 INT,            -- process id of the running task
	bdi_attrib_572 TEXT,           -- error text
	bdi_attrib_573 INT DEFAULT 1,  -- attempt number
	bdi_attrib_574 BIGINT,         -- master task id
	bdi_attrib_578 INT,            -- number of columns
	bdi_attrib_580 INT             -- workflow id
);

CREATE TABLE IF NOT EXISTS bdi_tbl_35 (
	bdi_attrib_560 BIGINT,
	bdi_attrib_590 TEXT,
	bdi_attrib_591 DATETIME,
	bdi_attrib_592 DATETIME,
	bdi_attrib_593 INT,
	bdi_attrib_594 TEXT,
	bdi_attrib_595 INT
);

CREATE TABLE IF NOT EXISTS bdi_tbl_36 (
	bdi_attrib_560 BIGINT NOT NULL,  -- task id
	bdi_attrib_620 INT NOT NULL,     -- attempt
	bdi_attrib_621 BIGINT NOT NULL,  -- step
	bdi_attrib_622 VARCHAR(1000),    -- step detail
	bdi_attrib_623 DATETIME,         -- step start
	bdi_attrib_624 DATETIME,         -- step end
	bdi_attrib_625 TEXT,             -- error text
	bdi_attrib_626 INT,              -- step status
	bdi_attrib_627 INT,              -- error code
	bdi_attrib_628 INT,              -- critical system error
	UNIQUE KEY step_of_attempt (bdi_attrib_560, bdi_attrib_620, bdi_attrib_621)
);

CREATE TABLE IF NOT EXISTS log (
	id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	message TEXT
);

CREATE TABLE IF NOT EXISTS bdi_tbl_142 (
	bdi_attrib_2002 BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	bdi_attrib_2003 VARCHAR(64),
	bdi_attrib_2004 VARCHAR(64),
	bdi_attrib_2005 VARCHAR(255),
	bdi_attrib_2006 VARCHAR(64),
	bdi_attrib_2007 VARCHAR(255),
	bdi_attrib_2008 VARCHAR(255),
	bdi_attrib_2009 VARCHAR(64),
	bdi_attrib_2010 VARCHAR(64),
	bdi_attrib_2011 VARCHAR(64),
	bdi_attrib_2012 VARCHAR(16),
	bdi_attrib_2013 TEXT,
	bdi_attrib_2014 BIGINT,
	bdi_attrib_580 INT,
	bdi_attrib_2015 INT,
	bdi_attrib_2016 TEXT,
	bdi_attrib_2017 VARCHAR(1000)
);

CREATE TABLE IF NOT EXISTS bdi_tbl_420 (
	bdi_attrib_1800 VARCHAR(64),  -- table
	bdi_attrib_1801 VARCHAR(64),  -- column
	bdi_attrib_1803 INT,          -- code
	bdi_attrib_1804 VARCHAR(255)  -- label
);

CREATE TABLE IF NOT EXISTS bdi_tbl_422 (
	bdi_attrib_2201 VARCHAR(255) PRIMARY KEY, -- service category
	bdi_attrib_2202 INT,                      -- concurrent limit
	bdi_attrib_2203 INT                       -- daily limit
);

CREATE TABLE IF NOT EXISTS bdi_tbl_13 (
	bdi_attrib_47 INT PRIMARY KEY, -- user id
	bdi_attrib_50 VARCHAR(255),    -- title
	bdi_attrib_51 VARCHAR(255),    -- first name
	bdi_attrib_53 VARCHAR(255),    -- last name
	bdi_attrib_57 VARCHAR(255)     -- email
);

CREATE TABLE IF NOT EXISTS bdi_tbl_16 (
	bdi_attrib_115 VARCHAR(255), -- SMTP host
	bdi_attrib_116 VARCHAR(255), -- sender account
	bdi_attrib_117 TEXT,         -- sender password, encrypted with Decrypt.encrypt
	bdi_attrib_136 VARCHAR(255)  -- file cipher key
);

CREATE TABLE IF NOT EXISTS bdi_tbl_20 (
	bdi_attrib_223 INT,
	bdi_attrib_224 TEXT
);

CREATE TABLE IF NOT EXISTS bdi_tbl_28 (
	bdi_attrib_422 INT PRIMARY KEY,
	bdi_attrib_400 INT,
	bdi_attrib_47 INT,
	bdi_attrib_440 INT,
	bdi_attrib_423 INT,
	bdi_attrib_342 VARCHAR(255),
	bdi_attrib_424 INT,
	bdi_attrib_425 VARCHAR(8),
	bdi_attrib_426 DATETIME,
	bdi_attrib_427 VARCHAR(255),
	bdi_attrib_428 VARCHAR(255),
	bdi_attrib_429 VARCHAR(255),
	bdi_attrib_431 INT,
	bdi_attrib_432 DATETIME,
	bdi_attrib_434 BIGINT
);

CREATE TABLE IF NOT EXISTS bdi_tbl_30 (
	bdi_attrib_440 INT PRIMARY KEY, -- use case
	bdi_attrib_443 VARCHAR(255),    -- name
	bdi_attrib_448 INT,             -- status
	bdi_attrib_453 INT              -- frequency
);

CREATE TABLE IF NOT EXISTS bdi_tbl_32 (
	bdi_attrib_511 INT PRIMARY KEY, -- service id
	bdi_attrib_512 VARCHAR(255),    -- service name
	bdi_attrib_516 VARCHAR(255),    -- YARN queue
	bdi_attrib_524 VARCHAR(64)      -- service category prefix
);

CREATE TABLE IF NOT EXISTS bdi_tbl_41 (
	bdi_attrib_800 INT PRIMARY KEY,
	bdi_attrib_801 VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS bdi_tbl_45 (
	bdi_attrib_938 INT PRIMARY KEY, -- step
	bdi_attrib_939 VARCHAR(255),    -- step name
	bdi_attrib_440 INT,             -- use case
	bdi_attrib_941 VARCHAR(255),
	bdi_attrib_943 VARCHAR(255),
	bdi_attrib_1036 VARCHAR(1000)   -- log file path
);

CREATE TABLE IF NOT EXISTS bdi_tbl_49 (
	bdi_attrib_1100 INT,
	bdi_attrib_1102 VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS bdi_tbl_50 (
	bdi_attrib_938 INT,
	bdi_attrib_1100 INT
);

CREATE TABLE IF NOT EXISTS bdi_tbl_53 (
	bdi_attrib_938 INT,
	bdi_attrib_1100 INT,
	bdi_attrib_1192 INT
);

CREATE TABLE IF NOT EXISTS bdi_tbl_56 (
	bdi_attrib_1325 INT,
	bdi_attrib_1100 INT
);

CREATE TABLE IF NOT EXISTS bdi_tbl_1019 (
	bdi_attrib_170 INT PRIMARY KEY, -- execution platform
	bdi_attrib_172 VARCHAR(255)     -- its name
);

CREATE TABLE IF NOT EXISTS bdi_tbl_1020 (
	bdi_attrib_223 INT PRIMARY KEY, -- platform id
	bdi_attrib_170 INT,
	bdi_attrib_224 TEXT,            -- direct access connection (encrypted JSON)
	bdi_attrib_239 INT,
	bdi_attrib_245 VARCHAR(255),
	bdi_attrib_246 INT,             -- data access flag
	bdi_attrib_247 INT,             -- batch data service type
	bdi_attrib_248 TEXT,            -- file transfer connection (encrypted JSON)
	bdi_attrib_298 VARCHAR(255),
	bdi_attrib_805 INT,
	bdi_attrib_806 INT
);

CREATE TABLE IF NOT EXISTS bdi_tbl_1043 (
	bdi_attrib_8000 INT,
	bdi_attrib_882 VARCHAR(16) -- delimiter code
);

CREATE TABLE IF NOT EXISTS bdi_tbl_1071 (
	bdi_attrib_1099 INT PRIMARY KEY, -- data exchange request
	bdi_attrib_1100 INT,
	bdi_attrib_8000 INT,
	bdi_attrib_1098 VARCHAR(255),
	bdi_attrib_1713 INT,
	bdi_attrib_1715 INT
);

CREATE TABLE IF NOT EXISTS bdi_tbl_1086 (
	bdi_attrib_1099 INT,
	bdi_attrib_4009 TEXT -- approvers' user ids, such as [12, 34]
);

CREATE TABLE IF NOT EXISTS bdi_tbl_1161 (
	bdi_attrib_8000 INT PRIMARY KEY,
	bdi_attrib_8003 VARCHAR(255),
	bdi_attrib_8004 VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS bdi_tbl_1420 (
	bdi_attrib_1803 INT PRIMARY KEY,
	bdi_attrib_1802 INT -- data technology type
);

CREATE TABLE IF NOT EXISTS bdi_platform (
	platf_id INT PRIMARY KEY,
	data_tech_type INT,
	Batch_data_access_type INT,
	realtime_data_access_flg INT,
	dda_service_conn_params TEXT,
	ftp_service_conn_params TEXT
);

-- status labels of the task table
DELETE FROM bdi_tbl_420 WHERE bdi_attrib_1800 = 'bdi_tbl_34' AND bdi_attrib_1801 = 'bdi_attrib_569';
INSERT INTO bdi_tbl_420 VALUES
	('bdi_tbl_34', 'bdi_attrib_569', 0, 'Queued'),
	('bdi_tbl_34', 'bdi_attrib_569', 4, 'Being Executed'),
	('bdi_tbl_34', 'bdi_attrib_569', 25, 'Failed'),
	('bdi_tbl_34', 'bdi_attrib_569', 50, 'Termination Requested'),
	('bdi_tbl_34', 'bdi_attrib_569', 55, 'Deleted'),
	('bdi_tbl_34', 'bdi_attrib_569', 100, 'Completed'),
	('bdi_tbl_34', 'bdi_attrib_569', 110, 'Waiting for Approval');

-- concurrent and daily limits of the service categories the scheduler knows
INSERT IGNORE INTO bdi_tbl_422 VALUES
	('Data Exchange', 5, 100),
	('Platform-Meta Sync', 5, 100),
	('Lineage', 5, 100),
	('Events', 5, 100),
	('Data Transformation', 5, 100),
	('Data Publish', 5, 100),
	('Governance', 5, 100);
