/*
 * Builds and refreshes the contacts list's right-click menu: three view-mode items, a separator,
 * then one submenu per column, each holding an ascending and a descending item. Every item reports
 * to the one caller-supplied ActionListener through its action command. That command is either a
 * view name or the column's display name plus "_ASC" or "_DESC". The shared static icons mark the
 * active sort: the blue icon and white hover icon go on the chosen direction, and a blank icon
 * goes everywhere else so labels stay aligned. createBlankPopuMenu builds the menu, and
 * handleSortPopuMenuStatus later re-marks the existing sort items without rebuilding them.
 */
package com.dordenia.app.contacts.view.list.util;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.ODordeniaMenu;
import com.dordenia.framework.widget.basic.OMenuItem;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.model.OMenuItemModel;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JMenu;

public class ContactsListPaneUtil {
    /**
     * Blank icon set on every sort item that is not the active one, so marked and unmarked items
     * keep the same text indent; all three icons are loaded once when the class loads and are
     * shared by every menu built here.
     */
    private static ImageIcon space = new ImageIcon(UIAdapterUtil.getInstance().getGlobalImage("basic/widget/sort_space.png"));
    private static ImageIcon sortIcon = new ImageIcon(UIAdapterUtil.getInstance().getGlobalImage("basic/widget/sort_blue.png"));
    private static ImageIcon sortHoverIcon = new ImageIcon(UIAdapterUtil.getInstance().getGlobalImage("basic/widget/sort_white.png"));

    /**
     * <p>创建空白区域菜单</p>
     *
     * @param popupMenu     目标菜单
     * @param sortKey       排序字段key
     * @param sortType      排序类型
     * @param columnList    字段集合
     * @param actionListener 事件监听器
     */
    public static void createBlankPopuMenu(OPopupMenu popupMenu, String sortKey, int sortType, List<Map<String, String>> columnList, ActionListener actionListener) {
        // View items come first and the sort submenus last, in columnList order; a null or empty
        // column list leaves the menu ending with the separator.
        createViewTypePopuMenu(popupMenu, actionListener);
        popupMenu.addSeparator();
        createSortPopuMenu(popupMenu, sortKey, sortType, columnList, actionListener);
    }

    /**
     * <p>处理排序样式</p>
     */
    public static void handleSortPopuMenuStatus(OPopupMenu popupMenu, String sortKey, int sortType) {
        // Walks only the popup's direct children and treats each JMenu among them as a sort
        // submenu whose first two entries are its ascending and descending OMenuItem, as
        // createSortPopuMenu builds them; a JMenu with fewer than two entries, or with other item
        // types, throws here.
        Component[] comps = popupMenu.getComponents();
        for (int i = 0; i < comps.length; i++) {
            if (comps[i] instanceof JMenu) {
                JMenu menu = (JMenu) comps[i];
                Component[] menuItems = menu.getMenuComponents();
                OMenuItem sortMenuItemAsc = (OMenuItem) menuItems[0];
                OMenuItem sortMenuItemDesc = (OMenuItem) menuItems[1];
                // Matches the column name exactly, through the ascending item's action command.
                // Any sortType other than 300 counts as descending.
                if ((sortKey + "_ASC").equals(sortMenuItemAsc.getActionCommand())) {
                    // 300 为升序
                    if (sortType == 300) {
                        // Example: sortKey "Name" with sortType 300 matches the command
                        // "Name_ASC", so the ascending item gets the blue icon and white hover
                        // icon, and the descending item is blanked with no hover icon.
                        sortMenuItemAsc.setIcon(sortIcon);
                        ((OMenuItemModel) sortMenuItemAsc.getModel()).setHoverIcon(sortHoverIcon);
                        sortMenuItemDesc.setIcon(space);
                        ((OMenuItemModel) sortMenuItemDesc.getModel()).setHoverIcon(null);
                    } else {
                        // Descending case: the marks swap, and the ascending item loses its hover
                        // icon so hovering it shows no arrow.
                        sortMenuItemDesc.setIcon(sortIcon);
                        ((OMenuItemModel) sortMenuItemDesc.getModel()).setHoverIcon(sortHoverIcon);
                        sortMenuItemAsc.setIcon(space);
                        ((OMenuItemModel) sortMenuItemAsc.getModel()).setHoverIcon(null);
                    }
                } else {
                    ((OMenuItemModel) sortMenuItemAsc.getModel()).setHoverIcon(null);
                    ((OMenuItemModel) sortMenuItemDesc.getModel()).setHoverIcon(null);
                    // Every column other than the sorted one is fully reset, which clears a mark
                    // left from an earlier sort key.
                    sortMenuItemAsc.setIcon(space);
                    sortMenuItemDesc.setIcon(space);
                }
            }
        }

    }


