/*
 * Mutable data for a file tree node: display name, icon, a local File or a path string, folder and
 * dummy-root flags, the DataSource it came from, and two ids. The full constructor fills the
 * descriptive fields, while isInit, id and uniqueId stay false or null until their setters are
 * called. toString returns name, so components that render nodes by toString show the display
 * name.
 */
package com.dordenia.framework.widget.basic.element;

import com.dordenia.framework.widget.basic.data.DataSource;

import java.io.File;

import javax.swing.Icon;

/**
 * 文件树节点的数据：显示名、图标、对应的文件或手机上的路径、来源；isInit表示子节点已载入
 */
public class FileNode {

	private String name;
	private Icon icon;
	private File file;
	private boolean isDummyRoot;
	private String path;
	private boolean isFolder;
	private DataSource source;
	/**
	 * False until setIsInit(true) records that the children are loaded.
	 */
	private boolean isInit;
	private String id;
	private String uniqueId;

	/**
	 * Leaves every field null or false.
	 */
	public FileNode() {
	}

	public FileNode(String name, Icon icon, File file, boolean isDummyRoot, String path, boolean isFolder, DataSource source) {
		this.name = name;
		this.icon = icon;
		this.file = file;
		this.isDummyRoot = isDummyRoot;
		this.path = path;
		this.isFolder = isFolder;
		this.source = source;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Icon getIcon() {
		return icon;
	}

	public void setIcon(Icon icon) {
		this.icon = icon;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public boolean isIsDummyRoot() {
		return isDummyRoot;
	}

	public void setIsDummyRoot(boolean isDummyRoot) {
		this.isDummyRoot = isDummyRoot;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isIsFolder() {
		return isFolder;
	}

	public void setIsFolder(boolean isFolder) {
		this.isFolder = isFolder;
	}

	public DataSource getSource() {
		return source;
	}

	public void setSource(DataSource source) {
		this.source = source;
	}

	public boolean isIsInit() {
		return isInit;
	}

	public void setIsInit(boolean isInit) {
		this.isInit = isInit;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	/**
	 * 树上显示的文字
	 */
	@Override
	public String toString() {
		// A node with no name yields null here.
		return name;
	}
}
