package com.dordenia.app.timeflow.common.constants;

/**
 * 
 * 时间流常量 
 * 
 */
public class TimeFlowConstants {
	
	/**
	 * 应用id
	 */
	public static final String APP_ID = "YOUR_APP_ID";
	
	/**
	 * 应用名称
	 */
	public static final String APP_NAME = "OriTimeFlow";
	
	/**
	 * 应用Frame
	 */
	public static final String FRAME_CLASS = "TimeFlowFrame";
	
	/**
	 * 云消息通道
	 */
	public static final String CLOUD_CHANNEL = "timeflow";
	
	/**
	 * 转码规则
	 */
	public static final String TRANSCODE = "1";
	
	/**
	 * 业务数据库名
	 */
	public static final String DBNAME = "user";

	/**
	 * 时间卡片数据
	 */
	public static final String DB_COLLECTIONS_TIEMFLOWIS = "timeflow_timecard";

	/**
	 * 时间流实体数据
	 */
	public static final String DB_COLLECTIONS_PIPSOBJ = "timeflow_pipsobject";
	
	/**
	 * 消息提醒规则
	 */
	public static final String DB_COLLECTIONS_NOTIFYRECORD = "timeflow_notifyrecord";
	
	/**
	 * 时间卡片关联关系
	 */
	public static final String DB_COLLECTIONS_RELATION = "timeflow_timecardrelation";
	
	/**
	 * 循环错误信息记录数据
	 */
	public static final String DB_COLLECTIONS_CYCLERECORD = "timeflow_cyclerecord";
	
	/**
	 * 添加时间卡片历史记录表
	 */
	public static final String DB_COLLECTIONS_HISTORYRECORD = "timeflow_historyrecord";
	
	/**
	 * 操作标识（1:新增 2:修改 3:删除 100:不做任何操作）
	 */
	public static final int ADD_OPERATE = 1;//新增
	public static final int UPD_OPERATE = 2;//修改
	public static final int DEL_OPERATE = 3;//删除
	/**
	 * 100 sits apart from 1 to 3, so new operation codes can take 4 and up without clashing with
	 * it.
	 */
	public static final int NULL_OPERATE = 100;//不做任何操作
	
	/**
	 * 事项类型常量
	 */
	//空时间卡片
	public static final String NULL_DATATYPE = "0";
	//纪念日
	public static final String MEMORIAL_DATATYPE = "1";
	//有效期
	public static final String VALID_DATATYPE = "2";
	//未完成事项
	public static final String PROCESS_DATATYPE = "3";
	
	/**
	 * 优先级常量
	 */
	//高优先级
	public static final String PRIORITY_HIGH = "0";
	//中优先级
	public static final String PRIORITY_MIDDLE = "1";
	//低优先级
	public static final String PRIORITY_LOW = "2";
	
	/**
	 * 事项完成状态常量
	 */
	//已完成
	public static final String STATUS_FINISHED = "1";
	//未完成
	public static final String STATUS_UNFINISHED = "0";
	
	/**
	 * 同步数据类型常量
	 */
	//时间卡片
	public static final String DATASYNC_TIMECARD = "1";
	//用户回复
	public static final String DATASYNC_USERECORD = "6";
	//账号共享
	public static final String DATASYNC_SHARERECORD = "7";
	
	/**
	 * timeflow app related command and messages.
	 */
	public static final String TF_CMD_CHANGE_CALENDAR_VIEW = "CHANGE_CALENDAR_VIEW";
	/**
	 * Commands are matched by these string values, not by the constant names, so two constants
	 * must never share a value.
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
	/**
	 * The value is "DELETE_CONFIRM", not the constant's name; "DELETE" belongs to
	 * TF_CMD_DELETE_CALENDAR.
	 */
	public static final String TF_CMD_DELETE_CALENDAR_CONFIRM = "DELETE_CONFIRM";
	public static final String TF_CMD_DELETE_CALENDAR = "DELETE";
	public static final String TF_CMD_CHANGE_STATE = "CHANGE_STATE";
	public static final String TF_CMD_EDIT_CALENDAR = "EDIT_CALENDAR";
	public static final String TF_CMD_SEARCH = "SEARCH";
	public static final String TF_CMD_SAVE_QUICK_CALENDAR = "SAVE_QUICK_CALENDAR";
	
	/**
	 * calendar information
	 */
	public static final int TFIS_TYPE_OTHER = 0;
	/**
	 * These int codes reuse the numbers of the string *_DATATYPE constants, but an int is never
	 * equal to its string form, so compare each with its own set. TimeFlowIS skips negative type
	 * values when serializing, so TFIS_TYPE_OTHER is written.
	 */
	public static final int TFIS_TYPE_COMMEMORATE = 1;
	public static final int TFIS_TYPE_VALID = 2;
	public static final int TFIS_TYPE_PROCESSES = 3;
	
	/**
	 * 提醒数据来源：内部（插件自己的数据）
	 */
	public static final String TF_DATASOURCE_INSIDE = "0";
	/**
	 * 提醒数据来源：外部（从插件外部传入的数据）
	 */
	public static final String TF_DATASOURCE_OUTSIDE = "1";
	
	/**
	 * 日历类型
	 * 阳历
	 */
	public static final String CALENDAR_SOLAR = "0";
	/**
	 * 阴历
	 */
	public static final String CALENDAR_LUNAR = "1";
	
	/**
	 * create new todo page list order
	 */
	public static final String[] TODO_ORDER = {"1046", "1069","1174", "1229", "1258", "1020", "1099", "1164", "1148", "1203", "1256", "1138"};
	/**
	 * The position in each array gives the list order. Codes are strings and match only as text,
	 * for example "1045", not 1045. The arrays are public and mutable, so any code that changes an
	 * element changes it for every reader.
	 */
	public static final String[] COMMEMORATE_ORDER = {"1045", "1068","1173", "1228", "1202", "1019", "1146", "1163", "1095", "1261"};
}
