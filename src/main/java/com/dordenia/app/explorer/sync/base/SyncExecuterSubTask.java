/*
 * Decides whether a sync update record belongs to one subtask. Callers add data types, node ids
 * and path depths as filters, and allow() accepts a record only if it passes every non-empty
 * filter. The subtask also carries a task type and a space-check type, which it stores but never
 * reads while filtering. Filters only grow, since no method removes or clears entries.
 */
package com.dordenia.app.explorer.sync.base;

import com.dordenia.app.explorer.sync.model.CheckSpaceType;
import com.dordenia.app.explorer.sync.model.DataType;
import com.dordenia.app.explorer.sync.model.SyncTaskType;
import com.dordenia.app.explorer.sync.model.SyncUpdRecord;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 子同步过滤器
 */
public class SyncExecuterSubTask {

    private SyncTaskType syncTaskType;
    private CheckSpaceType checkSpaceType;
    /**
     * Each of the three sets starts empty, and an empty set places no limit on its criterion, so a
     * new subtask allows every record.
     */
    private Set<DataType> filterTypes;
    private Set<String> filterNodeIds;
    private Set<Integer> filterHeights;

    public SyncExecuterSubTask() {
        filterTypes = new HashSet<DataType>();
        filterNodeIds = new HashSet<String>();
        filterHeights = new HashSet<Integer>();
    }

    public void addFilterTypes(DataType... dataTypes) {
        filterTypes.addAll(Arrays.asList(dataTypes));
    }

    public void addFilterNodeIds(String... nodes) {
        for (String node : nodes) {
            // The brackets make the substring test in allow() match a whole id, so "5" matches a
            // path holding "[5]" but not one holding only "[15]".
            filterNodeIds.add("[" + node + "]");
        }
    }

    public void addFilterHeights(Integer... heights) {
        filterHeights.addAll(Arrays.asList(heights));
    }

    /** NODE for a subtask of node records, OTHERS for the rest. */
    public SyncTaskType getSyncTaskType() {
        return syncTaskType;
    }

    public void setSyncTaskType(SyncTaskType syncTaskType) {
        this.syncTaskType = syncTaskType;
    }

    /** Whether the subtask's upload is checked against the cloud space left. */
    public CheckSpaceType getCheckSpaceType() {
        return checkSpaceType;
    }

    public void setCheckSpaceType(CheckSpaceType checkSpaceType) {
        this.checkSpaceType = checkSpaceType;
    }

    public boolean allow(SyncUpdRecord record) {
        // type filter
        if (!filterTypes.isEmpty() && !filterTypes.contains(record.getDataType())) {
            return false;
        }
        // height filter
        if (!filterHeights.isEmpty() && !filterHeights.contains(getHeight(record))) {
            return false;
        }
        // nodeid filter
        if (!filterNodeIds.isEmpty()) {
            // Any one listed node id found in the path is enough, while the type, height and node
            // filters must all pass.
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

    /**
     * Depth is the count of '[' in the full path list, so "[a][b][c]" gives 3 and a path with no
     * brackets gives 0, which the height filter compares against the stored heights.
     */
    public int getHeight(SyncUpdRecord record) {
        int ret = 0;
        // 计算方括号数量
        char[] chars = record.getFullPathList().toCharArray();
        for (char ch : chars) {
            if (ch == '[') {
                ret++;
            }
        }
        return ret;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("\nSyncExecuterTask {\n\t");
        builder.append("filterTypes: ");
        builder.append(filterTypes.toString());
        builder.append(",\n\tfilterNodeIds: ");
        builder.append(filterNodeIds.toString());
        builder.append(",\n\tfilterHeights: ");
        builder.append(filterHeights.toString());
        builder.append("\n}");
        return builder.toString();
    }
}
