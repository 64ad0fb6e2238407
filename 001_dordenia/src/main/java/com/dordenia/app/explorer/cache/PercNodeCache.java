/*
 * Builds and holds an in-memory tree of nodes read from the sensestru table, under a synthetic
 * "root" node with three top branches whose ids are "1", "2" and "3", and keeps a per-node iscount
 * of matching infopiece rows. loadCache reads the rows into a flat list, links parents to children
 * recursively through createNodeTree and getChildrenNodes, fills counts with initIsCount, then
 * publishes the new root. The lookup methods all walk the static rootNode. Registered as an
 * explorer listener, it nudges counts up or down on single-item events and rebuilds the whole tree
 * on the other handled event types.
 */
package com.dordenia.app.explorer.cache;

import com.dordenia.app.explorer.business.ExplorerListenerManager;
import com.dordenia.app.explorer.data.converter.JDataConverter;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.event.ExplorerEvent;
import com.dordenia.app.explorer.event.ExplorerListener;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

public class PercNodeCache implements ExplorerListener {

	protected static Logger log = OriLog.getLogger(PercNodeCache.class);

	/**
	 * Shared by every instance; null until loadCache succeeds and again after clearCache, and then
	 * every lookup except "root" throws NullPointerException, so callers must load first.
	 */
	private static Percnode rootNode;

	private static PercNodeCache cache;

	/**
	 * Each construction registers another listener, so creating instances directly instead of
	 * through getInstance makes events reach each of them.
	 */
	public PercNodeCache() {
		ExplorerListenerManager.getInstance().addExplorerListener(this);
	}

	public static PercNodeCache getInstance() {
		if (cache == null) {
			cache = new PercNodeCache();
		}
		return cache;
	}

	public void loadCache() {
		// Children are appended in the flat list's order, so this ordering decides sibling order
		// everywhere in the tree.
		String sql = "select * from sensestru order by isUserDefined";
		List<Percnode> nodelist = initNodelist(sql);
		// 1生2知3语义
		Percnode life = getPercNodeByID("1", nodelist);
		Percnode info = getPercNodeByID("2", nodelist);
		Percnode yuyi = getPercNodeByID("3", nodelist);
		// A failed query yields a null list, for which getPercNodeByID returns null, so this guard
		// also leaves the old tree in place when the read fails.
		if (life == null || info == null || yuyi == null) {
			log.error("sensestru query did not return nodes 1, 2 and 3; cache not reloaded");
			return;
		}

		createNodeTree(life, nodelist);
		createNodeTree(info, nodelist);
		createNodeTree(yuyi, nodelist);

		// The nodes are fresh objects from the query, so the published tree is untouched until
		// rootNode is reassigned below; branches must be added in order 1, 2, 3 because lookups
		// index root children by id minus one.
		Percnode rootTemp = new Percnode();
		rootTemp.setId("root");
		rootTemp.addChild(life);
		rootTemp.addChild(info);
		rootTemp.addChild(yuyi);

		// Must run after the trees are built, since it treats nodes with no children as leaves.
		initIsCount(nodelist);

		rootNode = rootTemp;
	}

	/**
	 * 重新加载语义
	 */
	public void reloadSemantic() {
		try {
			String sql = "select * from sensestru where rootid=3 order by dispNo";
			List<Percnode> nodelist = initNodelist(sql);
			// 1生2知3语义
			Percnode yuyi = getPercNodeByID("3", nodelist);
			if (yuyi == null)
				return;
			createNodeTree(yuyi, nodelist);

			initIsCount(nodelist);

			if (rootNode != null && rootNode.getChildren() != null && !rootNode.getChildren().isEmpty()) {
				if (rootNode.getChildren().size() > 2) {
					rootNode.getChildren().remove(2);
					rootNode.getChildren().add(2, yuyi);
				}
			}
		} catch (Exception e) {
			log.error(OriLog.logStack(e));
		}

	}

