/*
 * Holds the cloud user module's constants: account status and role codes, the database and table
 * names that the accessor joins as "user.cydowclouduser", SMS purpose codes, numeric result codes
 * and message-center type keys.
 */
package com.dordenia.framework.user.constants;

/**
 * 云端用户系统常量
 * 
 */
public class CloudUserManageConstants {
    
    //账户已禁用
    public static final int ACCOUNT_STATUS_DISABLE = 0;
    //账户可用
    public static final int ACCOUNT_STATUS_NORMAL = 1;
    
    //普通用户
    public static final int USER_ROLE_ORDINARY = 0;
    
    //管理员
    public static final int USER_ROLE_ADMIN = 1;
    
    /**
     * CloudUserManageDbAccessor joins DB and the table name with a dot to form the target of every
     * insert, update and query.
     */
    public static final String DB                     = "user";
    public static final String DB_TABLE_CYDOWCLOUDUSER  = "cydowclouduser";
    
    
    public static final String SMS_TYPE_REG = "1";
    public static final String SMS_TYPE_LOGIN = "2";
    public static final String SMS_TYPE_RESETPASS = "3";
    public static final String SMS_TYPE_CHANGEBINDMOBILE = "4";
    
    
    public static final int RC_REG_MOBILE_ISUSED_ERR = 800201;
    public static final int RC_REG_SMSCODE_ERR = 900801; //手机验证码验证不通过
    public static final int RC_SENDSMS_MOBILE_NOTREG_ERR = 900802;//发送验证码，手机号未注册
    public static final int RC_SENDSMS_REG_MOBILE_ISUSED_ERR = 900803;//发送验证码，注册手机已被使用  
    
    public static final int RC_LOGIN_USER_NOTEXIST_ERR = 800101;//登入账号不存在
    public static final int RC_LOGIN_PASS_ERR = 800102;//登入密码错误
    
    
    //MSGCENTER_TYPE
    public static final String MSGCENTER_TYPE_REENTER_PASSWORD   = "reenter_password";
    public static final String MSGCENTER_TYPE_UPDATE_USERINFO    = "update_userinfo";

}
