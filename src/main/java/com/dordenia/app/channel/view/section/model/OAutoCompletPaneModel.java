/*
 * Holds the state behind an auto-complete list pane: the entries, their optional normal and blue
 * icons, their row rectangles and which one is highlighted. Entries come in through initDatas,
 * which appends them via addItemData, lays them out with calItemLocations and then calls
 * fireStateChanged. calItemLocations stacks rows in one column and fills recomdsize and
 * requestHeight for the view to read. Each entry's hover flag doubles as the selection:
 * setSelectedItem moves it step by step with wrap-around, probeItemMouseStatus sets it from a
 * point, and getItemSelected reads back the first flagged entry.
 */
package com.dordenia.app.channel.view.section.model;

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

/*
 * 模型是MVC框架的“心脏”部分，是计算数据的地方。
 * 视图向模型发出一系列请求，控制器也需要用到模型的各种状态。
 * 模型的状态改变时，要通过各种事件通知视图及控制器
 */
public class OAutoCompletPaneModel extends OBaseModel {
	private String text;
	private String title;
	/**
	 * Display order is list order; layout and the wrap-around in setSelectedItem both index into
	 * this list.
	 */
	private List<ItemData> listItems;
	private UIAdapterUtil uIAdapterUtil;
	/**
	 * Preferred size written by calItemLocations; the same Dimension instance is resized in place
	 * rather than replaced.
	 */
	private Dimension recomdsize;
	/**
	 * Bottom edge of the last row, without the 2 * space padding that recomdsize adds.
	 */
	private int requestHeight;
	private int space;
	private Color lineColor;
	private Color itemColor;
	private Font itemFont;
	private Color itemHoverBkColor;
	private Color itemHoverBorderColor;
	private Color itemNormalBgColor;
	private Color itemNormalBorderColor;
	private boolean drawItemName;
	private boolean showToolTips;

	public OAutoCompletPaneModel() {
		init();
	}

	/**
	 * Pulls the font, spacing and colours from UIAdapterUtil global keys; recomdsize stays 0 x 0
	 * until the first layout.
	 */
	private void init() {
		listItems = new ArrayList<ItemData>();
		uIAdapterUtil = UIAdapterUtil.getInstance();
		itemFont = uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT");
		space = uIAdapterUtil.getGlobalBaseSize("SPACING");
		itemHoverBkColor = uIAdapterUtil
				.getGlobalColor("DEEP_BLUE");
		itemHoverBorderColor = uIAdapterUtil
				.getGlobalColor("DEEP_BLUE");
		itemNormalBgColor = uIAdapterUtil.getGlobalColor("WHITE");
		itemNormalBorderColor = uIAdapterUtil
				.getGlobalColor("WHITE");
		itemColor = uIAdapterUtil.getGlobalColor("BLACK");
		lineColor = uIAdapterUtil.getGlobalColor("TEXT_LIGHT_GRAY");
		recomdsize = new Dimension();
		drawItemName = true;
		showToolTips = false;
	}

	/**
	 * Appends to any existing entries rather than replacing them, and every entry here is created
	 * without icons.
	 */
	public void initDatas(List<String> itemTexts) {
		for (String itemText : itemTexts) {
			addItemData(null, null, itemText);
		}
		calItemLocations();
		fireStateChanged();
	}

	/**
	 * Returns without adding anything or notifying if any list is null or the three sizes differ;
	 * entries whose images fail to load are dropped by addItemData, so fewer rows than texts may
	 * result.
	 */
	public void initDatas(List<String> itemTexts, List<String> imgs,
			List<String> imgsblues) {
		if (itemTexts == null || imgs == null || imgsblues == null) {
			return;
		}
		if (itemTexts.size() != imgs.size() || imgs.size() != imgsblues.size()) {
			return;
		}
		for (int i = 0; i < itemTexts.size(); i++) {
			addItemData(imgs.get(i), imgsblues.get(i), itemTexts.get(i));
		}
		calItemLocations();
		fireStateChanged();
	}

	/**
	 * An entry gets icons only when both names are given and both images load; if either image
	 * comes back null, the whole entry is discarded. Neither layout nor notification happens here,
	 * which initDatas does after its loop.
	 */
	public void addItemData(String icon, String iconBlue, String name) {
		ItemData itemData = null;
		if (icon == null || iconBlue == null) {
			itemData = new ItemData(null, null, name);
		} else {
			Image img = uIAdapterUtil.getLocalImage(icon);
			Image imgBlue = uIAdapterUtil.getLocalImage(iconBlue);
			if (img == null || imgBlue == null) {
				return;
			}
			itemData = new ItemData(img, imgBlue, name);
		}
		listItems.add(itemData);
	}

