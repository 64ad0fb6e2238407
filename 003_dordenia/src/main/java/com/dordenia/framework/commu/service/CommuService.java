/*
 * Gives other modules one entry point to the communication subsystem, and every public method
 * delegates straight to a manager or to the message engine. Behaviour on null or unknown ids is
 * therefore whatever those collaborators do. The collaborators are looked up once, in the
 * constructor, and kept in fields. getInstance lazily builds one shared instance, though the
 * public constructor also allows others. Rooms, members, messages and drafts are addressed by
 * subject id, outgoing messages go through MessageExecuteEngine, and listeners and accessors are
 * registered per module id.
 */
package com.dordenia.framework.commu.service;

import com.dordenia.framework.commu.access.ICommuModuleAccessor;
import com.dordenia.framework.commu.core.CommuDraftMessageManager;
import com.dordenia.framework.commu.core.CommuListenerManager;
import com.dordenia.framework.commu.core.CommuMemberManager;
import com.dordenia.framework.commu.core.CommuMessageManager;
import com.dordenia.framework.commu.core.CommuModuleAccessorManager;
import com.dordenia.framework.commu.core.CommuRoomManager;
import com.dordenia.framework.commu.core.MessageExecuteEngine;
import com.dordenia.framework.commu.entity.CommuDraftMessage;
import com.dordenia.framework.commu.entity.CommuJoinWay;
import com.dordenia.framework.commu.entity.CommuMember;
import com.dordenia.framework.commu.entity.CommuMessage;
import com.dordenia.framework.commu.entity.CommuRoom;
import com.dordenia.framework.commu.listener.CommuListener;
import com.dordenia.platform.util.log.OriLog;

import java.util.List;

import org.apache.log4j.Logger;

public class CommuService {
   private Logger logger = OriLog.getLogger(CommuService.class);
   /**
    * Lazily created by getInstance and stays null until its first call.
    */
   private static CommuService inst = null;
   private CommuRoomManager roomManager = null;
   private CommuMemberManager memberManager = null;
   private CommuMessageManager messageManager = null;
   private CommuDraftMessageManager draftMessageManager = null;
   private CommuListenerManager listenerManager = null;
   private MessageExecuteEngine executeEngine = null;

   /**
    * Synchronized so concurrent first calls cannot each see null and build separate instances;
    * every later call returns the same object.
    */
   public static synchronized CommuService getInstance() {
      if (inst == null) {
         inst = new CommuService();
      }
      return inst;
   }

   /**
    * Public, so callers may build extra instances besides the shared one; each instance fetches
    * its collaborators from their getInstance methods here, once, and never refreshes them.
    */
   public CommuService() {
      super();
      roomManager = CommuRoomManager.getInstance();
      memberManager = CommuMemberManager.getInstance();
      messageManager = CommuMessageManager.getInstance();
      draftMessageManager = CommuDraftMessageManager.getInstance();
      listenerManager = CommuListenerManager.getInstance();
      executeEngine = MessageExecuteEngine.getInstance();
   }

   public List<CommuRoom> getAllCommuRooms() {
      return roomManager.getAllCommuRoomsByList();
   }

   public boolean createCommuRoomByLocal(String subjectId, String subject, String moduleId, String organizer,
         CommuJoinWay joinWay) {
      // The room object is discarded: the result is true exactly when the manager returned a room,
      // so a null from the manager gives false.
      CommuRoom commuRoom = roomManager.createCommuRoomByLocal(subjectId, subject, moduleId, organizer, joinWay);
      return (commuRoom != null);
   }

   public CommuRoom getCommuRoomBySubjectId(String subjectId) {
      return roomManager.getCommuRoomBySubjectId(subjectId);
   }

   public void clearCommuRoomBySubjectId(String subjectId) {
      roomManager.clearCommuRoomBySubjectId(subjectId);
   }

   public boolean isSubjectAlRead(String subjectId) {
      return roomManager.isSubjectAlRead(subjectId);
   }

   public void setSubjectAlRead(String subjectId) {
      roomManager.setSubjectAlRead(subjectId);
   }

   public List<CommuMember> queryMemberBySubjectId(String subjectId) {
      return memberManager.queryMemberBySubjectId(subjectId);
   }

   public CommuMember getMemberByUserId(String subjectId, String userId) {
      return memberManager.getMemberByUserId(subjectId, userId);
   }
   
   public CommuMember refreshMemberById(int memberId){
	  return memberManager.refreshMemberById(memberId);
   }

   // 派发消息
   public boolean sendMessage(CommuMessage message) {
      // Sending goes through the execute engine rather than messageManager, so any dispatch
      // handling lives in the engine.
      return executeEngine.sendMessage(message);
   }

   // 查询某个subject所有的消息
   public List<CommuMessage> queryMessageBySubjectId(String subjectId) {
      return messageManager.queryMessageBySubjectId(subjectId);
   }

   public CommuMessage getMessageById(int msgId) {
      return messageManager.getMessageById(msgId);
   }

   // 返回某个subject的最后一条消息
   public CommuMessage getLastMessageBySubjectId(String subjectId) {
      return messageManager.getLastMessageBySubjectId(subjectId);
   }

   // 设置消息处理状态
   public void setMessageHandleStatus(int msgId, int handleStatus) {
      // The status is forwarded unchanged to setMessageHandled; no range check is made here.
      messageManager.setMessageHandled(msgId, handleStatus);
   }

   // 替换某个subject下的草稿
   public void replaceDraftMessageBySubjectId(CommuDraftMessage draftMessage) {
      draftMessageManager.replaceDraftMessageBySubjectId(draftMessage);
   }

   // 获取某个subject下的草稿
   public CommuDraftMessage getDraftMessageBySubjectId(String subjectId) {
      return draftMessageManager.getDraftMessageBySubjectId(subjectId);
   }

   // 清除本地的草稿
   public void deleteDraftMessageBySubjectId(String subjectId) {
      draftMessageManager.deleteDraftMessageBySubjectId(subjectId);
   }

   public void registerListener(String moduleId, CommuListener listener) {
      logger.info("register commu listener moduleId : " + moduleId);
      listenerManager.addListener(moduleId, listener);
   }

   public void registerAccessor(String moduleId, ICommuModuleAccessor accessor) {
      logger.info("register accessor moduleId : " + moduleId);
      // The accessor manager is fetched at call time instead of being cached in a field like the
      // other collaborators.
      CommuModuleAccessorManager.getInstance().addModuleAccessor(moduleId, accessor);
   }

   public void start() {
      // Only the message engine is started; the other collaborators are not started from here.
      executeEngine.start();
   }
}
