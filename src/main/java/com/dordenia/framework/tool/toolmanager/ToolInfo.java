/*
 * Plain holder for one registered tool: id, name, image string, jar path, frame and pane class
 * path strings, and the file types it supports. Setters store values as given, with no checks.
 */
package com.dordenia.framework.tool.toolmanager;

import java.util.List;

import com.dordenia.framework.utils.res.layout.FileType;

/**
 * 工具信息：注册表中一个工具的编号、名称、图标、所在jar、窗口类、面板类及支持的文件类型
 */
public class ToolInfo {

	private String toolId;
	private String toolName;
	private String image;
	private String projectJarPath;
	private String frameClassPath;
	private String paneClassPath;
	/**
	 * The list is kept by reference, so changing the list that was passed in or handed back also
	 * changes this tool's file types. It stays null until set.
	 */
	private List<FileType> fileTypes;

	public String getToolId() {
		return toolId;
	}

	public void setToolId(String toolId) {
		this.toolId = toolId;
	}

	public String getToolName() {
		return toolName;
	}

	public void setToolName(String toolName) {
		this.toolName = toolName;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getProjectJarPath() {
		return projectJarPath;
	}

	public void setProjectJarPath(String projectJarPath) {
		this.projectJarPath = projectJarPath;
	}

	public String getFrameClassPath() {
		return frameClassPath;
	}

	public void setFrameClassPath(String frameClassPath) {
		this.frameClassPath = frameClassPath;
	}

	public String getPaneClassPath() {
		return paneClassPath;
	}

	public void setPaneClassPath(String paneClassPath) {
		this.paneClassPath = paneClassPath;
	}

	public List<FileType> getFileTypes() {
		return fileTypes;
	}

	public void setFileTypes(List<FileType> fileTypes) {
		this.fileTypes = fileTypes;
	}
}
