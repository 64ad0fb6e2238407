/*
 * Filters sync update records by data type and node id. A record passes when its type is among the
 * set types (if any are set) and its full path list contains at least one of the set node ids (if
 * any are set). An empty filter set places no limit on its criterion.
 */
package com.dordenia.app.explorer.sync.base;

import com.dordenia.app.explorer.sync.model.DataType;
import com.dordenia.app.explorer.sync.model.SyncUpdRecord;

import java.util.HashSet;
import java.util.Set;

/**
 * 任务，提供过滤器功能
 */
public class SyncExecuterTask {

    private Set<DataType> filterTypes;
    private Set<String> filterNodeIds;

    public SyncExecuterTask() {
        filterTypes = new HashSet<DataType>();
        filterNodeIds = new HashSet<String>();
    }

    /**
     * Adds to the types from earlier calls rather than replacing them, and duplicates fall away in
     * the set.
     */
    public void setFilterTypes(DataType... dataTypes) {
        for (DataType dataType : dataTypes) {
            filterTypes.add(dataType);
        }
    }

    public void setFilterNodeIds(String... nodes) {
        for (String node : nodes) {
            // The brackets make the substring test match a whole id, so "5" matches "[5]" but not
            // "[15]".
            filterNodeIds.add("[" + node + "]");
        }
    }

    public boolean allow(SyncUpdRecord record) {
        if (!filterTypes.isEmpty() && !filterTypes.contains(record.getDataType())) {
            return false;
        }
        if (!filterNodeIds.isEmpty()) {
            boolean containNodeId = false;
            for (String nodeId : filterNodeIds) {
                if (record.getFullPathList().contains(nodeId)) {
                    containNodeId = true;
                    break;
                }
            }
            if (!containNodeId) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("SyncExecuterTask { ");
        builder.append("filterTypes [");
        for (DataType dataType : filterTypes) {
            builder.append(dataType.name()).append(" ");
        }
        builder.append("] filterNodeIds [ ");
        for (String nodeId : filterNodeIds) {
            builder.append(nodeId).append(" ");
        }
        builder.append("]");
        return builder.toString();
    }
}
