/*
 * Holds the state and layout of a group panel: a header row with a group-type label, a title, a
 * "current/total" index text and three buttons, and below it a single horizontal row of items
 * between left and right arrows. Adding items or resizing calls reLayoutItems, which measures the
 * header, decides whether the row overflows the space between the arrows, keeps the selected item
 * visible and assigns each item's area. Mouse probes set hover, press and selection flags on items
 * and arrows. An arrow press moves the selection through navi, which adjusts xscrollpos and
 * notifies listeners. drag shifts xscrollpos directly.
 */
package com.dordenia.app.explorer.widget.basic.model;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.element.ISViewItem;
import com.dordenia.framework.widget.basic.element.NaviItem;
import com.dordenia.framework.widget.basic.model.OBaseListModel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

public class OISGroupListModel extends OBaseListModel {
	/**
	 * Only stored and returned here; nothing in this class reads it.
	 */
	private boolean editable = true;
	
	List<ISViewItem> items = new ArrayList<ISViewItem>();
	Color           sepColor;
	/**
	 * Width of one arrow column, taken from the left-arrow image in the constructor.
	 */
	int             naviBarWidth;
	/**
	 * Null until the first reLayoutItems call, which sets it to whether the item row is at least
	 * as wide as the visible area.
	 */
	Boolean         needNavi;
	/**
	 * Total width of the item row: each item's width plus one space between neighbours.
	 */
	int             needwidth;
	/**
	 * Horizontal scroll offset of the item row in pixels; item areas themselves are laid out
	 * without it.
	 */
	int             xscrollpos = 0;
	NaviItem        lnaviitem;
	NaviItem        rnaviitem;
	/**
	 * The single selected item, or null before any selection.
	 */
	ISViewItem      curselitem;
	BufferedImage   itemBgimage;
	private String  title ;
	private String  groupType ;
	private String  infoIndex ;
	private Image   imageEdit;
	private Image   imageEditHover;
	private Image   imageArrowLeft;
	private Image   imageArrowLeftDisabled;
	private Image   imageArrowRight;
	private Image   imageArrowRightDisabled;
	
	private Rectangle rectInfoIndex;
	private Rectangle rectGroupType;
	private Rectangle rectTitle;
	private Rectangle rectEditBtn;
	private Rectangle rectAddBtn;
	private Rectangle rectRemoveBtn;
	private Rectangle rectSortBtn;
	/**
	 * Field initializers run after super() returns, so uIAdapterUtil must already be set by then.
	 */
	private int titleH = uIAdapterUtil.getGlobalBaseSize("COMP_HEIGHT");
	private boolean editBtnHover;
	private boolean editBtnPress;
	private int haswidth;
	
