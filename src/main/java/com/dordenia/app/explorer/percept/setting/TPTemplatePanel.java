/*
 * A framework panel registered for action and change events, with both callbacks empty, so neither
 * kind of event changes anything here.
 */
package com.dordenia.app.explorer.percept.setting;

import com.dordenia.framework.widget.basic.BasePanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TPTemplatePanel extends BasePanel implements ActionListener,ChangeListener {

	public void actionPerformed(ActionEvent e) {}

	public void stateChanged(ChangeEvent e) {}

}
