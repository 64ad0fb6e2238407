/*
 * Keeps an in-memory tree of column nodes read from the sensestru table, plus a static map from
 * node id to the InfoSelect entries filed under that node. loadCache reads all rows into one flat
 * list, links the nodes with ids 1, 2 and 3 and their descendants by parent id, and hangs them
 * under a new node with id "root". It then fills each node's iscount from current infopiece rows
 * and sets update times, and only then publishes that root. Lookups by id read the published tree,
 * and events of types 0, 11 and 2 adjust counts along ancestor chains. The info map is filled as a
 * side effect of counting and exists only after getInstance has run, so static puts and selects
 * need getInstance first.
 */
package com.dordenia.app.explorer.cache;

import com.dordenia.app.explorer.business.ExplorerListenerManager;
import com.dordenia.app.explorer.data.converter.JDataConverter;
import com.dordenia.app.explorer.data.entity.InfoSelect;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

/**
 * 栏目树的缓存，
 */
public class PercNodeCache implements ExplorerListener {
    // 根节点
    private static Percnode rootNode;

    protected static Logger log = OriLog.getLogger(PercNodeCache.class);

    /**
     * Single instance handed out by getInstance; created on the first call while it is still null.
     */
    private static PercNodeCache cache;

    /**
     * Node id to the InfoSelect list for that node; it stays null until getInstance first creates
     * the instance.
     */
    private static Map<String, List<InfoSelect>> mapCache;

    /**
     * Each constructed object registers itself with the listener manager, so every instance
     * receives explorer events; getInstance builds one and reuses it while cache is non-null.
     */
    public PercNodeCache() {
        // 注册监听器，需要监听
        ExplorerListenerManager.getInstance().addExplorerListener(this);
    }


    public static PercNodeCache getInstance() {
        // The map is created only together with the first instance, so later calls keep whatever
        // entries it already holds.
        if (cache == null) {
            cache = new PercNodeCache();
            mapCache = new HashMap<String, List<InfoSelect>>();
        }
        return cache;
    }

    /**
     * 加载数据加载cache
     */
    public void loadCache() {
        // 加载数据库，并加载cache内存里面
        String sql = "select * from sensestru order by isUserDefined";
        // All nodes come back in one flat list; the rows with ids 1, 2 and 3 are taken as the
        // three top-level nodes and are the same objects as in the list.
        List<Percnode> nodelist = initNodelist(sql);
        Percnode life = getPercNodeByID("1", nodelist);
        Percnode info = getPercNodeByID("2", nodelist);
        Percnode yuyi = getPercNodeByID("3", nodelist);
        // Linking must come before counting, because counting finds leaves by empty child lists
        // and sums parents from their children.
        createNodeTree(life, nodelist);
        createNodeTree(info, nodelist);
        createNodeTree(yuyi, nodelist);
        // The tree is built on a fresh root and assigned to rootNode only at the end, so lookups
        // keep seeing the previous tree until the rebuild finishes.
        Percnode rootTemp = new Percnode();
        rootTemp.setId("root");
        // Child order matters: getPercnode maps ids "1", "2" and "3" to child indexes 0, 1 and 2,
        // and reloadSemantic replaces index 2.
        rootTemp.addChild(life);
        rootTemp.addChild(info);
        rootTemp.addChild(yuyi);
        initIsCount(nodelist);
        // Update times are matched against the flat list, whose nodes are the same objects as the
        // tree's.
        initUpdateTime(nodelist);
        // 本地引用和全局缓存对象互换
        rootNode = rootTemp;
    }

    /**
     * 添加Info节点到栏目的缓冲中
     */
    public static void putInfosToCache(String key, List<InfoSelect> obj) {
        // Replaces any list already stored under the key.
        mapCache.put(key, obj);
    }

    /**
     * Adds obj under key, or overwrites the fields of the entry with the same infoid in place; a
     * null obj is ignored.
     */
    public static void putOrUpdateInfoToCache(String key, InfoSelect obj) {
        if (obj == null)
            return;
        List<InfoSelect> objFromCache = selectInfoFromCache(key);

        // No list for this node yet, so a new one-element list is stored.
        if (objFromCache == null) {
            // 有可能是新添加的Info
            objFromCache = new ArrayList<InfoSelect>();
            objFromCache.add(obj);
            putInfosToCache(key, objFromCache);
        } else {
            // Matching is by infoid only; an unseen infoid is appended to the existing list.
            InfoSelect existInfoSelect = getInfoSelect(objFromCache,obj.getInfoid());
            if(existInfoSelect == null){
               objFromCache.add(obj);
                return;
            }
            // The cached object is updated field by field rather than replaced, so every holder of
            // that reference sees the new values.
            existInfoSelect.setInfoid(obj.getInfoid());
            existInfoSelect.setNodeid(obj.getNodeid());
            existInfoSelect.setLocaltitle(obj.getLocaltitle());
            existInfoSelect.setVersion(obj.getVersion());
            existInfoSelect.setSerialno(obj.getSerialno());
            existInfoSelect.setSerGroupId(obj.getSerGroupId());
            existInfoSelect.setVerGroupId(obj.getVerGroupId());
            existInfoSelect.setDformat(obj.getDformat());
        }
    }

