/*
 * Bundles an InfoSnippet, an optional list of snippets and an InfoGroup with a list of temporary
 * file paths, and deleteTempFiles removes those paths from disk.
 */
package com.dordenia.app.explorer.data.entity;

import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.io.File;
import java.util.List;

public class IsFileResolverData {

	private InfoSnippet info;
	
	private List<InfoSnippet> infoList;
	
	private InfoGroup group;
	
	private List<String> listTempfile; // 存放临时文件的地址列表，用作待删除
	
	/**
	 * Keeps the caller's list object, so deleteTempFiles empties that same list.
	 */
	public IsFileResolverData(InfoSnippet info,List<String> listTempfile){
		this.info=info;
		this.listTempfile=listTempfile;
	}

	public InfoSnippet getInfo() {
		return info;
	}

	public void setInfo(InfoSnippet info) {
		this.info = info;
	}

	public List<String> getListTempfile() {
		return listTempfile;
	}

	public void setListTempfile(List<String> listTempfile) {
		this.listTempfile = listTempfile;
	}

	public List<InfoSnippet> getInfoList() {
		return infoList;
	}

	public void setInfoList(List<InfoSnippet> infoList) {
		this.infoList = infoList;
	}


	public InfoGroup getGroup() {
		return group;
	}

	public void setGroup(InfoGroup group) {
		this.group = group;
	}

	/**
	 * Missing paths are skipped, directories are deleted through OFileTool.deleteDirectory and
	 * plain files through File.delete, whose result is ignored. The list is cleared afterwards, so
	 * a second call does nothing.
	 */
	public void deleteTempFiles() {
		if(listTempfile==null||listTempfile.isEmpty()) return;
		for (int i = 0; i < listTempfile.size(); i++) {
			File f = new File(listTempfile.get(i));
			if (f.exists()) {
				if(f.isDirectory())
					OFileTool.deleteDirectory(listTempfile.get(i));
				else
					f.delete();
			}
		}
		listTempfile.clear();
	}
}
