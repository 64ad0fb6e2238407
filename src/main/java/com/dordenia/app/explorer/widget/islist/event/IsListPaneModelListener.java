/*
 * Callback the list pane model calls synchronously for each change.
 */
package com.dordenia.app.explorer.widget.islist.event;

public interface IsListPaneModelListener
{
	public abstract void isListPaneChanged( IsListPaneModelEvent event );
}
