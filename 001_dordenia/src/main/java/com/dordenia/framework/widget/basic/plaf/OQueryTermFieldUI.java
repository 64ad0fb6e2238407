/*
 * Paints a query-term input as a rounded box holding a horizontally scrollable row of term chips,
 * a blinking caret and an "X" that clears all terms, and answers mouse probes from the component.
 * update draws the background, then the chips and caret shifted left by the model's view position,
 * then the clear button on top. A scheduled task flips the caret's visibility every 500 ms and
 * repaints. Hover and press state of the clear button lives here: probeClrStatus sets it, and
 * drawClearButton and adjustHotAreaStatus read it. The model is fetched on the first update, so
 * the probe methods rely on a paint having happened before them.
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
import java.util.concurrent.TimeUnit;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

public class OQueryTermFieldUI extends BasicPanelUI implements Runnable {

    /**
     * Kind of mouse event given to probeClrStatus; only PRESS clears the input.
     */
    public static enum MouseProbeType {
        HOVER, PRESS
    }

    private OQueryTermField comp;

    private OQueryTermFieldModel model;

    /**
     * Caret x in content coordinates (before the view-position shift); set to the model's left
     * space on the first paint.
     */
    private int cursorpos;
    
    private int xpos;

    /**
     * Flipped by run; the caret is drawn only while this is true and the component has focus.
     */
    private boolean cursorsparkling;

    private Stroke stroke;
    

    /**
     * Boxed flags set to false in the constructor, so unboxing them in drawClearButton never meets
     * null.
     */
    private Boolean hoverOnClear;

    private Boolean pressOnClear;

    public static ComponentUI createUI(JComponent c) {
        return new OQueryTermFieldUI(c);
    }

    public OQueryTermFieldUI(JComponent component) {
        this.comp = (OQueryTermField) component;
        xpos = 0;
        cursorpos = 0;
        cursorsparkling = true;

        stroke = new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
        hoverOnClear = false;
        pressOnClear = false;

        startDrawCaretThread();
    }

    private void startDrawCaretThread() {
        // First tick after 1 ms, then one every 500 ms on the shared executor; each tick runs
        // run().
        DordeniaThreadPoolExecutor.getExecutor().scheduleAtFixedRate(this, 1, 500, TimeUnit.MILLISECONDS);
    }

    /**
     * 绘制背景组件
     */
    @Override
    public void update(Graphics g, JComponent c) {

        super.update(g, c);
        // On the first paint the model is fetched and the caret is put at the left margin.
        if (model == null) {
            model = comp.getModel();
            cursorpos = model.getLeftSpace();
        }

        drawBackground(g);

        drawItems(g);

        drawClearButton(g);
    }

    /*** 绘制清除筛选项的按钮 */
    private void drawClearButton(Graphics g) {

        // No button when the component has no size or there are no terms; probeClrStatus applies
        // the same test, so the hit area matches what is drawn.
        if ((comp.getWidth() <= 0) || (comp.getHeight() <= 0) || model.getTerms().isEmpty()) {

            return;
        }

        int size = model.getClrButtonSize();
        // Button sits at the right margin, centred vertically: width 200, height 30, size 12,
        // right space 6 give px=182, py=9.
        int px = comp.getWidth() - size - model.getRightSpace();
        int py = (comp.getHeight() - size) / 2;

        Rectangle rect = new Rectangle(px, py, size, size);



        int offset = 2;
        int radius = model.getClrButtonSize();
        int x = rect.x;
        int y = rect.y;

        GeneralPath clrpath = new GeneralPath();
        clrpath.moveTo(x+offset, y+offset);
        clrpath.lineTo(x + radius - offset, y + radius - offset);
        clrpath.moveTo(x + radius - offset, y+offset);
        clrpath.lineTo(x+offset, y + radius - offset);

        Graphics2D g2d = (Graphics2D)g;
        // Colour index 2 when pressed, 1 when hovered, 0 otherwise; press wins.
        if (pressOnClear) {
            g2d.setPaint(model.getColor()[2]);
        } else if (hoverOnClear) {
            g2d.setPaint(model.getColor()[1]);
        } else {
            g2d.setPaint(model.getColor()[0]);
        }

        BasicStroke pstroke = new BasicStroke(model.getClrButtonBorderSize(), BasicStroke.CAP_ROUND,
                BasicStroke.JOIN_ROUND);
        g2d.setStroke(pstroke);
        g2d.draw(clrpath);

        clrpath = null;
        pstroke = null;
        rect = null;
    }


    private void drawItems(Graphics g) {

        Graphics2D g2d = (Graphics2D)g;


        // The antialiasing hint is saved here and restored at the end, so later painting keeps its
        // own setting.
        Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // The clip keeps scrolled chips out of the 2-pixel band along the edges where the border
        // is drawn.
        g2d.setClip(2, 2, comp.getWidth() - 4, comp.getHeight() -4);
        // Shifting left by the view position scrolls the chip row; the shift is undone after the
        // caret is drawn.
        g2d.translate(-model.getXviewpos(), 0);

        for (QueryTerm qterm : model.getTerms()) {

            Rectangle rect = qterm.getArea();

            RoundRectangle2D r2dMark = new RoundRectangle2D.Double(rect.x, rect.y, rect.width, rect.height, 4, 4);

            Area areaMark = new Area(r2dMark);

            // Only chips that need a block get a background and border; others draw text alone in
            // the clean text colour.
            if(qterm.needDrawBlock()) {
                OriPainter.fillAreaWithSingleColor(g2d, areaMark, model.getItemBackGroundColor());
                OriPainter.drawAreaBorderWithSingleColor(g2d, areaMark, model.getItemBorderColor(), model.getBorderSize());
            }

            areaMark = null;
            r2dMark = null;

            // 计算图标的大小
            int iconWidth = 0;
            // 绘制前缀图标
            if(qterm.getIcon()!=null) {

                Rectangle recticon = qterm.getCatarea();
                // The icon is centred vertically in the chip's category area, and its width pushes
                // the text to the right.
                int yaddition = (recticon.height-qterm.getIcon().getHeight(comp))/2;
                g2d.drawImage(qterm.getIcon(), recticon.x, recticon.y+yaddition, comp);

                iconWidth = recticon.width;

            }


            // 绘制项目文字
            if (qterm.needDrawBlock()) {
                g2d.setColor(model.getTxtColor());
            } else {
                g2d.setColor(model.getCleanTxtColor());
            }
            g2d.setFont(model.getTxtFont());

            // 文字居中
            Double height = ((rect.height - g.getFontMetrics().getHeight()) / 2.0 + g.getFontMetrics()
                    .getHeight() * 0.8);

            // Baseline is half the spare height plus 0.8 of the font height: a chip 24 high with a
            // font 16 high gives 4 + 12.8 = 16.8, truncated to 16 below rect.y; text starts after
            // the icon plus half the model spacing.
            OriPainter.drawString(g2d, qterm.getTerm(), rect.x + iconWidth+model.getSpace()/2, rect.y + height.intValue());
            // 绘制删除标志
            if (qterm.needDrawBlock()) {
                // The delete image is centred vertically in the chip's delete area, drawn only for
                // block chips.
                rect = qterm.getDelfuncarea();
                int yaddition = (rect.height-model.getDelimg().getHeight(comp))/2;
                g2d.drawImage(model.getDelimg(), rect.x, rect.y+yaddition, comp);

            }
        }

        // 绘制游标
        drawCaret(g2d);

        // The caret was drawn while the shift still applied, so its position is in content
        // coordinates; shift, clip and hint are now put back.
        g2d.translate(model.getXviewpos(), 0);
        g2d.setClip(null);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
    }

    /**** 绘制背景 **/
    private void drawBackground(Graphics g) {
        int width = comp.getWidth();
        int height = comp.getHeight();
        int cornersize = model.getCornerSize();
        RoundRectangle2D r2d = new RoundRectangle2D.Double(1, 1, width - 2, height - 2, cornersize, cornersize);
        Area area = new Area(r2d);
        r2d = null;
        int borderSize = model.getBorderSize();
        if (comp.hasFocus()) {
            borderSize = model.getFocusborderSize();

        }

        OriPainter.fillAreaWithSingleColor(g, area, model.getBackGroundColor());
        OriPainter.drawAreaBorderWithSingleColor(g, area, model.getBorderColor(), borderSize);

        // 绘制提示
        String tip = model.getCaption();
        Boolean hasContent = model.getTerms().size() > 0;
        if (tip != null && !tip.isEmpty() && !hasContent) {

            Insets bound = comp.getInsets();
            int w = comp.getWidth() - bound.left - bound.right - 4;
            int h = comp.getHeight() - bound.top - bound.bottom - 4;
            int x = bound.left+model.getLeftSpace();
            int y = (comp.getHeight() - h) / 2;
            Area contentArea = new Area(new Rectangle(x, y, w, h));
            OriPainter.drawString(g, model.getTxtFont(), contentArea, tip, model.getCaptionColor());
            contentArea = null;
        }

    }

    private void drawCaret(Graphics2D g2d) {
        if (comp.hasFocus() && cursorsparkling) {
            Stroke oldstroke = g2d.getStroke();
            Color oldColor = g2d.getColor();

            FontMetrics fm = g2d.getFontMetrics();
            // Caret is drawn one pixel right of the stored position; height 30 and font height 20
            // give top = 5 - 1 = 4, a line from 4 to 24.
            int curpos = cursorpos+1;
            int top = (comp.getHeight() - fm.getHeight()) / 2 - (int) (fm.getHeight() * 0.05);

            // Colour and stroke are restored afterwards so chip painting is not affected.
            g2d.setColor(Color.BLACK);

            g2d.setStroke(stroke);
            g2d.drawLine(curpos, top, curpos, top + (int) (fm.getHeight() * 1.0f));

            g2d.setStroke(oldstroke);
            g2d.setColor(oldColor);

        }
    }

    @Override
    public void run() {

        // Runs on the executor thread: each tick flips visibility and asks for a repaint, giving
        // the blink.
        cursorsparkling = !cursorsparkling;
        comp.repaint();
    }

    public int getCursorPos() {

        return cursorpos;
    }


    public void setCursorPos(int cursorpos) {

        this.cursorpos = cursorpos;

    }

    public void backHome() {

        // Returns the caret to the left margin used on the first paint.
        setCursorPos(model.getLeftSpace());
    }

    /**
     * 更新清除筛选项按钮的状态
     */
    public void probeClrStatus(Point pt, MouseProbeType type) {
        // With no button shown, both flags are cleared so no stale hover or press remains.
        if ((comp.getWidth() <= 0) || (comp.getHeight() <= 0) || model.getTerms().isEmpty()) {
            hoverOnClear = false;
            pressOnClear = false;
            return;
        }

        int size = model.getClrButtonSize();
        int px = comp.getWidth() - size - model.getRightSpace();
        int py = (comp.getHeight() - size) / 2;

        Rectangle rect = new Rectangle(px, py, size, size);

        // Both flags are cleared before the hit test, so moving off the button drops its state.
        hoverOnClear = false;
        pressOnClear = false;

        if (rect.contains(pt)) {
            if (type.equals(MouseProbeType.HOVER)) {
                hoverOnClear = true;
            } else if (type.equals(MouseProbeType.PRESS)) {
                // A press inside the button clears the input at once and then repaints.
                pressOnClear = true;
                comp.clearInput();
            }

        }

        comp.repaint();
        rect = null;

        return;
    }

    /***
     * 根据鼠标位置标记悬停在删除标志上的筛选项
     */
    public void probeItemDelStatus(Point pt) {

        // The caller's Point is shifted in place into content coordinates; every term's
        // delete-hover flag is reset, then set again where the point falls in its delete area.
        pt.translate(-model.getXviewpos(), 0);
        for (QueryTerm item : model.getTerms()) {
            item.setHoverDelFuncArea(false);
            if (item.getDelfuncarea().contains(pt)) {
                item.setHoverDelFuncArea(true);
            }
        }
    }

    /***
     * 根据鼠标位置设置光标样式
     */
    public void adjustHotAreaStatus(Point pt) {
        // While the clear button is hovered or pressed the hand cursor is shown and terms are not
        // checked.
        if (hoverOnClear || pressOnClear) {

            comp.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            return;
        }

        Boolean isHoverTerm = false;

        // The caller's Point is shifted in place into content coordinates.
        pt.translate(-model.getXviewpos(), 0);

        for (QueryTerm item : model.getTerms()) {

            // A chip body gives the default cursor but the loop goes on, so a later delete area
            // can still win; a delete area gives the hand cursor and returns at once; no hit at
            // all gives the text cursor.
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

        if (!isHoverTerm) {
            comp.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        }

    }
}
