/*
 * EventObject carrying only its source; EventObject throws IllegalArgumentException on a null
 * source.
 */
package com.dordenia.app.explorer.widget.iseditor.event;

import java.util.EventObject;

public class OPathSwitchButtonMouseEvent extends EventObject
{
	public OPathSwitchButtonMouseEvent(Object sourse)
	{
		super(sourse);
	}
}
