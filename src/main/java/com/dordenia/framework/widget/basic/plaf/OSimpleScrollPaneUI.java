/*
 * Draws a white rounded panel with a thin border behind a scroll pane, then hands over to the
 * standard scroll pane painting. The shape is rebuilt from the current size on every paint, and
 * the graphics colour is restored before the parent class paints.
 */
package com.dordenia.framework.widget.basic.plaf;

import com.dordenia.framework.widget.basic.OSimpleScrollPane;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicScrollPaneUI;

/**
 * 简易滚动面板(OSimpleScrollPane)的UI实现类
 */
public class OSimpleScrollPaneUI extends
        BasicScrollPaneUI {

    /** 边线颜色 */
    Color clrBorder;
    /** 组件 */
    private OSimpleScrollPane comp;

    /**
     * 创建ui
     *
     * @param c
     * @return
     */
    public static ComponentUI createUI(JComponent c) {
        return new OSimpleScrollPaneUI(c);
    }

    /**
     * 构造方法
     *
     * @param component
     */
    public OSimpleScrollPaneUI(JComponent component) {
        super();
        comp = (OSimpleScrollPane) component;
        // The border colour is fixed here and does not come from a model.
        clrBorder = new Color(192, 192, 192);
    }

    /*
     * (non-Javadoc)
     *
     * @see javax.swing.plaf.basic.BasicScrollPaneUI#update(java.awt.Graphics,
     * javax.swing.JComponent)
     */
    @Override
    public void update(Graphics g, JComponent c) {
        int width = comp.getWidth();
        int height = comp.getHeight();
        // The panel is 4 pixels narrower and shorter than the component, with corner arcs of 4; a
        // 100x50 pane gets a 96x46 panel.
        RoundRectangle2D r2d = new RoundRectangle2D.Double(0, 0, width - 4, height - 4, 4, 4);
        // The caller's colour is saved and put back at 581, so the parent painting starts with the
        // colour it was given.
        Color clr = g.getColor();
        // 绘制面板
        OriPainter.fillAreaWithSingleColor(g, new Area(r2d), Color.WHITE);
        OriPainter.drawAreaBorderWithSingleColor(g, new Area(r2d), clrBorder, 1.2f);

        g.setColor(clr);

        super.update(g, c);
    }

}
