/*
 * Handles mouse input on the thumbnail pane. It checks whether the pointer is over the close icon
 * of the entry beneath it, sets the pane's press and hover flags to match, and repaints.
 */
package com.dordenia.framework.desktop.taskbar.widget.controller;

import com.dordenia.framework.base.controller.DordeniaBasePanelController;
import com.dordenia.framework.desktop.taskbar.model.OTaskbarModel;
import com.dordenia.framework.desktop.taskbar.widget.view.OTaskbarThumbnailPane;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * 布局工具栏－窗口截屏按钮事件控制层
 */
public class OTaskbarThumbnailController extends DordeniaBasePanelController {

    private OTaskbarThumbnailPane framePane;

    public OTaskbarThumbnailController(OTaskbarThumbnailPane framePane) {
        this.framePane = framePane;
    }

    /**
     * Finds the entry under the pointer, looks up its area in the model, derives the close-icon
     * rectangle from it and tests the point. It returns false when no entry is under the pointer.
     */
    public boolean isInIcon(MouseEvent e) {
        OTaskbarModel entity = framePane.selectFrameEntity(e);
        if (entity == null) return false;
        Rectangle rect = (Rectangle) framePane.getModel().getEntityAreas().get(entity);
        Point p = e.getPoint();
        Rectangle cr = this.framePane.getCloseIconRectangle(rect);
        if (cr.contains(p)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
        if (isInIcon(e)) {
            framePane.setIconPress(true);
            framePane.setIconOver(false);
            framePane.repaint();
        }
    }

    /**
     * Both flags are cleared off the icon, and the entry under the pointer is selected again
     * before the repaint.
     */
    public void mouseMoved(MouseEvent e) {
        if (isInIcon(e)) {
            framePane.setIconOver(true);
            framePane.setIconPress(false);
        } else {
            framePane.setIconOver(false);
            framePane.setIconPress(false);
        }
        framePane.selectFrameEntity(e);
        framePane.repaint();
    }

    public void mouseEntered(MouseEvent e) {
        framePane.selectFrameEntity(e);
        framePane.repaint();
    }

    public void mouseExited(MouseEvent e) {
        framePane.unrAll(1);
        framePane.repaint();
    }
}
