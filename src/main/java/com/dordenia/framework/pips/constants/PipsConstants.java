package com.dordenia.framework.pips.constants;

import java.io.File;

public interface PipsConstants {
	public static final String HOST = "127.0.0.1";
	public static final int PORT = 3999;
	public static final String PROTOCOL = "http";
	public static final String CONTENT_CHARSET = "UTF-8";
	public static final int TIMEOUT=30000;
	public static final int NO_TIMEOUT=0;
	public static final int MAX_CONNECTION=30;
	
	/**
	 * The seven method codes are distinct values 0 to 6, so a new code needs an unused value.
	 */
	public static final int METHOD_GET = 0;
	public static final int METHOD_POST = 1;
	public static final int METHOD_PUT = 2;
	public static final int METHOD_DELETE = 3;
	public static final int METHOD_POST_BIGBIN = 4;
	public static final int METHOD_GET_BIGBIN = 5;
	public static final int METHOD_DELETE_BIGBIN = 6;
	
	public static final int ACCOUNT_STATUS_DISABLE=0;
	public static final int ACCOUNT_STATUS_NORMAL=1;
	/**
	 * Role values are 0 and 2, not consecutive, so compare against the constants rather than by
	 * order.
	 */
	public static final int USER_ROLE_ORDINARY=0;
	public static final int USER_ROLE_ADMIN=2;
	public static final String USER_ADMIN_NAME="nm";
	public static final String USER_ADMIN_PASSWORD="123456";
	public static final String USER_DEFAULT_NAME="default";
	public static final String USER_DEFAULT_PASSWORD="123456";
	public static final String USER_DEFAULT_PASSWORD_ENCRYPT="7c574dfaad1858aa77c6664a7b522621cba20603";

	public static final String MSGCENTER_SOURCE="PipsUserManage";
	public static final String MSGCENTER_COMMAND_UPDATE_USERINFO="update_userinfo";
	
	
	public static final String DIR_PIPS_NAME="pips";
	public static final String FILE_PIPS_CYSERVER_NAME="cyserver.exe";
	/**
	 * File.separator makes this path platform-specific: "pips\cyserver.exe" on Windows,
	 * "pips/cyserver.exe" elsewhere.
	 */
	public static final String FILE_PIPS_CYSERVER=DIR_PIPS_NAME+File.separator+FILE_PIPS_CYSERVER_NAME;
	public static final String FILE_PIPS_STARTCYSERVER_NAME="startcyserver.bat";
	
}
