package com.dordenia.framework.desktop.widget.model;

import com.dordenia.framework.desktop.widget.view.OShortcutMenuItem;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * 快捷菜单模型.
 * 
 */
public class OShortcutMenuModel {

	/** UI调整器. */
	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	/** 背景颜色. */
	private Color backColor;

	/** 深色分割颜色. */
	private Color sepDeepColor;

	/** 浅色分隔颜色. */
	private Color sepSoftColor;

	/** 宽度. */
	private  int width;

	/** 高度. */
	private  int height;

	/** OShortcutMenuItem集合. */
	List<OShortcutMenuItem> menuitems;

	/** 菜单宽度. */
	private int menuWidth = adapter.getGlobalBaseSize("VERTICAL_MENU_WIDTH");

	/** 菜单项高度. */
	private int menuItemHeight;

	/** 空出任务栏高度. */
	private int taskbarHeight = adapter.getGlobalBaseSize("TASKBAR_HEIGHT");

	/** 间隔. */
	private int space;

	/**
	 * 构造一个新的 快捷菜单模型.
	 */
	public OShortcutMenuModel() {
		menuItemHeight = adapter.getGlobalBaseSize("MENU_ITEM_HEIGHT");

		space = adapter.getGlobalBaseSize("SPACING");

		//减去空余的
		height = adapter.screenHeight - taskbarHeight;

		width = menuWidth;

		backColor = adapter.getGlobalColor("DEEP_BLUE");

		sepDeepColor = adapter.getGlobalColor("BLACK_PER");
		sepSoftColor = adapter.getGlobalColor("WHITE_PER");

		//实例化menuitem集合
		menuitems = new ArrayList<OShortcutMenuItem>();
	}

	/**
	 * 获取 一个有效高度.
	 * 
	 * @return 一个有效高度
	 */
	public int getValidHeight() {
		return height;
	}

	/**
	 * 获取 间隔.
	 * 
	 * @return 间隔
	 */
	public int getSpace() {
		return space;
	}

	/**
	 * 获取 菜单宽度.
	 * 
	 * @return 菜单宽度
	 */
	public int getMenuWidth() {
		return menuWidth;
	}

	/**
	 * 获取 菜单项高度.
	 * 
	 * @return 菜单项高度
	 */
	public int getMenuItemHeight() {
		return menuItemHeight;
	}

	/**
	 * Gets the nec menu height.
	 * 
	 * @return the nec menu height
	 */
	public int getNecMenuHeight() {
		// Each item takes menuItemHeight plus one pixel, and space pads top and bottom. Example:
		// height 30, 2 items, space 5 gives 31*2 + 10 = 72; an empty list still gives 2*space.
		return (menuItemHeight + 1) * getMeunSize() + space * 2;
	}

	/**
	 * Gets the nec menu width.
	 * 
	 * @return the nec menu width
	 */
	public int getNecMenuWidth() {
		// Reads the width field, which setWidth can change, not menuWidth; space is added on both
		// sides.
		return getWidth() + space * 2;
	}

	/**
	 * get OShortcutMenuItem集合.
	 * 
	 * @return OShortcutMenuItem集合
	 */
	public List<OShortcutMenuItem> getMenuitems() {
		return menuitems;
	}

	/**
	 * set OShortcutMenuItem集合.
	 * 
	 * @param menuitems
	 *            OShortcutMenuItem集合
	 */
	public void setMenuitems(List<OShortcutMenuItem> menuitems) {
		// Replaces the list outright; later adds go into the caller's list, and null makes size
		// and add throw.
		this.menuitems = menuitems;
	}

	/**
	 * 添加一个 Shorcut Menu item.
	 * 
	 * @param omi
	 *            OShortcutMenuItem
	 */
	public void addOShortutMenuItem(OShortcutMenuItem omi) {
		this.menuitems.add(omi);
	}

	/**
	 * 获取 菜单项个数.
	 * 
	 * @return 菜单项个数
	 */
	public int getMeunSize() {
		return menuitems.size();
	}

	/**
	 * 获取 背景颜色.
	 * 
	 * @return 背景颜色
	 */
	public Color getBackColor() {
		return backColor;
	}

	/**
	 * 获取 深色分割颜色.
	 * 
	 * @return 深色分割颜色
	 */
	public Color getSepDeepColor() {
		return sepDeepColor;
	}

	/**
	 * Gets the sep soft color.
	 * 
	 * @return 浅色分隔颜色
	 */
	public Color getSepSoftColor() {
		return sepSoftColor;
	}

	/**
	 * set 背景颜色.
	 * 
	 * @param backColor
	 *            背景颜色
	 */
	public void setBackColor(Color backColor) {
		this.backColor = backColor;
	}

	/**
	 * 获取 高度.
	 * 
	 * @return 高度
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * set 高度.
	 * 
	 * @param height
	 *            高度
	 */
	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * 获取 宽度.
	 * 
	 * @return 宽度
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * set 宽度.
	 * 
	 * @param width
	 *            宽度
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * 取得 OShortcutMenuItem.
	 * 
	 * @param text
	 *            the text
	 * 
	 * @return OShortcutMenuItem
	 */
	public OShortcutMenuItem getShortcutMenuItemByText(final String text) {
		for (int i = 0; i < this.getMeunSize(); i++) {
			// Stops at the first item whose text equals the argument, so later duplicates are
			// never returned. An item with null text throws here.
			if (this.getMenuitems().get(i).getText().equals(text)) {
				return this.getMenuitems().get(i);
			}
		}
		// Callers get null when no item matches, including a null argument.
		return null;
	}
}