	/**
	 * The uIAdapterUtil and font fields used below must be set by the time super() returns. Each
	 * button rectangle gets only its size here; positions come from reLayoutItems.
	 */
	public OISGroupListModel() {
		super();
		lnaviitem = new NaviItem(NaviItem.NaviType.LEFT);
		rnaviitem = new NaviItem(NaviItem.NaviType.RIGHT);
		title = "";
		rectGroupType = new Rectangle();
		rectTitle = new Rectangle();
		itemBgimage = (BufferedImage)uIAdapterUtil.getLocalImage("/explorer/content/snapshot/bg_small.png");
		imageEdit = uIAdapterUtil.getLocalImage("/isEditor/edit.png");
		imageEditHover = uIAdapterUtil.getLocalImage("/isEditor/edit.png");
		imageArrowLeft = uIAdapterUtil.getLocalImage("/isEditor/arrow_left.png");
		imageArrowLeftDisabled = uIAdapterUtil.getLocalImage("/isEditor/arrow_left_disabled.png");
		imageArrowRight = uIAdapterUtil.getLocalImage("/isEditor/arrow_right.png");
		imageArrowRightDisabled = uIAdapterUtil.getLocalImage("/isEditor/arrow_right_disabled.png");
		// Both arrow columns are assumed to be as wide as the left arrow image.
		naviBarWidth = imageArrowLeft.getWidth(null);
		rectEditBtn = new Rectangle();
		rectEditBtn.setSize(imageEdit.getWidth(null), imageEdit.getHeight(null));
		
		rectAddBtn  = new Rectangle();
		rectAddBtn.setSize(uIAdapterUtil.getButtonW("other",
				font, uIAdapterUtil.getLocalString("OISEditor_Button_Add_GroupInfo"))
				, uIAdapterUtil.getButtonH("other"));
		
		rectRemoveBtn  = new Rectangle();
		rectRemoveBtn.setSize(uIAdapterUtil.getButtonW("other",
				font, uIAdapterUtil.getLocalString("OISEditor_Button_Remove_GroupSerial"))
				, uIAdapterUtil.getButtonH("other"));
		
		rectSortBtn  = new Rectangle();
		rectSortBtn.setSize(uIAdapterUtil.getButtonW("other",
				font, uIAdapterUtil.getLocalString("ISEditor_Sort_Button"))
				, uIAdapterUtil.getButtonH("other"));
		
		rectInfoIndex = new Rectangle();
		itemPressedBgColor = uIAdapterUtil.getGlobalColor("WHITE_PER1");
		editBtnHover = false;
		editBtnPress = false;
	}

	/**
	 * 获取按钮字体
	 * @return
	 */
	public Font getItemFont() {
		// Layout measurement uses the font field, not this font.
		return uIAdapterUtil.getGlobalFont("SMALL_FONT");
	}
	
	/**
	 * Height is set before width, and reLayoutItems then reads the new width.
	 */
	public void setSize(int width, int height) {
		super.setHeight(height);
		super.setWidth(width);
		reLayoutItems();
	}
	
	public List<ISViewItem> getItems() {
		return items;
	}
	
	public void addItem(ISViewItem item) {
		this.items.add(item);
		reLayoutItems();
	}
	
	/**
	 * clearBefore is unboxed, so it must not be null; with false the new items are appended after
	 * the existing ones.
	 */
	public void addItems(List<ISViewItem> items, Boolean clearBefore) {
		if(clearBefore) {
			this.items.clear();
		}
		for(ISViewItem item : items) {
			this.items.add(item);
		}
		reLayoutItems();
	}
	
