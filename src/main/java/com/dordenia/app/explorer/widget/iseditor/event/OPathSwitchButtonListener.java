/*
 * EventListener callback that receives an OPathSwitchButtonEvent.
 */
package com.dordenia.app.explorer.widget.iseditor.event;

import java.util.EventListener;

public interface OPathSwitchButtonListener extends EventListener
{
	public abstract void pathSwitch(OPathSwitchButtonEvent e);
}
