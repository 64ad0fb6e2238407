package com.dordenia.app.explorer.widget.basic.model;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.model.OBaseModel;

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
 * model for tag pane
 *
 */
public class OAutoCatTagPaneModel extends OBaseModel {

	/**
	 * All tags, newest first. knowntags and unknowntags split these same tags by whether the
	 * trimmed category is blank.
	 */
	List<AnnoTag> tags ;
	List<AnnoTag> unknowntags ;
	List<AnnoTag> knowntags ;
	/**
	 * Values of added tags; addTag drops a tag whose value is already here.
	 */
	Set<String> index ;

	int space ;
	
	Font txtFont ;
	FontMetrics fontMetrics ;
	Color txtColor ;
	Color borderColor;
	
	Color   itemBackGroundColor ; 
	Color   itemBorderColor ;
	
	private Color btnAreaColor ;
	int    borderSize;
	int    cornersize ;
	Image  delimg ;
	int    requestHeight ;
	int buttonAreaHeight;
	
	/**
	 * The y where the known-tag block ends, and -1 until the first layout.
	 */
	int sepPosition ;
	
	Boolean drawTopLine ;
	private UIAdapterUtil uIAdapterUtil;
	
	/**
	 * constructor of model for tag panel
	 */
	public OAutoCatTagPaneModel(Boolean drawTopLine){
		this.drawTopLine = drawTopLine ;
		tags = new ArrayList<AnnoTag>();
		unknowntags = new ArrayList<AnnoTag>() ;
		knowntags = new ArrayList<AnnoTag>() ;
		index = new HashSet<String>();
		this.space = 5 ;
		cornersize = 0 ; 
		sepPosition = -1 ;
		this.uIAdapterUtil = UIAdapterUtil.getInstance() ;
		txtFont = uIAdapterUtil.getGlobalFont("SMALL_FONT");
		txtColor = uIAdapterUtil.getGlobalColor("WHITE");
		borderSize = uIAdapterUtil.getGlobalBaseSize("COMP_BORDER_SIZE");
		borderColor = uIAdapterUtil.getGlobalColor("BLACK_PER");
		btnAreaColor = uIAdapterUtil.getGlobalColor("BRIGHT_BLUE");
		space = uIAdapterUtil.getGlobalBaseSize("SPACING");
		delimg = (BufferedImage)uIAdapterUtil.getGlobalImage("/basic/widget/delete.png");
		requestHeight = 0 ;
		buttonAreaHeight = uIAdapterUtil.getLocalBlockParams("PIPS_ANNO_PANEL.ANNO_TOOLBAR").height ;
		itemBackGroundColor = uIAdapterUtil.getGlobalColor("DEEP_ORANGE");
		itemBorderColor = uIAdapterUtil.getGlobalColor("DEEP_ORANGE");
		
	}
	/**
	 * get the height of button area in model.
	 * @return "buttonAreaHeight"
	 */
	public int getButtonAreaHeight() {
		return buttonAreaHeight;
	}
	/**
	 * get the position of split line.
	 * @return "sepPosition"
	 */
	public int getSepPosition(){
		return sepPosition ;
	}
	/**
	 * whether a split line is needed between known and unknown tags.
	 * @return true if both known and unknown tags exist
	 */
	public Boolean needDrawSeperator(){
		return knowntags.size() > 0 && unknowntags.size() > 0;
	}
	/**
	 * set the width of model.
	 * @param width ，the new width
	 */
@Override
public void setWidth (int width){
	// Rows wrap at the width, so every width change reruns the layout.
	super.setWidth(width) ;
	calItemLocations() ;
}
	/**
	 * get the color of all label items 
	 * @return "itemBackGroundColor"
	 */
	public Color getItemBackGroundColor(){
		return  itemBackGroundColor ;
	}
	/**
	 * get the border color of all label items 
	 * @return "itemBorderColor"
	 */
	public Color getItemBorderColor(){
		return itemBorderColor;
	}
	
	/**
	 * get the size of all border.
	 * @return "borderSize"
	 */
	public int  getBorderSize(){
		return  borderSize ;
	}
	
	/**
	 * get the color of border.
	 * @return "borderColor"
	 */
	public Color getBorderColor(){
		return this.borderColor ;
	}
	
