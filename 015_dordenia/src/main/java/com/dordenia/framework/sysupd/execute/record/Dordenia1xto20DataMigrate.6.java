package com.dordenia.framework.sysupd.execute.record;

import com.dordenia.framework.sysupd.execute.util.Dordenia1xto20DataMigrateUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.log4j.Logger;

/**
 * Copies explorer records from the old database (oldDbService) into the new one (newSQLService)
 * and extends template node lists. Each public method returns false on the first failure.
 */
public class Dordenia1xto20DataMigrate {
	
	private static final Logger logger = OriLog.getLogger(Dordenia1xto20DataMigrate.class);

	private MigrateOldService oldDbService = new MigrateOldService();
	private MigrateSQLService newSQLService = new MigrateSQLService();
	/**
	 * 为模板的nodeidlist补充其节点下用户自定义的子节点
	 * @return 查询模板失败时返回false
	 */
	public boolean templatedef() {
		
		// Only templates with an id above 19999 are handled. A failed query aborts before any
		// template is changed.
		JSONObject ret = newSQLService.query("user.templatedef", "*", "templateid>19999", "");
		if (ret.optInt("returncode") != 1) {
			logger.error("templatedef new error: " + ret.toString());
			return false;
		}
		JSONArray array = ret.optJSONArray("result");
		for (int i = 0; i < array.length(); i++ ) {
			JSONObject json = array.optJSONObject(i);
			String nodeidlist = json.optString("nodeidlist");
			String templateid = json.optString("templateid");
			checkNodeidlist(nodeidlist, templateid);
			String detailMsg = String.format("\u4fe1\u606f\u7247\u6bb5\u6a21\u677f\u4fee\u6539  %d/%d", i + 1, array.length());
			notifyMessage(detailMsg);
		}
		return true;
	}
	
	/**
	 * Appends to the template's nodeidlist the user-defined height-4 children of each listed node
	 * that are not already in it, and writes the result back only when something was added.
	 */
	private void checkNodeidlist(String nodeidlist, String templateid) {
		List<String> list = getNodeidlist(nodeidlist);
		if (list == null || list.isEmpty()) {
			return;
		}
		
		String addnodeid=nodeidlist;
		for (int i = 0; i < list.size(); i ++) {
			
			String nodeidwithsep = list.get(i);
			List<String> nodeidlistChildren= getChildernNodeids(nodeidwithsep);
			if(nodeidlistChildren==null||nodeidlistChildren.isEmpty()){
				continue;
			}
			attachloop:for(int j=0;j<nodeidlistChildren.size();j++){
			
				// The check is against the list as stored, not against addnodeid, so only children
				// already saved on the template are skipped.
				if (nodeidlist.contains(nodeidlistChildren.get(j))){
					continue attachloop;
				}
				
				// Example: "[20001][20002]" plus child "[30005]" gives "[20001][20002][30005]".
				addnodeid=addnodeid.concat(nodeidlistChildren.get(j));
				
			}
		}
		
		// Nothing was appended, so no update statement is issued.
		if(addnodeid.equals(nodeidlist))
			return;
		
		// The boolean result is not used here; a failed update is only logged, and templatedef
		// still counts this template and returns true.
		concatNodeidlist(addnodeid,templateid);
			
		
	}
	
	/**
	 * Replaces the template's whole nodeidlist with the given string.
	 */
	private boolean concatNodeidlist(String nodeid,String templateid){
		StringBuilder sql = new StringBuilder();
		sql.append("update templatedef set nodeidlist='");
		sql.append(nodeid);
		sql.append("' where templateid='");
		sql.append(templateid);
		sql.append("';");
		JSONObject ret = newSQLService.executeSQL(sql.toString());
		if (ret.optInt("returncode") != 1) {
			logger.error("templatedef add new error: " + ret.toString());
			return false;
		}
		
		logger.info("templatedef update success,templateid="+templateid);
		return true;
	}
	
