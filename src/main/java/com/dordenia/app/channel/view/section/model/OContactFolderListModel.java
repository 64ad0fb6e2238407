/*
 * Keeps an ordered list of contact folder rows, with no two rows sharing the same contact-ID list,
 * lays them out as equal-height strips stacked from the top, and tracks hover, press and selection
 * on them. Adding, removing, clearing and resizing all go through reLayoutItems, which recomputes
 * each row's area and then fires a state change. Updating fields, selecting and probing change
 * items in place without firing. Row sizes and spacing come from loadRes, which the constructor
 * does not call, so it must run before the first layout.
 */
package com.dordenia.app.channel.view.section.model;

import com.dordenia.app.channel.view.section.element.ContactFolderItem;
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

public class OContactFolderListModel extends OBaseListModel {
    private Color brightBlue;
    private Color contactBlue;
    private Color contactLineBlue;
    /**
     * The row that keyboard navigation steps from; null until something is selected.
     */
    private ContactFolderItem curselitem;
    private Color deepBlue;
    private Boolean needScrollBar;
    private Image replayImg;
    private Color lightBlue;

    private List<ContactFolderItem> items;
    /**
     * Holds the contact-ID list of each stored row and is checked before adding, so a second row
     * with an equal list in the same order is refused. Equality is by list contents, so an ID list
     * should not be changed after it is added, or its hash no longer matches.
     */
    private Set<List<String>> cache;
    private Color contactSelectBlue;
    private Color white;
    private int yscrollpos;
    // 滚动条的宽度
    private int scrollBarWidth = 13;
    private Font descFont;
    private Font bordyFont;
    private Image contactHeadBgIcon;
    private Image unReadBgIcon;
    /**
     * Row count recorded at the last layout, not read live from the list.
     */
    private int itemCount;

    public OContactFolderListModel() {
        items = new ArrayList<ContactFolderItem>();

        cache = new HashSet<List<String>>();

        needScrollBar = false;

        itemCount = 0;

        yscrollpos = 0;
    }

    /**
     * Stores the new size before relaying out, so row widths follow the new component width.
     */
    @Override
    public void setSize(int width, int height) {
        super.setHeight(height);
        super.setWidth(width);
        reLayoutItems();
    }

    /**
     * Relays out and fires only when a row was actually added; a duplicate ID list or a failed
     * item creation returns quietly with nothing changed.
     */
    public void addItem(List<String> contactIDs, String contactName,
                        Image contactHeadIcon, String msgID, String msgSubject,
                        Integer msgUnReadNum, boolean operEnabled, boolean addContactEnable, boolean isSend) {
        Boolean flag = doAddItem(contactIDs, contactName, contactHeadIcon,
                msgID, msgSubject, msgUnReadNum, operEnabled, addContactEnable, isSend);
        if (flag) {
            reLayoutItems();
        }
    }

    /**
     * Builds a fresh row from the given item's fields through the same path, so the argument
     * object itself is not stored.
     */
    public void addItem(ContactFolderItem item) {
        addItem(item.getContactIDs(), item.getContactName(),
                item.getContactHeadIcon(), item.getMsgID(), item.getMsgSubject(),
                item.getMsgUnReadNum(), item.isOperEnabled(), item.isAddContactEnabled(), item.isSend());
    }

    /**
     * Finds the first row with an equal contact-ID list and copies fields onto it in place,
     * leaving its area, selection and send flag as they were. It neither relays out nor fires a
     * state change.
     */
    public void updateItem(ContactFolderItem item) {
        for (ContactFolderItem inItem : items) {
            if (!inItem.getContactIDs().equals(item.getContactIDs())) {
                continue;
            }

            inItem.setContactName(item.getContactName());
            inItem.setContactHeadIcon(item.getContactHeadIcon());
            inItem.setMsgID(item.getMsgID());
            inItem.setMsgSubject(item.getMsgSubject());
            inItem.setMsgUnReadNum(item.getMsgUnReadNum());
            inItem.setMsgDate(item.getMsgDate());
            inItem.setOperEnabled(item.isOperEnabled());
            inItem.setAddContactEnabled(item.isAddContactEnabled());
            break;
        }
    }

    /**
     * Indices refer to positions before removal, and the loop runs backwards so that removing one
     * row does not shift those still to be checked. For example, removing {0, 2} from four rows
     * leaves the original rows 1 and 3. Indices that are out of range or repeated have no extra
     * effect. The model always relays out afterwards.
     */
    public void removeItem(Integer[] index) {
        Set<Integer> removedIndexs = new HashSet<Integer>();
        removedIndexs.addAll(Arrays.asList(index));
        int size = items.size();
        for (int i = size - 1; i >= 0; i--) {
            if (removedIndexs.contains(i)) {
                ContactFolderItem item = items.get(i);
                cache.remove(item.getContactIDs());
                items.remove(i);
            }
        }
        reLayoutItems();
    }

