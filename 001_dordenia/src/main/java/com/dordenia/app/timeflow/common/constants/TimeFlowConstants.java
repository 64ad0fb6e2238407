package com.dordenia.app.timeflow.common.constants;

/**
 * Shared codes for stored collections, record fields and UI commands. Each group has its own small
 * numbering. Operations ADD, UPD and DEL are 1 to 3. Datatype strings run "0" to "3", and each
 * one's numeric value equals the int type code of the same kind, so MEMORIAL_DATATYPE "1" pairs
 * with TFIS_TYPE_COMMEMORATE 0x01. Priority counts downward: "0" is high and "2" is low, so an
 * ascending string sort puts high first. Status "1" is finished and "0" is unfinished. Data sync
 * codes are "1", "6" and "7", which are not consecutive, so they cannot be treated as a range. The
 * String codes must be compared with equals, since == matches only the same instance.
 */
public class TimeFlowConstants {
	/** the app id of this app. */
	public static final String APP_ID = "YOUR_APP_ID";
	/** the jwins point. */
	public static final String FRAME_CLASS = "TimeFlowFrame";
	/** the channel for recieve notification message */
	public static final String CLOUD_CHANNEL = "timeflow";

	/** the dbname of DM. */
	public static final String DBNAME = "user";
	/** timeflow record collection. */
	public static final String DB_COLLECTIONS_TIEMFLOWIS = "timeflow_timecard";
	/** pipsobject collection. */
	public static final String DB_COLLECTIONS_PIPSOBJ = "timeflow_pipsobject";
	/** notify record collection. */
	public static final String DB_COLLECTIONS_NOTIFYRECORD = "timeflow_notifyrecord";
	/** timeflow relation collection. */
	public static final String DB_COLLECTIONS_RELATION = "timeflow_timecardrelation";
	/** ADD data operate. */
	public static final int ADD_OPERATE = 1;
	/** UPD data operate. */
	public static final int UPD_OPERATE = 2;
	/** DEL data operate. */
	public static final int DEL_OPERATE = 3;

	/** timecard datatype - NULL. */
	public static final String NULL_DATATYPE = "0";
	/** timecard datatype - memorial. */
	public static final String MEMORIAL_DATATYPE = "1";
	/** timecard datatype - valid. */
	public static final String VALID_DATATYPE = "2";
	/** timecard datatype - process. */
	public static final String PROCESS_DATATYPE = "3";

	/** priority - high. */
	public static final String PRIORITY_HIGH = "0";
	/** priority - middle. */
	public static final String PRIORITY_MIDDLE = "1";
	/** priority - low. */
	public static final String PRIORITY_LOW = "2";

	/** todo state - finished. */
	public static final String STATUS_FINISHED = "1";
	/** todo state - unfinished. */
	public static final String STATUS_UNFINISHED = "0";

	/** data sync type: timecard. */
	public static final String DATASYNC_TIMECARD = "1";
	/** data sync type: uer record. */
	public static final String DATASYNC_USERECORD = "6";
	/** data sync type: share record. */
	public static final String DATASYNC_SHARERECORD = "7";

	/** the change calendar view cmd. */
	public static final String TF_CMD_CHANGE_CALENDAR_VIEW = "CHANGE_CALENDAR_VIEW";
	/** the change percept view cmd. */
	public static final String TF_CMD_CHANGE_PERCEPT_VIEW = "CHANGE_PERCEPT_VIEW";
	/** the new todo cmd. */
	public static final String TF_CMD_NEW_TODO = "NEW_TODO";
	/** the new notice cmd. */
	public static final String TF_CMD_NEW_NOTICE = "NEW_NOTICE";
	/** the new memo cmd. */
	public static final String TF_CMD_NEW_MEMO = "NEW_MEMO";
	/** the new memorial cmd. */
	public static final String TF_CMD_NEW_MEMORIAL = "NEW_MEMORIAL";
	/** the show festivals cmd. */
	public static final String TF_CMD_FESTIVALS = "SHOW_FESTIVALS";
	/** the show datasync cmd. */
	public static final String TF_CMD_DATASYNC = "SHOW_DATASYNC";
	/** the show newmessage cmd. */
	public static final String TF_CMD_NEWMESSAGE = "SHOW_NEWMESSAGE";
	/** the show cloud message cmd. */
	public static final String TF_CMD_CLOUDMESSAGE = "SHOW_CLOUDMESSAGE";
	/** the report cmd. */
	public static final String TF_CMD_REPORT = "NEW_REPORT";
	/** the setting button cmd. */
	public static final String TF_SETTING_BUTTON = "SETTING_BUTTON";
	/** the delete is confirmed cmd. */
	public static final String TF_CMD_DELETE_CALENDAR_CONFIRM = "DELETE_CONFIRM";
	/** the delete cmd. */
	public static final String TF_CMD_DELETE_CALENDAR = "DELETE";
	/** the change complete state cmd. */
	public static final String TF_CMD_CHANGE_STATE = "CHANGE_STATE";
	/** the edit cmd. */
	public static final String TF_CMD_EDIT_CALENDAR = "EDIT_CALENDAR";
	/** the search calendar cmd. */
	public static final String TF_CMD_SEARCH = "SEARCH";
	/** the save quick calendar cmd. */
	public static final String TF_CMD_SAVE_QUICK_CALENDAR = "SAVE_QUICK_CALENDAR";

	/** timecard type - other. */
	public static final int TFIS_TYPE_OTHER = 0x00;
	/** timecard type - memorial. */
	public static final int TFIS_TYPE_COMMEMORATE = 0x01;
	/** timecard type - valid. */
	public static final int TFIS_TYPE_VALID = 0x02;
	/** timecard type - process. */
	public static final int TFIS_TYPE_PROCESSES = 0x03;

}
