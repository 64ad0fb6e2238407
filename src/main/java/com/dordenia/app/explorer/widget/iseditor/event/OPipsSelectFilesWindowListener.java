/*
 * Callback that receives an OPipsSelectFilesWindowEvent when an action completes.
 */
package com.dordenia.app.explorer.widget.iseditor.event;

public interface OPipsSelectFilesWindowListener {
	void actionCompleted(OPipsSelectFilesWindowEvent event);
}
