/*
 * Lays out a single row of text labels as selectable items and tracks which one is selected,
 * hovered or pressed. calItemLocations positions the items left to right whenever an item is added
 * or the size changes, and also yields a recommended total width. Mouse probes clear the item
 * flags and mark the item under the point; a press also selects that item. Change events go
 * through fireStateChanged from the base model.
 */
package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.element.RowTextItem;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

public class ORowTextSwitcherModel extends OBaseModel {
	List<RowTextItem> items;
	int space;
	Color txtSelectedColor;
	Color txtUnSelectedColor;
	Font txtFont ;
	Color itemNormalBorderColor;
	Color itemHoverBorderColor;
	Color itemPressBorderColor ;
	Color itemSelectedBorderColor ;
	Color itemNormalBGColor ;
	Color itemHoverBGColor ;
	Color itemPressBGColor ;
	Color itemSelectedBGColor ;
	int itemNormalBGTransparency ;
	int itemHoverBGTransparency ;
	int itemPressBGTransparency ;
	int itemSelectedBGTransparency ;
	int itemBorderSize ;
	int itemCornerSize;
	int selectedIndex ;
	int recommendwidth;
	/**
	 * Supplies default colors, fonts and sizes, and measures label text in calItemLocations.
	 */
	private UIAdapterUtil uiAdapter  = null;

	public enum MouseProbeType{
		HOVER,
		PRESS 
	}
	
	public ORowTextSwitcherModel(){
		items = new ArrayList<>();
		
		uiAdapter = UIAdapterUtil.getInstance();
		txtFont = uiAdapter.getGlobalFont("DESCRIPTION_FONT");
		itemCornerSize = uiAdapter.getGlobalBaseSize("ROUND_CORNER_SIZE");
		itemBorderSize = uiAdapter.getGlobalBaseSize("COMP_BORDER_SIZE");
		space = uiAdapter.getGlobalBaseSize("SPACING");
		txtSelectedColor = uiAdapter.getGlobalColor("WHITE");
		txtUnSelectedColor = uiAdapter.getGlobalColor("WHITE");
		itemNormalBorderColor = null;
		itemHoverBorderColor =  uiAdapter.getGlobalColor("BRIGHT_BLUE");
		itemPressBorderColor =  uiAdapter.getGlobalColor("BRIGHT_BLUE");
		itemSelectedBorderColor =  uiAdapter.getGlobalColor("BRIGHT_BLUE");
		itemNormalBGColor = null ;
		itemHoverBGColor =  uiAdapter.getGlobalColor("LIGHT_BLUE");
		itemPressBGColor =  uiAdapter.getGlobalColor("BACKGROUND_BLUE");
		itemSelectedBGColor =  uiAdapter.getGlobalColor("LIGHT_BLUE");
		itemNormalBGTransparency = 0 ;
		itemHoverBGTransparency = 40 ;
		itemPressBGTransparency = 0 ;
		itemSelectedBGTransparency = 0 ;
		// -1 means nothing is selected; getSelectedItem returns null in that state.
		selectedIndex = -1;
	}

	public int getItemBorderSize() {
		return itemBorderSize;
	}

	public int getItemCornerSize() {
		return itemCornerSize;
	}

	public Color getItemHoverBGColor() {
		return itemHoverBGColor;
	}

	public Color getItemHoverBorderColor() {
		return itemHoverBorderColor;
	}

	public Color getItemNormalBGColor() {
		return itemNormalBGColor;
	}

	public Color getItemNormalBorderColor() {
		return itemNormalBorderColor;
	}

	public Color getItemPressBGColor() {
		return itemPressBGColor;
	}

	public Color getItemPressBorderColor() {
		return itemPressBorderColor;
	}

	public Color getItemSelectedBGColor() {
		return itemSelectedBGColor;
	}

	public Color getItemSelectedBorderColor() {
		return itemSelectedBorderColor;
	}

	public int getSpace() {
		return space;
	}

