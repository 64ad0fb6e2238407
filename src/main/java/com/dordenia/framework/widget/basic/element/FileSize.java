/*
 * Wraps a byte count and offers two formatted size strings, both produced by ImExportTool.
 */
package com.dordenia.framework.widget.basic.element;

import com.dordenia.framework.widget.util.ImExportTool;

public class FileSize {
	private long size;
	
	public FileSize(long length) {
		size = length;
	}
	
	public String getSize(){
		return ImExportTool.FormatFileSize(size);
	}
	public String getDefaultSize(){
		return ImExportTool.DefaultFormatFileSize(size);
	}
}
