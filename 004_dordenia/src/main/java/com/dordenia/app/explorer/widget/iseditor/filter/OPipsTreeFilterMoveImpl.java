/*
 * Tree filter that hides just one node: a PerPath whose path equals the constructor's path and
 * whose path level is above 3. Every other object is kept.
 */
package com.dordenia.app.explorer.widget.iseditor.filter;

import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.widget.iseditor.model.PerPath;

public class OPipsTreeFilterMoveImpl implements OPipsTreeFilter{

	private String path;
	
	public OPipsTreeFilterMoveImpl(String path){
		this.path = path;
	}
	
	@Override
	public Boolean filterData(Object obj) {
		
		if(obj instanceof PerPath){
			PerPath perPath = (PerPath)obj;
			String objpath = perPath.getPath();
			
			// Both tests must hold, so the same path at level 3 or lower stays visible.
			if(PercNodeHelper.getPathLevel(objpath) > 3 
					&& path.equals(objpath)){
				return false;
			}
		}
		
		return true;
	}

}
