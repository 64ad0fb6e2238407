-- System database ci_sys: the local accounts, kept by the local PIPS server
-- (PipsUserManager: /userlist, /auth, /user/..., update cydowuser set status=...; DataStoreUtil health check).
-- Dates are written by the program as 'yyyy-MM-dd HH:mm:ss' text.
CREATE TABLE IF NOT EXISTS public.cydowuser (
	userid            varchar(64) PRIMARY KEY,
	username          varchar(128) NOT NULL UNIQUE,
	userpass          varchar(128) NOT NULL,
	status            integer NOT NULL DEFAULT 1,
	userrole          integer NOT NULL DEFAULT 0,
	regdate           varchar(32),
	fullname          varchar(256),
	globaluid         varchar(64),
	mailadd           varchar(256),
	mobileno          varchar(64),
	lastlogindeviceid varchar(64),
	otherinfo         text
);
