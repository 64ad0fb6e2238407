/*
 * Paints one shortcut menu item from its model. It draws a background chosen by pressed, hover or
 * normal state, then the icon and text on the side set by isLeft, then a gray mask if the item is
 * disabled. Positions derive from the model size, the icon size and the model's spacing.
 */
package com.dordenia.framework.desktop.widget.plaf;

import com.dordenia.framework.desktop.widget.model.OShortcutMenuItemModel;
import com.dordenia.framework.desktop.widget.view.OShortcutMenuItem;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

/**
 *  快捷菜单项UI
 */
public class OShortcutMenuItemUI extends BasicPanelUI {
    private OShortcutMenuItem omi;//快捷菜单项
    private OShortcutMenuItemModel model;//快捷菜单项的Model数据

    public static ComponentUI createUI(JComponent c) {
        return new OShortcutMenuItemUI(c);
    }

    /**
     * 构造函数
     * @param c
     */
    public OShortcutMenuItemUI(JComponent c) {
        omi = (OShortcutMenuItem) c;
    }

    /**
     * UI绘制
     * @param g
     * @param c
     */
    @Override
    public void paint(final Graphics g,final JComponent c) {
        // Fetched from the component on first paint and kept for all later paints.
        if(null==model) {
            model = omi.getModel();
        }

        int space = model.getSpace();
        int marginX = space;//位置偏移量
        int offset = space*3;//图片与文字间的偏差
        Font textFont = model.getTxtFont();

        //绘制背景
        Rectangle2D rect2d = new Rectangle2D.Double(1, 1, model.getWidth()-2, model.getHeight()-2);
        Area area = new Area(rect2d);
        if(model.isEnabled()) {
            // Pressed wins over hover; a disabled item gets no background fill, only the mask at
            // the end.
            if(model.isPressed()) {
                OriPainter.fillAreaWithSingleColor(g, area, model.getBackPressColor());
                OriPainter.drawAreaBorderWithSingleColor(g, area, Color.gray, 1.0f);
            }else if(model.isHover()){
                OriPainter.fillAreaWithSingleColor(g, area, model.getBackHoverColor());
                OriPainter.drawAreaBorderWithSingleColor(g, area, Color.white, 1.0f);
            }else{
                OriPainter.fillAreaWithSingleColor(g, area, model.getBackNormalColor());
            }
        }

        //绘制图标
        BufferedImage img = (BufferedImage) model.getIconImage();
        int img_width = img.getWidth();
        // Centers the icon vertically, e.g. a 24-pixel icon in a 40-pixel item starts at y=8.
        int img_top = (omi.getHeight()-img.getHeight())/2;
        if(model.isIsLeft()) {
            g.drawImage(img, marginX, img_top, omi);

            //绘制文字
            Rectangle2D wordRect = new Rectangle2D.Double(img_width+offset, 0, model.getWidth()-img_width-offset, model.getHeight());
            Area area_word = new Area(wordRect);
            OriPainter.drawStringInAreaAlign(g, area_word, model.getText(), textFont, Color.WHITE, 0.0f,0);
        }else{
            Rectangle2D wordRect = new Rectangle2D.Double(marginX, 0, model.getWidth()-img_width-offset, model.getHeight());
            Area area_word = new Area(wordRect);
            OriPainter.drawStringInAreaAlign(g, area_word, model.getText(), textFont, Color.WHITE, 1.0f,0);
            // The icon's x is the item width minus icon width minus half the offset; with space 5,
            // offset/2 is 7 by integer division.
            g.drawImage(img, model.getWidth()-img_width-offset/2, img_top, omi);
        }

        //若不可用，则绘制蒙板
        if(!model.isEnabled()) {
            // Drawn last so it covers icon and text, with alpha 140 out of 255.
            OriPainter.fillAreaWithSingleColor(g, area, new Color(125,125,125,140));
        }

    }
}
