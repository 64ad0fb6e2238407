/*
 * Checks a File or FileItem against a list of extensions: directories and non-file items pass, and
 * files pass only when their lower-cased extension is listed.
 */
package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.tool.toolmanager.ToolUtility;
import com.dordenia.framework.widget.basic.data.FileItem;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class OFileListTableFilter implements OListTableFilter
{
	private List<String> dformat;
	private Logger log = OriLog.getLogger(this.getClass());
	public OFileListTableFilter()
	{
	}
	
	@Override
	public Boolean filterData(Object obj) {
		if (dformat == null)
		{
			dformat = new ArrayList<String>();
		}
		try {
			// The LOCAL_DFORMAT entry is added on each call if it is absent, so a list given to
			// setDformat is changed in place. Entries must be lower case to ever match.
			if (!dformat.contains(ToolUtility.LOCAL_DFORMAT)) {
				dformat.add(ToolUtility.LOCAL_DFORMAT);
			}
			if (obj instanceof File) {
				File file = (File) obj;
				if (!file.isDirectory()) {
					String ext = OFileTool.getExtensionName(
							file.getName()).toLowerCase();
					if (!dformat.contains(ext)) {
						return false;
					}
				}
			} else if (obj instanceof FileItem){
				FileItem fileItem = (FileItem) obj;
				if (fileItem.isIsFile()) {
					String ext = OFileTool.getExtensionName(
							fileItem.getName()).toLowerCase();
					if (!dformat.contains(ext)) {
						return false;
					}
				}
			}
		} catch (Exception e) {
			// Any exception is logged and the object passes.
			log.info(OriLog.logStack(e));
		}
		return true;
	}

	public List<String> getDformat() {
		return dformat;
	}

	public void setDformat(List<String> dformat) {
		this.dformat = dformat;
	}
	
	
}
