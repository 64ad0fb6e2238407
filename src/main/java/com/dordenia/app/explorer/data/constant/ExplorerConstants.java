/*
 * Gathers app-wide constants: string keys for the parts of an info snippet, message-centre
 * business type codes and action names, app and channel identifiers, paired current and minimum
 * version numbers, and a pattern for splitting multi-valued text.
 */
package com.dordenia.app.explorer.data.constant;

/**
 * 	应用的一些常量
 */
public interface ExplorerConstants {

	//关联语义属性项设置
	public static final String INFOSNIPPET_SEMANTIC = "semantic";

	//信息类别属性项设置
	public static final String INFOSNIPPET_INFOCAT = "infocat";

	//继承头部属性项设置
	public static final String INFOSNIPPET_INHERTITLE = "inhertitle";

	//根本属性项设置
	public static final String INFOSNIPPET_PROPERTY = "property";

	//主体结构项设置，主要是普通的标题/内容/摘要
	public static final String INFOSNIPPET_MAINSTRUCT = "mainstruct";

	//标注项，多值的关键词/事实/经验/载体属性项设置
	public static final String INFOSNIPPET_ANNOTATION = "annotation";

	//时间足迹项设置
	public static final String INFOSNIPPET_TRAVELRECORD = "travelrecord";

	//使用记录项设置
	public static final String INFOSNIPPET_USERECORD = "userecord";

	//分享记录项设置
	public static final String INFOSNIPPET_SHARERECORD = "sharerecord";

	//关系信息设置
	public static final String INFOSNIPPET_RELATION = "relation";

	//关系信息的值设置。
	public static final String INFOSNIPPET_RELATIONVAL = "relationval";

	public static final String APP_NAME = "OriExplorer";

	//消息中心的业务类型
	public static final int MSGCENTER_BTYPE_INITINFO = 1;//初始化信息
	/**
	 * The codes are not contiguous: after 5 the next one is 10, so code that loops or range-checks
	 * over them must not assume 1 to n.
	 */
	public static final int MSGCENTER_BTYPE_SHARE = 2;//分享
	public static final int MSGCENTER_BIZTYPE_SYNC = 3;//同步
	public static final int MSGCENTER_BTYPE_RECEIVE_SHARE = 4;//接收分享
	public static final int MSGCENTER_BTYPE_INVITE = 5;//邀请
	public static final int MSGCENTER_BTYPE_COMMU = 10;//群组
	public static final int MSGCENTER_BTYPE_RECEIPT = 11;//接收凭条

	public static final String MSG_ACTION_SHARE = "share";
	public static final String MSG_ACTION_INVITE = "invite";
	public static final String MSG_ACTION_RECEIPT ="receipt";

	public static final String APP_ID = "YOUR_APP_ID";
	public final static String APP_SENSESTRU_ID = "YOUR_SENSESTRU_APP_ID";

	public static final String CLOUD_CHANNEL = "explorer";//云端通道

	//RECON端版本信息
	public static final int VERSION_CUR_INFO = 1;
	/**
	 * Every CUR and MIN pair in this file holds 1 and 1, so the minimum equals the current value.
	 */
	public static final int VERSION_MIN_INFO = 1;

	public static final int VERSION_CUR_RECEIPT = 1;
	public static final int VERSION_MIN_RECEIPT = 1;

	public static final int VERSION_CUR_INFOGROUP = 1;
	public static final int VERSION_MIN_INFOGROUP = 1;
	//ORIEXP端版本信息
    public static final int VERSION_MIN_COMMU_INVITE = 1;

	/**
	 * As a regular expression this is an alternation of ASCII and fullwidth commas and semicolons
	 * plus the ideographic full stop; e.g. String.split on "a,b；c" with it gives a, b and c.
	 */
	public static final String MULTI_VALUE_SPLIT_CHARS = ",|，|;|；|。";
}
