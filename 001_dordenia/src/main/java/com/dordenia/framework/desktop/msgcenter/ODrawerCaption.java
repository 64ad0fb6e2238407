package com.dordenia.framework.desktop.msgcenter;

import com.dordenia.framework.desktop.msgcenter.model.ODrawerCaptionModel;
import com.dordenia.framework.desktop.msgcenter.ui.ODrawerCaptionUI;

import java.awt.Cursor;
import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * This component is displayed above a collection and shows an expandable/collapsable icon as well as a brief
 * description of what it represents.
 */

public class ODrawerCaption
        extends JPanel
        implements ItemSelectable, MouseMotionListener, MouseListener {

    /**
     * addItemListener rejects duplicates, so each listener is told once, in registration order.
     */
    private ArrayList<ItemListener> listeners = new ArrayList<ItemListener>();
    private static final String     uiClassID = "ODrawerCaptionUI";

    /**
     * Default serial version UID.
     */
    private static final long serialVersionUID = -6497888280857098839L;
    private ODrawerCaptionModel  model;

    /**
     * Default constructor.
     *
     * @param text The caption text.
     * @param expanded If the collection is expanded.
     */
    public ODrawerCaption(final String text, final boolean expanded) {
        setLayout(null);
        setOpaque(false);

        // The constructor sets model state directly, so no repaint happens and no ItemEvent is
        // fired for the initial expanded state.
        this.model = new ODrawerCaptionModel();

        addMouseListener(this);
        addMouseMotionListener(this);
        setFocusable(true);

        this.model.setText(text);
        this.model.setExpanded(expanded);
    }

    /**
     * Swaps the model without a repaint; registered listeners stay.
     */
    public void setModel(final ODrawerCaptionModel model) {
        this.model = model;
    }

    public ODrawerCaptionModel getModel() {
        return this.model;
    }

    public void setUI(final ODrawerCaptionUI ui) {
        super.setUI(ui);
    }

    public ODrawerCaptionUI getUI() {
        // Throws ClassCastException if the installed UI is not an ODrawerCaptionUI.
        return (ODrawerCaptionUI) ui;
    }

    /**
     * Key for the UIManager lookup; UIDefaults must map it to a UI class.
     */
    public String getUIClassID() {
        return uiClassID;
    }

    public void addItemListener(final ItemListener l) {
        if (!this.listeners.contains(l)) {
            this.listeners.add(l);
        }
    }

    /**
     * Removes the <code>ItemListener</code> from the listeners pool.
     */
    public void removeItemListener(final ItemListener l) {
        // remove drops only the first match, which is enough because add never stores duplicates.
        if (this.listeners.contains(l)) {
            this.listeners.remove(l);
        }
    }

    /**
     * Notify all the registered listeners that state has been changed.
     *
     * @param e The item status event.
     */
    protected void fireItemStateChanged(final ItemEvent e) {
        // Iterates the live list; a listener adding or removing listeners during the callback
        // causes ConcurrentModificationException.
        for (final ItemListener l : this.listeners) {
            l.itemStateChanged(e);
        }
    }

    public Object[] getSelectedObjects() {
        // Null when collapsed; when expanded, a one-element array holding the caption text.
        if (!this.model.isExpanded()) {
            return null;
        }

        return new Object[] {
                this.model.getText()
        };
    }

    /**
     * Changes the current hover state.
     *
     * @param b The new state.
     */
    void setHovered(final boolean b) {
        this.model.setHovered(b);
        repaint();
    }

    /**
     * Changes the current expanded state.
     *
     * @param expanded The new state.
     */
    public void setExpanded(final boolean expanded) {
        this.model.setExpanded(expanded);
        repaint();
    }

    /**
     * Returns if this component is expanded.
     *
     * @return Boolean.
     */
    public boolean isExpanded() {
        return this.model.isExpanded();
    }

    public void mouseDragged(final MouseEvent e) {
    }

    public void mouseMoved(final MouseEvent e) {
    }

    public void mouseClicked(final MouseEvent e) {
    }

    public void mousePressed(final MouseEvent e) {
        // Toggles on press, not click, and flips the state before building the event so the event
        // carries the new state.
        setExpanded(!this.model.isExpanded());

        // The item is the caption text; SELECTED means now expanded, DESELECTED means now
        // collapsed.
        final ItemEvent evt = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, this.model
            .getText(), this.model.isExpanded() ? ItemEvent.SELECTED
                : ItemEvent.DESELECTED);

        fireItemStateChanged(evt);

        requestFocus();
    }

    public void mouseReleased(final MouseEvent e) {
    }

    public void mouseEntered(final MouseEvent e) {
        setHovered(true);
        // A component cursor shows only while the pointer is over it, so mouseExited does not
        // reset it.
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    public void mouseExited(final MouseEvent e) {
        setHovered(false);
    }

}
