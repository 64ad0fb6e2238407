/*
 * Keeps a queue of incoming channel messages and notifies registered listeners synchronously on
 * every add or remove, using event code 1 for adds and 2 for removes. Callers treat the last
 * queued message as the current one and pass it back to one of the three handling methods. Those
 * methods drop it from the queue and record a handle state through CloudUtils.
 */
package com.dordenia.app.timeflow.cloud.newmsg;

import com.dordenia.app.channel.data.entity.DordeniaChannelMessage;
import com.dordenia.app.timeflow.cloud.util.CloudUtils;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

public class TimeFlowNewMsgModel {
  private Logger logger = OriLog.getLogger(TimeFlowNewMsgModel.class);
  /**
   * Copy-on-write list, so readers never see a partly applied add or remove; the last element is
   * treated as the latest message.
   */
  private CopyOnWriteArrayList<DordeniaChannelMessage> msgList;
  private List<TimeFlowNewMsgModelListener> listenerList;

  public TimeFlowNewMsgModel() {
    msgList = new CopyOnWriteArrayList<DordeniaChannelMessage>();
    listenerList = new ArrayList<TimeFlowNewMsgModelListener>();
  }

  /**
   * 添加一条消息进队列
   */
  public void addMessage(DordeniaChannelMessage message) {
    msgList.add(message);
    // 1：添加事件
    fireModelStateChanged(new TimeFlowNewMsgModelEvent(1, message));
  }

  /**
   * 添加多条消息进队列，已在队列中的消息（按id判断）不重复添加
   */
  public synchronized void  addMessageList(List<DordeniaChannelMessage> newMsgList) {
    boolean contains=false;
    for(int i=0;i<newMsgList.size();i++){
      DordeniaChannelMessage newMsg=newMsgList.get(i);
      contains=false;
      // Each new message is checked against the list it is being added to, so duplicate ids inside
      // newMsgList are also added only once; the event still carries the whole input list, skipped
      // entries included.
      for(int j=0;j<this.msgList.size();j++){
        if(this.msgList.get(j).getId().equals(newMsg.getId())){
          contains=true;
          break;
        }
      }
      if(!contains){
        this.msgList.add(newMsg);
      }
    }
    fireModelStateChanged(new TimeFlowNewMsgModelEvent(1, newMsgList));
  }

  /**
   * 移除某一条消息
   */
  public void removeMessage(DordeniaChannelMessage message) {
    msgList.remove(message);
    // 2：移除事件
    fireModelStateChanged(
        new TimeFlowNewMsgModelEvent(2, message));
  }

  public void addTimeFlowNewMsgModelListener(TimeFlowNewMsgModelListener listener) {
    listenerList.add(listener);
  }

  public void removeTimeFlowNewMsgModelListener(TimeFlowNewMsgModelListener listener) {
    listenerList.remove(listener);
  }

  private void fireModelStateChanged(TimeFlowNewMsgModelEvent event) {
    // Listeners run on the caller's thread in registration order, before the add or remove method
    // returns.
    for (int i = 0; i < listenerList.size(); i++) {
      listenerList.get(i).modelStateChanged(event);
    }
  }

  public int getMsgCount() {
    return msgList.size();
  }

  public void clear() {
    // Clearing fires no event, so listeners are not told about it.
    this.msgList.clear();
  }

  /**
   * 获取最新的消息
   */
  public DordeniaChannelMessage getLatestMessage() {
    // Throws an IndexOutOfBoundsException when the queue is empty, so it may only be called while
    // getMsgCount() is above zero.
    return msgList.get(msgList.size() - 1);
  }

  /**
   * 把当前消息存储到本地
   * 1、移除当前消息
   * 2、把消息的正文部分以localTitle为名存储到本地
   * 3、记录更新到消息表，处理状态1
   */
  public void saveCurMsgToLocal(DordeniaChannelMessage curMessage, String localTitle) {
    // The message is removed before the local write, so listeners already see the lower count when
    // the data is stored.
    removeMessage(curMessage);
    JSONObject bodyData = curMessage.getBody().optJSONObject("data");
    CloudUtils.addIS(localTitle, bodyData);
    curMessage.setHandleState(1);
    CloudUtils.updateLocalCyChnlMessage(curMessage);
  }

  /**
   * 把当前消息保存到云端
   * 1、调用云端接口
   * 2、云端接口调用成功后，移除当前消息
   * 3、记录更新到消息表，处理状态2
   */
  public boolean saveCurMsgToCloud(DordeniaChannelMessage curMessage) {
    boolean storeRet = CloudUtils.storeCyChnlMessageToCloud(curMessage);
    // Only a successful store removes the message; a failed one stays queued with its handle state
    // unchanged, so it can be tried again.
    if (storeRet) {
      removeMessage(curMessage);
      curMessage.setHandleState(2);
      CloudUtils.updateLocalCyChnlMessage(curMessage);
    }
    return storeRet;
  }

  /**
   * 放弃当前消息
   * 1、移除当前消息
   * 2、记录更新到消息表，处理状态3
   */
  public void giveupCurMsg(DordeniaChannelMessage curMessage) {
    removeMessage(curMessage);
    curMessage.setHandleState(3);
    CloudUtils.updateLocalCyChnlMessage(curMessage);
  }
}
