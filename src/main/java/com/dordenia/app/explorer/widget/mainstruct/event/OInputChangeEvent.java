package com.dordenia.app.explorer.widget.mainstruct.event;

import javax.swing.event.DocumentEvent;

/**
 * Carries the raw Swing DocumentEvent along with the source, so OInputChangeListener can inspect
 * the exact document change; both fields stay replaceable.
 */
public class OInputChangeEvent {

	/** 事件源 */
	private Object source;

	/** doc */
	private DocumentEvent doc;

	/**
	 * The <code>OInputChangeEvent</code> constructor.
	 * @param source 源
	 */
	public OInputChangeEvent(Object source, DocumentEvent doc) {
		this.source = source;
		this.doc = doc;
	}

	/**
	 * Getter for doc.
	 * @return the doc
	 */
	public DocumentEvent getDoc() {
		return doc;
	}

	/**
	 * Setter for doc.
	 * @param doc the doc to set
	 */
	public void setDoc(DocumentEvent doc) {
		this.doc = doc;
	}

	/**
	 * Getter for source.
	 * @return the source
	 */
	public Object getSource() {
		return source;
	}

	/**
	 * Setter for source.
	 * @param source the source to set
	 */
	public void setSource(Object source) {
		this.source = source;
	}

}
