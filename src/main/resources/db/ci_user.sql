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
	pretitle         text,
	title            text,
	postitle         text,
	content          text,
	command          text,
	groupid          integer,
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
-- accounts made before: the title parts MessageDbAdapter writes, the group the list counts by number
ALTER TABLE fw.message ADD COLUMN IF NOT EXISTS pretitle text;
ALTER TABLE fw.message ADD COLUMN IF NOT EXISTS postitle text;
ALTER TABLE fw.message ALTER COLUMN groupid TYPE integer USING NULLIF(regexp_replace(groupid::text, '[^0-9]', '', 'g'), '')::integer;

-- storage clean-up record (datastore.manage StorageManageDbAdapter)
CREATE TABLE IF NOT EXISTS fw.dstore_clrecord (
	id         varchar(64) PRIMARY KEY,
	cleantime  varchar(32),
	notifytime varchar(32)
);

-- backup record (sysmanage DbAccessor)
CREATE TABLE IF NOT EXISTS fw.bandr_bakrecord (
	id         varchar(64) PRIMARY KEY,
	backuptime varchar(32),
	notifytime varchar(32)
);

-- communication rooms on a subject, their members, messages and drafts (commu.access DbAccessor)
CREATE TABLE IF NOT EXISTS fw.commu_room (
	subjectid      varchar(128) PRIMARY KEY,
	roomid         integer DEFAULT 0,
	subject        text,
	moduleid       varchar(128),
	createtime     varchar(32),
	updatetime     varchar(32),
	organizer      varchar(64),
	creator        varchar(64),
	memcount       integer DEFAULT 0,
	memupdatetime  varchar(32),
	msgcount       integer DEFAULT 0,
	lastmsgid      integer DEFAULT 0,
	otherlastmsgid integer DEFAULT 0,
	alreadmsgid    integer DEFAULT 0,
	joinway        text,
	existoncloud   integer DEFAULT 0,
	status         integer DEFAULT 0
);
CREATE TABLE IF NOT EXISTS fw.commu_member (
	memberid   integer PRIMARY KEY,
	userid     varchar(64),
	subjectid  varchar(128),
	jointime   varchar(32),
	joinway    text,
	nickname   varchar(256),
	role       integer,
	updatetime varchar(32),
	status     integer
);
CREATE TABLE IF NOT EXISTS fw.commu_msg (
	messageid    integer PRIMARY KEY,
	subjectid    varchar(128),
	sender       varchar(64),
	receivers    text,
	visittype    integer,
	subject      text,
	bsntype      integer,
	datatype     varchar(64),
	content      text,
	sendtime     varchar(32),
	receivetime  varchar(32),
	updatetime   varchar(32),
	handlestatus integer,
	status       integer
);
CREATE TABLE IF NOT EXISTS fw.commu_draftmsg (
	messageid  varchar(64) PRIMARY KEY,
	subjectid  varchar(128),
	subject    text,
	content    text,
	updatetime varchar(32)
);

-- the same by room id, filled from the commu_ tables by the 3.2.0 data upgrade (sysupd.execute.record Dordenia320)
CREATE TABLE IF NOT EXISTS fw.comm_room (
	roomid         integer PRIMARY KEY,
	roomname       text,
	subjectname    text,
	createtime     varchar(32),
	updatetime     varchar(32),
	organizer      varchar(64),
	memcount       integer DEFAULT 0,
	memupdatetime  varchar(32),
	msgcount       integer DEFAULT 0,
	lastmsgid      integer DEFAULT 0,
	otherlastmsgid integer DEFAULT 0,
	alreadmsgid    integer DEFAULT 0,
	status         integer
);
CREATE TABLE IF NOT EXISTS fw.comm_member (
	memberid   integer PRIMARY KEY,
	roomid     integer,
	userid     varchar(64),
	jointime   varchar(32),
	joinway    text,
	nickname   varchar(256),
	role       integer,
	updatetime varchar(32),
	status     integer
);
CREATE TABLE IF NOT EXISTS fw.comm_msg (
	messageid   integer PRIMARY KEY,
	roomid      integer,
	sender      varchar(64),
	receivers   text,
	visittype   integer,
	subject     text,
	bsntype     integer,
	datatype    varchar(64),
	content     text,
	sendtime    varchar(32),
	receivetime varchar(32),
	updatetime  varchar(32),
	status      integer
);
CREATE TABLE IF NOT EXISTS fw.comm_draftmsg (
	messageid  varchar(64) PRIMARY KEY,
	roomid     integer,
	subject    text,
	content    text,
	updatetime varchar(32)
);

-- users met in communication rooms (social.access DbAccessor)
CREATE TABLE IF NOT EXISTS fw.soc_user (
	userid     varchar(64) PRIMARY KEY,
	username   varchar(128),
	fullname   varchar(256),
	mobile     varchar(64),
	email      varchar(256),
	avatar     bytea,
	createtime varchar(32),
	updatetime varchar(32)
);

-- cloud data sync per module: state, local update records, failed and in-progress downloads
-- (datasync.cloud.access DbAccessor); the code only updates syncinfo, so the modules of the
-- global sync (ODataSyncButtonController) have their rows here
CREATE TABLE IF NOT EXISTS fw.dsync_cl_syncinfo (
	moduleid   varchar(64) PRIMARY KEY,
	synccount  integer DEFAULT 0,
	synctime   varchar(32),
	syncstate  integer DEFAULT 0,
	synctype   integer DEFAULT 0,
	clearcount integer DEFAULT 0,
	cleartime  varchar(32)
);
INSERT INTO fw.dsync_cl_syncinfo (moduleid) VALUES
	('System'),
	('a3447940-3682-1350-c354-47e751050'),
	('a3447940-3682-1350-c354-47e751052'),
	('d5a7e559-9e1c-4337-8ce7-00cac629cb2c')
ON CONFLICT (moduleid) DO NOTHING;
CREATE TABLE IF NOT EXISTS fw.dsync_cl_updrecord (
	dataid      varchar(64) PRIMARY KEY,
	moduleid    varchar(64),
	datatype    varchar(64),
	recordtime  varchar(32),
	recordtype  integer,
	handlestate integer DEFAULT 0
);
CREATE TABLE IF NOT EXISTS fw.dsync_cl_failrecord (
	dataid     varchar(64),
	moduleid   varchar(64),
	datatype   varchar(64),
	recordtime varchar(32),
	recordtype integer
);
-- business data that failed to load or save in a sync, per module (FailBsnDataManager)
CREATE TABLE IF NOT EXISTS fw.dsync_cl_failbsndata (
	moduleid   varchar(64),
	dataid     varchar(64),
	datatype   varchar(64),
	content    text,
	failreason integer,
	direct     integer,
	createtime varchar(32)
);
CREATE TABLE IF NOT EXISTS fw.dsync_cl_processrecord (
	dataid     varchar(64),
	moduleid   varchar(64),
	datatype   varchar(64),
	recordtime varchar(32),
	recordtype integer
);

-- the older sync record, cleared of its done rows by the 2.1.091 data upgrade
-- (sysupd.execute.record Dordenia21091_Release_20170908)
CREATE TABLE IF NOT EXISTS fw.dsync_syncrecord (
	syncstate integer
);

-- whether the Office notice was shown, one row tid 1 (tool.toolmanager ToolManager)
CREATE TABLE IF NOT EXISTS fw.tool_office (
	tid      integer PRIMARY KEY,
	dispname varchar(64),
	status   integer DEFAULT 0
);

-- the PIPS sense structure (the folder tree; roots 1, 2, 3) and the first-run templates that pick
-- its life scenes by life and child state (InitPerInfoPaneController.getRecommendTpl, InitPipsSetPane)
CREATE SCHEMA IF NOT EXISTS pips;
CREATE TABLE IF NOT EXISTS pips.sensestru (
	nodeid        varchar(64) PRIMARY KEY,
	nodename      varchar(256),
	dispname      varchar(256),
	label         text,
	detail        text,
	rootid        varchar(64),
	parentidlist  text,
	fullpathlist  text,
	height        integer,
	sno           integer,
	isuserdefined integer DEFAULT 0,
	isdisabled    integer DEFAULT 0,
	enablesync    integer DEFAULT 1,
	createdtime   varchar(32)
);
CREATE TABLE IF NOT EXISTS pips.basetemplate (
	templatename    varchar(64) PRIMARY KEY,
	enablenodelist  text,
	disablenodelist text
);
INSERT INTO pips.sensestru (nodeid, nodename, dispname, rootid, parentidlist, fullpathlist, height, sno) VALUES
	('1', '生活', '生活', '1', '[0]', '{[1]}', 1, 1),
	('1101', '工作', '工作', '1', '[1]', '{[1][1101]}', 2, 1),
	('1102', '学习', '学习', '1', '[1]', '{[1][1102]}', 2, 2),
	('1103', '家庭', '家庭', '1', '[1]', '{[1][1103]}', 2, 3),
	('1104', '子女', '子女', '1', '[1]', '{[1][1104]}', 2, 4),
	('1105', '健康', '健康', '1', '[1]', '{[1][1105]}', 2, 5),
	('1106', '理财', '理财', '1', '[1]', '{[1][1106]}', 2, 6),
	('1107', '旅行', '旅行', '1', '[1]', '{[1][1107]}', 2, 7),
	('1108', '兴趣爱好', '兴趣爱好', '1', '[1]', '{[1][1108]}', 2, 8),
	('1109', '社交', '社交', '1', '[1]', '{[1][1109]}', 2, 9)
ON CONFLICT (nodeid) DO NOTHING;
INSERT INTO pips.basetemplate (templatename, enablenodelist, disablenodelist) VALUES
	('workwithoutchild', '[1101][1103][1105][1106][1107][1109]', '[1102][1104][1108]'),
	('workwithchild', '[1101][1103][1104][1105][1106]', '[1102][1107][1108][1109]'),
	('studentwithoutchild', '[1102][1105][1108][1109]', '[1101][1103][1104][1106][1107]'),
	('studentwithchild', '[1102][1103][1104][1105]', '[1101][1106][1107][1108][1109]'),
	('otherwithoutchild', '[1103][1105][1107][1108]', '[1101][1102][1104][1106][1109]'),
	('otherwithchild', '[1103][1104][1105][1108]', '[1101][1102][1106][1107][1109]')
