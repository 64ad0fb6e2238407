/*
 * Builds the right-click menu of a file list: three view-type items, a separator, and one submenu
 * per column with ascending and descending sort items. The current sort column and direction are
 * marked with a sort icon and hover icon, and the others get the space icon.
 * handleSortPopuMenuStatus re-marks an existing menu when the sort changes, and it needs each
 * submenu's first two entries to be the ascending and descending items in that order. imageScale
 * shrinks an image to fit a box using Thumbnailator.
 */
package com.dordenia.framework.widget.basic.fileList.util;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.ODordeniaMenu;
import com.dordenia.framework.widget.basic.OMenuItem;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.listView.IListView;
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

public class FileListPaneUtil {

    /**
     * The three icons are loaded once, when the class is first used, and shared by every menu this
     * class builds.
     */
    private static ImageIcon space = new ImageIcon(
            UIAdapterUtil.getInstance().getGlobalImage("basic/widget/sort_space.png"));
    private static ImageIcon sortIcon = new ImageIcon(
            UIAdapterUtil.getInstance().getGlobalImage("basic/widget/sort_blue.png"));
    private static ImageIcon sortHoverIcon = new ImageIcon(
            UIAdapterUtil.getInstance().getGlobalImage("basic/widget/sort_white.png"));

    public static void createBlankPopuMenu(OPopupMenu popupMenu,String sortKey, int sortType, List<Map<String, String>> columnList, ActionListener listener) {
        // The order of entries matters: view-type items come first and sort submenus last.
        createViewTypePopuMenu(popupMenu, listener);
        popupMenu.addSeparator();
        createSortPopuMenu(popupMenu,sortKey, sortType, columnList,listener);
    }

    public static void handleSortPopuMenuStatus(OPopupMenu popupMenu, String sortKey, int sortType) {
        // Only the JMenu children, the sort submenus, are touched.
        Component comps[] = popupMenu.getComponents();
        for (int i = 0; i < comps.length; i++) {
            if (comps[i] instanceof JMenu) {
                JMenu menu = (JMenu) comps[i];
                Component menuItems[] = menu.getMenuComponents();
                // Index 0 must be the ascending item and index 1 the descending item, the order
                // createSortPopuMenu adds them.
                OMenuItem sortMenuItemAsc = (OMenuItem) menuItems[0];
                OMenuItem sortMenuItemDesc = (OMenuItem) menuItems[1];
                // The match is a substring test on the formatted menu text, so any submenu whose
                // text contains sortKey counts as the current sort column.
                if (menu.getText().contains(sortKey)) {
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

    public static void createViewTypePopuMenu(final OPopupMenu sortPopupMenu, ActionListener listener) {
        OMenuItem menuItem = new OMenuItem(UIAdapterUtil.getInstance().getGlobalString("Widget_View_ICON_BIG"));
        // The listener tells the entries apart by action command: "ICON_BIG", "ICON_MIDDLE" or
        // "TABLE".
        menuItem.setActionCommand("ICON_BIG");
        menuItem.addActionListener(listener);
        menuItem.setIcon(new ImageIcon(UIAdapterUtil.getInstance()
                .getGlobalImage("basic/widget/bigicon.png")));
        ((OMenuItemModel) menuItem.getModel()).setHoverIcon(new ImageIcon(UIAdapterUtil.getInstance()
                .getGlobalImage("basic/widget/bigicon_hover.png")));
        sortPopupMenu.add(menuItem);

        menuItem = new OMenuItem(UIAdapterUtil.getInstance().getGlobalString("Widget_View_ICON_MIDDLE"));
        menuItem.setActionCommand("ICON_MIDDLE");
        menuItem.addActionListener(listener);
        menuItem.setIcon(new ImageIcon(
                UIAdapterUtil.getInstance().getGlobalImage("basic/widget/smallicon.png")));
        ((OMenuItemModel) menuItem.getModel()).setHoverIcon(new ImageIcon(
                UIAdapterUtil.getInstance().getGlobalImage("basic/widget/smallicon_hover.png")));
        sortPopupMenu.add(menuItem);

        menuItem = new OMenuItem(UIAdapterUtil.getInstance().getGlobalString("Widget_View_TABLE"));
        menuItem.setActionCommand("TABLE");
        menuItem.setIcon(new ImageIcon(
                UIAdapterUtil.getInstance().getGlobalImage("basic/widget/listicon.png")));
        ((OMenuItemModel) menuItem.getModel()).setHoverIcon(new ImageIcon(
                UIAdapterUtil.getInstance().getGlobalImage("basic/widget/listicon_hover.png")));
        menuItem.addActionListener(listener);
        sortPopupMenu.add(menuItem);
    }

    public static void createSortPopuMenu(final OPopupMenu sortPopupMenu,String sortKey,int sortType, List<Map<String, String>> columnList,ActionListener listener) {
        // A null or empty column list adds no sort submenus.
        if (columnList != null && !columnList.isEmpty()) {
            for (int i = 0; i < columnList.size(); i++) {
                // The "sname" entry is used both as the text shown in the menu and as the prefix
                // of the action command.
                String showName = columnList.get(i).get("sname");
                JMenu menu = new ODordeniaMenu(String.format(UIAdapterUtil.getInstance().getGlobalString("Widget_View_Sort"), showName));
                OMenuItem sortMenuItemAsc = new OMenuItem(UIAdapterUtil.getInstance().getGlobalString("Widget_View_SortAsc"));
                // For example, a column named Name gives the commands "Name_ASC" and "Name_DESC".
                sortMenuItemAsc.setActionCommand(showName + "_ASC");
                sortMenuItemAsc.addActionListener(listener);
                menu.add(sortMenuItemAsc);

                OMenuItem sortMenuItemDesc = new OMenuItem(UIAdapterUtil.getInstance().getGlobalString("Widget_View_SortDesc"));
                sortMenuItemDesc.setActionCommand(columnList.get(i).get("sname") + "_DESC");
                sortMenuItemDesc.addActionListener(listener);
                menu.add(sortMenuItemDesc);

                // sortKey must be non-null whenever columnList has entries; here, unlike
                // handleSortPopuMenuStatus, it must equal the column name exactly.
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
                    // Items that do not match get the space icon.
                    sortMenuItemDesc.setIcon(space);
                    sortMenuItemAsc.setIcon(space);
                }
                sortPopupMenu.add(menu);
            }
        }
    }

    public static BufferedImage imageScale(BufferedImage image, int width, int height) {
        BufferedImage img2Draw = null;
        try {

            // Only images larger than the box in either dimension are resized. Thumbnailator keeps
            // the aspect ratio, so 400x200 into 100x100 gives 100x50.
            if (image.getWidth(null) > width || image.getHeight(null) > height) {
                img2Draw = Thumbnails.of(image)
                        .size(width, height)
                        .asBufferedImage();

            } else {
                // Images that already fit are returned as the same instance, not copied.
                img2Draw = image;
            }

        } catch (Exception ex) {
            // Any failure, including a null image, is logged, and null is returned.
            Logger.getLogger(FileListPaneUtil.class.getName()).log(Level.SEVERE, null, ex);
        }
        return img2Draw;
    }
}
