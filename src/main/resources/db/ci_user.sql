-- Template database ci_user: each local account gets its own copy ci_user_<userid>
-- (made by the local PIPS server's /proc/createuserfile). Tables and columns as the framework code
-- reads and writes them; dates are written by the program as 'yyyy-MM-dd HH:mm:ss' text, flags as 0/1.
CREATE SCHEMA IF NOT EXISTS fw;

-- parameters (ParamConfigDbAccessor)
CREATE TABLE IF NOT EXISTS fw.config (
	id       varchar(64) PRIMARY KEY,
	name     varchar(128) NOT NULL UNIQUE,
	sname    varchar(256),
	val      text,
	readonly integer DEFAULT 0
);

-- installed versions (VersionManageDb) and applied data upgrades (sysupd.execute DbAdapter)
CREATE TABLE IF NOT EXISTS fw.install (
	id          varchar(64) PRIMARY KEY,
	name        varchar(64) NOT NULL,
	installtime varchar(32)
);
CREATE TABLE IF NOT EXISTS fw.upd_execute (
	id      varchar(64) PRIMARY KEY,
	code    varchar(64) NOT NULL,
	datestr varchar(32),
	updtype varchar(32),
	exetime varchar(32)
);

-- the cloud account and guest of this local account, devices, client (CloudUserManageDbAccessor)
CREATE TABLE IF NOT EXISTS fw.user_cydowclouduser (
	id        varchar(64) PRIMARY KEY,
	username  varchar(128),
	password  varchar(256),
	mobile    varchar(64),
	fullname  varchar(256),
	email     varchar(256),
	status    integer,
	userrole  integer,
	otherinfo text
);
CREATE TABLE IF NOT EXISTS fw.user_cydowguest (
	id           varchar(64) PRIMARY KEY,
	guestid      varchar(64),
	guestname    varchar(256),
	mobile       varchar(64),
	email        varchar(256),
	avatar       bytea,
	createtime   varchar(32),
	registertime varchar(32)
);
CREATE TABLE IF NOT EXISTS fw.user_cloud_config (
	id          varchar(64) PRIMARY KEY,
	data        text,
	update_time timestamp
);
CREATE TABLE IF NOT EXISTS fw.user_userdevice (
	deviceid       varchar(64) PRIMARY KEY,
	devicetype     varchar(64),
	deviceos       varchar(128),
	devicemodel    varchar(128),
	devicename     varchar(256),
	firstlogintime varchar(32),
	lastlogintime  varchar(32),
	ismaster       integer DEFAULT 0
);
CREATE TABLE IF NOT EXISTS fw.client_info (
	id         varchar(64) PRIMARY KEY,
	createtime varchar(32)
);
CREATE TABLE IF NOT EXISTS fw.client_activity_record (
	id          varchar(64) PRIMARY KEY,
	clientid    varchar(64),
	userid      varchar(64),
	guestid     varchar(64),
	deviceid    varchar(64),
	devicetype  varchar(64),
	devicemodel varchar(128),
	devicename  varchar(256),
	ostype      varchar(64),
	osmodel     varchar(128),
	version     varchar(64),
	eventtype   varchar(64),
	eventtime   varchar(32),
	eventdata   text,
	uploaded    integer DEFAULT 0
);

-- message centre (msgcenter MessageDbAdapter)
CREATE TABLE IF NOT EXISTS fw.message (
	id               varchar(64) PRIMARY KEY,
	source           varchar(128),
	destination      varchar(128),
	title            text,
	content          text,
	command          text,
	groupid          varchar(128),
	moduleid         varchar(128),
	biztype          integer,
	msgtype          integer,
	createtime       varchar(32),
	notifytime       varchar(32),
	notified         integer DEFAULT 0,
	checked          integer DEFAULT 0,
	deletable        integer DEFAULT 1,
	broadcastpolicy  text,
	notifyuserpolicy text
);

-- storage clean-up record (datastore.manage StorageManageDbAdapter)
CREATE TABLE IF NOT EXISTS fw.dstore_clrecord (
	id         varchar(64) PRIMARY KEY,
	cleantime  varchar(32),
	notifytime varchar(32)
);
