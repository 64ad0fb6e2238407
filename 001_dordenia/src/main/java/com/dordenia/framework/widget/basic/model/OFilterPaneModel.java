/*
 * Keeps a list of filter tags, with no two sharing a unique value, and lays them out in rows that
 * wrap when the pane width runs out. The items list and the index set of unique values are always
 * changed together, so the duplicate check stays true. Each add or remove, and each width change,
 * reruns calItemLocations, which stores each tag's whole, icon and delete-button rectangles and
 * the total requestHeight. The view paints from these areas and sizes itself by requestHeight. The
 * probe methods map a mouse point back to a tag, its delete button or its hover state.
 */
package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.element.FilterItem;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 过滤标签控件对象模型类
 *
 */
public class OFilterPaneModel extends OBaseModel {

    /**
     * Newest tags come first because single adds insert at position 0, and the layout places the
     * tags in this order.
     */
    List<FilterItem> items = new ArrayList<FilterItem>();
    /**
     * Unique values of the tags currently in items. addItem and addItems use it to reject
     * duplicates, and removeItem frees a value so it can be added again.
     */
    Set<String>index = new HashSet<>();
    // 标签间距
    int space = 5;
    Font txtFont;
    FontMetrics fontMetrics;
    Color txtColor;
    Color borderColor;
    Color itemBackGroundColor;
    Color itemBorderColor;
    private Color btnAreaColor;
    int borderSize;
    //边角大小
    int cornersize = 0;
    //删除图标
    Image delimg;
    // 需要的高度
    int requestHeight;
    private UIAdapterUtil uIAdapterUtil = UIAdapterUtil.getInstance();

    /**
     * All style values come from the global theme, so the starting space of 5 is always replaced
     * by the SPACING size. The delete image must be a non-null BufferedImage: the cast fails on
     * another Image type, and the layout reads its width.
     */
    public OFilterPaneModel() {
        txtFont = uIAdapterUtil.getGlobalFont("SMALL_FONT");
        txtColor = uIAdapterUtil.getGlobalColor("WHITE");
        borderSize = uIAdapterUtil.getGlobalBaseSize("COMP_BORDER_SIZE");
        borderColor = uIAdapterUtil.getGlobalColor("BLACK_PER");
        btnAreaColor = uIAdapterUtil.getGlobalColor("BRIGHT_BLUE");
        space = uIAdapterUtil.getGlobalBaseSize("SPACING");
        delimg = (BufferedImage) uIAdapterUtil.getGlobalImage("/basic/widget/delete.png");
        requestHeight = 0;
        itemBackGroundColor = uIAdapterUtil.getGlobalColor("DEEP_ORANGE");
        itemBorderColor = uIAdapterUtil.getGlobalColor("DEEP_ORANGE");
    }

    /**
     * The wrap points depend on the width, so the layout is recomputed here. No change event is
     * fired.
     */
    @Override
    public void setWidth(int width){
        super.setWidth(width);
        calItemLocations();
    }

    public Color getItemBackGroundColor() {
        return itemBackGroundColor;
    }

    public Color getItemBorderColor() {
        return itemBorderColor;
    }

    public int getBorderSize() {
        return borderSize;
    }

    public Color getBorderColor() {
        return borderColor;
    }

    public Color getBtnAreaColor() {
        return btnAreaColor;
    }

    public int getCornerSize() {
        return cornersize;
    }

    public int getSpace() {
        return space;
    }

    public Image getDelimg() {
        return delimg;
    }

    /**
     * Returns the live list; editing it directly skips the index and the layout.
     */
    public List<FilterItem> getItems() {
        return items;
    }

    public Color getTxtColor() {
        return txtColor;
    }

    public Font getTxtFont() {
        return txtFont;
    }

    public int getRequestHeight() {
        return requestHeight;
    }

    /**
     * 删除一个一个标签
     *
     * @param item
     */
    public void removeItem(FilterItem item) {
        // A null tag is ignored.
        if (item == null) {
            return;
        }
        items.remove(item);
        index.remove(item.getUniqVal());
        calItemLocations();
        fireStateChanged();
    }

    /**
     * 更新
     *
     * @param item
     * @param key
     */
    public void updateItemKey(FilterItem item, String key) {
        // The key must be non-null. The layout is rerun only when the old key was blank after
        // trimming; replacing a non-blank key keeps the current areas.
        if (item.getKey().trim().isEmpty()) {
            item.setKey(key);
            calItemLocations();
        } else {
            item.setKey(key);
        }
        // The icon is reloaded by the tag's image id after the key is set.
        item.setIcon(uIAdapterUtil.getGlobalImage(item.getImgId()));
        fireStateChanged();
    }


