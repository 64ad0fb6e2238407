/*
 * Stores and reads explorer data (thumbnails, node update times, path usage records, persons with
 * their contact items, node configurations, shortcuts and tool import settings) through one shared
 * SQLStorageService, addressing each table by a "user.explorer_*" collection name. Write methods
 * put column values into a JSONObject and pass it to insert or update, and they count a call as
 * successful only when the reply's "returncode" is 1. Query methods walk the reply's "result"
 * array and map each row back into an entity. Exceptions are caught and logged inside each method,
 * which then returns false, null, or the list built so far. Callers pass most filters as raw
 * WHERE-clause text, and the storage service receives that text unchanged.
 */
package com.dordenia.app.explorer.db;

import com.dordenia.app.explorer.data.constant.PersonDataSyncRule;
import com.dordenia.app.explorer.data.entity.ContactWay;
import com.dordenia.app.explorer.data.entity.ExplorerShortcut;
import com.dordenia.app.explorer.data.entity.NodeConfig;
import com.dordenia.app.explorer.data.entity.PathUsageRecord;
import com.dordenia.app.explorer.data.entity.Person;
import com.dordenia.app.explorer.data.entity.PersonItem;
import com.dordenia.app.explorer.data.entity.ThumbImage;
import com.dordenia.app.explorer.data.overtp.ToolImportSetting;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

public class DbAccess {
	protected static Logger log = OriLog.getLogger(DbAccess.class);
	/**
	 * Static, so every DbAccess instance talks to the same storage service singleton; the class
	 * keeps no other state.
	 */
	protected static SQLStorageService sqlservice = SQLStorageService.getInstance();

