-- JVC 示例库: 每个新连接都会执行, 表已存在时整句跳过 (种子数据随建表写入一次)
CREATE TABLE IF NOT EXISTS SerialNumber(tablename VARCHAR(100) PRIMARY KEY, SerialNumber BIGINT);
CREATE TABLE IF NOT EXISTS SM_Module(moduleId INT PRIMARY KEY, parentModuleId INT, moduleName VARCHAR(50)) AS
	SELECT * FROM (VALUES (1, 0, '系统管理'), (2, 1, '用户管理'), (3, 1, '权限管理'), (4, 2, '新增用户'), (5, 0, '报表'));
CREATE TABLE IF NOT EXISTS SM_Privilege(roleId INT, moduleId INT) AS SELECT * FROM (VALUES (16, 4));
CREATE TABLE IF NOT EXISTS SE_Store(storeId INT PRIMARY KEY, storePreviou INT, storeName VARCHAR(50), storeType VARCHAR(20)) AS
	SELECT * FROM (VALUES (1, 0, '总部', 'group'), (2, 1, '华东', 'group'), (3, 2, '上海店', 'shop'), (4, 1, '华北', 'group'), (5, 4, '北京店', 'shop'), (6, 4, '天津店', 'shop'));
CREATE TABLE IF NOT EXISTS SM_UserStore(userId INT, storeId INT) AS SELECT * FROM (VALUES (16, 2), (16, 6));
CREATE TABLE IF NOT EXISTS Synchroscope(id VARCHAR(50) PRIMARY KEY, name VARCHAR(100), incrementsRowId BIGINT, fromClientId INT, isUploadedToServer TIMESTAMP);
CREATE TABLE IF NOT EXISTS jvc_user(userid VARCHAR(50) PRIMARY KEY, username VARCHAR(50)) AS SELECT * FROM (VALUES ('admin', '管理员'));
CREATE TABLE IF NOT EXISTS jvc_email(EmailID VARCHAR(40) PRIMARY KEY, UserID VARCHAR(50), Sender VARCHAR(200), Title VARCHAR(200), Content CLOB, ReceiveDateTime TIMESTAMP, Readed INT, AttachFiles INT);
