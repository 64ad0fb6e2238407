/*
 * Decides whether a File or FileItem may be shown. Directories, non-file items and other objects
 * always pass. A file passes when its lowercased extension is a substring of dformat with
 * ",infosnippet:is" appended, so extensions matched by that fixed suffix pass even with an empty
 * dformat.
 */
package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.widget.basic.data.FileItem;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * 过滤不在文件后缀中的文件
 */
public class OFileListTableFilter implements OListTableFilter {
	private String dformat = "";
	private Logger log = OriLog.getLogger(this.getClass());

	@Override
	public Boolean filterData(Object obj) {
		if(dformat==null)
			dformat = "";
		try{
			// The match is a substring test on this joined string, so "is" or "snippet" would pass
			// as well as the listed extensions.
			String fullDformat = dformat + ",infosnippet:is";
			if(obj instanceof File){
				File file = (File)obj;
				if(!file.isDirectory()){
					String ext = OFileTool.getExtensionName(file.getName()).toLowerCase();
					if(!fullDformat.contains(ext))
						return false;
				}
			} else if(obj instanceof FileItem){
				FileItem fileItem = (FileItem)obj;
				if(fileItem.isIsFile()){
					String ext = OFileTool.getExtensionName(fileItem.getName()).toLowerCase();
					if(!fullDformat.contains(ext))
						return false;
				}
			} else {
				return true;
			}
		}catch(Exception e){
			log.info(OriLog.logStack(e));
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
