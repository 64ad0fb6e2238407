/*
 * Holds the shared constants of the time-flow client: command ids for toolbar and menu actions,
 * edit action keys, data-dictionary codes, frame and mouse ids, the temp directory, notification
 * business types, and time-scale, filter and sort keys. Being an interface, every field is
 * implicitly public static final.
 */
package com.dordenia.app.timeflow.constants;

import com.dordenia.framework.utils.DordeniaDataUtils;

public interface TimeFlowClientConstants {

	/**
	 * These strings are command identifiers; each is compared by its exact text, so changing a
	 * value changes which command it matches.
	 */
	public static final String TF_CMD_NEW_TODO = "NEW_TODO";//New Todo
	
	public static final String TF_CMD_NEW_NOTICE = "NEW_NOTICE";//New Notice
	
	public static final String TF_CMD_NEW_MEMO = "NEW_MEMO";//Memo button
	
	public static final String TF_CMD_NEW_MEMORIAL = "NEW_MEMORIAL";
	
	public static final String TF_CMD_NEW_LESSON = "NEW_LESSON";
	
	public static final String TF_CMD_FESTIVALS = "SHOW_FESTIVALS";//显示节假日

	public static final String TF_CMD_DATASYNC = "SHOW_DATASYNC";//数据同步
	
	public static final String TF_CMD_NEWMESSAGE = "SHOW_NEWMESSAGE";//消息中心
	
	public static final String TF_CMD_CLOUDMESSAGE = "SHOW_CLOUDMESSAGE";//社交中心
	
	public static final String TF_CMD_REPORT = "REPORT";//报告
	
	public static final String TF_CMD_IMPORT = "IMPORT";//导入

	public static final String TF_CMD_SEARCHFIELD = "SEARCH_FIELD";//查询；
	
	public static final String TF_CMD_SEARCH = "SEARCH_BUTTON";//查询部分的Button
	
	public static final String TF_CMD_SETTING = "SETTING_BUTTON";//设置的Button
	
	/**
	 * A comma-separated list of lowercase extensions without dots; both "jpeg" and "jpg" are
	 * listed.
	 */
	public static final String IMAGE_FORMAT = "jpeg,png,jpg,gif,bmp";
	
	/**
	 * These are edit action keys. The One, OneAndAfter and All variants name how far an edit on a
	 * card reaches.
	 */
	public final static String EDIT_OPEN = "open";//打开
	
	public static final String EDIT_DELETE = "delete";
	
	public static final String EDIT_DELETE_ONE = "deleteOne";
	
	public static final String EDIT_DELETE_ONEANDAFTER ="deleteOneAndAfter";

	public static final String EDIT_DELETE_COMPLETED = "deleteCompleted";
	
	public static final String EDIT_DELETE_ALL = "deleteAll";
	
	public static final String EDIT_MODIFY_ONE = "modifyOne";
	
	public static final String EDIT_MODIFY_ONEANDAFTER = "modifyOneAndAfter";
	
	public static final String EDIT_MODIFY_ALL = "modifyAll";
	
	public static final String EDIT_COPY = "copy";
	
	public static final String EDIT_COPY_ONE = "copyOne";
	
	public static final String EDIT_COPY_ALL = "copyAll";
	
	public static final String EDIT_POSTPONE = "postpone";
	
	/**
	 * Postponing has separate keys for creating a new card and for updating the existing one.
	 */
	public static final String EDIT_POSTPONE_ONECREATE = "postponeOneCreate";
	public static final String EDIT_POSTPONE_ONEUPDATE = "postponeOneUpdate";
	
	public final static String EDIT_SHARE = "share";
	
	public final static String EDIT_COMPLETED = "completed";
	public final static String EDIT_UNCOMPLETED = "uncompleted";
	
	
	public final static String EDIT_ANCHOR = "anchor";

	public final static String EDIT_TALK = "talk";
	
	public final static String EDIT_UNTREATED_TODO = "untreated_todo";
	public final static String EDIT_UNTREATED_TOSET = "untreated_toset";
	
	/**
	 * These are the batch variants of share and delete.
	 */
	public final static String EDIT_BATCH_SHARE = "batchshare";
	public final static String EDIT_BATCH_DELETE = "batchdelete";
	public final static String EDIT_BATCH_DELETE_WITH_ONE = "batchdeletewithone";
	public final static String EDIT_BATCH_DELETE_ONE = "batchdeleteone";
	
	public final static String EDIT_NONE = "none";
	
	public final static String EDIT_SELECT = "select";
	
	//DATADICT CODE
	public final static String TODO_TYPE = "2005";
	
	/**
	 * These codes are compared as strings against data-dictionary entries, not as numbers.
	 */
	public final static String COMMEMORATE_TYPE = "2003";
	
	public final static String NOTICE_TYPE = "2015";
	
	/**
	 * Frame index constants, 0 and 1.
	 */
	public static final int MARKED_FRAME = 0;
	public static final int FUTURE_FRAME = 1;
	
	/**
	 * Event ids for the pointer entering and leaving.
	 */
	public static final int MOUSE_MOVE_IN = 26;
	public static final int MOUSE_MOVE_OUT = 27;
	
	/**
	 * Built once when the interface is initialized. The trailing separator lets file names be
	 * appended directly.
	 */
	public static final String TIMEFLOW_TEMP = DordeniaDataUtils.DIR_DORDENIA_TEMP+"timeflow"+ DordeniaDataUtils.FILE_SEPARATOR;
	
	/**
	 * These are the business types of notifications; the trailing comments name each one.
	 */
	public static final int BIZTYPE_TODO_START_NOTIFY = 1;//待办开始
	public static final int BIZTYPE_TODO_END_NOTIFY = 2;	//待办结束
	public static final int BIZTYPE_VALID_START_NOTIFY = 3;//纪念日有效期开始
	public static final int BIZTYPE_VALID_END_NOTIFY = 4;//纪念有效期结束
	public static final int BIZTYPE_MEMORIAL_NOTIFY = 5;//纪念日
	public static final int BIZTYPE_MAIL_SHARE = 6;//邮箱分享
	public static final int BIZTYPE_CLOUD_SHARE = 7;//云分享
	public static final int BIZTYPE_SYNC = 8;//同步
	public static final int BIZTYPE_NEWMSG = 9;//新消息提示
	public static final int BIZTYPE_COMMU = 10;//社交云
	public static final int BIZTYPE_NEWMSG_INFO = 11;//新消息提示(指针分享)
	
	//TIME SCALE
	public static final String TIMESCALE = "timescale";
	/**
	 * Keys for the day, week, month, year and tile time scales, next to the filter, report format
	 * and sort option keys.
	 */
	public static final String TIMESCALE_DAY =  "timescale_day";
	public static final String TIMESCALE_WEEK =  "timescale_week";
	public static final String TIMESCALE_MONTH = "timescale_month";
	public static final String TIMESCALE_YEAR = "timescale_year";
	public static final String TIMESCALE_TILE = "timescale_tile";
	public static final String FILTER = "filter";
	public static final String ReportFormat = "report_format";
	public static final String SORT_START_ASC = "start_asc";
	public static final String SORT_START_DESC = "start_desc";
	public static final String SORT_UPDATE_DESC = "update_desc";
	
}
