/*
 * Shows or hides a path in the path selector tree by checking whether the node at that path
 * enables at least one of the older file types. No older types, or only the local format, means
 * nothing is hidden; level 4 paths and nodes that enable no types are also always shown.
 */
package com.dordenia.app.explorer.widget.iseditor.filter;

import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.tool.toolmanager.ToolUtility;

import java.util.List;

/**
 * 路径选择树过滤：按节点可用的文件类型过滤
 */
public class OPathSelectorFilterNewisImpl implements OPathSelectorFilter {
    private List<String> oldertypes;

    @Override
    public Boolean filterData(Object o) {
        if (oldertypes == null || oldertypes.isEmpty()) {
            return true;
        }
        if (oldertypes.size() == 1
                && oldertypes.contains(ToolUtility.LOCAL_DFORMAT)){
            return true;
        }
        String path = (String) o;
        int level = PercNodeHelper.getPathLevel(path);
        if (level == 4){
            return true;
        }

        List<String> newtypes = OISEditorProcessor.getEnableFileTypeStrs(PercNodeHelper.getNodeidByPath(path));
        if (newtypes == null || newtypes.isEmpty()){
            return true;
        }
        // Counts the older types the node enables; for example, older [A, B] against enabled [B,
        // C] gives 1 and the path is shown, while enabled [C] gives 0 and it is hidden.
        int num = 0;
        for (String oldertype : oldertypes){
            if (newtypes != null && newtypes.contains(oldertype)){
                num++;
            }
        }
        if (num == 0){
            return false;
        }
        return true;
    }

    public void setOldertypes(List<String> oldertypes) {
        this.oldertypes = oldertypes;
    }
}
