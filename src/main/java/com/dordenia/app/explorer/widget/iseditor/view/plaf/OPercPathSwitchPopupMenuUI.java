/*
 * Supplies the look-and-feel delegate for the path-switch popup menu; createUI builds one delegate
 * per component, and the constructor keeps that component cast to OPercPathSwitchPopupMenu.
 */
package com.dordenia.app.explorer.widget.iseditor.view.plaf;

import com.dordenia.app.explorer.widget.iseditor.view.comp.OPercPathSwitchPopupMenu;
import com.dordenia.app.explorer.widget.iseditor.view.model.OPathPopupMenuModel;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPopupMenuUI;

public class OPercPathSwitchPopupMenuUI extends BasicPopupMenuUI {
    private OPercPathSwitchPopupMenu comp;
    private OPathPopupMenuModel model;
    public static ComponentUI createUI(JComponent c) {
        return new OPercPathSwitchPopupMenuUI(c);
    }

    public OPercPathSwitchPopupMenuUI(JComponent c) {
        this.comp = (OPercPathSwitchPopupMenu)c;
    }

    /**
     * The empty body replaces the inherited painting, so this delegate draws nothing of its own.
     */
    public void paint(Graphics g, JComponent c) {
    }

}
