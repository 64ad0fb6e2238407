/*
 * Lays out big-file attachment items in one horizontal row, decides whether left and right
 * navigation buttons are needed, and tracks a horizontal scroll offset plus hover, pressed and
 * selected state. Adding items or resizing calls reLayoutItems, which recomputes needNavi and
 * every item and button area, then fires a change. Mouse positions arrive through probeItemByPoint
 * and probeNaviItemByPoint. A press on a navigation button calls navi, while drag moves the offset
 * directly; both clamp the offset and fire a change. loadRes pulls fonts, colors, spacing and the
 * item background image, whose pixel size sets the item size.
 */
package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.element.BigFileAttachItem;
import com.dordenia.framework.widget.basic.element.NaviItem;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/**
 * 大附件显示控件--模型.
 * 
 */
public class OBigFileAttachListModel extends OBaseListModel {
	List<BigFileAttachItem> items = new ArrayList<BigFileAttachItem>();
	Color sepColor;
	Color textColor;
	int naviBarWidth = 20;
	/**
	 * Set on every reLayoutItems call; true when the row is at least as wide as the width
	 * available to it.
	 */
	Boolean needNavi;
	/**
	 * Horizontal scroll offset in pixels. A left step in navi, or a drag, resets it to 0 when it
	 * goes negative; a right step or a drag caps it at the needed row width minus the visible
	 * span.
	 */
	int xscrollpos = 0;
	NaviItem lnaviitem = new NaviItem(NaviItem.NaviType.LEFT);
	NaviItem rnaviitem = new NaviItem(NaviItem.NaviType.RIGHT);
	/**
	 * The single selected item, swapped by selectItem; null until the first press lands on an
	 * item.
	 */
	BigFileAttachItem curselitem;
	BufferedImage itemBgimage;

	/**
	 * Besides storing the size, rebuilds every area and fires a change.
	 */
	public void setSize(final int width, final int height) {
		super.setHeight(height);
		super.setWidth(width);
		this.reLayoutItems();
	}

	public List<BigFileAttachItem> getItems() {
		return items;
	}

	public void addItem(final BigFileAttachItem item) {
		items.add(item);
		this.reLayoutItems();
	}

	/**
	 * clearBefore is a boxed Boolean that is unboxed in the test. Items are appended in list
	 * order, and layout runs once after all of them are added rather than once per item.
	 */
	public void addItems(final List<BigFileAttachItem> items,
			final Boolean clearBefore) {
		if (clearBefore) {
			this.items.clear();
		}
		for (final BigFileAttachItem item : items) {
			this.items.add(item);
		}
		this.reLayoutItems();
	}

