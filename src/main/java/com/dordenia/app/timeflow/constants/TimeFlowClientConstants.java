package com.dordenia.app.timeflow.constants;

import com.dordenia.framework.utils.DordeniaDataUtils;

/**
 * TimeFlow client-level constants definition
 * 
 */
public interface TimeFlowClientConstants {

	/**
	 * These command values are plain strings and are told apart only by their text, so each must
	 * stay unique within the TF_CMD_ group.
	 */
	static final String TF_CMD_NEW_TODO = "NEW_TODO";

	static final String TF_CMD_NEW_NOTICE = "NEW_NOTICE";

	static final String TF_CMD_NEW_MEMO = "NEW_MEMO";

	static final String TF_CMD_NEW_MEMORIAL = "NEW_MEMORIAL";

	static final String TF_CMD_NEW_LESSON = "NEW_LESSON";

	static final String TF_CMD_FESTIVALS = "SHOW_FESTIVALS";

	static final String TF_CMD_DATASYNC = "SHOW_DATASYNC";

	static final String TF_CMD_NEWMESSAGE = "SHOW_NEWMESSAGE";

	static final String TF_CMD_CLOUDMESSAGE = "SHOW_CLOUDMESSAGE";

	static final String TF_CMD_REPORT = "REPORT";

	static final String TF_CMD_IMPORT = "IMPORT";

	static final String TF_CMD_SEARCH = "SEARCH_BUTTON";

	static final String TF_CMD_SETTING = "SETTING_BUTTON";

	/**
	 * Extensions are listed lowercase, without dots and separated by commas; "jpeg" and "jpg" are
	 * separate entries, so each spelling to accept needs its own entry.
	 */
	static final String IMAGE_FORMAT = "jpeg,png,jpg,gif,bmp";

	/**
	 * EDIT_ values are string action keys. Keep them distinct, since a duplicate text would make
	 * two actions indistinguishable.
	 */
	static final String EDIT_OPEN = "open";

	/**
	 * The two commu variants below share the "commu" text only as a prefix; they are separate
	 * values, not built from this one.
	 */
	static final String EDIT_COMMU = "commu";//异地协作

	static final String EDIT_COMMU_CREATE = "commu_create";//创建异地协作

	static final String EDIT_COMMU_CHECK = "commu_check";//查看异地协作

	static final String EDIT_DELETE = "delete";

	static final String EDIT_DELETE_ONE = "deleteOne";

	static final String EDIT_DELETE_ONEANDAFTER = "deleteOneAndAfter";

	static final String EDIT_DELETE_COMPLETED = "deleteCompleted";

	static final String EDIT_DELETE_ALL = "deleteAll";

	static final String EDIT_MODIFY_ONE = "modifyOne";

	static final String EDIT_MODIFY_ONEANDAFTER = "modifyOneAndAfter";

	static final String EDIT_MODIFY_ALL = "modifyAll";

	static final String EDIT_COPY = "copy";

	static final String EDIT_COPY_ONE = "copyOne";

	static final String EDIT_COPY_ALL = "copyAll";

	static final String EDIT_POSTPONE = "postpone";

	static final String EDIT_POSTPONE_ONECREATE = "postponeOneCreate";

	static final String EDIT_POSTPONE_ONEUPDATE = "postponeOneUpdate";

	static final String EDIT_SHARE = "share";

	static final String EDIT_COMPLETED = "completed";

	static final String EDIT_UNCOMPLETED = "uncompleted";

	static final String EDIT_COLOR = "color";

	static final String EDIT_ANCHOR = "anchor";

	static final String EDIT_TALK = "talk";

	static final String EDIT_UNTREATED_TODO = "untreated_todo";

	static final String EDIT_UNTREATED_TOSET = "untreated_toset";

	static final String EDIT_BATCH_SHARE = "batchshare";

	static final String EDIT_BATCH_DELETE = "batchdelete";

	static final String EDIT_BATCH_DELETE_WITH_ONE = "batchdeletewithone";

	static final String EDIT_BATCH_DELETE_ONE = "batchdeleteone";

	static final String EDIT_NONE = "none";

	static final String EDIT_SELECT = "select";



	/**
	 * todo dataType
	 */
	static final String TODO_TYPE = "2005";

