/*
 * Paints a scrollable strip of BlockElement objects that the panel's model supplies, and routes
 * mouse double clicks, moves and press/release pairs to the element under the pointer. The scroll
 * offset mViewStart runs along the model's layout direction: x when horizontal, y otherwise.
 * Painting, hit testing, repaint rectangles, hover points and editing all rely on it. The model is
 * fetched lazily on the first update or resetScrollBar, and this UI then registers as its change
 * listener, so model changes reset the scroll bar and repaint. A daemon thread ticks every 500 ms;
 * procLongPress uses its press counter to tell a long press from a click.
 */
package com.dordenia.framework.widget.basic.plaf;

import com.dordenia.framework.widget.basic.OMassElementPanel;
import com.dordenia.framework.widget.basic.element.BlockElement;
import com.dordenia.framework.widget.basic.event.MouseEventExtend;
import com.dordenia.framework.widget.basic.model.OMassElementPanelModel;
import com.dordenia.framework.widget.basic.model.OScrollBarModel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

/**
 * 海量节点管理
 *
 */
public class OMassElementPanelUI extends BasicPanelUI implements Runnable, ChangeListener {

    private OMassElementPanel comp;
    private OMassElementPanelModel model;
    /**
     * Scroll offset in pixels along the layout axis. 1 means unscrolled, because drawing
     * translates by 1 - mViewStart, and scrollView never lets it drop below 1.
     */
    private int mViewStart;
    /**
     * Visible length along the layout axis, which is the component width or height; resetScrollBar
     * and each draw refresh it.
     */
    private int mViewSize;
    private volatile boolean needDrawScrollInfo;
    /**
     * Lowered once per 500 ms tick by run; once it reaches zero, every later tick calls
     * setDisableScroller.
     */
    private volatile int countDownToHideScrollBar;
    private static Color clrScrollBar;
    private Thread thread;
    /**
     * Holds the element hit at press time. procLongPress pushes it only on a hit, then pops it on
     * release to compare with the release target.
     */
    private Stack eleStack;
    /**
     * Half-second ticks since the last press that hit an element, capped at 5 by run; a value of 3
     * or more at release counts as a long press.
     */
    private volatile int countUpPress;
    private BlockElement curMouseOverElement;
    private BufferedImage backImage;
    /**
     * Block whose editor performEdit last started; hideEditing and switchEditor stop it.
     */
    private BlockElement curEditingElement;

    public OMassElementPanelUI(JComponent c) {
        this.comp = (OMassElementPanel) c;
        this.mViewStart = 1;
        this.needDrawScrollInfo = false;
        this.countDownToHideScrollBar = 5;
        this.clrScrollBar = new Color(16, 16, 16);
        this.countUpPress = 0;
        this.eleStack = new Stack();
        curMouseOverElement = null;
        backImage = null;
        curEditingElement = null;
        // Each instance starts its own ticking thread as soon as it is built.
        startInnerThread();
    }

    public static ComponentUI createUI(JComponent c) {
        return new OMassElementPanelUI(c);
    }

    private void startInnerThread() {
        this.thread = new Thread(this);
        // Daemon, so the endless loop in run does not keep the JVM alive.
        this.thread.setDaemon(true);
        this.thread.start();
    }

    @Override
    public void update(Graphics g, JComponent c) {
        if (c.getWidth() <= 0
                || c.getHeight() <= 0) {
            return;
        }

        // The listener is added once, because model is non-null on every later call.
        if (model == null) {
            model = this.comp.getModel();
            model.addChangeListener(this);
        }

        // Recomputed on each paint so the scroll bar follows size changes.
        resetScrollBar();

        if (model.hasData()) {
            Shape shape = g.getClip();
            // The clip leaves out a right-hand strip OScrollBarModel.DEFAULT_SIZE wide, so
            // elements never paint there; the original clip is restored afterwards.
            Rectangle rect = new Rectangle(0, 0, c.getWidth() - OScrollBarModel.DEFAULT_SIZE, c.getHeight());
            g.setClip(rect);
            rect = null;
            drawInnerBlockElement(g);
            g.setClip(shape);
        }
    }

