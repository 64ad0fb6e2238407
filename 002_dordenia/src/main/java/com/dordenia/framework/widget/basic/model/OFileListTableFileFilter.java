/*
 * Accepts any object except a FileItem marked as a file whose lowercased extension is not found as
 * a substring of dformat, so "doc" passes when dformat is "docx". A null dformat is reset to empty
 * first.
 */
package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.widget.basic.data.FileItem;
import com.dordenia.sysplat.common.tool.io.OFileTool;

/**
 * 过滤不在文件后缀中的文件
 */
public class OFileListTableFileFilter implements OListTableFilter {
	private String dformat = "";

	@Override
	public Boolean filterData(Object obj) {
		if(dformat==null)
			dformat = "";
		String fullDformat = dformat;
		if(obj instanceof FileItem){
			FileItem fileItem = (FileItem)obj;
			if(fileItem.isIsFile()){
				String ext = OFileTool.getExtensionName(fileItem.getName()).toLowerCase();
				if(!fullDformat.contains(ext))
					return false;
			}
		}
		return true;
	}

	public String getDformat() {
		return dformat;
	}

	public void setDformat(String dformat) {
		this.dformat = dformat;
	}
	
	
}
