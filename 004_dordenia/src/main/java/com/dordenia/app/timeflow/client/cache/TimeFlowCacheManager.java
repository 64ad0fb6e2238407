/*
 * Keeps the application's shared objects in static, synchronized maps so any class can reach them
 * without passing references. One map holds single instances under fixed string keys (animation
 * panel, model, controller, main view, new-message frame), written by typed setters and cast back
 * by the matching getters. Four more maps key open editors, community detail frames, contact
 * frames and share frames by string id. The add methods keep the first object registered for an
 * id, so a replacement has to be removed first.
 */
package com.dordenia.app.timeflow.client.cache;

import com.dordenia.app.timeflow.client.comp.animate.MoveAnimate;
import com.dordenia.app.timeflow.client.comp.commu.CommuContactsFrame;
import com.dordenia.app.timeflow.client.comp.commu.CommuDetailsFrame;
import com.dordenia.app.timeflow.client.comp.editor.TimeFlowEditor;
import com.dordenia.app.timeflow.client.controller.TimeFlowController;
import com.dordenia.app.timeflow.client.model.TimeFlowModel;
import com.dordenia.app.timeflow.client.view.TimeFlowView;
import com.dordenia.app.timeflow.cloud.newmsg.TimeFlowSingleNewMsgFrame;
import com.dordenia.app.timeflow.cloud.share.ShareFrame;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 应用缓存
 */
public class TimeFlowCacheManager {

	/** 全局对象区域 */
	private static Map<String, Object> objectCacheMap = Collections
			.synchronizedMap(new HashMap<String, Object>());
	/** 编辑器区域 */
	private static Map<String, TimeFlowEditor> editorCacheMap = Collections
			.synchronizedMap(new HashMap<String, TimeFlowEditor>());
	/** 社群区域 */
	private static Map<String, CommuDetailsFrame> commuCacheMap = Collections
			.synchronizedMap(new HashMap<String, CommuDetailsFrame>());
	/** 联系人区域 */
	private static Map<String, CommuContactsFrame> memberCacheMap = Collections
			.synchronizedMap(new HashMap<String, CommuContactsFrame>());
	/** 分享区域 */
	private static Map<String, ShareFrame> shareCacheMap = Collections
			.synchronizedMap(new HashMap<String, ShareFrame>());

	/**
	 * 获取动画对象，全局保持一个实例
	 */
	public static MoveAnimate getMoveAnimate() {
		// The cast cannot fail because only setMoveAnimate writes this key; returns null until
		// that setter has run.
		return (MoveAnimate) objectCacheMap.get("moveAnimate");
	}

	/**
	 * 添加动画对象，全局保持一个实例
	 */
	public static void setMoveAnimate(MoveAnimate moveAnimate) {
		objectCacheMap.put("moveAnimate", moveAnimate);
	}

	/**
	 * 获取应用模型
	 */
	public static TimeFlowModel getAppModel() {
		return (TimeFlowModel) objectCacheMap.get("appModel");
	}

	/**
	 * 添加应用模型
	 */
	public static void setAppModel(TimeFlowModel appModel) {
		objectCacheMap.put("appModel", appModel);
	}

	/**
	 * 添加应用控制器
	 */
	public static void setAppController(TimeFlowController appController) {
		objectCacheMap.put("appController", appController);
	}

	/**
	 * 获取应用控制器
	 */
	public static TimeFlowController getAppController() {
		return (TimeFlowController) objectCacheMap.get("appController");
	}

	/**
	 * 添加应用界面
	 */
	public static void setAppFrame(TimeFlowView appFrame) {
		objectCacheMap.put("appFrame", appFrame);
	}

	/**
	 * 获取应用界面，一个应用只能有一个界面。
	 */
	public static TimeFlowView getAppFrame() {
		Object value = objectCacheMap.get("appFrame");
		// Returns null when no view has been registered; casting null would give the same result,
		// so the check only makes that case explicit.
		return value != null ? (TimeFlowView) value : null;
	}

	/**
	 * 添加新消息界面
	 */
	public static void setNewMessageFrame(TimeFlowSingleNewMsgFrame frame) {
		objectCacheMap.put("newMessageFrame", frame);
	}

	/**
	 * 获取新消息界面
	 */
	public static TimeFlowSingleNewMsgFrame getNewMessageFrame() {
		return (TimeFlowSingleNewMsgFrame) objectCacheMap.get("newMessageFrame");
	}

	/**
	 * 清空缓存
	 */
	public static void clear() {
		// Empties the object, editor, community and contact maps; the share map is left as it is,
		// so share frames stay registered after a clear.
		objectCacheMap.clear();
		editorCacheMap.clear();
		commuCacheMap.clear();
		memberCacheMap.clear();
	}

	/**
	 * 清空社群窗口
	 */
	public static void clearCommuFrame() {
		commuCacheMap.clear();
	}

	/**
	 * 清空联系人窗口
	 */
	public static void clearMemberFrame() {
		memberCacheMap.clear();
	}

	/**
	 * 清空编辑器窗口
	 */
	public static void clearEditor() {
		editorCacheMap.clear();
	}

