package com.dordenia.app.explorer.business;

import com.dordenia.app.explorer.cache.ExplorerDataCache;
import com.dordenia.app.explorer.data.converter.JDataConverter;
import com.dordenia.app.explorer.data.entity.ExplorerShortcut;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.PathUsageRecord;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.db.DbAccess;
import com.dordenia.app.explorer.event.ExplorerEvent;
import com.dordenia.app.explorer.sync.ExplorerSyncManager;
import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.pips.access.PipsClientUtil;
import com.dordenia.framework.pips.access.PipsResponse;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import org.apache.log4j.Logger;

public class ExplorerPipsManager {
	protected static Logger log = OriLog.getLogger(ExplorerPipsManager.class);
	
	// pips 转换工具
	private static JDataConverter jConverter = new JDataConverter();
	
	// 本地数据库访问
	private static DbAccess db;
	
	/**
	 * 查询满足条件的感知节点，返回缓存中对应的节点
	 * @param fields
	 * @param cond
	 * @param orderby
	 * @return
	 */
	public List<Percnode> queryPercnode(String fields,String cond,String orderby) {
		List<Percnode> list = new ArrayList<Percnode>();
		try {
			JSONObject ret = SQLStorageFactory.getService(DataBaseType.USER).query("pips.sensestru",fields,cond,orderby);
			if (ret.getInt("returncode") != 1) {
				return list;
			} else {
				JSONArray array = ret.optJSONArray("result");
				int len = array.length();
				if (len < 1) {
					return list;
				}
				Percnode node = null;
				String nodeid = "";
				JSONObject pn = null;
				for (int i = 0; i < len; i++) {
					pn = (JSONObject) array.optJSONObject(i);
					nodeid = pn.optString("nodeid");
					node = ExplorerDataCache.getInstance().getNodeOwn(nodeid);
					if(node == null){
						log.error("queryPercnodeByNameLike node not in cache " + nodeid);
						continue;
					}
					list.add(node);
				}
			}
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
		return list;
	}
	
	public boolean updateNodeInfos(String nodeid){
		try{
			StringBuilder url = new StringBuilder();
			url.append("/proc/updateNodeInfos?token=");
			url.append(PipsUserManageService.getInstance().getToken());
			url.append("&nodeid=");
			url.append(nodeid);
			PipsResponse response = PipsClientUtil.getBigBinary(url.toString());
			if(response.getReturnCode() == 200) {
				ExplorerDataCache.getInstance().updateNodeInfos(nodeid);
				return true;
			}else {
				log.error("calcnodes error:" + response.getReturnMsg());
				return false;
			}
		}catch(Exception ex) {
			log.error(OriLog.logStack(ex));
			return false;
		}
	}
	
	public boolean updateNodeShortcut(Percnode node){
		//如果是自建知识空间下的二级节点需要更新数据库
		if(node.getHeight() == 2 && node.getRootId().equals("2")){
			//通过pips的nodeid查询数据库中的捷径记录，获取捷径id
			List<ExplorerShortcut> queryExplorerShortcut = queryExplorerShortcut("nodeid = '"+node.getId()+"'");
			if(queryExplorerShortcut == null || queryExplorerShortcut.isEmpty()){
				return true;
			}
			ExplorerShortcut shortcut = queryExplorerShortcut.get(0);
			
			//更新捷径名称
			shortcut.setNodeName(node.getDispName());
			db.updateExplorerShortcut(shortcut);
		}
		return true;
	}
	
	/**
	 * 从云端获取节点集合
	 * @param tpid
	 * @return
	 */
	public List<Percnode> getNodeSet(String tpid){
		List<Percnode> nodeList = null;
		try{
			StringBuilder url = new StringBuilder();
			url.append("/nodeset");
			url.append("?");
			url.append("token=");
			url.append(PipsUserManageService.getInstance().getToken());
			if(tpid != null && !tpid.isEmpty()) {
				url.append("&tpid=");
				url.append(tpid);
			}
			PipsResponse response = PipsClientUtil.get(url.toString());
			if(response.getReturnCode() == 200 && !response.getBody().isEmpty()){
				nodeList = new ArrayList<Percnode>();
				JSONArray array = new JSONArray(response.getBody());
				for(int i=0;i<array.length();i++) {
					JSONObject obj = (JSONObject) array.get(i);
					Percnode percnode = (Percnode) jConverter.JsonToEntity(obj, Percnode.class);
					if(percnode != null) {
						nodeList.add(percnode);
					}
				}
			}else{
				log.error("nodeset get error:" + response.getReturnMsg());
			}
			return nodeList;
		}catch(Exception ex) {
			log.error(OriLog.logStack(ex));
			return null;
		}
	}
	
	public boolean calPercNode() {
		try{
			StringBuilder url = new StringBuilder();
			url.append("/proc/calcnodes?token=");
			url.append(PipsUserManageService.getInstance().getToken());
			PipsResponse response = PipsClientUtil.get(url.toString());
			if(response.getReturnCode() == 200) {
				return true;
			}else {
				log.error("calcnodes error:" + response.getReturnMsg());
				return false;
			}
		}catch(Exception ex) {
			log.error(OriLog.logStack(ex));
			return false;
		}
	}
	
	/**
	 * 创建感知路径使用记录数据
	 * @param record
	 * @return
	 */
	public JSONObject createPathUsageRecord(PathUsageRecord record) {
		OriLog.getLogger(this.getClass()).debug("createPathUsageRecord==========>");
		JSONObject result = new JSONObject();
		try {
			result.put("returncode", 1);
			if(record.getNodeid() == null || record.getNodeid().isEmpty()){
				result.put("returncode", -3);
				result.put("returnmsg", "顶点id不能为空！");
				return result;
			}
			if(record.getPath() == null || record.getPath().isEmpty()){
				result.put("returncode", -3);
				result.put("returnmsg", "感知路径不能为空！");
				return result;
			}
			if(record.getFullname() == null || record.getFullname().isEmpty()){
				result.put("returncode", -3);
				result.put("returnmsg", "感知路径全名不能为空！");
				return result;
			}
			if(record.getFirstUseTime() == null){
				result.put("returncode", -3);
				result.put("returnmsg", "路径的第一次使用时间不能为空！");
				return result;
			}
			if(record.getLastUseTime() == null){
				result.put("returncode", -3);
				result.put("returnmsg", "路径的最近一次使用时间不能为空！");
				return result;
			}
			if(record.getPathType() == null || record.getPathType().isEmpty()){
				result.put("returncode", -3);
				result.put("returnmsg", "路径的类型不能为空！");
				return result;
			}
			if(record.getUsageCount() == null || record.getUsageCount() == 0){
				result.put("returncode", -3);
				result.put("returnmsg", "路径的累计使用次数要大于0！");
				return result;
			}
			String ret = db.addPathUsageRecord(record);
			if(ret == null){
				result.put("returncode", -3);
				result.put("returnmsg", "创建感知路径使用记录失败！");
				return result;
			}
			result.put("result", ret);
		} catch (JSONException ex) {
			log.error(OriLog.logStack(ex));
		}
		return result;
	}
	
	/**
	 * 更新感知路径使用记录数据
	 * @param record
	 * @return
	 */
	public JSONObject updatePathUsageRecord(PathUsageRecord record) {
		OriLog.getLogger(this.getClass()).debug("updatePathUsageRecord==========>");
		JSONObject result = new JSONObject();
		try {
			result.put("returncode", 1);
			if(record.getNodeid() == null || record.getNodeid().isEmpty()){
				result.put("returncode", -3);
				result.put("returnmsg", "顶点id不能为空！");
				return result;
			}
			if(record.getPath() == null || record.getPath().isEmpty()){
				result.put("returncode", -3);
				result.put("returnmsg", "感知路径不能为空！");
				return result;
			}
			if(record.getFullname() == null || record.getFullname().isEmpty()){
				result.put("returncode", -3);
				result.put("returnmsg", "感知路径全名不能为空！");
				return result;
			}
			if(record.getFirstUseTime() == null){
				result.put("returncode", -3);
				result.put("returnmsg", "路径的第一次使用时间不能为空！");
				return result;
			}
			if(record.getLastUseTime() == null){
				result.put("returncode", -3);
				result.put("returnmsg", "路径的最近一次使用时间不能为空！");
				return result;
			}
			if(record.getPathType() == null || record.getPathType().isEmpty()){
				result.put("returncode", -3);
				result.put("returnmsg", "路径的类型不能为空！");
				return result;
			}
			if(record.getUsageCount() == null || record.getUsageCount() == 0){
				result.put("returncode", -3);
				result.put("returnmsg", "路径的累计使用次数要大于0！");
				return result;
			}
			String ret = db.updatePathUsageRecord(record);
			if(ret == null){
				result.put("returncode", -3);
				result.put("returnmsg", "更新感知路径使用记录失败！");
				return result;
			}
			result.put("result", ret);
		} catch (JSONException ex) {
			log.error(OriLog.logStack(ex));
		}
		return result;
	}
	
	/**
	 * 删除感知路径使用记录数据
	 * @param condition
	 * @return
	 */
	public JSONObject deletePathUsageRecord(String condition) {
		JSONObject result = new JSONObject();
		try {
			result.put("returncode", 1);
			boolean ret = db.deletePathUsageRecord(condition);
			if(!ret){
				result.put("returncode", -3);
				result.put("returnmsg", "删除感知路径使用记录失败！");
				return result;
			}
			result.put("result", ret);
			
		} catch (JSONException ex) {
			log.error(OriLog.logStack(ex));
		}
		return result;
	}
	
	/**
	 * 查詢感知路径使用记录数据
	 * @param condition
	 * @return
	 */
	public JSONObject queryPathUsageRecord(String condition) {
		JSONObject result = new JSONObject();
		try {
			result.put("returncode", 1);
			List<PathUsageRecord> records = db.queryPathUsageRecord(condition);
			if(records == null){
				result.put("returncode", -3);
				result.put("returnmsg", "查询结果为空！");
				return result;
			}
			result.put("result", records);
			
		} catch (JSONException ex) {
			log.error(OriLog.logStack(ex));
		}
		return result;
	}
	
	
	/**
	 * 更新节点全路径上各顶点的信息更新时间
	 * @param nodeId 节点id
	 * @param current 更新时间
	 */
	public synchronized void updateNodeInfoUpdTime(String nodeId,Date current) {
		if(nodeId == null || nodeId.isEmpty()){
			return;
		}
		if(ExplorerDataCache.getInstance().getNodeJson(nodeId) == null){
			return;
		}
		List<String> needAdds = new ArrayList<String>();
		List<String> needUpdates = new ArrayList<String>();
		//顶点id排序后的全路径
		List<String> fullPathNodeIds = ExplorerDataCache.getInstance().getFullPathNodeIds(nodeId);
		String oneNodeId,nodeInfoUpdTime;
		String timeStr = DataStoreUtil.getStringFromDate(current);
		for(Iterator<String> ite = fullPathNodeIds.iterator();ite.hasNext();){
			oneNodeId = ite.next();
			if(needAdds.contains(oneNodeId) || needUpdates.contains(oneNodeId)) {
				//已包括
				continue;
			}
			nodeInfoUpdTime = ExplorerDataCache.getInstance().getNodeInfoUpdTime(oneNodeId);
			if(nodeInfoUpdTime == null || nodeInfoUpdTime.isEmpty()) {
				//增加
				needAdds.add(oneNodeId);
				continue;
			}
			if(nodeInfoUpdTime.compareTo(timeStr) < 0) {
				//修改
				needUpdates.add(oneNodeId);
			}
		}
		updateNodesInfoUpdTime(needAdds,needUpdates, timeStr);
		return;
	}
	
	/**
	 * 更新路径感知更新
	 * @param fullPathLists 路径
	 * @param current 当前时间
	 */
	public synchronized void updatePathInfoUpdTime(List<String> fullPathLists,Date current) {
		if(fullPathLists == null || fullPathLists.isEmpty()){
			return;
		}
		List<String> needAdds = new ArrayList<String>();
		List<String> needUpdates = new ArrayList<String>();
		String oneNodeId,nodeInfoUpdTime;
		String timeStr = DataStoreUtil.getStringFromDate(current);
		String[] split;
		for(String fullPathList : fullPathLists) {
			split = fullPathList.split("]");
			String str;
			for(int i = 0;i < split.length -1;i++) {
				str = split[i];
				oneNodeId = str.substring(str.indexOf('[') + 1);
				if(needAdds.contains(oneNodeId) || needUpdates.contains(oneNodeId)) {
					continue;
				}
				nodeInfoUpdTime = ExplorerDataCache.getInstance().getNodeInfoUpdTime(oneNodeId);
				if(nodeInfoUpdTime == null || nodeInfoUpdTime.isEmpty()) {
					//增加
					needAdds.add(oneNodeId);
				}else {
					if(nodeInfoUpdTime.compareTo(timeStr) < 0) {
						//修改
						needUpdates.add(oneNodeId);
					}
				}
			}
		}
		updateNodesInfoUpdTime(needAdds,needUpdates, timeStr);
		return;
	}
	
	/**
	 * 根据需要更新的写入本地库,如果需要
	 * @param needAdds 需要新增的顶点
	 * @param needUpdates 需要修改的顶点
	 * @param timeStr 修改时间
	 */
	private synchronized void updateNodesInfoUpdTime(List<String> needAdds,List<String> needUpdates, String timeStr) {
		if(!needAdds.isEmpty()) {
			for(String addNodeId : needAdds){
				//insert
				db.addNodeUpdatedTime(addNodeId, timeStr);
				ExplorerDataCache.getInstance().setNodeInfoUpdTime(addNodeId, timeStr);
			}
		}
		if(!needUpdates.isEmpty()) {
			//update
			String condition = "nodeid in(" + Utils.changeListToString(needUpdates, "'", ",") + ")"; 
			db.updateNodeUpdatedTime(condition, timeStr);
			for(String updateNodeId : needUpdates){
				ExplorerDataCache.getInstance().setNodeInfoUpdTime(updateNodeId, timeStr);
			}
		}
	}
	
	
	/**
	 * 根据感知信息的全路径更新各顶点的信息更新时间
	 * 如果没有指定时间，则按照当前时间更新
	 * @param is 感知信息
	 */
	private synchronized void updateNodeInfoUpdTime(InfoSnippet is,Date recordTime) {
		if(recordTime == null){
			recordTime = new Date();
		}
		if(is != null) {
			List<String> fullPathLists = new ArrayList<String>();
			fullPathLists.add(is.getFullpathList());
			updatePathInfoUpdTime(fullPathLists, recordTime);
		}
	}
	
	/**
	 * 激活或禁用顶点
	 * 
	 * @param tpid
	 * @param setEnableList
	 * @param setDisableList
	 * @param recordTime
	 * @param fromLocal 是否来源于本地黑板或者客户端自主操作
	 * @return
	 */
	public boolean updateNodeEnable(String tpid,List<String> setEnableList,List<String> setDisableList, Date recordTime,boolean fromLocal) {
		//具体需要操作的激活、禁用的顶点集合
		List<String> needEnableList = new ArrayList<String>();
		List<String> needDisableList = new ArrayList<String>();
		List<String> leafNodeIdsInTree,fullPathNodeIds;
		String wantEnable,leafNodeId;
		String oneNodeId;

		if (setEnableList != null && !setEnableList.isEmpty()) {
			for (Iterator<String> iterator = setEnableList.iterator(); iterator.hasNext();) {
				wantEnable = iterator.next();
				//获取需激活节点的所有叶子节点,之后获取这些叶子节点到根的坐标并且去除已经启用的，放入需要激活的列表中
				leafNodeIdsInTree = ExplorerDataCache.getInstance().getLeafNodeIdsInTree(wantEnable);
				for(Iterator<String> ite = leafNodeIdsInTree.iterator();ite.hasNext();) {
					leafNodeId = ite.next();
					//顶点id排序后的全路径
					fullPathNodeIds = ExplorerDataCache.getInstance().getFullPathNodeIds(leafNodeId);
					for(Iterator<String> oneNodeIdIt = fullPathNodeIds.iterator();oneNodeIdIt.hasNext();) {
						oneNodeId = oneNodeIdIt.next();
						if (oneNodeId.equals("1")
								|| oneNodeId.equals("2")) {
							continue;
						}
						//本地操作时全部激活，否则只激活当前处于禁用状态的顶点
						if ((fromLocal || ExplorerDataCache.getInstance().isDisabled(oneNodeId)) && !needEnableList.contains(oneNodeId)) {
							needEnableList.add(oneNodeId);
						}
					}
				}
			}
		}
		// 获取所有需要禁用的顶点分支
		if (setDisableList != null && !setDisableList.isEmpty()) {
			for (Iterator<String> iterator = setDisableList.iterator(); iterator.hasNext();) {
				String wantDisable = iterator.next();
				//获取需禁用节点的所有节点,如果已经是禁用的就不放入禁用列表
				List<String> nodeInTree = ExplorerDataCache.getInstance().getAllNodeIdsInTree(wantDisable);
				for(Iterator<String> ite = nodeInTree.iterator();ite.hasNext();) {
					String child = ite.next();
					if(needDisableList.contains(child)) {
						continue;
					}
					if (ExplorerDataCache.getInstance().isDisabled(child)) {
						continue;
					}
					needDisableList.add(child);
				}
			}
		}
		
		// 所有激活顶点改库，并放入本地缓存
		if (!needEnableList.isEmpty()) {
			String sql = "update pips.sensestru set isdisabled = 0 where nodeid in (" + Utils.changeListToString(needEnableList, "'", ",") + ")";
			JSONObject ret = SQLStorageFactory.getService(DataBaseType.USER).executeSQL(sql);
			if (ret.optInt("returncode") != 1) {
				return false;
			}
			ExplorerDataCache.getInstance().setNodeDisabled(needEnableList, false);
			
			//激活的顶点如果属于默认同步顶点，则同时开启同步
			List<String> mustSyncNodes = new ArrayList<String>();
			List<String> allDefaultSyncNodes = ExplorerDataCache.getInstance().getDefaultSyncNodeIds();
			for(String nodeId : needEnableList){
				if(allDefaultSyncNodes.contains(nodeId)){
					mustSyncNodes.add(nodeId);
				}
			}
			
			if(!mustSyncNodes.isEmpty()){
				// 所有激活的需同步顶点改库,放入本地缓存
				sql = "update pips.sensestru set enablesync = 1 where nodeid in ("+ Utils.changeListToString(mustSyncNodes, "'", ",") + ")";
				ret = SQLStorageFactory.getService(DataBaseType.USER).executeSQL(sql);
				updateNeedSyncByNodes(mustSyncNodes,true);
				ExplorerDataCache.getInstance().setNodeEnableSync(mustSyncNodes, true);
			}
			
			ExplorerSyncManager.getInstance().recordPercNodeEnable(needEnableList, recordTime,fromLocal);
			if(!mustSyncNodes.isEmpty()){
				ExplorerSyncManager.getInstance().recordPercNodeSync(mustSyncNodes, recordTime,fromLocal);
			}
			
			for (Iterator<String> iterator = needEnableList.iterator(); iterator.hasNext();) {
				String nodeId = iterator.next();
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("node", ExplorerDataCache.getInstance().getNodeOwn(nodeId));
				ExplorerListenerManager.getInstance().execute(new ExplorerEvent("", 14, params));
			}
		}
		
		// 所有需要禁用的顶点改库，并放入本地缓存
		if (!needDisableList.isEmpty()) {
			// 收集需要停止同步的顶点
			List<String> syncNodes = new ArrayList<String>();
			for(String nodeId : needDisableList){
				if(ExplorerDataCache.getInstance().isEnabledSyncNode(nodeId)){
					syncNodes.add(nodeId);
				}
			}
			
			String ids = Utils.changeListToString(needDisableList, "'", ",");
			String sql = "update pips.sensestru set isdisabled = 1, enablesync = 0 where nodeid in (" + ids + ")";
			JSONObject ret = SQLStorageFactory.getService(DataBaseType.USER).executeSQL(sql);
			if (ret.optInt("returncode") != 1) {
				return false;
			}
			
			// 所有禁用的停止同步,放入本地缓存
			if(!syncNodes.isEmpty()){
				updateNeedSyncByNodes(syncNodes,false);
			}
			ExplorerDataCache.getInstance().setNodeDisabled(needDisableList, true);
			ExplorerDataCache.getInstance().setNodeEnableSync(needDisableList, false);
			
			ExplorerSyncManager.getInstance().recordPercNodeEnable(needDisableList, recordTime,fromLocal);
			if(!syncNodes.isEmpty()){
				ExplorerSyncManager.getInstance().recordPercNodeSync(syncNodes, recordTime,fromLocal);
			}
			// 将禁用顶点的捷径从数据库删除
			deleteExplorerShortcut("nodeid in (" + ids + ")");
			// 清除与禁用顶点相关的信息和信息组
			clearForNodeDisabled(needDisableList);
			
			for (Iterator<String> iterator = needDisableList.iterator(); iterator.hasNext();) {
				String nodeId = iterator.next();
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("node", ExplorerDataCache.getInstance().getNodeOwn(nodeId));
				ExplorerListenerManager.getInstance().execute(new ExplorerEvent("", 15, params));
			}
			
		}
	
		//通知语义树已修改
		firePercnodeSensestruChanged();
		
		return true;
	}
	
	/**
	 * 删除禁用顶点下的全部信息和组
	 * @param disabledNodeIds
	 * @return
	 */
	public boolean clearForNodeDisabled(List<String> disabledNodeIds) {
		//删除顶点下的所有感知信息
		List<String> infoIdsInNodes = ExplorerDataCache.getInstance().getInfoIdsInNodes(disabledNodeIds);
		String operid = DataStoreUtil.createGlobalID();
		for(String infoId : infoIdsInNodes){
			deleteInfoSnippet(infoId,false,"OriExplorer",true,operid);
		}
		//删除顶点下的所有信息组
		List<String> groupIdsInNodes = ExplorerDataCache.getInstance().getGroupIdsInNodes(disabledNodeIds);
		for(String groupId : groupIdsInNodes){
			ExplorerInfoGroupManager.getInstance().deleteSerialGroup(groupId, true, false, operid);
			ExplorerInfoGroupManager.getInstance().deleteVersionGroup(groupId, true, false,operid);
		}
		//从缓存中清除所有相关的顶点信息和组信息	
		ExplorerDataCache.getInstance().clearInfoAndGroupInNodes(disabledNodeIds);
		ExplorerDataCache.getInstance().reloadSemantic();
		return true;
	}
	
}
