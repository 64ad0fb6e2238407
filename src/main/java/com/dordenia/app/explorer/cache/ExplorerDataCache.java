/*
 * Keeps an in-memory copy of the explorer's node tree, info entries and serial/version groups,
 * loaded from the user database when an instance is built, and keeps it current through put,
 * update and remove calls. Nodes, infos and groups are held as JSON objects in id-keyed maps, with
 * side maps that link each parent to its child ids, each node to the infos and groups under it,
 * and trashed infos and groups to their own maps. Each node JSON carries a "morecache" object with
 * its path node ids and dash-joined name paths, which loadAll and the node update calls rebuild by
 * walking down from the root nodes "1", "2" and "3". Read calls turn the cached JSON into
 * Percnode, InfoSelect, SerialGroup and VersionGroup entities, build node trees with info counts,
 * and answer sync, conflict and naming checks from the same maps.
 */
package com.dordenia.app.explorer.cache;

import com.dordenia.app.explorer.data.converter.JDataConverter;
import com.dordenia.app.explorer.data.entity.InfoSelect;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.NodeIntroduce;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.Property;
import com.dordenia.app.explorer.data.entity.SerialGroup;
import com.dordenia.app.explorer.data.entity.VersionGroup;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.datastore.util.DataStoreUtil;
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
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.log4j.Logger;

/**
 * The shared instance comes from getInstance, while getTmpCache builds extra, unshared instances,
 * and each constructor call reads every table again. One JSON object per info is shared by
 * infoSelectJsonCache and every node list the info is linked to, so a field written through one
 * map shows through the others, and unlinking passes that object to the list's remove. Methods
 * that reshape the node tree or sort are synchronized on the instance; the info and group updaters
 * are not, and work straight on the concurrent maps and copy-on-write lists.
 */
public class ExplorerDataCache {
    protected static Logger log = OriLog.getLogger(ExplorerDataCache.class);
    //全局唯一静态实例
    private static ExplorerDataCache inst;
    //全部数据  node {nodeid => nodejson }
    private ConcurrentHashMap<String, JSONObject> nodeJsonCache;
    //全部数据  node {nodeid => children nodeid list }
    private ConcurrentHashMap<String, List<String>> nodeChildrenCache;
    //全部数据  info {infoid => infoselectjson }
    private ConcurrentHashMap<String, JSONObject> infoSelectJsonCache;
    //全部数据  node { nodeid => infoselectjson list }
    private ConcurrentHashMap<String, List<JSONObject>> nodeInfoSelectsCache;
    //全部数据  group { groupid => groupjson }
    private ConcurrentHashMap<String, JSONObject> groupJsonCache;
    /**
     * Serial and version groups whose row has a non-zero deleteflag, or that removeGroup
     * soft-deleted, keyed by group id; putOrUpdateGroupToCache moves an entry back to
     * groupJsonCache when the group is saved again.
     */
    private ConcurrentHashMap<String, JSONObject> groupTrashedJsonCache;
    /**
     * Live serial and version groups listed under the id in their "nodeid" field; the lists hold
     * the same objects as groupJsonCache, and later code tells the two kinds apart by whether
     * "serialgroupid" or "versiongroupid" is present.
     */
    private ConcurrentHashMap<String, List<JSONObject>> nodeGroupsCache;
    //数据转换器
    private JDataConverter jDataConverter = new JDataConverter();
    // 主数据库变量
    private SQLStorageService sqlss = SQLStorageFactory.getService(DataBaseType.USER);
    // 默认需要同步的节点Id list
    private List<String> needSyncNodeIds;
    // 所有需要同步的叶子节点Id list
    private List<String> defaultSyncNodeIds;
    // 排序器 by isuserdefined, createdtime, sno, 全部从小到大
    private Comparator<String> nodeSorter;
    /**
     * Built on first use by sortByNodeId; orders Percnode entities by plain string comparison of
     * their ids.
     */
    private Comparator<Percnode> nodeSorterByNodeid;
    // 被删除的资料列表
    private Set<String> trashedInfos;
    // 已删除资料map{infoid -> infoselectjson}
    private ConcurrentHashMap<String, JSONObject> infoTrashedJsonCache;
    // 节点带下的资料更新时间
    private ConcurrentHashMap<String, String> nodeInfoUpdatedTimeCache;
    // 资料多版本全组更新时间 groupid,multupdatetime
    private ConcurrentHashMap<String, String> groupMultUpdatedTimeCache;
    //资料或组最后一次删除的操作者、组ID及版本
    private ConcurrentHashMap<String, String> mapLastDeletedGroupInfo;
    //删除组中的资料
    private ConcurrentHashMap<String, List<String>> mapDeletedGroupInfoids;
    // 节点介绍
    private static List<NodeIntroduce> introduces;

    /**
     * Creates the shared instance on first call under the class lock, which runs the full database
     * load; later calls return the same object until clear() drops it.
     */
    public static synchronized ExplorerDataCache getInstance() {
        if (inst == null) {
            inst = new ExplorerDataCache();
        }
        return inst;
    }

    /**
     * Only drops the reference: the next getInstance call builds a fresh instance and reloads
     * every table, while code still holding the old instance keeps using its maps.
     */
    public static synchronized void clear() {
        inst = null;
    }

    // 临时加载元数据用的独立缓存实例
    public static synchronized ExplorerDataCache getTmpCache() {
        // 构造时已加载全部数据
        ExplorerDataCache ret = new ExplorerDataCache();
        // The new instance is not stored in inst, so each call pays for a full load and the result
        // is independent of the shared cache.
        return ret;
    }

    /**
     * The maps and lists are created before loadAll runs because loadAll and makeChildrenPathName
     * write into them; needSyncNodeIds is filled first so getDefaultSyncNodeIds and
     * putOrUpdateNodeToCache can match node paths against it.
     */
    private ExplorerDataCache() {
        nodeJsonCache = new ConcurrentHashMap<String, JSONObject>();
        nodeChildrenCache = new ConcurrentHashMap<String, List<String>>();
        infoSelectJsonCache = new ConcurrentHashMap<String, JSONObject>();
        infoTrashedJsonCache = new ConcurrentHashMap<String, JSONObject>();
        nodeInfoSelectsCache = new ConcurrentHashMap<String, List<JSONObject>>();
        groupJsonCache = new ConcurrentHashMap<String, JSONObject>();
        groupTrashedJsonCache = new ConcurrentHashMap<String, JSONObject>();
        nodeGroupsCache = new ConcurrentHashMap<String, List<JSONObject>>();
        needSyncNodeIds = new CopyOnWriteArrayList<String>();
        trashedInfos = new CopyOnWriteArraySet<String>();
        groupMultUpdatedTimeCache = new ConcurrentHashMap<String, String>();
        nodeInfoUpdatedTimeCache = new ConcurrentHashMap<String, String>();
        mapLastDeletedGroupInfo = new ConcurrentHashMap<String, String>();
        mapDeletedGroupInfoids = new ConcurrentHashMap<String, List<String>>();
        // 默认需要同步的节点
        needSyncNodeIds.add("2002");
        needSyncNodeIds.add("1061");
        needSyncNodeIds.add("2005");
        needSyncNodeIds.addAll(Arrays.asList("1045", "1068", "1173", "1228", "1202", "1019", "1146", "1163", "1095", "1261"));
        needSyncNodeIds.add("1583");
        long start = System.currentTimeMillis();
        loadAll();
        log.info("ExplorerDataCache loadAll--------------use time " + (System.currentTimeMillis() - start));
    }

    /**
     * Depth-first walk that writes dash-joined name paths into each descendant's morecache under
     * defPathKey, built from "nodename", and dispPathKey, built from "dispname". When nodeId is
     * "1", "2" or "3" the walk is seeded with the root's own names; for any other id it extends
     * the paths that node already holds. For root nodename "R" with child "A" and grandchild "B",
     * the grandchild gets "R-A-B". Every child id in nodeChildrenCache must have a cached JSON
     * with a morecache object, and a node under two parents keeps the path from the parent visited
     * last.
     */
    private void makeChildrenPathName(String nodeId, JSONObject nodeJson, String defPathKey, String dispPathKey) throws JSONException {
        if (nodeJson != null) {
            JSONObject moreCache = nodeJson.optJSONObject("morecache");
            if (nodeId.equals("1") || nodeId.equals("2") || nodeId.equals("3")) {
                moreCache.put(defPathKey, nodeJson.optString("nodename"));
                moreCache.put(dispPathKey, nodeJson.optString("dispname"));
            }
            String defPath = moreCache.optString(defPathKey);
            String dispPath = moreCache.optString(dispPathKey);
            List<String> nodeChildren = nodeChildrenCache.get(nodeId);
            if (null != nodeChildren) {
                for (String childId : nodeChildren) {
                    JSONObject childJson = nodeJsonCache.get(childId);
                    JSONObject childMoreCache = childJson.optJSONObject("morecache");
                    childMoreCache.put(defPathKey, defPath + "-" + childJson.optString("nodename"));
                    childMoreCache.put(dispPathKey, dispPath + "-" + childJson.optString("dispname"));
                    makeChildrenPathName(childId, childJson, defPathKey, dispPathKey);
                }
            }
        }
    }

