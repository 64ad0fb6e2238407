/*
 * Contract for a secondary text editor that can be shown over a given rectangle, hidden, or given
 * focus.
 */
package com.dordenia.framework.widget.basic.element;

import java.awt.Rectangle;

public interface BlockEleAdditionEditor {
	
	String getEditText();
	void setEditText(String text);
	void showEditor(Rectangle editarea);
	void hideEditor();
	void switchEditor(Boolean needfocus);
}
