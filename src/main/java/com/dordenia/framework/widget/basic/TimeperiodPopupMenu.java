/*
 * A popup list of time periods with a fixed "set" block along its bottom edge. The model holds the
 * items, scroll offset and set area, and its change events drive stateChanged. stateChanged
 * resizes this panel and its popup adapter, places the set area and rescales the scrollbar. Mouse
 * points are shifted by the scroll offset before item hit tests, but the set block is tested with
 * the raw point. A press on the set block sends a type-0 event to the MenuItemListeners.
 * setAdapter must be called before the model changes, because stateChanged uses the adapter
 * without a null check.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.widget.basic.event.MenuItemEvent;
import com.dordenia.framework.widget.basic.event.MenuItemListener;
import com.dordenia.framework.widget.basic.model.OBaseListModel;
import com.dordenia.framework.widget.basic.model.OMenuModel;
import com.dordenia.framework.widget.basic.model.TimeperiodPopupMenuModel;
import com.dordenia.framework.widget.basic.plaf.TimeperiodPopupMenuUI;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TimeperiodPopupMenu extends JPanel implements ChangeListener, AdjustmentListener, MouseListener, MouseMotionListener, MouseWheelListener {

    private static final String uiClassID = "TimeperiodPopupMenuUI";

    private static final long serialVersionUID = -6497888280857098839L;

    //数据模型
    private TimeperiodPopupMenuModel model;

    //控件的滚动条
    private OScrollBar scrollbar;


    private List<MenuItemListener> menuListener;

    //组件适配器
    private TimeperiodPopupMenuAdapter adapter;

    public TimeperiodPopupMenu() {
        init();
    }

    private void init() {
        //设置组件的属性
        this.setLayout(null);
        this.setOpaque(false);
        //初始化模型
        this.setModel(new TimeperiodPopupMenuModel());
        model.addChangeListener(this);
        //没有真正的滚动条放在组件中
        scrollbar = new OScrollBar(JScrollBar.VERTICAL);
        scrollbar.setValues(0, 10, 0, 100);
        scrollbar.addAdjustmentListener(this);
        this.add(scrollbar);
        //初始化鼠标检测
        this.addMouseListener(this);
        this.addMouseMotionListener(this);
        this.addMouseWheelListener(this);

        this.menuListener = new ArrayList<MenuItemListener>();

    }

    /**
     * 点击了设置图标
     */
    public void fireElementStateChanged(MenuItemEvent event) {
        for (Iterator<MenuItemListener> iter = menuListener.iterator(); iter.hasNext(); ) {
            MenuItemListener listener = iter.next();
            if (event.getType() == 0) {
                Object source = event.getSource();
                OMenuModel.MenuBean menuBean = source instanceof OMenuModel.MenuBean ? (OMenuModel.MenuBean) source : null;
                listener.clickMenuItem(menuBean);
            }

        }
    }

    public void addMenuItemListener(MenuItemListener l) {
        menuListener.add(l);
    }

    public void removeMenuItemListener(MenuItemListener l) {
        menuListener.remove(l);
    }

    public void setAdapter(TimeperiodPopupMenuAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * 当处理滚动条可见的时候需要调用一下
     */
    protected void resetScrollBar() {
        // Bounds are set only once, while they are still empty. The bar is 13 pixels wide at the
        // right edge, inset by half the spacing, and stops above the set block, with a 1-pixel gap
        // at top and bottom.
        if (scrollbar.getBounds() != null && scrollbar.getBounds().isEmpty()) {
            int offsety = 1;
            scrollbar.setBounds(this.getWidth() - 13 - model.getSpace() / 2, offsety, 13, this.getHeight() - offsety * 2 - model.getSetBlockHeight());
        }
        //滚动范围的计算
        int requestHeight = model.getScrollViewHeight();
        //滚动显示的高度
        int viewHeight = this.getHeight() - model.getSetBlockHeight() - model.getSpace();
        //按比例换算旧的滚动位置
        int oldMaxVal = scrollbar.getMaximum();
        // Keeps the same relative position when the range changes. For example, value 50 with an
        // old maximum of 100 and a new range of 400 gives 200.
        Double val = scrollbar.getValue() * 1.0 / oldMaxVal * requestHeight;
        // The extent is the visible list height, which is the panel height minus the set block and
        // the spacing.
        scrollbar.setValues(val.intValue(), viewHeight, 0, requestHeight);
    }


    @Override
    public boolean isFocusTraversable() {
        return true;
    }

    public void setModel(TimeperiodPopupMenuModel model) {
        this.model = model;
    }

    public TimeperiodPopupMenuModel getModel() {
        return model;
    }

    public void setUI(TimeperiodPopupMenuUI ui) {
        super.setUI(ui);
    }

    @Override
    public TimeperiodPopupMenuUI getUI() {
        return (TimeperiodPopupMenuUI) ui;
    }

    @Override
    public String getUIClassID() {
        return uiClassID;
    }

    /**
     * 添加数据项
     */
    public void addItem(String tpName, Date startTime, Date endTime) {
        model.addItem(tpName, startTime, endTime);
    }

    public void clearItems() {
        model.clearItems();
    }

    public List<String> getItems() {
        return model.getOItems();
    }

    /**
     * 设置一个item可用
     */
    public void setItemEnable(String tpName) {
        model.setItemEnable(tpName);
        // The model change alone is not followed by a repaint here, so the panel repaints itself.
        this.repaint();
    }


    public void stateChanged(ChangeEvent e) {

        Boolean visible = scrollbar.isVisible();
        // The scrollbar is toggled only when its visibility differs from what the model needs.
        if (visible != model.needScrollBar()) {

            scrollbar.setVisible(model.needScrollBar());
        }
        Dimension comDimSize = null;
        if (model.needScrollBar()) {
            // With a scrollbar the size is capped at the model's maximum; without one it is the
            // model's own size, so the list shows in full.
            comDimSize = model.getCompMaxDimension();

        } else {
            comDimSize = new Dimension(model.getWidth(), model.getHeight());
        }
        this.setSize(comDimSize);
        this.setPreferredSize(comDimSize);

        //同步外层弹出菜单的尺寸
        adapter.setSize(comDimSize);
        adapter.setPreferredSize(comDimSize);

        // A full-width strip at the bottom; for example, height 300 with a 40-pixel block gives a
        // strip from y=260.
        model.setSetArea(new Rectangle(0, this.getHeight() - model.getSetBlockHeight(),
                this.getWidth(), model.getSetBlockHeight()));
        if (model.needScrollBar()) {
            resetScrollBar();
        }

        this.repaint();
    }

    public void adjustmentValueChanged(AdjustmentEvent e) {
        // The scrollbar value is used as a pixel offset by the mouse handlers when they test
        // items.
        model.setScrollPos(e.getValue());
        //重绘
        this.repaint();
    }

    public void mouseClicked(MouseEvent e) {
        //点击重新激活
        this.requestFocus();
    }

    public void mousePressed(MouseEvent e) {

        //判断是否选中了设置按钮
        if (model.probeSetByPoint(e.getPoint())) {
            fireElementStateChanged(new MenuItemEvent(e, 0));
            return;
        }
        //e.getPoint()是相对于整个popup界面的坐标，需要根据滚动条的位置进行计算
        Point pt = e.getPoint();
        pt.translate(0, model.getScrollPos());
        // 是否右键菜单，事件进行重新处理
        if (SwingUtilities.isRightMouseButton(e)) {
            return;
        }
        Boolean flag = model.probeItemByPoint(pt, OBaseListModel.MouseProbeType.PRESSED, true);
        if (flag) {
            this.repaint();
        }
    }


    public void mouseReleased(MouseEvent e) {

    }

    public void mouseEntered(MouseEvent e) {

    }

    public void mouseExited(MouseEvent e) {
        Point pt = e.getPoint();
        pt.translate(0, model.getScrollPos());
        // CLEAR with false resets the hover state when the pointer leaves the panel.
        model.probeItemByPoint(pt, OBaseListModel.MouseProbeType.CLEAR, false);
        this.repaint();
    }

    public void mouseDragged(MouseEvent e) {
    }

    public void mouseMoved(MouseEvent e) {
        Point pt = e.getPoint();
        pt.translate(0, model.getScrollPos());
        model.probeItemByPoint(pt, OBaseListModel.MouseProbeType.HOVER, false);

        //设置按钮的图片样式改变
        if (model.probeSetByPoint(e.getPoint())) {
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        } else {
            setCursor(Cursor.getDefaultCursor());
        }

        this.repaint();
    }

    public void mouseWheelMoved(MouseWheelEvent e) {
        if (!scrollbar.isVisible()) {
            return;
        }
        // Only unit scrolling moves the list; block scrolling is ignored.
        if (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
            // The step is the wheel units times the item height; for example, 3 units at 30 pixels
            // move 90 pixels.
            int totalScrollAmount = e.getUnitsToScroll() * model.getItemheight();
            scrollbar.setValue(scrollbar.getValue() + totalScrollAmount);

        }
    }
}
