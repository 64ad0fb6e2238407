/*
 * Adds a transparent panel to the desktop drag pane. The panel is shown when the mouse is pressed
 * and hidden when it is released, so it can cover the window for the length of a drag.
 */
package com.dordenia.framework.desktop.widget.view;

import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * 系统拖动蒙板：位于所有图层之上的顶部拖拽条（含登录、锁屏等整屏页面时），
 * 拖动期间以隐藏蒙板盖住整个窗口，使下层组件不响应鼠标
 */
public class OSysDragPane extends ODesktopDragPane {

    private JPanel hidePanel;//拖动时的蒙板

    public OSysDragPane(JFrame dialog) {
        super(dialog);
        hidePanel = new JPanel();
        hidePanel.setOpaque(false);
        // The bounds come from the frame's size at construction, so a later resize leaves the
        // panel at its old size.
        hidePanel.setBounds(0, 0, dialog.getWidth(), dialog.getHeight());
        hidePanel.setVisible(false);
    }

    public JPanel getHidePanel() {
        return hidePanel;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        super.mousePressed(e);
        hidePanel.setVisible(true);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        super.mouseReleased(e);
        hidePanel.setVisible(false);
    }
}
