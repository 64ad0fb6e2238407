/*
 * Reports the client type as the fixed string desktop.
 */
package com.dordenia.framework.client.utils;

/**
 * 客户端工具类
 * 
 */
public class ClientUtils {
	public static String getClientType(){
		return "desktop";
	}
}
