/*
 * Builds a vertical list of annotation-type entries, each with a normal and a blue icon, and keeps
 * the layout and the single highlighted entry that a pane draws. The constructor reads font,
 * spacing and colours from UIAdapterUtil, fills the list from the permitted type names or a
 * default set of nine, lays out the entries and notifies listeners. Hover doubles as selection:
 * getItemSelected returns the first hovered entry, setSelectedItem moves it for keyboard use, and
 * probeItemMouseStatus updates it from the mouse position.
 */
package com.dordenia.app.explorer.widget.basic.model;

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

public class OAnnoTypePaneModel extends OBaseModel {
    private List<ItemData> listItems;
    private UIAdapterUtil uIAdapterUtil;
    private String text;

    /**
     * Total height of the laid-out entries, without the trailing space that recomdsize adds.
     */
    private int requestHeight;
    Color itemNormalBorderColor;
    Color itemNormalBkColor;
    Color itemHoverBorderColor;
    Color itemHoverBkColor;
    Font itemFont;
    Color itemColor;
    int space;

    /**
     * Preferred size from the last layout: the first entry's width by the column height plus one
     * space.
     */
    Dimension recomdsize;

    public OAnnoTypePaneModel(List<String> permAnnoTypes) {
        init(permAnnoTypes);
    }

    private void init(List<String> permAnnoTypes) {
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
        initData(permAnnoTypes);
    }

    private void initData(List<String> permAnnoTypes) {
        // Each permitted name is a display name, and chToen maps it to the type name that picks
        // the icon files. For example, "event" gives "/basic/anno/event.png" and
        // "/basic/anno/event_blue.png". A null or empty list falls back to the default set with
        // localized labels.
        if (permAnnoTypes != null && permAnnoTypes.size() > 0) {
            for (String annotype : permAnnoTypes) {
                String cat = annotype;
                String encat = AnnoTag.chToen(cat);
                String imgid = String.format("/basic/anno/%s.png",encat);
                String imgidBlue = String.format("/basic/anno/%s_blue.png",encat);
                addItemData(imgid, imgidBlue, cat);
            }

        } else {
            addItemData("/basic/anno/person.png", "/basic/anno/person_blue.png", uIAdapterUtil.getLocalString("Pips_AnnoType_Person"));
            addItemData("/basic/anno/location.png", "/basic/anno/location_blue.png", uIAdapterUtil.getLocalString("Pips_AnnoType_Location"));
            addItemData("/basic/anno/organization.png", "/basic/anno/organization_blue.png", uIAdapterUtil.getLocalString("Pips_AnnoType_Organization"));
            addItemData("/basic/anno/item.png", "/basic/anno/item_blue.png", uIAdapterUtil.getLocalString("Pips_AnnoType_Article"));
            addItemData("/basic/anno/recipe.png", "/basic/anno/recipe_blue.png", uIAdapterUtil.getLocalString("Pips_AnnoType_Recipe"));
            addItemData("/basic/anno/event.png", "/basic/anno/event_blue.png", uIAdapterUtil.getLocalString("Pips_AnnoType_Event"));
            addItemData("/basic/anno/process.png", "/basic/anno/process_blue.png", uIAdapterUtil.getLocalString("Pips_AnnoType_Process"));
            addItemData("/basic/anno/terminology.png", "/basic/anno/terminology_blue.png", uIAdapterUtil.getLocalString("Pips_AnnoType_Terminology"));
            addItemData("/basic/anno/works.png", "/basic/anno/works_blue.png", uIAdapterUtil.getLocalString("Pips_AnnoType_Production"));
        }

        // 计算出每项的位置大小
        calItemLocations();
        fireStateChanged();
    }

    /**
     * An entry is added only when both images load. If either lookup returns null, the name is
     * dropped silently, so the list can be shorter than the input.
     */
    public void addItemData(String icon, String iconBlue, String name) {
        if (icon == null)
            return;
        Image img = uIAdapterUtil.getGlobalImage(icon);
        Image imgBlue = uIAdapterUtil.getGlobalImage(iconBlue);
        if (img == null || imgBlue == null)
            return;
        ItemData itemData = new ItemData(img, name);
        itemData.setIconBlue(imgBlue);
        listItems.add(itemData);
    }

    @Override
    public void setWidth(int width) {
        super.setWidth(width);
        // 计算出每项的位置大小
        calItemLocations();
    }

