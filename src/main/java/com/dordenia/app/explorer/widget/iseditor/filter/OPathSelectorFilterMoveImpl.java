/*
 * Path filter built around one filterpath. Objects that are not Strings and paths at level 3 or
 * less pass; deeper paths are hidden when filterpath contains them.
 */
package com.dordenia.app.explorer.widget.iseditor.filter;

import com.dordenia.app.explorer.data.helper.PercNodeHelper;

public class OPathSelectorFilterMoveImpl implements OPathSelectorFilter {
	private String filterpath;
	
	public OPathSelectorFilterMoveImpl(String filterpath) {
		this.filterpath = filterpath;
	}
	
	@Override
	public Boolean filterData(Object obj) {
		if(obj instanceof String) {
			String path = (String)obj;
			
			int level = PercNodeHelper.getPathLevel(path);
			if(level <= 3) {
				return true;
			}
			
			// Uses a substring test, so any path whose text appears inside filterpath, such as a
			// leading part of it, is hidden along with filterpath itself.
			if(filterpath.contains(path)) {
				return false;
			}
			else {
				return true;
			}
		}
		else {
			return true;
		}
	}

	public String getFilterpath() {
		return filterpath;
	}

	public void setFilterpath(String filterpath) {
		this.filterpath = filterpath;
	}
}