ON CONFLICT (templatename) DO NOTHING;
-- Contacts (app.contacts, access.DataAccess): one table per entity, the columns its fields give (JsonUtil: lower-case
-- names, booleans as 0/1, dates as timestamps); contacts_phone_cydowid and the contacts_properties view are the names the
-- cydowid look-up's SQL (ContactsCydowidManager) reads.
CREATE SCHEMA IF NOT EXISTS contacts;
CREATE TABLE IF NOT EXISTS contacts.contact (
	id varchar(64) PRIMARY KEY, infoid varchar(64), type varchar(64), headportrait bytea, logo bytea, goodsname text, name text,
	gender varchar(16), birthday timestamp, calendartype varchar(16), company text, department text, position text,
	comwebsite text, city text, district text, nativeplace text, edubackground text, degree text, interests text,
	meetoccasion text, remarks text, importance varchar(16), initialrecordid varchar(64), maritalstatus varchar(16),
	childstatus varchar(16), anothernames text, origin text, presrc text, morefields text, createtime timestamp,
	updatetime timestamp, deleted integer DEFAULT 0
);
CREATE TABLE IF NOT EXISTS contacts.vcard (
	id varchar(64) PRIMARY KEY, infoid varchar(64), type varchar(64), headportrait bytea, logo bytea, name text,
	gender varchar(16), company text, department text, position text, website text, city text, district text,
	birthday timestamp, calendartype varchar(16), remarks text, starttime timestamp, endtime timestamp, morefields text,
	createtime timestamp, updatetime timestamp, deleted integer DEFAULT 0, defaultflag integer DEFAULT 0
);
CREATE TABLE IF NOT EXISTS contacts.properties (
	id varchar(64), type varchar(64), value text, deleted integer DEFAULT 0
);
CREATE INDEX IF NOT EXISTS properties_id ON contacts.properties (id);
CREATE TABLE IF NOT EXISTS contacts.group (
	id varchar(64) PRIMARY KEY, name text, createtime timestamp, updatetime timestamp, morefields text, parentid varchar(64)
);
CREATE TABLE IF NOT EXISTS contacts.group_relation (
	id varchar(64) PRIMARY KEY, groupid varchar(64), contactid varchar(64), updatetime timestamp, removed integer DEFAULT 0
);
CREATE TABLE IF NOT EXISTS contacts.searchrecord (
	id varchar(64) PRIMARY KEY, content text, recordtime timestamp
);
CREATE TABLE IF NOT EXISTS contacts.initvcard (
	id varchar(64) PRIMARY KEY, type varchar(64), goodsname text, name text, pinyin text, structdata text,
	createtime timestamp, updatetime timestamp, deleted integer DEFAULT 0, morefields text
);
CREATE TABLE IF NOT EXISTS contacts.latestperson (
	id varchar(64) PRIMARY KEY, channeltype varchar(32), channelaccount text, username text, userid varchar(64),
	localcontactid varchar(64), eventtime timestamp, createtime timestamp, updatetime timestamp, morefields text
);
CREATE TABLE IF NOT EXISTS contacts.vcardshareperson (
	id varchar(64) PRIMARY KEY, channeltype varchar(32), channelaccount text, username text, userid varchar(64),
	localcontactid varchar(64), createtime timestamp, updatetime timestamp, morefields text
);
CREATE TABLE IF NOT EXISTS contacts_phone_cydowid (
	phone varchar(32) PRIMARY KEY, cydowid varchar(64)
);
CREATE OR REPLACE VIEW contacts_properties AS SELECT * FROM contacts.properties;
-- the default contact type (ContactsAppModel.getContactDefaultType: node 1136, a child of category 2002, which
-- Contacts2ExplorerManager.getAllNodes lists) and its first folder, where a new contact's item is made (getDefaultChild)
INSERT INTO pips.sensestru (nodeid, nodename, dispname, rootid, parentidlist, fullpathlist, height, sno) VALUES
	('1136', '人物', '人物', '1', '[1002][2002]', '{[1][1002][1136]}{[2][2002][1136]}', 3, 2),
	('1137', '联系人信息', '联系人信息', '1', '[1136][2002]', '{[1][1002][1136][1137]}{[2][2002][1136]}', 4, 1)
ON CONFLICT (nodeid) DO NOTHING;

-- TimeFlow (app.timeflow service.access.DBAccess; columns as data.converter.LDataConverter writes them)
CREATE SCHEMA IF NOT EXISTS timeflow;
CREATE TABLE IF NOT EXISTS timeflow.timecard (
	id              varchar(64) PRIMARY KEY,
	title           text,
	isid            varchar(64),
	pipsid          varchar(64),
	tpid            varchar(64),
	type            integer,
	infocat         text,
	inhertitle      text,
	destpersonname  text,
	starttime       varchar(32),
	endtime         varchar(32),
	beforetimelen   integer,
	aftertimelen    integer,
	infostart       varchar(32),
	infoend         varchar(32),
	starttimetype   integer,
	endtimetype     integer,
	labeladdress    text,
	calendartype    varchar(32),
	source          text,
	ispastanchor    integer DEFAULT 0,
	labelpersonname text,
	section         varchar(64),
	srctype         integer,
	srcchannel      varchar(64),
	completed       integer DEFAULT 0,
	ismaincard      integer DEFAULT 0,
	hidden          integer DEFAULT 0,
	deleted         integer DEFAULT 0,
	infodeleted     integer DEFAULT 0,
	createtime      varchar(32),
	updatetime      varchar(32),
	origin          text,
	presrc          text,
	color           text,
	morefields      text,
	cycleinfo       text
);
CREATE INDEX IF NOT EXISTS timecard_isid ON timeflow.timecard (isid);
CREATE INDEX IF NOT EXISTS timecard_starttime ON timeflow.timecard (starttime);
CREATE TABLE IF NOT EXISTS timeflow.pipsobject (
	id             varchar(64) PRIMARY KEY,
	tpid           varchar(64),
	isid           varchar(64),
	type           integer,
	timerflag      integer DEFAULT 0,
	infocat        text,
	inhertitle     text,
	localtitle     text,
	starttime      varchar(32),
	endtime        varchar(32),
	destpersonname text,
	beforetimelen  integer,
	aftertimelen   integer,
	labeladdress   text,
	origin         text,
	presrc         text,
	morefields     text,
	infodata       text
);
CREATE TABLE IF NOT EXISTS timeflow.cyclerecord (
	id         varchar(64) PRIMARY KEY,
	isid       varchar(64),
	pipsid     varchar(64),
	timecardid varchar(64),
	type       integer,
	recenttime varchar(32),
	count      integer
);
CREATE TABLE IF NOT EXISTS timeflow.notifyrecord (
	id         varchar(64) PRIMARY KEY,
	isid       varchar(64),
	pipsid     varchar(64),
	timecardid varchar(64),
	type       integer,
	stime      varchar(32),
	etime      varchar(32),
	notified   integer DEFAULT 0
);
CREATE TABLE IF NOT EXISTS timeflow.timecardrelation (
	id         varchar(64) PRIMARY KEY,
	isid       varchar(64),
	timecardid varchar(64),
	recentyear integer,
	count      integer
);
CREATE TABLE IF NOT EXISTS timeflow.historyrecord (
	id         varchar(64) PRIMARY KEY,
	content    text,
	recordtime varchar(32)
);
CREATE TABLE IF NOT EXISTS timeflow.property (
	prokey   varchar(128) PRIMARY KEY,
	provalue text
);
CREATE TABLE IF NOT EXISTS timeflow.inforecord (
	id     varchar(64) PRIMARY KEY,
	infoid varchar(64),
	value  text
);
-- the colour settings (data.entity.TimeFlowConfig, one row under the fixed id of SetDefaultColorFrame)
CREATE TABLE IF NOT EXISTS timeflow.timeflowconfig (
	id         varchar(64) PRIMARY KEY,
	dispname   text,
	status     text,
	updatetime varchar(32),
	morefields text
);

