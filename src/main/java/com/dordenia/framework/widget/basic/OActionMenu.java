/*
 * Popup menu whose items are held in an OActionMenuModel and drawn by an OActionMenuUI delegate.
 * Clicks are passed to that delegate. fireClickItem turns a chosen item into an ActionEvent, whose
 * id is the item's index in the model and whose command is the item's command, and sends it to
 * every registered listener. show records the anchor and arrow position in the model before
 * opening the popup.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.widget.basic.model.OActionMenuModel;
import com.dordenia.framework.widget.basic.model.OActionMenuModel.OActionItem;
import com.dordenia.framework.widget.basic.plaf.OActionMenuUI;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.BorderFactory;
import javax.swing.JPopupMenu;

/**
 * Action弹出菜单
 */
public class OActionMenu extends JPopupMenu implements MouseListener, MouseMotionListener {
    /**
     * Returned by getUIClassID, so the Swing UIManager looks up the delegate under this key.
     */
    private static final String uiClassID = "OActionMenuUI";

    private static final long serialVersionUID = -6497888280847098839L;

    private OActionMenuModel model;


    /**
     * The listener list is a CopyOnWriteArrayList, so fireEventInvoked iterates over a snapshot,
     * and a listener may add or remove listeners during dispatch.
     */
    public synchronized void addActionListener(ActionListener l) {
        listeners.add(l);
    }

    public synchronized void removeActionListener(ActionListener l) {
        listeners.remove(l);
    }

    protected void fireEventInvoked(ActionEvent e) {
        for (ActionListener invoker : listeners) {
            invoker.actionPerformed(e);
        }
    }

    public void fireClickItem(OActionItem item) {
        ActionEvent e = new ActionEvent(this,
                model.getIndexByItem(item),
                item.getCommand());
        fireEventInvoked(e);
    }

    public OActionMenu() {
        super();
        initComp();
    }

    /**
     * Only the mouse listener is registered, so only clicks and presses reach this class; the
     * motion callbacks receive nothing from this registration.
     */
    private void initComp() {
        this.setModel(new OActionMenuModel());
        this.setOpaque(false);
        this.setLightWeightPopupEnabled(true);
        this.setBorder(BorderFactory.createEmptyBorder(10, 12, 10, 12));
        addMouseListener(this);
        listeners = new CopyOnWriteArrayList<>();
    }

    private List<ActionListener> listeners;

    public void setModel(OActionMenuModel model) {
        this.model = model;
    }

    public OActionMenuModel getModel() {
        return model;
    }

    public void setUI(OActionMenuUI ui) {
        super.setUI(ui);
    }


    @Override
    public OActionMenuUI getUI() {
        return (OActionMenuUI) ui;
    }

    @Override
    public String getUIClassID() {
        return uiClassID;
    }

    /**
     * Places the arrow at half the popup's current width from mark.x, or at mark.x itself when
     * that half is 2 or less, as with an unsized popup. For example, a 200 px popup at x 50 puts
     * the arrow at 150. The mark's width and height are not used.
     */
    public void show(Component invoker, Rectangle mark) {
        int x = mark.x;
        int y = mark.y;
        Rectangle rect = new Rectangle(x, y, this.getWidth(), this.getHeight());
        int width = rect.width / 2;
        if (width <= 2) {
            width = 0;
        }
        Point pt_arrow = new Point(rect.x + width, rect.y);
        model.setPtArrow(pt_arrow);
        model.setLx(x);
        model.setLy(y);
        super.show(invoker, x, y);
    }

    public void addItems(List<OActionItem> items) {
        model.addAll(items);
    }

    public Dimension calcSize() {
        return model.getSize();
    }

    public OActionItem createItem(String command, String title, BufferedImage icon) {
        return model.createItem(command, title, icon);
    }

    /**
     * The installed UI must be an OActionMenuUI, because getUI casts to it.
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        OActionMenuUI oui = this.getUI();
        oui.procMouseClicked(e);
    }

    @Override
    public void mouseDragged(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void mouseMoved(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }
}
