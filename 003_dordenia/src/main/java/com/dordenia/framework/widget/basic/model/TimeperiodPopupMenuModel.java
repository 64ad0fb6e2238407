/*
 * Keeps a popup list of named time periods: items are added by name with start and end dates,
 * repeated names are refused, and each successful add or clear re-runs the layout. The layout
 * stacks items vertically with a one-pixel gap and resizes the model to fit. Sizes, colours, fonts
 * and the enable icon come from UIAdapterUtil in loadRes, and the layout reads those sizes, so
 * loadRes should run before items are added. Mouse probes set hover and pressed state and send
 * presses through selectItem, which records the current selection. A separate settings area below
 * the list is hit-tested on its own.
 */
package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.element.TimeperiodPopupMenuItem;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 时间段选择列表模型
 */
public class TimeperiodPopupMenuModel extends OBaseListModel {

    //存放所有的Item列表
    List<TimeperiodPopupMenuItem> items = new ArrayList<>();
    /**
     * Names already added, used only to refuse duplicates; matching is case-sensitive and the set
     * is emptied together with items.
     */
    Set<String> cache = new HashSet<>();
    /**
     * Height of the settings block reserved below the item list in every size calculation.
     */
    int setBlockHeight;
    Color deepColor, whiteColor, bgdisgrayColor, bgdisdeepgrayColor, lightblueColor;
    Font bodyFont, desFont;
    Image tpItemEnableIcon;
    int scrollBarWidth = OScrollBarModel.DEFAULT_SIZE;
    //是否需要显示滚动条
    Boolean needScrollBar = false;
    //滚动条的位移坐标
    int yscrollpos = 0;
    //时间段Item的条数
    int count = 0;
    /**
     * Last item passed to selectItem.
     */
    TimeperiodPopupMenuItem curselitem;
    //设置区域
    Rectangle setArea;
    //最大显示的个数
    int maxTpNum = 8;

    /**
     * 设置该模型的显示范围
     *
     * @param width
     * @param height
     */
    @Override
    public void setSize(int width, int height) {
        super.setHeight(height);
        super.setWidth(width);
    }

    /**
     * 添加一个时间段
     *
     * @param tpName
     * @param startTime
     * @param endTime
     */
    public void addItem(String tpName, Date startTime, Date endTime) {
        // doAddItem returns false for a name already present or when createItem yields null; only
        // a real addition triggers relayout, so a duplicate leaves the sizes untouched.
        Boolean flag = doAddItem(tpName, startTime, endTime);
        if (flag) {
            reLayoutItems();
        }
    }

    /**
     * 选择所有
     */
    public void selectAllItems() {
        // Marks every item selected but leaves enable flags and curselitem as they are, unlike
        // selectItem.
        for (TimeperiodPopupMenuItem item : items) {
            item.setSelected(true);
        }
    }

    /**
     * 清除所有项
     */
    public void clearItems() {
        items.clear();
        // The name cache is emptied too, so the same names can be added again; relayout then
        // shrinks the model to one spacing plus the settings block height.
        cache.clear();
        reLayoutItems();
    }
    
    public List<String> getOItems()
    {
        // Names come back in insertion order.
        List<String> ret = new ArrayList<>();
        for (TimeperiodPopupMenuItem item : items) {
            ret.add(item.getTpName());
        }
        return ret;
    }
    
    public List<TimeperiodPopupMenuItem> getItems() {
        // This is the live list; changes made through it bypass the name cache and the layout.
        return items;
    }

    /**
     * 探测是点在哪个Item上
     * @param pt
     * @param type
     * @param operflag 按下选择该项时是否清除其他项的选中状态
     * @return
     */
    public Boolean probeItemByPoint(Point pt, MouseProbeType type, Boolean operflag) {
        Boolean ret = false;

        // Every item's pressed and hover flags are reset first, so only an item containing the
        // point keeps them; pt is compared directly with the areas set by calcItemLocations, with
        // no yscrollpos applied.
        for (TimeperiodPopupMenuItem item : items) {
            item.setPressed(false);
            item.setHover(false);
            if (item.getArea().contains(pt)) {
                if (type.equals(MouseProbeType.HOVER)) {
                    item.setHover(true);
                } else if (type.equals(MouseProbeType.PRESSED)) {
                    item.setPressed(true);
                    selectItem(item, operflag);
                }
                // True when any item contains the point, even for a probe type other than HOVER or
                // PRESSED.
                ret = true;
            }
        }
        return ret;

    }
    
    public void setItemEnable(String tpName){
        for (TimeperiodPopupMenuItem item : items) {
            // Matching ignores case and stops at the first hit, while the cache is case-sensitive,
            // so of two names differing only in case the earlier one wins; the selection is
            // exclusive.
            if(item.getTpName().equalsIgnoreCase(tpName)){
                item.setPressed(true);
                selectItem(item, true);
                break;
            }
        }
    }

    /**
     * 判断是否点在设置图标上
     * @param pt
     * @return
     */
    public Boolean probeSetByPoint(Point pt) {
        Boolean ret = false;
        // False when no settings area has been set.
        if (setArea != null) {
            if (setArea.contains(pt)) {
                return true;
            }
        }
        return ret;
    }

    public Rectangle getSetArea() {
        return setArea;
    }

    public void setSetArea(Rectangle setArea) {
        this.setArea = setArea;
    }

    public int getSetBlockHeight() {
        return setBlockHeight;
    }

    public int getScrollViewHeight() {
        // Each item takes itemheight plus a one-pixel gap: 3 items of height 30 give 93.
        int size = items.size();
        return size * itemheight + size;
    }

