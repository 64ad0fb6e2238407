/*
 * Tree-node check for import. With no old types, or only the local format, every node passes, and
 * only level-3 PerPaths are tested. A level-3 PerPath passes when its node's enabled types include
 * every old type. So old [A, B] passes with new [A, B] and fails with new [B].
 */
package com.dordenia.app.explorer.widget.iseditor.filter;

import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.widget.iseditor.model.PerPath;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.tool.toolmanager.ToolUtility;

import java.util.ArrayList;
import java.util.List;

public class OPipsTreeFilterImportImpl implements OPipsTreeFilter {
	private List<String> oldertypes;
	
	
	/**
	 * The empty default keeps all nodes visible until setOldertypes is called.
	 */
	public OPipsTreeFilterImportImpl(){
		oldertypes=new ArrayList<String>();
	}
	
	@Override
	public Boolean filterData(Object obj) {
		if(oldertypes==null||oldertypes.isEmpty())
			return true;
		//支持本地格式的信息片可以升级任意格式
		if(oldertypes.size()==1&&oldertypes.contains(ToolUtility.LOCAL_DFORMAT))
			return true;			
		if(obj instanceof PerPath){
			PerPath perPath=(PerPath)obj;
			String objpath=perPath.getPath();
			if(PercNodeHelper.getPathLevel(objpath)==3){
				List<String> newtypes=OISEditorProcessor.getEnableFileTypeStrs(PercNodeHelper.getNodeidByPath(objpath));
				for(String oldertype:oldertypes){
					if(newtypes==null||newtypes.isEmpty())
						return false;
					if(newtypes==null||newtypes.contains(oldertype))
						continue;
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
