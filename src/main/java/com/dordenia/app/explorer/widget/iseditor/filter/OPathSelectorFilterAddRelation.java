/*
 * Keeps paths at level 3 or less visible, and shows deeper paths only when the node's template
 * exists and InfoSnippetHelper reports user relations enabled.
 */
package com.dordenia.app.explorer.widget.iseditor.filter;

import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;

public class OPathSelectorFilterAddRelation implements OPathSelectorFilter {
	@Override
	public Boolean filterData(Object obj) {
		// Casts directly, so an argument that is not a String throws ClassCastException.
		String path = (String)obj;
		
		if(PercNodeHelper.getPathLevel(path) <= 3) {
			return true;
		}
		
		Istemplate istpl = OISEditorProcessor.getInfoSnippetFormat(PercNodeHelper.getNodeidByPath(path));
		if(istpl == null) {
			return false;
		}
		
		return InfoSnippetHelper.isEnableUserRelation(istpl);
	}
}
