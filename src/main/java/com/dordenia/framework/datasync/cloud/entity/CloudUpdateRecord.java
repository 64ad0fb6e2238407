/*
 * A record received from the cloud, carrying the server's update count alongside the base record
 * fields.
 */
package com.dordenia.framework.datasync.cloud.entity;

public class CloudUpdateRecord extends BaseRecord {

	/**
	 * 云端更新序列号
	 */
	private int updCount;
	
	public int getUpdCount()
	{
		return updCount;
	}
	
	public void setUpdCount(int updCount)
	{
		this.updCount=updCount;
	}
}
