/*
 * Filters node paths for a path selector by serial-number support and by the older types set
 * through setOldertypes. With no older types, every path passes; level 4 and any level other than
 * 2 or 3 also pass. A level 3 node is judged by showThird, and a level 2 node passes when
 * showThird accepts at least one of its children. getTypes returns the node's enabled unstructured
 * types and also stores the template's serial-number flag in enableSerialno, which showThird reads
 * right after calling it.
 */
package com.dordenia.app.explorer.widget.iseditor.filter;

import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.data.istpl.Mainstructtpl;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;

import java.util.List;

public class OPathSelectorFilterImportSerialnoImpl implements OPathSelectorFilter {
	private List<String> oldertypes;
	/**
	 * Holds the serial-number flag from the most recent getTypes call that found a template; it is
	 * shared state between getTypes and showThird.
	 */
	private boolean enableSerialno;
	
	@Override
	public Boolean filterData(Object path0) {
		if(oldertypes == null || oldertypes.isEmpty()) {
			return true;
		}
		
		String path = (String)path0;
		int level = PercNodeHelper.getPathLevel(path);
		if(level == 4) {
			return true;
		}
		else if(level == 3) {
			return this.showThird(PercNodeHelper.getNodeidByPath(path));
		}
		else if(level == 2) {
			return this.showSecond(path);
		}
		return true;
	}
	
	public boolean showThird(String nodeid) {
		String newtypes = this.getTypes(nodeid);
		if(newtypes == null) {
			return false;
		}
		
		// Read only after getTypes has just refreshed this flag for the same node.
		if(!enableSerialno) {
			return false;
		}
		
		if(oldertypes.size() == 1 && oldertypes.contains("is")) {
			return true;
		}
		
		// Every older type must occur as a substring of newtypes. With newtypes "doc,is", older
		// ["doc","is"] passes and ["doc","img"] fails on "img".
		for(String oldertype:oldertypes) {
			if(newtypes != null && !newtypes.contains(oldertype)) {
				return false;
			}
		}
		
		return true;
	}
	
	public boolean showSecond(String path) {
		// Looks up the node under the active time period and stops at the first child that
		// showThird accepts; a node with no children yields false.
		Percnode node = OISEditorProcessor.getPercNode(OISEditorProcessor.getActiveTimeperiod().getTpid(),PercNodeHelper.getNodeidByPath(path), false, false);
		List<Percnode> nodes = node.getChildren();
		
		String nodeid = "";
		boolean show = false;
		for(Percnode ncf:nodes) {
			nodeid = ncf.getId();
			if(this.showThird(nodeid)) {
				show = true;
				break;
			}
		}
		
		return show;
	}

	public String getTypes(String nodeid) {
		Istemplate istpl = OISEditorProcessor.getInfoSnippetFormat(nodeid);
		if(istpl == null) {
			return null;
		}
		
		enableSerialno = InfoSnippetHelper.isEnableSerialno(istpl);
		Mainstructtpl maintpl = istpl.getMainstructtpl();
		if(maintpl == null || maintpl.isEmpty()) {//结构化
			return null;
		}
		else {
			String dformat = InfoSnippetHelper.getEnableUnstrucTypes(istpl);
			// Appends "is" so an older type "is" always matches in showThird; for example, "doc"
			// becomes "doc,is".
			dformat = dformat + ",is";
			return dformat;
		}
	}
	
	public void setOldertypes(List<String> oldertypes) {
		this.oldertypes = oldertypes;
	}
}
