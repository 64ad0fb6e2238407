/*
 * Model behind a vertical list of annotation-type items, each with a normal and an alternate icon,
 * a label, optional data and a hit area. At construction it loads the permitted types, or nine
 * built-in types when none are given, into both the live list and a default list. Later calls can
 * put attached annotations in front and merge the defaults back after them. The hover flag on
 * items acts as the selection: getItemSelected returns the first hovered item, and setSelectedItem
 * and probeItemMouseStatus move it. calItemLocations stacks the items and sets recomdsize and
 * requestHeight, and refreshView recalculates the layout and then fires a state change.
 */
package com.dordenia.app.explorer.widget.basic.model;

import com.dordenia.app.explorer.data.constant.AnnotationType;
import com.dordenia.app.explorer.data.entity.GlobalAnnotation;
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

/**
 * 标注类型面板模型
 */
public class OAnnoTypePaneModel extends OBaseModel {
	// 对象
	public class ItemData {
		Image icon;// 显示图像
		Image iconBlue;// 选中图像
		String name;
		Object data;
		/**
		 * Doubles as the selection flag: the model treats the first item with this flag set as the
		 * selected item.
		 */
		Boolean hover;// 选中
		/**
		 * Hit rectangle in pane coordinates, filled in by calItemLocations and tested by
		 * probeItemMouseStatus.
		 */
		Rectangle area;
		/**
		 * Set for items built by createHighlightItemData.
		 */
		boolean highlight;// 高亮实体

		public ItemData(Image icon, String name) {
			this.icon = icon;
			this.name = name;
			hover = false;
			highlight = false;
			// The area starts empty, so it contains no point until calItemLocations lays the item
			// out.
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

		/**
		 * Updates the existing rectangle in place, so a reference obtained from getArea sees the
		 * new bounds.
		 */
		public void setArea(int x, int y, int w, int h) {
			area.setBounds(x, y, w, h);
		}

		public Object getData() {
			return data;
		}

		public void setData(Object data) {
			this.data = data;
		}

		public boolean isHighlight() {
			return highlight;
		}

		public void setHighlight(boolean highlight) {
			this.highlight = highlight;
		}
	}

	private List<ItemData> listItems;
	/**
	 * Items loaded at construction, kept so they can be restored into listItems or merged back
	 * into it.
	 */
	private List<ItemData> listItemsDefault;
	/**
	 * Fallback value for items without data; see getItemDataVal.
	 */
	private String text;
	/**
	 * Total height of the laid-out list plus one space of bottom margin, set by calItemLocations.
	 */
	private int requestHeight;
	Color itemNormalBorderColor;// 子模块默认边框颜色
	Color itemNormalBkColor;// 子模块默认背景颜色
	Color itemHoverBorderColor;// 子模块选中边框颜色
	Color itemHoverBkColor;// 子模块选中背景颜色
	Font itemFont;// 子模块字体
	Color itemColor;// 子模块下面文字颜色
	/**
	 * Base spacing unit from the global UI sizes, used for padding and row height.
	 */
	int space;
	/**
	 * Preferred size: the width of the first item and the same height as requestHeight.
	 */
	Dimension recomdsize;
	private UIAdapterUtil uIAdapterUtil;
	private Color keyColor;// 关键字颜色

	public OAnnoTypePaneModel(List<String> permAnnoTypes) {
		init(permAnnoTypes);
	}

	private void init(List<String> permAnnoTypes) {
		listItems = new ArrayList<ItemData>();
		listItemsDefault = new ArrayList<ItemData>();
		uIAdapterUtil = UIAdapterUtil.getInstance();
		itemFont = uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT");
		space = uIAdapterUtil.getGlobalBaseSize("SPACING");
		itemHoverBkColor = uIAdapterUtil.getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY");
		itemHoverBorderColor = uIAdapterUtil.getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY");
		itemNormalBkColor = uIAdapterUtil.getGlobalColor("WHITE");
		itemNormalBorderColor = uIAdapterUtil.getGlobalColor("WHITE");
		itemColor = uIAdapterUtil.getGlobalColor("BLACK");

		keyColor = uIAdapterUtil.getGlobalColor("DEEP_BLUE");
		recomdsize = new Dimension();
		// Runs after uIAdapterUtil is fetched, because createItemData loads its images through it.
		initData(permAnnoTypes);
	}

