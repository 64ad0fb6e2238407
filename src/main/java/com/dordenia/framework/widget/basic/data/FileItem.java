/*
 * Holds one listing entry, either a local file (System) or a device entry (Phone), behind one set
 * of getters. For System items the name, path, description, size, modification time, file flag and
 * URI are read live from the wrapped File, through FileSystemView where it applies, and the
 * matching stored fields are ignored. For Phone items these values come from the stored fields set
 * by FileItemManager. These getters read source first, so source must be set before they are
 * called, and System items also need a non-null file.
 */
package com.dordenia.framework.widget.basic.data;

import java.awt.Image;
import java.io.File;
import java.math.BigInteger;
import java.util.Date;

import javax.swing.Icon;
import javax.swing.filechooser.FileSystemView;

/**
 * 文件项：实现系统文件与手机文件的统一定义。
 * 
 * 
 */
public class FileItem {

	/** 项的主键，手机中对应的id */
	private String id;
	/** 唯一ID */
	private String uniqueId;
	/** 项名称 */
	private String name;
	/** 文件或目录路径 */
	private String path;
	/** 文件的扩展名，目录对应为空 */
	private String extension;
	/** 项的文件大小 */
	private BigInteger size;
	/** 项的文件图标 */
	private Image[] icons;
	/** 项的描述 */
	private String description;
	/** 是否是文件 */
	private boolean isFile;

	/** 数据源 */
	public DataSource source;
	/** 修改日期 */
	public Date modifyTime;
	/** 对应的系统文件 */
	public File file;

	public FileItem() {
	}

	public FileItem(String name, Icon icon, File file, String path,
			boolean isfolder, DataSource source, String description,
			BigInteger size) {
		super();
		this.name = name;
		this.file = file;
		this.path = path;
		this.source = source;
		this.description = description;
		this.size = size;
	}

	/**
	 * For System items the stored description is ignored in favour of FileSystemView's type
	 * description of the file.
	 */
	public String getDescription() {
		if (source.equals(DataSource.System)) {
			return FileSystemView.getFileSystemView()
					.getSystemTypeDescription(file);
		} else {
			return description;
		}
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * For System items this asks the file system at each call, so a deleted path reports false.
	 */
	public boolean isIsFile() {
		if (source.equals(DataSource.System)) {
			return file.isFile();
		} else {
			return isFile;
		}

	}

	public void setIsFile(boolean isFile) {
		this.isFile = isFile;
	}

	public Date getModifyTime() {
		if (source.equals(DataSource.System)) {
			return new Date(file.lastModified());
		} else {
			return modifyTime;
		}
	}

	public void setModifyTime(Date modifyTime) {
		this.modifyTime = modifyTime;
	}

	public String getName() {
		if (source.equals(DataSource.System)) {
			return FileSystemView.getFileSystemView().getSystemDisplayName(file);
		} else {
			return name;
		}
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		if (source.equals(DataSource.System)) {
			return file.getPath();
		} else {
			return path;
		}
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * The File length goes through its decimal string into a BigInteger, so 2048 bytes gives 2048.
	 * For Phone items it is the stored value, which may be null.
	 */
	public BigInteger getSize() {
		if (source.equals(DataSource.System)) {
			return new BigInteger(new Long(file.length()).toString());
		} else {
			return size;
		}
	}

	public void setSize(BigInteger size) {
		this.size = size;
	}

	public DataSource getSource() {
		return source;
	}

	public void setSource(DataSource source) {
		this.source = source;
	}

	/**
	 * @return the icons
	 */
	public Image[] getIcons() {
		return icons;
	}

	/**
	 * @param icons
	 *            the icons to set
	 */
	public void setIcons(Image[] icons) {
		this.icons = icons;
	}

	/**
	 * @return the extension
	 */
	public String getExtension() {
		return extension;
	}

	/**
	 * @param extension
	 *            the extension to set
	 */
	public void setExtension(String extension) {
		this.extension = extension;
	}

	/**
	 * @return the uniqueId
	 */
	public String getUniqueId() {
		return uniqueId;
	}

	/**
	 * @param uniqueId
	 *            the uniqueId to set
	 */
	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	/**
	 * Phone paths are appended to "file:/" as they are, so "a/b" gives "file:/a/b".
	 */
	public String getURIString() {
		if (source.equals(DataSource.System)) {
			return file.toURI().toString();
		} else {
			return "file:/" + path;
		}
	}

}
