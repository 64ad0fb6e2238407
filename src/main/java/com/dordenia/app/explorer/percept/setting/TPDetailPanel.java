/*
 * A framework panel registered as both action and item listener; its constructor and both
 * callbacks are empty, so events change nothing.
 */
package com.dordenia.app.explorer.percept.setting;

import com.dordenia.framework.widget.basic.BasePanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public class TPDetailPanel extends BasePanel implements ActionListener, ItemListener {

	public TPDetailPanel() {}

	public void actionPerformed(ActionEvent e) {}

	public void itemStateChanged(ItemEvent e) {}
}