	/**
	 * 添加编辑器窗口
	 * 
	 * @param isid
	 *            key
	 * @param editor
	 *            编辑器
	 */
	public static void setEditor(String isid, TimeFlowEditor editor) {
		// An id already present keeps its existing editor and the new one is dropped silently;
		// e.g. setEditor("a", e1) then setEditor("a", e2) leaves e1 stored, so call removeEditor
		// first to replace it.
		if (!editorCacheMap.containsKey(isid)) {
			editorCacheMap.put(isid, editor);
		}
	}

	/**
	 * 获得编辑器
	 * 
	 * @param isid
	 *            key
	 */
	public static TimeFlowEditor getEditor(String isid) {
		if (editorCacheMap.containsKey(isid)) {
			return editorCacheMap.get(isid);
		}
		return null;
	}

	/**
	 * 是否有以该id开头的编辑器窗口
	 */
	public static boolean hasEditor(String id) {
		// Matches by prefix, not equality: with keys "12_1" and "3" stored, hasEditor("12") is
		// true and hasEditor("4") is false; a null id throws NullPointerException from startsWith
		// once the map holds any key.
		if (!editorCacheMap.isEmpty()) {
			for (String key : editorCacheMap.keySet()) {
				if (key.startsWith(id)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 移除编辑器
	 */
	public static TimeFlowEditor removeEditor(String isid) {
		// Returns the removed editor, or null when nothing was registered under that id.
		if (editorCacheMap.containsKey(isid)) {
			return editorCacheMap.remove(isid);
		}
		return null;
	}

	/**
	 * 获取所有编辑器
	 */
	public static Map<String, TimeFlowEditor> getEditors() {
		// Returns the live map, not a copy, so changes through it alter the cache; iteration over
		// it should hold the map's lock, as Collections.synchronizedMap requires.
		return editorCacheMap;
	}

	/**
	 * 添加社群窗口
	 * 
	 * @param subjectId
	 *            社群id
	 */
	public static void addCommuFrame(String subjectId, CommuDetailsFrame frame) {
		// Same first-wins rule as setEditor: a second frame for a community id already present is
		// ignored.
		if (!commuCacheMap.containsKey(subjectId)) {
			commuCacheMap.put(subjectId, frame);
		}
	}

	/**
	 * 移除社群窗口
	 * 
	 * @param subjectId
	 *            社群id
	 * @return 社群窗口
	 */
	public static CommuDetailsFrame removeCommuFrame(String subjectId) {
		// Removing the entry does not close the frame; the returned frame, or null if none was
		// stored, is left to the caller.
		if (commuCacheMap.containsKey(subjectId)) {
			return commuCacheMap.remove(subjectId);
		}
		return null;
	}

	/**
	 * 获得社群窗口
	 */
	public static CommuDetailsFrame getCommuFrame(String subjectId) {
		if (commuCacheMap.containsKey(subjectId)) {
			return commuCacheMap.get(subjectId);
		}
		return null;
	}

	/**
	 * 获得所有社群窗口
	 */
	public static Map<String, CommuDetailsFrame> getCommus() {
		return commuCacheMap;
	}

	/**
	 * 添加联系人窗口
	 * 
	 * @param subjectId
	 *            社群id
	 */
	public static void addMemberFrame(String subjectId, CommuContactsFrame frame) {
		// Contact frames are keyed by community id in their own map, so one community can have a
		// details frame and a contacts frame registered at the same time.
		if (!memberCacheMap.containsKey(subjectId)) {
			memberCacheMap.put(subjectId, frame);
		}
	}

	/**
	 * 移除联系人窗口
	 * 
	 * @param subjectId
	 *            社群id
	 * @return 联系人窗口
	 */
	public static CommuContactsFrame removeMemberFrame(String subjectId) {
		if (memberCacheMap.containsKey(subjectId)) {
			return memberCacheMap.remove(subjectId);
		}
		return null;
	}

	/**
	 * 获得联系人窗口
	 */
	public static CommuContactsFrame getMemberFrame(String subjectId) {
		if (memberCacheMap.containsKey(subjectId)) {
			return memberCacheMap.get(subjectId);
		}
		return null;
	}

	/**
	 * 获得所有联系人窗口
	 */
	public static Map<String, CommuContactsFrame> getMembers() {
		return memberCacheMap;
	}

	/**
	 * 添加分享窗口
	 * 
	 * @param id
	 *            key
	 */
	public static void addShareFrame(String id, ShareFrame frame) {
		// First registration for an id wins; later frames under the same id are ignored.
		if (!shareCacheMap.containsKey(id)) {
			shareCacheMap.put(id, frame);
		}
	}

	/**
	 * 移除窗口
	 * 
	 * @param id
	 *            key
	 * @return 窗口
	 */
	public static ShareFrame removeShareFrame(String id) {
		if (shareCacheMap.containsKey(id)) {
			return shareCacheMap.remove(id);
		}
		return null;
	}

	/**
	 * 获得分享窗口
	 */
	public static ShareFrame getShareFrame(String id) {
		if (shareCacheMap.containsKey(id)) {
			return shareCacheMap.get(id);
		}
		return null;
	}

	/**
	 * 获得所有分享窗口
	 */
	public static Map<String, ShareFrame> getShareFrames() {
		return shareCacheMap;
	}
}