	/**
	 * 转义SQL字符串字面量中的单引号
	 */
	private static String escapeSql(Object value) {
		// Doubles each single quote so the value stays inside a quoted SQL literal, e.g. O'Neil
		// becomes O''Neil and the clause reads isid='O''Neil'. The Object overload of
		// String.valueOf turns a null argument into the text "null".
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * 增加缩略图
	 * @param image
	 * @return
	 */
	public boolean addThumbImage(ThumbImage image){
		try {
			JSONObject obj = new JSONObject();
			// A new global id is generated on every call, so adding the same isid twice yields two
			// rows; updateThumbImage and its callers match rows by isid, not by this id.
			obj.put("id",DataStoreUtil.createGlobalID());
			obj.put("isid",image.getIsid());
			obj.put("image",image.getThumbImage());
			String col = "user.explorer_thumbImage";
			JSONObject ret= sqlservice.insert(col, obj);
			if(ret.getInt("returncode") != 1){
				return false;
			}
		} catch (Exception ex) {
			log.error(ex);
			return false;
		}
		return true;
	}
	
	/**
	 * 更新缩略图
	 * @param image
	 * @return
	 */
	public boolean updateThumbImage(ThumbImage image){
		try {
			JSONObject obj = new JSONObject();
			obj.put("isid",image.getIsid());
			obj.put("image",image.getThumbImage());
			String col = "user.explorer_thumbImage";
			// The row is found by isid, and id is not in the value object, so the stored id stays
			// unchanged.
			JSONObject ret= sqlservice.update(col, obj,"isid='"+escapeSql(image.getIsid())+"'");
			if(ret.getInt("returncode") != 1){
				return false;
			}
		} catch (Exception ex) {
			log.error(ex);
			return false;
		}
		return true;
	}
	
	/**
	 * 删除缩略图
	 * @param condition
	 * @return
	 */
	public boolean deleteThumbImage(String condition){
		try {
			String col = "user.explorer_thumbImage";
			// condition is raw WHERE-clause text supplied by the caller and is passed to the
			// service as is.
			JSONObject ret= sqlservice.delete(col, condition);
			if(ret.getInt("returncode") != 1){
				return false;
			}
		} catch (Exception ex) {
			log.error(ex);
			return false;
		}
		return true;
	}
	
	/**
	 * Returns an empty list when the reply code is not 1 or no rows match; if a row fails to map,
	 * the rows already added are returned.
	 */
	public List<ThumbImage> queryThumbImages(String condition) {
		List<ThumbImage> list = new ArrayList<ThumbImage>();
		try{
			String col = "user.explorer_thumbImage";
			JSONObject ret= sqlservice.query(col, "*", condition, "");
			if(ret.getInt("returncode") == 1){
				JSONArray dataArray =  ret.getJSONArray("result");
				if (dataArray != null && dataArray.length() > 0) {
					for(int i=0;i<dataArray.length();i++){
						JSONObject data = dataArray.getJSONObject(i);
						ThumbImage thumbImage = new ThumbImage();
						thumbImage.setId(data.getString("id"));
						thumbImage.setIsid(data.getString("isid"));
						// The image column must come back as a byte array; any other type makes
						// the cast throw, which ends the loop through the catch below.
						thumbImage.setThumbImage((byte[])data.get("image"));
						list.add(thumbImage);
					}
				}
			}
		}catch(Exception ex){
			log.error(ex);
		}
		return list;
	}
	/**
	 * Synchronized on this instance together with updateNodeUpdatedTime. Null, empty and "root"
	 * node ids are refused with false before anything is written. Each successful call inserts a
	 * new row with a fresh id, so one node can end up with several time rows.
	 */
	public synchronized boolean addNodeUpdatedTime(String nodeid,Date date){
		try {
			if(nodeid == null || nodeid.isEmpty() || nodeid.equals("root")){
				return false;
			}
			JSONObject obj = new JSONObject();
			obj.put("id",DataStoreUtil.createGlobalID());
			obj.put("nodeid",nodeid);
			// Times are stored as text in the Utils.getSDF() format, and getNodeUpdatedTime parses
			// them back with the same formatter, so both sides must keep using it.
			obj.put("updatedtime",Utils.getSDF().format(date));
			String col = "user.explorer_nodeUpdatedtime";
			JSONObject ret= sqlservice.insert(col, obj);
			if(ret.getInt("returncode") != 1){
				return false;
			}
		} catch (Exception ex) {
			log.error(ex);
			return false;
		}
		return true;
	}
	
	public boolean deleteNodeUpdatedTime(String condition){
		try {
			String col = "user.explorer_nodeUpdatedtime";
			JSONObject ret= sqlservice.delete(col, condition);
			if(ret.getInt("returncode") != 1){
				return false;
			}
		} catch (Exception ex) {
			log.error(ex);
			return false;
		}
		return true;
	}
	
	/**
	 * Writes the new time into every row that matches condition. An empty or null condition
	 * returns false before any SQL is built, so this method never runs an update without a WHERE
	 * clause.
	 */
	public synchronized boolean updateNodeUpdatedTime(String condition, Date date){
		try {
			if(condition == null || condition.isEmpty()){
				return false;
			}
			String updatedtime = Utils.getSDF().format(date);
			// executeSQL takes a full statement, so the table name here has no "user." prefix,
			// unlike the collection names given to insert, update and query.
			String col = "explorer_nodeUpdatedtime";
			JSONObject ret= sqlservice.executeSQL("update "+col
					+" set updatedtime ='"+updatedtime+"'"
					+ "where "+condition+";");
			if(ret.getInt("returncode") != 1){
				return false;
			}
		} catch (Exception ex) {
			log.error(ex);
			return false;
		}
		return true;
	}
	
	/**
	 * nodeids must already be a comma-separated list of SQL literals, e.g. "'n1','n2'" gives the
	 * condition nodeid in ('n1','n2'). Null or empty input passes an empty condition to the query.
	 */
	public HashMap<String, Date> getNodeUpdatedTime(String nodeids){
		HashMap<String, Date> map = new HashMap<String, Date>();
		try{
			String col = "user.explorer_nodeUpdatedtime";
			String condition = "";
			if(nodeids!=null && nodeids.length()>0){
				condition = "nodeid in ("+nodeids+")";
			}else{
				condition = "";
			}
			JSONObject ret= sqlservice.query(col, "*", condition, "");
			if(ret.getInt("returncode") == 1){
				JSONArray dataArray =  ret.getJSONArray("result");
				if (dataArray != null && dataArray.length() > 0) {
					for(int i=0;i<dataArray.length();i++){
						JSONObject obj = dataArray.getJSONObject(i);
						// If a node has several rows, each later row in the result overwrites the
						// earlier value in the map, so only one date per node id remains.
						map.put((String)obj.get("nodeid"),
								Utils.getSDF().parse(obj.get("updatedtime").toString()));
					}
				}
			}
		}catch(Exception ex){
			log.error(ex);
		}
		return map;
	}
	
	/**
	 * 查询指定节点中已记录更新时间的节点ID
	 * @param nodeids
	 * @return
	 */
	public List<String> selectNodeUpdatedTime(String nodeids){
		List<String> list = new ArrayList<String>();
		try{
			String col = "user.explorer_nodeUpdatedtime";
			String condition = "";
			if(nodeids!=null && nodeids.length()>0){
				condition = "nodeid in ("+nodeids+")";
			}else{
				condition = "";
			}
			JSONObject ret= sqlservice.query(col, "nodeid", condition, "");
			if(ret.getInt("returncode") == 1){
				JSONArray dataArray =  ret.getJSONArray("result");
				if (dataArray != null && dataArray.length() > 0) {
					for(int i=0;i<dataArray.length();i++){
						JSONObject obj = dataArray.getJSONObject(i);
						list.add(obj.optString("nodeid"));
					}
				}
			}
		}catch(Exception ex){
			log.error(ex);
		}
		return list;
	}
	
	/**
	 * Returns the generated id when the insert reports code 1, and null on any other code or on an
	 * exception.
	 */
	public String addPathUsageRecord(PathUsageRecord record){
		String recordId = null;
		String tempId = null;
		try {
			JSONObject obj = new JSONObject();
			// The id is generated before the insert so the same value can be returned to the
			// caller on success.
			tempId = DataStoreUtil.createGlobalID();
			obj.put("id",tempId);
			obj.put("nodeid",record.getNodeid());
			obj.put("path",record.getPath());
			obj.put("fullname",record.getFullname());
			// Both time fields are formatted with Utils.getSDF(), and queryPathUsageRecord parses
			// them back with it.
			obj.put("lastusetime",Utils.getSDF().format(record.getLastUseTime()));
			obj.put("firstusetime",Utils.getSDF().format(record.getFirstUseTime()));
			obj.put("usagecount",record.getUsageCount());
			obj.put("pathtype",record.getPathType());
			String col = "user.explorer_nodeUsage";
			JSONObject ret= sqlservice.insert(col, obj);
			if(ret.getInt("returncode") != 1){
				recordId = null;
			}else {
				recordId = tempId;
			}
		} catch (Exception ex) {
			log.error(ex);
		}
		return recordId;
	}
	
	public boolean deletePathUsageRecord(String condition){
		try {
			String col = "user.explorer_nodeUsage";
			JSONObject ret= sqlservice.delete(col, condition);
			if(ret.getInt("returncode") != 1){
				return false;
			}
		} catch (Exception ex) {
			log.error(ex);
			return false;
		}
		return true;
	}
	
	/**
	 * Returns record.getId() on success and null otherwise. The WHERE clause matches by nodeid,
	 * and the value object also carries id, so each row with that nodeid receives this record's id
	 * as well as its other fields.
	 */
	public String updatePathUsageRecord(PathUsageRecord record){
		String recordId = null;
		try {
			JSONObject obj = new JSONObject();
			obj.put("id",record.getId());
			obj.put("nodeid",record.getNodeid());
			obj.put("path",record.getPath());
			obj.put("fullname",record.getFullname());
			obj.put("lastusetime",Utils.getSDF().format(record.getLastUseTime()));
			obj.put("firstusetime",Utils.getSDF().format(record.getFirstUseTime()));
			obj.put("usagecount",record.getUsageCount());
			obj.put("pathtype",record.getPathType());
			String col = "user.explorer_nodeUsage";
			JSONObject ret= sqlservice.update(col, obj,"nodeid='"+escapeSql(record.getNodeid())+"'");
			if(ret.getInt("returncode") != 1){
				recordId = null;
			}else {
				recordId = record.getId();
			}
		} catch (Exception ex) {
			log.error(ex);
		}
		return recordId;
	}
	
	/**
	 * Reads each column with get accessors, not the opt accessors used by queryPerson. Dates are
	 * parsed from text with Utils.getSDF(). A row that fails ends the loop, and the earlier rows
	 * are still returned.
	 */
	public List<PathUsageRecord> queryPathUsageRecord(String condition) {
		List<PathUsageRecord> list = new ArrayList<PathUsageRecord>();
		
		try{
			String col = "user.explorer_nodeUsage";
			JSONObject ret= sqlservice.query(col, "*", condition, "");
			if(ret.getInt("returncode") == 1){
				JSONArray dataArray =  ret.getJSONArray("result");
				if (dataArray != null && dataArray.length() > 0) {
					for(int i=0;i<dataArray.length();i++){
						JSONObject data = dataArray.getJSONObject(i);
						PathUsageRecord record = new PathUsageRecord();
						record.setId(data.getString("id"));
						record.setNodeid(data.getString("nodeid"));
						record.setPath(data.getString("path"));
						record.setFullname(data.getString("fullname"));
						record.setFirstUseTime(Utils.getSDF().parse(data.get("firstusetime").toString()));
						record.setLastUseTime(Utils.getSDF().parse(data.get("lastusetime").toString()));
						record.setUsageCount(data.getInt("usagecount"));
						record.setPathType(data.getString("pathtype"));
						list.add(record);
					}
				}
			}
		}catch(Exception ex){
			log.error(ex);
		}
		return list;
	}
	
	/**
	 * Stores the person's items as JSON text in the data column. Each item's contact ways are
	 * encoded to their own JSON string and stored as a string value inside the item, so the column
	 * holds text such as [{"name":..,"contactWays":"[{\"channelType\":..}]"}]. queryPerson decodes
	 * these two levels in reverse. Returns the new id, or null on failure.
	 */
	public String addPerson(Person person){
		String id = null;
		try {
			JSONObject obj = new JSONObject();
			obj.put("id",DataStoreUtil.createGlobalID());
			obj.put("sceneId",person.getSceneId());
			List<PersonItem> data = person.getData();
			JSONArray array = new JSONArray();
			JSONObject itemobj = null;
			PersonItem item = null;
			JSONArray contactWaysArray = null;
			List<ContactWay> contactWays = null;
			JSONObject wayObj = null;
			ContactWay way = null;
			for (int j=0;j<data.size();j++) {
				itemobj = new JSONObject();
				item = data.get(j);
				itemobj.put("name",item.getName());
				itemobj.put("code",item.getCode());
				itemobj.put("groupName",item.getGroupName());
				itemobj.put("groupId",item.getGroupId());
				itemobj.put("contactId",item.getContactId());
				itemobj.put("infoId",item.getInfoId());
				itemobj.put("contactType",item.getContactType());
				contactWaysArray = new JSONArray();
				contactWays = item.getContactWays();
				for (int i=0;i<contactWays.size();i++) {
					wayObj = new JSONObject();
					way = contactWays.get(i);
					wayObj.put("channelType",way.getChannelType());
					wayObj.put("channelAccount",way.getChannelAccount());
					contactWaysArray.getList().add(wayObj);
				}
				itemobj.put("contactWays",contactWaysArray.toString());
				array.getList().add(itemobj);
			}
			obj.put("data",array.toString());
			obj.put("relationGroupIds",person.getRelationGroupIds());
			obj.put("relationInfoIds",person.getRelationInfoIds());
			obj.put("relationContactIds",person.getRelationContactIds());
			// The sync rule is stored as its numeric code; queryPerson turns it back into a rule
			// with PersonDataSyncRule.getRuleByCode.
			obj.put("dataSyncRule",person.getDataSyncRule().getCode());
			String col = "user.explorer_person";
			JSONObject ret= sqlservice.insert(col, obj);
			if(ret.getInt("returncode") == 1){
				// Reads back the id generated for this insert, so the caller gets the key of the
				// row just written.
				id = obj.getString("id");
			}
		} catch (Exception ex) {
			log.error(ex);
		}
		return id;
	}
	
	public boolean deletePerson(String condition){
		try {
			String col = "user.explorer_person";
			JSONObject ret= sqlservice.delete(col, condition);
			if(ret.getInt("returncode") != 1){
				return false;
			}
		} catch (Exception ex) {
			log.error(ex);
			return false;
		}
		return true;
	}
	
	/**
	 * Rebuilds the same data JSON as addPerson and overwrites data, the relation id fields and the
	 * sync rule. sceneId is not put into the value object, so it is never changed here.
	 */
	public boolean updatePerson(Person person){
		boolean result = false;
		try {
			JSONObject obj = new JSONObject();
			List<PersonItem> data = person.getData();
			JSONArray array = new JSONArray();
			JSONObject itemobj = null;
			PersonItem item = null;
			JSONArray contactWaysArray = null;
			List<ContactWay> contactWays = null;
			JSONObject wayObj = null;
			ContactWay way = null;
			for (int j=0;j<data.size();j++) {
				itemobj = new JSONObject();
				item = data.get(j);
				itemobj.put("name",item.getName());
				itemobj.put("code",item.getCode());
				itemobj.put("groupName",item.getGroupName());
				itemobj.put("groupId",item.getGroupId());
				itemobj.put("contactId",item.getContactId());
				itemobj.put("infoId",item.getInfoId());
				itemobj.put("contactType",item.getContactType());
				contactWays = item.getContactWays();
				// When an item has no contact-way list, the contactWays key is left out of that
				// item's JSON.
				if (contactWays != null) {
					contactWaysArray = new JSONArray();
					for (int i=0;i<contactWays.size();i++) {
						wayObj = new JSONObject();
						way = contactWays.get(i);
						wayObj.put("channelType",way.getChannelType());
						wayObj.put("channelAccount",way.getChannelAccount());
						contactWaysArray.getList().add(wayObj);
					}
					itemobj.put("contactWays",contactWaysArray.toString());
				}
				array.getList().add(itemobj);
			}
			obj.put("data",array.toString());
			obj.put("relationGroupIds",person.getRelationGroupIds());
			obj.put("relationInfoIds",person.getRelationInfoIds());
			obj.put("relationContactIds",person.getRelationContactIds());
			obj.put("dataSyncRule",person.getDataSyncRule().getCode());
			String col = "user.explorer_person";
			JSONObject ret = null;
			// The row is chosen by id when one is set, otherwise by sceneId. With neither set, ret
			// stays null and the method returns false without touching the table.
			if (person.getId() != null && !person.getId().isEmpty()) {
				ret = sqlservice.update(col, obj,"id='"+escapeSql(person.getId())+"'");
			} else if (person.getSceneId() != null && !person.getSceneId().isEmpty()) {
				ret = sqlservice.update(col, obj,"sceneId='"+escapeSql(person.getSceneId())+"'");
			}
			if(ret != null && ret.getInt("returncode") == 1){
				result = true;
			}
		} catch (Exception ex) {
			log.error(ex);
		}
		return result;
	}
	
	/**
	 * Columns are read by lower-case names such as sceneid, relationgroupids and datasyncrule,
	 * while the writes use camelCase keys. Keys inside the data JSON keep their camelCase form
	 * because this class writes that text itself.
	 */
	public List<Person> queryPerson(String condition) {
		List<Person> list = new ArrayList<Person>();
		try{
			String col = "user.explorer_person";
			JSONObject ret= sqlservice.query(col, "*", condition, "");
			if(ret.getInt("returncode") == 1){
				JSONArray result =  ret.getJSONArray("result");
				if (result != null && result.length() > 0) {
					JSONObject personObj = null;
					Person person = null;
					List<PersonItem> data = null;
					JSONArray dataArray = null;
					JSONObject itemobj = null;
					PersonItem item = null;
					List<ContactWay> contactWays = null;
					JSONArray contactWaysArray = null;
					JSONObject wayObj = null;
					ContactWay way = null;
					String dataString = null;
					String contactWaysString = null;
					for(int i=0;i<result.length();i++){
						personObj = result.optJSONObject(i);
						person = new Person();
						person.setSno(personObj.optInt("sno"));
						person.setId(personObj.optString("id"));
						person.setSceneId(personObj.optString("sceneid"));
						data = new ArrayList<PersonItem>();
						dataString = personObj.optString("data");
						if (dataString != null && !dataString.isEmpty()) {
							// data holds the JSON text written by addPerson or updatePerson. If it
							// cannot be parsed, the exception ends the whole loop and only the
							// persons built so far are returned.
							dataArray = new JSONArray(dataString);
							if (dataArray != null && dataArray.length() > 0) {
								for (int j=0;j<dataArray.length();j++) {
									itemobj = dataArray.optJSONObject(j);
									if (itemobj != null) {
										item = new PersonItem();
										item.setName(itemobj.optString("name"));
										item.setCode(itemobj.optInt("code"));
										item.setGroupName(itemobj.optString("groupName"));
										item.setGroupId(itemobj.optString("groupId"));
										item.setContactId(itemobj.optString("contactId"));
										item.setInfoId(itemobj.optString("infoId"));
										item.setContactType(itemobj.optInt("contactType"));
										contactWays = new ArrayList<ContactWay>();
										contactWaysString = itemobj.optString("contactWays");
										// An item saved without contact ways still gets an empty
										// list here, so callers receive a list object for each
										// item.
										if (contactWaysString != null && !contactWaysString.isEmpty()) {
											// The contactWays value is a JSON string nested inside
											// the item, so it is parsed a second time to get the
											// channel entries.
											contactWaysArray = new JSONArray(contactWaysString);
											for (int k=0;k<contactWaysArray.length();k++) {
												wayObj = contactWaysArray.optJSONObject(k);
												if (wayObj != null) {
													way = new ContactWay();
													way.setChannelType(wayObj.optString("channelType"));
													way.setChannelAccount(wayObj.optString("channelAccount"));
													contactWays.add(way);
												}
											}
										}
										item.setContactWays(contactWays);
										data.add(item);
									}
								}
							}
						}
						person.setData(data);
						person.setRelationGroupIds(personObj.optString("relationgroupids"));
						person.setRelationInfoIds(personObj.optString("relationinfoids"));
						person.setRelationContactIds(personObj.optString("relationcontactids"));
						person.setDataSyncRule(PersonDataSyncRule.getRuleByCode(personObj.optInt("datasyncrule")));
						list.add(person);
					}
				}
			}
		}catch(Exception ex){
			log.error(ex);
		}
		return list;
	}

	/**
	 * 获取节点的配置信息
	 * @param condition
	 * @return
	 */
	public List<NodeConfig> queryNodeConfigs(String condition){
		List<NodeConfig> configs = new ArrayList<NodeConfig>();
		try{
			String col = "user.explorer_nodeconfig";
			JSONObject ret= sqlservice.query(col, "*", condition, "");
			if(ret.getInt("returncode") == 1){
				JSONArray dataArray =  ret.getJSONArray("result");
				if (dataArray != null && dataArray.length() > 0) {
					JSONObject data = null;
					NodeConfig config = null;
					for(int i=0;i<dataArray.length();i++){
						data = dataArray.getJSONObject(i);
						config = new NodeConfig();
						config.setNodeId(data.optString("nodeid"));
						config.setNodeName(data.optString("nodename"));
						String tpIdString = data.optString("tpidlist");
						if (tpIdString != null && !tpIdString.equals("")) {
							transIdList(tpIdString, config.getTpIdList(), "]");
						}
						config.setComment(data.optString("comment"));
						String enableChildrenIdString = data.optString("enablechildrenidlist");
						if (enableChildrenIdString != null && !enableChildrenIdString.equals("")) {
							transIdList(enableChildrenIdString, config.getEnableChildrenIdList(), "]");
						}
						configs.add(config);
					}
				}
			}
		} catch(Exception ex) {
			log.error(ex);
		}
		return configs;
	}
	
	/**
	 * Splits idListString with splitString as a String.split regex and drops the first character
	 * of each piece. For example, "[a][b]" split on "]" gives "[a" and "[b", because split
	 * discards trailing empty pieces, and these become "a" and "b". Null, empty or the literal
	 * text "NULL" appends nothing.
	 */
	public void transIdList(String idListString, List<String> idList, String splitString) {
		if (idListString == null || idListString.isEmpty() || idListString.equals("NULL")) {
			return;
		}
		String[] idListArray = idListString.split(splitString);
		String id = null;
		for (int i=0;i<idListArray.length;i++) {
			id = idListArray[i].substring(1);
			idList.add(id);
		}
	}
	
	/**
	 * No id is generated for shortcuts; nodeid is the key that updateExplorerShortcut matches on.
	 */
	public boolean addExplorerShortcut(ExplorerShortcut shortcut) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("nodeid",shortcut.getNodeId());
			obj.put("path",shortcut.getPath());
			obj.put("nodename",shortcut.getNodeName());
			obj.put("sortno",shortcut.getSortNo());
			String col = "user.explorer_shortcut";
			JSONObject ret= sqlservice.insert(col, obj);
			if(ret.getInt("returncode") != 1){
				return false;
			}
		} catch (Exception ex) {
			log.error(ex);
			return false;
		}
		return true;
	}
	
	public boolean updateExplorerShortcut(ExplorerShortcut shortcut) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("nodeid",shortcut.getNodeId());
			obj.put("path",shortcut.getPath());
			obj.put("nodename",shortcut.getNodeName());
			obj.put("sortno",shortcut.getSortNo());
			String col = "user.explorer_shortcut";
			// Every row whose nodeid equals this shortcut's node id is overwritten with the path,
			// name and sort number.
			JSONObject ret= sqlservice.update(col, obj,"nodeid='"+escapeSql(shortcut.getNodeId())+"'");
			if(ret.getInt("returncode") != 1){
				return false;
			}
		} catch (Exception ex) {
			log.error(ex);
			return false;
		}
		return true;
	}
	
	public boolean deleteExplorerShortcut(String condition){
		try {
			String col = "user.explorer_shortcut";
			JSONObject ret= sqlservice.delete(col, condition);
			if(ret.getInt("returncode") != 1){
				return false;
			}
		} catch (Exception ex) {
			log.error(ex);
			return false;
		}
		return true;
	}
	
	public List<ExplorerShortcut> queryExplorerShortcut(String condition) {
		List<ExplorerShortcut> list = new ArrayList<ExplorerShortcut>();
		try{
			String col = "user.explorer_shortcut";
			// sortno is passed as the fourth query argument, while the other queries here leave
			// that argument empty.
			JSONObject ret= sqlservice.query(col, "*", condition, "sortno");
			if(ret.getInt("returncode") == 1){
				JSONArray dataArray =  ret.getJSONArray("result");
				if (dataArray != null && dataArray.length() > 0) {
					for(int i=0;i<dataArray.length();i++){
						JSONObject data = dataArray.getJSONObject(i);
						ExplorerShortcut record = new ExplorerShortcut();
						record.setNodeId(data.getString("nodeid"));
						record.setPath(data.getString("path"));
						record.setNodeName(data.getString("nodename"));
						record.setSortNo(data.getInt("sortno"));
						list.add(record);
					}
				}
			}
		}catch(Exception ex){
			log.error(ex);
		}
		return list;
	}
	
	/**
	 * 获取工具导入设置
	 * @return
	 */
	public ToolImportSetting getToolImportSetting() {
		try{
			String col = "user.explorer_toolimport";
			JSONObject query = sqlservice.query(col, "*", "", "");
			if(query.optInt("returncode") != 1){
				return null;
			}
			JSONArray dataArray =  query.getJSONArray("result");
			if (dataArray != null && dataArray.length() > 0) {
				JSONObject data = dataArray.getJSONObject(0);
				ToolImportSetting setting = new ToolImportSetting();
				setting.setSno(data.optInt("sno"));
				setting.setId(data.optString("id"));
				// The flags are stored as integers and turned into booleans with
				// DataStoreUtil.getBooleanFromInt; updateToolImportSetting converts them back with
				// getIntFromBoolean.
				setting.setAutostart(DataStoreUtil.getBooleanFromInt(data.optInt("autostart")));
				setting.setSwautostart(DataStoreUtil.getBooleanFromInt(data.optInt("swautostart")));
				setting.setSwalwaysontop(DataStoreUtil.getBooleanFromInt(data.optInt("swalwaysontop")));
				setting.setSwautohide(DataStoreUtil.getBooleanFromInt(data.optInt("swautohide")));
				return setting;
			}
		}catch(Exception e){
			log.error(OriLog.logStack(e));
		}
		return null;
	}
	
	/**
	 * 更新工具导入设置
	 * @param setting
	 * @return
	 */
	public boolean updateToolImportSetting(ToolImportSetting setting){
		boolean ret = false;
		try {
			// An id is required because it is the only key used to find the row; without one the
			// method logs an error and returns false.
			if(setting == null || setting.getId() == null){
				log.error("updateToolImportSetting failed,id not be null.");
				return ret;
			}
			JSONObject updjson = new JSONObject();
			updjson.put("id", setting.getId());
			updjson.put("autostart", DataStoreUtil.getIntFromBoolean(setting.isAutostart()));
			updjson.put("swautostart", DataStoreUtil.getIntFromBoolean(setting.isSwautostart()));
			updjson.put("swalwaysontop", DataStoreUtil.getIntFromBoolean(setting.isSwalwaysontop()));
			updjson.put("swautohide", DataStoreUtil.getIntFromBoolean(setting.isSwautohide()));
			String col = "user.explorer_toolimport";
			// Only the four flags and id are written, to the row whose id matches; success means
			// the reply code is 1.
			JSONObject update = sqlservice.update(col, updjson, "id='"+escapeSql(setting.getId())+"'");
			if(update.optInt("returncode") == 1){
				ret = true;
			}
		}catch(Exception e){
			log.error(OriLog.logStack(e));
		}
		return ret;
	}
}
