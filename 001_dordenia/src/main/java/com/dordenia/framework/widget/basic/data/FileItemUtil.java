/*
 * Looks up the icons and type description the platform shows for a kind of file. Each method
 * creates an empty temporary file with the wanted extension, asks FileSystemView or ShellFolder
 * about it, then deletes it. A null or empty extension queries the working directory "." instead,
 * and that is never deleted. getFileAllIcon uses a FileItem's own File when it has one; otherwise
 * it derives the extension from the item's path with getFileExtension. Caught failures are logged
 * and leave null results instead of throwing.
 */
package com.dordenia.framework.widget.basic.data;

import com.dordenia.framework.widget.basic.element.FileNode;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.image.OImageTool;

import java.awt.Image;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;

import sun.awt.shell.ShellFolder;

/**
 * 作用描述：文件列表视图对象的工具辅助类。
 */
public class FileItemUtil {

	public static FileNode systemDataConvertTo(File data) {
		return null;

	}

	public static FileNode phoneDataConvertTo() {

		return null;

	}

	/**
	 * 获取文件的小图标
	 *
	 * @param extension
	 * @return
	 */
	public static Icon getFileSmallIcon(String extension) {

		File file = null;
		Icon icon = null;
		boolean isTempFile = false;

		try {
			if (extension != null && !extension.equals("")) {
				// The temporary file exists only so the system view has a real file to inspect;
				// its suffix decides which icon comes back.
				file = File.createTempFile("icon", "." + extension);
				isTempFile = true;
			} else {
				// With no extension, the result is the icon of the working directory.
				file = new File(".");
			}
			FileSystemView view = FileSystemView.getFileSystemView();
			icon = view.getSystemIcon(file);
		} catch (IOException e) {
			OriLog.getLogger(FileItemUtil.class).error("文件小图标获取出错！" + e);
		}

		// 只删除临时文件，不删除当前目录
		if (isTempFile) {
			file.delete();
		}

		return icon;

	}

	/**
	 * 基本功能：获取文件的大图标。
	 *
	 * @param extension
	 * @return
	 */
	public static Icon getFileBigIcon(String extension) {

		File file = null;
		Icon icon = null;
		boolean isTempFile = false;

		try {
			if (extension != null && !extension.equals("")) {
				file = File.createTempFile("icon", "." + extension);
				isTempFile = true;
			} else {
				file = new File(".");
			}

			ShellFolder sf = ShellFolder.getShellFolder(file);
			// getIcon(true) asks the shell for the large icon. Any exception here is caught,
			// logged and turned into a null result.
			icon = new ImageIcon(sf.getIcon(true));
		} catch (Exception e) {
			OriLog.getLogger(FileItemUtil.class).error("文件大图标获取出错！" + e);
		}

		// 只删除临时文件，不删除当前目录
		if (isTempFile) {
			file.delete();
		}

		return icon;

	}

	/**
	 * 基本功能：获取文件小图标、中图标、大图标。
	 *
	 * @param item
	 * @return
	 */
	public static Image[] getFileAllIcon(FileItem item) {
		ShellFolder sf = null;
		// An item that carries a File is queried directly and never deleted. Only an item without
		// a File gets a temporary file.
		File file = item.getFile();

		Image[] imgs = new Image[3];

		FileSystemView fsv = FileSystemView.getFileSystemView();
		boolean isTempFile = false;

		if (file == null) {
			String extension = null;
			// Only items flagged as files get an extension; the others fall through to ".".
			// Example: the path "a/b/README" gives "nohavaext", which is not empty, so a temporary
			// file ending in ".nohavaext" is created.
			if (item.isIsFile()) {
				extension = getFileExtension(item.getPath());
			}
			if (extension != null && !extension.equals("")) {
				try {
					file = File.createTempFile("icon", "." + extension);
					isTempFile = true;
				} catch (IOException e) {
					OriLog.getLogger(FileItemUtil.class).error("文件图标获取出错！" + e);
					// Returns the untouched array of three nulls.
					return imgs;
				}
			} else {
				file = new File(".");
			}
		}

		try {
			sf = ShellFolder.getShellFolder(file);
			if (sf != null) {
				// Slots 0 and 1 both hold the large shell icon, and slot 2 holds the small one.
				imgs[0] = sf.getIcon(true);
				imgs[1] = sf.getIcon(true);
				imgs[2] = sf.getIcon(false);
			} else {
				imgs[0] = (Image) UIManager.getIcon(file.isDirectory() ? "FileView.directoryIcon" : "FileView.fileIcon");
				imgs[1] = (Image) UIManager.getIcon(file.isDirectory() ? "FileView.directoryIcon" : "FileView.fileIcon");
				imgs[2] = (Image) UIManager.getIcon(file.isDirectory() ? "FileView.directoryIcon" : "FileView.fileIcon");
			}
		} catch (FileNotFoundException ex) {
			// A FileNotFoundException from getShellFolder switches to the FileSystemView system
			// icon. That icon is converted to an Image and placed in all three slots.
			OriLog.getLogger(FileItemUtil.class).error(ex);
			if (fsv != null) {
				if (fsv.getSystemIcon(file) != null) {
					imgs[0] = OImageTool.iconToImage(fsv.getSystemIcon(file));
					imgs[1] = OImageTool.iconToImage(fsv.getSystemIcon(file));
					imgs[2] = OImageTool.iconToImage(fsv.getSystemIcon(file));
				}
			} else {
				OriLog.getLogger(FileItemUtil.class).info("fileSystemView = null");
			}
		}

		if (isTempFile) {
			file.delete();
		}

		return imgs;

	}

	/**
	 * 根据指定路径取文件后缀名。
	 *
	 * @param path
	 *            文件的绝对路径
	 * @return
	 */
	public static String getFileExtension(String path) {
		if (path == null) {
			return null;
		}
		// Only '/' separates segments. The extension is whatever follows the last dot of the last
		// segment, so "x/archive.tar.gz" gives "gz" and "x/name." gives an empty string.
		String[] str = path.split("/");
		int index = str[str.length - 1].lastIndexOf(".");
		if (index == -1) {
			// Returned when the last segment has no dot, including for an empty path.
			return "nohavaext";
		}
		return str[str.length - 1].substring(index + 1);
	}

	/**
	 * 基本功能：获取文件的描述信息，如exe for Windows。
	 *
	 * @param extension
	 * @return
	 */
	public static String getFileDescription(String extension) {

		File file = null;
		String retVal = null;
		boolean isTempFile = false;

		try {
			if (extension != null && !extension.equals("")) {
				file = File.createTempFile("icon", "." + extension);
				isTempFile = true;
			} else {
				file = new File(".");
			}
			FileSystemView view = FileSystemView.getFileSystemView();
			// Asks the platform for the type description of the temporary file or the directory.
			// If file creation fails, retVal stays null.
			retVal = view.getSystemTypeDescription(file);
		} catch (IOException e) {
			OriLog.getLogger(FileItemUtil.class).error("文件描述获取出错！" + e);
		}

		// 只删除临时文件，不删除当前目录
		if (isTempFile) {
			file.delete();
		}

		return retVal;

	}

}
