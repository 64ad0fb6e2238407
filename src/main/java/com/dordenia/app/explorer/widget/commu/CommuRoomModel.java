/*
 * Holds what one discussion room window shows and tells its listeners after each change. loadData
 * replaces members and messages, while addMessages and updateMessageInfo both go through
 * putMessages; together with the member, room and subject updates, each ends by firing a
 * ModelChangeEvent of its own type. The message map and the index list change together under the
 * lock on the messages map, and getIndexs reads under the same lock. A message view takes its
 * sender from the members map when it is put, so loadData fills members before messages.
 */
package com.dordenia.app.explorer.widget.commu;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.widget.commu.comp.MessageBoxFactory;
import com.dordenia.app.explorer.widget.commu.event.ModelChangeEvent;
import com.dordenia.app.explorer.widget.commu.view.MessageView;
import com.dordenia.framework.commu.entity.CommuMember;
import com.dordenia.framework.commu.entity.CommuMessage;
import com.dordenia.framework.commu.entity.CommuRoom;
import com.dordenia.framework.commu.entity.CommuSubjectInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.event.ChangeListener;

/**
 * The data of a discussion room window: the room, the item it is about, its members (by user id)
 * and its messages (by message id, shown in the order of getIndexs), the message selected, and
 * the state of the window as the room frame reads it (0 no room yet, 1 open, 2 suspended, 3
 * disbanded: the room's own state, 0 open, 1 suspended, 2 disbanded, moved up by one) and the
 * state of the current member (2 quit). Changes are told to the listeners as ModelChangeEvents.
 */
public class CommuRoomModel {

    /**
     * Message bsnType values that have a box of their own; putMessages gives any other type
     * BOX_UNKNOWN.
     */
    private static final List<String> BOX_TYPES = Arrays.asList(MessageBoxFactory.BOX_TALK,
            MessageBoxFactory.BOX_MEMBER_JOIN, MessageBoxFactory.BOX_MEMBER_QUIT, MessageBoxFactory.BOX_ROOM_STATUS,
            MessageBoxFactory.BOX_UPD_ROOMNAME, MessageBoxFactory.BOX_UPD_INFO, MessageBoxFactory.BOX_UPD_INFO_SELF,
            MessageBoxFactory.BOX_UPD_SUBJECTINFO);

    private CommuRoom room;
    private InfoSnippet infoSnippet;
    /**
     * Keyed by user id, so a member put again with the same id replaces the earlier one.
     */
    private final Map<String, CommuMember> members = new ConcurrentHashMap<String, CommuMember>();
    /**
     * Keyed by message id. Display order comes from indexs, and changes to this map and to indexs
     * are made under the lock on this map.
     */
    private final Map<Integer, MessageView> messages = new LinkedHashMap<Integer, MessageView>();
    /**
     * Message ids in the order they first arrived. Putting an id again keeps its place, e.g. ids 5
     * and 7 followed by 5 again leave [5, 7], with the view for 5 replaced.
     */
    private final List<Integer> indexs = new ArrayList<Integer>();
    private final List<ChangeListener> listeners = new ArrayList<ChangeListener>();
    private List<CommuSubjectInfo> subjectInfos = new ArrayList<CommuSubjectInfo>();
    private MessageView selectMessage;
    /**
     * The room status plus one, e.g. room status 1 (suspended) gives 2; 0 while there is no room.
     */
    private int status;
    private int currMemStatus;

    public CommuRoomModel(CommuRoom room, InfoSnippet info) {
        this.room = room;
        this.infoSnippet = info;
        this.status = room == null ? 0 : room.getStatus() + 1;
    }

    public void loadData(List<CommuMessage> messageList, List<CommuMember> memberList) {
        // Members are replaced first, so the message views built below find the senders from this
        // load.
        members.clear();
        if (memberList != null) {
            for (CommuMember m : memberList) {
                members.put(m.getUserId(), m);
            }
        }
        // Both are cleared under the one lock, so getIndexs never sees ids whose views are gone.
        synchronized (messages) {
            messages.clear();
            indexs.clear();
        }
        // With a null message list the room is left empty, but the load event still fires.
        putMessages(messageList);
        fire(ModelChangeEvent.EVENT_DATA_LOAD);
    }

    private void putMessages(List<CommuMessage> messageList) {
        if (messageList == null) {
            return;
        }
        synchronized (messages) {
            for (CommuMessage m : messageList) {
                String boxType = String.valueOf(m.getBsnType());
                // The sender is looked up now; a sender missing from the members map gives null
                // here.
                MessageView view = new MessageView(m, members.get(m.getSender()),
                        BOX_TYPES.contains(boxType) ? boxType : MessageBoxFactory.BOX_UNKNOWN);
                // Only a new id is appended, so updating a message never moves it.
                if (!messages.containsKey(m.getMessageId())) {
                    indexs.add(m.getMessageId());
                }
                messages.put(m.getMessageId(), view);
            }
        }
    }

