/*
 * Describes an attachment backed by a file on disk. Both factories return null when the path does
 * not exist. Otherwise they fill the path, a small icon, the byte length and a readable size from
 * commons-io. readblesize has no setter, so it is only ever set by a factory.
 */
package com.dordenia.framework.widget.basic.element;

import com.dordenia.framework.common.file.FileIconUtil;

import java.awt.Image;
import java.io.File;

import org.apache.commons.io.FileUtils;

public class FileAttachItem extends BaseItem{

	String title;  		//文件名称
	String path;   		//文件路径
	/**
	 * A length in bytes from File.length when built by a factory. Subclasses may set it from a
	 * caller-supplied value instead.
	 */
	long size;
	String readblesize; //文件大小(可显示的字符串：如二进制96字节)
	Image icon;
	
	/**
	 * 创建一个文件附件项目
	 * @param sFile 文件路径
	 * @param title 标题栏显示的文件名称
	 * @return 文件不存在时返回null
	 */
	public static FileAttachItem createItem(String sFile,String title){
		File file = new File(sFile);
		if(!file.exists()){
			return null;
		}
		FileAttachItem ret = new FileAttachItem();
		ret.path = sFile;
		ret.icon = FileIconUtil.getSmallIcon(file);
		ret.size = file.length();
		// byteCountToDisplaySize rounds down to whole units, so 1536 bytes becomes "1 KB".
		ret.readblesize = FileUtils.byteCountToDisplaySize(ret.size);
		ret.title = title;
		return ret;
	}
	
	public static FileAttachItem createItem(String sFile){
		File file = new File(sFile);
		if(!file.exists()){
			return null;
		}
		FileAttachItem ret = new FileAttachItem();
		
		
		ret.path = sFile;
		ret.icon = FileIconUtil.getSmallIcon(file);
		ret.size = file.length();
		ret.readblesize = FileUtils.byteCountToDisplaySize(ret.size);
		// The title is the text after the last backslash, or else after the last slash. For
		// example, "C:\dir\b.txt" gives "b.txt" and "docs/x.pdf" gives "x.pdf". With neither
		// separator, lastIndexOf gives -1 and substring(0) keeps the whole string.
		int ind = sFile.lastIndexOf("\\");
		if(ind != -1)
			ret.title = sFile.substring(ind+1);
		else
		{
			ind = sFile.lastIndexOf("/");
			ret.title = sFile.substring(ind+1);
		}

		
		return ret;
	}

	public Image getIcon() {
		return icon;
	}

	public void setIcon(Image icon) {
		this.icon = icon;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