	/**
	 * 获取创建节点树需要的所有Percnode
	 * 
	 * @param sql
	 * @return
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private List<Percnode> initNodelist(String sql) {
		try {
			JDataConverter jDataConverter = new JDataConverter();
			JSONObject ret = SQLStorageService.getInstance().executeSQL(sql);
			if (ret.optInt("returncode") != 1) {
				return null;
			}
			JSONArray array = ret.optJSONArray("result");
			List<Percnode> curNodeList = new CopyOnWriteArrayList<Percnode>();

			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = (JSONObject) array.get(i);
				Percnode percnode = (Percnode) jDataConverter.JsonToEntity(obj, Percnode.class);
				if (percnode != null) {
					curNodeList.add(percnode);
				}

			}
			return curNodeList;
		} catch (Exception e) {
			log.error(OriLog.logStack(e));
			return null;
		}

	}

	/**
	 * 初始化iscount
	 * 
	 * @param curNodeList
	 */
	private void initIsCount(List<Percnode> curNodeList) {
		try {
			String tpid = DordeniaSystem.getInstance().getCurTimeperiodId();
			// Only pieces of the current time period with deleteFlag 0 are counted.
			String sql = "select sno,nodeidlist from infopiece where tpid=" + tpid + " and deleteFlag=0";
			JSONObject ret = SQLStorageService.getInstance().executeSQL(sql);
			if (ret.optInt("returncode") != 1) {
				return;
			}
			JSONArray array = ret.optJSONArray("result");

			int maxHeight = 0;// 树 最大高度

			for (Percnode percnode : curNodeList) {
				if (percnode.getRootId().equals("1") && percnode.getChildren().isEmpty()) {// 生
					if (percnode.getHeight() > maxHeight) {
						maxHeight = percnode.getHeight();
					}
					percnode.setIscount(calIsCount(percnode.getId(), array));
				} else if (percnode.getRootId().equals("3") && percnode.getHeight() == 3) {// 语义
					if (percnode.getHeight() > maxHeight) {
						maxHeight = percnode.getHeight();
					}
					percnode.setIscount(calIsCount(percnode.getId(), array));
					if (!percnode.getChildren().isEmpty()) {
						percnode.getChildren().get(0).setIscount(percnode.getIscount());
					}
				}
			}

			// The loop stops above zero, so height 0 is never summed; the synthetic root is not in
			// the list anyway.
			for (int i = maxHeight - 1; i > 0; i--) {
				calIsCountByChildren(i, curNodeList);
			}

		} catch (Exception e) {
			log.error(OriLog.logStack(e));
		}

	}

	/**
	 * 初始化时间
	 * 
	 * @param nodelist
	 */
	private void initUpdateTime(List<Percnode> nodelist) {
		try {
			String sql = "select * from explorer_nodeUpdatedtime";
			JSONObject ret = SQLStorageService.getInstance().executeSQL(sql);
			if (ret.optInt("returncode") != 1) {
				return;
			}
			JSONArray resultarray = ret.optJSONArray("result");
			JSONObject jsonobj;
			String nodeid = "";
			Percnode node = null;
			String updatetime = "";
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
			Date date = null;
			for (int i = 0; i < resultarray.length(); i++) {
				try {
					jsonobj = resultarray.getJSONObject(i);
					nodeid = jsonobj.getString("nodeid");
					node = getPercNodeByID(nodeid, nodelist);
					if (node != null) {
						updatetime = jsonobj.getString("updatedtime");
						date = sdf.parse(updatetime);
						node.setUpdatetime(date);
					}
				} catch (Exception ex) {
					log.error(OriLog.logStack(ex));
				}
			}
		} catch (Exception e) {
			log.error(OriLog.logStack(e));
		}

	}

	/**
	 * 当前节点的iscount是所有子节点的iscount之和
	 * 
	 * @param height
	 * @param curNodeList
	 */
	private void calIsCountByChildren(int height, List<Percnode> curNodeList) {
		List<Percnode> childlist = null;
		int iscount = 0;
		for (Percnode percnode : curNodeList) {
			// Semantic nodes deeper than level 2 are skipped; their counts come from the table,
			// and the rest of the list is still summed.
			if (percnode.getRootId().equals("3") && percnode.getHeight() > 2) {// 语义的是查表 直接跳出循环
				continue;
			}
			childlist = percnode.getChildren();
			if (percnode.getHeight() == height && !childlist.isEmpty()) {
				iscount = 0;
				for (Percnode child : childlist) {
					iscount += child.getIscount();
				}
				percnode.setIscount(iscount);
			}
		}

	}

