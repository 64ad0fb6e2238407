package com.dordenia.app.explorer.business;
import com.dordenia.app.explorer.cache.ExplorerDataCache;
import com.dordenia.app.explorer.data.converter.JDataConverter;
import com.dordenia.app.explorer.data.converter.LDataConverter;
import com.dordenia.app.explorer.data.entity.AssociationWord;
import com.dordenia.app.explorer.data.entity.GlobalAnnotation;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.event.ExplorerEvent;
import com.dordenia.app.explorer.sync.ExplorerSyncManager;
import com.dordenia.app.explorer.util.PipsUtil;
import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.pips.access.PipsClientUtil;
import com.dordenia.framework.pips.access.PipsResponse;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.log4j.Logger;

/**
 * Bridges the explorer's node and annotation data to the pips server and the USER SQL store.
 * Writes go to the server or database first and then update the cache, the sync log, templates and
 * listeners. Every method catches its own exceptions and reports failure through its return value.
 */
public class ExplorerPipsManager {

	private static JDataConverter jConverter = new JDataConverter();
	private static LDataConverter lConverter = new LDataConverter();
	protected static Logger log = OriLog.getLogger(ExplorerPipsManager.class);

	/**
	 * Searches annotation values containing val, counted per (name, val) pair and most frequent
	 * first. Only annotations whose info piece has deleteflag 0 are counted. A failed query
	 * returns null, but a thrown exception returns an empty list, so callers must handle both.
	 */
	public List<GlobalAnnotation> likeSelectAnnotations(String name, String val, int pageNum, int numPerPage) {
		SQLStorageService service = SQLStorageFactory.getService(DataBaseType.USER);
		List<GlobalAnnotation> annos = new ArrayList<GlobalAnnotation>();
		try {
			JSONObject query = null;
			StringBuilder sql = new StringBuilder();
			sql.append("select name,val,count(val) resultcount from (");
			sql.append("select a.* from pips.annotationrecordview a where infoid in (select infoid from pips.infopiece i where i.deleteflag=0)");
			sql.append(") t1 where ");
			// A null or empty name searches every annotation name. Single quotes are doubled so
			// the name stays inside its SQL literal.
			if(name != null && !name.isEmpty()){
				sql.append("name='");
				sql.append(name.replace("'", "''"));
				sql.append("' and ");
			}
			sql.append("val like '%");
			sql.append(DataStoreUtil.sqlEscapeLikeSelect(val));
			sql.append("%'");
			// Declares '/' as the LIKE escape character for the text produced by
			// sqlEscapeLikeSelect.
			sql.append(" escape '/' ");
			sql.append(" group by name,val order by resultcount desc,val asc");
			// Paging is skipped only when both values are 0. pageNum is used directly as a row
			// offset, so pageNum 20 with numPerPage 10 returns rows 21 to 30.
			if (pageNum != 0 || numPerPage != 0) {
				sql.append(" limit ").append(numPerPage);
				sql.append(" offset ").append(pageNum);
			}
			query = service.executeSQL(sql.toString());
			if (query.optInt("returncode") == 1) {
				JSONArray results = query.optJSONArray("result");
				if (results != null && results.length() > 0) {
					for (int i = 0; i < results.length(); i++) {
						// Rows the converter cannot map come back as null and are skipped.
						GlobalAnnotation JsonToEntity = (GlobalAnnotation) jConverter.JsonToEntity(results.getJSONObject(i), GlobalAnnotation.class);
						if(JsonToEntity != null){
							annos.add(JsonToEntity);
						}
					}
					return annos;
				}
			} else {
				log.error("likeSelectAnnotations error:"
						+ query.optString("returnmsg"));
				return null;
			}
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
			return annos;
		}

		return annos;
	}

