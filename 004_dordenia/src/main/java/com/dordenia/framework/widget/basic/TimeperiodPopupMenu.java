/*
 * Shows a list of named time periods from a TimeperiodPopupMenuModel as a Swing panel with a
 * vertical scrollbar and a "set" strip along the bottom edge. When the model fires a change,
 * stateChanged resizes this panel and the adapter, shows or hides the scrollbar and rescales it.
 * Moving the scrollbar writes the pixel offset back to the model. The mouse handlers shift points
 * by that offset before hit-testing items, while the set strip is tested with the raw point.
 * setAdapter must be called before the model first fires a change, because stateChanged uses the
 * adapter directly.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.widget.basic.event.MenuItemEvent;
import com.dordenia.framework.widget.basic.event.MenuItemListener;
import com.dordenia.framework.widget.basic.model.OBaseListModel;
import com.dordenia.framework.widget.basic.model.OMenuModel;
import com.dordenia.framework.widget.basic.model.OScrollBarModel;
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

/**
 * 操作列表 容器
 */
public class TimeperiodPopupMenu extends JPanel implements ChangeListener,
                                                           AdjustmentListener,
                                                           MouseListener,
                                                           MouseMotionListener,
                                                           MouseWheelListener {

    /**
     * Returned by getUIClassID; Swing's UIManager uses this key to find the look-and-feel delegate
     * class.
     */
    private final static String uiClassID = "TimeperiodPopupMenuUI";

    private static final long serialVersionUID = -6497888280857098839L;

    /**
     * Holds the items, sizes, scroll offset and set area. stateChanged, the scrollbar and the
     * mouse handlers all read or update it.
     */
    private TimeperiodPopupMenuModel model;
    /**
     * 列表项组件滚动条
     */
    private OScrollBar scrollbar;
    /**
     * 菜单项监听器
     */
    private List<MenuItemListener> menuListener;

    /**
     * stateChanged gives it the same size and preferred size as this panel.
     */
    private TimeperiodPopupMenuAdapter adapter;


    public TimeperiodPopupMenu() {
        init();
    }

    private void init() {
        // With a null layout, the scrollbar's position comes only from the setBounds call in
        // resetScrollBar.
        setLayout(null);
        setOpaque(false);
        this.setModel(new TimeperiodPopupMenuModel());
        model.addChangeListener(this);

        scrollbar = new OScrollBar(JScrollBar.VERTICAL);
        // These placeholder values (value 0, extent 10, range 0 to 100) last until resetScrollBar
        // rescales the bar to the model's content height.
        scrollbar.setValues(0, 10, 0, 100);
        scrollbar.addAdjustmentListener(this);
        add(scrollbar);
        addMouseListener(this);
        addMouseMotionListener(this);
        addMouseWheelListener(this);
        menuListener = new ArrayList<>();
    }

    /**
     * Only events of type 0 reach listeners; a source that is not an OMenuModel.MenuBean (the set
     * strip's mouse event) is passed on as null.
     */
    public void fireElementStateChanged(MenuItemEvent event) {
        Iterator<MenuItemListener> iter = this.menuListener.iterator();
        while (iter.hasNext()) {
            MenuItemListener listener = iter.next();
            if (event.getType() == 0) {
                OMenuModel.MenuBean menuBean = event.getSource() instanceof OMenuModel.MenuBean ? (OMenuModel.MenuBean) event.getSource() : null;
                listener.clickMenuItem(menuBean);
            }
        }
    }

    /**
     * ArrayList allows duplicates, so a listener added twice is notified twice, and
     * removeMenuItemListener removes only one copy.
     */
    public void addMenuItemListener(MenuItemListener l) {
        menuListener.add(l);
    }

    public void removeMenuItemListener(MenuItemListener l) {
        menuListener.remove(l);
    }

    public void setAdapter(TimeperiodPopupMenuAdapter adapter) {
        this.adapter = adapter;
    }


    //重设滚动条位置
    protected void resetScrollBar() {
        //滚动条大小和位置
        if (scrollbar.getBounds() != null && scrollbar.getBounds().isEmpty()) {
            // Leaves one pixel above and below the scrollbar; the factor 2 in the height accounts
            // for both.
            int offsety = 1;
            // Bounds are set only while they are still empty, so later calls keep the first
            // placement. The height is the panel height minus the two 1-pixel margins and the set
            // strip.
            this.scrollbar.setBounds(getWidth() - OScrollBarModel.DEFAULT_SIZE - this.model.getSpace() / 2,
                                     offsety,
                                     OScrollBarModel.DEFAULT_SIZE,
                                     getHeight() - offsety * 2 - this.model.getSetBlockHeight());//减去一块操作按钮区域的高度
        }
        //滚动条上下排版y起始坐标在设置按钮上面，
        //滚动值Maximum是可拖拽到的剩余范围
        int requestHeight = this.model.getScrollViewHeight();
        //ScrollbarMaxVisibleHeight
        int viewHeight = getHeight() - this.model.getSetBlockHeight()- this.model.getSpace();
        // 在界面变化后调整scrollbar的线性关系，以对应需要显示的高度
        int oldMaxVal = scrollbar.getMaximum();
        // Keeps the thumb at the same relative place. For example, value 50 with old maximum 100
        // and requestHeight 400 gives 200. With value and maximum both 0, the quotient is NaN and
        // intValue() yields 0.
        Double val = ((double) scrollbar.getValue() * 1.0 / (double) oldMaxVal) * requestHeight;
        // Sets value, extent, minimum and maximum in one call. JScrollBar's range model keeps the
        // value between 0 and requestHeight minus viewHeight.
        scrollbar.setValues(val.intValue(), viewHeight, 0, requestHeight);
    }

    @Override
    public boolean isFocusTraversable() {
        // Lets the panel take the focus that mouseClicked requests.
        return true;
    }

    public void setModel(TimeperiodPopupMenuModel model) {
        // Only swaps the reference. The change listener registered in init stays on the model
        // created there.
        this.model = model;
    }

    public TimeperiodPopupMenuModel getModel() {
        return this.model;
    }

    public void setUI(final TimeperiodPopupMenuUI ui) {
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

    public void addItem(String tpName, Date startTime, Date endTime) {
        model.addItem(tpName, startTime, endTime);
    }

    public void clearItems() {
        model.clearItems();
    }

    public List<String> getItems() {
        return this.model.getOItems();
    }

    public void setItemEnable(String tpName) {
        this.model.setItemEnable(tpName);
        // Repaints here because enabling an item only changes how the model draws it.
        this.repaint();
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        Boolean visible = this.scrollbar.isVisible();
        //重置滚动条可见
        if (visible != this.model.needScrollBar()) {
            this.scrollbar.setVisible(this.model.needScrollBar());
        }
        Dimension comDimSize = null;
        if (this.model.needScrollBar()) {
            comDimSize = this.model.getCompMaxDimension();
        } else { // 容器高度小,使用模型的宽高
            comDimSize = new Dimension(this.model.getWidth(), this.model.getHeight());
        }
        // The size goes to both this panel and the adapter, so the popup matches the model's
        // dimensions.
        setSize(comDimSize);
        setPreferredSize(comDimSize);
        this.adapter.setSize(comDimSize);
        this.adapter.setPreferredSize(comDimSize);
        // Recomputed after setSize so getHeight is current. For example, height 300 and block
        // height 30 put the strip at y 270, running the full width.
        this.model.setSetArea(new Rectangle(0, getHeight() - this.model.getSetBlockHeight(), getWidth(), this.model.getSetBlockHeight()));
        if (this.model.needScrollBar()) {
            // Runs after the resize so viewHeight in resetScrollBar uses the new height.
            resetScrollBar();
        }
        repaint();
    }

    @Override
    public void adjustmentValueChanged(AdjustmentEvent e) {
        // The value is a pixel offset. The mouse handlers add it to y to turn view points into
        // content points.
        this.model.setScrollPos((e.getValue()));
        repaint();
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        requestFocus();
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // The set strip does not scroll, so the raw point is tested. The MouseEvent becomes the
        // event source, so listeners receive a null MenuBean.
        if (this.model.probeSetByPoint(e.getPoint())) {
            this.fireElementStateChanged(new MenuItemEvent(e, 0));
            return;
        }
        Point pt = e.getPoint();
        // Converts to content coordinates: a press at y 40 with scroll offset 120 probes content y
        // 160.
        pt.translate(0, this.model.getScrollPos());
        if (SwingUtilities.isRightMouseButton(e)) {
            // Right presses still reach the set strip above, but they never press an item.
            return;
        }
        Boolean flag = this.model.probeItemByPoint(pt, OBaseListModel.MouseProbeType.PRESSED, true);
        // The probe reports whether any item state changed; only then is a repaint needed.
        if (flag) {
            this.repaint();
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        // 放手鼠标不需要刷新
    }

    @Override
    public void mouseEntered(MouseEvent e) {

    }

    /**
     * 鼠标退出容器时
     * 同步所有项的非选中高亮状态
     *
     * @param e
     */
    @Override
    public void mouseExited(MouseEvent e) {
        Point pt = e.getPoint();
        pt.translate(0, this.model.getScrollPos());
        // Clears hover highlights on all items. A repaint follows without checking the probe's
        // result.
        this.model.probeItemByPoint(pt, OBaseListModel.MouseProbeType.CLEAR, false);
        this.repaint();
    }

    @Override
    public void mouseDragged(MouseEvent e) {

    }

    @Override
    public void mouseMoved(MouseEvent e) {
        Point pt = e.getPoint();
        pt.translate(0, this.model.getScrollPos());
        // Items are probed with the scrolled point and the set strip with the raw point, since
        // only the list content scrolls.
        this.model.probeItemByPoint(pt, OBaseListModel.MouseProbeType.HOVER, false);
        if (this.model.probeSetByPoint(e.getPoint())) {
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        } else {
            setCursor(Cursor.getDefaultCursor());
        }
        this.repaint();
    }


    /**
     * ↓ wheel顺时针动 单位正值，-- 加
     * ↑ wheel逆时针动 单位负值， -- 减
     *
     * @param e
     */
    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        // With no scrollbar shown, the content fits and the wheel is ignored.
        if (!this.scrollbar.isVisible()) {
            return;
        }
        if (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
            // Converts wheel units to pixels: 3 units with item height 24 scroll 72 pixels. The
            // range model clamps the new value, and adjustmentValueChanged then updates the model.
            // Block scrolls are ignored.
            int totalScrollAmount = e.getUnitsToScroll() * this.model.getItemheight();
            this.scrollbar.setValue(this.scrollbar.getValue() + totalScrollAmount);
        }
    }

}
