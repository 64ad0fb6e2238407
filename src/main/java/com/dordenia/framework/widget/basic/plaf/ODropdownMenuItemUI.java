/*
 * Paints a dropdown menu item in one of two layouts chosen by the model's menu type. A plain item
 * fills its whole bounds and can add a top separator line and a right-side arrow image. A sub-item
 * reserves a 40-pixel left column for a channel icon picked by channel type and draws the text to
 * its right. Both layouts swap background and text color when the item is armed or selected, and
 * truncate the text with cutText so it fits.
 */
package com.dordenia.framework.widget.basic.plaf;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.ODropdownMenuItem;
import com.dordenia.framework.widget.basic.model.ODropdownMenuItemModel;
import com.dordenia.sysplat.common.data.ChannelType;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicMenuItemUI;

/**
 * <title>DropdownMenuItemUI</title>
 * 
 * <p>
 * Description: 下拉菜单的menuitem的UI
 * </p>
 * 
 */
public class ODropdownMenuItemUI extends BasicMenuItemUI {
    /**
     * dropdown组件
     */
    private ODropdownMenuItem comp;

    /**
     * DropdownMenuItem组件的属性model
     */
    private ODropdownMenuItemModel model;

    /**
     * Create new ui delegate object.
     * 
     * @param comp
     *            component object in which UI represent
     * @return ui delegate object
     */
    public static ComponentUI createUI(JComponent comp) {
        return new ODropdownMenuItemUI(comp);
    }

    /**
     * 默认构造函数
     * 
     * @param comp
     */
    public ODropdownMenuItemUI(JComponent comp) {
        this.comp = (ODropdownMenuItem) comp;
        // The model is fetched here and again in paint if it is still null there.
        model = this.comp.getModel();
    }

