/*
 * Creates file thumbnails and decides which file types may have one. The boolean createThumbnail
 * asks the native functions class to write a thumbnail of filePath to destPath and returns its
 * result. The File overloads instead return icon images from FileIconUtil, flagging paths that are
 * not regular files. Both isEnable checks refuse extensions listed in disabledThumbnailType,
 * compared in lower case. One takes a full path and extracts the extension, the other takes the
 * extension itself.
 */
package com.dordenia.sysplat.common.tool.winshell;

import com.dordenia.framework.common.file.FileIconUtil;
import com.dordenia.framework.common.nativekit.ONativeFunctions;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.image.BufferedImage;
import java.io.File;

public class WinShellTool {
	/**
	 * Slash-separated list, checked by whole entries.
	 */
	static public String disabledThumbnailType = "html/htmlx/txt/doc/docx/ppt/pptx/xls/xlsx/xlsm/pdf/zip/rar/imglist/cymind/xmind";
	
	static public boolean createThumbnail(String filePath,
			String destPath) {
		ONativeFunctions nat = new ONativeFunctions();
		boolean ret = nat.CreateThumbnail(filePath, destPath, 256);
		nat = null;
		return ret;
	}
	 public static BufferedImage  createThumbnail(File file){
	  	// The flag is true for directories and for paths that do not exist.
	  	return FileIconUtil.getBigIcon(file,!file.isFile());
	 }
	 public static BufferedImage  createMaxThumbnail(File file){
		  	return FileIconUtil.getMaxIcon(file,!file.isFile());
	 }
	 static public boolean isEnableThumbnail(String filePath){
		 boolean isEnable = false;
		 if(filePath != null && !filePath.isEmpty()){
			 String extName = OFileTool.getExtensionName(filePath);
			 // Only a whole entry of the list counts as disabled. An empty extension is always
			 // disabled.
			 if(!extName.isEmpty() && !("/" + disabledThumbnailType + "/").contains("/" + extName.toLowerCase() + "/")){
				 isEnable = true;
			 }
		 }
		 return isEnable;
	 }
	 static public boolean isEnableThumbnailByExtname(String extName){
		 boolean isEnable = false;
		 if(extName != null && !extName.isEmpty()){
			 // Slashes on both sides force whole-entry matches. "DOCX" becomes "/docx/" and is
			 // refused, "do" is not found and is allowed, and "PNG" is allowed.
			 if(!("/" + disabledThumbnailType + "/").contains("/" + extName.toLowerCase() + "/")){
				 isEnable = true;
			 }
		 }
		 return isEnable;
	 }
	 
}
