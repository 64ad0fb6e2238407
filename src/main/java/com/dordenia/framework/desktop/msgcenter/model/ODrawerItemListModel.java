/*
 * Holds the ordered list of message entries shown in the drawer and lays them out as a vertical
 * stack of fixed-height rows. Adding, clearing, resizing and any removal that leaves items behind
 * all run the same relayout: each item is placed below the previous one at the model's full width,
 * and then fireStateChanged is called. A removal that empties the list skips layout and notifies
 * the change listeners directly. Mouse probing walks the laid-out areas to set hover, delete-icon
 * hover and pressed state; a press also records the selected item and fires the selection
 * listeners. Fonts and row sizes are read from UIAdapterUtil in loadRes, and layout reads
 * itemheight, so loadRes is expected to run before any layout.
 */
package com.dordenia.framework.desktop.msgcenter.model;

import com.dordenia.framework.desktop.msgcenter.event.SelectionEvent;
import com.dordenia.framework.desktop.msgcenter.event.SelectionListener;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Drawer中消息列表
 *
 */
public class ODrawerItemListModel extends OBaseListModel {

    /**
     * List order is display order: index 0 is the top row. getItems hands out this same list, so
     * callers can change it without a relayout.
     */
    private List<OItem> items = new ArrayList<OItem>();
    private int yscrollpos;
    /**
     * Cached size, refreshed by every layout pass and set to 0 when a removal empties the list;
     * getItemCount returns it without recounting.
     */
    private int itemCount;
    /**
     * Last item pressed through probeItemByPoint; a later press on a different item un-presses
     * this one first.
     */
    private OItem selecteditem;
    private Font descFont;
    private Font bordyFont;

    //删除图标位置信息列表
    private Map<OItem, Rectangle> deleteList = new HashMap<OItem, Rectangle>();

    /**
     * 保存所有Item对应的Rectangle
     */
    private Map<OItem, Rectangle> itemPosList = new HashMap<OItem, Rectangle>();
    
    /**
     * Set to true by a press in probeItemByPoint; only setIsSelected turns it back off, and
     * removeSelection leaves it unchanged.
     */
    private boolean isSelected;
    private List<SelectionListener> selectionList;
    /**
     * Sum of all row heights, recomputed on each layout and again on every getScrollViewHeight
     * call.
     */
    private int scrollViewHeight;
    private List<ChangeListener> listChangeListener;
    /**
     * Updated only when a HOVER probe lands on an item; if the point is over no item, it keeps its
     * previous value.
     */
    private boolean hoverOnDel;

    public boolean isHoverOnDel() {
        return hoverOnDel;
    }

    public void setHoverOnDel(boolean hoverOnDel) {
        this.hoverOnDel = hoverOnDel;
    }

    /**
     * 默认构造方法
     *
     */
    public ODrawerItemListModel() {
        itemCount = 0;
        yscrollpos = 0;
        listChangeListener = new ArrayList<ChangeListener>();
        selectionList = new ArrayList<SelectionListener>();
    }

    /**
     * 设置尺寸，当尺寸信息被设置时，会重新计算Items中各Item的位置信息，并且，触发状态改变事件
     */
    @Override
    public void setSize(int width, int height) {
        // Width must be stored before the relayout, because calcItemLocations reads getWidth for
        // every row.
        super.setHeight(height);
        super.setWidth(width);
        reLayoutItems();
    }

    /**
     * 从新布局Items中的各Item
     */
    private void reLayoutItems() {
        calcItemLocations();
        fireStateChanged();
    }

    /**
     * 计算各item的位置
     */
    private void calcItemLocations() {
        // Rows are stacked with no gap. For example, with itemheight 60 and three items the areas
        // start at y 0, 60 and 120, all at x 0, and scrollViewHeight becomes 180.
        int offsetx = 0;
        int offsety = 0;
        itemCount = items.size();

        detectScrollBarNeed();

        int width = getWidth();

        for (OItem item : items) {


            int temp = itemheight;

            item.setArea(offsetx, offsety, width, temp);

            offsety += temp;
        }

        scrollViewHeight = 0;

        for (int i = 0; i < items.size(); i++) {
            scrollViewHeight += items.get(i).getArea().getHeight();

        }


    }

    public Map<OItem, Rectangle> getItemPosList() {
        return itemPosList;
    }

    public void setItemPosList(Map<OItem, Rectangle> itemPosList) {
        this.itemPosList = itemPosList;
    }

    public Map<OItem, Rectangle> getDeleteList() {
        return deleteList;
    }

    public void setDeleteList(Map<OItem, Rectangle> deleteList) {
        this.deleteList = deleteList;
    }

    /**
     * 添加删除信息
     *
     * @param item
     * @param rectangle
     */
    public void addDeleteInfo(OItem item, Rectangle rectangle) {
        deleteList.put(item, rectangle);
    }