    /**
     * 获得指定info的infoslect实例
     * @param objFromCache
     * @param infoid
     * @return
     */
    private static InfoSelect getInfoSelect(List<InfoSelect> objFromCache ,String infoid){
        // Linear scan that returns the first entry whose infoid equals the argument, or null when
        // none does.
        for(int i=0; i < objFromCache.size(); i++){
            if(objFromCache.get(i).getInfoid().equals(infoid)){
                return objFromCache.get(i);
            }
        }
        return null;
    }

    /**
     * 添加InfoSnippet节点到栏目的缓冲中，
     */
    public static void putOrUpdateInfoToCache(String key, InfoSnippet obj) {

        // A null snippet converts to null, which the overload then ignores.
        InfoSelect infoSelect = transferToInfoSelect(obj);
        putOrUpdateInfoToCache(key, infoSelect);
    }

    /**
     * 删除指定Infoslect实例
     * @param key   栏目id
     * @param infoid 素材id
     */
    public static void removeInfoFromCache(String key , String infoid){
        // A missing or empty list and an unknown infoid are only logged; nothing is thrown.
        List<InfoSelect> list = mapCache.get(key);
        if(list == null || list.isEmpty()){
            log.error("remove from infoselect cache failed!");
            return;
        }
        InfoSelect infoSelect = getInfoSelect(list,infoid);
        if(infoSelect != null){
          list.remove(infoSelect);
        }else {
            log.error("remove from infoselect cache failed!info not exist:"+infoid);
        }
    }

    /**
     * 根据栏目id返回条目列表
     */
    public static List<InfoSelect> selectInfoFromCache(String nodeid) {
        // Returns the stored list itself, so a caller that modifies it changes the cache.
        return mapCache.get(nodeid);
    }


    /**
     * nodeidlist,localtitle
     *
     * @param nodeid
     * @param localtitle
     * @return
     */
    public static List<InfoSelect> selectInfoFromCache(String nodeid, String localtitle) {
        List<InfoSelect> listInfo;
        List<InfoSelect> listCacheInfo = mapCache.get(nodeid);
        // Null, not an empty list, signals that the node has no entries.
        if (listCacheInfo == null || listCacheInfo.isEmpty())
            return null;
        // Without a title filter the stored list itself is returned, not a filtered copy.
        if (localtitle == null || localtitle.isEmpty())
            return listCacheInfo;
        // A match needs exact, case-sensitive equality, e.g. title "A" does not match "a".
        listInfo = new ArrayList<InfoSelect>();
        for (int i = 0; i < listCacheInfo.size(); i++) {
            InfoSelect info = (InfoSelect) listCacheInfo.get(i);
            if (localtitle.equals(info.getLocaltitle())) {
                listInfo.add(info);
            }
        }

        return listInfo;

    }

    /**
     * nodeidlist,localtitle,sno,version
     *
     * @param nodeid
     * @param localtitle
     * @return
     */
    public static List<InfoSelect> selectInfoFromCache(String nodeid, String localtitle, int serialno, String version) {
        List<InfoSelect> listInfo;
        List<InfoSelect> listCacheInfo = mapCache.get(nodeid);
        // As in the two-argument form, a missing or empty list gives null.
        if (listCacheInfo == null || listCacheInfo.isEmpty())
            return null;
        listInfo = new ArrayList<InfoSelect>();
        for (int i = 0; i < listCacheInfo.size(); i++) {
            InfoSelect info = (InfoSelect) listCacheInfo.get(i);
            // An entry matches only when both titles are non-null and equal and the serial numbers
            // are equal, so a null localtitle argument yields an empty list.
            if (localtitle != null && info.getLocaltitle() != null && localtitle.equals(info.getLocaltitle()) && serialno == info.getSerialno()) {
                // A null version is treated as the empty string.
                if (version == null) {
                    version = "";
                }
                // An empty requested version matches entries whose version is null or empty;
                // otherwise the versions must be equal. Example: version null and entry version ""
                // match, while version "v2" and entry version null do not.
                if (version.isEmpty() && (info.getVersion() == null || info.getVersion().isEmpty())) {
                    listInfo.add(info);
                } else if (version.equals(info.getVersion())) {
                    listInfo.add(info);
                }
            }
        }
        return listInfo;
    }

