/*
 * Static helpers for a list view's blank-area popup menu and image scaling. createBlankPopuMenu
 * adds three view-type items, a separator, then one submenu per column with ascending and
 * descending items; every item reports the choice to the given listener through its action
 * command. handleSortPopuMenuStatus later re-marks the sort submenus of an existing menu for a new
 * sort key and direction, relying on the item order and action commands that createSortPopuMenu
 * sets. The three icons are shared and loaded once at class initialisation.
 */
package com.dordenia.app.contacts.view.list.util;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.ODordeniaMenu;
import com.dordenia.framework.widget.basic.OMenuItem;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.model.OMenuItemModel;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JMenu;

import net.coobird.thumbnailator.Thumbnails;
import com.dordenia.framework.widget.basic.listView.IListView;

public class ContactsListPaneUtil {

    /**
     * space is the blank icon for unmarked sort items; sortIcon marks the active direction and
     * sortHoverIcon is that item's hover icon.
     */
    private static ImageIcon space = new ImageIcon(UIAdapterUtil.getInstance().getGlobalImage("basic/widget/sort_space.png"));
    private static ImageIcon sortIcon = new ImageIcon(UIAdapterUtil.getInstance().getGlobalImage("basic/widget/sort_blue.png"));
    private static ImageIcon sortHoverIcon = new ImageIcon(UIAdapterUtil.getInstance().getGlobalImage("basic/widget/sort_white.png"));

    public static void createBlankPopuMenu(OPopupMenu popupMenu, String sortKey, int sortType, List<Map<String, String>> columnList, ActionListener listener) {
        //显示方式
        createViewTypePopuMenu(popupMenu, listener);
        popupMenu.addSeparator();
        //排序方式
        createSortPopuMenu(popupMenu, sortKey, sortType, columnList, listener);
    }

    public static void handleSortPopuMenuStatus(OPopupMenu popupMenu, String sortKey, int sortType) {
        // Only JMenu children are examined; each must hold the ascending item first and the
        // descending second, both OMenuItems as createSortPopuMenu builds them, or the casts throw
        // ClassCastException.
        Component[] comps = popupMenu.getComponents();
        for (int i = 0; i < comps.length; i++) {
            if (comps[i] instanceof JMenu) {
                JMenu menu = (JMenu) comps[i];
                Component[] menuItems = menu.getMenuComponents();
                OMenuItem sortMenuItemAsc = (OMenuItem) menuItems[0];
                OMenuItem sortMenuItemDesc = (OMenuItem) menuItems[1];
                // Matching is exact on the column name carried in the ascending item's action
                // command, so only the submenu whose sname equals sortKey gets the sort mark.
                if (sortMenuItemAsc.getActionCommand().equals(sortKey + "_ASC")) {
                    // Any sortType other than SORT_ASCENDING marks descending. Example: sortKey
                    // Name, ascending, gives Name_ASC the blue icon and hover icon, and Name_DESC
                    // the blank icon with no hover icon.
                    if (sortType == IListView.SORT_ASCENDING) {
                        sortMenuItemAsc.setIcon(sortIcon);
                        ((OMenuItemModel) sortMenuItemAsc.getModel()).setHoverIcon(sortHoverIcon);
                        sortMenuItemDesc.setIcon(space);
                        ((OMenuItemModel) sortMenuItemDesc.getModel()).setHoverIcon(null);
                    } else {
                        sortMenuItemDesc.setIcon(sortIcon);
                        ((OMenuItemModel) sortMenuItemDesc.getModel()).setHoverIcon(sortHoverIcon);
                        sortMenuItemAsc.setIcon(space);
                        ((OMenuItemModel) sortMenuItemAsc.getModel()).setHoverIcon(null);
                    }
                } else {
                    ((OMenuItemModel) sortMenuItemAsc.getModel()).setHoverIcon(null);
                    ((OMenuItemModel) sortMenuItemDesc.getModel()).setHoverIcon(null);
                    sortMenuItemAsc.setIcon(space);
                    sortMenuItemDesc.setIcon(space);
                }
            }
        }
    }

