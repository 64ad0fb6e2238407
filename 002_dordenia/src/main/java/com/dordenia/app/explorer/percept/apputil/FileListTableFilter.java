/*
 * Filters rows in a file list table. Folders, disks and drives always pass, and a file passes only
 * when its lower-cased extension appears in dformat. java.io.File rows and FileItem rows are
 * handled the same way, and any other object passes.
 */
package com.dordenia.app.explorer.percept.apputil;

import com.dordenia.framework.widget.basic.data.FileItem;
import com.dordenia.framework.widget.basic.model.OListTableFilter;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.io.File;

import javax.swing.filechooser.FileSystemView;

public class FileListTableFilter implements OListTableFilter {
	private String dformat="";
	private FileSystemView fileSystemView=FileSystemView.getFileSystemView();
	public Boolean filterData(Object obj) {
		// A null dformat is reset to empty, after which every file with a non-empty extension is
		// rejected.
		if(dformat==null) dformat="";
		if(obj instanceof File ){
			File file=(File)obj;
			String type=fileSystemView.getSystemTypeDescription(file);
			if(type.contains("文件夹")|| type.contains("磁盘") ||type.contains("驱动器")){
				return true;
			}else{
				String ext = OFileTool.getExtensionName(file.getName()).toLowerCase();
				// contains is a substring test on the whole string: with dformat "doc:x,pdf:y",
				// "pdf" passes and "png" fails.
				if(!dformat.contains(ext)){
					return false;
				}
			}
		}else if(obj instanceof FileItem ){
			FileItem fileItem=(FileItem)obj;
			String type=fileItem.getDescription();
			if(type.contains("文件夹")|| type.contains("磁盘") ||type.contains("驱动器")){
				return true;
			}else{
				String ext = OFileTool.getExtensionName(fileItem.getName()).toLowerCase();
				if(!dformat.contains(ext)){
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