-- Channel (mail, app.channel): one table per entity of access.DataAccess (columns are the entities'
-- field names in lower case; booleans and counts are integers, dates text 'yyyy-MM-dd HH:mm:ss.SSS',
-- lists and maps JSON text), the attachment bytes as large objects in channel.file, the cloud
-- messages of cychnl, and the server defaults per mail domain in channel.channel: the test domain
-- dordenia.test points at the local GreenMail (SMTP 3025, POP3 3110, IMAP 3143, no SSL).
CREATE SCHEMA IF NOT EXISTS channel;
CREATE TABLE IF NOT EXISTS channel.channel (
	id text PRIMARY KEY, name text, vendor text, type text, status text, domain text, port text,
	protocols text, contenttype text, actions text, policy text, extension text
);
CREATE TABLE IF NOT EXISTS channel.useraccount (
	id text PRIMARY KEY, account text, name text, password text, channeltype text, config text,
	isdefault integer, deleted integer DEFAULT 0, infoid text, lastreceiveddate text
);
-- a new account leaves deleted unset (null fields are left out of the insert), and the accounts are read back with deleted = 0
ALTER TABLE channel.useraccount ALTER COLUMN deleted SET DEFAULT 0;
CREATE TABLE IF NOT EXISTS channel.contact (contactid text, contactname text);
CREATE TABLE IF NOT EXISTS channel.contactaccount (
	contactid text, conaccid text, conaccount text, conaccname text, channeltype text
);
CREATE TABLE IF NOT EXISTS channel.message (
	messageid text, userid text, contactids text, subject text, transtype integer, seen integer,
	draft integer, trashed integer, sentdate text, receiveddate text, hasattachments integer
);
CREATE TABLE IF NOT EXISTS channel.msgcontent (
	msgcontentid text, messageid text, contenttype text, body text, simplebody text, summary text,
	savedinfoids text
);
CREATE TABLE IF NOT EXISTS channel.msgattachment (
	attachid text, messageid text, filename text, filetype text, filesize integer, filepath text,
	contentid text, contenttype text, savedinfoids text, srcinfoid text, srccomplete text
);
CREATE TABLE IF NOT EXISTS channel.msgchnlproperty (
	msgchnlproid text, messageid text, channeltype text, useraccids text, conaccids text, channelmeta text
);
CREATE TABLE IF NOT EXISTS channel.msgstatus (
	messageid text, useraccid text, conaccid text, msgchnlproid text, sentdate text, receiveddate text,
	seen integer, draft integer, trashed integer, transtype integer, channeltype text
);
CREATE TABLE IF NOT EXISTS channel.emailmeta (
	msgchnlproid text, mailid text, froms text, tos text, ccs text, bccs text, replytos text, size integer
);
CREATE TABLE IF NOT EXISTS channel.property (prokey text PRIMARY KEY, provalue text);
CREATE TABLE IF NOT EXISTS channel.file (id text PRIMARY KEY, data oid);
CREATE TABLE IF NOT EXISTS channel.dordenia_message (
	id text PRIMARY KEY, msgid text, senderid text, sender text, receiverid text, receiver text, channel text,
	subject text, body text, extensions text, sendtime text, receivetime text, handlestate integer,
	transtype integer
);
CREATE TABLE IF NOT EXISTS channel.dordenia_rcvrecord (channel text PRIMARY KEY, lastmsgid text, receivetime text);
-- the receive records per user model (framework.transmit and the 3.2.0 upgrade read usermodel; user and guest
-- keep one row each per channel) and the 3.2.0 upgrade's new record table
ALTER TABLE channel.dordenia_rcvrecord ADD COLUMN IF NOT EXISTS usermodel text;
ALTER TABLE channel.dordenia_rcvrecord DROP CONSTRAINT IF EXISTS dordenia_rcvrecord_pkey;
CREATE TABLE IF NOT EXISTS channel.dordenia_recvrecord (usermodel text, lastmsgid text, curversion text, receivetime text);
INSERT INTO channel.channel (id, name, vendor, type, status, domain, protocols) VALUES
	('dordenia.test', 'GreenMail', 'local', 'email', '1', 'dordenia.test',
	 '[{"name":"POP3","server":"127.0.0.1","port":3110,"auth":"none","smtpauth":1},{"name":"IMAP","server":"127.0.0.1","port":3143,"auth":"none","smtpauth":1},{"name":"SMTP","server":"127.0.0.1","port":3025,"auth":"none","smtpauth":1}]')
ON CONFLICT (id) DO UPDATE SET type = EXCLUDED.type;
-- Query and web browser: the search history (query.record), the browser's settings, favourites and history.
CREATE SCHEMA IF NOT EXISTS query;
CREATE TABLE IF NOT EXISTS query.record (
	id         varchar(64) PRIMARY KEY,
	sno        serial,
	content    text,
	recordtime varchar(32)
);
CREATE SCHEMA IF NOT EXISTS webbrowser;
CREATE TABLE IF NOT EXISTS webbrowser.config (
	id    varchar(64) PRIMARY KEY,
	name  varchar(64),
	sname varchar(256),
	val   text
);
CREATE TABLE IF NOT EXISTS webbrowser.favorite (
	id          varchar(64) PRIMARY KEY,
	title       text,
	url         text,
	createdtime varchar(32),
	description text
);
CREATE TABLE IF NOT EXISTS webbrowser.history (
	id         varchar(64) PRIMARY KEY,
	title      text,
	url        text,
	accesstime varchar(32)
);

