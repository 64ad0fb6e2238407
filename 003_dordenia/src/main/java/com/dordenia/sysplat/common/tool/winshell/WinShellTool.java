/*
 * Produces file thumbnails and icon images, and decides by extension whether a thumbnail should be
 * attempted. The path-based createThumbnail writes an image through the native layer, while the
 * File-based methods return icons in memory. Both enable checks consult the same
 * disabledThumbnailType list.
 */
package com.dordenia.sysplat.common.tool.winshell;

import com.dordenia.framework.common.file.FileIconUtil;
import com.dordenia.framework.common.nativekit.ONativeFunctions;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.image.BufferedImage;
import java.io.File;

/**
 * Windows shell工具类，主要作用是获取文件的缩略图和图标图片
 */
public class WinShellTool {
	/** 不支持缩略图的文件类型 */
	public static String disabledThumbnailType = "html/htmlx/txt/doc/docx/ppt/pptx/xls/xlsx/pdf/zip/rar/imglist";

	/**
	 * 生成文件缩略图
	 * 
	 * @param filePath
	 *            文件路径
	 * @param destPath
	 *            目标缩略图路径
	 * @return 是否成功生成缩略图
	 */
	public static boolean createThumbnail(String filePath, String destPath) {
		// 生成缩略图
		ONativeFunctions nat = new ONativeFunctions();
		boolean ret = nat.CreateThumbnail(filePath, destPath, 256);
		nat = null;
		return ret;
	}
	/**
	 * 根据文件生成缩略图
	 * 
	 * @param file
	 *            指定的文件对象
	 * @return 文件的大图标
	 */
	public static BufferedImage createThumbnail(File file) {
		// The flag is true when the path is not a regular file, such as a directory or a path that
		// does not exist.
		BufferedImage image = FileIconUtil.getBigIcon(file, !file.isFile());
		return image;
	}
	/**
	 * 根据文件生成缩略图
	 * 
	 * @param file
	 *            指定的文件对象
	 * @return 文件的最大图标
	 */
	public static BufferedImage createMaxThumbnail(File file) {
		BufferedImage image = FileIconUtil.getMaxIcon(file, !file.isFile());
		return image;
	}

	/**
	 * 是否能生成缩略图
	 * 
	 * @param filePath
	 *            文件路径
	 * @return 能否生成缩略图
	 */
	public static boolean isEnableThumbnail(String filePath) {
		boolean isEnable = false;
		if (filePath == null || filePath.isEmpty()) {
			return isEnable;
		}
		String extName = OFileTool.getExtensionName(filePath);
		// The test is a substring match on the slash-separated list after lowercasing, so "PDF" is
		// disabled, and any fragment inside the list, such as "ml", counts as disabled too.
		if (disabledThumbnailType.contains(extName.toLowerCase())) {
			isEnable = false;
		} else {
			isEnable = true;
		}
		return isEnable;
	}

	/**
	 * 根据扩展名，看该文件是否能生成缩略图
	 * 
	 * @param extName
	 *            扩展名
	 * @return 能否生成缩略图
	 */
	public static boolean isEnableThumbnailByExtname(String extName) {
		boolean isEnable = false;
		// A null or empty extension returns false without consulting the list.
		if (extName == null || extName.isEmpty()) {
			return isEnable;
		}
		if (disabledThumbnailType.contains(extName.toLowerCase())) {
			isEnable = false;
		} else {
			isEnable = true;
		}
		return isEnable;
	}
}