	public Font getTxtFont() {
		return txtFont;
	}

	public Color getTxtSelectedColor() {
		return txtSelectedColor;
	}

	public Color getTxtUnSelectedColor() {
		return txtUnSelectedColor;
	}

	public int getItemHoverBGTransparency() {
		return itemHoverBGTransparency;
	}

	public int getItemNormalBGTransparency() {
		return itemNormalBGTransparency;
	}

	public int getItemPressBGTransparency() {
		return itemPressBGTransparency;
	}

	public int getItemSelectedBGTransparency() {
		return itemSelectedBGTransparency;
	}

	public List<RowTextItem> getItems() {
		return items;
	} 
	
	@Override
	public void setSize(int width, int height) {
		// Height is stored before the layout runs because calItemLocations centers the items
		// vertically using getHeight.
		super.setWidth(width);
		super.setHeight(height);
		calItemLocations();
		fireStateChanged();
	}
	
	protected void calItemLocations(){
		// With space 4, text height 16, model height 30 and a label 40 wide: itemHeight is 20,
		// offsety is 5, the item spans 56 from x 4, and the next item starts at x 64.
		int offsetx = space;
		int itemHeight = uiAdapter.getStringH(this.txtFont) + space;
		// If the model is shorter than an item, offsety goes negative and the items reach above
		// the top edge.
		int offsety = (getHeight() - itemHeight)/2;
		for(RowTextItem item:items){
			String term  = item.getLabel();
			int needwidth = uiAdapter.getStringW(this.txtFont, term);
			needwidth +=4*space ;
			item.setArea(offsetx, offsety, needwidth, itemHeight);
			offsetx += needwidth + space;
		}
		// Includes the trailing gap after the last item; with no items it equals space.
		recommendwidth = offsetx;
	}

	public void addItem(String label){
		RowTextItem item = new RowTextItem(label);
		items.add(item);
		calItemLocations();
		fireStateChanged();
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int selectedIndex) {
		// Values outside 0 to size minus one, including -1, return without any change, so this
		// method cannot clear the selection. It fires no change event.
		if(selectedIndex<0 || selectedIndex>= items.size()){
			return;
		}
		// The previous item is deselected first, so at most one item has its selected flag set
		// through this method.
		if(this.selectedIndex != -1){
			items.get(this.selectedIndex).setSelected(false);
		}
		this.selectedIndex = selectedIndex;
		items.get(this.selectedIndex).setSelected(true);
	}
	
	public Boolean probeMouseAction(Point pt,MouseProbeType type){
		Boolean ret  = false ;
		for(RowTextItem item : items){
			// Every item's hover and press flags are cleared first, so after the probe only an
			// item under pt keeps one.
			item.setHover(false);
			item.setPressed(false);
			
			if(item.getArea().contains(pt)){
				if(type.equals(ORowTextSwitcherModel.MouseProbeType.HOVER)){
					item.setHover(true);
				}else if(type.equals(ORowTextSwitcherModel.MouseProbeType.PRESS)){
					item.setPressed(true);
					//here should select the item
					doSelectItem(item);
				}				
				// The result is true when any item contains pt; the change event below fires
				// either way.
				ret = true;
			}
		}
		fireStateChanged();
		return ret;
	}
	
	/**
	 * Resets hover and press flags only; the selection is left as it is.
	 */
	public void clearItemStatus(){
		for(RowTextItem item : items){
			item.setHover(false);
			item.setPressed(false);
		}
		fireStateChanged();
	}

	private void doSelectItem(RowTextItem item){
		// The position comes from List.indexOf, so an item not in the list gives -1, which
		// setSelectedIndex ignores.
		int index  = items.indexOf(item);
		this.setSelectedIndex(index);
	}
	
	public RowTextItem getSelectedItem(){
		if(selectedIndex != -1){
			return items.get(selectedIndex);
		}else{
			return null;
		}
	}
	
	public int getRecommendWidth() {
		return recommendwidth;
	}
}
