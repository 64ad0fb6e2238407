/*
 * Holds the rows of a popup list of channel accounts, lays them out as a vertical stack, and
 * tracks hover, pressed and selected state for the view. Adds go through doAddItem, which refuses
 * account IDs already held in cache. Adds that succeed, and every remove or clear, end in
 * reLayoutItems, which recomputes each row's area and the model size and then fires a state
 * change. Mouse probes and keyboard navigation both end in the private selectItem, which moves
 * curselitem. loadRes supplies the colours, fonts and the item sizes that the layout reads.
 */
package com.dordenia.app.channel.view.section.model;

import com.dordenia.app.channel.view.section.element.ChannelAccountMenuItem;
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

public class OChannelAccountMenuModel extends OBaseListModel {

    private List<ChannelAccountMenuItem> items = new ArrayList<>();
    /**
     * Account IDs of the rows in items, updated on each add and remove so that a second add of the
     * same ID is refused.
     */
    private Set<String> cache = new HashSet<>();
    private Color lightBlue;
    private Color deepBlue;
    private Color softBlue;
    private Color white;
    private Color black;
    private Font descFont;
    private Font bordyFont;
    private Image contactHeadBgIcon;
    /**
     * Width taken off each row when needScrollBar is true.
     */
    private int scrollBarWidth = 13;
    private Boolean needScrollBar = false;
    private int yscrollpos;
    private int itemCount = 0;
    private ChannelAccountMenuItem curselitem;
    private int roundCornerSize;

    public OChannelAccountMenuModel() {
        yscrollpos = 0;
    }

    public void setSize(int width, int height) {
        super.setHeight(height);
        super.setWidth(width);
    }

    /**
     * Appends a row unless its account ID is already present or the item factory returns null;
     * layout and the change event run only when a row was actually added.
     */
    public void addItem(String accountID, String username,
                        String accountName, Image accountHeadIcon, Integer msgNum) {
        Boolean flag = this.doAddItem(accountID, username, accountName, accountHeadIcon, msgNum);
        if (flag) {
            this.reLayoutItems();
        }
    }

    /**
     * Works like the other addItem, but with selected true the new row is marked selected and
     * becomes curselitem, without clearing the other rows.
     */
    public void addItem(String accountID, String username,
                        String accountName, Image accountHeadIcon, Integer msgNum,boolean selected) {
        Boolean flag = this.doAddItem(accountID, username
                , accountName, accountHeadIcon, msgNum,selected);
        if (flag) {
            this.reLayoutItems();
        }
    }

    /**
     * Adds msgAddNum to the unread count of the first row with this account ID, treating a null
     * count as zero and clamping the sum at zero, so a count of 3 with -5 becomes 0. No relayout
     * or state change is fired here.
     */
    public void updateItem(String accountID, Integer msgAddNum) {
        for (ChannelAccountMenuItem inItem : this.items) {
            if (!inItem.getAccountID().equals(accountID))
                continue;
            Integer currentMsgNum = inItem.getMsgNum();
            Integer ret = 0;
            if(currentMsgNum != null) ret = currentMsgNum + msgAddNum;
            else ret = msgAddNum;
            if(ret<0) ret=0;
            inItem.setMsgNum(ret);
            break;
        }
    }

    /**
     * Linear search by account ID; returns null when no row matches.
     */
    public ChannelAccountMenuItem getItem(String accountID){
        for (ChannelAccountMenuItem inItem : this.items) {
            if (inItem.getAccountID().equals(accountID)) {
                return inItem;
            }
        }
        return null;
    }

    /**
     * Removes the rows at the given positions; the set collapses duplicate positions, and
     * positions outside the list are never matched.
     */
    public void removeItem(Integer[] index) {
        Set<Integer> removedIndexs = new HashSet<>();
        removedIndexs.addAll(Arrays.asList(index));
        int size = this.items.size();
        // Walking from the end keeps the positions of rows still to be checked unchanged as later
        // rows are removed.
        for (int i = size - 1; i >= 0; i--) {
            if (removedIndexs.contains(i)) {
                ChannelAccountMenuItem item = this.items.get(i);
                this.cache.remove(item.getAccountID());
                this.items.remove(i);
            }
        }
        // The relayout and change event run even when no position matched.
        this.reLayoutItems();
    }

    /**
     * Removes every row flagged selected, walking backwards for the same index reason as
     * removeItem, and relays out only if at least one row went.
     */
    public void removeSelectedItems() {
        Boolean flag = false;
        int size = this.items.size();
        for (int i = size - 1; i >= 0; i--) {
            ChannelAccountMenuItem item = this.items.get(i);
            if (item.getSelected()) {
                this.cache.remove(item.getAccountID());
                this.items.remove(i);
                flag = true;
            }
        }
        if (flag) {
            this.reLayoutItems();
        }
    }

    /**
     * Marks all rows selected without moving curselitem or firing a change.
     */
    public void selectAllItems() {
        for (ChannelAccountMenuItem item : this.items) {
            item.setSelected(true);
        }
    }

    public void clearItems() {
        this.items.clear();
        this.cache.clear();
        this.reLayoutItems();
    }

    /**
     * Moves the selection one row from curselitem, stopping at either end rather than wrapping;
     * with no current row it starts at the first row for NEXT and the last row otherwise. When
     * operflag is false the other rows are cleared first, so only one stays selected; when true
     * the row joins the existing selection.
     */
    public void selectItem(ItemNaviType type, Boolean operflag) {
        int index = -1;
        if (this.curselitem == null) { //如果当前curselitem为null，默认选中第一个或者最后一个
            if (this.items.size() > 0) {
                if (type.equals(ItemNaviType.NEXT)) index = 0;
                else index = this.items.size() - 1;
            }
        } else {
            // If curselitem is no longer in the list, indexOf gives -1: NEXT then moves to row 0,
            // while the other direction keeps -1 and nothing is selected.
            index = this.items.indexOf(this.curselitem);
            if (type.equals(ItemNaviType.NEXT)) {
                if (this.items.size() - 1 > index) index++;
            } else {
                if (index > 0) index--;
            }
        }
        if (index != -1) {
            ChannelAccountMenuItem item = this.items.get(index);
            this.selectItem(item, !operflag);
        }
    }

