/*
 * Decides which rows a file list table keeps. filterData accepts File or FileItem rows and passes
 * folders, disks and drives, which it judges by the system type description. Other entries pass
 * only when their lower-cased extension is in the dformat list, and rows of any other type always
 * pass.
 */
package com.dordenia.app.explorer.percept.apputil;

import com.dordenia.framework.widget.basic.data.FileItem;
import com.dordenia.framework.widget.basic.model.OListTableFilter;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.filechooser.FileSystemView;

public class FileListTableFilter implements OListTableFilter{
	
	private FileSystemView fileSystemView;
	/**
	 * Allowed extensions, compared against lower-cased names. A null list is replaced by an empty
	 * one on the next filterData call, which then rejects every ordinary file.
	 */
	private List<String> dformat;

	public FileListTableFilter() {
		this.fileSystemView= FileSystemView.getFileSystemView(); 
	}

	@Override
	public Boolean filterData(Object obj) {
		if(dformat==null){
			dformat=new ArrayList<String>();
		}
		if (obj instanceof File) {
			File file = (File) obj;
			String type = fileSystemView.getSystemTypeDescription(file);// 描述
			// Where the system gives no type description (not on Windows), a folder is told by itself.
			if (type == null) type = file.isDirectory() ? "文件夹" : "";
			if(!type.contains("文件夹")&&!type.contains("磁盘")&&!type.contains("驱动器")){
				// Lower-casing lets an extension such as PDF match an entry pdf, but a dformat
				// entry with upper-case letters never matches anything.
				String extension = OFileTool.getExtensionName(file.getName()).toLowerCase();// 后缀
				if(!dformat.contains(extension)){
					return false;
				}
			}
		}else if(obj instanceof FileItem){
			FileItem fileItem = (FileItem) obj;
			String type = fileItem.getDescription();
			// A FileItem with neither a description nor a file is treated as an ordinary entry and
			// filtered by extension.
			if (type == null) type = fileItem.getFile() != null && fileItem.getFile().isDirectory() ? "文件夹" : "";
			if(!type.contains("文件夹")&&!type.contains("磁盘")&&!type.contains("驱动器")){
				String extension = OFileTool.getExtensionName(fileItem.getName()).toLowerCase();// 后缀
				if(!dformat.contains(extension)){
					return false;
				}
			}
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
