/*
 * Serves Percnode trees from the PercNodeCache singleton. Each public lookup takes a node from the
 * cache and calls deepClone on it. Where filtering applies, filteredPercnode then prunes the
 * result's children by timeperiod id and by the deleted and disabled flags, so the pruning is
 * applied to the object deepClone returns, not to the cached node. Lookups by path search the
 * cached tree from root, and getDefaultPercPath combines these lookups to pick a starting path.
 * Failures inside lookups are logged and reported as null or an empty list.
 */
package com.dordenia.app.explorer.business;

import com.dordenia.app.explorer.cache.PercNodeCache;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.db.DbAccess;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.platform.util.log.PerformLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class ExplorerPercNodeCacheManager {
    protected static Logger log = OriLog.getLogger(ExplorerPercNodeCacheManager.class);
    protected static PerformLogger logger = new PerformLogger();

    public static synchronized ExplorerPercNodeCacheManager getInstance() {
	// The DbAccess used by getNodeUpdatedTime is created together with the singleton, so it exists
	// only after getInstance has been called once.
	if (inst == null) {
	    inst = new ExplorerPercNodeCacheManager();
	    db = new DbAccess();
	}
	return inst;
    }

    public void loadPercNodeCache() {
	PercNodeCache.getInstance().loadCache();
    }
    public void reloadSemantic() {
    	PercNodeCache.getInstance().reloadSemantic();
        }
    public void clearPercnodeCache() {
	PercNodeCache.getInstance();
	PercNodeCache.clearCache();
    }
    public Percnode getRootNode(){
    	Percnode cloneNode=null;
    	try{
	    	// If the cache has no root node, the call on null throws; the exception is ignored and
	    	// null is returned.
	    	Percnode rootnode=PercNodeCache.getInstance().getPercnode("root");
			cloneNode=rootnode.deepClone();
    	}catch(Exception ex){}
		return cloneNode;
    }
    /*
     * 查询节点及其过滤后的子节点
     * @param nodeid 节点id，根节点时nodeid为root
     * @param tpid 日程id(日志id、传记id)，如果为空查询所有节点
     * @param containsDeleted 是否查询删除的节点
     * @param containsDisabled 是否查询屏蔽的节点
     * @return 节点
     */

    public Percnode getPercnode(String nodeid, String tpid, boolean containsDeleted, boolean containsDisabled) {
	Percnode node = null;
	Percnode clonenode=null;
	try {
	    if (nodeid == null || nodeid.isEmpty())
		return clonenode;
	    node = PercNodeCache.getInstance().getPercnode(nodeid);
	    if(node==null)return null;
	    if (!containsDeleted && node.isDeleteFlag())
		return null;
	    if (!containsDisabled && node.isIsDisabled())
		return null;
	    if(tpid!=null&&!tpid.isEmpty()){
		    // With a timeperiod id, a node not listed for it gives null, except root, which is
		    // always kept. Its children are still filtered by that id.
		    if (node.getTpIdList().contains(tpid) || nodeid.equals("root")) {
		    	clonenode=node.deepClone();
		    }
	    }else{
	    	clonenode=node.deepClone();
	    }
	    if(clonenode!=null)
	        filteredPercnode(clonenode, tpid, containsDeleted, containsDisabled);
	} catch (Exception ex) {
	    log.error(OriLog.logStack(ex));
	}
	return clonenode;
    }

    /*
     * 查询子节点的更新时间
     */
    private Percnode getNodeUpdatedTime(Percnode node) {
	System.currentTimeMillis();
	logger.record("ExplorerPercNodeCacheManager.getNodeUpdatedTime start");

	List<Percnode> childlist = node.getChildren();
	StringBuilder builder = new StringBuilder();
	Percnode child = null;

	// Builds a quoted, comma-separated id list, so children a and b give 'a','b', which is passed
	// to DbAccess as is.
	for (int i = 0; i < childlist.size(); i++) {
	    child = childlist.get(i);
	    builder.append("'");
	    builder.append(child.getId());
	    builder.append("'");
	    // 除最后一个
	    if (i != childlist.size() - 1)
		builder.append(",");
	}
	HashMap<String, Date> map = db.getNodeUpdatedTime(builder.toString());
	SimpleDateFormat temp = new SimpleDateFormat("yyyy-MM-dd");
	Date date = null;
	for (int i = 0; i < childlist.size(); i++) {
	    child = childlist.get(i);
	    date = map.get(child.getId());

	    // Children with no stored time get the fixed fallback date 1980-11-11.
	    if (date == null) {
		try {
		    date = temp.parse("1980-11-11");
		} catch (ParseException ex) {
		    log.error(OriLog.logStack(ex));
		}
	    }
	    child.setUpdatetime(date);
	}

	logger.record("ExplorerPercNodeCacheManager.getNodeUpdatedTime end");

	return node;
    }


    /**
     * 过滤当前节点下删除、屏蔽的节点。
     * 
     * @param node 当前节点
     * @param tpid 日程ID
     * @param containsDeleted 包含删除，true-包含
     * @param containsDisabled 包含屏蔽,true-包含
     */
    
    private void filteredPercnode(Percnode node, String tpid, boolean containsDeleted, boolean containsDisabled) {
	Percnode child = null;
	if (node.getChildren() == null||node.getChildren().isEmpty())
	    return;
        int childNumber=node.getChildren().size();
	// Walks the children from last to first so that removing one does not shift the positions
	// still to be visited. A child failing the timeperiod check is removed whatever the flags.
	// Otherwise a child is removed when it carries a flag the caller excluded, for example a
	// disabled child when containsDisabled is false. Kept children are filtered recursively, so a
	// removed node's whole subtree goes with it.
	for (int i = childNumber - 1; i >= 0; i--) {
		child = node.getChildren().get(i);
	    // 不包含该时间段节点
	    if (tpid != null && !tpid.isEmpty() && !child.getTpIdList().contains(tpid)) {
		node.getChildren().remove(child);
	    }
	    // [删除、屏蔽]
	    else if (containsDeleted && containsDisabled) {
		filteredPercnode(child, tpid, containsDeleted, containsDisabled);
	    }
	    // [删除]
	    else if (containsDeleted && !containsDisabled) {
		if (child.isIsDisabled())
		    node.getChildren().remove(child);
		else
		    filteredPercnode(child, tpid, containsDeleted, containsDisabled);
	    }
	    // [屏蔽]
	    else if (!containsDeleted && containsDisabled) {
		if (child.isDeleteFlag())
		    node.getChildren().remove(child);
		else
		    filteredPercnode(child, tpid, containsDeleted, containsDisabled);
	    }
	    // 非[删除、屏蔽]
	    else if (!containsDeleted && !containsDisabled) {
		if (child.isIsDisabled() || child.isDeleteFlag())
		    node.getChildren().remove(child);
		else
		    filteredPercnode(child, tpid, containsDeleted, containsDisabled);
	    }
	}
    }
    public List<Percnode> getParentNodeList(String nodeid, String tpid, boolean containsDeleted, boolean containsDisabled) {
	// Each parent that passes the flag and timeperiod checks is cloned and filtered like
	// getPercnode's result. If the cache gives no list, the exception is logged and the empty list
	// is returned.
	List<Percnode> parentList=PercNodeCache.getInstance().getParentNodeList(nodeid);
	List<Percnode> cloneParentList=new ArrayList<Percnode>();
	Percnode node = null;
	Percnode clonenode = null;
	try{
		Iterator<Percnode> it=parentList.iterator();
		while(it.hasNext()){
			node=it.next();
	        if (!containsDeleted && node.isDeleteFlag())
	        	continue;
	        if (!containsDisabled && node.isIsDisabled())
	        	continue;
		    if (tpid != null && !tpid.isEmpty() && !node.getTpIdList().contains(tpid)) 
		    	continue;
		    clonenode = node.deepClone();
	        filteredPercnode(clonenode, tpid, containsDeleted, containsDisabled);
	        if(clonenode!=null)
	    	    cloneParentList.add(clonenode);
		}
	}catch(Exception ex){
		log.error(ex);
	}
	return cloneParentList;
    }

    /*
     * 根据路径获取节点
     */
    public Percnode getPercnodeByPath(String path) {
	Percnode node = null;
	Percnode cloneNode = null;
	try {
	    if (path == null || path.isEmpty())
		return cloneNode;
	    Percnode rootNode = PercNodeCache.getInstance().getPercnode("root");
	    // The top-level paths [1] to [3] are read straight from root's children by position: [2]
	    // gives index 2 - 1 = 1.
	    if (path.equals("[1]") || path.equals("[2]") || path.equals("[3]")) {
		int index = Integer.parseInt(String.valueOf(path.charAt(1))) - 1;
		node = rootNode.getChildren().get(index);
	    } else {
		node = traverse(rootNode, path);
	    }
	    // A path that matches no node leaves node null, so this call throws and the method logs
	    // the exception and returns null.
	    cloneNode=node.deepClone();
	} catch (Exception ex) {
	    log.error(ex);
	}
	return cloneNode;
    }

    private Percnode traverse(Percnode node, String path) {
	// Searches depth-first in child order, and the first node whose full path list contains the
	// path wins.
	if (node.getFullPathList().contains(path)) {
	    return node;
	} else {
	    Percnode child = null;
	    if (node.getChildren() == null||node.getChildren().isEmpty())
		return null;
            int childNumber=node.getChildren().size();
            Percnode result=null;
	    for (int i = 0; i < childNumber; i++) {
		child = node.getChildren().get(i);
		result = traverse(child, path);
		if (result != null)
		    return result;
	    }

	    return null;
	}
    }

    /*
     * 获取默认节点路径：优先取节点1417，否则取节点1下逐层第一个子节点
     */

    public String getDefaultPercPath() {
	Percnode node = null;
	String percpath = "";
	List<Percnode> nodelist;
	String tpid = DordeniaSystem.getInstance().getCurTimeperiodId();
	// Both lookups use the current timeperiod id and exclude deleted and disabled nodes. The
	// descent stops at the first node with no children left after that filtering. If neither node
	// is found, the result is the empty string.
	node = getPercnode("1417", tpid, false, false);
	if (node == null) {
	    Percnode life = getPercnode("1", tpid, false, false);
	    nodelist = life == null ? null : life.getChildren();
	    while (nodelist != null && !nodelist.isEmpty()) {
		node = nodelist.get(0);
		nodelist = node.getChildren();
	    }
	}
	if (node != null) {
	    percpath = PercNodeHelper.getLifePath(node.getFullPathList());
	}
	return percpath;
    }

    private static DbAccess db = null;
    private static ExplorerPercNodeCacheManager inst = null;
}
