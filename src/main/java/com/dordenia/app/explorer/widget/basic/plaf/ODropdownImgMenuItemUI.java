/*
 * Paints a dropdown menu item as a channel icon on a plain background, and paints nothing for any
 * other menu type. The constructor takes the component's model and the shared UIAdapterUtil
 * instance. paint() then reads the model's background colour, top-line flag and channel type to
 * choose what to draw. Antialiasing is switched on while painting and explicitly switched off at
 * the end, rather than restored to its earlier setting.
 */
package com.dordenia.app.explorer.widget.basic.plaf;

import com.dordenia.app.explorer.widget.basic.ODropdownImgMenuItem;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.model.ODropdownMenuItemModel;
import com.dordenia.sysplat.common.data.ChannelType;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicMenuItemUI;

/**
 * ODropdownImgMenuItemUI.<br>
 * [功能说明]
 * 	下拉菜单图片按钮，根据按钮频道类型显示频道图标。
 */
@Deprecated
public class ODropdownImgMenuItemUI extends BasicMenuItemUI {

    private ODropdownImgMenuItem comp;
    private ODropdownMenuItemModel model;
    private UIAdapterUtil adapterUtil;

    public static ComponentUI createUI(JComponent comp) {
        return new ODropdownImgMenuItemUI(comp);
    }

    /**
     * The cast fails with a ClassCastException if the component is not an ODropdownImgMenuItem.
     */
    public ODropdownImgMenuItemUI(JComponent comp) {
        this.comp = (ODropdownImgMenuItem) comp;
        model = this.comp.getModel();
        adapterUtil = UIAdapterUtil.getInstance();
    }

    @Override
    public void paint(Graphics g, JComponent c) {

        // Picks up the model lazily in case it was still null when the constructor ran.
        if (model == null) {
            model = comp.getModel();
        }
        int width = comp.getWidth();
        int height = comp.getHeight();
        int roundCornerSize = 0;

        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHints(
                new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
                );

        // Only NORMENUITEM items are painted; any other menu type leaves the item blank.
        if (model.getMenutype().equals(ODropdownMenuItemModel.MENUTYPE.NORMENUITEM)) {

            // A corner size of 0 makes this a plain rectangle covering the whole item.
            RoundRectangle2D.Double r2d = new RoundRectangle2D.Double(
                    0,//x
                    0,//y
                    width, height,
                    roundCornerSize, roundCornerSize);
            OriPainter.fillAreaWithSingleColor(g2d, r2d, model.getBackGroundColor());
            /* 绘入直线 */
            if (model.isTopLine()) {
                OriPainter.drawLine(g2d, new Point(0, 0), new Point(width, 0), Color.LIGHT_GRAY, 1.0f);
            }

            // Channel types other than EMAIL, IM and SNS leave img null, so only the background
            // and the optional line are drawn.
            BufferedImage img = null;
            if (model.getChnltype().equals(ChannelType.EMAIL)) {
                img = (BufferedImage) adapterUtil.getLocalImage("/channel/mail.png");
            } else if (model.getChnltype().equals(ChannelType.IM)) {
                img = (BufferedImage) adapterUtil.getLocalImage("/channel/qq.png");
            } else if (model.getChnltype().equals(ChannelType.SNS)) {
                img = (BufferedImage) adapterUtil.getLocalImage("/channel/weibo.png");
            }
            if (img != null) {
                int imgWidth = img.getWidth();
                int imgHeight = img.getHeight();
                // Centres the icon, for example width 40 and a 16-pixel icon give x = (40 - 16) /
                // 2 = 12.
                int x = (width - imgWidth) / 2;
                int y = (height - imgHeight) / 2;
                OriPainter.drawImage(g, img, x, y);
            }

        }

        g2d.setRenderingHints(
                new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF)
                );
    }

}
