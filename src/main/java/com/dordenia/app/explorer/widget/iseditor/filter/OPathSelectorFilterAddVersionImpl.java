/*
 * Decides which path-selector nodes can receive a new version of a snippet whose formats are
 * oldertypes. With no old types, or only the local format, every node shows. Levels up to 2 and
 * level 4 always show. Every other level shows only when its node enables at least one old type,
 * and hides when the node enables none.
 */
package com.dordenia.app.explorer.widget.iseditor.filter;

import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.tool.toolmanager.ToolUtility;

import java.util.List;

public class OPathSelectorFilterAddVersionImpl implements OPathSelectorFilter {
    private List<String> oldertypes;

    @Override
    public Boolean filterData(Object o) {
        if (oldertypes == null || oldertypes.isEmpty()) {
            return true;
        }
        //支持本地格式的信息片可以升级任意格式
        if (oldertypes.size() == 1 && oldertypes.contains(ToolUtility.LOCAL_DFORMAT)) {
            return true;
        }
        String path = (String) o;
        int level = PercNodeHelper.getPathLevel(path);
        if (level <= 2) {
            return true;
        }
        if (level == 4) {
            return true;
        }
        //新版本支持的格式
        List<String> newtypes = OISEditorProcessor.getEnableFileTypeStrs(PercNodeHelper.getNodeidByPath(path));
        if (newtypes == null || newtypes.isEmpty()) {
            return false;
        }
        // For example, old [A, B] against new [B, C] gives num 1, so the path shows.
        int num = 0;
        for (String oldertype : oldertypes) {
            if (newtypes == null || newtypes.contains(oldertype)) {
                num++;
            }

        }
        if (num == 0) {
            return false;
        }
        return true;
    }

    public void setOldertypes(List<String> oldertypes) {
        this.oldertypes = oldertypes;
    }

}
