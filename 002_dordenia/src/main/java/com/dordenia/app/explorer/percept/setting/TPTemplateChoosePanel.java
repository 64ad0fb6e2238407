/*
 * Template-model chooser panel. It implements ActionListener and MassListListener, but both
 * handlers have empty bodies, so action events and mass-list events currently have no effect.
 */
package com.dordenia.app.explorer.percept.setting;

import com.dordenia.framework.widget.basic.BasePanel;
import com.dordenia.framework.widget.basic.event.MassListEvent;
import com.dordenia.framework.widget.basic.event.MassListListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 模版模型选择面板
 */
public class TPTemplateChoosePanel extends BasePanel implements ActionListener, MassListListener {

    public void actionPerformed(ActionEvent e) {
    }

    public void onMassListEvent(MassListEvent mle) {
    }
}
