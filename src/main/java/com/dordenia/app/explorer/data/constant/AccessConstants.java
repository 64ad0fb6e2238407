/*
 * Holds ability identifiers as nine-digit string constants, grouped by their leading digits: two
 * 002 codes, one 003 code and the 004 codes, where the six 004002 entries run in sequence from
 * 004002001 to 004002006.
 */
package com.dordenia.app.explorer.data.constant;

public interface AccessConstants {

	public static final String ABILITY_ID_INFO_ADDFILE = "002006001";
	public static final String ABILITY_ID_TODO_ADD_SUMMARY = "002002006";

	public static final String ABILITY_RECYCLEBIN_DEFAULT = "003001001";

	public static final String ABILITY_ID_SHARE_INFO = "004001001";//分享
	public static final String ABILITY_ID_COMMU_DOWNLOAD_INFO = "004002001";//下载
	public static final String ABILITY_ID_COMMU_UPLOAD_INFO_FILESIZE = "004002002";//创建（每个文件）（件）
	public static final String ABILITY_ID_COMMU_UPLOAD_INFO_COUNT = "004002003";//创建（每批文件）（件）
	public static final String ABILITY_ID_COMMU_CREATE_ROOM_COUNT = "004002004";//创建群组（个）
	public static final String ABILITY_ID_COMMU_PAUSE_RECOVER_ROOM = "004002005";//暂停/恢复群组（个）
	public static final String ABILITY_ID_COMMU_DISBAND_ROOM = "004002006";//解散群组（个）

	/**
	 * The only code in the 004003 group; it is a String, so its leading zeros are part of the
	 * value and an integer form would lose them.
	 */
	public static final String ABILITY_ID_PERCNODE_1034 ="004003001";
}
