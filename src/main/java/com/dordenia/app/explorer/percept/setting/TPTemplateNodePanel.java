/*
 * A framework panel listening for actions; its only handler is empty, so actions have no effect.
 */
package com.dordenia.app.explorer.percept.setting;

import com.dordenia.framework.widget.basic.BasePanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class TPTemplateNodePanel extends BasePanel implements ActionListener {

	public void actionPerformed(ActionEvent e) {}
}
