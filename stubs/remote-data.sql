-- Seed of the UIAS/SSO stand-in (RemoteStandIn): users (login and password for SSO), dept
-- levels, depts (TREE_ID: 4 characters a level; PEAK_DEPTID: the unit), memberships and roles.
-- Roles belong to the system 'sinoform-local' (configs.systemId); SYS_DEF '1' roles go to
-- everyone in the unit.

INSERT INTO SYS_FLOW_USER (USERID, USERNAME, PASSWORD, USER_NM, USERNAMEFULL, NOTE, ORDER_NO) VALUES
('u1000', 'admin',    'admin123', '1000', '管理员', '', 1),
('u1001', 'zhangsan', '123456',   '1001', '张三',   '', 2),
('u1002', 'lisi',     '123456',   '1002', '李四',   '', 3),
('u1003', 'wangwu',   '123456',   '1003', '王五',   '', 4),
('u1004', 'zhaoliu',  '123456',   '1004', '赵六',   '', 5);

INSERT INTO SYS_FLOW_DPLV (DPLVID, DPLVNAME, PKDEPTID, ORDER_NO) VALUES
('L101', '单位', 'D100', 1), ('L102', '部门', 'D100', 2), ('L103', '科室', 'D100', 3),
('L201', '单位', 'D200', 1), ('L202', '部门', 'D200', 2);

INSERT INTO SYS_FLOW_DEPT (DEPTID, DEPTNAME, ABBREVIATION, SUPERID, TREE_ID, PEAK_DEPTID, DPLVID, NOTE, ORDER_NO) VALUES
('D100', '示例集团', '集团',   '0',    '0001',         'D100', 'L101', 'JT',     1),
('D110', '办公室',   '办公室', 'D100', '00010001',     'D100', 'L102', 'JT-BGS', 2),
('D120', '财务部',   '财务',   'D100', '00010002',     'D100', 'L102', 'JT-CW',  3),
('D121', '会计科',   '会计',   'D120', '000100020001', 'D100', 'L103', 'JT-CW-KJ', 4),
('D200', '分公司',   '分公司', '0',    '0002',         'D200', 'L201', 'FGS',    5),
('D210', '综合部',   '综合',   'D200', '00020001',     'D200', 'L202', 'FGS-ZH', 6);

-- zhangsan is in two depts (D110 by default, and D120)
INSERT INTO SYS_USER_DPRB (ID, USERID, DEPTID, ISDEFAULT, ORDER_NO) VALUES
('M01', 'u1000', 'D100', '1', 1),
('M02', 'u1001', 'D110', '1', 2),
('M03', 'u1001', 'D120', '0', 3),
('M04', 'u1002', 'D120', '1', 4),
('M05', 'u1003', 'D121', '1', 5),
('M06', 'u1004', 'D210', '1', 6);

INSERT INTO SYS_FLOW_ROLE (ROLEID, ROLENAME, DEPTID, SUB_ID, SYS_DEF, ISVISIBLE, DPLVID, AUTHOR, ROLETYPE) VALUES
('R01', '起草人',     'D100', 'sinoform-local', '1', '1', 'L102', 'u1000', '-1'),
('R02', '审批人',     'D100', 'sinoform-local', '0', '1', 'L102', 'u1000', '-1'),
('R03', '部门负责人', 'D200', 'sinoform-local', '0', '1', 'L202', 'u1000', '-1');

-- lisi and wangwu approve (R02); zhaoliu and zhangsan (in D110) lead (R03)
INSERT INTO SYS_USER_FROLE (ID, ROLEID, U_DEPT_ID, AUTHER) VALUES
('G01', 'R02', 'M04', 'u1000'),
('G02', 'R02', 'M05', 'u1000'),
('G03', 'R03', 'M06', 'u1000'),
('G04', 'R03', 'M02', 'u1000');
