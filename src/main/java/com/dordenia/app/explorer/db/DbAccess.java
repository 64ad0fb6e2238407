/*
 * Stores and loads the explorer app's records: thumbnails, node update times, path usage, people,
 * node settings, shortcuts, import-tool settings, locate history and app properties. Each method
 * builds a JSONObject of column values or a raw SQL string and passes it to one static
 * SQLStorageService for the USER database. It then treats a "returncode" of 1 as success. No
 * exception leaves a public method: each is logged, and the caller gets false, null or an empty
 * collection. Person items and their contact ways are written as one JSON text column, and
 * queryPerson parses that text back.
 */
package com.dordenia.app.explorer.db;

import com.dordenia.app.explorer.data.constant.LocateHistoryType;
import com.dordenia.app.explorer.data.constant.PersonDataSyncRule;
import com.dordenia.app.explorer.data.entity.ExplorerShortcut;
import com.dordenia.app.explorer.data.entity.LocateHistory;
import com.dordenia.app.explorer.data.entity.NodeConfig;
import com.dordenia.app.explorer.data.entity.PathUsageRecord;
import com.dordenia.app.explorer.data.entity.Person;
import com.dordenia.app.explorer.data.entity.PersonItem;
import com.dordenia.app.explorer.data.entity.ThumbImage;
import com.dordenia.app.explorer.data.overtp.ToolImportSetting;
import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelType;
import com.dordenia.sysplat.common.data.ContactWay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 数据访问类
 */
public class DbAccess {

	/**
	 * Class-wide logger; every catch block logs the stack text built by OriLog.logStack at error
	 * level.
	 */
	protected static Logger log = OriLog.getLogger(DbAccess.class);
	/**
	 * Obtained once when the class loads and shared by every instance, so all methods read and
	 * write the same USER database.
	 */
	protected static SQLStorageService sqlservice = SQLStorageFactory.getService(DataBaseType.USER);

