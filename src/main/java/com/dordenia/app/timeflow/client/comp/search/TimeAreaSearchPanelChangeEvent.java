/*
 * A Swing change event that, besides the source kept by ChangeEvent, holds a list of TimeFlowIS
 * nodes given at construction.
 */
package com.dordenia.app.timeflow.client.comp.search;

import com.dordenia.app.timeflow.common.TimeFlowIS;

import java.util.List;

import javax.swing.event.ChangeEvent;

public class TimeAreaSearchPanelChangeEvent extends ChangeEvent {
    
	private List<TimeFlowIS> nodes;
    
	public TimeAreaSearchPanelChangeEvent(Object source,List<TimeFlowIS> nodes) {
        super(source);
        this.nodes = nodes;
    }

}
