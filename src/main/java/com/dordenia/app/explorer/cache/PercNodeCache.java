/*
 * Keeps an in-memory copy of the node tree, info pieces and serial/version groups read from the
 * USER SQL store, and answers tree, lookup, conflict and sync questions from it. The constructor
 * runs loadAllNodes once. After that, callers keep the maps in step with the database through the
 * putOrUpdate*, remove* and reload* methods rather than re-querying. Rows are held as JSONObject,
 * with derived values (path node ids and joined path names) under a "morecache" key. Child lists
 * and per-node info and group lists index the same JSONObject instances held in the id maps, so an
 * edit to one entry is seen through every index. Readers such as getNodeJson, getGroupJson and the
 * copy* methods return new JSONObject instances built by append rather than the cached ones.
 */
package com.dordenia.app.explorer.cache;

import com.dordenia.app.explorer.data.converter.JDataConverter;
import com.dordenia.app.explorer.data.entity.InfoSelect;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.NodeIntroduce;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.SerialGroup;
import com.dordenia.app.explorer.data.entity.VersionGroup;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.log4j.Logger;

public class PercNodeCache {

    protected static Logger log = OriLog.getLogger(PercNodeCache.class);

    /**
     * Shared instance handed out by getInstance; null until the first call and again after
     * clear().
     */
    private static PercNodeCache inst;

    /**
     * Node rows from pips.sensestru keyed by nodeid, each carrying a "morecache" object with
     * pathnodeids and the defpathN/disppathN names built by makeChildrenPathName.
     */
    private ConcurrentHashMap<String, JSONObject> nodeJsonCache;
    /**
     * Parent nodeid to the ids of its children, in row order from the load or, for nodes added
     * later, in sortNodeIdList order; a node whose parentidlist names several parents is listed
     * under each of them.
     */
    private ConcurrentHashMap<String, List<String>> nodeChildrenCache;

    /**
     * Info rows keyed by infoid; the same JSONObject instances sit in the nodeInfoSelectsCache
     * lists, so field edits here show there too.
     */
    private ConcurrentHashMap<String, JSONObject> infoSelectJsonCache;
    /**
     * Nodeid to the info rows whose nodeidlist names that node; an info with several nodes appears
     * in several lists.
     */
    private ConcurrentHashMap<String, List<JSONObject>> nodeInfoSelectsCache;

    /**
     * Serial groups and version groups share this map, keyed by serialgroupid or versiongroupid;
     * readers tell them apart by which of those two fields the JSON has.
     */
    private ConcurrentHashMap<String, JSONObject> groupJsonCache;
    /**
     * Nodeid to the group rows whose nodeid field names it.
     */
    private ConcurrentHashMap<String, List<JSONObject>> nodeGroupsCache;

    /**
     * Static, so it outlives clear() and is shared by every instance, including ones from
     * getTmpCache.
     */
    private static List<NodeIntroduce> introduces;
    private JDataConverter jDataConverter = new JDataConverter();

    private SQLStorageService sqlss = SQLStorageFactory.getService(DataBaseType.USER);

    /**
     * Node ids that mark a subtree for default sync; getDefaultSyncNodeIds and
     * putOrUpdateNodeToCache test each node's pathnodeids against this list.
     */
    private List<String> needSyncNodeIds;
    /**
     * Built lazily by getDefaultSyncNodeIds; while it is null, putOrUpdateNodeToCache and
     * removeNode leave it alone.
     */
    private List<String> defaultSyncNodeIds;

    /**
     * Created on first use by sortNodeIdList.
     */
    private Comparator<String> nodeSorter;
    /**
     * Ids of infos with deleteflag 1 at load time, then kept current by removeInfo and
     * putOrUpdateInfoToCache.
     */
    private Set<String> trashedInfos;

    /**
     * Synchronized so concurrent first callers do not each run the full database load, which
     * happens in the constructor.
     */
    public static synchronized PercNodeCache getInstance() {
        if (inst == null) {
            inst = new PercNodeCache();
        }
        return inst;
    }

    /**
     * 注意 用此方法一定要确保在安全条件下清除，否则容易引起多个缓存实例的导入转移
     */
    public static synchronized void clear() {
        // The old instance is not touched: code still holding it keeps reading its maps, and the
        // next getInstance builds and loads a new one.
        inst = null;
    }

    public static synchronized PercNodeCache getTmpCache() {
        // Each call builds a fresh instance with its own full database load; it is never stored in
        // inst, so changes to it stay out of the shared cache.
        return new PercNodeCache();
    }

    /**
     * Seeds needSyncNodeIds with fixed ids, then blocks on loadAllNodes, so an instance is fully
     * filled before getInstance returns it.
     */
    private PercNodeCache() {
        nodeJsonCache = new ConcurrentHashMap<>();
        nodeChildrenCache = new ConcurrentHashMap<>();
        infoSelectJsonCache = new ConcurrentHashMap<>();
        nodeInfoSelectsCache = new ConcurrentHashMap<>();
        groupJsonCache = new ConcurrentHashMap<>();
        nodeGroupsCache = new ConcurrentHashMap<>();
        needSyncNodeIds = new CopyOnWriteArrayList<>();
        trashedInfos = new CopyOnWriteArraySet<>();
        needSyncNodeIds.add("2002");
        needSyncNodeIds.add("1061");
        needSyncNodeIds.add("2005");

        needSyncNodeIds.addAll(Arrays.asList("1045", "1068", "1173", "1228", "1202", "1019", "1146", "1163", "1095", "1261"));
        long start = System.currentTimeMillis();
        loadAllNodes();
        log.info("loadAllNodes--------------use time " + (System.currentTimeMillis() - start));
    }

    /**
     * 递归更新path名字
     */
    private void makeChildrenPathName(String nodeId, JSONObject nodeJson, String defPathKey, String dispPathKey) throws JSONException {
        if (nodeJson != null) {
            JSONObject moreCache = nodeJson.optJSONObject("morecache");
            // Only the three roots start a path from their own names; every other node gets its
            // path from its parent in the loop below, so the walk must start at a root.
            if (nodeId.equals("1") || nodeId.equals("2") || nodeId.equals("3")) {
                moreCache.put(defPathKey, nodeJson.optString("nodename"));
                moreCache.put(dispPathKey, nodeJson.optString("dispname"));
            }
            String defPath = moreCache.optString(defPathKey);
            String dispPath = moreCache.optString(dispPathKey);

            // Example: root nodename "A", child "B", grandchild "C" give defpath "A", "A-B" and
            // "A-B-C". A node listed under two parents is written twice and keeps the path from
            // the parent walked last.
            List<String> nodeChildren = nodeChildrenCache.get(nodeId);
            if (nodeChildren != null) {
                for (String childId : nodeChildren) {
                    JSONObject childJson = nodeJsonCache.get(childId);
                    // Relies on every id in a child list having a cached row with morecache;
                    // loadAllNodes and putOrUpdateNodeToCache attach morecache before this walk
                    // runs.
                    JSONObject childMoreCache = childJson.optJSONObject("morecache");
                    childMoreCache.put(defPathKey, defPath + '-' + childJson.optString("nodename"));
                    childMoreCache.put(dispPathKey, dispPath + '-' + childJson.optString("dispname"));
                    makeChildrenPathName(childId, childJson, defPathKey, dispPathKey);
                }
            }
        }
    }

