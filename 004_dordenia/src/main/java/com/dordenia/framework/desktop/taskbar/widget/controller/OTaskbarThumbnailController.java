/*
 * Tracks hover and press on the close icon drawn for each window entity in an
 * OTaskbarThumbnailPane, setting the pane's icon flags and repainting. Hit testing finds the
 * entity under the pointer, takes its area from the pane model's entity map, and checks the
 * close-icon rectangle the pane derives from that area.
 */
package com.dordenia.framework.desktop.taskbar.widget.controller;

import com.dordenia.framework.base.controller.DordeniaBasePanelController;
import com.dordenia.framework.desktop.taskbar.model.OTaskbarModel;
import com.dordenia.framework.desktop.taskbar.widget.view.OTaskbarThumbnailPane;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

public class OTaskbarThumbnailController extends DordeniaBasePanelController {

    private OTaskbarThumbnailPane framePane;

    public OTaskbarThumbnailController(OTaskbarThumbnailPane framePane){
        this.framePane = framePane;
    }

    /**
     * Returns false when no entity lies under the pointer; otherwise the entity must have an area
     * in the model's map for the close-icon rectangle to be computed.
     */
    public boolean isInIcon(MouseEvent e) {//当前点击在关闭按钮

        OTaskbarModel entity = framePane.selectFrameEntity(e);//获取当前鼠标指向的窗口执行程序
        if (entity == null) {
            return false;
        }
        Rectangle rect = (Rectangle) framePane.getModel().getEntityAreas().get(entity);
        Point p = e.getPoint();
        Rectangle cr = framePane.getCloseIconRectangle(rect);
        if (cr.contains(p)) {
            return true;
        }
        return false;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Presses outside the close icon change no flags and cause no repaint.
        if (isInIcon(e)) {
            framePane.setIconPress(true);
            framePane.setIconOver(false);
            framePane.repaint();
        }
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        // Each move sets both flags so pressed never survives once the pointer moves.
        if (isInIcon(e)) {
            framePane.setIconOver(true);
            framePane.setIconPress(false);
        } else {
            framePane.setIconOver(false);
            framePane.setIconPress(false);
        }
        // The returned entity is not used here; the call runs on each move before the repaint.
        framePane.selectFrameEntity(e);
        framePane.repaint();

    }

    @Override
    public void mouseEntered(MouseEvent e) {
        framePane.selectFrameEntity(e);
        framePane.repaint();
    }

    @Override
    public void mouseExited(MouseEvent e) {
        framePane.unrAll(1);
        framePane.repaint();
    }
}