    /**
     * Walks backwards for the same index-shift reason, and relays out only if at least one row
     * went.
     */
    public void removeSelectedItems() {
        Boolean flag = false;
        int size = items.size();
        for (int i = size - 1; i >= 0; i--) {
            ContactFolderItem item = items.get(i);
            if (item.getSelected()) {
                cache.remove(item.getContactIDs());
                items.remove(i);
                flag = true;
            }
        }
        if (flag) {
            reLayoutItems();
        }
    }

    /**
     * Sets only the flags; curselitem stays the same and no change is fired.
     */
    public void selectAllItems() {
        for (ContactFolderItem item : items) {
            item.setSelected(true);
        }
    }

    public void clearItems() {
        items.clear();
        cache.clear();
        reLayoutItems();
    }

    /**
     * With nothing current, NEXT picks the first row and any other type picks the last. Otherwise
     * the model steps one row and stops at either end; with three rows and the current one at
     * index 2, NEXT stays at 2. If the current row is no longer in the list, indexOf gives -1, so
     * NEXT goes to row 0 and the other direction selects nothing. A true operflag keeps the
     * existing selection; false clears it first.
     */
    public void selectItem(ItemNaviType type, Boolean operflag) {
        int index = -1;
        if (curselitem == null) {
            if (items.size() > 0) {
                if (type.equals(ItemNaviType.NEXT)) {
                    index = 0;
                } else {
                    index = items.size() - 1;
                }
            }
        } else {
            index = items.indexOf(curselitem);
            if (type.equals(ItemNaviType.NEXT)) {
                if (items.size() - 1 > index) {
                    ++index;
                }
            } else {
                if (index > 0) {
                    --index;
                }
            }
        }
        if (index != -1) {
            ContactFolderItem item = items.get(index);
            selectItem(item, !operflag);
        }
    }

    /**
     * Returns a new list holding the same row objects, so changing the list itself does not touch
     * the model. getItems, in contrast, hands back the live list.
     */
    public List<ContactFolderItem> getOItems() {
        List<ContactFolderItem> ret = new ArrayList<ContactFolderItem>();
        for (ContactFolderItem item : items) {
            ret.add(item);
        }
        return ret;
    }

    public List<ContactFolderItem> getItems() {
        return items;
    }

