/*
 * Stricter path-selector check for a whole new snippet. With no old types, or only the local
 * format, every node shows. At level 2 or less, only paths marked [1014] or [1015] hide. Deeper
 * nodes show only if they enable every old type, and hide when they enable none.
 */
package com.dordenia.app.explorer.widget.iseditor.filter;

import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.tool.toolmanager.ToolUtility;

import java.util.List;

public class OPathSelectorFilterWholeNewImpl implements OPathSelectorFilter {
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
            if (path.contains("[1014]")
                    || path.contains("[1015]")) {
                return false;
            } else {
                return true;
            }
        }

        //新版本支持的格式
        List<String> newtypes = OISEditorProcessor.getEnableFileTypeStrs(PercNodeHelper.getNodeidByPath(path));
        if (newtypes == null || newtypes.isEmpty()) {
            return false;
        }

        // Every old type must be present. Old [A, B] against new [A, B, C] passes, but against new
        // [A] it returns false on B.
        for (String oldertype : oldertypes) {
            if (newtypes == null || newtypes.contains(oldertype)) {
            } else {
                return false;
            }
        }
        return true;
    }

    public void setOldertypes(List<String> oldertypes) {
        this.oldertypes = oldertypes;
    }

}
