/*
 * Paints a vertical menu panel: a background image or a flat fill, then a stack of item rows, then
 * a one-pixel line on the right edge. paint fetches the model afresh and hands it to
 * drawMneuItems. drawMneuItems works out the starting y from the model's alignment and walks the
 * bean list. drawMenuItem paints one row and returns the y for the next, so rows are stacked by
 * passing that value through the loop. Row fills and separators use each bean's own menuItemArea,
 * while icon, name and count positions come from that running y and from the panel width split by
 * how many parts the row has. stateChanged only asks the component to repaint, which runs the
 * whole sequence again.
 */
package com.dordenia.framework.widget.basic.plaf;

import com.dordenia.framework.widget.basic.OMenu;
import com.dordenia.framework.widget.basic.model.OMenuModel;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

/**
 * paint and drawMneuItems read the model through the parameter they are given, but drawMenuItem
 * reads colours, font and sizes from the model field. The two agree only because paint refreshes
 * the field before passing it on.
 */
public class OMenuUI extends BasicPanelUI implements ChangeListener {

    
    /**
     * 受依赖的组件
     */
    private OMenu comp;
    /**
     * 模型的引用
     */
    private OMenuModel model;

    /**
     * Swing factory: each call builds a new delegate bound to the given component. That component
     * must be an OMenu, or the cast in the constructor throws ClassCastException.
     */
    public static ComponentUI createUI(JComponent c) {
        return new OMenuUI(c);
    }

    public OMenuUI(JComponent component) {
        this.comp = (OMenu) component;
        // The model cached here is fetched again in paint, so a model replaced on the component
        // after construction is still used.
        model = (OMenuModel) this.comp.getModel();
    }

    @Override
    public void paint(Graphics g, JComponent c) {

        // Refreshing the field here keeps drawMenuItem, which reads the field rather than a
        // parameter, in step with the component's current model.
        model = (OMenuModel) this.comp.getModel();
        int width = comp.getWidth();
        int height = comp.getHeight();
        // Zero corner arcs make this a plain rectangle covering the whole component.
        RoundRectangle2D r2d = new RoundRectangle2D.Double(0, 0, width, height, 0, 0);
        Area area = new Area(r2d);
        if (model.getBackGroundImage() != null) {
            // The image is stretched to the component size; the colour fill runs only when no
            // image is set.
            g.drawImage(model.getBackGroundImage(), 0, 0, width, height, comp);
        } else {
            OriPainter.fillAreaWithSingleColor(g, area, model.getMenuBackGroundColor());
        }

        // A null list skips item drawing entirely; an empty list still calls drawMneuItems, which
        // then draws nothing.
        if (model.getMenuBeanList() != null) {
            drawMneuItems(g, c, model, height);
        }

        // The border is drawn last so item fills cannot cover it; x is width - 1 because x = width
        // lies just outside the component.
        g.setColor(model.getMenuRightBorderColor());
        g.drawLine(width - 1, 0, width - 1, height);
    }

    /**
     * 绘制OMneuItems中的所有Item
     * 
     * @param g
     * @param c
     * @param model
     * @param height
     */
    public void drawMneuItems(Graphics g, JComponent c, OMenuModel model, int height) {
        // OMenuItem的高度
        int imageHeight = model.getMenuItemHight();
        // OMenuItem的个数
        int listMenuItesSize = model.getMenuBeanList().size();
        // OMenuItems的总高度
        int itemHeight = listMenuItesSize * imageHeight;
        // Worked example: panel height 400 with 5 items of 40 gives itemHeight 200, so MIDDLE
        // starts at (400 - 200) / 2 = 100 and the bottom case at 200. When the items are taller
        // than the panel, MIDDLE and the bottom case give a negative start and the upper rows
        // paint above the top edge. Any alignment other than TOP and MIDDLE takes the bottom case.
        int menuItemsY = 0;
        /* 上对齐 */
        if (model.getMenuAlign().equals(OMenuModel.MenuAlign.TOP)) {
            menuItemsY = 0;
        } else if (model.getMenuAlign().equals(OMenuModel.MenuAlign.MIDDLE)) {
            /* 居中对齐 */
            menuItemsY = (height - itemHeight) / 2;
        } else {
            /* 下对齐 */
            menuItemsY = height - itemHeight;
        }
        List<OMenuModel.MenuBean> beans = model.getMenuBeanList();
        // Once any bean has a count, every later bean with a null count is given an empty string.
        // That string is stored on the bean itself, so it stays for later paints. drawMenuItem
        // then treats those beans as having a count part, giving them the icon-name-count layout
        // and the same column split as the rows above. Beans before the first counted one are left
        // as they are.
        boolean menuCountFlag = false;
        for (int i = 0; i < beans.size(); i++) {
            OMenuModel.MenuBean bean = beans.get(i);
            if (bean.getMenuItemCount() != null) {
                menuCountFlag = true;
            }
            if (bean.getMenuItemCount() == null && menuCountFlag) {
                bean.setMenuItemCount("");
            }
            // Each call returns the y below its row so the next row stacks under it. drawMenuItem
            // only advances y when the bean has an icon or a name, so a bean with neither leaves y
            // unchanged and the next row takes its slot.
            int y = drawMenuItem(g, c, bean, menuItemsY, imageHeight);
            menuItemsY = y;
        }
    }

