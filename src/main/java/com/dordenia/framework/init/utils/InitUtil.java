/*
 * Builds the node choices for the init screens from three tables of the USER SQL store:
 * pips.sensestru, pips.basetemplate and explorer.nodeconfig. Node id lists are kept as bracketed
 * strings such as "[1002][1007]", and the helpers split them into "[id]" tokens and strip the
 * brackets again for queries. getRecommendNodeParams reads the selected domains from InitCache and
 * refills the static disableSecondLevelNodeIdList, which getChildNodeParamList consults
 * afterwards, so the results of the latter depend on the latest call to the former. Public methods
 * log any exception and return an empty collection or null.
 */
package com.dordenia.framework.init.utils;

import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.init.model.InitCache;
import com.dordenia.framework.init.view.widget.model.PercNodeParam;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class InitUtil {

	private static Logger logger = OriLog.getLogger(InitUtil.class);
	private static SQLStorageService sqlService = SQLStorageFactory.getService(DataBaseType.USER);
	/**
	 * Sets the display order for enabled nodes: sortNodeList keeps only these tokens, so an
	 * enabled id that is absent here is dropped from the sorted result.
	 */
	private static String sortStr = "[1002][1007][1004][1005][1000][1001][1003][1012][1006][1008][1013]";
	/**
	 * Loaded lazily by getRequiredNodeIdList and reused for the rest of the process once it holds
	 * any id.
	 */
	private static List<String> requiredNodeIdList = new ArrayList<>();
	/**
	 * Holds bracket-free ids and is refilled by each getRecommendNodeParams call that gets past
	 * its first query.
	 */
	private static List<String> disableSecondLevelNodeIdList = new ArrayList<>();

	/**
	 * Example: a childrenidlist of "[1002][1007]" becomes "'1002','1007'," and then
	 * "'1002','1007'" for the IN clause. An empty child list makes substring(0, -1) throw, so the
	 * caught exception leaves an empty list.
	 */
	public static List<PercNodeParam> getChildNodeParamList(String nodeId) {

		List<PercNodeParam> list = new ArrayList<>();

		try {
			String childrenIdStr = getChildNodeIdsStr(nodeId);
			childrenIdStr = childrenIdStr.replace("[", "'").replace("]", "',");
			childrenIdStr = childrenIdStr.substring(0, childrenIdStr.lastIndexOf(","));
			JSONObject queryRet = sqlService.query("pips.sensestru", "nodeid,nodename",
					"nodeid in(" + childrenIdStr + ")", "");
			if (queryRet.getInt("returncode") == 1) {
				JSONArray array = queryRet.optJSONArray("result");
				if (array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject nodeObj = array.optJSONObject(i);
						String childNodeId = nodeObj.optString("nodeid");
						// Skips children that the last getRecommendNodeParams marked as disabled
						// second-level nodes.
						if(disableSecondLevelNodeIdList.contains(childNodeId))continue;
						PercNodeParam param = new PercNodeParam();
						param.setNodeId(childNodeId);
						List<String> reqidList = getRequiredNodeIdList();
						param.setRequired(reqidList.contains(param.getNodeId()));
						param.setNodeName(nodeObj.optString("nodename"));
						list.add(param);
					}
				}
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}

		return list;

	}

	/**
	 * Takes the root row of explorer.nodeconfig (nodeid '1') as the enabled set and the ids from
	 * getFirstLevelNodeIdsStrForLifeDomain as the disabled set. It then removes enabled tokens
	 * from the disabled set, adds the disabled lists of templates named by the enabled tokens, and
	 * returns both lists as PercNodeParam objects, with the enabled list in sortStr order.
	 */
	public static JSONObject getRequiredNodeParams() {

		JSONObject retObj = new JSONObject();

		try {
			JSONObject queryRet = sqlService.query("explorer.nodeconfig", "enablechildrenidlist", "nodeid='1'", "");

			if (queryRet.getInt("returncode") != 1) {
				return null;
			}

			JSONArray array = queryRet.optJSONArray("result");
			// With no result row, optJSONObject(0) is null, and the exception it causes is caught,
			// so the method returns null.
			String mandatoryNodeStr = array.optJSONObject(0).optString("enablechildrenidlist");
			String firstLevelNodeIdsStr = getFirstLevelNodeIdsStrForLifeDomain();

			List<String> enableNodeList = changeNodeStrToList(mandatoryNodeStr);
			List<String> disableNodeList = changeNodeStrToList(firstLevelNodeIdsStr);
			hanldeNodeList(enableNodeList, disableNodeList);

			// The tokens keep their brackets here, so the template names matched are the "[id]"
			// forms.
			String sqlCondition = enableNodeList.stream().collect(Collectors.joining("','"));
			sqlCondition = "'" + sqlCondition + "'";
			JSONObject querySecondRet = sqlService.query("pips.basetemplate",
					"templatename,enablenodelist,disablenodelist", "templatename in (" + sqlCondition + ")", "");

			if (querySecondRet.getInt("returncode") == 1) {
				JSONArray secondArray = querySecondRet.optJSONArray("result");
				for (int i = 0; i < secondArray.length(); i++) {
					JSONObject tplObj = secondArray.optJSONObject(i);
					String disableSecondNodes = tplObj.optString("disablenodelist");
					List<String> disableSecondNodeList = changeNodeStrToList(disableSecondNodes);
					disableSecondNodeList.forEach(disableSecondNodeId -> {
						disableNodeList.add(disableSecondNodeId);
					});
				}
			}

			// Conversion runs on the unsorted list, because sortNodeList overwrites the list
			// contents next; the map below restores the sorted order.
			List<PercNodeParam> enableNodeParamList = convertToPercNodeParams(enableNodeList, true);
			List<PercNodeParam> disableNodeParamList = convertToPercNodeParams(disableNodeList, false);

			sortNodeList(enableNodeList);

			Map<String, PercNodeParam> nodeParamMap = new HashMap<>();
			enableNodeParamList.forEach(nodeParam -> {
				// The key gets its brackets back so it matches the "[id]" tokens left in
				// enableNodeList by sortNodeList.
				nodeParamMap.put("[" + nodeParam.getNodeId() + "]", nodeParam);
			});

			List<PercNodeParam> sortedEnableNodeParamList = new ArrayList<>();
			enableNodeList.forEach(enableNode -> {
				sortedEnableNodeParamList.add(nodeParamMap.get(enableNode));
			});

			retObj.put("enablenodelist", sortedEnableNodeParamList);
			retObj.put("disablenodelist", disableNodeParamList);

			return retObj;

		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}

		return null;

	}

	/**
	 * Selected domains are a comma-separated string, e.g. "a,b" becomes "'a','b'". A null value
	 * makes split throw, and the caught exception yields null.
	 */
	public static JSONObject getRecommendNodeParams() {

		JSONObject retObj = new JSONObject();

		String selectedDomains = InitCache.getSelectedDomains();

		try {
			String[] domainArray = selectedDomains.split(",");
			String sqlCondition = "";
			for (int i = 0; i < domainArray.length; i++) {
				sqlCondition += "'" + escapeSql(domainArray[i]) + "'";
				if (i != domainArray.length - 1) {
					sqlCondition += ",";
				}
			}
			JSONObject queryRet = sqlService.query("pips.basetemplate",
					"templatename,enablenodelist,disablenodelist", "templatename in (" + sqlCondition + ")", "");

			if (queryRet.getInt("returncode") != 1) {
				return null;
			}

			JSONArray array = queryRet.optJSONArray("result");

			List<String> totalEnableNodeList = new ArrayList<>();
			List<String> totalDisableNodeList = new ArrayList<>();

			for (int i = 0; i < array.length(); i++) {
				JSONObject tplObj = array.optJSONObject(i);
				String enableNodes = tplObj.optString("enablenodelist");
				List<String> enableNodeList = changeNodeStrToList(enableNodes);
				// Merging keeps the first-seen order and skips tokens already collected from
				// earlier templates.
				mergeNodeList(totalEnableNodeList, enableNodeList);
				String disableNodes = tplObj.optString("disablenodelist");
				List<String> disableNodeList = changeNodeStrToList(disableNodes);
				mergeNodeList(totalDisableNodeList, disableNodeList);
			}

			hanldeNodeList(totalEnableNodeList, totalDisableNodeList);
			
			// Cleared only after the first query succeeds, so an early return leaves the previous
			// ids in place.
			disableSecondLevelNodeIdList.clear();
			sqlCondition = totalEnableNodeList.stream().collect(Collectors.joining("','"));
			sqlCondition = "'" + sqlCondition + "'";
			JSONObject querySecondRet = sqlService.query("pips.basetemplate",
					"templatename,enablenodelist,disablenodelist", "templatename in (" + sqlCondition + ")", "");

			if (querySecondRet.getInt("returncode") == 1) {
				JSONArray secondArray = querySecondRet.optJSONArray("result");
				for (int i = 0; i < secondArray.length(); i++) {
					JSONObject tplObj = secondArray.optJSONObject(i);
					String disableSecondNodes = tplObj.optString("disablenodelist");
					List<String> disableSecondNodeList = changeNodeStrToList(disableSecondNodes);
					disableSecondNodeList.forEach(disableSecondNodeId -> {
						totalDisableNodeList.add(disableSecondNodeId);
						// Brackets are stripped so the entries compare equal to the nodeid values
						// read in getChildNodeParamList.
						disableSecondLevelNodeIdList.add(disableSecondNodeId.replace("[", "").replace("]", ""));
					});
				}
			}

			List<PercNodeParam> enableNodeParamList = convertToPercNodeParams(totalEnableNodeList, true);
			List<PercNodeParam> disableNodeParamList = convertToPercNodeParams(totalDisableNodeList, false);

			// Any enabled token absent from sortStr is lost at this step and so missing from the
			// returned enabled list.
			sortNodeList(totalEnableNodeList);

			Map<String, PercNodeParam> nodeParamMap = new HashMap<>();
			enableNodeParamList.forEach(nodeParam -> {
				nodeParamMap.put("[" + nodeParam.getNodeId() + "]", nodeParam);
			});

			List<PercNodeParam> sortedEnableNodeParamList = new ArrayList<>();
			totalEnableNodeList.forEach(enableNode -> {
				sortedEnableNodeParamList.add(nodeParamMap.get(enableNode));
			});

			retObj.put("enablenodelist", sortedEnableNodeParamList);
			retObj.put("disablenodelist", disableNodeParamList);

			return retObj;

		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}

		return null;

	}

	/**
	 * Maps each matching nodeid to its child ids. Example: "[2001][2002]" becomes "2001]2002]",
	 * and split("]") gives ["2001","2002"], since String.split drops the trailing empty string. On
	 * failure the map is returned empty or partly filled.
	 */
	public static Map<String, List<String>> getNodeIdMapForInfoCat() {

		Map<String, List<String>> nodeMap = new HashMap<>();

		try {
			JSONObject queryRet = sqlService.query("pips.sensestru", "nodeid,childrenidlist",
					"height=2 and nodeid like '2%'", "");
			if (queryRet.getInt("returncode") == 1) {

				JSONArray array = queryRet.optJSONArray("result");
				if (array.length() > 0) {

					for (int i = 0; i < array.length(); i++) {
						JSONObject nodeObj = array.optJSONObject(i);
						String nodeId = nodeObj.getString("nodeid");
						String childrenNodeIds = nodeObj.getString("childrenidlist");
						childrenNodeIds = childrenNodeIds.replace("[", "");
						nodeMap.put(nodeId, new ArrayList<String>(Arrays.asList(childrenNodeIds.split("]"))));

					}

				}

			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}

		return nodeMap;

	}

	/**
	 * Gathers the child ids of all the given parents into one flat list, parsed the same way as in
	 * getNodeIdMapForInfoCat. An empty parent list produces the condition in(''), which matches no
	 * row.
	 */
	public static List<String> getChildNodeIdList(List<String> parentNodeIdList) {

		List<String> retList = new ArrayList<>();

		try {
			String sqlCondition = parentNodeIdList.stream().map(InitUtil::escapeSql).collect(Collectors.joining("','"));
			sqlCondition = "'" + sqlCondition + "'";
			JSONObject queryRet = sqlService.query("pips.sensestru", "nodeid,childrenidlist",
					"height=2 and nodeid in(" + sqlCondition + ")", "");
			if (queryRet.getInt("returncode") == 1) {

				JSONArray array = queryRet.optJSONArray("result");
				if (array.length() > 0) {

					for (int i = 0; i < array.length(); i++) {
						JSONObject nodeObj = array.optJSONObject(i);
						nodeObj.getString("nodeid");
						String childrenNodeIds = nodeObj.getString("childrenidlist");
						childrenNodeIds = childrenNodeIds.replace("[", "");
						retList.addAll(new ArrayList<String>(Arrays.asList(childrenNodeIds.split("]"))));
					}

				}

			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}

		return retList;

	}

	/**
	 * Example: "[1][2]" becomes "[1],[2]," then "[1],[2]", giving ["[1]","[2]"]. An empty string
	 * makes substring(0, -1) throw. The result is a mutable ArrayList because callers add to it
	 * and remove from it.
	 */
	private static List<String> changeNodeStrToList(String nodeStr) {

		String tempNodeStr = nodeStr.replace("]", "],");
		tempNodeStr = tempNodeStr.substring(0, tempNodeStr.lastIndexOf(","));
		return new ArrayList<String>(Arrays.asList(tempNodeStr.split(",")));

	}

	/**
	 * Appends each token not already present, keeping order; cost grows with the product of the
	 * two sizes.
	 */
	private static void mergeNodeList(List<String> totalNodeList, List<String> nodeList) {

		nodeList.forEach(node -> {
			if (!totalNodeList.contains(node)) {
				totalNodeList.add(node);
			}
		});

	}

	/**
	 * List.remove(Object) drops only the first equal token, so a token repeated in the disabled
	 * list keeps its other copies.
	 */
	private static void hanldeNodeList(List<String> totalEnableNodeList, List<String> totalDisableNodeList) {

		totalEnableNodeList.forEach(enableNode -> {
			if (totalDisableNodeList.contains(enableNode)) {
				totalDisableNodeList.remove(enableNode);
			}
		});

	}

	/**
	 * Walks sortStr's tokens and removes those not in nodeList; the i-- re-reads the index after
	 * the shift. Example: ["[1005]","[1002]","[9999]"] becomes ["[1002]","[1005]"].
	 */
	private static void sortNodeList(List<String> nodeList) {

		List<String> sortedNodeList = changeNodeStrToList(sortStr);
		for (int i = 0; i < sortedNodeList.size(); i++) {
			String sortedNode = sortedNodeList.get(i);
			if (!nodeList.contains(sortedNode)) {
				sortedNodeList.remove(sortedNode);
				i--;
			}
		}
		nodeList.clear();
		nodeList.addAll(sortedNodeList);

	}

	/**
	 * Strips the brackets and builds an IN list such as "'1002','1007'". An empty nodeList makes
	 * substring(0, -1) throw, and that exception reaches the caller. Rows come back in database
	 * order, not in list order.
	 */
	private static List<PercNodeParam> convertToPercNodeParams(List<String> nodeList, boolean enabled)
			throws Exception {

		List<PercNodeParam> list = new ArrayList<>();
		String tempNodes = "";

		for (String node : nodeList) {
			node = node.replace("[", "").replace("]", "");
			tempNodes += "'" + node + "',";
		}

		tempNodes = tempNodes.substring(0, tempNodes.lastIndexOf(","));

		JSONObject queryRet = sqlService.query("pips.sensestru", "nodeid,nodename", "nodeid in(" + tempNodes + ")",
				"");

		if (queryRet.getInt("returncode") == 1) {

			JSONArray array = queryRet.optJSONArray("result");
			if (array.length() > 0) {

				for (int i = 0; i < array.length(); i++) {
					PercNodeParam param = new PercNodeParam();
					param.setNodeId(array.optJSONObject(i).optString("nodeid"));
					List<String> reqidList = getRequiredNodeIdList();
					param.setRequired(reqidList.contains(param.getNodeId()));
					param.setNodeName(array.optJSONObject(i).optString("nodename"));
					param.setEnabled(enabled);
					list.add(param);
				}

			}

		}

		return list;

	}

	/**
	 * Rebuilds the bracketed string form so changeNodeStrToList can parse it. An empty result
	 * makes that parse throw in getRequiredNodeParams.
	 */
	private static String getFirstLevelNodeIdsStrForLifeDomain() {

		String retStr = "";
		try {
			JSONObject queryRet = sqlService.query("pips.sensestru", "nodeid", "height=2 and nodeid like '1%'", "");
			if (queryRet.getInt("returncode") == 1) {
				JSONArray array = queryRet.optJSONArray("result");
				for (int i = 0; i < array.length(); i++) {
					JSONObject nodeObj = array.optJSONObject(i);
					retStr += "[" + nodeObj.optString("nodeid") + "]";
				}
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}

		return retStr;

	}

	/**
	 * The query runs again on every call while the list is empty, including when it found no ids.
	 * A failure clears any partial ids so the next call retries from scratch.
	 */
	private static List<String> getRequiredNodeIdList() {

		if (requiredNodeIdList.isEmpty()) {

			try {
				JSONObject queryRet = sqlService.query("explorer.nodeconfig", "enablechildrenidlist",
						"nodeid like '1%'", "");
				if (queryRet.getInt("returncode") == 1) {

					JSONArray array = queryRet.optJSONArray("result");
					for (int i = 0; i < array.length(); i++) {
						String requiredNodeStr = array.optJSONObject(i).optString("enablechildrenidlist");
						// An empty string would make changeNodeStrToList throw, so such rows are
						// skipped.
						if (requiredNodeStr.isEmpty()) continue;
						List<String> requiredNodeList = changeNodeStrToList(requiredNodeStr);
						requiredNodeList.forEach(node -> {
							String handledNode = node.replace("[", "").replace("]", "");
							requiredNodeIdList.add(handledNode);
						});
					}

				}
			} catch (Exception ex) {
				requiredNodeIdList.clear();
				logger.error(OriLog.logStack(ex));
			}

		}

		return requiredNodeIdList;

	}

	/**
	 * Uses only the first result row. With no row, the caught exception leaves "".
	 */
	private static String getChildNodeIdsStr(String nodeId) {

		String retStr = "";

		try {
			JSONObject queryRet = sqlService.query("pips.sensestru", "childrenidlist", "nodeid='" + escapeSql(nodeId) + "'", "");
			if (queryRet.getInt("returncode") == 1) {

				JSONArray array = queryRet.optJSONArray("result");
				retStr = array.optJSONObject(0).optString("childrenidlist");

			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}

		return retStr;

	}

	// Doubles single quotes so a value can sit safely inside a quoted SQL literal
	private static String escapeSql(String value) {

		// Example: a'b becomes a''b; null passes through unchanged.
		return value == null ? null : value.replace("'", "''");

	}

}
