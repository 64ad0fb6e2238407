/*
 * Callback that receives a HorizontalFolderEvent.
 */
package com.dordenia.app.explorer.widget.iseditor.event;

public interface HorizontalFolderListener {
	public void hironzontalFolded(HorizontalFolderEvent hfe);
}