    /**
     * 重新设置调整条。
     */
    public void resetScrollBar() {
        if (model == null) {
            model = this.comp.getModel();
            model.addChangeListener(this);
        }

        if (model == null || model.getLayoutDirection() == null) {
            this.comp.showScrollBar(false);
            return;
        }

        if (model.getLayoutDirection().equals(BlockElement.LayoutDirection.HORIZONTAL)) {
            mViewSize = this.comp.getWidth();
        } else {
            mViewSize = this.comp.getHeight();
        }

        // A 5 px margin is added. Example: required size 995 and height 600 give totallen 1000 and
        // factor 0.6, so the bar is shown; a height of 1000 gives factor 1.0, so it is hidden.
        int totallen = model.getViewRequiredSize().intValue() + 5;
        Double factor = mViewSize * 1.0 / totallen;
        if (factor >= 1.0) {
            //没有太多元素需要调整，不需要显示调整条。
            this.comp.showScrollBar(false);
            return;
        }
        // Passes the offset, the visible length, 0 and totallen to the panel's scroll bar.
        this.comp.setValues(mViewStart, mViewSize, 0, (int) totallen);
        this.comp.showScrollBar(true);
    }

    /**
     * 画调整条区域。
     *
     * @param g
     */
    private void drawScrollInfo(Graphics g) {
        // Uses a 20 px margin. The indicator runs from mViewStart*factor to
        // (mViewStart+mViewSize)*factor, clamped to [2, mViewSize-2]. Example: required 980 and
        // view 500 give factor 0.5; offset 201 draws from 100 to 350.
        int totallen = model.getViewRequiredSize().intValue() + 20;
        Double factor = mViewSize * 1.0 / totallen;
        if (factor >= 1.0) {
            return;
        }

        // The line sits 14 px in from the far edge: the offset plus 4.
        int offset = 10;
        Graphics2D g2d = (Graphics2D) g;
        g2d.setStroke(new BasicStroke(4.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));

        g2d.setPaint(OMassElementPanelUI.clrScrollBar);
        if (this.model.getLayoutDirection() == BlockElement.LayoutDirection.HORIZONTAL) {
            Double start = mViewStart * factor;
            Double end = (mViewStart + mViewSize) * factor;

            int x1 = start.intValue() > 2 ? start.intValue() : 2;
            int x2 = end.intValue() < (mViewSize - 2) ? end.intValue() : (mViewSize - 2);

            g2d.drawLine(x1, this.comp.getHeight() - 4 - offset, x2, this.comp.getHeight() - 4 - offset);
        } else {
            Double start = mViewStart * factor;
            Double end = (mViewStart + mViewSize) * factor;

            int y1 = start.intValue() > 2 ? start.intValue() : 2;
            int y2 = end.intValue() < (mViewSize - 2) ? end.intValue() : (mViewSize - 2);
            g2d.drawLine(this.comp.getWidth() - 4 - offset, y1, this.comp.getWidth() - 4 - offset, y2);
        }
    }

    /**
     * 画各个元素的主体。
     *
     * @param g
     */
    private void drawInnerBlockElement(Graphics g) {
        BlockElement.LayoutDirection direction = model.getLayoutDirection();

        Graphics2D g2d = (Graphics2D) g;
        if (direction == BlockElement.LayoutDirection.HORIZONTAL) {
            // Moves content coordinate mViewStart to pixel 1. The matching translate after the
            // loop restores the caller's transform.
            g2d.translate(1 - mViewStart, 1);
        } else {
            g2d.translate(1, 1 - mViewStart);
        }

        List<BlockElement> eles = getVisibleElements();
        // Null only when no model has been fetched yet.
        if (eles == null) {
            return;
        }

        Iterator<BlockElement> iter = eles.iterator();
        while (iter.hasNext()) {
            BlockElement blk = iter.next();
            if (blk.isHide()) {
                continue;
            }
            blk.draw(g2d);
        }

        if (direction == BlockElement.LayoutDirection.HORIZONTAL) {
            g2d.translate(-1 + mViewStart, -1);
            // Refreshes the view length after each draw.
            mViewSize = this.comp.getWidth();
        } else {
            g2d.translate(-1, -1 + mViewStart);
            mViewSize = this.comp.getHeight();
        }
    }

