/*
 * Accepts any path at level 3 or shallower. A deeper path passes only when its node's info snippet
 * template exists and InfoSnippetHelper reports that user relations are enabled.
 */
package com.dordenia.app.explorer.widget.iseditor.filter;

import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;

public class OPathSelectorFilterAddRelation implements OPathSelectorFilter {

    @Override
    public Boolean filterData(Object obj) {
        // Candidates must be Strings; any other object throws ClassCastException.
        String path = (String) obj;
        if (PercNodeHelper.getPathLevel(path) <= 3) {
            return true;
        }
        Istemplate istpl = OISEditorProcessor.getInfoSnippetFormat(PercNodeHelper.getNodeidByPath(path));
        if (istpl == null) {
            return false;
        }
        boolean enableUserRelation = InfoSnippetHelper.isEnableUserRelation(istpl);
        return enableUserRelation;
    }

}
