/*
 * Template-model node panel. It is an ActionListener whose actionPerformed body is empty, so it
 * does nothing.
 */
package com.dordenia.app.explorer.percept.setting;

import com.dordenia.framework.widget.basic.BasePanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 模版模型主面板
 */
public class TPTemplateNodePanel extends BasePanel implements ActionListener {

    @Override
    public void actionPerformed(ActionEvent e) {
    }
}
