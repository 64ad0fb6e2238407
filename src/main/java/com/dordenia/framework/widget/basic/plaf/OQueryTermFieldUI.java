/*
 * Paints a rounded query box that holds a row of query terms, a cross-shaped clear button and a
 * blinking caret. Each term is drawn either as a block with an icon, text and a delete icon, or as
 * plain text. The constructor schedules this object as a repeating task that flips the blink flag
 * and asks for a repaint; installUI and uninstallUI restart and cancel that task. Each update
 * paints the background, then the terms and caret under a horizontal scroll offset, then the clear
 * button in unscrolled coordinates. Mouse handlers call the probe and cursor methods, which share
 * the clear-button flags that painting reads back.
 */
package com.dordenia.framework.widget.basic.plaf;

import com.dordenia.framework.widget.basic.OQueryTermField;
import com.dordenia.framework.widget.basic.element.QueryTerm;
import com.dordenia.framework.widget.basic.model.OQueryTermFieldModel;
import com.dordenia.sysplat.common.paint.OriPainter;
import com.dordenia.sysplat.common.thread.DordeniaThreadPoolExecutor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.RoundRectangle2D;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

/**
 * 包含查询词语的查询输入框UI组件
 */
@Deprecated
public class OQueryTermFieldUI extends BasicPanelUI implements Runnable {

    /**
     * 鼠标试探类型
     */
    public enum MouseProbeType {
        /**
         * HOVER only marks the clear button as hovered, while PRESS marks it pressed and also
         * clears the component's input.
         */
        HOVER, PRESS
    }

    private OQueryTermField comp;//UI绑定的组件对象
    private OQueryTermFieldModel model;//模型对象
    private int cursorpos;//文本光标位置
    private int xpos;//用像素来定位文本光标位置
    private boolean cursorsparkling;//文本光标闪烁标志
    /**
     * One-pixel round-capped stroke, built once and reused for every caret line.
     */
    private Stroke stroke;
    /**
     * Set by probeClrStatus from the latest mouse probe, which leaves at most one of the two true.
     * drawClearButton picks its colour from them, and adjustHotAreaStatus shows a hand cursor
     * while either is true.
     */
    private Boolean hoverOnClear;
    private Boolean pressOnClear;
    /**
     * Kept so that uninstallUI can cancel the blink task and installUI can tell whether it must be
     * scheduled again.
     */
    private ScheduledFuture<?> caretTask;

    public static ComponentUI createUI(JComponent c) {
        return new OQueryTermFieldUI(c);
    }