    public void addMessages(List<CommuMessage> messageList) {
        putMessages(messageList);
        fire(ModelChangeEvent.EVENT_MESSAGE_ADD);
    }

    public void updateMessageInfo(CommuMessage message) {
        // An existing id has its view replaced in place; an unknown id is appended as a new
        // message.
        putMessages(Arrays.asList(message));
        fire(ModelChangeEvent.EVENT_MESSAGE_CHANGE);
    }

    public void updateMemberInfo(CommuMember member) {
        // A null member is ignored and fires no event.
        if (member != null) {
            members.put(member.getUserId(), member);
            fire(ModelChangeEvent.EVENT_MEMBER_CHANGE);
        }
    }

    /** The members as the cloud has them now, replacing those known. */
    public void mergeMembers(List<CommuMember> memberList) {
        if (memberList != null) {
            for (CommuMember m : memberList) {
                members.put(m.getUserId(), m);
            }
        }
        // Known members missing from the list are kept. The event fires even for a null list.
        fire(ModelChangeEvent.EVENT_MEMBER_CHANGE);
    }

    public void setInfoSnippet(InfoSnippet infoSnippet) {
        this.infoSnippet = infoSnippet;
    }

    public void updateRoom(CommuRoom room) {
        this.room = room;
        // A null room keeps the previous status, while getRoom then returns null.
        if (room != null) {
            this.status = room.getStatus() + 1;
        }
        fire(ModelChangeEvent.EVENT_ROOM_UPDATE);
    }

    public void updateSubject(List<CommuSubjectInfo> subjectInfos) {
        // Null becomes an empty list, so getSubjectInfo can call isEmpty.
        this.subjectInfos = subjectInfos == null ? new ArrayList<CommuSubjectInfo>() : subjectInfos;
        fire(ModelChangeEvent.EVENT_SUBJECT_CHANGE);
    }

    private void fire(int type) {
        ModelChangeEvent e = new ModelChangeEvent(this, type);
        // Iterates a copy, so a listener may add or clear listeners while handling the event.
        for (ChangeListener l : new ArrayList<ChangeListener>(listeners)) {
            l.stateChanged(e);
        }
    }

    public void addChangeListener(ChangeListener l) {
        listeners.add(l);
    }

    public void clearChangeListener() {
        listeners.clear();
    }

    public CommuRoom getRoom() {
        return room;
    }

    public int getRoomId() {
        // 0 when there is no room.
        return room == null ? 0 : room.getRoomId();
    }

    public String getRoomName() {
        return room == null ? "" : room.getSubject();
    }

    public void setRoomName(String roomName) {
        if (room != null) {
            room.setSubject(roomName);
        }
    }

    public InfoSnippet getInfoSnippet() {
        return infoSnippet;
    }

    /** The item the room is about: the window's item, else the room's subject. */
    public String getInfoId() {
        if (infoSnippet != null) {
            return infoSnippet.getId();
        }
        // Null when there is neither a snippet nor a room.
        return room == null ? null : room.getSubjectId();
    }

    /** The latest subject item of the room, or null. */
    public CommuSubjectInfo getSubjectInfo() {
        // The last entry of the list as updateSubject received it.
        return subjectInfos.isEmpty() ? null : subjectInfos.get(subjectInfos.size() - 1);
    }

    public Map<Integer, MessageView> getMessages() {
        // The live map is returned; all changes made here hold its lock.
        return messages;
    }

    public List<Integer> getIndexs() {
        synchronized (messages) {
            // A copy taken under the lock, so callers can iterate it while messages arrive.
            return new ArrayList<Integer>(indexs);
        }
    }

    public MessageView getSelectMessage() {
        return selectMessage;
    }

    public void setSelectMessage(MessageView selectMessage) {
        this.selectMessage = selectMessage;
    }

    public Map<String, CommuMember> getMembers() {
        // The live map, not a copy.
        return members;
    }

    public CommuMember getMemberByUserId(String userId) {
        return userId == null ? null : members.get(userId);
    }

    /** The members still in the room (not quit). */
    public Collection<CommuMember> getRealMembers() {
        List<CommuMember> ret = new ArrayList<CommuMember>();
        for (CommuMember m : members.values()) {
            // Member status 2 means quit.
            if (m.getStatus() != 2) {
                ret.add(m);
            }
        }
        return ret;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        // Unlike the update methods, this fires no event.
        this.status = status;
    }

    public int getCurrMemStatus() {
        return currMemStatus;
    }

    public void setCurrMemStatus(int currMemStatus) {
        this.currMemStatus = currMemStatus;
    }
}