    /**
     * <p>创建查看类型菜单</p>
     */
    public static void createViewTypePopuMenu(OPopupMenu sortPopupMenu, ActionListener actionListener) {
        // Adds three view-mode items whose commands are ICON_BIG, ICON_MIDDLE and TABLE; each item
        // gets newly created icons rather than shared ones.
        OMenuItem menuItem;
        menuItem = new OMenuItem(UIAdapterUtil.getInstance().getGlobalString("Widget_View_ICON_BIG"));
        menuItem.setActionCommand("ICON_BIG");
        menuItem.addActionListener(actionListener);
        menuItem.setIcon(new ImageIcon(UIAdapterUtil.getInstance().getGlobalImage("basic/widget/bigicon.png")));
        ((OMenuItemModel) menuItem.getModel()).setHoverIcon(new ImageIcon(UIAdapterUtil.getInstance().getGlobalImage("basic/widget/bigicon.png")));

        sortPopupMenu.add(menuItem);

        menuItem = new OMenuItem(UIAdapterUtil.getInstance().getGlobalString("Widget_View_ICON_MIDDLE"));
        menuItem.setActionCommand("ICON_MIDDLE");
        menuItem.addActionListener(actionListener);
        menuItem.setIcon(new ImageIcon(UIAdapterUtil.getInstance().getGlobalImage("basic/widget/smallicon.png")));
        ((OMenuItemModel) menuItem.getModel()).setHoverIcon(new ImageIcon(UIAdapterUtil.getInstance().getGlobalImage("basic/widget/bigicon.png")));

        sortPopupMenu.add(menuItem);

        menuItem = new OMenuItem(UIAdapterUtil.getInstance().getGlobalString("Widget_View_TABLE"));
        menuItem.setActionCommand("TABLE");
        menuItem.setIcon(new ImageIcon(UIAdapterUtil.getInstance().getGlobalImage("basic/widget/listicon.png")));
        ((OMenuItemModel) menuItem.getModel()).setHoverIcon(new ImageIcon(UIAdapterUtil.getInstance().getGlobalImage("basic/widget/bigicon.png")));

        menuItem.addActionListener(actionListener);
        sortPopupMenu.add(menuItem);
    }

    /**
     * <p>创建排序菜单</p>
     */
    public static void createSortPopuMenu(OPopupMenu sortPopupMenu, String sortKey, int sortType, List<Map<String, String>> columnList, ActionListener actionListener) {
        OMenuItem sortMenuItemAsc;
        OMenuItem sortMenuItemDesc;
        // A null or empty list adds no submenus and never reads sortKey.
        if (columnList != null && !columnList.isEmpty()) {
            for (int i = 0; i < columnList.size(); i++) {
                // The "sname" value is both the submenu caption, inserted into the localized
                // format string, and the stem of both action commands; for {"sname": "Name"} the
                // items send "Name_ASC" and "Name_DESC".
                String showName = columnList.get(i).get("sname");
                JMenu menu = new ODordeniaMenu(String.format(UIAdapterUtil.getInstance().getGlobalString("Widget_View_Sort"), showName));

                sortMenuItemAsc = new OMenuItem(UIAdapterUtil.getInstance().getGlobalString("Widget_View_SortAsc"));
                sortMenuItemAsc.setActionCommand(showName + "_ASC");
                sortMenuItemAsc.addActionListener(actionListener);
                menu.add(sortMenuItemAsc);

                sortMenuItemDesc = new OMenuItem(UIAdapterUtil.getInstance().getGlobalString("Widget_View_SortDesc"));
                sortMenuItemDesc.setActionCommand(columnList.get(i).get("sname") + "_DESC");
                sortMenuItemDesc.addActionListener(actionListener);
                menu.add(sortMenuItemDesc);

                // sortKey must be non-null here because equals is called on it; it is compared
                // with the display name, the same value handleSortPopuMenuStatus later matches
                // through the action command.
                if (sortKey.equals(showName)) {
                    // 300 为升序
                    if (sortType == 300) {
                        sortMenuItemAsc.setIcon(sortIcon);
                        ((OMenuItemModel) sortMenuItemAsc.getModel()).setHoverIcon(sortHoverIcon);
                        sortMenuItemDesc.setIcon(space);
                    } else {
                        sortMenuItemDesc.setIcon(sortIcon);
                        ((OMenuItemModel) sortMenuItemDesc.getModel()).setHoverIcon(sortHoverIcon);
                        sortMenuItemAsc.setIcon(space);
                    }
                } else {
                    // Unmarked items get the blank icon only; no hover icon is set on them at
                    // build time.
                    sortMenuItemDesc.setIcon(space);
                    sortMenuItemAsc.setIcon(space);
                }

                sortPopupMenu.add(menu);

            }

        }
    }


}
