/*
 * Shows channel account entries held by an OChannelAccountMenuModel on a panel without a layout
 * manager, scrolled by its own vertical scroll bar. The model reports changes through
 * stateChanged, which resizes the panel to the model's size, shows or hides the scroll bar as the
 * model needs it, and rescales the bar's range. Scroll-bar changes are written back into the
 * model's scroll position, and each mouse handler shifts the event point down by that position
 * before asking the model which item lies under it. A left press on an item fires a selection
 * event to listeners and hides the owning adapter popup. The up and down arrow keys move the
 * selection, and Delete removes the selected entries.
 */
package com.dordenia.app.channel.view.section;

import com.dordenia.app.channel.view.section.element.ChannelAccountMenuItem;
import com.dordenia.app.channel.view.section.model.OChannelAccountMenuModel;
import com.dordenia.app.channel.view.section.plaf.OChannelAccountMenuUI;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.event.NormalSelectEvent;
import com.dordenia.framework.widget.basic.event.NormalSelectListener;
import com.dordenia.framework.widget.basic.model.OBaseListModel;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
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

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/*******************************************************************************
 * 描述：AOO渠道帐号列表组件，支持单选和多选，支持滚动条滚动。
 * <br>
 *******************************************************************************/
public class OChannelAccountMenu extends JPanel implements ChangeListener, AdjustmentListener, MouseListener,
        MouseMotionListener, MouseWheelListener, KeyListener {

    // --------------------------------成员变量--------------------------------------------------
    private static final String uiClassID = "OChannelAccountMenuUI";
    private static final long serialVersionUID = -6497888280857098839L;
    private OChannelAccountMenuModel model;
    /**
     * Child component placed by hand in resetScrollBar; its value is the pixel offset the model
     * uses for scrolling.
     */
    private OScrollBar scrollbar;
    /**
     * Created in init, so fireItemSelectionEvent can iterate it without a null check.
     */
    private List<NormalSelectListener> listeners; //选择监听器
    /**
     * Set by OChannelAccountMenuAdapter's constructor; mousePressed relies on it being set before
     * any item is hit.
     */
    private OChannelAccountMenuAdapter adapter;

    // --------------------------------构造和初始化函数------------------------------------------
    public OChannelAccountMenu() {
        init();
    }

    private void init() {
        this.listeners = new ArrayList<NormalSelectListener>();
        // With no layout manager, the scroll bar keeps the bounds given to it in resetScrollBar.
        this.setLayout(null);//不使用布局管理器，手动管理组件位置
        this.setOpaque(false);
        // Only this initial model gets this panel as its change listener; a model passed to
        // setModel later is not registered.
        setModel(new OChannelAccountMenuModel());
        this.model.addChangeListener(this);
        this.scrollbar = new OScrollBar(JScrollBar.VERTICAL);		// 默认创建垂直滚动条
        // Placeholder range of 0 to 100 with extent 10, replaced by the first call to
        // resetScrollBar.
        this.scrollbar.setValues(0, 10, 0, 100);
        this.scrollbar.addAdjustmentListener(this);
        this.add(scrollbar);
        this.addMouseListener(this);
        this.addMouseMotionListener(this);
        this.addMouseWheelListener(this);
        this.addKeyListener(this);
    }

    public void setAdapter(OChannelAccountMenuAdapter adapter) {
        this.adapter = adapter;
    }

    protected void resetScrollBar() {

        // Bounds are set only while still empty: a bar 13 px wide at the right edge, inset by half
        // the model spacing and by 1 px top and bottom. For example, a width of 200 with spacing
        // 10 gives x = 200 - 13 - 5 = 182.
        if (scrollbar.getBounds() != null && scrollbar.getBounds().isEmpty()) {
            int offsety = 1;
            scrollbar.setBounds(getWidth() - 13 - model.getSpace() / 2, offsety,
                    13, getHeight() - offsety * 2);
        }
        int requestHeight = model.getScrollViewHeight();
        int viewHeight = getHeight() - model.getSpace();
        int oldMaxVal = scrollbar.getMaximum();
        // Keeps the same relative position when the content height changes. For example, value 50
        // of maximum 100 with a new requestHeight of 400 gives 200. The visible panel height minus
        // spacing becomes the extent.
        Double val = scrollbar.getValue() * 1.0 / oldMaxVal
                * requestHeight;
        scrollbar.setValues(val.intValue(), viewHeight, 0, requestHeight);
    }

    @Override
    public boolean isFocusTraversable() { // 添加获取焦点
        return true;
    }

    public void setModel(OChannelAccountMenuModel model) {
        this.model = model;
    }

    public OChannelAccountMenuModel getModel() {
        return this.model;
    }

    public void setUI(OChannelAccountMenuUI ui) {
        super.setUI(ui);
    }

    @Override
    public OChannelAccountMenuUI getUI() {
        return (OChannelAccountMenuUI) ui;
    }

    @Override
    public String getUIClassID() {
        return uiClassID;
    }

    //--------------------------------功能函数------------------------------------

    /**
     * 描述：添加Item
     *
     * @param accountID 渠道账号ID
     * @param username 渠道用户名
     * @param accountName 渠道账号名
     * @param accountHeadIcon 渠道账号头像
     * @param msgNum 消息数
     */
    public void addItem(String accountID, String username, String accountName,
            Image accountHeadIcon, Integer msgNum) {
        model.addItem(accountID, username, accountName, accountHeadIcon, msgNum);
    }

    public void addItem(String accountID, String username, String accountName,
            Image accountHeadIcon, Integer msgNum, boolean selected) {
        model.addItem(accountID, username, accountName, accountHeadIcon, msgNum, selected);
    }

    public void updateItem(String accountID, Integer msgAddNum) {
        model.updateItem(accountID, msgAddNum);
        this.repaint();
    }

    public ChannelAccountMenuItem getItem(String accountID) {
        return model.getItem(accountID);
    }

    public void clearItems() {
        model.clearItems();
    }
    
    public List<ChannelAccountMenuItem> getItems() {
        return model.getOItems();
    }

    public void removeSelectedItems() {
        model.removeSelectedItems();
    }

    //--------------------------------组件事件------------------------------------
    @Override
    public void stateChanged(ChangeEvent e) {
        Boolean visible = scrollbar.isVisible();
        // The scroll bar's visibility only changes when it differs from what the model says it
        // needs.
        if (visible != model.needScrollBar()) {
            scrollbar.setVisible(model.needScrollBar());
        }
        Dimension comDimSize = new Dimension(model.getWidth(), model.getHeight());
        // Setting both the size and the preferred size keeps a parent layout consistent with the
        // model's dimensions.
        this.setSize(comDimSize);
        this.setPreferredSize(comDimSize);
        if (model.needScrollBar()) {
            resetScrollBar();
        }
        this.repaint();
    }

    @Override
    public void adjustmentValueChanged(AdjustmentEvent e) {
        // The scroll bar's value becomes the model's scroll offset in pixels, then the panel
        // repaints at that offset.
        model.setScrollPos(e.getValue());
        this.repaint();
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        //获取焦点
        requestFocus();
    }

    @Override
    public void mousePressed(MouseEvent e) {
        Point pt = e.getPoint();
        // Converts to content coordinates. For example, y = 30 with a scroll position of 120
        // probes at y = 150.
        pt.translate(0, model.getScrollPos());

        /*右击不处理*/
        if (SwingUtilities.isRightMouseButton(e)) {
            return;
        }

        Boolean operflag = false;
        // operflag is passed as false here, whereas keyReleased sets it to true when Ctrl is held.
        Boolean flag = model.probeItemByPoint(pt, OBaseListModel.MouseProbeType.PRESSED, operflag);
        if (flag) {
            // When the probe reports a hit, listeners receive the model's current item.
            fireItemSelectionEvent(model.getCurselitem());

            //菜单显示时则隐藏之
            if (this.adapter.isVisible()) {
                this.adapter.setVisible(false);
            }
            this.repaint();
        }

    }

    /*
     * 设置默认渠道
     * @param item
     */
    public void setDefaultItem(ChannelAccountMenuItem item) {
        // Every item is deselected and only those whose account ID matches are selected, with one
        // event fired for each match. An empty model leaves everything untouched and skips the
        // repaint.
        if (!this.model.getItems().isEmpty()) {
            for (ChannelAccountMenuItem inneritem : this.model.getItems()) {
                inneritem.setSelected(false);
                if (inneritem.getAccountID().equals(item.getAccountID())) {
                    inneritem.setSelected(true);
                    this.model.setCurselitem(inneritem);
                    this.fireItemSelectionEvent(this.model.getCurselitem());
                }
            }
            this.repaint();
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        Point pt = e.getPoint();
        pt.translate(0, model.getScrollPos());

        Boolean flag = model.probeItemByPoint(pt, OBaseListModel.MouseProbeType.HOVER, false);
        // Release only updates hover state, and takes focus when the right button is released over
        // an item.
        if (flag && SwingUtilities.isRightMouseButton(e)) {
            //获取焦点
            requestFocus();
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {

    }

    @Override
    public void mouseExited(MouseEvent e) {
        Point pt = e.getPoint();
        pt.translate(0, model.getScrollPos());
        // The CLEAR probe drops hover state once the pointer leaves the panel.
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
        this.repaint();
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        // Wheel input is ignored while the scroll bar is hidden, meaning all items fit.
        if (!scrollbar.isVisible()) {
            return;
        }
        if (e.getScrollType() == 0) {		// 只处理按单位滚动
            // Scrolls whole items per unit. For example, 3 units with an item height of 40 moves
            // 120 px. The scroll bar limits the value to its range and then reports it through
            // adjustmentValueChanged.
            int totalScrollAmount = e.getUnitsToScroll() * model.getItemheight();	// 获取总的滚动像素
            scrollbar.setValue(scrollbar.getValue() + totalScrollAmount);
        }
    }

    @Override
    public void keyTyped(KeyEvent e) {

    }

    @Override
    public void keyPressed(KeyEvent e) {

    }

    @Override
    public void keyReleased(KeyEvent e) {
        Boolean operflag = false;
        // Holding Ctrl sets operflag, which is passed on to the model's navigation.
        if ((e.getModifiers() & KeyEvent.CTRL_MASK) == KeyEvent.CTRL_MASK) {
            operflag = true;
        }
        int keycode = e.getKeyCode();
        // 38 is the up arrow, 40 the down arrow and 127 Delete. The Delete branch does not repaint
        // here.
        switch (keycode) {
            case 38:
                model.selectItem(OBaseListModel.ItemNaviType.PREVIOUS, operflag);
                this.repaint();
                break;
            case 40:
                model.selectItem(OBaseListModel.ItemNaviType.NEXT, operflag);
                this.repaint();
                break;
            case 127:
                model.removeSelectedItems();

                break;
        }
        e.consume();
    }

    //--------------------------------功能函数------------------------------------

    /**
     * 描述：添加选择触发事件
     *
     * @param listener
     */
    public synchronized void addItemSelectionListener(NormalSelectListener listener) {
        if (this.listeners == null) {
            this.listeners = new ArrayList<NormalSelectListener>();
        }
        this.listeners.add(listener);
    }

    /**
     * 描述：删除选择触发事件
     *
     * @param listener
     */
    public synchronized void removeItemSelectionListener(NormalSelectListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * 描述：选择列表触发事件
     *
     * @param item	触发元素
     */
    private void fireItemSelectionEvent(ChannelAccountMenuItem item) {
        // One event object is shared by all listeners, built with the item as its source.
        NormalSelectEvent e = new NormalSelectEvent(item, true);
        for (NormalSelectListener listener : this.listeners) {
            listener.itemSelect(e);
        }
        e = null;
    }

    public int getComHeight() {
        // Returns the model's scroll view height, meaning the content height rather than the
        // panel's current height.
        return this.model.getScrollViewHeight();
    }

    public int getCompWidth() {
        return this.model.getCompWidth();
    }

    public void restoreSelected() {
        // Clears the selected flag on every item and then the model's current item, leaving
        // nothing selected.
        if (!this.model.getOItems().isEmpty()) {
            
            for (ChannelAccountMenuItem item : this.model.getOItems()) {
                item.setSelected(Boolean.FALSE);
            }
        }
        this.model.setCurselitem(null);
        this.repaint();
    }

}
