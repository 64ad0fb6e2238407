/*
 * Applies incoming sync changes to local data: nodes, version and serial groups, info pieces,
 * their attached files, relations, annotations and use records. Node and info writes go out as
 * HTTP requests through PipsClientUtil and carry the current user token, while group rows are
 * written straight to SQL tables through the USER-database SQLStorageService. After a write
 * succeeds, a method typically refreshes the shared ExplorerDataCache, writes sync update records
 * through SyncBaseService, touches the node or path update time and publishes an ExplorerEvent;
 * addInfoSnippet and updateInfoSnippet instead return their event for the caller to run. Group
 * membership is kept as a comma-separated infoids column, which removeFromGroup and addToGroup
 * keep in step with the cache. Most public methods log failures and return false or null, but the
 * rename methods and removeInfosFromGroup let exceptions reach the caller.
 */
package com.dordenia.app.explorer.sync.handle;

import com.dordenia.app.explorer.business.ExplorerListenerManager;
import com.dordenia.app.explorer.business.ExplorerPipsManager;
import com.dordenia.app.explorer.business.ExplorerTemplateManager;
import com.dordenia.app.explorer.business.ExplorerThumbImageManager;
import com.dordenia.app.explorer.cache.ExplorerDataCache;
import com.dordenia.app.explorer.cache.ThumbImageCache;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.SerialGroup;
import com.dordenia.app.explorer.data.entity.ShareRecord;
import com.dordenia.app.explorer.data.entity.ThumbImage;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.data.entity.UseRecord;
import com.dordenia.app.explorer.data.entity.VersionGroup;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.event.ExplorerEvent;
import com.dordenia.app.explorer.sync.base.SyncBaseService;
import com.dordenia.app.explorer.sync.model.DataType;
import com.dordenia.app.explorer.sync.model.RecordType;
import com.dordenia.app.explorer.sync.model.SyncUpdRecord;
import com.dordenia.app.explorer.util.PipsUtil;
import com.dordenia.framework.common.file.FileIconUtil;
import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.pips.access.PipsClientUtil;
import com.dordenia.framework.pips.access.PipsResponse;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.utils.DordeniaDataUtils;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;
import com.dordenia.sysplat.common.tool.winshell.WinShellTool;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.log4j.Logger;

/**
 * desc:进行基础数据的修改
 */
