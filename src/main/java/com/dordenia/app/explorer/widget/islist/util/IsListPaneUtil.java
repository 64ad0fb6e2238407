/*
 * Builds the right-click menu for a list pane's blank area and scales images for display. The menu
 * holds three view-mode items, a separator, then one submenu per column with an ascending item and
 * a descending item. Every item reports to one shared listener through action commands; sort
 * commands carry the column's "sname" plus "_ASC" or "_DESC". The active sort is marked by giving
 * its item the sort icon and hover icon. handleSortPopuMenuStatus later re-marks an already built
 * menu and needs every JMenu in it to hold the ascending item first and the descending item
 * second.
 */
package com.dordenia.app.explorer.widget.islist.util;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.ODordeniaMenu;
import com.dordenia.framework.widget.basic.OMenuItem;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.model.OMenuItemModel;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JMenu;

import net.coobird.thumbnailator.Thumbnails;

public class IsListPaneUtil {
	/**
	 * Icons are loaded once when the class loads and shared by every menu built here; space is the
	 * placeholder set on items that are not the active sort.
	 */
	private static ImageIcon space = new ImageIcon(UIAdapterUtil.getInstance().getGlobalImage(
			"basic/widget/sort_space.png"));
	private static ImageIcon sortIcon = new ImageIcon(UIAdapterUtil.getInstance().getGlobalImage(
			"basic/widget/sort_blue.png"));
	private static ImageIcon sortHoverIcon = new ImageIcon(UIAdapterUtil.getInstance().getGlobalImage(
			"basic/widget/sort_white.png"));

	/**
	 * 创建空白区域右键菜单
	 * 
	 * @param popupMenu
	 *            弹出菜单
	 * @param sortKey
	 *            排序字段
	 * @param sortType
	 *            排序类型
	 * @param columnList
	 *            列清单
	 * @param listener
	 *            监听器
	 */
	public static void createBlankPopuMenu(final OPopupMenu popupMenu, final String sortKey, final int sortType,
			final List<Map<String, String>> columnList, final ActionListener listener) {
		// handleSortPopuMenuStatus only touches components that are JMenu instances.
		createViewTypePopuMenu(popupMenu, listener);
		popupMenu.addSeparator();
		createSortPopuMenu(popupMenu, sortKey, sortType, columnList, listener);
	}

