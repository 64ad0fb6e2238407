/*
 * Callback contract that lets code receive a TaskEvent whenever a task's state changes.
 */
package com.dordenia.framework.task.listener;

public interface TaskListener {
	public void notifyTaskStateChanged(TaskEvent taskEvent);
}
