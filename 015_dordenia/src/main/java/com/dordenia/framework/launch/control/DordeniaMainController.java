/*
 * Implements an action listener whose handler is empty, so every event passed to it is ignored.
 */
package com.dordenia.framework.launch.control;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Main窗口管理器
 *
 */
public class DordeniaMainController implements ActionListener {

    @Override
    public void actionPerformed(ActionEvent e) {

    }
}