	/**
	 * 处理排序菜单的状态.
	 * 
	 * @param popupMenu
	 *            弹出菜单
	 * @param sortKey
	 *            排序字段
	 * @param sortType
	 *            排序类型 - 300 表示升序，其他值表示降序
	 * 
	 */
	public static void handleSortPopuMenuStatus(final OPopupMenu popupMenu, final String sortKey, final int sortType) {
		Component[] comps = popupMenu.getComponents();

		for (int i = 0; i < comps.length; i++) {
			if (comps[i] instanceof JMenu) {
				JMenu menu = (JMenu) comps[i];
				Component[] menuItems = menu.getMenuComponents();
				// Indexes 0 and 1 follow the order createSortPopuMenu adds items in; a JMenu with
				// fewer than two children throws ArrayIndexOutOfBoundsException, and other child
				// types throw ClassCastException.
				OMenuItem sortMenuItemAsc = (OMenuItem) menuItems[0];
				OMenuItem sortMenuItemDesc = (OMenuItem) menuItems[1];
				// The column is matched by equality with the column name carried in the
				// ascending item's action command, as in createSortPopuMenu.
				if (sortMenuItemAsc.getActionCommand().equals(sortKey + "_ASC")) {
					// Example: sortKey "size" with sortType 300 matches "size_ASC", so the
					// ascending item gets sortIcon; any other sortType marks descending instead.
					if (sortType == 300) {
						sortMenuItemAsc.setIcon(sortIcon);
						((OMenuItemModel) sortMenuItemAsc.getModel()).setHoverIcon(sortHoverIcon);
						// Clearing the other item's hover icon matters here because an earlier
						// call may have left one set on it.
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
					// Non-matching columns lose both icons, so only one item in the whole menu
					// stays marked.
					sortMenuItemAsc.setIcon(space);
					sortMenuItemDesc.setIcon(space);
				}
			}
		}
	}

	/**
	 * 创建显示状态调整的弹出菜单.
	 * 
	 * @param sortPopupMenu
	 *            弹出菜单
	 * @param listener
	 *            监听器
	 */
	public static void createViewTypePopuMenu(final OPopupMenu sortPopupMenu, final ActionListener listener) {
		// The listener tells the view modes apart by the commands ICON_BIG, ICON_MIDDLE and TABLE;
		// each call loads fresh icon images rather than reusing cached ones.
		OMenuItem menuItem = new OMenuItem(
				UIAdapterUtil.getInstance().getLocalString("ISEditor_IsListPaneUtil_Menu_LargeView"));
		menuItem.setActionCommand("ICON_BIG");
		menuItem.addActionListener(listener);
		menuItem.setIcon(new ImageIcon(UIAdapterUtil.getInstance().getGlobalImage("basic/widget/bigicon.png")));
		((OMenuItemModel) menuItem.getModel()).setHoverIcon(new ImageIcon(UIAdapterUtil.getInstance().getGlobalImage(
				"basic/widget/bigicon_hover.png")));
		sortPopupMenu.add(menuItem);
		menuItem = new OMenuItem(UIAdapterUtil.getInstance().getLocalString("ISEditor_IsListPaneUtil_Menu_SmallView"));
		menuItem.setActionCommand("ICON_MIDDLE");
		menuItem.addActionListener(listener);
		menuItem.setIcon(new ImageIcon(UIAdapterUtil.getInstance().getGlobalImage("basic/widget/smallicon.png")));
		((OMenuItemModel) menuItem.getModel()).setHoverIcon(new ImageIcon(UIAdapterUtil.getInstance().getGlobalImage(
				"basic/widget/smallicon_hover.png")));
		sortPopupMenu.add(menuItem);
		menuItem = new OMenuItem(UIAdapterUtil.getInstance().getLocalString("ISEditor_IsListPaneUtil_Menu_ListView"));
		menuItem.setActionCommand("TABLE");
		menuItem.setIcon(new ImageIcon(UIAdapterUtil.getInstance().getGlobalImage("basic/widget/listicon.png")));
		((OMenuItemModel) menuItem.getModel()).setHoverIcon(new ImageIcon(UIAdapterUtil.getInstance().getGlobalImage(
				"basic/widget/listicon_hover.png")));
		menuItem.addActionListener(listener);
		sortPopupMenu.add(menuItem);
	}

	/**
	 * 创建排序相关的菜单.
	 * 
	 * @param sortPopupMenu
	 *            弹出菜单
	 * @param sortKey
	 *            排序字段
	 * @param sortType
	 *            排序类型 - 300 表示升序，其他值表示降序
	 * @param columnList
	 *            字段列
	 * @param listener
	 *            监听器
	 */
	public static void createSortPopuMenu(final OPopupMenu sortPopupMenu, final String sortKey, final int sortType,
			final List<Map<String, String>> columnList, final ActionListener listener) {
		// With no columns nothing is added, so a menu from createBlankPopuMenu ends with the
		// separator.
		if (columnList == null || columnList.isEmpty()) {
			return;
		}
		for (int i = 0; i < columnList.size(); i++) {
			// The "sname" value serves as the submenu title argument, the action command prefix
			// and the key compared with sortKey; a missing entry yields commands such as
			// "null_ASC".
			String showName = columnList.get(i).get("sname");
			JMenu menu = new ODordeniaMenu(String.format(
					UIAdapterUtil.getInstance().getLocalString("ISEditor_IsListPaneUtil_Menu_Sort"), showName));

			OMenuItem sortMenuItemAsc = new OMenuItem(UIAdapterUtil.getInstance().getLocalString(
					"ISEditor_IsListPaneUtil_Menu_Ascending"));
			sortMenuItemAsc.setActionCommand(showName + "_ASC");
			sortMenuItemAsc.addActionListener(listener);
			menu.add(sortMenuItemAsc);

			OMenuItem sortMenuItemDesc = new OMenuItem(UIAdapterUtil.getInstance().getLocalString(
					"ISEditor_IsListPaneUtil_Menu_Descending"));
			// Reads the same "sname" entry again, so it matches showName.
			sortMenuItemDesc.setActionCommand(columnList.get(i).get("sname") + "_DESC");
			sortMenuItemDesc.addActionListener(listener);
			menu.add(sortMenuItemDesc);

			// sortKey must be non-null or this throws NullPointerException.
			if (sortKey.equals(showName)) {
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
				// Unlike the refresh method, no hover icon is cleared here because new items have
				// none set yet.
				sortMenuItemDesc.setIcon(space);
				sortMenuItemAsc.setIcon(space);
			}
			sortPopupMenu.add(menu);
		}
	}

	/**
	 * 对图片进行缩放.
	 * 
	 * @param image
	 *            原图片
	 * @param width
	 *            目标宽度
	 * @param height
	 *            目标高度
	 * @return 缩放后的图片，出错时为 null
	 */
	public static BufferedImage imageScale(BufferedImage image, int width, int height) {
		BufferedImage img2Draw = null;
		try {
			// An image that already fills one side exactly and fits on the other is returned as
			// is. For example, 100x80 with target 100x100 is returned unchanged.
			if ((image.getWidth() == width && image.getHeight() <= height)
					|| (image.getWidth() <= width && image.getHeight() == height)) {
				return image;
			}
			// Thumbnailator keeps the aspect ratio while fitting within the box. For example,
			// 200x100 into 100x100 gives 100x50.
			img2Draw = Thumbnails.of(image).size(width, height).asBufferedImage();
		} catch (Exception ex) {
			// Any failure, including a null image, is logged here and the method returns null.
			OriLog.getLogger(IsListPaneUtil.class).error(OriLog.logStack(ex));
		}
		return img2Draw;
	}
}
