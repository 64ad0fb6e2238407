/*
 * EventListener callback that receives an OPipsTreePaneEvent.
 */
package com.dordenia.app.explorer.widget.iseditor.event;

import java.util.EventListener;

public interface OPipsTreePaneListener extends EventListener {
	public void treeChange(OPipsTreePaneEvent e);
}