	/**
	 * SQL字符串字面量中的单引号转义
	 */
	private static String escapeSql(String value) {
		// Doubles each single quote so a value stays inside a quoted SQL literal, e.g. O'Brien
		// becomes O''Brien; null is returned unchanged. It is applied only to values this class
		// wraps in quotes itself; the condition parameters taken by the delete, query and
		// updateNodeUpdatedTime methods reach the service as given.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 新增ThumbImage数据
	 *
	 * @param image
	 * @return
	 */
	public boolean addThumbImage(ThumbImage image) {
		// Inserts one row under a newly generated global id, which is not returned, so later
		// lookups go by isid. False results from any return code other than 1 and from any
		// exception.
		try {
			JSONObject obj = new JSONObject();
			obj.put("id", DataStoreUtil.createGlobalID());
			obj.put("isid", image.getIsid());
			obj.put("image", image.getThumbImage());
			String table = "explorer.thumbImage";

			JSONObject ret = sqlservice.insert(table, obj);
			if (ret.getInt("returncode") != 1) {
				return false;
			} else {
				return true;
			}
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
			return false;
		}
	}

	/**
	 * 更新ThumbImage，ID不能更新
	 *
	 * @param image
	 * @return
	 */
	public boolean updateThumbImage(ThumbImage image) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("isid", image.getIsid());
			obj.put("image", image.getThumbImage());
			String table = "explorer.thumbImage";

			// The update matches on isid, so every row with that isid receives the new image. The
			// object holds no id key, so the id column is left as it was.
			JSONObject ret = sqlservice.update(table, obj, "isid='" + escapeSql(image.getIsid()) + "'");

			if (ret.getInt("returncode") != 1) {
				return false;
			} else {
				return true;
			}
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
			return false;
		}
	}

	/**
	 * 根据条件删除
	 */
	public boolean deleteThumbImage(String condition) {
		boolean flag = false;
		try {
			String table = "explorer.thumbImage";
			// The condition is used as the WHERE text exactly as passed; true only when the
			// service reports returncode 1.
			JSONObject ret = sqlservice.delete(table, condition);
			if (ret.getInt("returncode") != 1) {
				return flag;
			}
			flag = true;
			return flag;
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
			return flag;
		}
	}

	/**
	 * 根据条件，查找ThumbImage
	 *
	 * @param condition
	 * @return
	 */
	public List<ThumbImage> queryThumbImages(String condition) {
		// Gives an empty list for a failed query, for no rows and for an exception, so callers
		// cannot tell these apart from the result alone.
		List<ThumbImage> list = new ArrayList<ThumbImage>();
		try {
			String table = "explorer.thumbImage";
			// Selects all columns with an empty order argument, so no row order is requested.
			JSONObject ret = sqlservice.query(table, "*", condition, "");

			if (ret.getInt("returncode") == 1) {
				JSONArray dataArray = ret.getJSONArray("result");
				if (dataArray != null && dataArray.length() > 0) {
					JSONObject data = null;
					ThumbImage thumbImage = null;
					for (int i = 0; i < dataArray.length(); i++) {
						data = dataArray.getJSONObject(i);
						thumbImage = new ThumbImage();
						thumbImage.setId(data.getString("id"));
						thumbImage.setIsid(data.getString("isid"));
						// The image column is cast straight to byte[]; any other type throws
						// ClassCastException, which the catch below logs, and the rows converted
						// before it stay in the returned list.
						thumbImage.setThumbImage((byte[]) data.get("image"));

						list.add(thumbImage);
					}
				}
			}
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
		return list;
	}

	/**
	 * 记录节点最新更新的时间
	 *
	 * @return 操作结果
	 */
	synchronized public boolean addNodeUpdatedTime(String nodeid, String timeStr) {
		// Synchronized on this instance, as is updateNodeUpdatedTime, so the two never overlap on
		// one DbAccess object. Separate instances hold separate locks even though they share the
		// static service.
		try {
			// 根节点不需更新时间
			if (nodeid == null || nodeid.isEmpty() || nodeid.equals("root")) {
				// A null, empty or "root" node id returns false without touching the database, so
				// false here does not always mean a storage error.
				return false;
			}

			JSONObject obj = new JSONObject();
			// Each call inserts a new row with a new id, so repeated calls for one node add rows
			// instead of replacing the earlier one.
			obj.put("id", DataStoreUtil.createGlobalID());
			obj.put("nodeid", nodeid);
			obj.put("updatedtime", timeStr);
			// 开始保存到数据库中
			String table = "explorer.nodeUpdatedtime";
			JSONObject ret = sqlservice.insert(table, obj);
			if (ret.getInt("returncode") != 1) {
				return false;
			}

			return true;
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
		return false;
	}

	/**
	 * 删除节点最新更新的时间
	 *
	 * @param condition
	 * @return 操作结果
	 */
	public boolean deleteNodeUpdatedTime(String condition) {
		boolean flag = false;
		try {
			String table = "explorer.nodeUpdatedtime";
			// Same pattern as the other deletes: the condition is passed through unchanged, and
			// only returncode 1 counts as success.
			JSONObject ret = sqlservice.delete(table, condition);
			if (ret.getInt("returncode") != 1) {
				return flag;
			}
			flag = true;
			return flag;
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
		return flag;
	}

	/**
	 * 更新节点最新更新的时间
	 *
	 * @param condition
	 * @param timeStr
	 * @return 操作结果
	 */
	synchronized public boolean updateNodeUpdatedTime(String condition, String timeStr) {
		try {
			if (condition == null || condition.isEmpty()) {
				// Rejecting a null or empty condition keeps the built statement from ever lacking
				// its WHERE clause.
				return false;
			}

			String table = "explorer.nodeUpdatedtime";

			// Only timeStr is escaped, and the condition is appended verbatim. For example,
			// timeStr ab'c with condition nodeid='n1' yields: update explorer.nodeUpdatedtime set
			// updatedtime ='ab''c'where nodeid='n1';
			JSONObject update = sqlservice.executeSQL("update " + table + " set updatedtime ='" + escapeSql(timeStr) + "'"
					+ "where " + condition + ";");
			if (update.getInt("returncode") != 1) {
				return false;
			}

			return true;
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
		return false;
	}

	/**
	 * 保存路径使用记录
	 *
	 * @param record
	 *            路径使用记录对象
	 * @return 当前操作结果的id
	 */
	public String addPathUsageRecord(PathUsageRecord record) {
		// Returns the new row's id after a successful insert, or null on any failure.
		String recordId = null;
		String tempId = null;
		try {
			JSONObject obj = new JSONObject();
			// Generating the id before the insert lets the method return it without querying the
			// row back.
			tempId = DataStoreUtil.createGlobalID();

			// 给insert语句传新建id的值
			obj.put("id", tempId);
			obj.put("nodeid", record.getNodeid());
			obj.put("path", record.getPath());
			obj.put("fullname", record.getFullname());
			// Both times are written with Utils.getSDF() and read back with the same formatter in
			// queryPathUsageRecord, so the two must stay in the same format.
			obj.put("lastusetime", Utils.getSDF().format(record.getLastUseTime()));
			obj.put("firstusetime", Utils.getSDF().format(record.getFirstUseTime()));
			obj.put("usagecount", record.getUsageCount());
			obj.put("pathtype", record.getPathType());

			String table = "explorer.nodeUsage";
			JSONObject ret = sqlservice.insert(table, obj);
			if (ret.getInt("returncode") == 1) {
				recordId = tempId;
			}
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
		return recordId;
	}

	/**
	 * 删除路径的使用记录
	 *
	 * @param condition
	 * @return 操作结果
	 */
	public boolean deletePathUsageRecord(String condition) {
		boolean flag = false;
		try {
			String table = "explorer.nodeUsage";
			JSONObject ret = sqlservice.delete(table, condition);
			if (ret.getInt("returncode") != 1) {
				return flag;
			}
			flag = true;
			return flag;
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
		return flag;
	}

	/**
	 * 更新节点的使用记录
	 *
	 * @param record
	 *            路径的使用对象
	 * @return 操作结果
	 */
	public String updatePathUsageRecord(PathUsageRecord record) {
		// The caller supplies the id. The value returned on success is that same id, so a record
		// without one returns null even when the update worked.
		String recordId = null;
		try {
			JSONObject obj = new JSONObject();
			obj.put("id", record.getId());
			obj.put("nodeid", record.getNodeid());
			obj.put("path", record.getPath());
			obj.put("fullname", record.getFullname());
			obj.put("lastusetime", Utils.getSDF().format(record.getLastUseTime()));
			obj.put("firstusetime", Utils.getSDF().format(record.getFirstUseTime()));
			obj.put("usagecount", record.getUsageCount());
			obj.put("pathtype", record.getPathType());

			String table = "explorer.nodeUsage";
			// Rows are matched by nodeid, not id. Every row for that node receives all these
			// values, including the id column.
			JSONObject update = sqlservice.update(table, obj, "nodeid='" + escapeSql(record.getNodeid()) + "'");
			// 更新成功后，返回nodeUsage对象的id字符串
			if (update.getInt("returncode") == 1) {
				recordId = record.getId();
			}
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
		return recordId;
	}

	/**
	 * 根据条件，查找PathUsageRecord
	 *
	 * @param condition
	 * @return 查询到的路径使用对象记录列表
	 */
	public List<PathUsageRecord> queryPathUsageRecord(String condition) {
		List<PathUsageRecord> list = new ArrayList<PathUsageRecord>();
		try {
			String table = "explorer.nodeUsage";
			// Selects all columns with no ordering; failures and exceptions leave the list empty
			// or partly filled.
			JSONObject ret = sqlservice.query(table, "*", condition, "");

			if (ret.getInt("returncode") == 1) {
				JSONArray dataArray = ret.getJSONArray("result");
				if (dataArray != null && dataArray.length() > 0) {
					JSONObject data = null;
					PathUsageRecord r = null;
					for (int i = 0; i < dataArray.length(); i++) {
						data = dataArray.getJSONObject(i);
						r = new PathUsageRecord();
						r.setId(data.getString("id"));
						r.setNodeid(data.getString("nodeid"));
						r.setPath(data.getString("path"));
						r.setFullname(data.getString("fullname"));
						// The stored time is turned into text and parsed with the shared
						// formatter. Text it cannot parse throws ParseException, and the rows
						// already built are still returned.
						r.setFirstUseTime(Utils.getSDF().parse(data.get("firstusetime").toString()));
						r.setLastUseTime(Utils.getSDF().parse(data.get("lastusetime").toString()));
						r.setUsageCount(data.getInt("usagecount"));
						r.setPathType(data.getString("pathtype"));
						list.add(r);
					}
				}
			}
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
		return list;
	}

	/**
	 * 保存人员对象
	 *
	 * @param person
	 * @return 人员对象的id
	 */
	public String addPerson(Person person) {
		// Returns the generated id when the insert succeeds, otherwise null.
		String id = null;
		try {
			JSONObject obj = new JSONObject();
			obj.put("id", DataStoreUtil.createGlobalID());
			obj.put("sceneId", person.getSceneId());
			// The item list and each item's contact way list are read with size() without a null
			// check here. A null list throws, which is caught, so the method returns null.
			List<PersonItem> data = person.getData();
			JSONArray array = new JSONArray();
			JSONObject itemobj = null;
			PersonItem item = null;
			JSONArray contactWaysArray = null;
			List<ContactWay> contactWays = null;
			JSONObject wayObj = null;
			ContactWay way = null;
			for (int j = 0; j < data.size(); j++) {
				itemobj = new JSONObject();
				item = data.get(j);
				itemobj.put("name", item.getName());
				itemobj.put("code", item.getCode());
				itemobj.put("groupName", item.getGroupName());
				itemobj.put("groupId", item.getGroupId());
				itemobj.put("contactId", item.getContactId());
				itemobj.put("infoId", item.getInfoId());
				itemobj.put("contactType", item.getContactType());

				contactWaysArray = new JSONArray();
				contactWays = item.getContactWays();
				for (int i = 0; i < contactWays.size(); i++) {
					wayObj = new JSONObject();
					way = contactWays.get(i);
					// The channelType key is written only when a channel type is set.
					if (way.getChannelType() != null) {
						wayObj.put("channelType", way.getChannelType().getType());
					}
					wayObj.put("channelAccount", way.getChannelAccount());
					// Accounts are written only when the list is non-empty. queryPerson checks
					// isNull("accounts"), so a missing key leaves the read-back accounts unset.
					if (way.getAccounts() != null && !way.getAccounts().isEmpty()) {
						wayObj.put("accounts", way.getAccounts());
					}
					// Items are appended through getList(), the array's backing list, rather than
					// through a put method.
					contactWaysArray.getList().add(wayObj);
				}
				itemobj.put("contactWays", contactWaysArray);
				array.getList().add(itemobj);
			}
			// The nested structure goes into a single text column, shaped like
			// [{"name":...,"contactWays":[{"channelType":...,"channelAccount":...}]}], which
			// queryPerson parses with new JSONArray.
			obj.put("data", array.toString());
			obj.put("relationGroupIds", person.getRelationGroupIds());
			obj.put("relationInfoIds", person.getRelationInfoIds());
			obj.put("relationContactIds", person.getRelationContactIds());
			if (person.getDataSyncRule() != null) {
				// The dataSyncRule column is left out when no rule is set.
				obj.put("dataSyncRule", person.getDataSyncRule().getCode());
			}

			// 开始保存到数据库中
			String table = "explorer.person";
			JSONObject ret = sqlservice.insert(table, obj);
			if (ret.getInt("returncode") == 1) {
				// The id is read back from obj because it was generated inline and not kept in a
				// variable.
				id = obj.getString("id");
			}
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
		return id;
	}

	/**
	 * 删除人员对象
	 *
	 * @param condition
	 * @return 操作结果
	 */
	public boolean deletePerson(String condition) {
		boolean flag = false;
		try {
			String table = "explorer.person";
			JSONObject ret = sqlservice.delete(table, condition);
			if (ret.getInt("returncode") != 1) {
				return flag;
			}
			flag = true;
			return flag;
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
		return flag;
	}

	/**
	 * 更新人员对象
	 *
	 * @param person
	 * @return 操作结果
	 */
	public boolean updatePerson(Person person) {
		boolean result = false;
		try {
			// The sceneId value is used only in the WHERE clause. The data column is rebuilt from
			// the person's current items and replaces the stored text completely.
			JSONObject obj = new JSONObject();
			// sceneId 仅作为更新条件，不写入更新内容
			List<PersonItem> data = person.getData();
			JSONArray array = new JSONArray();
			JSONObject itemobj = null;
			PersonItem item = null;
			JSONArray contactWaysArray = null;
			List<ContactWay> contactWays = null;
			JSONObject wayObj = null;
			ContactWay way = null;
			for (int j = 0; j < data.size(); j++) {
				itemobj = new JSONObject();
				item = data.get(j);
				itemobj.put("name", item.getName());
				itemobj.put("code", item.getCode());
				itemobj.put("groupName", item.getGroupName());
				itemobj.put("groupId", item.getGroupId());
				itemobj.put("contactId", item.getContactId());
				itemobj.put("infoId", item.getInfoId());
				itemobj.put("contactType", item.getContactType());
				contactWays = item.getContactWays();
				// An item with a null contact way list is written without a contactWays key.
				// queryPerson then gives that item an empty list.
				if (contactWays != null) {
					// 联系方式未传入时不写入该字段
					contactWaysArray = new JSONArray();
					for (int i = 0; i < contactWays.size(); i++) {
						wayObj = new JSONObject();
						way = contactWays.get(i);
						if (way.getChannelType() != null) {
							wayObj.put("channelType", way.getChannelType().getType());
						}
						wayObj.put("channelAccount", way.getChannelAccount());
						if (way.getAccounts() != null && !way.getAccounts().isEmpty()) {
							wayObj.put("accounts", way.getAccounts());
						}
						contactWaysArray.getList().add(wayObj);
					}
					itemobj.put("contactWays", contactWaysArray);
				}
				array.getList().add(itemobj);
			}
			obj.put("data", array.toString());
			obj.put("relationGroupIds", person.getRelationGroupIds());
			obj.put("relationInfoIds", person.getRelationInfoIds());
			obj.put("relationContactIds", person.getRelationContactIds());
			// There is no null check here, unlike addPerson. A person without a sync rule throws,
			// which the catch turns into a false result.
			obj.put("dataSyncRule", person.getDataSyncRule().getCode());

			String table = "explorer.person";
			JSONObject update = null;
			// With no sceneId, no update is sent and update stays null, so the method returns
			// false.
			if (person.getSceneId() != null && !person.getSceneId().isEmpty()) {
				update = sqlservice.update(table, obj, "sceneId='" + escapeSql(person.getSceneId()) + "'");
			}
			if (update != null && update.getInt("returncode") == 1) {
				result = true;
			}
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
		return result;
	}

	/**
	 * 根据条件查询 Person
	 *
	 * @param condition
	 * @return 人员对象列表
	 */
	public List<Person> queryPerson(String condition) {

		// Reverses addPerson: each row's data text is parsed back into PersonItem and ContactWay
		// objects.
		List<Person> list = new ArrayList<Person>();
		try {
			String table = "explorer.person";
			JSONObject ret = sqlservice.query(table, "*", condition, "");

			if (ret.getInt("returncode") == 1) {
				JSONArray result = ret.getJSONArray("result");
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
					for (int i = 0; i < result.length(); i++) {
						// The opt getters return defaults instead of throwing for missing columns.
						// Column keys are read in lower case (sceneid, relationgroupids) although
						// addPerson writes them in mixed case.
						personObj = result.optJSONObject(i);
						person = new Person();
						person.setSno(personObj.optInt("sno"));
						person.setId(personObj.optString("id"));
						person.setSceneId(personObj.optString("sceneid"));

						data = new ArrayList<PersonItem>();
						dataString = personObj.optString("data");
						// 无人员信息时跳过
						if (dataString != null && !dataString.isEmpty() && !dataString.equals("null")) {
							dataArray = new JSONArray(dataString);

							if (dataArray != null && dataArray.length() > 0) {
								for (int j = 0; j < dataArray.length(); j++) {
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
										// 无联系方式时跳过
										if (contactWaysString != null && !contactWaysString.isEmpty()
												&& !contactWaysString.equals("null")) {
											contactWaysArray = new JSONArray(contactWaysString);
											for (int k = 0; k < contactWaysArray.length(); k++) {
												wayObj = contactWaysArray.optJSONObject(k);
												if (wayObj != null) {
													way = new ContactWay();

													// The channel type is rebuilt from the stored string
													// through ChannelType.getEnumByValue.
													way.setChannelType(ChannelType
															.getEnumByValue(wayObj.optString("channelType")));
													way.setChannelAccount(wayObj.optString("channelAccount"));
													if (!wayObj.isNull("accounts")) {
														// Accounts are set only when the key exists and is
														// not JSON null; this matches addPerson, which omits
														// empty lists.
														way.setAccounts(wayObj.optJSONArray("accounts").getList());
													}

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
						// The stored integer code is mapped back through
						// PersonDataSyncRule.getRuleByCode; optInt gives 0 when the column is
						// absent.
						person.setDataSyncRule(PersonDataSyncRule.getRuleByCode(personObj.optInt("datasyncrule")));
						list.add(person);
					}
				}
			}
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
		return list;
	}

	/**
	 * 查询节点配置对象
	 *
	 * @param condition
	 * @return
	 */
	public List<NodeConfig> queryNodeConfigs(String condition) {
		// Each row becomes a NodeConfig. The two bracketed id columns are expanded into the lists
		// the config object holds.
		List<NodeConfig> configs = new ArrayList<NodeConfig>();
		try {
			String table = "explorer.nodeconfig";
			JSONObject ret = sqlservice.query(table, "*", condition, "");

			if (ret.getInt("returncode") == 1) {
				JSONArray dataArray = ret.getJSONArray("result");
				if (dataArray != null && dataArray.length() > 0) {
					JSONObject data = null;
					NodeConfig config = null;
					for (int i = 0; i < dataArray.length(); i++) {
						data = dataArray.getJSONObject(i);
						config = new NodeConfig();
						config.setNodeId(data.optString("nodeid"));
						config.setNodeName(data.optString("nodename"));
						String tpIdString = data.optString("tpidlist");
						if (tpIdString != null && !tpIdString.equals("")) {
							// Adds the ids into the list returned by getTpIdList() instead of
							// setting a new list. Stored text looks like [id1][id2].
							transIdList(tpIdString, config.getTpIdList(), "]");
						}
						config.setComment(data.optString("comment"));

						// 加载数据可用节点数据, 格式为:[id1][id2]...
						String enableChildrenIdString = data.optString("enablechildrenidlist");
						if (enableChildrenIdString != null && !enableChildrenIdString.equals("")) {
							transIdList(enableChildrenIdString, config.getEnableChildrenIdList(), "]");
						}

						configs.add(config);
					}
				}
			}
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
		return configs;
	}

	/**
	 * 解析节点Id列表，加入配置对象中
	 *
	 * @param idListString
	 * @param idList
	 * @param splitString
	 */
	public void transIdList(String idListString, List<String> idList, String splitString) {
		// Splits the text on splitString, which String.split treats as a regular expression, then
		// drops the first character of each piece. With "]", the text [a][b] splits into [a and [b
		// (the trailing empty piece is discarded), giving a and b. The text "NULL" in upper case
		// is skipped, as are null and empty text.
		if (idListString != null && !idListString.isEmpty() && !idListString.equals("NULL")) {
			String[] idListArray = idListString.split(splitString);
			for (int i = 0; i < idListArray.length; i++) { // 解析每个id值
				// Assumes every piece starts with one character to drop. This holds for the
				// bracket format.
				String id = idListArray[i].substring(1); // 去掉'['
				idList.add(id); // 将id添加到应有列表中

			}
		}
	}

	/**
	 * 保存明镜文件的快捷方式节点
	 *
	 */
	public boolean addExplorerShortcut(ExplorerShortcut shortcut) {
		// Inserts a shortcut row keyed by its node id; no generated id is added.
		try {
			JSONObject obj = new JSONObject();
			obj.put("nodeid", shortcut.getNodeId());
			obj.put("path", shortcut.getPath());
			obj.put("nodename", shortcut.getNodeName());
			obj.put("sortno", shortcut.getSortNo());

			String table = "explorer.shortcut";
			JSONObject ret = sqlservice.insert(table, obj);
			if (ret.getInt("returncode") != 1) {
				return false;
			}
			return true;
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
		return false;
	}

	/**
	 * 更新明镜文件的快捷方式节点，条件不能更新
	 *
	 */
	public boolean updateExplorerShortcut(ExplorerShortcut shortcut) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("nodeid", shortcut.getNodeId());
			obj.put("path", shortcut.getPath());
			obj.put("nodename", shortcut.getNodeName());
			obj.put("sortno", shortcut.getSortNo());

			String table = "explorer.shortcut";
			// The WHERE clause uses the shortcut's own node id. The nodeid column is also written,
			// so it receives the same value and does not change.
			JSONObject ret = sqlservice.update(table, obj, "nodeid='" + escapeSql(shortcut.getNodeId()) + "'");

			if (ret.getInt("returncode") != 1) {
				return false;
			}
			return true;
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
		return false;
	}

	/**
	 * 根据条件，删除明镜文件的快捷方式节点
	 */
	public boolean deleteExplorerShortcut(String condition) {
		boolean flag = false;
		try {
			String table = "explorer.shortcut";
			JSONObject ret = sqlservice.delete(table, condition);
			if (ret.getInt("returncode") != 1) {
				return flag;
			}
			flag = true;

			return flag;
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
		return flag;
	}

	/**
	 * 根据条件，查找明镜文件的快捷方式节点
	 *
	 * @param condition
	 * @return
	 */
	public List<ExplorerShortcut> queryExplorerShortcut(String condition) {
		List<ExplorerShortcut> list = new ArrayList<ExplorerShortcut>();
		try {
			String table = "explorer.shortcut";
			// Results are ordered by the sortno column, so the list comes back in display order.
			JSONObject ret = sqlservice.query(table, "*", condition, "sortno");

			if (ret.getInt("returncode") == 1) {
				JSONArray dataArray = ret.getJSONArray("result");
				if (dataArray != null && dataArray.length() > 0) {
					JSONObject data = null;
					ExplorerShortcut record = null;
					for (int i = 0; i < dataArray.length(); i++) {
						data = dataArray.getJSONObject(i);
						record = new ExplorerShortcut();
						record.setNodeId(data.getString("nodeid"));
						record.setPath(data.getString("path"));
						record.setNodeName(data.getString("nodename"));
						record.setSortNo(data.getInt("sortno"));

						list.add(record);
					}
				}
			}
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
		return list;
	}

	/**
	 * 获取导包工具配置
	 */
	public ToolImportSetting getToolImportSetting() {
		// Only the first row is read, so the table acts as a single settings record. Null comes
		// back for a failed query, for an empty table and for an exception.
		try {
			String table = "explorer.toolimport";
			JSONObject query = sqlservice.query(table, "*", "", "");
			// optInt yields 0 when returncode is missing, so a malformed response counts as
			// failure instead of throwing.
			if (query.optInt("returncode") != 1) {
				return null;
			}
			JSONArray dataArray = query.getJSONArray("result");
			if (dataArray == null || dataArray.length() <= 0) {
				return null;
			}
			JSONObject data = dataArray.getJSONObject(0);
			ToolImportSetting setting = new ToolImportSetting();
			setting.setSno(data.optInt("sno"));
			setting.setId(data.optString("id"));
			// The flags are stored as integers and converted to booleans by
			// DataStoreUtil.getBooleanFromInt; the update method writes them back with
			// getIntFromBoolean.
			setting.setAutostart(DataStoreUtil.getBooleanFromInt(data.optInt("autostart")));
			setting.setSwautostart(DataStoreUtil.getBooleanFromInt(data.optInt("swautostart")));
			setting.setSwalwaysontop(DataStoreUtil.getBooleanFromInt(data.optInt("swalwaysontop")));
			setting.setSwautohide(DataStoreUtil.getBooleanFromInt(data.optInt("swautohide")));
			return setting;
		} catch (Exception e) {
			log.error(OriLog.logStack(e));
		}
		return null;
	}

	/**
	 * 保存导包工具配置（更新）
	 */
	public boolean updateToolImportSetting(ToolImportSetting setting) {
		boolean ret = false;
		try {
			// An update needs an id to match on, so a null setting or id is logged and returns
			// false before any SQL is built.
			if (setting == null || setting.getId() == null) {
				log.error("updateToolImportSetting failed,id not be null.");
				return ret;
			}
			JSONObject updjson = new JSONObject();
			updjson.put("id", setting.getId());
			updjson.put("autostart", DataStoreUtil.getIntFromBoolean(setting.isAutostart()));
			updjson.put("swautostart", DataStoreUtil.getIntFromBoolean(setting.isSwautostart()));
			updjson.put("swalwaysontop", DataStoreUtil.getIntFromBoolean(setting.isSwalwaysontop()));
			updjson.put("swautohide", DataStoreUtil.getIntFromBoolean(setting.isSwautohide()));
			String table = "explorer.toolimport";
			JSONObject update = sqlservice.update(table, updjson, "id='" + escapeSql(setting.getId()) + "'");
			if (update.optInt("returncode") == 1) {
				ret = true;
			}
		} catch (Exception e) {
			log.error(OriLog.logStack(e));
		}
		return ret;
	}

	/**
	 * 获取文件定位历史记录
	 */
	public List<LocateHistory> getLocateHistory() {
		// Loads every history row with no ordering requested; on failure the list is empty.
		List<LocateHistory> ret = new ArrayList<LocateHistory>();
		try {
			String table = "explorer.locatehistory";
			JSONObject query = sqlservice.query(table, "*", "", "");
			if (query.optInt("returncode") == 1) {
				JSONArray dataArray = query.getJSONArray("result");
				if (dataArray != null && dataArray.length() > 0) {
					JSONObject data = null;
					LocateHistory histroy = null;
					for (int i = 0; i < dataArray.length(); i++) {
						data = dataArray.getJSONObject(i);
						histroy = new LocateHistory();
						histroy.setSNO(data.optInt("sno"));
						// valueOf throws for a stored type that matches no LocateHistoryType name.
						// The catch logs it, and the entries collected so far are returned.
						histroy.setType(LocateHistoryType.valueOf(data.optString("type")));
						histroy.setValue(data.optString("value"));
						ret.add(histroy);
					}
				}
			}
		} catch (Exception e) {
			log.error(OriLog.logStack(e));
		}
		return ret;
	}

	/**
	 * 保存文件定位历史记录，返回sno
	 */
	public Integer addLocateHistory(LocateHistory histroy) {
		try {
			String table = "explorer.locatehistory";
			JSONObject one = new JSONObject();
			// The type is stored by enum name, the same form getLocateHistory reads with valueOf.
			// A null type throws, and the method returns null.
			one.put("type", histroy.getType().name());
			one.put("value", histroy.getValue());
			JSONObject query = sqlservice.insert(table, one);
			if (query.optInt("returncode") != 1) {
				return null;
			}
			// The sno comes from the "result" field of the insert response; optInt gives 0 if that
			// field is absent.
			return query.optInt("result");
		} catch (Exception e) {
			log.error(OriLog.logStack(e));
		}
		return null;
	}

	/**
	 * 删除文件定位历史记录
	 */
	public boolean delLocateHistory(String type, String value) {
		try {
			String table = "explorer.locatehistory";
			// Removes every row matching both type and value, so duplicate entries are all deleted
			// together.
			JSONObject query = sqlservice.delete(table,
					"type='" + escapeSql(type) + "' and value='" + escapeSql(value) + "'");
			return query.optInt("returncode") == 1;
		} catch (Exception e) {
			log.error(OriLog.logStack(e));
		}
		return false;
	}

	/**
	 * 删除某类型定位历史记录
	 */
	public boolean delLocateHistory(LocateHistoryType type) {
		try {
			String table = "explorer.locatehistory";
			// An enum name is used directly in the quoted condition without escaping. A null type
			// throws and is reported as false.
			JSONObject query = sqlservice.delete(table, "type='" + type.name() + "'");
			return query.optInt("returncode") == 1;
		} catch (Exception e) {
			log.error(OriLog.logStack(e));
		}
		return false;
	}

	/**
	 * 更新app属性，add为true时新增，否则更新
	 *
	 * @param prokey
	 *            属性key
	 * @param provalue
	 *            属性值
	 * @param add
	 *            是否新增
	 * @return
	 */
	public boolean updateAppProperty(String prokey, String provalue, boolean add) {
		try {
			// With add true, a new row is inserted; otherwise provalue is updated where prokey
			// matches. For example, prokey k with provalue it's becomes values('k', 'it''s').
			JSONObject query = add ? sqlservice.executeSQL("insert into explorer.property(prokey, provalue) "
					+ "values('" + escapeSql(prokey) + "', '" + escapeSql(provalue) + "')")
					: sqlservice.executeSQL("update explorer.property set" + " provalue='" + escapeSql(provalue)
							+ "' where prokey='" + escapeSql(prokey) + "'");
			return query.optInt("returncode") == 1;
		} catch (Exception e) {
			log.error(OriLog.logStack(e));
		}
		return false;
	}

	/**
	 * map中返回所有属性
	 *
	 * @return
	 */
	public Map<String, String> getAllAppProperty() {
		Map<String, String> ret = new HashMap<String, String>();
		try {
			// Runs a raw select over the whole table; optString gives empty text for missing keys
			// or values.
			JSONObject query = sqlservice.executeSQL("select * from explorer.property");
			if (query.optInt("returncode") == 1) {
				JSONArray dataArray = query.getJSONArray("result");
				if (dataArray != null && dataArray.length() > 0) {
					JSONObject data = null;
					for (int i = 0; i < dataArray.length(); i++) {
						data = dataArray.getJSONObject(i);
						// If the table holds duplicate prokeys, the later row overwrites the
						// earlier one in the map.
						ret.put(data.optString("prokey"), data.optString("provalue"));
					}
				}
			}
		} catch (Exception e) {
			log.error(OriLog.logStack(e));
		}
		return ret;
	}

}
