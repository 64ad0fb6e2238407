/*
 * Keeps the state and layout of a popup list of time periods, with one row per unique name and a
 * fixed block below the rows whose rectangle is held in setArea. loadRes must run first: it reads
 * spacing, colors, fonts, row sizes and the enable icon from UIAdapterUtil, and the layout uses
 * those sizes. addItem and clearItems change the list, then recompute every row rectangle and the
 * overall popup size. The probe methods hit-test a mouse point against those rectangles and update
 * the hover, pressed, selected and enabled flags on the rows.
 */
package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.element.TimeperiodPopupMenuItem;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TimeperiodPopupMenuModel extends OBaseListModel{
	List<TimeperiodPopupMenuItem> items = new ArrayList<TimeperiodPopupMenuItem>();
	/**
	 * Names already added; doAddItem consults it so each name is accepted once, compared
	 * case-sensitively.
	 */
	Set<String> cache = new HashSet<String>();
	
	int setBlockHeight;
	
	Color deepColor;
	Color whiteColor;
	Color bgdisgrayColor;
	Color bgdisdeepgrayColor;
	Color lightblueColor;
	
	Font bodyFont;
	Font desFont;
	
	Image tpItemEnableIcon;
	
	int scrollBarWidth = 13;
	Boolean needScrollBar = false;
	
	int yscrollpos = 0; //pixels to scroll
	int count = 0;
	
	TimeperiodPopupMenuItem curselitem;
	Rectangle setArea;
	
	/**
	 * Row count above which needScrollBar turns true and rows get narrower; it is also the row
	 * count getCompMaxDimension sizes for.
	 */
	int maxTpNum = 8;
	
	
	
	/**
	 * Sets height before width on the base model; calcItemLocations reports the popup size through
	 * here.
	 */
	public void setSize(int width, int height){
		super.setHeight(height);
		super.setWidth(width);
	}
	
	/**
	 * Layout is recomputed only when a row is really added; a duplicate name or a null from
	 * createItem leaves the rows and the size unchanged.
	 */
	public void addItem(String tpName, Date startTime, Date endTime){
		Boolean flag = doAddItem(tpName, startTime, endTime);
		if(flag)
			reLayoutItems();
	}
	
	public void selectAllItems(){
		for(TimeperiodPopupMenuItem item: this.items){
			item.setSelected(true);
		}
	}
	
	/**
	 * With count back to zero, the relayout shrinks the height to space plus setBlockHeight.
	 */
	public void clearItems(){
		items.clear();
		cache.clear();
		reLayoutItems();
	}
	
	public List<String> getOItems(){
		List<String> ret = new ArrayList<String>();
		
		for(TimeperiodPopupMenuItem item: this.items){
			ret.add(item.getTpName());
		}
		
		return ret;
	}
	
	public List<TimeperiodPopupMenuItem> getItems(){
		return items;
	}
	
	/**
	 * Every row first loses hover and pressed, so only rows under pt keep a flag after the call.
	 * For PRESSED, operflag is passed to selectItem as clearother. Returns true if any row
	 * contains pt.
	 */
	public Boolean probeItemByPoint(Point pt, MouseProbeType type, Boolean operflag){
		Boolean ret = false;
		for(TimeperiodPopupMenuItem item: this.items){
			item.setPressed(false);
			item.setHover(false);
			
			if(item.getArea().contains(pt)){
				//Set hover item and selected item
				if(type.equals(MouseProbeType.HOVER))
					item.setHover(true);
				else if(type.equals(MouseProbeType.PRESSED)){
					item.setPressed(true);
					selectItem(item, operflag);
					
				}
				ret = true;
			}
		}
		return ret;
	}
	
	/**
	 * Matches the name ignoring case, unlike the case-sensitive duplicate check, and selects only
	 * the first match while clearing all other rows.
	 */
	public void setItemEnable(String tpName){
		for(TimeperiodPopupMenuItem item: this.items){
			if(item.getTpName().equalsIgnoreCase(tpName)){
				item.setPressed(true);
				selectItem(item,true);
				break;
			}
		}
	}
	
	public Boolean probeSetByPoint(Point pt){
		Boolean ret = false;
		if(setArea != null && setArea.contains(pt))
			return true;
		return ret;
	}
	
	public Rectangle getSetArea() {
		return setArea;
	}

	public void setSetArea(Rectangle setArea) {
		this.setArea = setArea;
	}

	public int getSetBlockHeight() {
		return setBlockHeight;
	}
	
	/**
	 * Height of all rows including the one-pixel gap after each, without the top spacing; 10 rows
	 * of 30 give 310.
	 */
	public int getScrollViewHeight(){
		int size = items.size();
		return size * this.itemheight + size;
	}

	public Boolean needScrollBar() {
		return needScrollBar;
	}
	
	
	
	public void setScrollPos(int scrollpos){
		this.yscrollpos = scrollpos;
	}
	
	public int getScrollPos(){
		return this.yscrollpos;
	}
	public int getCount() {
		return count;
	}

	public Image getTpItemEnableIcon() {
		return tpItemEnableIcon;
	}

	public void setTpItemEnableIcon(Image tpItemEnableIcon) {
		this.tpItemEnableIcon = tpItemEnableIcon;
	}

	public Color getBgdisgrayColor() {
		return bgdisgrayColor;
	}

	public Font getBodyFont() {
		return bodyFont;
	}

	public Color getDeepColor() {
		return deepColor;
	}

	public Font getDesFont() {
		return desFont;
	}

	public Color getLightblueColor() {
		return lightblueColor;
	}

	public Color getWhiteColor() {
		return whiteColor;
	}

	public Color getBgdisdeepgrayColor() {
		return bgdisdeepgrayColor;
	}
	
	/**
	 * Must run before any item is added, because the layout reads space, itemwidth, itemheight and
	 * setBlockHeight, which are set here; the border size is fixed at 1.
	 */
	public void loadRes(){
		uIAdapterUtil = UIAdapterUtil.getInstance();
		space = uIAdapterUtil.getGlobalBaseSize("SPACING"); //间距 
		
		deepColor = uIAdapterUtil.getGlobalColor("DEEP_BLUE");
		whiteColor = uIAdapterUtil.getGlobalColor("WHITE");
		bgdisgrayColor = uIAdapterUtil.getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY");
		bgdisdeepgrayColor = uIAdapterUtil.getGlobalColor("BACKGROUND_DISABLED_DEEP_GRAY");
		lightblueColor = uIAdapterUtil.getGlobalColor("LIGHT_BLUE");

		bodyFont =  uIAdapterUtil.getGlobalFont("BODY_FONT");
		desFont = uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT");
		
		this.itemheight = uIAdapterUtil.getGlobalBaseSize("TIMEPERIOD_POPUPMENU_ITEM_HEIGHT");
		this.itemwidth = uIAdapterUtil.getGlobalBaseSize("TIMEPERIOD_POPUPMENU_ITEM_WIDTH");
		this.setBlockHeight = uIAdapterUtil.getGlobalBaseSize("TIMEPERIOD_POPUPMENU_SET_ITEM_HEIGHT");
		this.itemBorderCornerSize = uIAdapterUtil.getGlobalBaseSize("ROUND_CORNER_SIZE"); //圆角大小
		this.itemBorderSize = 1;
		
		this.tpItemEnableIcon = uIAdapterUtil.getGlobalImage("/desktop/taskbar/tpenable.png");
		
	}
	
	/**
	 * The name enters cache only after the row is stored, so a null from createItem does not block
	 * a later attempt with the same name.
	 */
	private Boolean doAddItem(String tpName, Date startTime, Date endTime){
		if(cache.contains(tpName))
			return false;
		
		TimeperiodPopupMenuItem item = TimeperiodPopupMenuItem.createItem(tpName, startTime, endTime);
		if(item == null)
			return false;
		
		items.add(item);
		cache.add(tpName);
		
		return true;
	}
	
	private void reLayoutItems(){
		calcItemLocations();
	}
	
	private void calcItemLocations(){
		int offsetx = space;
		int offsety = space;
		
		this.count = items.size();
		detectScrollBarNeed();
		
		int width = itemwidth;
		// With a scroll bar, rows are narrowed by the bar width plus half the spacing; itemwidth
		// 200 and space 10 give 200 - 13 - 5 = 182.
		if(this.needScrollBar){
			width -= scrollBarWidth;
			width -= space/2;
		}
		
		// Rows stack downward from (space, space) with a one-pixel gap; with itemheight 30 and
		// space 10 they start at y 10, 41 and 72.
		for(TimeperiodPopupMenuItem item: this.items){
			item.setArea(offsetx, offsety, width, itemheight);
			offsety += itemheight;
			offsety++;
		}
		
		// Height covers rows, gaps and top spacing before the set block is added: 3 rows of 30
		// with space 10 give 90 + 3 + 10 = 103. Width adds spacing on both sides.
		int comHeight = (itemheight * count + count) + space;
		//Set Link Block Height
		comHeight = comHeight + setBlockHeight;
		
		int comWidth = itemwidth + space*2;
		this.setSize(comWidth, comHeight);
	}
	
	/**
	 * Same formula as calcItemLocations but for maxTpNum rows, giving the tallest size the popup
	 * reaches before it scrolls.
	 */
	public Dimension getCompMaxDimension(){
		int comHeight = (itemheight * maxTpNum + maxTpNum) + space;
		//Set Link Block Height
		comHeight = comHeight + setBlockHeight;
		return new Dimension(itemwidth + space*2, comHeight);
	}
	
	private void detectScrollBarNeed(){
		int size = items.size();
		if(size > maxTpNum)
			this.needScrollBar = true;
		else
			this.needScrollBar = false;
	}
	
	/**
	 * With clearother true every row is first deselected and disabled, so this row ends up as the
	 * only one selected and enabled. With false, the other rows keep their flags.
	 */
	private void selectItem(TimeperiodPopupMenuItem item, Boolean clearother){
		
		if(clearother) {
			for(TimeperiodPopupMenuItem subitem: items) {
				subitem.setSelected(false);
				subitem.setEnable(false);
			}
		}
		item.setSelected(true);
		item.setEnable(true);
		this.curselitem = item;
	}
	
	public TimeperiodPopupMenuModel(){
		this.yscrollpos = 0;
		maxTpNum = 8;
	}

}
