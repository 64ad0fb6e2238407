/*
 * Keeps the entries, colours and geometry for a list of channel accounts drawn on either a light
 * or a dark background. The constructor's flag chooses one of two palettes in loadRes, and the
 * palette goes into colour, font and size fields inherited from OBaseListModel. resetItmeArea lays
 * the entries out in one column below a header band, and getTitleHeight and getMinneedH report the
 * heights that band and those rows need. mouseHover and mousePressed keep the hover and pressed
 * flags exclusive to a single entry.
 */
package com.dordenia.app.channel.view.section.model;

import com.dordenia.app.channel.view.section.element.ChannelAccountItem;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.model.OBaseListModel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.util.ArrayList;
import java.util.List;

public class OChannelAccountListModel extends OBaseListModel {

	/**
	 * Row height, set in loadRes to three lines of the small font and used by both layout and
	 * getMinneedH.
	 */
	private int itemh;
	private Color sepColor;
	private Image delIcon;
	private List<ChannelAccountItem> channelAccountItems;
	private String channelType;
	private String title;
	private Image titleIcon;
	/**
	 * Only changed through its setter; the hover and pressed methods do not touch it.
	 */
	private ChannelAccountItem curItem;
	private Font itemFont;
	private boolean islightBackground;

	/**
	 * Resources load before the list exists; loadRes reads only the flag, not the list.
	 */
	public OChannelAccountListModel(boolean islightBackground) {
		this.islightBackground = islightBackground;
		loadRes();
		channelAccountItems = new ArrayList<ChannelAccountItem>();
	}

	public void loadRes() {
		uIAdapterUtil = UIAdapterUtil.getInstance();
		font=uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT");
		itemFont = uIAdapterUtil.getGlobalFont("SMALL_FONT");
		space = uIAdapterUtil.getGlobalBaseSize("SPACING");
		itemBorderCornerSize = uIAdapterUtil.getGlobalBaseSize("ROUND_CORNER_SIZE");
		itemBorderSize = 1;
		// item height: three lines of the small font
		itemh = uIAdapterUtil.getStringH(uIAdapterUtil.getGlobalFont("SMALL_FONT"))*3;
		// A false flag selects initLight (black text on soft blue), a true flag selects
		// initUnLight (white text on dark translucent fills).
		if(!islightBackground){
			initLight();
		}else{
			initUnLight();
		}
	}

	private void initUnLight() {
		itemTextNormalColor = uIAdapterUtil.getGlobalColor("WHITE");
		itemTextHoverColor = uIAdapterUtil.getGlobalColor("WHITE");
		itemTextPressedColor = uIAdapterUtil.getGlobalColor("WHITE");
		itemTextSelectedColor = uIAdapterUtil.getGlobalColor("WHITE");
		
		itemTextSoftNormalColor = uIAdapterUtil.getGlobalColor("WHITE");
		itemTextSoftHoverColor = uIAdapterUtil.getGlobalColor("WHITE");
		itemTextSoftPressedColor = uIAdapterUtil.getGlobalColor("WHITE");
		itemTextSoftSelectedColor = uIAdapterUtil.getGlobalColor("WHITE");

		sepColor = uIAdapterUtil.getGlobalColor("WHITE");
		itemHoverBorderColor = uIAdapterUtil.getGlobalColor("BLACK_PER");
		itemNormalBorderColor = uIAdapterUtil.getGlobalColor("BLACK_PER");
		itemPressedBorderColor = uIAdapterUtil.getGlobalColor("BLACK_PER");
		itemSelectedBorderColor = uIAdapterUtil.getGlobalColor("BLACK_PER");
		itemHoverBgColor = uIAdapterUtil.getGlobalColor("BLACK_PER3");
		itemNormalBgColor = uIAdapterUtil.getGlobalColor("BLACK_PER3");
		itemPressedBgColor = uIAdapterUtil.getGlobalColor("BLACK_PER");
		itemSelectedBgColor = uIAdapterUtil.getGlobalColor("LIGHT_BLUE");

		delIcon = uIAdapterUtil.getGlobalImage("/basic/toolbar/minus_white_enabled.png");
	}

