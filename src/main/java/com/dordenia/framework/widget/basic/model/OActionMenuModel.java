/*
 * Holds what is needed to draw a popup action menu: its items, corner radius, the lx and ly
 * values, an arrow point, and four top and bottom colors plus a shadow color taken from
 * UIAdapterUtil's global palette. Items are built through createItem, which resizes every icon to
 * 20 by 20 pixels, and addAll replaces the whole list. getSize derives the menu's width from the
 * item count, while its height is fixed.
 */
package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OriImgProcer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OActionMenuModel {

    public int cornerradius = 10;
    private int lx;
    private int ly;
    private Point ptArrow;
    List<OActionItem> items;
    private Color shadowBackGroundColor = UIAdapterUtil.getInstance().getGlobalColor("BLACK");

    public Color getFirstBottomColor() {
        return firstBottomColor;
    }

    public void setFirstBottomColor(Color firstBottomColor) {
        this.firstBottomColor = firstBottomColor;
    }

    public Color getFirstTopColor() {
        return firstTopColor;
    }

    public void setFirstTopColor(Color firstTopColor) {
        this.firstTopColor = firstTopColor;
    }

    public Color getSecondBottomColor() {
        return secondBottomColor;
    }

    public void setSecondBottomColor(Color secondBottomColor) {
        this.secondBottomColor = secondBottomColor;
    }

    public Color getSecondTopColor() {
        return secondTopColor;
    }

    public Color getShadowBackGroundColor() {
        return shadowBackGroundColor;
    }

    public void setShadowBackGroundColor(Color shadowBackGroundColor) {
        this.shadowBackGroundColor = shadowBackGroundColor;
    }

    public void setSecondTopColor(Color secondTopColor) {
        this.secondTopColor = secondTopColor;
    }

    /**
     * These color defaults sit below their accessors but, like all field initializers, are
     * assigned before the constructor body runs.
     */
    private Color secondTopColor = UIAdapterUtil.getInstance().getGlobalColor("WHITE");
    private Color secondBottomColor = UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE");
    private Color firstTopColor = UIAdapterUtil.getInstance().getGlobalColor("WHITE");
    private Color firstBottomColor = UIAdapterUtil.getInstance().getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY");

    public int getLx() {
        return lx;
    }

    public OActionMenuModel() {
        items = new ArrayList<>();
    }

    public void setLx(int lx) {
        this.lx = lx;
    }

    public int getLy() {
        return ly;
    }

    public void setLy(int ly) {
        this.ly = ly;
    }

    public Point getPtArrow() {
        return ptArrow;
    }

    public void setPtArrow(Point ptArrow) {
        this.ptArrow = ptArrow;
    }

    public void resetItems() {
        items.clear();
    }

    public int getItemSize() {
        return items.size();
    }

    public OActionItem getItemByIndex(int index) {
        return items.get(index);
    }

    public int getIndexByItem(OActionItem item) {
        return items.indexOf(item);
    }

    public Iterator<OActionItem> iterItem() {
        return items.iterator();
    }

    /**
     * Replaces rather than appends: the current items are cleared first, and the given list's
     * elements are copied in, so later changes to that list do not reach the menu.
     */
    public void addAll(List<OActionItem> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    public Dimension getSize() {
        // Each item takes 38 pixels with a 2-pixel gap between neighbours, plus 4, 8 and 24 pixels
        // of fixed padding. For 3 items: 3*38 + 4 + 2*2 + 8 + 24 = 154 wide by 68 high. With no
        // items the gap term is negative and the width is 34.
        int width = items.size() * 38 + 4 + (items.size() - 1) * 2;
        width += 8;
        width += 24;
        return new Dimension(width, 68);
    }

    /**
     * Inner rather than static, so each item needs an enclosing model; createItem supplies it.
     */
    public class OActionItem {

        String command;
        String title;
        BufferedImage icon;

        /**
         * The icon must not be null, since its height and width are read; setIcon stores a later
         * icon as given, without this scaling.
         */
        public OActionItem(String command, String title, BufferedImage icon) {

            this.command = command;
            this.title = title;
            //如果不为20，则需要调成20
            if (icon.getHeight() != 20 || icon.getWidth() != 20) {
                this.icon = OriImgProcer.scaleImage(icon, 20, 20);
            } else {
                this.icon = icon;
            }
        }

        public String getCommand() {
            return command;
        }

        public void setCommand(String command) {
            this.command = command;
        }

        public BufferedImage getIcon() {
            return icon;
        }

        public void setIcon(BufferedImage icon) {
            this.icon = icon;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    public OActionItem createItem(String command, String title, BufferedImage icon) {
        return new OActionItem(command, title, icon);
    }
    /**
     * Path of the separator image, exposed only through getClrStr.
     */
    private String clrStr = "/search/content/separator.png";

    public String getClrStr() {
        return clrStr;
    }
}
