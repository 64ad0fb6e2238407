/*
 * Utility with a single open method that takes no arguments.
 */
package com.dordenia.app.explorer.widget.basic.contact;

public class ContactsActionUtil {
	public void open() {
		 
	}

}
