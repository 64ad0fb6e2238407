/*
 * Hides only the entry below level 3 whose path exactly equals the stored path; everything else
 * passes.
 */
package com.dordenia.app.explorer.widget.iseditor.filter;

import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.widget.iseditor.model.PerPath;

public class OPipsTreeFilterMoveImpl implements OPipsTreeFilter {

    private String path;

    public OPipsTreeFilterMoveImpl(String path) {
        this.path = path;
    }

    @Override
    public Boolean filterData(Object obj) {
        if (obj instanceof PerPath) {
            PerPath perPath = (PerPath) obj;
            String objpath = perPath.getPath();
            int level = PercNodeHelper.getPathLevel(objpath);
            // Levels up to 3 skip the comparison; deeper levels need a non-null path.
            if (level > 3) {
                if (path.equals(objpath)) {
                    return false;
                }
            }
        }
        return true;
    }
}