    /**
     * Fills all maps in five queries: nodes, current-period infos, trashed info ids, serial groups
     * and version groups. Each row is handled in its own try, so a bad row is skipped (node rows
     * are logged, the others silently) and loading goes on.
     */
    private void loadAllNodes() {
        // The order by uses the same keys as nodeSorter (isuserdefined, createdtime, sno), so
        // child lists built here come out in the order sortNodeIdList gives later.
        JSONObject ret = sqlss.executeSQL(
                "select a.*, b.updatedtime as infoupdtime from "
                        + "pips.sensestru a left join explorer.nodeupdatedtime b on b.nodeid = a.nodeid "
                        + "order by a.isuserdefined, a.createdtime, a.sno");
        if (ret.optInt("returncode") == 1) {
            JSONArray array = ret.optJSONArray("result");
            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject nodeJson = (JSONObject) array.get(i);
                    // morecache is attached before the node enters nodeJsonCache, which
                    // makeChildrenPathName relies on.
                    JSONObject moreCache = new JSONObject();
                    nodeJson.put("morecache", moreCache);
                    moreCache.put("pathnodeids", getPathNodeIds(nodeJson.optString("fullpathlist")));
                    nodeJsonCache.put(nodeJson.optString("nodeid"), nodeJson);

                    String parentIdList = nodeJson.optString("parentidlist");
                    // parentidlist is a run of bracketed ids: "[10][20]" splits on "]" into "[10"
                    // and "[20", and substring(1) leaves "10" and "20". An empty list gives one
                    // empty piece, substring(1) throws, and the node stays cached with no parent
                    // link.
                    String[] split = parentIdList.split("]");
                    for (String str : split) {
                        String parentId = str.substring(1);
                        List<String> parentChildren = nodeChildrenCache.get(parentId);
                        if (parentChildren == null) {
                            parentChildren = new CopyOnWriteArrayList<>();
                            nodeChildrenCache.put(parentId, parentChildren);
                        }
                        parentChildren.add(nodeJson.optString("nodeid"));
                    }
                } catch (Exception e) {
                    log.error(OriLog.logStack(e));
                }
            }
            // Paths are built only after every row is in, since a child row may arrive before its
            // parent.
            try {
                makeChildrenPathName("1", nodeJsonCache.get("1"), "defpath1", "disppath1");
                makeChildrenPathName("2", nodeJsonCache.get("2"), "defpath2", "disppath2");
                makeChildrenPathName("3", nodeJsonCache.get("3"), "defpath3", "disppath3");
            } catch (JSONException ex) {
                log.error(OriLog.logStack(ex));
            }
        }

        // 此处只抽取本tp的信息
        String tpid = DordeniaSystem.getInstance().getCurTimeperiodId();
        ret = sqlss.executeSQL("select infoid,localtitle,nodeidlist,versiongroupid,serialgroupid,"
                + "nodeid,serialno,versionname,property,modifydate from pips.infopiece "
                + "where tpid = " + tpid + " and deleteflag = 0");
        if (ret.optInt("returncode") == 1) {
            JSONArray array = ret.optJSONArray("result");
            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject selectJson = array.getJSONObject(i);
                    // property must parse as a JSON object; if it does not, the exception skips
                    // the row before it is cached, so that info is absent from both info maps.
                    JSONObject property = new JSONObject(selectJson.optString("property"));
                    selectJson.put("dformat", property.opt("dformat"));
                    infoSelectJsonCache.put(selectJson.optString("infoid"), selectJson);

                    // Same bracket format as parentidlist; the one JSONObject is added to the list
                    // of each node named.
                    String nodeIdList = selectJson.optString("nodeidlist");
                    String[] split = nodeIdList.split("]");
                    for (String str : split) {
                        String nodeId = str.substring(1);
                        List<JSONObject> infoSelects = nodeInfoSelectsCache.get(nodeId);
                        if (infoSelects == null) {
                            infoSelects = new CopyOnWriteArrayList<>();
                            nodeInfoSelectsCache.put(nodeId, infoSelects);
                        }
                        infoSelects.add(selectJson);
                    }

                } catch (Exception e) {
                    //ignore
                }
            }
        }

        // Trashed ids are read across all time periods, unlike the info query above.
        ret = sqlss.executeSQL("select infoid from pips.infopiece where deleteflag = 1");
        if (ret.optInt("returncode") == 1) {
            JSONArray array = ret.optJSONArray("result");
            for (int i = 0; i < array.length(); i++) {
                try {
                    trashedInfos.add((array.getJSONObject(i).optString("infoid")));
                } catch (Exception e) {
                    //ignore
                }
            }
        }

        // Serial and version groups land in the same two maps; see groupJsonCache.
        ret = sqlss.executeSQL("select * from pips.serialgroup where deleteflag = 0");
        if (ret.optInt("returncode") == 1) {
            JSONArray array = ret.optJSONArray("result");
            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject groupJson = array.getJSONObject(i);
                    groupJsonCache.put(groupJson.optString("serialgroupid"), groupJson);

                    String nodeId = groupJson.optString("nodeid");
                    List<JSONObject> groups = nodeGroupsCache.get(nodeId);
                    if (groups == null) {
                        groups = new CopyOnWriteArrayList<>();
                        nodeGroupsCache.put(nodeId, groups);
                    }
                    groups.add(groupJson);
                } catch (Exception e) {
                    //ignore
                }
            }
        }

        ret = sqlss.executeSQL("select * from pips.versiongroup where deleteflag = 0");
        if (ret.optInt("returncode") == 1) {
            JSONArray array = ret.optJSONArray("result");
            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject groupJson = array.getJSONObject(i);
                    groupJsonCache.put(groupJson.optString("versiongroupid"), groupJson);

                    String nodeId = groupJson.optString("nodeid");
                    List<JSONObject> nodeGroups = nodeGroupsCache.get(nodeId);
                    if (nodeGroups == null) {
                        nodeGroups = new CopyOnWriteArrayList<>();
                        nodeGroupsCache.put(nodeId, nodeGroups);
                    }
                    nodeGroups.add(groupJson);
                } catch (Exception e) {
                    //ignore
                }
            }
        }
    }

    public synchronized void reloadSemantic() {

    }

    /**
     * Loads one node row, only if its rootid is '3', and links it under its parents as
     * loadAllNodes does, then rebuilds the root "3" path names. Single quotes in the id are
     * doubled before it goes into the SQL text. putOrUpdateInfoToCache calls this when an info
     * names a node the cache lacks; a node of another root is not loaded here.
     */
    private synchronized void reloadSemanticNode(String nodeId) {
        JSONObject ret = sqlss.executeSQL("select a.*, b.updatedtime as infoupdtime from "
                + "pips.sensestru a left join explorer.nodeupdatedtime b on b.nodeid = a.nodeid "
                + "where a.nodeid = '" + nodeId.replace("'", "''") + "' and a.rootid = '3'");
        if (ret.optInt("returncode") == 1) {
            JSONArray array = ret.optJSONArray("result");
            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject nodeJson = (JSONObject) array.get(i);
                    JSONObject moreCache = new JSONObject();
                    nodeJson.put("morecache", moreCache);
                    moreCache.put("pathnodeids", getPathNodeIds(nodeJson.optString("fullpathlist")));
                    nodeJsonCache.put(nodeJson.optString("nodeid"), nodeJson);

                    String parentIdList = nodeJson.optString("parentidlist");
                    String[] split = parentIdList.split("]");
                    for (String str : split) {
                        String parentId = str.substring(1);
                        List<String> parentChildren = nodeChildrenCache.get(parentId);
                        if (parentChildren == null) {
                            parentChildren = new CopyOnWriteArrayList<>();
                            nodeChildrenCache.put(parentId, parentChildren);
                        }
                        parentChildren.add(nodeJson.optString("nodeid"));
                    }
                } catch (Exception e) {
                    log.error(OriLog.logStack(e));
                }
            }
            try {
                makeChildrenPathName("3", nodeJsonCache.get("3"), "defpath3", "disppath3");
            } catch (Exception e) {
                log.error(OriLog.logStack(e));
            }
        }
    }

    /**
     * Sorts the given list in place: by isuserdefined, then createdtime compared as text, then
     * sno, the same keys as the order by in loadAllNodes. An id not in nodeJsonCache passed as the
     * first argument compares smaller.
     */
    public synchronized void sortNodeIdList(List<String> nodeIdList) {
        if (nodeSorter == null) {
            nodeSorter = new Comparator<String>() {
                @Override
                public int compare(String nodeId1, String nodeId2) {
                    JSONObject node1 = nodeJsonCache.get(nodeId1);
                    if (node1 == null) {
                        return -1;
                    }
                    JSONObject node2 = nodeJsonCache.get(nodeId2);
                    if (node2 == null) {
                        return 1;
                    }
                    int cmp = Integer.compare(node1.optInt("isuserdefined"), node2.optInt("isuserdefined"));
                    if (cmp == 0) {
                        cmp = node1.optString("createdtime").compareTo(node2.optString("createdtime"));
                    }
                    return cmp != 0 ? cmp : Integer.compare(node1.optInt("sno"), node2.optInt("sno"));
                }
            };
        }
        // Sorted in a separate ArrayList and written back, so the caller's list object is kept and
        // only its contents are replaced.
        List<String> sortCacheList = new ArrayList<>();
        sortCacheList.addAll(nodeIdList);
        Collections.sort(sortCacheList, nodeSorter);
        nodeIdList.clear();
        nodeIdList.addAll(sortCacheList);
    }

    /**
     * An existing node keeps its cached JSONObject and only has updJson appended; its parent links
     * and morecache are not rebuilt. A new node is linked under each parent in its parentidlist,
     * gets morecache, and joins defaultSyncNodeIds if that list exists and its path passes through
     * a needSyncNodeIds entry.
     */
    public synchronized void putOrUpdateNodeToCache(JSONObject updJson) throws Exception {
        String nodeId = updJson.optString("nodeid");
        // Without a nodeid there is no key to store under, so the call fails before touching any
        // map.
        if (nodeId.isEmpty()) {
            throw new Exception("putOrUpdateNodeToCache nodeid is empty.");
        }

        JSONObject nodeJson = nodeJsonCache.get(nodeId);
        if (nodeJson != null) {
            nodeJson.append(updJson);
        } else {
            nodeJson = new JSONObject();
            nodeJson.append(updJson);
            nodeJsonCache.put(nodeId, nodeJson);

            String parentIdList = updJson.optString("parentidlist");
            String[] split = parentIdList.split("]");
            for (String str : split) {
                String parentId = str.substring(1);
                List<String> parentChildren = nodeChildrenCache.get(parentId);
                if (parentChildren == null) {
                    parentChildren = new CopyOnWriteArrayList<>();
                    nodeChildrenCache.put(parentId, parentChildren);
                }
                // The child list is rebuilt as a sorted copy and swapped in whole, so readers
                // iterating the old CopyOnWriteArrayList keep a complete list. Example: children
                // [5, 7] and a new node 6 whose sno lies between theirs, with equal isuserdefined
                // and createdtime, give [5, 6, 7].
                List<String> sortedChildren = new ArrayList<>(parentChildren);
                sortedChildren.add(nodeJson.optString("nodeid"));
                sortNodeIdList(sortedChildren);
                nodeChildrenCache.put(parentId, new CopyOnWriteArrayList<>(sortedChildren));
            }

            try {
                JSONObject moreCache = new JSONObject();
                nodeJson.put("morecache", moreCache);
                List<String> pathNodeIds = getPathNodeIds(nodeJson.optString("fullpathlist"));
                moreCache.put("pathnodeids", pathNodeIds);
                // Kept current only once getDefaultSyncNodeIds has built the list; here the new
                // node's own id is added, whatever its height.
                if (defaultSyncNodeIds != null) {
                    for (String syncNodeId : needSyncNodeIds) {
                        if (pathNodeIds.contains(syncNodeId)) {
                            defaultSyncNodeIds.add(nodeId);
                            break;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Paths under roots "1" and "2" are rebuilt on every call, also for updates that rename a
        // node; root "3" paths are not rebuilt here.
        try {
            makeChildrenPathName("1", nodeJsonCache.get("1"), "defpath1", "disppath1");
            makeChildrenPathName("2", nodeJsonCache.get("2"), "defpath2", "disppath2");
        } catch (Exception e) {
            log.error(OriLog.logStack(e));
        }
    }

    /**
     * Drops the node and unlinks it from each parent's child list; its own child list, infos and
     * groups stay in their maps. An unknown id only removes it from defaultSyncNodeIds.
     */
    public synchronized void removeNode(String nodeId) {
        JSONObject nodeJson = nodeJsonCache.get(nodeId);
        if (nodeJson != null) {
            nodeJsonCache.remove(nodeId);

            String parentIdList = nodeJson.optString("parentidlist");
            String[] split = parentIdList.split("]");
            for (String str : split) {
                String parentId = str.substring(1);
                List<String> parentChildren = nodeChildrenCache.get(parentId);
                if (parentChildren != null) {
                    parentChildren.remove(nodeId);
                }
            }
        }
        if (defaultSyncNodeIds != null) {
            defaultSyncNodeIds.remove(nodeId);
        }
    }

    /**
     * Returns null for an unknown node, where getNodeParentIdList returns "".
     */
    public String getParentIdList(String nodeId) {
        String ret = null;
        JSONObject nodeJson = nodeJsonCache.get(nodeId);
        if (nodeJson != null) {
            ret = nodeJson.optString("parentidlist");
        }
        return ret;
    }

    /**
     * Looks only at the first parent in parentIdList, e.g. "[10][20]" gives "10", which must have
     * a child list. Children are walked in list order: the first child whose height is not 4 ends
     * the search with null, and the first height-4 child with isuserdefined 0 is returned as a new
     * JSONObject without infoupdtime and morecache.
     */
    public JSONObject getDefaultThirdNode(String parentIdList) {
        String parentId = parentIdList.substring(1, parentIdList.indexOf(']'));
        for (String childId : nodeChildrenCache.get(parentId)) {
            JSONObject childNode = nodeJsonCache.get(childId);
            if (childNode.optInt("height") != 4) {
                return null;
            }
            if (childNode.optInt("isuserdefined") == 0) {
                JSONObject ret = new JSONObject();
                ret.append(childNode);
                ret.remove("infoupdtime");
                ret.remove("morecache");
                return ret;
            }
        }

        return null;
    }

    /**
     * Converts the row with JDataConverter, then fills six path names from morecache: pair 1 from
     * root "1", pair 2 from root "2", pair 3 from root "3". The row must carry morecache.
     */
    private Percnode getNodeFromJson(JSONObject nodeJson) {
        Percnode node = jDataConverter.JsonToEntity(nodeJson, Percnode.class);
        // infoupdtime comes from the left join and can be missing; then updatetime is left as the
        // converter set it.
        String updTimeStr = nodeJson.optString("infoupdtime", null);
        if (updTimeStr != null) {
            node.setUpdatetime(DataStoreUtil.getDateFromString(updTimeStr));
        }
        node.setDefaultInhertitleName(nodeJson.optJSONObject("morecache").optString("defpath1"));
        node.setInhertitleName(nodeJson.optJSONObject("morecache").optString("disppath1"));
        node.setDefaultInfocatName(nodeJson.optJSONObject("morecache").optString("defpath2"));
        node.setInfocatName(nodeJson.optJSONObject("morecache").optString("disppath2"));
        node.setDefaultSemanticName(nodeJson.optJSONObject("morecache").optString("defpath3"));
        node.setSemanticName(nodeJson.optJSONObject("morecache").optString("disppath3"));
        return node;
    }

    /**
     * Returns the node whatever its deleteflag and isdisabled; logs and returns null when it is
     * not cached.
     */
    public Percnode getNodeOwn(String nodeId) {
        JSONObject nodeJson = nodeJsonCache.get(nodeId);
        if (nodeJson != null) {
            return getNodeFromJson(nodeJson);
        } else if (nodeJson == null) {
            log.error("node " + nodeId + " not in cache");
        }
        return null;
    }

    /**
     * Returns null both for a missing node and for one filtered out by deleteflag or isdisabled;
     * only the missing case is logged.
     */
    public Percnode getNodeOwn(String nodeId, boolean containsDeleted, boolean containsDisabled) {
        //如果nodeId最后有个x字符，则说明是第三层节点的虚拟子节点，去除x，找到本节点，返回第一个子节点
        if (nodeId.endsWith("x")) {
            // For "123x" this builds the tree of "123" and returns its first child, which is the
            // virtual node from createSemanticVirtualNode only when "123" is a height-3 root "3"
            // node with no cached children. The tree of "123" must not be null.
            return getNodeTree(nodeId.substring(0, nodeId.length() - 1), containsDeleted, containsDisabled).getChildren().get(0);
        }

        JSONObject nodeJson = nodeJsonCache.get(nodeId);
        if (nodeJson != null
                && (containsDeleted || nodeJson.optInt("deleteflag") == 0)
                && (containsDisabled || nodeJson.optInt("isdisabled") == 0)) {
            return getNodeFromJson(nodeJson);
        } else if (nodeJson == null) {
            log.error("node " + nodeId + " not in cache");
        }
        return null;
    }

    private Map<String, Percnode> cache = new HashMap<>();

    /**
     * Builds a fresh Percnode tree on each call, filtering every level with the same flags, so a
     * filtered child drops its whole subtree. iscount is the info count of a height-4 node and,
     * above that, the sum of the children's counts: children with 2 and 3 infos give the parent 5.
     */
    public Percnode getNodeTree(String nodeId, boolean containsDeleted, boolean containsDisabled) {
        Percnode node = null;
        //区别于一般节点，先取主节点，再根据主节点取所有关联节点，构建tree

        node = getNodeOwn(nodeId, containsDeleted, containsDisabled);
        if (node != null) {
            // Height-4 nodes are treated as leaves; any child list they have is not walked.
            if (node.getHeight() == 4) {
                List<JSONObject> nodeInfoSelects = nodeInfoSelectsCache.get(nodeId);
                if (nodeInfoSelects != null) {
                    node.setIscount(nodeInfoSelects.size());
                }
            } else if (nodeChildrenCache.containsKey(nodeId)) {
                for (String childId : nodeChildrenCache.get(nodeId)) {
                    Percnode childNode = getNodeTree(childId, containsDeleted, containsDisabled);
                    if (childNode != null) {
                        node.addChild(childNode);
                        node.setIscount(node.getIscount() + childNode.getIscount());
                    }
                }
            } else if (node.getHeight() == 3 && node.getRootId().equals("3")) {
                Percnode virtualNode = createSemanticVirtualNode(node);
                node.addChild(virtualNode);

                List<JSONObject> nodeInfoSelects = nodeInfoSelectsCache.get(nodeId);
                if (nodeInfoSelects != null) {
                    node.setIscount(nodeInfoSelects.size());
                }
                virtualNode.setIscount(node.getIscount());
            }
        }

        return node;
    }

    /**
     * Builds a Percnode that is never put in nodeJsonCache; its id is the parent id plus "x",
     * which getNodeOwn recognises. Its full path is the parent's first full path P plus "[" + id +
     * "]", e.g. P + "[123x]", so the parent must have at least one full path.
     */
    private Percnode createSemanticVirtualNode(Percnode node) {
        Percnode virtualNode = new Percnode();
        virtualNode.setId(node.getId() + "x");
        virtualNode.setRootId("3");
        virtualNode.setName(node.getName());
        virtualNode.setDispName(node.getDispName());
        virtualNode.setDispNo("0");
        virtualNode.setIsRootNode(false);
        virtualNode.getParentIdList().add(node.getId());
        virtualNode.getTpIdList().add("1");
        String fullpath = node.getFullPathList().get(0);
        virtualNode.getFullPathList().add(fullpath + "[" + virtualNode.getId() + "]");
        virtualNode.setHeight(4);
        virtualNode.setTemplateId("0");
        virtualNode.setAddAccessControl(false);
        virtualNode.setIsDisabled(false);
        virtualNode.setIsUserDefined(true);
        virtualNode.setDeleteFlag(false);
        // Set only when the parent has a semantic name, as that name + "-" + the display name.
        if (node.getSemanticName() != null && !node.getSemanticName().isEmpty()) {
            virtualNode.setSemanticName(node.getSemanticName() + "-" + virtualNode.getDispName());
        }

        return virtualNode;
    }

    /**
     * Prefers node "1417" when it is cached, not deleted and not disabled; otherwise follows the
     * first child from root "1" down. Returns "" when neither yields a node.
     */
    public String getDefaultPercPath() {
        Percnode node = null;
        String percpath = "";
        node = this.getNodeOwn("1417", false, false);
        if (node == null) {
            Percnode life = getNodeTree("1", false, false);
            List<Percnode> nodelist = life == null ? null : life.getChildren();
            // The walk stops on a null or empty child list, leaving node at the deepest first
            // child.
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

    /**
     * Changes only the cached row; getNodeFromJson later turns it into the node's updatetime.
     * Unknown ids are logged, not added.
     */
    public void setNodeInfoUpdTime(String nodeId, String timeStr) {
        JSONObject nodeJson = nodeJsonCache.get(nodeId);
        if (nodeJson != null) {
            try {
                nodeJson.put("infoupdtime", timeStr);
            } catch (JSONException ex) {
            }
        } else {
            log.error("node " + nodeId + " not in cache");
        }
    }

    /**
     * Returns "" for an unknown node.
     */
    public String getNodeInfoUpdTime(String nodeId) {
        JSONObject nodeJson = nodeJsonCache.get(nodeId);
        if (nodeJson != null) {
            return nodeJson.optString("infoupdtime");
        }

        return "";
    }

    /**
     * The info must already be cached. The fields land on the cached instance, so node lists
     * holding it see them; a nodeidlist change made here does not move it between node lists.
     */
    public void setInfoGroupFields(String infoId, JSONObject updJson) {
        infoSelectJsonCache.get(infoId).append(updJson);
    }

    /**
     * Returns the text between the first character and the first "}" of fullpathlist, e.g.
     * "{abc}[1][5]" gives "abc"; null for an unknown node.
     */
    public String getRecordPathByNodeId(String nodeId) {
        JSONObject nodeJson = nodeJsonCache.get(nodeId);
        if (nodeJson != null) {
            String fullPath = nodeJson.optString("fullpathlist");
            return fullPath.substring(1, fullPath.indexOf('}'));
        }
        return null;
    }

    /**
     * Rereads one info row and merges it into the cached instance, keeping the same JSONObject so
     * references held in node lists stay valid. If nodeidlist changed, the instance leaves each
     * old node's list and joins each new one. Any failure, including no matching row, is logged,
     * and steps already done stay done.
     */
    public void reloadInfoSelectCache(String infoId) {
        if (infoId == null || infoId.isEmpty()) {
            return;
        }
        try {
            JSONObject updJson = null;
            JSONObject ret;
            ret = sqlss.executeSQL("select infoid,localtitle,nodeidlist,versiongroupid,serialgroupid,nodeid,serialno,versionname,property,modifydate "
                    + "from pips.infopiece where infoid = '" + infoId.replace("'", "''") + "' and tpid= 1 and deleteFlag = 0");
            if (ret.optInt("returncode") != 1) {
                return;
            }

            updJson = ret.optJSONArray("result").optJSONObject(0);
            // dformat is refreshed only when property is present and non-empty.
            if (!updJson.isNull("property") && !updJson.optString("property").isEmpty()) {
                JSONObject property = new JSONObject(updJson.optString("property"));
                updJson.put("dformat", property.opt("dformat"));
            }

            JSONObject selectJson = infoSelectJsonCache.get(infoId);
            boolean addToNodeInfos = false;
            if (selectJson != null) {
                //infoselect缓存已存在，直接更新，然后判断节点，然后加入
                String oldNodeIdList = selectJson.optString("nodeidlist");
                // Old lists are cleared of this instance before the merge overwrites nodeidlist,
                // since the old value is needed to find them; each old node must still have a list
                // in nodeInfoSelectsCache.
                if (!updJson.optString("nodeidlist").equals(oldNodeIdList)) {
                    String[] split = oldNodeIdList.split("]");
                    for (String str : split) {
                        String oldNodeId = str.substring(1);
                        nodeInfoSelectsCache.get(oldNodeId).remove(selectJson);
                    }
                    addToNodeInfos = true;
                }
            } else {
                //infoselect缓存不存在，加入infoselect并加入节点
                selectJson = new JSONObject();
                infoSelectJsonCache.put(infoId, selectJson);
                addToNodeInfos = true;
            }
            selectJson.append(updJson);

            if (addToNodeInfos) {
                String nodeIdList = selectJson.optString("nodeidlist");
                String[] split = nodeIdList.split("]");
                for (String str : split) {
                    String nodeId = str.substring(1);
                    List<JSONObject> infoSelects = nodeInfoSelectsCache.get(nodeId);
                    if (infoSelects == null) {
                        infoSelects = new CopyOnWriteArrayList<>();
                        nodeInfoSelectsCache.put(nodeId, infoSelects);
                    }
                    infoSelects.add(selectJson);
                }
            }
        } catch (Exception e) {
            log.error(OriLog.logStack(e));
        }
    }

    /**
     * Same list bookkeeping as reloadInfoSelectCache, but the fields come from the InfoSnippet and
     * are put one by one on the cached instance. A node with no info list yet gets one, and if
     * that node is not cached, reloadSemanticNode tries to load it as a root "3" node.
     */
    public void putOrUpdateInfoToCache(InfoSnippet is, boolean isAdd) {
        if (is == null) {
            return;
        }
        try {
            JSONObject selectJson = infoSelectJsonCache.get(is.getId());
            boolean addToNodeInfos = false;
            if (selectJson != null) {
                String oldNodeIdList = selectJson.optString("nodeidlist");
                if (!is.getNodeIdList().equals(oldNodeIdList)) {
                    String[] split = oldNodeIdList.split("]");
                    for (String str : split) {
                        String oldNodeId = str.substring(1);
                        this.nodeInfoSelectsCache.get(oldNodeId).remove(selectJson);
                    }
                    addToNodeInfos = true;
                }
            } else {
                selectJson = new JSONObject();
                infoSelectJsonCache.put(is.getId(), selectJson);
                addToNodeInfos = true;
            }
            selectJson.put("infoid", is.getId());
            selectJson.put("localtitle", is.getLocaltitle());
            selectJson.put("nodeidlist", is.getNodeIdList());
            selectJson.put("versiongroupid", is.getVersionGroupId());
            selectJson.put("serialgroupid", is.getSerialGroupId());
            selectJson.put("nodeid", is.getNodeid());
            selectJson.put("serialno", is.getSerialNo());
            selectJson.put("versionname", is.getVersionName());
            selectJson.put("dformat", is.getProperty().get("dformat"));
            selectJson.put("modifydate", DataStoreUtil.getStringFromDate(is.getModifyDate()));

            if (addToNodeInfos) {
                String nodeIdList = selectJson.optString("nodeidlist");
                String[] split = nodeIdList.split("]");
                for (String str : split) {
                    String nodeId = str.substring(1);
                    List<JSONObject> infoSelects = nodeInfoSelectsCache.get(nodeId);
                    if (infoSelects == null) {
                        infoSelects = new CopyOnWriteArrayList<>();
                        nodeInfoSelectsCache.put(nodeId, infoSelects);
                        //需加载受新增信息影响的语义化节点
                        if (!this.nodeJsonCache.containsKey(nodeId)) {
                            this.reloadSemanticNode(nodeId);
                        }
                    }
                    infoSelects.add(selectJson);
                }
            }
            // Adding an info takes it out of the trash set; updates leave the trash set unchanged.
            if (isAdd) {
                trashedInfos.remove(is.getId());
            }
        } catch (Exception e) {
            log.error(OriLog.logStack(e));
        }
    }

    /**
     * Unlinks the info from every node in its nodeidlist and drops it from the info map. With
     * isTrueDel false the id goes into trashedInfos; with true that set is left as it is. An
     * unknown id changes nothing.
     */
    public void removeInfo(String infoId, boolean isTrueDel) {
        JSONObject selectJson = infoSelectJsonCache.get(infoId);
        if (selectJson != null) {
            String nodeIdList = selectJson.optString("nodeidlist");
            String[] split = nodeIdList.split("]");
            for (String str : split) {
                String nodeId = str.substring(1);
                List<JSONObject> infoSelects = nodeInfoSelectsCache.get(nodeId);
                if (infoSelects != null) {
                    infoSelects.remove(selectJson);
                }
            }
            infoSelectJsonCache.remove(infoId);
            if (!isTrueDel) {
                trashedInfos.add(infoId);
            }
        }
    }

    /**
     * Blanks the group fields on the cached instance; the groups' infoids lists are not touched.
     */
    public void clearInfoGroupMeta(String infoId) {
        JSONObject selectJson = infoSelectJsonCache.get(infoId);
        if (selectJson != null) {
            try {
                selectJson.put("versiongroupid", "");
                selectJson.put("serialgroupid", "");
                selectJson.put("serialno", 0);
                selectJson.put("versionname", "");
            } catch (JSONException e) {
                log.error(OriLog.logStack(e));
            }
        }
    }

    /**
     * null for a null, empty or unknown id.
     */
    public InfoSelect getInfoSelectById(String infoId) {
        if (infoId == null || infoId.isEmpty()) {
            return null;
        }
        JSONObject infoSelectJson = infoSelectJsonCache.get(infoId);
        return getInfoSelectFromJson(infoSelectJson);
    }

    /**
     * Returns a new JSONObject built by append, not the cached instance.
     */
    public JSONObject getInfoSelectJson(String infoId) {
        if (infoId == null || infoId.isEmpty()) {
            return null;
        }
        JSONObject infoSelectJson = infoSelectJsonCache.get(infoId);
        if (infoSelectJson != null) {
            JSONObject retJson = new JSONObject();
            retJson.append(infoSelectJson);
            return retJson;
        }
        return null;
    }

    /**
     * Returns null, not an empty list, when the node has no info list; a non-empty localTitle
     * keeps only exact title matches.
     */
    public List<InfoSelect> getInfosInNode(String nodeId, String localTitle) {
        List<JSONObject> infoSelects = nodeInfoSelectsCache.get(nodeId);
        if (infoSelects == null) {
            return null;
        }

        List<InfoSelect> ret = new ArrayList<>();
        for (JSONObject selectJson : infoSelects) {
            if (localTitle != null && !localTitle.isEmpty()) {
                if (!selectJson.optString("localtitle").equals(localTitle)) {
                    continue;
                }
            }

            ret.add(getInfoSelectFromJson(selectJson));
        }

        return ret;
    }

    /**
     * Walks the group's comma-separated infoids in order; an id not in infoSelectJsonCache adds a
     * null entry, so list positions still follow the infoids order.
     */
    public List<InfoSelect> getInfosInGroup(String groupId) {
        JSONObject groupJson = groupJsonCache.get(groupId);
        if (groupJson == null) {
            return null;
        }
        List<String> groupInfoIds = Utils.changeStringToList(groupJson.optString("infoids"), ",");

        List<InfoSelect> ret = new ArrayList<>();
        for (String infoId : groupInfoIds) {
            ret.add(getInfoSelectFromJson(infoSelectJsonCache.get(infoId)));
        }

        return ret;
    }

    /**
     * Unlike the titled overload, returns an empty list for a node with no infos, and each element
     * is a new JSONObject.
     */
    public List<JSONObject> getInfosInNode(String nodeId) {
        List<JSONObject> ret = new ArrayList<>();
        List<JSONObject> get = nodeInfoSelectsCache.get(nodeId);
        if (get != null) {
            for (JSONObject nodeInfo : get) {
                JSONObject retJson = new JSONObject();
                retJson.append(nodeInfo);
                ret.add(retJson);
            }
        }

        return ret;
    }

    /**
     * Maps selected fields to InfoSelect; nodeidlist, modifydate and property are not carried
     * over. Null input gives null.
     */
    private InfoSelect getInfoSelectFromJson(JSONObject infoSelectJson) {
        InfoSelect ret = null;
        if (infoSelectJson != null) {
            ret = new InfoSelect();
            ret.setInfoid(infoSelectJson.optString("infoid"));
            ret.setLocaltitle(infoSelectJson.optString("localtitle"));
            ret.setVerGroupId(infoSelectJson.optString("versiongroupid"));
            ret.setSerGroupId(infoSelectJson.optString("serialgroupid"));
            ret.setNodeid(infoSelectJson.optString("nodeid"));
            ret.setSerialno(infoSelectJson.optInt("serialno"));
            ret.setVersion(infoSelectJson.optString("versionname"));
            ret.setDformat(infoSelectJson.optString("dformat"));
        }

        return ret;
    }

    /**
     * The id comes from serialgroupid when that key is present, else from versiongroupid. An
     * existing group keeps its cached instance: it leaves its old node's list and joins the list
     * for the new nodeid, so a group whose node is unchanged moves to the end of that list.
     */
    public void putOrUpdateGroupToCache(JSONObject groupJson) {
        String groupId = groupJson.has("serialgroupid")
                ? groupJson.optString("serialgroupid") : groupJson.optString("versiongroupid");
        JSONObject oldGroupJson = groupJsonCache.get(groupId);
        String newNodeId = groupJson.optString("nodeid"), oldNodeId = null;
        if (oldGroupJson == null) {
            oldGroupJson = new JSONObject();
            groupJsonCache.put(groupId, oldGroupJson);
        } else {
            oldNodeId = oldGroupJson.optString("nodeid");
        }

        oldGroupJson.append(groupJson);

        // oldNodeId was read before append changed nodeid; the old node must have a list in
        // nodeGroupsCache.
        if (oldNodeId != null) {
            nodeGroupsCache.get(oldNodeId).remove(oldGroupJson);
        }

        List<JSONObject> nodeGroups = nodeGroupsCache.get(newNodeId);
        if (nodeGroups == null) {
            nodeGroups = new CopyOnWriteArrayList<>();
            nodeGroupsCache.put(newNodeId, nodeGroups);
        }
        nodeGroups.add(oldGroupJson);
    }

    /**
     * Only the cached JSON changes; an unknown id is ignored.
     */
    public void updateSerialGroupName(String groupId, String groupName, String updatedTime) {
        JSONObject groupJson = groupJsonCache.get(groupId);
        if (groupJson != null) {
            try {
                groupJson.put("serialgroupname", groupName);
                groupJson.put("updatedtime", updatedTime);
            } catch (Exception e) {
                log.error(OriLog.logStack(e));
            }
        }
    }

    public void updateVersionGroupName(String groupId, String groupName, String updatedTime) {
        JSONObject groupJson = groupJsonCache.get(groupId);
        if (groupJson != null) {
            try {
                groupJson.put("versiongroupname", groupName);
                groupJson.put("updatedtime", updatedTime);
            } catch (Exception e) {
                log.error(OriLog.logStack(e));
            }
        }
    }

    /**
     * The group's node must have a list in nodeGroupsCache; infos that name the group keep their
     * group fields.
     */
    public void removeGroup(String groupId) {
        JSONObject groupJson = groupJsonCache.get(groupId);
        if (groupJson != null) {
            groupJsonCache.remove(groupId);
            nodeGroupsCache.get(groupJson.optString("nodeid")).remove(groupJson);
        }
    }

    /**
     * A new JSONObject, or null when the id is unknown.
     */
    public JSONObject getGroupJson(String groupId) {
        JSONObject ret = null;
        JSONObject get = groupJsonCache.get(groupId);
        if (get != null) {
            ret = new JSONObject();
            ret.append(get);
        }

        return ret;
    }

    /**
     * Each element is a new JSONObject; an empty list for a node without groups.
     */
    public List<JSONObject> getGroupsInNode(String nodeId) {
        List<JSONObject> ret = new ArrayList<>();
        List<JSONObject> nodeGroups = nodeGroupsCache.get(nodeId);
        if (nodeGroups != null && !nodeGroups.isEmpty()) {
            for (JSONObject groupJson : nodeGroups) {
                JSONObject retJson = new JSONObject();
                retJson.append(groupJson);
                ret.add(retJson);
            }
        }

        return ret;
    }

    /**
     * null when the id is unknown or belongs to a version group.
     */
    public SerialGroup getSerialGroup(String groupId) {
        JSONObject groupJson = groupJsonCache.get(groupId);
        if (groupJson != null && groupJson.has("serialgroupid")) {
            return jDataConverter.JsonToEntity(groupJson, SerialGroup.class);
        }

        return null;
    }

    public List<SerialGroup> getSerialGroupInNode(String nodeId) {
        List<SerialGroup> serialGroups = new ArrayList<>();
        List<JSONObject> nodeGroups = this.nodeGroupsCache.get(nodeId);
        if (nodeGroups != null) {
            for (JSONObject groupJson : nodeGroups) {
                if (groupJson.has("serialgroupid")) {
                    serialGroups.add(jDataConverter.JsonToEntity(groupJson, SerialGroup.class));
                }
            }
        }

        return serialGroups;
    }

    public VersionGroup getVersionGroup(String groupId) {
        JSONObject groupJson = groupJsonCache.get(groupId);
        if (groupJson != null && groupJson.has("versiongroupid")) {
            return jDataConverter.JsonToEntity(groupJson, VersionGroup.class);
        }

        return null;
    }

    /**
     * Only rows with a versiongroupid key are converted; serial groups in the same list are
     * skipped.
     */
    public List<VersionGroup> getVersionGroupInNode(String nodeId) {
        List<VersionGroup> versionGroups = new ArrayList<>();
        List<JSONObject> nodeGroups = this.nodeGroupsCache.get(nodeId);
        if (nodeGroups != null) {
            for (JSONObject groupJson : nodeGroups) {
                if (groupJson.has("versiongroupid")) {
                    versionGroups.add(jDataConverter.JsonToEntity(groupJson, VersionGroup.class));
                }
            }
        }

        return versionGroups;
    }

    /**
     * Reports whether another info in nodeId would clash with the given values; the info with id
     * infoId is skipped so it never clashes with itself. A non-empty serial group id wins over the
     * version group id. Group members clash on serial position or version name, other infos on
     * localTitle.
     */
    public boolean checkInfoConflict(String infoId, String nodeId, String localTitle, String serialGroupId, String versionGroupId, int serialNo,
            String version) {
        List<JSONObject> nodeInfos = nodeInfoSelectsCache.get(nodeId);
        JSONObject groupJson = null;
        List<String> groupInfoIds = null;
        boolean isSerialGroup = false;

        if (serialGroupId != null && !serialGroupId.isEmpty()) {
            groupJson = groupJsonCache.get(serialGroupId);
            isSerialGroup = true;
        } else if (versionGroupId != null && !versionGroupId.isEmpty()) {
            groupJson = groupJsonCache.get(versionGroupId);
        }

        if (groupJson != null) {
            groupInfoIds = Utils.changeStringToList(groupJson.optString("infoids"), ",");
        }

        if (nodeInfos != null && !nodeInfos.isEmpty()) {
            for (JSONObject infoJson : nodeInfos) {
                if (infoId != null && infoId.equals(infoJson.opt("infoid"))) {
                    continue;
                }

                if (groupInfoIds != null && groupInfoIds.contains(infoJson.optString("infoid"))) {
                    if (isSerialGroup) {
                        // Serial position is the 1-based index in infoids: for infoids "a,b,c",
                        // info b is at 2, so it clashes when serialNo is 2.
                        if (groupInfoIds.indexOf(infoJson.optString("infoid")) + 1 == serialNo) {
                            return true;
                        }
                    } else if (version != null && version.equals(infoJson.optString("versionname"))) {
                        return true;
                    }
                } else if (localTitle.equals(infoJson.opt("localtitle"))) {
                    return true;
                }
            }
        }

        return false;
    }

    public synchronized List<NodeIntroduce> getIntroduces() {
        // introduces is static, so it is loaded once and shared by all instances, including after
        // clear(). The empty list is assigned before the query. A failed query returns null and
        // the next call queries again.
        if (introduces == null) {
            introduces = new ArrayList<>();
            try {
                JSONObject ret = SQLStorageFactory.getService(DataBaseType.USER).executeSQL("select * from explorer.nodeintroduce");
                if (ret.optInt("returncode") != 1) {
                    introduces = null;
                    return null;
                }
                JSONArray array = ret.optJSONArray("result");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = (JSONObject) array.get(i);
                    NodeIntroduce introduce = new NodeIntroduce();
                    introduce.setSNO(obj.optInt("sno"));
                    introduce.setNodeid(obj.optString("nodeid"));
                    introduce.setFullname(obj.optString("fullname"));
                    introduce.setDetail(obj.optString("detail"));

                    // label holds a JSON array string; a bad value throws, the catch logs it, and
                    // introduces keeps the entries added before it.
                    introduce.setLabel(new JSONArray(obj.optString("label")).getList());

                    introduces.add(introduce);
                }

            } catch (Exception e) {
                log.error(OriLog.logStack(e));
            }
        }

        return introduces;
    }

    public boolean existNode(String nodeId) {
        return this.nodeJsonCache.containsKey(nodeId);
    }

    public boolean existGroup(String groupId) {
        return this.groupJsonCache.containsKey(groupId);
    }

    public boolean existInfo(String infoId) {
        return this.infoSelectJsonCache.containsKey(infoId);
    }

    /**
     * The serial group id is returned ahead of the version group id; null if neither is set. The
     * info must be cached.
     */
    public String getInfoGroupId(String infoId) {
        JSONObject infoSelectJson = infoSelectJsonCache.get(infoId);

        String groupId = infoSelectJson.optString("serialgroupid", null);
        if (groupId != null && !groupId.isEmpty()) {
            return groupId;
        }

        groupId = infoSelectJson.optString("versiongroupid", null);
        if (groupId != null && !groupId.isEmpty()) {
            return groupId;
        }

        return null;
    }

    /**
     * Stores isdisabled as the int from getIntFromBoolean, which isNeedSyncNode and
     * getDiabledNodeIdsByHeight compare with 0 and 1. An uncached id throws, is logged and ends
     * the loop, so earlier ids stay updated and later ones are skipped.
     */
    public void setNodeDisabled(List<String> nodeIdList, boolean isDisabled) {
        try {
            for (String nodeId : nodeIdList) {
                this.nodeJsonCache.get(nodeId).put("isdisabled", DataStoreUtil.getIntFromBoolean(isDisabled));
            }
        } catch (Exception e) {
            log.error(OriLog.logStack(e));
        }
    }

    /**
     * Same pattern for enablesync, read by isNeedSyncNode, isEnabledSyncNode and
     * getDiabledSyncNodeIdsByHeight.
     */
    public void setNodeEnableSync(List<String> nodeIdList, boolean enableSync) {
        try {
            for (String nodeId : nodeIdList) {
                this.nodeJsonCache.get(nodeId).put("enablesync", DataStoreUtil.getIntFromBoolean(enableSync));
            }
        } catch (Exception e) {
            log.error(OriLog.logStack(e));
        }
    }

    /**
     * Returns "" for an unknown node, where getParentIdList returns null.
     */
    public String getNodeParentIdList(String nodeId) {
        JSONObject nodeJson = nodeJsonCache.get(nodeId);
        if (nodeJson != null) {
            return nodeJson.optString("parentidlist");
        }

        return "";
    }

    /**
     * The ids getPathNodeIds computed from fullpathlist when the node was cached; the node must be
     * cached.
     */
    public List<String> getFullPathNodeIds(String nodeId) {
        return this.nodeJsonCache.get(nodeId).optJSONObject("morecache").optJSONArray("pathnodeids").getList();
    }

    /**
     * -1 marks an unknown node.
     */
    public int getNodeHeight(String nodeId) {
        JSONObject nodeJson = nodeJsonCache.get(nodeId);
        if (nodeJson != null) {
            return nodeJson.optInt("height");
        }

        return -1;
    }

    /**
     * An empty JSONObject for an unknown node; otherwise a new object without infoupdtime and
     * morecache.
     */
    public JSONObject getNodeJson(String nodeId) {
        JSONObject ret = new JSONObject();
        JSONObject get = this.nodeJsonCache.get(nodeId);
        if (get != null) {
            ret = new JSONObject();
            ret.append(get);
            ret.remove("infoupdtime");
            ret.remove("morecache");
        }
        return ret;
    }

    /**
     * Returns the cached value itself, not a copy.
     */
    public Object getNodeField(String nodeId, String key) {
        JSONObject get = this.nodeJsonCache.get(nodeId);
        if (get != null) {
            return get.opt(key);
        }

        return null;
    }

    /**
     * 返回指定高度节点的拷贝，操作返回对象不影响缓存
     */
    public Map<String, JSONObject> getNodesByHeight(int height, Set<String> notInSet) {
        Map<String, JSONObject> ret = new HashMap<>();

        for (Entry<String, JSONObject> entry : this.nodeJsonCache.entrySet()) {
            if (entry.getValue().optInt("height") == height) {
                JSONObject retJson = new JSONObject();
                retJson.append(entry.getValue());
                ret.put(entry.getKey(), retJson);
            }
        }

        return ret;
    }

    /**
     * Height-1 nodes and root "3" nodes never sync; height-4 nodes sync only when enablesync is 1
     * and isdisabled is 0; other cached nodes always do. Unknown ids give false.
     */
    public boolean isNeedSyncNode(String nodeId) {
        JSONObject nodeJson = this.nodeJsonCache.get(nodeId);
        if (nodeJson != null) {
            int height = nodeJson.optInt("height");
            if (height == 1 || nodeJson.optString("rootid").equals("3")) {
                return false;
            } else if (height == 4) {
                return (nodeJson.optInt("enablesync") == 1 && nodeJson.optInt("isdisabled") == 0);
            }
            return true;
        }

        return false;
    }

    public boolean isEnabledSyncNode(String nodeId) {
        JSONObject nodeJson = this.nodeJsonCache.get(nodeId);
        if (nodeJson != null) {
            return (nodeJson.optInt("enablesync") == 1);
        }

        return false;
    }

    /**
     * Decided by the info's own nodeid field, not by every node in its nodeidlist.
     */
    public boolean isNeedSyncInfo(String infoId) {
        String infoNodeId = getInfoNodeId(infoId);
        if (infoNodeId != null) {
            return isNeedSyncNode(infoNodeId);
        }

        return false;
    }

    /**
     * Decided by the node that owns the group.
     */
    public boolean isNeedSyncGroup(String groupId) {
        String infoNodeId = getGroupNodeId(groupId);
        if (infoNodeId != null) {
            return isNeedSyncNode(infoNodeId);
        }

        return false;
    }

    public String getInfoNodeId(String infoId) {
        JSONObject infoSelectJson = this.infoSelectJsonCache.get(infoId);
        if (infoSelectJson != null) {
            return infoSelectJson.optString("nodeid");
        }

        return null;
    }

    public String getGroupNodeId(String groupId) {
        JSONObject groupJson = this.groupJsonCache.get(groupId);
        if (groupJson != null) {
            return groupJson.optString("nodeid");
        }

        return null;
    }

    /**
     * The info must be cached; see getRecordPathByNodeId for how the path is cut.
     */
    public String getInfoRecordPath(String infoId) {
        return getRecordPathByNodeId(infoSelectJsonCache.get(infoId).optString("nodeid"));
    }

    /**
     * The node must be cached.
     */
    public boolean isDisabled(String nodeId) {
        return (nodeJsonCache.get(nodeId).optInt("isdisabled") == 1);
    }

    /**
     * A copy of the child list; empty when the node has none.
     */
    public List<String> getNodeChildren(String nodeId) {
        List<String> ret = new ArrayList<>();
        List<String> nodeChildren = this.nodeChildrenCache.get(nodeId);
        if (nodeChildren != null && !nodeChildren.isEmpty()) {
            ret.addAll(nodeChildren);
        }

        return ret;
    }

    /**
     * Preorder list of nodeId and all its descendants; nodeId is included even if uncached, and a
     * node reachable through two parents is listed once, at its first visit.
     */
    public List<String> getAllNodeIdsInTree(String nodeId) {
        List<String> ret = new ArrayList<>();
        getAllNodeIdsInTree(nodeId, ret);
        return ret;
    }

    private void getAllNodeIdsInTree(String nodeId, List<String> ret) {
        if (!ret.contains(nodeId)) {
            ret.add(nodeId);
        }

        List<String> nodeChildren = nodeChildrenCache.get(nodeId);
        if (nodeChildren == null || nodeChildren.isEmpty()) {
            return;
        }

        for (String child : nodeChildren) {
            getAllNodeIdsInTree(child, ret);
        }
    }

    /**
     * Collects, depth first, the nodes with no or an empty child list; nodeId itself when it has
     * no children.
     */
    public List<String> getLeafNodeIdsInTree(String nodeId) {
        List<String> ret = new ArrayList<>();
        getLeafNodeIdsInTree(nodeId, ret);
        return ret;
    }

    private void getLeafNodeIdsInTree(String nodeId, List<String> ret) {
        List<String> nodeChildren = nodeChildrenCache.get(nodeId);

        if (nodeChildren == null || nodeChildren.isEmpty()) {
            if (!ret.contains(nodeId)) {
                ret.add(nodeId);
            }
            return;
        }

        for (String child : nodeChildren) {
            getLeafNodeIdsInTree(child, ret);
        }
    }

    /**
     * Built once per instance: for each height-4 node whose pathnodeids contains a needSyncNodeIds
     * entry, every id in that path is added once. After that putOrUpdateNodeToCache and removeNode
     * adjust it. Each call returns a new list.
     */
    public synchronized List<String> getDefaultSyncNodeIds() {
        if (defaultSyncNodeIds == null) {
            defaultSyncNodeIds = new CopyOnWriteArrayList<>();

            for (Entry<String, JSONObject> entry : this.nodeJsonCache.entrySet()) {
                JSONObject value = entry.getValue();

                for (String mustSyncNode : this.needSyncNodeIds) {
                    // The path is re-read for each needSyncNodeIds entry; when a path matches
                    // several entries, the contains check keeps the ids from being added twice.
                    ArrayList<String> list = value.optJSONObject("morecache").optJSONArray("pathnodeids").getList();
                    if (value.optInt("height") == 4 && list.contains(mustSyncNode)) {
                        for (String one : list) {
                            if (!defaultSyncNodeIds.contains(one)) {
                                defaultSyncNodeIds.add(one);
                            }
                        }
                    }
                }
            }
        }

        List<String> ret = new ArrayList<>();
        ret.addAll(defaultSyncNodeIds);

        return ret;
    }

    /**
     * Splits on "]", drops the last piece and keeps the text after "[" in the others. Example:
     * "[1][5][9]" splits into "[1", "[5", "[9"; dropping the last gives [1, 5]. A repeated id
     * keeps its first position.
     */
    private List<String> getPathNodeIds(String fullpathlist) {
        List<String> ret = new ArrayList<>();
        String[] split = fullpathlist.split("]");
        for (int i = 0; i < split.length - 1; i++) {
            String str = split[i];
            String nodeId = str.substring(str.indexOf("[") + 1);
            if (!ret.contains(nodeId)) {
                ret.add(nodeId);
            }
        }

        return ret;
    }

    /**
     * Returns null at once when the cached node already has this dispname. For height 3 or less it
     * searches nodes outside root "3" at the same height (height 2 also needs the same rootid)
     * whose nodename or dispname equals the new dispname; the first match in map order wins. For
     * height 4 it checks only siblings under the parent.
     */
    public String getNameConflictNodeId(JSONObject nodeJson, int height) {
        String nodeId = nodeJson.optString("nodeid");
        String dispName = nodeJson.optString("dispname");
        JSONObject curNodeJson = nodeJsonCache.get(nodeId);

        if (curNodeJson != null && curNodeJson.optString("dispname").equals(dispName)) {
            return null;
        }

        if (height <= 3) {
            for (Entry<String, JSONObject> entry : this.nodeJsonCache.entrySet()) {
                if (!entry.getKey().equals(nodeId)
                        && !entry.getValue().optString("rootid").equals("3")
                        && entry.getValue().optInt("height") == height
                        && (height != 2 || entry.getValue().optString("rootid").equals(nodeJson.optString("rootid")))
                        && (entry.getValue().optString("nodename").equals(dispName)
                        || entry.getValue().optString("dispname").equals(dispName))) {
                    return entry.getKey();
                }
            }
        } else if (height == 4) {
            String parentIdList = nodeJson.optString("parentidlist");
            // Drops the first and last character, so parentidlist must hold exactly one id: "[10]"
            // gives "10", which must have a child list.
            String parentId = parentIdList.substring(1, parentIdList.length() - 1);
            for (String child : nodeChildrenCache.get(parentId)) {
                if (!child.equals(nodeId)) {
                    JSONObject childJson = nodeJsonCache.get(child);
                    if (childJson.optString("nodename").equals(dispName)
                            || childJson.optString("dispname").equals(dispName)) {
                        return child;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Same search as getNameConflictNodeId, but height comes from the JSON and there is no early
     * return when the name is unchanged.
     */
    public String getSameNameNodeId(JSONObject nodeJson) {
        String nodeId = nodeJson.optString("nodeid");
        int height = nodeJson.optInt("height");
        String dispName = nodeJson.optString("dispname");

        if (height <= 3) {
            for (Entry<String, JSONObject> entry : this.nodeJsonCache.entrySet()) {
                if (!entry.getKey().equals(nodeId)
                        && !entry.getValue().optString("rootid").equals("3")
                        && entry.getValue().optInt("height") == height
                        && (height != 2 || entry.getValue().optString("rootid").equals(nodeJson.optString("rootid")))
                        && (entry.getValue().optString("nodename").equals(dispName)
                        || entry.getValue().optString("dispname").equals(dispName))) {
                    return entry.getKey();
                }
            }
        }

        if (height == 4) {
            String parentIdList = nodeJson.optString("parentidlist");
            String parentId = parentIdList.substring(1, parentIdList.length() - 1);
            List<String> siblings = nodeChildrenCache.get(parentId);
            for (String childId : siblings) {
                if (!childId.equals(nodeId)) {
                    if (this.nodeJsonCache.get(childId).optString("nodename").equals(dispName)
                            || this.nodeJsonCache.get(childId).optString("dispname").equals(dispName)) {
                        return childId;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Group ids in the order of nodeIds; a group appears once per list it sits in.
     */
    public List<String> getGroupIdsInNodes(List<String> nodeIds) {
        List<String> ret = new ArrayList<>();
        for (String nodeId : nodeIds) {
            if (!nodeGroupsCache.containsKey(nodeId)) {
                continue;
            }
            for (JSONObject groupJson : nodeGroupsCache.get(nodeId)) {
                String groupId = groupJson.has("serialgroupid") ? groupJson.optString("serialgroupid") : groupJson.optString("versiongroupid");
                ret.add(groupId);
            }
        }

        return ret;
    }

    /**
     * An info listed under several of the given nodes appears once for each.
     */
    public List<String> getInfoIdsInNodes(List<String> nodeIds) {
        List<String> ret = new ArrayList<>();
        for (String nodeId : nodeIds) {
            if (!nodeInfoSelectsCache.containsKey(nodeId)) {
                continue;
            }
            for (JSONObject infoSelect : nodeInfoSelectsCache.get(nodeId)) {
                ret.add(infoSelect.optString("infoid"));
            }
        }

        return ret;
    }

    /**
     * Removes the groups and infos listed under each node from the id maps and drops that node's
     * lists. An info also listed under a node not passed stays in that node's list though it is
     * gone from infoSelectJsonCache.
     */
    public void clearInfoAndGroupInNodes(List<String> nodeIds) {
        for (String nodeId : nodeIds) {
            if (nodeGroupsCache.containsKey(nodeId)) {
                for (JSONObject groupJson : nodeGroupsCache.get(nodeId)) {
                    String groupId = groupJson.has("serialgroupid") ? groupJson.optString("serialgroupid") : groupJson.optString("versiongroupid");
                    groupJsonCache.remove(groupId);
                }
                nodeGroupsCache.remove(nodeId);
            }

            if (nodeInfoSelectsCache.containsKey(nodeId)) {
                for (JSONObject infoSelect : nodeInfoSelectsCache.get(nodeId)) {
                    String infoId = infoSelect.optString("infoid");
                    infoSelectJsonCache.remove(infoId);
                }
                nodeInfoSelectsCache.remove(nodeId);
            }
        }
    }

    /**
     * Returns the first other member of the group's infoids whose versionname matches; members not
     * in the info cache are skipped.
     */
    public String getVersionConflictInfo(String infoId, String groupId, String versionName) {
        JSONObject groupJson = groupJsonCache.get(groupId);
        if (groupJson != null) {
            for (String compareInfoId : groupJson.optString("infoids").split(",")) {
                JSONObject compareInfo = infoSelectJsonCache.get(compareInfoId);
                if (compareInfo != null && !compareInfoId.equals(infoId) && compareInfo.optString("versionname").equals(versionName)) {
                    return compareInfoId;
                }
            }
        }

        return null;
    }

    /**
     * Entries are new JSONObject instances built by append; unlike getNodeJson, infoupdtime and
     * morecache are not removed.
     */
    public Map<String, JSONObject> copyNodeJsonCache() {
        Map<String, JSONObject> ret = new HashMap<>();

        for (Entry<String, JSONObject> entry : this.nodeJsonCache.entrySet()) {
            JSONObject nodeJson = new JSONObject();
            nodeJson.append(entry.getValue());
            ret.put(entry.getKey(), nodeJson);
        }

        return ret;
    }

    public Map<String, JSONObject> copyGroupJsonCache() {
        Map<String, JSONObject> ret = new HashMap<>();

        for (Entry<String, JSONObject> entry : this.groupJsonCache.entrySet()) {
            JSONObject nodeJson = new JSONObject();
            nodeJson.append(entry.getValue());
            ret.put(entry.getKey(), nodeJson);
        }

        return ret;
    }

    public Map<String, JSONObject> copyInfoSelectJsonCache() {
        Map<String, JSONObject> ret = new HashMap<>();

        for (Entry<String, JSONObject> entry : this.infoSelectJsonCache.entrySet()) {
            JSONObject nodeJson = new JSONObject();
            nodeJson.append(entry.getValue());
            ret.put(entry.getKey(), nodeJson);
        }

        return ret;
    }

    public boolean isTrashed(String infoId) {
        return trashedInfos.contains(infoId);
    }

    /**
     * Disabled node ids of the given height, skipping ids in without and nodes whose rootid equals
     * withoutRoot; each scanned row must have a rootid value.
     */
    public List<String> getDiabledNodeIdsByHeight(int height, List<String> without, String withoutRoot) {
        List<String> ret = new ArrayList<>();
        for (Entry<String, JSONObject> entry : this.nodeJsonCache.entrySet()) {
            if (!without.contains(entry.getKey())
                    && entry.getValue().optInt("height") == height
                    && !entry.getValue().opt("rootid").equals(withoutRoot)
                    && entry.getValue().optInt("isdisabled") == 1) {
                ret.add(entry.getKey());
            }
        }

        return ret;
    }

    /**
     * Same filter, but selects enablesync 0 instead of isdisabled 1.
     */
    public List<String> getDiabledSyncNodeIdsByHeight(int height, List<String> without, String withoutRoot) {
        List<String> ret = new ArrayList<>();
        for (Entry<String, JSONObject> entry : this.nodeJsonCache.entrySet()) {
            if (!without.contains(entry.getKey())
                    && entry.getValue().optInt("height") == height
                    && !entry.getValue().opt("rootid").equals(withoutRoot)
                    && entry.getValue().optInt("enablesync") == 0) {
                ret.add(entry.getKey());
            }
        }

        return ret;
    }

    /**
     * A node matches when every key in selectiveJson is present with an equal value; an empty
     * selectiveJson matches every node. Values are compared with equals, so an Integer 1 and a
     * String "1" differ.
     */
    public List<String> getNodeIdsBySelective(JSONObject selectiveJson) {
        List<String> ret = new ArrayList<>();
        for (Entry<String, JSONObject> entry : this.nodeJsonCache.entrySet()) {
            boolean need = true;
            for (Entry<String, Object> kvSelect : selectiveJson.getMap().entrySet()) {
                if (!notNullAndEquals(entry.getValue().opt(kvSelect.getKey()), kvSelect.getValue())) {
                    need = false;
                }
            }

            if (need) {
                ret.add(entry.getKey());
            }
        }

        return ret;
    }

    /**
     * true only when o1 and o2 are both non-null and o1 equals o2.
     */
    public boolean notNullAndEquals(Object o1, Object o2) {
        return (o1 != null && o2 != null & o1.equals(o2));
    }

}
