/*
 * Holds the database table name used for the social user cache.
 */
package com.dordenia.framework.social.util;

public class SocialNetConstants {
	
	//社交用户缓存表
	public static final String DB_TABLE_USER = "fw.soc_user"; 

}
