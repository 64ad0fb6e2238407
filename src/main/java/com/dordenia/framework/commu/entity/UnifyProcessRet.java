/*
 * Collects the results of processing per subject id in three maps: the room, its member list and
 * its message list. Each setter stores its value under the subject id and replaces any earlier
 * value for that id.
 */
package com.dordenia.framework.commu.entity;

import java.util.HashMap;
import java.util.List;

public class UnifyProcessRet {

    private HashMap<String, CommuRoom> roomMap = new HashMap<String, CommuRoom>();

    private HashMap<String, List<CommuMember>> memberMap = new HashMap<String, List<CommuMember>>();

    private HashMap<String, List<CommuMessage>> messageMap = new HashMap<String, List<CommuMessage>>();


    public void setRoom(String subjectId, CommuRoom room) {
        roomMap.put(subjectId, room);
    }

    public void setMembers(String subjectId, List<CommuMember> memberList) {
        memberMap.put(subjectId, memberList);
    }

    public void setMessages(String subjectId, List<CommuMessage> messageList) {
        messageMap.put(subjectId, messageList);
    }

    /**
     * Each getter returns the map held by this object, not a copy, so a caller's changes to it are
     * seen by every later getter call.
     */
    public HashMap<String, CommuRoom> getRoomMap() {
        return roomMap;
    }

    public HashMap<String, List<CommuMember>> getMemberMap() {
        return memberMap;
    }

    public HashMap<String, List<CommuMessage>> getMessageMap() {
        return messageMap;
    }

}
