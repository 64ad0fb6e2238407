/*
 * Keeps the data behind a vertical list of text rows: the items, the font and colours used to draw
 * them, and each row's rectangle and hover flag. Text arrives through setContent or addItemData.
 * setWidth then stacks every row at full width and records the total height. Mouse probes and
 * keyboard steps move the hover flag that marks the selected row. Layout is recomputed only by
 * setWidth, setContent and setListItems.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp.model;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.model.OBaseModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

/**
 * @desc 显示文本对象的面板组件model
 */
public class OTextTipPaneModel extends OBaseModel {

    /**
     * Only HOVER sets a row's hover flag in probeItemMouseStatus; every type still clears the flag
     * on rows the point misses.
     */
    public enum MouseDetectType {
        HOVER, PRESSED, RELEASED, CLEAR
    }

    /**
     * One row of the list: the layout pass fills area, and hover marks the row treated as
     * selected, with getItemSelected returning the first flagged row.
     */
    public class ItemData {

        Image icon;
        Image iconBlue;
        String name;
        Object data;

        /**
         * Kept non-null: getItemSelected unboxes it, so setHover must not be given null.
         */
        Boolean hover;
        Rectangle area;

        public ItemData(String name) {
            this.name = name;
            hover = false;
            area = new Rectangle();
        }

        public Image getImage() {
            return icon;
        }

        public void setIcon(Image icon) {
            this.icon = icon;
        }

        public Image getIconBlue() {
            return iconBlue;
        }

        public void setIconBlue(Image iconBlue) {
            this.iconBlue = iconBlue;
        }

        public String getName() {
            return name;
        }

        public Boolean isHover() {
            return hover;
        }

        public void setHover(Boolean hover) {
            this.hover = hover;
        }

        public Object getData() {
            return data;
        }

        public void setData(Object data) {
            this.data = data;
        }

        public Rectangle getArea() {
            return area;
        }

        public void setArea(int x, int y, int w, int h) {
            area.setBounds(x, y, w, h);
        }

    }

    private UIAdapterUtil uIAdapterUtil;
    private List<ItemData> listItems;
    Font itemFont;
    int space;
    Color itemColor;
    Color itemHoverBkColor;
    Color itemHoverBorderColor;
    Color itemNormalBkColor;
    Color itemNormalBorderColor;
    /**
     * Width by stacked row height plus one trailing space, refreshed on each layout; requestHeight
     * holds the same height without that space.
     */
    Dimension recomdsize;
    private int requestHeight;

    /**
     * init must run first because setContent fills listItems and relies on the utility, font and
     * spacing that init loads.
     */
    public OTextTipPaneModel(List<String> content) {
        init();
        this.setContent(content);
    }

    private void init() {
        listItems = new ArrayList<>();
        uIAdapterUtil = UIAdapterUtil.getInstance();

        itemFont = uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT");
        space = uIAdapterUtil.getGlobalBaseSize("SPACING");
        itemHoverBkColor = uIAdapterUtil.getGlobalColor("DEEP_BLUE");
        itemHoverBorderColor = uIAdapterUtil.getGlobalColor("DEEP_BLUE");
        itemNormalBkColor = uIAdapterUtil.getGlobalColor("WHITE");
        itemNormalBorderColor = uIAdapterUtil.getGlobalColor("WHITE");

        itemColor = uIAdapterUtil.getGlobalColor("BLACK");

        recomdsize = new Dimension();
    }

    /**
     * Blank names are dropped. Icons are attached only when both paths are non-blank and both
     * images load, so an item has both images or neither. No layout or change event follows, so
     * the new item keeps an empty area until setWidth, setContent or setListItems runs.
     */
    public void addItemData(String iconPath, String iconPathNeedChange, String name) {
        if (name == null || name.trim().isEmpty()) {
            return;
        }

        ItemData itemData = new ItemData(name);
        if (iconPath != null && !iconPath.trim().isEmpty()
                && iconPathNeedChange != null && !iconPathNeedChange.trim().isEmpty()) {
            Image img = uIAdapterUtil.getLocalImage(iconPath);
            Image imgBlue = uIAdapterUtil.getLocalImage(iconPathNeedChange);
            if (img != null && imgBlue != null) {
                itemData.setIcon(img);
                itemData.setIconBlue(imgBlue);
            }
        }
        listItems.add(itemData);
    }

    public void addItemData(String name) {
        addItemData("", "", name);
    }


    @Override
    public void setWidth(int Width) {
        super.setWidth(Width);
        calItemLocations();
    }

