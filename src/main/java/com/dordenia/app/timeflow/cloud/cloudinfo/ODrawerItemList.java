/*
 * A transparent, null-layout panel that shows one folder's items through an item list model and
 * turns mouse input into item checks, hover feedback and detail requests. Mouse points are shifted
 * down by the model's scroll position before being hit-tested against the model's item and check
 * areas, so hits are in content coordinates. Every non-empty setBounds pushes the size into the
 * model, and the reported height comes from the model, not from the bounds. Check state flows both
 * ways: a click on a check box updates the model's check-all flag and notifies check listeners,
 * while an incoming check event ticks or clears all items. Detail listeners hear about clicks on
 * an item outside its check box.
 */
package com.dordenia.app.timeflow.cloud.cloudinfo;

import com.dordenia.app.timeflow.cloud.cloudinfo.event.CheckEvent;
import com.dordenia.app.timeflow.cloud.cloudinfo.event.CheckListener;
import com.dordenia.app.timeflow.cloud.cloudinfo.event.DetailEvent;
import com.dordenia.app.timeflow.cloud.cloudinfo.event.DetailListener;
import com.dordenia.app.timeflow.cloud.cloudinfo.event.FolderUpdateEvent;
import com.dordenia.app.timeflow.cloud.cloudinfo.event.FolderUpdateListener;
import com.dordenia.app.timeflow.cloud.cloudinfo.event.ReadEvent;
import com.dordenia.app.timeflow.cloud.cloudinfo.event.ReadListener;
import com.dordenia.app.timeflow.cloud.cloudinfo.model.OBaseListModel;
import com.dordenia.app.timeflow.cloud.cloudinfo.model.ODrawerItemListModel;
import com.dordenia.app.timeflow.cloud.cloudinfo.model.OItem;
import com.dordenia.app.timeflow.cloud.cloudinfo.ui.OItemListUI;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.event.NormalSelectEvent;
import com.dordenia.framework.widget.basic.event.NormalSelectListener;
import com.dordenia.framework.widget.util.LocalResCache;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ODrawerItemList extends JPanel implements CheckListener, ChangeListener, AdjustmentListener,
        MouseListener, MouseMotionListener, MouseWheelListener, KeyListener, ActionListener {

    /**
     * Returned by getUIClassID, the key Swing's UIManager uses to find this panel's UI delegate.
     */
    private static final String uiClassID = "OItemListUI";
    private static final long serialVersionUID = -6497888280857056919L;
    private ODrawerItemListModel model;
    private List<ActionListener> actionlers;
    private List<NormalSelectListener> listeners;
    private List<FolderUpdateListener> updateListeners;
    private ODrawerCaption caption;
    private List<ReadListener> readList;
    private List<CheckListener> checkListeners;

    public ODrawerCaption getCaption() {
        return caption;
    }

    public void setCaption(ODrawerCaption caption) {
        this.caption = caption;
    }
    private List<DetailListener> detailListeners;

    public ODrawerItemList() {
        super();
        init();
    }

    /**
     * The panel subscribes to its own model so any model change repaints it, and registers itself
     * for mouse, motion and wheel events but not key events.
     */
    private void init() {
        readList = new ArrayList<ReadListener>();
        listeners = new ArrayList<NormalSelectListener>();
        updateListeners = new ArrayList<FolderUpdateListener>();
        checkListeners = new ArrayList<CheckListener>();
        detailListeners = new ArrayList<DetailListener>();
        setLayout(null);
        setOpaque(false);
        setModel(new ODrawerItemListModel());
        model.addChangeListener(this);
        this.addMouseListener(this);
        this.addMouseMotionListener(this);
        this.addMouseWheelListener(this);
    }

    @Override
    public void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, y, w, h);
        // A zero width or height skips the model update, so the model keeps its last non-empty
        // size while the panel is collapsed.
        if (w == 0 || h == 0) {
            return;
        }
        relocateComponents(w, h);



    }

    /**
     * resize the model to the given bounds
     *
     * @param w
     * @param h
     */
    protected void relocateComponents(int w, int h) {
        int offsety = 1;
        model.setSize(w, h);
    }

    protected void resetScrollBar() {
        int scrollMax = model.getScrollViewHeight();
        int viewHeight = this.getHeight() - model.getSpace();
    }

    @Override
    public int getHeight() {
        return model.getHeight();
    }

    @Override
    public boolean isFocusTraversable() {
        return true;
    }

    public void setModel(ODrawerItemListModel model) {
        this.model = model;
    }

    public ODrawerItemListModel getModel() {
        return model;
    }

    public void setUI(OItemListUI ui) {
        super.setUI(ui);
    }

    /**
     * The cast fails with ClassCastException if the installed delegate is not an OItemListUI.
     */
    public OItemListUI getUI() {
        return (OItemListUI) ui;
    }

    @Override
    public String getUIClassID() {
        return uiClassID;
    }

    public void addItem(String itemId, String subject, String sender, Date time) {
        model.addItem(itemId, subject, sender, time);
    }

    public void addItem(OItem item) {
        model.addItem(item);
    }

    public void clearItems() {
        model.clearItems();
    }

    public List<OItem> getItems() {
        return model.getOItems();
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        this.repaint();
    }

    @Override
    public void adjustmentValueChanged(AdjustmentEvent e) {
        model.setScrollPos(e.getValue());
        this.repaint();
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    /**
     * Notifies all read listeners.
     */
    public void fireReadListener() {
        ReadEvent re = new ReadEvent(this);
        for (ReadListener rl : readList) {
            rl.ReadChanged(re);
        }
    }

    public void addReadListener(ReadListener rl) {
        readList.add(rl);
    }

    public void removeReadListener(ReadListener rl) {
        readList.remove(rl);
    }

    @Override
    public void mousePressed(MouseEvent e) {


        Point pt = e.getPoint();
        pt.translate(0, model.getScrollPos());

        if (SwingUtilities.isRightMouseButton(e)) {
            return;
        }
        Boolean operflag = false;
        model.probeItemByPoint(pt, OBaseListModel.MouseProbeType.PRESSED, operflag);
        boolean status = true;
        boolean tick = false;
        Map<OItem, Rectangle> checkAreas = model.getCheckAreas();
        Iterator<Map.Entry<OItem, Rectangle>> ita = checkAreas.entrySet().iterator();
        while (ita.hasNext()) {
            Map.Entry<OItem, Rectangle> en = ita.next();
            if (!tick && en.getValue().contains(pt)) {
                en.getKey().setCheck(!en.getKey().isCheck());
                tick = true;
            }
            if (status) {
                status = en.getKey().isCheck();
            }
        }
        setCheckAll(status);
        if (!tick) {
            for (OItem it : model.getItems()) {
                if (it.getArea().contains(pt)) {
                    this.fireDetailListener(it);
                    return;
                }
            }
        }
        this.repaint();

    }

    /**
     * The model flag is written only when it differs, but check listeners are notified on every
     * call with the model's current flag.
     */
    public void setCheckAll(boolean status) {
        if (this.model.isCheckAll() != status) {
            model.setCheckAll(status);
        }
        this.fireCheckListener();
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
        Point pt = e.getPoint();
        pt.translate(0, model.getScrollPos());

        model.probeItemByPoint(pt, OBaseListModel.MouseProbeType.CLEAR, false);
        this.repaint();
    }

    @Override
    public void mouseDragged(MouseEvent e) {
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        Point pt = e.getPoint();
        pt.translate(0, model.getScrollPos());

        model.probeItemByPoint(pt, OBaseListModel.MouseProbeType.HOVER, false);
        this.setToolTipText(UIAdapterUtil.getInstance().getLocalString("TimeFlow_Cloud_CloudInfo_Tip_ShowDetail"));
        if (this.model.isHoverOnCheck()) {
            this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        } else {
            this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        this.repaint();
    }

    @Override
    public JToolTip createToolTip() {
        return LocalResCache.getInstance().getTip();
    }

    @Override
    public Point getToolTipLocation(MouseEvent e) {
        Point mpt = e.getPoint();

        return new Point(mpt.x, mpt.y + 22);
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    @Override
    public void keyPressed(KeyEvent e) {
    }

    @Override
    public void keyReleased(KeyEvent e) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    //////////////////////////////////////////////////
    // ActionListener
    //////////////////////////////////////////////////
    @Override
    public void actionPerformed(ActionEvent e) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Adding and removing are synchronized on this panel; the list is recreated if it is null.
     */
    public synchronized void addItemSelectionListener(NormalSelectListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<NormalSelectListener>();
        }
        listeners.add(listener);
    }

    public synchronized void removeItemSelectionListener(NormalSelectListener listener) {
        listeners.remove(listener);
    }

    /**
     * One event per call goes to each listener in registration order.
     */
    private void fireItemSelectionEvent(OItem item, boolean notifyOtherListener) {
        NormalSelectEvent e = new NormalSelectEvent(item, notifyOtherListener);
        for (NormalSelectListener listener : listeners) {
            listener.itemSelect(e);
        }
        e = null;
    }

    public synchronized void addContactFolderUpdateListener(FolderUpdateListener listener) {
        if (updateListeners == null) {
            updateListeners = new ArrayList<FolderUpdateListener>();
        }
        updateListeners.add(listener);
    }

    public synchronized void removeContactFolderUpdateListener(FolderUpdateListener listener) {
        updateListeners.remove(listener);
    }

    private void fireContactFolderUpdateEvent(OItem item) {
        FolderUpdateEvent e = new FolderUpdateEvent(item);
        for (FolderUpdateListener listener : updateListeners) {
            listener.folderUpdate(e);
        }
        e = null;
    }

    public int getComHeight() {
        // Returns the model's scroll view height, not getHeight.
        return model.getScrollViewHeight();
    }

    public int getCompWidth() {
        return model.getCompWidth();
    }

    /**
     * Duplicates are ignored, so a pane subscribing again still receives each event once.
     */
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

    private void fireCheckListener() {
        // The event carries this list as source and the model's check-all flag.
        CheckEvent event = new CheckEvent(this, model.isCheckAll());
        for (CheckListener l : checkListeners) {
            l.checkChanged(event);
        }
    }

    @Override
    public void checkChanged(CheckEvent se) {
        if (se.isCheck() != model.isCheckAll()) {
            model.setCheckAll(se.isCheck());
            for (OItem it : model.getItems()) {
                it.setCheck(se.isCheck());
            }
        }
        this.repaint();
    }

    /**
     * Duplicates are ignored, so each detail listener hears a click once.
     */
    public void addDetailListener(DetailListener listener) {
        if (!detailListeners.contains(listener)) {
            detailListeners.add(listener);
        }
    }

    public void removeDetailListener(DetailListener listener) {
        if (detailListeners.contains(listener)) {
            detailListeners.remove(listener);
        }
    }

    /**
     * Fired only from mousePressed, with the clicked item.
     */
    private void fireDetailListener(OItem item) {
        DetailEvent event = new DetailEvent(this, item);
        for (DetailListener l : detailListeners) {
            l.detailChanged(event);
        }
    }
}