	/**
	 * memorial dataType
	 */
	static final String COMMEMORATE_TYPE = "2003";

	/**
	 * notice dataType
	 */
	static final String NOTICE_TYPE = "2015";

	/**
	 * frameType marked
	 */
	static final int MARKED_FRAME = 0;

	/**
	 * frameType future
	 */
	static final int FUTURE_FRAME = 1;

	static final int MOUSE_MOVE_IN = 26;

	static final int MOUSE_MOVE_OUT = 27;

	/**
	 * Built once when the interface is initialised, from the framework temp directory plus
	 * "timeflow" plus the file separator. It therefore ends with a separator, and file names can
	 * be appended directly.
	 */
	static final String TIMEFLOW_TEMP = DordeniaDataUtils.DIR_DORDENIA_TEMP + "timeflow" + DordeniaDataUtils.FILE_SEPARATOR;

	/**
	 * Marker for notification bizdata type. It indicates that TimeFlow should notify time flow item's begin.
	 */
	static final int BIZTYPE_TODO_START_NOTIFY = 1;

	/**
	 * Marker for notification bizdata type. It indicates that TimeFlow should notify time flow item's end.
	 */
	static final int BIZTYPE_TODO_END_NOTIFY = 2;

	/**
	 * Marker for notification bizdata type. It indicates that TimeFlow should notify notice's valid start.
	 */
	static final int BIZTYPE_VALID_START_NOTIFY = 3;

	/**
	 * Marker for notification bizdata type. It indicates that TimeFlow should notify notice's valid end.
	 */
	static final int BIZTYPE_VALID_END_NOTIFY = 4;

	/**
	 * Marker for notification bizdata type. It indicates that TimeFlow should notify memorials and lessons.
	 */
	static final int BIZTYPE_MEMORIAL_NOTIFY = 5;

	/**
	 * Marker for instant message bizdata type. It indicates that there is a TimeFlow share event from mail's friend.
	 */
	static final int BIZTYPE_MAIL_SHARE = 6;

	/**
	 * Marker for instant message bizdata type. It indicates that there is a TimeFlow share event from cloud's friend.
	 */
	static final int BIZTYPE_CLOUD_SHARE = 7;

	/**
	 * Marker for status message bizdata type. It indicates that the current status sent from cloud server.
	 */
	static final int BIZTYPE_SYNC = 8;

	/**
	 * Marker for new message count data type. It indicates that there is some new marked message.
	 */
	static final int BIZTYPE_NEWMSG = 9;

	/**
	 * Marker for instant message bizdata type. It indicates that there is a invitation of a commu or cancel of a commu.
	 */
	static final int BIZTYPE_COMMU = 10;

	/**
	 * new message info.
	 */
	static final int BIZTYPE_NEWMSG_INFO = 11;

	/**
	 * insurance bizdata type. It indicates that TimeFlow should notify insurance timeflow.
	 */
	static final int BIZTYPE_INSURANCE = 12;

	/**
	 * Marker for instant message bizdata type. It indicates that there is a timeflow receipt.
	 */
	static final int BIZTYPE_RECEIPT = 13;

	/**
	 * Each specific scale value starts with this key followed by an underscore, e.g. "timescale" +
	 * "_week" gives TIMESCALE_WEEK.
	 */
	static final String TIMESCALE = "timescale";

	static final String TIMESCALE_DAY = "timescale_day";

	static final String TIMESCALE_WEEK = "timescale_week";

	static final String TIMESCALE_MONTH = "timescale_month";

	static final String TIMESCALE_YEAR = "timescale_year";

	static final String TIMESCALE_TILE = "timescale_tile";

	static final String FILTER = "filter";

	static final String ReportFormat = "report_format";

	static final String SkipSocialRecord = "skipsocialrecord";

	/**
	 * The skip flag is stored as the text "1" or "0", not as a boolean, so compare it against
	 * these constants with equals.
	 */
	static final String SkipSocialRecord_True = "1";

	static final String SkipSocialRecord_False = "0";

	/**
	 * Sort keys are plain strings. Only these three orders are defined here.
	 */
	static final String SORT_START_ASC = "start_asc";

	static final String SORT_START_DESC = "start_desc";

	static final String SORT_UPDATE_DESC = "update_desc";

}
