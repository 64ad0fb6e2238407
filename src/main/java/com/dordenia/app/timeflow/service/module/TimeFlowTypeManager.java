/*
 * Builds the to-do and commemoration type lists from the children of two explorer nodes. Each
 * child becomes a TimeFlowType carrying its default child, path text and template. Only the ids
 * named in a fixed order list are kept, in that order. Each list is held in a field and reused
 * until a refresh is requested or the list is empty, and the one process-wide instance is created
 * lazily.
 */
package com.dordenia.app.timeflow.service.module;

import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.timeflow.data.entity.TimeFlowType;
import com.dordenia.app.timeflow.common.constants.TimeFlowConstants;
import com.dordenia.app.timeflow.service.toexplorer.TimeFlowExplorerAccess;

import java.util.ArrayList;
import java.util.List;

public class TimeFlowTypeManager {

    private List<TimeFlowType> todoTypes = new ArrayList<TimeFlowType>();
    private List<TimeFlowType> commemorateTypes = new ArrayList<TimeFlowType>();
    private static TimeFlowTypeManager instance;

    private TimeFlowTypeManager() {
    }

    public synchronized static TimeFlowTypeManager getInstance() {
        if (instance == null) {
            instance = new TimeFlowTypeManager();
        }
        return instance;
    }

    public List<TimeFlowType> getToDoTypes(boolean refresh, boolean containDeleted,boolean containDisabled) {
        // The same list object is returned and later cleared and refilled in place, so a caller
        // holding it sees the next refresh. An empty result is never reused and triggers a fresh
        // query every time.
        if (!refresh && todoTypes != null && !todoTypes.isEmpty()) {
            return todoTypes;
        }
        todoTypes.clear();

        List<Percnode> percnodes = getAbleNodes("2005", containDeleted,containDisabled);
        List<TimeFlowType> allTypes = new ArrayList<TimeFlowType>();
        for (Percnode pnode : percnodes) {
            TimeFlowType type = new TimeFlowType();
            type.setNodeId(pnode.getId());
            type.setNodeName(pnode.getDispName());
            // The first child not marked user-defined becomes the default. If every child is
            // user-defined, the default id is left unset.
            for (Percnode p : pnode.getChildren()) {
                if (!p.isIsUserDefined()) {
                    type.setDefaultNodeId(p.getId());
                    break;
                }
            }
            type.setFullPathList(listToJson(pnode.getFullPathList()));
            // 节点1256使用单独的默认模板
            if (pnode.getId().equals("1256")) {
                type.setTemplate("20602");
            } else {
                type.setTemplate("20601");
            }
            
            allTypes.add(type);
        }

        // 对todoTypes排序
        for (String nodeId : TimeFlowConstants.TODO_ORDER) {
            // Types whose id is absent from the order list are dropped, and order ids with no
            // matching type are skipped.
            for (TimeFlowType type : allTypes) {
                if (type.getNodeId().equals(nodeId)) {
                    todoTypes.add(type);
                    break;
                }
            }
        }
        allTypes = null;
        return todoTypes;
    }

    private String listToJson(List list) {
        StringBuilder builder = new StringBuilder();
        // Wraps each element's text in braces and joins them with nothing between, so ["a", "b"]
        // gives "{a}{b}" and an empty list gives an empty string.
        for (Object obj : list) {
            builder.append("{").append(obj.toString()).append("}");
        }
        return builder.toString();
    }

    public List<TimeFlowType> getCommemorateTypes(boolean refresh, boolean containDeleted,boolean containDisabled) {
        if (!refresh && commemorateTypes != null && !commemorateTypes.isEmpty()) {
            return commemorateTypes;
        }
        commemorateTypes.clear();
        List<Percnode> percnodes = getAbleNodes("2003", containDeleted,containDisabled);
        List<TimeFlowType> allTypes = new ArrayList<TimeFlowType>();
        for (Percnode pnode : percnodes) {
            TimeFlowType type = new TimeFlowType();
            type.setNodeId(pnode.getId());
            type.setNodeName(pnode.getDispName());
            for (Percnode p : pnode.getChildren()) {
                if (!p.isIsUserDefined()) {
                    type.setDefaultNodeId(p.getId());
                    break;
                }
            }
            type.setTemplate("20401");
            type.setFullPathList(listToJson(pnode.getFullPathList()));
            allTypes.add(type);
        }
        // Fixes both which commemoration types are kept and their order; each id here is listed
        // once.
        String[] nodeIds = { "1019", "1045", "1068", "1095", "1146", "1163", "1173", "1202", "1228", "1261" };
        for (String nodeId : nodeIds) {
            for (TimeFlowType type : allTypes) {
                if (type.getNodeId().equals(nodeId)) {
                    commemorateTypes.add(type);
                    break;
                }
            }
        }
        allTypes = null;
        return commemorateTypes;
    }

    public List<Percnode> getAbleNodes(String nodeId, boolean containDeleted, boolean containDisabled) {
        List<Percnode> nodes = new ArrayList<Percnode>();

        Percnode percNode = TimeFlowExplorerAccess
                .getInstance().getPercNode(nodeId, containDeleted, containDisabled);
        // A missing node yields an empty list, so the type builders loop zero times and return an
        // empty list.
        if (percNode != null) {
            nodes.addAll(percNode.getChildren());
        }
        return nodes;
    }
}
