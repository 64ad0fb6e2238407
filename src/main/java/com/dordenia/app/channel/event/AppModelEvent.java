/*
 * An immutable event value sent to AppModelListener. It carries an integer id taken from the
 * constants below, an EventStatus marking start, progress or end, and an optional payload. All
 * three fields are set only in the constructors. The constants are distinct values from 1 to 43;
 * where a payload applies, the comments on them name its type.
 */
package com.dordenia.app.channel.event;

public class AppModelEvent {

    public static enum EventStatus {
        START,//开始
        RUNNING,//进行中
        END//结束
    }
    /**
     * These ids are static but not final, so they are not compile-time constants and cannot serve
     * as switch case labels; compare them with ==.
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
    public static int ACCOUNT_CHANGE_ADD = 27;//账户新增
    public static int ACCOUNT_CHANGE_DEL = 28;//账户删除
    public static int ACCOUNT_CHANGE_UPDATE = 29;//账户修改
    public static int POLL_CHANGE = 30;//收取进度，数据为ReceiveNotify
    public static int MSG_CHANGE_ADD = 31;//邮件新增，数据为邮件
    public static int MSG_CHANGE_UPDATE = 32;//邮件修改，数据为邮件
    public static int MSG_CHANGE_REMOVE_MANY = 33;//删除多封邮件，数据为邮件id列表
    public static int MSG_CHANGE_REMOVE_ALL = 34;//删除全部邮件
    public static int MSG_CHANGE_SEEN_MANY = 35;//多封邮件已读/未读，数据为{邮件id列表, 已读}
    public static int MSG_CHANGE_SEEN_ALL = 36;//全部邮件已读/未读，数据为已读
    public static int CONTACTS_CHANGE = 37;//通讯录联系人修改
    public static int CONTACTS_DEL = 38;//通讯录联系人删除
    public static int CONTENT_INFOID_UPDATE = 39;//正文保存到信息库，数据为正文
    public static int ATTACHMENT_INFOID_UPDATE = 40;//附件保存到信息库，数据为附件
    public static int SEARCH_CHANGE = 41;//搜索条件改变，数据为{搜索类型, 关键字}
    public static int VIEW_CHANGE_SELECT = 42;//选中视图改变
    public static int LOCATE_MESSAGE = 43;//定位邮件
    /**
     * Holds one of the id constants; the constructors do not check it.
     */
    private int id;
    private EventStatus eventStatus;
    private Object data;

    /**
     * Leaves data null, for events that carry no payload.
     */
    public AppModelEvent(int id, EventStatus eventStatus) {
        this.id = id;
        this.eventStatus = eventStatus;
    }

    public AppModelEvent(int id, EventStatus eventStatus, Object data) {
        this(id, eventStatus);
        this.data = data;
    }

    public int getId() {
        return id;
    }

    public EventStatus getEventStatus() {
        return eventStatus;
    }

    public Object getData() {
        return data;
    }

}