    public void scrollView(int delta) {
        mViewStart += delta;
        // The furthest offset is the required size minus the view length plus 20. Example: 1000
        // and 600 give 420, so scrollView(500) from 1 stops at 420. The lower clamp runs last, so
        // content shorter than the view leaves the offset at 1.
        int max = model.getViewRequiredSize().intValue() - mViewSize + 20;
        if (mViewStart > max) {
            mViewStart = max;
        }

        if (mViewStart <= 1) {
            mViewStart = 1;
        }

        forceDrawScrollBar();
    }

    /**
     * 滚动至指定位置
     *
     * @param pos
     */
    public void scroll(int pos) {
        // Sets the offset with no clamping.
        mViewStart = pos;
        forceDrawScrollBar();
    }

    protected void forceDrawScrollBar() {
        // Keeps the panel's scroll bar position in step with the offset.
        this.comp.setScrollPos(mViewStart);
    }

    /**
     * 置调整条
     */
    public void setDisableScroller() {
        this.needDrawScrollInfo = false;
        this.comp.showScrollBar(this.needDrawScrollInfo);
        this.comp.repaint();
    }

    @Override
    public void run() {
        // Loops for the life of the process; an interrupt is logged and the loop goes on.
        while (true) {
            try {
                Thread.sleep(500);
                if (this.countDownToHideScrollBar > 0) {
                    --this.countDownToHideScrollBar;
                }

                if (this.countUpPress < 5) {
                    ++this.countUpPress;
                }

            } catch (InterruptedException ex) {
                Logger.getLogger(OMassElementPanelUI.class.getName()).log(Level.SEVERE, null, ex);
            } finally {
                // This check sits in finally, so it runs even after an interrupt. Once the
                // countdown is zero, every tick hides the bar and repaints.
                if (this.countDownToHideScrollBar <= 0) {
                    this.setDisableScroller();
                }
            }
        }
    }

    /**
     * Walks the visible elements in list order, skips hidden ones, and returns the first non-null
     * result of procMouseEvent. The offset is passed so the element can place the event point.
     * Returns null when there is no model, no visible element or no hit.
     */
    public BlockElement procMouseClick(MouseEvent e, MouseEventExtend type, boolean fuzzy) {
        List<BlockElement> eles = getVisibleElements();
        if (eles == null || eles.isEmpty()) {
            return null;
        }

        BlockElement ret = null;
        Iterator<BlockElement> iter = eles.iterator();
        while (iter.hasNext()) {
            BlockElement ele = iter.next();
            if (ele.isHide()) {
                continue;
            }

            ret = ele.procMouseEvent(e, mViewStart, type, fuzzy);
            if (ret != null) {
                break;
            }
        }

        return ret;
    }

    public void procMouseDBLClick(MouseEvent e) {
        MouseEventExtend type = new MouseEventExtend();
        type.setType(MouseEventExtend.EventActionType.MOUSEDBLCLICK);

        // Button 1 maps to LEFT, button 3 to RIGHT, and any other button to OTHER.
        if (e.getButton() == MouseEvent.BUTTON1) {
            type.setClickType(MouseEventExtend.ClickType.LEFT);
        } else if (e.getButton() == MouseEvent.BUTTON3) {
            type.setClickType(MouseEventExtend.ClickType.RIGHT);
        } else {
            type.setClickType(MouseEventExtend.ClickType.OTHER);
        }
        type.setEventCommand("BLOCK_BODY");

        BlockElement block = this.procMouseClick(e, type, false);
        // The panel is notified even when no element was hit, in which case block is null.
        comp.notifyEvent(type, block, e.getPoint());
    }

