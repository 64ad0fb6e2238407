/*
 * Holds room data received in one pass, grouped into five maps keyed by room id: the room itself,
 * plus its lists of members, messages, subjects and relations. A setter replaces any earlier entry
 * for the same id. The getters return the live maps, so changes made by callers show up here.
 */
package com.dordenia.framework.commu.entity;

import java.util.HashMap;
import java.util.List;

/**
 * 统一接收返回对象
 * 
 */
public class UnifyReceiveRet {
	/**
	 * Only this map holds a single object per room. The other maps hold each list as given.
	 */
	private HashMap<Integer, CommuRoom> roomMap = new HashMap<>();
	private HashMap<Integer, List<CommuMember>> memberMap = new HashMap<>();
	private HashMap<Integer, List<CommuMessage>> messageMap = new HashMap<>();
	private HashMap<Integer, List<CommuSubjectInfo>> subjectMap = new HashMap<>();
	private HashMap<Integer, List<CommuRelation>> relationMap = new HashMap<>();
	
	
	public void setRoom(Integer roomId,CommuRoom room){
		roomMap.put(roomId, room);
	}
	
	public void setMembers(Integer roomId,List<CommuMember> memberList){
		memberMap.put(roomId, memberList);
	}
	
	public void setMessages(Integer roomId,List<CommuMessage> messageList){
		messageMap.put(roomId, messageList);
	}
	
	public void setSubjects(Integer roomId,List<CommuSubjectInfo> subjectList){
		subjectMap.put(roomId, subjectList);
	}
	
	public void setRelations(Integer roomId,List<CommuRelation> relationList){
		relationMap.put(roomId, relationList);
	}

	public HashMap<Integer, CommuRoom> getRoomMap() {
		return roomMap;
	}

	public HashMap<Integer, List<CommuMember>> getMemberMap() {
		return memberMap;
	}

	public HashMap<Integer, List<CommuMessage>> getMessageMap() {
		return messageMap;
	}

	public HashMap<Integer, List<CommuSubjectInfo>> getSubjectMap() {
		return subjectMap;
	}

	public HashMap<Integer, List<CommuRelation>> getRelationMap() {
		return relationMap;
	}
}
