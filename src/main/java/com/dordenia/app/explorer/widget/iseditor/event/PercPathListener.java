/*
 * EventListener callback that receives an OPathSelectorEvent when a selection completes.
 */
package com.dordenia.app.explorer.widget.iseditor.event;

import java.util.EventListener;

public interface PercPathListener extends EventListener {
	public void PercPathSelectCompleted(OPathSelectorEvent event);
}
