/*
 * Keeps serial groups and version groups (ordered lists of card ids attached to a node) in step
 * across the USER database tables pips.serialGroup and pips.versionGroup, the in-memory
 * ExplorerDataCache, node update times, sync records, the recycle bin and listener events. Lookups
 * by id or node go only to the cache, while the name searches query the database directly. Each
 * write turns the entity into JSON, writes that to the table, checks for returncode 1, and only
 * then puts the same JSON into the cache and records the change. Card membership methods add or
 * remove one card id in a group's infoids list and write the whole group back. The view methods
 * turn cached group JSON into IsView rows.
 */
package com.dordenia.app.explorer.business;

import com.dordenia.app.explorer.cache.ExplorerDataCache;
import com.dordenia.app.explorer.data.constant.InfoType;
import com.dordenia.app.explorer.data.converter.JDataConverter;
import com.dordenia.app.explorer.data.converter.LDataConverter;
import com.dordenia.app.explorer.data.entity.InfoSelect;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.SerialGroup;
import com.dordenia.app.explorer.data.entity.VersionGroup;
import com.dordenia.app.explorer.event.ExplorerEvent;
import com.dordenia.app.explorer.recyclebin.RecycleBinManager;
import com.dordenia.app.explorer.sync.ExplorerSyncManager;
import com.dordenia.app.explorer.util.PipsUtil;
import com.dordenia.app.explorer.widget.iseditor.util.GroupIsViewTranser;
import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 跟Group有关的业务处理类,包括序列组/版本组的增删改查
 */
public class ExplorerInfoGroupManager {
	/**
	 * Turns database result rows (JSON) back into entities; only the name searches use it.
	 */
	private static JDataConverter jConverter = new JDataConverter();
	
	/**
	 * Turns entities into the JSON that is written to the tables and also handed to the cache, so
	 * the stored row and the cached copy come from one object.
	 */
	private static LDataConverter lConverter = new LDataConverter();
	
	protected static Logger log = OriLog.getLogger(ExplorerPipsManager.class);
	
	/**实例*/
	private static ExplorerInfoGroupManager inst = null;
	
	/**
	 * 获得实例方法(单例)
	 */
	public static synchronized ExplorerInfoGroupManager getInstance() {
		// Lazy creation inside a synchronized method, so concurrent first calls still end up with
		// a single instance.
		if(inst == null) {
			inst = new ExplorerInfoGroupManager();
		}
		
		return inst;
	}
	
	/**
	 * 构造方法
	 */
	private ExplorerInfoGroupManager() {
		
	}
	
	/**
	 * 生成按id匹配的条件语句,id中的单引号按SQL字符串字面量规则转义
	 * @param column 列名
	 * @param id id值
	 * @return 条件语句
	 */
	private static String idCondition(String column, String id) {
		// Builds an equality condition quoted as a SQL string literal with single quotes doubled,
		// e.g. column "versionGroupId" and id "a'b" give versionGroupId='a''b'; a null id becomes
		// the text null through String.valueOf.
		return column + "='" + String.valueOf(id).replace("'", "''") + "'";
	}

	/**
	 * 根据nodeid获取所有序列组 
	 * @param nodeid
	 */
	public List<SerialGroup> getSerialGroupByNodeId(String nodeid) {
		return ExplorerDataCache.getInstance().getSerialGroupInNode(nodeid);
	}
	
	/** 根据nodeid获取所有版本组 */
	public List<VersionGroup> getVersionGroupByNodeId(String nodeid) {
		return ExplorerDataCache.getInstance().getVersionGroupInNode(nodeid);
	}
	
	/**
	 * 新建一个版本组
	 * @param versionGroup 版本组对象
	 * @return 版本组id
	 */
	public String createVersionGroup(VersionGroup versionGroup) {
		// A missing or empty id gets a new global id before the insert, so callers may pass either
		// a preset id or none.
		if (versionGroup.getId() == null || versionGroup.getId().isEmpty()) {
    		versionGroup.setId(DataStoreUtil.createGlobalID());
    	}
        
    	// One timestamp fills the create date, the updated time and the node's update time, so all
    	// three match; preset dates on the entity are kept.
    	Date date = new Date();
    	if (versionGroup.getCreateDate() == null) {
    		versionGroup.setCreateDate(date);
    	}
    	
    	if (versionGroup.getUpdatedTime() == null) {//如果修改对象时间为空
    		versionGroup.setUpdatedTime(date);
    	}
    	
		JSONObject json = lConverter.EntityToJson(versionGroup); 
		JSONObject ret = SQLStorageFactory.getService(DataBaseType.USER).insert("pips.versionGroup", json);
		// Any returncode other than 1 means the insert failed, and then nothing else (cache, node
		// time, sync, event) is touched.
		if (ret.optInt("returncode") != 1) {
			return "";
		}
		
		String id = versionGroup.getId();
		// Cache, node time, sync and the listener event are updated in that order only after the
		// row is stored; the cache receives the same JSON that was inserted.
		if (id != null && !id.isEmpty()) {
			ExplorerDataCache.getInstance().putOrUpdateGroupToCache(json); //放入内存
			ExplorerPipsManager.getInstance().updateNodeInfoUpdTime(versionGroup.getNodeid(), date);
			ExplorerSyncManager.getInstance().recordGroupAdd(versionGroup.getId(), versionGroup.getNodeid());
			
			//触发事件
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("group", versionGroup);
			ExplorerListenerManager.getInstance().execute(new ExplorerEvent("", ExplorerEvent.GROUPINFO_VERSION_CREATE, params));
			return versionGroup.getId();
		}
		
		return "";
	}
	
