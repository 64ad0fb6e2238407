/*
 * A panel that shows message items held in an ODrawerItemListModel and is painted by the UI
 * delegate found through the "ODrawerItemListUI" class id. It acts as its own mouse, motion and
 * wheel listener, and it shifts each pointer position down by the scroll offset before asking the
 * model which item is hit. A press on an item looks up the matching Message in MessageCenter by
 * id, runs the JSON command stored in it through OAppManager, and marks both the item and the
 * message as read. A release on an item's delete area removes the item from the model and deletes
 * the message from the store. Read listeners fire when an unread message is opened or deleted, and
 * change listeners fire after a deletion.
 */
package com.dordenia.framework.desktop.msgcenter;

import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.desktop.msgcenter.event.FolderUpdateEvent;
import com.dordenia.framework.desktop.msgcenter.event.FolderUpdateListener;
import com.dordenia.framework.desktop.msgcenter.event.ReadEvent;
import com.dordenia.framework.desktop.msgcenter.event.ReadListener;
import com.dordenia.framework.desktop.msgcenter.model.OBaseListModel;
import com.dordenia.framework.desktop.msgcenter.model.ODrawerItemListModel;
import com.dordenia.framework.desktop.msgcenter.model.OItem;
import com.dordenia.framework.desktop.msgcenter.ui.ODrawerItemListUI;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.msgcenter.entity.Message;
import com.dordenia.framework.widget.basic.event.NormalSelectEvent;
import com.dordenia.framework.widget.basic.event.NormalSelectListener;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Cursor;
import java.awt.Image;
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
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ODrawerItemList extends JPanel implements ChangeListener,
        AdjustmentListener, MouseListener, MouseMotionListener, MouseWheelListener,
        KeyListener, ActionListener {

    private static final String uiClassID = "ODrawerItemListUI";

    private static final long serialVersionUID = -6497888280857098839L;

    /**
     * Holds the items, their rectangles, the scroll offset and the hover state that the mouse
     * handlers probe.
     */
    private ODrawerItemListModel model;

    private List<ActionListener> actionlers;
    private List<NormalSelectListener> listeners;
    private List<FolderUpdateListener> updateListeners;

    /**
     * Set by OAnimatingFolder; it is null when the folder was built without a caption.
     */
    private ODrawerCaption caption;

    private List<ReadListener> readList;

    private List<ChangeListener> changeListener;

    public ODrawerItemList() {
        init();
    }

    public ODrawerCaption getCaption() {
        return caption;
    }

    public void setCaption(ODrawerCaption caption) {
        this.caption = caption;
    }

    private void init() {
        readList = new ArrayList<ReadListener>();

        listeners = new ArrayList<NormalSelectListener>();
        updateListeners = new ArrayList<FolderUpdateListener>();
        changeListener = new ArrayList<ChangeListener>();

        setLayout(null);
        setOpaque(false);
        setModel(new ODrawerItemListModel());
        // The list listens to its own model, so any model change leads to a repaint through
        // stateChanged.
        model.addChangeListener(this);
        addMouseListener(this);
        addMouseMotionListener(this);
        addMouseWheelListener(this);
    }

    /**
     * Passes each new size on to the model so item geometry follows the component; a zero width or
     * height, as before the first layout, is not passed on.
     */
    public void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, y, w, h);
        if (w == 0 || h == 0)
            return;

        relocateComponents(w, h);
    }

    protected void relocateComponents(int w, int h) {
        int offsety = 1;

        model.setSize(w, h);
    }

    protected void resetScrollBar() {
        model.getScrollViewHeight();
        int viewHeight = getHeight() - model.getSpace();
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

    public void setUI(ODrawerItemListUI ui) {
        super.setUI(ui);
    }

    @Override
    public ODrawerItemListUI getUI() {
        return (ODrawerItemListUI) ui;
    }

    @Override
    public String getUIClassID() {
        return uiClassID;
    }

    public void addItem(String itemId, Image itemIcon, List<String> itemTexts, boolean isRead, Date date) {
        model.addItem(itemId, itemIcon, itemTexts, isRead, date);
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

    public void stateChanged(ChangeEvent e) {
        repaint();
    }

    /**
     * The scrollbar value becomes the model's scroll offset, which the mouse handlers add to
     * pointer positions.
     */
    public void adjustmentValueChanged(AdjustmentEvent e) {
        model.setScrollPos(e.getValue());
        repaint();
    }

    public void mouseClicked(MouseEvent e) {
    }

    /**
     * Each read listener gets an event whose source is this list, not the item that was read.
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

    // Doubles single quotes so an id cannot break out of the quoted query literal
    private static String escapeQuotes(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

    public void mousePressed(MouseEvent e) {
        Point pt = e.getPoint();
        // Converts the view point to content coordinates; for example a press at y 30 with scroll
        // offset 120 probes y 150.
        pt.translate(0, model.getScrollPos());
        // Right-button presses are ignored before any probing takes place.
        if (SwingUtilities.isRightMouseButton(e)) {
            return;
        }
        Boolean operflag = false;
        model.probeItemByPoint(pt, OBaseListModel.MouseProbeType.PRESSED, operflag);

        Map<OItem, Rectangle> map = model.getDeleteList();
        // Item rectangles in content coordinates; each item whose rectangle contains the point is
        // processed.
        map = model.getItemPosList();
        for (Map.Entry<OItem, Rectangle> en : map.entrySet()) {
            if (en.getValue().contains(pt)) {
                // 取出消息
                MessageCenter mc = MessageCenter.getInstance();
                // The id is quoted into the query after doubling its single quotes, so an id of
                // ab'c becomes id = 'ab''c'.
                List<Message> list = mc.queryMessage("id = '" + escapeQuotes(en.getKey().getItemID()) + "'");
                // If no message is found, the handler logs and returns before marking the item
                // read or repainting.
                if (list == null || list.isEmpty()) {
                    OriLog.getLogger(ODrawerItemList.class).error("message fetch failure！");
                    return;
                }

                Message msg = list.get(0);
                // Read listeners fire only when an unread message is opened for the first time.
                if (!msg.isChecked()) {
                    fireReadListener();
                }

                try {
                    String json = msg.getCommand();
                    // The command is JSON with a params array, appname, action and openflag; a
                    // non-blank action runs through execAction, and otherwise the application is
                    // started with the params.
                    if (json != null && !json.trim().equals("")) {
                        JSONObject obj = new JSONObject(json);
                        Object[] params = obj.getJSONArray("params").getList().toArray();
                        String appname = obj.getString("appname");
                        String active = obj.getString("action");
                        Boolean openflag = obj.getBoolean("openflag");

                        if (active != null && !active.trim().equals("")) {
                            OAppManager.getInstance().execAction(appname, active, params, openflag);
                        } else {
                            OAppManager.getInstance().execApplication(appname, params);
                        }
                    } else {
                        OriLog.getLogger(ODrawerItemList.class).error("message command field is null！");
                    }
                } catch (JSONException ex) {
                    OriLog.getLogger(ODrawerItemList.class).error("message parse failure！", ex);
                }

                // The view item and the stored message are both marked read, and updateMessage
                // writes the message back.
                en.getKey().setIsRead(true);
                msg.setChecked(true);
                mc.updateMessage(msg);
            }
        }
        repaint();
    }

    public void mouseReleased(MouseEvent e) {
        // Focus is taken on every release, whether or not a delete area was hit.
        requestFocus();

        Point pt = e.getPoint();
        pt.translate(0, model.getScrollPos());
        // Delete areas come from the model; the first one that contains the point is used.
        Map<OItem, Rectangle> map = model.getDeleteList();
        Map.Entry<OItem, Rectangle> hitEntry = null;
        for (Map.Entry<OItem, Rectangle> en : map.entrySet()) {
            if (en.getValue().contains(pt)) {
                hitEntry = en;
                break;
            }
        }

        // The item leaves the model and the delete map first, then the list resizes to the model's
        // new height, all before the store lookup.
        if (hitEntry != null) {
            // 移除信息
            model.removeItem(hitEntry.getKey());
            model.getDeleteList().remove(hitEntry.getKey());

            setSize(getCompWidth(), getComHeight());

            MessageCenter msgcenter = MessageCenter.getInstance();
            List<Message> list = msgcenter.queryMessage("id = '" + escapeQuotes(hitEntry.getKey().getItemID()) + "'");

            // If the lookup fails, the item is already gone from the view, but the message stays
            // in the store and no listener fires.
            if (list == null || list.isEmpty()) {
                OriLog.getLogger(ODrawerItemList.class).error("message fetch failure！");
                return;
            }

            // The checked flag is read before deletion so the read listeners can be told an unread
            // message went away.
            Message msg = list.get(0);
            // 删除信息
            msgcenter.deleteMessageById(hitEntry.getKey().getItemID());

            if (!msg.isChecked()) {
                fireReadListener();
            }

            // Change listeners get an event whose source is this list once an item has been
            // deleted.
            fireChangeListener();
        }
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
        Point pt = e.getPoint();
        pt.translate(0, model.getScrollPos());
        // The CLEAR probe resets hover state when the pointer leaves the list.
        model.probeItemByPoint(pt, OBaseListModel.MouseProbeType.CLEAR, false);
        repaint();
    }

    public void mouseDragged(MouseEvent e) {
    }

    public void mouseMoved(MouseEvent e) {
        Point pt = e.getPoint();
        pt.translate(0, model.getScrollPos());
        model.probeItemByPoint(pt, OBaseListModel.MouseProbeType.HOVER, false);

        // A hand cursor shows while the pointer is over an item's delete area.
        if (model.isHoverOnDel())
            this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        else
            this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        repaint();
    }

    public void mouseWheelMoved(MouseWheelEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }

    public void keyPressed(KeyEvent e) {
    }


    /**
     * Synchronized, and creates the list if it is absent before adding to it.
     */
    public synchronized void addItemSelectionListener(NormalSelectListener listener) {
        if (listeners == null)
            listeners = new ArrayList<NormalSelectListener>();
        listeners.add(listener);
    }

    public synchronized void removeItemSelectionListener(NormalSelectListener listener) {
        listeners.remove(listener);
    }

    private void fireItemSelectionEvent(OItem item, boolean notifyOtherListener) {
        NormalSelectEvent e = new NormalSelectEvent(item, notifyOtherListener);
        // One event object is passed to each listener in the order the listeners were added.
        for (NormalSelectListener listener : listeners) {
            listener.itemSelect(e);
        }
        e = null;
    }

    public synchronized void addContactFolderUpdateListener(FolderUpdateListener listener) {
        if (updateListeners == null)
            updateListeners = new ArrayList<FolderUpdateListener>();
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


    public void addChangeListener(ChangeListener l) {
        changeListener.add(l);
    }

    public void removeChangeListener(ChangeListener l) {
        changeListener.remove(l);
    }

    private void fireChangeListener() {
        ChangeEvent event = new ChangeEvent(this);
        for (ChangeListener l : changeListener) {
            l.stateChanged(event);
        }
    }

    /**
     * The model's scroll view height; mouseReleased uses it with getCompWidth to resize after a
     * deletion.
     */
    public int getComHeight() {
        return model.getScrollViewHeight();
    }

    public int getCompWidth() {
        return model.getCompWidth();
    }

    public void actionPerformed(ActionEvent e) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void keyReleased(KeyEvent e) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
