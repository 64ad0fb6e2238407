/*
 * Builds icon sets and type descriptions for FileItem entries, from the real file when it exists
 * on disk and otherwise from the extension alone. getFileAllIcon scales the middle icon up to a
 * large one with Thumbnailator, and getFileDescription asks the Swing FileSystemView for a type
 * name, creating a temporary file when given an extension.
 */
package com.dordenia.framework.widget.basic.data;

import com.dordenia.framework.common.file.FileIconUtil;
import com.dordenia.framework.widget.basic.element.FileNode;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.filechooser.FileSystemView;

import net.coobird.thumbnailator.Thumbnails;

public class FileItemUtil {

	public static FileNode systemDataConvertTo(File file) {

		return null;
	}

	public static FileNode phoneDataConvertTo() {

		return null;
	}

	public static Icon getFileSmallIcon(String ext) {
		final BufferedImage image = FileIconUtil.getSmallIconByExt(ext);
		return new ImageIcon(image);
	}

	public static Icon getFileBigIcon(String ext) {
		final BufferedImage image = FileIconUtil.getBigIconByExt(ext);
		return new ImageIcon(image);
	}

	/**
	 * Returns three images in the order large, middle, small. The large one is the middle icon
	 * scaled to the zoom size derived from 96; if scaling throws, the middle icon fills that slot
	 * as well.
	 */
	public static Image[] getFileAllIcon(FileItem item) {
		File file = item.getFile();
		Image[] imgs = new Image[3];
		if(file != null && file.exists()) {
			BufferedImage mImg = FileIconUtil.getMiddleIcon(file,
					file.isDirectory());

			int bSize = FileIconUtil.getZoomIconSize(96);
			BufferedImage bImg = null;
			try {
				bImg = Thumbnails.of(mImg).size(bSize, bSize).asBufferedImage();
			} catch (IOException ex) {
				// 缩放失败时使用中图标
			}

			imgs[0] = bImg != null ? bImg : mImg;
			imgs[1] = mImg;
			imgs[2] = FileIconUtil.getSmallIcon(file, file.isDirectory());
		} else {
			String ext = null;
			// Items not marked as files keep a null extension for the extension-based lookups
			// below.
			if(item.isIsFile()) {
				// 文件不存在时，根据path 获取图标
				ext = getFileExtension(item.getPath());
			}
			BufferedImage mImg = FileIconUtil.getMiddleIconByExt(ext);

			int bSize = FileIconUtil.getZoomIconSize(96);
			BufferedImage bImg = null;
			try {
				bImg = Thumbnails.of(mImg).size(bSize, bSize).asBufferedImage();
			} catch (IOException ex) {
				// 缩放失败时使用中图标
			}

			imgs[0] = bImg != null ? bImg : mImg;
			imgs[1] = mImg;
			imgs[2] = FileIconUtil.getSmallIconByExt(ext);
		}

		return imgs;
	}

	public static String getFileExtension(String path) {

		return FileIconUtil.getFileExtension(path);
	}

	/**
	 * With a null or empty extension, the current directory "." is described instead, giving a
	 * folder's type name; otherwise an empty temporary file with that extension is created so the
	 * system can describe it. On IOException the result is null.
	 */
	public static String getFileDescription(String ext) {
		File file = null;
		String retVal = null;
		boolean isTempFile = false;
		try {
			if(ext != null && !ext.equals("")) {
				file = File.createTempFile("icon", "." + ext);
				isTempFile = true;
			} else {
				file = new File(".");
			}
			FileSystemView view = FileSystemView.getFileSystemView();
			retVal = view.getSystemTypeDescription(file);
		} catch (IOException e) {
			OriLog.getLogger(FileItemUtil.class).error("file description fetch failure\uff01" + e);
		}

		// 只删除创建的临时文件
		if(file != null && isTempFile) {
			file.delete();
		}

		return retVal;

	}

}
