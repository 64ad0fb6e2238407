/*
 * Holds the tags shown in an annotation tag pane, lays them out in wrapping rows and answers hit
 * tests for clicks and hover. Each add or remove updates both the tag list and the index set,
 * recomputes every tag's rectangles in calItemLocations and then calls fireStateChanged. The
 * five-argument addTag also sends an ADD_ANNO_IN_PANEL event to the custom listeners. The probe
 * methods read the rectangles from the last layout, so the width must be set first, and setWidth
 * reruns the layout.
 */
package com.dordenia.app.explorer.widget.basic.model;

import com.dordenia.app.explorer.data.constant.AssignType;
import com.dordenia.app.explorer.widget.anno.event.CustomChangeEvent;
import com.dordenia.app.explorer.widget.anno.event.CustomChangeListener;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.model.OBaseModel;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OCatTagPaneModel extends OBaseModel {

	/**
	 * Newest first, because every add inserts at position 0; the layout and the probe methods walk
	 * the tags in this order.
	 */
	List<AnnoTag> tags ;
	String textAnno;
	/**
	 * Unique values of the tags currently in the list, used to reject duplicate adds; every add
	 * and remove keeps it in step with tags.
	 */
	Set<String> index ;

	int space ;
	
	Font txtFont ;
	FontMetrics fontMetrics ;
	Color txtColor ;
	Color borderColor;
	
	Color topicBackGroundColor ;
	Color toolbarBackGroundColor ;
	
	Color   itemBackGroundColor ; 
	Color   itemBgAutoScanColor ;
	//标记显示的Color
	Color   itemBgMarkedColor ;
	Color   itemBorderColor ;
	Color   itemBorderAutoScanColor ;
	
	int    borderSize;
	int    cornersize ;
	int    toolbarHeight ;
	int    catWidth ;
	/**
	 * Only setScanBtnWidth sets this, so it is zero until that is called.
	 */
	int    autoScanBtnWidth ;
	Image  delimg ;
	int    requestHeight ;
	
	/**
	 * Field initializers run before the constructor body, so the constructor can already read
	 * sizes, colors and images through this instance.
	 */
	private UIAdapterUtil uIAdapterUtil = UIAdapterUtil.getInstance() ;
	
	//脏标识，默认为false
	private boolean dirty ;
	
	/**
	 * Kept apart from the base model's listeners; only fireChange notifies these.
	 */
	private List<CustomChangeListener> customListeners;
	
	public void addChangeListener(CustomChangeListener listener) {
		this.customListeners.add(listener) ;
	}
	
	public void removeChangeListener(CustomChangeListener listener) {
		this.customListeners.remove(listener) ;
	}
	
	/**
	 * Calls each listener in the order it was registered, on the caller's thread.
	 */
	public void fireChange(CustomChangeEvent event) {
		for(CustomChangeListener listener : this.customListeners) {
			listener.stateChanged(event);
		}
	}
	
	/**
	 * constructor of model for tag pane
	 */
	public OCatTagPaneModel(){
		
		tags = new ArrayList<AnnoTag>();
		index = new HashSet<String>();
		this.cornersize = 0 ; 
		this.txtFont = uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT");
		toolbarHeight = uIAdapterUtil.getLocalBlockParams("PIPS_ANNO_PANEL.ANNO_TOOLBAR").height;
		catWidth = uIAdapterUtil.getLocalBlockParams("PIPS_ANNO_PANEL.ANNO_TYPE_COMBOX").width;
		txtColor = uIAdapterUtil.getGlobalColor("WHITE") ;
		borderSize = uIAdapterUtil.getGlobalBaseSize("COMP_BORDER_SIZE") ;
		borderColor = uIAdapterUtil.getLocalColor("BORDER_CYAN") ;
		space = uIAdapterUtil.getGlobalBaseSize("SPACING");
		delimg = (BufferedImage)uIAdapterUtil.getLocalImage("/isEditor/widget/delete_white.png");
		topicBackGroundColor = uIAdapterUtil.getLocalColor("TITLE_CYAN") ;
		toolbarBackGroundColor = uIAdapterUtil.getLocalColor("TITLE_CYAN") ;
		requestHeight = 0 ;
		itemBackGroundColor = uIAdapterUtil.getGlobalColor("LIGHT_BLUE") ;
		itemBorderColor = uIAdapterUtil.getGlobalColor("SOFT_BLUE") ;
		itemBgAutoScanColor = uIAdapterUtil.getLocalColor("BACKGROUND_CYAN") ;
		itemBgMarkedColor = uIAdapterUtil.getGlobalColor("DEEP_ORANGE") ;
		itemBorderAutoScanColor = uIAdapterUtil.getGlobalColor("SOFT_BLUE") ;
		
		this.customListeners = new ArrayList<CustomChangeListener>() ;
		this.dirty = false ;
		
	}
	
	public int getCatWidth(){
		return this.catWidth ;
	}
	
	public int getScanBtnWidth(){
		return this.autoScanBtnWidth ;
	}
	
	public void setScanBtnWidth(int width){
		this.autoScanBtnWidth = width ;
	}
	
/**
 * The rows wrap by width, so every width change must recompute the tag rectangles.
 */
@Override
public void setWidth (int width){
	super.setWidth(width) ;
	calItemLocations() ;
}


	public Color getTopicBackGroundColor(){
		return  topicBackGroundColor ;
	}
	public Color getToobarBackGroundColor(){
		return toolbarBackGroundColor ;
	}
	public Color getItemBackGroundColor(){
		return  itemBackGroundColor ;
	}
	public Color getItemBorderColor(){
		return itemBorderColor;
	}
	public Color getItemBgAutoScanColor(){
		return itemBgAutoScanColor ;
	}
	public Color getItemBgMarkedColor(){
		return itemBgMarkedColor ;
	}
	
	public void setItemBgMarkedColor(Color itemBgMarkedColor){
		this.itemBgMarkedColor = itemBgMarkedColor;
	}
	
	public Color getItemBorderAutoScanColor(){
		return itemBorderAutoScanColor;
	}
	
	public int  getBorderSize(){
		return  borderSize ;
	}
	public Color getBorderColor(){
		return this.borderColor ;
	}
	
	public int getCornerSize(){
		return this.cornersize ;
	}
	
	public int getToolbarHeight(){
		return this.toolbarHeight;
	}

	public void setToolbarHeight(int toolbarHeight){
		this.toolbarHeight=toolbarHeight;
	}

	public int getSpace(){
		return this.space ;
	}

	public Image getDelimg() {
		return delimg;
	}
	public List<AnnoTag> getTags(){
		return this.tags ;
	}
	
	/**
	 * Linear search that returns the first tag whose category and value both match exactly, or
	 * null when none matches or the list is empty.
	 */
	public AnnoTag getAnnoTag(String category, String val) {
		if(tags == null || tags.isEmpty()) {
			return null ;
		}
		
		for(int i = 0; i < tags.size(); i++) {
			AnnoTag gettag =  tags.get(i) ;
			if(gettag.getCategory().equals(category) && gettag.getVal().equals(val)) {
				return gettag ;
			}
		} 
		
		return null ;
	}
	
	/**
	 * Builds a new list on every call, holding only the tags whose create type is "user", in pane
	 * order.
	 */
	public List<AnnoTag> getUserTags(){
		
		List<AnnoTag> userTags = new ArrayList<AnnoTag>() ;
		for(int i = 0; i< tags.size(); i++) {
			AnnoTag tag = tags.get(i) ;
			if(tag.getCreatetype().equals("user")) {
				userTags.add(tag) ;
			}
		}
		
		return userTags;
	}
	
	
	
	public Color getTxtColor(){
		return this.txtColor ;
	}
	public Font getTxtFont(){
		return this.txtFont ;
	}
	public int getRequestHeight() {
		return requestHeight;
	}
	
	
	
/**
 * 修改标签类型
 * @param tag
 * @param category
 */
public void updateTagCat(AnnoTag tag, String category){
	// Tags with no create type and system-assigned tags keep their category; the method returns
	// without relaying out or notifying.
	if(tag == null || tag.getCreatetype() == null || tag.getCreatetype().equals(AssignType.SYSTEM.getType())){
		return ;
	}
	
	tag.setCategory(category);
	//显示的图标也要变
	tag.setIcon(uIAdapterUtil.getLocalImage(tag.getImgId()));
	
	calItemLocations();
	fireStateChanged();
	 
}


/**
 * 移除标签
 * @param tag
 */
public void removeTag(AnnoTag tag){
	// A tag with a blank category is left in place.
	if(tag == null || tag.getCategory().trim().isEmpty()){
		return ;
	}
	tags.remove(tag);
	// Dropping the index entry lets the same value be added again later.
	index.remove(tag.getUniqVal());
	calItemLocations();
	fireStateChanged();
}

/**
 * 添加标签，已存在相同标签时不添加
 * @param category
 * @param val
 * @param createtype
 */
public void addTag(String category, String val, String createtype){
	// A blank category or value is ignored, and the value is trimmed before the tag is built.
	if(category == null || category.trim().isEmpty() || val == null || val.trim().isEmpty()){
		return ;
	}
	
	AnnoTag tag = new AnnoTag(category, val.trim(), createtype) ;
	if(index.contains(tag.getUniqVal())){
		return ;
	}
	
	tag.setIcon(uIAdapterUtil.getLocalImage(tag.getImgId()));
	
	tags.add(0, tag);
	index.add(tag.getUniqVal()) ;
	calItemLocations();
	fireStateChanged();
}

/**
 * 添加自动扫描的文本
 * @param category
 * @param val
 * @param isAutoScan
 * @param createtype
 */
public void addTag(String category, String val, boolean isAutoScan, String createtype){
	addTag(category, val, isAutoScan, createtype, false);
}

/**
 * 添加自动扫描的文本
 * @param category
 * @param val
 * @param isAutoScan
 * @param createtype
 * @param marked
 */
public void addTag(String category, String val, boolean isAutoScan, String createtype, boolean marked){
	if(category == null || category.trim().isEmpty() || val == null || val.trim().isEmpty()){
		return ;
	}
	
	AnnoTag tag = new AnnoTag(category, val.trim(), createtype) ;
	// The marked flag is set before the duplicate check, but a duplicate is dropped anyway.
	tag.setMarked(marked);
	if(index.contains(tag.getUniqVal())){
		return ;
	}
	
	tag.setIcon(uIAdapterUtil.getLocalImage(tag.getImgId()));
	tag.setAutoScan(isAutoScan);
	
	tags.add(0, tag);
	index.add(tag.getUniqVal()) ;
	calItemLocations();
	fireStateChanged();
	
	//通知自定义监听器已添加标签
	CustomChangeEvent customEvent = new CustomChangeEvent(this,"ADD_ANNO_IN_PANEL") ;
	Map<String, Object>  data = new HashMap<String, Object>() ;
	data.put("anno", tag);
	customEvent.setData(data);
	fireChange(customEvent);
	
	
	
	
}

/**
 * 从给定列表中过滤已经在panel上显示的，并且category和value信息不完整的
 * @param tags
 */
public List<AnnoTag> filterTags(List<AnnoTag> tags) {
	// Null or empty input is returned as the same reference; otherwise the result is a new list.
	if(tags == null || tags.isEmpty()) {
		return tags ;
	}
	List<AnnoTag> ret = new ArrayList<AnnoTag>() ;
	for(int i = 0 ; i < tags.size(); i++) {
		AnnoTag tag = tags.get(i) ;
		String category = tag.getCategory() ;
		String val = tag.getVal() ;
		String createType = tag.getCreatetype() ;
		// The category is checked after trimming, but the value and create type only for empty, so
		// a value of spaces passes.
		if(category == null || category.trim().isEmpty() || val == null || val.isEmpty() || createType == null || createType.isEmpty()) {
			continue ;
		}
		
		if(index.contains(tag.getUniqVal())) {
			continue ;
		}
		
		ret.add(tag) ;
	}
	
	return ret ;
}

/**
 * 过滤标注，如果出现相同value就丢弃，保留之前的标注
 * @param tags
 */
public List<AnnoTag> filterAutoScanTags(List<AnnoTag> tags) {
	if(tags == null || tags.isEmpty()) {
		return tags ;
	}
	
	List<AnnoTag> ret = new ArrayList<AnnoTag>() ;
	for(int i = 0 ; i < tags.size(); i++) {
		AnnoTag tag = tags.get(i) ;
		String category = tag.getCategory() ;
		String val = tag.getVal() ;
		String createType = tag.getCreatetype() ;
		if(category == null || category.trim().isEmpty() || val == null || val.isEmpty() || createType == null || createType.isEmpty()) {
			continue ;
		}
		
		boolean exist = false ;
		for(int j = 0; j < this.tags.size(); j++) {
			AnnoTag existTag = this.tags.get(j) ;
			if(val.equals(existTag.getVal())) {
				exist = true ;
				break ;
			}
		}
		
		if(!exist) {
			for(int j = 0; j < ret.size(); j++) {
				AnnoTag existTag = ret.get(j) ;
				if(val.equals(existTag.getVal())) {
					exist = true ;
					break ;
				}
			}
		}
		
		if(exist) {
			continue ;
		}
		
		if(index.contains(tag.getUniqVal())) {
			continue ;
		}
		
		ret.add(tag) ;
	}
	
	return ret ;
}

/**
 * 清空所有标签
 */
public void removeAllTag(){
	// Clears the index too, so any value can be added again; the layout then shrinks to the empty
	// height.
	tags.clear();
	index.clear();
	calItemLocations();
	fireStateChanged();
}

/**
 * Places the tags left to right and starts a new row when the next tag does not fit the width left
 * after the scrollbar.
 */
protected void calItemLocations(){
	requestHeight = 0 ;
	int offsetx = space;
	// The first row starts below the toolbar.
	int offsety = space + toolbarHeight + 2;
	int usedwidth = 0;
	// Space reserved on the right for a scrollbar plus one spacing.
	int scrollW = uIAdapterUtil.getGlobalBaseSize("SCROLLBARWIDTH") + space ;

	int itemHeight =  uIAdapterUtil.getStringH(txtFont) + space/2;
	for(AnnoTag tag : tags){
		String val = tag.getVal();
		int delwidth = delimg.getWidth(null) ;
		// Needed width is text width + space + 2 × (delete icon width + space). For example, with
		// space 4, text 50 and icon 10 this gives 50 + 4 + 28 = 82.
		int needwidth = uIAdapterUtil.getStringW(txtFont, val) + space;
		needwidth += (delwidth+space)*2 ;
		// For the very first tag, usedwidth is still 0, so it is placed at x = space without any
		// fit check.
		if(usedwidth > 0){
			// For example, with width 300, scrollW 20, usedwidth 200 and space 4, this gives 300 -
			// 20 - 200 - 8 = 72. Since 72 is less than 82, the tag wraps to a new row.
			int leftwidth = getWidth() - scrollW -  usedwidth - space * 2 ;
			
			if(leftwidth < needwidth ){
				offsety += itemHeight +space -1 ;
				offsetx = space ;
				usedwidth = space ;
				
			}else{
				// The tag starts where the previous one ended, since usedwidth already includes
				// half a spacing after it.
				offsetx = usedwidth ;
			}
		}
		else{
			usedwidth = space ;
		}
		
		// The width is clamped only after the wrap decision, so an overlong tag takes its own row
		// and its delete button stays inside the visible width.
		if(needwidth > getWidth() - scrollW){
			needwidth = getWidth() - scrollW ;
		}
		
		tag.setArea(offsetx, offsety, needwidth,  itemHeight); 
		int iconWidth = tag.getIcon().getWidth(null);
		// The category icon sits at the left edge of the tag and the delete button at its right
		// edge.
		tag.setCatarea(offsetx + space/2, offsety, iconWidth, itemHeight);
		iconWidth = delimg.getWidth(null);
		tag.setDelbtnarea(offsetx + needwidth - iconWidth, offsety, iconWidth, itemHeight);
		usedwidth += needwidth + space/2;
		
		
		
	}
	// The last row's height is added only when there are tags, so an empty pane requests space +
	// toolbarHeight + 2 + space.
	if(tags.size() > 0){
		offsety += itemHeight + space ;
	}
	offsety += space ;
	requestHeight= offsety ;
}

/**
 * Returns the first tag in list order whose delete rectangle contains the point, or null.
 */
public AnnoTag probeTagDelClick(Point pt) {
	AnnoTag ret = null ;
	for(AnnoTag tag : this.tags){
		if(tag.getDelbtnarea().contains(pt)){
			ret = tag ;
			break ;
		}
	}
	return ret ;
}

/**
 * Hits on a tag's delete button are excluded here so that they are left to probeTagDelClick.
 */
public AnnoTag probeTagCatClick (Point pt){
	AnnoTag ret = null ;
	for(AnnoTag tag : this.tags){
		if(tag.getArea().contains(pt) && !tag.getDelbtnarea().contains(pt)){
			ret = tag ;
			break ;
		}
	}
	return ret ;
}

/**
 * Does not stop at the first hit, because every tag's hover flag must be reset; if rectangles
 * overlap, the last match is returned.
 */
public AnnoTag probeTagHover(Point pt) {
	AnnoTag ret = null ;
	for(AnnoTag tag : this.tags){
		tag.setHover(false);
		if(tag.getArea().contains(pt)){
			ret = tag ;
			tag.setHover(true);
		}
		
	}
	return ret;
}

/**
 * The model never changes this flag itself; only setDirty does.
 */
public boolean isDirty() {
	return dirty;
}

public void setDirty(boolean dirty) {
	this.dirty = dirty;
}
	
}
