/*
 * Decides which path-selector nodes can take an import, given oldertypes as the snippet formats.
 * With no old types, every node passes. A level-3 node must pass showThird. A level-2 node passes
 * when any of its children in the active time period passes showThird. All other levels pass.
 */
package com.dordenia.app.explorer.widget.iseditor.filter;

import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.tool.toolmanager.ToolUtility;

import java.util.List;

public class OPathSelectorFilterImportSerialnoImpl implements OPathSelectorFilter {

    private List<String> oldertypes;

    @Override
    public Boolean filterData(Object o) {
        if (oldertypes == null || oldertypes.isEmpty()) {
            return true;
        }
        //非本地格式的信息片只能升级为同等格式
        String path = (String) o;
        int level = PercNodeHelper.getPathLevel(path);
        if (level == 4) {
            return true;
        }

        if (level == 3) {
            return showThird(PercNodeHelper.getNodeidByPath(path));
        }
        if (level == 2) {
            return showSecond(path);
        }
        return true;
    }

    /**
     * showSecond also calls this for each child, so oldertypes must be non-null here. A node that
     * enables no types is rejected before the local-format rule is checked. Otherwise every old
     * type must be enabled, e.g. old [A, B] against new [A] fails on B.
     */
    public boolean showThird(String nodeid) {
        //新版本支持的格式
        List<String> newtypes = OISEditorProcessor.getEnableFileTypeStrs(nodeid);
        if (newtypes == null || newtypes.isEmpty()) {
            return false;
        }
        //支持本地格式的信息片可以升级任意格式
        if (oldertypes.size() == 1 && oldertypes.contains(ToolUtility.LOCAL_DFORMAT)) {
            return true;
        } else {
            for (String oldertype : oldertypes) {
                if (newtypes == null || newtypes.contains(oldertype)) {
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean showSecond(String path) {
        Percnode node = OISEditorProcessor.getPercNode(OISEditorProcessor.getActiveTimeperiod().getTpid(), PercNodeHelper.getNodeidByPath(path), false, false);
        if (node == null) {
            return false;
        }
        // If the node has no children, show stays false and the node is hidden.
        List<Percnode> nodes = node.getChildren();
        String nodeid = "";
        boolean show = false;
        for (Percnode ncf : nodes) {
            nodeid = ncf.getId();
            if (showThird(nodeid)) {
                show = true;
                break;
            }
        }
        return show;
    }

    public void setOldertypes(List<String> oldertypes) {
        this.oldertypes = oldertypes;
    }
}