    public Boolean needScrollBar() {
        return needScrollBar;
    }

    public void setScrollPos(int scrollpos) {
        yscrollpos = scrollpos;
    }

    public int getScrollPos() {
        return yscrollpos;
    }

    public int getCount() {
        return count;
    }

    public Image getTpItemEnableIcon() {
        return tpItemEnableIcon;
    }

    public void setTpItemEnableIcon(Image tpItemEnableIcon) {
        this.tpItemEnableIcon = tpItemEnableIcon;
    }

    public Color getBgdisgrayColor() {
        return bgdisgrayColor;
    }

    public Font getBodyFont() {
        return bodyFont;
    }

    public Color getDeepColor() {
        return deepColor;
    }

    public Font getDesFont() {
        return desFont;
    }

    public Color getLightblueColor() {
        return lightblueColor;
    }

    public Color getWhiteColor() {
        return whiteColor;
    }

    public Color getBgdisdeepgrayColor() {
        return bgdisdeepgrayColor;
    }

    /**
     * 加载资源信息
     */
    @Override
    public void loadRes() {
        uIAdapterUtil = UIAdapterUtil.getInstance();
        space = uIAdapterUtil.getGlobalBaseSize("SPACING");
        deepColor = uIAdapterUtil.getGlobalColor("DEEP_BLUE");
        whiteColor = uIAdapterUtil.getGlobalColor("WHITE");
        bgdisgrayColor = uIAdapterUtil.getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY");
        bgdisdeepgrayColor = uIAdapterUtil.getGlobalColor("BACKGROUND_DISABLED_DEEP_GRAY");
        lightblueColor = uIAdapterUtil.getGlobalColor("LIGHT_BLUE");
        bodyFont = uIAdapterUtil.getGlobalFont("BODY_FONT");
        desFont = uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT");

        // These item and settings-block sizes drive calcItemLocations and getCompMaxDimension.
        itemheight = uIAdapterUtil.getGlobalBaseSize("TIMEPERIOD_POPUPMENU_ITEM_HEIGHT");
        itemwidth = uIAdapterUtil.getGlobalBaseSize("TIMEPERIOD_POPUPMENU_ITEM_WIDTH");
        setBlockHeight = uIAdapterUtil.getGlobalBaseSize("TIMEPERIOD_POPUPMENU_SET_ITEM_HEIGHT");
        itemBorderCornerSize = uIAdapterUtil.getGlobalBaseSize("ROUND_CORNER_SIZE");
        itemBorderSize = 1;

        tpItemEnableIcon = uIAdapterUtil.getGlobalImage("/desktop/taskbar/tpenable.png");
    }

    /**
     * 在结构中添加项
     * @param tpName
     * @param startTime
     * @param endTime
     * @return
     */
    private Boolean doAddItem(String tpName, Date startTime, Date endTime) {
        if (cache.contains(tpName)) {
            return false;
        }
        TimeperiodPopupMenuItem item = TimeperiodPopupMenuItem.createItem(tpName, startTime, endTime);
        if (item == null) {
            return false;
        }
        items.add(item);
        cache.add(tpName);
        return true;
    }

    /**
     * 对items进行重排
     */
    private void reLayoutItems() {
        //重新设置排版
        calcItemLocations();
    }

    /**
     * 重新设置自己及Item的排版
     */
    private void calcItemLocations() {
        // Items start one spacing in from the left and top edges.
        int offsetx = space;
        int offsety = space;
        count = items.size();

        // Must come before the width calculation, which depends on needScrollBar.
        detectScrollBarNeed();

        int width = itemwidth;
        // With a scroll bar the items are narrowed by its width and half a spacing: width 200, bar
        // 10 and space 10 give 185.
        if (needScrollBar) {
            width -= scrollBarWidth;
            width -= space / 2;
        }

        for (TimeperiodPopupMenuItem item : items) {
            item.setArea(offsetx, offsety, width, itemheight);
            offsety += itemheight;
            offsety += 1;
        }

        // Height covers all items with their gaps, the top spacing and the settings block: 3 items
        // of 30 with space 10 and block 40 give 90+3+10+40 = 143; width adds one spacing on each
        // side.
        int comHeight = itemheight * count + count;
        comHeight += space;
        comHeight += setBlockHeight;
        int comWidth = itemwidth + space * 2;
        setSize(comWidth, comHeight);
    }

    public Dimension getCompMaxDimension() {
        // Same formula with maxTpNum items, giving the size at which the popup stops growing;
        // further items are reached through the scroll bar.
        int comHeight = itemheight * maxTpNum + maxTpNum;
        comHeight += space;
        comHeight += setBlockHeight;
        return new Dimension(itemwidth + space * 2, comHeight);
    }

    private void detectScrollBarNeed() {
        int size = items.size();
        // More than maxTpNum items need a scroll bar: with the default of 8, nine items need one
        // and eight do not.
        if (size > maxTpNum) {
            needScrollBar = true;
        } else {
            needScrollBar = false;
        }
    }

    private void selectItem(TimeperiodPopupMenuItem item, Boolean clearother) {
        // With clearother every item first loses its selected and enabled state, which gives a
        // single selection; otherwise several items can end up selected and enabled at once.
        if (clearother) {
            for (TimeperiodPopupMenuItem subitem : items) {
                subitem.setSelected(false);
                subitem.setEnable(false);
            }
        }
        item.setSelected(true);
        item.setEnable(true);
        curselitem = item;
    }
}