-- explorer (information base): the items and groups the PIPS server keeps, and the explorer's own
-- node times and sync records, with the columns the explorer's SQL names (times as text, as the
-- program writes them)
CREATE TABLE IF NOT EXISTS pips.infopiece (
	infoid         varchar(64) PRIMARY KEY,
	nodeid         varchar(64),
	nodeidlist     text,
	fullpathlist   text,
	localtitle     text,
	tpid           varchar(64),
	creator        varchar(64),
	createdate     varchar(32),
	modifydate     varchar(32),
	modifiedby     varchar(64),
	deleteflag     integer DEFAULT 0,
	property       text,
	structeddata   text,
	travelrecord   text,
	userecord      text,
	source         text,
	comment        text,
	versiongroupid varchar(64),
	serialgroupid  varchar(64),
	serialno       integer,
	versionname    varchar(128),
	sortnum        integer
);
CREATE TABLE IF NOT EXISTS pips.serialgroup (
	serialgroupid   varchar(64) PRIMARY KEY,
	serialgroupname text,
	nodeid          varchar(64),
	infoids         text,
	createdate      varchar(32),
	updatedtime     varchar(32),
	deleteflag      integer DEFAULT 0
);
CREATE TABLE IF NOT EXISTS pips.versiongroup (
	versiongroupid   varchar(64) PRIMARY KEY,
	versiongroupname text,
	nodeid           varchar(64),
	infoids          text,
	createdate       varchar(32),
	updatedtime      varchar(32),
	deleteflag       integer DEFAULT 0
);
CREATE SCHEMA IF NOT EXISTS explorer;
CREATE TABLE IF NOT EXISTS explorer.nodeupdatedtime (
	nodeid      varchar(64) PRIMARY KEY,
	updatedtime varchar(32)
);
CREATE TABLE IF NOT EXISTS explorer.groupmultupdatedtime (
	groupid         varchar(64) PRIMARY KEY,
	multupdatedtime varchar(32)
);
CREATE TABLE IF NOT EXISTS explorer.sync_updrecord (
	dataid       varchar(256) PRIMARY KEY,
	datatype     varchar(8),
	recordtype   integer,
	recordtime   varchar(32),
	fullpathlist text,
	needsync     integer DEFAULT 1,
	handlestate  integer DEFAULT 0,
	updcount     integer DEFAULT 0
);
-- explorer: recycle-bin records (RecycleBinAccess, DeleteRecord's fields), thumbnails, tool-import settings (DbAccess)
CREATE TABLE IF NOT EXISTS explorer.delete_record (
	sno            integer,
	dataid         varchar(256),
	datatype       integer,
	deletetime     timestamp,
	templateid     varchar(64),
	fullpathlist   text,
	inhertitlename text,
	infocatname    text,
	status         integer DEFAULT 0,
	operid         varchar(64),
	groupid        varchar(64),
	versionname    text,
	sortno         integer,
	retentiondays  text,
	retentiontime  bigint,
	localtitle     text,
	updatetime     timestamp,
	dformat        varchar(32),
	dsize          bigint,
	grouptype      text
);
CREATE TABLE IF NOT EXISTS explorer.thumbimage (
	id    varchar(64) PRIMARY KEY,
	isid  varchar(64),
	image bytea
);
-- the thumbnail's bytes (DbAccess.queryThumbImages reads byte[]); a table made with text keeps the '\x..' it holds as those bytes
ALTER TABLE explorer.thumbimage ALTER COLUMN image TYPE bytea USING image::bytea;
CREATE TABLE IF NOT EXISTS explorer.toolimport (
	id            varchar(64) PRIMARY KEY,
	sno           integer,
	autostart     integer DEFAULT 0,
	swautostart   integer DEFAULT 0,
	swalwaysontop integer DEFAULT 0,
	swautohide    integer DEFAULT 0
);
CREATE TABLE IF NOT EXISTS explorer.initinfo_record (
	sno            serial,
	id             varchar(64) PRIMARY KEY,
	nodeid         varchar(64),
	groupname      varchar(200),
	localtitle     text,
	infotype       varchar(32),
	serialno       integer,
	versionname    varchar(200),
	infoid         varchar(64),
	init           integer DEFAULT 0,
	read           integer DEFAULT 0,
	exetime        timestamp,
	version_code   varchar(32),
	versiongroupid varchar(64),
	serialgroupid  varchar(64)
);
CREATE TABLE IF NOT EXISTS explorer.nodeusage (
	id           varchar(40) PRIMARY KEY,
	nodeid       integer,
	path         varchar(100),
	fullname     varchar(100),
	usagecount   integer,
	firstusetime timestamp,
	lastusetime  timestamp,
	pathtype     varchar(40)
);
-- explorer: cloud-sync state, one row (SyncLocalAccess, SyncExecuter) and the cloud records held while a sync runs
CREATE TABLE IF NOT EXISTS explorer.sync_info (
	id             integer PRIMARY KEY,
	firstsync      integer DEFAULT 0,
	lastupdcount   integer DEFAULT 0,
	lastclearcount integer DEFAULT 0,
	lastcleartime  varchar(32),
	lastsynctime   varchar(32),
	lastsyncstate  integer DEFAULT 0
);
INSERT INTO explorer.sync_info (id) VALUES (1) ON CONFLICT (id) DO NOTHING;
CREATE TABLE IF NOT EXISTS explorer.sync_cloudrecordtmp (
	dataid       varchar(256) PRIMARY KEY,
	datatype     varchar(8),
	recordtime   varchar(32),
	recordtype   integer,
	updcount     integer DEFAULT 0,
	fullpathlist text,
	datasize     bigint DEFAULT 0,
	code         integer,
	error        text
);
-- accounts made before: a record's failure, its SyncFailedType code and text (SyncLocalAccess.saveRecordsErr)
ALTER TABLE explorer.sync_cloudrecordtmp ADD COLUMN IF NOT EXISTS code integer;
ALTER TABLE explorer.sync_cloudrecordtmp ADD COLUMN IF NOT EXISTS error text;
-- explorer: persons of an item's fields (DbAccess, PersonObjectQueryAccess), folder shortcuts, folder configs,
-- locate history, app properties, folder introductions, initial field values, data dictionaries
CREATE TABLE IF NOT EXISTS explorer.person (
	sno                serial,
	id                 varchar(64) PRIMARY KEY,
	sceneid            text,
	data               text,
	relationgroupids   text,
	relationinfoids    text,
	relationcontactids text,
	datasyncrule       integer
);
CREATE TABLE IF NOT EXISTS explorer.shortcut (
	nodeid   varchar(64) PRIMARY KEY,
	path     text,
	nodename text,
	sortno   integer
);
CREATE TABLE IF NOT EXISTS explorer.nodeconfig (
	nodeid               varchar(64) PRIMARY KEY,
	nodename             text,
	tpidlist             text,
	comment              text,
	enablechildrenidlist text
);
CREATE TABLE IF NOT EXISTS explorer.locatehistory (
	sno   serial PRIMARY KEY,
	type  varchar(32),
	value text
);
CREATE TABLE IF NOT EXISTS explorer.property (
	prokey   varchar(128) PRIMARY KEY,
	provalue text
);
CREATE TABLE IF NOT EXISTS explorer.nodeintroduce (
	sno      serial,
	nodeid   varchar(64) PRIMARY KEY,
	fullname text,
	detail   text,
	label    text DEFAULT '[]'
);
-- the node introductions NodeIntroducePanel (节点简介) shows and NodeLocateModel matches by label, for the seeded nodes
INSERT INTO explorer.nodeintroduce (nodeid, fullname, detail, label) VALUES
	('1', '生活', '生活中的各个场景：人脉、事务、校园、工作、家庭、健康、理财、旅行、社交等。', '["日常", "场景"]'),
	('1002', '生活-人脉', '与自己有往来的人和他们的联系方式、交往记录。', '["朋友", "熟人", "关系"]'),
	('1007', '生活-事务', '日常要处理的事情：纪念日、待办、往来信息和通知。', '["事情", "日程", "安排"]'),
	('1012', '生活-校园', '在校学习期间的课程与课表。', '["学校", "学生", "上课"]'),
	('1101', '生活-工作', '工作中的文档、报告、会议和同事往来。', '["职场", "单位", "公司", "上班"]'),
	('1102', '生活-学习', '学习资料、笔记和培训课程。', '["读书", "进修", "考试", "培训"]'),
	('1103', '生活-家庭', '家人、家务和家庭生活的资料。', '["家人", "亲人", "家务"]'),
	('1104', '生活-子女', '孩子的成长、教育和健康记录。', '["孩子", "儿女", "育儿"]'),
	('1105', '生活-健康', '体检、就医、用药和运动健身的记录。', '["医疗", "体检", "就医", "身体"]'),
	('1106', '生活-理财', '收支、账单、储蓄、保险和投资。', '["财务", "账单", "投资", "存款"]'),
	('1107', '生活-旅行', '出行计划、行程、票据和旅途照片。', '["出游", "旅游", "行程", "度假"]'),
	('1108', '生活-兴趣爱好', '业余爱好：阅读、音乐、运动、收藏等。', '["爱好", "业余", "娱乐"]'),
	('1109', '生活-社交', '聚会、活动和社交往来。', '["聚会", "活动", "交友"]'),
	('1045', '生活-事务-纪念日', '生日、结婚纪念日等需要记住的日子。', '["生日", "节日", "周年"]'),
	('1061', '生活-人脉-联系人', '常联系的人和与他们的交往。', '["好友", "通讯", "联络"]'),
	('1136', '生活-人脉-人物', '人物档案和他们的通讯录、联系人信息。', '["人员", "档案"]'),
	('1138', '生活-事务-待办', '要做的事和完成的期限。', '["任务", "计划", "提醒"]'),
	('1139', '生活-事务-往来信息', '收发的邮件和工作报告。', '["来往", "信件", "函件"]'),
	('1142', '生活-事务-通知', '收到的通知和通告。', '["公告", "消息"]'),
	('1583', '生活-校园-课程', '所学课程和课程表。', '["科目", "学科"]'),
	('1137', '生活-人脉-人物-联系人信息', '人物的电话、邮箱、地址等联系方式。', '["电话", "地址", "邮箱"]'),
	('1316', '生活-事务-纪念日-纪念日', '记下的每个纪念日。', '["生日", "周年"]'),
	('1330', '生活-事务-往来信息-工作报告', '日报、周报、总结等工作报告。', '["日报", "周报", "总结", "汇报"]'),
	('1379', '生活-人脉-联系人-交往记录', '与联系人的见面、通话和往来记录。', '["来往", "拜访", "通话"]'),
	('1414', '生活-人脉-人物-通讯录', '人物的通讯录条目。', '["电话簿", "名录"]'),
	('1416', '生活-事务-待办-待办事宜', '一条条待办的事项。', '["任务", "清单", "提醒"]'),
	('1417', '生活-事务-往来信息-邮件信息', '收发的电子邮件。', '["邮箱", "电子邮件", "信件", "email"]'),
	('1418', '生活-事务-通知-通知通告', '收到的各类通知与公告。', '["公告", "通告"]'),
	('1580', '生活-人脉-联系人-名片', '收集的名片。', '["卡片", "职务"]'),
	('1584', '生活-校园-课程-课程表', '每周的上课时间与地点。', '["课表", "上课", "时间表"]'),
	('2', '资料分类', '按资料种类整理的各类信息。', '["类别", "种类"]'),
	('2000', '资料分类-通用资料', '文档、图片等一般资料。', '["文档", "文件", "一般"]'),
	('2001', '资料分类-邮件', '各类电子邮件。', '["电子邮件", "信件", "email"]'),
	('2002', '资料分类-通讯录', '联系人和名片资料。', '["电话簿", "联系方式"]'),
	('2003', '资料分类-纪念日', '各种纪念日资料。', '["生日", "周年"]'),
	('2005', '资料分类-待办事项', '待办和任务资料。', '["任务", "清单"]'),
	('2007', '资料分类-账户资料', '各类网站、银行等账户的资料。', '["账号", "密码", "登录"]'),
	('2011', '资料分类-人物档案', '人物的档案资料。', '["人员", "个人"]'),
	('2015', '资料分类-通知通告', '通知与公告资料。', '["公告", "消息"]'),
	('2021', '资料分类-事件计划', '事件和计划资料。', '["计划", "安排", "活动"]'),
	('3', '语义', '按人物、组织、事件、过程等标注整理的信息。', '["标注", "人物", "组织", "事件"]')
ON CONFLICT (nodeid) DO NOTHING;
INSERT INTO explorer.nodeintroduce (nodeid, fullname, detail, label) VALUES
	('3001', '语义-人物', '标注为人物的标签下的信息，按人名整理。', '["人名", "个人"]'),
	('3002', '语义-组织', '标注为组织的标签下的信息，按单位、机构整理。', '["单位", "机构", "公司"]'),
	('3003', '语义-事件', '标注为事件的标签下的信息，按事件整理。', '["事情", "活动"]'),
	('3004', '语义-过程', '标注为过程的标签下的信息，按过程、流程整理。', '["流程", "步骤"]')
ON CONFLICT (nodeid) DO NOTHING;
CREATE TABLE IF NOT EXISTS explorer.initfieldvalue (
	sno        serial,
	id         varchar(64) PRIMARY KEY,
	nodeid     varchar(64),
	fieldname  text,
	fieldtype  varchar(32),
	fieldvalue text
);
CREATE TABLE IF NOT EXISTS explorer.datadict (
	name        varchar(128) PRIMARY KEY,
	description text,
	dictitems   text
);
-- the tool-import settings row DbAccess.getToolImportSetting reads (the floating window starts off)
INSERT INTO explorer.toolimport (id, sno) VALUES ('1', 1) ON CONFLICT (id) DO NOTHING;
-- PIPS server stand-in (stubs PipsServer): what the server keeps for the explorer. tpid as the number the
-- node cache compares it with (tpid = 1); the info's serial number and its annotations ({"user":{text:[names]}});
-- the node fields /node takes; templates (template: {"mainstruct":{field:{type,title,...}},"property":{key:{type,path}},
-- "enable":"{...}","relationtypes":"A;B"}, found by nodeidlist, else by the node's ancestors); record templates;
-- attachments, annotation, use/share and relation records, time periods and enable events
ALTER TABLE pips.infopiece ALTER COLUMN tpid TYPE integer USING nullif(tpid::text, '')::integer;
ALTER TABLE pips.infopiece ADD COLUMN IF NOT EXISTS sno serial;
ALTER TABLE pips.infopiece ADD COLUMN IF NOT EXISTS annotation text;
ALTER TABLE pips.sensestru ADD COLUMN IF NOT EXISTS tpidlist text;
ALTER TABLE pips.sensestru ADD COLUMN IF NOT EXISTS childrenidlist text;
ALTER TABLE pips.sensestru ADD COLUMN IF NOT EXISTS comment text;
ALTER TABLE pips.sensestru ADD COLUMN IF NOT EXISTS additionalinfo text;
ALTER TABLE pips.sensestru ADD COLUMN IF NOT EXISTS nodeinfo text;
ALTER TABLE pips.sensestru ADD COLUMN IF NOT EXISTS templateid varchar(64);
ALTER TABLE pips.sensestru ADD COLUMN IF NOT EXISTS isrootnode integer DEFAULT 0;
ALTER TABLE pips.sensestru ADD COLUMN IF NOT EXISTS deleteflag integer DEFAULT 0;
ALTER TABLE pips.sensestru ADD COLUMN IF NOT EXISTS addaccesscontrol integer DEFAULT 0;
ALTER TABLE pips.sensestru ADD COLUMN IF NOT EXISTS addaccesscontrolpass text;
ALTER TABLE pips.sensestru ADD COLUMN IF NOT EXISTS updatedtime varchar(32);
CREATE TABLE IF NOT EXISTS pips.templatedef (
	sno          serial,
	templateid   varchar(64) PRIMARY KEY,
	templatename varchar(128),
	nodeidlist   text,
	template     text,
	comment      text
);
CREATE TABLE IF NOT EXISTS pips.templateresource (
	resourceid varchar(64) PRIMARY KEY,
	comment    text,
	document   bytea
);
CREATE TABLE IF NOT EXISTS pips.recordtemplate (
	name     varchar(32) PRIMARY KEY,
	template text
);
CREATE TABLE IF NOT EXISTS pips.unstructeddata (
	sno              serial PRIMARY KEY,
	infoid           varchar(64) UNIQUE,
	updateno         integer DEFAULT 0,
	originalfilename text,
	originalfilepath text,
	modifydate       varchar(32),
	datasize         bigint,
	format           varchar(32),
	path             text
);
CREATE TABLE IF NOT EXISTS pips.annotationrecordview (
	sno    serial PRIMARY KEY,
	infoid varchar(64),
	name   varchar(32),
	val    text,
	type   integer,
	tpid   integer
);
CREATE TABLE IF NOT EXISTS pips.userecordview (
	sno              serial PRIMARY KEY,
	tpid             integer,
	dataid           varchar(64),
	infoid           varchar(64),
	type             integer,
	syscall          varchar(32),
	fromperson       text,
	fromorganization text,
	toperson         text,
	toorganization   text,
	applyevent       text,
	applyproc        text,
	sharechannel     text,
	useformat        integer,
	shareformat      integer,
	labeltime        varchar(32),
	createtime       varchar(32)
);
CREATE TABLE IF NOT EXISTS pips.relationrecordview (
	sno        serial PRIMARY KEY,
	srcinfoid  varchar(64),
	tgtinfoid  varchar(64),
	type       varchar(8),
	degree     integer,
	relations  text,
	createtime varchar(32)
);
CREATE TABLE IF NOT EXISTS pips.timeperiod (
	sno            serial,
	tpid           integer PRIMARY KEY,
	username       varchar(64),
	tpname         text,
	status         varchar(8),
	startdate      varchar(32),
	enddate        varchar(32),
	additionalinfo text
);
CREATE TABLE IF NOT EXISTS pips.enableevent (
	sno        serial PRIMARY KEY,
	infoid     varchar(64),
	consumer   varchar(32),
	enable     varchar(64),
	createtime varchar(32),
	done       varchar(8) DEFAULT '0'
);
INSERT INTO pips.templatedef (templateid, templatename, nodeidlist, template) VALUES
	('10000', 'general', '[1][1101][1102][1103][1104][1105][1106][1107][1108][1109]', '{"mainstruct":{'
	|| '"localtitle":{"type":"string","title":"标题","property":true},"orititle":{"type":"string","title":"原标题"},'
	|| '"infocat":{"type":"string","title":"类别","readonly":true},"note":{"type":"string","title":"备注"},'
	|| '"eventtime":{"type":"datetime","title":"事件时间"},"createdtime":{"type":"datetime","title":"创建时间","readonly":true},'
	|| '"updatedtime":{"type":"datetime","title":"更新时间","readonly":true},"version":{"type":"string","title":"版本"},'
	|| '"serialno":{"type":"int","title":"序号"},"dformat":{"type":"string","title":"格式","readonly":true},'
	|| '"dsize":{"type":"long","title":"大小","readonly":true}},'
	|| '"property":{"inhertitle":{"type":"string","path":"inhertitle"},"infocat":{"type":"string","path":"infocat"},'
	|| '"semantic":{"type":"string","path":"semantic"},"timeperiod":{"type":"string","path":"timeperiod"},'
	|| '"localtitle":{"type":"string","path":"mainstruct.localtitle"},"dformat":{"type":"string","path":"mainstruct.dformat"},'
	|| '"dsize":{"type":"long","path":"mainstruct.dsize"},"createdtime":{"type":"datetime","path":"mainstruct.createdtime"},'
	|| '"updatedtime":{"type":"datetime","path":"mainstruct.updatedtime"}},'
	|| '"enable":"{}","relationtypes":"USERDEFINE;MASTERSLAVE;SAMESOURCE;CONTENTMATCH;LOGICAL;ANNOTATIONMATCH"}')
ON CONFLICT (templateid) DO NOTHING;
-- the general template's file formats: the type names before each ':' of dformat's validation are the formats
-- an item's file may have (InfoSnippetHelper.getEnableFileTypes); a restore or copy makes the item's file from them
UPDATE pips.templatedef SET template = replace(template, '"dformat":{"type":"string","title":"格式","readonly":true}',
	'"dformat":{"type":"string","title":"格式","readonly":true,"validation":"in(html:htmlx/html/htm/txt,word:doc/docx/wps,'
	|| 'excel:xls/xlsx/et,ppt:ppt/pptx/dps,pdf:pdf/xps/cbz,image:jpg/jpeg/png/gif/bmp,audio:mp3/wav/wma/mid,'
	|| 'video:mp4/avi/wmv/mpg/mpeg/mov,compress:zip/rar,cymind:cymind/xmind)"}') WHERE templateid = '10000';
-- the item template of a contact and a vCard (ContactsInfoConverter fills the fields the main structure holds; the
-- person's name, protagonist, is the item's local title)
INSERT INTO pips.templatedef (templateid, templatename, nodeidlist, template) VALUES
	('10136', 'contact', '[1136][1137][1580]', '{"mainstruct":{'
	|| '"protagonist":{"type":"string","title":"姓名","property":true},"personphoto":{"type":"string","title":"头像"},'
	|| '"gender":{"type":"string","title":"性别"},"birthday":{"type":"datetime","title":"生日"},'
	|| '"calendartype":{"type":"string","title":"历法"},"affiorganization":{"type":"string","title":"单位"},'
	|| '"department":{"type":"string","title":"部门"},"position":{"type":"string","title":"职位"},'
	|| '"mobilephoneno":{"type":"string","title":"手机"},"telephoneno":{"type":"string","title":"电话"},'
	|| '"emailbox":{"type":"string","title":"邮箱"},"physiaddress":{"type":"string","title":"地址"},'
	|| '"url":{"type":"string","title":"网址"},"note":{"type":"string","title":"备注"},'
	|| '"infocat":{"type":"string","title":"类别","readonly":true},"createdtime":{"type":"datetime","title":"创建时间","readonly":true},'
	|| '"updatedtime":{"type":"datetime","title":"更新时间","readonly":true},"version":{"type":"string","title":"版本"},'
	|| '"serialno":{"type":"int","title":"序号"}},'
	|| '"property":{"inhertitle":{"type":"string","path":"inhertitle"},"infocat":{"type":"string","path":"infocat"},'
	|| '"semantic":{"type":"string","path":"semantic"},"timeperiod":{"type":"string","path":"timeperiod"},'
	|| '"localtitle":{"type":"string","path":"mainstruct.protagonist","value":"mainstruct(protagonist)"},'
	|| '"createdtime":{"type":"datetime","path":"mainstruct.createdtime"},"updatedtime":{"type":"datetime","path":"mainstruct.updatedtime"}},'
	|| '"enable":"{}","relationtypes":"USERDEFINE;MASTERSLAVE;SAMESOURCE;CONTENTMATCH;LOGICAL;ANNOTATIONMATCH"}')
ON CONFLICT (templateid) DO NOTHING;
INSERT INTO pips.recordtemplate (name, template) VALUES
	('userecord', '{"userecord":{"type":"object","properties":{"localrecord":{"type":"array","items":{"type":"object","properties":{'
	|| '"useapp":{"type":"string","title":"使用应用"},"destpersonname":{"type":"string","title":"对象"},'
	|| '"applyevent":{"type":"string","title":"事件"},"applyproc":{"type":"string","title":"过程"},'
	|| '"destorganization":{"type":"string","title":"组织"},"labeltime":{"type":"datetime","title":"时间"}}}},'
	|| '"sharerecord":{"type":"array","items":{"type":"object","properties":{"personname":{"type":"string","title":"对象"},'
	|| '"sharechannel":{"type":"string","title":"渠道"},"applyevent":{"type":"string","title":"事件"},'
	|| '"applyproc":{"type":"string","title":"过程"},"destorganization":{"type":"string","title":"组织"},'
	|| '"labeltime":{"type":"datetime","title":"时间"}}}}}}}'),
	('travelrecord', '{"travelrecord":{"type":"array","items":{"type":"object","properties":{'
	|| '"personname":{"type":"string","title":"人员"},"archivedchannel":{"type":"string","title":"归档渠道"},'
	|| '"archivedtime":{"type":"datetime","title":"归档时间"},"deliverychannel":{"type":"string","title":"传递渠道"},'
	|| '"deliverytime":{"type":"datetime","title":"传递时间"},"archivedstatus":{"type":"string","title":"状态"}}}}}')
ON CONFLICT (name) DO NOTHING;
-- the folders and categories other apps name (JDataConverter.toPercnode; a leaf, height 4, also hangs under its
-- category in root 2: fullpathlist {[1]..}{[2][c]}, parentidlist [parent][c]): root 2 the categories, 2001 mail,
-- 2002 contacts (isContactNode), 2005 to-dos (ChnlInfoAutoSaver lists its children), the other
-- categories TimePercNodeManager reads; 1417 the default save folder
-- (ExplorerDataCache.getDefaultPercPath, channel, browser, tool import), 1416 the to-do folder (channel to-dos),
-- 1580 the contact card (isVcardNode, contacts)
INSERT INTO pips.sensestru (nodeid, nodename, dispname, rootid, parentidlist, fullpathlist, height, sno) VALUES
	('2', '资料分类', '资料分类', '2', '[0]', '{[2]}', 1, 2),
	('2000', '通用资料', '通用资料', '2', '[2]', '{[2][2000]}', 2, 1),
	('2001', '邮件', '邮件', '2', '[2]', '{[2][2001]}', 2, 2),
	('2002', '通讯录', '通讯录', '2', '[2]', '{[2][2002]}', 2, 3),
	('2003', '纪念日', '纪念日', '2', '[2]', '{[2][2003]}', 2, 4),
	('2005', '待办事项', '待办事项', '2', '[2]', '{[2][2005]}', 2, 5),
	('2007', '账户资料', '账户资料', '2', '[2]', '{[2][2007]}', 2, 7),
	('2011', '人物档案', '人物档案', '2', '[2]', '{[2][2011]}', 2, 11),
	('2015', '通知通告', '通知通告', '2', '[2]', '{[2][2015]}', 2, 15),
	('2021', '事件计划', '事件计划', '2', '[2]', '{[2][2021]}', 2, 21),
	('1007', '事务', '事务', '1', '[1]', '{[1][1007]}', 2, 10),
	('1138', '待办', '待办', '1', '[1007]', '{[1][1007][1138]}', 3, 1),
	('1416', '待办事宜', '待办事宜', '1', '[1138][2005]', '{[1][1007][1138][1416]}{[2][2005]}', 4, 1),
	('1139', '往来信息', '往来信息', '1', '[1007]', '{[1][1007][1139]}', 3, 2),
	('1417', '邮件信息', '邮件信息', '1', '[1139][2001]', '{[1][1007][1139][1417]}{[2][2001]}', 4, 1),
	('1002', '人脉', '人脉', '1', '[1]', '{[1][1002]}', 2, 11),
	('1061', '联系人', '联系人', '1', '[1002][2011]', '{[1][1002][1061]}{[2][2011][1061]}', 3, 1),
	('1580', '名片', '名片', '1', '[1061][2002]', '{[1][1002][1061][1580]}{[2][2002][1061]}', 4, 1)
ON CONFLICT (nodeid) DO NOTHING;
-- the nine life scenes keep the category path 2000 (an item's update reads its folder's, ExplorerDataCache.getNodeInfoCatPath)
-- but are no rings of 2000, as 1418 is none of 2015: no code lists them there, and a ring opens no list of a scene
UPDATE pips.sensestru SET parentidlist = '[1]', fullpathlist = '{[1][' || nodeid || ']}{[2][2000]}'
	WHERE nodeid IN ('1101', '1102', '1103', '1104', '1105', '1106', '1107', '1108', '1109') AND parentidlist IN ('[1]', '[1][2000]');
-- the reminder lengths in minutes (OISEditorTool, MailToDoDialog, TimeFlowNotifyPanel: "-1" none, "0" on time),
-- in the columns JDataConverter.toDatadict reads
ALTER TABLE explorer.datadict ADD COLUMN IF NOT EXISTS "desc" text;
ALTER TABLE explorer.datadict ADD COLUMN IF NOT EXISTS vals text;
INSERT INTO explorer.datadict (name, "desc", vals) VALUES
	('before_timelength', '提前提醒时长', '[{"code":"-1","val":"不提醒"},{"code":"0","val":"准时"},{"code":"5","val":"5分钟"},'
	|| '{"code":"15","val":"15分钟"},{"code":"30","val":"30分钟"},{"code":"60","val":"1小时"},{"code":"1440","val":"1天"},'
	|| '{"code":"10080","val":"1周"}]'),
	('after_timelength', '延后提醒时长', '[{"code":"-1","val":"不提醒"},{"code":"0","val":"准时"},{"code":"5","val":"5分钟"},'
	|| '{"code":"15","val":"15分钟"},{"code":"30","val":"30分钟"},{"code":"60","val":"1小时"},{"code":"1440","val":"1天"}]')
ON CONFLICT (name) DO NOTHING;
-- the node update time row's own id (DbAccess.addNodeUpdatedTime); the global new-info menus (GlobalNewInfoManager,
-- JDataConverter); the user model of a received-message record (TransmitDbAdapter, Dordenia320)
ALTER TABLE explorer.nodeupdatedtime ADD COLUMN IF NOT EXISTS id varchar(64);
CREATE TABLE IF NOT EXISTS explorer.globalnewinfo_menus (
	sno           serial,
	id            integer PRIMARY KEY,
	nodeid        varchar(64),
	showname      text,
	opertype      integer,
	openapp       integer,
	menutype      integer,
	filetype      text,
	isregular     integer DEFAULT 0,
	defaultsortno integer,
	sortno        integer,
	usagecount    integer DEFAULT 0,
	latestusetime varchar(32)
);
ALTER TABLE channel.dordenia_rcvrecord ADD COLUMN IF NOT EXISTS usermodel text;
-- the folders seeded above but the contact card 1580 (the contact template's) take the general template (ExplorerTemplateManager finds a node's template by its own id
-- in nodeidlist)
UPDATE pips.templatedef SET nodeidlist = nodeidlist || '[1007][1138][1416][1139][1417][1002][1061]'
	WHERE templateid = '10000' AND nodeidlist NOT LIKE '%[1417]%';
-- root 3, the semantic dimension the folder locator searches beside roots 1 and 2 (NodeLocateModel)
INSERT INTO pips.sensestru (nodeid, nodename, dispname, rootid, parentidlist, fullpathlist, height, sno) VALUES
	('3', '语义', '语义', '3', '[0]', '{[3]}', 1, 3)
ON CONFLICT (nodeid) DO NOTHING;
-- its height-2 folders, one per annotation kind a tab (新建标签) may carry; the stand-in files a tab's items under the
-- concept of the tab's name in the folder of its kind (PipsInfoBase.semantic)
INSERT INTO pips.sensestru (nodeid, nodename, dispname, rootid, parentidlist, fullpathlist, height, sno) VALUES
	('3001', '人物', '人物', '3', '[3]', '{[3][3001]}', 2, 1),
	('3002', '组织', '组织', '3', '[3]', '{[3][3002]}', 2, 2),
	('3003', '事件', '事件', '3', '[3]', '{[3][3003]}', 2, 3),
	('3004', '过程', '过程', '3', '[3]', '{[3][3004]}', 2, 4)
ON CONFLICT (nodeid) DO NOTHING;
-- 1414 the folder that contacts imported from CSV go to when the caller names none (ExplorerProvider.importContactFromCSV):
-- a contact folder, a leaf under 1061 and under the contacts category 2002 (TransContactToIs imports only there)
INSERT INTO pips.sensestru (nodeid, nodename, dispname, rootid, parentidlist, fullpathlist, height, sno) VALUES
	('1414', '通讯录', '通讯录', '1', '[1061][2002]', '{[1][1002][1061][1414]}{[2][2002]}', 4, 2)
ON CONFLICT (nodeid) DO NOTHING;
-- the contacts made from its items take the folder's contact type (Contacts2ExplorerManager.getTypeByFullpathList reads
-- one of ContactsTypeManager's type folders in the item's path): 1414 hangs under the type 人物 1136, as 1137 does
UPDATE pips.sensestru SET parentidlist = '[1136][2002]', fullpathlist = '{[1][1002][1136][1414]}{[2][2002][1136]}' WHERE nodeid = '1414';
-- explorer.nodeupdatedtime: DbAccess.addNodeUpdatedTime writes a row id with the folder's first update time
ALTER TABLE explorer.nodeupdatedtime ADD COLUMN IF NOT EXISTS id varchar(64);
-- TimeFlow's to-do types (TfExplorerProcessor.getTodoList, TimePercNodeManager): category 2005 lists the to-do
-- groups of TimeFlowConstants.TODO_ORDER, each with its to-do folders; 1138 (待办) hangs under 2005 as well
UPDATE pips.sensestru SET parentidlist = parentidlist || '[2005]', fullpathlist = fullpathlist || '{[2][2005][1138]}'
	WHERE nodeid = '1138' AND parentidlist = '[1007]';
