/*
 * Paints a white rounded box with a thin border behind a text field, then lets the standard text
 * field painting draw the text and caret. The box is recomputed from the component size on each
 * paint, and the graphics colour is restored before delegating.
 */
package com.dordenia.framework.widget.basic.plaf;

import com.dordenia.framework.widget.basic.OSimpleTextField;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTextFieldUI;

/**
 * 简易文本编辑框的UI实现类
 */
public class OSimpleTextFieldUI extends BasicTextFieldUI {
    /** 边线颜色 */
    Color clrBorder;
    /** 组件 */
    private OSimpleTextField comp;

    /**
     * 创建ui
     *
     * @param c
     * @return
     */
    public static ComponentUI createUI(JComponent c) {
        return new OSimpleTextFieldUI(c);
    }

    /**
     * 构造方法
     *
     * @param component
     */
    public OSimpleTextFieldUI(JComponent component) {
        super();
        comp = (OSimpleTextField) component;
        // The border colour is fixed here and does not come from a model.
        clrBorder = new Color(0xc0,0xc0,0xc0);
    }

    /*
     * （非 Javadoc）
     *
     * @see
     * javax.swing.plaf.basic.BasicTextUI#update(java.awt.Graphics,
     * javax.swing.JComponent)
     */
    @Override
    public void update(Graphics g, JComponent c) {
        int width = comp.getWidth();
        int height = comp.getHeight();
        // The box leaves a 4-pixel gap on the right and bottom; a 120x24 field gets a 116x20 box
        // with corner arcs of 4.
        RoundRectangle2D r2d = new RoundRectangle2D.Double(0, 0, width - 4, height - 4, 4, 4);
        Color clr = g.getColor();

        // 绘制面板
        OriPainter.fillAreaWithSingleColor(g, new Area(r2d), Color.WHITE);
        OriPainter.drawAreaBorderWithSingleColor(g, new Area(r2d), clrBorder, 1.2f);

        // Restores the colour saved at 644 so the text painting starts from the caller's state.
        g.setColor(clr);

        super.update(g, c);
    }

}
