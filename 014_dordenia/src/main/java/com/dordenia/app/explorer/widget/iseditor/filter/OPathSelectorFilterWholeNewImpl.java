/*
 * Filters node paths for a path selector, keeping only nodes whose enabled unstructured types
 * cover every older type set through setOldertypes. If that list is null, empty or holds only
 * "is", every path passes. Paths at level 2 or less pass unless they contain "[1014]" or "[1015]".
 * Deeper paths need a non-null type string from getTypes that contains each older type.
 */
package com.dordenia.app.explorer.widget.iseditor.filter;

import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.data.istpl.Mainstructtpl;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;

import java.util.List;

public class OPathSelectorFilterWholeNewImpl implements OPathSelectorFilter {
	private List<String> oldertypes;
	
	@Override
	public Boolean filterData(Object path0) {
		//老版本没有类型或只有is时全部显示；层级不超过2的节点除路径含[1014]或[1015]外都显示；
		//其余节点须有非结构化类型且包含老版本全部类型才显示
		if(oldertypes == null || oldertypes.isEmpty()) {
			return true;
		}
		else if(oldertypes.size() == 1 && oldertypes.contains("is")) {
			return true;
		}
		
		String path = (String)path0;
		int level = PercNodeHelper.getPathLevel(path);
		if(level <= 2) {
			if(path.contains("[1014]") || path.contains("[1015]")) {
				return false;
			} else {
				return true;
			}
		}
		
		String newtypes = this.getTypes(PercNodeHelper.getNodeidByPath(path));
		
		if(newtypes == null) {
			return false;
		}
		else {
			// Uses a substring test: older ["doc","img"] passes against "doc,img" but fails
			// against "doc" because "img" is missing.
			for(String oldertype:oldertypes) {
				if(newtypes != null && !newtypes.contains(oldertype)) {
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * Returns null when the node has no template or when its main structure template is null or
	 * empty.
	 */
	public String getTypes(String nodeid) {
		Istemplate istpl = OISEditorProcessor.getInfoSnippetFormat(nodeid);
		if(istpl == null) {
			return null;
		}
		Mainstructtpl maintpl = istpl.getMainstructtpl();
		if(maintpl == null || maintpl.isEmpty()) {//结构化
			return null;
		}
		else {
			String dformat = InfoSnippetHelper.getEnableUnstrucTypes(istpl);
			return dformat;
		}
	}
	
	public void setOldertypes(List<String> oldertypes) {
		this.oldertypes = oldertypes;
	}
}