    /**
     * 变更数据集合
     *
     * @param items
     */
    public void addItems(List<FilterItem> items) {
        // This replaces the contents rather than appending. Inserting at 0 reverses the input, so
        // [a,b,c] becomes [c,b,a]. Duplicates in the input are dropped, keeping the first one.
        this.items.clear();
        index.clear();
        for (FilterItem tag : items) {
             if (index.add(tag.getUniqVal())) {
                 this.items.add(0, tag);
             }
        }
        calItemLocations();
        fireStateChanged();
    }

    /**
     * 增加一个标签
     *
     * @param type 标签类型
     * @param key  标签键
     * @param val  标签值
     */
    public void addItem(String type, String key, String val) {
        // A null key, a null value or an empty value adds nothing. A value made only of spaces is
        // still accepted, and type is passed through as given.
        if ((key == null) || (val == null) || val.isEmpty()) {
            return;
        }
        FilterItem item = new FilterItem(type, key, val);
        //过滤相同的标签
        if (index.contains(item.getUniqVal())){
            return;
        }
        // The icon must be set before layout, because calTagsLocations reads its width.
        item.setIcon(uIAdapterUtil.getGlobalImage(item.getImgId()));
        items.add(0, item);
        index.add(item.getUniqVal());
        calItemLocations();
        fireStateChanged();
    }

    /**
     * 计算标签位置
     */
    protected void calItemLocations() {
        // Rows start at y = space + 2, and the y returned after the last row becomes
        // requestHeight.
        requestHeight = 0;
        int offsety = space + 2;
        offsety = calTagsLocations(items, offsety);
        requestHeight = offsety;
    }

    /**
     * 计算各标签的区域，返回所需的高度
     */
    private int calTagsLocations(List<FilterItem> items, int offsety) {
        int usedwidth = 0;
        int offsetx = space;
        int itemHeight = uIAdapterUtil.getStringH(txtFont) + space / 2;
        for (FilterItem item : items) {
            String val = item.getVal();
            int needwidth = uIAdapterUtil.getStringW(txtFont, val) + space;
            needwidth += 2 * (delimg.getWidth(null) + space);
            if (usedwidth > 0) {
                // Keeps a margin of two spaces at the right edge.
                int leftwidth = getWidth() - usedwidth - space * 2;
                if (leftwidth < needwidth) {
                    // A wrapped row moves down by the item height plus space minus 1.
                    offsety += itemHeight + space - 1;
                    offsetx = space;
                    usedwidth = space;
                } else {
                    offsetx = usedwidth;
                }
            } else {
                usedwidth = space;
            }
            item.setArea(offsetx, offsety, needwidth, itemHeight);
            int iconWidth = item.getIcon().getWidth(null);
            // The category icon sits half a space in from the tag's left edge.
            item.setCatarea(offsetx + space / 2, offsety, iconWidth, itemHeight);
            iconWidth = delimg.getWidth(null);
            // The delete button is right-aligned inside the tag.
            item.setDelbtnarea(offsetx + needwidth - iconWidth, offsety, iconWidth, itemHeight);
            usedwidth += needwidth + space / 2;
        }
        // An empty list adds only the final space, giving a height of space+2+space.
        if (items.size() > 0) {
            offsety += itemHeight + space;
        }
        offsety += space;
        return offsety;
    }

    /**
     * Returns the first tag whose delete button contains the point, or null.
     */
    public FilterItem probeItemDelClick(Point pt) {
        FilterItem ret = null;
        for (FilterItem item : items) {
            if (item.getDelbtnarea().contains(pt)) {
                ret = item;
                break;
            }
        }
        return ret;
    }

    /**
     * 测试点击区域
     *
     * @param pt
     * @return
     */
    public FilterItem probeItemClick(Point pt) {
        FilterItem ret = null;
        for (FilterItem item : items) {
            // Points on the delete button are excluded, so a click there is reported only by
            // probeItemDelClick.
            if (item.getArea().contains(pt) && !item.getDelbtnarea().contains(pt)) {
                ret = item;
                break;
            }
        }
        return ret;
    }

    /**
     * 测试悬浮区域
     *
     * @param pt
     * @return
     */
    public FilterItem probeItemHover(Point pt) {
        // Every tag's hover flag is reset, and there is no early exit, so the last matching tag is
        // returned. No change event is fired.
        FilterItem ret = null;
        for (FilterItem item : items) {
            item.setHover(false);
            if (item.getArea().contains(pt)) {
                ret = item;
                item.setHover(true);
            }
        }
        return ret;
    }

}
