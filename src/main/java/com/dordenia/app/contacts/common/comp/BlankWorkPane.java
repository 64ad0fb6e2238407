/*
 * Hides the inherited search field and fills the lower grid row with a BaseContentPane.
 */
package com.dordenia.app.contacts.common.comp;

public class BlankWorkPane extends BaseWorkPane {
	
	
	public BlankWorkPane() {
		super();
		searchField.setVisible(false);
		add(new BaseContentPane(), "cell 0 1,grow");
	}

}
