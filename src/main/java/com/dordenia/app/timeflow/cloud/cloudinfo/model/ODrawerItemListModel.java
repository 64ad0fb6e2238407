/*
 * Keeps an ordered list of drawer items and lays them out as a vertical stack of full-width,
 * fixed-height rows, then notifies registered change listeners so a view can repaint. Adding,
 * clearing or resizing runs reLayoutItems (calcItemLocations, then fireChangeListener); a removal
 * does the same unless it leaves the list empty, in which case listeners are only notified. Mouse
 * probes test a point against each item's laid-out area: a hover marks the hit item and records
 * whether the point lies in its check area, and a press moves the pressed flag to the hit item and
 * fires selection listeners. Check areas and item positions come from outside through addCheckArea
 * and addItemPosInfo, and every item a hover can hit must already have a check area. Fonts and
 * sizes are read in loadRes through UIAdapterUtil.
 */
package com.dordenia.app.timeflow.cloud.cloudinfo.model;

import com.dordenia.app.timeflow.cloud.cloudinfo.event.SelectionEvent;
import com.dordenia.app.timeflow.cloud.cloudinfo.event.SelectionListener;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Font;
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

public class ODrawerItemListModel extends OBaseListModel {
    private List<OItem> items = new ArrayList<OItem>();//数据结构
    private boolean checkAll;
    /**
     * Per-item rectangle of the item's check control, filled by addCheckArea and tested on each
     * hover probe.
     */
    private Map<OItem, Rectangle> checkAreas;
    private int yscrollpos;//Y方向上的相对位置
    private OItem selecteditem;
    private Font descFont;
    private Font bordyFont;
    /**
     * Only stored and handed out here; layout in this class never reads it.
     */
    private Map<OItem, Rectangle> itemPosList = new HashMap<OItem, Rectangle>();
    /**
     * Set to true on every press that hits an item; in this class only setIsSelected sets it back.
     */
    private boolean isSelected;
    private List<SelectionListener> selectionList;
    /**
     * Total of the item area heights, computed in calcItemLocations and computed again on each
     * getScrollViewHeight call.
     */
    private int scrollViewHeight;// 滚动区域高度

    private List<ChangeListener> listChangeListener;
    /**
     * True only while the latest HOVER probe hit an item inside that item's check area.
     */
    private boolean hoverOnCheck;

    public boolean isHoverOnCheck() {
        return hoverOnCheck;
    }

    public void setHoverOnCheck(boolean hoverOnCheck) {
        this.hoverOnCheck = hoverOnCheck;
    }

    public ODrawerItemListModel() {
        super();
        yscrollpos = 0;
        listChangeListener = new ArrayList<ChangeListener>();
        selectionList = new ArrayList<SelectionListener>();
        checkAreas = new HashMap<>();
    }

    @Override
    public void setSize(int width, int height) {
        super.setHeight(height);
        super.setWidth(width);
        // The height stored here is overwritten by calcItemLocations with the stacked content
        // height, so only the width lasts past this call.
        reLayoutItems();
    }

    public void reLayoutItems() {
        calcItemLocations();
        fireChangeListener();
    }

