/*
 * Static, process-wide registry of client objects and open windows, shared by any code that calls
 * it. A single objectCacheMap holds singletons under fixed string keys, among them the model,
 * controller, main view, message frames and color config, and typed getters cast them back. Four
 * more maps track open editors, community detail frames, contact frames and share frames by id,
 * and the add methods keep at most one registered window per id. getDefaultColor reads the cached
 * color config to choose an item's color index and falls back to fixed indexes by type. Every map
 * is a Collections.synchronizedMap, so single calls are atomic but iteration over a returned map
 * must hold its lock.
 */
package com.dordenia.app.timeflow.client.cache;

import com.dordenia.app.timeflow.client.comp.animate.MoveAnimate;
import com.dordenia.app.timeflow.client.comp.commu.CommuContactsFrame;
import com.dordenia.app.timeflow.client.comp.commu.CommuDetailsFrame;
import com.dordenia.app.timeflow.client.comp.editor.TimeFlowEditor;
import com.dordenia.app.timeflow.client.controller.TimeFlowController;
import com.dordenia.app.timeflow.client.model.TimeFlowModel;
import com.dordenia.app.timeflow.client.util.VipUtils;
import com.dordenia.app.timeflow.client.view.TimeFlowView;
import com.dordenia.app.timeflow.client.view.vo.TimeFlowISNode;
import com.dordenia.app.timeflow.cloud.newmsg.TimeFlowReceiptMsgFrame;
import com.dordenia.app.timeflow.cloud.newmsg.TimeFlowSingleNewMsgFrame;
import com.dordenia.app.timeflow.cloud.share.ShareFrame;
import com.dordenia.app.timeflow.data.entity.TimeFlowConfig;
import com.dordenia.app.timeflow.util.ColorTools;
import com.dordenia.app.timeflow.util.TimeFlowUtil;
import com.dordenia.platform.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class TimeFlowCacheManager {
	
	//对象类的缓存
	private static Map<String, Object> objectCacheMap = Collections.synchronizedMap(new HashMap<String, Object>());
	
	//编辑类的缓存
	private static Map<String, TimeFlowEditor> editorCacheMap = Collections.synchronizedMap(new HashMap<String, TimeFlowEditor>());
	//分享投递帧缓存：如果投递帧已打开，也不允许再打开
	/** 社群区域 */
	private static Map<String, CommuDetailsFrame> commuCacheMap = Collections.synchronizedMap(new HashMap<String, CommuDetailsFrame>());
	/** 联系人区域 */
	private static Map<String, CommuContactsFrame> memberCacheMap = Collections.synchronizedMap(new HashMap<String, CommuContactsFrame>());
	/**
	 * Share frames keyed by id. clear() leaves this map untouched; only removeShareFrame takes
	 * entries out.
	 */
	private static Map<String, ShareFrame> shareCacheMap = Collections.synchronizedMap(new HashMap<String, ShareFrame>());
	
	//缓存时间流的动画函数
	public static MoveAnimate getMoveAnimate() {
		// Returns null until setMoveAnimate has been called, or after clear().
		return (MoveAnimate)objectCacheMap.get("moveAnimate");
	}
	
	public static void setMoveAnimate(MoveAnimate moveAnimate) {
		objectCacheMap.put("moveAnimate", moveAnimate);
	}
	
	//缓存时间流的应用模型
	public static TimeFlowModel getAppModel() {
		return (TimeFlowModel)objectCacheMap.get("appModel");
	}
	
	public static void setAppModel(TimeFlowModel appModel) {
		objectCacheMap.put("appModel", appModel);
	}
	
	//缓存时间流的应用控制器
	public static void setAppController(TimeFlowController appController) {
		objectCacheMap.put("appController", appController);
	}
	public static TimeFlowController getAppController() {
		return (TimeFlowController)objectCacheMap.get("appController");
	}
	//应用控件帧的缓存
	public static void setAppFrame(TimeFlowView appFrame) {
		objectCacheMap.put("appFrame", appFrame);
	}
	public static TimeFlowView getAppFrame() {
		Object obj = objectCacheMap.get("appFrame");
		if(obj != null)
			return (TimeFlowView)obj;
		
		return null;
	}
	//新消息提示帧的缓存
	public static void setNewMessageFrame(TimeFlowSingleNewMsgFrame newMessageFrame) {
		objectCacheMap.put("newMessageFrame", newMessageFrame);
	}
	public static TimeFlowSingleNewMsgFrame getNewMessageFrame() {
		return (TimeFlowSingleNewMsgFrame)objectCacheMap.get("newMessageFrame");
	}
	//已读消息帧的缓存
	public static void setReceiptMessageFrame(TimeFlowReceiptMsgFrame receiptMessageFrame) {
		objectCacheMap.put("receiptMessageFrame", receiptMessageFrame);
	}
	public static TimeFlowReceiptMsgFrame getReceiptMessageFrame() {
		return (TimeFlowReceiptMsgFrame)objectCacheMap.get("receiptMessageFrame");
	}
	//颜色设置缓存
	public static void setDefaultColorConfig(TimeFlowConfig config) {
		objectCacheMap.put("defaultColorConfig", config);
	}
	public static TimeFlowConfig getDefaultColorConfig() {
		return (TimeFlowConfig)objectCacheMap.get("defaultColorConfig");
	}
	
	/**
	 * Delegates with the node's category string and type, so the same config lookup and type
	 * fallback apply as in the String overload.
	 */
	public static int getDefaultColor(TimeFlowISNode node){
		return TimeFlowCacheManager.getDefaultColor(node.getCategories(),node.getTfisType());
	}
	
	/**
	 * Runs the same config lookup as getDefaultColor but without the access check and without a
	 * type fallback. It returns the configured color index, or null when none applies.
	 */
	public static Integer getDefaultNode(String infocat, int type) {
		Integer color = null;
		if (TimeFlowUtil.isTodo(infocat) || TimeFlowUtil.isLesson(infocat) || TimeFlowUtil.isMemoDay(infocat)) {
			TimeFlowConfig config = getDefaultColorConfig();
			if (config != null && !StringUtils.isEmpty(config.getStatus())) {
				try {
					JSONObject obj = new JSONObject(config.getStatus());
					if (obj != null && obj.length() > 0) {
						List<?> nodes = TimeFlowUtil.getInfocatNodes(infocat);
						// The third element of the infocat node list is the key into the JSON. A
						// shorter list throws, and the catch turns that into a null result, as it
						// does for malformed status JSON.
						String nodeId = (String) nodes.get(2);
						int index = obj.optInt(nodeId, 0);
						// A stored 0 counts as no color, so a configured index of 0 is never
						// returned.
						if (index != 0) {
							color = index;
						}
					}
				} catch (Exception ex) {
				}
			}
		}
		return color;
	}
	
	
	public static int getDefaultColor(String infocat, int type) {
		int defaultColor=0;
		
		//高级功能设置，若没有高级权限，无法生效
		Integer color = null;
		if (VipUtils.hasFuncAccess("002002005")) {
			if (TimeFlowUtil.isTodo(infocat) || TimeFlowUtil.isLesson(infocat) || TimeFlowUtil.isMemoDay(infocat)) {
				TimeFlowConfig config = getDefaultColorConfig();
				if (config != null && !StringUtils.isEmpty(config.getStatus())) {
					try {
						JSONObject obj = new JSONObject(config.getStatus());
						if (obj != null && obj.length() > 0) {
							List<?> nodes = TimeFlowUtil.getInfocatNodes(infocat);
							String nodeId = (String) nodes.get(2);
							int index = obj.optInt(nodeId, 0);
							if (index != 0) {
								color = index;
							}
						}
					} catch (Exception ex) {
					}
				}
			}
		}
		if (color != null) {
			defaultColor = color;
			return defaultColor;
		}
		
		{  //没有配置颜色时，根据类型返回固定颜色
			// Fixed fallbacks: types 0, 3 and 5 and any unlisted type give the process index, type
			// 1 gives the memo index, and types 2, 6, 7 and 8 give the notice index. Type 4, for
			// instance, falls to the else branch.
			if(type == 3 || type == 5 || type==0){
				defaultColor = ColorTools.PROCESS_FIX_COLORINDEX.getIndex();
			}
			else if(type==1){
				defaultColor = ColorTools.MEMO_FIX_COLORINDEX.getIndex();
			}
			else if(type==8||type==2||type==6||type==7){
				defaultColor = ColorTools.NOTICE_FIX_COLORINDEX.getIndex();
			}else{
				defaultColor = ColorTools.PROCESS_FIX_COLORINDEX.getIndex();
			}
			
		}
		return defaultColor;
	}
	
	
	/**
	 * Drops the cached singletons, editors, community frames and contact frames without closing
	 * any window. Share frames stay registered.
	 */
	public static void clear() {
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
	 * 添加社群窗口
	 * 
	 * @param subjectId
	 *            社群id
	 */
	public static void addCommuFrame(String subjectId, CommuDetailsFrame frame) {
		// First registration wins: a second frame for the same id is ignored, so callers must
		// remove the old frame before adding a replacement.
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
		if (commuCacheMap.containsKey(subjectId)) {
			// Returns the removed frame, or null when none was registered for the id.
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
		// Returns the live synchronized map, not a copy. Iterate it inside synchronized on the
		// returned map, as hasEditor does with editorCacheMap.
		return commuCacheMap;
	}

	/**
	 * 添加联系人窗口
	 * 
	 * @param subjectId
	 *            社群id
	 */
	public static void addMemberFrame(String subjectId, CommuContactsFrame frame) {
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
		// Live map; the same locking rule as getCommus applies.
		return memberCacheMap;
	}

	public static void clearEditor() {
		editorCacheMap.clear();
	}
	
	public static void setEditor(String isid, TimeFlowEditor editor) {
		// As with the frame maps, the first editor for an isid stays and later ones are dropped.
		if (!editorCacheMap.containsKey(isid)) {
			editorCacheMap.put(isid, editor);
		}
	}
	
	public static TimeFlowEditor getEditor(String isid) {
		if (editorCacheMap.containsKey(isid)) {
			return editorCacheMap.get(isid);
		}
		return null;
	}
	
	public static boolean hasEditor(String id){
		// Iterating a synchronizedMap's key set requires the map's own lock. Holding it keeps puts
		// and removes from other threads out during the loop.
		synchronized(editorCacheMap){
			for(String key : editorCacheMap.keySet()){
				// Prefix match: id "abc" finds the key "abc-2" as well as "abc". A null id throws
				// NullPointerException on any non-empty map.
				if(key.startsWith(id)){
					return true;
				}
			}
		}
		return false;
	}
	
	
	public static TimeFlowEditor removeEditor(String isid) {
		// Returns null when no editor is registered for isid.
		if (editorCacheMap.containsKey(isid)) {
			return editorCacheMap.remove(isid);
		}
		return null;
	}
	
	public static Map<String, TimeFlowEditor> getEditors() {
		// Live map; the same locking rule as getCommus applies.
		return TimeFlowCacheManager.editorCacheMap;
	}
	
	public static void addShareFrame(String id,ShareFrame frame){
		// The same first-wins rule applies to share frames.
		if(!shareCacheMap.containsKey(id)){
			shareCacheMap.put(id, frame);
		}
	}
	
	public static ShareFrame removeShareFrame(String id){
		if(shareCacheMap.containsKey(id)){
			return shareCacheMap.remove(id);
		}
		return null;
	}
	
	public static ShareFrame getShareFrame(String id){
		if(shareCacheMap.containsKey(id)){
			return shareCacheMap.get(id);
		}
		return null;
	}
	
	public static Map<String, ShareFrame> getShareFrames() {
		return TimeFlowCacheManager.shareCacheMap;
	}
}
