package com.dordenia.app.channel.event;

/**
 * Events carry a plain int id plus a START, RUNNING or END status; listeners branch on getId()
 * against the constants below.
 */
public class AppModelEvent {

    public static enum EventStatus {
        START,//开始
        RUNNING,//进行中
        END//结束
    }
    /**
     * Ids must stay distinct, since getId() alone tells events apart.
     */
    public static int LOAD_FOR_APP = 1;//首次加载
    public static int CHANGE_CUR_ACCOUNT = 2;//改变当前账户
    public static int LOAD_FOR_ACCOUNT = 3;//加载账户
    public static int CHANGE_CUR_MSGTYPE = 4;//改变当前查看邮件类型：收件/草稿
    public static int LOAD_FOR_MSGTYPE = 5;//加载邮件类型：收件/草稿
    public static int CHANGE_CUR_SORTTYPE = 6;//改变当前排序类型：按时间/按人名
    public static int LOAD_FOR_SORTTYPE = 7;//加载排序类型：按时间/按人名
    public static int ACCOUNT_POLL_REFRESH = 8;
    public static int CHANGE_CUR_CONTACT = 9;//改变当前邮件联系人
    public static int LOAD_FOR_CONTACT = 10;//加载邮件联系人
    public static int MSGLIST_REFRESH = 11;//刷新邮件
    public static int ACCOUNT_REFRESH = 12;//刷新一个账户
    public static int ACCOUNTLIST_REFRESH = 13;//刷新账户列表
    public static int CONTACT_REFRESH = 14;//刷新一个联系人
    public static int CONTACTLIST_REFRESH = 15;//刷新联系人列表
    public static int MSGLIST_LOADMORE = 16;//邮件加载更多
    public static int CHECKED_REFRESH = 17;// 使面板有被选择的样子
    public static int MSG_MAXSHOW = 18;
    public static int LOAD_MSGIDS_FOR_CONTACT = 19;//加载相应的邮件id列表
    public static int HANDLE_DATA = 20;//数据处理
    public static int LOAD_SEARCH = 21;//搜索邮件
    public static int SEARCH_LOADMORE = 22;//搜索邮件加载更多
    public static int SEARCH_REFRESH = 23;//搜索邮件刷新
    public static int EIDT_REFRESH = 24;//编辑刷新
    public static int NO_ACCOUNT = 25;//没有账户
    public static int MSG_SEND = 26;// 发送邮件
    /**
     * Set only in the constructor.
     */
    private int id;
    private EventStatus eventStatus;

    public AppModelEvent(int id, EventStatus eventStatus) {
        this.id = id;
        this.eventStatus = eventStatus;
    }

    public int getId() {
        return id;
    }

    public EventStatus getEventStatus() {
        return eventStatus;
    }

}
