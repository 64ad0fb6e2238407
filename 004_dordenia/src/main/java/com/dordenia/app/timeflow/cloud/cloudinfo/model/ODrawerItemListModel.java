/*
 * Holds a vertical list of OItem rows with their layout, hover, press and selection state, and
 * notifies change and selection listeners. Items are added or removed, then reLayoutItems stacks
 * them top to bottom at the width of the model and a fixed row height, and sets the model height
 * to the stacked total. Mouse positions are tested against each item's area from that layout, so
 * probes give meaningful results only after a layout pass. Per-item check rectangles registered
 * through addCheckArea decide whether a hover lies on a check box.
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

    /**
     * Live backing list in display order; its field initializer runs after the base constructor
     * has already called loadRes.
     */
    private List<OItem> items = new ArrayList<OItem>();
    private boolean checkAll;
    /**
     * Check-box rectangle per item, filled only through addCheckArea and read when probing hovers.
     */
    private Map<OItem, Rectangle> checkAreas;


    private int yscrollpos;

    private OItem selecteditem;

    private Font descFont;
    private Font bordyFont;
    private Map<OItem, Rectangle> itemPosList = new HashMap<OItem, Rectangle>();
    private boolean isSelected;
    private List<SelectionListener> selectionList;
    /**
     * Sum of the item area heights, recomputed by calcItemLocations and again on every
     * getScrollViewHeight call.
     */
    private int scrollViewHeight;

    private List<ChangeListener> listChangeListener;
    /**
     * Set by HOVER probes that land on an item: true when the point also lies in that item's
     * registered check area.
     */
    private boolean hoverOnCheck;

    public boolean isHoverOnCheck() {
        return hoverOnCheck;
    }

    public void setHoverOnCheck(boolean hoverOnCheck) {
        this.hoverOnCheck = hoverOnCheck;
    }

    /**
     * The base constructor has already run loadRes, so fonts and sizes are loaded; fields that
     * have initializers, such as items, are assigned only after it returns.
     */
    public ODrawerItemListModel()
    {
        super();
        yscrollpos = 0;
        listChangeListener = new ArrayList<ChangeListener>();
        selectionList = new ArrayList<SelectionListener>();
        checkAreas = new HashMap<OItem, Rectangle>();
    }

    /**
     * The height given here is replaced during re-layout by the total height of the items.
     */
    public void setSize(int width, int height) {
        super.setHeight(height);
        super.setWidth(width);
        reLayoutItems();
    }

    public void reLayoutItems()
    {
        calcItemLocations();
        fireChangeListener();
    }
    /**
     * Rows are stacked at x 0, each one itemheight tall and as wide as the model: with three items
     * and itemheight 40 the y offsets are 0, 40 and 80, and the height becomes 120.
     */
    private void calcItemLocations()
    {
        int offsetx = 0;
        int offsety = 0;
        detectScrollBarNeed();

        int wid = 0;
        wid = this.getWidth();

        for (OItem olmi : items) {
            int temp = itemheight;
            olmi.setArea(offsetx, offsety, wid, temp);
            offsety += temp;
        }

        // The model height tracks content height, not the size passed to setSize.
        super.setHeight(offsety);

        scrollViewHeight=0;

        for(int i=0;i<items.size();i++)
        {
            scrollViewHeight+=items.get(i).getArea().getHeight();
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

    private void detectScrollBarNeed()
    {

    }

    /**
     * doAddItem always returns true, so each add appends at the end and triggers a re-layout.
     */
    public void addItem(final String itemId, final String subject, final String sender, final Date date) {
        Boolean flag = doAddItem(itemId, subject, sender, date);
        if (flag) {
            reLayoutItems();
        }
    }

    public void addItem(final OItem item) {
    }

    private Boolean doAddItem(final String itemId, final String subject, final String sender, final Date date) {
        OItem item = new OItem(itemId, subject, date, sender, null, null);
        items.add(item);
        return true;
    }

    /**
     * Removes the items whose current indices appear in patterns; indices not in range are
     * ignored.
     */
    public void removeItem(final Integer[] patterns) {
        // faster looking up
        Set<Integer> pns = new HashSet<Integer>();
        pns.addAll(Arrays.asList(patterns));

        int size = items.size();

        // Walking from the back keeps the indices still to be checked valid: removing {1, 3} from
        // five items drops index 3 first, then index 1.
        for (int i = size - 1; i >= 0; --i) {
            if (pns.contains(i)) {
                OItem item = items.get(i);
                items.remove(i);
            }
        }

        // An emptied list only notifies listeners without re-layout, so the model height keeps its
        // previous value.
        if(items.size() == 0) {
            fireChangeListener();
        } else {
            reLayoutItems();
        }
    }

    /**
     * Creates a new event in the inherited changeEvent field and passes it to each listener in
     * registration order.
     */
    public void fireChangeListener() {
        changeEvent = new ChangeEvent(this);
        for (ChangeListener cl : listChangeListener) {
            cl.stateChanged(changeEvent);
        }
    }

    public void removeChangeListener(ChangeListener listener) {
        listChangeListener.remove(listener);
    }

    public void addChangeListener(ChangeListener listener) {
        listChangeListener.add(listener);
    }

    /**
     * Removal uses equals; if the item is absent, the list is unchanged but listeners are still
     * notified or a re-layout runs.
     */
    public void removeItem(final OItem item) {
        items.remove(item);
        if(items.size() == 0) {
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
     * Shallow copy: list changes do not reach the model, but changes to the items do.
     */
    public List<OItem> getOItems() {
        List<OItem> ret = new ArrayList<OItem>();
        for (OItem it : items) {
            ret.add(it);
        }
        return ret;
    }

    /**
     * Returns the live list; changes made through it get no re-layout until reLayoutItems is
     * called.
     */
    public List<OItem> getItems() {
        return items;
    }

    /**
     * Replaces the list without re-layout or notification.
     */
    public void setItems(List<OItem> items) {
        this.items = items;
    }

    /**
     * HOVER sets hover and hoverOnCheck on the item under the point; PRESSED makes that item the
     * pressed selection and fires selection listeners. Every item's hover flag is cleared on the
     * way, for all probe types. Returns true when any item area contains the point.
     */
    public Boolean probeItemByPoint(Point pt, MouseProbeType type, Boolean operflag) {
        Boolean ret = false;

        for (OItem item : items) {
            item.setHover(false);
            if (item.getArea().contains(pt)) {
                if (type.equals(MouseProbeType.HOVER)) {
                    item.setHover(true);
                    Rectangle re = checkAreas.get(item);
                    if (re != null && re.contains(pt)) {
                        hoverOnCheck = true;
                    } else {
                        hoverOnCheck = false;
                    }
                } else if (type.equals(MouseProbeType.PRESSED)) {
                    // Only the previous selection is unpressed, so switching items leaves a single
                    // pressed item.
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

            //不在此item区域不用置每个item的isPressed = false;
            if (!ret && selecteditem != null && type.equals(MouseProbeType.PRESSED)) {
                // Runs on PRESSED until an item matches, so a press outside every item, or on
                // items before the matched one, unpresses the old selection.
                selecteditem.setPressed(false);
            }
        }

        return ret;
    }

    /**
     * Clears only the pressed flags; selecteditem and isSelected keep their values.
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
     * First item whose laid-out area contains the point, or null; no hover or selection state
     * changes.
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

    /**
     * Recomputed from the current item areas, so any value given to setScrollViewHeight is
     * overwritten here.
     */
    public int getScrollViewHeight() {
        scrollViewHeight=0;
        for(int i=0;i<items.size();i++)
        {
            scrollViewHeight+=items.get(i).getArea().getHeight();
        }
        return scrollViewHeight;
    }

    public void setScrollViewHeight(int scrollViewHeight) {
        this.scrollViewHeight = scrollViewHeight;
    }

    public int getCompWidth() {
        return itemwidth;
    }

    public void setScrollPos(int scrollpos) {
        this.yscrollpos = scrollpos;
    }

    public int getScrollPos() {
        return yscrollpos;
    }

    /**
     * Called from the base constructor before this class's field initializers run, so the fonts
     * set here survive only because those fields have no initializers.
     */
    protected void loadRes() {
        uIAdapterUtil = UIAdapterUtil.getInstance();

        descFont = uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT");
        bordyFont = uIAdapterUtil.getGlobalFont("SMALL_TIP_FONT");
        space = uIAdapterUtil.getGlobalBaseSize("SPACING");
        itemwidth = uIAdapterUtil.getLocalBaseSize("TF_MSG_FRAME_WIDTH");
        itemheight = uIAdapterUtil.getLocalBaseSize("TF_MSG_ITEM_HEIGHT");

        itemBorderCornerSize = uIAdapterUtil.getGlobalBaseSize("ROUND_CORNER_SIZE");
        // Border width is fixed at 1 rather than read from the UI settings.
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

    /**
     * A second rectangle for the same item replaces the first.
     */
    public void addCheckArea(OItem item, Rectangle rect) {
        this.checkAreas.put(item, rect);
    }

    public boolean isCheckAll() {
        return checkAll;
    }

    public void setCheckAll(boolean checkAll) {
        this.checkAll = checkAll;
    }
}
