/*
 * A caption panel whose text, expanded flag and hover flag live in an ODrawerCaptionModel and are
 * painted by a UI delegate found through the "ODrawerCaptionUI" class id. The panel registers
 * itself as its own mouse and motion listener. Only entering and leaving do anything: they set the
 * hover flag and repaint. Item listeners are kept in a list that ignores duplicates, and
 * getSelectedObjects reports the caption text only while the caption is expanded.
 */
package com.dordenia.framework.desktop.msgcenter;

import com.dordenia.framework.desktop.msgcenter.model.ODrawerCaptionModel;
import com.dordenia.framework.desktop.msgcenter.ui.ODrawerCaptionUI;

import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;

import javax.swing.JPanel;

public class ODrawerCaption extends JPanel implements ItemSelectable, MouseMotionListener, MouseListener {

    /**
     * Registered ItemListeners, each held at most once, in the order they were added.
     */
    private ArrayList<ItemListener> listeners = new ArrayList<ItemListener>();

    private static final String uiClassID = "ODrawerCaptionUI";

    private static final long serialVersionUID = -6497888280857098839L;

    private ODrawerCaptionModel model;

    /**
     * A null layout and a non-opaque panel leave all painting to the UI delegate and let the
     * parent show through.
     */
    public ODrawerCaption(String text, boolean expanded) {
        setLayout(null);
        setOpaque(false);

        model = new ODrawerCaptionModel();
        addMouseListener(this);
        addMouseMotionListener(this);
        setFocusable(true);
        model.setText(text);

        model.setExpanded(expanded);

    }

    /**
     * Swaps the model without repainting, so the new state appears only on the next repaint.
     */
    public void setModel(ODrawerCaptionModel model) {
        this.model = model;
    }

    public ODrawerCaptionModel getModel() {
        return model;
    }

    public void setUI(ODrawerCaptionUI ui) {
        super.setUI(ui);
    }

    @Override
    public ODrawerCaptionUI getUI() {
        // The cast holds while the installed delegate is an ODrawerCaptionUI.
        return (ODrawerCaptionUI) ui;
    }

    @Override
    public String getUIClassID() {
        return uiClassID;
    }

    /**
     * contains uses equals, so adding an equal listener a second time has no effect.
     */
    public void addItemListener(ItemListener l) {
        if (!listeners.contains(l))
            listeners.add(l);
    }

    public void removeItemListener(ItemListener l) {
        if (listeners.contains(l))
            listeners.remove(l);
    }

    /**
     * Calls each listener in the order it was added, all with the same event object.
     */
    protected void fireItemStateChanged(ItemEvent e) {
        for (ItemListener l : listeners) {
            l.itemStateChanged(e);
        }
    }

    /**
     * Returns null while collapsed, meaning nothing is selected; otherwise it returns a
     * one-element array holding the caption text.
     */
    public Object[] getSelectedObjects() {

        if (!model.isExpanded())
            return null;

        return new Object[]{model.getText()};
    }


    /**
     * Called from mouseEntered and mouseExited; the repaint lets the delegate draw the hover
     * state.
     */
    void setHovered(boolean b) {
        model.setHovered(b);
        repaint();
    }

    /**
     * Repaints so the delegate draws the new expanded state right away.
     */
    public void setExpanded(boolean expanded) {
        model.setExpanded(expanded);
        repaint();
    }

    public boolean isExpanded() {
        return model.isExpanded();
    }

    public void mouseDragged(MouseEvent e) {
    }

    public void mouseMoved(MouseEvent e) {
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
        setHovered(true);
    }

    public void mouseExited(MouseEvent e) {
        setHovered(false);
    }
}