	/**
	 * get the color of button area.
	 * @return "btnAreaColor"
	 */
	public Color getBtnAreaColor(){
		return this.btnAreaColor ;
	}
	
	/**
	 * get the corner size
	 * @return "cornersize"
	 */
	public int getCornerSize(){
		return this.cornersize ;
	}

	/**
	 * get the space.
	 * @return "space"
	 */
	public int getSpace(){
		return this.space ;
	}

	/**
	 * get the delete icon image.
	 * @return the delete icon image.
	 */
	public Image getDelimg() {
		return delimg;
	}
	
	/**
	 * get the list of tags.
	 * @return a list of {@link #tags}
	 */
	public List<AnnoTag> getTags(){
		return this.tags ;
	}
	
	/**
	 * get the color of text.
	 * @return "txtColor"
	 */
public Color getTxtColor(){
	return this.txtColor ;
}
/**
 * get the font of text.
 * @return "txtFont"
 */
public Font getTxtFont(){
	return this.txtFont ;
}
/**
 * get the hight of requested.
 * @return "requestHeight"
 */
public int getRequestHeight() {
	return requestHeight;
}
/**
 * get the status of drawing top line, such as true or false.
 * @return "drawTopLine"
 */
public Boolean isDrawTopLine(){
	return this.drawTopLine ;
}
/**
 * remove the tag.
 * @param tag , tags in the model.
 */
public void removeTag(AnnoTag tag){
	if(tag == null){
		return ;
	}
	tags.remove(tag);
	// The tag must be in the sublist that matches its current category, or it stays in the other
	// one.
	if(tag.getCategory().trim().isEmpty()){
		unknowntags.remove(tag);
	}
	else{
		knowntags.remove(tag);
	}
	index.remove(tag.getUniqVal());
	calItemLocations();
	fireStateChanged();
}
/**
 * update the category of tag.
 * @param tag , tag in the model.
 * @param category , the new category 
 */
public void updateTagCat(AnnoTag tag, String category){
	// Only a tag with a blank category moves to knowntags and triggers a relayout. A known tag
	// keeps its list and position.
	if(tag.getCategory().trim().isEmpty()){
		unknowntags.remove(tag);
		tag.setCategory(category);
		knowntags.add(tag) ;
		calItemLocations();
	}
	else{
		tag.setCategory(category);
	}
	// The icon is looked up after setCategory, so it is read with the new category in place.
	tag.setIcon(uIAdapterUtil.getLocalImage(tag.getImgId()));
	fireStateChanged();
}

/**
 * replace all tags with the given ones.
 * @param tags , the new tags.
 */
public void addTags(List<AnnoTag> tags){
	this.tags.clear() ;
	index.clear() ;
	knowntags.clear() ;
	unknowntags.clear() ;
	
	for(AnnoTag tag : tags){
		// Inserting at 0 reverses the input, so [a, b, c] becomes [c, b, a]. This matches the
		// newest-first order of addTag.
		this.tags.add(0, tag) ;
		index.add(tag.getUniqVal()) ;
		tag.setIcon(uIAdapterUtil.getLocalImage(tag.getImgId()));
		if(tag.getCategory().trim().isEmpty()){
			unknowntags.add(0, tag);
		}
		else{
			knowntags.add(0, tag) ;
		}
	}
	calItemLocations();
	fireStateChanged();
	

}
/**
 * add the tag.
 * @param category , the category of the tag.
 * @param val , the value of the tag.
 */
public void addTag(String category, String val){
	// A blank category is allowed and files the tag as unknown. Only val must be non-null and
	// non-empty.
	if(category == null || val == null || val.isEmpty()){
		return ;
	}
	AnnoTag tag = new AnnoTag(category, val, "user") ;
	// Duplicates are ignored silently, with no relayout and no event.
	if(index.contains(tag.getUniqVal())){
		return ;
	}
	// The icon must be set before calItemLocations, which reads its width.
	tag.setIcon(uIAdapterUtil.getLocalImage(tag.getImgId()));
	tags.add(0, tag);
	if(tag.getCategory().trim().isEmpty()){
		unknowntags.add(0, tag);
	}
	else{
		knowntags.add(0, tag) ;
	}
	index.add(tag.getUniqVal()) ;
	calItemLocations();
	fireStateChanged();
	
	

}


/**
 * calculate the location of each item in model. 
 */
protected void calItemLocations(){
	requestHeight = 0 ;
	// Known tags go first, then the separator gap, then unknown tags. With space 4 and no known
	// tags, layout starts at 6, the known block ends at 10, sepPosition is 10 and unknown tags
	// start at 18.
	int offsety = space + 2;
	offsety = calTagsLocations(knowntags,offsety) + space*2;
	sepPosition = offsety - space* 2 ;
	offsety = calTagsLocations(unknowntags,offsety);
	requestHeight= offsety ;
}
/**
 * calculate the locations of the given tags.
 * @param tags , the List of tag.
 * @param offsety , the offset of y to start from
 * @return the offset of y after the tags
 */
private int calTagsLocations(List<AnnoTag> tags, int offsety){
	// Flow layout: tags fill a row left to right and wrap when the rest of the width is too small.
	// Returns the y just past the block.
	int usedwidth = 0;
	int offsetx = space;
	int itemHeight =  uIAdapterUtil.getStringH(txtFont) + space/2;
	for(AnnoTag tag : tags){
		String val = tag.getVal();
		int delwidth = delimg.getWidth(null) ;
		// Width is the text plus padding plus two delete-sized slots, each with a gap. Text 40,
		// space 4 and icon 12 give 40+4+32 = 76.
		int needwidth = uIAdapterUtil.getStringW(txtFont, val) + space;
		needwidth += (delwidth+space)*2 ;
		if(usedwidth > 0){
			// Example with width 200, space 4 and each tag 76 wide: tags go at x 4 and 82 and
			// usedwidth reaches 160. The third tag sees 200-160-8 = 32 left and wraps.
			int leftwidth = getWidth() -   usedwidth - space * 2 ;
			
			if(leftwidth < needwidth ){
				// A tag wider than the whole row still gets its own row and runs past the width.
				offsety += itemHeight +space -1 ;
				offsetx = space ;
				usedwidth = space ;
				
			}else{
				offsetx = usedwidth ;
			}
		}
		else{
			usedwidth = space ;
		}

		tag.setArea(offsetx, offsety, needwidth,  itemHeight); 
		int iconWidth = tag.getIcon().getWidth(null);
		tag.setCatarea(offsetx + space/2, offsety, iconWidth, itemHeight);
		iconWidth = delimg.getWidth(null);
		// The delete button is the rightmost icon-wide strip of the tag area.
		tag.setDelbtnarea(offsetx + needwidth - iconWidth, offsety, iconWidth, itemHeight);
		usedwidth += needwidth + space/2;
	}
	// An empty list adds only the trailing space, with no row height.
	if(tags.size() > 0){
		offsety += itemHeight + space ;
	}
	offsety += space ;
	return offsety ;
}
/**
 * get the tag whose delete button is clicked
 * @param pt , the location of mouse click
 */
public AnnoTag probeTagDelClick(Point pt) {
	AnnoTag ret = null ;
	for(AnnoTag tag : this.tags){
		// Returns the first match in list order, so the newest tag wins where areas overlap.
		if(tag.getDelbtnarea().contains(pt)){
			ret = tag ;
			break ;
		}
	}
	return ret ;
}
/**
 * get the tag that is clicked outside its delete button
 * @param pt , the location of mouse click
 */
public AnnoTag probeTagCatClick (Point pt){
	AnnoTag ret = null ;
	for(AnnoTag tag : this.tags){
		// Clicks on the delete button are left to probeTagDelClick.
		if(tag.getArea().contains(pt) && !tag.getDelbtnarea().contains(pt)){
			ret = tag ;
			break ;
		}
	}
	return ret ;
}
/**
 * get the tag under the mouse and update the hover state of all tags
 * @param pt , the location of mouse
 */
public AnnoTag probeTagHover(Point pt) {
	AnnoTag ret = null ;
	for(AnnoTag tag : this.tags){
		// Every tag's hover flag is reset on each call. Where areas overlap, the last match in
		// list order is returned.
		tag.setHover(false);
		if(tag.getArea().contains(pt)){
			ret = tag ;
			tag.setHover(true);
		}
		
	}
	return ret;
}


}