    /**
     * Get OList View Items
     */
    public List<ChannelAccountMenuItem> getOItems() {
        // Builds a fresh list holding the same item objects, so adding to or removing from the
        // result leaves this model's rows unchanged.
        List<ChannelAccountMenuItem> ret = new ArrayList<>();
        for (ChannelAccountMenuItem item : this.items) {
            ret.add(item);
        }
        return ret;
    }

    /**
     * Get MenuListModel View Items
     */
    public List<ChannelAccountMenuItem> getItems() {
        // Returns the backing list itself; adding or removing through it does not update cache,
        // itemCount or row areas.
        return items;
    }

    /**
     * Clears hover and pressed on every row, then sets the flag named by type on each row whose
     * area contains pt; a press also selects that row, clearing the others when operflag is false.
     * Returns true when any row contains the point, even for a probe type that sets no flag.
     */
    public Boolean probeItemByPoint(Point pt, MouseProbeType type, Boolean operflag) {
        Boolean ret = false;
        for (ChannelAccountMenuItem item : this.items) {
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
     * Returns the first row whose area contains pt, or null, and changes no state.
     */
    public ChannelAccountMenuItem probeItemByPoint(Point pt) {
        for (ChannelAccountMenuItem item : this.items) {
            if (item.getArea().contains(pt)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Height of all rows together, so 5 rows at an item height of 40 give 200.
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
     * Reads theme colours, fonts and sizes from the shared adapter; the itemwidth and itemheight
     * set here decide every row area computed in calcItemLocations.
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
        this.itemwidth = uIAdapterUtil.getLocalBaseSize("CHANNEL_CHNLACCOUNT_POPU_ITEM_WIDT");
        this.itemheight = uIAdapterUtil.getLocalBaseSize("CHANNEL_CHNLACCOUNT_POPU_ITEM_HEIGHT");

        this.contactHeadBgIcon = uIAdapterUtil.getLocalImage("channel/content/list/contactheadbg.png");

        this.itemBorderCornerSize = uIAdapterUtil.getGlobalBaseSize("ROUND_CORNER_SIZE");
        // Border width is fixed at 1 rather than read from the adapter.
        this.itemBorderSize = 1;
    }

    /**
     * 添加一个数据项
     */
    private Boolean doAddItem(String accountID,String username,String accountName,Image accountHeadIcon,Integer msgNum) {
        // Duplicates are keyed by account ID only, so a second add with other names or icons is
        // refused.
        if (this.cache.contains(accountID)) {
            return false;
        }
        ChannelAccountMenuItem item = ChannelAccountMenuItem.createItem(accountID,username,accountName,accountHeadIcon,msgNum);
        if (item == null) {
            return false;
        }
        this.items.add(item);
        this.cache.add(accountID);
        return true;
    }

    private Boolean doAddItem(String accountID, String username,
                              String accountName, Image accountHeadIcon, Integer msgNum,boolean selected) {
        if (this.cache.contains(accountID)) {
            return false;
        }
        ChannelAccountMenuItem item = ChannelAccountMenuItem.createItem(accountID,username,accountName,accountHeadIcon,msgNum);
        if (item == null) {
            return false;
        }
        this.items.add(item);
        this.cache.add(accountID);
        // Only a true flag changes selection state; false leaves curselitem as it was.
        if(selected) {
            item.setSelected(selected);
            this.curselitem = item;
        }

        return true;
    }

    private void reLayoutItems() {
        // Layout runs before the event so listeners see the new areas and size.
        calcItemLocations();
        fireStateChanged();
    }

    /**
     * 设置各个列表项目占位空间
     */
    private void calcItemLocations() {
        // Stacks rows from y 0 downward: with an item height of 40 and three rows the areas start
        // at y 0, 40 and 80, and the model becomes itemwidth by 120. itemCount is refreshed only
        // here, so it follows the list only through relayouts.
        int offsetx = 0;
        int offsety = 0;
        this.itemCount = this.items.size();
        this.detectScrollBarNeed();
        int width = this.itemwidth;
        // detectScrollBarNeed sets false, so this branch is not taken and rows keep the full
        // itemwidth.
        if (this.needScrollBar) {
            width -= this.scrollBarWidth;
            width -= space / 2; //预留边框显示空间，适配边框绘制
        }
        for (ChannelAccountMenuItem item : this.items) {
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
     * With clearother true every row is deselected first; either way the target row is then
     * selected and becomes curselitem.
     */
    private void selectItem(ChannelAccountMenuItem item, Boolean clearother) {
        if (clearother) {
            for (ChannelAccountMenuItem subitem : this.items) {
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

    public Image getContactHeadBgIcon(){return contactHeadBgIcon;}

    public Color getBlack(){return black;}

    public ChannelAccountMenuItem getCurselitem() {
        return curselitem;
    }

    public Color getSoftBlue() {
        return softBlue;
    }

    public int getRoundCornerSize() {
        return roundCornerSize;
    }

    /**
     * Replaces the navigation anchor without changing any row's selected flag.
     */
    public void setCurselitem(ChannelAccountMenuItem curselitem) {
        this.curselitem = curselitem;
    }
}