    /**
     * 清空所有的缓存数据，和mapCache
     */
    public static void clearCache() {
        // The same map object is kept and emptied; after rootNode is cleared, the tree lookups
        // need loadCache to run again before use.
        mapCache.clear();
        if (rootNode != null) {
            rootNode = null;
        }
    }

    /**
     * 转换InfoSnippet为infoSelect
     */
    public static InfoSelect transferToInfoSelect(InfoSnippet info) {
        // Null in gives null out.
        if (info == null) {
            return null;
        } else {
            InfoSelect select = new InfoSelect();
            select.setInfoid(info.getId());
            select.setNodeid(info.getNodeid());
            select.setLocaltitle(info.getLocaltitle());
            // The version comes from the snippet's versionName.
            select.setVersion(info.getVersionName());
            // serialno is copied only when mainstruct holds it, and the value must be an Integer
            // because of the cast; otherwise setSerialno is not called.
            if (info.getMainstruct().get("serialno") != null) {
                select.setSerialno((Integer) info.getMainstruct().get("serialno"));
            }
            select.setSerGroupId(info.getSerialGroupId());
            select.setVerGroupId(info.getVersionGroupId());

            // dformat is stored in its toString form when the property is present.
            if (info.getProperty().get("dformat") != null) {
                select.setDformat(info.getProperty().get("dformat").toString());
            }
            return select;
        }

    }

    /**
     * 重新载入语义信息
     */
    public void reloadSemantic() {
        try {
            // Rebuilds only the rows with rootid 3, ordered by dispNo, and swaps the result into
            // the live tree.
            String sql = "select * from sensestru where rootid=3 order by dispNo";
            List<Percnode> nodelist = initNodelist(sql);
            Percnode yuyi = getPercNodeByID("3", nodelist);
            // A failed query gives a null list, for which getPercNodeByID also returns null, so
            // the live tree is left as it is.
            if (yuyi == null) {
                return;
            }
            createNodeTree(yuyi, nodelist);
            // Counts are recomputed over this semantic-only list; the info map is filled only by
            // the branch for root 1 leaves in initIsCount.
            initIsCount(nodelist);
            // The swap happens only when the live root has more than two children, as after a
            // completed loadCache.
            if (rootNode != null && rootNode.getChildren() != null && !rootNode.getChildren().isEmpty() && (rootNode.getChildren().size() > 2)) {
                // Removing and then adding at index 2 keeps the order life, info, semantic that
                // getPercnode relies on; between the two calls the list holds only two children.
                rootNode.getChildren().remove(2);
                rootNode.getChildren().add(2, yuyi);
            }
        } catch (Exception e) {
            // Any failure is logged and the current tree stays in place.
            log.error(OriLog.logStack(e));
        }
    }

