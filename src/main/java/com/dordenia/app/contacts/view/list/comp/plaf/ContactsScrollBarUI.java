/*
 * Paints a contacts scroll bar with translucent fills: the track in a theme background colour and
 * the thumb as an 11-pixel rounded bar in the model's track colour. Opacity follows the OScrollBar
 * model's hover flag, 0.4 when idle and 0.8 when hovered, and the thumb turns nearly opaque under
 * rollover. Each painter restores the composite, colour or translation it changes, since the same
 * Graphics paints the rest of the bar.
 */
package com.dordenia.app.contacts.view.list.comp.plaf;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.model.OScrollBarModel;
import com.dordenia.framework.widget.basic.plaf.OScrollBarUI;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.plaf.ComponentUI;

public class ContactsScrollBarUI extends OScrollBarUI {

    private OScrollBarModel oScrollBarModel;
    private OScrollBar oScrollBar;


    public ContactsScrollBarUI(JComponent c) {
        super(c);
        // The cast assumes an OScrollBar; its model supplies hover state, bar width and colour.
        oScrollBar = (OScrollBar) c;
    }

    public static ComponentUI createUI(JComponent c) {
        return new ContactsScrollBarUI(c);
    }

    /**
     * 绘制轨道
     *
     * @param g           画刷
     * @param c           当前组件
     * @param trackBounds 轨道位置与大小
     * @see #getThumbBounds()
     */
    @Override
    protected void paintTrack(Graphics g, JComponent c, Rectangle trackBounds) {
        if (!c.isEnabled()) {
            return;
        }

        Graphics2D g2d = (Graphics2D) g;
        Composite originalComposite = g2d.getComposite();

        final Color back = UIAdapterUtil.getInstance().getLocalColor("CONTACTS_SCROLLBAR_BGCOLOR");

        // The previous colour and composite are restored after the fill so later painting is
        // unaffected.
        if (oScrollBar.getModel().getMouseHover()) {
            g2d.setComposite(makeComposite(0.8f));
            Color clr = g2d.getColor();
            g2d.setColor(back);
            g2d.fillRect(trackBounds.x, trackBounds.y, trackBounds.width, trackBounds.height);
            g2d.setColor(clr);
            g2d.setComposite(originalComposite);
        } else {
            g2d.setComposite(makeComposite(0.4f));
            Color clr = g2d.getColor();
            g2d.setColor(back);
            g2d.fillRect(trackBounds.x, trackBounds.y, trackBounds.width, trackBounds.height);
            g2d.setColor(clr);
            g2d.setComposite(originalComposite);
        }
    }

    /**
     * 绘制滑块
     *
     * @param g           画刷
     * @param c           当前组件
     * @param thumbBounds 滑块位置与大小
     */
    @Override
    protected void paintThumb(Graphics g, JComponent c, Rectangle thumbBounds) {
        if (!c.isEnabled()) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        // The model is read on each paint, so new bar width or colour shows on the next repaint.
        oScrollBarModel = oScrollBar.getModel();
        RoundRectangle2D r2d = null;
        // After translating, the shape sits in thumb-local coordinates, inset one pixel across and
        // one shorter along, with corner arcs equal to the bar width; a vertical thumb 60 high
        // becomes 11 by 59 at (1, 0).
        g2d.translate(thumbBounds.x, thumbBounds.y);
        if (scrollbar.getOrientation() == JScrollBar.VERTICAL) {
            int width = 11;
            r2d = new RoundRectangle2D.Double(1, 0, width,
                thumbBounds.height - 1, oScrollBarModel.getBarwidth(),
                oScrollBarModel.getBarwidth());
        } else {
            int height = 11;
            r2d = new RoundRectangle2D.Double(0, 1,
                thumbBounds.width - 1, height, oScrollBarModel.getBarwidth(),
                oScrollBarModel.getBarwidth());
        }
        Composite originalComposite = g2d.getComposite();
        // Rollover on the thumb gives 0.99; otherwise the model's hover flag picks 0.8 or 0.4,
        // matching the track.
        if (!isThumbRollover()) {
            if (oScrollBarModel.getMouseHover()) {
                g2d.setComposite(makeComposite(0.8f));
            } else {
                g2d.setComposite(makeComposite(0.4f));
            }
        } else {
            g2d.setComposite(makeComposite(0.99f));
        }
        OriPainter.fillAreaWithSingleColor(g2d, new Area(r2d),
            oScrollBarModel.getTrackColor());
        g2d.setComposite(originalComposite);
        g2d.translate(-thumbBounds.x, -thumbBounds.y);
    }


    /**
     * 复合效果工具
     *
     * @param alpha 透明度
     * @return AlphaComposite对象
     */
    private AlphaComposite makeComposite(float alpha) {
        // SRC_OVER blends the fill over existing pixels; alpha outside 0 to 1 makes getInstance
        // throw IllegalArgumentException.
        int type = AlphaComposite.SRC_OVER;
        return (AlphaComposite.getInstance(type, alpha));
    }
}
