/*
 * Panel shown inside the switch button's popup. It holds two models: its own UI model for display
 * state, and the button's data model, which the button sets and keeps shared with itself.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.app.explorer.widget.iseditor.view.model.OPercPathSwitchButtonModel;
import com.dordenia.app.explorer.widget.iseditor.view.model.OPercPathSwitchPaneModel;
import com.dordenia.app.explorer.widget.iseditor.view.plaf.OPercPathSwitchPaneUI;

import javax.swing.JPanel;

/**
 * modelTree 路径切换按钮使用的弹出面板.
 *
 */
public class OPercPathSwitchPane extends JPanel {
    private static final String uiClassID = "OPercPathSwitchPaneUI";
    private OPercPathSwitchPaneModel uiModel;

    private OPercPathSwitchButtonModel datamodel;

    public OPercPathSwitchPane() {
        init();
    }

    private void init() {
        setOpaque(false);
        uiModel = new OPercPathSwitchPaneModel();
    }

    @Override
    public boolean isFocusTraversable() {
        // Reports the pane as focus-traversable, so the focus system may give it focus.
        return true;
    }

    public OPercPathSwitchButtonModel getDataModel() {
        return datamodel;
    }

    public void setModel(OPercPathSwitchButtonModel model) {
        this.datamodel = model;
    }

    public OPercPathSwitchPaneModel getUIModel() {
        return uiModel;
    }

    public void setUIModel(OPercPathSwitchPaneModel uiModel) {
        this.uiModel = uiModel;
    }

    @Override
    public OPercPathSwitchPaneUI getUI() {
        // The cast fails with ClassCastException if another delegate type is installed. This class
        // has no typed setUI overload.
        return (OPercPathSwitchPaneUI) ui;
    }

    @Override
    public String getUIClassID() {
        return uiClassID;
    }
}
