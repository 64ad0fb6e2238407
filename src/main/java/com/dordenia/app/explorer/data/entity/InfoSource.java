/*
 * Records where an information item came from: a source id, a channel, an int source type from the
 * TYPE constants, an ability type string and a raw map of source data.
 */
package com.dordenia.app.explorer.data.entity;

import java.util.Map;

//0 本地创建
//1 数据导入
//2 数据同步
//3 终端分享
//4 群组讨论
public class InfoSource {
	public static final int TYPE_CREATE = 0;
	public static final int TYPE_IMPORT = 1;
	public static final int TYPE_SYNC = 2;
	public static final int TYPE_SHARE = 3;
	public static final int TYPE_COMMU = 4;
	//快照ID
	private String srcId;
	//如果是同步的，存储第三方的渠道号。
	private String srcChannel;
	//来源类型
	private int srcType;
	//能力类别
	private String abilityType;
	//来源数据，有关来源的信息数据。
	private Map srcData;
	/**
	 * The no-argument form defaults the type to TYPE_CREATE and leaves every other field null.
	 */
	public InfoSource(){
		this.srcType = InfoSource.TYPE_CREATE;
	}
	/**
	 * srcType is stored as given, with no check against the five TYPE values; abilityType and
	 * srcData stay null.
	 */
	public InfoSource(String srcId, String srcChannel, int srcType){
		this.srcId = srcId;
		this.srcChannel = srcChannel;
		this.srcType = srcType;
	}
	public String getSrcChannel() {
		return srcChannel;
	}
	public void setSrcChannel(String srcChannel) {
		this.srcChannel = srcChannel;
	}
	public String getSrcId() {
		return srcId;
	}
	public void setSrcId(String srcId) {
		this.srcId = srcId;
	}
	public int getSrcType() {
		return srcType;
	}
	public void setSrcType(int srcType) {
		this.srcType = srcType;
	}
	
	public String getAbilityType() {
		return abilityType;
	}
	public void setAbilityType(String abilityType) {
		this.abilityType = abilityType;
	}
	/**
	 * Raw Map, so key and value types are unchecked and callers must cast what they read.
	 */
	public Map getSrcData() {
		return srcData;
	}
	public void setSrcData(Map srcData) {
		this.srcData = srcData;
	}
	
}