	/**
	 * cond is passed to the query unchanged, so the caller must quote any values in it. Returns
	 * null when the query reports failure.
	 */
	public List<GlobalAnnotation> lookGlobalAnnotations(String cond, String tpid) {
		SQLStorageService service = SQLStorageFactory.getService(DataBaseType.USER);
		List<GlobalAnnotation> annos = new ArrayList<GlobalAnnotation>();
		try {
			JSONObject query = service.query("pips.annotationrecordview", "*",
					cond, "");
			if (query.optInt("returncode") == 1) {
				JSONArray results = query.optJSONArray("result");
				if (results != null && results.length() > 0) {
					for (int i = 0; i < results.length(); i++) {
						GlobalAnnotation JsonToEntity = (GlobalAnnotation) jConverter.JsonToEntity(results.getJSONObject(i), GlobalAnnotation.class);
						if(JsonToEntity != null){
							annos.add(JsonToEntity);
						}				
					}
					return annos;
				}
			} else {
				log.error("lookGlobalAnnotations error:"
						+ query.optString("returnmsg"));
				return null;
			}
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
			return annos;
		}

		return annos;
	}

	/**
	 * Returns distinct event types containing val, taken from the info pieces with the newest
	 * eventtime first, up to numPerPage entries. numPerPage 0 returns an empty list, and a
	 * negative value means no cap. A null val throws inside the loop, so whatever was collected so
	 * far is returned.
	 */
	public List<String> fetchSocialRecordEventType(String val, int numPerPage) {
		SQLStorageService service = SQLStorageFactory
				.getService(DataBaseType.USER);
		List<String> list = new ArrayList<String>();
		try {
			JSONObject resultObject = null;
			StringBuilder cond = new StringBuilder();
			cond.append("deleteflag=0");
			cond.append(" and fullpathlist like '%[1101]%'");
			// The order clause rides on the condition string, so the service must place cond at
			// the end of its WHERE clause.
			cond.append(" order by modifydate desc");
			resultObject = service.query("pips.infopiece",
					"infoid,localtitle,nodeid,structeddata", cond.toString(),
					"");
			if (resultObject.optInt("returncode") == 1) {
				JSONArray results = resultObject.optJSONArray("result");
				if (results != null && results.length() > 0) {
					List<JSONObject> hasEventtypeList = new ArrayList<JSONObject>();
					for (int i = 0; i < results.length()
							&& list.size() != numPerPage; i++) {
						JSONObject jsonInfo = results.getJSONObject(i);
						JSONObject jsonMain = new JSONObject(
								jsonInfo.optString("structeddata"));
						String eventtype = jsonMain.optString("eventtype");
						String eventtime = jsonMain.optString("eventtime");
						// Entries without both an eventtype and an eventtime cannot be sorted, so
						// they are dropped.
						if (!eventtype.isEmpty() && !eventtime.isEmpty()) {
							JSONObject json = new JSONObject();
							json.put("eventtype", eventtype);
							json.put("sortTime",
									DataStoreUtil.getDateFromString(eventtime));
							hasEventtypeList.add(json);
						}
					}
					// Sorts by the parsed eventtime, newest first, because the SQL order is by
					// modifydate. A pair that cannot be compared is logged and treated as equal.
					Collections.sort(hasEventtypeList,
							new Comparator<JSONObject>() {
								@Override
								public int compare(JSONObject o1, JSONObject o2) {
									try {
										Date date1 = (Date) o1.get("sortTime");
										Date date2 = (Date) o2.get("sortTime");
										return date2.compareTo(date1);
									} catch (Exception ex) {
										log.error(OriLog.logStack(ex));
										return 0;
									}
								}
							});
					for (int i = 0; i < hasEventtypeList.size()
							&& list.size() != numPerPage; i++) {
						JSONObject jsonInfo = hasEventtypeList.get(i);
						String eventtype = jsonInfo.optString("eventtype");
						if (eventtype.contains(val) && !list.contains(eventtype)) {
							list.add(eventtype);
						}
					}
				}
			}
		} catch (Exception ex) {
			log.error(ex);
		}

		return list;
	}

