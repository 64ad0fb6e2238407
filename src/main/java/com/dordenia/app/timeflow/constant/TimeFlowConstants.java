/*
 * Holds the TimeFlow module's shared constants as static finals: folders derived from the
 * framework's app and temp directories, database collection names, and string or int codes. The
 * codes cover operations, data types, priorities, sync categories and results, UI command names,
 * info-source map keys, cycle and notify types, and PIPS node ids. Apart from Node's getId, it
 * declares no methods, and it holds no mutable state beyond the contents of its two public arrays.
 * The same node id often recurs as a loose String field, inside a colon-separated exclusion list,
 * inside an order array and as a Node entry.
 */
package com.dordenia.app.timeflow.constant;

import com.dordenia.framework.utils.DordeniaDataUtils;

import java.io.File;

/**
 * TimeFlow数据常量定义类
 * 
 */
public class TimeFlowConstants {

    /**
     * 应用ID
     */
    public static final String APP_ID = "a3447940-3682-1350-c354-47e751052";

    /**
     * 应用名称
     */
    public static final String APP_NAME = "OriTimeFlow";

    /**
     * 界面框架处理类名
     */
    public static final String FRAME_CLASS = "TimeFlowFrame";

    /**
     * Root folder for the module's files: the framework apps directory plus "timeflow" and a
     * trailing separator, so each path derived below is built by plain concatenation. The
     * framework field is read once, when this class is initialized.
     */
    public static final String TF_APP_PATH = DordeniaDataUtils.DIR_DORDENIA_APPS + "timeflow"+ File.separator;

    /**
     * Parent of the send and receive failure folders; kept private, it serves only to build the
     * two paths below. It must stay above them, because a static initializer may not read a field
     * declared later by its simple name.
     */
    private static final String TF_SYNC_FAIL_PATH = TF_APP_PATH + "syncfail" + File.separator;

    /**
     * Folder for sync data whose sending failed; the value ends with the separator, so a file name
     * can be appended directly.
     */
    public static final String TF_SYNC_SEND_FAIL_PATH = TF_SYNC_FAIL_PATH + "send" + File.separator;

    /**
     * Receiving-side counterpart of the send failure folder, a sibling under the same syncfail
     * parent.
     */
    public static final String TF_SYNC_RECEIVE_FAIL_PATH= TF_SYNC_FAIL_PATH + "receive" + File.separator;

    /**
     * Temp root for the module, placed under the framework temp directory rather than under the
     * app folder above.
     */
    public static final String TF_TEMP_PATH = DordeniaDataUtils.DIR_DORDENIA_TEMP + "timeflow" + File.separator;

    /**
     * Working folder for sync, nested in the module temp root and ending with the separator like
     * the other paths.
     */
    public static final String TF_SYNC_TEMP_PATH = TF_TEMP_PATH + "sync" + File.separator;

    /*****************************************模块参数****************************************************/
    // cloud数据分享通道名称
    public static final String CLOUD_CHANNEL = "timeflow";
    // cloud数据交换类型
    public static final String TRANSCODE = "1";
    /**************************************数据库表名****************************************************/
    // 时间卡片表 数据库表名
    public static final String DB_COLLECTIONS_TIEMCARD = "timeflow.timecard";
    // PIPSObject表 数据库表名
    public static final String DB_COLLECTIONS_PIPSOBJ = "timeflow.pipsobject";
    // 提醒表 数据库表名
    public static final String DB_COLLECTIONS_NOTIFYRECORD = "timeflow.notifyrecord";
    // 时间卡片与PIPSObject对应关系表 数据库表名
    public static final String DB_COLLECTIONS_RELATION = "timeflow.timecardrelation";
    // 时间卡片年度统计表 数据库表名
    public static final String DB_COLLECTIONS_CYCLERECORD = "timeflow.cyclerecord";
    // 时间卡片更改历史表 数据库表名
    public static final String DB_COLLECTIONS_HISTORYRECORD = "timeflow.historyrecord";
    // 应用扩展属性表 数据库表名
    public static final String DB_COLLECTIONS_APPPROPERTY = "timeflow.property";
    // 信息附件表 数据库表名
    public static final String DB_COLLECTIONS_INFORECORD = "timeflow.inforecord";

    /**
     * 新增操作
     */
    public static final int ADD_OPERATE = 1;
    /**
     * 更新操作
     */
    public static final int UPD_OPERATE = 2;
    /**
     * 删除操作
     */
    public static final int DEL_OPERATE = 3;
    /**
     * 空操作
     */
    public static final int NULL_OPERATE = 100;

