/*
 * Central store of fixed values with no behaviour: application and frame identifiers, storage
 * database and collection names, operation codes, string codes for data type, priority, status,
 * sync kind, data source and calendar kind, command names, and two string arrays. Every member is
 * a public static final field, so other classes read them directly and no instance is needed.
 */
package com.dordenia.app.timeflow.common.constants;

public class TimeFlowConstants {

    public static final String APP_ID = "YOUR_APP_ID";
    public static final String APP_NAME = "OriTimeFlow";
    public static final String FRAME_CLASS = "TimeFlowFrame";

    public static final String CLOUD_CHANNEL = "timeflow";
    public static final String TRANSCODE = "1";

    public static final String DBNAME = "user";
    public static final String DB_COLLECTIONS_TIEMFLOWIS = "timeflow_timecard";
    public static final String DB_COLLECTIONS_PIPSOBJ = "timeflow_pipsobject";
    public static final String DB_COLLECTIONS_NOTIFYRECORD = "timeflow_notifyrecord";
    public static final String DB_COLLECTIONS_RELATION = "timeflow_timecardrelation";
    public static final String DB_COLLECTIONS_CYCLERECORD = "timeflow_cyclerecord";

    /**
     * Written in hex, these are 1, 2 and 3 for add, update and delete, while NULL_OPERATE is
     * 0x064, which is 100, well apart from the other three.
     */
    public static final int ADD_OPERATE = 0x001;
    public static final int UPD_OPERATE = 0x002;
    public static final int DEL_OPERATE = 0x003;
    public static final int NULL_OPERATE = 0x064;

    /**
     * Data type codes are strings, while the matching TFIS_TYPE values below are ints with the
     * same numbers, so comparing the two needs a conversion, e.g. String.valueOf(TFIS_TYPE_VALID)
     * equals VALID_DATATYPE ("2").
     */
    public static final String NULL_DATATYPE = "0";
    public static final String MEMORIAL_DATATYPE = "1";
    public static final String VALID_DATATYPE = "2";
    public static final String PROCESS_DATATYPE = "3";

    /**
     * Higher priority has the smaller code, so an ascending String sort of "0", "1", "2" puts high
     * priority first.
     */
    public static final String PRIORITY_HIGH = "0";
    public static final String PRIORITY_MIDDLE = "1";
    public static final String PRIORITY_LOW = "2";

    public static final String STATUS_FINISHED = "1";
    public static final String STATUS_UNFINISHED = "0";

    // 同步数据类型
    public static final String DATASYNC_TIMECARD = "1";
    /**
     * Sync kinds are matched as strings; the codes 1, 6 and 7 are not contiguous.
     */
    public static final String DATASYNC_USERECORD = "6";
    public static final String DATASYNC_SHARERECORD = "7";

    // TimeFlow的相关命令
    public static final String TF_CMD_CHANGE_CALENDAR_VIEW = "CHANGE_CALENDAR_VIEW";
    /**
     * Some values differ from their constant names, e.g. TF_CMD_FESTIVALS is "SHOW_FESTIVALS", so
     * matching must use the value.
     */
    public static final String TF_CMD_CHANGE_PERCEPT_VIEW = "CHANGE_PERCEPT_VIEW";
    public static final String TF_CMD_NEW_TODO = "NEW_TODO";
    public static final String TF_CMD_NEW_NOTICE = "NEW_NOTICE";
    public static final String TF_CMD_NEW_MEMO = "NEW_MEMO";
    public static final String TF_CMD_NEW_MEMORIAL = "NEW_MEMORIAL";
    public static final String TF_CMD_FESTIVALS = "SHOW_FESTIVALS";
    public static final String TF_CMD_DATASYNC = "SHOW_DATASYNC";
    public static final String TF_CMD_NEWMESSAGE = "SHOW_NEWMESSAGE";
    public static final String TF_CMD_CLOUDMESSAGE = "SHOW_CLOUDMESSAGE";
    public static final String TF_CMD_REPORT = "NEW_REPORT";
    public static final String TF_SETTING_BUTTON = "SETTING_BUTTON";
    public static final String TF_CMD_DELETE_CALENDAR_CONFIRM = "DELETE_CONFIRM";
    public static final String TF_CMD_DELETE_CALENDAR = "DELETE";
    public static final String TF_CMD_CHANGE_STATE = "CHANGE_STATE";
    public static final String TF_CMD_EDIT_CALENDAR = "EDIT_CALENDAR";
    public static final String TF_CMD_SEARCH = "SEARCH";
    public static final String TF_CMD_SAVE_QUICK_CALENDAR = "SAVE_QUICK_CALENDAR";

    // TimeFlowIs的类型
    public static final int TFIS_TYPE_OTHER = 0;
    public static final int TFIS_TYPE_COMMEMORATE = 1;
    public static final int TFIS_TYPE_VALID = 2;
    public static final int TFIS_TYPE_PROCESSES = 3;

    // 数据来源
    public static final String TF_DATASOURCE_INSIDE = "0";
    public static final String TF_DATASOURCE_OUTSIDE = "1";

    // 日历类型
    public static final String CALENDAR_SOLAR = "0";
    /**
     * Solar is "0" and lunar is "1", stored as strings like the other codes.
     */
    public static final String CALENDAR_LUNAR = "1";

    // 待办事项口令
    public static final String TODO_ORDER[] = {"1046","1069","1174","1229","1258","1020","1099","1164","1148","1203","1256","1138"};

    // 纪念日口令
    public static final String COMMEMORATE_ORDER[] = {"1045","1068","1173","1228","1202","1019","1146","1163","1095","1261"};
}
