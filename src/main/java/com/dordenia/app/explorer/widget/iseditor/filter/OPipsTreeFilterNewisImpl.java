/*
 * Shows or hides PerPath items in the pips tree by checking whether the node at a level 3 path
 * enables at least one of the older file types. Items of any other kind, paths at other levels,
 * and nodes that enable no types are shown. An empty list, or a list holding only the local
 * format, shows everything.
 */
package com.dordenia.app.explorer.widget.iseditor.filter;

import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.widget.iseditor.model.PerPath;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.tool.toolmanager.ToolUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * pips树过滤：按节点可用的文件类型过滤
 */
public class OPipsTreeFilterNewisImpl implements OPipsTreeFilter {
    private List<String> oldertypes;

    /**
     * Starts with an empty list, so every item is shown until setOldertypes supplies types.
     */
    public OPipsTreeFilterNewisImpl() {
        oldertypes = new ArrayList<String>();
    }

    @Override
    public Boolean filterData(Object obj) {
        if (oldertypes == null || oldertypes.isEmpty()) {
            return true;
        }
        if (oldertypes.size() == 1
                && oldertypes.contains(ToolUtility.LOCAL_DFORMAT)){
            return true;
        }
        if (obj instanceof PerPath) {
            PerPath perPath = (PerPath) obj;
            String objpath = perPath.getPath();
            //只过滤第3层路径
            if (PercNodeHelper.getPathLevel(objpath) != 3){
                return true;
            }
            List<String> newtypes = OISEditorProcessor.getEnableFileTypeStrs(PercNodeHelper.getNodeidByPath(objpath));
            if (newtypes == null || newtypes.isEmpty()){
                return true;
            }
            // For example, older [A, B] against enabled [B, C] gives a count of 1 and the item
            // stays; enabled [C] gives 0 and the item is hidden.
            int num = 0;
            for (String oldertype : oldertypes){
                if (newtypes != null && newtypes.contains(oldertype)){
                    num++;
                }
            }
            if (num == 0){
                return false;
            }
        }
        return true;
    }

    public void setOldertypes(List<String> oldertypes) {
        this.oldertypes = oldertypes;
    }
}
