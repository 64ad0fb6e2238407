/*
 * Keeps an ordered list of filter tags, with a set of unique values that blocks duplicates, and
 * lays the tags out as rows of chips that fit the model width. Layout gives each tag an overall
 * area, a category-icon area and a delete-button area, and records the total height needed. Every
 * change to the items or the width reruns layout, and item changes then fire a state change. The
 * probe methods map a point to a tag, its delete button, or a hovered tag, using the areas from
 * the last layout. Colours, font, spacing and the delete image come from global UI settings at
 * construction.
 */
package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.element.FilterItem;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 多值选择面板model
 * 
 * @deprecated
 */
@Deprecated
public class OFilterPaneModel extends OBaseModel {
	//显示的所有条目
	List<FilterItem> items = new ArrayList<FilterItem>();
	Set<String> index = new HashSet<String>();//快速索引，因为设计成不同类型的不能重复但是有相同id ，把类型当做id的一部分
	int space = 5;
	Font txtFont;
	FontMetrics fontMetrics;
	Color txtColor;
	Color borderColor;
	Color itemBackGroundColor;
	Color itemBorderColor;
	private Color btnAreaColor;
	int borderSize;//边界粗细
	int cornersize=0;//圆角半径
	Image delimg;
	int requestHeight;
	private UIAdapterUtil uIAdapterUtil = UIAdapterUtil.getInstance();

	public OFilterPaneModel(){
		txtFont = uIAdapterUtil.getGlobalFont("SMALL_FONT");
		txtColor = uIAdapterUtil.getGlobalColor("WHITE");
		borderSize = uIAdapterUtil.getGlobalBaseSize("COMP_BORDER_SIZE");
		borderColor = uIAdapterUtil.getGlobalColor("BLACK_PER");
		btnAreaColor = uIAdapterUtil.getGlobalColor("BRIGHT_BLUE");
		space = uIAdapterUtil.getGlobalBaseSize("SPACING");
		// The global image must be a BufferedImage, or construction fails on this cast.
		delimg = (BufferedImage)uIAdapterUtil.getGlobalImage("/basic/widget/delete.png");
		requestHeight = 0;
		itemBackGroundColor = uIAdapterUtil.getGlobalColor("DEEP_ORANGE");
		itemBorderColor = uIAdapterUtil.getGlobalColor("DEEP_ORANGE");
	}
	
	/**
	 * A width change reflows the tags, because wrapping depends on the width.
	 */
	@Override
	public void setWidth(int width) {
		super.setWidth(width);
		calItemLocations();
	}
	
	public Color getItemBackGroundColor() {
		return itemBackGroundColor;
	}

	public Color getItemBorderColor() {
		return itemBorderColor;
	}

	public int getBorderSize() {
		return borderSize;
	}

	public Color getBorderColor() {
		return borderColor;
	}

	public Color getBtnAreaColor() {
		return btnAreaColor;
	}
	
	public int getCornerSize(){
		return cornersize;
	}
	
	public int getSpace() {
		return space;
	}

	public Image getDelimg() {
		return delimg;
	}
	public List<FilterItem> getItems(){
		return items;
	}
	
	public Color getTxtColor() {
		return txtColor;
	}

	public Font getTxtFont() {
		return txtFont;
	}

	public int getRequestHeight() {
		return requestHeight;
	}
	
	public void removeItem(FilterItem item){
		if(item == null){
			return;
		}
		items.remove(item);
		index.remove(item.getUniqVal());
		calItemLocations();
		fireStateChanged();
	}
	
	public void updateItemKey(FilterItem item, String key){
		// Layout reruns only when the previous key was blank after trimming. The icon is then
		// refreshed from the item's image id.
		if(item.getKey().trim().isEmpty()){
			item.setKey(key);
			calItemLocations();
		}else{
			item.setKey(key);
		}
		item.setIcon(uIAdapterUtil.getGlobalImage(item.getImgId()));
		fireStateChanged();
	}
	