	/**
	 * 当前节点iscount
	 * 
	 * @param nodeid
	 * @param array
	 * @return
	 */
	private int calIsCount(String nodeid, JSONArray array) {
		int count = 0;
		String nodeidlist = "";
		JSONObject obj;
		nodeid = "[" + nodeid + "]";
		for (int i = 0; i < array.length(); i++) {
			try {
				obj = array.getJSONObject(i);
				nodeidlist = obj.get("nodeidlist").toString();
				if (nodeidlist.contains(nodeid)) {
					count++;
				}
			} catch (Exception ex) {
				log.error(OriLog.logStack(ex));
			}
		}
		return count;
	}

	/**
	 * 清理缓存
	 */
	public void clearCache() {
		if (rootNode != null) {
			rootNode = null;
		}
	}

	/**
	 * 根据nodeid获取Percnode
	 * 
	 * @param nodeid
	 * @param curNodeList
	 * @return
	 */
	private Percnode getPercNodeByID(String nodeid, List<Percnode> curNodeList) {
		if (curNodeList != null && !curNodeList.isEmpty()) {
			for (Percnode percnode : curNodeList) {
				if (nodeid.equals(percnode.getId())) {
					return percnode;
				}
			}
		}
		return null;
	}

	/**
	 * 创建节点树
	 * 
	 * @param node
	 * @param nodelist
	 */
	private void createNodeTree(Percnode node, List<Percnode> nodelist) {
		List<Percnode> nodes = getChildrenNodes(node, nodelist);
		// A childless height-3 node in branch 3 gets a height-4 placeholder child; node "305" gets
		// child "305x" whose path is the parent's first path plus "[305x]". No row names "305x" as
		// a parent, so recursing into it stops there.
		if (nodes == null || nodes.isEmpty()) {// 语义3第3层无子节点时补一个子节点
			if (node.getRootId().equals("3") && node.getHeight() == 3) {
				nodes = new CopyOnWriteArrayList<Percnode>();
				Percnode notTrue = new Percnode();
				notTrue.setId(node.getId() + "x");
				notTrue.setRootId("3");
				notTrue.setName(node.getName());
				notTrue.setDispName(node.getName());
				notTrue.setDispNo("0");
				notTrue.setIsRootNode(false);
				notTrue.getParentIdList().add(node.getId());
				notTrue.getTpIdList().add("1");
				// Requires the parent to have at least one full path, otherwise get(0) throws.
				String fullpath = node.getFullPathList().get(0);
				notTrue.getFullPathList().add(fullpath + "[" + notTrue.getId() + "]");
				notTrue.setHeight(4);
				notTrue.setTemplateId("0");
				notTrue.setAddAccessControl(false);
				notTrue.setIsDisabled(false);
				notTrue.setIsUserDefined(true);
				notTrue.setDeleteFlag(false);
				if (node.getSemanticName() != null && !node.getSemanticName().isEmpty()) {
					notTrue.setSemanticName(node.getSemanticName() + "-" + notTrue.getName());
				}
				nodes.add(notTrue);

			} else {
				return;
			}
		}
		// The cast holds for the placeholder list, which is created as a CopyOnWriteArrayList;
		// otherwise nodes is the node's own children list returned by getChildrenNodes.
		node.setChildren((CopyOnWriteArrayList<Percnode>) nodes);
		for (Percnode child : nodes) {
			createNodeTree(child, nodelist);
		}

	}

	/**
	 * 创建父节点和子节点关系
	 * 
	 * @param node
	 * @param curNodeList
	 * @return
	 */
	private List<Percnode> getChildrenNodes(Percnode node, List<Percnode> curNodeList) {
		if (!node.getChildren().isEmpty()) {
			node.getChildren().clear();// 清除历史子节点
		}
		List<Percnode> nodes = node.getChildren();
		// 生1知2语义3
		if (node.getHeight() == 1) {
			if (node.getId().equals("1")) {
				node.setInhertitleName(node.getName());
				node.setInfocatName("");
				node.setSemanticName("");
			} else if (node.getId().equals("2")) {
				node.setInhertitleName("");
				node.setInfocatName(node.getName());
				node.setSemanticName("");
			} else if (node.getId().equals("3")) {
				node.setInhertitleName("");
				node.setInfocatName("");
				node.setSemanticName(node.getName());
			}
		}
		if (curNodeList != null && !curNodeList.isEmpty()) {
			for (Percnode child : curNodeList) {
				// Rows with a null, empty or "0" id never become children.
				if (child.getId() != null && !child.getId().isEmpty() && !child.getId().equals("0")) {
					if (child.getParentIdList().contains(node.getId())) {// 知语义+inhertitle
						// Each non-empty chain is extended with the child's name: a parent chain
						// "A" and a child "B" give "A-B".
						if (node.getInhertitleName() != null && !node.getInhertitleName().isEmpty()) {
							child.setInhertitleName(node.getInhertitleName() + "-" + child.getName());
						}
						if (node.getInfocatName() != null && !node.getInfocatName().isEmpty()) {
							child.setInfocatName(node.getInfocatName() + "-" + child.getName());
						}
						if (node.getSemanticName() != null && !node.getSemanticName().isEmpty()) {
							child.setSemanticName(node.getSemanticName() + "-" + child.getName());
						}
						nodes.add(child);
					}
				}
			}
		}
		return nodes;
	}

