/*
 * Filters node paths by whether a node's template allows any of the older types. With no older
 * types, or only "is", every path passes. Paths of level 2 or less pass unless they contain
 * "[1014]" or "[1015]", and level 4 passes. Other levels look up the node's enabled types and pass
 * if any older type is a substring of them; a missing template or empty main structure also
 * passes.
 */
package com.dordenia.app.explorer.widget.iseditor.filter;

import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.data.istpl.Mainstructtpl;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;

import java.util.List;

public class OPathSelectorFilterNewisImpl implements OPathSelectorFilter{
	/**
	 * Stays null until setOldertypes is called, and a null list passes every path.
	 */
	private List<String> oldertypes;
	
	@Override
	public Boolean filterData(Object o) {
		if(oldertypes == null || oldertypes.isEmpty()){
			return true;
		}
		if(oldertypes.size()==1 && oldertypes.contains("is")){
			return true;
		}
		String path = (String)o;
		int level = PercNodeHelper.getPathLevel(path);
		if(level<=2){
			if(path.contains("[1014]") || path.contains("[1015]")){
				return false;
			}
			return true;
		}
		if(level==4){
			return true;
		}
		String newtypes = getTypes(PercNodeHelper.getNodeidByPath(path));
		if(newtypes == null || newtypes.equals("")){
			return true;
		}
		// Substring match: with oldertypes ["xls","pdf"] and returned types containing "xls", num
		// is 1 and the path is kept; only num 0 rejects it.
		int num = 0;
		for (String oldertype : oldertypes) {
			if(newtypes!=null && newtypes.contains(oldertype)){
				num++;
			}
		}
		if(num==0){
			return false;
		}
		
		return true;
	}
	
	/**
	 * Returns null when the node has no template or its main structure is missing or empty, which
	 * filterData treats as a pass.
	 */
	public String getTypes(String nodeid){
		Istemplate istpl = OISEditorProcessor.getInfoSnippetFormat(nodeid);
		if (istpl==null) {
			return null;
		}
		
		Mainstructtpl maintpl = istpl.getMainstructtpl();
		if (maintpl==null || maintpl.isEmpty()) return null;
		
		String dformat = InfoSnippetHelper.getEnableUnstrucTypes(istpl);
		return dformat;
	}

	public void setOldertypes(List<String> oldertypes) {
		this.oldertypes = oldertypes;
	}
	
}
