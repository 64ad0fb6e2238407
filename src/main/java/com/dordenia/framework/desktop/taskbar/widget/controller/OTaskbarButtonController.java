/*
 * Turns mouse events on a taskbar button into model changes the view repaints on. With all three
 * icons in the group, it swaps icons: index 2 on press, 1 on enter and release, 0 on exit.
 * Otherwise it toggles the model's press and hover flags. setModel and setDordeniaTaskbarButton
 * must be called before any event, since both fields are used without null checks.
 */
package com.dordenia.framework.desktop.taskbar.widget.controller;

import com.dordenia.framework.base.controller.DordeniaBasePanelController;
import com.dordenia.framework.desktop.taskbar.widget.model.OTaskbarButtonModel;
import com.dordenia.framework.desktop.taskbar.widget.view.OTaskbarButton;

import java.awt.Cursor;
import java.awt.event.MouseEvent;

import javax.swing.event.ChangeEvent;

/**
 * 布局工具栏－按钮事件控制层
 */
public class OTaskbarButtonController extends DordeniaBasePanelController {

    private OTaskbarButtonModel model;

    private OTaskbarButton dordeniaTaskbarButton;

    @Override
    public void mousePressed(MouseEvent e) {
        // Meta-down presses, which Swing reports for the right mouse button, are ignored.
        if (e.isMetaDown()) {
            return;
        }
        // A press ends any running blink before the pressed state is shown.
        if (null != model.getBlinkThread()) {
            stopBlink();
        }
        if (null != model.getIconGroup()[0] && null != model.getIconGroup()[1] && null != model.getIconGroup()[2]) {
            model.setIcon(model.getIconGroup()[2]);
        } else {
            model.setPress(true);
            model.setHover(false);
        }
    }

    /**
     * 停止Buttun闪动显示
     */
    private void stopBlink() {
        // The blink is marked as ended before its thread is interrupted. The third blink image, if
        // present, becomes the resting icon.
        model.setBlink(model.getBLINK_END());
        model.getBlinkThread().interrupt();
        if (null != model.getBlinkImages()[2]) {
            model.setIcon(model.getBlinkImages()[2]);
        }
    }


    public void mouseReleased(MouseEvent e) {
        if (e.isMetaDown()) {
            return;
        }
        if (null != model.getIconGroup()[0] && null != model.getIconGroup()[1] && null != model.getIconGroup()[2]) {
            model.setIcon(model.getIconGroup()[1]);
        } else {
            model.setPress(false);
            model.setHover(true);
        }
    }

    /**
     * 覆写mouseEntered事件
     */
    public void mouseEntered(MouseEvent e) {
        if (null != model.getIconGroup()[0] && null != model.getIconGroup()[1] && null != model.getIconGroup()[2]) {
            model.setIcon(model.getIconGroup()[1]);
        } else {
            model.setPress(false);
            model.setHover(true);
        }
        dordeniaTaskbarButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    /**
     * 覆写MouseExited事件
     */
    public void mouseExited(MouseEvent e) {
        if (null != model.getIconGroup()[0] && null != model.getIconGroup()[1] && null != model.getIconGroup()[2]) {
            model.setIcon(model.getIconGroup()[0]);
        } else {
            model.setPress(false);
            model.setHover(false);
        }
        // On exit both flags end up false, whichever branch ran.
        model.setPress(false);
        model.setHover(false);
        dordeniaTaskbarButton.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    public void mouseMoved(MouseEvent e) {
        // The hand cursor is set again on every move as well as on enter.
        dordeniaTaskbarButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    // ~getter setter

    public void setModel(OTaskbarButtonModel model) {
        this.model = model;
    }

    public void setDordeniaTaskbarButton(OTaskbarButton dordeniaTaskbarButton) {
        this.dordeniaTaskbarButton = dordeniaTaskbarButton;
    }


    /**
     * Model changes reach the view only through this repaint.
     */
    public void stateChanged(ChangeEvent e) {
        dordeniaTaskbarButton.repaint();
    }

}
