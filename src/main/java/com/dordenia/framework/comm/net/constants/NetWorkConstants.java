package com.dordenia.framework.comm.net.constants;

/**
 * 网络相关配置的常量类
 * 
 *
 */
public class NetWorkConstants {

	/**
	 * IP地址代号
	 */
	public static final String IP = "ip";
	
	/**
	 * 子网掩码地址代号
	 */
	public static final String SUBNET_MASK = "subnet_mask";
	
	/**
	 * 子网掩码默认值
	 */
	public static final String SUBNET_MASK_DEFAULT = "255.255.255.0";
	
	/**
	 * 端口号代号
	 */
	public static final String PORT = "port";

}
