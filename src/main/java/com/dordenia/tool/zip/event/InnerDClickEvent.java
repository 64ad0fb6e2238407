/*
 * Event type whose single object is handed unchanged to the superclass constructor.
 */
package com.dordenia.tool.zip.event;

/**
 * 压缩包内文件双击事件：携带为打开而解压出的文件
 */
public class InnerDClickEvent extends ODecompressEvent {

	public InnerDClickEvent(Object obj) {
		super(obj);
	}
}
