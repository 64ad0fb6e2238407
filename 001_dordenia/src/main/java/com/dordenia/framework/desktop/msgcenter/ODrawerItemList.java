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
import com.dordenia.framework.msgcenter.core.Message;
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
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A Swing panel that shows message items held in an ODrawerItemListModel and paints them through
 * its UI delegate. Mouse handlers shift each event point by the model's scroll position and
 * hit-test it against rectangles the model keeps. A press on an item opens the command stored with
 * its message. A release on a delete rectangle removes that message from both the list and the
 * MessageCenter.
 */
public class ODrawerItemList extends JPanel 
implements ChangeListener, AdjustmentListener, MouseListener, MouseMotionListener, MouseWheelListener, KeyListener, ActionListener {

    /**
     * getUIClassID returns this key, which Swing's UIManager uses to look up the delegate class.
     */
    private static final String uiClassID = "ODrawerItemListUI";
    private static final long serialVersionUID = -6497888280857098839L;
    /**
     * Holds the items, their hit rectangles and the scroll offset, so every handler reads
     * positions from it rather than from child components.
     */
    private ODrawerItemListModel model;
    private List<ActionListener> actionlers;
    private List<NormalSelectListener> listeners;
    private List<FolderUpdateListener> updateListeners;

    /**
     * mouseReleased rewrites this caption's text after each delete, so a caption must be set
     * before any delete can be clicked.
     */
    private ODrawerCaption caption;
    /**
     * Notified only when an unchecked message is opened or deleted.
     */
    private List<ReadListener> readList;

    public ODrawerItemList() {
        init();
    }

    public ODrawerCaption getCaption() {
        return caption;
    }

    public void setCaption(ODrawerCaption caption) {
        this.caption = caption;
    }

    /**
     * The listener lists are built before any event can arrive. The model must be assigned before
     * addChangeListener, which reads this.model. The null layout leaves all placement to the model
     * through relocateComponents.
     */
    private void init() {
        this.readList = new ArrayList<ReadListener>();
        this.listeners = new ArrayList<NormalSelectListener>();
        this.updateListeners = new ArrayList<FolderUpdateListener>();
        this.setLayout(null);
        this.setOpaque(false);
        this.setModel(new ODrawerItemListModel());
        this.model.addChangeListener(this);
        this.addMouseListener(this);
        this.addMouseMotionListener(this);
        this.addMouseWheelListener(this);
    }

    /**
     * A zero width or height is skipped, so the model is never sized to an empty area.
     */
    @Override
    public void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, y, w, h);
        if (w == 0 || h == 0) {
            return;
        }

        this.relocateComponents(w, h);
    }

    /**
     * The model receives the full panel size and lays out its items and hit rectangles from it.
     */
    protected void relocateComponents(int w, int h) {

        int offsety = 1;

        this.model.setSize(w, h);
    }

    protected void resetScrollBar() {
        final int y = this.model.getScrollViewHeight(),
                viewHeight = this.getHeight() - this.model.getSpace();
    }

    /**
     * Returning true lets the panel take focus, which mouseReleased requests.
     */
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
        return (ODrawerItemListUI) this.ui;
    }

    @Override
    public String getUIClassID() {
        return uiClassID;
    }

    public void addItem(String itemId, Image itemIcon, List<String> itemTexts, boolean isRead) {
        model.addItem(itemId, itemIcon, itemTexts, isRead);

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

    public void actionPerformed(ActionEvent e) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Any model change simply triggers a repaint, and the UI then draws from the model's current
     * state.
     */
    public void stateChanged(ChangeEvent e) {
        //调用UI来重绘组件
        this.repaint();
    }

    /**
     * The scroll bar value becomes the model's scroll position, which the mouse handlers add to
     * event y. For example, at value 40 a click at y 10 is tested at y 50.
     */
    public void adjustmentValueChanged(AdjustmentEvent e) {
        this.model.setScrollPos(e.getValue());
        this.repaint();
    }

    public void mouseClicked(MouseEvent e) {
    }

    /**
     * The event's source is this list, and listeners run in the order they were added.
     */
    public void fireReadListener() {
        ReadEvent re = new ReadEvent(this);
        for (ReadListener rl : this.readList) {
            rl.ReadChanged(re);
        }
    }

    public void addReadListener(ReadListener rl) {
        this.readList.add(rl);
    }

    public void removeReadListener(ReadListener rl) {
        this.readList.remove(rl);
    }

    /**
     * The point is shifted into content coordinates before the right-button check, but a right
     * click returns before any probe or repaint.
     */
    public void mousePressed(MouseEvent e) {
        Point pt = e.getPoint();
        pt.translate(0, this.model.getScrollPos());
        if (SwingUtilities.isRightMouseButton(e)) {
            return;
        }
        Boolean operflag = false;
        this.model.probeItemByPoint(pt, OBaseListModel.MouseProbeType.PRESSED,operflag);

        Map<OItem, Rectangle> map = this.model.getDeleteList();
        // A press on a delete button is left to mouseReleased and never opens the message.
        for (Rectangle r : map.values()) {
            if (r.contains(pt)) {
                this.repaint();
                return;
            }
        }

            // Finds the item under the point and loads its message by id. It fires the read
            // listeners if the message was unchecked, then runs the command stored with it. If the
            // lookup finds nothing, it logs and returns without a repaint.
            map = this.model.getItemPosList();
            for (Map.Entry<OItem, Rectangle> en : map.entrySet()) {
                if (en.getValue().contains(pt)) {
                    MessageCenter mc = MessageCenter.getInstance();
                    // quoteLiteral doubles single quotes, so an id o'k yields the filter id =
                    // 'o''k'.
                    List<Message> list = mc.queryMessage("id = '" + quoteLiteral(en.getKey().getItemID()) + "'");
                    if (list != null && !list.isEmpty()) {
                        Message msg =  list.get(0);
                        
                        // This check runs before setChecked below, so read listeners fire only the
                        // first time a message is opened.
                        if(!msg.isChecked()){
                            this.fireReadListener();
                        }
                        try {
                            String json = msg.getCommand();
                            if (json == null || json.trim().equals("")) {
                                OriLog.getLogger(ODrawerItemList.class).error("消息command字段为空！");
                            } else {
                                JSONObject obj = new JSONObject(json);
                                // The command is a JSON object with a params array and appname,
                                // action and openflag fields.
                                Object[] params = obj.getJSONArray("params").getList().toArray();
                                
                                String appname = obj.getString("appname");
                                String active = obj.getString("action");
                                Boolean openflag = obj.getBoolean("openflag");
                                // A null or blank action launches the whole application; otherwise
                                // only the named action runs, with openflag passed along.
                                if (active == null || active.trim().equals("")) {
                                    OAppManager.getInstance().execApplication(appname, params);
                                } else {
                                    OAppManager.getInstance().execAction(appname, active, params,openflag);
                                }
                            }
                        } catch (JSONException ex) {
                            OriLog.getLogger(ODrawerItemList.class).error("消息解析失败！", ex);
                        }
                        // These lines sit after the try block, so the item and message are marked
                        // read even when the command is blank or fails to parse.
                        en.getKey().setIsRead(Boolean.TRUE);
                        msg.setChecked(Boolean.TRUE);
                        mc.updateMessage(msg);
                    } else {
                        OriLog.getLogger(ODrawerItemList.class).error("消息获取失败！");
                        return;
                    }
                }
            }
        this.repaint();
    }

    /**
     * Focus is requested first. The point is then matched against the delete rectangles, and only
     * the first match is handled.
     */
    public void mouseReleased(MouseEvent e) {
        this.requestFocus();
        Point pt = e.getPoint();
        pt.translate(0, this.model.getScrollPos());

        Map<OItem, Rectangle> map = this.model.getDeleteList();
        Map.Entry<OItem, Rectangle> tmp = null;

        for (Map.Entry<OItem, Rectangle> en : map.entrySet()) {
            if (en.getValue().contains(pt)) {
                tmp = en;
                break;
            }
        }

        // The row is removed from the model and the delete map before the message is looked up.
        // The panel is then resized to the model's width and content height.
        if (tmp != null) {
            this.model.removeItem(tmp.getKey());
            this.model.getDeleteList().remove(tmp.getKey());
            setSize(this.getCompWidth(), this.getComHeight());
            MessageCenter msgcenter = MessageCenter.getInstance();
            List<Message> list = msgcenter.queryMessage("id = '" + quoteLiteral(tmp.getKey().getItemID()) + "'");
            if (list != null && !list.isEmpty()) {
                Message msg = list.get(0);
                msgcenter.deleteMessage(tmp.getKey().getItemID());
                 if(!msg.isChecked()){
                            this.fireReadListener();
                        }
                // The caption keeps its text before the first "(" and appends the remaining
                // delete-button count; for example, "Inbox(5)" becomes "Inbox(4)". The text must
                // contain "(" or substring throws StringIndexOutOfBoundsException.
                String text = this.caption.getModel().getText();
                int i = text.indexOf("(");
                text = text.substring(0, i);
                this.caption.getModel().setText(text + "(" + this.model.getDeleteList().size() + ")");
                // Folder listeners get the deleted item only while other items remain in the list.
                if (this.model.getItemCount() != 0) {
                    this.fireContactFolderUpdateEvent(tmp.getKey());
                }

            } else {

                OriLog.getLogger(ODrawerItemList.class).error("消息获取失败！");
                return;
            }
            this.repaint();
            return;

        }
        this.repaint();
    }

    public void mouseEntered(MouseEvent e) {
    }

    /**
     * The CLEAR probe drops any hover state, so no row stays highlighted after the pointer leaves.
     */
    public void mouseExited(MouseEvent e) {
        Point pt = e.getPoint();
        pt.translate(0, this.model.getScrollPos());
        this.model.probeItemByPoint(pt, OBaseListModel.MouseProbeType.CLEAR,false);
        this.repaint();
    }

    public void mouseDragged(MouseEvent e) {
    }

    /**
     * The HOVER probe updates the model's hover state. A hand cursor marks a pointer over a delete
     * button.
     */
    public void mouseMoved(MouseEvent e) {
        Point pt = e.getPoint();
        pt.translate(0, this.model.getScrollPos());
        this.model.probeItemByPoint(pt, OBaseListModel.MouseProbeType.HOVER,false);

        if (this.model.isHoverOnDel()) {
            this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        } else {
            this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        this.repaint();
    }

    public void mouseWheelMoved(MouseWheelEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }

    public void keyPressed(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * The list is created again if it is null. The method is synchronized with removal so that
     * additions and removals don't interleave.
     */
    public synchronized void addItemSelectionListener(NormalSelectListener listener) {

        if (this.listeners == null) {
            this.listeners = new ArrayList<NormalSelectListener>();
        }
        this.listeners.add(listener);
    }

    public synchronized void removeItemSelectionListener(NormalSelectListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * Each selection listener receives one event carrying the item and the notifyOtherListener
     * flag.
     */
    private void fireItemSelectionEvent(OItem item, boolean notifyOtherListener) {
        NormalSelectEvent e = new NormalSelectEvent(item, notifyOtherListener);
        for (NormalSelectListener listener : this.listeners) {
            listener.itemSelect(e);
        }

        e = null;
    }

    public synchronized void addContactFolderUpdateListener(FolderUpdateListener listener) {

        if (this.updateListeners == null) {
            this.updateListeners = new ArrayList<FolderUpdateListener>();
        }
        this.updateListeners.add(listener);
    }

    public synchronized void removeContactFolderUpdateListener(FolderUpdateListener listener) {
        this.updateListeners.remove(listener);
    }

    /**
     * The event carries the deleted item.
     */
    private void fireContactFolderUpdateEvent(OItem item) {
        FolderUpdateEvent e = new FolderUpdateEvent(item);
        for (FolderUpdateListener listener : this.updateListeners) {
            listener.folderUpdate(e);
        }

        e = null;
    }

    /**
     * A null value becomes an empty string, so the filter reads id = ''.
     */
    private static String quoteLiteral(Object value) {
        return value == null ? "" : String.valueOf(value).replace("'", "''");
    }

    /**
     * Returns the model's scroll view height, the full content height, which mouseReleased uses
     * with getCompWidth to resize the panel.
     */
    public int getComHeight() {
        return this.model.getScrollViewHeight();
    }

    public int getCompWidth() {
        return this.model.getCompWidth();
    }
}
