/*
 * Paints, and handles mouse input for, a scrollable panel of BlockElement blocks laid out along
 * one axis. mViewStart is the scroll offset along that axis and starts at 1; painting, hit
 * testing, hover points and partial repaints all shift by it. update binds the model on first
 * paint and registers for its changes, recomputes the scroll bar, then draws the visible blocks.
 * Mouse calls go through procMouseClick, which asks each visible block in turn. Long presses pair
 * a press with a release through a stack, and a daemon thread ticks every 500 ms. Those ticks tell
 * a long press from a click and count down to hiding the scroll bar.
 */
package com.dordenia.framework.widget.basic.plaf;

import com.dordenia.framework.widget.basic.OMassElementPanel;
import com.dordenia.framework.widget.basic.element.BlockElement;
import com.dordenia.framework.widget.basic.event.MouseEventExtend;
import com.dordenia.framework.widget.basic.model.OMassElementPanelModel;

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

public class OMassElementPanelUI extends BasicPanelUI implements Runnable,
        ChangeListener {

    private OMassElementPanel comp;

    private OMassElementPanelModel model;

    /**
     * Scroll offset along the layout axis; 1 means unscrolled, and scrollView keeps it at 1 or
     * more.
     */
    private int mViewStart;

    /**
     * Length of the view along the layout axis: the component width when horizontal, the height
     * otherwise.
     */
    private int mViewSize;

    private volatile boolean needDrawScrollInfo;

    /**
     * Background-thread ticks left before the scroll bar is hidden; it starts at 5, about 2.5
     * seconds of 500 ms ticks.
     */
    private volatile int countDownToHideScrollBar;

    /**
     * Static, so one colour is shared by all instances and each constructor reassigns it.
     */
    private static Color clrScrollBar;

    private Thread thread;

    /**
     * Holds the block hit when a long press began; it is popped when the press ends.
     */
    private Stack eleStack;

    /**
     * Count of 500 ms ticks since the last long-press start, capped at 5; it is reset to 0 on each
     * press that hits a block.
     */
    private volatile int countUpPress;

    private BlockElement curMouseOverElement;

    private BufferedImage backImage;

    /**
     * The block whose editor is open, set by performEdit.
     */
    private BlockElement curEditingElement;

    public OMassElementPanelUI(JComponent c) {
        comp = (OMassElementPanel) c;
        mViewStart = 1;
        needDrawScrollInfo = false;
        countDownToHideScrollBar = 5;

        clrScrollBar = new Color(16, 16, 16);
        countUpPress = 0;
        eleStack = new Stack<BlockElement>();

        curMouseOverElement = null;

        backImage = null;

        curEditingElement = null;
    }

    public static ComponentUI createUI(JComponent c) {
        return new OMassElementPanelUI(c);
    }

    /**
     * Started lazily on the first press that hits a block; as a daemon it does not keep the JVM
     * alive, and its loop never ends.
     */
    private void startInnerThread() {
        thread = new Thread(this);
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void update(Graphics g, JComponent c) {
        // Nothing is drawn for a zero-sized component.
        if (c.getWidth() <= 0 || c.getHeight() <= 0) {
            return;
        }

        // The first paint binds the model and registers this UI for its change events.
        if (model == null) {
            model = comp.getModel();
            model.addChangeListener(this);
        }
        this.resetScrollBar();

        if (model.hasData()) {
            Shape shape = g.getClip();
            // Block drawing is clipped away from the rightmost 13 pixels of the component, and the
            // previous clip is restored afterwards.
            Rectangle rect = new Rectangle(0, 0, c.getWidth() - 13, c.getHeight());
            g.setClip(rect);
            rect = null;
            this.drawInnerBlockElement(g);
            g.setClip(shape);
        }
    }

    public void resetScrollBar() {
        if (model == null) {
            model = comp.getModel();
            model.addChangeListener(this);
        }

        if (model == null || model.getLayoutDirection() == null) {
            comp.showScrollBar(false);
            return;
        }

        if (model.getLayoutDirection().equals(BlockElement.LayoutDirection.HORIZONTAL)) {
            mViewSize = comp.getWidth();
        } else {
            mViewSize = comp.getHeight();
        }

        // Padding of 5 is added to the required size. For example, height 400 with a required size
        // of 795 gives totallen 800 and factor 0.5, so the bar shows an extent of 400 out of 800.
        // A required size of 300 would hide the bar instead.
        int totallen = model.getViewRequiredSize().intValue() + 5;
        Double factor = mViewSize * 1.0 / totallen;
        if (factor >= 1.0) {
            comp.showScrollBar(false);
            return;
        }
        comp.setValues(mViewStart, mViewSize, 0, totallen);
        comp.showScrollBar(true);
    }

    private void drawScrollInfo(Graphics g) {
        // Maps the visible range onto the view length. With mViewSize 400, totallen 800 and
        // mViewStart 200, factor 0.5 gives a thumb from 100 to 300. The thumb is clamped to stay 2
        // pixels inside each end and drawn 14 pixels in from the bottom or right edge.
        int totallen = model.getViewRequiredSize().intValue() + 20;
        Double factor = mViewSize * 1.0 / totallen;
        if (factor >= 1.0) {
            return;
        }

        int offset = 10;

        Graphics2D g2d = (Graphics2D) g;
        g2d.setStroke(new BasicStroke(4, BasicStroke.CAP_ROUND,
                BasicStroke.JOIN_ROUND));
        g2d.setPaint(clrScrollBar);

        if (model.getLayoutDirection() == BlockElement.LayoutDirection.HORIZONTAL) {
            Double start = mViewStart * factor;
            Double end = (mViewStart + mViewSize) * factor;

            int x1 = start.intValue() > 2 ? start.intValue() : 2;
            int x2 = end.intValue() < (mViewSize - 2) ? end.intValue()
                    : (mViewSize - 2);
            g2d.drawLine(x1, comp.getHeight() - 4 - offset, x2,
                    comp.getHeight() - 4 - offset);
        } else {
            Double start = mViewStart * factor;
            Double end = (mViewStart + mViewSize) * factor;

            int y1 = start.intValue() > 2 ? start.intValue() : 2;
            int y2 = end.intValue() < (mViewSize - 2) ? end.intValue()
                    : (mViewSize - 2);
            g2d.drawLine(comp.getWidth() - 4 - offset, y1, comp.getWidth() - 4
                    - offset, y2);
        }
    }

    private void drawInnerBlockElement(Graphics g) {
        BlockElement.LayoutDirection direction = model.getLayoutDirection();

        Graphics2D g2d = (Graphics2D) g;
        if (direction == BlockElement.LayoutDirection.HORIZONTAL) {
            // Shifts the drawing so content position mViewStart lands at pixel 1, with a one-pixel
            // margin on the other axis too; the shift is undone after drawing.
            g2d.translate(1 - mViewStart, 1);
        } else {
            g2d.translate(1, 1 - mViewStart);
        }

        List<BlockElement> eles = getVisibleElements();
        if (eles == null) {
            return;
        }

        for (Iterator<BlockElement> iter = eles.iterator(); iter.hasNext();) {
            BlockElement blk = iter.next();
            // Hidden blocks are skipped here, just as they are in hit testing.
            if (blk.isHide()) {
                continue;
            }
            blk.draw(g2d);
        }

        if (direction == BlockElement.LayoutDirection.HORIZONTAL) {
            g2d.translate(-1 + mViewStart, -1);
            // mViewSize is refreshed from the component's current size after each paint.
            mViewSize = comp.getWidth();
        } else {
            g2d.translate(-1, -1 + mViewStart);
            mViewSize = comp.getHeight();
        }
    }

    public void scrollView(int delta) {
        mViewStart += delta;

        // The upper bound leaves 20 pixels past the required size; for example, required size 800
        // and view 400 give max 420, so a start of 410 plus a delta of 30 ends at 420. The lower
        // bound is checked last, so when max is below 1 the start becomes 1.
        int max = model.getViewRequiredSize().intValue() - mViewSize + 20;

        if (mViewStart > max) {
            mViewStart = max;
        }
        if (mViewStart <= 1) {
            mViewStart = 1;
        }

        // Pushes the new offset to the component's scroll bar.
        forceDrawScrollBar();
    }

    public void scroll(int pos) {
        // Unlike scrollView, this takes the position as given, with no clamping.
        mViewStart = pos;
        forceDrawScrollBar();
    }

    protected void forceDrawScrollBar() {
        comp.setScrollPos(mViewStart);
    }

    public void setDisableScroller() {
        this.needDrawScrollInfo = false;
        comp.showScrollBar(needDrawScrollInfo);
        comp.repaint();
    }

    @Override
    public void run() {
        // Each tick lowers the hide countdown toward 0 and raises the press counter toward 5; an
        // interrupt is logged and the loop continues.
        while (true) {
            try {
                Thread.sleep(500);

                if (countDownToHideScrollBar > 0) {
                    countDownToHideScrollBar--;
                }

                if (countUpPress < 5) {
                    countUpPress++;
                }
            } catch (InterruptedException ex) {
                Logger.getLogger(OMassElementPanelUI.class.getName()).log(
                        Level.SEVERE, null, ex);
            } finally {
                // This sits in finally, so it also runs after an interrupt; once the countdown
                // reaches 0, the scroll bar is hidden and repainted on every tick.
                if (countDownToHideScrollBar <= 0) {
                    this.setDisableScroller();
                }
            }
        }
    }

    /**
     * Visible, non-hidden blocks are asked in list order, with the scroll offset passed along. The
     * first block that returns non-null wins; null means no hit or no model.
     */
    public BlockElement procMouseClick( final MouseEvent e, final MouseEventExtend type, final boolean fuzzy) {
        List<BlockElement> eles = getVisibleElements();
        if (eles == null || eles.isEmpty()) {
            return null;
        }

        BlockElement ret = null;
        for (Iterator<BlockElement> iter = eles.iterator(); iter.hasNext();) {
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

    public void procMouseDBLClick(final MouseEvent e) {
        MouseEventExtend type = new MouseEventExtend();
        type.setType(MouseEventExtend.EventActionType.MOUSEDBLCLICK);
        // Button 1 maps to LEFT, button 3 to RIGHT, and any other button to OTHER.
        if (e.getButton() == MouseEvent.BUTTON1) {
            type.setClickType(MouseEventExtend.ClickType.LEFT);
        } else {
            if (e.getButton() == MouseEvent.BUTTON3) {
                type.setClickType(MouseEventExtend.ClickType.RIGHT);
            } else {
                type.setClickType(MouseEventExtend.ClickType.OTHER);
            }
        }
        // The command is set before hit testing so each block sees it; the component is notified
        // even when no block was hit.
        type.setEventCommand("BLOCK_BODY");
        BlockElement block = this.procMouseClick(e, type, false);
        comp.notifyEvent(type, block, e.getPoint());
    }

    public List<BlockElement> getVisibleElements() {
        if (model == null) {
            return null;
        }

        BlockElement.LayoutDirection direction = model.getLayoutDirection();
        // The range starts maxExtend before the view and ends one view length after the view
        // start; for example, mViewStart 101, maxExtend 50 and height 400 give start 50 and end
        // 500.
        Long start = (long) (mViewStart - 1 - model.getMaxExtend());
        Long end = start + model.getMaxExtend();

        if (direction == BlockElement.LayoutDirection.HORIZONTAL) {
            end = end + comp.getWidth();
        } else {
            end = end + comp.getHeight();
        }

        return model.subElement(start, end);
    }

    public void procLongPress(  final MouseEvent e,Boolean start ) {
        // On a press, a hit block is remembered and the tick counter restarts; any press, hit or
        // not, may close the open editor.
        if (start) {
            MouseEventExtend type = new MouseEventExtend();
            type.setType(MouseEventExtend.EventActionType.MOUSELONGPRESS);
            BlockElement block = this.procMouseClick(e, type, false);

            if (block != null) {
                if (thread == null) {
                    startInnerThread();
                }
                eleStack.push(block);
                countUpPress = 0;
            }

            this.hideEditing(block, e.getPoint());
        } else {
            // A release with no recorded press is ignored.
            if (eleStack.size() <= 0) {
                return;
            }

            MouseEventExtend type = new MouseEventExtend();
            type.setType(MouseEventExtend.EventActionType.MOUSELONGPRESS);
            BlockElement block = this.procMouseClick(e, type, false);
            BlockElement before = (BlockElement) eleStack.pop();

            if (before == null || block == null) {
                return;
            }
            // Releasing over a different block from the pressed one sends nothing.
            if (!block.equals(before)) {
                return;
            } else {
                // Three or more ticks, roughly 1 to 1.5 seconds after the press, count as a long
                // press; shorter holds become a click with the button's click type.
                if (countUpPress >= 3) {
                    comp.notifyEvent(type, block, e.getPoint());
                } else {
                    type.setType(MouseEventExtend.EventActionType.MOUSECLICK);
                    if (e.getButton() == MouseEvent.BUTTON1) {
                        type.setClickType(MouseEventExtend.ClickType.LEFT);
                    } else {
                        if (e.getButton() == MouseEvent.BUTTON3) {
                            type.setClickType(MouseEventExtend.ClickType.RIGHT);
                        } else {
                            type.setClickType(MouseEventExtend.ClickType.OTHER);
                        }
                    }
                    comp.notifyEvent(type, block, e.getPoint());

                    // The command read here is whatever hit testing or notifyEvent left on type:
                    // "switch" toggles the block and "editor" opens its editor.
                    if (type.getEventCommand().toString().equals("switch")) {
                        this.switchBlockMode(block);
                    }else {
                        if (type.getEventCommand().toString().equals("editor")) {
                            this.performEdit(block);
                        }
                    }
                }
            }
        }
    }

    protected void hideEditing(  final BlockElement block,Point pt) {
        // Editing stops when the press hits no block, hits a block other than the edited one, or
        // hits the edited block outside its editor focus; in each case the edited block is stopped
        // and repainted.
        boolean stopEditing = false;

        if (block == null) {
            stopEditing = true;
        } else {
            if (curEditingElement != null) {
                if (block.equals(curEditingElement)) {
                    if (!block.editorHasFocus(mViewStart, pt)) {
                        stopEditing = true;
                    }
                } else {
                    stopEditing = true;
                }
            }
        }

        if (stopEditing) {
            if (curEditingElement != null) {
                curEditingElement.stopEdit();
                this.repaintBlock(curEditingElement);
            }
        }
    }

    public void switchEditor(final Boolean flag) {
        if (curEditingElement == null) {
            return;
        }

        // Stops any open editor and repaints its block.
        curEditingElement.stopEdit();
        this.repaintBlock(curEditingElement);
    }

    /**
     * 展开或收起Block
     * 
     * @param block  Block
     */
    public void switchBlockMode(final BlockElement block) {
        // Toggles first, then reads the new state to tell the attached model whether to expand or
        // collapse.
        block.appendOrCollapse();
        if (block.isExpanded()) {
            block.getAttachedModel().expand(block);
        } else {
            block.getAttachedModel().collapse(block);
        }
        comp.repaint();
    }

    /**
     * 执行编辑操作
     * @param block 区块
     */
    public void performEdit(final BlockElement block) {
        // Non-editable blocks are ignored. A different block already being edited is stopped
        // first. Then the component's inner editor is attached to this block and editing starts at
        // the current offset.
        if (!block.canEditing()) {
            return;
        }
        if(curEditingElement != null && !curEditingElement.equals(block)) {
            // 结束之前的编辑
            curEditingElement.stopEdit();
        }
        curEditingElement = block;
        curEditingElement.setAddEditor(comp.getInnerEditor());
        block.startEdit(mViewStart);
    }

    public void procMouseMove(MouseEvent e) {
        MouseEventExtend type = new MouseEventExtend();
        type.setType(MouseEventExtend.EventActionType.MOUSELONGPRESS);
        // Uses a fuzzy hit test. The previous hover block is cleared and repainted on every move,
        // even when the new hit is the same block.
        BlockElement block = this.procMouseClick(e, type, true);

        if (curMouseOverElement != null) {
            curMouseOverElement.setMouseOver(false);
            this.repaintBlock(curMouseOverElement);
        }

        if (block == null) {
            return;
        }

        BlockElement.LayoutDirection direction = model.getLayoutDirection();

        curMouseOverElement = block;

        Point pt = (Point) e.getPoint().clone();

        // Converts the mouse point to block-local coordinates; for example, horizontal layout,
        // mouse x 50, mViewStart 201 and block x 230 give a local x of 21.
        if (direction == BlockElement.LayoutDirection.HORIZONTAL) {
            pt.translate(this.mViewStart - block.getLocation().x, -block
                    .getLocation().y);
        } else {
            pt.translate(-block.getLocation().x, this.mViewStart
                    - block.getLocation().y);
        }

        curMouseOverElement.setMousePoint(pt);

        curMouseOverElement.setMouseOver(true);

        this.repaintBlock(curMouseOverElement);
    }

    private void repaintBlock( final BlockElement block) {
        BlockElement.LayoutDirection direction = model.getLayoutDirection();
        int x = block.getLocation().x;
        int y = block.getLocation().y;
        // For example, a horizontal block at x 230 with mViewStart 201 gives x 29, which is
        // repainted from x 30.
        if (direction == BlockElement.LayoutDirection.HORIZONTAL) {
            x -= mViewStart;
        } else {
            y -= mViewStart;
        }
        Dimension size = block.getBlockArea();
        // Repaints only the block's area, shifted into view coordinates by the scroll offset and
        // the one-pixel paint offset.
        comp.repaint(new Rectangle(x + 1, y + 1, size.width, size.height));
    }

    public int getScrollPos() {
        return mViewStart;
    }

    /**
     * Resets the scroll offset to the start and the view size to 1; the scroll bar is not updated
     * here.
     */
    public void clearUI() {
        mViewStart = 1;
        mViewSize = 1;
    }

    @Override
    public void stateChanged(final ChangeEvent e) {
        // Any model change recomputes the scroll bar before repainting.
        this.resetScrollBar();
        comp.repaint();
    }
}
