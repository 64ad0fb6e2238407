/*
 * Callback that receives the annotation type and text of a clicked item.
 */
package com.dordenia.app.explorer.widget.basic.event;

public interface AnnoTypeSelectionListener {
	public void annotypeItemClicked(AnnoTypeSelectionEvent event);
}