	private void initLight() {
		itemTextNormalColor = uIAdapterUtil.getGlobalColor("BLACK");
		itemTextHoverColor = uIAdapterUtil.getGlobalColor("BLACK");
		itemTextPressedColor = uIAdapterUtil.getGlobalColor("BLACK");
		itemTextSelectedColor = uIAdapterUtil.getGlobalColor("BLACK");
		
		itemTextSoftNormalColor = uIAdapterUtil.getGlobalColor("BLACK_PER");
		itemTextSoftHoverColor = uIAdapterUtil.getGlobalColor("BLACK_PER");
		itemTextSoftPressedColor = uIAdapterUtil.getGlobalColor("BLACK_PER");
		itemTextSoftSelectedColor = uIAdapterUtil.getGlobalColor("BLACK_PER");
		
		sepColor = uIAdapterUtil.getGlobalColor("BLACK_PER");
		itemHoverBorderColor = uIAdapterUtil.getGlobalColor("BACKGROUND_BLUE");
		itemNormalBorderColor = uIAdapterUtil.getGlobalColor("BLACK_PER");
		itemPressedBorderColor = uIAdapterUtil.getGlobalColor("BACKGROUND_BLUE");
		itemSelectedBorderColor = uIAdapterUtil.getGlobalColor("BACKGROUND_BLUE");
		itemHoverBgColor = uIAdapterUtil.getGlobalColor("SOFT_BLUE");
		itemNormalBgColor = uIAdapterUtil.getGlobalColor("SOFT_BLUE");
		itemPressedBgColor = uIAdapterUtil.getGlobalColor("BACKGROUND_BLUE");
		itemSelectedBgColor = uIAdapterUtil.getGlobalColor("BACKGROUND_BLUE");

		delIcon = uIAdapterUtil.getGlobalImage("/basic/toolbar/minus_blue_enabled.png");
	}

	public int getItemh() {
		return itemh;
	}

	public void setItemh(int itemh) {
		this.itemh = itemh;
	}

	public Color getSepColor() {
		return sepColor;
	}

	public void setSepColor(Color sepColor) {
		this.sepColor = sepColor;
	}

	public Image getDelIcon() {
		return delIcon;
	}

	public void addItem(ChannelAccountItem item){
		channelAccountItems.add(item);
	}
	public void removeItem(ChannelAccountItem item){
		channelAccountItems.remove(item);
	}

	/**
	 * Rows start at 7 * space from the left and 9 * space from the top, spanning to the given
	 * width minus one space, with 2 * space between rows. Example: pw 300 and space 4 give x 28, y
	 * 36, w 268, and each next row 8 pixels below the previous one's bottom.
	 */
	public void resetItmeArea(int pw){
		pw=pw-space;
		int x=getSpace()*7;
		int y=getSpace()*9;
		int w=pw-x;
		int h=itemh;
		for (ChannelAccountItem item : channelAccountItems) {
			item.setArea(x, y, w, h);
			y=y+getSpace()*2+h;
		}
	}


	public String getChannelType() {
		return channelType;
	}

	public void setChannelType(String channelType) {
		this.channelType = channelType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Image getTitleIcon() {
		return titleIcon;
	}

	public void setTitleIcon(Image titleIcon) {
		this.titleIcon = titleIcon;
	}

	public List<ChannelAccountItem> getChnlActItems() {
		return channelAccountItems;
	}

	/**
	 * Makes the given entry the only hovered one and clears every pressed flag; passing an entry
	 * not in the list clears all flags.
	 */
	public void mouseHover(ChannelAccountItem item){
		for (ChannelAccountItem ci : channelAccountItems) {
			if(ci!=item){
				ci.setPressed(false);
				ci.setHover(false);
			}else{
				ci.setPressed(false);
				ci.setHover(true);
			}
		}
	}

	/**
	 * Marks only the given entry as pressed and clears all hover flags, including its own.
	 */
	public void mousePressed(ChannelAccountItem item) {
		for (ChannelAccountItem ci : channelAccountItems) {
			if(ci!=item){
				ci.setPressed(false);
				ci.setHover(false);
			}else{
				ci.setPressed(true);
				ci.setHover(false);
			}
		}
	}

	public ChannelAccountItem getCurItem() {
		return curItem;
	}

	public void setCurItem(ChannelAccountItem curItem) {
		this.curItem = curItem;
	}

	/**
	 * The 9 * space band matches the top offset used by resetItmeArea, and is dropped entirely
	 * when there are no entries.
	 */
	public int getTitleHeight() {
		if(channelAccountItems.size()<=0){
			return 0;
		}else{
			return 9*getSpace();
		}
	}

	/**
	 * Example: 3 entries, itemh 48 and space 4 give 36 + 3 * (48 + 8) = 204, including the gap
	 * after the last row.
	 */
	public int getMinneedH(){
		return getTitleHeight()+(channelAccountItems.size()*(itemh+2*getSpace()));
	}

	public Font getItemFont() {
		return itemFont;
	}

}