    /**
     * Stacks rows from y = 0, each as wide as the model and itemheight tall; with itemheight 60
     * and three items the rows start at 0, 60 and 120, and the model height becomes 180.
     */
    private void calcItemLocations() {
        int offsetx = 0;
        int offsety = 0;
        detectScrollBarNeed();
        int width = getWidth();
        for (OItem item : items) {
            int temp = itemheight;
            item.setArea(offsetx, offsety, width, temp);
            offsety += temp;
        }
        // An empty list sets the height to 0.
        setHeight(offsety);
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

    public void addItemPosInfo(OItem item, Rectangle rectangle) {
        itemPosList.put(item, rectangle);
    }

    private void detectScrollBarNeed() {
    }

    public void addItem(String itemId, String subject, String sender, Date time)
    {
        // doAddItem always returns true, so every add triggers a relayout.
        Boolean flag = doAddItem(itemId, subject, sender, time);

        if (flag) {
            reLayoutItems();
        }
    }

    public void addItem(OItem item)
    {
    }

    private Boolean doAddItem(String itemId, String subject, String sender, Date time)
    {
        // The constructor takes time before sender, so the argument order differs from this
        // method's parameters.
        OItem item = new OItem(itemId, subject, time, sender, null, null);

        items.add(item);
        return true;
    }

    /**
     * The indexes go into a set so duplicates count once, and out-of-range values match nothing.
     * The loop runs from the end so a removal never shifts an index still to be checked: removing
     * {1, 3} from five items drops index 3, then index 1, and keeps the original items 0, 2 and 4.
     */
    public void removeItem(Integer[] index) {
        Set<Integer> removedIndexs = new HashSet<Integer>();
        removedIndexs.addAll(Arrays.asList(index));

        int size = items.size();
        for (int i = size - 1; i >= 0; i--) {
            if (removedIndexs.contains(i)) {
                OItem item = items.get(i);
                items.remove(i);
            }
        }

        // On an empty list no layout runs, so getHeight keeps its old value, while
        // getScrollViewHeight, which sums the live items, returns 0.
        if (items.size() == 0) {
            fireChangeListener();
        } else {
            reLayoutItems();
        }
    }

    public void fireChangeListener() {
        // Writes the inherited changeEvent field on each call and notifies listeners in the order
        // they were added.
        changeEvent = new ChangeEvent(this);
        for (ChangeListener cl : listChangeListener) //指向ODrawerItemListModel的一个监听器
        {
            cl.stateChanged(changeEvent);
        }
    }

    @Override
    public void removeChangeListener(ChangeListener pcl) {
        listChangeListener.remove(pcl);
    }

    @Override
    public void addChangeListener(ChangeListener pcl) {
        listChangeListener.add(pcl);
    }

    public void removeItem(OItem item) {
        items.remove(item);
        if (items.size() == 0) {
            fireChangeListener();
        } else {
            reLayoutItems();
        }

    }

    public void clearItems() {
        items.clear();
        reLayoutItems();
    }

    /**
     * Returns a new list holding the same items, so adding or removing on it leaves the model
     * unchanged, unlike getItems, which returns the live list.
     */
    public List<OItem> getOItems() {
        List<OItem> ret = new ArrayList<>();
        for (OItem item : items) {
            ret.add(item);
        }
        return ret;
    }

    public List<OItem> getItems() {
        return items;
    }

    /**
     * Replaces the list without any layout; areas stay unset until reLayoutItems runs.
     */
    public void setItems(List<OItem> items) {
        this.items = items;
    }

    /**
     * Returns true when any item's area contains the point. Every item's hover flag is cleared as
     * the loop passes it. HOVER marks the hit item and sets hoverOnCheck from its check area.
     * PRESSED unpresses the previous selection, presses and selects the hit item, and fires
     * selection listeners. Other probe types only clear hover and report the hit.
     */
    public Boolean probeItemByPoint(Point pt, MouseProbeType type, Boolean operflag) {
        Boolean ret = false;
        // Reset first so that a point outside every item leaves hoverOnCheck false.
        if (type.equals(MouseProbeType.HOVER)) {
            hoverOnCheck = false;
        }
        for (OItem item : items) {
            item.setHover(false);
            if (item.getArea().contains(pt)) {
                if (type.equals(MouseProbeType.HOVER)) {
                    item.setHover(true);
                    Rectangle re = checkAreas.get(item);
                    if (re.contains(pt)) {
                        hoverOnCheck = true;
                    } else {
                        hoverOnCheck = false;
                    }
                } else if (type.equals(MouseProbeType.PRESSED)) {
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
            // Until a hit is found, each pass unpresses the current selection. After a press on
            // the third item, passes one and two unpress the old selection and pass three presses
            // the new one; later passes leave it pressed.
            if (!ret) {
                if (selecteditem != null && type.equals(MouseProbeType.PRESSED)) {
                    selecteditem.setPressed(false);
                }
            }
        }
        return ret;
    }

    /**
     * Only clears the pressed flags; selecteditem and isSelected keep their values.
     */
    public void removeSelection() {
        for (OItem o : items) {
            o.setPressed(false);
        }
    }

    public void fireSelectionListener() {
        SelectionEvent se = new SelectionEvent(this);
        for (SelectionListener s : selectionList) {
            s.SelectionChanged(se);
        }
    }

    public void addSelectionListener(SelectionListener s) {
        selectionList.add(s);
    }

    public void removeSelectionListener(SelectionListener e) {
        selectionList.remove(e);
    }

    /**
     * Returns the first item whose area contains the point, or null, and changes no hover, press
     * or selection state.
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
     * Gives itemwidth from loadRes, not the width used for layout.
     */
    public int getCompWidth() {
        return itemwidth;
    }

    //offset of viewport
    public void setScrollPos(int scrollpos) {
        this.yscrollpos = scrollpos;
    }

    public int getScrollPos() {
        return yscrollpos;
    }

    /**
     * itemheight loaded here is the row height that calcItemLocations uses for every item.
     */
    @Override
    protected void loadRes() {
        uIAdapterUtil = UIAdapterUtil.getInstance();
        descFont = uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT");
        bordyFont = uIAdapterUtil.getGlobalFont("SMALL_TIP_FONT");
        space = uIAdapterUtil.getGlobalBaseSize("SPACING");
        itemwidth = uIAdapterUtil.getLocalBaseSize("TF_MSG_FRAME_WIDTH");
        itemheight = uIAdapterUtil.getLocalBaseSize("TF_MSG_ITEM_HEIGHT");
        itemBorderCornerSize = uIAdapterUtil.getGlobalBaseSize("ROUND_CORNER_SIZE");
        itemBorderSize = 1;
    }

    public boolean isIsSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public Map<OItem, Rectangle> getCheckAreas() {
        return checkAreas;
    }

    public void addCheckArea(OItem item, Rectangle rect) {
        checkAreas.put(item, rect);
    }

    public boolean isCheckAll() {
        return checkAll;
    }

    public void setCheckAll(boolean checkAll) {
        this.checkAll = checkAll;
    }

}