    /**
     * 重写了BasicMenuItemUI的paint方法
     * 
     * @param g
     * @param c
     */
    @Override
    public void paint(Graphics g, JComponent c) {
        if (model == null) {
            model = comp.getModel();
        }
        int width = comp.getWidth();
        int height = comp.getHeight();

        int roundCornerSize = 0;

        Graphics2D g2d = (Graphics2D) g;
        // setRenderingHints replaces the whole hint map, not just the antialiasing key.
        g2d.setRenderingHints(new RenderingHints(
                RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON));

        // A menu type that matches neither branch paints nothing, and only the final antialiasing
        // reset runs.
        if (model.getMenutype().equals(ODropdownMenuItemModel.MENUTYPE.NORMENUITEM)) {
            // The plain layout gives the text the full item width to fit in.
            String text = cutText(width, model.getMenutext(), g2d.getFontMetrics(model.getFont()));
            RoundRectangle2D.Double r2d = new RoundRectangle2D.Double(0d, 0d, width, height,
                    roundCornerSize, roundCornerSize);

            // 根据条件绘制子菜单项以及文字
            if (!model.isArmed() && !model.isSelected()) {
                // An idle item gets the model background with black text; an armed or selected one
                // gets the mouse-moved color with white text.
                OriPainter.fillAreaWithSingleColor(g2d, r2d, model.getBackGroundColor());
                OriPainter.drawStringInAreaAlign(g2d, new Area(r2d), text, model.getFont(),
                        Color.BLACK, 0f, 10);
            } else {
                OriPainter.fillAreaWithSingleColor(g2d, r2d, model.getMouseMovedColor());
                OriPainter.drawStringInAreaAlign(g2d, new Area(r2d), text, model.getFont(),
                        Color.WHITE, 0f, 10);
            }
            if (model.isTopLine()) {
                // Draws a 1-pixel light-gray separator across the top edge.
                OriPainter.drawLine(g2d, new Point(0, 0), new Point(width, 0), Color.LIGHT_GRAY,
                        1f);
            }

            // 在条件允许的情况下，绘制子菜单项后面的三角形
            if (model.getArrowIcon() != null && model.isShowArrowIcon()) {
                BufferedImage img_triangle = (BufferedImage) UIAdapterUtil.getInstance()
                        .getGlobalImage(model.getArrowIcon());
                // The arrow sits at 90% of the width and is centered vertically; width 200 puts it
                // at x 180.
                OriPainter.drawImage(g2d, img_triangle, (int) (width * 0.9),
                        (height - img_triangle.getHeight()) / 2);
            }

        } else if (model.getMenutype().equals(ODropdownMenuItemModel.MENUTYPE.SUBMENUITEM)) {

            // The text budget is the width minus this 40-pixel icon column and a further 10
            // pixels.
            int offset = 40;
            String text = cutText(width - offset - 10, model.getMenutext(),
                    g2d.getFontMetrics(model.getFont()));

            RoundRectangle2D.Double imgr2d = new RoundRectangle2D.Double(0, 0, offset, height,
                    roundCornerSize, roundCornerSize);
            OriPainter.fillAreaWithSingleColor(g2d, imgr2d, model.getImgBgColor());

            // 先绘制左边的渠道图标
            if (model.getChnltype() != null && model.isShowIcon()) {
                BufferedImage img = null;
                if (model.getChnltype().equals(ChannelType.EMAIL)) {
                    img = (BufferedImage) UIAdapterUtil.getInstance().getGlobalImage(
                            model.getMailIcon());
                } else if (model.getChnltype().equals(ChannelType.IM)) {
                    img = (BufferedImage) UIAdapterUtil.getInstance().getGlobalImage(
                            model.getQqIcon());
                } else if (model.getChnltype().equals(ChannelType.SNS)) {
                    img = (BufferedImage) UIAdapterUtil.getInstance().getGlobalImage(
                            model.getWeiboIcon());
                }
                // The icon is centered in the 40-pixel column both ways.
                OriPainter.drawImage(g2d, img, (offset - img.getWidth()) / 2,
                        (height - img.getHeight()) / 2);
            }

            // The text area starts at x 40, right of the icon column.
            RoundRectangle2D.Double r2d = new RoundRectangle2D.Double(40, 0d, width, height,
                    roundCornerSize, roundCornerSize);

            if (!model.isArmed() && !model.isSelected()) {
                OriPainter.fillAreaWithSingleColor(g2d, r2d, model.getBackGroundColor());
                OriPainter.drawStringInAreaAlign(g2d, new Area(r2d), text, model.getFont(),
                        Color.BLACK, 0f, 10);
            } else {
                OriPainter.fillAreaWithSingleColor(g2d, r2d, model.getMouseMovedColor());
                OriPainter.drawStringInAreaAlign(g2d, new Area(r2d), text, model.getFont(),
                        Color.WHITE, 0f, 10);
            }
        }
        // Antialiasing is switched off here rather than set back to its value before this paint.
        g2d.setRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_OFF));
    }

    /**
     * 按照文本长度参数来剪切显示文本
     * 
     * @param length
     *            　文本在控件的显示长度
     * @param fm
     *            字体
     */
    private String cutText(int length, String text, FontMetrics fm) {
        // A negative budget or a null text yields an empty string.
        if (length < 0 || text == null) {
            return "";
        }
        char[] chars = text.toCharArray();
        StringBuilder builder = new StringBuilder();
        // Text that already fits is returned whole; only longer text is truncated.
        if (fm.stringWidth(text) <= length) {
            return text;
        }
        // Characters are appended until the prefix, plus the width of "..." and a 7-pixel margin,
        // reaches the budget. With a budget of 100 and "..." 12 pixels wide, the cut happens once
        // the prefix is at least 81 pixels wide. The check runs before each append, so if it never
        // fires the loop ends without adding the ellipsis.
        for (char ch : chars) {
            // 　按照在容器内的显示长度进行新字符串的拼接
            if (fm.stringWidth(builder.toString()) + fm.stringWidth("...") + 7 >= length) {
                // 在容器内显示不下的部分使用"..."以表示
                builder.append("...");
                break;
            }
            builder.append(ch);
        }
        return builder.toString();
    }
}
