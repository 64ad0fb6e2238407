/*
 * Tree filter that keeps a level-3 PerPath node only if the node's enabled file types contain
 * every type given through setOldertypes, with LOCAL_DFORMAT excepted. Nodes at other levels, and
 * objects that are not PerPath, are kept.
 */
package com.dordenia.app.explorer.widget.iseditor.filter;

import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.widget.iseditor.model.PerPath;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.tool.toolmanager.ToolUtility;

import java.util.ArrayList;
import java.util.List;

public class OPipsTreeFilterImportSerialnoImpl implements OPipsTreeFilter{

	private List<String> oldertypes = new ArrayList<>();
	
	@Override
	public Boolean filterData(Object obj) {

		//文件类型
		if(oldertypes == null || oldertypes.isEmpty()){
			return true;
		}
		
		if(obj instanceof PerPath){
			PerPath perPath = (PerPath)obj;
			String objpath = perPath.getPath();
			
			if(PercNodeHelper.getPathLevel(objpath) == 3){
				
				if(oldertypes.size() == 1 && oldertypes.contains(ToolUtility.LOCAL_DFORMAT)){
					return true;
				}
				
				List<String> newtypes = OISEditorProcessor.getEnableFileTypeStrs(PercNodeHelper.getNodeidByPath(objpath));
				//判断是否是扩群需要的文件类型
				for(String oldertype : oldertypes){
					if(oldertype.equals(ToolUtility.LOCAL_DFORMAT)){
						continue;
					}else if(newtypes == null || newtypes.isEmpty()){
						//新的文件类型为空，过滤掉
						return false;
					}else if(newtypes != null && !newtypes.contains(oldertype)){
						//不是扩群需要的文件类型,过滤掉
						return false;
					}					
				}
			}

		}
		
		return true;
	}

	public void setOldertypes(List<String> oldertypes) {
		this.oldertypes = oldertypes;
	}

}
