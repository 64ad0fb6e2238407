/*
 * Shared constants for cloud user management. They cover the integer status and role codes stored
 * in the user table, the schema-qualified table names, SMS type codes, result codes,
 * message-center source and command names, device type, OS and role values, and one local
 * configuration key.
 */
package com.dordenia.framework.user.constants;

public class CloudUserManageConstants {
	//=================================================================================
	/*status in table user_cydowclouduser*/
	public static final int ACCOUNT_STATUS_DISABLE=0;
	/**
	 * These status values are ints because CloudUserManageDbAccessor writes status with getStatus
	 * and reads it back with optInt.
	 */
	public static final int ACCOUNT_STATUS_NORMAL=1;
	
	//=================================================================================
	/*role in table user_cydowclouduser*/
	public static final int USER_ROLE_ORDINARY=0;//普通角色
	/**
	 * Only 0 and 2 are defined as roles, so any other userrole value read from the table matches
	 * neither constant.
	 */
	public static final int USER_ROLE_ADMIN=2;//管理员
	
	//=================================================================================
	/*table name in database*/
	public static final String DB_TABLE_CYDOWCLOUDUSER="fw.user_cydowclouduser";
	/**
	 * Both names carry the fw. schema prefix. CloudUserManageDbAccessor concatenates them straight
	 * into SQL text, so they must stay plain identifiers with no quotes or spaces.
	 */
	public static final String DB_TABLE_USERDEVICE="fw.user_userdevice";
	
	//=================================================================================
	//短信类型
	/**注册**/
	public static final String SMS_TYPE_REG="1";
	/**登录**/
	public static final String SMS_TYPE_LOGIN="2";
	/**重置密码**/
	public static final String SMS_TYPE_RESETPASS="3";
	/**变换绑定手机**/
	public static final String SMS_TYPE_CHANGEBINDMOBILE="4";
	
	//=================================================================================
	//返回码
	public static final int RC_REG_MOBILE_ISUSED_ERR=800201;//注册时手机号码已被使用
	/**
	 * Callers compare these codes as ints, so each value in this block must stay distinct for the
	 * results to be told apart.
	 */
	public static final int RC_REG_SMSCODE_ERR=900801;//注册时短信验证码错误
	public static final int RC_SENDSMS_MOBILE_NOTREG_ERR=900802;//手机号未注册，无法发送短信
	public static final int RC_SENDSMS_REG_MOBILE_ISUSED_ERR=900803;//注册时手机号码已被使用，无法发送短信。
	
	public static final int RC_LOGIN_USER_NOTEXIST_ERR=800101;//登录时用户不存在
	public static final int RC_LOGIN_PASS_ERR=800102;//登录时密码错误
	
	//=================================================================================
	/*消息中心*/
	public static final String MSGCENTER_SOURCE="CloudUserManage";//消息源
	/**
	 * Message-center commands are matched by their exact lowercase literal, so renaming a value
	 * changes what receivers see.
	 */
	public static final String MSGCENTER_COMMAND_REENTER_PASSWORD="reenter_password";//命令，重新输入密码
	public static final String MSGCENTER_COMMAND_CYDOWUSER_UNREGISTERED="cydowuser_unregistered";//命令，Cydow用户未注册
	public static final String MSGCENTER_COMMAND_UPDATE_USERINFO="update_userinfo";//命令，更新用戶信息
	
	//=================================================================================
	/*userdevice devtype*/
	public static final String DEVICE_TYPE_PC="pc";
	/**
	 * Device type values are lowercase strings written as-is into the devicetype column.
	 */
	public static final String DEVICE_TYPE_MOBILE="mobile";
	
	//=================================================================================
	/*userdevice devos*/
	public static final String DEVICE_OS_WINDOWS="windows";
	public static final String DEVICE_OS_IOS="ios";
	public static final String DEVICE_OS_ANDROID="android";
	
	//=================================================================================
	/*userdevice role*/
	public static final int DEVICE_ROLE_TYPE_MASTER=1;//主设备
	/**
	 * These role codes are separate from the ismaster column, which CloudUserManageDbAccessor
	 * stores as an int converted from a boolean.
	 */
	public static final int DEVICE_ROLE_TYPE_SUB=2;//从设备
	public static final int DEVICE_ROLE_TYPE_UNKNOWN=3;//尚未确定的角色
	
	//=================================================================================
	/*本地配置项*/
	public static final String SHOW_DEVICE_ROLE_KEY="HasShownUserDeviceRole";
	
}
