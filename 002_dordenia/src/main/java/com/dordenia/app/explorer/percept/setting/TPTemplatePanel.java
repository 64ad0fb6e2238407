/*
 * Template-model main panel. It listens for action and change events through two methods, both
 * with empty bodies, so neither kind of event has any effect.
 */
package com.dordenia.app.explorer.percept.setting;

import com.dordenia.framework.widget.basic.BasePanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 模版模型主面板
 */
public class TPTemplatePanel extends BasePanel implements ActionListener, ChangeListener {
    @Override
    public void actionPerformed(ActionEvent e) {
    }

    public void stateChanged(ChangeEvent e) {
    }
}
