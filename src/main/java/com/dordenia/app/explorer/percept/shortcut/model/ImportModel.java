package com.dordenia.app.explorer.percept.shortcut.model;

import com.dordenia.framework.widget.basic.data.FileItem;

import java.util.List;
import java.util.Map;

/**
 * Plain holder with no validation or defaults. Every field stays null until set, and the lists are
 * stored and returned as the same reference, so changes the caller makes show through.
 */
public class ImportModel {

	/**
	 * Values are typed Object, so readers must cast each entry themselves.
	 */
	private Map<String, Object> initData;

	/** 
	 * fileFormat 
	 */
	private String allDataFormat;

	private String percPath;

	private String filePath;

	private String tpid;

	/**
	 * importFiles 的文件名列表
	 */
	private String fileNames;

	/**
	 * 所有选中的文件列表
	 */
	private List<FileItem> selectedFiles;

	/**
	 * 所有可导入文件的路径列表
	 */
	private List<String> importFiles;

	/**
	 * allDataFormat
	 * 
	 * @return the allDataFormat
	 */
	public String getAllDataFormat() {
		return allDataFormat;
	}

	/**
	 * @param allDataFormat
	 *            the allDataFormat to set
	 */
	public void setAllDataFormat(String allDataFormat) {
		this.allDataFormat = allDataFormat;
	}

	/**
	 * percPath
	 * 
	 * @return the percPath
	 */
	public String getPercPath() {
		return percPath;
	}

	/**
	 * @param percPath
	 *            the percPath to set
	 */
	public void setPercPath(String percPath) {
		this.percPath = percPath;
	}

	/**
	 * filePath
	 * 
	 * @return the filePath
	 */
	public String getFilePath() {
		return filePath;
	}

	/**
	 * @param filePath
	 *            the filePath to set
	 */
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * 
	 * @return the selectedFiles
	 */
	public List<FileItem> getSelectedFiles() {
		return selectedFiles;
	}

	/**
	 * @param selectedFiles
	 *            the selectedFiles to set
	 */
	public void setSelectedFiles(List<FileItem> selectedFiles) {
		this.selectedFiles = selectedFiles;
	}

	/**
	 * tpid
	 * 
	 * @return the tpid
	 */
	public String getTpid() {
		return tpid;
	}

	/**
	 * @param tpid
	 *            the tpid to set
	 */
	public void setTpid(String tpid) {
		this.tpid = tpid;
	}

	public String getFileNames() {
		return fileNames;
	}

	/**
	 * Held as a single string, not a list. Nothing here imposes a separator or keeps it in step
	 * with importFiles.
	 */
	public void setFileNames(String fileNames) {
		this.fileNames = fileNames;
	}

	public List<String> getImportFiles() {
		return importFiles;
	}

	public void setImportFiles(List<String> importFiles) {
		this.importFiles = importFiles;
	}

	public Map<String, Object> getInitData() {
		return initData;
	}

	public void setInitData(Map<String, Object> initData) {
		this.initData = initData;
	}

}
