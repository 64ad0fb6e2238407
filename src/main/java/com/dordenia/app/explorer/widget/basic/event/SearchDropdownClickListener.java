/*
 * Single-method callback that takes a SearchDropdownClickEvent for a clicked block.
 */
package com.dordenia.app.explorer.widget.basic.event;

public interface SearchDropdownClickListener {

	public void searchDropdownClick(SearchDropdownClickEvent event);
}
