/*
 * Value handed to task listeners, pairing a task type code with a Boolean state flag; both are
 * fixed at construction.
 */
package com.dordenia.framework.task.listener;

public class TaskEvent {
	private Integer taskType;
	private Boolean taskState;
	
	public TaskEvent(Integer taskType, Boolean taskState) {
		this.taskType = taskType;
		this.taskState = taskState;
	}

	public Integer getTaskType() {
		return taskType;
	}

	public Boolean getTaskState() {
		return taskState;
	}
}