    public List<BlockElement> getVisibleElements() {
        if (this.model == null) {
            return null;
        }

        BlockElement.LayoutDirection direction = model.getLayoutDirection();
        // The window starts maxExtend before the view offset, and its end equals mViewStart - 1
        // plus the view length. Example: offset 101, maxExtend 50 and height 400 give the range 50
        // to 500.
        Long start = (long) (mViewStart - 1 - model.getMaxExtend());
        Long end = start + model.getMaxExtend();

        if (direction == BlockElement.LayoutDirection.HORIZONTAL) {
            end = end + this.comp.getWidth();
        } else {
            end = end + this.comp.getHeight();
        }

        return model.subElement(start, end);
    }

    public void procLongPress(MouseEvent e, Boolean start) {
        // On press, hideEditing runs even when nothing was hit, so pressing empty space stops any
        // edit.
        if (start) {
            //拿到之前点的哪一个
            MouseEventExtend type = new MouseEventExtend();
            type.setType(MouseEventExtend.EventActionType.MOUSELONGPRESS);

            BlockElement block = this.procMouseClick(e, type, false);
            if (block != null) {
                this.eleStack.push(block);
                countUpPress = 0;
            }
            this.hideEditing(block, e.getPoint());
        } else {
            // A release with no recorded press is ignored.
            if (this.eleStack.size() <= 0) {
                return;
            }

            MouseEventExtend type = new MouseEventExtend();
            type.setType(MouseEventExtend.EventActionType.MOUSELONGPRESS);

            //拿到抬起时点的哪一个
            BlockElement block = this.procMouseClick(e, type, false);
            // The pop happens before the null check, so each release uses up one pushed entry.
            BlockElement before = (BlockElement) this.eleStack.pop();
            if (before == null || block == null) {
                return;
            }

            // Only acts when press and release land on the same element. Three or more ticks,
            // about 1.5 s, since the press sends MOUSELONGPRESS; otherwise the release becomes a
            // click with the button mapped.
            if (block.equals(before)) {
                //点击是针对标题栏,处理标题点击事件。
                if (this.countUpPress >= 3) {
                    //认为是长按。
                    comp.notifyEvent(type, block, e.getPoint());
                } else {
                    type.setType(MouseEventExtend.EventActionType.MOUSECLICK);
                    if (e.getButton() == MouseEvent.BUTTON1) {
                        type.setClickType(MouseEventExtend.ClickType.LEFT);
                    } else if (e.getButton() == MouseEvent.BUTTON3) {
                        type.setClickType(MouseEventExtend.ClickType.RIGHT);
                    } else {
                        type.setClickType(MouseEventExtend.ClickType.OTHER);
                    }

                    comp.notifyEvent(type, block, e.getPoint());
                    // The event command is read back after notifyEvent. "switch" toggles expansion
                    // and "editor" starts editing.
                    if (type.getEventCommand().toString().equals("switch")) {
                        //切换状态
                        this.switchBlockMode(block);
                    } else if (type.getEventCommand().toString().equals("editor")) {
                        //进入编辑模式
                        this.performEdit(block);
                    }
                }
            }
        }
    }

    /**
     * 处理编辑状态
     *
     * @param block
     * @param pt
     */
    protected void hideEditing(BlockElement block, Point pt) {
        // 当前点击的不是正在编辑的BlockElement时.
        // 当前点击的是正在编辑的块, 但是焦点不在编辑器上时.
        boolean stopEditing = false;
        // Stops the current edit when the press missed every element, hit a different element, or
        // hit the edited element outside its editor focus. Nothing happens when no edit is active.
        if (block == null) {
            stopEditing = true;
        } else if (this.curEditingElement != null) {
            if (block.equals(this.curEditingElement)) {
                if (!block.editorHasFocus(mViewStart, pt)) {
                    stopEditing = true;
                }
            } else {
                stopEditing = true;
            }
        }

        if (stopEditing && this.curEditingElement != null) {
            this.curEditingElement.stopEdit();
            this.repaintBlock(this.curEditingElement);
        }
    }