    /**
     * 一般数据类型
     */
    public static final String NULL_DATATYPE = "0";
    /**
     * 纪念日数据类型
     */
    public static final String MEMORIAL_DATATYPE = "1";
    /**
     * 日程数据类型
     */
    public static final String VALID_DATATYPE = "2";
    /**
     * 流程数据类型
     */
    public static final String PROCESS_DATATYPE = "3";

    /**
     * 优先级-高
     */
    public static final String PRIORITY_HIGH = "0";
    /**
     * 优先级-中
     */
    public static final String PRIORITY_MIDDLE = "1";
    /**
     * 优先级-低
     */
    public static final String PRIORITY_LOW = "2";

    /**
     * 状态-完成
     */
    public static final String STATUS_FINISHED = "1";
    /**
     * 状态-未完成
     */
    public static final String STATUS_UNFINISHED = "0";

    /**
     * 同步类别：时间卡片
     */
    public static final String DATASYNC_TIMECARD = "1";
    /**
     * 同步类别：用户行为记录
     */
    public static final String DATASYNC_USERECORD = "6";
    /**
     * 同步类别：分享记录
     */
    public static final String DATASYNC_SHARERECORD = "7";

    /**
     * 【命令】转换日程界面
     */
    public static final String TF_CMD_CHANGE_CALENDAR_VIEW = "CHANGE_CALENDAR_VIEW";

    /**
     * 【命令】转换事物界面
     */
    public static final String TF_CMD_CHANGE_PERCEPT_VIEW = "CHANGE_PERCEPT_VIEW";

    /**
     * 【命令】删除所选日程确认
     */
    public static final String TF_CMD_DELETE_CALENDAR_CONFIRM = "DELETE_CONFIRM";

    /**
     * 【命令】删除所选日程
     */
    public static final String TF_CMD_DELETE_CALENDAR = "DELETE";

    /**
     * 【命令】更改日程完成状态
     */
    public static final String TF_CMD_CHANGE_STATE = "CHANGE_STATE";

    /**
     * 【命令】编辑日程
     */
    public static final String TF_CMD_EDIT_CALENDAR = "EDIT_CALENDAR";

    /**
     * 【命令】查询日程
     */
    public static final String TF_CMD_SEARCH = "SEARCH";

    /**
     * 【命令】保存快捷日程
     */
    public static final String TF_CMD_SAVE_QUICK_CALENDAR = "SAVE_QUICK_CALENDAR";

    /**
     * 信息源类别：通用
     */
    public static final int TFIS_TYPE_OTHER = 0;

    /**
     * 信息源类别：纪念日
     */
    public static final int TFIS_TYPE_COMMEMORATE = 1;

    /**
     * 信息源类别：日程
     */
    public static final int TFIS_TYPE_VALID = 2;

    /**
     * 信息源类别：处理
     */
    public static final int TFIS_TYPE_PROCESSES = 3;

    /**
     * 信息源类别：课表
     */
    public static final int TFIS_TYPE_LESSON = 5;


    /**
     * 信息记录来源：时间流生成
     */
    public static final String TF_DATASOURCE_INSIDE = "0";
    /**
     * 信息记录来源：节点生成
     */
    public static final String TF_DATASOURCE_OUTSIDE = "1";

    /**
     * 公历
     */
    public static final String CALENDAR_SOLAR = "0";

    /**
     * 农历
     */
    public static final String CALENDAR_LUNAR = "1";

    /**
     * 待办的数据排除并排序的数组
     */
    public static final String[] TODO_ORDER = new String[] { "1046", "1069", "1174", "1229", "1258", "1020", "1099", "1164",
            "1148", "1203", "1256", "1138" };

    /**
     * 纪念日的数据排除并排序的数组
     */
    public static final String[] COMMEMORATE_ORDER = new String[] { "1045", "1068", "1173", "1228", "1202", "1019", "1146", "1163",
            "1095", "1261" };

    /**
     * 信息源信息中infoSourceMap中历法类型
     */
    public static final String INFOSOURCE_CALENDAR_TYPE = "calendartype";

    /**
     * 信息源信息中infoSourceMap中是否来自于时间流或者节点
     */
    public static final String INFOSOURCE_SOURCE = "source";

    /**
     * 信息源信息中infoSourceMap中信息所属源
     */
    public static final String INFOSOURCE_SRC_TYPE = "srcType";

    /**
     * 信息源信息中infoSourceMap中信息所属频道
     */
    public static final String INFOSOURCE_SRC_CHANNEL = "srcChannel";

    /**
     * 信息源信息中infoSourceMap中信息ID
     */
    public static final String INFOSOURCE_SRC_ID = "srcId";

