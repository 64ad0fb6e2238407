/*
 * Turns mouse events into press, hover and icon state on an OTaskbarButtonModel and repaints the
 * OTaskbarButton on change events. No constructor sets the model or the button, so setModel and
 * setDordeniaTaskbarButton must be called before any event arrives. When all three icon group
 * entries exist, indices 0, 1 and 2 are used as normal, hover and pressed icons; otherwise the
 * model's press and hover flags are set instead.
 */
package com.dordenia.framework.desktop.taskbar.widget.controller;

import com.dordenia.framework.base.controller.DordeniaBasePanelController;
import com.dordenia.framework.desktop.taskbar.widget.model.OTaskbarButtonModel;
import com.dordenia.framework.desktop.taskbar.widget.view.OTaskbarButton;

import java.awt.Cursor;
import java.awt.event.MouseEvent;

import javax.swing.event.ChangeEvent;

public class OTaskbarButtonController extends DordeniaBasePanelController {

    private OTaskbarButtonModel model;
    private OTaskbarButton dordeniaTaskbarButton;


    /**
     * Meta-down presses, the right button on common mice, are ignored; an active blink ends before
     * the pressed look is applied.
     */
    @Override
    public void mousePressed(MouseEvent e) {
        if (e.isMetaDown())
            return;
        if(model.getBlinkThread() != null){
            stopBlink();
        }

        if(model.getIconGroup()[0] != null && model.getIconGroup()[1] != null && model.getIconGroup()[2] != null){
            model.setIcon(model.getIconGroup()[2]);

        }else{
            model.setPress(true);
            model.setHover(false);
        }
    }

    /**
     * Marks the blink as ended, stops its thread, and shows blink image 2 when one exists so the
     * icon does not freeze on a mid-blink frame.
     */
    private void stopBlink() {
        model.setBlink(model.getBLINK_END());
        model.getBlinkThread().stop();

        if(model.getBlinkImages()[2] != null){
            model.setIcon(model.getBlinkImages()[2]);
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (e.isMetaDown())
            return;

        // Releasing returns to the hover look, since the pointer is still over the button.
        if(model.getIconGroup()[0] != null && model.getIconGroup()[1] != null && model.getIconGroup()[2] != null){
            model.setIcon(model.getIconGroup()[1]);
        }else{
            model.setPress(false);
            model.setHover(true);
        }
    }

    public void mouseEntered(MouseEvent e) {

        if(model.getIconGroup()[0] != null && model.getIconGroup()[1] != null && model.getIconGroup()[2] != null){
            model.setIcon(model.getIconGroup()[1]);
        }else{
            model.setPress(false);
            model.setHover(true);
        }

        dordeniaTaskbarButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    /**
     * Restores icon 0 or clears the flags, then clears both flags and resets the cursor.
     */
    public void mouseExited(MouseEvent e) {

        if(model.getIconGroup()[0] != null && model.getIconGroup()[1] != null && model.getIconGroup()[2] != null){
            model.setIcon( model.getIconGroup()[0] );
        }else{
            model.setPress(false);
            model.setHover(false);
        }

        model.setPress(false);
        model.setHover(false);
        dordeniaTaskbarButton.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    public void mouseMoved(MouseEvent e) {
        dordeniaTaskbarButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    public void setModel(OTaskbarButtonModel model) {
        this.model = model;
    }

    public void setDordeniaTaskbarButton(OTaskbarButton dordeniaTaskbarButton) {
        this.dordeniaTaskbarButton = dordeniaTaskbarButton;
    }

    /**
     * Any model change only triggers a repaint; painting reads the state from the model.
     */
    public void stateChanged(ChangeEvent e) {
        dordeniaTaskbarButton.repaint();
    }

}
