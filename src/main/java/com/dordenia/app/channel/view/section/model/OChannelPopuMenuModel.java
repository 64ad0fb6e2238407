/*
 * Holds the rows of a channel popup menu, each with a name and a normal and a hover icon, and
 * stacks them vertically for the view. Item names act as keys: cache refuses a second row with the
 * same name. Successful adds and every remove or clear run reLayoutItems, which sets row areas and
 * the model size before firing a state change. Mouse probes, navigation and selection by name all
 * end in the private selectItem, which moves curselitem.
 */
package com.dordenia.app.channel.view.section.model;

import com.dordenia.app.channel.view.section.element.ChannelPopuMenuItem;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.model.OBaseListModel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OChannelPopuMenuModel extends OBaseListModel {

    private List<ChannelPopuMenuItem> items = new ArrayList<>();
    /**
     * Names of the rows in items, updated on each add and remove so that a duplicate name is
     * refused.
     */
    private Set<String> cache = new HashSet<>();
    private Color lightBlue;
    private Color deepBlue;
    private Color softBlue;
    private Color white;
    private Color black;
    private Font descFont;
    private Font bordyFont;
    private int scrollBarWidth = 13;
    private Boolean needScrollBar = false;
    private int yscrollpos;
    private int itemCount = 0;
    private ChannelPopuMenuItem curselitem;
    private int roundCornerSize;

    public OChannelPopuMenuModel() {
        yscrollpos = 0;
    }

    public void setSize(int width, int height) {
        super.setHeight(height);
        super.setWidth(width);
    }

    /**
     * Appends a row unless the name is already present or the item factory returns null; only a
     * real add triggers layout and the change event.
     */
    public void addItem(String itemName,
                        Image itemIcon, Image itemHoverIcon) {
        Boolean flag = this.doAddItem(itemName,itemIcon, itemHoverIcon);
        if (flag) {
            this.reLayoutItems();
        }
    }

    /**
     * With selected true the new row is marked selected and becomes curselitem, while other rows
     * keep their flags.
     */
    public void addItem(String itemName,
                        Image itemIcon, Image itemHoverIcon,boolean selected) {
        Boolean flag = this.doAddItem(itemName,itemIcon, itemHoverIcon,selected);
        if (flag) {
            this.reLayoutItems();
        }
    }

    /**
     * Removes rows by position; duplicate positions collapse in the set and out-of-range ones
     * never match.
     */
    public void removeItem(Integer[] index) {
        Set<Integer> removedIndexs = new HashSet<>();
        removedIndexs.addAll(Arrays.asList(index));
        int size = this.items.size();
        // Iterating backwards keeps the positions of unchecked rows stable while rows are removed.
        for (int i = size - 1; i >= 0; i--) {
            if (removedIndexs.contains(i)) {
                ChannelPopuMenuItem item = this.items.get(i);
                this.cache.remove(item.getItemName());
                this.items.remove(i);
            }
        }
        this.reLayoutItems();
    }

    /**
     * Removes every selected row and relays out only when something was removed.
     */
    public void removeSelectedItems() {
        Boolean flag = false;
        int size = this.items.size();
        for (int i = size - 1; i >= 0; i--) {
            ChannelPopuMenuItem item = this.items.get(i);
            if (item.getSelected()) {
                this.cache.remove(item.getItemName());
                this.items.remove(i);
                flag = true;
            }
        }
        if (flag) {
            this.reLayoutItems();
        }
    }

    public void selectAllItems() {
        for (ChannelPopuMenuItem item : this.items) {
            item.setSelected(true);
        }
    }

    public void clearItems() {
        this.items.clear();
        this.cache.clear();
        this.reLayoutItems();
    }

    /**
     * Steps the selection one row from curselitem without wrapping at the ends; with no current
     * row, NEXT picks the first row and any other type picks the last. A false operflag clears the
     * other rows first, so a single row stays selected.
     */
    public void selectItem(ItemNaviType type, Boolean operflag) {
        int index = -1;
        if (this.curselitem == null) { //如果当前curselitem为null，默认选中第一个或者最后一个
            if (this.items.size() > 0) {
                if (type.equals(ItemNaviType.NEXT)) index = 0;
                else index = this.items.size() - 1;
            }
        } else {
            // A curselitem that has been removed yields -1 here, so NEXT lands on row 0 while the
            // other direction selects nothing.
            index = this.items.indexOf(this.curselitem);
            if (type.equals(ItemNaviType.NEXT)) {
                if (this.items.size() - 1 > index) index++;
            } else {
                if (index > 0) index--;
            }
        }
        if (index != -1) {
            ChannelPopuMenuItem item = this.items.get(index);
            this.selectItem(item, !operflag);
        }
    }

    /**
     * Get OList View Items
     */
    public List<ChannelPopuMenuItem> getOItems() {
        // The returned list is new, but its items are the model's own objects.
        List<ChannelPopuMenuItem> ret = new ArrayList<>();
        for (ChannelPopuMenuItem item : this.items) {
            ret.add(item);
        }
        return ret;
    }

    /**
     * Get MenuListModel View Items
     */
    public List<ChannelPopuMenuItem> getItems() {
        // Returns the live list; structural changes through it are not seen by cache, itemCount or
        // the row areas.
        return items;
    }

    /**
     * Resets hover and pressed on all rows, then flags each row under pt according to type; a
     * press also selects the row. Returns true when any row contains the point.
     */
    public Boolean probeItemByPoint(Point pt, MouseProbeType type, Boolean operflag) {
        Boolean ret = false;
        for (ChannelPopuMenuItem item : this.items) {
            item.setPressed(false);
            item.setHover(false);
            if (item.getArea().contains(pt)) {
                if (type.equals(MouseProbeType.HOVER)) {
                    item.setHover(true);
                } else if (type.equals(MouseProbeType.PRESSED)) {
                    item.setPressed(true);
                    this.selectItem(item, !operflag);
                }
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Marks each row named itemName as pressed and selected, clearing the other rows' selection
     * when operflag is false, and returns whether any name matched. Unlike probeItemByPoint it
     * leaves the pressed flag on other rows as it was.
     */
    public Boolean setSelectItem(String itemName,Boolean operflag){
        Boolean ret = false;
        for(ChannelPopuMenuItem it : this.items){
            if(it.getItemName().equals(itemName)){
                it.setPressed(true);
                this.selectItem(it,!operflag);
                ret = true;
            }
        }
        return ret;
    }

    public ChannelPopuMenuItem probeItemByPoint(Point pt) {
        for (ChannelPopuMenuItem item : this.items) {
            if (item.getArea().contains(pt)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Total height of all rows, so 4 rows at 30 give 120.
     */
    public int getScrollViewHeight() {
        int size = this.items.size();
        return size * this.itemheight;
    }

    public int getCompWidth() {
        return this.itemwidth;
    }

    public Boolean needScrollBar() {
        return this.needScrollBar;
    }

    public void setScrollPos(int scrollpos) {
        this.yscrollpos = scrollpos;
    }

    public int getScrollPos() {
        return this.yscrollpos;
    }

    public int getItemCount() {
        return this.itemCount;
    }

    /**
     * Loads the theme resources; itemwidth and itemheight read here size every row in
     * calcItemLocations.
     */
    @Override
    public void loadRes() {
        uIAdapterUtil = UIAdapterUtil.getInstance();
        lightBlue = uIAdapterUtil.getGlobalColor("LIGHT_BLUE");
        deepBlue = uIAdapterUtil.getGlobalColor("DEEP_BLUE");
        white = uIAdapterUtil.getGlobalColor("WHITE");
        black = uIAdapterUtil.getGlobalColor("BLACK");
        this.softBlue = uIAdapterUtil.getGlobalColor("SOFT_BLUE");

        roundCornerSize = uIAdapterUtil.getGlobalBaseSize("ROUND_CORNER_SIZE");
        descFont = uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT");
        bordyFont = uIAdapterUtil.getGlobalFont("BODY_FONT");

        this.space = uIAdapterUtil.getGlobalBaseSize("SPACING");
        this.itemwidth = uIAdapterUtil.getLocalBaseSize("CHANNEL_POPU_ITEM_WIDT");
        this.itemheight = uIAdapterUtil.getLocalBaseSize("CHANNEL_POPU_ITEM_HEIGHT");

        this.itemBorderCornerSize = uIAdapterUtil.getGlobalBaseSize("ROUND_CORNER_SIZE");
        this.itemBorderSize = 1;
    }

    /**
     * 添加一个数据项
     */
    private Boolean doAddItem(String itemName,Image itemIcon, Image itemHoverIcon) {
        // Rows are keyed by name only, so a new icon under an existing name is refused.
        if (this.cache.contains(itemName)) {
            return false;
        }
        ChannelPopuMenuItem item = ChannelPopuMenuItem.createItem(itemName,itemIcon,itemHoverIcon);
        if (item == null) {
            return false;
        }
        this.items.add(item);
        this.cache.add(itemName);
        return true;
    }

    private Boolean doAddItem(String itemName, Image itemIcon, Image itemHoverIcon,boolean selected) {
        if (this.cache.contains(itemName)) {
            return false;
        }
        ChannelPopuMenuItem item = ChannelPopuMenuItem.createItem(itemName,itemIcon,itemHoverIcon);
        if (item == null) {
            return false;
        }
        this.items.add(item);
        this.cache.add(itemName);
        // Passing false leaves curselitem and the new row's flag untouched.
        if(selected) {
            item.setSelected(selected);
            this.curselitem = item;
        }

        return true;
    }

    private void reLayoutItems() {
        // Areas and size are updated before listeners are notified.
        calcItemLocations();
        fireStateChanged();
    }

    /**
     * 设置各个列表项目占位空间
     */
    private void calcItemLocations() {
        // Rows are placed top to bottom from y 0, each itemheight tall: three rows at 30 start at
        // 0, 30 and 60, and the model becomes itemwidth by 90.
        int offsetx = 0;
        int offsety = 0;
        this.itemCount = this.items.size();
        this.detectScrollBarNeed();
        int width = this.itemwidth;
        // needScrollBar is set to false just above, so rows keep the full itemwidth.
        if (this.needScrollBar) {
            width -= this.scrollBarWidth;
            width -= space / 2; //预留边框显示空间，适配边框绘制
        }
        for (ChannelPopuMenuItem item : this.items) {
            item.setArea(offsetx, offsety, width, itemheight);
            offsety += this.itemheight;
        }
        //设置当前列表整体占位控件，高度的取值只能依靠会排的所有内容项空间占比之和
        int comHeight = this.itemheight * this.itemCount;
        int comWidth = this.itemwidth;
        this.setSize(comWidth, comHeight);
    }

    private void detectScrollBarNeed() {
        this.needScrollBar = false;
    }

    /**
     * Clears every row first only when clearother is true, then selects the given row and records
     * it as curselitem.
     */
    private void selectItem(ChannelPopuMenuItem item, Boolean clearother) {
        if (clearother) {
            for (ChannelPopuMenuItem subitem : this.items) {
                subitem.setSelected(false);
            }
        }
        item.setSelected(true);
        this.curselitem = item;
    }

    public Font getBordyFont() {
        return bordyFont;
    }

    public Color getDeepBlue() {
        return deepBlue;
    }

    public Font getDescFont() {
        return descFont;
    }

    public Color getLightBlue() {
        return lightBlue;
    }

    public Color getWhite() {
        return white;
    }

    public Color getBlack(){return black;}

    public ChannelPopuMenuItem getCurselitem() {
        return curselitem;
    }

    public Color getSoftBlue() {
        return softBlue;
    }

    public int getRoundCornerSize() {
        return roundCornerSize;
    }

    public void setCurselitem(ChannelPopuMenuItem curselitem) {
        this.curselitem = curselitem;
    }
}