	@Override
	public void setWidth(int width) {
		// 鼠标所在的面板宽度发生变化时，重新计算每一个item的宽度和高度
		super.setWidth(width);
		calItemLocations();
	}

	/**
	 * Rows sit at x = 0 and are one text line plus space tall; a non-empty title reserves one row
	 * at the top. Example: text height 16 and space 4 give itemHeight 20, so with a title and 3
	 * items the rows start at y = 20, 40, 60, requestHeight is 80 and recomdsize is 88 high.
	 */
	private void calItemLocations() {
		int offsetx = 0;
		int offsety = 0;
		int itemWidth = 0;
		requestHeight = 0;
		int itemHeight = uIAdapterUtil.getStringH(itemFont) + space;
		if (title != null && !title.isEmpty()) {
			offsety += itemHeight;
		}
		for (ItemData item : listItems) {
			if (itemWidth == 0) {
				// all items share the width computed from the first one
				int needwidth = 8
						* uIAdapterUtil
								.getLocalBaseSize("CHANNEL_AUTOCOMPLE_ITEM_WIDTH")
						/ 10 - space;
				// Net width is 8 * base / 10 + space plus the icon width; with base 200, space 4
				// and a 24-pixel icon: 160 - 4 + 8 + 24 = 188.
				needwidth += space * 2;
				if (item.icon != null) {
					needwidth += item.icon.getWidth(null);
				}
				itemWidth = needwidth;
			}
			item.setArea(offsetx, offsety, itemWidth, itemHeight);
			offsety += itemHeight;
		}
		// With no items the width stays 0 and the height is just the title row (if any) plus
		// padding.
		recomdsize.setSize(itemWidth, offsety + 2 * space);
		requestHeight = offsety;
	}

	/**
	 * Steps the highlight forward (isAdd) or backward; with nothing highlighted yet it starts at
	 * the first entry going forward or the last going back.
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
		// Clears every flag so that exactly one entry is highlighted after the step.
		for (ItemData item : listItems) {
			item.setHover(false);
		}
		// move the selection, wrapping around at both ends
		int indexOf = listItems.indexOf(itemSelected);
		if (isAdd) {
			++indexOf;
		} else {
			--indexOf;
		}
		// Example with 3 entries: from index 2 forward gives 3, which wraps to 0; from index 0
		// backward gives -1, which wraps to 2.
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
	 * Entries not under the point always lose their hover flag, but the entry under it is set only
	 * for HOVER and otherwise keeps its previous flag. Returns the last entry whose area contains
	 * the point, or null, and sends no notification.
	 */
	public ItemData probeItemMouseStatus(Point pt, MouseDetectType type) {
		ItemData ret = null;
		for (ItemData item : listItems) {
			if (item.area.contains(pt)) {
				ret = item;
				if (type.equals(MouseDetectType.HOVER)) {
					item.setHover(true);
				}
			} else {
				item.setHover(false);
			}
		}
		return ret;
	}

	/**
	 * Returns the first highlighted entry in list order, or null when none is set.
	 */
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

	public Color getLineColor() {
		return lineColor;
	}

	public void setLineColor(Color lineColor) {
		this.lineColor = lineColor;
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
		return itemNormalBgColor;
	}

	public void setItemNormalBkColor(Color itemNormalBkColor) {
		this.itemNormalBgColor = itemNormalBkColor;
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
	 * Replaces the list without re-running layout or notifying the view.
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

	public String getTitle() {
		return title;
	}

	/**
	 * Notifies, but the title row is only reserved in layout on the next calItemLocations, such as
	 * after setWidth.
	 */
	public void setTitle(String title) {
		this.title = title;
		fireStateChanged();
	}

	public boolean isDrawItemName() {
		return drawItemName;
	}

	public void setDrawItemName(boolean drawItemName) {
		this.drawItemName = drawItemName;
		fireStateChanged();
	}

	public boolean isShowToolTips() {
		return showToolTips;
	}

	public void setShowToolTips(boolean showToolTips) {
		this.showToolTips = showToolTips;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		fireStateChanged();// notify view
	}

	public static enum MouseDetectType {
		HOVER, PRESSED, RELEASED, CLEAR
	}

	/**
	 * Inner class, so each entry is tied to its model instance; area is rewritten by each layout
	 * and hover is the selection flag.
	 */
	public class ItemData {
		Image icon;
		Image iconBlue;
		Object data;
		String name;
		Rectangle area;
		Boolean hover;

		public ItemData(Image icon, Image iconBlue, String name) {
			this.icon = icon;
			this.iconBlue = iconBlue;
			this.name = name;
			this.hover = false;
			this.area = new Rectangle();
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
			this.area.setBounds(x, y, w, h);
		}
	}

}