	private void initData(List<String> permAnnoTypes) {
		String imgid;
		String imgidBlue;
		String cat;
		// A null or empty permission list falls back to the nine built-in types below.
		if (permAnnoTypes != null && permAnnoTypes.size() > 0) {
			for (String annotype : permAnnoTypes) {
				cat = annotype;
				// The converted type name builds the icon paths; for example, a type converting to
				// person gives /isEditor/anno/person.png and /isEditor/anno/person_blue.png.
				String encat = AnnoTag.chToen(cat);
				imgid = String.format("/isEditor/anno/%s.png", encat);
				imgidBlue = String.format("/isEditor/anno/%s_blue.png", encat);
				// addDefaultItemData skips any type whose icons cannot be loaded.
				addDefaultItemData(imgid, imgidBlue, cat);
			}
		} else {
			addDefaultItemData("/isEditor/anno/person.png", "/isEditor/anno/person_blue.png",
					uIAdapterUtil.getLocalString("Pips_AnnoType_Person"));
			addDefaultItemData("/isEditor/anno/location.png", "/isEditor/anno/location_blue.png",
					uIAdapterUtil.getLocalString("Pips_AnnoType_Location"));
			addDefaultItemData("/isEditor/anno/organization.png", "/isEditor/anno/organization_blue.png",
					uIAdapterUtil.getLocalString("Pips_AnnoType_Organization"));
			addDefaultItemData("/isEditor/anno/item.png", "/isEditor/anno/item_blue.png",
					uIAdapterUtil.getLocalString("Pips_AnnoType_Article"));
			addDefaultItemData("/isEditor/anno/recipe.png", "/isEditor/anno/recipe_blue.png",
					uIAdapterUtil.getLocalString("Pips_AnnoType_Recipe"));
			addDefaultItemData("/isEditor/anno/event.png", "/isEditor/anno/event_blue.png",
					uIAdapterUtil.getLocalString("Pips_AnnoType_Event"));
			addDefaultItemData("/isEditor/anno/process.png", "/isEditor/anno/process_blue.png",
					uIAdapterUtil.getLocalString("Pips_AnnoType_Process"));
			addDefaultItemData("/isEditor/anno/terminology.png", "/isEditor/anno/terminology_blue.png",
					uIAdapterUtil.getLocalString("Pips_AnnoType_Terminology"));
			addDefaultItemData("/isEditor/anno/works.png", "/isEditor/anno/works_blue.png",
					uIAdapterUtil.getLocalString("Pips_AnnoType_Production"));
		}
	}

	/**
	 * Adds the item to the live list only, so appendAllDefaultItemDatas discards it.
	 */
	public void addItemData(String imgid, String imgidBlue, String name) {
		ItemData itemData = createItemData(imgid, imgidBlue, name);
		listItems.add(itemData);
	}

	/**
	 * Labels the item with the type's show name, builds its icon paths from the type's name and
	 * stores val as data; returns null if an image is missing.
	 */
	public ItemData createItemData(AnnotationType annoType, String val) {
		String catName = annoType.getShowName();
		String encat = annoType.getName();
		String imgid = String.format("/isEditor/anno/%s_blue.png", encat);
		String imgidBlue = String.format("/isEditor/anno/%s_blue.png", encat);
		ItemData itemData = createItemData(imgid, imgidBlue, catName);
		if (itemData != null) {
			itemData.setData(val);
		}
		return itemData;
	}

	/**
	 * Works like createItemData for a type, but uses the orange icon set and marks the item
	 * highlighted.
	 */
	public ItemData createHighlightItemData(AnnotationType annoType, String val) {
		String catName = annoType.getShowName();
		String encat = annoType.getName();
		String imgid = String.format("/isEditor/anno/%s_orange.png", encat);
		String imgidBlue = String.format("/isEditor/anno/%s_orange.png", encat);
		ItemData itemData = createItemData(imgid, imgidBlue, catName);
		if (itemData != null) {
			itemData.setData(val);
			itemData.setHighlight(true);
		}
		return itemData;
	}

