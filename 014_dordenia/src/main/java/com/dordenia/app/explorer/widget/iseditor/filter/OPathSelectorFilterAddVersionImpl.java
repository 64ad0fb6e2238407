/*
 * Decides whether a node path stays visible in a path selector by comparing the node's enabled
 * unstructured types with the older types set through setOldertypes, which must be called before
 * filtering. If that list is null, empty or holds only "is", every path is shown. Otherwise, paths
 * at level 2 or less and at level 4 are shown. Any other path is shown only when getTypes returns
 * a non-empty string that contains at least one older type.
 */
package com.dordenia.app.explorer.widget.iseditor.filter;

import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.data.istpl.Mainstructtpl;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;

import java.util.List;

public class OPathSelectorFilterAddVersionImpl implements OPathSelectorFilter {
	private List<String> oldertypes;
	
	@Override
	public Boolean filterData(Object path0) {
		//老版本没有类型或只有is时全部显示，否则显示以下节点：
		//1、层级不超过2的节点
		//2、第4层节点
		//3、非结构化类型包含任一老版本类型的节点
		if(oldertypes == null || oldertypes.isEmpty()) {
			return true;
		}
		else if(oldertypes.size() == 1 && oldertypes.contains("is")) {
			return true;
		}
		
		String path = (String)path0;
		int level = PercNodeHelper.getPathLevel(path);
		if(level <= 2) {
			return true;
		}
		else if(level == 4) {
			return true;
		}
		
		String newtypes = this.getTypes(PercNodeHelper.getNodeidByPath(path));
		
		if(newtypes == null || newtypes.equals("")) {
			return false;
		}
		else {
			// Counts the older types that occur as substrings of newtypes. For example, older
			// ["doc","img"] against "doc" gives num 1, so the path is shown; against "txt" it
			// gives 0, so it is hidden.
			int num = 0;
			for(String oldertype:oldertypes) {
				if(newtypes != null && newtypes.contains(oldertype)) {
					num++;
				}
			}
			
			if(num == 0) {
				return false;
			}
			else {
				return true;
			}
		}
	}

	/**
	 * Returns null when the node has no template or when the main structure template is null or
	 * empty; otherwise returns the enabled unstructured types.
	 */
	public String getTypes(String nodeid) {
		Istemplate istpl = OISEditorProcessor.getInfoSnippetFormat(nodeid);
		if(istpl == null) {
			return null;
		}
		Mainstructtpl maintpl = istpl.getMainstructtpl();
		if(maintpl == null || maintpl.isEmpty()) {//结构化
			return null;
		}
		else {
			String dformat = InfoSnippetHelper.getEnableUnstrucTypes(istpl);
			return dformat;
		}
	}
	
	public void setOldertypes(List<String> oldertypes) {
		this.oldertypes = oldertypes;
	}
}
