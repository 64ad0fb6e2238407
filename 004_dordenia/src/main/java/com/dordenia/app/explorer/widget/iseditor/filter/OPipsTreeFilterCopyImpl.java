/*
 * Keeps tree nodes where the copied item may be placed. Only level-3 PerPaths are tested; every
 * other object passes.
 */
package com.dordenia.app.explorer.widget.iseditor.filter;

import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.widget.iseditor.model.PerPath;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;

/**
 * 过滤只能在同类子目录下复制视图/目录
 */
public class OPipsTreeFilterCopyImpl implements OPipsTreeFilter {
	private String path;
	
	public OPipsTreeFilterCopyImpl(String path){
		this.path=path;
	}

	@Override
	public Boolean filterData(Object obj) {
		if(obj instanceof PerPath){			
			PerPath perPath=(PerPath)obj;
			String objpath=perPath.getPath();
			if(PercNodeHelper.getPathLevel(objpath)==3){		
				Percnode node=OISEditorProcessor.getPercNode("",PercNodeHelper.getNodeidByPath(objpath),false,false);
				// Builds the node's info-category path from its full path list and takes that
				// path's parent. The node passes only if the target path contains this parent as a
				// substring.
				String objkey = PercNodeHelper.getInfoCatPath(node.getFullPathList());
				objkey=PercNodeHelper.getParentPath(objkey);
				if(path.contains(objkey))
					return true;
				else
					return false;
			}
		}
		return true;
	}
	

	public void setPath(String path) {
		this.path = path;
	}

	
}
