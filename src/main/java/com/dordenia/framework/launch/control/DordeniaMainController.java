/*
 * Implements an action listener whose handler takes no action on any event.
 */
package com.dordenia.framework.launch.control;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class DordeniaMainController implements ActionListener {

	@Override
	public void actionPerformed(final ActionEvent e) {
	}

}
