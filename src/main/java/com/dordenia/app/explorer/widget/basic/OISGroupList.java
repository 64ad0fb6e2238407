/*
 * A horizontally scrolling strip of group items whose layout rectangles, scroll offset, hover and
 * press flags and current selection all live in OISGroupListModel. Mouse, wheel, key and
 * scroll-bar events become model probes or scroll-offset changes. The model reports back through
 * stateChanged, which rebuilds the scroll bar and repaints. Presses on items are passed on to
 * ISGroupSelectionListeners. The add, remove and sort buttons, and the painted edit button, are
 * passed on as ActionEvents to registered ActionListeners. Layout is done by hand: setBounds hands
 * the size to the model and places the buttons and scroll bar from the rectangles it returns.
 */
package com.dordenia.app.explorer.widget.basic;

import com.dordenia.app.explorer.widget.basic.model.OISGroupListModel;
import com.dordenia.app.explorer.widget.basic.plaf.OISGroupListUI;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OMenuItem;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.element.ISViewItem;
import com.dordenia.framework.widget.basic.element.NaviItem;
import com.dordenia.framework.widget.basic.event.ISGroupSelectionEvent;
import com.dordenia.framework.widget.basic.event.ISGroupSelectionListener;
import com.dordenia.framework.widget.basic.model.OBaseListModel;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.framework.widget.basic.model.OScrollBarModel;

import java.awt.Adjustable;
import java.awt.Cursor;
import java.awt.Point;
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

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 序列信息组选择
 *
 */
