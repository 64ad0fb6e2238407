package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.widget.basic.data.FileItem;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.util.Arrays;

/**
 * Hides files whose lower-cased extension is not an entry of dformat. Directories and objects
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
				// The extension must equal one entry of dformat, e.g. ".cybak" or "(*.jpg, *.png)".
				if (ext.isEmpty() || !Arrays.asList(fullDformat.split("[^\\p{L}\\p{N}]+")).contains(ext))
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