-- and the to-dos of its folder 1416 name the group in their category path (infocat), as ReportFrame.hasCategory and
-- the report's categories (一般待办 1138) read it
UPDATE pips.sensestru SET fullpathlist = '{[1][1007][1138][1416]}{[2][2005][1138]}'
	WHERE nodeid = '1416' AND fullpathlist = '{[1][1007][1138][1416]}{[2][2005]}';
-- framework.transmit's messages (TransmitDbAdapter.toJSONObject) also keep the message version, the user model,
-- the extra and business data and the attachments
ALTER TABLE channel.dordenia_message ADD COLUMN IF NOT EXISTS version text;
ALTER TABLE channel.dordenia_message ADD COLUMN IF NOT EXISTS usermodel text;
ALTER TABLE channel.dordenia_message ADD COLUMN IF NOT EXISTS extra text;
ALTER TABLE channel.dordenia_message ADD COLUMN IF NOT EXISTS bizdata text;
ALTER TABLE channel.dordenia_message ADD COLUMN IF NOT EXISTS attachments text;
-- the to-do reminders a new to-do starts with (TimeFlowEditorPanel reads 2005's beforetimelen and aftertimelen, the
-- TimeFlow settings page lists and changes them; codes of the before_timelength dictionary: "0" on time, "-1" none)
INSERT INTO explorer.initfieldvalue (id, nodeid, fieldname, fieldtype, fieldvalue) VALUES
	('2005-beforetimelen', '2005', 'beforetimelen', 'int', '0'),
	('2005-aftertimelen', '2005', 'aftertimelen', 'int', '-1')