    /**
     * 添加Item位置信息
     *
     * @param item
     * @param rectangle
     */
    public void addItemPosInfo(OItem item, Rectangle rectangle) {
        itemPosList.put(item, rectangle);
    }

    /**
     * 侦测是否需要滚动条
     */
    private void detectScrollBarNeed() {

    }

    /**
     * 向Drawer添加Item
     *
     * @param itemId    Item ID
     * @param itemIcon  ItemIcon
     * @param itemTexts 下拉列表框 String：文本提示信息
     * @param isRead    用于设置OItem的isRead
     * @param date      消息时间
     */
    public void addItem(String itemId, Image itemIcon, List<String> itemTexts, boolean isRead, Date date) {
        // Layout and the state-change notification happen only when an item was actually created
        // and appended.
        Boolean flag = doAddItem(itemId, itemIcon, itemTexts, isRead, date);
        if (flag) {
            reLayoutItems();
        }
    }

    /**
     * 添加Item
     *
     * @param item Item
     */
    public void addItem(OItem item) {
        // Only the ID, icon, texts, read flag and date are passed on, so a new OItem with a fresh
        // random ID is stored rather than the given instance. An icon that is already set gets
        // scaled again by createItem.
        addItem(item.getItemID(), item.getItemIcon(), item.getItemTexts(), item.isIsRead(), item.getMsgDate());
    }

    /**
     * 保存新增item的属性，在addItem中被调用，统一保存
     *
     * @param itemId    Item ID
     * @param itemIcon  Item Icon，不为空则为该item带头像
     * @param itemTexts 下拉列表框 String：文本提示信息
     * @param isRead    用于设置OItem的isRead
     * @param date      消息时间
     * @return
     */
    private Boolean doAddItem(String itemId, Image itemIcon, List<String> itemTexts, boolean isRead, Date date) {
        OItem item;
        item = OItem.createItem(itemId, itemIcon, itemTexts, isRead, date);
        if (item == null) {
            return false;
        } else {
            items.add(item);
            return true;
        }
    }

    /**
     * 根据index，从ODrawerItemListModel中移除多项Item
     *
     * @param index
     */
    public void removeItem(Integer[] index) {
        // Copying the indices into a set merges duplicates, and any index outside the list simply
        // never matches.
        Set<Integer> removedIndexs = new HashSet<Integer>();
        removedIndexs.addAll(Arrays.asList(index));

        int size = items.size();
        // Walking from the end means each removal shifts only rows that have already been checked.
        // For example, removing {1, 3} from five rows deletes index 3 first and then index 1.
        for (int i = size - 1; i >= 0; i--) {
            if (removedIndexs.contains(i)) {
                OItem item = items.get(i);
                items.remove(i);
            }
        }

        // An emptied list gets no relayout, so item areas and scrollViewHeight are not recomputed
        // here; only itemCount is reset.
        if (items.size() == 0) {
            itemCount = 0;
            fireChangeListener();
        } else {
            reLayoutItems();
        }
    }

    /**
     * 删除全部Item之后，触发状态改变事件
     */
    public void fireChangeListener() {
        // Replaces the inherited changeEvent with a new one whose source is this model, then calls
        // the listeners in the order they were added.
        changeEvent = new ChangeEvent(this);
        for (final ChangeListener cl : listChangeListener) {
            cl.stateChanged(changeEvent);
        }
    }

    /**
     * 移除ChangeListener
     *
     * @param pcl
     */
    @Override
    public void removeChangeListener(final ChangeListener pcl) {
        listChangeListener.remove(pcl);
    }

    /**
     * 添加ChangeListener
     *
     * @param pcl
     */
    @Override
    public void addChangeListener(final ChangeListener pcl) {
        listChangeListener.add(pcl);
    }

    /**
     * 移除Item
     *
     * @param item
     */
    public void removeItem(OItem item) {
        items.remove(item);

        if (items.size() == 0) {
            itemCount = 0;
            fireChangeListener();
        } else {
            reLayoutItems();
        }
    }

    /**
     * 清除所有Item
     */
    public void clearItems() {
        items.clear();
        reLayoutItems();
    }

    /**
     * Shallow copy: changing the returned list leaves the model alone, but the OItem objects are
     * shared.
     */
    public List<OItem> getOItems() {
        List<OItem> ret = new ArrayList<OItem>();
        for (OItem item : items) {
            ret.add(item);
        }

        return ret;
    }

    public List<OItem> getItems() {
        return items;
    }

