/*
 * A popup list of named time periods with a fixed "set" block along its bottom edge and an
 * optional vertical scrollbar. The component listens to its own model: each change resizes the
 * panel and its adapter, recomputes the set area and rescales the scrollbar. Scrollbar moves
 * become the model's scroll position. Mouse points are shifted by that position before the model
 * probes items for hover, press or clear, while the set block is probed with unshifted points. A
 * press on the set block is forwarded to MenuItemListeners as a type 0 event.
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

public class TimeperiodPopupMenu extends JPanel implements ChangeListener,
        AdjustmentListener, MouseListener, MouseMotionListener,
        MouseWheelListener {

    /**
     * @see #getUIClassID()
     * @see #updateUI
     */
    private static final String uiClassID = "TimeperiodPopupMenuUI";

    private static final long serialVersionUID = -6497888280857098839L;
    /**
     * model
     **/
    private TimeperiodPopupMenuModel model;

    /**
     * scrollbar
     **/
    private OScrollBar scrollbar;

    /**
     * Listeners are notified in registration order; duplicates are allowed, and remove drops only
     * the first match.
     */
    private List<MenuItemListener> menuListener;

    /**
     * Resized together with this menu.
     */
    private TimeperiodPopupMenuAdapter adapter;

    // constructor
    public TimeperiodPopupMenu() {
        init();
    }

    /**
     * initial
     */
    private void init() {
        setLayout(null);
        setOpaque(false);

        // set model
        setModel(new TimeperiodPopupMenuModel());
        this.model.addChangeListener(this);

        // set scrollbar
        this.scrollbar = new OScrollBar(JScrollBar.VERTICAL);
        // Initial range of 0 to 100 with extent 10; resetScrollBar rescales the value from
        // whatever maximum is current.
        this.scrollbar.setValues(0, 10, 0, 100);
        this.scrollbar.addAdjustmentListener(this);
        add(this.scrollbar);
        this.addMouseListener(this);
        this.addMouseMotionListener(this);
        this.addMouseWheelListener(this);

        menuListener = new ArrayList<MenuItemListener>();
    }

    /**
     * @param event
     */
    public void fireElementStateChanged(MenuItemEvent event) {
        // Only type 0 events are forwarded; a source that is not a MenuBean (the set button's mouse
        // event) is passed on as null. All other types are dropped for every listener.
        Iterator<MenuItemListener> iter = menuListener.iterator();
        while (iter.hasNext()) {
            MenuItemListener listener = iter.next();
            if (event.getType() == 0) {
                OMenuModel.MenuBean menuBean = event.getSource() instanceof OMenuModel.MenuBean ? (OMenuModel.MenuBean) event.getSource() : null;
                listener.clickMenuItem(menuBean);
            }
        }
    }

    /**
     * @param l
     */
    public void addMenuItemListener(MenuItemListener l) {
        this.menuListener.add(l);
    }

    /**
     * @param l
     */
    public void removeMenuItemListener(MenuItemListener l) {
        this.menuListener.remove(l);
    }

    /**
     * @param adapter
     */
    public void setAdapter(TimeperiodPopupMenuAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * @description reset scrollbar
     * @return void
     */
    protected void resetScrollBar() {
        // Bounds are assigned only while still empty, so after the first layout the scrollbar
        // keeps that position and height. It sits at the right edge inset by half the model's
        // space, from y 1, and is as tall as the panel minus 2 and the set block height.
        if (this.scrollbar.getBounds() != null
                && this.scrollbar.getBounds().isEmpty()) {
            int offsety = 1;
            this.scrollbar.setBounds(getWidth()
                            - OScrollBarModel.DEFAULT_SIZE - (this.model.getSpace() / 2),
                    offsety, OScrollBarModel.DEFAULT_SIZE, getHeight() - offsety
                            * 2 - this.model.getSetBlockHeight());
        }

        // need scroll view Height
        int requestHeight = this.model.getScrollViewHeight();
        // The visible extent excludes the set block and the model's space.
        int viewHeight = this.getHeight() - this.model.getSetBlockHeight() - this.model.getSpace();

        // Keeps the relative position across a content-height change. For example, value 50 with
        // old maximum 100 and a new requestHeight of 400 gives 200. With an old maximum of 0 the
        // value is also 0, and the NaN ratio converts to 0.
        int oldMaxVal = this.scrollbar.getMaximum();
        Double val = this.scrollbar.getValue() * 1.0 / oldMaxVal * requestHeight;
        this.scrollbar.setValues(val.intValue(), viewHeight, 0, requestHeight);
    }

    /**
     * focusable, can receive key event
     */
    public boolean isFocusTraversable() {
        return true;
    }

    /**
     * @return model
     */
    public TimeperiodPopupMenuModel getModel() {
        return model;
    }

    /**
     * @param model
     */
    public void setModel(TimeperiodPopupMenuModel model) {
        this.model = model;
    }

    // make it public
    public void setUI(TimeperiodPopupMenuUI ui) {
        super.setUI(ui);
    }

    public TimeperiodPopupMenuUI getUI() {
        return (TimeperiodPopupMenuUI) ui;
    }

    /**
     * Returns a string that identifies the UI class of this component.
     *
     * @beaninfo expert: true description: A string that specifies the name of
     * the L&F class.
     */
    public String getUIClassID() {
        return uiClassID;
    }

    // ////////////////////////////////
    // API for comp
    // ///////////////////////////////
    public void addItem(String tpName, Date startTime, Date endTime) {
        this.model.addItem(tpName, startTime, endTime);
    }

    public void clearItems() {
        this.model.clearItems();
    }

    public List<String> getItems() {
        return this.model.getOItems();
    }

    public void setItemEnable(String tpName) {
        // The item is switched in the model and the list is repainted at once.
        this.model.setItemEnable(tpName);
        this.repaint();
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // Visibility is toggled only when it differs from what the model needs.
        Boolean visible = this.scrollbar.isVisible();
        if (visible != this.model.needScrollBar()) {
            this.scrollbar.setVisible(this.model.needScrollBar());
        }

        Dimension comDimSize = null;
        // A scrolling list takes the model's maximum dimension; otherwise it takes the model's own
        // width and height.
        if (this.model.needScrollBar()) {
            comDimSize = model.getCompMaxDimension();
        } else {
            comDimSize = new Dimension(this.model.getWidth(), this.model.getHeight());
        }

        this.setSize(comDimSize);
        this.setPreferredSize(comDimSize);
        // setAdapter must have been called before the model first fires, or this line throws
        // NullPointerException.
        this.adapter.setSize(comDimSize);
        this.adapter.setPreferredSize(comDimSize);
        // The set area is the bottom strip of set-block height across the full width, computed
        // from the size just applied.
        this.model.setSetArea(new Rectangle(0, this.getHeight()
                - this.model.getSetBlockHeight(), getWidth(), this.model
                .getSetBlockHeight()));
        if (this.model.needScrollBar()) {
            resetScrollBar();
        }

        this.repaint();
    }

    @Override
    public void adjustmentValueChanged(AdjustmentEvent e) {
        // set scroll pos
        this.model.setScrollPos(e.getValue());
        this.repaint();
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        requestFocus();

    }

    @Override
    public void mousePressed(MouseEvent e) {
        // first judge whether pressed setButton
        if (this.model.probeSetByPoint(e.getPoint())) {
            fireElementStateChanged(new MenuItemEvent(e, 0));
            return;
        }

        Point pt = e.getPoint();
        // Converts the point to content coordinates for item probing.
        pt.translate(0, this.model.getScrollPos());
        // if pressed by
        // right-button,don't repaint
        if (SwingUtilities.isRightMouseButton(e))
            return;

        Boolean flag = this.model.probeItemByPoint(pt,
                OBaseListModel.MouseProbeType.PRESSED, true);

        // Repaints only when the probe returns true.
        if (flag)
            this.repaint();
    }

    @Override
    public void mouseReleased(MouseEvent e) {

    }

    @Override
    public void mouseEntered(MouseEvent e) {

    }

    @Override
    public void mouseExited(MouseEvent e) {
        // Leaving clears item hover and press state in the model.
        Point pt = e.getPoint();
        pt.translate(0, this.model.getScrollPos());
        this.model.probeItemByPoint(pt,
                OBaseListModel.MouseProbeType.CLEAR, false);

        this.repaint();
    }

    @Override
    public void mouseDragged(MouseEvent e) {

    }

    @Override
    public void mouseMoved(MouseEvent e) {
        // Updates item hover, then shows a hand cursor over the set block.
        Point pt = e.getPoint();
        pt.translate(0, this.model.getScrollPos());
        this.model.probeItemByPoint(pt,
                OBaseListModel.MouseProbeType.HOVER, false);

        // handle set button
        if (this.model.probeSetByPoint(e.getPoint())) {
            this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        } else {
            this.setCursor(Cursor.getDefaultCursor());
        }

        this.repaint();
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        // A hidden scrollbar means all items fit, so wheel events are ignored.
        if (!this.scrollbar.isVisible()) {
            return;
        }

        if (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
            // Only unit scrolling moves the list, by units times item height: 3 units with
            // 24-pixel items is 72 pixels, and the scrollbar clamps the result.
            int totalScrollAmount = e.getUnitsToScroll()
                    * this.model.getItemheight();
            this.scrollbar.setValue(this.scrollbar.getValue()
                    + totalScrollAmount);
        }
    }
}
