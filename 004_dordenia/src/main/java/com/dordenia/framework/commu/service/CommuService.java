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

/**
 * Facade that only delegates to the room, member, message, draft, listener and engine
 * collaborators fetched in the constructor.
 */
public class CommuService {

    private Logger logger = OriLog.getLogger(CommuService.class);
    private static CommuService inst = null;

    private CommuRoomManager roomManager = null;
    private CommuMemberManager memberManager = null;
    private CommuMessageManager messageManager = null;
    private CommuDraftMessageManager draftMessageManager = null;
    private CommuListenerManager listenerManager = null;
    private MessageExecuteEngine executeEngine = null;


    /**
     * Synchronized so that concurrent first calls still create a single instance through this
     * method.
     */
    public static synchronized CommuService getInstance() {
        if(inst == null) {
            inst = new CommuService();
        }

        return inst;
    }

    /**
     * Each collaborator is taken from its own getInstance() once, at construction.
     */
    public CommuService() {
        roomManager = CommuRoomManager.getInstance();
        memberManager = CommuMemberManager.getInstance();
        messageManager = CommuMessageManager.getInstance();
        draftMessageManager = CommuDraftMessageManager.getInstance();
        listenerManager = CommuListenerManager.getInstance();
        executeEngine = MessageExecuteEngine.getInstance();
    }

    /**
     * 获取所有的通信室
     */
    public List<CommuRoom> getAllCommuRooms() {
        return roomManager.getAllCommuRoomsByList();
    }

    /**
     * 加入通信室
     */
    public boolean joinToCommuRoom(String subjectId, String subject,
                                   String moduleId, String organizer, CommuJoinWay joinWay){

        // The returned room is used only for the null check and is then dropped; callers get true
        // only when the engine returned a room.
        CommuRoom commuRoom = executeEngine.joinToCommuRoom(subjectId, subject,
                                                            moduleId, organizer, joinWay);
        return !(commuRoom == null);
    }

    /**
     * 按房间id获取通信室，没有时返回null
     */
    public CommuRoom getRoom(int roomId) {
        for (CommuRoom room : getAllCommuRooms()) {
            if (room.getRoomId() == roomId) {
                return room;
            }
        }
        return null;
    }

    public CommuRoom getCommuRoomBySubjectId(String subjectId){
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

    public CommuMember refreshMemberById(int memberId) {
        return memberManager.refreshMemberById(memberId);
    }

    public boolean sendMessage(CommuMessage message) {
        return executeEngine.sendMessage(message);
    }

    public List<CommuMessage> queryMessageBySubjectId(String subjectId) {
        return messageManager.queryMessageBySubjectId(subjectId);
    }

    public CommuMessage getMessageById(int msgId) {
        return messageManager.getMessageById(msgId);
    }

    public CommuMessage getLastMessageBySubjectId(String subjectId) {
        return messageManager.getLastMessageBySubjectId(subjectId);
    }

    /**
     * The status is passed through unchanged. CommuConstants defines 1 as unhandled, 2 as handled
     * and 3 as ignored.
     */
    public void setMessageHandleStatus(int msgId, int handleStatus) {
        messageManager.setMessageHandled(msgId, handleStatus);
    }

    public void replaceDraftMessageBySubjectId(CommuDraftMessage draftMessage) {
        draftMessageManager.replaceDraftMessageBySubjectId(draftMessage);
    }

    public CommuDraftMessage getDraftMessageBySubjectId(String subjectId) {
        return draftMessageManager.getDraftMessageBySubjectId(subjectId);
    }

    public void deleteDraftMessageBySubjectId(String subjectId) {
        draftMessageManager.deleteDraftMessageBySubjectId(subjectId);
    }


    /**
     * 注册模块监听器
     */
    public void registerListener(String moduleId, CommuListener listener) {
        // The module id is logged before the listener is added.
        logger.info("register commu listener moduleId : " + moduleId);
        listenerManager.addListener(moduleId, listener);
    }

    /**
     * 注册模块访问器
     */
    public void registerAccessor(String moduleId, ICommuModuleAccessor accessor) {
        logger.info("register accessor moduleId : " + moduleId);
        // The accessor manager is looked up on every call rather than held in a field like the
        // other managers.
        CommuModuleAccessorManager.getInstance().addModuleAccessor(moduleId, accessor);
    }


    public void receiveForSubjects(List<String> subjectIdList) {
        executeEngine.receiveForSubjects(subjectIdList);
    }


    public void start(){
        executeEngine.start();
    }

    public Boolean needUpgrade(){
        return roomManager.needUpgrade();
    }





}
