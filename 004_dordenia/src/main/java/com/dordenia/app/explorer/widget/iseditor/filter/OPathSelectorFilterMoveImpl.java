/*
 * Rejects String paths deeper than level 3 that occur inside filterpath. Shallower paths and
 * non-String objects pass.
 */
package com.dordenia.app.explorer.widget.iseditor.filter;

import com.dordenia.app.explorer.data.helper.PercNodeHelper;

/**
 * 	过滤层级大于3且包含于filterpath中的节点
 */
public class OPathSelectorFilterMoveImpl implements OPathSelectorFilter {
	private String filterpath;
	
	public OPathSelectorFilterMoveImpl(String filterpath){
		this.filterpath=filterpath;
	}
	
	@Override
	public Boolean filterData(Object obj) {
		if(obj instanceof String){
			String path=(String)obj;
			int level=PercNodeHelper.getPathLevel(path);
			if(level>3){
				// This is a substring test, not an equality test, so any deep path that appears
				// anywhere within filterpath is rejected.
				if(filterpath.contains(path))
					return false;
			}
		}
		return true;
	}

	public String getFilterpath() {
		return filterpath;
	}

	public void setFilterpath(String filterpath) {
		this.filterpath = filterpath;
	}

	

}