    /**
     * Rows are stacked top to bottom at the model's width, each as tall as the font's string
     * height plus space. For example, a string height of 16, space 8 and three items give rows at
     * y 0, 24 and 48, requestHeight 72 and a recommended height of 80.
     */
    private void calItemLocations() {
        int offsetx = 0;
        int offsety = 0;
        int itemWidth = getWidth();
        requestHeight = 0;
        int itemHeight = uIAdapterUtil.getStringH(itemFont) + space;
        for (ItemData item : listItems) {
            item.setArea(offsetx, offsety, itemWidth, itemHeight);
            offsety += itemHeight;
        }

        recomdsize.setSize(itemWidth, offsety + space);
        requestHeight = offsety;
    }

    /**
     * Moves the hover flag one row, forward when bSelectedType is true and back otherwise,
     * wrapping at both ends. With nothing hovered it starts at the first or last row instead, and
     * that path indexes the list directly, so the list must hold at least one item.
     */
    public void setSelectedItem(boolean bSelectedType) {
        ItemData itemSelected = getItemSelected();
        if (itemSelected == null) {
            if (bSelectedType) {
                listItems.get(0).setHover(true);
            } else {
                listItems.get(listItems.size() - 1).setHover(true);
            }
            fireStateChanged();
            return;
        }

        for (ItemData item : listItems) {
            item.setHover(false);
        }

        int indexOf = listItems.indexOf(itemSelected);
        if (bSelectedType) {
            indexOf++;
        } else {
            indexOf--;
        }
        // Wrap-around: with three rows, stepping back from index 0 gives -1 and lands on 2, and
        // stepping forward from 2 gives 3 and lands on 0.
        if (indexOf < 0) {
            indexOf = listItems.size() - 1;
        }
        if (indexOf == listItems.size()) {
            indexOf = 0;
        }
        listItems.get(indexOf).setHover(true);
        fireStateChanged();
    }

    /**
     * Hit-tests pt against each row's area and returns the row containing it, or null. Rows the
     * point misses lose their hover flag. A hit row gains the flag only for HOVER, so a press or
     * release leaves that row's flag as it was. No change event is fired here.
     */
    public ItemData probeItemMouseStatus(Point pt, MouseDetectType type) {
        ItemData ret = null;
        for (ItemData item : listItems) {
            if (item.area.contains(pt)) {
                ret = item;
                if (type.equals(MouseDetectType.HOVER)) {
                    item.setHover(true);
                }
            } else {
                item.setHover(false);
            }
        }
        return ret;
    }

    public ItemData getItemSelected() {
        ItemData ret = null;
        for (ItemData item : listItems) {
            if (item.isHover()) {
                ret = item;
                break;
            }
        }
        return ret;
    }

    public Color getItemColor() {
        return itemColor;
    }

    public void setItemColor(Color itemColor) {
        this.itemColor = itemColor;
    }


    public Font getItemFont() {
        return itemFont;
    }

    /**
     * Row height follows this font only at the next layout pass, so changing the font alone moves
     * no rows.
     */
    public void setItemFont(Font itemFont) {
        this.itemFont = itemFont;
    }

    public Color getItemHoverBkColor() {
        return itemHoverBkColor;
    }

    public void setItemHoverBkColor(Color itemHoverBkColor) {
        this.itemHoverBkColor = itemHoverBkColor;
    }

    public Color getItemHoverBorderColor() {
        return itemHoverBorderColor;
    }

    public void setItemHoverBorderColor(Color itemHoverBorderColor) {
        this.itemHoverBorderColor = itemHoverBorderColor;
    }

    public Color getItemNormalBkColor() {
        return itemNormalBkColor;
    }

    public void setItemNormalBkColor(Color itemNormalBkColor) {
        this.itemNormalBkColor = itemNormalBkColor;
    }

    public Color getItemNormalBorderColor() {
        return itemNormalBorderColor;
    }

    public void setItemNormalBorderColor(Color itemNormalBorderColor) {
        this.itemNormalBorderColor = itemNormalBorderColor;
    }

    /**
     * A null or empty list leaves the current items untouched and fires nothing. Otherwise the
     * items are rebuilt, skipping blank strings, and laid out against the current width.
     */
    public void setContent(List<String> content){
        if (content == null || content.isEmpty()){
            return;
        }
        listItems.clear();
        for (int i = 0; i<content.size() ; i++){
            String text = content.get(i);
            if (text == null || text.trim().isEmpty()){
                continue;
            }
            addItemData(text);
        }
        calItemLocations();
        fireStateChanged();
    }

    /**
     * Returns the live list; items added to it directly get no area until the next layout.
     */
    public List<ItemData> getListItems() {
        return listItems;
    }

    public void setListItems(List<ItemData> listItems) {
        this.listItems = listItems;
        calItemLocations();
        fireStateChanged();
    }

    public Dimension getRecomdsize() {
        return recomdsize;
    }

    public int getRequestHeight() {
        return requestHeight;
    }

    public int getSpace() {
        return space;
    }
}