    /**
     * 初始化数据，包括所有的数据，也就是查询sensestru
     */
    private List<Percnode> initNodelist(String sql) {
        // Returns null when the query's returncode is not 1 or any exception occurs, and an empty
        // list when no rows come back.
        try {
            JDataConverter jDataConverter = new JDataConverter();
            JSONObject ret = SQLStorageService.getInstance().executeSQL(sql);
            if (ret.optInt("returncode") != 1)
                return null;
            JSONArray array = ret.optJSONArray("result");
            // Iterators over a CopyOnWriteArrayList work on a snapshot, so nested scans of this
            // list can run while other code adds to it.
            List<Percnode> curNodeList = new CopyOnWriteArrayList<Percnode>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = (JSONObject) array.get(i);
                Percnode percnode = jDataConverter.JsonToEntity(obj, Percnode.class);
                // Rows the converter cannot map are skipped.
                if (percnode == null)
                    continue;
                curNodeList.add(percnode);
            }
            return curNodeList;
        } catch (Exception e) {
            log.error(OriLog.logStack(e));
        }
        return null;
    }

    /**
     * 初始化iscount
     */
    private void initIsCount(List<Percnode> curNodeList) {
        // Sets the counts bottom-up: counted leaves first, then each parent level as the sum of
        // its children.
        try {
            // 计算iscount
            String tpid = DordeniaSystem.getInstance().getCurTimeperiodId();
            // Only rows of the current time period that are not deleted are counted.
            String sql = "select sno,infoid,localtitle,versiongroupid,serialgroupid,nodeidlist,serialno,versionname,property"
                    + " from infopiece where tpid=" + tpid + " and deleteFlag=0";
            JSONObject ret = SQLStorageService.getInstance().executeSQL(sql);
            if (ret.optInt("returncode") != 1) {
                return;
            }
            JSONArray array = ret.optJSONArray("result");
            Iterator<Percnode> it = curNodeList.iterator();
            Percnode percnode = null;
            // Tracks the deepest counted level, so the summing pass starts one level above it.
            int maxHeight = 0;
            while (it.hasNext()) {
                percnode = it.next();
                // A root-1 node with no children is a leaf; it is counted directly, and its
                // matching infos also go into the info map.
                if (percnode.getRootId().equals("1") && percnode.getChildren().isEmpty()) {
                    if (percnode.getHeight() > maxHeight) {
                        maxHeight = percnode.getHeight();
                    }
                    percnode.setIscount(calIsCount(percnode.getId(), array, true));
                } else if (percnode.getRootId().equals("3") && percnode.getHeight() == 3) {
                    if (percnode.getHeight() > maxHeight) {
                        maxHeight = percnode.getHeight();
                    }
                    percnode.setIscount(calIsCount(percnode.getId(), array, false));
                    // Only the first child gets the parent's count; for a childless height-3 node
                    // that child is the placeholder built by createNodeTree.
                    if (!percnode.getChildren().isEmpty()) {
                        percnode.getChildren().get(0).setIscount(percnode.getIscount());
                    }
                }
            }
            // Runs from maxHeight - 1 down to 1, so each level is summed after the level below it.
            // Example: leaves at height 4 with counts 2 and 3 under one height-3 node give it 5,
            // and that 5 then feeds its height-2 parent.
            for (int i = maxHeight - 1; i > 0; i--) {
                calIsCountByChildren(i, curNodeList);
            }
        } catch (Exception e) {
            log.error(OriLog.logStack(e));
        }

    }

    /**
     * 设置node的更新日期信息
     *
     * @param nodelist
     */
    private void initUpdateTime(List<Percnode> nodelist) {
        // Sets, on the node with the matching id in the flat list, the date parsed from each row's
        // updatedtime with a 24-hour pattern; rows for unknown ids are skipped.
        try {
            String sql = "select * from explorer_nodeUpdatedtime";
            JSONObject ret = SQLStorageService.getInstance().executeSQL(sql);
            if (ret.optInt("returncode") != 1) {
                return;
            }
            JSONArray resultarray = ret.optJSONArray("result");
            String nodeid = "";
            Percnode node = null;
            String updatetime = "";
            // The formatter is local to this call, so it is not shared between threads.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = null;
            for (int i = 0; i < resultarray.length(); i++) {
                try {
                    JSONObject jsonobj = resultarray.getJSONObject(i);
                    nodeid = jsonobj.getString("nodeid");
                    node = getPercNodeByID(nodeid, nodelist);
                    if (node != null) {
                        updatetime = jsonobj.getString("updatedtime");
                        date = sdf.parse(updatetime);
                        node.setUpdatetime(date);
                    }
                } catch (Exception ex) {
                    // A bad row is logged without stopping the remaining rows.
                    log.error(OriLog.logStack(ex));
                }
            }
        } catch (Exception e) {
            log.error(OriLog.logStack(e));
        }
    }

    /**
     * 计算左侧栏目的所有节点；1-2-3
     *
     * @param height
     * @param curNodeList
     */
    private void calIsCountByChildren(int height, List<Percnode> curNodeList) {
        // Sets each node at the given height that has children to the sum of its children's
        // counts; childless nodes keep their own count.
        Percnode percnode = null;
        Iterator<Percnode> it = curNodeList.iterator();
        List<Percnode> childlist = null;
        Iterator<Percnode> it1 = null;
        Percnode child = null;
        int iscount = 0;
        while (it.hasNext()) {
            percnode = it.next();
            // Semantic nodes deeper than height 2 are skipped here, because initIsCount sets their
            // counts directly.
            if (percnode.getRootId().equals("3") && percnode.getHeight() > 2) {
                continue;
            }
            childlist = percnode.getChildren();
            // Every child is summed, including a placeholder child of a semantic node.
            if (percnode.getHeight() == height && !childlist.isEmpty()) {
                iscount = 0;
                it1 = childlist.iterator();
                while (it1.hasNext()) {
                    child = it1.next();
                    iscount = iscount + child.getIscount();
                }
                percnode.setIscount(iscount);
            }
        }
    }

    /**
     * 普通计算当前栏目点的iscount
     *
     * @param nodeidOri
     * @param array
     * @param cacheInfo
     * @return
     */
    private int calIsCount(String nodeidOri, JSONArray array, boolean cacheInfo) {
        // Counts the rows whose nodeidlist text contains "[id]"; the brackets keep one id from
        // matching another that contains it. Example: "[12][5]" matches nodes 12 and 5 but not 1
        // or 2.
        int count = 0;
        // The list is read as text, so the id must appear exactly with its brackets.
        String nodeid = "[" + nodeidOri + "]";

        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject obj = array.getJSONObject(i);
                String nodeidlist = obj.get("nodeidlist").toString();
                if (nodeidlist.contains(nodeid)) {
                    count++;
                    // With cacheInfo, each match also becomes an InfoSelect filed under this node,
                    // updating any entry with the same infoid.
                    if (cacheInfo) {
                        InfoSelect infoSelect = new InfoSelect();
                        infoSelect.setInfoid(obj.optString("infoid"));
                        infoSelect.setVerGroupId(obj.optString("versiongroupid"));
                        infoSelect.setSerGroupId(obj.optString("serialgroupid"));
                        infoSelect.setNodeid(nodeidOri);
                        infoSelect.setLocaltitle(obj.optString("localtitle"));
                        infoSelect.setVersion(obj.optString("versionname"));
                        infoSelect.setSerialno(obj.optInt("serialno"));

                        // If property does not parse, the exception is caught below after count
                        // was already incremented, so the row still counts but no entry is cached.
                        JSONObject property = new JSONObject(obj.optString("property"));
                        if (!property.isNull("dformat")) {
                            infoSelect.setDformat(property.optString("dformat"));
                        }
                        putOrUpdateInfoToCache(nodeidOri, infoSelect);
                    }
                }
            } catch (Exception ex) {
                // A row without a usable nodeidlist is logged and skipped; the other rows are
                // still counted.
                log.error(OriLog.logStack(ex));
            }
        }
        return count;
    }

    /**
     * 根据栏目节点编号id获得栏目节点信息
     *
     * @param nodeid
     * @return
     */
    private Percnode getPercNodeByID(String nodeid, List<Percnode> curNodeList) {
        // Linear scan of the flat list; a null or empty list gives null.
        if (curNodeList == null || curNodeList.isEmpty()) {
            return null;
        }

        Percnode percnode = null;
        Iterator<Percnode> it = curNodeList.iterator();
        while (it.hasNext()) {
            percnode = it.next();
            if (nodeid.equals(percnode.getId())) {
                //此处可能有一些不好的表现，因为没有clone对象
                return percnode;
            }
        }

        return null;
    }

    /**
     * 递归调用不宜处理输很深的树，性能可以优化优化
     *
     * @param node
     */
    private void createNodeTree(Percnode node, List<Percnode> nodelist) {
        // Recursively attaches children depth first, so the recursion depth equals the tree depth.
        List<Percnode> nodes = getChildrenNodes(node, nodelist);
        if (nodes == null || nodes.isEmpty()) {
            // A childless semantic node at height 3 gets one placeholder child, so that branch
            // reaches height 4; any other childless node ends the recursion here.
            if (node.getRootId().equals("3") && node.getHeight() == 3) {
                //给node节点添加一个值为0的引用节点
                nodes = new CopyOnWriteArrayList<Percnode>();
                Percnode notTrue = new Percnode();
                // The placeholder id is the parent id plus "x", e.g. node "305" gets child "305x".
                notTrue.setId(node.getId() + "x");
                notTrue.setRootId("3");
                notTrue.setName(node.getName());
                notTrue.setDispName(node.getDispName());
                notTrue.setDispNo("0");
                notTrue.setIsRootNode(false);
                notTrue.getParentIdList().add(node.getId());

                notTrue.getTpIdList().add("1");

                // The placeholder path is the parent's first full path with "[305x]" appended, so
                // the parent must have at least one full path.
                String fullpath = node.getFullPathList().get(0);
                notTrue.getFullPathList().add(fullpath + "[" + notTrue.getId() + "]");

                notTrue.setHeight(4);

                notTrue.setTemplateId("0");
                notTrue.setAddAccessControl(false);
                notTrue.setIsDisabled(false);
                notTrue.setIsUserDefined(true);
                notTrue.setDeleteFlag(false);
                // The placeholder's semantic name extends the parent's in the same "-" form that
                // getChildrenNodes uses.
                if (node.getSemanticName() != null && !node.getSemanticName().isEmpty()) {
                    notTrue.setSemanticName(node.getSemanticName() + "-" + notTrue.getDispName());
                }

                nodes.add(notTrue);
            } else {
                return;
            }
        }
        // The list from getChildrenNodes is the node's own children list refilled in place, and
        // the cast needs it to be a CopyOnWriteArrayList.
        node.setChildren((CopyOnWriteArrayList<Percnode>) nodes);
        Percnode child = null;
        Iterator<Percnode> it = nodes.iterator();
        while (it.hasNext()) {
            child = it.next();
            // A node listed under several parents is the same object in each place, so its
            // children and inherited names are recomputed on each visit, and the names from the
            // last visit remain.
            createNodeTree(child, nodelist);
        }
    }

    /**
     * 根据父栏目获得所有的子节点
     */
    private List<Percnode> getChildrenNodes(Percnode node, List<Percnode> curNodeList) {
        // Clears the old children first, so a repeated load does not duplicate them.
        if (!node.getChildren().isEmpty()) {
            node.getChildren().clear();
        }
        List<Percnode> nodes = node.getChildren();
        // Each top-level node seeds exactly one of the three name chains from its own names and
        // blanks the other two, e.g. node 2 starts the infocat chain.
        if (node.getHeight() == 1) {
            if (node.getId().equals("1")) {
                node.setInhertitleName(node.getDispName());
                node.setDefaultInhertitleName(node.getName());
                node.setInfocatName("");
                node.setDefaultInfocatName("");
                node.setSemanticName("");
                node.setDefaultSemanticName("");
            } else if (node.getId().equals("2")) {
                node.setInhertitleName("");
                node.setDefaultInhertitleName("");
                node.setInfocatName(node.getDispName());
                node.setDefaultInfocatName(node.getName());
                node.setSemanticName("");
                node.setDefaultSemanticName("");
            } else if (node.getId().equals("3")) {
                node.setInhertitleName("");
                node.setDefaultInhertitleName("");
                node.setInfocatName("");
                node.setDefaultInfocatName("");
                node.setSemanticName(node.getDispName());
                node.setDefaultSemanticName(node.getName());
            }
        }

        // With no rows, the node is left with an empty children list.
        if (curNodeList == null || curNodeList.isEmpty()) {
            return nodes;
        }
        Percnode child = null;

        Iterator<Percnode> it = curNodeList.iterator();
        while (it.hasNext()) {
            child = it.next();
            // Rows with a null, empty or "0" id are skipped and not attached as children.
            if (child.getId() == null || child.getId().isEmpty() || child.getId().equals("0")) {
                continue;
            }
            // Membership comes from the child's parent id list, so one row can become a child of
            // several parents.
            if (child.getParentIdList().contains(node.getId())) {

                // Each chain is extended only when the parent's value is non-empty; display names
                // feed the plain chains and names feed the default ones. Example: parent chain
                // "Life" and child display name "Food" give "Life-Food".
                if (node.getInhertitleName() != null && !node.getInhertitleName().isEmpty()) {
                    child.setInhertitleName(node.getInhertitleName() + "-" + child.getDispName());
                }
                if (node.getDefaultInhertitleName() != null && !node.getDefaultInhertitleName().isEmpty()) {
                    child.setDefaultInhertitleName(node.getDefaultInhertitleName() + "-" + child.getName());
                }
                if (node.getInfocatName() != null && !node.getInfocatName().isEmpty()) {
                    child.setInfocatName(node.getInfocatName() + "-" + child.getDispName());
                }
                if (node.getDefaultInfocatName() != null && !node.getDefaultInfocatName().isEmpty()) {
                    child.setDefaultInfocatName(node.getDefaultInfocatName() + "-" + child.getName());
                }
                if (node.getSemanticName() != null && !node.getSemanticName().isEmpty()) {
                    child.setSemanticName(node.getSemanticName() + "-" + child.getDispName());
                }
                if (node.getDefaultSemanticName() != null && !node.getDefaultSemanticName().isEmpty()) {
                    child.setDefaultSemanticName(node.getDefaultSemanticName() + "-" + child.getName());
                }
                nodes.add(child);
            }
        }
        return nodes;
    }

    /**
     * 根据命名获得node节点
     */
    public Percnode getPercnode(String nodeid) {
        // Ids 1, 2 and 3 go straight to root children 0, 1 and 2 without a search, and other ids
        // use a depth-first search; rootNode must have been set by loadCache.
        Percnode node = null;
        if (nodeid == null || nodeid.isEmpty()) {
            return null;
        }
        if (nodeid.equals("root")) {
            return rootNode;
        }
        if (nodeid.equals("1") || nodeid.equals("2") || nodeid.equals("3")) {
            // Example: "3" gives index 2, the semantic branch.
            int index = Integer.parseInt(nodeid) - 1;
            node = rootNode.getChildren().get(index);
            return node;
        }
        node = traverse(rootNode, nodeid);
        return node;
    }

    /**
     * 获得当前node的所有子节点
     *
     * @param nodeid
     * @return
     */
    public List<Percnode> getChildrenNodeList(String nodeid) {
        // Returns the node's live children list, not a copy, or null for an empty or unknown id.
        Percnode node = null;
        if (nodeid == null || nodeid.isEmpty()) {
            return null;
        }
        if (nodeid.equals("root")) {
            return rootNode.getChildren();
        }
        if (nodeid.equals("1") || nodeid.equals("2") || nodeid.equals("3")) {
            int index = Integer.parseInt(nodeid) - 1;
            node = rootNode.getChildren().get(index);
        } else {
            node = traverse(rootNode, nodeid);
        }
        if (node != null) {
            return node.getChildren();
        }
        return null;
    }

    /**
     * 获得父节点
     *
     * @param nodeid
     * @return
     */
    public List<Percnode> getParentNodeList(String nodeid) {
        // Each parent id is resolved through getPercnode, so an id with no node adds null to the
        // result; the node for nodeid must exist.
        Percnode node = getPercnode(nodeid);
        List<Percnode> nodeList = new CopyOnWriteArrayList<Percnode>();
        List<String> parentidList = node.getParentIdList();
        if (parentidList == null || parentidList.isEmpty()) {
            return nodeList;
        }
        for (String id : parentidList) {
            nodeList.add(getPercnode(id));
        }
        return nodeList;
    }

    /**
     * 对树进行深度遍历，查找指定id的节点。
     *
     * @param node
     * @return
     */
    private Percnode traverse(Percnode node, String nodeid) {
        // Preorder depth-first search that returns the first node with the id, or null.
        if (node.getId().equals(nodeid)) {
            return node;
        } else {
            if (node.getChildren() == null || node.getChildren().isEmpty()) {
                return null;
            } else {

                int childNumber = node.getChildren().size();
                for (int i = 0; i < childNumber; i++) {
                    Percnode result = traverse(node.getChildren().get(i), nodeid);
                    if (result != null) {
                        return result;
                    }
                }
            }
        }
        return null;
    }


    /**
     * 实现监听接口
     */
    public void explorerStateChanged(ExplorerEvent event) {
        // Type 0 adds one to the counts of the info's nodes and their ancestors, type 11 does so
        // for each info in a list, type 2 subtracts one, and types 3, 4, 5, 6 and 10 rebuild the
        // whole cache.
        if (event.getEventType() == 0) {
            // 需要加载数据量加1处理
            Map param = event.getParams();
            InfoSnippet is = (InfoSnippet) param.get("info");
            String nodeidlist = is.getNodeIdList();
            resetIsCountByIs(nodeidlist, 0, 1);
        } else if (event.getEventType() == 11) {
            // 多条素材，每条需要加载数据量加1处理
            Map param = event.getParams();
            List<InfoSnippet> is = (List<InfoSnippet>) param.get("infos");
            if (is == null || is.isEmpty())
                return;
            for (int i = 0; i < is.size(); i++) {
                String nodeidlist = is.get(i).getNodeIdList();
                resetIsCountByIs(nodeidlist, 0, 1);
            }
        } else if (event.getEventType() == 2) {
            // 需要加载数据量减1处理
            Map param = event.getParams();
            InfoSnippet is = (InfoSnippet) param.get("info");
            String nodeidlist = is.getNodeIdList();
            // Type 2 lowers only nodes whose count is above zero, so with offset 1 counts do not
            // go below zero.
            resetIsCountByIs(nodeidlist, 2, 1);
        } else if (event.getEventType() == 1) {
            Map param = event.getParams();
            InfoSnippet is = (InfoSnippet) param.get("info");
            is.getNodeIdList();
        } else if (event.getEventType() == 3) {
            // 重新加载cache
            loadCache();
        } else if (event.getEventType() == 5) {
            // 重新加载cache
            loadCache();
        } else if (event.getEventType() == 4) {
            // 重新加载cache
            loadCache();
        } else if (event.getEventType() == 10) {
            // 重新加载cache
            loadCache();
        } else if (event.getEventType() == 6) {
            // 重新加载cache
            loadCache();
        }
    }

    /**
     * 根据事件期间的变化和InfoSnippet的值对cache中的数据进行刷新
     *
     * @param nodeidlist
     * @param type
     * @param offset
     */
    private void resetIsCountByIs(String nodeidlist, int type, int offset) {
        // Updates the listed non-semantic nodes, then walks their ancestors level by level,
        // adjusting each node once. Example: "[101][102]", both under 10, which is under 1: 101
        // and 102 change, then 10 once (its second mention is skipped as already visited), then 1.
        List<String> idlist = new ArrayList<String>();
        List<String> parentIdList = new ArrayList<String>();
        transIdList(nodeidlist, idlist, "]");
        StringBuffer parentidlist = new StringBuffer();
        String id = "";
        Percnode node = null;
        Iterator<String> it = idlist.iterator();
        while (it.hasNext()) {
            id = it.next();
            node = getPercnode(id);
            // Semantic nodes are skipped, and so are their parents, because parent ids are
            // collected only below this check.
            if (node == null || node.getRootId().equals("3")) {
                continue;
            }
            if (type == 0) {
                node.setIscount(node.getIscount() + offset);
            } else if (type == 2) {
                if (node.getIscount() > 0) {
                    node.setIscount(node.getIscount() - offset);
                }
            } else if (type == 11) {
                node.setIscount(node.getIscount() + offset);
            }
            parentIdList = node.getParentIdList();
            Iterator<String> it1 = parentIdList.iterator();
            while (it1.hasNext()) {
                String parentid = (String) it1.next();
                parentidlist.append("[");
                parentidlist.append(parentid);
                parentidlist.append("]");
            }
        }
        // Each round parses the collected parent ids as the next level and clears the buffer, and
        // the loop stops when a round adds no parents.
        while (!parentidlist.toString().isEmpty()) {
            List<String> parentids = new ArrayList<String>();
            transIdList(parentidlist.toString(), parentids, "]");
            parentidlist.delete(0, parentidlist.length());
            Iterator<String> it1 = parentids.iterator();
            while (it1.hasNext()) {
                id = it1.next();
                // idlist also serves as the visited set, so a node reached through several
                // children or parents changes only once per event.
                if (idlist.contains(id)) {
                    continue;
                }
                node = getPercnode(id);
                if (node == null) {
                    continue;
                }
                if (type == 0) {
                    node.setIscount(node.getIscount() + offset);
                } else if (type == 2) {
                    if (node.getIscount() > 0) {
                        node.setIscount(node.getIscount() - offset);
                    }
                } else if (type == 11) {
                    node.setIscount(node.getIscount() + offset);
                }
                parentIdList = node.getParentIdList();
                Iterator<String> it11 = parentIdList.iterator();
                while (it11.hasNext()) {
                    String parentid = (String) it11.next();
                    parentidlist.append("[");
                    parentidlist.append(parentid);
                    parentidlist.append("]");
                }
                idlist.add(id);
            }
        }
    }

    /**
     * Splits on the separator and drops each piece's first character. Example: "[12][5]" splits on
     * "]" into "[12" and "[5", giving "12" and "5"; null, empty or "NULL" adds nothing.
     */
    private void transIdList(String idListString, List<String> idList, String splitString) {
        if (idListString == null || idListString.isEmpty() || idListString.equals("NULL")) {
            return;
        }
        String[] idListArray = idListString.split(splitString);
        for (int i = 0; i < idListArray.length; i++) {
            String id = idListArray[i].substring(1);
            idList.add(id);
        }
    }

    /**
     * Does the same as initUpdateTime, but finds nodes in the published tree through getPercnode
     * instead of a freshly loaded list.
     */
    private void resetUpdatetime() {
        try {
            String sql = "select * from explorer_nodeUpdatedtime";
            JSONObject ret = SQLStorageService.getInstance().executeSQL(sql);
            if (ret.optInt("returncode") != 1) {
                return;
            }
            JSONArray resultarray = ret.optJSONArray("result");
            String nodeid = "";
            Percnode node = null;
            String updatetime = "";
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            Date date = null;
            for (int i = 0; i < resultarray.length(); i++) {
                try {
                    JSONObject jsonobj = resultarray.getJSONObject(i);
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
