/*
 * Receives Swing action events for the Pips Operation page and ignores every one of them.
 */
package com.dordenia.app.explorer.percept.setting.controller;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Pips Operation控制类
 * 
 */
public class PipsOperationPageController implements ActionListener {

	@Override
	public void actionPerformed(ActionEvent e) {
		// 当前不处理任何动作
	}
}