ON CONFLICT (id) DO NOTHING;
-- the item template of TimeFlow's to-dos (TimeFlowTypeManager: template 20601), for the to-do folders: the fields the
-- to-do editor and TFBizUtil write and read, the start and end as dates (the general template has none, so they came
-- back from the server as text)
INSERT INTO pips.templatedef (templateid, templatename, nodeidlist, template) VALUES
	('20601', 'todo', '[1138][1416]', '{"mainstruct":{'
	|| '"localtitle":{"type":"string","title":"标题","property":true},"infocat":{"type":"string","title":"类别","readonly":true},'
	|| '"note":{"type":"string","title":"备注"},"procstarttime":{"type":"datetime","title":"开始时间"},'
	|| '"procendtime":{"type":"datetime","title":"结束时间"},"procstarttime_datetimetype":{"type":"int","title":"开始时间类型"},'
	|| '"procendtime_datetimetype":{"type":"int","title":"结束时间类型"},"beforetimelen":{"type":"int","title":"提前提醒"},'
	|| '"aftertimelen":{"type":"int","title":"延后提醒"},"cycle_type":{"type":"string","title":"循环"},'
	|| '"cycle_endtime":{"type":"datetime","title":"循环截止"},"cycle_unit":{"type":"int","title":"循环单位"},'
	|| '"cycle_frequency":{"type":"int","title":"循环频率"},"destpersonname":{"type":"string","title":"参与人"},'
	|| '"createdtime":{"type":"datetime","title":"创建时间","readonly":true},'
	|| '"updatedtime":{"type":"datetime","title":"更新时间","readonly":true},"dformat":{"type":"string","title":"格式","readonly":true},'
	|| '"dsize":{"type":"long","title":"大小","readonly":true}},'
	|| '"property":{"infocat":{"type":"string","path":"infocat"},"localtitle":{"type":"string","path":"mainstruct.localtitle"},'
	|| '"createdtime":{"type":"datetime","path":"mainstruct.createdtime"},"updatedtime":{"type":"datetime","path":"mainstruct.updatedtime"}},'
	|| '"enable":"{}","relationtypes":"USERDEFINE;MASTERSLAVE;SAMESOURCE;CONTENTMATCH;LOGICAL;ANNOTATIONMATCH"}')
