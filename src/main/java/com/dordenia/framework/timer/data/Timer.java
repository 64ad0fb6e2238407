/*
 * Mutable data holder for one timer: id, owning module id, int codes for type, overdue policy,
 * status and cycle type, a cycle number, the wished and real notify times, and text content. A
 * TimerEvent carries an instance of it as its source.
 */
package com.dordenia.framework.timer.data;

import java.util.Date;

/**
 * <p>
 * Description: [定时器: 模块、类型、过期策略、期望与实际提醒时间、周期]
 * </p>
 */
public class Timer {

	private String id;

	private String moduleId;

	/**
	 * This class checks none of its int codes, so a field that was never set reads 0.
	 */
	private int type;

	private int overduePolicy;

	private int status;

	/**
	 * Both Date fields keep the caller's object without copying, so later changes to that Date
	 * show through here.
	 */
	private Date wishNotifyTime;

	private Date realNotifyTime;

	private String content;

	private int cycleType;

	private int cycleNumber;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getModuleId() {
		return moduleId;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getOverduePolicy() {
		return overduePolicy;
	}

	public void setOverduePolicy(int overduePolicy) {
		this.overduePolicy = overduePolicy;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Date getWishNotifyTime() {
		return wishNotifyTime;
	}

	public void setWishNotifyTime(Date wishNotifyTime) {
		this.wishNotifyTime = wishNotifyTime;
	}

	public Date getRealNotifyTime() {
		return realNotifyTime;
	}

	public void setRealNotifyTime(Date realNotifyTime) {
		this.realNotifyTime = realNotifyTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getCycleType() {
		return cycleType;
	}

	public void setCycleType(int cycleType) {
		this.cycleType = cycleType;
	}

	public int getCycleNumber() {
		return cycleNumber;
	}

	public void setCycleNumber(int cycleNumber) {
		this.cycleNumber = cycleNumber;
	}
}