	/**
	 * Every item's hover and pressed flags are reset first, so after the call only items that
	 * contain pt carry a flag; a PRESSED hit also makes that item the selection. Types other than
	 * HOVER and PRESSED only clear the flags and report whether pt hit an item. Returns true if
	 * any item contains pt.
	 */
	public Boolean probeItemByPoint(final Point pt,
			final MouseProbeType type) {
		Boolean ret = false;
		for (final BigFileAttachItem item : items) {
			item.setPressed(false);
			item.setHover(false);
			if (item.getArea().contains(pt)) {
				if (type.equals(MouseProbeType.HOVER)) {
					item.setHover(true);
				} else if (type.equals(MouseProbeType.PRESSED)) {
					item.setPressed(true);
					this.selectItem(item);
				}
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Works like probeItemByPoint over the left and right buttons; a press scrolls one item step
	 * toward the pressed button's side.
	 */
	public Boolean probeNaviItemByPoint(final Point pt,
			final MouseProbeType type) {
		Boolean ret = false;
		final List<NaviItem> naviitems = new ArrayList<NaviItem>();
		naviitems.add(lnaviitem);
		naviitems.add(rnaviitem);
		for (final NaviItem item : naviitems) {
			item.setPressed(false);
			item.setHover(false);
			if (item.getArea().contains(pt)) {
				if (type.equals(MouseProbeType.HOVER)) {
					item.setHover(true);
				} else if (type.equals(MouseProbeType.PRESSED)) {
					item.setPressed(true);
					if (item.getType().equals(NaviItem.NaviType.LEFT)) {
						this.navi(NaviItem.NaviType.LEFT, 1);
					} else {
						this.navi(NaviItem.NaviType.RIGHT, 1);
					}
				}
				ret = true;
			}
		}
		return ret;
	}

	public int getNaviBarWidth() {
		return naviBarWidth;
	}

	public Boolean getNeedNavi() {
		return needNavi;
	}

	public NaviItem getLnaviitem() {
		return lnaviitem;
	}

	public NaviItem getRnaviitem() {
		return rnaviitem;
	}

	public BigFileAttachItem getCurselitem() {
		return curselitem;
	}

	public Color getSepColor() {
		return sepColor;
	}

	public Color getTextColor() {
		return textColor;
	}

	public int getXscrollpos() {
		return xscrollpos;
	}

	public BufferedImage getItemBgimage() {
		return itemBgimage;
	}

	public void setXscrollpos(final int xscrollpos) {
		this.xscrollpos = xscrollpos;
	}

	public int getCount() {
		return items.size();
	}

	/**
	 * One step moves by itemwidth + space, and the visible span is getWidth() - 2 * naviBarWidth -
	 * 5 * space. For width 400, naviBarWidth 20 and space 5 the span is 335. Five items 100 wide
	 * need 520, so stepping right from 105 gives 210; since 520 - 210 = 310 is less than 335, the
	 * offset is capped to 520 - 335 = 185.
	 */
	public void navi(final NaviItem.NaviType type, final int amount) {
		if (type.equals(NaviItem.NaviType.RIGHT)) {
			xscrollpos += (itemwidth + space) * amount;
			final int size = items.size();
			final int needwidth = size * itemwidth + (size - 1) * space;
			if (needwidth - xscrollpos < this.getWidth() - naviBarWidth * 2
					- this.getSpace() * 5) {
				xscrollpos = needwidth
						- (this.getWidth() - naviBarWidth * 2
						- this.getSpace() * 5);
			}
		} else {
			// Left steps stop at 0.
			xscrollpos -= (itemwidth + space) * amount;
			if (xscrollpos < 0) {
				xscrollpos = 0;
			}
		}
		this.fireStateChanged();
	}

	/**
	 * Ignored unless the row needs navigation. length is added as given, so positive values move
	 * right; the offset is then clamped at 0 and at the same right cap that navi uses. A zero
	 * length returns without firing a change.
	 */
	public void drag(final int length) {
		if (needNavi) {
			if (length == 0) {
				return;
			}
			xscrollpos += length;
			if (xscrollpos < 0) {
				xscrollpos = 0;
			}
			final int size = items.size();
			final int needwidth = size * itemwidth + (size - 1) * space;
			if (needwidth - xscrollpos < this.getWidth() - naviBarWidth * 2
					- this.getSpace() * 5) {
				xscrollpos = needwidth
						- (this.getWidth() - naviBarWidth * 2
						- this.getSpace() * 5);
			}
			this.fireStateChanged();
		}
	}

	/**
	 * Item width and height come from the background image's pixel size, so every item gets the
	 * same size, and the layout and scroll math build on those two values.
	 */
	public void loadRes() {
		uIAdapterUtil = UIAdapterUtil.getInstance();

		font = uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT");
		itemTextNormalColor = uIAdapterUtil.getGlobalColor("BLACK");
		itemTextHoverColor = uIAdapterUtil.getGlobalColor("BLACK");
		itemTextPressedColor = uIAdapterUtil.getGlobalColor("BLACK");
		itemTextSelectedColor = uIAdapterUtil.getGlobalColor("BLACK");

		itemTextSoftNormalColor = uIAdapterUtil.getGlobalColor("BLACK_PER");
		itemTextSoftHoverColor = uIAdapterUtil.getGlobalColor("BLACK_PER");
		itemTextSoftPressedColor = uIAdapterUtil.getGlobalColor("BLACK_PER");
		itemTextSoftSelectedColor = uIAdapterUtil.getGlobalColor("BLACK_PER");

		space = uIAdapterUtil.getGlobalBaseSize("SPACING");
		sepColor = uIAdapterUtil.getGlobalColor("BLACK_PER");
		textColor = uIAdapterUtil.getGlobalColor("BRIGHT_BLUE");

		itemBgimage = (BufferedImage) uIAdapterUtil
				.getGlobalImage("/basic/widget/bigattachbg.png");
		itemheight = itemBgimage.getHeight();
		itemwidth = itemBgimage.getWidth();
		itemBorderCornerSize = uIAdapterUtil.getGlobalBaseSize("ROUND_CORNER_SIZE");
		itemBorderSize = 1;

		itemHoverBorderColor = uIAdapterUtil.getGlobalColor("BLACK_PER");
		itemNormalBorderColor = uIAdapterUtil.getGlobalColor("BLACK_PER");
		itemPressedBorderColor = uIAdapterUtil.getGlobalColor("BLACK_PER");
		itemSelectedBorderColor = uIAdapterUtil.getGlobalColor("BLACK_PER");
		itemHoverBgColor = uIAdapterUtil.getGlobalColor("SOFT_BLUE");
		itemNormalBgColor = uIAdapterUtil.getGlobalColor("SOFT_BLUE");
		itemPressedBgColor = uIAdapterUtil.getGlobalColor("BLACK_PER");
		itemSelectedBgColor = uIAdapterUtil.getGlobalColor("LIGHT_BLUE");
	}

	/**
	 * Deselects the previous selection before marking the new one, so this path leaves at most one
	 * item selected.
	 */
	private void selectItem(final BigFileAttachItem item) {
		if (curselitem != null)
			curselitem.setSelected(false);
		curselitem = item;
		curselitem.setSelected(true);
	}

	/**
	 * Navigation is needed when the row of items plus gaps is at least the width minus four gaps.
	 * With width 400 and space 5, haswidth is 390, and five 100-wide items need 520, so needNavi
	 * is true. The left button then sits at x 10, the right one at 400 - 5 - 20 = 375, and items
	 * start at 10 + 20 + 5 = 35, then 140, 245 and so on. An empty list gives needwidth = -space,
	 * so needNavi is false for any positive haswidth.
	 */
	protected void reLayoutItems() {
		final int size = items.size();
		final int haswidth = this.getWidth() - space * 4;
		final int needwidth = size * itemwidth + (size - 1) * space;
		if (needwidth >= haswidth) {
			needNavi = true;
		} else {
			needNavi = false;
		}
		int offsetx = space * 2;
		// Items sit one component height plus one gap below the top. The areas here ignore
		// xscrollpos, which stays a separate value.
		final int offsety = UIAdapterUtil.getInstance().getGlobalBaseSize("COMP_HEIGHT") + space;
		if (needNavi) {
			lnaviitem.setArea(offsetx, offsety, naviBarWidth, itemheight);
			rnaviitem.setArea(this.getWidth() - space - naviBarWidth,
					offsety, naviBarWidth, itemheight);
			offsetx += naviBarWidth;
			offsetx += space;
		}
		for (final BigFileAttachItem item : items) {
			item.setArea(offsetx, offsety, itemwidth, itemheight);
			offsetx += itemwidth;
			offsetx += space;
		}
		this.fireStateChanged();
	}

	/**
	 * Reads SMALL_FONT on each call, separate from the font field that loadRes sets from
	 * DESCRIPTION_FONT.
	 */
	public Font getItemFont() {
		return uIAdapterUtil.getGlobalFont("SMALL_FONT");
	}

}