ON CONFLICT (templateid) DO NOTHING;
-- the to-do folders take the to-do template, not the general one
UPDATE pips.templatedef SET nodeidlist = replace(nodeidlist, '[1138][1416]', '') WHERE templateid = '10000';
-- a to-do holds a file in the formats a general item may have (its dsize enables one; a copy of a to-do without a file
-- gets a blank one of the first format, OISEditorTool.createDefaultUnstruData, which had none)
UPDATE pips.templatedef SET template = replace(template, '"dformat":{"type":"string","title":"格式","readonly":true}',
	'"dformat":{"type":"string","title":"格式","readonly":true,"validation":"in(html:htmlx/html/htm/txt,word:doc/docx/wps,'
	|| 'excel:xls/xlsx/et,ppt:ppt/pptx/dps,pdf:pdf/xps/cbz,image:jpg/jpeg/png/gif/bmp,audio:mp3/wav/wma/mid,'
	|| 'video:mp4/avi/wmv/mpg/mpeg/mov,compress:zip/rar,cymind:cymind/xmind)"}') WHERE templateid = '20601';
-- the explorer's template entity (JDataConverter.toPipStrucTemplates) reads sno, templateid, condition and comment
ALTER TABLE pips.basetemplate ADD COLUMN IF NOT EXISTS sno serial, ADD COLUMN IF NOT EXISTS templateid varchar(64),
	ADD COLUMN IF NOT EXISTS condition text, ADD COLUMN IF NOT EXISTS comment text;
UPDATE pips.basetemplate SET templateid = templatename WHERE templateid IS NULL;
-- TimeFlow's memorial and notice folders (TfExplorerProcessor.getMemorialList lists 2003's groups of
-- TimeFlowConstants.COMMEMORATE_ORDER whose name holds TimeFlow_Memorial, getNotifyList 2015's groups, each by its
-- first folder): 1045 with its folder 1316 (TimeFlowCyChnlUtils; the folder's category path names 1045, which
-- TimeFlowUtil.checkMemorialType looks for in a card's infocat), a notice group 1142 with its folder 1418 (under
-- 1142 alone: getNotifyList takes every child of 2015 as a group); 1330 the
-- report's save folder (ReportFrame.getOtherRecommandPath)
INSERT INTO pips.sensestru (nodeid, nodename, dispname, rootid, parentidlist, fullpathlist, height, sno) VALUES
	('1045', '纪念日', '纪念日', '1', '[1007][2003]', '{[1][1007][1045]}{[2][2003][1045]}', 3, 3),
	('1316', '纪念日', '纪念日', '1', '[1045][2003]', '{[1][1007][1045][1316]}{[2][2003][1045]}', 4, 1),
	('1142', '通知', '通知', '1', '[1007][2015]', '{[1][1007][1142]}{[2][2015][1142]}', 3, 4),
	('1418', '通知通告', '通知通告', '1', '[1142]', '{[1][1007][1142][1418]}{[2][2015][1142]}', 4, 1),
	('1330', '工作报告', '工作报告', '1', '[1139][2000]', '{[1][1007][1139][1330]}{[2][2000]}', 4, 2)
ON CONFLICT (nodeid) DO NOTHING;
UPDATE pips.templatedef SET nodeidlist = nodeidlist || '[1330]'
	WHERE templateid = '10000' AND nodeidlist NOT LIKE '%[1330]%';
-- a ring under a category opens the 生活 list its level-3 path names (ExplorerModel.setPath), on the list's first tab:
-- 1139 hangs under 2001 as 1138 does under 2005, and 1417 and 1330 open 1139's list (邮件信息, 工作报告)
UPDATE pips.sensestru SET parentidlist = '[1007][2001]', fullpathlist = '{[1][1007][1139]}{[2][2001][1139]}'
	WHERE nodeid = '1139' AND parentidlist = '[1007]';
UPDATE pips.sensestru SET fullpathlist = '{[1][1007][1139][1417]}{[2][2001][1139]}'
	WHERE nodeid = '1417' AND fullpathlist = '{[1][1007][1139][1417]}{[2][2001]}';
UPDATE pips.sensestru SET fullpathlist = '{[1][1007][1139][1330]}{[2][2000][1139]}'
	WHERE nodeid = '1330' AND fullpathlist = '{[1][1007][1139][1330]}{[2][2000]}';
-- the notices' item template, for the notice folders (TimeFlowExplorerListener1 takes 2015's items by the valid rule:
-- TFBizUtil.generateServiceData, type 8, reads effecttime and expiretime, TimeFlowBusiness1.addValidInfo makes a card of
-- each; the general template has neither, so a notice made no card); a notice is written in the html editor
INSERT INTO pips.templatedef (templateid, templatename, nodeidlist, template) VALUES
	('21601', 'notice', '[1142][1418]', '{"mainstruct":{'
	|| '"localtitle":{"type":"string","title":"标题","property":true},"infocat":{"type":"string","title":"类别","readonly":true},'
	|| '"note":{"type":"string","title":"备注"},"effecttime":{"type":"datetime","title":"生效时间"},'
	|| '"expiretime":{"type":"datetime","title":"失效时间"},"beforetimelen":{"type":"int","title":"提前提醒"},'
	|| '"aftertimelen":{"type":"int","title":"延后提醒"},'
	|| '"createdtime":{"type":"datetime","title":"创建时间","readonly":true},'
	|| '"updatedtime":{"type":"datetime","title":"更新时间","readonly":true},'
	|| '"dformat":{"type":"string","title":"格式","readonly":true,"validation":"in(html:htmlx/html/htm/txt)"},'
	|| '"dsize":{"type":"long","title":"大小","readonly":true}},'
	|| '"property":{"infocat":{"type":"string","path":"infocat"},"localtitle":{"type":"string","path":"mainstruct.localtitle"},'
	|| '"dformat":{"type":"string","path":"mainstruct.dformat"},"dsize":{"type":"long","path":"mainstruct.dsize"},'
	|| '"createdtime":{"type":"datetime","path":"mainstruct.createdtime"},"updatedtime":{"type":"datetime","path":"mainstruct.updatedtime"}},'
	|| '"enable":"{}","relationtypes":"USERDEFINE;MASTERSLAVE;SAMESOURCE;CONTENTMATCH;LOGICAL;ANNOTATIONMATCH"}')
ON CONFLICT (templateid) DO NOTHING;
UPDATE pips.templatedef SET nodeidlist = replace(nodeidlist, '[1142][1418]', '') WHERE templateid = '10000';
-- the memorials' item template (TimeFlowTypeManager: 20401): the memorial day as a date (TimeFlowBusUtils.getEnableTypes)
INSERT INTO pips.templatedef (templateid, templatename, nodeidlist, template) VALUES
	('20401', 'memorial', '[1045][1316]', '{"mainstruct":{'
	|| '"localtitle":{"type":"string","title":"标题","property":true},"infocat":{"type":"string","title":"类别","readonly":true},'
	|| '"note":{"type":"string","title":"备注"},"labeltime":{"type":"datetime","title":"时间"},"commemortime":{"type":"datetime","title":"纪念日"},'
	|| '"commemortime_datetimetype":{"type":"int","title":"纪念日类型"},"beforetimelen":{"type":"int","title":"提前提醒"},'
	|| '"aftertimelen":{"type":"int","title":"延后提醒"},"cycle_type":{"type":"string","title":"循环"},'
	|| '"cycle_endtime":{"type":"datetime","title":"循环截止"},"cycle_unit":{"type":"int","title":"循环单位"},'
	|| '"cycle_frequency":{"type":"int","title":"循环频率"},'
	|| '"createdtime":{"type":"datetime","title":"创建时间","readonly":true},'
	|| '"updatedtime":{"type":"datetime","title":"更新时间","readonly":true}},'
	|| '"property":{"infocat":{"type":"string","path":"infocat"},"localtitle":{"type":"string","path":"mainstruct.localtitle"},'
	|| '"createdtime":{"type":"datetime","path":"mainstruct.createdtime"},"updatedtime":{"type":"datetime","path":"mainstruct.updatedtime"}},'
	|| '"enable":"{}","relationtypes":"USERDEFINE;MASTERSLAVE;SAMESOURCE;CONTENTMATCH;LOGICAL;ANNOTATIONMATCH"}')
ON CONFLICT (templateid) DO NOTHING;
-- the cycle's unit and frequency are numbers, as the editors write them and TFBizUtil casts them (read back as text, a
-- memorial's update failed), also in the account databases made before
UPDATE pips.templatedef SET template = replace(replace(template, '"cycle_unit":{"type":"string"', '"cycle_unit":{"type":"int"'),
	'"cycle_frequency":{"type":"string"', '"cycle_frequency":{"type":"int"') WHERE templateid IN ('20401', '20601');
-- a memorial's time (labeltime, which a download sets and the upload sends as a date) is a date, also in the account
-- databases made before (read back as text, an edited memorial's upload failed)
UPDATE pips.templatedef SET template = replace(template, '"note":{"type":"string","title":"备注"},"commemortime"',
	'"note":{"type":"string","title":"备注"},"labeltime":{"type":"datetime","title":"时间"},"commemortime"')
	WHERE templateid = '20401' AND template NOT LIKE '%"labeltime"%';
-- the CSV import's folder 1414 takes the contact template (without one the import editor opened layout/pips/null.xml)
UPDATE pips.templatedef SET nodeidlist = nodeidlist || '[1414]' WHERE templateid = '10136' AND nodeidlist NOT LIKE '%[1414]%';
-- a contact's phone, email and address hold work and family/personal parts, as the CSV import (TransContactToIs) fills
-- them and ContactsInfoConverter reads them
UPDATE pips.templatedef SET template = replace(replace(replace(template,
	'"telephoneno":{"type":"string","title":"电话"}', '"telephoneno":{"type":"object","title":"电话","properties":{'
	|| '"work":{"type":"string","title":"工作电话"},"family":{"type":"string","title":"家庭电话"}}}'),
	'"emailbox":{"type":"string","title":"邮箱"}', '"emailbox":{"type":"object","title":"邮箱","properties":{'
	|| '"work":{"type":"string","title":"工作邮箱"},"personal":{"type":"string","title":"个人邮箱"}}}'),
	'"physiaddress":{"type":"string","title":"地址"}', '"physiaddress":{"type":"object","title":"地址","properties":{'
	|| '"work":{"type":"string","title":"工作地址"},"family":{"type":"string","title":"家庭地址"}}}') WHERE templateid = '10136';
-- and the contact's first interaction record, which the record editor puts there as {relInfoid} (RecordEditorController,
-- OInitialRecordEditor)
UPDATE pips.templatedef SET template = replace(template, '"url":{"type":"string","title":"网址"}', '"url":{"type":"string","title":"网址"},'
	|| '"firstsocialrecord":{"type":"object","title":"初次交往","properties":{"relInfoid":{"type":"string","title":"记录"}}}')
	WHERE templateid = '10136' AND template NOT LIKE '%firstsocialrecord%';
