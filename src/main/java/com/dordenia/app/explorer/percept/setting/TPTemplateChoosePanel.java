/*
 * A framework panel that accepts button actions and mass-list events, but its constructor and both
 * handlers have empty bodies, so nothing is built or reacted to.
 */
package com.dordenia.app.explorer.percept.setting;

import com.dordenia.framework.widget.basic.BasePanel;
import com.dordenia.framework.widget.basic.event.MassListEvent;
import com.dordenia.framework.widget.basic.event.MassListListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 选择模板页面
 */
public class TPTemplateChoosePanel extends BasePanel implements ActionListener, MassListListener {

	public TPTemplateChoosePanel(){}

	public void actionPerformed(ActionEvent e) {}

	public void onMassListEvent(MassListEvent mle) {}
}
