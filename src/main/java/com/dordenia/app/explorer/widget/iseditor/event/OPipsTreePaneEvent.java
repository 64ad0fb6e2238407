/*
 * EventObject carrying a PerPath to OPipsTreePaneListener.treeChange. The PerPath can be replaced
 * after construction, and the source must be non-null.
 */
package com.dordenia.app.explorer.widget.iseditor.event;

import com.dordenia.app.explorer.widget.iseditor.model.PerPath;

import java.util.EventObject;

public class OPipsTreePaneEvent extends EventObject{
	private PerPath perPath;
	
	public OPipsTreePaneEvent(Object source, PerPath perPath) {
		super(source);
		
		this.perPath = perPath;
	}

	public PerPath getPerPath() {
		return perPath;
	}

	public void setPerPath(PerPath perPath) {
		this.perPath = perPath;
	}
}
