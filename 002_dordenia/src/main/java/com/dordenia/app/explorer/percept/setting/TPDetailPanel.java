/*
 * Detail panel of the time-arrangement editor. It registers as an action and item listener, but
 * both handler bodies are empty, so events change nothing.
 */
package com.dordenia.app.explorer.percept.setting;

import com.dordenia.framework.widget.basic.BasePanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * 时间编排编辑器明细面板
 */
public class TPDetailPanel extends BasePanel implements ActionListener, ItemListener {
    public void itemStateChanged(ItemEvent e) {
    }

    public void actionPerformed(ActionEvent e) {
    }
}
