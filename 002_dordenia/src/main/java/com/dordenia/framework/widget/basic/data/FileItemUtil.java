/*
 * Derives icons, type descriptions and extensions for file items. The icon and description lookups
 * need a real File. When only an extension is known, they create an empty temporary file with that
 * extension, query Swing's FileSystemView or the JDK-internal ShellFolder, then delete it. The two
 * converter methods return null.
 */
package com.dordenia.framework.widget.basic.data;

import com.dordenia.framework.widget.basic.element.FileNode;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.image.OImageTool;

import java.awt.Image;
import java.io.File;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;

import sun.awt.shell.ShellFolder;

public class FileItemUtil {
	
	/**
	 * 将系统文件转换成FileItemNode节点（尚未实现，始终返回null）
	 * 
	 * @param orig
	 */
	public static FileNode systemDataConvertTo( File orig ){
		return null;
	}
	
	/**
	 * 将手机数据转换成FileItemNode节点（尚未实现，始终返回null）
	 */
	public static FileNode phoneDataConvertTo(  ){
		return null;
	} 
	/**
	 * 获取文件与类型对应的小图标
	 * 
	 * @param ext:待查询图标的文件扩展名
	 */
	public static Icon getFileSmallIcon(String ext){
		File file = null;
		Icon icon = null;
		try {
			if(ext != null && !ext.equals("")){
				// The extension becomes an empty temporary file ending in that extension, so the
				// platform resolves the icon registered for that type. Without an extension, the
				// current directory is queried.
				file = File.createTempFile("icon", "."+ext);
			}else{
				file = new File(".");
			}
			FileSystemView view = FileSystemView.getFileSystemView();
			icon = view.getSystemIcon(file);
		} catch (IOException e) {
			OriLog.getLogger(FileItemUtil.class).error("file small icon fetch failure!"+e);
		}
		if(file != null){
			file.delete();
		}
		return icon;
	}
	
	/**
	 * 获取文件与类型对应的大图标
	 * 
	 * @param ext:待查询图标的文件扩展名
	 */
	public static Icon getFileBigIcon(String ext){
		File file = null;
		Icon icon = null;
		try {
			if(ext != null && !ext.equals("")){
				file = File.createTempFile("icon", "."+ext);
			}else{
				file = new File(".");
			}
			// getIcon(true) asks for the larger icon. Throwable is caught, so any error, not just
			// IOException, leaves the result null and is only logged.
			ShellFolder sf = ShellFolder.getShellFolder (file); 
			icon = new ImageIcon (sf.getIcon(true)); 
		} catch (Throwable e) {
			OriLog.getLogger(FileItemUtil.class).error("file big icon fetch failure!"+e);
		}
		if(file != null){
			file.delete();
		}
		return icon;
	}
	
	public static Image[] getFileAllIcon(FileItem  item ){
		ShellFolder shellFolder = null;
		File file = item.getFile();
		//data[0]:big data[1]middle data[2]small
		Image[] imgs = new Image[3];
		FileSystemView fileSystemView = FileSystemView.getFileSystemView();
		boolean isTempFile = false;
		// Without a real file, only file items contribute their path's extension. Folders and
		// names without an extension fall back to the current directory.
		if(file == null){
			String ext = null;
			if(item.isIsFile()){
				ext = getFileExtension(item.getPath());
			}
			if(ext != null && !ext.equals("")){
				try {
					file = File.createTempFile("icon", "."+ext);
					isTempFile = true;
				} catch (IOException ex) {
					OriLog.getLogger(FileItemUtil.class).error("file icon fetch failure！"+ex);
				}
			}else{
				file = new File(".");
			}
		}
		
		try {
			shellFolder = ShellFolder.getShellFolder(file);
			if (shellFolder != null) {
					imgs[0] = shellFolder.getIcon(true);
					// The middle slot repeats the big icon; only slot 2 asks for the small one.
					imgs[1] = shellFolder.getIcon(true);
					imgs[2] = shellFolder.getIcon(false);
			} else {
				// Without a shell folder, the look-and-feel's generic directory or file icon fills
				// all three slots.
				imgs[0] = (Image) UIManager.getIcon(file.isDirectory() ? "FileView.directoryIcon"
										: "FileView.fileIcon");
				imgs[1] = (Image) UIManager.getIcon(file.isDirectory() ? "FileView.directoryIcon"
										: "FileView.fileIcon");
				imgs[2] = (Image) UIManager.getIcon(file.isDirectory() ? "FileView.directoryIcon"
										: "FileView.fileIcon");
			}
		} catch (Throwable ex) {
			OriLog.getLogger(FileItemUtil.class).error(ex);
			// After any failure, all three slots reuse the FileSystemView system icon converted to
			// an Image; if that icon is null, the slots stay null.
			if(fileSystemView != null){
				if (fileSystemView.getSystemIcon(file) != null) {
					imgs[0] = OImageTool.iconToImage(fileSystemView.getSystemIcon(file));
					imgs[1] = OImageTool.iconToImage(fileSystemView.getSystemIcon(file));
					imgs[2] = OImageTool.iconToImage(fileSystemView.getSystemIcon(file));
				}
			}else{
				OriLog.getLogger(FileItemUtil.class).info("fileSystemView = null");
			}
		}
		// Only a temporary file created here is deleted; a file passed in with the item is left
		// alone.
		if(isTempFile)
			file.delete();
		return imgs;
	}
	/**
	 * 兼容windows 、linux 、 android , 必须指定成"/"格式
	 * @param path
	 * @return 扩展名，无扩展名时返回"nohavaext"
	 */
	public static String getFileExtension(String path){
		if(path  == null)
			return null;
		// Only the last slash-separated segment is inspected. "dir/archive.tar.gz" gives "gz" and
		// "dir/readme" gives "nohavaext". "C:\a.b\c" has no slash, so it is one segment and gives
		// "b\c".
		String[] level = path.split("/");
		int index = level[level.length - 1].lastIndexOf(".");
		if(index ==-1)
			return "nohavaext";
		else
			return level[level.length - 1].substring(index + 1);
	}
	
	/**
	 * 获取文件类型描述
	 * 
	 * @param ext:待查询文件的扩展名
	 */
	public static String getFileDescription(String ext){
		File file = null;
		String retVal = null;
		try {
			if(ext != null && !ext.equals("")){
				file = File.createTempFile("icon", "."+ext);
			}else{
				file = new File(".");
			}
			FileSystemView view = FileSystemView.getFileSystemView();
			// Folder items pass an empty extension and so get the description of the current
			// directory.
			retVal = view.getSystemTypeDescription(file);
		} catch (IOException e) {
			OriLog.getLogger(FileItemUtil.class).error("file description fetch failure！"+e);
		}
		if(file != null){
			file.delete();
		}
		return retVal;
	}
}
