/*
 * Paints an on/off switch as a pill-shaped track with a round knob and a label. The knob sits at
 * the right end when the model's switch flag is set and at the left end otherwise, and the label
 * is centred in the space beside the knob. The model is fetched from the button on each paint, so
 * changes to it show on the next repaint.
 */
package com.dordenia.framework.widget.basic.plaf;

import com.dordenia.framework.widget.basic.OSwitchButton;
import com.dordenia.framework.widget.basic.model.OSwitchButtonModel;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;
import javax.swing.plaf.ButtonUI;
import javax.swing.plaf.ComponentUI;

/**
 * 绘制开关按钮，有开启和关闭两种状态
 */

public class OSwitchButtonUI extends ButtonUI {

    /** 组件 */
    private OSwitchButton switchButton;

    /** 组件模型 */
    private OSwitchButtonModel switchButtonModel;

    /** 图形辅助计算 */
    private Area fillArea = null;

    /**
     * 构造方法
     *
     * @param c
     */
    public OSwitchButtonUI(JComponent c) {
        switchButton = (OSwitchButton) c;
    }

    /**
     * 创建UI
     *
     * @param c
     * @return
     */
    public static ComponentUI createUI(JComponent c) {
        return new OSwitchButtonUI(c);
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        int width = c.getWidth();
        int height = c.getHeight();

        switchButtonModel = switchButton.getSwitchButtonModel();
        int borderW = switchButtonModel.getBorderW();

        // Corner arcs equal to the height give the track fully round ends.
        RoundRectangle2D r2d = new RoundRectangle2D.Double(0, 0, width, height, height, height);
        fillArea = new Area(r2d);

        OriPainter.fillAreaWithSingleColor(g, fillArea,
                switchButtonModel.getBackColor());

        FontMetrics metr = switchButton.getFontMetrics(switchButtonModel.getTextFont());
        // Vertically centres the text; with height 30, ascent 12 and descent 4, textY is 7.
        int textY = (height - metr.getAscent() - metr.getDescent()) / 2;

        int fontWidth = metr.stringWidth(switchButtonModel.getSwitchText());
        int textX = 0;
        if (switchButtonModel.isSwitchFlag()) {
            // On state: the label is centred in the width minus one knob and pushed right by two
            // border widths; for width 80, height 30, text width 20 and borderW 2, textX = 15 + 4
            // = 19.
            textX = (width - height - fontWidth) / 2 + borderW * 2;
        } else {
            // Off state: the label starts after the knob and is pulled left by two border widths;
            // with the same numbers, textX = 30 + 15 - 4 = 41.
            textX = height + (width - height - fontWidth) / 2 - borderW * 2;
        }

        // fillArea is reused as the label's box, one text line high, and the label is later
        // centred in it.
        r2d.setRoundRect(textX, textY, fontWidth, metr.getHeight(), height, height);
        fillArea = new Area(r2d);

        // 绘制圆点
        int cirleX = 0;
        if (switchButtonModel.isSwitchFlag()) {
            // The knob is a circle of diameter height - 2*borderW, inset by borderW; with width
            // 80, height 30 and borderW 2 it is 26 pixels wide at x 52 when on and at x 2 when
            // off.
            cirleX = width - height + borderW;
        } else {
            cirleX = borderW;
        }

        // Both gradient colours are the circle colour, so the knob is a solid fill.
        OriPainter.fillGradientRoundRectangle(g, cirleX, borderW, height - borderW * 2,
                height - borderW * 2, height - borderW * 2, height - borderW * 2,
                switchButtonModel.getCircleColor(), switchButtonModel.getCircleColor(),
                true);

        // The label is drawn in the circle colour, centred in the box computed above.
        OriPainter.drawStringInAreaCenter(g, fillArea,
                switchButtonModel.getSwitchText(),
                switchButtonModel.getTextFont(), switchButtonModel.getCircleColor());

    }

}
