/*
 * Integer codes for account status and user role, plus three string names, kept as public static
 * final constants with no behaviour.
 */
package com.dordenia.framework.user.constants;

public class UserManageConstants
{
	public static final int ACCOUNT_STATUS_DISABLE = 0;
	public static final int ACCOUNT_STATUS_NORMAL = 1;
	public static final int USER_ROLE_ORDINARY = 0;
	public static final int USER_ROLE_ADMIN = 1;
	
	public static final String USER = "user";
	public static final String CYDOWUSER = "cydowuser";
	public static final String CYDOWUSER_TOKEN = "cydowuser_token";
}