public class SyncDataSetter {
	/**
	 * Log4j logger obtained through OriLog; every caught exception in this class is written here
	 * as a stack trace.
	 */
	private Logger log= OriLog.getLogger(SyncDataSetter.class);
	/**
	 * Shared cache singleton. Most methods read old state from it before a write and refresh it
	 * afterwards, so it must be kept in step with every successful remote or SQL change.
	 */
	private ExplorerDataCache nodeCache=ExplorerDataCache.getInstance();
	/**
	 * SQL service bound to the USER database, used for group tables, person rows, thumbnail rows
	 * and direct infopiece updates.
	 */
	private SQLStorageService sqlService=SQLStorageFactory.getService(DataBaseType.USER);
	private SyncDataSetter(){
	}
	/**
	 * Single shared instance, created lazily by getInstance.
	 */
	private static SyncDataSetter inst=null;
	/**
	 * Synchronized so that concurrent first calls cannot create two instances.
	 */
	public synchronized  static SyncDataSetter getInstance(){
		if(inst==null){
			inst=new SyncDataSetter();
		}
		return inst;
	}
	/**
	 * Creates a node by copying the cached default third-level node for the parent list,
	 * overlaying upJson and POSTing the result to /node. On success it caches the node, registers
	 * it with its first parent's template and publishes PERCNODE_CREATE. It returns false for null
	 * upJson, an empty response body or any exception.
	 */
	public boolean addNode(String nodeId,JSONObject upJson){
		try{
			StringBuilder url=new StringBuilder();
			url.append("/node");
			if(upJson==null){
				return false;
			}
			// The default node supplies the base fields; its own id has to be swapped out of
			// fullpathlist before the JSON can describe the new node.
			JSONObject nodeJson=ExplorerDataCache.getInstance().getDefaultThirdNode(upJson.optString("parentidlist"));
			String defaultNodeId=nodeJson.optString("nodeid");
			// Example: with default id d1 and nodeId n7, a fullpathlist of [1][5][d1] becomes
			// [1][5][n7]. Both ids are placed inside a regular expression and a replacement
			// string.
			String fullPathList=nodeJson.optString("fullpathlist").replaceAll("\\["+defaultNodeId+"\\]", "\\["+nodeId+"\\]");
			nodeJson.put("fullpathlist", fullPathList);
			nodeJson.append(upJson);
			StringPart token=new StringPart("token",PipsUserManageService.getInstance().getToken());
			StringPart json=new StringPart("json", nodeJson.toString());
			PipsResponse response=PipsClientUtil.post(url.toString(), new Part[]{token,json});
			// Success is judged by a non-empty response body here, not by return code 200 as in
			// the other remote calls.
			if(PipsUtil.isBodyNotEmpty(response)){
				nodeCache.putOrUpdateNodeToCache(nodeJson);
				// Reads the node back from the cache just filled, so that the parent list and id
				// come from the cached Percnode.
				Percnode percnode=nodeCache.getNodeOwn(nodeId);
				// Only the first parent id chooses the template; an empty parent list would throw
				// and end up in the catch, returning false.
				String parentid=percnode.getParentIdList().get(0);
				Istemplate istpl=ExplorerTemplateManager.getInstance().getInfoSnippetFormat(parentid);
				// Registers the new node with the parent's template, so the node is tied to that
				// template's format.
				ExplorerTemplateManager.getInstance().addNode(istpl.getId(), percnode.getId());
 				HashMap<String,Object> params=new HashMap<>();
				params.put("node", percnode);
				ExplorerListenerManager.getInstance().execute(new ExplorerEvent("", ExplorerEvent.PERCNODE_CREATE, params));
				return true;
			}else{
				log.error("node post error:"+response.getReturnMsg());
			}
		}catch(Exception e){
			log.error(OriLog.logStack(e));
		}
		return false;
	}
	/**
	 * Sends a partial node update as a PUT to /node/{nodeId}. On return code 200 it merges upJson
	 * into the cache, publishes PERCNODE_UPDATE and then handles any changes to sync, shortcut and
	 * enable state. It returns false for a null or empty id, a node missing from the cache, a
	 * failed request or an exception.
	 */
	public boolean updateNode(String nodeId,JSONObject upJson){
		try{
			StringBuilder url=new StringBuilder();
			url.append("/node");
			if(nodeId==null||nodeId.equals("")){
				return false;
			}
			
			// The old JSON is read before the cache is updated; the change flags below compare
			// against it.
			JSONObject oldNode = nodeCache.getNodeJson(nodeId);
			if(oldNode==null){
				return false;
			}
			
			// A flag is true only when upJson carries the key with a non-null value that differs
			// from the cached one. Example: cached isdisabled 0 and incoming 1 gives true, while a
			// missing key gives false. If the cached value is null, the equals call throws and the
			// method returns false.
			boolean enableChanged = (!upJson.isNull("isdisabled")&&!oldNode.opt("isdisabled").equals(upJson.opt("isdisabled")));
			boolean enableSyncChanged = (!upJson.isNull("enablesync")&&!oldNode.opt("enablesync").equals(upJson.opt("enablesync")));
			boolean nameChanged = (!upJson.isNull("dispname")&&!oldNode.opt("dispname").equals(upJson.opt("dispname")));
			url.append("/");
			url.append(nodeId);
			Part[] parts=new Part[]{
					new StringPart("token", PipsUserManageService.getInstance().getToken()),
	                new StringPart("json", upJson.toString())};
			PipsResponse response=PipsClientUtil.put(url.toString(), parts);
			// The cache is touched only after the server accepts the update, so a rejected PUT
			// leaves the cache unchanged.
			if(response.getReturnCode()==200){
				nodeCache.putOrUpdateNodeToCache(upJson);
				HashMap<String,Object> params=new HashMap<>();
				
				// The merged Percnode is read after the cache update, so isEnableSync and
				// isIsDisabled below reflect the new values.
				Percnode nodeOwn = nodeCache.getNodeOwn(nodeId);
				params.put("node", nodeOwn);
 				ExplorerListenerManager.getInstance().execute(new ExplorerEvent("", ExplorerEvent.PERCNODE_UPDATE, params));
				// Passes the sync flag on to the manager only for this node id.
				if(enableSyncChanged){
 					List<String> nodeIds=new ArrayList<>();
  					nodeIds.add(nodeId);
 					ExplorerPipsManager.getInstance().updateNeedSyncByNodes(nodeIds, nodeOwn.isEnableSync());
 				}
  				// Shortcut handling applies only to height-2 nodes under root id "2". A disable
  				// wins over a rename made in the same update, so a node that is disabled and
  				// renamed together has its shortcut deleted.
  				if(nodeOwn.getHeight()==2&&nodeOwn.getRootId().equals("2")){
					//高度为2的节点：禁用时删除快捷方式，改名时更新快捷方式
					if(enableChanged&&(nodeOwn.isIsDisabled())){
  						ExplorerPipsManager.getInstance().deleteNodeShortcut(nodeId);
					}else if(nameChanged){
 						ExplorerPipsManager.getInstance().updateNodeShortcut(nodeOwn);
					}
				}
				// Cascading runs only when one of the two enable flags actually changed.
				if(enableChanged||enableSyncChanged)
 				handleNodeEnable(nodeId, nodeOwn, enableChanged, enableSyncChanged);
				return true;
			}else{
				log.error("node put error:"+response.getReturnMsg());
			}
		}catch(Exception e){
			log.error(OriLog.logStack(e));
		}
		return false;
	}
	/**
	 * Cascades enable and sync changes for nodes of height 2 or 3. Disabling a node, or turning
	 * its sync off, goes through the disable list for both heights. Re-enabling a node, or turning
	 * its sync back on, is passed on only for height 3. Every call passes "1", the current time
	 * and false to the manager.
	 */
	private void handleNodeEnable(String nodeId,Percnode nodeOwn,boolean enableChanged,boolean enableSyncChanged ){
		//根节点设定为子节点均同步或者均禁用
		if(nodeOwn.getHeight()==2||nodeOwn.getHeight()==3){
			if(enableChanged&&nodeOwn.isIsDisabled()){
 				//同步禁用至子类,
				List<String> setDisableList=new ArrayList<>();
 				setDisableList.add(nodeId);
 				//禁用使用disableList
  				ExplorerPipsManager.getInstance().updateNodeEnable("1", null, setDisableList, new Date(), false);
			}else if(enableSyncChanged){
				//不同步
				if(!nodeOwn.isEnableSync()){
  					List<String> setDisableList=new ArrayList<>();
 					setDisableList.add(nodeId);
 					//禁用使用disableList,不同步则使用同步禁用
  					ExplorerPipsManager.getInstance().updateNodeEnableSync("1", null, setDisableList, new Date(), false);
 				}
				
			}
  			// The enable paths are limited to height 3, so enabling a height-2 node is not
  			// cascaded here.
  			if(nodeOwn.getHeight()==3){
				if(enableChanged&&!nodeOwn.isIsDisabled()){
					List<String> setEnableList=new ArrayList<>();
					setEnableList.add(nodeId);
					//启用使用enableList
					ExplorerPipsManager.getInstance().updateNodeEnable("1", setEnableList, null, new Date(), false);
				}
				if(enableSyncChanged){
					//开启同步
					if(nodeOwn.isEnableSync()){
						List<String> setEnableList=new ArrayList<>();
 						setEnableList.add(nodeId);
 						//同步开启使用enableList
 						ExplorerPipsManager.getInstance().updateNodeEnableSync("1", setEnableList, null, new Date(), false);
					}
					
				}
			}
		}
	} 
	/**
	 * Deletes a node remotely and then removes it locally. A node absent from the cache counts as
	 * already deleted and returns true without any request.
	 */
	public boolean deletePercNode(String nodeId,SyncUpdRecord updRecord){
		try{
			if(!ExplorerDataCache.getInstance().existNode(nodeId)){
				return true;
			}
			//先清理节点相关数据
			ExplorerPipsManager.getInstance().clearForNodeDel(nodeId);
			StringBuilder url=new StringBuilder();
			url.append("/node");
			// Builds /node/{id}?token=...; the "?" is appended only when an id is present.
			if(nodeId!=null&&!nodeId.isEmpty()){
				url.append("/");
                url.append(nodeId);
                url.append("?");
			}
			url.append("token=");
			url.append(PipsUserManageService.getInstance().getToken());
			PipsResponse response=PipsClientUtil.delete(url.toString());
			if(response.getReturnCode()==200){
				// A null updRecord falls back to the current time.
				Date recordTime=updRecord!=null?updRecord.getRecordTime():new Date();
				//数据记录
				List<String> dataIds=new ArrayList<>();
				// Records DELETE for the node itself and for its derived enable and sync data ids,
				// all with the same time.
				dataIds.add(nodeId);
				dataIds.add(SyncDataUtils.getNodeEnableDataId(nodeId));
				dataIds.add(SyncDataUtils.getNodeSyncDataId(nodeId));
                SyncBaseService.recordDataIdIn(dataIds, RecordType.DELETE, recordTime);

				//移除缓存
				Percnode nodeOwn = nodeCache.getNodeOwn(nodeId);
				ExplorerDataCache.getInstance().removeNode(nodeId);
				//移除模板配置
				ExplorerTemplateManager.getInstance().deleteNode(nodeId);
 				//发布事件
				HashMap<String,Object> params=new HashMap<>();
				params.put("node", nodeOwn);
				ExplorerListenerManager.getInstance().execute(new ExplorerEvent("", ExplorerEvent.PERCNODE_DELETE, params));
   				return true;
			}else{
				log.error("node delete error:"+response.getReturnMsg());
			}
			return false;
		}catch(Exception e){
			log.error(OriLog.logStack(e));
		}
		return false;
	}
	/**
	 * Inserts a group row and registers it. The presence of serialgroupid selects
	 * pips.serialgroup; otherwise the row goes to pips.versiongroup. A return code other than 1
	 * stops the method before any cache change.
	 */
	public boolean addGroup(String groupId,JSONObject updJson,SyncUpdRecord updRecord){
		try{
 			if(updJson.has("serialgroupid")){
				JSONObject ret=sqlService.insert("pips.serialgroup", updJson);
 				if(ret.optInt("returncode") != 1){
 					return false;
 				}
			}else{
				JSONObject ret=sqlService.insert("pips.versiongroup", updJson);
 				if(ret.optInt("returncode") != 1){
 					return false;
 				}
			}
 			//更新缓存
 			nodeCache.putOrUpdateGroupToCache(updJson);
 			// The parent node's info update time is set from the record time, or from now when
 			// updRecord is null.
 			ExplorerPipsManager.getInstance().updateNodeInfoUpdTime(updJson.optString("nodeid"), updRecord!=null?updRecord.getRecordTime():new Date());
 			
			boolean isSerialGroup = updJson.has("serialgroupid");
			HashMap<String,Object> params=new HashMap<>();
			// The event carries the typed group object read back from the cache just filled.
			params.put("group", isSerialGroup?ExplorerDataCache.getInstance().getSerialGroup(groupId):ExplorerDataCache.getInstance().getVersionGroup(groupId));
			ExplorerListenerManager.getInstance().execute(new ExplorerEvent("", isSerialGroup ? ExplorerEvent.GROUPINFO_SERIAL_CREATE : ExplorerEvent.GROUPINFO_VERSION_CREATE, params));
 			
			return true;
		}catch(Exception e){
			log.error(OriLog.logStack(e));
		}
		return false;
	}
	/**
	 * Updates a group row in the table chosen by serialgroupid and refreshes the cache. When the
	 * node id changes, it also records the deletion of the old group-node link.
	 */
	public boolean updateGroup(String groupId,JSONObject updJson,SyncUpdRecord updRecord){
		try{
 			// The old node id must be read before the cache update overwrites it.
 			String oldNodeId=ExplorerDataCache.getInstance().getGroupNodeId(groupId);
			// A null default tells an absent nodeid (no move) apart from a present one.
			String newNodeId = updJson.optString("nodeid", null);
 			if(updJson.has("serialgroupid")){
 				JSONObject ret=sqlService.update("pips.serialgroup", updJson, "serialgroupid='"+DataStoreUtil.sqlEscapeSingleQuote(groupId)+"'");
				if(ret.optInt("returncode") != 1){
 					return false;
 				}
			}else{
 				JSONObject ret=sqlService.update("pips.versiongroup", updJson, "versiongroupid='"+DataStoreUtil.sqlEscapeSingleQuote(groupId)+"'");
				if(ret.optInt("returncode") != 1){
 					return false;
 				}
			}
 			//更新缓存
 			nodeCache.putOrUpdateGroupToCache(updJson);
 			
 			//数据记录
 			Date recordTime=updRecord!=null?updRecord.getRecordTime():new Date();
			// The old link's DELETE record is dated one millisecond before recordTime, so it is
			// older than the records of this change. Example: a recordTime of 1000 ms gives a
			// delete time of 999 ms.
			if(newNodeId!=null&&!oldNodeId.equals(newNodeId)){
				//记录与原节点关联的删除
				SyncBaseService.addUpdRecord(SyncDataUtils.getGroupNodeRelationDataId(groupId, oldNodeId), 
                        DataType.GROUP_NODE, new Date(recordTime.getTime()-1), RecordType.DELETE, 
                        ExplorerDataCache.getInstance().getNodeInhertitlePath(oldNodeId), 
                        ExplorerDataCache.getInstance().isNeedSyncNode(oldNodeId));
			}
			// Uses updJson's nodeid, so a payload without nodeid passes an empty string here.
			ExplorerPipsManager.getInstance().updateNodeInfoUpdTime(updJson.optString("nodeid"), recordTime);
  			boolean isSerialGroup = updJson.has("serialgroupid");
			HashMap<String,Object> params=new HashMap<>();
			params.put("group", isSerialGroup?ExplorerDataCache.getInstance().getSerialGroup(groupId):ExplorerDataCache.getInstance().getVersionGroup(groupId));
			// oldNode lets listeners see which node the group belonged to before the change.
			params.put("oldNode", oldNodeId);
			ExplorerListenerManager.getInstance().execute(new ExplorerEvent("", isSerialGroup ? ExplorerEvent.GROUPINFO_SERIAL_UPDATE : ExplorerEvent.GROUPINFO_VERSION_UPDATE, params));

 			
			return true;
		}catch(Exception e){
			log.error(OriLog.logStack(e));
		}
		return false;
	}
	/**
	 * desc:删除成组数据
	 */
	public boolean deleteGroup(String groupId,SyncUpdRecord updRecord){
		try{
			// A group that is not cached counts as already deleted and returns true.
			JSONObject groupJson=nodeCache.getGroupJson(groupId);
			if(groupJson==null){
				return true;
			}
			// The kind of group comes from the cached JSON, which selects both the table and the
			// key column of the DELETE.
			boolean isSerialGroup = groupJson.has("serialgroupid");
			JSONObject ret=sqlService.delete(isSerialGroup?"pips.serialgroup":"pips.versiongroup", 
					(isSerialGroup?"serialgroupid='":"versiongroupid='")+DataStoreUtil.sqlEscapeSingleQuote(groupId)+"'");
			if(ret.optInt("returncode")==1){
 				//事件发布
				List<String> groupInfos = null;
				HashMap<String,Object> params=new HashMap<>();
				if(isSerialGroup){
					// The typed group is read from the cache before removeGroup runs below;
					// reversing the order would leave the event without its group.
					SerialGroup serialGroup = ExplorerDataCache.getInstance().getSerialGroup(groupId);
					
					params.put("group", serialGroup);
					// groupInfos is filled in both branches but is not read afterwards.
					groupInfos = serialGroup.getInfoids();
				}else{
					VersionGroup versionGroup = ExplorerDataCache.getInstance().getVersionGroup(groupId);
					params.put("group", versionGroup);
					groupInfos = versionGroup.getInfoids();
				}
				ExplorerListenerManager.getInstance().execute(new ExplorerEvent("", isSerialGroup ? ExplorerEvent.GROUPINFO_SERIAL_DELETE : ExplorerEvent.GROUPINFO_VERSION_DELETE, params));
 				// Removal from the cache happens only after the event is published.
 				nodeCache.removeGroup(groupId, true);
				ExplorerPipsManager.getInstance().updateNodeInfoUpdTime(groupJson.optString("nodeid"), updRecord!=null?updRecord.getRecordTime():new Date());
 				Date recordTime=updRecord!=null?updRecord.getRecordTime():new Date();
				String nodeId = groupJson.optString("nodeid");
				// Two DELETE records share one time: one for the group and one for its group-node
				// link, each with the node's inherited path and sync flag.
				SyncBaseService.addUpdRecord(groupId, DataType.GROUP, recordTime, RecordType.DELETE, ExplorerDataCache.getInstance().getNodeInhertitlePath(nodeId), ExplorerDataCache.getInstance().isNeedSyncNode(nodeId));
				//数据记录
 				SyncBaseService.addUpdRecord(SyncDataUtils.getGroupNodeRelationDataId(groupId, nodeId), DataType.GROUP_NODE, recordTime, RecordType.DELETE, ExplorerDataCache.getInstance().getNodeInhertitlePath(nodeId), ExplorerDataCache.getInstance().isNeedSyncNode(nodeId));
			}else{
				return false;
			}
			return true;
		}catch(Exception e){
			log.error(OriLog.logStack(e));
		}
		return false;
	}
	/**
	 * Wraps the info's single fullpathlist in a list and stamps that path's update time through
	 * the manager.
	 */
	private void updateNodeInfoUpdTime(InfoSnippet is,Date recordTime){
		List<String> fullPathLists = new ArrayList<>();
		fullPathLists.add(is.getFullpathList());
		ExplorerPipsManager.getInstance().updatePathInfoUpdTime(fullPathLists, recordTime);
	}
	/**
	 * desc:对推送的数据冲突的资源进行命名
	 */
	public void  renameConflictInfos(String nodeId,Map<String,String> infoRenames)throws Exception{
		//更新资源标题
		Date dateNow=new Date();
		// Only ids found in pips.infopiece come back; keys with no row are skipped without an
		// error.
		JSONArray array=SyncDataGetter.getInstance().getArray("select infoid, modifydate, structeddata from pips.infopiece where infoid in "+SyncDataGetter.getInCondition(new ArrayList<String>(infoRenames.keySet())));
		// The title key inside structeddata comes from the node's template, so the same new name
		// is written to the localtitle column and to that key.
		String localTitleKey= InfoSnippetHelper.getLocalTitleKey(ExplorerTemplateManager.getInstance().getTemplateInfo(nodeId));
 		if(array.length()>0){
			// One modifydate string is shared by every row renamed in this call.
			String updateTime=DataStoreUtil.getStringFromDate(new Date());
			for(int i=0;i<array.length();i++){
				JSONObject infoJson=array.optJSONObject(i);
				String nameConflictInfoId=infoJson.optString("infoid");
				infoJson.put("localtitle", infoRenames.get(nameConflictInfoId));
				JSONObject structedJson=new JSONObject(infoJson.optString("structeddata"));
				structedJson.put(localTitleKey, infoRenames.get(nameConflictInfoId));
				infoJson.put("modifydate", updateTime);
				infoJson.put("structeddata", structedJson.toString());
				StringBuilder url=new StringBuilder();
				url.append("/info/");
				url.append(nameConflictInfoId);
				JSONObject jsonExtra=new JSONObject();
				Part[] parts=new Part[]{
						new StringPart("token", PipsUserManageService.getInstance().getToken()),
		                new StringPart("json", DataStoreUtil.sqlEscapeSingleQuote(infoJson.toString())),
		                new StringPart("extra", jsonExtra.toString())};
				PipsResponse response=PipsClientUtil.put(url.toString(), parts);
				// A failed PUT skips that row silently; the loop continues and no exception is
				// raised.
				if(response.getReturnCode()==200){
					// The info is reloaded after the PUT so that the cache, record and event use
					// the stored state rather than the local JSON.
					InfoSnippet is=ExplorerPipsManager.getInstance().getInfoSnippet(nameConflictInfoId, "1");
					ExplorerDataCache.getInstance().putOrUpdateInfoToCache(is, false);
					SyncBaseService.addUpdRecord(is.getId(), DataType.INFOPIECE, RecordType.UPDATE, ExplorerDataCache.getInstance().getNodeInhertitlePath(is.getNodeid()), ExplorerDataCache.getInstance().isNeedSyncNode(is.getNodeid()));
					//更新path
 					//事件发布
					updateNodeInfoUpdTime(is, dateNow);
					HashMap<String,Object> params=new HashMap<>();
					params.put("tpid", is.getProperty().get("timeperiod"));
					params.put("inhertitle", is.getProperty().get("inhertitle"));
					params.put("infocat", is.getProperty().get("infocat"));
					params.put("semantic", is.getProperty().get("semantic"));
					params.put("isid", is.getId());
					params.put("info", is);
					params.put("oldNode", is.getNodeid());
					ExplorerListenerManager.getInstance().execute(new ExplorerEvent("OriExplorer", ExplorerEvent.INFOSNIPPET_UPDATE, params));
				}
			}
		}
	}
	/**
	 * desc:对推送的数据冲突的资源进行命名
	 */
	public void  renameVersionConflictInfos(String nodeId,Map<String,String> versionRenames)throws Exception{
		//更新资源标题
		Date dateNow=new Date();
		// Like renameConflictInfos, but the new name goes to versionname and to the "version" key
		// inside structeddata.
		JSONArray array=SyncDataGetter.getInstance().getArray("select infoid, versiongroupid, modifydate, structeddata from pips.infopiece where infoid in "+SyncDataGetter.getInCondition(new ArrayList<String>(versionRenames.keySet())));
 		if(array.length()>0){
			String updateTime=DataStoreUtil.getStringFromDate(new Date());
			for(int i=0;i<array.length();i++){
				JSONObject infoJson=array.optJSONObject(i);
				String versionConflictInfoId=infoJson.optString("infoid");
				String versionGroupId = infoJson.optString("versiongroupid");
                // An info outside any version group aborts the whole call with an exception. Rows
                // already PUT earlier in the loop keep their new names.
                if (versionGroupId.isEmpty()) {
                    throw new Exception("info "+versionConflictInfoId+" not in any versiongroup");
                }
				
				infoJson.put("versionname", versionRenames.get(versionConflictInfoId));
				JSONObject structedJson=new JSONObject(infoJson.optString("structeddata"));
				structedJson.put("version", versionRenames.get(versionConflictInfoId));
				infoJson.put("modifydate", updateTime);
				infoJson.put("structeddata", structedJson.toString());
				StringBuilder url=new StringBuilder();
				url.append("/info/");
				url.append(versionConflictInfoId);
				JSONObject jsonExtra=new JSONObject();
				Part[] parts=new Part[]{
						new StringPart("token", PipsUserManageService.getInstance().getToken()),
		                new StringPart("json", DataStoreUtil.sqlEscapeSingleQuote(infoJson.toString())),
		                new StringPart("extra", jsonExtra.toString())};
				PipsResponse response=PipsClientUtil.put(url.toString(), parts);
				if(response.getReturnCode()==200){
					InfoSnippet is=ExplorerPipsManager.getInstance().getInfoSnippet(versionConflictInfoId, "1");
					ExplorerDataCache.getInstance().putOrUpdateInfoToCache(is, false);
					
					SyncBaseService.addUpdRecord(is.getId(), DataType.INFOPIECE, RecordType.UPDATE, ExplorerDataCache.getInstance().getNodeInhertitlePath(is.getNodeid()), ExplorerDataCache.getInstance().isNeedSyncNode(is.getNodeid()));
					//更新信息成组关联
					SyncBaseService.addUpdRecord(SyncDataUtils.getInfoGroupRelationDataId(is.getId(), versionGroupId), DataType.INFO_GROUP, 
							RecordType.UPDATE, ExplorerDataCache.getInstance().getNodeInhertitlePath(is.getNodeid()), 
							ExplorerDataCache.getInstance().isNeedSyncNode(is.getNodeid()));
					//更新path
 					//事件发布
					updateNodeInfoUpdTime(is, dateNow);
					HashMap<String,Object> params=new HashMap<>();
					params.put("tpid", is.getProperty().get("timeperiod"));
					params.put("inhertitle", is.getProperty().get("inhertitle"));
					params.put("infocat", is.getProperty().get("infocat"));
					params.put("semantic", is.getProperty().get("semantic"));
					params.put("isid", is.getId());
					params.put("info", is);
					params.put("oldNode", is.getNodeid());
					ExplorerListenerManager.getInstance().execute(new ExplorerEvent("OriExplorer", ExplorerEvent.INFOSNIPPET_UPDATE, params));
				}
			}
		}
	}
	/**
	 * desc:处理成组冲突
	 */
	public void  renameConflictGroups(String nodeId,Map<String,String> groupRenames)throws Exception{
 		// One timestamp string is used for every group renamed in this call, both in SQL and in
 		// the cache.
 		String updateTime=DataStoreUtil.getStringFromDate(new Date());
		for(Map.Entry<String, String> entry:groupRenames.entrySet()){
			// The group must be cached; a non-empty serialgroupid then selects the serial table.
			JSONObject nameConflictGroup=ExplorerDataCache.getInstance().getGroupJson(entry.getKey());
			ExplorerEvent event=null;
			if(!nameConflictGroup.optString("serialgroupid").isEmpty()){
				// Direct SQL update whose result is not checked; the cache is updated whatever the
				// outcome.
				sqlService.executeSQL("update pips.serialgroup set serialgroupname = '"+DataStoreUtil.sqlEscapeSingleQuote(entry.getValue())+"', updatedtime='"+updateTime+"'"+" where serialgroupid = '"+DataStoreUtil.sqlEscapeSingleQuote(entry.getKey())+"'");
				nodeCache.updateSerialGroupName(entry.getKey(), entry.getValue(), updateTime);
				
				//事件发布
				HashMap<String,Object> params=new HashMap<>();
				params.put("group", ExplorerDataCache.getInstance().getSerialGroup(entry.getKey()));
				event=new ExplorerEvent("", ExplorerEvent.GROUPINFO_SERIAL_UPDATE, params);
			}else{
				sqlService.executeSQL("update pips.versiongroup set versiongroupname = '"+DataStoreUtil.sqlEscapeSingleQuote(entry.getValue())+"', updatedtime='"+updateTime+"'"+" where versiongroupid = '"+DataStoreUtil.sqlEscapeSingleQuote(entry.getKey())+"'");
				nodeCache.updateVersionGroupName(entry.getKey(), entry.getValue(), updateTime);
				
				//事件发布
				HashMap<String,Object> params=new HashMap<>();
				VersionGroup versionGroup = ExplorerDataCache.getInstance().getVersionGroup(entry.getKey());
				params.put("group", versionGroup);
				// Only version-group events carry oldNode, and it holds the group's current node
				// id.
				params.put("oldNode", versionGroup.getNodeid());
				event=new ExplorerEvent("", ExplorerEvent.GROUPINFO_VERSION_UPDATE, params);
			}
			//数据更新记录
			SyncBaseService.addUpdRecord(entry.getKey(), DataType.GROUP, RecordType.UPDATE, nodeCache.getNodeInhertitlePath(nodeId), nodeCache.isNeedSyncNode(nodeId));
			
			// The event, built in either branch, is published after the update record is written.
			ExplorerListenerManager.getInstance().execute(event);
		}
	}
	/**
	 * POSTs a new info to /info/{infoId} after filling in local defaults, and on return code 200
	 * inserts person rows, joins the group, caches the info and stamps path times. It returns an
	 * INFOSNIPPET_CREATE event without running it, or null when the request fails or anything
	 * throws.
	 */
	public ExplorerEvent addInfoSnippet(String infoId,JSONObject infoSyncJson,SyncUpdRecord updRecord){
		try{
			String nodeId = infoSyncJson.optString("nodeid");
			infoSyncJson.put("tpid", "1");
			//成组数据
            if (infoSyncJson.isNull("serialno")) {
                 infoSyncJson.put("versionname", "");
                 infoSyncJson.put("versiongroupid", "");
                 infoSyncJson.put("serialno", 0);
                 infoSyncJson.put("serialgroupid", "");
            }
			String newGroupId = getGroupId(infoSyncJson);
			// The info is tied to exactly one node, written as a bracketed id such as [n7], and
			// takes that node's fullpathlist.
			infoSyncJson.put("nodeidlist", "["+nodeId+"]");
			infoSyncJson.put("fullpathlist", ExplorerDataCache.getInstance().getNodeField(nodeId, "fullpathlist"));
			if(infoSyncJson.isNull("annotation")){
				// A missing or null annotation is given an empty user section.
				infoSyncJson.put("annotation", "{\"user\":{}}");
			}
			//property不参与同步
			infoSyncJson.remove("property");
			// persons is removed before the POST and kept as text. A value that is not a String
			// fails the cast, and the method then returns null.
			String persons = (String) infoSyncJson.remove("persons");
			
			StringBuilder url=new StringBuilder();
 			url.append("/info/");
			url.append(infoId);
 			JSONObject jsonExtra=new JSONObject();
			Part[] parts=new Part[]{
					new StringPart("token", PipsUserManageService.getInstance().getToken()),
	                new StringPart("json", DataStoreUtil.sqlEscapeSingleQuote(infoSyncJson.toString())),
	                new StringPart("extra", jsonExtra.toString())};
			PipsResponse response=PipsClientUtil.post(url.toString(), parts);
			if(response.getReturnCode()==200){
				//照面信息
				if(persons!=null&&!persons.isEmpty()){
					// Each element of the persons array is inserted as its own explorer.person
					// row; elements are not checked for duplicates.
					JSONArray personsArray=new JSONArray(persons);
					if(personsArray!=null&&personsArray.length()>0){
						for(int i=0;i<personsArray.length();i++){
							sqlService.insert("explorer.person", personsArray.optJSONObject(i));
						}
					}
					
				}
				if(newGroupId!=null){
					// updRecord must be non-null from here on, because its time is read directly.
					// Any exception after the POST still makes the method return null.
					addToGroup(infoId, newGroupId, updRecord.getRecordTime());
				}
                InfoSnippet is=ExplorerPipsManager.getInstance().getInfoSnippet(infoId, "1");
                // The true flag differs from the update paths, which pass false when caching.
                ExplorerDataCache.getInstance().putOrUpdateInfoToCache(is, true);
                updateNodeInfoUpdTime(is, updRecord.getRecordTime());
                //事件发布
                HashMap<String,Object> params=new HashMap<>();
                params.put("tpid", is.getProperty().get("timeperiod"));
                params.put("inhertitle", is.getProperty().get("inhertitle"));
                params.put("infocat", is.getProperty().get("infocat"));
                params.put("semantic", is.getProperty().get("semantic"));
                params.put("isid", is.getId());
                params.put("info", is);
                params.put("bysync", true);
                params.put("recordtime", updRecord.getRecordTime());
                
                return new ExplorerEvent("OriExplorer", ExplorerEvent.INFOSNIPPET_CREATE, params);
			}
		}catch(Exception e){
			log.error(OriLog.logStack(e));
		}
		return null;
	}
	/**
	 * Picks the group id from the JSON, with a serial group taking precedence. Empty strings count
	 * as absent. Example: serialgroupid "" and versiongroupid "v3" gives "v3"; both empty, or a
	 * null json, gives null.
	 */
	private String getGroupId(JSONObject json){
		if(json!=null){
			String groupId=json.optString("serialgroupid", null);
			if(groupId!=null&&!groupId.isEmpty()){
				return groupId;
			}
			groupId=json.optString("versiongroupid", null);
			if(groupId!=null&&!groupId.isEmpty()){
				return groupId;
			}
		}
		return null;
	}
	/**
	 * PUTs a changed info to /info/{infoId}, then replaces its person rows, moves it between
	 * groups and writes relation delete records for any node or group it left. It returns an
	 * INFOSNIPPET_UPDATE event without running it, or null when the request fails or anything
	 * throws.
	 */
	public ExplorerEvent updateInfoSnippet(String infoId,JSONObject infoSyncJson,SyncUpdRecord updRecord,SyncUpdRecord groupRecord){
		try{
			//property不参与同步
			infoSyncJson.remove("property");
			String persons = (String) infoSyncJson.remove("persons");
			
			// Old node and group ids come from the cache before anything is written, since the
			// cache is refreshed later.
			String oldNodeId=ExplorerDataCache.getInstance().getInfoNodeId(infoId);
			String newNodeId=infoSyncJson.optString("nodeid", null);
			
			String oldGroupId=ExplorerDataCache.getInstance().getInfoGroupId(infoId);
			String newGroupId=getGroupId(infoSyncJson);
			// A node move rewrites nodeidlist and fullpathlist for the new node. oldNodeId must be
			// non-null whenever a new node id is given.
			if(newNodeId!=null&&!oldNodeId.equals(newNodeId)){
				infoSyncJson.put("nodeidlist", "["+newNodeId+"]");
				infoSyncJson.put("fullpathlist", ExplorerDataCache.getInstance().getNodeField(newNodeId, "fullpathlist"));
			}
			
			// Example: old g1, new null gives remove only; old null, new g2 gives add only; old
			// g1, new g2 gives both; the same id gives neither.
			boolean removeFromOldGroup=(oldGroupId!=null&&(newGroupId==null||!oldGroupId.equals(newGroupId)));
			boolean addToNewGroup=(newGroupId!=null&&(oldGroupId==null||!oldGroupId.equals(newGroupId)));
 			
			StringBuilder url=new StringBuilder();
 			url.append("/info/");
			url.append(infoId);
 			JSONObject jsonExtra=new JSONObject();
			Part[] parts=new Part[]{
					new StringPart("token", PipsUserManageService.getInstance().getToken()),
	                new StringPart("json", DataStoreUtil.sqlEscapeSingleQuote(infoSyncJson.toString())),
	                new StringPart("extra", jsonExtra.toString())};
			PipsResponse response=PipsClientUtil.put(url.toString(), parts);
			if(response.getReturnCode()==200){
				//照面信息
				sqlService.executeSQL("delete from explorer.person where sceneid like '"+DataStoreUtil.sqlEscapeSingleQuote(infoId)+".main%'");
				if(persons!=null&&!persons.isEmpty()){
					JSONArray personsArray=new JSONArray(persons);
					if(personsArray!=null&&personsArray.length()>0){
						for(int i=0;i<personsArray.length();i++){
							sqlService.insert("explorer.person", personsArray.optJSONObject(i));
						}
					}
					
				}
				if(removeFromOldGroup){
					// Leaving the old group is dated one millisecond before the group record time,
					// and joining the new one at that time. With a null groupRecord, both helpers
					// get a null date.
					removeFromGroup(infoId, oldGroupId, groupRecord!=null?new Date(groupRecord.getRecordTime().getTime()-1):null);
				}
				if(addToNewGroup){
					addToGroup(infoId, newGroupId, groupRecord!=null?groupRecord.getRecordTime():null);
				}
				
                InfoSnippet is=ExplorerPipsManager.getInstance().getInfoSnippet(infoId, "1");
                ExplorerDataCache.getInstance().putOrUpdateInfoToCache(is, false);
                Date recordTime=updRecord!=null?updRecord.getRecordTime():new Date();
                // A node move records the deletion of the old info-node link one millisecond
                // before recordTime.
                if(newNodeId!=null&&!oldNodeId.equals(newNodeId)){
                    SyncBaseService.addUpdRecord(SyncDataUtils.getInfoNodeRelationDataId(infoId, oldNodeId), 
                            DataType.INFO_NODE, new Date(recordTime.getTime()-1), RecordType.DELETE, 
                            ExplorerDataCache.getInstance().getNodeInhertitlePath(oldNodeId), 
                            ExplorerDataCache.getInstance().isNeedSyncNode(oldNodeId));
                }
                // For a group change, a further INFO_GROUP delete record is written here, dated
                // from updRecord and using the old node's path.
                if(oldGroupId!=null&&(newGroupId==null||!newGroupId.equals(oldGroupId))){
                    // add old group delete infogroup delete record
                    SyncBaseService.addUpdRecord(
                            SyncDataUtils.getInfoGroupRelationDataId(infoId,oldGroupId),
                            DataType.INFO_GROUP, new Date(recordTime.getTime()-1), RecordType.DELETE, ExplorerDataCache.getInstance().getNodeInhertitlePath(oldNodeId),
                            ExplorerDataCache.getInstance().isNeedSyncNode(oldNodeId));
                }
                updateNodeInfoUpdTime(is, recordTime);
                
                //事件发布
                HashMap<String,Object> params=new HashMap<>();
                params.put("tpid", is.getProperty().get("timeperiod"));
                params.put("inhertitle", is.getProperty().get("inhertitle"));
                params.put("infocat", is.getProperty().get("infocat"));
                params.put("semantic", is.getProperty().get("semantic"));
                params.put("isid", is.getId());
                params.put("info", is);
                params.put("oldNode", oldNodeId);
                params.put("bysync", true);
                return new ExplorerEvent("OriExplorer", ExplorerEvent.INFOSNIPPET_UPDATE, params);
			}
		}catch(Exception e){
			log.error(OriLog.logStack(e));
		}
		return null;
	}
	/**
	 * Removes one info id from a group's comma-separated infoids column and cache entry, then
	 * records the link deletion at recordTime, which may be null. A group missing from the cache
	 * returns quietly. An info not in the list, or a failed SQL update, throws.
	 */
	private void removeFromGroup(String infoId,String groupId,Date recordTime) throws Exception{
		JSONObject groupJson = nodeCache.getGroupJson(groupId);
 		if(groupJson==null){
			return;
		}
		String infoIds = groupJson.optString("infoids");
		// Example: infoids "a,b,c" with infoId "b" is saved as "a,c".
		List<String> asList = Utils.changeStringToList(infoIds, ",");
            if(asList.contains(infoId)){
                asList.remove(infoId);
                String newInfoIds = Utils.changeListToString(asList, "", ",");
                JSONObject updJson = new JSONObject();
                updJson.put("infoids", newInfoIds);
                JSONObject ret=sqlService.update(groupJson.has("serialgroupid")?"pips.serialgroup":"pips.versiongroup", updJson,
                		(groupJson.has("serialgroupid")?"serialgroupid='":"versiongroupid='")+DataStoreUtil.sqlEscapeSingleQuote(groupId)+"'");
                // The cache is changed only after the SQL update reports return code 1, so the
                // cached list never runs ahead of the table.
                if(ret.optInt("returncode")==1){
	                groupJson.put("infoids", newInfoIds);
	                nodeCache.putOrUpdateGroupToCache(groupJson);
                    // 在成组数据中删除info_id
	                SyncBaseService.addUpdRecord(
	                        SyncDataUtils.getInfoGroupRelationDataId(infoId,groupId),
	                        DataType.INFO_GROUP, recordTime, RecordType.DELETE, ExplorerDataCache.getInstance().getNodeInhertitlePath(groupJson.optString("nodeid")),
	                        ExplorerDataCache.getInstance().isNeedSyncNode(groupJson.optString("nodeid")));
                }else{
                	throw new Exception(ret.optString("returnmsg"));
                }
            }else{
                throw new Exception("info "+infoId+" not in group "+groupId);
            }
	}
	/**
	 * desc:成组新增接口
	 */
	private void addToGroup(String infoId,String groupId,Date recordTime) throws Exception{
		JSONObject groupJson = nodeCache.getGroupJson(groupId);
		String infoIds = groupJson.optString("infoids");
		List<String> asList = Utils.changeStringToList(infoIds, ",");
            if(!asList.contains(infoId)){
                asList.add(infoId);
                // Example: infoids "a,c" plus "b" is saved as "a,c,b"; new members always go at
                // the end.
                String newInfoIds = Utils.changeListToString(asList, "", ",");
                JSONObject updJson = new JSONObject();
                updJson.put("infoids", newInfoIds);
                JSONObject ret=sqlService.update(groupJson.has("serialgroupid")?"pips.serialgroup":"pips.versiongroup", updJson,
                		(groupJson.has("serialgroupid")?"serialgroupid='":"versiongroupid='")+DataStoreUtil.sqlEscapeSingleQuote(groupId)+"'");
                if(ret.optInt("returncode")==1){
	                groupJson.put("infoids", newInfoIds);
	                nodeCache.putOrUpdateGroupToCache(groupJson);
	                // 在成组数据中添加info_id
                    SyncBaseService.addUpdRecord(
                            SyncDataUtils.getInfoGroupRelationDataId(infoId,groupId),
                            DataType.INFO_GROUP, recordTime, RecordType.ADD, ExplorerDataCache.getInstance().getNodeInhertitlePath(groupJson.optString("nodeid")),
                            ExplorerDataCache.getInstance().isNeedSyncNode(groupJson.optString("nodeid")));
                }else{
                	throw new Exception(ret.optString("returnmsg"));
                }
            }else{
                throw new Exception("info "+infoId+" already in group "+groupId);
            }
	}
	/**
	 * Removes an info through a DELETE request, takes it out of its group, drops its thumbnail,
	 * evicts it from the cache, writes delete records and publishes INFOSNIPPET_DELETE. It returns
	 * false when the request fails or anything throws.
	 */
	public boolean deleteInfoSnippet(String infoId,SyncUpdRecord updRecord){
		try{
			// Chooses between moving to the recycle bin (fakedelete=1) and full deletion with
			// attachment and person cleanup; it is false here.
			boolean isTrueDel = false;
			
			String oldGroupId=ExplorerDataCache.getInstance().getInfoGroupId(infoId);
			// The info is loaded before the delete so that its template, paths and properties are
			// still available afterwards.
			InfoSnippet is=ExplorerPipsManager.getInstance().getInfoSnippet(infoId, "1");
			
			StringBuilder url=new StringBuilder();
			url.append("/info/");
			url.append(infoId);
			url.append("?token=");
			url.append(PipsUserManageService.getInstance().getToken());	
			//默认不真删除，移入到回收站
			if(!isTrueDel){
				url.append("&fakedelete=");
				url.append("1");
			}
			PipsResponse response=PipsClientUtil.delete(url.toString());
			if(response.getReturnCode()==200){
				if(isTrueDel){
					//删除附件信息
					deleteUnstruct(infoId,updRecord);
					//删除照面信息
					ExplorerPipsManager.getInstance().deletePersons(infoId);
				}
				
				if(oldGroupId!=null){
					// The group link is removed with a null record time.
					removeFromGroup(infoId, oldGroupId, null);
				}
				//本地删除缩略图
				if(InfoSnippetHelper.isEnableUnstrucData(is.getIstemplate())){
					String condition="isid ='"+DataStoreUtil.sqlEscapeSingleQuote(infoId)+"'";
					ExplorerThumbImageManager.getInstance().deleteThumbImage(condition);
					ThumbImageCache.removeObjFromCache(infoId);
				}
				
				ExplorerDataCache.getInstance().removeInfo(infoId,isTrueDel);	
				// updRecord is read directly here, so a null updRecord throws and the method
				// returns false after the remote delete already went through.
				updateNodeInfoUpdTime(is, updRecord.getRecordTime());
				Date recordTime=updRecord!=null?updRecord.getRecordTime():new Date();
 				//数据记录
				SyncBaseService.recordDataIdWith(infoId, isTrueDel?RecordType.DELETE:RecordType.TRASHED, recordTime);
				SyncBaseService.recordDataIdWith(infoId+"_node", RecordType.DELETE, recordTime);
				SyncBaseService.recordDataIdWith(infoId+"_group", RecordType.DELETE, recordTime);
				//事件发布
				HashMap<String,Object> params=new HashMap<>();
				params.put("tpid", is.getProperty().get("timeperiod"));
				params.put("inhertitle", is.getProperty().get("inhertitle"));
				params.put("infocat", is.getProperty().get("infocat"));
				params.put("semantic", is.getProperty().get("semantic"));
				params.put("isid", is.getId());
				params.put("info", is);
				params.put("istruedel", false);
				params.put("bysync", true);
				params.put("recordtime", updRecord.getRecordTime());
				ExplorerListenerManager.getInstance().execute(new ExplorerEvent("OriExplorer", ExplorerEvent.INFOSNIPPET_DELETE, params));
				return true;
			}
		}catch(Exception e){
			log.error(OriLog.logStack(e));
		}
		return false;
	}
	/**
	 * desc:回收站的信息还原
	 */
	public boolean restoreInfo(String infoId,SyncUpdRecord updRecord){
		try{
			// Loads the info first, since its related ids and records are needed after the
			// restore.
			InfoSnippet is=ExplorerPipsManager.getInstance().getInfoSnippet(infoId, "1");
			StringBuilder url=new StringBuilder();
			url.append("/info/");
			url.append(infoId);
			url.append("?token=");
			url.append(PipsUserManageService.getInstance().getToken());	
			url.append("&fakedelete=");
			// fakedelete=3 on the DELETE request asks for the info to be brought back from the
			// recycle bin.
			url.append("3");
			PipsResponse response=PipsClientUtil.delete(url.toString());
			if(response.getReturnCode()==200){
 				updateNodeInfoUpdTime(is, updRecord.getRecordTime());
				ExplorerDataCache.getInstance().putOrUpdateInfoToCache(is, true);
				//事件发布
				HashMap<String,Object> params=new HashMap<>();
				params.put("tpid", is.getProperty().get("timeperiod"));
				params.put("inhertitle", is.getProperty().get("inhertitle"));
				params.put("infocat", is.getProperty().get("infocat"));
				params.put("semantic", is.getProperty().get("semantic"));
				params.put("isid", is.getId());
				
				params.put("info", is);
				params.put("bysync", true);
				params.put("recordtime", updRecord.getRecordTime());
				//资源恢复时需要重新记录相关数据
				Date recordTime=new Date();
				List<String> needRestoreDataIds=new ArrayList<>();
				
				needRestoreDataIds.add(is.getId());
				// The info, its node link and its annotation are always re-recorded; the file-data
				// id is added only when the info has unstructured data.
				needRestoreDataIds.add(SyncDataUtils.getInfoNodeRelationDataId(is.getId(), is.getNodeid()));
				needRestoreDataIds.add(SyncDataUtils.getAnnotationDataIdByInfoId(is.getId()));
				//文件信息
				if(is.getUnstruData()!=null){
					needRestoreDataIds.add(SyncDataUtils.getUnstructDataIdByInfoId(is.getId()));
 				}
				//uselocalrecord,需要先清空
				if((is.getUserecords()!=null&&!is.getUserecords().isEmpty())
						||(is.getSharerecords()!=null&&!is.getSharerecords().isEmpty())
						){
					// The userecord column is cleared whenever use or share records exist, then
					// each record is re-added through the manager, so the stored list is rebuilt
					// rather than appended to.
					sqlService.executeSQL("update pips.infopiece set userecord = null where infoid = '"+DataStoreUtil.sqlEscapeSingleQuote(infoId)+"'");
					if(is.getUserecords()!=null&&!is.getUserecords().isEmpty()){
						for(UseRecord useRecord:is.getUserecords()){
							ExplorerPipsManager.getInstance().addIsLocalRecord(infoId, useRecord);
						}
					}
					
					if(is.getSharerecords()!=null&&!is.getSharerecords().isEmpty()){
						for(ShareRecord shareRecord:is.getSharerecords()){
							ExplorerPipsManager.getInstance().addIsShareRecord(infoId, shareRecord);
						}
					}
					
				} 
				if(!needRestoreDataIds.isEmpty()){
 					SyncBaseService.recordDataIdIn(needRestoreDataIds, RecordType.ADD, recordTime);
				}
				ExplorerListenerManager.getInstance().execute(new ExplorerEvent("OriExplorer", ExplorerEvent.INFOSNIPPET_CREATE, params));
				return true;
			}
		}catch(Exception e){
			log.error(OriLog.logStack(e));
		}
		return false;
	}
	/**
	 * Uploads an info's attached file with its original path, name and modify date. On return code
	 * 200 it also stores a shell-generated thumbnail. It returns false when the info is not
	 * cached, the local file is missing, the upload fails or anything throws.
	 */
	public boolean saveUnstruct(UnstruData data,SyncUpdRecord updRecord){
		try{
			
			//判断资源关联是否存在
			if(!ExplorerDataCache.getInstance().existInfo(data.getInfoId())){
				return false;
			}
			File file=new File(data.getPath());
			if(!file.exists()){
				log.error("saveUnstruct error,file not exist:"+data.getPath());
				return false;
			}
			// The result of the local backup is only logged; a failed backup does not stop the
			// upload.
			boolean backupUnstruData = ExplorerPipsManager.getInstance().backupUnstruData(data.getInfoId(), data.getPath()) != null;
			if(backupUnstruData){
				log.info("backupUnstruData success,infoid:"+data.getInfoId());
			}else{
				log.info("backupUnstruData failed,infoid:"+data.getInfoId());
			}
			//存储文件
			StringBuilder url=new StringBuilder();
			url.append("/data/");
			url.append(data.getInfoId());
			// The original folder is sent with a trailing separator.
			String filepat = data.getOrignalFilePath()+File.separator;
			Part[] parts=new Part[]{
					new StringPart("token", PipsUserManageService.getInstance().getToken()),
	                new StringPart("originalfilepath", filepat),
	                new StringPart("originalfilename", data.getOrignalFileName()),
	                new StringPart("modifydate", DataStoreUtil.getStringFromDate(data.getModifyDate())),
	                new StringPart("updateudata", "1")
					};
		    // postBigBinary is used for file content instead of the regular post.
		    PipsResponse response=PipsClientUtil.postBigBinary(url.toString(), parts);
		    if(response.getReturnCode()==200){
		    	String path=data.getPath();
				// Forward slashes are turned into backslashes because the path goes to the Windows
				// shell helpers below.
				path = path.replaceAll("/", "\\\\");	
		    	if(WinShellTool.isEnableThumbnail(path)){
					
					BufferedImage image = FileIconUtil.getMaxIcon(path, false);
					if (image != null) {
						ThumbImage thumbImage = new ThumbImage();
						thumbImage.setIsid(data.getInfoId());
						thumbImage.setThumbImage(OFileTool.imageToBytes(image, "jpg"));
						// Cache hit: the cached id is reused and the row is updated. Cache miss:
						// the table is queried; an existing row takes its id and is updated,
						// otherwise a new row is created. Example: no cached entry and an empty
						// query result leads to createThumbImage.
						Object cacheObj = ThumbImageCache.getObjFromCache(data.getInfoId());
						if (cacheObj == null) {									
							String condition="isid ='"+DataStoreUtil.sqlEscapeSingleQuote(data.getInfoId())+"'";
							JSONObject images = ExplorerThumbImageManager.getInstance().queryThumbImage(condition);
							Object queryResult = images.get("result");
							JSONArray array = null;
							if (queryResult!=null) {
								array =(JSONArray)queryResult;
 							}
							//把图片作为缩略图保存到数据库中
								if (array != null&&!array.isNull(0)) {
									List<ThumbImage> list = array.getList();
									if(list != null && !list.isEmpty())
										thumbImage.setId(list.get(0).getId());
									JSONObject ret = ExplorerThumbImageManager.getInstance().updateThumbImage(thumbImage);
									String id = ret.optString("result");
									// The cache is refreshed only when the store returns a
									// non-empty result id.
									if(!id.isEmpty())
										ThumbImageCache.putObjToCache(data.getInfoId(), thumbImage);
								} else {
									JSONObject ret = ExplorerThumbImageManager.getInstance().createThumbImage(thumbImage);
									String id = ret.optString("result");
									if (!id.isEmpty()) {
										thumbImage.setId(id);
										ThumbImageCache.putObjToCache(data.getInfoId(), thumbImage);
									}
									
								}
						} else {
							ThumbImage cacheImage=(ThumbImage)cacheObj;
							thumbImage.setId(cacheImage.getId());
							
							JSONObject ret = ExplorerThumbImageManager.getInstance().updateThumbImage(thumbImage);
							String id = ret.optString("result");
							if(!id.isEmpty())
								ThumbImageCache.putObjToCache(data.getInfoId(), thumbImage);
						}
					}
				}
		    	
		    }else{
		    	return false;
		    }
		    // A missing thumbnail or icon still returns true once the file upload itself has
		    // succeeded.
		    return true;
		}catch(Exception e){
			log.error(OriLog.logStack(e));
		}
		return false;
	}
	/**
	 * Deletes an info's file data remotely and, on return code 200, its thumbnail rows, thumbnail
	 * cache entry and one local backup file.
	 */
	public boolean deleteUnstruct(String infoId,SyncUpdRecord updRecord){
		try{
			StringBuilder url=new StringBuilder();
			url.append("/data?token=");
			url.append(PipsUserManageService.getInstance().getToken());
			url.append("&infoid=");
			url.append(infoId);
		    PipsResponse response=PipsClientUtil.deleteBigBinary(url.toString());
		    if(response.getReturnCode()==200){
		    	sqlService.executeSQL("delete from explorer.thumbimage where isid = '"+DataStoreUtil.sqlEscapeSingleQuote(infoId)+"'");
				ThumbImageCache.removeObjFromCache(infoId);
				
		    	//删除本地备份文件
				File dirdata=new File(DordeniaDataUtils.DIR_DORDENIA_BACKUP_ISDATA);
				if(!dirdata.exists()){
					// The backup folder is created if it is missing, so listing it below works on
					// a first run.
					dirdata.mkdirs();
				}
				File fileDel=null;
				File[] listFiles = dirdata.listFiles();
				for (int i=0;i<listFiles.length;i++) {
					// The first file whose name contains the id is deleted, and only that one.
					// Example: id "ab" would also match "xabz.doc"; which of several matches is
					// found first depends on the order listFiles returns.
					if(listFiles[i].getName().contains(infoId)){
						fileDel=listFiles[i];
						break;
					}
				}
				if(fileDel!=null){
					fileDel.delete();
				}
		    	return true;
		    }else{
		    	log.error("data delete error:"+response.getReturnMsg());
		    }
		}catch(Exception e){
			log.error(OriLog.logStack(e));
		}
		return false;
	}
	/**
	 * desc:更新资源的成组关联
	 */
	public boolean updateInfoGroupRelation(String infoId,JSONObject newGroupRelation,SyncUpdRecord updRecord)
	{
		try{
			//判断资源关联是否存在
			if(!ExplorerDataCache.getInstance().existInfo(infoId)){
				return false;
			}
			// The current group id comes from the cache; the new one comes from the relation's
			// groupid and is looked up in the cache.
			String oldGroupId = ExplorerDataCache.getInstance().getInfoGroupId(infoId);//原成组id
			String newGroupId = null;
			JSONObject newGroupJson=null;
 			if(newGroupRelation!=null){
				newGroupId = newGroupRelation.optString("groupid");                //新成组id
 				newGroupJson=ExplorerDataCache.getInstance().getGroupJson(newGroupId);
			}
            
            // Returns false when the info has no group now and the new group is absent or not
            // cached.
            if(oldGroupId==null&&newGroupJson==null){
            	//都为null没变动
            	return false;
            }  
            
            //更新cache和pips中info的版本信息
            JSONArray array=SyncDataGetter.getInstance().getArray("select infoid, modifydate, structeddata from pips.infopiece where infoid = '"+DataStoreUtil.sqlEscapeSingleQuote(infoId)+"'");
            // Exactly one infopiece row must be found; otherwise the change is logged and false is
            // returned.
            if(array.length()==1){
            	Date recordTime=updRecord!=null?updRecord.getRecordTime():new Date();
    			JSONObject infoJson=array.optJSONObject(0);
    			JSONObject structedJson=new JSONObject(infoJson.optString("structeddata"));
    			infoJson.put("modifydate", DataStoreUtil.getStringFromDate(recordTime));
    			
    			// All version and serial fields are blanked first, so the info ends up in at most
    			// one kind of group, or none when newGroupRelation is null.
    			infoJson.put("versiongroupid", "");
    			infoJson.put("versionname", "");
    			structedJson.put("version", "");
    			infoJson.put("serialgroupid", "");
    			infoJson.put("serialno", 0);
    			structedJson.put("serialno", 0);
	            if(newGroupRelation!=null){
	            	// The kind of group is taken from the cached group JSON. Example: a relation
	            	// with groupid v9 and versionname 2.0 for a cached version group sets
	            	// versiongroupid v9 and version 2.0, with serialno left at 0.
	            	if(!newGroupJson.optString("versiongroupid").isEmpty()){
		                //对应版本成组，同时更新structeddata中的version
		                infoJson.put("versiongroupid", newGroupId);                   //需要与成组id同步
		                infoJson.put("versionname", newGroupRelation.opt("versionname"));
		                structedJson.put("version", newGroupRelation.opt("versionname"));
	            	}else{
	            		infoJson.put("serialgroupid", newGroupId);                   //需要与成组id同步
			            infoJson.put("serialno", newGroupRelation.opt("sortno"));
			            structedJson.put("serialno", newGroupRelation.opt("sortno"));
	            	}
	            }
            	infoJson.put("structeddata", structedJson.toString());
            	
            	
            	StringBuilder url=new StringBuilder();
    			url.append("/info/");
    			url.append(infoId);
    			JSONObject jsonExtra=new JSONObject();
    			Part[] parts=new Part[]{
    					new StringPart("token", PipsUserManageService.getInstance().getToken()),
    	                new StringPart("json", DataStoreUtil.sqlEscapeSingleQuote(infoJson.toString())),
    	                new StringPart("extra", jsonExtra.toString())};
    			PipsResponse response=PipsClientUtil.put(url.toString(), parts);
    			if(response.getReturnCode()==200){
        			//更新信息成组关联,从当前组中移除
            		if(oldGroupId!=null){
            			// Removal comes before addition and is dated one millisecond earlier. When
            			// the old and new ids are the same, this order lets addToGroup run without
            			// its "already in group" exception.
            			removeFromGroup(infoId, oldGroupId, new Date(recordTime.getTime()-1));
            		}           		
            		//更新信息成组关联,加入新的组中
            		if(newGroupId!=null){
            			addToGroup(infoId, newGroupId, recordTime);
            		}

					// The info is reloaded after the group changes so that the cache and event see
					// its final state.
					InfoSnippet is=ExplorerPipsManager.getInstance().getInfoSnippet(infoId, "1");
					ExplorerDataCache.getInstance().putOrUpdateInfoToCache(is, false);
					
					SyncBaseService.addUpdRecord(is.getId(), DataType.INFOPIECE, recordTime, RecordType.UPDATE, ExplorerDataCache.getInstance().getNodeInhertitlePath(is.getNodeid()), ExplorerDataCache.getInstance().isNeedSyncNode(is.getNodeid()));
                    updateNodeInfoUpdTime(is, recordTime);
					//事件发布
					HashMap<String,Object> params=new HashMap<>();
					params.put("tpid", is.getProperty().get("timeperiod"));
					params.put("inhertitle", is.getProperty().get("inhertitle"));
					params.put("infocat", is.getProperty().get("infocat"));
					params.put("semantic", is.getProperty().get("semantic"));
					params.put("isid", is.getId());
					params.put("info", is);
					params.put("oldNode", is.getNodeid());
					ExplorerListenerManager.getInstance().execute(new ExplorerEvent("OriExplorer", ExplorerEvent.INFOSNIPPET_UPDATE, params));
					return true;
    			}
            }else{
            	log.error("update info versionname failed, not found "+infoId);	
            }
		}catch(Exception e){
			log.error(OriLog.logStack(e));
		}
    	return false;
	}
	/**
	 * desc:将冲突倒入一个非成组，从当前成组中剥离的资源重命名
	 */
	public void  removeInfosFromGroup(String nodeId,String groupId,Map<String,String> infoRenames,SyncUpdRecord updRecord)throws Exception{
		//更新资源标题
		Date dateNow=new Date();
		// Renames each listed info and blanks its version and serial fields in one PUT per row.
		// The groupId argument is not used; group infoids columns are not edited here.
		JSONArray array=SyncDataGetter.getInstance().getArray("select infoid, modifydate, structeddata from pips.infopiece where infoid in "+SyncDataGetter.getInCondition(new ArrayList<String>(infoRenames.keySet())));
		String localTitleKey= InfoSnippetHelper.getLocalTitleKey(ExplorerTemplateManager.getInstance().getTemplateInfo(nodeId));
 		if(array.length()>0){
			String updateTime=DataStoreUtil.getStringFromDate(dateNow);
			for(int i=0;i<array.length();i++){
				JSONObject infoJson=array.optJSONObject(i);
				String infoId=infoJson.optString("infoid");
				infoJson.put("localtitle", infoRenames.get(infoId));
				JSONObject structedJson=new JSONObject(infoJson.optString("structeddata"));
				// As in renameConflictInfos, the new title goes to both localtitle and the
				// template's title key in structeddata.
				structedJson.put(localTitleKey, infoRenames.get(infoId));
				infoJson.put("modifydate", updateTime);
				
				infoJson.put("versiongroupid", "");
				infoJson.put("versionname", "");
				structedJson.put("version", "");
				infoJson.put("serialgroupid", "");
				infoJson.put("serialno", 0);
				structedJson.put("serialno", 0);
				infoJson.put("structeddata", structedJson.toString());
				StringBuilder url=new StringBuilder();
				url.append("/info/");
				url.append(infoId);
				JSONObject jsonExtra=new JSONObject();
				Part[] parts=new Part[]{
						new StringPart("token", PipsUserManageService.getInstance().getToken()),
		                new StringPart("json", DataStoreUtil.sqlEscapeSingleQuote(infoJson.toString())),
		                new StringPart("extra", jsonExtra.toString())};
				PipsResponse response=PipsClientUtil.put(url.toString(), parts);
				// Failed PUTs are skipped per row; exceptions from the query, template lookup or
				// JSON parsing reach the caller.
				if(response.getReturnCode()==200){
					InfoSnippet is=ExplorerPipsManager.getInstance().getInfoSnippet(infoId, "1");
					ExplorerDataCache.getInstance().putOrUpdateInfoToCache(is, false);
					// Each row's update record takes updRecord's time, or the current time when it
					// is null.
					Date recordTime=updRecord!=null?updRecord.getRecordTime():new Date();
					SyncBaseService.addUpdRecord(is.getId(), DataType.INFOPIECE, recordTime, RecordType.UPDATE, ExplorerDataCache.getInstance().getNodeInhertitlePath(is.getNodeid()), ExplorerDataCache.getInstance().isNeedSyncNode(is.getNodeid()));
					//更新path
 					//事件发布
					updateNodeInfoUpdTime(is, dateNow);
					HashMap<String,Object> params=new HashMap<>();
					params.put("tpid", is.getProperty().get("timeperiod"));
					params.put("inhertitle", is.getProperty().get("inhertitle"));
					params.put("infocat", is.getProperty().get("infocat"));
					params.put("semantic", is.getProperty().get("semantic"));
					params.put("isid", is.getId());
					params.put("info", is);
					params.put("oldNode", is.getNodeid());
					ExplorerListenerManager.getInstance().execute(new ExplorerEvent("OriExplorer", ExplorerEvent.INFOSNIPPET_UPDATE, params));
				}
			}
		}
	}
	/**
	 * Saves a relation through a GET to /proc/saveRelation. It returns false unless both the
	 * source and target infos are cached.
	 */
	public boolean saveRelation(JSONObject obj){
		try{
			//判断资源关联是否存在
			if(!ExplorerDataCache.getInstance().existInfo(obj.optString("srcinfoid"))
					||
					!ExplorerDataCache.getInstance().existInfo(obj.optString("tgtinfoid"))
					){
				return false;
			}
            StringBuilder url=new StringBuilder();
            url.append("/proc/saveRelation");
            url.append("?token=");
            url.append(PipsUserManageService.getInstance().getToken());
            url.append("&srcinfoid=");
            url.append(obj.optString("srcinfoid"));
            url.append("&tgtinfoid=");
            url.append(obj.optString("tgtinfoid"));
            url.append("&relationtype=");
            url.append(obj.optString("type"));
            url.append("&createtime=");
            // createdtime is read as epoch milliseconds, formatted through DataStoreUtil and
            // URL-encoded; a missing value gives epoch zero.
            url.append(URLEncoder.encode(DataStoreUtil.getStringFromDate(new Date(obj.optLong("createdtime"))),"utf-8"));
            String relations=obj.optString("relations");
            // The relation text parameter is sent only when non-empty; degree defaults to 0 when
            // missing.
            if(!relations.isEmpty()){
            	url.append("&relation=");
            	String text=URLEncoder.encode(relations,"utf-8");
            	url.append(text);
            }
            url.append("&degree=");
            url.append(obj.optInt("degree"));
            PipsResponse response=PipsClientUtil.get(url.toString());
            if(response.getReturnCode()==200){
                return true;
            }else{
                log.error("saveRelation error:"+response.getReturnMsg());
            }
        }catch(Exception r){
            log.error(OriLog.logStack(r));
        }
        return false;
	}
	/**
	 * Removes a relation whose two info ids are parsed from the relation data id. The first id is
	 * the source and the second the target, and the relation type is always 0.
	 */
	public boolean deleteRelation(String reltaionId){
		try{
			String [] infoIds=SyncDataUtils.getInfoIdsFromRelationDataId(reltaionId);
            StringBuilder url=new StringBuilder();
            url.append("/proc/removeRelation");
            url.append("?srcinfoid=");
            url.append(infoIds[0]);
            url.append("&tgtinfoid=");
            url.append(infoIds[1]);
            url.append("&relationtype=");
            url.append(0);
            url.append("&token=");
            url.append(PipsUserManageService.getInstance().getToken());
            
            PipsResponse response=PipsClientUtil.get(url.toString());
            if(response.getReturnCode()==200){
                return true;
            }else{
                log.error("removeRelation error:"+response.getReturnMsg());
            }
        }catch(Exception r){
            log.error(OriLog.logStack(r));
        }
        return false;
	}
	/**
	 * desc:当且仅当资源不存在的时候，批注不需要更新
	 */
	public boolean updateAnnotation(JSONObject annotationSyncJson,SyncUpdRecord record){
		try{
			// The update is skipped with false when the annotated info is not cached.
			String infoId=annotationSyncJson.optString("infoid");
			if(!ExplorerDataCache.getInstance().existInfo(infoId)){
				return false;
			}
			JSONObject updateJson=SyncDataConverter.transAnnotationForUpdate(annotationSyncJson);
			// modifydate comes from the sync record, so record must be non-null; otherwise the
			// exception is logged and false is returned.
			updateJson.put("modifydate", DataStoreUtil.getStringFromDate(record.getRecordTime()));
			if(!ExplorerDataCache.getInstance().existInfo(infoId)){
				return false;
			}
			StringBuilder url=new StringBuilder();
			url.append("/info/");
			url.append(infoId);
			Part[] parts=new Part[]{
					new StringPart("token", PipsUserManageService.getInstance().getToken()),
	                new StringPart("json", DataStoreUtil.sqlEscapeSingleQuote(updateJson.toString()))
	                };
			// Only token and json parts are sent, with no extra part as in the info writes.
			PipsResponse response=PipsClientUtil.put(url.toString(), parts);
			if(response.getReturnCode()==200){
				return true;
			}else{
				log.error("updateAnnotation error:"+response.getReturnMsg());
			}
		}catch(Exception r){
			log.error(OriLog.logStack(r));
		}
		return false;
	}
	/**
	 * Returns true without doing any work, so an annotation delete always counts as applied.
	 */
	public boolean deleteAnnotation(String annotationId){
		return true;
	}
	/**
	 * Saves a use record against a cached info. Type 1 posts to addIsLocalRecord, type 2 to
	 * addIsShareRecord, and any other type, including a missing one read as 0, returns false
	 * before any request.
	 */
	public boolean saveUseRecord(JSONObject useRecordJson){
		try{
			String infoId=useRecordJson.optString("infoid");
			if(!ExplorerDataCache.getInstance().existInfo(infoId)){
				return false;
			}
			int type=useRecordJson.optInt("type");
			JSONObject saveJson=SyncDataConverter.getUseRecordLocalPostJson(useRecordJson);
			StringBuilder url=new StringBuilder();
			//1为本地使用记录，2为分享记录
			if(type==1){
				url.append("/proc/addIsLocalRecord");
			}else if(type==2){
				url.append("/proc/addIsShareRecord");
			}else{
				return false;
			}
			Part[] parts=new Part[]{
					new StringPart("token", PipsUserManageService.getInstance().getToken()),
	                new StringPart("json", DataStoreUtil.sqlEscapeSingleQuote(saveJson.toString())),
	                new StringPart("infoid", infoId)
	                };
			PipsResponse response=PipsClientUtil.post(url.toString(), parts);
			if(response.getReturnCode()==200){
				return true;
			}
		}catch(Exception r){
			log.error(OriLog.logStack(r));
		}
		return false;
	}
	/**
	 * Returns true without doing any work, so a use-record delete always counts as applied.
	 */
	public boolean deleteUseRecord(String useRecordId){
		return true;
	}
}
