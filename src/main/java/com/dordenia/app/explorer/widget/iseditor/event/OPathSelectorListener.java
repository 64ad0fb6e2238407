/*
 * Callback that receives an OPathSelectorEvent when a path is selected.
 */
package com.dordenia.app.explorer.widget.iseditor.event;

public interface OPathSelectorListener {
	public void pathSelected(OPathSelectorEvent event);
}