    /**
     * Clears hover and press on every row before testing, so only rows under the point keep a
     * flag. A press also selects the row. Any other probe type only clears the flags. The result
     * tells whether any row contains the point.
     */
    public Boolean probeItemByPoint(Point pt, MouseProbeType type,
                                    Boolean operflag) {
        Boolean ret = false;
        for (ContactFolderItem item : items) {
            item.setPressed(false);
            item.setHover(false);
            if (item.getArea().contains(pt)) {
                if (type.equals(MouseProbeType.HOVER)) {
                    item.setHover(true);
                } else if (type.equals(MouseProbeType.PRESSED)) {
                    item.setPressed(true);
                    selectItem(item, !operflag);
                }
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Matches on both the contact-ID list and msgID, so each stored row needs a non-null msgID.
     * While rows are added only through addItem, at most one can match.
     */
    public Boolean setSelectItem(ContactFolderItem item, Boolean operflag) {
        Boolean ret = false;
        for (ContactFolderItem it : items) {
            if (it.getContactIDs().equals(item.getContactIDs())
                    && it.getMsgID().equals(item.getMsgID())) {
                it.setPressed(true);
                selectItem(it, !operflag);
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Returns the first row whose area holds the point, or null, without changing any flags.
     */
    public ContactFolderItem probeItemByPoint(Point pt) {
        for (ContactFolderItem item : items) {
            if (item.getArea().contains(pt)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Full stacked height: for example, 5 rows of height 40 give 200.
     */
    public int getScrollViewHeight() {
        int size = items.size();
        return size * itemheight;
    }

    /**
     * Gives the configured row width, not the width the last layout actually used.
     */
    public int getCompWidth() {
        return itemwidth;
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

    public int getItemCount() {
        return itemCount;
    }

    /**
     * Must run before setSize or any add, since layout reads itemheight and space. The line colour
     * and white come from the same global key.
     */
    public void loadRes() {
        uIAdapterUtil = UIAdapterUtil.getInstance();
        contactBlue = uIAdapterUtil
                .getLocalColor("CONTACTS_BLUE");
        contactSelectBlue = uIAdapterUtil
                .getLocalColor("CONTACTS_SELECTED_BLUE");
        contactLineBlue = uIAdapterUtil
                .getGlobalColor("WHITE");
        lightBlue = uIAdapterUtil
                .getLocalColor("CONTACTS_HOVER_BLUE");
        deepBlue = uIAdapterUtil
                .getLocalColor("CONTACTS_UNREAD_WORDS_COLOR");
        white = uIAdapterUtil.getGlobalColor("WHITE");
        brightBlue = uIAdapterUtil
                .getGlobalColor("BLACK");
        descFont = uIAdapterUtil.getGlobalFont("SMALL_FONT");
        bordyFont = uIAdapterUtil
                .getGlobalFont("DESCRIPTION_FONT");
        space = uIAdapterUtil.getGlobalBaseSize("SPACING");
        itemwidth = uIAdapterUtil.getLocalBaseSize("CHANNEL_CONTACT_FOLDER_ITEM_WIDT");
        itemheight = uIAdapterUtil.getLocalBaseSize("CHANNEL_CONTACT_FOLDER_ITEM_HEIGHT");
        contactHeadBgIcon = uIAdapterUtil.getLocalImage("channel/content/list/contactheadbg.png");
        unReadBgIcon = uIAdapterUtil.getLocalImage("channel/content/list/newsbg.png");
        replayImg = uIAdapterUtil.getLocalImage("channel/content/list/sendmark.png");
        itemBorderCornerSize = uIAdapterUtil.getGlobalBaseSize("ROUND_CORNER_SIZE");
        itemBorderSize = 1;
    }

    /**
     * Returns false with no change when the ID list is already present or the factory returns
     * null. The cache entry is added only after the row is stored.
     */
    private Boolean doAddItem(List<String> contactIDs, String contactName,
                              Image contactHeadIcon, String msgID, String msgSubject,
                              Integer msgUnReadNum, boolean operEnabled, boolean addContactEnable, boolean isSend) {
        if (cache.contains(contactIDs)) {
            return false;
        }

        ContactFolderItem item = ContactFolderItem.createItem(contactIDs,
                contactName, contactHeadIcon, msgID, msgSubject, msgUnReadNum,
                operEnabled, addContactEnable, isSend);
        if (item == null) {
            return false;
        }

        items.add(item);
        cache.add(contactIDs);
        return true;
    }

    /**
     * Areas are computed before firing, so listeners see the new positions.
     */
    private void reLayoutItems() {
        calcItemLocations();
        fireStateChanged();
    }

    /**
     * Rows are placed from y = 0 without yscrollpos, so areas are in unscrolled coordinates. When
     * a scroll bar is needed, the row width loses the bar width plus half the spacing; for
     * example, width 300 with spacing 10 gives 300 - 13 - 5 = 282.
     */
    private void calcItemLocations() {
        int offsetx = 0;
        int offsety = 0;

        itemCount = items.size();

        detectScrollBarNeed();

        int width = getWidth();
        if (needScrollBar) {
            width -= scrollBarWidth;
            width -= space / 2;
        }

        for (ContactFolderItem item : items) {
            item.setArea(offsetx, offsety, width, itemheight);
            offsety += itemheight;
        }
    }

    /**
     * Always sets the flag to false, so calcItemLocations keeps the full width.
     */
    private void detectScrollBarNeed() {
        needScrollBar = false;
    }

    /**
     * When clearother is true, every other row is deselected first. The chosen row then becomes
     * both selected and current, with no change fired.
     */
    private void selectItem(ContactFolderItem item, Boolean clearother) {
        if (clearother) {
            for (ContactFolderItem subitem : items) {
                subitem.setSelected(false);
            }
        }

        item.setSelected(true);
        curselitem = item;
    }

    public Font getBordyFont() {
        return bordyFont;
    }

    public Color getBrightBlue() {
        return brightBlue;
    }

    public Color getContactBlue() {
        return contactBlue;
    }

    public Color getContactLineBlue() {
        return contactLineBlue;
    }

    public Color getContactSelectBlue() {
        return contactSelectBlue;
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

    public Image getContactHeadBgIcon() {
        return contactHeadBgIcon;
    }

    public Image getUnReadBgIcon() {
        return unReadBgIcon;
    }

    /**
     * Sets the navigation start without marking the row selected.
     */
    public void setCurselitem(ContactFolderItem curselitem) {
        this.curselitem = curselitem;
    }

    public ContactFolderItem getCurselitem() {
        return curselitem;
    }

    public Image getReplayImg() {
        return replayImg;
    }

}