	/**
	 * Returns null when the query fails or finds no rows. Otherwise returns only the user-defined
	 * children (isuserdefined non-zero), which may be an empty list.
	 */
	private List<String> getChildernNodeids(String nodeid){
	
		// nodeid arrives already bracketed, e.g. "[20031]", so the like pattern matches that token
		// inside parentidlist. height=4 limits the result to that one depth.
		JSONObject query = newSQLService.query("user.sensestru", "*", "parentidlist like '%" + nodeid +"%' and height=4", "");
		if (query.optInt("returncode") != 1) {
			return null;
		}
		JSONArray array = query.optJSONArray("result");
		if (array == null || array.length() < 1) {
			return null;
		}
		List<String> ret = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++ ) {
			JSONObject json = array.optJSONObject(i);
			int isuserdefined = json.optInt("isuserdefined");
			if (isuserdefined != 0) {
				String childrennodeid = json.optString("nodeid");
				// Children are wrapped in brackets so they match the "[nnnn]" tokens of nodeidlist
				// and can be appended to it directly.
				ret.add("[" + childrennodeid + "]");
			}
		}
		return ret;
		
	}
	
	/**
	 * Never returns null; null or empty input gives an empty list.
	 */
	private List<String> getNodeidlist(String nodeidlist) {
		List<String> ret = new ArrayList<String>();
		if (nodeidlist == null || nodeidlist.isEmpty()) {
			return ret;
		}
		// Only bracketed ids of four or more digits are collected, brackets included, so
		// "[12][20031]" yields just "[20031]". Shorter ids are never checked for children.
		Pattern pattern = Pattern.compile("\\[\\d{4,}\\]");
		Matcher matcher = pattern.matcher(nodeidlist);
		
		while (matcher.find()) {
			 String group = matcher.group();
			 ret.add(group);
		 }

		return ret;
	}
	
	/**
	 * 顶点更新记录转换：dordenia_explorer.node_updatedtime-->explorer_nodeUpdatedtime
	 * @return 转换成功返回true
	 */
	public boolean explorer_nodeUpdatedtime() {
		boolean exeRet = true;
		try {
			String sql = "select * from dordenia_explorer.node_updatedtime";
			JSONObject ret = oldDbService.execute(sql);
			JSONArray resultArray = null;
			List<JSONObject> oldRecords = null;
			if (ret.optInt("returncode") != 1) {
				exeRet = false;
				logger.error("explorer_nodeUpdatedtime old error: " + ret.toString());
				return exeRet;
			}
			// Rows from the old service are nested one level deeper (result[0].result) than rows
			// from newSQLService.
			resultArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");
			if (resultArray.length() == 0) {
				return exeRet;
			}
			oldRecords = resultArray.getList();
			List<JSONObject> newRecords = new ArrayList<JSONObject>();
			List<JSONObject> nodelist = null;
			sql = "select * from sensestru where isdisabled=0";
			//执行sql查询
			ret = newSQLService.executeSQL(sql);
			if (ret.optInt("returncode") != 1) {
				exeRet = false;
				logger.error("explorer_nodeUpdatedtime sensestru new error: " + ret.toString());
				return exeRet;
			}
			resultArray = ret.getJSONArray("result");
			if (resultArray.length() == 0) {
				exeRet = false;
				logger.error("explorer_nodeUpdatedtime sensestru new error: resultArray is null");
				return exeRet;
			}
			nodelist = resultArray.getList();
			
			JSONObject newRecord = null;
			Iterator<JSONObject> it = oldRecords.iterator();
			while (it.hasNext()) {
				JSONObject oldrecord = it.next();
				// Three fixed root paths map straight to node ids 1, 2 and 3 without looking at
				// sensestru.
				if (oldrecord.get("path").toString().equals("\u751f\u6d3b\u5185\u5bb9")) {
					newRecord = new JSONObject();
					newRecord.put("id", oldrecord.get("id"));
					newRecord.put("nodeid", "1");
					newRecord.put("updatedtime", Utils.getSDF().format((Date)oldrecord.get("updatedtime")));
					newRecords.add(newRecord);
					continue;
				}
				if (oldrecord.get("path").toString().equals("\u4fe1\u606f\u7c7b\u522b")) {
					newRecord = new JSONObject();
					newRecord.put("id", oldrecord.get("id"));
					newRecord.put("nodeid", "2");
					newRecord.put("updatedtime", Utils.getSDF().format((Date)oldrecord.get("updatedtime")));
					newRecords.add(newRecord);
					continue;
				}
				if (oldrecord.get("path").toString().equals("\u8bed\u4e49\u6982\u5ff5")) {
					newRecord = new JSONObject();
					newRecord.put("id", oldrecord.get("id"));
					newRecord.put("nodeid", "3");
					newRecord.put("updatedtime", Utils.getSDF().format((Date)oldrecord.get("updatedtime")));
					newRecords.add(newRecord);
					continue;
				}
			}
			
			List<JSONObject> levelonenode = new ArrayList<JSONObject>(); 
			//查找一级名称
			Iterator<JSONObject> it1 = nodelist.iterator();
			while (it1.hasNext()) {
				JSONObject node = it1.next();
				if (node.get("height").toString().equals("2")) {
					if (node.get("rootid").toString().equals("1")) {
						// fullname is written into the node objects held in nodelist. The
						// level-two lookup below reads it back to build child names.
						node.put("fullname", "\u751f\u6d3b\u5185\u5bb9-" + node.getString("nodename"));
					}else if (node.get("rootid").toString().equals("2")) {
						node.put("fullname", "\u4fe1\u606f\u7c7b\u522b-" + node.getString("nodename"));
					}else if (node.get("rootid").toString().equals("3")) {
						node.put("fullname", "\u8bed\u4e49\u6982\u5ff5-" + node.getString("nodename"));
					}
					levelonenode.add(node);
				}	
			}
			
			//获取一级记录
			Iterator<JSONObject> it2 = oldRecords.iterator();
			while (it2.hasNext()) {
				JSONObject oldrecord = it2.next();
				String path = oldrecord.getString("path");
				// Only old records whose path is at level 2 are matched against level-one nodes.
				// Matching is by exact full-name equality.
				if (Dordenia1xto20DataMigrateUtil.getFullNameLevel(path) != 2) {
					continue;
				}
				Iterator<JSONObject> it11 = levelonenode.iterator();
				while (it11.hasNext()) {
					JSONObject node = it11.next();
					//判断fullname
					if (path.equals(node.getString("fullname"))) {
						// Every node with an equal fullname yields a record, so one old record can
						// produce several new ones.
						newRecord = new JSONObject();
						newRecord.put("id", oldrecord.get("id"));
						newRecord.put("nodeid", node.get("nodeid"));
						newRecord.put("updatedtime", Utils.getSDF().format((Date)oldrecord.get("updatedtime")));
						newRecords.add(newRecord);
					}
				}
			}
			
			//查找二级目录
			List<JSONObject> leveltwonode = new ArrayList<JSONObject>(); 
			Iterator<JSONObject> it3 = levelonenode.iterator();
			while (it3.hasNext()) {
				JSONObject node1 = it3.next();
				// Children of rootid 2 are not expanded, so old level-3 paths under that root
				// produce no new record.
				if (node1.getString("rootid").toString().equals("2")) {
					continue;
				}
				String pathname = node1.getString("fullname");
				String nodeid = node1.getString("nodeid");
				Iterator<JSONObject> it11 = nodelist.iterator();
				while (it11.hasNext()) {
					JSONObject node2 = it11.next();
					if (node2.get("height").toString().equals("3")) {
						if (node2.getString("parentidlist").contains("[" + nodeid + "]")) {
							// Example: parent fullname "R-A" and nodename "B" give "R-A-B", which
							// must equal the old record's path exactly.
							node2.put("fullname", pathname  + "-" + node2.getString("nodename"));
							leveltwonode.add(node2);
						}
					}
				}
			}
			
			//获取二级记录
			Iterator<JSONObject> it4 = oldRecords.iterator();
			while (it4.hasNext()) {
				JSONObject oldrecord = it4.next();
				String path = oldrecord.getString("path");
				if (Dordenia1xto20DataMigrateUtil.getFullNameLevel(path) != 3) {
					continue;
				}
				Iterator<JSONObject> it11 = leveltwonode.iterator();
				while (it11.hasNext()) {
					JSONObject node = it11.next();
					if (path.equals(node.getString("fullname"))) {
						newRecord = new JSONObject();
						newRecord.put("id", oldrecord.get("id"));
						newRecord.put("nodeid", node.get("nodeid"));
						newRecord.put("updatedtime", Utils.getSDF().format((Date)oldrecord.get("updatedtime")));
						newRecords.add(newRecord);
					}
				}
			}
			
			JSONObject insertRet = null;
			String detailMsg = "";
			for (int i = 0; i < newRecords.size(); i++) {
				JSONObject record = newRecords.get(i);
				// Upsert by nodeid: an existing row gets its updatedtime overwritten, otherwise
				// the record is inserted.
				String cond = "nodeid = '" + record.getString("nodeid") + "'";
				JSONObject queryRet = newSQLService.query("user.explorer_nodeUpdatedtime", "*", cond, "");
				JSONArray array = null;
				if (queryRet.optInt("returncode") == 1 && (array = queryRet.optJSONArray("result")) != null && array.length() > 0) {
					
					String updateSql = "update explorer_nodeUpdatedtime set updatedtime = '" + record.getString("updatedtime") + "' where nodeid = '" + record.getString("nodeid") + "'";
					JSONObject updateRet = newSQLService.executeSQL(updateSql);
					if (updateRet.optInt("returncode") != 1) {
						exeRet = false;
						logger.error("explorer_nodeUpdatedtime new error: " + updateRet.toString());
						// Returning on the first failed write leaves rows already written in
						// place.
						return exeRet;
					}
					detailMsg = String.format("\u9876\u70b9\u66f4\u65b0\u8bb0\u5f55  %d/%d", i + 1, newRecords.size());
					notifyMessage(detailMsg);
					logger.info("explorer_nodeUpdatedtime update: " + record.optString("nodeid"));
				} else {
					insertRet = newSQLService.insert("user.explorer_nodeUpdatedtime", record);
					if (insertRet.optInt("returncode") != 1) {
						exeRet = false;
						logger.error("explorer_nodeUpdatedtime new error: " + insertRet.toString());
						return exeRet;
					}
					detailMsg = String.format("\u9876\u70b9\u66f4\u65b0\u8bb0\u5f55  %d/%d", i + 1, newRecords.size());
					notifyMessage(detailMsg);
					logger.info("explorer_nodeUpdatedtime new ret: " + record.optString("nodeid"));
				}
			}
		} catch (Exception ex) {
			exeRet = false;
			logger.error(OriLog.logStack(ex));
		}
		return exeRet;
	}
	
	/**
	 * 顶点使用记录转换：dordenia_explorer.node_usage-->explorer_nodeUsage
	 * @return 转换成功返回true
	 */
	public boolean explorer_nodeUsage() {
		boolean exeRet = true;
		try {
			String sql = "select * from dordenia_explorer.node_usage";
			JSONObject ret = oldDbService.execute(sql);
			JSONArray resultArray = null;
			List<JSONObject> oldRecords = null;
			if (ret.optInt("returncode") != 1) {
				exeRet = false;
				logger.error("explorer_nodeUsage old error: " + ret.toString());
				return exeRet;
			}
			resultArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");
			if (resultArray.length() == 0) {
				return exeRet;
			}
			oldRecords = resultArray.getList();
			List<JSONObject> newRecords = new ArrayList<JSONObject>();
			List<JSONObject> nodelist = null;
			// Only rootid 1 nodes are loaded, so usage records are migrated only for paths under
			// that root.
			sql = "select * from sensestru where isdisabled=0 and rootid=1";
			//执行sql查询
			ret = newSQLService.executeSQL(sql);
			if (ret.optInt("returncode") != 1) {
				exeRet = false;
				logger.error("explorer_nodeUsage sensestru new error: " + ret.toString());
				return exeRet;
			}
			resultArray = ret.getJSONArray("result");
			if (resultArray.length() == 0) {
				exeRet = false;
				logger.error("explorer_nodeUsage sensestru new error: resultArray is null");
				return exeRet;
			}
			nodelist = resultArray.getList();
			
			List<JSONObject> levelonenode = new ArrayList<JSONObject>(); 
			//查找一级名称
			Iterator<JSONObject> it = nodelist.iterator();
			while (it.hasNext()) {
				JSONObject node = it.next();
				if (node.get("height").toString().equals("2")) {
					if (node.get("rootid").toString().equals("1")) {
						node.put("fullname", "\u751f\u6d3b\u5185\u5bb9-" + node.getString("nodename"));
						levelonenode.add(node);
					}
				}	
			}
			
			List<JSONObject> leveltwonode = new ArrayList<JSONObject>(); 
			Iterator<JSONObject> it1 = levelonenode.iterator();
			while (it1.hasNext()) {
				JSONObject node1 = it1.next();
				String pathname = node1.getString("fullname");
				String nodeid = node1.getString("nodeid");
				Iterator<JSONObject> it11 = nodelist.iterator();
				while (it11.hasNext()) {
					JSONObject node2 = it11.next();
					if (node2.get("height").toString().equals("3")) {
						if (node2.getString("parentidlist").contains("[" + nodeid + "]")) {
							node2.put("fullname", pathname  + "-" + node2.getString("nodename"));
							leveltwonode.add(node2);
						}
					}
				}
			}
			JSONObject newRecord = null;
			// Level-three nodes are height 4, reached through two rounds of parentidlist matching
			// from the height-2 nodes.
			List<JSONObject> levelthreenode = new ArrayList<JSONObject>();
			Iterator<JSONObject> it2 = leveltwonode.iterator();
			while (it2.hasNext()) {
				JSONObject node1 = it2.next();
				String pathname = node1.getString("fullname");
				String nodeid = node1.getString("nodeid");
				Iterator<JSONObject> it11 = nodelist.iterator();
				while (it11.hasNext()) {
					JSONObject node2 = it11.next();
					if (node2.get("height").toString().equals("4")) {
						if (node2.getString("parentidlist").contains("[" + nodeid + "]")) {
							node2.put("fullname", pathname  + "-" + node2.getString("nodename"));
							levelthreenode.add(node2);
						}
					}
				}
			}
			
			//获取三级记录
			Iterator<JSONObject> it3 = oldRecords.iterator();
			while (it3.hasNext()) {
				JSONObject oldrecord = it3.next();
				String path = oldrecord.getString("path");
				if (Dordenia1xto20DataMigrateUtil.getFullNameLevel(path) != 4) {
					continue;
				}
				Iterator<JSONObject> it11 = levelthreenode.iterator();
				while (it11.hasNext()) {
					JSONObject node = it11.next();
					if (path.equals(node.getString("fullname"))) {
						newRecord = new JSONObject();
						newRecord.put("id", oldrecord.get("id"));
						newRecord.put("nodeid", node.get("nodeid"));
						String pathlist = node.getString("fullpathlist");
						// fullpathlist is split on "}". The first of the first two entries that
						// starts with "[1]" becomes the path. If neither does, no path is set.
						List<String> fullpathlist = Dordenia1xto20DataMigrateUtil.parseNodePathList(pathlist, "}");
						if (fullpathlist.get(0).startsWith("[1]")) {
							newRecord.put("path", fullpathlist.get(0));
						} else if (fullpathlist.get(1).startsWith("[1]")) {
							newRecord.put("path", fullpathlist.get(1));
						}
						newRecord.put("fullname", path);
						newRecord.put("usagecount", oldrecord.get("usagecount"));
						newRecord.put("firstusetime", Utils.getSDF().format((Date)oldrecord.get("firstusetime")));
						newRecord.put("lastusetime", Utils.getSDF().format((Date)oldrecord.get("lastusetime")));
						// Every migrated usage record gets pathtype "[1]", matching the rootid 1
						// filter above.
						newRecord.put("pathtype", "[1]");
						newRecords.add(newRecord);
					}
				}
			}
			
			JSONObject insertRet = null;
			String detailMsg = "";
			for (int i = 0; i < newRecords.size(); i++) {
				JSONObject record = newRecords.get(i);
				// Records are inserted without first looking up an existing row, unlike
				// explorer_nodeUpdatedtime.
				insertRet = newSQLService.insert("user.explorer_nodeUsage", record);
				if (insertRet.optInt("returncode") != 1) {
					exeRet = false;
					logger.error("explorer_nodeUsage new error: " + insertRet.toString());
					return exeRet;
				}
				detailMsg = String.format("\u9876\u70b9\u4f7f\u7528\u8bb0\u5f55  %d/%d", i + 1, newRecords.size());
				notifyMessage(detailMsg);
				logger.info("explorer_nodeUsage new ret: " + record.optString("id"));
			}
		} catch (Exception ex) {
			exeRet = false;
			logger.error(OriLog.logStack(ex));
		}
		return exeRet;
	}
}
