/*
 * Swing delegate that paints the time-period popup. update switches on antialiasing, fills a white
 * background with a bottom strip holding a localized prompt, then paints each
 * TimeperiodPopupMenuItem inside a clipped and scrolled region above that strip. Each item shows
 * its name, a localized start label, an icon if it is enabled, and a start--end time line.
 * Colours, fonts, spacing, strip height and scroll offset all come from the
 * TimeperiodPopupMenuModel.
 */
package com.dordenia.framework.widget.basic.plaf;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.TimeperiodPopupMenu;
import com.dordenia.framework.widget.basic.element.TimeperiodPopupMenuItem;
import com.dordenia.framework.widget.basic.model.TimeperiodPopupMenuModel;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Area;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

/**
 * Timeperiod弹出菜单组件UI类
 */
@SuppressWarnings("serial")
public class TimeperiodPopupMenuUI extends BasicPanelUI {

    /**
     * 组件对象
     */
    private TimeperiodPopupMenu comp;
    /**
     * Timeperiod弹出菜单组件模型对象
     */
    private TimeperiodPopupMenuModel model;

    /**
     * 定制化UI
     *
     * @param c JComponent对象
     * @return ComponentUI对象
     */
    public static ComponentUI createUI(JComponent c) {
        // Static factory that Swing's UIManager calls by name. The constructor casts the component
        // to TimeperiodPopupMenu.
        return new TimeperiodPopupMenuUI(c);
    }

    /**
     * 构造方法
     *
     * @param component 组件对象
     */
    public TimeperiodPopupMenuUI(JComponent component) {
        super();
        comp = (TimeperiodPopupMenu) component;
    }

    /**
     * 定制化UI
     */
    @Override
    public void update(Graphics g, JComponent c) {
        // super.update fills the background when the component is opaque and then calls paint,
        // before the custom drawing below.
        super.update(g, c);

        // The model is fetched once, on the first paint, and reused after that. A model set later
        // on the component is not picked up here.
        if (model == null) {
            model = comp.getModel();
        }

        Graphics2D g2d = (Graphics2D) g;
        Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        // The previous hint is saved so it can be restored after drawing, leaving the caller's
        // Graphics settings as they were.
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        drawBackground(g2d);
        drawItems(g2d);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
    }

    /**
     * 绘制背景
     *
     * @param g2d Graphics对象
     */
    private void drawBackground(Graphics2D g2d) {
        int w = comp.getWidth();
        int h = comp.getHeight();

        Color clr = g2d.getColor();
        Font font = g2d.getFont();

        // 填充背景色
        Rectangle rect = new Rectangle(1, 1, w - 1, h - 1);
        g2d.setColor(Color.WHITE);
        g2d.fill(rect);

        // 时间段设置提示
        rect.setBounds(0, comp.getHeight() - model.getSetBlockHeight(), comp.getWidth(), model.getSetBlockHeight());
        OriPainter.drawStringInAreaCenter(g2d, new Area(rect), // 绘制区域
                UIAdapterUtil.getInstance().getGlobalString("Widget_State_SetTimeperiod"), // 绘制内容
                model.getBodyFont(), // 绘制字体
                model.getDeepColor());// 绘制颜色

        g2d.setColor(clr);
        g2d.setFont(font);
    }

    /**
     * 绘制POPUP菜单项
     *
     * @param g2d Graphics对象
     */
    private void drawItems(Graphics2D g2d) {
        Font font = g2d.getFont();
        Color clr = g2d.getColor();
        Shape clip = g2d.getClip();

        FontMetrics fmtBdFont = g2d.getFontMetrics(model.getBodyFont());
        FontMetrics fmtdesFont = g2d.getFontMetrics(model.getDesFont());

        // The clip runs from space/2+1 down to the top of the prompt strip. For example, a height
        // of 300, a strip of 40 and a space of 10 give a clip from y=6 with height 300-40-5-1=254,
        // ending at 260, where the strip begins. Items scrolled outside this band are cut off.
        Rectangle farea = new Rectangle(0, model.getSpace() / 2 + 1, comp.getWidth(), comp.getHeight() - model.getSetBlockHeight() -
                model.getSpace() / 2 - 1);
        g2d.setClip(farea);
        // Shifting up by the scroll position lets item areas stay in content coordinates. The
        // matching translate after the loop must run before the clip is restored.
        g2d.translate(0, -model.getScrollPos());

        for (TimeperiodPopupMenuItem item : model.getItems()) {
            Rectangle rect = item.getArea();

            Color bgColor = null;
            Color fontColor = null;
            // Selected takes priority over hover, and hover over the normal grey look.
            if (item.getSelected()) {
                bgColor = model.getDeepColor();
                fontColor = model.getWhiteColor();
            } else if (item.getHover()) {
                bgColor = model.getLightblueColor();
                fontColor = model.getWhiteColor();
            } else {
                bgColor = model.getBgdisgrayColor();
                fontColor = model.getBgdisdeepgrayColor();
            }
            OriPainter.fillAreaWithSingleColor(g2d, rect, bgColor);

            Double offsety = 0D;
            int offsetx = 0;
            // The name's baseline is a third of the spare height plus half the font height. For
            // example, rect.y=0, height 60 and font height 15 give 15+7.5=22.5, truncated to 22.
            offsety = rect.y + (rect.height - fmtBdFont.getHeight()) * (1.0 / 3.0) + fmtBdFont.getHeight() * 0.5;
            offsetx = rect.x + model.getSpace();
            OriPainter.drawString(g2d, item.getTpName(), model.getBodyFont(), fontColor, offsetx, offsety.intValue());

            // The start label is right-aligned, with half a space to the right edge. The enable
            // icon sits one space further left of the label.
            int offsetText = rect.x + rect.width - fmtdesFont.stringWidth(UIAdapterUtil.getInstance().getGlobalString("Widget_State_Start")) -
                    model.getSpace() / 2;
            if (item.isEnable()) {
                int imageX = offsetText - model.getTpItemEnableIcon().getWidth(comp) - model.getSpace();
                // The multiplier of zero removes the middle term, so the icon's top is always
                // rect.y plus twice the space.
                int imageY = rect.y + (rect.height - model.getTpItemEnableIcon().getWidth(comp)) * 0 + model.getSpace() * 2;
                g2d.drawImage(model.getTpItemEnableIcon(), imageX, imageY, comp);
            }
            OriPainter.drawString(g2d, UIAdapterUtil.getInstance().getGlobalString("Widget_State_Start"), model.getDesFont(), fontColor,
                    offsetText, offsety.intValue());
            // 开始和结束时间
            offsety = rect.y + (rect.height - fmtBdFont.getHeight()) * (2.0 / 3.0) + model.getSpace() + fmtBdFont.getHeight() * 0.85;
            OriPainter.drawString(g2d, item.getStartTime() + "--" + item.getEndTime(), model.getDesFont(), fontColor, offsetx,
                    offsety.intValue());
        }
        // Undoes the scroll translation so the clip, colour and font restored next, and any later
        // drawing, use untranslated coordinates.
        g2d.translate(0, model.getScrollPos());

        g2d.setClip(clip);
        g2d.setColor(clr);
        g2d.setFont(font);
    }
}
