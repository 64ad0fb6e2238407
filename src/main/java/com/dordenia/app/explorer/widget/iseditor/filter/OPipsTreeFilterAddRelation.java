/*
 * For PerPath items, shows levels up to 3, and deeper nodes only when their template exists with
 * user relations enabled; any other object passes.
 */
package com.dordenia.app.explorer.widget.iseditor.filter;

import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.widget.iseditor.model.PerPath;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;

public class OPipsTreeFilterAddRelation implements OPipsTreeFilter {

	@Override
	public Boolean filterData(Object obj) {
		// Objects that are not a PerPath are let through rather than cast, unlike the path
		// selector version, which casts to String.
		if(obj instanceof PerPath) {
			PerPath perPath = (PerPath)obj;
			String objpath = perPath.getPath();
			
			if(PercNodeHelper.getPathLevel(objpath) <= 3) {
				return true;
			}
			
			Istemplate istpl = OISEditorProcessor.getInfoSnippetFormat(PercNodeHelper.getNodeidByPath(objpath));
			if(istpl == null) {
				return false;
			}
			
			// The decision comes from the node's template flag; a missing template is hidden
			// above.
			return InfoSnippetHelper.isEnableUserRelation(istpl);
		}
		else {
			return true;
		}
	}
}
