/*
 * Lets the user drag a top-level window by the north pane of the OBaseFrame it contains. The
 * handler registers itself on that pane. A press records the grab point, shifted by the frame's
 * insets, and a drag places the window so that this point follows the pointer on screen. Both
 * events are ignored while the frame is maximized. setFrame moves the registration from the old
 * frame's north pane to the new one.
 */
package com.dordenia.framework.internalframe;

import com.dordenia.framework.internalframe.plaf.OBaseFrameUI;

import java.awt.Insets;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;

public class WindowFrameMoveHandler implements MouseListener, MouseMotionListener {
    private OBaseFrame frame;
    private int oldX;
    private int oldY;
    private int newX;
    private int newY;
    private Window dialog;
    /**
     * Cached from the frame when it is attached, so it reflects that frame's border at that
     * moment.
     */
    private Insets insets;

    public WindowFrameMoveHandler(Window dialog, OBaseFrame frame) {
        this.dialog = dialog;
        this.frame = frame;
        JComponent northPane = ((OBaseFrameUI) frame.getUI()).getNorthPane();
        northPane.addMouseListener(this);
        northPane.addMouseMotionListener(this);
        this.insets = frame.getInsets();
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // A maximized frame must not move, so no grab point is recorded.
        if (this.frame.isMaximum()) {
            return;
        }
        // Example: a press at (30,10) with insets left 5 and top 5 stores (35,15); a later drag to
        // screen point (600,400) puts the window at (565,385).
        this.oldX = e.getX() + insets.left;
        this.oldY = e.getY() + insets.top;
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        if (this.frame.isMaximum()) {
            return;
        }
        this.newX = e.getXOnScreen() - oldX;
        this.newY = e.getYOnScreen() - oldY;
        this.dialog.setLocation(newX, newY);
        // Revalidates the window after the move so its layout is brought up to date.
        this.dialog.validate();
    }

    @Override
    public void mouseMoved(MouseEvent e) {
    }

    public Window getDialog() {
        return dialog;
    }

    /**
     * Changes only the window being moved; the mouse listeners stay on the current frame's north
     * pane.
     */
    public void setDialog(Window dialog) {
        this.dialog = dialog;
    }

    public OBaseFrame getFrame() {
        return frame;
    }

    public void setFrame(OBaseFrame frame) {
        // Unregisters from the old north pane first, so the previous frame no longer moves the
        // window, then registers on the new pane and refreshes the insets.
        JComponent oldNorthPane = ((OBaseFrameUI) this.frame.getUI()).getNorthPane();
        oldNorthPane.removeMouseListener(this);
        oldNorthPane.removeMouseMotionListener(this);
        this.frame = frame;

        JComponent northPane = ((OBaseFrameUI) frame.getUI()).getNorthPane();
        northPane.addMouseListener(this);
        northPane.addMouseMotionListener(this);
        this.insets = frame.getInsets();
    }

}
