package com.dordenia.app.timeflow.client.cache;

import com.dordenia.app.timeflow.client.comp.animate.MoveAnimate;
import com.dordenia.app.timeflow.client.comp.commu.CommuContactsFrame;
import com.dordenia.app.timeflow.client.comp.commu.CommuDetailsFrame;
import com.dordenia.app.timeflow.client.comp.editor.TimeFlowEditor;
import com.dordenia.app.timeflow.client.controller.TimeFlowController;
import com.dordenia.app.timeflow.client.model.TimeFlowModel;
import com.dordenia.app.timeflow.client.view.TimeFlowView;
import com.dordenia.app.timeflow.cloud.newmsg.TimeFlowSingleNewMsgFrame;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide static registry shared by the whole client. Each map is wrapped with
 * Collections.synchronizedMap, so a single get, put or remove is atomic, but a
 * containsKey-then-put pair or an iteration is not.
 */
public class TimeFlowCacheManager {

	/**
	 * Holds objects of different types under fixed string keys, and each getter casts the value
	 * back. A key must only be stored with its matching type, or its getter throws
	 * ClassCastException.
	 */
	private static Map<String, Object> objectCacheMap = Collections
			.synchronizedMap(new HashMap<String, Object>());
	private static Map<String, TimeFlowEditor> editorCacheMap = Collections
			.synchronizedMap(new HashMap<String, TimeFlowEditor>());
	private static Map<String, CommuDetailsFrame> commuCacheMap = Collections
			.synchronizedMap(new HashMap<String, CommuDetailsFrame>());
	private static Map<String, CommuContactsFrame> memberCacheMap = Collections
			.synchronizedMap(new HashMap<String, CommuContactsFrame>());

	/**
	 * Get Move Animate
	 * 
	 * @return
	 */
	public static MoveAnimate getMoveAnimate() {
		return (MoveAnimate) objectCacheMap.get("moveAnimate");
	}

	/**
	 * Set Move Animate
	 * 
	 * @param moveAnimate
	 */
	public static void setMoveAnimate(MoveAnimate moveAnimate) {
		objectCacheMap.put("moveAnimate", moveAnimate);
	}

	/**
	 * Get Application Model
	 * 
	 * @return
	 */
	public static TimeFlowModel getAppModel() {
		return (TimeFlowModel) objectCacheMap.get("appModel");
	}

	/**
	 * Set Application Model
	 * 
	 * @param appModel
	 */
	public static void setAppModel(TimeFlowModel appModel) {
		objectCacheMap.put("appModel", appModel);
	}

	/**
	 * Set Application Controller
	 * 
	 * @param appController
	 */
	public static void setAppController(TimeFlowController appController) {
		objectCacheMap.put("appController", appController);
	}

	/**
	 * Get TimeFlow Contoller
	 * 
	 * @return
	 */
	public static TimeFlowController getAppController() {
		return (TimeFlowController) objectCacheMap.get("appController");
	}

	/**
	 * Save TimeFlow Frame
	 * 
	 * @param appFrame
	 */
	public static void setAppFrame(TimeFlowView appFrame) {
		objectCacheMap.put("appFrame", appFrame);
	}

	/**
	 * Get TimeFlow Frame
	 * 
	 * @return
	 */
	public static TimeFlowView getAppFrame() {
		return (TimeFlowView) objectCacheMap.get("appFrame");
	}

	/**
	 * Set New Message Frame
	 * 
	 * @param frame
	 */
	public static void setNewMessageFrame(TimeFlowSingleNewMsgFrame frame) {
		objectCacheMap.put("newMessageFrame", frame);
	}

	/**
	 * Get New Message Frame
	 * 
	 * @return
	 */
	public static TimeFlowSingleNewMsgFrame getNewMessageFrame() {
		return (TimeFlowSingleNewMsgFrame) objectCacheMap.get("newMessageFrame");
	}

	/**
	 * Clear Cache Map
	 */
	public static void clear() {
		// Empties all four maps at once. Every getter returns null until its setter or add method
		// runs again.
		objectCacheMap.clear();
		editorCacheMap.clear();
		commuCacheMap.clear();
		memberCacheMap.clear();
	}

	/**
	 * Clear Commu Frame List
	 */
	public static void clearCommuFrame() {
		commuCacheMap.clear();
	}