public class OISGroupList extends JPanel implements ChangeListener, MouseListener, MouseMotionListener,
                MouseWheelListener, KeyListener, AdjustmentListener, ActionListener {

        /**
         * ADD, REMOVE and SORT are set on the three buttons and reach outside listeners through
         * actionPerformed; EDIT is raised by mouseReleased when the release lands inside the
         * painted edit rectangle.
         */
        public static final String ACTION_COMMAND_ADD = "action_command_add";
        public static final String ACTION_COMMAND_REMOVE = "action_command_remove";
        public static final String ACTION_COMMAND_EDIT = "action_command_edit";
        public static final String ACTION_COMMAND_SORT = "action_command_sort";
        /**
         * Returned by getUIClassID, so the look-and-feel delegate is looked up under this key.
         */
        private static final String uiClassID = "OISGroupListUI";
        /**
         * Holds all layout and interaction state; the component only turns events into calls on it
         * and repaints.
         */
        private OISGroupListModel model;
        private OPopupMenu popuMenu;
        private JMenuItem savemenuitem;
        private OScrollBar scrollBar;
        private OButtonEx btnAddItem;
        private OButtonEx btnRemoveItem;
        private OButtonEx btnSortItem;
        /**
         * The x position of the last press or drag event; mouseDragged scrolls by the difference
         * from it.
         */
        private int tempX;
        private UIAdapterUtil uiadapter;
        /**
         * Receive a selection event on every enabled press that falls outside the edge margins and
         * the edit button.
         */
        private List<ISGroupSelectionListener> listeners;
        /**
         * Receive the button actions and the EDIT command, in registration order.
         */
        private List<ActionListener> actionListeners;

        public OISGroupList() {
                init();
        }

        private void init() {
                uiadapter = UIAdapterUtil.getInstance();
                setLayout(null);
                listeners = new ArrayList<ISGroupSelectionListener>();
                actionListeners = new ArrayList<ActionListener>();
                // The model has to be installed before the change listener is added on the next
                // line.
                setModel(new OISGroupListModel());
                model.addChangeListener(this);
                scrollBar = new OScrollBar(Adjustable.HORIZONTAL);
                // Value 0, extent 10, range 0 to 100 for a start; resetScrollBar replaces the
                // extent and maximum once the model reports a content width.
                scrollBar.setValues(0, 10, 0, 100);
                scrollBar.addAdjustmentListener(this);
                add(scrollBar);
                btnAddItem = new OButtonEx(uiadapter
                                .getLocalString("OISEditor_Button_Add_GroupInfo"),
                                OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
                btnAddItem.setActionCommand(ACTION_COMMAND_ADD);
                btnAddItem.addActionListener(this);
                add(btnAddItem);
                btnRemoveItem = new OButtonEx(uiadapter
                                .getLocalString("OISEditor_Button_Remove_GroupSerial"),
                                OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
                btnRemoveItem.setActionCommand(ACTION_COMMAND_REMOVE);
                btnRemoveItem.addActionListener(this);
                add(btnRemoveItem);
                btnSortItem = new OButtonEx(uiadapter
                                .getLocalString("ISEditor_Sort_Button"),
                                OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
                btnSortItem.setActionCommand(ACTION_COMMAND_SORT);
                btnSortItem.addActionListener(this);
                add(btnSortItem);

                // Key events reach the panel only while it has focus, which isFocusTraversable
                // allows and mouseClicked requests.
                addKeyListener(this);
                addMouseListener(this);
                addMouseMotionListener(this);
                addMouseWheelListener(this);
        }

        public void setBounds(int x, int y, int w, int h) {
                super.setBounds(x, y, w, h);
                // A zero width or height is left out of the model's layout, so the buttons keep
                // their last rectangles.
                if ((w == 0) || (h == 0)) {
                        return;
                }
                model.setSize(w, h);
                btnAddItem.setBounds(model.getRectAddBtn());
                btnRemoveItem.setBounds(model.getRectRemoveBtn());
                btnSortItem.setBounds(model.getRectSortBtn());
                if (model.getNeedNavi()) {
                        // The bar sits between the two navigation bars, two spaces in from each
                        // one. For example, with w=500, navi bar width 20 and space 5, it starts
                        // at x=30 and is 500-40-20=440 wide.
                        scrollBar.setBounds(model.getNaviBarWidth()+model.getSpace()*2, h - OScrollBarModel.DEFAULT_SIZE, w - model.getNaviBarWidth() * 2 - model.getSpace()*4, OScrollBarModel.DEFAULT_SIZE);
                }
        }

        /**
         * Lets the panel take keyboard focus so the arrow keys in keyReleased reach it.
         */
        public boolean isFocusTraversable() {
                return true;
        }

        public void setModel(OISGroupListModel model) {
                this.model = model;
        }

        public OISGroupListModel getModel() {
                return model;
        }

        public void setUI(OISGroupListUI ui) {
                super.setUI(ui);
        }

        public OISGroupListUI getUI() {
                return (OISGroupListUI) ui;
        }

        public String getUIClassID() {
                return uiClassID;
        }

        public void addISGroupSelectionListener(ISGroupSelectionListener listener) {
                listeners.add(listener);
        }

        public void removeISGroupSelectionListener(ISGroupSelectionListener listener) {
                listeners.remove(listener);
        }

        /**
         * Listeners are called one after another on the calling thread, in the order they were
         * added.
         */
        public void fireISGroupSelected(ISGroupSelectionEvent event) {
                for (ISGroupSelectionListener listener : listeners) {
                        listener.iSGroupSelected(event);
                }
        }

        public void addActionListener(ActionListener listener) {
                actionListeners.add(listener);
        }

        public void removeActionListener(ActionListener listener) {
                actionListeners.remove(listener);
        }

        public void fireActionPerformed(ActionEvent event) {
                for (ActionListener listener : actionListeners) {
                        listener.actionPerformed(event);
                }
        }

        public void setItems(List<ISViewItem> items) {
                // Any change the model fires from this comes back through stateChanged, which
                // resizes the scroll bar and repaints.
                model.addItems(items, true);
        }

        /**
         * Called by the model on each change; the scroll range has to be rebuilt before painting
         * because the content width may have changed.
         */
        public void stateChanged(ChangeEvent e) {
                resetScrollBar();
                repaint();
        }

        protected void resetScrollBar() {
                int viewWidth = getWidth();
                // The component has not been laid out yet, so there is no width to size the bar
                // against.
                if (viewWidth <= 0) {
                        return;
                }
                int requestWidth = model.getNeedwidth();
                // The visible content width is the panel width minus both navigation bars and four
                // spaces, the same span setBounds gives the bar.
                viewWidth -= model.getNaviBarWidth() * 2;
                viewWidth -= model.getSpace() * 4;
                if (!model.getNeedNavi()) {
                        // The content fits, so the offset is reset to 0 and the bar is hidden.
                        model.setXscrollpos(0);
                        scrollBar.setVisible(false);
                } else {
                        int oldMaxVal = scrollBar.getMaximum();
                        // Scales the old position to the new maximum; for example, value 50 of 100
                        // with a new content width of 800 becomes 400.
                        Double val = scrollBar.getValue() * 1.0 / oldMaxVal * requestWidth;
                        scrollBar.setValues(val.intValue(), viewWidth, 0, requestWidth);
                        // The model's own offset is applied last, so it wins over the scaled
                        // value.
                        scrollBar.setValue(model.getXscrollpos());
                        scrollBar.setBounds(model.getNaviBarWidth()+model.getSpace()*2, getHeight() - OScrollBarModel.DEFAULT_SIZE, viewWidth, OScrollBarModel.DEFAULT_SIZE);
                        scrollBar.setVisible(true);
                }
        }

        public void mouseClicked(MouseEvent e) {
                if (!isEnabled()) {
                        return;
                }
                // Clicking gives the panel focus so that arrow-key navigation works afterwards.
                requestFocus();
        }

        public void mousePressed(MouseEvent e) {
                if (!isEnabled()) {
                        return;
                }
                // Recorded before any early return, so a drag always measures from the press
                // point.
                tempX = e.getX();
                Point pt = e.getPoint();
                // Presses inside the two-space margin at either edge are ignored.
                if ((pt.x < model.getSpace() * 2) || (pt.x > getWidth() - model.getSpace() * 2)) {
                        return;
                }
                // The edit button is hit-tested in unscrolled coordinates; a press only marks it
                // as pressed, and the EDIT action fires on release.
                if (model.isEditable() && model.getRectEditBtn().contains(pt)) {
                        model.setEditBtnHover(false);
                        model.setEditBtnPress(true);
                        repaint();
                        return;
                }
                // pt is moved into scrolled content coordinates for item probing. Navigation items
                // are probed with the raw event point because they do not scroll.
                pt.translate(model.getXscrollpos(), 0);
                Boolean flag = false;
                flag = model.probeNaviItemByPoint(e.getPoint(), OBaseListModel.MouseProbeType.PRESSED);
                // A hit on a navigation item reports the model's current selection and skips item
                // probing.
                if (flag) {
                        repaint();
                        fireISGroupSelected(new ISGroupSelectionEvent(model.getCurselitem()));
                        return;
                }
                flag = model.probeItemByPoint(pt, OBaseListModel.MouseProbeType.PRESSED);
                if (flag) {
                        repaint();
                }
                // Fires even when no item was hit, carrying whatever getCurselitem returns.
                fireISGroupSelected(new ISGroupSelectionEvent(model.getCurselitem()));
        }

        public void mouseReleased(MouseEvent e) {
                if (!isEnabled()) {
                        return;
                }
                Point pt = e.getPoint();
                // EDIT fires only when the release is inside the edit rectangle; the pressed flag
                // is cleared here either way only on that path.
                if (model.isEditable() && model.getRectEditBtn().contains(pt)) {
                        model.setEditBtnHover(false);
                        model.setEditBtnPress(false);
                        repaint();
                        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                        fireActionPerformed(new ActionEvent(this, 0,
                                        ACTION_COMMAND_EDIT));
                        return;
                }

                Boolean flag = false;
                // On release, both kinds of item are probed again as hover so that the press
                // styling turns back into hover styling.
                flag = model.probeNaviItemByPoint(e.getPoint(), OBaseListModel.MouseProbeType.HOVER);
                if (flag) {
                        repaint();
                        return;
                }
                pt.translate(model.getXscrollpos(), 0);
                flag = model.probeItemByPoint(pt, OBaseListModel.MouseProbeType.HOVER);
                repaint();
        }

        public void mouseEntered(MouseEvent e) {
        }

        public void mouseExited(MouseEvent e) {
                if (!isEnabled()) {
                        return;
                }
                Point pt = e.getPoint();
                // Items are cleared using scrolled coordinates and navigation items using raw
                // ones, matching how each is probed elsewhere.
                pt.translate(model.getXscrollpos(), 0);
                model.probeItemByPoint(pt, OBaseListModel.MouseProbeType.CLEAR);
                model.probeNaviItemByPoint(e.getPoint(), OBaseListModel.MouseProbeType.CLEAR);
                repaint();
        }

        public void mouseDragged(MouseEvent e) {
                if (!isEnabled()) {
                        return;
                }
                if (!model.getNeedNavi()) {
                        return;
                }
                // 拖动
                int lengh = tempX - e.getX();
                model.drag(lengh);
                tempX = e.getX();
        }

        public void mouseMoved(MouseEvent e) {
                if (!isEnabled()) {
                        return;
                }
                Point pt = e.getPoint();

                // In the edge margins, every hover is cleared; no repaint follows on this path.
                if ((pt.x < model.getSpace() * 2) || (pt.x > getWidth() - model.getSpace() * 2)) {
                        model.probeNaviItemByPoint(pt, OBaseListModel.MouseProbeType.CLEAR);
                        model.probeItemByPoint(pt, OBaseListModel.MouseProbeType.CLEAR);
                        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                        return;
                }

                if (model.isEditable() && model.getRectEditBtn().contains(pt)) {
                        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                        model.setEditBtnHover(true);
                        repaint();
                        return;
                }

                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                model.setEditBtnHover(false);

                // NaviItem hover
                pt.translate(model.getXscrollpos(), 0);
                // Navigation items take priority: a hover on one clears item hover and shows the
                // hand cursor.
                Boolean flag = model.probeNaviItemByPoint(e.getPoint(), OBaseListModel.MouseProbeType.HOVER);
                if (flag) {
                        model.probeItemByPoint(pt, OBaseListModel.MouseProbeType.CLEAR);
                        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                } else {
                        model.probeItemByPoint(pt, OBaseListModel.MouseProbeType.HOVER);
                        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
                repaint();
        }

        public void mouseWheelMoved(MouseWheelEvent e) {
                if (!isEnabled()) {
                        return;
                }
                if (!model.getNeedNavi()) {
                        return;
                }
                if (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
                        // Each wheel unit scrolls 10 px, so 3 units move the bar by 30. Block
                        // scrolls are ignored. setValue reaches the model through
                        // adjustmentValueChanged.
                        int amount = e.getUnitsToScroll() * 10;
                        scrollBar.setValue(scrollBar.getValue() + amount);
                }
        }

        public void adjustmentValueChanged(AdjustmentEvent e) {
                // Events from a hidden bar are ignored so they cannot overwrite the offset that
                // resetScrollBar set to zero.
                if (!scrollBar.isVisible())
                        return;
                model.setXscrollpos(e.getValue());
                repaint();
        }

        public void keyTyped(KeyEvent e) {
        }

        public void keyPressed(KeyEvent e) {
        }

        /**
         * Left and right each move one navigation step, and only when the content overflows.
         */
        public void keyReleased(KeyEvent e) {
                if (!isEnabled()) {
                        return;
                }
                if (!model.getNeedNavi()) {
                        return;
                }

                int keycode = e.getKeyCode();
                switch (keycode) {
                        case KeyEvent.VK_LEFT:
                                model.navi(NaviItem.NaviType.LEFT, 1);
                                repaint();
                                break;
                        case KeyEvent.VK_RIGHT:
                                model.navi(NaviItem.NaviType.RIGHT, 1);
                                repaint();
                        default:
                                break;
                }
        }

        /**
         * The popup is built on first use. pt is taken to be in content coordinates and is shifted
         * back by the scroll offset to place the menu on screen.
         */
        protected void showPopupMenu(Point pt, ISViewItem item) {
                if (popuMenu == null) {
                        popuMenu = new OPopupMenu();
                        initMenuItems();
                }
                if (!popuMenu.isVisible()) {
                        popuMenu.show(this, pt.x - model.getXscrollpos(), pt.y);
                }
        }

        private void initMenuItems() {
                model.getItemFont();
                OMenuItem item = new OMenuItem(UIAdapterUtil.getInstance().getGlobalString(
                                "Widget_File_Open"));
                item.setActionCommand("open");
                item.setEnabled(false);
                popuMenu.add(item);

                savemenuitem = new OMenuItem(UIAdapterUtil.getInstance().getGlobalString(
                                "Widget_File_Storage"));
                savemenuitem.setActionCommand("savetopips");
                popuMenu.add(savemenuitem);
        }

        public ISViewItem getCurSelItem() {
                return model.getCurselitem();
        }

        public void selectItem(ISViewItem item) {
                model.selectItem(item);
                repaint();
        }

        /**
         * Button actions are passed on unchanged, so the event source is the button and not this
         * panel.
         */
        public void actionPerformed(ActionEvent e) {
                fireActionPerformed(e);
        }

        public OButtonEx getBtnRemoveItem() {
                return btnRemoveItem;
        }

        public OButtonEx getBtnSortItem() {
                return btnSortItem;
        }

        public OButtonEx getBtnAddItem() {
                return btnAddItem;
        }

        /**
         * The model flag controls whether the edit rectangle reacts to the mouse; the three
         * buttons are shown or hidden with it.
         */
        public void setEditable(boolean editable) {
                model.setEditable(editable);
                btnAddItem.setVisible(editable);
                btnRemoveItem.setVisible(editable);
                btnSortItem.setVisible(editable);
        }
}
