/*
 * Collects the fixed values of the user management service. These are account status and role
 * codes, table names qualified with the fw schema, SMS purpose codes, registration and login
 * return codes, message-center source and command strings, device type, OS and role codes, and a
 * client activity type. Every field is a static final int or String literal, so each is a
 * compile-time constant inlined into callers. Changing a value therefore needs its callers
 * recompiled.
 */
package com.dordenia.framework.user.constants;

//用户管理服务相关常量
public class CloudUserManageConstants {

    //用户状态
    public final static int ACCOUNT_STATUS_DISABLE = 0;//禁用
    public final static int ACCOUNT_STATUS_NORMAL = 1;//正常

    //用户角色
    public final static int USER_ROLE_ORDINARY = 0;//普通用户
    /**
     * Role codes skip 1: ordinary is 0 and admin is 2.
     */
    public final static int USER_ROLE_ADMIN = 2;//管理员

    //存储CYDOWCLOUDUSER表
    public final static String DB_TABLE_CYDOWCLOUDUSER = "fw.user_cydowclouduser";

    //存储USERDEVICE表
    public final static String DB_TABLE_USERDEVICE = "fw.user_userdevice";

    //存储USER_CLOUD_CONFIG表
    public final static String DB_TABLE_USER_CLOUD_CONFIG = "fw.user_cloud_config";

    //存储USER_CYDOWGUEST表
    public final static String DB_TABLE_USER_CYDOWGUEST = "fw.user_cydowguest";

    //存储CLIENT_INFO表
    public final static String DB_TABLE_CLIENT_INFO = "fw.client_info";

    //存储CLIENT_ACTIVITY_RECORD表
    public final static String DB_TABLE_CLIENT_ACTIVITY_RECORD = "fw.client_activity_record";

    //短信类型
    public final static String SMS_TYPE_REG = "1";//注册
    /**
     * SMS type codes are strings rather than ints, so compare them with equals, not ==.
     */
    public final static String SMS_TYPE_LOGIN = "2";//登陆
    public final static String SMS_TYPE_RESETPASS = "3";//重置密码
    public final static String SMS_TYPE_CHANGEBINDMOBILE = "4";//修改绑定手机号

    //用户管理服务相关返回码
    public final static int RC_REG_MOBILE_ISUSED_ERR = 800201;//手机号已经注册过了
    public final static int RC_REG_SMSCODE_ERR = 900801;//验证码错误
    public final static int RC_SENDSMS_MOBILE_NOTREG_ERR= 900802;//发送短信时，手机号还未注册
    public final static int RC_SENDSMS_REG_MOBILE_ISUSED_ERR = 900803;//发送短信时，手机号注册过了




    public final static int RC_LOGIN_USER_NOTEXIST_ERR = 800101 ;//用户不存在
    public final static int RC_LOGIN_PASS_ERR = 800102 ;//密码错误

    //消息中心源
    public final static String MSGCENTER_SOURCE = "CloudUserManage";
    //消息中心命令
    public final static String MSGCENTER_COMMAND_REENTER_PASSWORD = "reenter_password";
    //消息中心命令
    public final static String MSGCENTER_COMMAND_CYDOWUSER_UNREGISTERED = "cydowuser_unregistered" ;

    //设备类型
    public final static String DEVICE_TYPE_PC = "pc" ;
    /**
     * Device type and OS values are lowercase strings, so matching them with equals is
     * case-sensitive.
     */
    public final static String DEVICE_TYPE_MOBILE = "mobile" ;

    //终端操作系统类型
    public final static String DEVICE_OS_WINDOWS = "windows";
    public final static String DEVICE_OS_IOS = "ios"  ;
    public final static String DEVICE_OS_ANDROID = "android" ;

    //终端与用户角色类型
    public final static int DEVICE_ROLE_TYPE_MASTER = 1 ;//主人
    public final static int DEVICE_ROLE_TYPE_SUB = 2 ;//服从者
    /**
     * Unknown is 3 rather than 0, so a zero or unset role matches none of the three role codes.
     */
    public final static int DEVICE_ROLE_TYPE_UNKNOWN = 3 ;//未知(新设备)

    public final static String SHOW_DEVICE_ROLE_KEY = "HasShownUserDeviceRole";


    //客户端活动类型
    public final static int CLIENT_ACTIVITY_TYPE_INIT = 1 ;//初始化客户端

}
