/*
 * Classifies an entry by its type label. An exact folder label, or a label containing the disk or
 * drive word, counts as a directory; every other label counts as a file.
 */
package com.dordenia.framework.widget.basic.element;

public class FileType {

	private String fileType;

	public FileType(String fileType) {
		this.fileType = fileType;
	}

	public String getFileType(){
		return fileType;
	}

	public boolean isDirectory(){
		return (fileType.equals("文件夹")||
				fileType.contains("磁盘")||
				fileType.contains("驱动器"));
	}
	
	public boolean isFile(){
		return !isDirectory();
	}

	/**
	 * Every disk type is also a directory, because this test is one of the tests in isDirectory.
	 */
	public boolean isDisk(){
		return fileType.contains("磁盘");
	}

	public boolean isPerNode(){
		return fileType.equals("感知节点");
	}


}