    /**
     * 信息源信息中infoSourceMap中周期类型
     */
    public static final String CYCLE_TYPE = "cycletype";

    /**
     * 信息源信息中infoSourceMap中周期单位
     */
    public static final String CYCLE_UNIT = "cycleunit";

    /**
     * 信息源信息中infoSourceMap中周期频率（几个周期单位）
     */
    public static final String CYCLE_FREQUENCY = "cyclefrequency";

    /**
     * 信息源信息中infoSourceMap中周期结束时间
     */
    public static final String CYCLE_ENDTIME = "cycleendtime";

    /**
     * 信息源信息中infoSourceMap中是否是过去节点的周期事件
     */
    public static final String INFOSOURCE_ANCHOR = "isPastAnchor";

    /**
     * 信息源信息中infoSourceMap中生效范围
     */
    public static final String EFFECT = "effect";

    /**
     * 信息源信息中infoSourceMap中失效日期
     */
    public static final String EXPIRE = "expire";

    /**
     * 通知类型：开始时间
     */
    public static final int NOTIFY_TYPE_START = 0;

    /**
     * 通知类型：结束时间
     */
    public static final int NOTIFY_TYPE_END = 1;

    /**
     * 通知类型：生日
     */
    public static final int NOTIFY_TYPE_BIRTH = 2;

    /**
     * 周期类型：日
     */
    public static final int CYCLE_DAY = 1;

    /**
     * 周期类型：工作日
     */
    public static final int CYCLE_WORKDAY = 2;

    /**
     * 周期类型：周
     */
    public static final int CYCLE_WEEK = 3;

    /**
     * 周期类型：月
     */
    public static final int CYCLE_MONTH = 4;

    /**
     * 周期类型：年
     */
    public static final int CYCLE_YEAR = 5;

    /**
     * 周期类型：其它
     */
    public static final int CYCLE_OTHER = 6;

    /**
     * 流程信息不显示的节点
     */
    public static final String PROCESS_NODES = "2005:2021";

    /**
     * 纪念日信息不显示的节点
     */
    public static final String MEMORIAL_NODES = "2011:2002:1045:1068:1173:1228:1202:1019:1146:1163:1095:1261";

    /**
     * 日程信息不显示的节点
     */
    public static final String VALID_NODES = "2015:1031:1032:1033:1034:1052:1087:1192:1221:1038:1580";

    /**
     * 电子名片节点
     */
    public static final String VCARD_NODE = "1580";

    /**
     * Same id as the second entry of PROCESS_NODES; unlike most node ids here, it has no Node
     * entry.
     */
    public static final String ACTIVITYPLAN_NODE = "2021";

    /**
     * Same id as Node.Account, so Node.Account.getId() equals this value.
     */
    public static final String ACCOUNTDATA_NODE = "2007";

    /**
     * 同步结果：成功
     */
    public static final int SYNC_RESULT_SUCCESS = 0;

    /**
     * 同步结果：需开通权限
     */
    public static final int SYNC_RESULT_NODE_UNOPENED = 1;
    /**
     * 同步结果：其他未知原因
     */
    public static final int SYNC_RESULT_UNKNOWN = 2;
    /**
     * 节点版本过低，无法处理
     */
    public static final int SYNC_RESULT_VERSION_LOW = 3;

    /**
     * 同步结果：信息源已删除
     */
    public static final int SYNC_RESULT_INFONODEISDELETED = 4;

    public static final String TODO_NODE = "2005";
    /**
     * Unlike the other node ids here, this one occurs neither in Node nor in any of the
     * colon-separated exclusion lists.
     */
    public static final String COMMEMORATE_NODE = "2003";
    /**
     * Same id as Node.Note and the first entry of VALID_NODES.
     */
    public static final String NOTICE_NODE = "2015";
    /**
     * Occurs in no other constant of this class.
     */
    public static final String TIMETABLE_NODE = "1583";

    /**
     * A single comma-separated string of lower-case extensions with no dots or spaces, listing
     * both jpeg and jpg; it is not an array, so a caller splits it on commas or matches by
     * substring.
     */
    public static final String IMAGE_FORMAT = "jpeg,png,jpg,gif,bmp";

    /*****************************************提醒消息 参数****************************************************/
    // 同步结果：失败
    public static final String ID_OF_SYNC_FAIL_MESSAGE = "5da6827116dc2d576e8a1382";

    // 同步断电
    public static final String ID_OF_SYNC_ABNORMAL_ABORT_MESSAGE = "5da6830716dc9c8d2f7dab9c";

