/*
 * Tracks open room frames and member frames by subject id in two static synchronized maps. An add
 * keeps the first frame stored for an id and ignores later ones until that id is removed. get and
 * remove return null for an unknown id.
 */
package com.dordenia.app.explorer.widget.commu.util;

import com.dordenia.app.explorer.widget.commu.CommuRoomFrame;
import com.dordenia.app.explorer.widget.commu.member.MembersFrame;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 对话框缓存
 */
public class CommuCache {
	
	private static Map<String, CommuRoomFrame> commuCacheMap = Collections.synchronizedMap(new HashMap<>());
	private static Map<String, MembersFrame> memberCacheMap = Collections.synchronizedMap(new HashMap<>());

	public static void clearCommuFrame() {
		commuCacheMap.clear();
	}
	public static void clearMemberFrame() {
		memberCacheMap.clear();
	}
	
	public static void addCommuFrame(String subjectId, CommuRoomFrame frame) {
		// A second frame for an id already held is dropped, so to replace a frame, remove the old
		// one first.
		if(!commuCacheMap.containsKey(subjectId)) {
			commuCacheMap.put(subjectId, frame);
		}
	}
	public static CommuRoomFrame removeCommuFrame(String subjectId) {
		if(commuCacheMap.containsKey(subjectId)) {
			return commuCacheMap.remove(subjectId);
		}
		return null;
	}
	public static CommuRoomFrame getCommuFrame(String subjectId) {
		if(commuCacheMap.containsKey(subjectId)) {
			return commuCacheMap.get(subjectId);
		}
		return null;
	}
	/**
	 * Returns the live map, so changes made through it alter the cache, and code iterating over it
	 * must synchronize on the map.
	 */
	public static Map<String, CommuRoomFrame> getCommus() {
		return commuCacheMap;
	}
	
	public static void addMemberFrame(String subjectId, MembersFrame frame) {
		if(!memberCacheMap.containsKey(subjectId)) {
			memberCacheMap.put(subjectId, frame);
		}
	}
	public static MembersFrame removeMemberFrame(String subjectId) {
		if(memberCacheMap.containsKey(subjectId)) {
			return memberCacheMap.remove(subjectId);
		}
		return null;
	}
	public static MembersFrame getMemberFrame(String subjectId) {
		if(memberCacheMap.containsKey(subjectId)) {
			return memberCacheMap.get(subjectId);
		}
		return null;
	}
	public static Map<String, MembersFrame> getMembers() {
		return memberCacheMap;
	}
	
}
