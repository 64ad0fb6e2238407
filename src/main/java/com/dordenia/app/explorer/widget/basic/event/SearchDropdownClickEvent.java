/*
 * Wraps the inner block that a search-dropdown click acted on. The block passed to the constructor
 * is stored as operObj and can be replaced later.
 */
package com.dordenia.app.explorer.widget.basic.event;

import com.dordenia.app.explorer.widget.basic.model.OInnerBlock;

public class SearchDropdownClickEvent {

	private OInnerBlock operObj;
	
	public SearchDropdownClickEvent(OInnerBlock clickObj) {
		this.operObj = clickObj;
	}

	public OInnerBlock getOperObj() {
		return operObj;
	}

	public void setOperObj(OInnerBlock operObj) {
		this.operObj = operObj;
	}

}
