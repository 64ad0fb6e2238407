package com.dordenia.app.timeflow.client.comp.tileview;

import javax.swing.event.ChangeEvent;

/**
 * A change of the tile view passed on to its ChangeListeners: "current_change" (the current
 * date moved) or "model_change".
 */
public class TileViewChangeEvent extends ChangeEvent {

	private String type;

	public TileViewChangeEvent(Object source, String type) {
		super(source);
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
