/*
 * Keeps list rows that are IsView objects whose "dformat" is among allowed types taken from a
 * reference view. The constructor takes the data types of the first tool found for the reference's
 * format, or only "is" when no tool is found. A null reference leaves the list empty, so every row
 * is rejected until setTypes replaces it.
 */
package com.dordenia.app.explorer.widget.iseditor.filter;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.framework.widget.basic.model.OListTableFilter;
import com.dordenia.sysplat.common.tool.fileType.FileTypeUtil;

import java.util.ArrayList;
import java.util.List;

public class IsListPaneTypeFilter implements OListTableFilter {
    private List<String> types;
    private FileTypeUtil fileTypeUtil;

    public IsListPaneTypeFilter(IsView isView) {
        types = new ArrayList<String>();
        fileTypeUtil = FileTypeUtil.getInstance();

        if (isView != null) {
            List<String> tools = fileTypeUtil.getTools((String) isView.get("dformat"));
            if (tools != null && !tools.isEmpty()) {
                String tool = tools.get(0);
                // An empty or null first tool leaves types empty, which rejects every row.
                if (tool != null && !tool.equals("")) {
                    types = fileTypeUtil.getDataTypes(tool);
                }
            } else {
                types.add("is");
            }
        }
    }

    @Override
    public Boolean filterData(Object obj) {
        if (obj instanceof IsView) {
            IsView isv = (IsView) obj;
            String type = (String) isv.get("dformat");
            // Rows without a format count as "is", matching the constructor's default.
            if (type == null || type.equals("")) {
                type = "is";
            }
            if (!types.contains(type)) {
                return false;
            }
            return true;
        }
        // Objects that are not IsView are always rejected.
        return false;
    }

    public void setTypes(List<String> types) {
        this.types = types;
    }
}
