/*
 * Builds and caches in-memory views of a fixed set of explorer node trees, each view pairing a
 * first-level child of a root with the list of that child's own children, all converted to
 * TimePercnode. Trees are read through TimeFlowExplorerAccess and copied by toTimePercNode. One
 * general map covers all eight roots, while three more maps each cover a single root and keep only
 * children whose ids appear in a fixed order list, inserted in that order. Each cache is filled on
 * first use or when reload is true, and is otherwise returned as is. getNodeName and getMatchNode
 * look up names and bracketed ids in the general map, and isTimePercNode tests a path string
 * against the bracketed root ids.
 */
package com.dordenia.app.timeflow.service.core;

import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.timeflow.constant.TimeFlowConstants;
import com.dordenia.app.timeflow.data.entity.TimePercnode;
import com.dordenia.app.timeflow.service.toexplorer.TimeFlowExplorerAccess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class TimePercNodeManager {

    /**
     * Root ids whose subtrees are managed here; getTotalPercNodes walks them in this order, and
     * the to-do, commemorate and lesson loaders each read one of them.
     */
    private String[] nodeIdArr = {"2005", "2021", "1012", "2011", "2002", "2003", "2015", "2007"};
    /**
     * The same ids wrapped in square brackets, the form in which ids are matched inside path
     * strings, so "[2005]" does not match inside "[12005]".
     */
    private List<String> allNodeidList;

    private TimePercNodeManager() {
        allNodeidList = Arrays.asList(nodeIdArr).stream().map(nodeid -> "[" + nodeid + "]").collect(Collectors.toList());
    }

    private static TimePercNodeManager instance;

    /**
     * Lazily creates the single instance; synchronized so that two first callers cannot each build
     * one.
     */
    public static synchronized TimePercNodeManager getInstance() {
        if (instance == null) {
            instance = new TimePercNodeManager();
        }
        return instance;
    }

    /**
     * True when the path contains any bracketed root id as a substring, for example "[2003][1019]"
     * matches through "[2003]"; a path without brackets never matches.
     */
    public boolean isTimePercNode(String infocatPercpath) {
        return allNodeidList.stream().filter(nodeid -> infocatPercpath.contains(nodeid)).findAny().isPresent();
    }

    /**
     * Keyed by each first-level child of every root and valued by a new list of that child's
     * children; as a HashMap its iteration order is not defined.
     */
    private Map<TimePercnode, List<TimePercnode>> totalPercNodeMap = new HashMap<TimePercnode, List<TimePercnode>>();
    private Map<TimePercnode, List<TimePercnode>> todoSortedMap = new LinkedHashMap<TimePercnode, List<TimePercnode>>();
    private Map<TimePercnode, List<TimePercnode>> commemorateSortedMap = new LinkedHashMap<TimePercnode, List<TimePercnode>>();
    private Map<TimePercnode, List<TimePercnode>> lessonSortedMap = new LinkedHashMap<TimePercnode, List<TimePercnode>>();

    /**
     * Rebuilds only when reload is true or the cache is empty. The flags go to the explorer fetch,
     * so a cache built with one set of flags is returned unchanged to later calls with other flags
     * until a reload. The returned map is the cached field itself, so callers see later rebuilds,
     * and any change a caller makes affects getNodeName and getMatchNode.
     */
    public synchronized Map<TimePercnode, List<TimePercnode>> getTotalPercNodes(boolean reload,boolean containDeleted,boolean containDisabled) {
        if (reload || (totalPercNodeMap == null || totalPercNodeMap.isEmpty())) {
            // Cleared in place rather than replaced, so a map returned earlier is emptied and
            // refilled as well.
            totalPercNodeMap.clear();
            List<Percnode> list = new ArrayList<>();
            for (String nodeId : nodeIdArr) {
                list.addAll(getChildrenNode(nodeId,containDeleted,containDisabled));
            }

            for (Percnode pnode : list) {
                TimePercnode tnode = toTimePercNode(pnode);
                List<TimePercnode> subList = new ArrayList<TimePercnode>();
                // Only two levels are copied: the grandchildren of a root become values, and their
                // own children are not visited.
                for (Percnode p : pnode.getChildren()) {
                    TimePercnode subNode = toTimePercNode(p);
                    subList.add(subNode);
                }
                totalPercNodeMap.put(tnode, subList);
            }
        }
        return totalPercNodeMap;
    }

    public synchronized String getNodeName(String path,boolean search){
        String result = "";
        if(path != null){
            // Loads every node, deleted and disabled ones included, when the cache is empty;
            // getInstance() returns this same singleton.
            if(totalPercNodeMap.isEmpty()){
                getInstance().getTotalPercNodes(true,true,true);
            }
            for (Map.Entry<TimePercnode, List<TimePercnode>> entry : totalPercNodeMap.entrySet()) {
                // The first entry whose bracketed id occurs in the path decides the result;
                // because HashMap order is undefined, a path containing several key ids may
                // resolve to any of them.
                if (path.contains("[" + entry.getKey().getNodeId() + "]")) {
                    // Example: for a path holding "[30]" and "[41]", where node 30 is named A and
                    // its child 41 is named B, search mode gives "A-B"; with no matching child it
                    // gives "A-".
                    if(search){
                        //搜索时显示时间流节点和匹配的子节点
                        result += entry.getKey().getNodeName()+"-";
                        for(TimePercnode node:entry.getValue()){
                            if (path.contains("[" + node.getNodeId() + "]")) {
                                result+=node.getNodeName();
                                return result;
                            }
                        }
                        return result;
                    }else if(entry.getValue().size() >= 2){
                        //非搜索，只有节点下至少有两个子节点才显示
                        for(TimePercnode node:entry.getValue()){
                            // Non-search mode returns only the child name, "B" in the example
                            // above. An entry with fewer than two children is passed over, and the
                            // loop goes on to the other entries.
                            if (path.contains("[" + node.getNodeId() + "]")) {
                                result+=node.getNodeName();
                                return result;
                            }
                        }
                        // A matching entry with no matching child gives an empty string.
                        return result;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Collects the bracketed ids of all first- and second-level nodes whose names contain the key
     * as a case-sensitive substring, with parents before their children within each entry. It
     * reads the cache without loading it, so an empty cache, or a null or blank key, gives an
     * empty list.
     */
    public synchronized List<String> getMatchNode(String key){
        List<String> matchNode = new ArrayList<>();
        if(key != null && !key.trim().isEmpty()){
            for (Map.Entry<TimePercnode, List<TimePercnode>> entry : totalPercNodeMap.entrySet()){
                if(entry.getKey().getNodeName().contains(key)){
                    matchNode.add("["+entry.getKey().getNodeId()+"]");
                }
                for(TimePercnode node : entry.getValue()){
                    if(node.getNodeName().contains(key)){
                        matchNode.add("["+node.getNodeId()+"]");
                    }
                }
            }
        }
        return matchNode;
    }


    /**
     * Copies the cached to-do view and leaves out nodes that are deleted or disabled when the
     * matching flag is false; a parent that is left out takes its children with it. The child
     * lists are new, so filtering never alters the cache, though the node objects are shared.
     */
    private Map<TimePercnode, List<TimePercnode>> getToDoPercNodes(boolean containDeleted,boolean containDisabled) {
        Map<TimePercnode, List<TimePercnode>> map = new LinkedHashMap<TimePercnode, List<TimePercnode>>();
        if (todoSortedMap != null && !todoSortedMap.isEmpty()) {

            for (Map.Entry<TimePercnode, List<TimePercnode>> entry : todoSortedMap.entrySet()) {

                if((!containDeleted && entry.getKey().isDeleted()) || (!containDisabled && entry.getKey().isDisabled())){
                    continue;
                }
                List<TimePercnode> subs = new ArrayList<>();
                for(TimePercnode sub:entry.getValue()){
                    if((!containDeleted && sub.isDeleted()) || (!containDisabled && sub.isDisabled())) {
                        continue;
                    }
                    subs.add(sub);
                }
                map.put(entry.getKey(),subs);
            }
        }
        return map;
    }


    /**
     * The cache is always filled with deleted and disabled nodes included, so each call can filter
     * by its own flags through the private overload.
     */
    public synchronized Map<TimePercnode, List<TimePercnode>> getToDoPercNodes(boolean reload,boolean containDeleted,boolean containDisabled) {
        if (reload || (todoSortedMap == null || todoSortedMap.isEmpty())) {
            todoSortedMap.clear();
            List<Percnode> percnodes = getChildrenNode("2005",true,true);
            Map<TimePercnode, List<TimePercnode>> tempMap = new HashMap<TimePercnode, List<TimePercnode>>();
            for (Percnode pnode : percnodes) {
                TimePercnode node = toTimePercNode(pnode);
                List<TimePercnode> subList = new ArrayList<TimePercnode>();
                for (Percnode p : pnode.getChildren()) {
                    TimePercnode subNode = toTimePercNode(p);
                    subList.add(subNode);
                }
                tempMap.put(node, subList);
            }
            for (String nodeId : TimeFlowConstants.TODO_ORDER) {
                for (Map.Entry<TimePercnode, List<TimePercnode>> entry : tempMap.entrySet()) {
                    if (entry.getKey().getNodeId().equals(nodeId)) {
                        todoSortedMap.put(entry.getKey(), entry.getValue());
                        break;
                    }
                }
            }
            tempMap = null;//help gc
        }

        return getToDoPercNodes(containDeleted, containDisabled);
    }

    /**
     * Uses the same two-level build as the to-do view over root 2003, but the flags are applied at
     * fetch time and stay with the cache until a reload.
     */
    public synchronized Map<TimePercnode, List<TimePercnode>> getCommemoratePercNodes(boolean reload,boolean containDeleted,boolean containDisabled) {
        if (reload || (commemorateSortedMap == null || commemorateSortedMap.isEmpty())) {
            // A new map replaces the field, so a map returned by an earlier call keeps its old
            // contents.
            commemorateSortedMap = new LinkedHashMap<TimePercnode, List<TimePercnode>>();
            List<Percnode> percnodes = getChildrenNode("2003",containDeleted,containDisabled);
            Map<TimePercnode, List<TimePercnode>> tempMap = new HashMap<TimePercnode, List<TimePercnode>>();
            for (Percnode pnode : percnodes) {
                TimePercnode node = toTimePercNode(pnode);
                List<TimePercnode> subList = new ArrayList<TimePercnode>();
                for (Percnode p : pnode.getChildren()) {
                    TimePercnode subNode = toTimePercNode(p);
                    subList.add(subNode);
                }
                tempMap.put(node, subList);
            }

            // Fixed display order; only first-level nodes with these ids are kept.
            String[] nodeIds = new String[]{"1019", "1045", "1068", "1095", "1146", "1163", "1173", "1202", "1228", "1261"};

            for (String nodeId : nodeIds) {
                for (Map.Entry<TimePercnode, List<TimePercnode>> entry : tempMap.entrySet()) {
                    if (entry.getKey().getNodeId().equals(nodeId)) {
                        commemorateSortedMap.put(entry.getKey(), entry.getValue());
                        break;
                    }
                }
            }

            tempMap = null;//help gc
        }

        return commemorateSortedMap;
    }

    /**
     * Builds the view for root 1012 and keeps only node 1583, with flags applied at fetch time as
     * in the commemorate loader. The map is cleared in place, so a map returned earlier changes
     * with it.
     */
    public Map<TimePercnode, List<TimePercnode>> getLessonPercNodes(boolean reload,boolean containDeleted,boolean containDisabled) {
        if (reload || (lessonSortedMap == null || lessonSortedMap.isEmpty())) {
            lessonSortedMap.clear();
            List<Percnode> percnodes = getChildrenNode("1012",containDeleted,containDisabled);
            Map<TimePercnode, List<TimePercnode>> tempMap = new HashMap<TimePercnode, List<TimePercnode>>();
            for (Percnode pnode : percnodes) {
                TimePercnode node = toTimePercNode(pnode);
                List<TimePercnode> subList = new ArrayList<TimePercnode>();
                for (Percnode p : pnode.getChildren()) {
                    TimePercnode subNode = toTimePercNode(p);
                    subList.add(subNode);
                }
                tempMap.put(node, subList);
            }

            String[] nodeIds = new String[]{"1583"};

            for (String nodeId : nodeIds) {
                for (Map.Entry<TimePercnode, List<TimePercnode>> entry : tempMap.entrySet()) {
                    if (entry.getKey().getNodeId().equals(nodeId)) {
                        lessonSortedMap.put(entry.getKey(), entry.getValue());
                        break;
                    }
                }
            }

            tempMap = null;//help gc
        }

        return lessonSortedMap;
    }

    /**
     * 获取第一层子节点
     *
     * @param nodeId
     * @return
     */
    private List<Percnode> getChildrenNode(String nodeId,boolean containeDeleted,boolean containDisabled) {
        List<Percnode> nodes = new ArrayList<>();
        Percnode percNode = TimeFlowExplorerAccess.getInstance().getPercNode(nodeId,containeDeleted,containDisabled);
        // A null result from the explorer gives an empty list; otherwise the result is a new list
        // holding the root's direct children.
        if(percNode != null){
            nodes.addAll(percNode.getChildren());
        }
        return nodes;
    }

    /**
     * Wraps each element's toString in braces and joins them with no separators: a list of "a" and
     * "b" gives "{a}{b}", and an empty list gives an empty string.
     */
    private String listToJson(List list) {

        StringBuilder builder = new StringBuilder();
        for(Object obj : list){
            builder.append("{").append(obj.toString()).append("}");
        }
        return builder.toString();
    }


    /**
     * Copies the id, flags, display name and user-defined mark into a new TimePercnode; children
     * are not copied, so callers convert them separately.
     */
    private TimePercnode toTimePercNode(Percnode pnode) {
        TimePercnode node = new TimePercnode();
        node.setNodeId(pnode.getId());
        node.setDeleted(pnode.isDeleteFlag());
        node.setDisabled(pnode.isIsDisabled());
        node.setNodeName(pnode.getDispName());
        node.setIsUserDefined(pnode.isIsUserDefined());
        node.setFullPathList(listToJson(pnode.getFullPathList()));
        return node;
    }
}
