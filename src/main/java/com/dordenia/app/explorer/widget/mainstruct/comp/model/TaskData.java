/*
 * A plain mutable bean with no logic: each setter stores its argument unchanged and each getter
 * returns it, so all seven fields start null until set.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp.model;

import java.util.Date;

/** 任务面板中的一个子任务：标题、负责人、前置任务、起止时间、状态、备注 */
public class TaskData {

	private String taskTitle;
	private String headPerson;
	/**
	 * Held as plain text; nothing in this class links it to another TaskData object.
	 */
	private String preTask;
	/**
	 * Both dates keep the Date objects passed in, and nothing here checks that startTime comes
	 * before endTime.
	 */
	private Date startTime;
	private Date endTime;
	private String taskState;
	private String remark;

	public String getTaskTitle() {
		return taskTitle;
	}

	public void setTaskTitle(String taskTitle) {
		this.taskTitle = taskTitle;
	}

	public String getHeadPerson() {
		return headPerson;
	}

	public void setHeadPerson(String headPerson) {
		this.headPerson = headPerson;
	}

	public String getPreTask() {
		return preTask;
	}

	public void setPreTask(String preTask) {
		this.preTask = preTask;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public String getTaskState() {
		return taskState;
	}

	public void setTaskState(String taskState) {
		this.taskState = taskState;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
