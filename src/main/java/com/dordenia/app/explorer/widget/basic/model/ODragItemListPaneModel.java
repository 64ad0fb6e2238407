/*
 * Models a vertical list of icon items for a pane that supports hover, press and drag. Each
 * ItemData carries its images, label, attached data, three state flags and the rectangle it
 * occupies. calItemLocations stacks these rectangles one row per item from the current width, and
 * the probe methods test mouse points against them to update the flags. Colours, font and spacing
 * come from UIAdapterUtil when the model is built, and row height is the font's string height plus
 * the spacing. A pressed item acts as the selection, and setSelectedItem steps the hover around
 * it.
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

public class ODragItemListPaneModel extends OBaseModel {

	/**
	 * Non-static inner class, so each instance holds a reference to its model; the flags are boxed
	 * Booleans that the constructor sets to false.
	 */
	public class ItemData {

		Image icon;
		Image iconBlue;
		String name;// 需要显示的名字
		Object data; // 关联的数据集
		Boolean hover;// 是否是选中状态
		Boolean pressed;// 是否是按后状态
		Boolean dragged;
		Rectangle area;

		public ItemData(Image icon, String name) {
			this.icon = icon;
			this.name = name;
			hover = false;
			pressed = false;
			dragged = false;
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

		public Object getData() {
			return data;
		}

		public void setData(Object data) {
			this.data = data;
		}

		public Image getIcon() {
			return icon;
		}

		public void setIcon(Image icon) {
			this.icon = icon;
		}

		public Boolean isPressed() {
			return pressed;
		}

		public void setPressed(Boolean pressed) {
			this.pressed = pressed;
		}

		public Boolean isDragged() {
			return dragged;
		}

		public void setDragged(Boolean dragged) {
			this.dragged = dragged;
		}

	}

	private List<ItemData> listItems;
	private String text;
	private int requestHeight;

	Color itemNormalBorderColor;
	Color itemNormalBkColor;
	Color itemHoverBorderColor;
	Color itemHoverBkColor;
	Color itemPressBorderColor;
	Color itemPressBkColor;
	Font itemFont;
	Color itemColor;
	int space;

	/**
	 * Filled by calItemLocations; its height is the stacked rows plus one spacing.
	 */
	Dimension recomdsize;
	private UIAdapterUtil uIAdapterUtil;
	/**
	 * Index of the last item hit by a DRAGGED probe; it keeps its value until the next hit or a
	 * setDragIndex call.
	 */
	private int dragIndex;
	/**
	 * Row height used by layout; set in init and recomputed by getRequestHeight, which overwrites
	 * any value given to setItemHeight.
	 */
	private int itemHeight;

	public ODragItemListPaneModel() {
		init();
	}

	private void init() {

		listItems = new ArrayList<ODragItemListPaneModel.ItemData>();

		uIAdapterUtil = UIAdapterUtil.getInstance();
		itemFont = uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT");
		space = uIAdapterUtil.getGlobalBaseSize("SPACING");

		// 默认颜色
		itemHoverBkColor = uIAdapterUtil.getGlobalColor("SOFT_BLUE");
		itemHoverBorderColor = uIAdapterUtil.getGlobalColor("SOFT_BLUE");

		itemNormalBkColor = uIAdapterUtil.getGlobalColor("WHITE");
		itemNormalBorderColor = uIAdapterUtil.getGlobalColor("WHITE");

		itemPressBkColor = uIAdapterUtil.getGlobalColor("LIGHT_BLUE");
		itemPressBorderColor = uIAdapterUtil.getGlobalColor("LIGHT_BLUE");

		itemColor = uIAdapterUtil.getGlobalColor("BLACK");

		recomdsize = new Dimension();
		// For example, a 16-pixel string height with 8 pixels of spacing gives 24-pixel rows.
		itemHeight = uIAdapterUtil.getStringH(itemFont) + space;
	}

	/**
	 * Lays out the current items and notifies listeners; items must already be added to get their
	 * areas.
	 */
	public void initData(List<String> permAnnoTypes) {
		calItemLocations();
		fireStateChanged();
	}

	/**
	 * Both image names are loaded; if the main name is null or either image fails to load, nothing
	 * is added.
	 */
	public void addItemData(String icon, String iconBlue, String name) {
		if (icon == null) {
			return;
		}

		Image img = uIAdapterUtil.getLocalImage(icon);
		Image imgBlue = uIAdapterUtil.getLocalImage(iconBlue);
		if (img == null || imgBlue == null) {
			return;
		}

		ItemData itemData = new ItemData(img, name);
		itemData.setIconBlue(imgBlue);
		listItems.add(itemData);
	}

	/**
	 * The same image serves as both the normal and the blue icon, and press lets the caller add an
	 * item that is already selected.
	 */
	public void addItemData(Image icon, String name, Object data, boolean press) {
		if (icon == null) {
			return;
		}

		ItemData itemData = new ItemData(icon, name);
		itemData.setIconBlue(icon);
		itemData.setPressed(press);
		itemData.setData(data);
		listItems.add(itemData);
	}

	/**
	 * Returns the first pressed item, or null; getItemSelected gives the same result.
	 */
	public ItemData getSelectedItem() {
		for (int i = 0; i < listItems.size(); i++) {
			if (listItems.get(i).isPressed()) {
				return listItems.get(i);
			}
		}
		return null;
	}

	/**
	 * Item rectangles depend on the width, so changing it lays them out again at once, without
	 * firing a change event.
	 */
	@Override
	public void setWidth(int width) {
		super.setWidth(width);
		calItemLocations();
	}

	/**
	 * Every item gets x 0 and the width minus two spacings, stacked by row height; with width 200,
	 * spacing 8, row height 24 and three items, the third lands at (0, 48, 184, 24), requestHeight
	 * becomes 72 and the recommended height 80.
	 */
	public void calItemLocations() {
		int offsetx = 0;
		int offsety = 0;
		int itemWidth = 0;
		requestHeight = 0;

		for (ItemData item : listItems) {
			// 计算像长度
			int needwidth = getWidth() - getSpace() * 2;

			item.setArea(offsetx, offsety, needwidth, itemHeight);

			offsety += itemHeight;
		}

		// With no pressed item the first row is marked hovered; hover on other rows is not cleared
		// here.
		if (getItemSelected() == null && !listItems.isEmpty()) {
			listItems.get(0).setHover(true);
		}

		recomdsize.setSize(itemWidth, offsety + space);
		requestHeight = offsety;
	}

	/**
	 * Moves hover one step from the pressed item, wrapping at both ends; with three items and item
	 * 2 pressed, a forward step gives 3, which wraps to 0. With nothing pressed, hover goes to the
	 * first item going forward or the last going back. The pressed item is left unchanged, so each
	 * call steps from it again.
	 */
	public void setSelectedItem(boolean isAdd) {

		if (listItems.isEmpty()) {
			return;
		}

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

		// Hover is cleared on every item first so that only the new target stays hovered.
		for (ItemData item : listItems) {
			item.setHover(false);
		}
		int indexOf = listItems.indexOf(itemSelected);
		if (isAdd) {
			indexOf++;
		} else {
			indexOf--;
		}

		if (indexOf < 0) {
			indexOf = listItems.size() - 1;
		}

		if (indexOf == listItems.size()) {
			indexOf = 0;
		}

		listItems.get(indexOf).setHover(true);
		fireStateChanged();
	}

	/**
	 * Returns the first item whose area contains the point, or null; no flags are changed.
	 */
	public ItemData probeItemByPoint(Point pt) {

		ItemData ret = null;
		for (ItemData item : listItems) {
			// 在这里将探测鼠标所在区域.
			if (item.area.contains(pt)) {// 在这区间内才是对应的....
				ret = item;
				break;
			}
		}
		return ret;
	}

	/**
	 * Updates flags for one mouse event and returns the hit item, or null. HOVER and CLEAR leave
	 * pressed items alone, PRESSED clears every flag and presses the item under the point, DRAGGED
	 * marks the hit item and stores its index, and RELEASED clears hover and drag only.
	 */
	public ItemData probeItemMouseStatus(Point pt, OItemPaneModel.MouseDetectType type) {

		ItemData ret = null;
		// The pressed item is captured before the loop because PRESSED clears it; if the event
		// hits nothing it is pressed again below, so clicking empty space keeps the old selection.
		ItemData selectedItem = getSelectedItem();

		for (int i = 0; i < listItems.size(); i++) {
			ItemData item = listItems.get(i);

			if (type.equals(OItemPaneModel.MouseDetectType.HOVER)) {

				if (!item.isPressed()) {
					item.setHover(false);
					item.setDragged(false);
					if (item.area.contains(pt)) {
						item.setHover(true);
						ret = item;
					}
				}
			}

			else if (type.equals(OItemPaneModel.MouseDetectType.CLEAR)) {

				if (!item.isPressed()) {
					item.setHover(false);
					item.setDragged(false);
				}
			}

			else if (type.equals(OItemPaneModel.MouseDetectType.PRESSED)) {

				item.setPressed(false);
				item.setHover(false);
				item.setDragged(false);

				if (item.area.contains(pt)) {// 在这区间内才是对应的....

					item.setPressed(true);
					ret = item;
				}
			} else if (type.equals(OItemPaneModel.MouseDetectType.DRAGGED)) {
				item.setHover(false);
				item.setDragged(false);
				if (item.area.contains(pt)) {// 在这区间内才是对应的....
					item.setDragged(true);
					ret = item;
					dragIndex = i;
				}
			} else if (type.equals(OItemPaneModel.MouseDetectType.RELEASED)) {
				item.setHover(false);
				item.setDragged(false);
			}
		}
		if (ret == null && selectedItem != null) {
			selectedItem.setPressed(true);
		}
		return ret;
	}

	public ItemData getItemSelected() {
		ItemData ret = null;
		for (ItemData item : listItems) {
			if (item.isPressed()) {
				ret = item;
				break;
			}
		}
		return ret;
	}

	public ItemData getItemDraged() {
		ItemData ret = null;
		for (ItemData item : listItems) {
			if (item.isDragged()) {
				ret = item;
				break;
			}
		}
		return ret;
	}

	public int getDragIndex() {
		return dragIndex;
	}

	public void setDragIndex(int dragIndex) {
		this.dragIndex = dragIndex;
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

	public List<ItemData> getItems() {
		return listItems;
	}

	public void setItems(List<ItemData> listItems) {
		this.listItems = listItems;
	}

	public Dimension getRecomdsize() {
		return recomdsize;
	}

	/**
	 * Recomputes row height from the current font and spacing, then returns rows times height;
	 * four items at 24 pixels give 96. Item areas are not moved.
	 */
	public int getRequestHeight() {
		int offsety = 0;
		requestHeight = 0;
		itemHeight = uIAdapterUtil.getStringH(itemFont) + space;

		for (ItemData item : listItems) {
			offsety += itemHeight;
		}

		requestHeight = offsety;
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

	public Color getItemPressBkColor() {
		return itemPressBkColor;
	}

	public void setItemPressBkColor(Color itemPressBkColor) {
		this.itemPressBkColor = itemPressBkColor;
	}

	public Color getItemPressBorderColor() {
		return itemPressBorderColor;
	}

	public void setItemPressBorderColor(Color itemPressBorderColor) {
		this.itemPressBorderColor = itemPressBorderColor;
	}

	public int getItemHeight() {
		return itemHeight;
	}

	public void setItemHeight(int itemHeight) {
		this.itemHeight = itemHeight;
	}

}
