package com.dordenia.tool.zip.event;

import java.io.File;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

public class ODecompressEvent extends EventObject {
	/**
	 * 解压缩文件的内容
	 */
	private List<File> lists = new ArrayList<File>();
	/**
	 * Defaults to the empty string.
	 */
	private String command = "";

	/**
	 * Constructor for ODecompressEvent.
	 * @param obj Object
	 */
	public ODecompressEvent(Object obj) {
		super(obj);

	}

	/**
	 * get the value of lists
	 * @return Returns the lists.
	 */
	public List<File> getLists() {
		return lists;
	}
	/**
	 * set the value of lists
	 * @param lists The lists to set.
	 */
	public void setLists(List<File> lists) {
		// Stores the caller's list itself, so later changes to it show through getLists.
		this.lists = lists;
	}

	/**
	 * get the value of command
	 * @return Returns the command.
	 */
	public String getCommand() {
		return command;
	}
	/**
	 * set the value of command
	 * @param command The command to set.
	 */
	public void setCommand(String command) {
		this.command = command;
	}

}