	/**
	 * Clear Member Frame List
	 */
	public static void clearMemberFrame() {
		memberCacheMap.clear();
	}

	/**
	 * Clear Editor
	 */
	public static void clearEditor() {
		editorCacheMap.clear();
	}

	/**
	 * Set Editor
	 * 
	 * @param isid
	 * @param editor
	 */
	public static void setEditor(String isid, TimeFlowEditor editor) {
		// The first registration wins. A second editor for an existing isid is ignored, so call
		// removeEditor first to replace one.
		if (!editorCacheMap.containsKey(isid)) {
			editorCacheMap.put(isid, editor);
		}
	}

	/**
	 * Get Editor
	 * 
	 * @param isid
	 * @return
	 */
	public static TimeFlowEditor getEditor(String isid) {
		if (editorCacheMap.containsKey(isid)) {
			return editorCacheMap.get(isid);
		}

		return null;
	}

	/**
	 * Matches by prefix: returns true if any key starts with id, so id "ab" matches key "abc". An
	 * empty id matches as soon as any editor is registered.
	 */
	public static boolean hasEditor(String id) {
		synchronized (editorCacheMap) {
			if (!editorCacheMap.isEmpty()) {
				for (String key : editorCacheMap.keySet()) {
					if (key.startsWith(id)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Remove Editor
	 * 
	 * @param isid
	 * @return
	 */
	public static TimeFlowEditor removeEditor(String isid) {
		if (editorCacheMap.containsKey(isid)) {
			return editorCacheMap.remove(isid);
		}

		return null;
	}

	/**
	 * Get Editors
	 * 
	 * @return
	 */
	public static Map<String, TimeFlowEditor> getEditors() {
		// Returns the live shared map, not a copy. As required by Collections.synchronizedMap,
		// iteration over it must hold the map's lock.
		return editorCacheMap;
	}

	/**
	 * Add Commu Frame to List
	 * 
	 * @param subjectId
	 * @param frame
	 */
	public static void addCommuFrame(String subjectId, CommuDetailsFrame frame) {
		// The first frame per subjectId wins, and later adds are ignored until removeCommuFrame
		// runs.
		if (!commuCacheMap.containsKey(subjectId)) {
			commuCacheMap.put(subjectId, frame);
		}
	}

	/**
	 * Remove Commu Frame from List
	 * 
	 * @param subjectId
	 * @return
	 */
	public static CommuDetailsFrame removeCommuFrame(String subjectId) {
		if (commuCacheMap.containsKey(subjectId)) {
			return commuCacheMap.remove(subjectId);
		}
		return null;
	}

	/**
	 * Get Commu Frame
	 * 
	 * @param subjectId
	 * @return
	 */
	public static CommuDetailsFrame getCommuFrame(String subjectId) {
		if (commuCacheMap.containsKey(subjectId)) {
			return commuCacheMap.get(subjectId);
		}
		return null;
	}

	/**
	 * Get Commu Frame List
	 * 
	 * @return
	 */
	public static Map<String, CommuDetailsFrame> getCommus() {
		return commuCacheMap;
	}

	/**
	 * Add Member Frame
	 * 
	 * @param subjectId
	 * @param frame
	 */
	public static void addMemberFrame(String subjectId, CommuContactsFrame frame) {
		// The first frame per subjectId wins, and later adds are ignored until removeMemberFrame
		// runs.
		if (!memberCacheMap.containsKey(subjectId)) {
			memberCacheMap.put(subjectId, frame);
		}
	}

	/**
	 * Remove Member Frame
	 * 
	 * @param subjectId
	 * @return
	 */
	public static CommuContactsFrame removeMemberFrame(String subjectId) {
		if (memberCacheMap.containsKey(subjectId)) {
			return memberCacheMap.remove(subjectId);
		}
		return null;
	}

	/**
	 * Get Member Frame
	 * 
	 * @param subjectId
	 * @return
	 */
	public static CommuContactsFrame getMemberFrame(String subjectId) {
		if (memberCacheMap.containsKey(subjectId)) {
			return memberCacheMap.get(subjectId);
		}
		return null;
	}

	/**
	 * Get Members
	 * 
	 * @return
	 */
	public static Map<String, CommuContactsFrame> getMembers() {
		return memberCacheMap;
	}

}