    public void switchEditor(Boolean flag) {
        if (this.curEditingElement == null) {
            return;
        }

        // Stops the current edit, if any, and repaints that block.
        this.curEditingElement.stopEdit();
        this.repaintBlock(this.curEditingElement);
    }

    /**
     * 处理点击切换状态事件。
     *
     * @param block
     */
    public void switchBlockMode(BlockElement block) {
        // After appendOrCollapse, isExpanded decides whether the attached model expands or
        // collapses the block; the whole panel is then repainted.
        block.appendOrCollapse();
        if (block.isExpanded()) {
            block.getAttachedModel().expand(block);
        } else {
            block.getAttachedModel().collapse(block);
        }

        comp.repaint();
    }

    /**
     * 处理块的编辑
     *
     * @param block 哪一个块
     */
    public void performEdit(BlockElement block) {
        // A block that cannot be edited is ignored, and any current edit continues.
        if (!block.canEditing()) {
            return;
        }

        if (this.curEditingElement != null) {
            // Moving to another block stops the previous edit. The same block simply starts again
            // with the panel's shared inner editor.
            if (!this.curEditingElement.equals(block)) {
                //停止之前的编辑
                this.curEditingElement.stopEdit();
            }
        }

        this.curEditingElement = block;
        this.curEditingElement.setAddEditor(comp.getInnerEditor());
        block.startEdit(mViewStart);
    }

    public void procMouseMove(MouseEvent e) {
        MouseEventExtend type = new MouseEventExtend();
        // Hit testing for hover is fuzzy.
        type.setType(MouseEventExtend.EventActionType.MOUSELONGPRESS);

        //处理 Mouse Over 的BlockElement
        BlockElement block = this.procMouseClick(e, type, true);
        //鼠标放置状态
        if (this.curMouseOverElement != null) {
            // The old hover is cleared before the new hit is checked, so moving off all elements
            // clears it.
            this.curMouseOverElement.setMouseOver(false);
            this.repaintBlock(this.curMouseOverElement);
        }

        if (block == null) {
            return;
        }

        BlockElement.LayoutDirection direction = model.getLayoutDirection();
        this.curMouseOverElement = block;
        // Cloned so the event's own point is not shifted. It is made element-local; example:
        // horizontal, offset 101, block at (120,20), event (50,30) give (31,10).
        Point pt = (Point) e.getPoint().clone();
        if (direction == BlockElement.LayoutDirection.HORIZONTAL) {
            pt.translate(mViewStart - block.getLocation().x, -block.getLocation().y);
        } else {
            pt.translate(-block.getLocation().x, mViewStart - block.getLocation().y);
        }

        this.curMouseOverElement.setMousePoint(pt);
        this.curMouseOverElement.setMouseOver(true);
        this.repaintBlock(this.curMouseOverElement);
    }

    /**
     * 重绘在BlockElemnet
     *
     * @param block
     */
    private void repaintBlock(BlockElement block) {
        BlockElement.LayoutDirection direction = model.getLayoutDirection();
        // The block's screen rectangle is its location minus the offset on the layout axis, plus 1
        // to match the draw translation.
        int x = block.getLocation().x;
        int y = block.getLocation().y;
        if (direction == BlockElement.LayoutDirection.HORIZONTAL) {
            x -= mViewStart;
        } else {
            y -= mViewStart;
        }

        Dimension size = block.getBlockArea();
        comp.repaint(new Rectangle(x + 1, y + 1, size.width, size.height));
    }

    public int getScrollPos() {
        return this.mViewStart;
    }

    /**
     * 清除当前数据.
     *
     */
    public void clearUI() {
        // Returns to the unscrolled state.
        this.mViewStart = 1;
        this.mViewSize = 1;
    }

    /**
     * 模型变化时重置调整条并重绘
     *
     * @param e
     */
    @Override
    public void stateChanged(ChangeEvent e) {
        resetScrollBar();
        comp.repaint();
    }
}
