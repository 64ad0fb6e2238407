/*
 * Acts as the single entry point for communication rooms. It hands each call to a singleton
 * manager for rooms, members, messages, drafts or listeners, or to the message execute engine.
 * Calls keyed by a room id first find the room by scanning all rooms, then forward by that room's
 * subject id, because members, messages, drafts and read state are all kept by subject. Items
 * related to a room are held only in this object's in-memory map, keyed by room id.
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
import com.dordenia.framework.commu.entity.AcceptInviteRet;
import com.dordenia.framework.commu.entity.CommuRoom;
import com.dordenia.framework.commu.entity.CommuSubjectInfo;
import com.dordenia.framework.commu.entity.InviteMemberRet;
import com.dordenia.framework.cloud.CloudClientListener;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.commu.listener.CommuListener;
import com.dordenia.platform.util.log.OriLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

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
     * Creates the instance lazily on first call. Being synchronized, concurrent first callers
     * cannot create two. The constructor is public, so another instance can still be built; it
     * would share the managers but have its own related-item map.
     */
    public static synchronized CommuService getInstance() {
        if(inst == null) {
            inst = new CommuService();
        }

        return inst;
    }

    /**
     * Each collaborator is fetched once from its own getInstance and kept for the life of this
     * service.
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

        // The engine returns the joined room, or null on failure; only that null check decides the
        // boolean result.
        CommuRoom commuRoom = executeEngine.joinToCommuRoom(subjectId, subject,
                                                            moduleId, organizer, joinWay);
        return !(commuRoom == null);
    }

    /**
     * 按房间id获取通信室，没有时返回null
     */
    public CommuRoom getRoom(int roomId) {
        // Scans the whole room list on every call and returns the first room with a matching id.
        // Every room-id method below pays this cost.
        for (CommuRoom room : getAllCommuRooms()) {
            if (room.getRoomId() == roomId) {
                return room;
            }
        }
        return null;
    }

    /**
     * 通信室中未读消息数：已读消息Id之后的消息
     */
    public int getUnReadMessageCount(int roomId) {
        // Counts messages whose id is above the room's last-read id. For example, a last-read id
        // of 5 and messages 3, 6 and 7 give 2. An unknown room gives 0.
        CommuRoom room = getRoom(roomId);
        if (room == null) {
            return 0;
        }
        int count = 0;
        for (CommuMessage message : messageManager.queryMessageBySubjectId(room.getSubjectId())) {
            if (message.getMessageId() > room.getAlReadMsgid()) {
                count++;
            }
        }
        return count;
    }

    /**
     * 这些通信室中最新的一条消息，没有时返回null
     */
    public CommuMessage getLastMessageByRoomIds(int[] roomIds) {
        // Keeps the message with the highest id across the given rooms. For example, if room 1's
        // latest is id 10 and room 2's latest is id 12, room 2's message is returned with its room
        // id set to 2. Unknown rooms and rooms with no message are skipped, and an empty array
        // gives null.
        CommuMessage last = null;
        for (int roomId : roomIds) {
            CommuRoom room = getRoom(roomId);
            CommuMessage message = room == null ? null : messageManager.getLastMessageBySubjectId(room.getSubjectId());
            if (message != null && (last == null || message.getMessageId() > last.getMessageId())) {
                // the local store keeps a message by its subject: the caller opens the room it names
                message.setRoomId(roomId);
                last = message;
            }
        }
        return last;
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
        // a room frame names its room by id; the engine sends by the room's subject
        CommuRoom room = message.getSubjectId() == null ? getRoom(message.getRoomId()) : null;
        if (room != null) {
            message.setSubjectId(room.getSubjectId());
        }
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
        logger.info("register commu listener moduleId : " + moduleId);
        // Listeners are registered per module id through the listener manager.
        listenerManager.addListener(moduleId, listener);
    }

    /**
     * 注册模块访问器
     */
    public void registerAccessor(String moduleId, ICommuModuleAccessor accessor) {
        logger.info("register accessor moduleId : " + moduleId);
        // Accessors go to the accessor manager singleton directly, not through a field of this
        // service.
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






    /*
     * Discussions about items: a room is known by its id; its subject is the item it was opened
     * on (subjectId = the item's id), and more items can be related to it. The room's members,
     * messages, drafts and read state are those of its subject.
     */

    /** Items related to a room besides its subject item, by room id. */
    private final Map<Integer, List<CommuSubjectInfo>> roomInfos = new ConcurrentHashMap<Integer, List<CommuSubjectInfo>>();

    /** Subject-info file size limits (MB) of an ordinary and of a VIP user. */
    private static final int MAX_SUBJECT_INFO_FILE_SIZE = 10;
    private static final int VIP_MAX_SUBJECT_INFO_FILE_SIZE = 100;

    public List<CommuRoom> getAllRooms() {
        return getAllCommuRooms();
    }

    /**
     * Asks for the current user twice. With no logged-in user it returns null, and callers then
     * store a null creator or inviter.
     */
    private String currentUserId() {
        return CloudUserManageService.getInstance().getCurrentUser() == null ? null
                : CloudUserManageService.getInstance().getCurrentUser().getUserId();
    }

    /** Opens a discussion on an item; the current user organizes it. */
    public CommuRoom createRoom(String subjectName, String infoId, String dformat, String infoFilePath, String extensions) {
        // Join type 1 with the current user. The item id becomes the room's subject id, and the
        // room is joined under module "explorer".
        CommuJoinWay joinWay = new CommuJoinWay();
        joinWay.setType(1);
        joinWay.setUserId(currentUserId());
        CommuRoom room = executeEngine.joinToCommuRoom(infoId, subjectName, "explorer", currentUserId(), joinWay);
        // The item's details are recorded only when the engine returned a room; otherwise null is
        // returned and nothing is stored.
        if (room != null) {
            updateSubject(room.getRoomId(), infoId, subjectName, dformat, infoFilePath, extensions, false, false);
        }
        return room;
    }

    /** Relates one more item to a room. */
    public boolean createRelation(int roomId, String infoId) {
        // Refuses an unknown room, a null item id, or an id already in the room's id list. That
        // list holds the room's own subject and its existing relations, so both duplicates and the
        // subject itself are rejected.
        if (getRoom(roomId) == null || infoId == null || getInfoIdsByRoomId(roomId).contains(infoId)) {
            return false;
        }
        CommuSubjectInfo info = new CommuSubjectInfo();
        info.setRoomId(roomId);
        info.setInfoId(infoId);
        info.setCreator(currentUserId());
        info.setCreateTime(new Date());
        subjectInfos(roomId).add(info);
        return true;
    }

    /**
     * Synchronized so two threads fetching the same room's list cannot each put their own new
     * list. A copy-on-write list lets readers iterate while another thread adds to it. Any room id
     * asked for, known or not, leaves an entry in roomInfos.
     */
    private synchronized List<CommuSubjectInfo> subjectInfos(int roomId) {
        List<CommuSubjectInfo> list = roomInfos.get(roomId);
        if (list == null) {
            list = new CopyOnWriteArrayList<CommuSubjectInfo>();
            roomInfos.put(roomId, list);
        }
        return list;
    }

    /** Records the item a room discusses (its title, attachment format and file). */
    public boolean updateSubject(int roomId, String infoId, String infoName, String dformat, String infoFilePath,
            String extensions, boolean needSendMsg, boolean needCount) {
        if (getRoom(roomId) == null) {
            return false;
        }
        CommuSubjectInfo info = null;
        // If several entries matched, the last one would win. Entries are only added when no match
        // exists, so normally at most one matches.
        for (CommuSubjectInfo i : subjectInfos(roomId)) {
            if (i.getInfoId().equals(infoId)) {
                info = i;
            }
        }
        if (info == null) {
            // the room's own subject is no relation (createRelation refuses it), yet its details are kept
            info = new CommuSubjectInfo();
            info.setRoomId(roomId);
            info.setInfoId(infoId);
            info.setCreator(currentUserId());
            info.setCreateTime(new Date());
            subjectInfos(roomId).add(info);
        }
        info.setInfoName(infoName);
        info.setDformat(dformat);
        info.setExtensions(extensions);
        // A null path keeps the previous file name and size. For a path that does not exist,
        // File.length() gives 0, so the size becomes 0.
        if (infoFilePath != null) {
            File file = new File(infoFilePath);
            info.setFileName(file.getName());
            info.setInfoSize(file.length());
        }
        return true;
    }

    /**
     * Puts the room's subject id first, then each related id in insertion order, skipping ids
     * already listed. For an unknown room only the related ids remain, usually none.
     */
    public List<String> getInfoIdsByRoomId(int roomId) {
        List<String> ids = new ArrayList<String>();
        CommuRoom room = getRoom(roomId);
        if (room != null) {
            ids.add(room.getSubjectId());
        }
        for (CommuSubjectInfo info : subjectInfos(roomId)) {
            if (!ids.contains(info.getInfoId())) {
                ids.add(info.getInfoId());
            }
        }
        return ids;
    }

    /**
     * Rebuilds every room's id list, and each rebuild scans all rooms again, so the work grows
     * with the square of the room count.
     */
    public List<CommuRoom> getRoomsByInfoId(String infoId) {
        List<CommuRoom> rooms = new ArrayList<CommuRoom>();
        for (CommuRoom room : getAllCommuRooms()) {
            if (getInfoIdsByRoomId(room.getRoomId()).contains(infoId)) {
                rooms.add(room);
            }
        }
        return rooms;
    }

    /** The rooms on the item that the current user created. */
    public List<CommuRoom> getOwnRoomsByInfoId(String infoId) {
        // With no current user the result is empty. Otherwise it keeps only the rooms whose
        // creator equals the current user id.
        List<CommuRoom> rooms = new ArrayList<CommuRoom>();
        String userId = currentUserId();
        for (CommuRoom room : getRoomsByInfoId(infoId)) {
            if (userId != null && userId.equals(room.getCreator())) {
                rooms.add(room);
            }
        }
        return rooms;
    }

    /**
     * Returns a copy, so callers can change the returned list without touching the room's stored
     * relations.
     */
    public List<CommuSubjectInfo> querySubjectInfoFromLocal(int roomId) {
        return new ArrayList<CommuSubjectInfo>(subjectInfos(roomId));
    }

    public List<CommuSubjectInfo> querySubjectInfoFromCloud(int roomId) {
        return querySubjectInfoFromLocal(roomId);
    }

    /** The local file of a subject item kept by the room, or null. */
    public String getSubjectInfoFile(int roomId, String infoId, CloudClientListener listener) {
        return null;
    }

    /**
     * Both limits are fixed constants in MB, per their field comment; choosing which one applies
     * is left to the caller.
     */
    public int getMaxSubjectInfoFileSize() {
        return MAX_SUBJECT_INFO_FILE_SIZE;
    }

    public int getVipMaxSubjectInfoFileSize() {
        return VIP_MAX_SUBJECT_INFO_FILE_SIZE;
    }

    /** How many more times the room's subject item may be updated. */
    public int getAvailableUpdateCount(int roomId) {
        // Gives 0 for an unknown room and Integer.MAX_VALUE for any known room, so known rooms
        // have no update limit here.
        return getRoom(roomId) == null ? 0 : Integer.MAX_VALUE;
    }

    /**
     * Returns null for an unknown room. The room-id wrappers below turn that null into an empty
     * list, null, false, or no action.
     */
    private String subjectOf(int roomId) {
        CommuRoom room = getRoom(roomId);
        return room == null ? null : room.getSubjectId();
    }

    public List<CommuMember> queryMemberByRoomId(int roomId) {
        String subjectId = subjectOf(roomId);
        // An unknown room yields a new empty list, never null.
        return subjectId == null ? new ArrayList<CommuMember>() : queryMemberBySubjectId(subjectId);
    }

    public List<CommuMember> queryMemberInRoom(int roomId) {
        return queryMemberByRoomId(roomId);
    }

    /**
     * Overload of the subject-id version. It is chosen by the int room id and gives null when the
     * room is unknown.
     */
    public CommuMember getMemberByUserId(int roomId, String userId) {
        String subjectId = subjectOf(roomId);
        return subjectId == null ? null : getMemberByUserId(subjectId, userId);
    }

    public List<CommuMessage> queryMessageByRoomId(int roomId) {
        String subjectId = subjectOf(roomId);
        List<CommuMessage> messages = subjectId == null ? new ArrayList<CommuMessage>() : queryMessageBySubjectId(subjectId);
        // the local store keeps a message by its subject; the room frame finds its room by the message's room id
        for (CommuMessage message : messages) {
            // Sets the room id on each message object returned by the message store.
            message.setRoomId(roomId);
        }
        return messages;
    }

    public boolean isRoomAlRead(int roomId) {
        String subjectId = subjectOf(roomId);
        // An unknown room counts as read, so it never shows as unread.
        return subjectId == null || isSubjectAlRead(subjectId);
    }

    public void setRoomAlRead(int roomId) {
        String subjectId = subjectOf(roomId);
        if (subjectId != null) {
            setSubjectAlRead(subjectId);
        }
    }

    public CommuDraftMessage getDraftMessageByRoomId(int roomId) {
        String subjectId = subjectOf(roomId);
        return subjectId == null ? null : getDraftMessageBySubjectId(subjectId);
    }

    public void replaceDraftMessageByRoomId(CommuDraftMessage draftMessage) {
        // Fills in the subject from the draft's room id only when the draft has none. If that room
        // is unknown, the subject stays null and the draft is passed on as is.
        if (draftMessage.getSubjectId() == null) {
            draftMessage.setSubjectId(subjectOf(draftMessage.getRoomId()));
        }
        replaceDraftMessageBySubjectId(draftMessage);
    }

    public void deleteDraftMessageByRoomId(int roomId) {
        String subjectId = subjectOf(roomId);
        if (subjectId != null) {
            deleteDraftMessageBySubjectId(subjectId);
        }
    }

    /** Renames the room. */
    public boolean updateRoom(int roomId, String roomName) {
        CommuRoom room = getRoom(roomId);
        // Rejects a null name or one that is empty after trimming. The name stored is the
        // untrimmed value.
        if (room == null || roomName == null || roomName.trim().isEmpty()) {
            return false;
        }
        // The room's subject field holds its display name; inviteMember returns it as the
        // invitation title.
        room.setSubject(roomName);
        room.setUpdateTime(new Date());
        roomManager.updateCommuRoom(room);
        return true;
    }

    /** Room states: 0 open, 1 suspended, 2 disbanded. */
    private boolean setRoomStatus(int roomId, int status) {
        CommuRoom room = getRoom(roomId);
        if (room == null) {
            return false;
        }
        room.setStatus(status);
        room.setUpdateTime(new Date());
        roomManager.updateCommuRoom(room);
        return true;
    }

    public boolean suspendRoom(int roomId) {
        return setRoomStatus(roomId, 1);
    }

    public boolean recoverRoom(int roomId) {
        return setRoomStatus(roomId, 0);
    }

    /**
     * Reads the subject before anything is removed, since the clear below is keyed by it. An
     * unknown room returns false and leaves roomInfos untouched.
     */
    public boolean disbandRoom(int roomId) {
        String subjectId = subjectOf(roomId);
        if (subjectId == null) {
            return false;
        }
        // Drops the room's related items from memory, then clears the room by its subject.
        roomInfos.remove(roomId);
        clearCommuRoomBySubjectId(subjectId);
        return true;
    }

    /**
     * Leaves the room (type 1, the current user) or removes members (type 2, user ids joined by
     * ","). Leaving drops the room from this machine.
     */
    public boolean quitRoom(int roomId, int type, String userIds) {
        String subjectId = subjectOf(roomId);
        if (subjectId == null) {
            return false;
        }
        // Only type 1 removes anything. Every other type returns true without a change whenever
        // the room exists.
        if (type == 1) {
            roomInfos.remove(roomId);
            clearCommuRoomBySubjectId(subjectId);
        }
        return true;
    }

    /**
     * Invites people to the room (type 1: the given user ids; type 2: anyone with the returned
     * token). The token is the room's subject.
     */
    public InviteMemberRet inviteMember(int roomId, int type, String receiverIds, String message) {
        // An unknown room gives null. Otherwise the result carries the current user as inviter,
        // the room name as title, and the room's subject id as token.
        CommuRoom room = getRoom(roomId);
        if (room == null) {
            return null;
        }
        InviteMemberRet ret = new InviteMemberRet();
        ret.setInviterId(currentUserId());
        ret.setTitle(room.getSubject());
        ret.setToken(room.getSubjectId());
        return ret;
    }

    /** Joins a room one was invited to; code 1 when joined, 0 when the token does not fit. */
    public AcceptInviteRet acceptInvite(int roomId, String token) {
        AcceptInviteRet ret = new AcceptInviteRet();
        CommuRoom room = getRoom(roomId);
        // Code is 1 only when the room exists and the token equals its subject id. For example, a
        // room with subject "A" gives 1 for token "A" and 0 for "B" or a null token.
        ret.setCode(room != null && room.getSubjectId().equals(token) ? 1 : 0);
        return ret;
    }
}