	/**
	 * The SQL LIKE on the raw structeddata text only narrows the rows. The real test is that the
	 * value of fieldname contains val. Results are distinct, in modifydate order, and capped at
	 * numPerPage, where 0 yields an empty list.
	 */
	public List<String> fetchMainstructField(String fullpathlistLike,
			String fieldname, String val, int numPerPage) {
		SQLStorageService service = SQLStorageFactory
				.getService(DataBaseType.USER);
		List<String> list = new ArrayList<String>();
		try {
			JSONObject resultObject = null;
			StringBuilder cond = new StringBuilder();
			cond.append("deleteflag=0");
			cond.append(" and structeddata like '%")
					.append(DataStoreUtil.sqlEscapeLikeSelect(val))
					.append("%'");
			cond.append(" and fullpathlist like '%")
					.append(fullpathlistLike.replace("'", "''"))
					.append("%'");
			cond.append(" order by modifydate desc");
			resultObject = service.query(
					"pips.infopiece",
					"infoid,localtitle,nodeid,structeddata,modifydate",
					cond.toString(), "");
			if (resultObject.optInt("returncode") == 1) {
				JSONArray results = resultObject.optJSONArray("result");
				if (results != null && results.length() > 0) {
					for (int i = 0; i < results.length()
							&& list.size() != numPerPage; i++) {
						JSONObject jsonInfo = results.getJSONObject(i);
						JSONObject jsonMain = new JSONObject(
								jsonInfo.optString("structeddata"));
						String eventtype = jsonMain.optString(fieldname);
						if (!eventtype.isEmpty() && eventtype.contains(val)
								&& !list.contains(eventtype)) {
							list.add(eventtype);
						}
					}
				}
			}
		} catch (Exception ex) {
			log.error(ex);
		}

		return list;
	}

	/**
	 * With an empty name or "localtitle", suggests info piece titles. Otherwise it suggests values
	 * of the annotation with that name. Both are most frequent first. A null name throws and an
	 * empty list is returned.
	 */
	public List<AssociationWord> fetchAssociateWords(String val, String name,
			String tpid, String nodeid, int pageNum, int numPerPage) {
		SQLStorageService service = SQLStorageFactory
				.getService(DataBaseType.USER);
		List<AssociationWord> list = new ArrayList<AssociationWord>();
		try {
			if (tpid == null || tpid.isEmpty()) {
				tpid = DordeniaSystem.getInstance().getCurTimeperiodId();
			}
			JSONObject resultObject = null;
			StringBuilder cond = new StringBuilder();
			// Escaped once here because both branches use val inside a LIKE.
			val = DataStoreUtil.sqlEscapeLikeSelect(val);
			if (name.length() == 0 || name.equals("localtitle")) {
				cond.append("localtitle like '%");
				cond.append(val);
				cond.append("%'");
				cond.append(" escape '/' ");
				cond.append("and deleteflag=0");
				// Restricts titles to pieces sharing the node's life path or its info category
				// path, each cut to level 2.
				if (nodeid != null && !nodeid.isEmpty()) {
					Percnode node = ExplorerDataCache.getInstance().getNodeOwn(
							nodeid);
					if (node != null) {
						String lifepath = PercNodeHelper.getLifePath(node
								.getFullPathList());
						String infocatpath = PercNodeHelper
								.getInfoCatPath(node.getFullPathList());
						String lifepathLevel1 = PercNodeHelper.cutPathByLevel(
								lifepath, 2);
						String infocatpathLevel1 = PercNodeHelper
								.cutPathByLevel(infocatpath, 2);
						cond.append("and (fullpathlist like '%")
								.append(lifepathLevel1).append("%'")
								.append(" or fullpathlist like '%")
								.append(infocatpathLevel1).append("%'")
								.append(")");
					}
				}
				// Among titles with equal counts, the most recently modified comes first.
				cond.append(" group by localtitle order by resultcount desc,maxModifydate desc");
				if (pageNum != 0 || numPerPage != 0) {
					cond.append(" limit ").append(numPerPage);
					cond.append(" offset ").append(pageNum);
				}
				resultObject = service
						.query("pips.infopiece",
								"localtitle,"
										+ "max(modifydate) maxModifydate,"
										+ "count(localtitle) resultcount",
								cond.toString(), "");

			} else {
				cond.append("name='");
				cond.append(name.replace("'", "''"));
				cond.append("' and ");
				cond.append("val like '%");
				cond.append(val);
				cond.append("%'");
				cond.append(" escape '/' ");
				cond.append(" group by val order by resultcount desc");
				if (pageNum != 0 || numPerPage != 0) {
					cond.append(" limit ").append(numPerPage);
					cond.append(" offset ").append(pageNum);
				}
				resultObject = service.query("pips.annotationrecordview",
						"val,count(val) resultcount", cond.toString(), "");

			}
			if (resultObject.optInt("returncode") == 1) {
				JSONArray results = resultObject.optJSONArray("result");
				if (results != null && results.length() > 0) {
					for (int i = 0; i < results.length(); i++) {
						AssociationWord word = (AssociationWord) jConverter
								.JsonToEntity(results.getJSONObject(i),
										AssociationWord.class);
						list.add(word);
					}
					return list;
				}
			}
		} catch (Exception ex) {
			log.error(ex);
		}

		return list;
	}