	/**
	 * 获得一个版本组对象
	 * @param id 版本组id
	 * @return 版本组对象
	 */
	public VersionGroup getVersionGroup(String id) {
		return ExplorerDataCache.getInstance().getVersionGroup(id);
	}
	
	/**
	 * 通过版本组名模糊查询获取同名的版本组
	 * @param groupname 版本组名
	 * @return 与名字相同的所有版本组
	 */
	public List<VersionGroup> lookVersionGroupByName(String groupname) {
		List<VersionGroup> list = new ArrayList<VersionGroup>();
		try {
			// Escapes the LIKE wildcard characters in the name before PipsUtil builds the match
			// condition on versionGroupName.
			String keyname = DataStoreUtil.sqlEscapeLikeSelect(groupname);
			String condition = PipsUtil.getCondition("versionGroupName", keyname);
			String sql = "select * from pips.versionGroup";
			
			// When the built condition is empty, the query has no WHERE clause and returns every
			// version group row.
			if (!condition.isEmpty()) {
				sql += " where ";
				sql += condition;
			}
			
			JSONObject ret = SQLStorageFactory.getService(DataBaseType.USER).executeSQL(sql);
			// A failed query returns an empty list rather than null, so callers can always
			// iterate.
			if (ret.optInt("returncode") != 1) {
				return list;
			}
			
			// Each result row is turned into a VersionGroup by jConverter; a null or empty result
			// array leaves the list empty.
			JSONArray array = ret.optJSONArray("result");
			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					VersionGroup vg = jConverter.JsonToEntity(array.getJSONObject(i), VersionGroup.class);
					list.add(vg);
				}
			}
		} catch (JSONException ex) {
			// A JSONException is logged and the rows converted before the failure are still
			// returned.
			log.error(OriLog.logStack(ex));
		}
		
		return list;
	}
	
	/**
	 * 通过序列组名模糊查询序列组名
	 * @param groupname 序列组名
	 * @return 序列组列表
	 */
	public List<SerialGroup> lookSerialGroupByName(String groupname) {
		List<SerialGroup> list = new ArrayList<SerialGroup>();
		try {
			String keyname = DataStoreUtil.sqlEscapeLikeSelect(groupname);
			String condition = PipsUtil.getCondition("serialGroupName", keyname);
			// Same flow as lookVersionGroupByName, against serialGroupName and the serial table.
			String sql = "select * from pips.serialGroup ";
			
			if (!condition.isEmpty()) {
				sql += " where ";
				sql += condition;
			}
			
			JSONObject ret = SQLStorageFactory.getService(DataBaseType.USER).executeSQL(sql);
			if (ret.optInt("returncode") != 1) {
				return list;
			}
			
			JSONArray array = ret.optJSONArray("result");
			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					SerialGroup sg = jConverter.JsonToEntity(array.getJSONObject(i), SerialGroup.class);
					list.add(sg);
				}
			}
		} catch (JSONException ex) {
			log.error(OriLog.logStack(ex));
		}
		
		return list;
	}
	
	/**
	 * 更新一个版本组
	 * @param versionGroup 版本组对象
	 */
	public boolean updateVersionGroup(VersionGroup versionGroup) {
		// A null group returns false before any write.
		if (versionGroup == null) {
			return false;
		}
		
		// The updated time is always overwritten with now, unlike create, which keeps a preset
		// value.
		Date date = new Date();
		versionGroup.setUpdatedTime(date); //修改对象的时间
		
		JSONObject json = lConverter.EntityToJson(versionGroup);
		// Updates the row matched by versionGroupId with the full entity JSON.
		JSONObject ret = SQLStorageFactory.getService(DataBaseType.USER).update("pips.versionGroup", json, idCondition("versionGroupId", versionGroup.getId()));
		if (ret.optInt("returncode") != 1) {
			return false;
		}
		
		ExplorerPipsManager.getInstance().updateNodeInfoUpdTime(versionGroup.getNodeid(), date);
		
		// The old cached group is read before the new JSON replaces it, so its node id can be
		// passed on as the previous node; the group must already be in the cache, since its
		// getNodeid() is called below.
		VersionGroup versGroup = ExplorerDataCache.getInstance().getVersionGroup(versionGroup.getId());
		ExplorerDataCache.getInstance().putOrUpdateGroupToCache(json); //放入内存
		
		if (versionGroup.getInfoids() != null) {
			
		}
		
		// Gives sync both the new and the old node id, so a group moved between nodes is recorded
		// against both.
		ExplorerSyncManager.getInstance().recordGroupUpd(versionGroup.getId(), versionGroup.getNodeid(), versGroup.getNodeid());
		
		//触发事件
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("group", versionGroup);
		// The event carries the old node under "oldNode" next to the updated group.
		params.put("oldNode", versGroup.getNodeid());
		ExplorerListenerManager.getInstance().execute(new ExplorerEvent("", ExplorerEvent.GROUPINFO_VERSION_UPDATE, params));
		return true;
	}
	
	/**
	 * 删除一个版本组
	 * @param versionGroupId 版本组id
	 * @return 删除结果 
	 */
	public boolean deleteVersionGroup(String versionGroupId) {
		// Plain delete: not by node, into the recycle bin, with no operator id.
		return deleteVersionGroup(versionGroupId, false, false, null);
	}

	/**
	 * byNode: the group goes with its node and keeps its own updated time as the record time.
	 * The delete is put in the recycle bin under operid unless isTrueDel.
	 */
	public boolean deleteVersionGroup(String versionGroupId, boolean byNode, boolean isTrueDel, String operid) {
		// The group is looked up in the cache; if it is absent nothing is deleted and the method
		// still returns true.
		VersionGroup group = getVersionGroup(versionGroupId);
		if (group != null) {
			// Only a delete that reports returncode 1 goes on to clear the cache and record
			// anything.
			JSONObject ret = SQLStorageFactory.getService(DataBaseType.USER).delete("pips.versionGroup", idCondition("versionGroupId", versionGroupId));
			if (ret.optInt("returncode") != 1) {
				return false;
			}
			
			// isTrueDel is passed on to the cache removal as well as to the recycle bin.
			ExplorerDataCache.getInstance().removeGroup(versionGroupId, isTrueDel); //删除缓存
			// The record time is the group's own updated time only when byNode is set and that
			// time exists; otherwise it is now. E.g. byNode true with updatedTime 10:00 records
			// 10:00, while byNode false records the current time.
			Date recordTime = byNode && group.getUpdatedTime() != null ? group.getUpdatedTime() : new Date();
			ExplorerPipsManager.getInstance().updateNodeInfoUpdTime(group.getNodeid(), recordTime);
			ExplorerSyncManager.getInstance().recordGroupDel(group.getId(), group.getNodeid());
			// The same record time goes to the node update and to the recycle bin entry, which
			// also gets isTrueDel and the operator id.
			RecycleBinManager.getInstance().recordGroupDel(group.getId(), group.getNodeid(), isTrueDel, recordTime, operid);
			
			//触发事件
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("group", group);
			ExplorerListenerManager.getInstance().execute(new ExplorerEvent("", ExplorerEvent.GROUPINFO_VERSION_DELETE, params));
		}
		
		return true;
	}
	
	/**
	 * 新建一个序列组
	 * @param serialGroup 序列组对象
	 * @return 序列组id
	 */
	public String createSerialGroup(SerialGroup serialGroup) {
		// Same creation steps as createVersionGroup, against pips.serialGroup with the serial
		// create event.
		if (serialGroup.getId() == null || serialGroup.getId().isEmpty()) {
			serialGroup.setId(DataStoreUtil.createGlobalID());
    	}
        
    	Date date = new Date();
    	if (serialGroup.getCreateDate() == null) {
    		serialGroup.setCreateDate(date);
    	}
    	
    	if (serialGroup.getUpdatedTime() == null) {
    		serialGroup.setUpdatedTime(date);
    	}
    	
		JSONObject json = lConverter.EntityToJson(serialGroup); 
		JSONObject ret = SQLStorageFactory.getService(DataBaseType.USER).insert("pips.serialGroup", json);
		if (ret.optInt("returncode") != 1) {
			return "";
		}
		
		String id = serialGroup.getId();
		if (id != null && !id.isEmpty()) {
			ExplorerDataCache.getInstance().putOrUpdateGroupToCache(json); //放入内存
			ExplorerPipsManager.getInstance().updateNodeInfoUpdTime(serialGroup.getNodeid(), date);
			ExplorerSyncManager.getInstance().recordGroupAdd(serialGroup.getId(), serialGroup.getNodeid());
			
			//触发事件
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("group", serialGroup);
			ExplorerListenerManager.getInstance().execute(new ExplorerEvent("", ExplorerEvent.GROUPINFO_SERIAL_CREATE, params));
			return serialGroup.getId();
		}
		
		return "";
	}
	
	/**
	 * 获得一个序列组对象
	 * @param id 序列组id
	 * @return 序列组对象
	 */
	public SerialGroup getSerialGroup(String id) {
		return ExplorerDataCache.getInstance().getSerialGroup(id);
	}
	
	/**
	 * 获得一个序列组里最大序号号
	 * @param groupID 序列组id
	 * @return 最大序号号
	 */
	public int getMaxSerialNo(String groupID) {
		// The result is the number of card ids in the group, not the largest stored number, e.g.
		// three ids give 3; a missing group or an empty or null list gives 0.
		SerialGroup group = ExplorerDataCache.getInstance().getSerialGroup(groupID);
		if (group == null) {
			return 0;
		}
		
		List<String> list = group.getInfoids();
		if (list != null && !list.isEmpty()) {
			return list.size();
		} else {
			return 0;
		}
	}
	
	/**
	 * 更新一个序列组
	 * @param serialGroup 序列组对象
	 * @return 更新结果
	 */
	public boolean updateSerialGroup(SerialGroup serialGroup) {
		if (serialGroup == null) {
			return false;
		}
		
		Date date = new Date();
		serialGroup.setUpdatedTime(date);
		
		JSONObject json = lConverter.EntityToJson(serialGroup);
		JSONObject ret = SQLStorageFactory.getService(DataBaseType.USER).update("pips.serialGroup", json, idCondition("serialGroupId", serialGroup.getId()));
		if (ret.optInt("returncode") != 1) {
			return false;
		}
		
		ExplorerPipsManager.getInstance().updateNodeInfoUpdTime(serialGroup.getNodeid(), date);
		
		SerialGroup serGroup = ExplorerDataCache.getInstance().getSerialGroup(serialGroup.getId());
		ExplorerDataCache.getInstance().putOrUpdateGroupToCache(json);
		
		if (serialGroup.getInfoids() != null) {
			
		}
		
		ExplorerSyncManager.getInstance().recordGroupUpd(serialGroup.getId(), serialGroup.getNodeid(), serGroup.getNodeid());
		
		//触发事件
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("group", serialGroup);
		params.put("oldNode", serGroup.getNodeid());
		ExplorerListenerManager.getInstance().execute(new ExplorerEvent("", ExplorerEvent.GROUPINFO_SERIAL_UPDATE, params));
		return true;
	}
	
	
	/**
	 * 获得卡片在组中的序号,从1开始算起
	 * @param info
	 */
	public int getInfoIndex(InfoSnippet info) {
		// Returns a 1-based position; a null card, a single card, a missing group or a null id
		// list all give 1.
		if (info == null) {
			return 1;
		}
		
		if (info.getInfoType() == InfoType.SINGLE) {
			return 1;
		} else if (info.getInfoType() == InfoType.GROUP_SERIAL) { //序列组
			SerialGroup sg = getSerialGroup(info.getSerialGroupId());
			if (sg == null) {
				return 1;
			}
			
			List<String> ids = sg.getInfoids();
			if (ids == null) {
				return 1;
			}
			
			// indexOf gives -1 for a card not in the list, so such a card yields 0, e.g. ids [a,
			// b, c] give 2 for b and 0 for d.
			return ids.indexOf(info.getId()) + 1;
		} else if (info.getInfoType() == InfoType.GROUP_VERSION) { //版本组
			VersionGroup vg = getVersionGroup(info.getVersionGroupId());
			if (vg == null) {
				return 1;
			}
			
			List<String> ids = vg.getInfoids();
			if (ids == null) {
				return 1;
			}
			
			return ids.indexOf(info.getId()) + 1;
		}
		
		return 1;
	}
	
	/**
	 * 获得卡片在序列中的序号
	 * @param infoid 卡片id
	 * @param serialgroupid 序列组id
	 * @return 在序列中的序号
	 */
	public int getInfoSerialNo(String infoid,String serialgroupid) {
		// An empty card id or an empty group id gives 0, a missing group gives 0, a group with a
		// null id list gives 1, and otherwise the 1-based position, or 0 when the card is not
		// listed.
		if (infoid == null || infoid.isEmpty()) {
			return 0;
		}

		if (serialgroupid != null && !serialgroupid.isEmpty()) {
			SerialGroup serialgroup = getSerialGroup(serialgroupid);
			if (serialgroup == null) {
				return 0;
			}
			List<String> infoids = serialgroup.getInfoids();
			if (infoids == null) {
				return 1;
			}
			
			return infoids.indexOf(infoid) + 1;
		} else {
			return 0;
		}
	}
	
	/**
	 * 批量把卡片加入组
	 * @param infos 卡片列表
	 */
	public boolean addInfosToGroup(List<InfoSnippet> infos) {
		if (infos == null || infos.isEmpty()) {
			return false;
		}
		
		// Each card is added separately and its own result is ignored, so true only means the list
		// was non-empty.
		for (int i = 0; i < infos.size(); i++) {
			addInfoToGroup(infos.get(i));
		}
		
		return true;
	}
	
	/**
	 * Appends the card's id to the group named by its type, writes the whole group to its table,
	 * then updates the cache and records the relation in sync; single cards and missing groups
	 * return false.
	 */
	public boolean addInfoToGroup(InfoSnippet info) {
		if (info == null) {
			return false;
		}
		
		if (info.getInfoType() == InfoType.SINGLE) {
			return false;
		} 
		
		if (info.getInfoType() == InfoType.GROUP_SERIAL) { //序列组
			SerialGroup serialGroup = getSerialGroup(info.getSerialGroupId());
			if (serialGroup == null) {
				return false;
			}
			List<String> infoids = serialGroup.getInfoids();
			
			// A group without an id list gets a new list set on it, so the first card can be
			// added.
			if (infoids == null) {
				infoids = new ArrayList<String>();
				serialGroup.setInfoids(infoids);
			}
			
			// A card already in the group returns true without writing anything, so repeated adds
			// are harmless.
			if (infoids.contains(info.getId())) { //如果是重复的
				return true;
			} else {
				infoids.add(info.getId());
			}
			
			// The whole group, with its changed id list, is written back; the cache is updated
			// only after the write succeeds.
			JSONObject jresult = lConverter.EntityToJson(serialGroup);
			JSONObject ret = SQLStorageFactory.getService(DataBaseType.USER).update("pips.serialGroup", jresult, idCondition("serialGroupId", serialGroup.getId()));
			if (ret.optInt("returncode") != 1) {
				return false;
			}
			
			ExplorerDataCache.getInstance().putOrUpdateGroupToCache(jresult); //缓存
			
			// Only a successful write leads to the membership record in sync.
			ExplorerSyncManager.getInstance().recordInfoGroupRelationUpd(info.getId(), serialGroup.getId(), serialGroup.getNodeid());
			
			return true;
		} 
		
		if (info.getInfoType() == InfoType.GROUP_VERSION) { //版本组
			
			// Version-group branch; same steps as the serial one above.
			VersionGroup versionGroup = getVersionGroup(info.getVersionGroupId());
			if (versionGroup == null) {
				return false;
			}
			List<String> infoids = versionGroup.getInfoids();
			if (infoids == null) {
				infoids = new ArrayList<String>();
				versionGroup.setInfoids(infoids);
			}
			
			if (infoids.contains(info.getId())) {
				return true;
			} else {
				infoids.add(info.getId());
			}

			JSONObject jresult = lConverter.EntityToJson(versionGroup);
			JSONObject ret = SQLStorageFactory.getService(DataBaseType.USER).update("pips.versionGroup", jresult, idCondition("versionGroupId", versionGroup.getId()));
			if (ret.optInt("returncode") != 1) {
				return false;
			}
			
			ExplorerDataCache.getInstance().putOrUpdateGroupToCache(jresult); //缓存
			
			ExplorerSyncManager.getInstance().recordInfoGroupRelationUpd(info.getId(), versionGroup.getId(), versionGroup.getNodeid());
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * 更新卡片在组中信息
	 * @param infoOld
	 * @param infoNew
	 */
	public boolean updateInfoToGroup(InfoSelect infoOld, InfoSnippet infoNew) {
		// Moves a card between groups by its old and new type: old ids come from InfoSelect
		// (getSerGroupId, getVerGroupId, getInfoid) and new ones from InfoSnippet
		// (getSerialGroupId, getVersionGroupId, getId).
		if (infoNew == null) {
			return false;
		}
		
		//老单一
		if (infoOld.getInfoType() == InfoType.SINGLE) {
			if (infoNew.getInfoType() == InfoType.SINGLE) {
				return false;
			} 
			
			//老单一,新组
			addInfoToGroup(infoNew); //直接将新数据插入
			return true;
		} 
		
		// Group to single removes the old card id from its old group, writes it, caches it and
		// records the relation removal under the new card's id.
		if (infoNew.getInfoType() == InfoType.SINGLE) { //新单一
			if (infoOld.getInfoType() == InfoType.SINGLE) { //老单一
				return false;
			} 
			
			if (infoOld.getInfoType() == InfoType.GROUP_SERIAL) { //老序列
				SerialGroup serialGroup = getSerialGroup(infoOld.getSerGroupId());
				if (serialGroup == null) {
					return false;
				}
				
				List<String> infoids = serialGroup.getInfoids();
				// A card not found in the old group's list, or a null list, stops with false
				// before any write.
				if (infoids != null && infoids.contains(infoOld.getInfoid())) {
					infoids.remove(infoOld.getInfoid());
				} else {
					return false;
				}
				
				JSONObject jresult = lConverter.EntityToJson(serialGroup);
				JSONObject ret = SQLStorageFactory.getService(DataBaseType.USER).update("pips.serialgroup", jresult, idCondition("serialgroupid", serialGroup.getId()));
				if (ret.optInt("returncode") != 1) {
					return false;
				}
				
				ExplorerDataCache.getInstance().putOrUpdateGroupToCache(jresult); //缓存
				
				ExplorerSyncManager.getInstance().recordInfoGroupRelationDel(infoNew.getId(), serialGroup.getId(), serialGroup.getNodeid());
				
				return true;
			}
			
			if (infoOld.getInfoType() == InfoType.GROUP_VERSION) { //老版本
				VersionGroup versionGroup = getVersionGroup(infoOld.getVerGroupId());
				
				if (versionGroup == null) {
					return false;
				}
				
				List<String> infoids = versionGroup.getInfoids();
				if (infoids != null && infoids.contains(infoOld.getInfoid())) {
					infoids.remove(infoOld.getInfoid());
				} else {
					return false;
				}
				
				JSONObject jresult = lConverter.EntityToJson(versionGroup);
				JSONObject ret = SQLStorageFactory.getService(DataBaseType.USER).update("pips.versiongroup", jresult, idCondition("versiongroupid", versionGroup.getId()));
				if (ret.optInt("returncode") != 1) {
					return false;
				}
				
				ExplorerDataCache.getInstance().putOrUpdateGroupToCache(jresult); //缓存
				
				ExplorerSyncManager.getInstance().recordInfoGroupRelationDel(infoNew.getId(), versionGroup.getId(), versionGroup.getNodeid());
				return true;
			}
		} 
		
		// Group to group: remove from the old group, write and cache it, then add to the new group
		// through addInfoToGroup, whose result is not checked.
		if (infoOld.getInfoType() == InfoType.GROUP_SERIAL) { //老序列
			if (infoNew.getInfoType() == InfoType.GROUP_SERIAL) { //新序列
				// Serial to serial with the same group id skips everything and falls through to
				// return true, keeping the card's position.
				if (!infoOld.getSerGroupId().equals(infoNew.getSerialGroupId())) {
					SerialGroup serialGroup = getSerialGroup(infoOld.getSerGroupId());
					
					if (serialGroup == null) {
						return false;
					}
					
					List<String> infoids = serialGroup.getInfoids();
					if (infoids == null || !infoids.contains(infoOld.getInfoid())) {
						return false;
					} else {
						infoids.remove(infoOld.getInfoid());
					}

					JSONObject jresult = lConverter.EntityToJson(serialGroup);
					JSONObject ret = SQLStorageFactory.getService(DataBaseType.USER).update("pips.serialGroup", jresult, idCondition("serialGroupId", serialGroup.getId()));
					if (ret.optInt("returncode") != 1) {
						return false;
					}
					ExplorerDataCache.getInstance().putOrUpdateGroupToCache(jresult); //缓存
					
					addInfoToGroup(infoNew);
				}
			} 
			
			// Serial to version always moves the card, because the two group kinds are never the
			// same group.
			if (infoNew.getInfoType() == InfoType.GROUP_VERSION) { //新版本
				SerialGroup serialGroup = getSerialGroup(infoOld.getSerGroupId());
				if (serialGroup == null) {
					return false;
				}
				
				List<String> infoids = serialGroup.getInfoids();
				if (infoids == null || !infoids.contains(infoOld.getInfoid())) {
					return false;
				} else {
					infoids.remove(infoOld.getInfoid());
				}
				
				JSONObject jresult = lConverter.EntityToJson(serialGroup);
				JSONObject ret = SQLStorageFactory.getService(DataBaseType.USER).update("pips.serialGroup", jresult, idCondition("serialGroupId", serialGroup.getId()));

				if (ret.optInt("returncode") != 1) {
					return false;
				}
				ExplorerDataCache.getInstance().putOrUpdateGroupToCache(jresult); //缓存
				
				addInfoToGroup(infoNew);
			}
		}
		
		// Version-group start: to serial always moves the card, to version moves it only when the
		// group ids differ.
		if (infoOld.getInfoType() == InfoType.GROUP_VERSION) { //老版本
			if (infoNew.getInfoType() == InfoType.GROUP_SERIAL) { //新序列
				VersionGroup versionGroup = getVersionGroup(infoOld.getVerGroupId());
				if (versionGroup == null) {
					return false;
				}
				
				List<String> infoids = versionGroup.getInfoids();
				if (infoids == null || !infoids.contains(infoOld.getInfoid())) {
					return false;
				} else {
					infoids.remove(infoOld.getInfoid());
				}
				
				JSONObject jresult = lConverter.EntityToJson(versionGroup);
				JSONObject ret = SQLStorageFactory.getService(DataBaseType.USER).update("pips.versionGroup", jresult, idCondition("versionGroupId", versionGroup.getId()));

				if (ret.optInt("returncode") != 1) {
					return false;
				}
				ExplorerDataCache.getInstance().putOrUpdateGroupToCache(jresult); //缓存
				
				addInfoToGroup(infoNew);
			}
			
			if (infoNew.getInfoType() == InfoType.GROUP_VERSION) { //新版本
				// Same version group on both sides means no change.
				if (!infoOld.getVerGroupId().equals(infoNew.getVersionGroupId())) { //比较老新版本
					VersionGroup versionGroup = getVersionGroup(infoOld.getVerGroupId());
					if (versionGroup == null) {
						return false;
					}
					
					List<String> infoids = versionGroup.getInfoids();
					if (infoids == null || !infoids.contains(infoOld.getInfoid())) {
						return false;
					} else {
						infoids.remove(infoOld.getInfoid());
					}

					JSONObject jresult = lConverter.EntityToJson(versionGroup);
					JSONObject ret = SQLStorageFactory.getService(DataBaseType.USER).update("pips.versionGroup", jresult, idCondition("versionGroupId", versionGroup.getId()));

					if (ret.optInt("returncode") != 1) {
						return false;
					}
					ExplorerDataCache.getInstance().putOrUpdateGroupToCache(jresult); //缓存
					
					addInfoToGroup(infoNew);
				}
			}
		}
		
		// Reached by unchanged moves and finished group-to-group moves.
		return true;
	}
	
	/**
	 * 从组中删除卡片
	 * @param info
	 */
	public boolean deleteInfoFromGroup(InfoSnippet info, Date recordTime) {
		// The record time is passed to the sync removal record, unlike updateInfoToGroup's
		// removal.
		if (info == null) {
			return false;
		}
		
		if (info.getInfoType() == InfoType.SINGLE) {
			return false;
		} 
		
		if (info.getInfoType() == InfoType.GROUP_SERIAL) { //序列组
			SerialGroup serialGroup = getSerialGroup(info.getSerialGroupId());
			if (serialGroup == null) {
				return false;
			}
			
			List<String> infoids = serialGroup.getInfoids();
			// A null list or a card not in it returns false with no write, so removing a card that
			// is not a member changes nothing.
			if (infoids != null) {
				if(infoids.contains(info.getId())) {
					infoids.remove(info.getId());
				} else {
					return false;
				}
			} else {
				return false;
			}
			
			JSONObject jret = lConverter.EntityToJson(serialGroup);
			JSONObject ret = SQLStorageFactory.getService(DataBaseType.USER).update("pips.serialGroup", jret, idCondition("serialGroupId", serialGroup.getId()));
			if (ret.optInt("returncode") != 1) {
				return false;
			}
			ExplorerDataCache.getInstance().putOrUpdateGroupToCache(jret); //缓存
			
			// The relation removal is recorded only after the store write and the cache update.
			ExplorerSyncManager.getInstance().recordInfoGroupRelationDel(info.getId(), serialGroup.getId(), serialGroup.getNodeid(), recordTime);
			return true;
		} 
		
		if (info.getInfoType() == InfoType.GROUP_VERSION) {
			
			VersionGroup versionGroup = getVersionGroup(info.getVersionGroupId());
			if (versionGroup == null) {
				return false;
			}
			
			List<String> infoids = versionGroup.getInfoids();
			if (infoids != null) {
				if (infoids.contains(info.getId())) {
					infoids.remove(info.getId());
				} else {
					return false;
				}
			} else {
				return false;
			}
			
			JSONObject jret = lConverter.EntityToJson(versionGroup);
			JSONObject ret = SQLStorageFactory.getService(DataBaseType.USER).update("pips.versionGroup", jret, idCondition("versionGroupId", versionGroup.getId()));
			
			if (ret.optInt("returncode") != 1) {
				return false;
			}
			ExplorerDataCache.getInstance().putOrUpdateGroupToCache(jret); //缓存
			
			ExplorerSyncManager.getInstance().recordInfoGroupRelationDel(info.getId(), versionGroup.getId(), versionGroup.getNodeid(), recordTime);
			return true;
		}
		
		return false;
	}
	
	/**
	 * 删除一个序列组
	 * @param serialGroupId 序列组id
	 * @return 删除结果
	 */
	/**
	 * 删除一个组（序列组或版本组）
	 */
	public boolean deleteGroup(String groupId, boolean byNode, boolean isTrueDel, String operid) {
		// Runs the serial delete first and the version delete only if that returned true; an id
		// missing from the cache counts as true for either kind.
		return deleteSerialGroup(groupId, byNode, isTrueDel, operid) && deleteVersionGroup(groupId, byNode, isTrueDel, operid);
	}

	/**
	 * Plain serial delete with the same defaults as deleteVersionGroup(String).
	 */
	public boolean deleteSerialGroup(String serialGroupId) {
		return deleteSerialGroup(serialGroupId, false, false, null);
	}

	/**
	 * Same rules as deleteVersionGroup(String, boolean, boolean, String).
	 */
	public boolean deleteSerialGroup(String serialGroupId, boolean byNode, boolean isTrueDel, String operid) {
		SerialGroup group = getSerialGroup(serialGroupId);
		if (group != null) {
			JSONObject ret = SQLStorageFactory.getService(DataBaseType.USER).delete("pips.serialGroup", idCondition("serialGroupId", serialGroupId));
			if (ret.optInt("returncode") != 1) {
				return false;
			}
			
			ExplorerDataCache.getInstance().removeGroup(serialGroupId, isTrueDel); //删除缓存
			
			// Same record time choice as in deleteVersionGroup: the group's updated time for
			// byNode deletes, otherwise now.
			Date recordTime = byNode && group.getUpdatedTime() != null ? group.getUpdatedTime() : new Date();
			ExplorerPipsManager.getInstance().updateNodeInfoUpdTime(group.getNodeid(), recordTime);
			// Sync and recycle bin get the id that was passed in, which is the id the group was
			// found under in the cache.
			ExplorerSyncManager.getInstance().recordGroupDel(serialGroupId, group.getNodeid());
			RecycleBinManager.getInstance().recordGroupDel(serialGroupId, group.getNodeid(), isTrueDel, recordTime, operid);
			
			//触发事件
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("group", group);
			ExplorerListenerManager.getInstance().execute(new ExplorerEvent("", ExplorerEvent.GROUPINFO_SERIAL_DELETE, params));
		}
		
		return true;
	}

	/**
	 * 恢复回收站中的序列组：组仍在库中时恢复其删除记录
	 * @param groupId 组id
	 * @return 恢复结果
	 */
	public boolean restoreSerialGroup(String groupId) {
		// Restores the recycle bin record only while the group can still be found in the cache;
		// otherwise false, and the bin is not called.
		return getSerialGroup(groupId) != null && RecycleBinManager.getInstance().recordDataRestore(groupId);
	}

	/**
	 * 恢复回收站中的版本组：组仍在库中时恢复其删除记录
	 */
	public boolean restoreVersionGroup(String groupId) {
		return getVersionGroup(groupId) != null && RecycleBinManager.getInstance().recordDataRestore(groupId);
	}

	/**
	 * 根据组id集合获取组的视图，不存在的组略过
	 */
	public List<IsView> getGroupIsViews(List<String> groupIds) {
		List<IsView> views = new ArrayList<IsView>();
		// A null id list gives an empty list; ids without cached JSON are skipped.
		if (groupIds != null) {
			for (String groupId : groupIds) {
				JSONObject groupJson = ExplorerDataCache.getInstance().getGroupJson(groupId);
				if (groupJson != null) {
					addGroupView(views, groupJson);
				}
			}
		}
		return views;
	}

	/**
	 * 获取节点下全部组的视图
	 */
	public List<IsView> getGroupIsViewsInNode(String nodeId) {
		List<IsView> views = new ArrayList<IsView>();
		// Builds one view from each cached group JSON in the node; groups whose view comes back
		// null are left out.
		for (JSONObject groupJson : ExplorerDataCache.getInstance().getGroupsInNode(nodeId)) {
			addGroupView(views, groupJson);
		}
		return views;
	}

	/**
	 * 按组名模糊查询序列组和版本组的视图
	 */
	public List<IsView> lookGroupByName(String nameLike) {
		// Serial matches come first, then version matches; views are built from the cache, so a
		// row found by the query but missing from the cache gives no view.
		List<String> ids = new ArrayList<String>();
		for (SerialGroup group : lookSerialGroupByName(nameLike)) {
			ids.add(group.getId());
		}
		for (VersionGroup group : lookVersionGroupByName(nameLike)) {
			ids.add(group.getId());
		}
		return getGroupIsViews(ids);
	}

	/**
	 * 组转为列表视图，形如GroupIsViewTranser所给（成员id在infoIds中，成员视图由调用方挂入）；iscount为成员数，关联面板的组行读它
	 */
	private IsView transformGroup(JSONObject groupJson) {
		// The group kind is chosen by whether the JSON has the key serialgroupid; the entity is
		// then taken from the cache by that id, or by versiongroupid.
		boolean serial = groupJson.has("serialgroupid");
		IsView view = serial ? GroupIsViewTranser.transformSerialGroup(getSerialGroup(groupJson.optString("serialgroupid")))
				: GroupIsViewTranser.transformVersionGroup(getVersionGroup(groupJson.optString("versiongroupid")));
		if (view != null) {
			view.put("infotype", serial ? 1 : 2);
			// iscount is the size of the view's infoIds list, so a group with ids [a, b] gets
			// iscount 2; infotype is 1 for serial and 2 for version.
			view.put("iscount", ((List<?>) view.get("infoIds")).size());
		}
		return view;
	}

	/**
	 * Adds a view only when transformGroup produced one, so a group that cannot be built is
	 * skipped rather than stored as null.
	 */
	private void addGroupView(List<IsView> views, JSONObject groupJson) {
		IsView view = transformGroup(groupJson);
		if (view != null) {
			views.add(view);
		}
	}
}
