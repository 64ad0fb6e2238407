/*
 * Decides which path-selector nodes stay visible, given oldertypes as the formats of the source
 * snippet. With no old types, or only the local format, every node shows. At level 2 or less,
 * paths marked [1014] or [1015] hide and all others show. Level 4 always shows, and a level-3 path
 * whose translated form contains [2005] shows. Any remaining path shows when its node enables no
 * types or enables at least one old type.
 */
package com.dordenia.app.explorer.widget.iseditor.filter;

import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.framework.tool.toolmanager.ToolUtility;

import java.util.List;

public class OPathSelectorFilterNewisImpl implements OPathSelectorFilter {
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
        String infocat = "";

        int level = PercNodeHelper.getPathLevel(path);
        if (level <= 2) {
            if (path.contains("[1014]")
                    || path.contains("[1015]")) {
                return false;
            } else {
                return true;
            }
        }
        if (level == 3) {
            infocat = OISEditorTool.translatePath(path);
            if (infocat != null && infocat.contains("[2005]")) {
                return true;
            }
        }

        if (level == 4) {
            return true;
        }
        //新版本支持的格式
        List<String> newtypes = OISEditorProcessor.getEnableFileTypeStrs(PercNodeHelper.getNodeidByPath(path));
        if (newtypes == null || newtypes.isEmpty()) {
            return true;
        }
        // Counts how many old types the node supports. For example, old [A, B] against new [B]
        // gives 1, so the path shows, while new [C] gives 0 and hides it.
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
