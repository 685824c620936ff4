-- Stand-in of the SinoMatrix resource database (another product's), for ResourceRepositoryImpl
-- (profile sinomatrix): only the columns the repository reads and writes, and a little seed.
-- stubs/start loads it into the database sinomatrix on each start, so the seed comes back.
-- SinoMatrix's servers do not tell letter cases apart in table names and the repository writes
-- both sys_resource and SYS_RESOURCE: here SYS_RESOURCE is a view of sys_resource.

DROP VIEW IF EXISTS SYS_RESOURCE;
DROP TABLE IF EXISTS sys_resource, sys_robject_ext, sys_role_syst, sys_ctrl_record,
    sys_rlsy_dprb, sys_rlsy_grup, sys_rlsy_user;

-- the resource tree (TREE_ID: 4 digits a level; sub_id: the system that owns the resource)
CREATE TABLE sys_resource (ID VARCHAR(64) PRIMARY KEY, SUPER_ID VARCHAR(64), TREE_ID VARCHAR(200), sub_id VARCHAR(64));
CREATE VIEW SYS_RESOURCE AS SELECT * FROM sys_resource;
CREATE TABLE sys_robject_ext (RESOURCE_ID VARCHAR(64));
-- system roles, the resources they are bound to, and their departments, groups and users
CREATE TABLE sys_role_syst (RLSY_ID VARCHAR(64), RESOURCE_ID VARCHAR(64));
CREATE TABLE sys_ctrl_record (RLSY_ID VARCHAR(64), RESOURCE_ID VARCHAR(64));
CREATE TABLE sys_rlsy_dprb (RLSY_ID VARCHAR(64));
CREATE TABLE sys_rlsy_grup (RLSY_ID VARCHAR(64));
CREATE TABLE sys_rlsy_user (RLSY_ID VARCHAR(64));

-- system sinoform-local › applications SM-APP1 (forms SM-FORM1, SM-FORM2) and SM-APP2 (form SM-FORM3)
INSERT INTO sys_resource (ID, SUPER_ID, TREE_ID, sub_id) VALUES
('SM-SYS',   '0',       '0001',         'sinoform-local'),
('SM-APP1',  'SM-SYS',  '00010001',     'sinoform-local'),
('SM-FORM1', 'SM-APP1', '000100010001', 'sinoform-local'),
('SM-FORM2', 'SM-APP1', '000100010002', 'sinoform-local'),
('SM-APP2',  'SM-SYS',  '00010002',     'sinoform-local'),
('SM-FORM3', 'SM-APP2', '000100020001', 'sinoform-local');
INSERT INTO sys_robject_ext (RESOURCE_ID) VALUES ('SM-FORM1'), ('SM-FORM2'), ('SM-FORM3');
-- RS-APP1 covers SM-APP1 and its forms; RS-APP2 covers SM-APP2 and SM-FORM3
INSERT INTO sys_role_syst (RLSY_ID, RESOURCE_ID) VALUES ('RS-APP1', 'SM-APP1'), ('RS-APP2', 'SM-APP2');
INSERT INTO sys_ctrl_record (RLSY_ID, RESOURCE_ID) VALUES
('RS-APP1', 'SM-APP1'), ('RS-APP1', 'SM-FORM1'), ('RS-APP1', 'SM-FORM2'),
('RS-APP2', 'SM-APP2'), ('RS-APP2', 'SM-FORM3');
INSERT INTO sys_rlsy_dprb (RLSY_ID) VALUES ('RS-APP1'), ('RS-APP2');
INSERT INTO sys_rlsy_grup (RLSY_ID) VALUES ('RS-APP1'), ('RS-APP2');
INSERT INTO sys_rlsy_user (RLSY_ID) VALUES ('RS-APP1'), ('RS-APP1'), ('RS-APP2');
