/*
 * Shared constants for the time flow client: action keys for schedule cards, type codes, frame and
 * mouse event codes, business type codes, timescale tags and sort keys. As interface fields they
 * are implicitly public static final. TIMEFLOW_TEMP is computed once, when the interface is
 * initialized.
 */
package com.dordenia.app.timeflow.constants;

import com.dordenia.framework.utils.DordeniaDataUtils;

public interface TimeFlowClientConstants {

    String IMAGE_FORMAT="jpeg,png,jpg,gif,bmp";
	/** 日程操作--打开*/
	String EDIT_OPEN="open";
    /** 日程操作--删除*/
	String EDIT_DELETE="delete";
    /** 日程操作--分享*/
	String EDIT_SHARE="share";
    /** 日程操作--标记为已完成*/
	String EDIT_COMPLETED="completed";
    /** 日程操作--标记为未完成*/
	String EDIT_UNCOMPLETED="uncompleted";
    /** 日程操作--定锚*/
	String EDIT_ANCHOR="anchor";
    /** 日程操作--聊天*/
	String EDIT_TALK="talk";
	/** 日程操作--修改 TODO交付状态为未办理*/
	String EDIT_UNTREATED_TODO="untreated_todo";
	/** 日程操作--修改 建议为未办理*/
	String EDIT_UNTREATED_TOSET="untreated_toset";
	/** 日程操作--批量分享*/
	String EDIT_BATCH_SHARE="batchshare";
	/** 日程操作--批量删除*/
	String EDIT_BATCH_DELETE="batchdelete";
	/** 日程操作--置为无效*/
	String EDIT_NONE="none";
    /** 日程操作--加入选择器*/
	String EDIT_SELECT="select";
    /**待办日程类型代码*/
    String TODO_TYPE="2005";
    /**纪念日类型代码*/
    String COMMEMORATE_TYPE="2003";
    /**通知类型*/
    String NOTICE_TYPE = "2015";
	/**纪念碑画框*/
	int MARKED_FRAME = 0;
	/**未来时画框*/
	int FUTURE_FRAME = 1;
	/**鼠标移入碑*/
    int MOUSE_MOVE_IN = 26;
    /**鼠标移出碑*/
    int MOUSE_MOVE_OUT = 27;

    /**
     * The time flow temp folder is the app's temp directory plus "timeflow" and a trailing
     * separator, so file names can be appended to it directly.
     */
    String TIMEFLOW_TEMP = DordeniaDataUtils.DIR_DORDENIA_TEMP + "timeflow"+ DordeniaDataUtils.FILE_SEPARATOR;

	/**
	 * The business type codes 1 to 11 are distinct ints. Codes 1 to 5 are notification kinds, 6
	 * and 7 are mail and cloud shares, and the rest are the sync and message kinds named.
	 */
	int BIZTYPE_TODO_START_NOTIFY=1;
	int BIZTYPE_TODO_END_NOTIFY=2;
	int BIZTYPE_VALID_START_NOTIFY=3;
	int BIZTYPE_VALID_END_NOTIFY=4;
	int BIZTYPE_MEMORIAL_NOTIFY=5;

	int BIZTYPE_MAIL_SHARE=6;
	int BIZTYPE_CLOUD_SHARE=7;
	int BIZTYPE_SYNC=8;
	int BIZTYPE_NEWMSG = 9;
    int BIZTYPE_COMMU = 10;
    int BIZTYPE_NEWMSG_INFO = 11;


    //时间轴detail 字符串tag
    String TIMESCALE="timescale";
    String TIMESCALE_DAY="timescale_day";
    String TIMESCALE_WEEK="timescale_week";
    String TIMESCALE_MONTH="timescale_month";
    String TIMESCALE_YEAR="timescale_year";

    /**排序降升序*/
    String SORT_START_ASC = "start_asc";
    String SORT_START_DESC = "start_desc";

    String SORT_UPDATE_DESC = "update_desc";


}