	/**
	 * Replaces all tags. Unlike addItem, it sets no icons, so each given tag must already carry
	 * one, because layout reads every tag's icon width.
	 */
	public void addItems(List<com.dordenia.framework.widget.basic.element.FilterItem> items){
		this.items.clear();
		index.clear();
		for(FilterItem tag : items){
			// Each one goes to the front, so the list ends in reverse input order; duplicates are
			// dropped, keeping the first one.
			if(index.add(tag.getUniqVal())){
				this.items.add(0, tag);
			}
		}
		
		calItemLocations();
		fireStateChanged();
	}
	
	public void addItem(String type, String key,String val){
		// A null key or a null or empty value is ignored, as is a tag whose unique value is
		// already present. A new tag goes to the front.
		if(key == null || val==null || val.isEmpty()){
			return;
		}
		FilterItem item = new FilterItem(type, key, val);
		if(index.contains(item.getUniqVal()))
			return;
		item.setIcon(uIAdapterUtil.getGlobalImage(item.getImgId()));
		this.items.add(0, item);
		index.add(item.getUniqVal());
		calItemLocations();
		fireStateChanged();
	}
	/**
	 * 计算选择条控件的布局
	 */
	protected void calItemLocations(){
		requestHeight = 0;
		// Layout starts one space plus two pixels from the top.
		int offsety = space+2;
		//顺便计算下需要的高度
			offsety = calTagsLocations(items, offsety);
		
		requestHeight = offsety;
	}
	
	/**
	 * Chip width is text width + space + 2 × (delete-image width + space). With space 5, delete
	 * image 10 and text 40 that is 75. At width 200, the first chip sits at x 5 and usedwidth
	 * becomes 82. The second has 200−82−10 = 108 left, so it sits at x 82 and usedwidth becomes
	 * 159. The third has only 31 left, so it wraps to x 5 on a new row.
	 */
	private int calTagsLocations (List<FilterItem> items, int offsety){
		int usedwidth = 0;
		int offsetx = space;
		int itemHeight = uIAdapterUtil.getStringH(txtFont)+space/2;
		for(FilterItem item : items){
			String val = item.getVal();
			int needwidth = uIAdapterUtil.getStringW(txtFont, val)+space;
			needwidth += (2 * (delimg.getWidth(null)+space));
			if(usedwidth>0){
				int leftwidth = this.getWidth()-usedwidth-space*2;
				if(leftwidth<needwidth){//不够放需要的宽度，换行
					offsety += itemHeight+space-1;;
					offsetx = space;
					usedwidth = space;
				}else{
					offsetx = usedwidth;
				}
			}else{
				usedwidth = space;
			}
			item.setArea(offsetx, offsety, needwidth, itemHeight);
			//计算item中内容区域
			int iconWidth = item.getIcon().getWidth(null);
			item.setCatarea(offsetx+space/2, offsety, iconWidth, itemHeight);
			//计算item删除按钮区域
			iconWidth = delimg.getWidth(null);
			// The delete button is right-aligned inside the chip.
			item.setDelbtnarea(offsetx+needwidth-iconWidth, offsety, iconWidth, itemHeight);
			usedwidth += (needwidth + space/2);
		}
		// Total height adds one row height plus a space when there are tags, then a final space,
		// so an empty list needs space+2+space.
		if(items.size()>0)
			offsety += itemHeight+space;
		offsety += space;
		return offsety;
	}
	
	/**
	 * Returns the first tag in list order whose delete area holds the point, or null.
	 */
	public FilterItem probeItemDelClick(Point pt){
		FilterItem ret = null;
		for(FilterItem item : items){
			if(item.getDelbtnarea().contains(pt)){
				ret = item;
				break;
			}
			
		}
		return ret;
	}
	
	public FilterItem probeItemClick(Point pt){
		FilterItem ret = null;
		for(FilterItem item : items){
			// Points on the delete button are excluded, so a click there goes only to
			// probeItemDelClick.
			if(item.getArea().contains(pt) && !item.getDelbtnarea().contains(pt)){
				ret = item;
				break;
			}
			
		}
		return ret;
	}
	
	/**
	 * Clears the hover flag on every tag, marks each tag containing the point, and returns the
	 * last such tag, or null.
	 */
	public FilterItem probeItemHover(Point pt){
		FilterItem ret = null;
		for(FilterItem item : items){
			item.setHover(false);
			if(item.getArea().contains(pt)){
				ret = item;				
				item.setHover(true);
			}
			
		}
		return ret;
	}
}