	/**
	 * Every item's hover and pressed flags are cleared first, so only items under the point keep a
	 * flag. A PRESSED probe also makes that item the only selected one. Returns true if any item
	 * contains the point.
	 */
	public Boolean  probeItemByPoint(Point pt, MouseProbeType type) {
		Boolean    ret = false;
		for(ISViewItem item : items) {
			item.setPressed(false);
			item.setHover(false);
			if(item.getArea().contains(pt)) {
				if(type.equals(MouseProbeType.HOVER)) {
					item.setHover(true);
				}
				else if(type.equals(MouseProbeType.PRESSED)) {
					item.setPressed(true);
					selectItem(item);
				}
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * The left arrow is checked before the right one. A press on an arrow returns navi's result at
	 * once, so the right arrow's flags are left untouched when the left one is pressed. For HOVER
	 * the result is true only if an arrow contains the point.
	 */
	public Boolean  probeNaviItemByPoint(Point pt, MouseProbeType type) {
		Boolean    ret = false;
		List<NaviItem> naviitems = new ArrayList<NaviItem>();
		naviitems.add(lnaviitem);
		naviitems.add(rnaviitem);
		for(NaviItem item : naviitems) {
			item.setPressed(false);
			item.setHover(false);
			if(item.getArea().contains(pt)) {
				if(type.equals(MouseProbeType.HOVER)) {
					item.setHover(true);
				}
				else if(type.equals(MouseProbeType.PRESSED)) {
					item.setPressed(true);
					if(item.getType().equals(NaviItem.NaviType.LEFT)) {
						ret = navi(NaviItem.NaviType.LEFT, 1);
						return ret;
					}
					else {
						ret = navi(NaviItem.NaviType.RIGHT, 1);
						return ret;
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

	public ISViewItem getCurselitem() {
		return curselitem;
	}

	public Color getSepColor() {
		return sepColor;
	}

	public int getXscrollpos() {
		return xscrollpos;
	}


	public BufferedImage getItemBgimage() {
		return itemBgimage;
	}



	public void setXscrollpos(int xscrollpos) {
		this.xscrollpos = xscrollpos;
	}

	public int getCount() {
		return items.size();
	}
	
	
	/**
	 * 获取标题
	 * @return
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * 设置标题
	 * @param title
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * 滚动索引
	 * @param type
	 * @param amount
	 * @return
	 */
	public boolean navi(NaviItem.NaviType type, int amount) {
		if(type.equals(NaviItem.NaviType.RIGHT)) {
			if(items.indexOf(curselitem) + amount >= items.size()) {
				return false;
			}
			selectItem(items.get(items.indexOf(curselitem)+amount));
		}
		else {
			if(items.indexOf(curselitem) - amount < 0) {
				return false;
			}
			selectItem(items.get(items.indexOf(curselitem)-amount));
		}
		
		//调整当前滚动条
		reLayoutCurItem();
		fireStateChanged();
		return true;
	}
	
	/**
	 * 拖放
	 * @param lengh
	 */
	public void drag(int lengh) {
		if(xscrollpos < 0) {
			xscrollpos = 0;
		}
		int size = items.size();
		needwidth = size * itemwidth + (size - 1) * space;
		if(needwidth - xscrollpos <= (getWidth() - naviBarWidth * 2 - getSpace() * 4)) {
			xscrollpos = needwidth - (getWidth() - naviBarWidth * 2 - getSpace() * 4);
		}
		xscrollpos += lengh;
		fireStateChanged();
	}

	/**
	 * 加载资源
	 */
	@Override
	public void loadRes() {
		// Loads the shared adapter and the fonts, colors and sizes used for layout and painting.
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
		itemBgimage = (BufferedImage)uIAdapterUtil.getLocalImage("/explorer/content/snapshot/notepad_small.png");
		// Each item cell is the background image plus one space of padding on every side; for
		// example, an 80x60 image with space 5 gives 90x70.
		itemheight = itemBgimage.getHeight() + 2 * space;
		itemwidth = itemBgimage.getWidth() + 2 * space;
		itemBorderCornerSize = uIAdapterUtil.getGlobalBaseSize("ROUND_CORNER_SIZE");
		itemBorderSize = 1;
		itemHoverBorderColor  = uIAdapterUtil.getGlobalColor("BLACK_PER");
		itemNormalBorderColor = uIAdapterUtil.getGlobalColor("BLACK_PER");
		itemPressedBorderColor = uIAdapterUtil.getGlobalColor("BLACK_PER");
		itemSelectedBorderColor = uIAdapterUtil.getGlobalColor("BLACK_PER");
		itemHoverBgColor = uIAdapterUtil.getGlobalColor("SOFT_BLUE");
		itemNormalBgColor = uIAdapterUtil.getGlobalColor("SOFT_BLUE");
		itemPressedBgColor = uIAdapterUtil.getGlobalColor("BLACK_PER");
		itemSelectedBgColor = uIAdapterUtil.getGlobalColor("LIGHT_BLUE");
	}
	
	/**
	 * Clears the selected flag on every item, so the given item is the only selected one. The item
	 * must not be null, since setSelected is called on it.
	 */
	public void selectItem(ISViewItem item) {
		for(ISViewItem viewitem : items) {
			viewitem.setSelected(false);
		}
		curselitem = item;
		curselitem.setSelected(true);
	}
	
	/**
	 * Uses haswidth, which only reLayoutItems sets, so a layout must have run first. curItemNeedW
	 * is the item's left edge (floored at 0) and curItemNeedWMax its right edge. If the right edge
	 * fits in the visible width, the offset is only pulled back to the left edge or to 0.
	 * Otherwise it scrolls just enough to show the item. Example: itemwidth 100, space 5, visible
	 * width 540, index 5: left edge 520 and right edge 630, so an offset of 0 becomes 90.
	 */
	private void reLayoutCurItem() {
		needwidth = items.size() * itemwidth + (items.size() - 1) * space;
		int size = items.indexOf(curselitem);
		int curItemNeedW = size * itemwidth + (size - 1) * space;
		if(curItemNeedW < 0) {
			curItemNeedW = 0;
		}
		int curItemNeedWMax = (size + 1) * (itemwidth + space);
		if(curItemNeedWMax <= haswidth) {
			if(xscrollpos > curItemNeedW) {
				xscrollpos = curItemNeedW;
			}
			else if(xscrollpos < 0) {//回到原点
				xscrollpos = 0;
			}
		}
		else if(xscrollpos > curItemNeedW) {
			xscrollpos = curItemNeedW;
		}
		else if (xscrollpos < (curItemNeedWMax - haswidth)) {
			xscrollpos = curItemNeedWMax - haswidth;
		}
	}
	
	/**
	 * Recomputes everything that depends on the width, the item count or the selection, then
	 * notifies listeners. Example: width 600, arrows 20 and space 5 give a visible width of
	 * 600-40-20=540. Five items 100 wide need 520, so there are no arrows and the scroll resets to
	 * 0. Six items need 625, so the arrows are needed.
	 */
	protected void reLayoutItems() {
		int size = items.size();
		haswidth = getWidth() - naviBarWidth * 2 - getSpace() * 4;
		needwidth = size * itemwidth + (size - 1) * space;
		if(needwidth >= haswidth) {
			needNavi = true;
		}
		else {
			setXscrollpos(0);
			needNavi = false;
		}
		
		int offsetx = space * 2;
		int offsety = space;
		// Title text starts right after the group-type label, both centred vertically in the
		// header height titleH.
		int stringW = uIAdapterUtil.getStringW(font, groupType);
		int stringH = uIAdapterUtil.getStringH(font);
		rectGroupType.setBounds(offsetx, offsety + (titleH - stringH)/2, stringW, stringH);
		rectTitle.setLocation(offsetx + stringW, offsety + (titleH - stringH)/2);
		// Index text is 1-based, so with no selection it reads 0 over the item count.
		infoIndex = String.format("%d/%d", items.indexOf(curselitem) + 1, getCount());
		stringW = uIAdapterUtil.getStringW(font, infoIndex);
		rectInfoIndex.setBounds(getWidth() - stringW -space * 2, offsety +(titleH - stringH)/2, stringW, stringH);
		// The sort, remove and add buttons are placed right to left, starting left of the index
		// text, with two spaces between neighbours.
		rectSortBtn.setLocation(rectInfoIndex.x - space * 2 - rectSortBtn.width, offsety + (titleH - rectAddBtn.height)/2);
		rectRemoveBtn.setLocation(rectSortBtn.x - space * 2 - rectRemoveBtn.width, offsety + (titleH - rectAddBtn.height)/2);
		rectAddBtn.setLocation(rectRemoveBtn.x - space * 2 - rectAddBtn.width, offsety + (titleH - rectAddBtn.height)/2);
		rectEditBtn.setSize(imageEdit.getWidth(null), imageEdit.getHeight(null));
		
		offsety = titleH + space;
		offsetx = space;
		// The arrows sit in the row below the header, one at each side, as tall as an item.
		lnaviitem.setArea(offsetx, offsety, naviBarWidth, itemheight);
		rnaviitem.setArea(getWidth()-space-naviBarWidth, offsety, naviBarWidth, itemheight);
		offsetx += naviBarWidth;
		offsetx += space;
		
		// keep the selected item inside the visible scroll range
		if(needNavi && curselitem != null) {
			if(items.indexOf(curselitem) > -1) {
				size = items.indexOf(curselitem) + 1;
				int selectNeedwidth = size * (itemwidth + space);
				// If the selected item's right edge is past the visible width, scroll right until
				// it is the last visible item. Otherwise, if it starts left of the offset, scroll
				// back to its left edge. Example: index 5 with cell plus space 105 gives 630; from
				// offset 0 that exceeds 540, so the offset becomes 90.
				if(selectNeedwidth - xscrollpos > (getWidth() - naviBarWidth * 2 - getSpace() * 4)) {
					xscrollpos = selectNeedwidth - (getWidth() - naviBarWidth * 2 - getSpace() * 4);
				}
				else {
					size = items.indexOf(curselitem);
					selectNeedwidth = Math.max(0, size * (itemwidth + space) - space);
					if(xscrollpos > selectNeedwidth) {
						xscrollpos = selectNeedwidth;
					}
				}
			}
		}
		
		// Items are laid out left to right from just past the left arrow, one space apart,
		// ignoring xscrollpos.
		for(ISViewItem item : items) {
			item.setArea(offsetx, offsety, itemwidth, itemheight);
			offsetx += itemwidth;
			offsetx += space;
		}
		fireStateChanged();
	}

	/**
	 * 获取图片-左箭头
	 * @return
	 */
	public Image getImageArrowLeft() {
		return imageArrowLeft;
	}

	/**
	 * 设置图片-左箭头
	 * @param imageArrowLeft
	 */
	public void setImageArrowLeft(Image imageArrowLeft) {
		this.imageArrowLeft = imageArrowLeft;
	}

	/**
	 * 获取图片-左箭头static UI
	 * @return
	 */
	public Image getImageArrowLeftDisabled() {
		return imageArrowLeftDisabled;
	}

	/**
	 * 设置图片-左箭头static UI
	 * @param imageArrowLeftDisabled
	 */
	public void setImageArrowLeftDisabled(Image imageArrowLeftDisabled) {
		this.imageArrowLeftDisabled = imageArrowLeftDisabled;
	}

	/**
	 * 获取图片-右箭头
	 * @return
	 */
	public Image getImageArrowRight() {
		return imageArrowRight;
	}

	/**
	 * 设置图片-右箭头
	 * @param imageArrowRight
	 */
	public void setImageArrowRight(Image imageArrowRight) {
		this.imageArrowRight = imageArrowRight;
	}

	/**
	 * 获取图片-右箭头static ui
	 * @return
	 */
	public Image getImageArrowRightDisabled() {
		return imageArrowRightDisabled;
	}

	/**
	 * 设置图片-右箭头static ui
	 * @param imageArrowRightDisabled
	 */
	public void setImageArrowRightDisabled(Image imageArrowRightDisabled) {
		this.imageArrowRightDisabled = imageArrowRightDisabled;
	}

	/**
	 * 获取图片-编辑按钮hover ui
	 * @return
	 */
	public Image getImageEditHover() {
		return imageEditHover;
	}

	/**
	 * 设置图片-编辑按钮hover ui
	 * @param imageEditHover
	 */
	public void setImageEditHover(Image imageEditHover) {
		this.imageEditHover = imageEditHover;
	}

	/**
	 * 获取左右滑动列表需要的宽度
	 * @return
	 */
	public int getNeedwidth() {
		return needwidth;
	}

	/**
	 * 获取GroupType
	 * @return
	 */
	public String getGroupType() {
		return groupType;
	}

	/**
	 * 设置GroupType
	 * @param groupType
	 */
	public void setGroupType(String groupType) {
		this.groupType = groupType;
	}

	/**
	 * 获取图片-编辑
	 * @return
	 */
	public Image getImageEdit() {
		return imageEdit;
	}

	/**
	 * 设置图片-编辑
	 * @param imageEdit
	 */
	public void setImageEdit(Image imageEdit) {
		this.imageEdit = imageEdit;
	}


	/**
	 * 获取介绍头数字
	 * @return
	 */
	public String getInfoIndex() {
		return infoIndex;
	}

	/**
	 * 设置介绍头数字
	 * @param infoIndex
	 */
	public void setInfoIndex(String infoIndex) {
		this.infoIndex = infoIndex;
	}

	/**
	 * 获取添加按钮区域
	 * @return
	 */
	public Rectangle getRectAddBtn() {
		return rectAddBtn;
	}

	/**
	 * 设置添加按钮区域
	 * @param rectAddBtn
	 */
	public void setRectAddBtn(Rectangle rectAddBtn) {
		this.rectAddBtn = rectAddBtn;
	}

	/**
	 * 获取编辑按钮区域
	 * @return
	 */
	public Rectangle getRectEditBtn() {
		return rectEditBtn;
	}

	/**
	 * 设置编辑按钮区域
	 * @param rectEditBtn
	 */
	public void setRectEditBtn(Rectangle rectEditBtn) {
		this.rectEditBtn = rectEditBtn;
	}

	/**
	 * 获取GroupType区域
	 * @return
	 */
	public Rectangle getRectGroupType() {
		return rectGroupType;
	}

	/**
	 * 设置GroupType区域
	 * @param rectGroupType
	 */
	public void setRectGroupType(Rectangle rectGroupType) {
		this.rectGroupType = rectGroupType;
	}

	/**
	 * 获取信息头部分区域
	 * @return
	 */
	public Rectangle getRectInfoIndex() {
		return rectInfoIndex;
	}

	/**
	 * 设置信息头部分区域
	 * @param rectInfoIndex
	 */
	public void setRectInfoIndex(Rectangle rectInfoIndex) {
		this.rectInfoIndex = rectInfoIndex;
	}

	/**
	 * 获取删除按钮区域
	 * @return
	 */
	public Rectangle getRectRemoveBtn() {
		return rectRemoveBtn;
	}

	/**
	 * 设置删除按钮区域
	 * @param rectRemoveBtn
	 */
	public void setRectRemoveBtn(Rectangle rectRemoveBtn) {
		this.rectRemoveBtn = rectRemoveBtn;
	}

	/**
	 * 获取标题区域
	 * @return
	 */
	public Rectangle getRectTitle() {
		return rectTitle;
	}

	/**
	 * 设置标题区域
	 * @param rectTitle
	 */
	public void setRectTitle(Rectangle rectTitle) {
		this.rectTitle = rectTitle;
	}

	/**
	 * 获取标题高度
	 * @return
	 */
	public int getTitleH() {
		return titleH;
	}

	/**
	 * 设置标题高度
	 * @param titleH
	 */
	public void setTitleH(int titleH) {
		this.titleH = titleH;
	}

	/**
	 * 编辑按钮是否hover
	 * @return
	 */
	public boolean isEditBtnHover() {
		return editBtnHover;
	}

	/**
	 * 设置编辑按钮hover
	 * @param editBtnHover
	 */
	public void setEditBtnHover(boolean editBtnHover) {
		this.editBtnHover = editBtnHover;
	}

	/**
	 * 获取编辑按钮是否被点击
	 * @return
	 */
	public boolean isEditBtnPress() {
		return editBtnPress;
	}

	/**
	 * 设置编辑按钮点击
	 * @param editBtnPress
	 */
	public void setEditBtnPress(boolean editBtnPress) {
		this.editBtnPress = editBtnPress;
	}

	/**
	 * 获取排序按钮区域
	 * @return
	 */
	public Rectangle getRectSortBtn() {
		return rectSortBtn;
	}

	/**
	 * 设置排序按钮区域
	 * @param rectSortBtn
	 */
	public void setRectSortBtn(Rectangle rectSortBtn) {
		this.rectSortBtn = rectSortBtn;
	}

	/** Whether the group's edit button works (the list is editable). */
	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}
}