	/**
	 * 通过节点遍历树 得到 Percnode
	 * 
	 * @param nodeid
	 * @return
	 */
	public Percnode getPercnode(String nodeid) {
		Percnode node = null;
		if (nodeid != null && !nodeid.isEmpty()) {
			if (nodeid.equals("root")) {
				node = rootNode;
				return node;
			}
			if (!nodeid.equals("1") && !nodeid.equals("2") && !nodeid.equals("3")) {
				node = traverse(rootNode, nodeid);
			} else {
				int index = Integer.parseInt(nodeid) - 1;
				node = rootNode.getChildren().get(index);
			}
			return node;
		}
		return null;
	}

	/**
	 * 返回当前节点的子节点
	 * 
	 * @param nodeid
	 * @return
	 */
	public List<Percnode> getChildrenNodeList(String nodeid) {
		Percnode node = null;
		if (nodeid != null && !nodeid.isEmpty()) {
			if (nodeid.equals("root")) {
				return rootNode.getChildren();
			}
			if (!nodeid.equals("1") && !nodeid.equals("2") && !nodeid.equals("3")) {
				node = traverse(rootNode, nodeid);
			} else {
				int index = Integer.parseInt(nodeid) - 1;
				node = rootNode.getChildren().get(index);
			}
			if (node != null) {
				return node.getChildren();
			} else {
				return null;
			}
		}
		return null;
	}

	/**
	 * 返回父节点们
	 * 
	 * @param nodeid
	 * @return
	 */
	public List<Percnode> getParentNodeList(String nodeid) {
		Percnode node = getPercnode(nodeid);
		List<Percnode> nodeList = new CopyOnWriteArrayList<Percnode>();
		List<String> parentidList = node.getParentIdList();
		if (parentidList != null && !parentidList.isEmpty()) {
			for (String id : parentidList) {
				nodeList.add(getPercnode(id));
			}
		}
		return nodeList;
	}

	/**
	 * 遍历树
	 * 
	 * @param node
	 * @param nodeid
	 * @return
	 */
	private Percnode traverse(Percnode node, String nodeid) {
		if (node.getId().equals(nodeid)) {
			return node;
		} else {
			if (node.getChildren() == null || node.getChildren().isEmpty()) {
				return null;
			}
			Percnode child;
			Percnode result;
			int childNumber = node.getChildren().size();
			for (int i = 0; i < childNumber; i++) {
				child = node.getChildren().get(i);
				result = traverse(child, nodeid);

				if (result != null) {
					return result;
				}
			}
			return null;
		}
	}

	@Override
	public void explorerStateChanged(ExplorerEvent event) {
		if (event.getEventType() == 0) {
			Map param = event.getParams();
			InfoSnippet is = (InfoSnippet) param.get("info");
			String nodeidlist = is.getNodeIdList();
			resetIsCountByIs(nodeidlist, 0);
		} else if (event.getEventType() == 2) {
			Map param = event.getParams();
			boolean istruedel = true;
			if (param.containsKey("istruedel")) {
				istruedel = (Boolean) param.get("istruedel");
			}
			if (!istruedel) {
				InfoSnippet is = (InfoSnippet) param.get("info");
				String nodeidlist = is.getNodeIdList();
				resetIsCountByIs(nodeidlist, 2);
			}
		} else if (event.getEventType() == 1) {
			Map param = event.getParams();
			InfoSnippet is = (InfoSnippet) param.get("info");
			is.getNodeIdList();
		} else if (event.getEventType() == 3) {
			loadCache();
		} else if (event.getEventType() == 5) {
			loadCache();
		} else if (event.getEventType() == 4) {
			loadCache();
		} else if (event.getEventType() == 10) {
			loadCache();
		}

	}