-- 1379 the folder of the interaction records (SocialRecordManager, contacts' record editor: a cloud share or a mail
-- made its record there, and failed while the folder was missing)
INSERT INTO pips.sensestru (nodeid, nodename, dispname, rootid, parentidlist, fullpathlist, height, sno) VALUES
	('1379', '交往记录', '交往记录', '1', '[1061][2011]', '{[1][1002][1061][1379]}{[2][2011]}', 4, 3)
ON CONFLICT (nodeid) DO NOTHING;
UPDATE pips.templatedef SET nodeidlist = nodeidlist || '[1379]' WHERE templateid = '10000' AND nodeidlist NOT LIKE '%[1379]%';
-- the times of contacts and vCards are kept as text, as pips.infopiece keeps its own (createdate, modifydate) and the
-- contacts' converter writes them: the 3.0.6 data repair (WrongDataHandler.handleWrongData306) copies an item's
-- createdate/modifydate into contacts.vcard and contacts.contact, which a timestamp column refused
ALTER TABLE contacts.vcard ALTER COLUMN createtime TYPE varchar(32), ALTER COLUMN updatetime TYPE varchar(32);
ALTER TABLE contacts.contact ALTER COLUMN createtime TYPE varchar(32), ALTER COLUMN updatetime TYPE varchar(32);
-- its items are social records by their category [1101] (PercNodeHelper.isSocialRecordNode; a person's records are read
-- from the items whose path holds [1101], PersonObjectQueryAccess.queryAllSocialRecords); its first category path is
-- the one its ring under 2011 opens (PercNodeHelper.getChildPath, ExplorerModel.setPath opens a category's level-3
-- node as its 生活 folder): 1061, hung under 2011 as well, as 1138 is under 2005. The card 1580 opens 1061 under
-- 2002, 1136 and its folders 1137 and 1414 open 1136 (the contact types stay the ones ContactsTypeManager lists)
UPDATE pips.sensestru SET fullpathlist = '{[1][1002][1061][1379]}{[2][2011][1061]}{[2][1101]}' WHERE nodeid = '1379';
UPDATE pips.sensestru SET parentidlist = '[1002][2011]', fullpathlist = '{[1][1002][1061]}{[2][2011][1061]}' WHERE nodeid = '1061';
UPDATE pips.sensestru SET fullpathlist = '{[1][1002][1061][1580]}{[2][2002][1061]}' WHERE nodeid = '1580';
UPDATE pips.sensestru SET fullpathlist = '{[1][1002][1136]}{[2][2002][1136]}' WHERE nodeid = '1136';
UPDATE pips.sensestru SET fullpathlist = '{[1][1002][1136][1137]}{[2][2002][1136]}' WHERE nodeid = '1137';
-- the record template 21509 (the contacts' record editor lays it out with layout/contacts/21509.xml): the fields the
-- record editor, SocialRecordManager and the record list read and write
UPDATE pips.templatedef SET nodeidlist = replace(nodeidlist, '[1379]', '') WHERE templateid = '10000';
INSERT INTO pips.templatedef (templateid, templatename, nodeidlist, template) VALUES
	('21509', 'socialrecord', '[1379]', '{"mainstruct":{'
	|| '"localtitle":{"type":"string","title":"事件","property":true},"eventtype":{"type":"string","title":"事件类型"},'
	|| '"eventtime":{"type":"datetime","title":"时间"},"protagonist":{"type":"string","title":"相关人"},'
	|| '"labeladdress":{"type":"string","title":"地点"},"note":{"type":"string","title":"备注"},'
	|| '"infocat":{"type":"string","title":"类别","readonly":true},"createdtime":{"type":"datetime","title":"创建时间","readonly":true},'
	|| '"updatedtime":{"type":"datetime","title":"更新时间","readonly":true},"version":{"type":"string","title":"版本"},'
	|| '"serialno":{"type":"int","title":"序号"}},'
	|| '"property":{"inhertitle":{"type":"string","path":"inhertitle"},"infocat":{"type":"string","path":"infocat"},'
	|| '"semantic":{"type":"string","path":"semantic"},"timeperiod":{"type":"string","path":"timeperiod"},'
	|| '"localtitle":{"type":"string","path":"mainstruct.localtitle"},'
	|| '"createdtime":{"type":"datetime","path":"mainstruct.createdtime"},"updatedtime":{"type":"datetime","path":"mainstruct.updatedtime"}},'
	|| '"enable":"{}","relationtypes":"USERDEFINE;MASTERSLAVE;SAMESOURCE;CONTENTMATCH;LOGICAL;ANNOTATIONMATCH"}')
ON CONFLICT (templateid) DO NOTHING;
-- a sync record's time is a timestamp: the 4.0.2 upgrade (DataUpgrade4_0_2) moves it on with recordtime + interval '1 sec'
ALTER TABLE explorer.sync_updrecord ALTER COLUMN recordtime TYPE timestamp USING nullif(recordtime::text, '')::timestamp;
-- TimeFlow's lessons (ToolBarController.doNewLesson: 1012 the group, 1583 the lesson folder it warns of when disabled, 1584
-- the timetables' folder whose imglist editor opens; a card is a lesson when its infocat, the category path, holds 1583:
-- TimeFlowUtil.checkLesson; 1583 in the plans' category 2021, which TimeFlowUtil.checkPlan tells lessons from)
INSERT INTO pips.sensestru (nodeid, nodename, dispname, rootid, parentidlist, fullpathlist, height, sno) VALUES
	('1012', '校园', '校园', '1', '[1]', '{[1][1012]}', 2, 12),
	('1583', '课程', '课程', '1', '[1012][2021]', '{[1][1012][1583]}{[2][2021][1583]}', 3, 1),
	('1584', '课程表', '课程表', '1', '[1583]', '{[1][1012][1583][1584]}{[2][2021][1583]}', 4, 1)
ON CONFLICT (nodeid) DO NOTHING;
-- the timetable template (layout/pips/20801.xml): what OISEditorTool.transSchoolTimeTablesTotruct/transLessonsToStruct
-- write and TFBizUtil.fetchLessonTime reads: the term's first day and weeks, the lessons a day, the timetables of
-- lesson times and the lessons with their weeks, weekday and lesson indexes
INSERT INTO pips.templatedef (templateid, templatename, nodeidlist, template) VALUES
	('20801', 'curriculum', '[1012][1583][1584]', '{"mainstruct":{'
	|| '"localtitle":{"type":"string","title":"名称","property":true},"infocat":{"type":"string","title":"类别","readonly":true},'
	|| '"procstarttime":{"type":"datetime","title":"开学日期"},"schoolweeknum":{"type":"int","title":"授课周数"},'
	|| '"maxlessonnum":{"type":"int","title":"每天节数"},"learnperiod":{"type":"string","title":"学制"},'
	|| '"schooltimetable":{"type":"array","title":"作息时间","items":{"type":"object","properties":{'
	|| '"id":{"type":"string"},"timetablename":{"type":"string"},"lessonminutes":{"type":"int"},"samelessonminutes":{"type":"boolean"},'
	|| '"schooltimes":{"type":"array","items":{"type":"object","properties":{"lessonindex":{"type":"int"},'
	|| '"starttime":{"type":"string"},"endtime":{"type":"string"}}}}}}},'
	|| '"lessons":{"type":"array","title":"课程","items":{"type":"object","properties":{"id":{"type":"string"},"localtitle":{"type":"string"},'
	|| '"lessontimes":{"type":"array","items":{"type":"object","properties":{"id":{"type":"string"},"schooltimetableid":{"type":"string"},'
	|| '"lessonweeks":{"type":"string"},"lessonweekindex":{"type":"string"},"lessonindex":{"type":"string"},'
	|| '"beforeremindminutes":{"type":"int"},"labelpersonname":{"type":"string"},"labeladdress":{"type":"string"}}}}}}},'
	|| '"createdtime":{"type":"datetime","title":"创建时间","readonly":true},'
	|| '"updatedtime":{"type":"datetime","title":"更新时间","readonly":true},"dformat":{"type":"string","title":"格式","readonly":true,"validation":"in(imglist:imglist)"},'
	|| '"dsize":{"type":"long","title":"大小","readonly":true}},'
	|| '"property":{"infocat":{"type":"string","path":"infocat"},"localtitle":{"type":"string","path":"mainstruct.localtitle"},'
	|| '"createdtime":{"type":"datetime","path":"mainstruct.createdtime"},"updatedtime":{"type":"datetime","path":"mainstruct.updatedtime"}},'
	|| '"enable":"{}","relationtypes":"USERDEFINE;MASTERSLAVE;SAMESOURCE;CONTENTMATCH;LOGICAL;ANNOTATIONMATCH"}')
ON CONFLICT (templateid) DO NOTHING;
-- the weekdays a lesson is held on (OLessonTimePane.createWeekIndexOptions; TFBizUtil.calculateFirstDate: 1 Monday .. 7 Sunday)
INSERT INTO explorer.datadict (name, "desc", vals) VALUES
	('week_type', '星期', '[{"code":"1","val":"星期一"},{"code":"2","val":"星期二"},{"code":"3","val":"星期三"},{"code":"4","val":"星期四"},'
	|| '{"code":"5","val":"星期五"},{"code":"6","val":"星期六"},{"code":"7","val":"星期日"}]')
ON CONFLICT (name) DO NOTHING;
