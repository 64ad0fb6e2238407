/*
 * An action listener whose callback is empty, so any source it is attached to gets no response.
 */
package com.dordenia.app.explorer.percept.setting.controller;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class PipsOperationPageController implements ActionListener {

	public void actionPerformed(ActionEvent e) {
	}

}