    /**
     * 侦测Point处一点，自己所属的是否是某个Item
     *
     * @param pt
     * @return
     */
    public Boolean probeItemByPoint(Point pt, MouseProbeType type, Boolean operflag) {
        // Returns true if any item's area contains pt. Every item's hover flag is reset on each
        // call, whatever the probe type.
        Boolean ret = false;

        for (OItem item : items) {

            //items的hover状态不是恒定的，他需要由mouse的位置信息改变
            item.setHover(false);

            if (item.getArea().contains(pt)) {
                if (type.equals(MouseProbeType.HOVER)) {
                    item.setHover(true);

                    // Assumes addDeleteInfo has already recorded a rectangle for this item.
                    Rectangle re = deleteList.get(item);

                    if (re.contains(pt)) {

                        hoverOnDel = true;

                    } else {

                        hoverOnDel = false;
                    }

                }
                else if (type.equals(MouseProbeType.PRESSED)) {

                    // Only one item stays pressed: the previous selection is released unless the
                    // same item is pressed again.
                    if (selecteditem != null && !selecteditem.equals(item)) {
                        selecteditem.setPressed(false);
                    }

                    selecteditem = item;

                    item.setPressed(true);

                    isSelected = true;

                    fireSelectionListener();

                }

                ret = true;

            }

            // This runs inside the loop, so on a press each item checked before the hit releases
            // the previous selection.
            if (!ret && selecteditem != null && type.equals(MouseProbeType.PRESSED)) {

                selecteditem.setPressed(false);
            }
        }

        return ret;
    }

    /**
     * 当切换面板时，取消所有item的选中
     */
    public void removeSelection() {
        // Clears only the pressed flags; selecteditem and isSelected keep their values.
        for (OItem o : items) {
            o.setPressed(false);

        }
    }

    /**
     * 触发选择事件
     *
     */
    public void fireSelectionListener() {
        final SelectionEvent se = new SelectionEvent(this);
        for (final SelectionListener s : selectionList) {
            s.SelectionChanged(se);
        }
    }

    /**
     * 添加选择事件监听器
     *
     */
    public void addSelectionListener(SelectionListener s) {
        this.selectionList.add(s);
    }

    /**
     * 移除选择事件监听器
     *
     */
    public void removeSelectionListener(SelectionListener e) {
        this.selectionList.remove(e);
    }

    /**
     * Returns the first item whose area contains pt, or null if there is none; it changes no hover
     * or pressed state.
     */
    public OItem probeItemByPoint(Point pt) {
        for (OItem item : items) {
            if (item.getArea().contains(pt)) {
                return item;
            }
        }

        return null;
    }

    public Font getBordyFont() {
        return bordyFont;
    }

    public void setBordyFont(Font bordyFont) {
        this.bordyFont = bordyFont;
    }

    public Font getDescFont() {
        return descFont;
    }

    public void setDescFont(Font descFont) {
        this.descFont = descFont;
    }

    public OItem getSelecteditem() {
        return selecteditem;
    }

    public void setSelecteditem(OItem selecteditem) {
        this.selecteditem = selecteditem;
    }

    public int getYscrollpos() {
        return yscrollpos;
    }

    public void setYscrollpos(int yscrollpos) {
        this.yscrollpos = yscrollpos;
    }

    public int getScrollViewHeight() {

        // Sums the current areas on every call, so the result follows the last layout even if the
        // field was set by setScrollViewHeight.
        scrollViewHeight = 0;

        for (int i = 0; i < items.size(); i++) {
            scrollViewHeight += items.get(i).getArea().getHeight();

        }

        return scrollViewHeight;
    }

    public void setScrollViewHeight(int scrollViewHeight) {
        this.scrollViewHeight = scrollViewHeight;
    }

    /**
     * 获取Item的宽度
     *
     * @return
     */
    public int getCompWidth() {
        // Returns itemwidth from loadRes, not the model width that calcItemLocations gives each
        // row.
        return itemwidth;
    }

    /**
     * 设置滚动条位置
     * @param scrollpos 滚动条位置
     */
    public void setScrollPos(int scrollpos) {
        yscrollpos = scrollpos;
    }

    public int getScrollPos() {
        return yscrollpos;
    }

    /**
     * 获取Item总数
     *
     * @return
     */
    public int getItemCount() {
        return itemCount;
    }

    /**
     * 加载所有必要的资源，例如字体等
     */
    @Override
    public void loadRes() {
        // Besides the fonts, this fills the inherited size fields; itemheight is the row height
        // used by calcItemLocations.
        uIAdapterUtil = UIAdapterUtil.getInstance();

        descFont = uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT");

        bordyFont = uIAdapterUtil.getGlobalFont("SMALL_TIP_FONT");

        space = uIAdapterUtil.getGlobalBaseSize("SPACING");

        itemwidth = uIAdapterUtil.getGlobalBaseSize("MSGLIST_ITEM_WIDTH");

        //items default height
        itemheight = uIAdapterUtil.getGlobalBaseSize("MSGLIST_ITEM_HEIGHT");

        itemBorderCornerSize = uIAdapterUtil.getGlobalBaseSize("ROUND_CORNER_SIZE");

        itemBorderSize = 1;

    }

    public boolean isIsSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