    // 同步空间不足
    public static final String ID_OF_SYNC_SPACE_NOTENOUGH_MESSAGE = "5da6830716dc9c8d2f7dab9d";

    /*****************************************云共享组件 参数****************************************************/
    // 云共享数据版本号
    public static final int CLOUD_SHARE_VERSION = 1;

    /*****************************************信息同步 参数****************************************************/
    /**
     * 【信息同步】不同步、同步到时间流、同步到元节点三种状态
     */
    public static final int SYNC_NO = 0;
    /**
     * With SYNC_NO these form the three-state sync setting as ints 0, 1 and 2, unlike the string
     * codes DATASYNC_* used for sync categories.
     */
    public static final int SYNC_TF = 1;
    public static final int SYNC_INFO = 2;

    /*****************************************未完成 参数****************************************************/
    // 未完成的主流程后续生成创建的其他流程

    /**
     *  未完成数据结果中，有其他未完成子业务存在的标记Key
     */
    public static final String KEY_COMPLETEDS = "completed";
    /**
     * 未完成数据结果中，主业务（流程）的Key
     */
    public static final String KEY_COMPLETEDS_MAIN = "main";
    /**
     * 未完成数据结果中，其他未完成子业务（流程）的Key
     */
    public static final String KEY_COMPLETEDS_OTHER = "other";

    /*****************************************时间控制 参数****************************************************/
    public static final int TIME_ALL = 0;

    /**
     * Time-control codes run 0 to 2 together with TIME_ALL and TIME_NONE.
     */
    public static final int TIME_PART = 1;

    public static final int TIME_NONE = 2;

    /**
     * Filter codes run 1 to 8 with no gaps. Being plain ints that overlap the CYCLE_* and
     * TFIS_TYPE_* values, a number alone does not tell which set it belongs to.
     */
    public static final int FILTER_TODO = 1;

    public static final int FILTER_MEMORIAL = 2;

    public static final int FILTER_BIRTHDAY = 3;

    public static final int FILTER_FESTIVALS = 4;

    public static final int FILTER_LESSON = 5;

    public static final int FILTER_ACTIVITYPLAN = 6;

    public static final int FILTER_NOTICE = 7;

    public static final int FILTER_ACCOUNTDATA = 8;

    /**
     * Declared order fixes each constant's ordinal(), One 0 through All 3, so reordering or
     * inserting constants changes any value derived from ordinal().
     */
    public enum ActionType {
        One,
        OneAndAfter,
        Completed,
        All
    }
    /**
     * The PIPS nodes the time flow tells apart, by the ids the category checks of TimeFlowUtil name
     * (to-dos 2005 and their scenes, memorial days and their scenes, notices 2015, account data 2007,
     * name cards 1580). The insurance and consumption-card nodes are the first two of the account data's
     * validity nodes.
     */
    public enum Node {
        Todo("2005"), Todo_GeRen("1046"), Todo_GongZuo("1069"), Todo_JianZhi("1174"), Todo_XiaoYuan("1229"),
        Todo_WaiChu("1258"), Todo_JiaJu("1020"), Todo_PengYou("1099"), Todo_QinShu("1164"), Todo_JiaZhang("1148"),
        Todo_SheTuan("1203"), Todo_WaiChuZhunBei("1256"), Todo_YiBan("1138"),
        /**
         * The ten Memo_* entries list the ids of COMMEMORATE_ORDER in the same order;
         * MEMORIAL_NODES carries the same ten ids after its first two.
         */
        Memo_GeRen("1045"), Memo_GongZuo("1068"), Memo_JianZhi("1173"), Memo_XiaoYuan("1228"), Memo_SheTuan("1202"),
        Memo_JiaJu("1019"), Memo_YuZi("1146"), Memo_QinShu("1163"), Memo_SheJiao("1095"), Memo_WaiChu("1261"),
        /**
         * Note matches NOTICE_NODE, Account matches ACCOUNTDATA_NODE and Vcard matches VCARD_NODE;
         * 1031, 1032 and 1580 also appear in VALID_NODES. All 28 ids are distinct, so at most one
         * entry has a given id.
         */
        Note("2015"), Account("2007"), Account_BaoXian("1031"), Account_XiaoFeiKa("1032"), Vcard("1580");

        /**
         * Fixed per constant at declaration and never reassigned.
         */
        private final String id;

        Node(String id) {
            this.id = id;
        }

        /**
         * Returns the id as a String, so it compares with the String constants above through
         * equals. The enum offers no lookup from an id back to a Node; that requires scanning
         * values().
         */
        public String getId() {
            return id;
        }
    }
}