	/**
	 * Both images must load; if either is missing the result is null, which addDefaultItemData and
	 * addAttachData check.
	 */
	public ItemData createItemData(String imgid, String imgidBlue, String name) {
		Image img = uIAdapterUtil.getLocalImage(imgid);
		Image imgBlue = uIAdapterUtil.getLocalImage(imgidBlue);
		if (img == null || imgBlue == null) {
			return null;
		}
		ItemData itemData = new ItemData(img, name);
		itemData.setIconBlue(imgBlue);
		return itemData;
	}

	public void addDefaultItemData(String imgid, String imgidBlue, String name) {
		ItemData itemData = createItemData(imgid, imgidBlue, name);
		if (itemData == null) {
			return;
		}
		listItems.add(itemData);
		// The same object goes into both lists, so its hover state is shared between them.
		listItemsDefault.add(itemData);
	}

	/**
	 * 用默认的标注类型数据替换当前数据
	 */
	public void appendAllDefaultItemDatas() {
		// Replaces all current items, attached ones included, with the defaults; the selection
		// step below needs at least one default.
		listItems.clear();
		listItems.addAll(listItemsDefault);
		// Hover flags live on the shared default objects, so a default that was selected earlier
		// stays selected here.
		if (getItemSelected() == null)// 添加后，当前没有选中项，则选中第一个
			listItems.get(0).setHover(true);
		refreshView();
	}

	/**
	 * 追加默认的标注类型数据-- 合并操作
	 */
	public void appendDefaultItemDatas() {
		// Appends each default that existItemData does not find, keeping the current items first.
		for (int i = 0; i < listItemsDefault.size(); i++) {
			if (!existItemData(listItemsDefault.get(i))) {
				listItems.add(listItemsDefault.get(i));
			}
		}
	}

	/**
	 * 判断当前标注集合中是否存在目标标注
	 */
	private boolean existItemData(ItemData item) {
		for (int i = 0; i < listItems.size(); i++) {
			ItemData itemExist = listItems.get(i);
			// Items match on name and on effective value, where getItemDataVal substitutes text
			// for missing data; for example, a default with no data matches an attached item of
			// the same name whose value equals the current text.
			if (item.getName().equals(itemExist.getName()) && getItemDataVal(item).equals(getItemDataVal(itemExist))) {
				return true;
			}
		}
		return false;
	}

	public void addAttachDatas(List<GlobalAnnotation> listGlobalAnnos) {
		// Rebuilds the list: highlighted items for each global annotation come first in input
		// order, then the defaults not already present.
		listItems.clear();
		List<ItemData> listAdd = new ArrayList<ItemData>();
		for (int i = 0; i < listGlobalAnnos.size(); i++) {
			GlobalAnnotation globalAnno = listGlobalAnnos.get(i);
			ItemData itemData = createHighlightItemData(globalAnno.getName(), globalAnno.getVal());
			if (itemData != null) {
				listAdd.add(itemData);
			}
		}
		// The list was just cleared, so the attached items end up first and the defaults are
		// merged after them.
		listItems.addAll(0, listAdd);
		appendDefaultItemDatas();
		// clearItemSelected clears the first hovered item it finds, then the first item is
		// selected; this needs a non-empty list after merging.
		clearItemSelected();
		listItems.get(0).setHover(true);
		refreshView();
	}

	public void refreshView() {
		// Layout is recalculated before notifying, so listeners read current areas and sizes.
		calItemLocations();
		fireStateChanged();
	}

	/**
	 * 在列表开头添加标注类型
	 * 
	 * @return 图像缺失时返回false
	 */
	public boolean addAttachData(AnnotationType annoType, String val) {
		ItemData itemData = createItemData(annoType, val);
		if (itemData == null) {
			return false;
		}
		// Puts the item at the top without recalculating layout; refreshView must run afterwards
		// to update the areas.
		listItems.add(0, itemData);
		return true;
	}

	public void addItemData(String icon, String iconBlue, String name, Object data) {
		// A null icon path is rejected before any image lookup, and the item takes arbitrary data.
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
		itemData.setData(data);
		listItems.add(itemData);
	}

	public void setWidth(int width) {
		super.setWidth(width);
		// Re-runs layout after the base model stores the new width.
		calItemLocations();
	}

