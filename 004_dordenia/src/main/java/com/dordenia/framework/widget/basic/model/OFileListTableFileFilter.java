package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.widget.basic.data.FileItem;
import com.dordenia.sysplat.common.tool.io.OFileTool;

/**
 * Hides files whose lower-cased extension is not a substring of dformat. Directories and objects
 * that are not FileItems pass.
 */
public class OFileListTableFileFilter implements OListTableFilter
{
	private String dformat = "";
	public OFileListTableFileFilter()
	{
	}
	
	@Override
	public Boolean filterData(Object obj) {
		if (dformat == null)
		{
			dformat = "";
		}
		String fullDformat = dformat;
		if (obj instanceof FileItem){
			FileItem fileItem = (FileItem)obj;
			if (fileItem.isIsFile()){
				String ext = OFileTool.getExtensionName(fileItem.getName()).toLowerCase();
				// This is a substring test, so with dformat "jpeg,png" a file with extension "jp"
				// also passes.
				if (!fullDformat.contains(ext))
				{
					return false;
				}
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