    public OQueryTermFieldUI(JComponent c) {
        comp = (OQueryTermField) c;
        xpos = 0;
        cursorpos = 0;
        cursorsparkling = true;
        stroke = new BasicStroke(1f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
        hoverOnClear = false;
        pressOnClear = false;
        startDrawCaretThread();
    }

    /**
     * 开启绘制触发线程 用以重绘
     */
    private void startDrawCaretThread() {
        // run() first fires after 1 ms and then every 500 ms, so the caret is shown for half a
        // second and hidden for half a second.
        caretTask = DordeniaThreadPoolExecutor.getExecutor().scheduleAtFixedRate(this, 1, 500, TimeUnit.MILLISECONDS);
    }

    @Override
    public void installUI(JComponent c) {
        super.installUI(c);
        // The constructor has already scheduled the task, so this only reschedules after an
        // uninstall cancelled it, which keeps two tasks from toggling the same flag.
        if (caretTask == null || caretTask.isCancelled()) {
            startDrawCaretThread();
        }
    }

    @Override
    public void uninstallUI(JComponent c) {
        if (caretTask != null) {
            // Passing false lets a run that is already in progress finish instead of interrupting
            // it.
            caretTask.cancel(false);
        }
        super.uninstallUI(c);
    }

    @Override
    public void update(Graphics g, JComponent c) {
        super.update(g, c);

        // The model is fetched on the first paint and the caret starts at the left padding. Until
        // then model is null, so the probe, cursor and backHome methods expect at least one paint
        // to have happened.
        if (model == null) {
            model = comp.getModel();
            cursorpos = model.getLeftSpace();
        }

        // drawItems removes the clip and scroll translation before it returns, so the clear button
        // drawn after it stays fixed at the right edge whatever the scroll position.
        drawBackground(g);
        drawItems(g);
        drawClearButton(g);
    }

    /**
     * 绘制清除所有项的按钮
     *
     * @param g
     */
    private void drawClearButton(Graphics g) {
        if (comp.getWidth() <= 0 || comp.getHeight() <= 0 || model.getTerms().isEmpty()) {
            return;
        }

        int size = model.getClrButtonSize();
        // The button is a square of clrButtonSize against the right padding, centred vertically.
        // With width 200, height 30, size 12 and right space 6 it sits at (182, 9).
        int px = comp.getWidth() - size - model.getRightSpace();
        int py = (comp.getHeight() - size) / 2;

        Rectangle rect = new Rectangle(px, py, size, size);

        int offset = 2;
        int radius = model.getClrButtonSize();

        // Two diagonals inset by offset on every side form the cross; for the square above they
        // run from (184,11) to (192,19) and from (192,11) to (184,19).
        int x = rect.x;
        int y = rect.y;
        GeneralPath clrpath = new GeneralPath();
        clrpath.moveTo(x + offset, y + offset);
        clrpath.lineTo(x + radius - offset, y + radius - offset);

        clrpath.moveTo(x + radius - offset, y + offset);
        clrpath.lineTo(x + offset, y + radius - offset);


        // A press takes priority over a hover. The colour array is read as normal, hover and
        // pressed at indices 0, 1 and 2.
        Graphics2D g2d = (Graphics2D) g;

        //判断按钮状态
        if (pressOnClear) {
            g2d.setPaint(model.getColor()[2]);//pressed color
        } else if (hoverOnClear) {
            g2d.setPaint(model.getColor()[1]);//hover color
        } else {
            g2d.setPaint(model.getColor()[0]);//normal color
        }

        BasicStroke pstroke = new BasicStroke(model.getClrButtonBorderSize(), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);

        g2d.setStroke(pstroke);

        g2d.draw(clrpath);

        clrpath = null;
        pstroke = null;
        rect = null;
        return;
    }

    /**
     * 绘制各词语
     */
    private void drawItems(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        // The previous antialiasing hint is saved here and restored at the end.
        Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // The 2-pixel inset clip keeps terms off the border. The translate that follows shifts
        // drawing left by the scroll amount, so term areas, delete areas and the caret all use
        // content coordinates.
        g2d.setClip(2, 2, comp.getWidth() - 4, comp.getHeight() - 4);

        //根据水平当前滚动量来移动画布视点
        g2d.translate(-model.getXviewpos(), 0);
        //逐个绘制项目
        for (QueryTerm qterm : model.getTerms()) {
            //获取项目的每个部分的边界
            Rectangle rect = qterm.getArea();

            RoundRectangle2D r2dMark = new RoundRectangle2D.Double(rect.x, rect.y, rect.width, rect.height, 4, 4);
            Area areaMark = new Area(r2dMark);

            //需要绘制底块时才填充背景并绘制边框
            if (qterm.needDrawBlock()) {
                // Only block terms get a fill, a border and a delete icon; the others are plain
                // text in the clean text colour.
                OriPainter.fillAreaWithSingleColor(g2d, areaMark, model.getItemBackGroundColor());
                OriPainter.drawAreaBorderWithSingleColor(g2d, areaMark, model.getItemBorderColor(), model.getBorderSize());
            }

            areaMark = null;
            r2dMark = null;

            int iconWidth = 0;
            if (qterm.getIcon() != null) {
                //绘制图标
                Rectangle recticon = qterm.getCatarea();
                // The icon is centred vertically in its area, and its width pushes the text to the
                // right.
                int yaddition = (recticon.height - qterm.getIcon().getHeight(comp)) / 2;
                g2d.drawImage(qterm.getIcon(), recticon.x, recticon.y + yaddition, comp);
                iconWidth = recticon.width;
            }

            if (qterm.needDrawBlock()) {
                g2d.setColor(model.getTxtColor());
            } else {
                g2d.setColor(model.getCleanTxtColor());
            }
            g2d.setFont(model.getTxtFont());

            // The baseline centres the font height in the term and then adds 80% of that height.
            // For a 24-pixel term and a 15-pixel font this is 4.5 + 12 = 16.5, truncated to 16.
            // These metrics already reflect the text font just set on the same Graphics.
            Double height = (rect.height - g.getFontMetrics().getHeight()) / 2.0 + g.getFontMetrics().getHeight() * 0.8;
            OriPainter.drawString(g2d, qterm.getTerm(), rect.x + iconWidth + model.getSpace() / 2, rect.y + height.intValue());
            if (qterm.needDrawBlock()) {
                //绘制删除功能区的图标
                rect = qterm.getDelfuncarea();
                // The delete icon is centred vertically in the delete area, which
                // probeItemDelStatus and adjustHotAreaStatus test in the same content coordinates.
                int yaddition = (rect.height - model.getDelimg().getHeight(comp)) / 2;
                g2d.drawImage(model.getDelimg(), rect.x, rect.y + yaddition, comp);
            }
        }

        //绘制文本光标
        drawCaret(g2d);

        //恢复画布视点
        g2d.translate(model.getXviewpos(), 0);
        g2d.setClip(null);

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
    }

    /**
     * 绘制背景
     *
     * @param g
     */
    private void drawBackground(Graphics g) {
        int width = comp.getWidth();
        int height = comp.getHeight();
        int cornersize = model.getCornerSize();

        // The one-pixel inset keeps the border stroke inside the component bounds.
        RoundRectangle2D r2d = new RoundRectangle2D.Double(1, 1, width - 2, height - 2, cornersize, cornersize);
        Area area = new Area(r2d);
        r2d = null;

        //根据状态选择绘制不同的边框粗细
        int borderSize = model.getBorderSize();
        if (comp.hasFocus()) {
            borderSize = model.getFocusborderSize();
        }

        //绘制背景
        OriPainter.fillAreaWithSingleColor(g, area, model.getBackGroundColor());
        //绘制边框
        OriPainter.drawAreaBorderWithSingleColor(g, area, model.getBorderColor(), borderSize);

        String tip = model.getCaption();
        Boolean hasContent = model.getTerms().size() > 0;
        // The caption appears only as a placeholder while there are no terms, starting after the
        // left inset and the left padding. With height 30 and zero insets, its area is 26 high and
        // starts at y 2.
        if (tip != null && !tip.isEmpty() && !hasContent) {
            Insets bound = comp.getInsets();
            int w = comp.getWidth() - bound.left - bound.right - 4;
            int h = comp.getHeight() - bound.top - bound.bottom - 4;
            int x = bound.left + model.getLeftSpace();
            int y = (comp.getHeight() - h) / 2;
            Area contentArea = new Area(new Rectangle(x, y, w, h));
            OriPainter.drawString(g, model.getTxtFont(), contentArea, tip, model.getCaptionColor());
            contentArea = null;
        }
    }

    /**
     * 绘制文本光标
     *
     * @param g2d
     */
    private void drawCaret(Graphics2D g2d) {
        // The caret shows only while the component has focus, on every other 500 ms tick. Its x is
        // in content coordinates, because drawItems calls this while the scroll translation is
        // active.
        if (comp.hasFocus() && cursorsparkling) {
            Stroke oldstroke = g2d.getStroke();//备份原来的画笔
            Color oldColor = g2d.getColor();//备份原来的颜色
            FontMetrics fm = g2d.getFontMetrics();
            //起始点相对坐标为1
            int curpos = cursorpos + 1;
            // The line is as tall as the font and starts 5% above the centred top, so a 16-pixel
            // font in a 30-pixel box runs from y 7 to 23. The metrics come from g2d's current
            // font, which is the term font once at least one term has been drawn.
            int top = (comp.getHeight() - fm.getHeight()) / 2 - (int) (fm.getHeight() * 0.05);
            g2d.setColor(Color.BLACK);
            g2d.setStroke(stroke);
            g2d.drawLine(curpos, top, curpos, top + (int) (fm.getHeight() * 1.0f));
            //恢复原来的画笔
            g2d.setStroke(oldstroke);
            //恢复原来的颜色
            g2d.setColor(oldColor);
        }
    }

    @Override
    public void run() {
        // This runs on the executor thread rather than the event thread; repaint only queues a
        // paint request.
        cursorsparkling = !cursorsparkling;
        comp.repaint();
    }

    /**
     * 获取文本光标位置
     *
     * @return 返回文本光标位置
     */
    public int getCursorPos() {
        return cursorpos;
    }

    /**
     * 设置文本光标位置
     *
     * @param apos
     */
    public void setCursorPos(int apos) {
        // There is no range check; the value is an x offset in content coordinates.
        cursorpos = apos;
    }

    /**
     * 将光标置于起点
     */
    public void backHome() {
        setCursorPos(model.getLeftSpace());
    }

    /**
     * 探测鼠标的某些动作对于移除所有词语按钮的作用
     *
     * @param pt
     * @param type
     */
    public void probeClrStatus(Point pt, MouseProbeType type) {
        // With no terms the button is not drawn, so both flags are cleared and no repaint is
        // requested.
        if (comp.getWidth() <= 0 || comp.getHeight() <= 0 || model.getTerms().isEmpty()) {
            hoverOnClear = false;
            pressOnClear = false;
            return;
        }
        // This is the same square that drawClearButton computes, and the two must stay in step.
        int size = model.getClrButtonSize();
        int px = comp.getWidth() - size - model.getRightSpace();
        int py = (comp.getHeight() - size) / 2;

        Rectangle rect = new Rectangle(px, py, size, size);

        // Both flags are reset before the hit test, so moving off the button clears the earlier
        // state.
        hoverOnClear = false;
        pressOnClear = false;

        //判断hover点是否包含在区域内
        if (rect.contains(pt)) {
            if (type.equals(MouseProbeType.HOVER)) {
                hoverOnClear = true;
            } else if (type.equals(MouseProbeType.PRESS)) {
                // The input is cleared on the press itself, not on release.
                pressOnClear = true;
                //清除原来内容
                comp.clearInput();
            }
        }

        comp.repaint();
        rect = null;
        return;
    }

    /**
     * 探测鼠标的移动是否撞到了删除功能区，如果有就改变其显示状态
     *
     * @param pt 鼠标移动时所在的位置
     */
    public void probeItemDelStatus(Point pt) {
        // Point.translate changes the caller's Point in place, shifting it into the scrolled
        // content coordinates of the term areas.
        pt.translate(-model.getXviewpos(), 0);
        for (QueryTerm item : model.getTerms()) {
            // Each flag is reset first, so only terms under the point stay marked. This method
            // does not repaint.
            item.setHoverDelFuncArea(false);
            if (item.getDelfuncarea().contains(pt)) {
                item.setHoverDelFuncArea(true);
            }
        }
    }

    /**
     * 根据光标所在区域，调节鼠标符号
     * 如果在词语区域，鼠标显示为默认，如果在删除区域，鼠标变成手形，其他位置显示为文本光标
     *
     * @param pt
     */
    public void adjustHotAreaStatus(Point pt) {
        // This relies on the flags set by an earlier probeClrStatus call.
        if (hoverOnClear || pressOnClear) {
            comp.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            return;
        }
        boolean isHoverTerm = false;
        // As in probeItemDelStatus, the caller's Point is shifted in place.
        pt.translate(-model.getXviewpos(), 0);
        for (QueryTerm item : model.getTerms()) {
            // A term body sets the default cursor but the loop goes on. A later hit on a delete
            // area sets the hand cursor and returns, so a point inside both shows the hand.
            if (item.getArea().contains(pt)) {
                comp.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                isHoverTerm = true;
            }

            if (item.getDelfuncarea().contains(pt)) {
                isHoverTerm = true;
                comp.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                return;
            }
        }
        // Anywhere outside every term, the text cursor is shown.
        if (!isHoverTerm) {
            comp.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        }
    }
}
