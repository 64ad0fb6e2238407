/*
 * A Swing ChangeEvent that carries one boolean flag with its source; the flag is set by the
 * constructor and can be read or replaced later.
 */
package com.dordenia.framework.base.event;

import javax.swing.event.ChangeEvent;

public class DordeniaBaseChangeEvent extends ChangeEvent {
	
	
	private boolean visiable;
	
	public DordeniaBaseChangeEvent(Object source,boolean status) {
		super(source);
		this.visiable = status;
	}

	public boolean getStatus() {
		return visiable;
	}

	public void setStatus(boolean visiable) {
		this.visiable = visiable;
	}

}
