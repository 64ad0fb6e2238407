/*
 * A change event that carries the given list of nodes along with its source; the list is stored as
 * passed.
 */
package com.dordenia.app.timeflow.client.comp.search;

import com.dordenia.app.timeflow.client.comp.timeareacontentpanel.TimeFlowISNode;

import java.util.List;

import javax.swing.event.ChangeEvent;

public class TimeAreaSearchPanelChangeEvent extends ChangeEvent{

	private List<TimeFlowISNode> nodes;
	
	public TimeAreaSearchPanelChangeEvent(Object source,List<TimeFlowISNode> nodes) {
		super(source);
		this.nodes = nodes;
	}

}