	private void calItemLocations() {
		int offsetx = 0;
		int offsety = 0;
		int itemWidth = 0;
		requestHeight = 0;
		// Each row is one line of itemFont text plus one space tall.
		int itemHeight = uIAdapterUtil.getStringH(itemFont) + space;
		for (ItemData item : listItems) {
			// Item width is 80% of the local ISEDITOR_CONNECT_WIDTH size plus two spaces plus the
			// icon width; for example, a base of 100, space 4 and a 16-pixel icon give 80 + 8 + 16
			// = 104.
			int needwidth = uIAdapterUtil.getLocalBaseSize("ISEDITOR_CONNECT_WIDTH") * 8 / 10;
			needwidth += space * 2;
			needwidth += item.icon.getWidth(null);
			// The recommended width is taken from the first item only.
			if (itemWidth == 0) {
				itemWidth = needwidth;
			}
			// Items are stacked in one column at x = 0.
			item.setArea(offsetx, offsety, needwidth, itemHeight);
			offsety += itemHeight;
		}
		// With n items the height is n rows plus one bottom space; an empty list gives a height of
		// just space and a width of 0.
		recomdsize.setSize(itemWidth, offsety + space);
		requestHeight = offsety + space;
	}

	/**
	 * Moves the selection one step down when isAdd is true and up otherwise, wrapping around at
	 * both ends.
	 */
	public void setSelectedItem(boolean isAdd) {
		ItemData itemSelected = getItemSelected();
		// With nothing selected, it selects the first item when moving down and the last item when
		// moving up.
		if (itemSelected == null) {// 初始化选中第一个
			if (isAdd) {// 添加
				listItems.get(0).setHover(true);
			} else {
				listItems.get(listItems.size() - 1).setHover(true);
			}
			fireStateChanged();
			return;
		}
		// Clears every hover flag so that only the new item ends up selected.
		for (ItemData item : listItems) {
			item.setHover(false);
		}
		int indexOf = listItems.indexOf(itemSelected);
		if (isAdd) {
			indexOf++;
		} else {
			indexOf--;
		}
		// Wraparound example: with 5 items, stepping up from index 0 gives -1, which becomes 4;
		// stepping down from 4 gives 5, which becomes 0.
		if (indexOf < 0)
			indexOf = listItems.size() - 1;
		if (indexOf == listItems.size())
			indexOf = 0;
		listItems.get(indexOf).setHover(true);
		fireStateChanged();
	}

	/**
	 * 针对鼠标的状态和区域进行限制
	 * 
	 * @return 在范围内返回对应项，不在范围内返回Null
	 */
	public ItemData probeItemMouseStatus(Point pt, OItemPaneModel.MouseDetectType type) {
		// Every item not under the point loses hover, whatever the type. The item under the point
		// gains hover only for a HOVER probe and otherwise keeps its flag. If areas overlap, the
		// last containing item is returned.
		ItemData ret = null;
		for (ItemData item : listItems) {
			if (item.area.contains(pt)) {
				ret = item;
				if (type.equals(OItemPaneModel.MouseDetectType.HOVER)) {
					item.setHover(true);
				}
			} else {
				item.setHover(false);
			}
		}
		return ret;
	}

	/**
	 * Clears only the first hovered item, which relies on at most one item being hovered.
	 */
	public void clearItemSelected() {
		for (ItemData item : listItems) {
			if (item.isHover()) {
				item.setHover(false);
				break;
			}
		}
	}

	/**
	 * The selection is the first item with hover set, or null when no item has it.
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

	/**
	 * Returns the live list, so changes made through it affect layout and selection directly.
	 */
	public List<ItemData> getListItems() {
		return listItems;
	}

	/**
	 * Replaces the live list without recalculating layout; the defaults list is left as it is.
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

	/**
	 * 获取标注值，无数据时返回当前文本
	 */
	public String getItemDataVal(ItemData item) {
		// Missing or empty data falls back to the model text.
		if (item.getData() == null || item.getData().toString().isEmpty()) {
			return getText();
		}
		return item.getData().toString();
	}

	public Color getKeyColor() {
		return keyColor;
	}

	public void setKeyColor(Color keyColor) {
		this.keyColor = keyColor;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		// Fires a state change so views refresh, but does not recalculate layout.
		this.text = text;
		fireStateChanged();
	}

}
