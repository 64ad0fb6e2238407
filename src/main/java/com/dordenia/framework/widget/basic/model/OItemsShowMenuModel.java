/*
 * Holds the data and styling for a dropdown list of contact items. This includes the items, the
 * current item, colours, a normal and a bold font, channel icons, a default width, a row cap and
 * the typed keyword. Unlike the other models here, it does not extend OBaseModel and fires no
 * change events, so setters only store values. checkSpecialChars reports whether the keyword is
 * free of quote, slash, control and pattern characters.
 */
package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.data.ContactItem;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.util.ArrayList;
import java.util.List;

/**
 * 渠道显示列表模型类
 * 
 *
 */
public class OItemsShowMenuModel {
	/**
	 * Starts as an empty list. setContactItems stores the caller's reference as given, including
	 * null.
	 */
	private List<ContactItem> contactItems;
	private ContactItem curItem;
	private Color background,frontground;
	private Font font,keyFont;
	private int showmax;
	private Color selectColor;
	private Image email,qq,weibo,dordeniaCloud;
    private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
    private int defaultWidth;
    private String keyword;
    
	public OItemsShowMenuModel() {
    	background = adapterUtil.getGlobalColor("WHITE");
    	frontground = adapterUtil.getGlobalColor("BLACK");
    	font = adapterUtil.getGlobalFont("SMALL_FONT");
    	keyFont = adapterUtil.getGlobalFont("SMALL_FONT_BOLD");
    	defaultWidth = adapterUtil.getGlobalBaseSize("SHOWITEM_DEFAULT_WIDTH");
    	email = adapterUtil.getGlobalImage("basic/channel/mail.png");
    	qq = adapterUtil.getGlobalImage("basic/channel/qq.png");
    	weibo = adapterUtil.getGlobalImage("basic/channel/weibo.png");
    	dordeniaCloud = adapterUtil.getGlobalImage("basic/channel/cydowcloud.png");
    	// The default cap is 10 rows; setShowmax accepts any value without range checks.
    	showmax = 10;
    	selectColor = adapterUtil.getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY");
    	contactItems = new ArrayList<ContactItem>();
    }

	public Color getBackground() {
		return background;
	}

	public void setBackground(Color background) {
		this.background = background;
	}

	public List<ContactItem> getContactItems() {
		return contactItems;
	}

	public void setContactItems(List<ContactItem> contactItems) {
		this.contactItems = contactItems;
	}

	public ContactItem getCurItem() {
		return curItem;
	}

	public void setCurItem(ContactItem curItem) {
		this.curItem = curItem;
	}

	public Image getEmail() {
		return email;
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public Color getFrontground() {
		return frontground;
	}

	public void setFrontground(Color frontground) {
		this.frontground = frontground;
	}

	public Image getQq() {
		return qq;
	}

	public Color getSelectColor() {
		return selectColor;
	}

	public void setSelectColor(Color selectColor) {
		this.selectColor = selectColor;
	}

	public int getShowmax() {
		return showmax;
	}

	public void setShowmax(int showmax) {
		this.showmax = showmax;
	}

	public Image getWeibo() {
		return weibo;
	}

	public int getDefaultWidth() {
		return defaultWidth;
	}

	public void setDefaultWidth(int defaultWidth) {
		this.defaultWidth = defaultWidth;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public Font getKeyFont() {
		return keyFont;
	}

	public void setKeyFont(Font keyFont) {
		this.keyFont = keyFont;
	}
	
	/**
	 * Returns false for a null or blank keyword. Otherwise both checks below always run, and
	 * either one can clear the result. Examples: "ab" gives true, "a/b" and "a*b" give false. "@"
	 * alone gives false because that test uses equals, while "a@b" gives true.
	 */
	public boolean checkSpecialChars(){
		boolean ret=true;
		if (keyword==null || keyword.trim().isEmpty()){
			return false;
		}
		//检查引号、斜杠及转义字符
		if (keyword.contains("\"") || keyword.contains("\\") || keyword.contains("/")
			|| keyword.contains("\b") || keyword.contains("\f")  
			|| keyword.contains("\n") 
			|| keyword.contains("\r") 
			|| keyword.contains("\t") 
				){
			ret =false;
		}
		//检查事项相关正则语法
		if (keyword.contains("?")|| keyword.contains("^")|| keyword.contains("$") || keyword.contains("*")
				|| keyword.equals("@") || keyword.contains("%") || keyword.contains("^") || keyword.contains("|")){
			ret =false;
		}
		return ret;
	}

	public Image getDordeniaCloud() {
		return dordeniaCloud;
	}

	public void setDordeniaCloud(Image dordeniaCloud) {
		this.dordeniaCloud = dordeniaCloud;
	}	
	
}