	/**
	 * 调整相关节点及其祖先节点的iscount
	 * 
	 * @param nodeidlist
	 * @param type
	 *            ：0 加1 2:删除，减1
	 */
	private void resetIsCountByIs(String nodeidlist, int type) {
		List<String> idlist = new ArrayList<String>();
		List<String> parentIdList = new ArrayList<String>();
		transIdList(nodeidlist, idlist, "]");
		StringBuffer parentidlist = new StringBuffer();
		Percnode node = null;
		String id = "";
		for (Iterator<String> it = idlist.iterator(); it.hasNext();) {
			id = it.next();
			node = getPercnode(id);
			if (node != null) {
				if (node.getRootId().equals("3"))// 语义不需要处理
				{
					continue;
				}
				if (type == 0) {
					node.setIscount(node.getIscount() + 1);
				} else if (type == 2)// 删除
				{
					// Decrements stop at zero, so counts never go negative.
					if (node.getIscount() > 0) {
						node.setIscount(node.getIscount() - 1);
					}
				}
				parentIdList = node.getParentIdList();
				for (Iterator<String> it1 = parentIdList.iterator(); it1.hasNext();) {
					String parentid = it1.next();
					parentidlist.append("[");
					parentidlist.append(parentid);
					parentidlist.append("]");
				}

			}
		}

		while (!parentidlist.toString().isEmpty()) {
			List<String> parentids = new ArrayList<String>();
			transIdList(parentidlist.toString(), parentids, "]");
			// Cleared before the round refills it with the next level's parent ids.
			parentidlist.delete(0, parentidlist.length());
			for (Iterator<String> it1 = parentids.iterator(); it1.hasNext();) {
				id = it1.next();
				if (!idlist.contains(id))// 未处理过的节点才处理
				{
					node = getPercnode(id);
					if (node != null) {
						if (type == 0) {
							node.setIscount(node.getIscount() + 1);
						} else if (type == 2)// 删除
						{
							if (node.getIscount() > 0) {
								node.setIscount(node.getIscount() - 1);
							}
						}
						parentIdList = node.getParentIdList();
						for (Iterator<String> it11 = parentIdList.iterator(); it11.hasNext();) {
							String parentid = it11.next();
							parentidlist.append("[");
							parentidlist.append(parentid);
							parentidlist.append("]");
						}
						idlist.add(id);// 已经处理过的 不再处理
					}
				}
			}

		}

	}

	/**
	 * 分拆nodeidlist 获取节点id
	 * 
	 * @param idListString
	 * @param idList
	 * @param splitString
	 */
	private void transIdList(String idListString, List<String> idList, String splitString) {
		if (idListString != null && !idListString.isEmpty() && !idListString.equals("NULL")) {
			String[] idListArray = idListString.split(splitString);
			String id = "";
			for (int i = 0; i < idListArray.length; i++) {
				id = idListArray[i].substring(1);
				idList.add(id);
			}
		}
	}

	/**
	 * 重置时间
	 */
	private void resetUpdatetime() {
		try {
			String sql = "select * from explorer_nodeUpdatedtime";
			JSONObject ret = SQLStorageService.getInstance().executeSQL(sql);
			if (ret.optInt("returncode") != 1) {
				return;
			}
			JSONArray resultarray = ret.optJSONArray("result");
			JSONObject jsonobj;
			String nodeid = "";
			Percnode node = null;
			String updatetime = "";
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
			Date date = null;
			for (int i = 0; i < resultarray.length(); i++) {
				try {
					jsonobj = resultarray.getJSONObject(i);
					nodeid = jsonobj.getString("nodeid");
					node = getPercnode(nodeid);
					if (node != null) {
						updatetime = jsonobj.getString("updatedtime");
						date = sdf.parse(updatetime);
						node.setUpdatetime(date);
					}
				} catch (Exception ex) {
					log.error(OriLog.logStack(ex));
				}
			}
		} catch (Exception e) {
			log.error(OriLog.logStack(e));
		}
	}
}
