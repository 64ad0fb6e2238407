/*
 * Decides which tree entries stay visible: entries at path level 3 are kept only if the
 * unstructured types enabled in their template cover every configured older type, and all other
 * entries pass. filterData gets the node id from the entry's path and hands it to getTypes.
 * getTypes looks up the node's template and returns its enabled type string, or null when there is
 * no template or its main structure is null or empty. filterData then checks each older type
 * against that string, and setOldertypes replaces the list it reads.
 */
package com.dordenia.app.explorer.widget.iseditor.filter;

import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.data.istpl.Mainstructtpl;
import com.dordenia.app.explorer.widget.iseditor.model.PerPath;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;

import java.util.ArrayList;
import java.util.List;

/**
 * 新增新版本树过滤器实现类
 */
public class OPipsTreeFilterAddVersionImpl implements OPipsTreeFilter {

    /**
     * Older types to match; a null or empty list, or one holding only "is", turns the filter off.
     */
    private List<String> oldertypes = new ArrayList<String>();

    @Override
    public Boolean filterData(Object obj) {
        if (oldertypes == null || oldertypes.isEmpty()) {
            return true;
        }
        if (oldertypes.size() == 1 && oldertypes.contains("is")) {
            return true;
        }

        if (obj instanceof PerPath) {
            PerPath perPath = (PerPath) obj;
            String objpath = perPath.getPath();
            int level = PercNodeHelper.getPathLevel(objpath);
            if (level == 3) {
                String newtypes = getTypes(PercNodeHelper
                        .getNodeidByPath(objpath));

                // The test is a substring match, so older type "doc" passes against a type string
                // "docx,pdf".
                for (String oldertype : oldertypes) {
                    if (newtypes == null || newtypes.equals("")) {
                        return false;
                    }
                    if (newtypes != null && !newtypes.contains(oldertype)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public String getTypes(String nodeid) {
        Istemplate istpl = OISEditorProcessor.getInfoSnippetFormat(nodeid);
        if (istpl == null) {
            return null;
        }
        Mainstructtpl maintpl = istpl.getMainstructtpl();
        if (maintpl != null && !maintpl.isEmpty()) {
            String dformat = InfoSnippetHelper.getEnableUnstrucTypes(istpl);
            return dformat;
        }
        return null;
    }

    public void setOldertypes(List<String> oldertypes) {
        this.oldertypes = oldertypes;
    }
}
