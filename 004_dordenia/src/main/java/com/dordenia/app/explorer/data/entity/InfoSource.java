/*
 * Records where an information item came from: a channel id, a source id, a numeric source type
 * from the constants below, and an optional ability type and raw source data map.
 */
package com.dordenia.app.explorer.data.entity;

import java.util.Map;

/**
 * 用于记录一个信息的来源
 */
public class InfoSource {
	/* 数据来源类型 */
	public static final int TYPE_CREATE = 0;
	public static final int TYPE_IMPORT = 1;
	public static final int TYPE_SYNC = 2;
	public static final int TYPE_SHARE = 3;

	// 渠道ID
	private String srcChannel;
	// 来源ID
	private String srcId;

	// 数据的来源类型
	private int srcType = 0; // create|import|sync|share

	// 渠道的分享特征
	private String abilityType;

	// 来源数据
	private Map srcData;

	public InfoSource() {
	}

	/**
	 * Takes srcId before srcChannel, the reverse of the field order; the no-arg constructor leaves
	 * srcType at 0, which is TYPE_CREATE.
	 */
	public InfoSource(String srcId, String srcChannel, int srcType) {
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

	public Map getSrcData() {
		return srcData;
	}

	public void setSrcData(Map srcData) {
		this.srcData = srcData;
	}

}
