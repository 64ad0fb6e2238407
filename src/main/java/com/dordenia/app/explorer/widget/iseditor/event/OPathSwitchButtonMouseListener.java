/*
 * EventListener callback that receives an OPathSwitchButtonMouseEvent on a click.
 */
package com.dordenia.app.explorer.widget.iseditor.event;

import java.util.EventListener;

public interface OPathSwitchButtonMouseListener extends EventListener
{
	public abstract void mouseClick(OPathSwitchButtonMouseEvent e);
}
