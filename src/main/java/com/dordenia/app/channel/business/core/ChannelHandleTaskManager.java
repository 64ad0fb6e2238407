/*
 * Creates, tracks and closes channel handle tasks, which are stored records grouped under a shared
 * task number. A task number is a global ID prefixed with AP_ for account polling or MS_ for
 * message sending, and updateChnlTaskHandeled uses that prefix to decide how a batch is closed.
 * Batch adds build one record per account or per message under a single number and save each
 * through addChannelTask with status ADD. They then notify the event manager with code 10, and
 * closing notifies with code 11. Running checks and recovery look for records still in status ADD.
 */
package com.dordenia.app.channel.business.core;

import com.dordenia.app.channel.business.access.DataAccessor;
import com.dordenia.app.channel.data.entity.ChannelHandleTask;
import com.dordenia.app.channel.data.entity.ChannelHandleTask.HandleStatus;
import com.dordenia.app.channel.data.entity.ChannelHandleTask.TaskType;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.data.ChannelType;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ChannelHandleTaskManager{
	private static ChannelHandleTaskManager inst = null;

	public static synchronized ChannelHandleTaskManager getInstance(){
		if (inst == null){
			inst = new ChannelHandleTaskManager();
		}
		return inst;
	}
	
	public String addBatchChannelPoolTask(List<String> accountIDs)throws Exception{
		// An empty list returns null before any task number is generated or any event is sent.
		if (accountIDs.isEmpty()) return null;
		////AccountPoll
		String taskNo = createTaskNo(TaskType.AccountPoll);
		for (String accountID : accountIDs){
			ChannelHandleTask task = new ChannelHandleTask();
			task.setTaskNo(taskNo);
			task.setTaskType(TaskType.AccountPoll);
			task.setAccountID(accountID);
			task.setHandleTime(new Date());
			task.setHandleResult("");
			task.setHandleStatus(HandleStatus.ADD);
			task.setExtensions(new HashMap<String, String>());
			addChannelTask(task);
		}
		// One code 10 event covers the whole batch and is sent only after every record has gone
		// through addChannelTask.
		ChnlEventManager.getInstance().notifyTaskChange(taskNo, 10);
		return taskNo;
	}
	
	/**
	 * messageIDs与accountIDs,types一一对应
	 * @param messageIDs
	 * @param accountIDs
	 * @param types
	 * @return
	 * @throws Exception
	 */
	public String addBatchChannelSendTask(List<String> messageIDs , List<String> accountIDs , List<ChannelType> types) throws Exception{
		// The three lists are parallel, with index i of each describing one task, so any empty
		// list or any size mismatch (say 3 messages with 2 accounts) returns null with nothing
		// saved.
		if (accountIDs.isEmpty() || messageIDs.isEmpty() || types.isEmpty()) return null;
		if (accountIDs.size() != messageIDs.size() || messageIDs.size() != types.size()) return null;
		////MessageSend
		String taskNo = createTaskNo(TaskType.MessageSend);
		for (int i=0; i < messageIDs.size();i++){
			ChannelHandleTask task = new ChannelHandleTask();
			task.setTaskNo(taskNo);
			task.setTaskType(TaskType.MessageSend);
			task.setMessageID(messageIDs.get(i));
			task.setAccountID(accountIDs.get(i));
			task.setType(types.get(i));
			task.setHandleTime(new Date());
			task.setHandleResult("");
			task.setHandleStatus(HandleStatus.ADD);
			task.setExtensions(new HashMap<String, String>());
			addChannelTask(task);
		}
		ChnlEventManager.getInstance().notifyTaskChange(taskNo, 10);
		return taskNo;
	}
	
	public String addChannelTask(ChannelHandleTask task)throws Exception{
		// A task with no number gets its own fresh one, making it a batch of one.
		if (task.getTaskNo() == null){
			task.setTaskNo(createTaskNo(task.getTaskType()));
		}
		if (taskExisting(task)){
			return null;
		}
		task.setId(DataStoreUtil.createGlobalID());
		return DataAccessor.getInstance().saveEntity(task)?task.getId():null;
	}
	
	/**
	 * same task is existing
	 * @param task
	 * @return
	 * @throws Exception
	 */
	private boolean taskExisting(ChannelHandleTask task)throws Exception{
		Boolean ret = false;
		HashMap<String, Object> filters = new HashMap<String, Object>();
		filters.put("taskNo", task.getTaskNo());
		filters.put("accountID", task.getAccountID());
		// Poll tasks are matched on task type and send tasks on message ID, so one send batch may
		// hold several messages for the same account; any other type matches on number and account
		// only.
		if (task.getTaskType().equals(TaskType.AccountPoll)) filters.put("taskType", task.getTaskType().toString());
		else if (task.getTaskType().equals(TaskType.MessageSend)) filters.put("messageID", task.getMessageID());
		List<ChannelHandleTask> list = DataAccessor.getInstance().queryEntitys(ChannelHandleTask.class, filters);
		if (list.size() > 0) ret = true;
		return ret;
	}
	
	public List<ChannelHandleTask> queryChannelTask(HashMap<String, Object> filters)throws Exception{
		return DataAccessor.getInstance().queryEntitys(ChannelHandleTask.class, filters);
	}
	
	/**
	 * Removes every record sharing the task number, so a whole batch goes at once.
	 */
	public Boolean delChannelTask(String taskNo)throws Exception{
		HashMap<String, Object> filters = new HashMap<String, Object>();
		filters.put("taskNo", taskNo);
		return DataAccessor.getInstance().deleteEntitys(ChannelHandleTask.class, filters);
	}
	
	public String amendChannelTask(ChannelHandleTask task)throws Exception{
		return DataAccessor.getInstance().updateEntity(task, task.getId())?task.getId():null;
	}
	
	public Boolean updateChnlTaskHandeled(String taskNo)throws Exception{
		Boolean ret = true;
		HashMap<String, Object> filters = new HashMap<String, Object>();
		filters.put("taskNo", taskNo);
		List<ChannelHandleTask> tasks = this.queryChannelTask(filters);
		// Poll batches are marked HANDLED record by record, with a completion time and a localized
		// result, before the code 11 event; send batches only send the event and leave their
		// records as they are. Any other prefix does nothing, and the result is true in every
		// case.
		if (taskNo.startsWith("AP_")) {
			for (ChannelHandleTask task : tasks){
				task.setCompleteTime(new Date());
				task.setHandleStatus(HandleStatus.HANDLED);
				task.setHandleResult(UIAdapterUtil.getInstance().getLocalString("ChannelService_HandleTaskManager_PollTask_Complete"));
				this.amendChannelTask(task);
			}
			ChnlEventManager.getInstance().notifyTaskChange(taskNo, 11);
		}else if (taskNo.startsWith("MS_")){
			ChnlEventManager.getInstance().notifyTaskChange(taskNo, 11);
		}
		return ret;
	}
	
	/**
	 * 检查是否有该类型的通道任务仍在运行
	 * @param type
	 * @throws Exception
	 */
	public Boolean checkChnlTaskRunning(TaskType type)throws Exception{
		Boolean ret = false;
		HashMap<String, Object> filters = new HashMap<String, Object>();
		filters.put("handleStatus", HandleStatus.ADD);
		filters.put("taskType", type);
		List<ChannelHandleTask> tasks = this.queryChannelTask(filters);
		if(!tasks.isEmpty()){
			ret = true;
		}
		return ret;
	}
	
	/**
	 * 将未完成的轮询任务重置为已处理
	 * @return
	 * @throws Exception
	 */
	public Boolean recoverChnlPoolTaskStatus()throws Exception{
		Boolean ret = false;
		HashMap<String, Object> filters = new HashMap<String, Object>();
		filters.put("handleStatus", HandleStatus.ADD);
		filters.put("taskType", TaskType.AccountPoll);
		List<ChannelHandleTask> tasks = this.queryChannelTask(filters);
		// Returns false when there is nothing to recover, and true once every open poll record has
		// been passed to amendChannelTask.
		if (tasks == null || tasks.isEmpty()) return ret;
		for (ChannelHandleTask task : tasks){
			task.setCompleteTime(new Date());
			task.setHandleStatus(HandleStatus.HANDLED);
			task.setHandleResult(UIAdapterUtil.getInstance().getLocalString("ChannelService_HandleTaskManager_PollTask_Complete"));
			this.amendChannelTask(task);
		}
		ret = true;
		return ret;
	}
	
	public String createTaskNo(TaskType type)throws Exception{
		if (type == null)return null;
		StringBuilder strb = new StringBuilder();
		String id = DataStoreUtil.createGlobalID();
		// A type other than the two known ones gets no prefix, leaving the bare global ID, which
		// updateChnlTaskHandeled then ignores.
		if (type.equals(TaskType.AccountPoll)){
			strb.append("AP_");
		}else if (type.equals(TaskType.MessageSend)){
			strb.append("MS_");
		}
		strb.append(id);
		return strb.toString();
	}
	
}
