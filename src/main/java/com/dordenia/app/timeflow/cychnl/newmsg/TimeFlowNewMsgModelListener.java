package com.dordenia.app.timeflow.cychnl.newmsg;

import com.dordenia.app.timeflow.cloud.newmsg.TimeFlowNewMsgModelEvent;

/**
 * 时间流新消息模型监听器。
 */
public interface TimeFlowNewMsgModelListener {

	/**
	 * 模型状态变化。
	 * 
	 * @param modelevent 模型事件
	 */
	public void modelStateChanged(TimeFlowNewMsgModelEvent modelevent);
	
}