    /**
     * Stacks entries top to bottom at x 0. Positions depend only on the font height, the spacing,
     * a base size and each icon's width, not on the width passed to setWidth.
     */
    private void calItemLocations() {
        int offsetx = 0, offsety = 0;
        int itemWidth = 0;
        requestHeight = 0;
        // Worked example: a font height of 14 and a space of 4 give rows of 18. Three entries then
        // sit at y 0, 18 and 36, requestHeight becomes 54 and recomdsize height 58.
        int itemHeight = uIAdapterUtil.getStringH(itemFont) + space;

        for (ItemData item : listItems) {
            // For example, a base size of 100, a space of 4 and a 16-pixel icon give 60 + 8 + 16 =
            // 84.
            int needwidth = uIAdapterUtil.getLocalBaseSize("ISEDITOR_CONNECT_WIDTH") * 6 / 10;
            needwidth += space * 2;
            needwidth += item.icon.getWidth(null);
            if (itemWidth == 0)
                itemWidth = needwidth;
            item.setArea(offsetx, offsety, needwidth, itemHeight);
            offsety += itemHeight;
        }
        // Ensures one item is always hovered whenever the list has at least one item.
        if (getItemSelected() == null && !listItems.isEmpty()) {
            listItems.get(0).setHover(true);
        }
        recomdsize.setSize(itemWidth, offsety + space);
        requestHeight = offsety;
    }

    /**
     * Moves the highlight one step down when isAdd is true and up otherwise, wrapping at both
     * ends: with three entries, index 2 forward goes to 0 and index 0 back goes to 2. With nothing
     * hovered, it jumps to the first or last entry. The list must not be empty, because get(0) or
     * get(size - 1) is called unchecked.
     */
    public void setSelectedItem(boolean isAdd) {
        ItemData itemSelected = getItemSelected();
        if (itemSelected == null) {
            if (isAdd) {
                listItems.get(0).setHover(true);
            } else {
                listItems.get(listItems.size() - 1).setHover(true);
            }
            fireStateChanged();
            return;
        }
        // Clears every flag first so that exactly one entry ends up hovered.
        for (ItemData item : listItems) {
            item.setHover(false);
        }
        int indexOf = listItems.indexOf(itemSelected);
        if (isAdd) {
            indexOf++;
        } else {
            indexOf--;
        }
        if (indexOf < 0)
            indexOf = listItems.size() - 1;
        if (indexOf == listItems.size())
            indexOf = 0;
        listItems.get(indexOf).setHover(true);
        fireStateChanged();
    }

    /**
     * Hit-tests pt against each entry's area. Entries outside the point are unhovered. The entry
     * under the point is hovered only for HOVER; other detect types leave its flag as it was.
     * Laid-out rows do not overlap, so at most one entry matches. A point outside every row clears
     * the highlight and returns null. Listeners are not notified here.
     */
    public ItemData probeItemMouseStatus(Point pt, OItemPaneModel.MouseDetectType type) {
        ItemData ret = null;
        for (ItemData item : listItems) {
            if (item.area.contains(pt)) {
                ret = item;
                if (type.equals(OItemPaneModel.MouseDetectType.HOVER))
                    item.setHover(true);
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

    public List<ItemData> getListItems() {
        return listItems;
    }

    /**
     * Stores the list as given. Entry areas are not recomputed here, since layout runs only from
     * initData and setWidth.
     */
    public void setListItems(List<ItemData> listItems) {
        this.listItems = listItems;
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

    public String getText() {
        return text;
    }

    /**
     * Unlike the colour and font setters, this one notifies listeners.
     */
    public void setText(String text) {
        this.text = text;
        fireStateChanged();
    }

    /**
     * Inner class, so each entry is tied to an enclosing model instance. hover starts false and
     * area stays empty until calItemLocations sets its bounds.
     */
    public class ItemData {
        Image icon;
        Image iconBlue;
        String name;
        Object data;
        Boolean hover;
        Rectangle area;

        public ItemData(Image icon, String name) {
            this.icon = icon;
            this.name = name;
            hover = false;
            area = new Rectangle();
        }

        public Image getImage() {
            return icon;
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

        public Rectangle getArea() {
            return area;
        }

        public void setArea(int x, int y, int w, int h) {
            area.setBounds(x, y, w, h);
        }

    }

}
