/*
 * Collects the fixed values shared by the contacts window: the name of its frame class, the keys
 * for the search types, the numeric alert codes, the message categories, the words for request
 * actions and the QR code types. Fields declared in an interface are implicitly public, static and
 * final, so callers read them directly, for example ContactsGUIConstants.ALERT_TYPE_NONET.
 */
package com.dordenia.app.contacts.constants;

public interface ContactsGUIConstants
{
	final public static String frameClass = "ContactsIFrame";
	
	//搜索类型
    public final static String SEARCH_TYPE_ALL = "all";//所有
    public final static String SEARCH_TYPE_NAME = "name";//姓名
    public final static String SEARCH_TYPE_COMPANY = "company";//公司
    public final static String SEARCH_TYPE_POSITION = "position";//职位
    public final static String SEARCH_TYPE_ADDRESS = "address";//地址
    
    //提示讯息类型
    final static int ALERT_TYPE_SAVE = 0;//保存时校验错误
    final static int ALERT_TYPE_DEL_NO = 1;//什么都没选中，警告
    final static int ALERT_TYPE_DEL_NOVCARD = 2;//删除提示：加名片
    final static int ALERT_TYPE_DEL_NOCONTACT = 3;//删除提示：加联系人
    final static int ALERT_TYPE_DEL_ALL = 4;//删除提示：加所有
    final static int ALERT_TYPE_SAVE_NONAME = 5;//保存时校验错误
    final static int ALERT_TYPE_SAVE_NOGOODSNAME = 6;//保存时校验错误
    final static int ALERT_TYPE_CLOSE_FRAMES = 7;//主界面关闭，有联系人打开
    final static int ALERT_TYPE_CONFLICT_NAME = 8;//联系人名称冲突
    final static int ALERT_TYPE_CONFLICT_GOODSNAME = 9;//名片名称冲突
    final static int ALERT_TYPE_NOMSG = 10;//没有新名片与新请求
    final static int ALERT_TYPE_NONET = 11;//无网络
    final static int ALERT_TYPE_CANTDEL_INFOOPEN = 12;//删除提示：打开的信息编辑器不能删
    final static int ALERT_TYPE_CANTSHARE_GROUPS = 13;//分组列表不能分享提示
    final static int ALERT_TYPE_DEL_NOVCARD_GROUPS = 14;//删除分组提示：加名片
    final static int ALERT_TYPE_DEL_ALL_GROUPS = 15;//删除分组提示：加所有
    final static int ALERT_TYPE_DEL_NO_GROUPS = 16;//删除分组提示：什么都没选中，警告
    final static int ALERT_TYPE_REMOVE_NO = 17;//移出分组提示：什么都没选中，警告
    final static int ALERT_TYPE_NEED_RENAME = 18;//分组重名警告
    final static int ALERT_TYPE_RENAME_NULL = 19;//未填分组名称警告
    
    //讯息分类
    final static int MSG_CATEGORY_CONTACT = 1;
    final static int MSG_CATEGORY_VCARD = 2;
    
    //请求处理结果
    final static String MSG_ACTION_SHARE = "share";//分享
    final static String MSG_ACTION_EXCHANGE = "exchange";//交换
    final static String MSG_ACTION_DEMAND = "demand";//索要
    
    //二维码
    final static int QRCODE_TYPE_CONTACT = 1;
    final static int QRCODE_TYPE_VCARD = 2;
}