    //把所有数据加载进入缓存
    private void loadAll() {
        //加载节点数据
        JSONObject ret = sqlss.executeSQL("select * from pips.sensestru order by isuserdefined, createdtime, sno");
        // Tables load in a fixed order: nodes first, since the child links and path names are
        // built from them, then live infos, trashed infos, serial groups, version groups and the
        // two update-time tables. Each result is used only when returncode is 1; a failed query
        // leaves that map empty and loading goes on with the next table. The node query's ORDER BY
        // uses the same keys as nodeSorter, so the child lists built here start out in
        // sortNodeIdList's order.
        if (ret.optInt("returncode") == 1) {
            JSONArray array = ret.optJSONArray("result");
            for (int i = 0; i < array.length(); i++) {
                // Each row has its own try, so one malformed row is logged and skipped without
                // stopping the rest.
                try {
                    JSONObject nodeJson = (JSONObject) array.get(i);
                    JSONObject moreCache = new JSONObject();
                    nodeJson.put("morecache", moreCache);
                    // Seeds every node's morecache with the ids on its path; the name paths are
                    // added after all rows are read, because makeChildrenPathName needs every
                    // child already cached.
                    moreCache.put("pathnodeids", getPathNodeIds(nodeJson.optString("fullpathlist")));
                    nodeJsonCache.put(nodeJson.optString("nodeid"), nodeJson);
                    // parentidlist holds bracketed ids such as "[p][q]"; splitting on "]" gives
                    // "[p" and "[q", and substring(1) strips the bracket, so the node is appended
                    // to both p's and q's child lists. An empty parentidlist splits to one empty
                    // part whose substring(1) throws, so such a node is cached but linked under no
                    // parent.
                    String parentIdList = nodeJson.optString("parentidlist");
                    String[] split = parentIdList.split("]");
                    for (String part : split) {
                        String parentId = part.substring(1);
                        List<String> parentChildren = nodeChildrenCache.get(parentId);
                        if (parentChildren == null) {
                            parentChildren = new CopyOnWriteArrayList<String>();
                            nodeChildrenCache.put(parentId, parentChildren);
                        }
                        parentChildren.add(nodeJson.optString("nodeid"));
                    }
                } catch (Exception e) {
                    log.error(OriLog.logStack(e));
                }
            }
            // Runs once all nodes are linked; each root's tree gets its own pair of keys, which
            // getNodeFromJson later reads as the six name fields of a Percnode.
            try {
                makeChildrenPathName("1", nodeJsonCache.get("1"), "defpath1", "disppath1");
                makeChildrenPathName("2", nodeJsonCache.get("2"), "defpath2", "disppath2");
                makeChildrenPathName("3", nodeJsonCache.get("3"), "defpath3", "disppath3");
            } catch (JSONException ex) {
                log.error(OriLog.logStack(ex));
            }
        }
        // Live infos (deleteflag 0) are indexed by infoid and linked under every id in their
        // nodeidlist; the same JSON object goes into each of those lists, so an info under three
        // nodes counts once in each node's list.
        ret = sqlss.executeSQL("select infoid,localtitle,nodeidlist,fullpathlist,versiongroupid,serialgroupid,nodeid,serialno,versionname,property,modifydate from pips.infopiece where deleteflag = 0");
        if (ret.optInt("returncode") == 1) {
            JSONArray array = ret.optJSONArray("result");
            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject selectJson = array.getJSONObject(i);
                    // The property column is JSON text; its dformat, and its dsize read as a long,
                    // are lifted to top-level fields so readers need not parse it again. A null or
                    // empty property leaves both fields unset.
                    if (!selectJson.isNull("property") && !selectJson.optString("property").isEmpty()) {
                        JSONObject property = new JSONObject(selectJson.optString("property"));
                        selectJson.put("dformat", property.opt("dformat"));
                        selectJson.put("dsize", property.optLong("dsize"));
                    }
                    infoSelectJsonCache.put(selectJson.optString("infoid"), selectJson);
                    String nodeIdList = selectJson.optString("nodeidlist");
                    String fullpathlist = selectJson.optString("fullpathlist");
                    // An info with an empty nodeidlist is still cached by id but sits in no node
                    // list, so node-based reads and counts do not see it.
                    if (nodeIdList != null && !nodeIdList.isEmpty()) {
                        String[] split = nodeIdList.split("]");
                        for (String part : split) {
                            String nodeId = part.substring(1);
                            List<JSONObject> infoSelects = nodeInfoSelectsCache.get(nodeId);
                            if (infoSelects == null) {
                                infoSelects = new CopyOnWriteArrayList<JSONObject>();
                                nodeInfoSelectsCache.put(nodeId, infoSelects);
                            }
                            infoSelects.add(selectJson);
                        }
                    }
                } catch (Exception e) {
                    log.error(OriLog.logStack(e));
                }
            }
        }
        // Trashed infos (deleteflag 1) go into both trashedInfos and infoTrashedJsonCache with the
        // same dformat/dsize lifting, but are linked to no node.
        ret = sqlss.executeSQL("select infoid,localtitle,modifydate,property from pips.infopiece where deleteflag = 1");
        if (ret.optInt("returncode") == 1) {
            JSONArray array = ret.optJSONArray("result");
            JSONObject json = null;
            String infoid = "";
            for (int i = 0; i < array.length(); i++) {
                try {
                    json = array.getJSONObject(i);
                    infoid = json.optString("infoid");
                    trashedInfos.add(infoid);
                    if (!json.isNull("property") && !json.optString("property").isEmpty()) {
                        JSONObject property = new JSONObject(json.optString("property"));
                        json.put("dformat", property.opt("dformat"));
                        json.put("dsize", property.optLong("dsize"));
                    }
                    infoTrashedJsonCache.put(infoid, json);
                } catch (Exception e) {
                    log.error(OriLog.logStack(e));
                }
            }
        }
        // Serial groups and version groups share groupJsonCache and nodeGroupsCache, each keyed by
        // its own id column; a group with a non-zero deleteflag goes to groupTrashedJsonCache and
        // is linked to no node.
        ret = sqlss.executeSQL("select * from pips.serialgroup");
        if (ret.optInt("returncode") == 1) {
            JSONArray array = ret.optJSONArray("result");
            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject groupJson = array.getJSONObject(i);
                    if (groupJson.optInt("deleteflag") == 0) {
                        groupJsonCache.put(groupJson.optString("serialgroupid"), groupJson);
                        String nodeId = groupJson.optString("nodeid");
                        List<JSONObject> groups = nodeGroupsCache.get(nodeId);
                        if (groups == null) {
                            groups = new CopyOnWriteArrayList<JSONObject>();
                            nodeGroupsCache.put(nodeId, groups);
                        }
                        groups.add(groupJson);
                    } else {
                        groupTrashedJsonCache.put(groupJson.optString("serialgroupid"), groupJson);
                    }
                } catch (Exception e) {
                    log.error(OriLog.logStack(e));
                }
            }
        }
        // Same handling as serial groups, keyed by versiongroupid; a version group id equal to a
        // serial group id replaces the serial entry in groupJsonCache.
        ret = sqlss.executeSQL("select * from pips.versiongroup");
        if (ret.optInt("returncode") == 1) {
            JSONArray array = ret.optJSONArray("result");
            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject groupJson = array.getJSONObject(i);
                    if (groupJson.optInt("deleteflag") == 0) {
                        groupJsonCache.put(groupJson.optString("versiongroupid"), groupJson);
                        String nodeId = groupJson.optString("nodeid");
                        List<JSONObject> nodeGroups = nodeGroupsCache.get(nodeId);
                        if (nodeGroups == null) {
                            nodeGroups = new CopyOnWriteArrayList<JSONObject>();
                            nodeGroupsCache.put(nodeId, nodeGroups);
                        }
                        nodeGroups.add(groupJson);
                    } else {
                        groupTrashedJsonCache.put(groupJson.optString("versiongroupid"), groupJson);
                    }
                } catch (Exception e) {
                    log.error(OriLog.logStack(e));
                }
            }
        }
        // Per-node info update time strings, returned by getNodeInfoUpdTime and set into a
        // Percnode's updatetime by getNodeFromJson.
        ret = sqlss.executeSQL("select * from explorer.nodeupdatedtime");
        if (ret.optInt("returncode") == 1) {
            JSONArray array = ret.optJSONArray("result");
            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject json = array.getJSONObject(i);
                    nodeInfoUpdatedTimeCache.put(json.optString("nodeid"), json.optString("updatedtime"));
                } catch (Exception e) {
                    log.error(OriLog.logStack(e));
                }
            }
        }
        // Per-group update times for whole multi-version groups; getGroupMultUpdateTime returns an
        // empty string for groups missing here.
        ret = sqlss.executeSQL("select * from explorer.groupmultupdatedtime");
        if (ret.optInt("returncode") == 1) {
            JSONArray array = ret.optJSONArray("result");
            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject json = array.getJSONObject(i);
                    groupMultUpdatedTimeCache.put(json.optString("groupid"), json.optString("multupdatedtime"));
                } catch (Exception e) {
                    log.error(OriLog.logStack(e));
                }
            }
        }

    }

    /**
     * 重新加载个人节点树
     * 暂未实现
     */
    public synchronized void reloadSemantic() {
    }

    /**
     * Loads or refreshes the given nodes from the database, keeping only rows whose rootid is '3',
     * each joined with its info update time as "infoupdtime". Ids are single-quoted with inner
     * quotes doubled, so ["a", "b'c"] becomes ('a','b''c'). Unlike loadAll, a node is added to a
     * parent's child list only if absent, so reloading a cached node does not duplicate it, and
     * afterwards only the "3" tree's path names are rebuilt.
     */
    private synchronized void reloadSemanticNodes(List<String> nodeIds) {
        if (nodeIds == null || nodeIds.isEmpty()) {
            log.error("reloadSemanticNode nodeIds cant be empty");
        }
        // build nodeIds string " in (nodeid1,nodeid2...) "
        StringBuilder inSetBuilder = new StringBuilder("(");
        for (int i = 0; i < nodeIds.size(); i++) {
            inSetBuilder.append("'").append(nodeIds.get(i).replace("'", "''")).append("'");
            // last one does not need append ","
            if (i != nodeIds.size() - 1) {
                inSetBuilder.append(",");
            }
        }
        inSetBuilder.append(")");

        JSONObject ret = sqlss.executeSQL("select a.*, b.updatedtime as infoupdtime from pips.sensestru a " +
                "left join explorer.nodeupdatedtime b on b.nodeid = a.nodeid " +
                "where a.nodeid in " + inSetBuilder.toString() + " and a.rootid = '3'");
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
                    for (String part : split) {
                        String parentId = part.substring(1);
                        List<String> parentChildren = nodeChildrenCache.get(parentId);
                        if (parentChildren == null) {
                            parentChildren = new CopyOnWriteArrayList<String>();
                            nodeChildrenCache.put(parentId, parentChildren);
                        }
                        if (!parentChildren.contains(nodeJson.optString("nodeid"))) {
                            parentChildren.add(nodeJson.optString("nodeid"));
                        }
                    }
                } catch (Exception e) {
                    log.error(OriLog.logStack(e));
                }
            }
            // Path names are rebuilt after the loop so the nodes just read, whose morecache was
            // recreated, get defpath3/disppath3 again; a node not reachable from "3" through the
            // child lists has only pathnodeids in its morecache.
            try {
                makeChildrenPathName("3", nodeJsonCache.get("3"), "defpath3", "disppath3");
            } catch (Exception e) {
                log.error(OriLog.logStack(e));
            }
        }
    }

    /**
     * 按 isuserdefined、createdtime、sno 升序排序
     *
     * @param nodeIdList
     */
    public synchronized void sortNodeIdList(List<String> nodeIdList) {
        // The comparator is built once and reads nodeJsonCache on each comparison, so it uses the
        // current node fields. An id with no cached node compares as smaller than whatever it
        // meets, so such ids tend to the front. createdtime is compared as text, so it orders by
        // time only if the strings share one fixed format. Example: with equal isuserdefined and
        // createdtime, sno 3 and 1 end up as 1 then 3, and a node with isuserdefined 0 always
        // precedes one with 1.
        if (nodeSorter == null) {
            nodeSorter = new Comparator<String>() {

                @Override
                public int compare(String nodeId1, String nodeId2) {
                    // 升序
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
        // The list is sorted as a copy and written back with clear and addAll, so the caller's own
        // list object ends up sorted and stays the same instance.
        List<String> sortCacheList = new ArrayList<String>();
        sortCacheList.addAll(nodeIdList);
        Collections.sort(sortCacheList, nodeSorter);
        nodeIdList.clear();
        nodeIdList.addAll(sortCacheList);
    }


    /**
     * Orders by Percnode id as plain strings, so "10" sorts before "9"; null entries sort first.
     * getNodeTree uses it to order the virtual children of a semantic node.
     */
    public synchronized void sortByNodeId(List<Percnode> nodeList) {
        if (nodeSorterByNodeid == null) {
            nodeSorterByNodeid = new Comparator<Percnode>() {

                @Override
                public int compare(Percnode node1, Percnode node2) {
                    // 升序
                    if (node1 == null) {
                        return -1;
                    }
                    if (node2 == null) {
                        return 1;
                    }
                    String compStr1 = node1.getId();
                    String compStr2 = node2.getId();
                    return compStr1.compareTo(compStr2);
                }
            };
        }
        Collections.sort(nodeList, nodeSorterByNodeid);
    }

    //节点修改或添加，同步到缓存中
    public synchronized void putOrUpdateNodeToCache(JSONObject updJson) throws Exception {
        // An existing node only has updJson appended onto its cached JSON; its child links and
        // pathnodeids stay as they were. A new node is cached, inserted into every parent's child
        // list in nodeSorter order, and given a morecache. Both paths then rebuild the name paths
        // of the "1" and "2" trees, so a renamed node's descendants pick up the new name; the "3"
        // tree is not rebuilt here. An empty nodeid throws before any change.
        String nodeId = updJson.optString("nodeid");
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
            //add new need reset children list
            String parentIdList = updJson.optString("parentidlist");
            // Each parent's list is rebuilt as a sorted copy and then replaced by a new
            // CopyOnWriteArrayList, so code already holding the old list keeps the old contents.
            String[] split = parentIdList.split("]");
            for (String part : split) {
                String parentId = part.substring(1);
                List<String> parentChildren = nodeChildrenCache.get(parentId);
                if (parentChildren == null) {
                    parentChildren = new CopyOnWriteArrayList<String>();
                    nodeChildrenCache.put(parentId, parentChildren);
                }
                List<String> sortedChildren = new ArrayList<String>(parentChildren);
                sortedChildren.add(nodeJson.optString("nodeid"));
                sortNodeIdList(sortedChildren);
                nodeChildrenCache.put(parentId, new CopyOnWriteArrayList<String>(sortedChildren));
            }
            // 路径上包含需要同步的节点时才加入defaultSyncNodeIds
            try {
                // morecache must exist before the path rebuild below, because makeChildrenPathName
                // writes into every child's morecache; an exception in this block is swallowed,
                // and the node then carries whatever part of morecache was set.
                JSONObject moreCache = new JSONObject();
                nodeJson.put("morecache", moreCache);
                List<String> pathNodeIds = getPathNodeIds(nodeJson.optString("fullpathlist"));
                moreCache.put("pathnodeids", pathNodeIds);
                // Only the new node's own id is added here, not the other ids on its path as
                // getDefaultSyncNodeIds adds when it first builds the list; a null list means it
                // has not been built yet, and the later full build decides from the tree as it
                // then stands.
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
        try {
            makeChildrenPathName("1", nodeJsonCache.get("1"), "defpath1", "disppath1");
            makeChildrenPathName("2", nodeJsonCache.get("2"), "defpath2", "disppath2");
        } catch (Exception e) {
            log.error(OriLog.logStack(e));
        }
    }

    //节点删除同步
    public synchronized void removeNode(String nodeId) {
        // Removes the node from nodeJsonCache and from its parents' child lists, and drops it from
        // defaultSyncNodeIds when that list exists. Its own child list, its descendants and the
        // infos and groups listed under it stay in their maps.
        JSONObject nodeJson = nodeJsonCache.get(nodeId);
        if (nodeJson != null) {
            nodeJsonCache.remove(nodeId);
            String parentIdList = nodeJson.optString("parentidlist");
            String[] split = parentIdList.split("]");
            for (String part : split) {
                String parentId = part.substring(1);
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
     * Returns null for an unknown node, unlike getNodeParentIdList, which returns an empty string.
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
     * 获取默认的第三级节点（非用户自定义且无下级节点）
     * @param parentIdList 父节点列表
     * @return 返回Json对象
     */
    public JSONObject getDefaultThirdNode(String parentIdList) {
        // The first id in parentIdList is the parent searched, so "[p][q]" gives "p". Children are
        // visited in list order: the first child whose height is not 4 makes the whole call return
        // null, otherwise the first child with isuserdefined 0 is returned with morecache removed
        // from the returned object. The parent must have a child list, since the loop does not
        // check for null.
        String parentId = parentIdList.substring(1, parentIdList.indexOf(']'));
        List<String> nodeChildren = nodeChildrenCache.get(parentId);
        for(String childId : nodeChildren){
            JSONObject childNode = nodeJsonCache.get(childId);
            if(childNode.optInt("height") != 4){
                return null;
            }
            if(childNode.optInt("isuserdefined") == 0){
                JSONObject ret = new JSONObject();
                ret.append(childNode);
                ret.remove("morecache");
                return ret;
            }
        }
        return null;
    }

    /**
     * Builds a Percnode with the converter, overrides its updatetime with the node's info update
     * time when one is cached, and copies the six name paths from morecache: defpath1/disppath1 to
     * the inhertitle names, defpath2/disppath2 to the infocat names, defpath3/disppath3 to the
     * semantic names. nodeJson must carry a morecache object.
     */
    private Percnode getNodeFromJson(JSONObject nodeJson, String nodeInfoUpdatedtimeStr) {
        Percnode node = jDataConverter.JsonToEntity(nodeJson, Percnode.class);
        if (nodeInfoUpdatedtimeStr != null && !nodeInfoUpdatedtimeStr.isEmpty()) {
            node.setUpdatetime(DataStoreUtil.getDateFromString(nodeInfoUpdatedtimeStr));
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
     * 获取本节点所有信息，不含子节点资料缓存数
     *
     * @param nodeId 节点ID
     * @return
     */
    public Percnode getNodeOwn(String nodeId) {
        // This overload does not filter on deleteflag or isdisabled; a missing node is logged and
        // gives null.
        JSONObject nodeJson = nodeJsonCache.get(nodeId);
        if (nodeJson != null) {
            return getNodeFromJson(nodeJson, nodeInfoUpdatedTimeCache.get(nodeId));
        }
        if (nodeJson == null) {
            log.error("node " + nodeId + " not in cache");
        }
        return null;
    }

    /**
     * Ids containing '#' are resolved as semantic virtual nodes: the part before the first '#'
     * names a real node whose tree is built with the same filters, and the child whose id equals
     * the whole nodeId is returned, or null if none. For "p#q", the tree of "p" is built and its
     * child "p#q" looked up; "p" must pass the filters, since its tree is used without a null
     * check. Plain ids are returned only when cached and allowed by containsDeleted and
     * containsDisabled; a node filtered out gives null without logging.
     */
    public Percnode getNodeOwn(String nodeId, boolean containsDeleted, boolean containsDisabled) {
        //added for semantic node
        if (nodeId.contains("#")) {
            Percnode nodeCatNode = getNodeTree(nodeId.substring(0, nodeId.indexOf("#")), containsDeleted, containsDisabled);
            return getChildNode(nodeCatNode.getChildren(), nodeId);
        }
        JSONObject nodeJson = nodeJsonCache.get(nodeId);
        if (nodeJson != null && (containsDeleted || nodeJson.optInt("deleteflag") == 0) && (containsDisabled || nodeJson.optInt("isdisabled") == 0)) {
            return getNodeFromJson(nodeJson, nodeInfoUpdatedTimeCache.get(nodeId));
        }
        if (nodeJson == null) {
            log.error("node " + nodeId + " not in cache");
        }
        return null;
    }

    /**
     * 获取本节点完整子树信息，包括资料缓存数
     *
     * @param nodeId 起始节点ID
     * @return
     */
    public Percnode getNodeTree(String nodeId, boolean containsDeleted, boolean containsDisabled) {
        // The branches below are tried in order; a node that fits none of them is returned without
        // children, and a node filtered out by getNodeOwn gives null.
        Percnode node = null;
        node = getNodeOwn(nodeId, containsDeleted, containsDisabled);
        if (node != null) {
            // A height-4 node is a leaf here: iscount becomes the number of infos linked to it and
            // no children are added, even if it has a child list.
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
                calSemanticChildIdList(node);
                for (Percnode childNode : node.getChildren()) {
                    node.setIscount(node.getIscount() + childNode.getIscount());
                }
                sortByNodeId(node.getChildren());
            }
        }

        return node;
    }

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
        if (node.getSemanticName() != null && !node.getSemanticName().isEmpty()) {
            virtualNode.setSemanticName(node.getSemanticName() + "-" + virtualNode.getDispName());
        }
        return virtualNode;
    }

    /**
     * For each info linked to the node, the node's own id is looked for in the info's nodeidlist;
     * on a match, and when the node's rootid is "3", the info's category node id is taken from its
     * fullpathlist and names one virtual leaf child, created on first sight and given one more
     * count for each match. Example: three infos whose category nodes are x, x and y give two
     * virtual children with iscount 2 and 1. The new child ids are also appended to the node's
     * childrenIdList and returned.
     */
    private List<String> calSemanticChildIdList(Percnode node) {
        List<JSONObject> allInfos = nodeInfoSelectsCache.get(node.getId());
        List<String> childIdList = new ArrayList<String>();
        // A semantic node with no info list is logged and gets no children.
        if (allInfos == null) {
            log.error("calSemanticChildIdList getNodeInfo is null,nodeid: " + node.getId() + " ," + node.getDispName());
            return childIdList;
        }
        for (int i = 0; i < allInfos.size(); i++) {
            try {
                JSONObject selectJson = allInfos.get(i);
                String nodeIdList = selectJson.optString("nodeidlist");
                String fullpathlist = selectJson.optString("fullpathlist");
                if (nodeIdList != null && !nodeIdList.isEmpty()) {
                    String[] split = nodeIdList.split("]");
                    for (String part : split) {
                        String nodeId = part.substring(1);
                        if (nodeId.equals(node.getId())) {
                            JSONObject nodeParent = nodeJsonCache.get(nodeId);
                            if (nodeParent != null && nodeParent.optString("rootid").equals("3")) {
                                String infoCatNode = PercNodeHelper.getInfoCatNode(fullpathlist);
                                String leafNodeid = PercNodeHelper.getSemanticLeafNodeid(nodeId, infoCatNode);
                                Percnode virtualNode = null;
                                // The helper-built id is both the lookup key and the created
                                // child's id, so later infos of the same category find the child
                                // made by the first one; an info whose category node is not cached
                                // is skipped and not counted.
                                if (!childIdList.contains(leafNodeid)) {
                                    virtualNode = createSemanticLeafNode(node, infoCatNode);
                                    if (virtualNode == null) {
                                        continue;
                                    }
                                    node.addChild(virtualNode);
                                    childIdList.add(virtualNode.getId());
                                } else {
                                    virtualNode = getChildNode(node.getChildren(), leafNodeid);
                                }
                                virtualNode.setIscount(virtualNode.getIscount() + 1);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                log.error(OriLog.logStack(e));

            }

        }
        if (!childIdList.isEmpty()) {
            node.getChildrenIdList().addAll(childIdList);
        }
        return childIdList;
    }

    /**
     * Linear search by id; returns null when no child has that id.
     */
    private Percnode getChildNode(List<Percnode> childNodes, String nodeid) {
        Percnode cur = null;
        for (Percnode node : childNodes) {
            if (node.getId().equals(nodeid)) {
                cur = node;
                break;
            }
        }
        return cur;
    }


    /**
     * Builds a virtual height-4 child of a semantic node, with its id from
     * PercNodeHelper.getSemanticLeafNodeid and its name and display name from the info-category
     * node. Its parent list holds the bracketed parent id, its full path is the parent's first
     * full path plus "[id]", and it is flagged user-defined, enabled, not deleted and not a root,
     * with a count of zero. Its semantic name is the parent's plus "-" and its display name when
     * the parent has one. Returns null, after logging, when the category node is not cached; the
     * parent must have at least one full path.
     */
    private Percnode createSemanticLeafNode(Percnode node, String infoCatNodeid) {
        Percnode nodeInfoCat = getNodeOwn(infoCatNodeid);
        if (nodeInfoCat == null) {
            log.error("not find infoCatNodeid " + infoCatNodeid);
            return null;
        }
        Percnode virtualNode = new Percnode();
        virtualNode.setId(PercNodeHelper.getSemanticLeafNodeid(node.getId(), infoCatNodeid));
        virtualNode.setRootId("3");
        virtualNode.setName(nodeInfoCat.getName());
        virtualNode.setDispName(nodeInfoCat.getDispName());
        virtualNode.setDispNo("0");
        virtualNode.setIsRootNode(false);
        virtualNode.getParentIdList().add("[" + node.getId() + "]");
        virtualNode.getTpIdList().add("1");
        String fullpath = node.getFullPathList().get(0);
        virtualNode.getFullPathList().add(fullpath + "[" + virtualNode.getId() + "]");
        virtualNode.setHeight(4);
        virtualNode.setTemplateId("0");
        virtualNode.setAddAccessControl(false);
        virtualNode.setIsDisabled(false);
        virtualNode.setIsUserDefined(true);
        virtualNode.setDeleteFlag(false);
        virtualNode.setIscount(0);
        if (node.getSemanticName() != null && !node.getSemanticName().isEmpty()) {
            virtualNode.setSemanticName(node.getSemanticName() + "-" + virtualNode.getDispName());
        }
        return virtualNode;
    }

    /**
     * 获取默认的资源路径
     *
     * @return
     */
    public String getDefaultPercPath() {
        // Prefers node "1417" when it is cached and neither deleted nor disabled. Otherwise it
        // walks down the "1" tree taking the first child at each level until a node has no
        // children, and builds the path from that node's full path list with
        // PercNodeHelper.getLifePath. Returns an empty string when neither way finds a node.
        Percnode node = null;
        String percpath = "";
        node = getNodeOwn("1417", false, false);
        if (node == null) {
            Percnode life = getNodeTree("1", false, false);
            List<Percnode> nodelist = life == null ? null : life.getChildren();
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
     * The value is stored as given and later parsed by DataStoreUtil.getDateFromString in
     * getNodeFromJson, which skips null or empty strings.
     */
    public void setNodeInfoUpdTime(String nodeId, String timeStr) {
        nodeInfoUpdatedTimeCache.put(nodeId, timeStr);
    }

    public String getNodeInfoUpdTime(String nodeId) {
        return nodeInfoUpdatedTimeCache.get(nodeId);
    }

    // 获取多版本全组更新时间
    public String getGroupMultUpdateTime(String groupId) {
        String timeStr = groupMultUpdatedTimeCache.get(groupId);
        if (timeStr != null) {
            return timeStr;
        } else {
            return "";
        }

    }

    // 设置多版本全组更新时间
    public void setGroupMultUpdateTime(String groupId, String timeStr) {
        groupMultUpdatedTimeCache.put(groupId, timeStr);
    }

    public void removeGroupMultUpdateTime(String groupId) {
        groupMultUpdatedTimeCache.remove(groupId);
    }

    //成组资料 更新缓存内对应数据
    public void setInfoGroupFields(String infoId, JSONObject updJson) {
        // Appends updJson's fields onto the cached info; the info must be in infoSelectJsonCache,
        // since a missing entry throws a NullPointerException. The node lists hold the same
        // object, so they see the new fields too.
        infoSelectJsonCache.get(infoId).append(updJson);
    }

    //获取节点继承轨迹
    public String getNodeInhertitlePath(String nodeId) {
        // "recyclebin" is not a cached node and gets the fixed path "[recyclebin]".
        if (nodeId.equals("recyclebin")) {
            return "[recyclebin]";
        }
        JSONObject nodeJson = nodeJsonCache.get(nodeId);
        if (nodeJson != null) {
            // Returns the text between the first character and the first '}' of fullpathlist; for
            // "{[a][b]}{[c]}" that is "[a][b]". A fullpathlist without '}' makes indexOf return -1
            // and substring throw.
            String fullPath = nodeJson.optString("fullpathlist");
            return fullPath.substring(1, fullPath.indexOf('}'));
        }
        return null;
    }

    // 根据节点id获取资料继承轨迹的名称
    public String getNodeInhertitle(String nodeId) {
        JSONObject nodeJson = nodeJsonCache.get(nodeId);
        if (nodeJson != null) {
            // Returns the display-name path that makeChildrenPathName wrote for the "1" tree.
            return nodeJson.optJSONObject("morecache").optString("disppath1");
        }
        return null;
    }

    /**
     * @description 获取资料分类路径
     * @param nodeId 节点id
     * @return
     */
    public String getNodeInfoCatPath(String nodeId) {
        JSONObject nodeJson = nodeJsonCache.get(nodeId);
        if (nodeJson != null) {
            String fullPath = nodeJson.optString("fullpathlist");
            // Skips past the first '}' and the character after it, then reads up to the next '}';
            // for "{[a][b]}{[c][d]}" the first '}' is at index 7, pathIndex is 9, and the result
            // is "[c][d]".
            int pathIndex = fullPath.indexOf('}') + 2;
            return fullPath.substring(pathIndex, fullPath.indexOf('}', pathIndex));
        }
        return null;
    }

    // 根据节点id获取资料分类的名称
    public String getNodeInfocat(String nodeId) {
        JSONObject nodeJson = nodeJsonCache.get(nodeId);
        if (nodeJson != null) {
            // Returns the display-name path that makeChildrenPathName wrote for the "2" tree.
            return nodeJson.optJSONObject("morecache").optString("disppath2");
        }
        return null;
    }

    /**
     * Re-reads one live info row (tpid 1, deleteflag 0) into the cache. If its nodeidlist changed,
     * the cached object is first removed from its old nodes' lists; either way append writes the
     * new fields onto that same object, so lists already holding it see the update. It is linked
     * under every node of the new list only when it is new or its list changed. A failed query
     * returns quietly; no matching row ends in an exception the catch logs, before the cache is
     * touched.
     */
    public void reloadInfoSelectCache(String infoId) {
        if (infoId == null || infoId.isEmpty()) {
            return;
        }
        try {
            // 查询获取要更新资料内容
            JSONObject updJson = null;
            JSONObject ret = sqlss.executeSQL("select infoid,localtitle,nodeidlist,fullpathlist,versiongroupid,serialgroupid,nodeid,serialno,versionname,property,modifydate from pips.infopiece" +
                    " where infoid = '" + infoId.replace("'", "''") + "' and tpid= 1 and deleteFlag = 0");
            if (ret.optInt("returncode") != 1) {
                return;
            }
            updJson = ret.optJSONArray("result").optJSONObject(0);
            if (!updJson.isNull("property") && !updJson.optString("property").isEmpty()) {
                JSONObject property = new JSONObject(updJson.optString("property"));
                updJson.put("dformat", property.opt("dformat"));
            }

            boolean addToNodeInfos = false;
            JSONObject selectJson = infoSelectJsonCache.get(infoId);
            if (selectJson != null) {
                String oldNodeIdList = selectJson.optString("nodeidlist");
                if (!updJson.optString("nodeidlist").equals(oldNodeIdList)) {
                    String[] split = oldNodeIdList.split("]");
                    for (String part : split) {
                        String oldNodeId = part.substring(1);
                        List<JSONObject> oldInfoSelects = nodeInfoSelectsCache.get(oldNodeId);
                        if (oldInfoSelects != null) {
                            oldInfoSelects.remove(selectJson);
                        }
                    }
                    addToNodeInfos = true;
                }
            } else {
                selectJson = new JSONObject();
                infoSelectJsonCache.put(infoId, selectJson);
                addToNodeInfos = true;
            }
            selectJson.append(updJson);
            if (addToNodeInfos) {
                String nodeIdList = selectJson.optString("nodeidlist");
                String[] split = nodeIdList.split("]");
                for (String part : split) {
                    String nodeId = part.substring(1);
                    List<JSONObject> infoSelects = nodeInfoSelectsCache.get(nodeId);
                    if (infoSelects == null) {
                        infoSelects = new CopyOnWriteArrayList<JSONObject>();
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
     * Appends the simple form of each path piece, as given by PercNodeHelper.getSimplePath, with
     * no separator.
     */
    private void appendSimplePath(StringBuilder sb, List<String> list) {
        for (int i = 0; i < list.size(); i++) {
            sb.append(PercNodeHelper.getSimplePath(list.get(i)));
        }
    }

    /**
     * Builds a nodeidlist from the info's property: the inhertitle, infocat and semantic path
     * strings are each split on "}" and converted piece by piece, then concatenated in that order.
     * All three keys must be present, since each value's toString is called without a null check.
     */
    private String getNodeidlist(Property pro) {
        StringBuilder sb = new StringBuilder();
        List<String> inhertitlePathList = PercNodeHelper.parseNodePathList(pro.get("inhertitle").toString(), "}");
        appendSimplePath(sb, inhertitlePathList);
        List<String> infocatPathList = PercNodeHelper.parseNodePathList(pro.get("infocat").toString(), "}");
        appendSimplePath(sb, infocatPathList);
        List<String> semanticPathList = PercNodeHelper.parseNodePathList(pro.get("semantic").toString(), "}");
        appendSimplePath(sb, semanticPathList);
        return sb.toString();
    }

    /**
     * Applies a saved InfoSnippet to the cache. The entry is looked up among live infos, then
     * among trashed ones, which move back to the live map and out of trashedInfos; otherwise a new
     * entry is created. The snippet's fields are written onto that same object, and the info is
     * linked into each node of its new nodeidlist. A null snippet is ignored, and a failure
     * part-way is only logged, keeping whatever was already written.
     */
    public void putOrUpdateInfoToCache(InfoSnippet is, boolean isAdd) {
        if (is == null) {
            return;
        }
        try {
            boolean addToNodeInfos = false;
            JSONObject selectJson = infoSelectJsonCache.get(is.getId());
            if (selectJson == null) {
                selectJson = infoTrashedJsonCache.get(is.getId());
                if (selectJson != null) {
                    infoTrashedJsonCache.remove(is.getId());
                    infoSelectJsonCache.put(is.getId(), selectJson);
                    trashedInfos.remove(is.getId());
                    addToNodeInfos = true;
                }
            }
            if (selectJson != null) {
                //移除老节点关联，补充新的节点关联
                String oldNodeIdList = selectJson.optString("nodeidlist");
                // Old links are removed when the cached nodeidlist is non-empty and differs from
                // the snippet's getNodeIdList; a cached entry with an empty nodeidlist and a
                // snippet list present is marked for linking with nothing to unlink.
                if (!oldNodeIdList.isEmpty() && is.getNodeIdList() != null && !is.getNodeIdList().equals(oldNodeIdList)) {
                    //正式的直接把自己从老的node的info列表里面去掉
                    String[] split = oldNodeIdList.split("]");
                    for (String part : split) {
                        String oldNodeId = part.substring(1);
                        if (nodeInfoSelectsCache.get(oldNodeId) != null) {
                            nodeInfoSelectsCache.get(oldNodeId).remove(selectJson);
                        }
                    }
                    addToNodeInfos = true;
                }
                if (oldNodeIdList.isEmpty() && is.getNodeIdList() != null) {
                    addToNodeInfos = true;
                }
            } else {
                selectJson = new JSONObject();
                infoSelectJsonCache.put(is.getId(), selectJson);
                addToNodeInfos = true;
            }
            // Saved before the fields are overwritten, so the test below can tell whether the
            // stored nodeidlist changed.
            String oldNodeIdList1 = selectJson.optString("nodeidlist");
            selectJson.put("infoid", is.getId());
            selectJson.put("localtitle", is.getLocaltitle());
            //添加nodeidlist的生命周期分类
            if (is.getProperty() != null && is.getProperty().get("inhertitle") != null) {
                selectJson.put("nodeidlist", getNodeidlist(is.getProperty()));
                selectJson.put("fullpathlist", is.getProperty().get("inhertitle").toString()
                        + is.getProperty().get("infocat").toString() + is.getProperty().get("semantic").toString());

            } else {
                selectJson.put("nodeidlist", is.getNodeIdList());
                selectJson.put("fullpathlist", is.getFullpathList());
            }
            selectJson.put("nodeid", is.getNodeid());
            selectJson.put("versiongroupid", is.getVersionGroupId());
            selectJson.put("serialgroupid", is.getSerialGroupId());
            selectJson.put("serialno", is.getSerialNo());
            selectJson.put("versionname", is.getVersionName());
            // dformat and dsize come from the snippet's main struct here, not from the property
            // text used at load time.
            selectJson.put("dformat", is.getMainstruct().get("dformat"));
            selectJson.put("dsize", is.getMainstruct().get("dsize"));
            selectJson.put("modifydate", DataStoreUtil.getStringFromDate(is.getModifyDate()));
            String nodeIdList = selectJson.optString("nodeidlist");
            //修改缓存里面的资料ID对应的list，以前没有添加的，或者有更新的
            if (addToNodeInfos && !nodeIdList.isEmpty() || !nodeIdList.equals(oldNodeIdList1)) {
                String[] split = nodeIdList.split("]");
                List<String> needLoadSemanticNodes = null;
                for (String part : split) {
                    String nodeId = part.substring(1);
                    List<JSONObject> infoSelects = nodeInfoSelectsCache.get(nodeId);
                    if (infoSelects == null) {
                        infoSelects = new CopyOnWriteArrayList<JSONObject>();
                        nodeInfoSelectsCache.put(nodeId, infoSelects);
                    }
                    // Node ids not in nodeJsonCache are gathered and passed to
                    // reloadSemanticNodes, which reads only rows with rootid '3', so an unknown
                    // node outside that tree stays without a cached node.
                    if (!nodeJsonCache.containsKey(nodeId)) {
                        if (needLoadSemanticNodes == null) {
                            needLoadSemanticNodes = new ArrayList<String>();
                        }
                        needLoadSemanticNodes.add(nodeId);
                    }
                    if (!infoSelects.contains(selectJson)) {
                        infoSelects.add(selectJson);
                    }
                }
                if (needLoadSemanticNodes != null && !needLoadSemanticNodes.isEmpty()) {
                    reloadSemanticNodes(needLoadSemanticNodes);
                }
            }
            if (isAdd) {
                trashedInfos.remove(is.getId());
            }
        } catch (Exception e) {
            log.error(OriLog.logStack(e));
        }
    }

    /**
     * Unlinks the live info from every node in its nodeidlist, skipping empty split parts so an
     * empty list unlinks nothing, then drops it from the live map. A soft delete (isTrueDel false)
     * moves the same object into infoTrashedJsonCache and trashedInfos, while a true delete of a
     * live info just drops it. A true delete of an info found only in the trash removes it from
     * both trash structures; a soft delete of an unknown id does nothing.
     */
    public void removeInfo(String infoId, boolean isTrueDel) {
        JSONObject selectJson = infoSelectJsonCache.get(infoId);
        if (selectJson != null) {
            //正式的直接把自己从老的node的info列表里面去掉
            String nodeIdList = selectJson.optString("nodeidlist");
            String[] split = nodeIdList.split("]");
            for (String part : split) {
                if (part.length() == 0) {
                    continue;
                }
                String nodeId = part.substring(1);
                List<JSONObject> infoSelects = nodeInfoSelectsCache.get(nodeId);
                if (infoSelects != null) {
                    infoSelects.remove(selectJson);
                }
            }
            infoSelectJsonCache.remove(infoId);
            if (!isTrueDel) {
                trashedInfos.add(infoId);
                infoTrashedJsonCache.put(infoId, selectJson);
            }
        } else if (isTrueDel) {
            selectJson = infoTrashedJsonCache.get(infoId);
            if (selectJson != null) {
                trashedInfos.remove(infoId);
                // The two-argument remove deletes the entry only while it still maps to the object
                // read above.
                infoTrashedJsonCache.remove(infoId, selectJson);
            }
        }
    }


    /**
     * Resyncs the node lists of infos whose own nodeid is this node. The infoid-to-nodeidlist
     * pairs are snapshotted first, because the loop below overwrites nodeidlist on those same
     * shared objects. Each database row then updates the cached entry and is diffed against its
     * snapshot by handleNodeidlist, and nodes newly linked to are reloaded through
     * reloadSemanticNodes at the end. Nothing happens when the node has no info list.
     */
    public void updateNodeInfos(String nodeId) {
        //重新查询节点下资料的节点列表，与缓存比较后更新
        List<JSONObject> infoSelects = nodeInfoSelectsCache.get(nodeId);
        if (infoSelects != null) {
            //先备份缓存
            Map<String, String> mapInfoidNodeidlist = new HashMap<String, String>();
            for (int i = 0; i < infoSelects.size(); i++) {
                String infoid = infoSelects.get(i).optString("infoid");
                String nodeidlist = infoSelects.get(i).optString("nodeidlist");
                mapInfoidNodeidlist.put(infoid, nodeidlist);
            }

            // The query selects by the info's own nodeid column, not by nodeidlist, so infos
            // linked to this node only through their lists are not re-read.
            JSONObject query = sqlss.query("pips.infopiece", "infoid,nodeidlist,fullpathlist", "nodeid='" + nodeId.replace("'", "''") + "' and deleteflag=0", "");
            if (query.optInt("returncode") == 1) {
                JSONArray array = query.optJSONArray("result");
                int size = array.length();
                List<String> changeNodeidlist = new ArrayList<String>();
                for (int i = 0; i < size; i++) {
                    JSONObject json = array.optJSONObject(i);
                    String infoid = json.optString("infoid");
                    String nodeidlist = json.optString("nodeidlist");
                    String fullpathlist = json.optString("fullpathlist");
                    JSONObject selectJson = infoSelectJsonCache.get(infoid);
                    // A row whose info is not cached throws here on the null entry; the catch logs
                    // it and the diff still runs for that info.
                    try {
                        selectJson.put("nodeidlist", nodeidlist);
                        selectJson.put("fullpathlist", fullpathlist);
                    } catch (Exception e) {
                        log.error(OriLog.logStack(e));
                    }

                    handleNodeidlist(infoid, mapInfoidNodeidlist.get(infoid), nodeidlist, changeNodeidlist);
                }
                if (!changeNodeidlist.isEmpty()) {
                    reloadSemanticNodes(changeNodeidlist);
                }
            }

        }
    }

    /**
     * 根据最新资料的节点列表更新缓存
     *
     * @param infoid
     * @param oldNodeidlist
     * @param newNodeidlist
     * @param changeNodeidlist
     */
    private void handleNodeidlist(String infoid, String oldNodeidlist, String newNodeidlist, List<String> changeNodeidlist) {
        // Diffs an info's old and new node lists. For old entries a and b and new entries b and c,
        // the info is removed from a's list, and if that list is then empty or missing, node a
        // itself is removed with removeNode; c gets the info added once and is recorded in
        // changeNodeidlist; b is untouched. The contains check keeps each node id in
        // changeNodeidlist once across all infos of one updateNodeInfos call.
        List<String> oldList = PercNodeHelper.parseNodePathList(oldNodeidlist, "]");
        List<String> newList = PercNodeHelper.parseNodePathList(newNodeidlist, "]");
        for (int i = 0; i < oldList.size(); i++) {
            String nodeId = oldList.get(i);
            if (!newList.contains(nodeId)) {
                List<JSONObject> infoSelects = nodeInfoSelectsCache.get(nodeId);
                if (infoSelects != null) {
                    JSONObject infoJson = infoSelectJsonCache.get(infoid);
                    infoSelects.remove(infoJson);
                }
                //节点无资料删除之
                if (infoSelects == null || infoSelects.isEmpty()) {
                    removeNode(nodeId);
                }
            }
        }
        for (int i = 0; i < newList.size(); i++) {
            String nodeId = newList.get(i);
            if (!oldList.contains(nodeId)) {
                List<JSONObject> infoSelects = nodeInfoSelectsCache.get(nodeId);
                if (infoSelects == null) {
                    infoSelects = new CopyOnWriteArrayList<JSONObject>();
                    nodeInfoSelectsCache.put(nodeId, infoSelects);
                }
                JSONObject selectJson = infoSelectJsonCache.get(infoid);
                if (!infoSelects.contains(selectJson)) {
                    infoSelects.add(selectJson);
                }
                if (!changeNodeidlist.contains(nodeId)) {
                    changeNodeidlist.add(nodeId);
                }
            }
        }
    }

    /**
     * Blanks the info's group fields and sets serialno to 0; the group's own infoids string is
     * left as it is.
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
     * Returns null for an empty or unknown id.
     */
    public InfoSelect getInfoSelectById(String infoId) {
        if (infoId != null && !infoId.isEmpty()) {
            JSONObject infoSelectJson = infoSelectJsonCache.get(infoId);
            return getInfoSelectFromJson(infoSelectJson);
        }
        return null;
    }

    /**
     * Returns a new object filled with append from the cached entry rather than the cached
     * instance; null when the id is empty or unknown.
     */
    public JSONObject getInfoSelectJson(String infoId) {
        if (infoId != null && !infoId.isEmpty()) {
            JSONObject infoSelectJson = infoSelectJsonCache.get(infoId);
            if (infoSelectJson != null) {
                JSONObject retJson = new JSONObject();
                retJson.append(infoSelectJson);
                return retJson;
            }
        }
        return null;
    }

    public JSONObject getInfoTrashedJson(String infoId) {
        if (infoId != null && !infoId.isEmpty()) {
            JSONObject infoSelectJson = infoTrashedJsonCache.get(infoId);
            if (infoSelectJson != null) {
                JSONObject retJson = new JSONObject();
                retJson.append(infoSelectJson);
                return retJson;
            }
        }
        return null;
    }

    /**
     * Returns null when the node has no info list, unlike the one-argument overload, which returns
     * an empty list. A non-empty localTitle keeps only infos whose title equals it exactly.
     */
    public List<InfoSelect> getInfosInNode(String nodeId, String localTitle) {
        List<JSONObject> infoSelects = nodeInfoSelectsCache.get(nodeId);
        if (infoSelects == null) {
            return null;
        }
        List<InfoSelect> ret = new ArrayList<InfoSelect>();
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
     * infoids is split on commas by Utils.changeStringToList; an id not in the live cache yields a
     * null element in the result, and an unknown or trashed group yields null.
     */
    public List<InfoSelect> getInfosInGroup(String groupId) {
        JSONObject groupJson = groupJsonCache.get(groupId);
        if (groupJson == null) {
            return null;
        }
        List<String> groupInfoIds = Utils.changeStringToList(groupJson.optString("infoids"), ",");
        List<InfoSelect> ret = new ArrayList<InfoSelect>();
        for (String infoId : groupInfoIds) {
            ret.add(getInfoSelectFromJson(infoSelectJsonCache.get(infoId)));
        }
        return ret;
    }

    /**
     * Each entry is returned as a new object filled with append; an unknown node gives an empty
     * list.
     */
    public List<JSONObject> getInfosInNode(String nodeId) {
        List<JSONObject> ret = new ArrayList<JSONObject>();
        List<JSONObject> nodeInfos = nodeInfoSelectsCache.get(nodeId);
        if (nodeInfos != null) {
            for (JSONObject nodeInfo : nodeInfos) {
                JSONObject retJson = new JSONObject();
                retJson.append(nodeInfo);
                ret.add(retJson);
            }
        }
        return ret;
    }

    /**
     * Only the listed fields are set; fullpathlist, nodeidlist, dsize and modifydate are not
     * carried over. Null input gives null, which callers add straight into their result lists.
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
     * The group id is serialgroupid when that key is present, otherwise versiongroupid. A group
     * neither live nor trashed starts as a new object; a trashed one moves back to the live map
     * with deleteflag 0; for both, oldNodeId stays null and nothing is unlinked. groupJson's
     * fields are appended onto the cached object, which is taken out of its old node's list if it
     * was live and added to the list of its current nodeid, so even an unchanged node moves it to
     * the end. A live group's old node must have a list.
     */
    public void putOrUpdateGroupToCache(JSONObject groupJson) {
        String groupId = groupJson.has("serialgroupid") ? groupJson.optString("serialgroupid") : groupJson.optString("versiongroupid");
        JSONObject oldGroupJson = groupJsonCache.get(groupId);
        String newNodeId = groupJson.optString("nodeid");
        String oldNodeId = null;
        if (oldGroupJson == null) {
            //在回收站里面触发的
            oldGroupJson = groupTrashedJsonCache.get(groupId);
            if (oldGroupJson != null) {
                groupTrashedJsonCache.remove(groupId);
                try {
                    oldGroupJson.put("deleteflag", 0);
                } catch (JSONException ex) {
                }
            } else {
                oldGroupJson = new JSONObject();
            }
            groupJsonCache.put(groupId, oldGroupJson);
        } else {
            oldNodeId = oldGroupJson.optString("nodeid");
        }
        oldGroupJson.append(groupJson);
        if (oldNodeId != null) {
            nodeGroupsCache.get(oldNodeId).remove(oldGroupJson);
        }
        List<JSONObject> nodeGroups = nodeGroupsCache.get(newNodeId);
        if (nodeGroups == null) {
            nodeGroups = new CopyOnWriteArrayList<JSONObject>();
            nodeGroupsCache.put(newNodeId, nodeGroups);
        }
        nodeGroups.add(oldGroupJson);
    }

    /**
     * Only live groups are renamed; a trashed or unknown id is ignored.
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

    /**
     * Same as updateSerialGroupName, for the versiongroupname field.
     */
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
     * A live group is unlinked from its node's list, which must exist, and dropped from
     * groupJsonCache; a soft delete then sets deleteflag 1, empties infoids and keeps it in
     * groupTrashedJsonCache, while a true delete just discards it. A true delete of a group found
     * only in the trash removes it there; a soft delete of an unknown id does nothing.
     */
    public void removeGroup(String groupId, boolean isTrueDel) {
        JSONObject groupJson = groupJsonCache.get(groupId);
        if (groupJson != null) {
            groupJsonCache.remove(groupId);
            nodeGroupsCache.get(groupJson.optString("nodeid")).remove(groupJson);
            if (!isTrueDel) {
                try {
                    groupJson.put("deleteflag", 1);
                    groupJson.put("infoids", "");
                } catch (JSONException ex) {
                    log.error(OriLog.logStack(ex));
                }
                groupTrashedJsonCache.put(groupId, groupJson);
            }
        } else if (isTrueDel) {
            groupJson = groupTrashedJsonCache.get(groupId);
            if (groupJson != null) {
                groupTrashedJsonCache.remove(groupId);
            }
        }
    }

    /**
     * Returns a new object filled with append, or null for an unknown or trashed id.
     */
    public JSONObject getGroupJson(String groupId) {
        JSONObject ret = null;
        JSONObject cached = groupJsonCache.get(groupId);
        if (cached != null) {
            ret = new JSONObject();
            ret.append(cached);
        }
        return ret;
    }

    public JSONObject getGroupJsonTrashed(String groupId) {
        JSONObject ret = null;
        JSONObject cached = groupTrashedJsonCache.get(groupId);
        if (cached != null) {
            ret = new JSONObject();
            ret.append(cached);
        }
        return ret;
    }

    /**
     * Lists serial and version groups together, each as a new object filled with append.
     */
    public List<JSONObject> getGroupsInNode(String nodeId) {
        List<JSONObject> ret = new ArrayList<JSONObject>();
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
     * groupJsonCache holds both kinds, so the has check makes a version-group id give null here.
     */
    public SerialGroup getSerialGroup(String groupId) {
        JSONObject groupJson = groupJsonCache.get(groupId);
        if (groupJson != null && groupJson.has("serialgroupid")) {
            return jDataConverter.JsonToEntity(groupJson, SerialGroup.class);
        }
        return null;
    }

    public SerialGroup getSerialGroupTrashed(String groupId) {
        JSONObject groupJson = groupTrashedJsonCache.get(groupId);
        if (groupJson != null && groupJson.has("serialgroupid")) {
            return jDataConverter.JsonToEntity(groupJson, SerialGroup.class);
        }
        return null;
    }

    /**
     * Filters the node's mixed group list down to serial groups, converting each.
     */
    public List<SerialGroup> getSerialGroupInNode(String nodeId) {
        List<SerialGroup> serialGroups = new ArrayList<SerialGroup>();
        List<JSONObject> nodeGroups = nodeGroupsCache.get(nodeId);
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

    public VersionGroup getVersionGroupTrashed(String groupId) {
        JSONObject groupJson = groupTrashedJsonCache.get(groupId);
        if (groupJson != null && groupJson.has("versiongroupid")) {
            return jDataConverter.JsonToEntity(groupJson, VersionGroup.class);
        }
        return null;
    }

    public List<VersionGroup> getVersionGroupInNode(String nodeId) {
        List<VersionGroup> versionGroups = new ArrayList<VersionGroup>();
        List<JSONObject> nodeGroups = nodeGroupsCache.get(nodeId);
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
     * @description 校验更新的资料是否有冲突
     * @param infoId 要更新的资料Id（新资料为空）
     * @param nodeId 要更新的资料节点ID
     * @param localTitle 要更新的资料名称
     * @param serialGroupId 成组资料的元数据，即成组ID
     * @param versionGroupId 多版本资料的元数据（serialGroupId为空时使用）
     * @param serialNo 成组资料的元数据，即成组序号
     * @param version 多版本资料的元数据，即版本号
     * @return
     */
    public boolean checkInfoConflict(
            String infoId, String nodeId, String localTitle, String serialGroupId,
            String versionGroupId, int serialNo, String version) {
        //判断传入的是成组资料还是多版本资料，并获取到对应资料所在组
        List<JSONObject> nodeInfos = nodeInfoSelectsCache.get(nodeId);
        // A non-empty serialGroupId takes precedence over versionGroupId; the chosen group's
        // infoids decide which infos in the node count as its members.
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

        //循环验证是否有冲突
        if (nodeInfos != null && !nodeInfos.isEmpty()) {
            // Every other info in the node is checked. Members of the chosen group conflict by
            // position or by version; all others, members of other groups included, conflict by
            // equal localtitle. For a serial group with infoids "a,b,c" and serialNo 2, member "b"
            // at index 1 conflicts, since position is index plus one. localTitle must be non-null
            // whenever a non-member is compared.
            for (JSONObject infoJson : nodeInfos) {
                //跳过资料自身
                if (infoId != null && infoId.equals(infoJson.opt("infoid"))) {
                    continue;
                }
                //根据传入资料是成组、多版本还是普通资料去比对
                if (groupInfoIds != null && groupInfoIds.contains(infoJson.optString("infoid"))) {
                    //属于成组资料，序号相同代表编号冲突
                    if (isSerialGroup) {
                        if (groupInfoIds.indexOf(infoJson.optString("infoid")) + 1 == serialNo) {
                            return true;
                        }
                        //属于多版本资料，版本号相同代表资料版本号冲突
                    } else {
                        if (version != null && version.equals(infoJson.optString("versionname"))) {
                            return true;
                        }
                    }
                    //不属于资料组的资料，资料名重复则代表资料名冲突
                } else {
                    if (localTitle.equals(infoJson.opt("localtitle"))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The list is static, so all instances share it and it loads once. On a failed query this call
     * returns null and the next call queries again.
     * An exception keeps the rows read so far.
     */
    public synchronized List<NodeIntroduce> getIntroduces() {
        if (introduces == null) {
            introduces = new ArrayList<NodeIntroduce>();
            try {
                SQLStorageService userSql = SQLStorageFactory.getService(DataBaseType.USER);
                JSONObject ret = userSql.executeSQL("select * from explorer.nodeintroduce");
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
                    // The label column holds JSON array text, parsed with JSONArray and turned
                    // into a list by getList.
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
        return nodeJsonCache.containsKey(nodeId);
    }

    public boolean existGroup(String groupId) {
        return groupJsonCache.containsKey(groupId);
    }

    public boolean existInfo(String infoId) {
        return infoSelectJsonCache.containsKey(infoId);
    }

    /**
     * Prefers the serial group id over the version group id and returns null when neither is set;
     * the info must be cached, since the lookup result is used without a null check.
     */
    public String getInfoGroupId(String infoId) {
        JSONObject infoSelectJson = infoSelectJsonCache.get(infoId);
        String groupId = null;
        groupId = infoSelectJson.optString("serialgroupid", null);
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
     * One try covers the whole loop, so an unknown id throws on its null entry and stops the loop,
     * leaving earlier ids updated and later ones untouched. The flag is stored as the int from
     * DataStoreUtil.getIntFromBoolean.
     */
    public void setNodeDisabled(List<String> nodeIdList, boolean isDisabled) {
        try {
            for (String nodeId : nodeIdList) {
                nodeJsonCache.get(nodeId).put("isdisabled", DataStoreUtil.getIntFromBoolean(isDisabled));
            }
        } catch (Exception e) {
            log.error(OriLog.logStack(e));
        }
    }

    /**
     * Same loop and failure behaviour as setNodeDisabled, for the enablesync field.
     */
    public void setNodeEnableSync(List<String> nodeIdList, boolean enableSync) {
        try {
            for (String nodeId : nodeIdList) {
                nodeJsonCache.get(nodeId).put("enablesync", DataStoreUtil.getIntFromBoolean(enableSync));
            }
        } catch (Exception e) {
            log.error(OriLog.logStack(e));
        }
    }

    /**
     * Returns an empty string for an unknown node, where getParentIdList returns null.
     */
    public String getNodeParentIdList(String nodeId) {
        JSONObject nodeJson = nodeJsonCache.get(nodeId);
        if (nodeJson != null) {
            return nodeJson.optString("parentidlist");
        }
        return "";
    }

    /**
     * Returns the path ids stored in morecache at load or insert time; the node must be cached.
     */
    public List<String> getFullPathNodeIds(String nodeId) {
        return nodeJsonCache.get(nodeId).optJSONObject("morecache").optJSONArray("pathnodeids").getList();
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
     * An unknown node gives an empty JSONObject, not null; a known one gives a new object filled
     * with append, with morecache removed from it.
     */
    public JSONObject getNodeJson(String nodeId) {
        JSONObject ret = new JSONObject();
        JSONObject cached = nodeJsonCache.get(nodeId);
        if (cached != null) {
            ret = new JSONObject();
            ret.append(cached);
            ret.remove("morecache");
        }
        return ret;
    }

    public Object getNodeField(String nodeId, String key) {
        JSONObject cached = nodeJsonCache.get(nodeId);
        if (cached != null) {
            return cached.opt(key);
        }
        return null;
    }

    /**
     * Scans every cached node; results are new objects filled with append and, unlike getNodeJson,
     * still include morecache.
     */
    public Map<String, JSONObject> getNodesByHeight(int height) {
        Map<String, JSONObject> ret = new HashMap<String, JSONObject>();
        for (Map.Entry<String, JSONObject> entry : nodeJsonCache.entrySet()) {
            if (entry.getValue().optInt("height") == height) {
                JSONObject retJson = new JSONObject();
                retJson.append(entry.getValue());
                ret.put(entry.getKey(), retJson);
            }
        }
        return ret;
    }

    /**
     * Null, "recyclebin", unknown nodes, height-1 nodes and anything with rootid "3" never sync; a
     * height-4 node syncs only when enablesync is 1 and isdisabled is 0; any other known node
     * syncs. A height-4 node with enablesync 1 and isdisabled 1 gives false.
     */
    public boolean isNeedSyncNode(String nodeId) {
        if (nodeId == null) {
            return false;
        }
        //不同步回收站
        if (nodeId.equals("recyclebin")) {
            return false;
        }
        JSONObject nodeJson = nodeJsonCache.get(nodeId);
        if (nodeJson != null) {
            int height = nodeJson.optInt("height");
            if (height == 1 || nodeJson.optString("rootid").equals("3")) {
                return false;
            }
            //同步等级
            if (height == 4) {
                //启用同步且未禁用
                return nodeJson.optInt("enablesync") == 1 && nodeJson.optInt("isdisabled") == 0;
            } else {
                //其余中间节点都同步
                return true;
            }
        }
        return false;
    }

    public boolean isEnabledSyncNode(String nodeId) {
        JSONObject nodeJson = nodeJsonCache.get(nodeId);
        if (nodeJson != null) {
            return nodeJson.optInt("enablesync") == 1;
        }
        return false;
    }


    /**
     * Uses the info's own nodeid, not its nodeidlist; an info not in the live cache gives false.
     */
    public boolean isNeedSyncInfo(String infoId) {
        String infoNodeId = getInfoNodeId(infoId);
        if (infoNodeId != null) {
            return isNeedSyncNode(infoNodeId);
        }
        return false;
    }

    /**
     * Same rule applied to a group's nodeid; trashed or unknown groups give false.
     */
    public boolean isNeedSyncGroup(String groupId) {
        String infoNodeId = getGroupNodeId(groupId);
        if (infoNodeId != null) {
            return isNeedSyncNode(infoNodeId);
        }
        return false;
    }

    public String getInfoNodeId(String infoId) {
        JSONObject infoSelectJson = infoSelectJsonCache.get(infoId);
        if (infoSelectJson != null) {
            return infoSelectJson.optString("nodeid");
        }
        return null;
    }

    public String getGroupNodeId(String groupId) {
        JSONObject groupJson = groupJsonCache.get(groupId);
        if (groupJson != null) {
            return groupJson.optString("nodeid");
        }
        return null;
    }

    /**
     * The info must be live; its own nodeid decides the path, with "recyclebin" mapping to
     * "[recyclebin]".
     */
    public String getInfoRecordPath(String infoId) {
        return getNodeInhertitlePath(infoSelectJsonCache.get(infoId).optString("nodeid"));
    }

    /**
     * An unknown node counts as not disabled.
     */
    public boolean isDisabled(String nodeId) {
        JSONObject nodeJson = nodeJsonCache.get(nodeId);
        if (nodeJson == null) {
            return false;
        }
        return nodeJsonCache.get(nodeId).optInt("isdisabled") == 1;
    }

    /**
     * Returns a new list, empty for an unknown or childless node, so changes to it do not touch
     * the cache.
     */
    public List<String> getNodeChildren(String nodeId) {
        List<String> ret = new ArrayList<String>();
        List<String> nodeChildren = nodeChildrenCache.get(nodeId);
        if (nodeChildren != null && !nodeChildren.isEmpty()) {
            ret.addAll(nodeChildren);
        }
        return ret;
    }

    /**
     * Pre-order walk from nodeId, which is included even if it is not cached. A node reachable
     * through two parents is listed once, but its subtree is walked again, and the contains check
     * makes the walk quadratic in the result size.
     */
    public List<String> getAllNodeIdsInTree(String nodeId) {
        List<String> ret = new ArrayList<String>();
        getAllNodeIdsInTree(nodeId, ret);
        return ret;
    }

    private void getAllNodeIdsInTree(String nodeId, List<String> ret) {
        if (!ret.contains(nodeId)) {
            ret.add(nodeId);
        }
        List<String> nodeChildren = nodeChildrenCache.get(nodeId);
        if (nodeChildren != null && !nodeChildren.isEmpty()) {
            for (String child : nodeChildren) {
                getAllNodeIdsInTree(child, ret);
            }
        }
    }

    /**
     * Collects nodes with no child list or an empty one; a childless start node is returned as its
     * own single leaf, and a leaf under two parents is listed once.
     */
    public List<String> getLeafNodeIdsInTree(String nodeId) {
        List<String> ret = new ArrayList<String>();
        getLeafNodeIdsInTree(nodeId, ret);
        return ret;
    }

    private void getLeafNodeIdsInTree(String nodeId, List<String> ret) {
        List<String> nodeChildren = nodeChildrenCache.get(nodeId);
        if ((nodeChildren == null || nodeChildren.isEmpty()) && !ret.contains(nodeId)) {
            ret.add(nodeId);
        }
        if (nodeChildren != null && !nodeChildren.isEmpty()) {
            for (String child : nodeChildren) {
                getLeafNodeIdsInTree(child, ret);
            }
        }
    }


    /**
     * Built on first call and then kept: for every cached height-4 node whose pathnodeids contain
     * any of needSyncNodeIds, every id on that path is added once. For a leaf with path a, b, c
     * where b is in needSyncNodeIds, a, b and c all join the list. putOrUpdateNodeToCache and
     * removeNode update it afterwards, and each call returns a new list built from it.
     */
    public synchronized List<String> getDefaultSyncNodeIds() {
        //遍历所有节点，找出路径上有needSyncNodeIds的节点，保存起来直接检索
        if (defaultSyncNodeIds == null) {
            defaultSyncNodeIds = new CopyOnWriteArrayList<String>();
            for (Map.Entry<String, JSONObject> entry : nodeJsonCache.entrySet()) {
                JSONObject value = entry.getValue();
                for (String mustSyncNode : needSyncNodeIds) {
                    ArrayList<String> list = value.optJSONObject("morecache").optJSONArray("pathnodeids").getList();
                    if (value.optInt("height") != 4) {
                        continue;
                    }
                    //叶子节点路径上包含需要同步的节点，则路径上的节点都同步
                    if (list.contains(mustSyncNode)) {
                        for (String one : list) {
                            if (!defaultSyncNodeIds.contains(one)) {
                                defaultSyncNodeIds.add(one);
                            }
                        }
                    }
                }
            }
        }
        List<String> ret = new ArrayList<String>();
        ret.addAll(defaultSyncNodeIds);
        return ret;
    }

    /**
     * Splits on "]" and drops the last part; each remaining part keeps the text after its "[", and
     * repeated ids are kept once. Because split drops trailing empty strings, "[a][b]" yields only
     * a, since "[b" is then the last part, and a string with no "]" yields an empty list.
     */
    private List<String> getPathNodeIds(String fullpathlist) {
        List<String> ret = new ArrayList<String>();
        String[] split = fullpathlist.split("]");
        // [a][b]{bi}  -> a & b
        for (int i = 0; i < split.length - 1; i++) {
            String part = split[i];
            String nodeId = part.substring(part.indexOf("[") + 1);
            if (!ret.contains(nodeId)) {
                ret.add(nodeId);
            }
        }
        return ret;
    }

    /**
     * 判断当前节点名称是否与其同级节点冲突,有冲突则返回同级冲突节点id
     *
     * @param nodeJson
     * @return
     */
    public String getNameConflictNodeId(JSONObject nodeJson, int height) {
        // Returns the id of another node whose nodename or dispname equals this node's dispname; a
        // cached node whose dispname is unchanged returns null at once. Heights up to 3 scan every
        // cached node outside root "3" at the same height, limited to the same rootid at height 2;
        // height 4 checks only the siblings in the parent's child list. With several matches the
        // first found wins, and ConcurrentHashMap iteration has no fixed order.
        String nodeId = nodeJson.optString("nodeid");
        String dispName = nodeJson.optString("dispname");
        JSONObject curNodeJson = nodeJsonCache.get(nodeId);
        if (curNodeJson != null && curNodeJson.optString("dispname").equals(dispName)) {
            return null;
        }
        if (height <= 3) {
            for (Map.Entry<String, JSONObject> entry : nodeJsonCache.entrySet()) {
                if (entry.getKey().equals(nodeId)) {
                    continue;
                }
                // 跳过根节点为3的生命周期分类节点
                if (entry.getValue().optString("rootid").equals("3")) {
                    continue;
                }
                //其他等级节点只需判断节点高度为当前节点高度且名称存在即可
                if (entry.getValue().optInt("height") == height
                        //第2级节点 判断是否是一棵树根下的
                        && (height != 2 || entry.getValue().optString("rootid").equals(nodeJson.optString("rootid")))
                        && (entry.getValue().optString("nodename").equals(dispName) || entry.getValue().optString("dispname").equals(dispName))) {
                    return entry.getKey();
                }
            }
        } else if (height == 4) {
            // 4级节点 检查父节点是否有名称相同的其他子节点
            String parentIdList = nodeJson.optString("parentidlist");
            // The parent id is everything between the outer brackets, so "[p]" gives "p"; the list
            // must hold a single entry, the parent must have a child list, and each sibling must
            // be cached.
            String parentId = parentIdList.substring(1, parentIdList.length() - 1);
            List<String> children = nodeChildrenCache.get(parentId);
            for (String child : children) {
                if (child.equals(nodeId)) {
                    continue;
                }
                JSONObject childJson = nodeJsonCache.get(child);
                if (childJson.optString("nodename").equals(dispName) || childJson.optString("dispname").equals(dispName)) {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * 根据同步的节点判断本地是否存在同名的数据节点
     *
     * @param nodeJson
     * @return
     */
    public String getSameNameNodeId(JSONObject nodeJson) {
        // Same matching as getNameConflictNodeId, without the early return for an unchanged cached
        // name; only the node's own id is excluded, and heights above 4 return null.
        String nodeId = nodeJson.optString("nodeid");
        int height = nodeJson.optInt("height");
        String dispName = nodeJson.optString("dispname");
        if (height <= 3) {
            for (Map.Entry<String, JSONObject> entry : nodeJsonCache.entrySet()) {
                if (entry.getKey().equals(nodeId)) {
                    continue;
                }
                // 跳过根节点为3的生命周期分类节点
                if (entry.getValue().optString("rootid").equals("3")) {
                    continue;
                }
                //其他等级节点只需判断节点高度为当前节点高度且名称存在即可
                if (entry.getValue().optInt("height") == height
                        //第2级节点 判断是否是一棵树根下的
                        && (height != 2 || entry.getValue().optString("rootid").equals(nodeJson.optString("rootid")))
                        && (entry.getValue().optString("nodename").equals(dispName)
                                || entry.getValue().optString("dispname").equals(dispName))) {
                    return entry.getKey();
                }
            }
        }
        if (height == 4) {
            // 4级节点 检查父节点是否有同样名字的子节点
            String parentIdList = nodeJson.optString("parentidlist");
            String parentId = parentIdList.substring(1, parentIdList.length() - 1);
            List<String> children = nodeChildrenCache.get(parentId);
            for (String childId : children) {
                if (childId.equals(nodeId)) {
                    continue;
                }
                if (nodeJsonCache.get(childId).optString("nodename").equals(dispName) || nodeJsonCache.get(childId).optString("dispname").equals(dispName)) {
                    return childId;
                }
            }
        }
        return null;
    }

    //获取一堆节点下面所有的groupID
    public List<String> getGroupIdsInNodes(List<String> nodeIds) {
        // An id with no group list is skipped; groups are listed per node, so passing a node id
        // twice repeats its groups.
        List<String> ret = new ArrayList<String>();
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

    //获取一堆节点下面所有的infoID
    public List<String> getInfoIdsInNodes(List<String> nodeIds) {
        // An info linked under several of the given nodes appears once for each, since its shared
        // object sits in each node's list.
        List<String> ret = new ArrayList<String>();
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

    //删除一堆节点下的infos，同时更新group缓存
    public void clearInfoAndGroupInNodes(List<String> nodeIds) {
        // For each node, its groups are dropped from groupJsonCache and its infos from
        // infoSelectJsonCache, and both node lists are removed. Nothing moves to the trash, and an
        // info also linked under other nodes stays in those nodes' lists.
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
     * 根据groupId 在对应组中查找与之有版本号冲突的infoId
     *
     * @param infoId      如果为空，代表是新生成的信息
     * @param groupId
     * @param versionName
     * @return 返回有冲突的infoId
     */
    public String getVersionConflictInfo(String infoId, String groupId, String versionName) {
        // infoids is split on commas; ids not in the live cache, infoId itself and entries with
        // another versionname are skipped, and the first remaining id is returned. For infoids
        // "a,b" where b has versionname "v2", asking with infoId "a" and "v2" returns "b". A null
        // infoId, as for a new info, excludes nothing.
        JSONObject groupJson = groupJsonCache.get(groupId);
        if (groupJson != null) {
            String[] infoids = groupJson.optString("infoids").split(",");
            for (String compareInfoId : infoids) {
                //排除自身和版本号不同的资料
                JSONObject compareInfo = infoSelectJsonCache.get(compareInfoId);
                if (compareInfo == null) {
                    continue;
                }
                if (compareInfoId.equals(infoId) || !compareInfo.optString("versionname").equals(versionName)) {
                    continue;
                }
                return compareInfoId;

            }
        }
        return null;
    }

    /**
     * Snapshot of all nodes as new objects filled with append, in a plain HashMap; node entries
     * still carry morecache. The group and info snapshot methods below follow the same pattern.
     */
    public Map<String, JSONObject> copyNodeJsonCache() {
        Map<String, JSONObject> ret = new HashMap<String, JSONObject>();
        for (Map.Entry<String, JSONObject> entry : nodeJsonCache.entrySet()) {
            JSONObject nodeJson = new JSONObject();
            nodeJson.append(entry.getValue());
            ret.put(entry.getKey(), nodeJson);
        }
        return ret;
    }

    public Map<String, JSONObject> copyGroupJsonCache() {
        Map<String, JSONObject> ret = new HashMap<String, JSONObject>();
        for (Map.Entry<String, JSONObject> entry : groupJsonCache.entrySet()) {
            JSONObject nodeJson = new JSONObject();
            nodeJson.append(entry.getValue());
            ret.put(entry.getKey(), nodeJson);
        }
        return ret;
    }

    public Map<String, JSONObject> copyTrashedGroupJsonCache() {
        Map<String, JSONObject> ret = new HashMap<String, JSONObject>();
        for (Map.Entry<String, JSONObject> entry : groupTrashedJsonCache.entrySet()) {
            JSONObject nodeJson = new JSONObject();
            nodeJson.append(entry.getValue());
            ret.put(entry.getKey(), nodeJson);
        }
        return ret;
    }

    public Map<String, JSONObject> copyInfoSelectJsonCache() {
        Map<String, JSONObject> ret = new HashMap<String, JSONObject>();
        for (Map.Entry<String, JSONObject> entry : infoSelectJsonCache.entrySet()) {
            JSONObject nodeJson = new JSONObject();
            nodeJson.append(entry.getValue());
            ret.put(entry.getKey(), nodeJson);
        }
        return ret;
    }

    public Map<String, JSONObject> copyTrashedInfoSelectJsonCache() {
        Map<String, JSONObject> ret = new HashMap<String, JSONObject>();
        for (Map.Entry<String, JSONObject> entry : infoTrashedJsonCache.entrySet()) {
            JSONObject nodeJson = new JSONObject();
            nodeJson.append(entry.getValue());
            ret.put(entry.getKey(), nodeJson);
        }
        return ret;
    }

    /**
     * Looks up the trashedInfos set, which loadAll, removeInfo and putOrUpdateInfoToCache keep
     * alongside infoTrashedJsonCache.
     */
    public boolean isTrashed(String infoId) {
        return trashedInfos.contains(infoId);
    }

    /**
     * Trashed groups have no separate set; the trashed map itself is checked.
     */
    public boolean isTrashedGroup(String groupId) {
        return groupTrashedJsonCache.containsKey(groupId);
    }

    /**
     * Returns ids of disabled nodes at the given height, leaving out ids in without and nodes
     * whose rootid equals withoutRoot. without must be non-null and every cached node must have a
     * rootid, since both are used without null checks.
     */
    public List<String> getDiabledNodeIdsByHeight(int height, List<String> without, String withoutRoot) {
        List<String> ret = new ArrayList<String>();
        for (Map.Entry<String, JSONObject> entry : nodeJsonCache.entrySet()) {
            if (without.contains(entry.getKey())) {
                continue;
            }
            if (entry.getValue().optInt("height") != height) {
                continue;
            }
            if (entry.getValue().opt("rootid").equals(withoutRoot)) {
                continue;
            }
            if (entry.getValue().optInt("isdisabled") == 1) {
                ret.add(entry.getKey());
            }
        }
        return ret;
    }

    /**
     * Same filters as getDiabledNodeIdsByHeight, selecting nodes whose enablesync is 0.
     */
    public List<String> getDiabledSyncNodeIdsByHeight(int height, List<String> without, String withoutRoot) {
        List<String> ret = new ArrayList<String>();
        for (Map.Entry<String, JSONObject> entry : nodeJsonCache.entrySet()) {
            if (without.contains(entry.getKey())) {
                continue;
            }
            if (entry.getValue().optInt("height") != height) {
                continue;
            }
            if (entry.getValue().opt("rootid").equals(withoutRoot)) {
                continue;
            }
            if (entry.getValue().optInt("enablesync") == 0) {
                ret.add(entry.getKey());
            }
        }
        return ret;
    }

    /**
     * A node matches when, for every key in selectiveJson, its own value is non-null and equal by
     * equals to the given value; an empty selectiveJson matches every node. Equality depends on
     * value types: a node holding Integer 1 does not match a selective value of String "1".
     */
    public List<String> getNodeIdsBySelective(JSONObject selectiveJson) {
        List<String> ret = new ArrayList<String>();
        for (Map.Entry<String, JSONObject> entry : nodeJsonCache.entrySet()) {
            boolean need = true;
            for (Map.Entry<String, Object> kvSelect : selectiveJson.getMap().entrySet()) {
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
     * True only when both values are non-null and o1.equals(o2).
     */
    public boolean notNullAndEquals(Object o1, Object o2) {
        return o1 != null && o2 != null & o1.equals(o2);
    }

    /**
     * Matches by substring on the name field of each group's own kind; an empty nameLike matches
     * every live group, since every string contains the empty string.
     */
    public List<JSONObject> getGroupJsonNameLike(String nameLike) {
        List<JSONObject> ret = new ArrayList<JSONObject>();
        for (JSONObject groupJson : groupJsonCache.values()) {
            if ((groupJson.has("serialgroupid") && (groupJson.optString("serialgroupname").contains(nameLike)))
                    || (groupJson.has("versiongroupid") && groupJson.optString("versiongroupname").contains(nameLike))) {
                JSONObject retJson = new JSONObject();
                retJson.append(groupJson);
                ret.add(retJson);
            }
        }
        return ret;
    }

    /**
     * Checks run in order and the first mismatch decides, so a cached node with both a wrong
     * disabled flag and a wrong height returns -2, not -3.
     */
    public int matchNode0(String nodeId, boolean isDisabled, int height) {
        JSONObject nodeJson = nodeJsonCache.get(nodeId);
        if (nodeJson == null) {
            //node not exist
            return -1;
        } else if (nodeJson.optInt("isdisabled") != (isDisabled ? 1 : 0)) {
            //disable conflict
            return -2;
        } else if (nodeJson.optInt("height") != height) {
            //height conflict
            return -3;
        } else {
            //need sync
            return 0;
        }
    }


    /**
     * Stores up to three entries per info in one map: the operator under infoid, the group id
     * under infoid+"_groupid" and the version under infoid+"_version". Calls with a null or empty
     * info, group or operator id are ignored, and an empty version leaves any version stored
     * earlier for that info in place. Entries from putLastDeletedGroupInfoids share this map,
     * keyed by the bare group id.
     */
    public void putLastDeletedGroupInfo(String infoid, String groupid, String operid, String versionname) {
        if (infoid == null || groupid == null || operid == null) return;
        if (infoid.isEmpty() || groupid.isEmpty() || operid.isEmpty()) return;

        mapLastDeletedGroupInfo.put(infoid, operid);
        mapLastDeletedGroupInfo.put(infoid + "_groupid", groupid);
        if (versionname == null || versionname.isEmpty()) return;
        mapLastDeletedGroupInfo.put(infoid + "_version", versionname);
    }

    public String getLastDeletedGroupInfoOperid(String infoid) {
        return mapLastDeletedGroupInfo.get(infoid);
    }

    public String getLastDeletedGroupInfoGroupid(String infoid) {
        return mapLastDeletedGroupInfo.get(infoid + "_groupid");
    }

    public String getLastDeletedGroupInfoVersion(String infoid) {
        return mapLastDeletedGroupInfo.get(infoid + "_version");
    }

    /**
     * Records the operator under the bare group id in mapLastDeletedGroupInfo and the info list
     * under groupid+"_infoids"; null or empty arguments are ignored.
     */
    public void putLastDeletedGroupInfoids(String groupid, String operid, List<String> infoids) {
        if (infoids == null || groupid == null || operid == null) return;
        if (infoids.isEmpty() || groupid.isEmpty() || operid.isEmpty()) return;
        mapLastDeletedGroupInfo.put(groupid, operid);
        mapDeletedGroupInfoids.put(groupid + "_infoids", infoids);
    }

    /**
     * Returns the stored list only to the operator who recorded it: for a group recorded by "u1",
     * asking as "u1" returns the list, while asking as "u2", or for an unrecorded group, returns
     * null.
     */
    public List<String> getLastDeletedGroupInfoids(String groupid, String operid) {
        if (groupid == null || operid == null) return null;
        String cacheOperid = mapLastDeletedGroupInfo.get(groupid);
        if (cacheOperid == null) return null;
        if (!cacheOperid.equals(operid)) return null;
        return mapDeletedGroupInfoids.get(groupid + "_infoids");
    }

}
