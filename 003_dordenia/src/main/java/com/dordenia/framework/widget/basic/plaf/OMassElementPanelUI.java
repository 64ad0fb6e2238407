/*
 * Draws and drives a scrollable panel of block elements supplied by the panel's model, laid out
 * horizontally or vertically. A one-based offset, mViewStart, is the content coordinate shown at
 * the panel's first pixel. Painting translates by it, only elements near the viewport are fetched,
 * and mouse handling, hover repainting and editing all pass it on so elements can map points.
 * Presses and releases are paired through a stack to tell clicks from long presses, timed by a
 * daemon thread that ticks every 500 ms. Model changes reach stateChanged, which resizes the
 * scroll bar and repaints.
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

public class OMassElementPanelUI extends BasicPanelUI implements Runnable, ChangeListener {

    private OMassElementPanel comp;
    private OMassElementPanelModel model;
    //滚动条拨块距顶部距离
    private int mViewStart;
    //滚动条拨块高度
    private int mViewSize;
    //是否需要绘制滚住条
    private volatile boolean needDrawScrollInfo;
    //隐藏滚住条等待过程
    private volatile int countDownToHideScrollBar;
    //滚动条颜色
    private static Color clrScrollBar;
    /**
     * Started in the constructor, one per UI instance, and loops for as long as the process lives.
     */
    private Thread thread;
    //长按等待器
    private Stack eleStack;
    /**
     * Counts 500 ms ticks since the last recorded press, capped at 5; procLongPress reads it on
     * release.
     */
    private volatile int countUpPress;
    /**
     * Element currently marked as hovered, so the next mouse move can clear it.
     */
    private BlockElement curMouseOverElement;
    private BufferedImage backImage;
    //当前处于编辑状态的块对象
    private BlockElement curEditingElement;

    /**
     * 构造一个UI,同时绑定事件
     *
     * @param c
     */
    public OMassElementPanelUI(JComponent c) {
        comp = (OMassElementPanel) c;
        mViewStart = 1;

        needDrawScrollInfo = false;
        // Five 500 ms ticks, about 2.5 s, before the thread starts calling setDisableScroller; no
        // shown code raises it again, so from then on the call happens on every tick.
        countDownToHideScrollBar = 5;
        // The colour field is static, so every new instance assigns the one shared field.
        clrScrollBar = new Color(0x10, 0x10, 0x10);

        countUpPress = 0;

        eleStack = new Stack<BlockElement>();
        curMouseOverElement = null;
        backImage = null;
        curEditingElement = null;

        // The thread starts as soon as the UI is built, before any model is attached.
        startInnerThread();
    }

    /**
     * 创建静态的UI
     *
     * @param c
     * @return
     */
    public static ComponentUI createUI(JComponent c) {
        return new OMassElementPanelUI(c);
    }

    /**
     * 启动线程
     */
    private void startInnerThread() {
        thread = new Thread(this);
        // Daemon, so the endless loop does not keep the JVM running.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * 绘制面板内容
     *
     * @param g
     * @param c
     */
    @Override
    public void update(Graphics g, JComponent c) {
        // Zero-sized components are skipped. Overriding update replaces Swing's default of filling
        // an opaque background and calling paint, so only the block content is drawn.
        if (c.getWidth() > 0 && c.getHeight() > 0) {
            // The first paint fetches the model and subscribes to its changes; resetScrollBar does
            // the same if it runs first.
            if (model == null) {
                model = comp.getModel();
                model.addChangeListener(this);
            }

            resetScrollBar();

            //有数据时才绘制块内容
            if (model.hasData()) {
                //备份原始的Clip
                Shape shape = g.getClip();
                // The clip leaves out a scroll-bar-wide strip on the right so blocks never paint
                // under the bar.
                Rectangle rect = new Rectangle(0, 0, c.getWidth() - OScrollBarModel.DEFAULT_SIZE, c.getHeight());

                g.setClip(rect);
                rect = null;
                drawInnerBlockElement(g);
                //恢复原样
                g.setClip(shape);
            }
        }
    }

    /**
     * 重设滚动条
     */
    public void resetScrollBar() {

        if (model == null) {
            model = comp.getModel();
            model.addChangeListener(this);
        }

        if (model != null && model.getLayoutDirection() != null) {
            if (model.getLayoutDirection().equals(BlockElement.LayoutDirection.HORIZONTAL)) {
                // Viewport length along the scroll axis.
                mViewSize = comp.getWidth();
            } else {
                mViewSize = comp.getHeight();
            }

            // Content length plus 5. With height 400 and required size 1000, totallen is 1005 and
            // the factor is about 0.40, so the bar shows value mViewStart, extent 400 and range 0
            // to 1005; a required size of 300 gives a factor above 1 and hides the bar.
            int totallen = model.getViewRequiredSize().intValue() + 5;

            Double factor = 1.0 * mViewSize / totallen;
            if (factor >= 1) {
                comp.showScrollBar(false);
                return;
            }

            comp.setValues(mViewStart, mViewSize, 0, totallen);
            comp.showScrollBar(true);
        } else {
            comp.showScrollBar(false);
        }
    }

    /**
     * 绘制滚动条信息
     *
     * @param g
     */
    private void drawScrollInfo(Graphics g) {
        //计算滚动条拨块的位置
        int totallen = model.getViewRequiredSize().intValue() + 20;
        // The thumb ends are the viewport ends scaled by this factor, clamped to 2 pixels inside
        // the track, and drawn 14 pixels in from the far edge with a round 4-pixel stroke.
        Double factor = 1.0 * mViewSize / totallen;
        if (factor >= 1) {
            return;
        }

        int offset = 10;
        Graphics2D g2d = (Graphics2D) g;
        g2d.setStroke(new BasicStroke(4, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g2d.setPaint(clrScrollBar);
        if (model.getLayoutDirection() == BlockElement.LayoutDirection.HORIZONTAL) {
            Double start = mViewStart * factor;
            Double end = (mViewStart + mViewSize) * factor;
            int x1 = start.intValue() > 2 ? start.intValue() : 2;
            int x2 = end.intValue() < mViewSize - 2 ? end.intValue() : mViewSize - 2;
            g2d.drawLine(x1, comp.getHeight() - 4 - offset, x2, comp.getHeight() - 4 - offset);
        } else {
            Double start = mViewStart * factor;
            Double end = (mViewStart + mViewSize) * factor;
            int y1 = start.intValue() > 2 ? start.intValue() : 2;
            int y2 = end.intValue() < mViewSize - 2 ? end.intValue() : mViewSize - 2;
            g2d.drawLine(comp.getWidth() - 4 - offset, y1, comp.getWidth() - 4 - offset, y2);
        }
    }

    /**
     * 绘制块内容
     *
     * @param g
     */
    private void drawInnerBlockElement(Graphics g) {
        BlockElement.LayoutDirection direction = model.getLayoutDirection();
        Graphics2D g2d = (Graphics2D) g;
        if (direction == BlockElement.LayoutDirection.HORIZONTAL) {
            // Places content coordinate mViewStart at pixel 1, leaving the one-pixel margin that
            // repaintBlock also adds.
            g2d.translate(1 - mViewStart, 1);
        } else {
            g2d.translate(1, 1 - mViewStart);
        }
        List<BlockElement> eles = getVisibleElements();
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

        // The translation is undone because update goes on using the same Graphics to restore the
        // clip.
        if (direction == BlockElement.LayoutDirection.HORIZONTAL) {
            g2d.translate(-1 + mViewStart, -1);
            // Refreshes the viewport length that scrollView uses for clamping.
            mViewSize = comp.getWidth();
        } else {
            g2d.translate(-1, -1 + mViewStart);
            mViewSize = comp.getHeight();
        }
    }

    /**
     * 滚动多少
     *
     * @param delta
     */
    public void scrollView(int delta) {
        mViewStart += delta;
        // The largest start keeps the view within the content plus 20: required size 1000 and view
        // 400 give 620. The lower bound is checked last, so short content still yields 1.
        int max = model.getViewRequiredSize().intValue() - mViewSize + 20;
        if (mViewStart > max) {
            mViewStart = max;
        }
        if (mViewStart <= 1) {
            mViewStart = 1;
        }

        forceDrawScrollBar();
    }
    
    public void scroll(int pos){
        // Takes the position as given, without the clamping done in scrollView.
        mViewStart = pos;
        forceDrawScrollBar();
    }

    /**
     * 强制重新绘制滚动条
     */
    protected void forceDrawScrollBar() {
        // Pushes the offset to the component's scroll bar.
        comp.setScrollPos(mViewStart);
    }

    public void setDisableScroller() {
        // Called by the timer thread once the countdown reaches zero, as well as directly.
        needDrawScrollInfo = false;
        comp.showScrollBar(needDrawScrollInfo);
        comp.repaint();
    }

    /**
     * 线程监控
     */
    @Override
    public void run() {
        while (true) {
            try {
                // Each 500 ms tick advances both counters.
                Thread.sleep(500);
                if (countDownToHideScrollBar > 0) {
                    countDownToHideScrollBar--;
                }
                if (countUpPress < 5) {
                    countUpPress++;
                }
            } catch (InterruptedException ex) {
                Logger.getLogger(OMassElementPanelUI.class.getName()).log(Level.SEVERE, null, ex);
            } finally {
                if (countDownToHideScrollBar <= 0) {
                    setDisableScroller();
                }
            }
        }
    }

    /**
     * 捕捉鼠标事件
     *
     * @param e
     * @param fuzzy - 是否为模糊探测,false为精确探测，否则遇到第一个即返回选中元素
     * @return null - 未选中， 否则为选中的元素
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
            // Each element gets the scroll offset so it can map the point itself; the first
            // non-null result wins, in the order subElement returned.
            ret = ele.procMouseEvent(e, mViewStart, type, fuzzy);
            if (ret != null) {
                break;
            }
        }
        return ret;
    }

    /**
     * 捕捉鼠标双击事件
     *
     * @param e
     */
    public void procMouseDBLClick(MouseEvent e) {
        MouseEventExtend type = new MouseEventExtend();
        type.setType(MouseEventExtend.EventActionType.MOUSEDBLCLICK);
        if (e.getButton() == MouseEvent.BUTTON1) {
            type.setClickType(MouseEventExtend.ClickType.LEFT);
        } else if (e.getButton() == MouseEvent.BUTTON3) {
            type.setClickType(MouseEventExtend.ClickType.RIGHT);
        } else {
            type.setClickType(MouseEventExtend.ClickType.OTHER);
        }
        // A double-click is always reported to the component, even when no block is under the
        // point.
        type.setEventCommand("BLOCK_BODY");
        BlockElement block = procMouseClick(e, type, false);
        comp.notifyEvent(type, block, e.getPoint());
    }

    /**
     * 获取可见的元素
     *
     * @return
     */
    public List<BlockElement> getVisibleElements() {
        if (this.model == null) {
            // Null until update or resetScrollBar has fetched the model.
            return null;
        }

        BlockElement.LayoutDirection direction = this.model.getLayoutDirection();
        // The range is widened backwards by the model's maximum extent so elements that start
        // before the viewport but reach into it are included: mViewStart 101, extent 50 and height
        // 400 give start 50 and end 500.
        Long start = (long) (mViewStart - 1 - model.getMaxExtend());
        Long end = start + model.getMaxExtend();
        if (direction == BlockElement.LayoutDirection.HORIZONTAL) {
            end = end + comp.getWidth();
        } else {
            end = end + comp.getHeight();
        }

        return model.subElement(start, end);
    }

    /**
     * 处理“长按“情况
     *
     * @param e
     * @param start - 长按开始标志
     */
    public void procLongPress(MouseEvent e, Boolean start) {

        if (start) {
            //记录开始鼠标下的Block Element发生变化
            MouseEventExtend type = new MouseEventExtend();
            type.setType(MouseEventExtend.EventActionType.MOUSELONGPRESS);
            BlockElement block = procMouseClick(e, type, false);
            // A press records the block under the pointer and restarts the tick count; a press on
            // empty space pushes nothing.
            if (block != null) {
                eleStack.push(block);
                //开启计算保持时间
                countUpPress = 0;
            }

            //隐藏编辑器
            hideEditing(block, e.getPoint());
        } else {
            // A release with no recorded press is ignored.
            if (eleStack.size() <= 0) {
                return;
            }
            MouseEventExtend type = new MouseEventExtend();
            type.setType(MouseEventExtend.EventActionType.MOUSELONGPRESS);
            BlockElement block = procMouseClick(e, type, false);

            //前一次的Block Element
            BlockElement before = (BlockElement) eleStack.pop();
            if (before == null || block == null) {
                return;
            }
            // Only a release over the same block that was pressed is reported. Three ticks,
            // reached between 1 and 1.5 s after the press depending on the thread's phase, count
            // as a long press; fewer count as a click.
            if (block.equals(before)) {
                //计入是否是长按后放开，或是认为是Click
                if (countUpPress >= 3) {
                    //判断为长按
                    comp.notifyEvent(type, block, e.getPoint());
                } else {
                    //判断为单击
                    type.setType(MouseEventExtend.EventActionType.MOUSECLICK);
                    if (e.getButton() == MouseEvent.BUTTON1) {
                        type.setClickType(MouseEventExtend.ClickType.LEFT);
                    } else if (e.getButton() == MouseEvent.BUTTON3) {
                        type.setClickType(MouseEventExtend.ClickType.RIGHT);
                    } else {
                        type.setClickType(MouseEventExtend.ClickType.OTHER);
                    }
                    comp.notifyEvent(type, block, e.getPoint());

                    // Listeners notified above may set the event command; "switch" expands or
                    // collapses the block and "editor" opens its editor.
                    if (type.getEventCommand().toString().equals("switch")) {
                        //根据处理结果，做出UI变换
                        switchBlockMode(block);
                    } else if (type.getEventCommand().toString().equals("editor")) {
                        performEdit(block);
                    }
                }
            }
        }
    }

    /**
     * 隐藏编辑器
     *
     * @param block
     * @param pt
     */
    protected void hideEditing(BlockElement block, Point pt) {
        boolean stopEditing = false;
        // Editing stops when the press hits no block, hits a different block, or hits the edited
        // block outside its editor's focus area.
        if (block == null) {
            stopEditing = true;
        } else if (curEditingElement != null) {
            if (block.equals(curEditingElement)) {
                if (!block.editorHasFocus(mViewStart, pt)) {
                    stopEditing = true;
                }
            } else {
                stopEditing = true;
            }
        }

        if (stopEditing && curEditingElement != null) {
            curEditingElement.stopEdit();
            repaintBlock(curEditingElement);
        }
    }

    /**
     * 切换编辑器显示
     *
     * @param flag
     */
    public void switchEditor(Boolean flag) {

        // The flag is not read: any current editor is stopped and its area repainted.
        if (curEditingElement == null) {
            return;
        }

        curEditingElement.stopEdit();
        repaintBlock(curEditingElement);
    }

    /**
     * 对Block模式进行切换
     *
     * @param block
     */
    public void switchBlockMode(BlockElement block) {
        //根据处理结果，做出UI变换
        block.appendOrCollapse();

        // The state after toggling decides whether the attached model expands or collapses; the
        // whole component is repainted because the layout may shift.
        if (block.isExpanded()) {
            block.getAttachedModel().expand(block);
        } else {
            block.getAttachedModel().collapse(block);
        }

        comp.repaint();
    }

    /**
     * 绘制编辑器，并添加到comp上
     *
     * @param block
     */
    public void performEdit(BlockElement block) {
        if (block.canEditing()) {
            // Only one element edits at a time: a different previous one is stopped first.
            if (curEditingElement != null && !curEditingElement.equals(block)) {
                curEditingElement.stopEdit();  //先关闭
            }

            curEditingElement = block;
            curEditingElement.setAddEditor(comp.getInnerEditor());
            // The editor is placed using the current scroll offset.
            block.startEdit(mViewStart);
        }
    }

    /**
     * 处理鼠标滑过事件
     *
     * @param e
     */
    public void procMouseMove(MouseEvent e) {
        MouseEventExtend type = new MouseEventExtend();
        type.setType(MouseEventExtend.EventActionType.MOUSELONGPRESS);
        // Hover detection uses the fuzzy probe with a long-press event type.
        BlockElement block = procMouseClick(e, type, true);

        // The previous hover element is cleared and repainted even if the pointer is now over
        // nothing; the field itself keeps pointing at it.
        if (curMouseOverElement != null) {
            //先对之前的鼠标下块进行刷新
            curMouseOverElement.setMouseOver(false);
            repaintBlock(curMouseOverElement);
        }

        if (block == null) {
            return;
        }
        BlockElement.LayoutDirection direction = model.getLayoutDirection();
        curMouseOverElement = block;
        Point pt = (Point) e.getPoint().clone();
        // Turns the point into block-local coordinates. Vertically, mouse (30,50) with mViewStart
        // 101 over a block at (10,120) gives (20,31).
        if (direction == BlockElement.LayoutDirection.HORIZONTAL) {
            pt.translate(mViewStart - block.getLocation().x, -block.getLocation().y);
        } else {
            pt.translate(-block.getLocation().x, mViewStart - block.getLocation().y);
        }

        curMouseOverElement.setMousePoint(pt);
        curMouseOverElement.setMouseOver(true);
        //重绘当前鼠标下的块
        repaintBlock(curMouseOverElement);
    }

    /**
     * 重绘指定块所在的区域
     *
     * @param block
     */
    private void repaintBlock(BlockElement block) {
        BlockElement.LayoutDirection direction = model.getLayoutDirection();
        int x = block.getLocation().x;
        int y = block.getLocation().y;
        if (direction == BlockElement.LayoutDirection.HORIZONTAL) {
            // Block location is in content coordinates; subtracting the scroll start and adding
            // the one-pixel paint offset gives component coordinates.
            x -= mViewStart;
        } else {
            y -= mViewStart;
        }

        Dimension size = block.getBlockArea();
        // The +1 matches the one-pixel translate in drawInnerBlockElement.
        comp.repaint(new Rectangle(x + 1, y + 1, size.width, size.height));

    }

    public int getScrollPos() {
        return mViewStart;
    }

    public void clearUI() {
        // Returns to the initial top position.
        mViewStart = 1;
        mViewSize = 1;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // A model change can alter the content length, so the scroll bar range is recomputed
        // before repainting.
        resetScrollBar();
        comp.repaint();
    }
}
