/*
 * Process-wide entry point for task control: a lazily created singleton owns one TaskManager and
 * forwards starting, finishing, status checks and listener registration to it. Every public method
 * locks the service instance, so calls into the manager from different threads are serialized and
 * never overlap.
 */
package com.dordenia.framework.task.service;

import com.dordenia.framework.task.core.TaskManager;
import com.dordenia.framework.task.listener.TaskListener;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

public class TaskService {
	private Logger logger = OriLog.getLogger(TaskService.class);
	private static TaskService inst = null;
	private TaskManager taskManager = null;
		
	private TaskService() {
		taskManager = new TaskManager();
	}
	
	/**
	 * Locked on the class, so concurrent first calls still create exactly one instance and one
	 * TaskManager.
	 */
	public static synchronized TaskService getInstance() {
		if (inst == null) {
			inst = new TaskService();
		}
		return inst;
	}
	
	/**
	 * 开始执行指定的TASK
	 * @param taskType
	 */
	public synchronized void startTask(Integer taskType) {
		taskManager.startTask(taskType);
	}
	
	/**
	 * 结束执行指定的TASK
	 * @param taskType
	 */
	public synchronized void finishTask(Integer taskType) {
		taskManager.finishTask(taskType);
	}
	
	/**
	 * 是否指定TASK正在处理中
	 * @param taskType
	 * @return
	 */
	public synchronized boolean isTaskProcessing(Integer taskType) {
		return taskManager.isTaskProcessing(taskType);
	}
	
	/**
	 * 增加事件监听
	 * @param taskListener
	 */
	public synchronized void addTaskListener(TaskListener taskListener) {
		taskManager.addTaskListener(taskListener);
	}
	
	/**
	 * 删除事件监听
	 * @param taskListener
	 */
	public synchronized void removeTaskListener(TaskListener taskListener) {
		taskManager.removeTaskListener(taskListener);
	}
	
}
