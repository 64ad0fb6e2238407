/*
 * Wraps a file modification time, given either as a long or as text, and formats it through
 * ImExportTool.
 */
package com.dordenia.framework.widget.basic.element;

import com.dordenia.framework.widget.util.ImExportTool;

public class FileModifyTime {

	private long timeLong;
	private String timeString;
	
	public FileModifyTime(long time) {
		timeLong = 0;
		timeString = "";
		timeLong = time;
	}

	public FileModifyTime(String time) {
		timeLong = 0;
		timeString = "";
		timeString = time;
	}

	/**
	 * A nonzero long takes priority; otherwise non-empty text is formatted; with neither, the
	 * result is empty, so new FileModifyTime(0) gives "".
	 */
	public String getModifyTime(){
		if(timeLong != 0) {
			return ImExportTool.getFileModifyTime(timeLong);
		}
		else
			if(timeString.length() != 0){
				return ImExportTool.getFileModifyTime(timeString); 
			}
		return "";
	}
}