    /**
     * 绘制OMenuItem的Item项
     * 
     * @param g
     * @param c
     * @param bean
     * @param menuItemsY
     * @param height
     */
    public int drawMenuItem(Graphics g,JComponent c, OMenuModel.MenuBean bean, int menuItemsY, int height) {
        // 获取OMenu的宽度
        int width = comp.getWidth();
        // 文字宽度
        int menuItemNameWidth = 0;
        // 文字高度
        int menuItemNameHeight = 0;
        // Item图标的宽度
        int menuItemIconWidth = 0;
        // Item图标的高度
        int menuItemIconHeight = 0;
        // Item提示的宽度
        int menuItemCountWidth = 0;
        // Item提示的高度
        int menuItemCountHeight = 0;
        // 记录控件数量
        int countFlag = 0;
        // 开始的位置
        int startX = 0;
        Area menuArea = null;
        Area area1 = null;
        // Text is measured in the model's font, the same font OriPainter.drawString is given
        // later, so measured widths match what is drawn.
        g.setFont(model.getTxtFont());
        FontMetrics fm = g.getFontMetrics();
        // 判断MenuItemIcon是否存在
        if (bean.getMenuItemIcon() != null) {
            // 获取图标
            BufferedImage imageIcon = (BufferedImage) bean.getMenuItemIcon();
            // 获取图标的宽度
            menuItemIconWidth = imageIcon.getWidth();
            // 获取图标的高度
            menuItemIconHeight = imageIcon.getHeight();
            // countFlag counts the row's parts: icon, name, count, plus the circle marker when the
            // model is not in normal mode. It sets the column width startX.
            countFlag++;
        }
        // 判断名字是否存在
        if (bean.getMenuItemName() != null) {
            // 获取文字的宽度
            menuItemNameWidth = fm.stringWidth(bean.getMenuItemName());
            // 获取文字的高度
            menuItemNameHeight = fm.getHeight();
            countFlag++;
        }
        // 判断提示是否存在
        if (bean.getMenuItemCount() != null) {
            // 获取提示的宽度
            menuItemCountWidth = fm.stringWidth(bean.getMenuItemCount());
            // 获取提示的高度
            menuItemCountHeight = fm.getHeight();
            countFlag++;
        }
        // 非普通模式下以圆点代替数字提示
        if(!model.isIsNormal()){
            // 获取圆的宽度
            menuItemCountWidth = model.getMenuItemCircleSize();
            // 获取圆的高度
            menuItemCountHeight =  model.getMenuItemCircleSize();
            // In non-normal mode the count size becomes the circle size and the part count rises
            // again, so a row with icon, name and a count string counts four parts here.
            countFlag++;
        }
        // Worked example: width 200 with icon, name and count gives 3 parts, so startX = 66. With
        // no parts startX is the full width. startX is the column boundary the layouts below place
        // parts against.
        startX = countFlag == 0 ? width : width / countFlag;
        // The background rectangle comes from the bean's stored menuItemArea, not from menuItemsY.
        // It is moved down 1 px and made 2 px narrower than that area.
        RoundRectangle2D r2d = new RoundRectangle2D.Double(bean.getMenuItemArea().x, bean.getMenuItemArea().y + 1,
                bean.getMenuItemArea().width - 2, bean.getMenuItemArea().height, 0, 0);
        /* menu item */
        if (area1 == null) {
            area1 = new Area(r2d);
        }
        // 处理划过Item的颜色
        if (bean.isHovered()) {
            OriPainter.fillAreaWithSingleColor(g, area1, model.getMenuSlideColor());
        } else {
            OriPainter.fillAreaWithSingleColor(g, area1, model.getMenuDefaultColor());
        }
         // 处理选中 Item 的颜色
        if (bean.isIsSelected()) {
            // The net result is that a selected row ends in the select colour, a hovered
            // unselected row keeps the slide colour, and any other row gets the default colour
            // (filled twice).
            OriPainter.fillAreaWithSingleColor(g, area1, model.getMenuSelectColor());
        } else if (!bean.isHovered()) {
            OriPainter.fillAreaWithSingleColor(g, area1, model.getMenuDefaultColor());
        }
        // Item的分隔线(默认是白色的线条)
        if (bean.isDrawLine()) {
            // The separator runs along the row area's bottom edge; a model split-line image, when
            // present, replaces the white line.
            if (model.getMenuSpiltLine() != null) {
                OriPainter.drawImage(g, this.model.getMenuSpiltLine(), bean.getMenuItemArea().x,
                        bean.getMenuItemArea().y + bean.getMenuItemArea().height);
            } else {
                g.setColor(Color.white);
                g.drawLine(bean.getMenuItemArea().x, bean.getMenuItemArea().y + bean.getMenuItemArea().height,
                        bean.getMenuItemArea().x + bean.getMenuItemArea().width, bean.getMenuItemArea().y
                                + bean.getMenuItemArea().height);
            }
        }
        // 控制是否显示数字提示还是显示动态图片
        if ((bean.getMenuItemIcon() != null) && (bean.getMenuItemName() != null)
                && ((bean.getMenuItemCount() != null)||(!model.isIsNormal()))) {
            // 绘制ICON
            r2d.setRoundRect(startX - menuItemIconWidth - model.getSpace(),
                    menuItemsY + (height - menuItemIconHeight) / 2, menuItemIconWidth, menuItemIconHeight, 0, 0);
            // Full layout, used when the row has icon and name plus a count or the circle: the
            // icon ends space px before startX, the name starts at startX, and the count at startX
            // * 2 + space * 8. Example: startX 66 and space 5 put the count at x = 132 + 40 = 172.
            menuArea = new Area(r2d);
            BufferedImage menuImg = (BufferedImage) bean.getMenuItemIcon();
            OriPainter.drawImage(g, menuImg, menuArea.getBounds().x, menuArea.getBounds().y);
            // 绘制文字
            r2d.setRoundRect(startX, menuItemsY + (height - menuItemNameHeight) / 2, menuItemNameWidth,
                    menuItemNameHeight, 0, 0);
            menuArea = new Area(r2d);
            if (bean.isIsSelected()) {
                OriPainter.drawString(g, model.getTxtFont(), menuArea, bean.getMenuItemName(), model
                        .getMenuSelItemNameColor());
            } else {
                OriPainter.drawString(g, model.getTxtFont(), menuArea, bean.getMenuItemName(), model
                        .getMenuItemNameColor());
            }
            // 绘制提示 判断MenuItemCount是否存在
            r2d.setRoundRect(startX * 2 + model.getSpace() * 8, menuItemsY + (height - menuItemCountHeight) / 2,
                    menuItemCountWidth, menuItemCountHeight, 0, 0);
            menuArea = new Area(r2d);
            // isMenuItemCount chooses between count text and a filled circle. The text is skipped
            // when it is "0"; an empty string still goes through drawString. The circle sits 25 px
            // in from the right edge, is centred vertically, and always uses the selected-count
            // colour.
            if (bean.isIsMenuItemCount()) {
                if ((bean.getMenuItemCount() != null) && (!bean.getMenuItemCount().equals("0"))) {
                    if (bean.isIsSelected()) {
                        OriPainter.drawString(g, model.getTxtFont(), menuArea, bean.getMenuItemCount(), model
                                .getMenuSelItemCountColor());
                    } else {
                        OriPainter.drawString(g, model.getTxtFont(), menuArea, bean.getMenuItemCount(), model
                                .getMenuItemCountColor());
                    }
                }
            } else {
                g.setColor(model.getMenuSelItemCountColor());
                g.fillOval(width - 25, menuItemsY + (height - model.getMenuItemCircleSize()) / 2,
                        model.getMenuItemCircleSize(), model.getMenuItemCircleSize());
            }
            menuItemsY += height;
        } else if ((bean.getMenuItemIcon() != null) && (bean.getMenuItemName() != null)) {
            // 绘制ICON
            r2d.setRoundRect((startX - menuItemIconWidth), menuItemsY + (height - menuItemIconHeight) / 2,
                    menuItemIconWidth, menuItemIconHeight, 0, 0);
            // Icon-and-name layout with two parts, so startX is half the width: the icon ends
            // exactly at startX and the name starts 5 px after it.
            menuArea = new Area(r2d);
            BufferedImage menuImg = (BufferedImage) bean.getMenuItemIcon();
            OriPainter.drawImage(g, menuImg, menuArea.getBounds().x, menuArea.getBounds().y);
            // 绘制文字
            r2d.setRoundRect(startX + 5, menuItemsY + (height - menuItemNameHeight) / 2,
                    menuItemNameWidth, menuItemNameHeight, 0, 0);
            menuArea = new Area(r2d);
            if (bean.isIsSelected()) {
                OriPainter.drawString(g, model.getTxtFont(), menuArea, bean.getMenuItemName(), model
                        .getMenuSelItemNameColor());
            } else {
                OriPainter.drawString(g, model.getTxtFont(), menuArea, bean.getMenuItemName(), model
                        .getMenuItemNameColor());
            }
            menuItemsY += height;
        } else if (((bean.getMenuItemName() != null) && (bean.getMenuItemCount() != null))||((bean.getMenuItemName() != null) && (!model.isIsNormal()))) {
            // 绘制文字
            r2d.setRoundRect(startX - menuItemNameWidth, menuItemsY + (height - menuItemNameHeight) / 2,
                    menuItemNameWidth, menuItemNameHeight, 0, 0);
            // Name with a count or circle but no icon: the name is right-aligned to startX and the
            // count starts 15 px past startX.
            menuArea = new Area(r2d);
            if (bean.isIsSelected()) {
                OriPainter.drawString(g, model.getTxtFont(), menuArea, bean.getMenuItemName(), model
                        .getMenuSelItemNameColor());
            } else {
                OriPainter.drawString(g, model.getTxtFont(), menuArea, bean.getMenuItemName(), model
                        .getMenuItemNameColor());
            }
            // 绘制提示 判断MenuItemCount是否存在
            r2d.setRoundRect(startX + 15, menuItemsY + (height - menuItemCountHeight) / 2,
                    menuItemCountWidth, menuItemCountHeight, 0, 0);
            menuArea = new Area(r2d);
            if (bean.isIsMenuItemCount()) {
                if ((bean.getMenuItemCount() != null) && (!bean.getMenuItemCount().equals("0"))) {
                    if (bean.isIsSelected()) {
                        OriPainter.drawString(g, model.getTxtFont(), menuArea, bean.getMenuItemCount(), model
                                .getMenuSelItemCountColor());
                    } else {
                        OriPainter.drawString(g, model.getTxtFont(), menuArea, bean.getMenuItemCount(), model
                                .getMenuItemCountColor());
                    }
                }
            } else {
                g.setColor(model.getMenuSelItemCountColor());
                g.fillOval(width - 25, menuItemsY + (height - model.getMenuItemCircleSize()) / 2, model.getMenuItemCircleSize(),
                        model.getMenuItemCircleSize());
            }
            menuItemsY += height;
        } else if ((bean.getMenuItemIcon() != null)) {
            // Icon only. In normal mode there is one part, so startX = width and x = (width -
            // iconWidth) / 2 centres the icon. In non-normal mode the circle makes two parts, so
            // the icon is centred in the left half instead; no circle is drawn in this branch.
            r2d.setRoundRect((startX - menuItemIconWidth) / 2, menuItemsY + (height - menuItemIconHeight) / 2,
                    menuItemIconWidth, menuItemIconHeight, 0, 0);
            menuArea = new Area(r2d);
            BufferedImage menuImg = (BufferedImage) bean.getMenuItemIcon();
            OriPainter.drawImage(g, menuImg, menuArea.getBounds().x, menuArea.getBounds().y);
            menuItemsY += height;
        } else if ((bean.getMenuItemName() != null)) {
            // Name only, reached only in normal mode with no count. There is a single part, so
            // startX = width and the name is centred horizontally.
            r2d.setRoundRect((startX - menuItemNameWidth) / 2, menuItemsY + (height - menuItemNameHeight) / 2,
                    menuItemNameWidth, menuItemNameHeight, 0, 0);
            menuArea = new Area(r2d);
            if (bean.isIsSelected()) {
                OriPainter.drawString(g, model.getTxtFont(), menuArea, bean.getMenuItemName(), model
                        .getMenuSelItemNameColor());
            } else {
                OriPainter.drawString(g, model.getTxtFont(), menuArea, bean.getMenuItemName(), model
                        .getMenuItemNameColor());
            }
            menuItemsY += height;
        }
        // Rows that match no branch return the y they were given.
        return menuItemsY;
    }

    public void stateChanged(ChangeEvent e) {
        // Only schedules a repaint; the event's contents are not read.
        this.comp.repaint();
    }

}
