/*
 * Shows a level-3 tree entry only when the parent of its info-category path appears within the
 * stored path. Entries at other levels, and objects that are not PerPath, always pass.
 */
package com.dordenia.app.explorer.widget.iseditor.filter;

import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.widget.iseditor.model.PerPath;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;

public class OPipsTreeFilterCopyImpl implements OPipsTreeFilter {

    private String path;

    public OPipsTreeFilterCopyImpl(String path) {
        this.path = path;
    }

    @Override
    public Boolean filterData(Object obj) {
        if (obj instanceof PerPath) {
            PerPath perPath = (PerPath) obj;
            String objpath = perPath.getPath();
            int level = PercNodeHelper.getPathLevel(objpath);
            if (level == 3) {
                // The node is loaded for its full path list, which is turned into an info-category
                // path and cut to its parent before the substring test.
                Percnode node = OISEditorProcessor.getPercNode("", PercNodeHelper
                        .getNodeidByPath(objpath), false, false);
                String objkey = PercNodeHelper.getInfoCatPath(node.getFullPathList());
                objkey = PercNodeHelper.getParentPath(objkey);
                if (path.contains(objkey)) {
                    return true;
                }
                return false;
            }
        }
        return true;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
