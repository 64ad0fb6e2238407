/*
 * Tree filter that keeps a level-3 PerPath node only when the node's enabled file types share at
 * least one entry with the types given through setOldertypes. Nodes at other levels, and objects
 * that are not PerPath, are always kept.
 */
package com.dordenia.app.explorer.widget.iseditor.filter;

import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.widget.iseditor.model.PerPath;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.framework.tool.toolmanager.ToolUtility;

import java.util.ArrayList;
import java.util.List;

public class OPipsTreeFilterNewisImpl implements OPipsTreeFilter{

	private List<String> oldertypes = new ArrayList<>();
	
	@Override
	public Boolean filterData(Object obj) {

		// With no types to match, or with only LOCAL_DFORMAT, every node is kept.
		if(oldertypes == null || oldertypes.isEmpty()){
			return true;
		}
		
		if(oldertypes.size() == 1 && oldertypes.contains(ToolUtility.LOCAL_DFORMAT)){
			return true;
		}
		 
		if(obj instanceof PerPath){
			PerPath perPath = (PerPath)obj;
			String objpath = perPath.getPath();
			String infocat = "";
			
			if(PercNodeHelper.getPathLevel(objpath) == 3){
				infocat = OISEditorTool.translatePath(objpath) ;
				// A translated path containing "[2005]" is kept without any type check.
				if(infocat != null && infocat.contains("[2005]")){
					return true;
				}
				
				//只要有一种类型即可显示
				List<String> newtypes = OISEditorProcessor.getEnableFileTypeStrs(PercNodeHelper.getNodeidByPath(objpath));
				if(newtypes == null || newtypes.isEmpty()){
					return true;
				}
				
				//判断是否是扩群需要的文件类型
				int num = 0;
				// With older types [A,B] and node types [B,C], num becomes 1 and the node stays;
				// with node types [C], num stays 0 and the node is hidden.
				for(String oldertype : oldertypes){
					if(newtypes != null && newtypes.contains(oldertype)){
						num++;
					}
				}
				
				if(num == 0){
					return false;
				}
			}

		}
		
		return true;
	}

	public void setOldertypes(List<String> oldertypes) {
		this.oldertypes = oldertypes;
	}

}
