package com.dordenia.framework.widget.basic.event;

import javax.swing.event.DocumentEvent;
import javax.swing.text.Document;
import javax.swing.text.Element;

/**
 * 对象输入框的文本变化事件：chgInput为变化后的输入文字，xtype为变化类型
 */
public class ObjDocumentEvent implements DocumentEvent {

	private String chgInput;
	private int xtype;

	public ObjDocumentEvent(String chgInput, int xtype) {
		this.chgInput = chgInput;
		this.xtype = xtype;
	}

	public String getChgInput() {
		return chgInput;
	}

	public int getXtype() {
		return xtype;
	}

	public int getOffset() {
		return 0;
	}

	public int getLength() {
		return chgInput == null ? 0 : chgInput.length();
	}

	public Document getDocument() {
		return null;
	}

	public EventType getType() {
		return EventType.INSERT;
	}

	public ElementChange getChange(Element elem) {
		return null;
	}
}
