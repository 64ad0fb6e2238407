/*
 * Rejects null and any object whose toString matches an id in groupidList. Callers fill that list
 * through the same reference that getGroupidList returns.
 */
package com.dordenia.app.explorer.widget.iseditor.filter;

import java.util.ArrayList;
import java.util.List;

public class OPathSelectorFilterLoadGroupInfo implements OPathSelectorFilter {

    private List<String> groupidList = new ArrayList<String>();

    public List<String> getGroupidList() {
        return groupidList;
    }

    @Override
    public Boolean filterData(Object obj) {

        if (obj == null) {
            return false;
        }
        if (groupidList.contains(obj.toString())) {
            return false;
        }
        return true;
    }

}
