/*
 * A caption row for a top-level folder that holds its text, expanded, checked and hovered state in
 * an OContactFolderCaptionModel and paints through an OContactFolderCaptionUI delegate. A mouse
 * press inside the externally supplied check area toggles the checked state and notifies
 * ChannelCheckChangeListeners. A press anywhere else toggles expansion and notifies ItemListeners
 * with an ItemEvent carrying the caption text. Both listener lists ignore duplicate registrations
 * and are notified in the order they were added. Entering and leaving the row toggles the hover
 * flag.
 */
package com.dordenia.app.channel.view.section;

import com.dordenia.app.channel.event.ChannelCheckChangeEvent;
import com.dordenia.app.channel.event.ChannelCheckChangeListener;
import com.dordenia.app.channel.view.section.model.OContactFolderCaptionModel;
import com.dordenia.app.channel.view.section.plaf.OContactFolderCaptionUI;

import java.awt.Cursor;
import java.awt.ItemSelectable;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 * OContactFolderCaption <br>
 * designed for the first level title of ChannelTree
 */
public class OContactFolderCaption extends JPanel implements ItemSelectable,
        MouseMotionListener,MouseListener {

    private ArrayList<ItemListener> listeners = new ArrayList<>();
    /*
     * 频道选择变换的监听器
     */
    private List<ChannelCheckChangeListener> checkListeners = new ArrayList<>();
    private static final String uiClassID = "OContactFolderCaptionUI";
    private static final long serialVersionUID = -6497888280857098839L;

    private OContactFolderCaptionModel model;

    /**
     * Must be set through setCheckArea before the first mouse press, because mousePressed tests it
     * without a null check. Its coordinates are in this component's own space, matching the event
     * point.
     */
    private Rectangle checkArea;

    /**
     * The model is created here, so text and expansion are available before any UI delegate is
     * installed.
     */
    public OContactFolderCaption(String text,boolean expanded) {
        setLayout(null);
        setOpaque(false);
        model = new OContactFolderCaptionModel();
        addMouseListener(this);
        addMouseMotionListener(this);
        setFocusable(true);
        model.setText(text);
        model.setExpanded(expanded);

    }

    public void setModel(OContactFolderCaptionModel model) {
        this.model = model;
    }

    public OContactFolderCaptionModel getModel() {
        return model;
    }

    public void setUI(OContactFolderCaptionUI ui) {
        super.setUI(ui);
    }

    public OContactFolderCaptionUI getUI() {
        return (OContactFolderCaptionUI) ui;
    }

    public String getUIClassID() {
        return uiClassID;
    }


    @Override
    public void addItemListener(ItemListener l) {
        if (!listeners.contains(l))
            listeners.add(l);
    }

    @Override
    public void removeItemListener(ItemListener l) {
        if (listeners.contains(l))
            listeners.remove(l);
    }

    protected void fireItemStateChanged(ItemEvent e) {
        for (ItemListener l : listeners) {
            l.itemStateChanged(e);
        }
    }
    /**
     * 添加改变联系人或则组选择监听器
     * @param l
     */
    public void addChannelCheckChangeListener(ChannelCheckChangeListener l){
        if (!checkListeners.contains(l))
            checkListeners.add(l);
    }

    /**
     * 移除联系人或则组选择监听器
     * @param l
     */
    public void removeChannelCheckChangeListener(ChannelCheckChangeListener l){
        if (checkListeners.contains(l))
            checkListeners.remove(l);
    }
    /**
     * 通知联系人或则组选择监听器
     * @param checked
     */
    protected void fireChannelCheckChangeEvent(boolean checked){
        ChannelCheckChangeEvent event = new ChannelCheckChangeEvent(this);
        event.setChecked(checked);
        for (ChannelCheckChangeListener l : checkListeners) {
            l.checkChanged(event);
        }
    }
    @Override
    public Object[] getSelectedObjects() {
        // Reports the caption text as the only selected object while the row is expanded, and null
        // while it is collapsed.
        if (!model.isExpanded())
            return null;
        else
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
        // a press inside the check area toggles the check, elsewhere it toggles expansion
        if(checkArea.contains(e.getPoint())){
            // The check branch repaints and fires only the check event. It neither changes
            // expansion nor requests focus.
            model.setChecked(!model.isChecked());
            repaint();
            fireChannelCheckChangeEvent(model.isChecked());
        }else{
            setExpanded(!model.isExpanded());
            // Fired after expansion is toggled, so SELECTED means the row is now expanded and
            // DESELECTED means it is now collapsed.
            ItemEvent evt = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, model.getText(), model.isExpanded() ? ItemEvent.SELECTED : ItemEvent.DESELECTED);
            fireItemStateChanged(evt);
            requestFocus();
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        setHovered(true);
        // The hand cursor is set on entry and is not reset on exit.
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    @Override
    public void mouseExited(MouseEvent e) {
        setHovered(false);
    }

    public Rectangle getCheckArea() {
        return checkArea;
    }

    public void setCheckArea(Rectangle checkArea) {
        this.checkArea = checkArea;
    }


}
