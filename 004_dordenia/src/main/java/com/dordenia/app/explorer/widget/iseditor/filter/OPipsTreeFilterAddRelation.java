/*
 * Keeps tree nodes that can take part in user relations. Non-PerPath objects pass, and so do
 * PerPaths at level 3 or shallower. A deeper PerPath passes only when its node's info snippet
 * template exists and InfoSnippetHelper enables user relations for it.
 */
package com.dordenia.app.explorer.widget.iseditor.filter;

import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.widget.iseditor.model.PerPath;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;

/**
 * 过滤不允许相互关联的节点
 */
public class OPipsTreeFilterAddRelation implements OPipsTreeFilter {

    @Override
    public Boolean filterData(Object obj) {
        if (obj instanceof PerPath) {
            PerPath perPath = (PerPath) obj;
            String objpath = perPath.getPath();
            if (PercNodeHelper.getPathLevel(objpath) <= 3) {
                return true;
            }
            Istemplate istpl = OISEditorProcessor.getInfoSnippetFormat(PercNodeHelper.getNodeidByPath(objpath));
            // Without a template the relation setting cannot be read, so the node is hidden.
            if (istpl == null) {
                return false;
            }
            boolean enableUserRelation = InfoSnippetHelper.isEnableUserRelation(istpl);
            return enableUserRelation;
        }
        return true;
    }

}