	/**
	 * Gets one node when nodeid is given, otherwise the node list, optionally for the time period
	 * tpid. Returns null on any failure, never an empty list.
	 */
	public List<Percnode> getPercNode(String tpid, String nodeid) {
		List<Percnode> nodeList = null;
		try {
			StringBuilder url = new StringBuilder();
			url.append("/node");
			if (nodeid != null && !nodeid.isEmpty()) {
				url.append("/");
				url.append(PipsUtil.getNodeId(nodeid));
				url.append("?");
			} else {
				url.append("?");
			}
			url.append("token=").append(
					PipsUserManageService.getInstance().getToken());
			if (tpid != null && !tpid.isEmpty()) {
				url.append("&tpid=").append(tpid);
			}
			PipsResponse response = PipsClientUtil.get(url.toString());
			if (PipsUtil.isBodyNotEmpty(response)) {
				nodeList = new ArrayList<Percnode>();
				JSONArray array = new JSONArray(response.getBody());
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = (JSONObject) array.get(i);
					Percnode percnode = (Percnode) jConverter.JsonToEntity(obj,
							Percnode.class);
					if (percnode != null) {
						nodeList.add(percnode);
					}
				}
				return nodeList;
			}
			log.error("node get error:" + response.getReturnMsg());
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
		return null;
	}

