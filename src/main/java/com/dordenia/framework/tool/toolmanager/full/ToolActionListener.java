/*
 * Callback receiving ToolActionEvent notifications from panes that keep a list of these listeners.
 */
package com.dordenia.framework.tool.toolmanager.full;

import java.util.EventListener;

public interface ToolActionListener extends EventListener {
	
	public void toolActionPerformed(ToolActionEvent e);
}
