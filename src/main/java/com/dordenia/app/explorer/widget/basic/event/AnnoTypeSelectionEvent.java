/*
 * Holds an annotation type and its text, set at construction and exposed only through getters.
 */
package com.dordenia.app.explorer.widget.basic.event;

public class AnnoTypeSelectionEvent {

	private String annoType;
	private String text;
	
	public AnnoTypeSelectionEvent(String annoType, String text) {
		this.annoType = annoType;
		this.text = text;
	}

	public String getAnnoType() {
		return annoType;
	}

	public String getText() {
		return text;
	}
	
}
