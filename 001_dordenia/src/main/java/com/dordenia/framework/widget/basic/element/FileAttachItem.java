/*
 * Holds a file attachment's display data: path, title, byte size with a readable size text, and
 * icon. Two factory methods build it from an existing file. Both factories return null when the
 * file does not exist, and both take the icon from the platform file system view.
 */
package com.dordenia.framework.widget.basic.element;

import java.awt.Image;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileSystemView;

import org.apache.commons.io.FileUtils;

public class FileAttachItem extends BaseItem {
	String title;
	String path;
	long size;
	/**
	 * Readable size filled in by the factories using commons-io, so 2048 bytes becomes "2 KB";
	 * setSize does not update it.
	 */
	String readblesize;
	Image icon;
	
	public static FileAttachItem createItem(String sFile,String title){
		File fil = new File(sFile);
		if(!fil.exists()){
			return null;
		}
		FileAttachItem ret = new FileAttachItem();
		ret.path = sFile;
		FileSystemView fsv = new JFileChooser().getFileSystemView();	
		ImageIcon icon = (ImageIcon)fsv.getSystemIcon(fil);
		ret.icon = icon.getImage();
		ret.size = fil.length();
		ret.readblesize = FileUtils.byteCountToDisplaySize(ret.size);
		ret.title = title;
		return ret;
	}
	
	/**
	 * Takes the title from the path: the text after the last backslash if there is one, otherwise
	 * the text after the last slash. With neither, lastIndexOf gives -1 and the whole string is
	 * kept. For "C:\docs\a.txt" the title is "a.txt".
	 */
	public static FileAttachItem createItem(String sFile){
		File fil = new File(sFile);
		if(!fil.exists()){
			return null;
		}
		FileAttachItem ret = new FileAttachItem();
		ret.path = sFile;
		FileSystemView fsv = new JFileChooser().getFileSystemView();	
		ImageIcon icon = (ImageIcon)fsv.getSystemIcon(fil);
		ret.icon = icon.getImage();
		ret.size = fil.length();
		ret.readblesize = FileUtils.byteCountToDisplaySize(ret.size);
		// title is the last path segment, for either separator
		int ind = sFile.lastIndexOf("\\");
		if(ind != -1){
			ret.title = sFile.substring(ind+1);
		}else{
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
