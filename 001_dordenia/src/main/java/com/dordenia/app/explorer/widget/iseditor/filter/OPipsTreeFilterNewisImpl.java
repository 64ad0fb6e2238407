/*
 * Tree-node filter that hides level-3 paths whose node template allows none of the older types. It
 * starts with an empty older-type list, so everything passes until setOldertypes supplies types. A
 * list holding only "is" also passes everything. Objects that are not PerPath, and paths at any
 * other level, always pass. For a level-3 node, a missing template or empty main structure passes.
 * Otherwise the node passes when at least one older type is a substring of the string from
 * getTypes.
 */
package com.dordenia.app.explorer.widget.iseditor.filter;

import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.data.istpl.Mainstructtpl;
import com.dordenia.app.explorer.widget.iseditor.model.PerPath;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;

import java.util.ArrayList;
import java.util.List;

public class OPipsTreeFilterNewisImpl implements OPipsTreeFilter{
	private List<String> oldertypes;
	
	public OPipsTreeFilterNewisImpl(){
		oldertypes = new ArrayList<String>();
	}
	@Override
	public Boolean filterData(Object obj) {
		if(oldertypes == null || oldertypes.isEmpty()){
			return true;
		}
		if(oldertypes.size()==1 && oldertypes.contains("is")){
			return true;
		}
		if(obj instanceof PerPath){
			PerPath perPath = (PerPath)obj;
			String objpath = perPath.getPath();
			if(PercNodeHelper.getPathLevel(objpath)==3){
				String newtypes = getTypes(PercNodeHelper.getNodeidByPath(objpath));
				
				if(newtypes == null || newtypes.equals("")){
					return true;
				}
				int num = 0;
				
				// Example: oldertypes ["doc"] against returned types without "doc" leaves num at
				// 0, so the node is hidden.
				for (String oldertype : oldertypes) {
					if(newtypes!=null && newtypes.contains(oldertype)){
						num++;
					}
				}
				if(num==0){
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Same lookup as the path selector filter: null means no template or no usable main structure.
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