    /**
     * Action commands ICON_BIG, ICON_MIDDLE and TABLE tell the listener which view was picked; the
     * items are appended after whatever the menu already holds.
     */
    public static void createViewTypePopuMenu(OPopupMenu sortPopupMenu, ActionListener listener) {
        OMenuItem menuItem = new OMenuItem(UIAdapterUtil.getInstance().getGlobalString("Widget_View_ICON_BIG"));
        menuItem.setActionCommand("ICON_BIG");
        menuItem.addActionListener(listener);
        menuItem.setIcon(new ImageIcon(UIAdapterUtil.getInstance().getGlobalImage("basic/widget/bigicon.png")));
        ((OMenuItemModel) menuItem.getModel()).setHoverIcon(new ImageIcon(UIAdapterUtil.getInstance().getGlobalImage("basic/widget/bigicon.png")));
        sortPopupMenu.add(menuItem);
        menuItem = new OMenuItem(UIAdapterUtil.getInstance().getGlobalString("Widget_View_ICON_MIDDLE"));
        menuItem.setActionCommand("ICON_MIDDLE");
        menuItem.addActionListener(listener);
        menuItem.setIcon(new ImageIcon(UIAdapterUtil.getInstance().getGlobalImage("basic/widget/smallicon.png")));
        ((OMenuItemModel) menuItem.getModel()).setHoverIcon(new ImageIcon(UIAdapterUtil.getInstance().getGlobalImage("basic/widget/bigicon.png")));
        sortPopupMenu.add(menuItem);
        menuItem = new OMenuItem(UIAdapterUtil.getInstance().getGlobalString("Widget_View_TABLE"));
        menuItem.setActionCommand("TABLE");
        menuItem.setIcon(new ImageIcon(UIAdapterUtil.getInstance().getGlobalImage("basic/widget/listicon.png")));
        ((OMenuItemModel) menuItem.getModel()).setHoverIcon(new ImageIcon(UIAdapterUtil.getInstance().getGlobalImage("basic/widget/bigicon.png")));
        menuItem.addActionListener(listener);
        sortPopupMenu.add(menuItem);
    }

    public static void createSortPopuMenu(OPopupMenu sortPopupMenu, String sortKey, int sortType, List<Map<String, String>> columnList, ActionListener listener) {
        // A null or empty column list adds no submenus, and sortKey is then never read.
        if (columnList == null || columnList.isEmpty()) {
            return;
        }
        for (int i = 0; i < columnList.size(); i++) {
            // sname is both the submenu caption, formatted into Widget_View_Sort, and the command
            // prefix, e.g. sname Phone gives Phone_ASC and Phone_DESC.
            String showName = columnList.get(i).get("sname");
            JMenu menu = new ODordeniaMenu(String.format(UIAdapterUtil.getInstance().getGlobalString("Widget_View_Sort"), showName));
            OMenuItem sortMenuItemAsc = new OMenuItem(UIAdapterUtil.getInstance().getGlobalString("Widget_View_SortAsc"));
            sortMenuItemAsc.setActionCommand(showName + "_ASC");
            sortMenuItemAsc.addActionListener(listener);
            menu.add(sortMenuItemAsc);
            OMenuItem sortMenuItemDesc = new OMenuItem(UIAdapterUtil.getInstance().getGlobalString("Widget_View_SortDesc"));
            sortMenuItemDesc.setActionCommand(columnList.get(i).get("sname") + "_DESC");
            sortMenuItemDesc.addActionListener(listener);
            menu.add(sortMenuItemDesc);
            // sortKey must not be null here. Only the submenu whose sname equals it exactly shows
            // a mark, as when refreshing.
            if (sortKey.equals(showName)) {
                if (sortType == IListView.SORT_ASCENDING) {
                    sortMenuItemAsc.setIcon(sortIcon);
                    ((OMenuItemModel) sortMenuItemAsc.getModel()).setHoverIcon(sortHoverIcon);
                    sortMenuItemDesc.setIcon(space);
                } else {
                    sortMenuItemDesc.setIcon(sortIcon);
                    ((OMenuItemModel) sortMenuItemDesc.getModel()).setHoverIcon(sortHoverIcon);
                    sortMenuItemAsc.setIcon(space);
                }
            } else {
                // New items have no hover icon yet, so unsorted columns only need the blank icon.
                sortMenuItemDesc.setIcon(space);
                sortMenuItemAsc.setIcon(space);
            }
            sortPopupMenu.add(menu);
        }
    }

    /**
     * Returns image itself when it already has the requested size; otherwise Thumbnailator fits it
     * within width x height keeping its aspect ratio, so 200x100 asked for 50x50 becomes 50x25.
     * Any exception, a null image included, is logged and null is returned.
     */
    public static BufferedImage imageScale(BufferedImage image, int width, int height) {
        BufferedImage img2Draw = null;
        try {
            if (image.getWidth(null) == width && image.getHeight(null) == height) {
                img2Draw = image;
            } else {
                img2Draw = Thumbnails.of(image).size(width, height).asBufferedImage();
            }
        } catch (Exception ex) {
            Logger.getLogger(ContactsListPaneUtil.class.getName()).log(Level.SEVERE, null, ex);
        }
        return img2Draw;
    }
}
