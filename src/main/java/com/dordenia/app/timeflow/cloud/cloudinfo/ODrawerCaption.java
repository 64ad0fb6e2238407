/*
 * A clickable caption whose expanded, hovered, check and text state live in an
 * ODrawerCaptionModel, drawn by the UI registered under "OCaptionUI". A mouse press inside the
 * model's check area flips the check flag and notifies CheckListeners. A press anywhere else flips
 * expansion and fires an ItemEvent to ItemListeners. The caption is also a CheckListener and takes
 * the check state from others without firing again, so a mutually registered peer cannot bounce
 * the change back. Both listener lists ignore duplicate registrations.
 */
package com.dordenia.app.timeflow.cloud.cloudinfo;

import com.dordenia.app.timeflow.cloud.cloudinfo.event.CheckEvent;
import com.dordenia.app.timeflow.cloud.cloudinfo.event.CheckListener;
import com.dordenia.app.timeflow.cloud.cloudinfo.model.ODrawerCaptionModel;
import com.dordenia.app.timeflow.cloud.cloudinfo.ui.OCaptionUI;

import java.awt.Cursor;
import java.awt.ItemSelectable;
import java.awt.Point;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;

public class ODrawerCaption extends JPanel implements CheckListener, ItemSelectable, MouseMotionListener, MouseListener {

    private ArrayList<ItemListener> listeners = new ArrayList<ItemListener>();
    private static final String uiClassID = "OCaptionUI";

    private static final long serialVersionUID = -6497888280851238839L;
    private ODrawerCaptionModel model;
    private List<CheckListener> checkListeners;

    public ODrawerCaption(String text, boolean expanded) {
        setLayout(null);
        setOpaque(false);
        model = new ODrawerCaptionModel();
        checkListeners = new ArrayList<CheckListener>();
        addMouseListener(this);
        addMouseMotionListener(this);
        setFocusable(true);
        model.setText(text);
        model.setExpanded(expanded);
    }

    /**
     * Replaces the model without repainting.
     */
    public void setModel(ODrawerCaptionModel model) {
        this.model = model;
    }

    public ODrawerCaptionModel getModel() {
        return model;
    }

    public void setUI(OCaptionUI ui) {
        super.setUI(ui);
    }

    @Override
    public OCaptionUI getUI() {
        // Casts the installed UI, so it must be an OCaptionUI.
        return (OCaptionUI) ui;
    }

    @Override
    public String getUIClassID() {
        return uiClassID;
    }

    @Override
    public void addItemListener(ItemListener l) {
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    @Override
    public void removeItemListener(ItemListener l) {
        if (listeners.contains(l)) {
            listeners.remove(l);
        }
    }

    protected void fireItemStateChanged(ItemEvent e) {
        for (Iterator<ItemListener> iter = listeners.iterator(); iter.hasNext();) {
            ItemListener l = iter.next();
            l.itemStateChanged(e);
        }
    }

    @Override
    public Object[] getSelectedObjects() {
        // Returns the caption text only while expanded, and null while collapsed.
        if (!model.isExpanded()) {
            return null;
        }
        return new Object[]{model.getText()};
    }

    void setHovered(boolean b) {
        model.setHovered(b);
        repaint();
    }

    public void setExpanded(boolean expanded) {
        model.setExpanded(expanded);
        repaint();
    }

    public boolean isExpanded() {
        return model.isExpanded();
    }

    @Override
    public void mouseDragged(MouseEvent e) {
    }

    @Override
    public void mouseMoved(MouseEvent e) {
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
        Point p = e.getPoint();
        // The check area comes from the model in component coordinates, and a press there never
        // changes expansion.
        if (!model.getCheckArea().contains(p)) {
            setExpanded(!model.isExpanded());
            // The event id is 0 after expanding and 1 after collapsing; the item is the caption
            // text and the state is SELECTED or DESELECTED to match.
            ItemEvent evt = new ItemEvent(this, model.isExpanded()
                    ? 0 : 1,
                    model.getText(),
                    model.isExpanded()
                    ? ItemEvent.SELECTED : ItemEvent.DESELECTED);
            fireItemStateChanged(evt);
            requestFocus();
        } else {
            // A press in the check area inverts the check flag and notifies CheckListeners.
            model.setCheck(!model.isCheck());
            fireCheckEvent();
            repaint();
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        setHovered(true);
        // The hand cursor is set on enter and not reset on exit.
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    @Override
    public void mouseExited(MouseEvent e) {
        setHovered(false);
    }

    public void addCheckListener(CheckListener listener) {
        if (!checkListeners.contains(listener)) {
            checkListeners.add(listener);
        }
    }

    public void removeCheckListener(CheckListener listener) {
        if (checkListeners.contains(listener)) {
            checkListeners.remove(listener);
        }
    }

    private void fireCheckEvent() {
        // The event carries the new check value, which listeners compare with their own state.
        CheckEvent event = new CheckEvent(this, model.isCheck());
        for (Iterator<CheckListener> iter = checkListeners.iterator(); iter.hasNext();) {
            CheckListener l = iter.next();
            l.checkChanged(event);
        }

        repaint();
    }

    /* (non-Javadoc)
     * @see com.dordenia.app.timeflow.cloud.cloudinfo.event.CheckListener#checkChanged(com.dordenia.app.timeflow.cloud.cloudinfo.event.CheckEvent)
     */
    @Override
    public void checkChanged(CheckEvent se) {
        // Updates only on a real change and fires nothing, so the pairing with the drawer content
        // ends here instead of echoing back.
        if (se.isCheck() != model.isCheck()) {
            model.setCheck(se.isCheck());
            repaint();
        }
    }
}