	// 先提交到pips,再进行本地cache，再处理其他的对象
	public boolean addPercNode(Percnode percnode) {
		try {
			// 新建的时候，创建时间和更新时间相同
			percnode.setCreatedTime(new Date());
			percnode.setUpdatedTime(percnode.getCreatedTime());
			StringBuilder url = new StringBuilder();
			url.append("/node");
			JSONObject obj = lConverter.EntityToJson(percnode);
			if (obj == null) {
				return false;
			}

			StringPart token = new StringPart("token", PipsUserManageService
					.getInstance().getToken());
			StringPart json = new StringPart("json", obj.toString());
			PipsResponse response = PipsClientUtil.post(url.toString(),
					new Part[] { token, json });
			// 添加返回的表示成功的sno
			if (PipsUtil.isBodyNotEmpty(response)) {
				// The response body must be the numeric sno. If it is not, parseInt throws and
				// false is returned even though the post succeeded.
				String sno = response.getBody();
				obj.put("sno", Integer.parseInt(sno));

				ExplorerDataCache.getInstance().putOrUpdateNodeToCache(obj);
				// 记录修改操作，以及时间
				ExplorerSyncManager.getInstance().recordPercNodeAdd(
						percnode.getId(), percnode.getUpdatedTime());

				// 更新到模板缓存当中
				String parentid = (String) percnode.getParentIdList().get(0);
				Istemplate istpl = ExplorerTemplateManager.getInstance()
						.getInfoSnippetFormat(parentid);
				ExplorerTemplateManager.getInstance().addNode(istpl.getId(),
						percnode.getId());

				// 触发pip添加成功的事件
				HashMap<String, Object> params = new HashMap<String, Object>();
				// The event carries the cached copy, which includes sno, rather than the argument.
				params.put("node",
						ExplorerDataCache.getInstance().getNodeOwn(
								percnode.getId()));
				params.put("locate", true);
				ExplorerListenerManager.getInstance().execute(
						new ExplorerEvent("", 11,
								params));
				return true;
			}
			log.error("node post error:" + response.getReturnMsg());
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
		return false;
	}

	/**
	 * 只更新dispname,additionalinfo和updatedtime
	 */
	public boolean updatePercNode(Percnode percnode) {
		// nodeOwn must already be in the cache. Its height and user-defined flag decide the
		// nodename update, and a miss throws and returns false.
		try {
			String nodeId = percnode.getId();
			if (nodeId == null || nodeId.isEmpty())
				return false;

			Percnode nodeOwn = ExplorerDataCache.getInstance().getNodeOwn(
					nodeId);
			StringBuilder url = new StringBuilder();
			url.append("/node/");
			url.append(nodeId);

			JSONObject updateJson = new JSONObject();
			// 这里需要处理displayname ，additionalinfo 等为null的情况
			if (percnode.getDispName() != null) {
				// 如果用户自定义的节点，那么更新时，需要把name也更新
				boolean needUpdDefName = nodeOwn.getHeight() == 4
						&& nodeOwn.isIsUserDefined();
				if (needUpdDefName) {
					updateJson.put("nodename", percnode.getDispName());
				}
				updateJson.put("dispname", percnode.getDispName());
			}
			updateJson.put("nodeid", percnode.getId());
			// 如果存在注释，且更新
			boolean nodeAnnoChanged = true;
			if (percnode.getAdditionalInfo() != null) {
				updateJson.put("additionalinfo", percnode.getAdditionalInfo());
				// 新旧注释都为空时，视为注释未改变
				if (nodeOwn.getAdditionalInfo() != null
						&& percnode.getAdditionalInfo().isEmpty()
						&& nodeOwn.getAdditionalInfo().isEmpty()) {
					nodeAnnoChanged = false;
				}
			}
			updateJson.put("updatedtime", percnode.getUpdatedTime());

			StringPart token = new StringPart("token", PipsUserManageService
					.getInstance().getToken());
			// 上传修改的json
			StringPart json = new StringPart("json", updateJson.toString());
			PipsResponse response = PipsClientUtil.put(url.toString(),
					new Part[] { token, json });

			// Only HTTP 200 counts as success. The cache then merges the partial json, and the
			// node is read again so later steps see the merged state.
			if (response.getReturnCode() == 200) {
				// 更新cache中的属性
				ExplorerDataCache.getInstance().putOrUpdateNodeToCache(
						updateJson);
				nodeOwn = ExplorerDataCache.getInstance().getNodeOwn(nodeId);
				// 更新节点的快捷方式
				updateNodeShortcut(nodeOwn);
				// 记录修改操作，以及时间
				ExplorerSyncManager.getInstance().recordPercNodeUpdate(nodeId, nodeOwn.getUpdatedTime());

				// 如果节点注释存在改变，且是信息节点，则更新节点下的信息
				if (nodeAnnoChanged && nodeOwn.getHeight() == 4) {
					updateNodeInfos(nodeId);
				}

				// 触发pip修改成功的事件
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("node", nodeOwn);
				ExplorerListenerManager.getInstance().execute(
						new ExplorerEvent("",
								12, params));
				return true;
			}

			log.error("node put error:" + response.getReturnMsg());
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
		return false;
	}

	/**
	 * 删除节点，成功后从缓存和模板中移除该节点
	 * 
	 * @param nodeId
	 *            需要删除的节点id
	 * @return 删除失败或出错时返回false
	 */
	public boolean deletePercNode(String nodeId) {
		try {
			StringBuilder url = new StringBuilder();
			url.append("/node");
			if (nodeId != null && !nodeId.isEmpty()) {
				url.append("/");
				url.append(nodeId);
				url.append("?");
			}
			url.append("token=").append(
					PipsUserManageService.getInstance().getToken());
			// With a null or empty nodeId the request goes to "/node" followed directly by
			// "token=" with no "?".
			PipsResponse response = PipsClientUtil.delete(url.toString());

			if (response.getReturnCode() == 200) {
				// 记录修改操作，以及时间
				ExplorerSyncManager.getInstance().recordPercNodeDel(nodeId,
						new Date());
				
				// Read before removeNode so the deletion event can still carry the node.
				Percnode nodeOwn = ExplorerDataCache.getInstance().getNodeOwn(nodeId);
				ExplorerDataCache.getInstance().removeNode(nodeId);
				// 更新到模板缓存当中，将当前删除的节点从其他依赖的模板中删除
				ExplorerTemplateManager.getInstance().deleteNode(nodeId);
				
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("node", nodeOwn);
				ExplorerListenerManager.getInstance().execute(new ExplorerEvent("",
						13, params));
				
				return true;
			}
			log.error("node delete error:" + response.getReturnMsg());
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
		return false;
	}

	/**
	 * 修改节点的显示名称
	 */
	public synchronized boolean updateNodeDispName(String nodeId, String dispName) {
		try {
			if (nodeId == null || nodeId.isEmpty())
				return false;
			if (dispName == null || dispName.isEmpty())
				return false;

			String updatedTime = DataStoreUtil.getStringFromDate(new Date());
			Percnode nodeOwn = ExplorerDataCache.getInstance().getNodeOwn(
					nodeId);
			// A cache miss or a null current dispname throws here and returns false.
			if (nodeOwn.getDispName().equals(dispName))
				return true;

			//计算用户自定义的name是否需要更新
			boolean needUpdDefName = nodeOwn.getHeight() == 4
					&& nodeOwn.isIsUserDefined();
			JSONObject updateJson = new JSONObject();
			if (needUpdDefName) {
				updateJson.put("nodename", dispName);
			}
			updateJson.put("dispname", dispName);
			updateJson.put("updatedtime",updatedTime);
			
			String quotedNodeId = nodeId.replace("'", "''");
			StringBuilder sqlBuilder = new StringBuilder("update pips.sensestruset set");
			sqlBuilder.append(" dispname = '").append(dispName.replace("'", "''")).append("'");
			if (needUpdDefName) {
				sqlBuilder.append(", nodename = '").append(dispName.replace("'", "''")).append("'");
			}
			sqlBuilder.append(", updatedtime = '").append(updatedTime).append("'");
			sqlBuilder.append(" where nodeid= '").append(quotedNodeId).append("'");

			SQLStorageService storageService = SQLStorageFactory.getService(DataBaseType.USER);
			JSONObject ret = storageService.update("pips.sensestru", updateJson, "nodeid = '"+quotedNodeId+"'");
			// The cache, the sync record and listeners are updated only after the database reports
			// returncode 1.
			if (ret.getInt("returncode") != 1)
				return false;
			//更新缓存
			updateJson.put("nodeid",nodeId);
			ExplorerDataCache.getInstance().putOrUpdateNodeToCache(
					updateJson);
			nodeOwn = ExplorerDataCache.getInstance().getNodeOwn(nodeId);
			// 更新节点的快捷方式
			updateNodeShortcut(nodeOwn);
			// 记录修改操作，以及时间
			ExplorerSyncManager.getInstance().recordPercNodeUpdate(nodeId, nodeOwn.getUpdatedTime());

			// 如果是信息节点，则更新节点下的信息
			if (nodeOwn.getHeight() == 4) {
				updateNodeInfos(nodeId);
			}

			// 触发pip修改成功的事件
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("node", nodeOwn);
			ExplorerListenerManager.getInstance().execute(
					new ExplorerEvent("", 12,
							params));

			return true;
		} catch (Exception ex) {
			log.error(ex);
		}
		return false;
	}

	/**
	 * 按显示名称模糊查询信息节点，排除父节点列表中含有指定节点的节点
	 */
	public List<Percnode> queryPercnodeByNameLike(String keyword, String excludeParentNodeid) {
		// Only height-4 nodes are returned, newest update first. A blank keyword applies no name
		// filter.
		StringBuilder sql = new StringBuilder("height=4 and rootid!='3'");
		if (keyword != null && !keyword.trim().isEmpty()) {
			sql.append(" and dispname like '%");
			sql.append(DataStoreUtil.sqlEscapeLikeSelect(keyword));
			sql.append("%'");
		}
		if (excludeParentNodeid != null && !excludeParentNodeid.isEmpty()) {
			// The ids in parentidlist are bracketed, so "[id]" matches the whole id and not a
			// prefix of a longer one.
			sql.append(" and parentidlist not like '%[").append(excludeParentNodeid.replace("'", "''"))
					.append("]%'");
		}
		return queryPercnode("nodeid", sql.toString(), "updatedtime desc");
	}

}
