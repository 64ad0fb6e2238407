/*
 * Holds the item list, the current item and the display settings for a menu that can show images
 * and highlight a keyword. The constructor takes sizes, colours and fonts from UIAdapterUtil's
 * global settings. Apart from checkSpecialChars, which validates the keyword, the members are
 * plain getters and setters. getDataList/setDataList and getDatalist/setDatalist read and write
 * the same field.
 */
package com.dordenia.app.explorer.widget.basic.model;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

public class OItemsShowMenuModel {
    /**
     * Both accessor pairs store and return this reference directly, with no copy.
     */
    private List<OItemsShowMenuData> datalist;
    /**
     * Not checked against datalist; any value, including null, is stored.
     */
    private OItemsShowMenuData curItem;
    private Boolean showImg;
    private Boolean keywordHighlight;
    private String keyword;
    /**
     * Defaults to 10; this model only stores the value and applies no limit to datalist.
     */
    private int showmax;
    private int width;
    private int itemHeight;
    private int leftSpace;
    private int rightSpace;
    private Color backgroundColor;
    private Color fontColor;
    private Color keyFontColor;
    private Color selectColor;
    private Font font;
    private Font keyFont;
    private UIAdapterUtil adapterUtil;
    
    public OItemsShowMenuModel() {
        adapterUtil = UIAdapterUtil.getInstance();
        this.datalist = new ArrayList<OItemsShowMenuData>();
        this.showImg = true;
        this.keywordHighlight = true;
        // Starts empty, so checkSpecialChars returns false until a non-blank keyword is set.
        this.keyword="";
        this.showmax=10;
        this.width=adapterUtil.getGlobalBaseSize("SHOWITEM_DEFAULT_WIDTH");
        this.itemHeight = adapterUtil.getGlobalBaseSize("BUTTON_PAGE_MIN_HEIGHT");
        this.leftSpace=adapterUtil.getGlobalBaseSize("SPACING");
        this.rightSpace=adapterUtil.getGlobalBaseSize("SPACING");
        this.backgroundColor=adapterUtil.getGlobalColor("WHITE");
        this.fontColor=adapterUtil.getGlobalColor("BLACK");
        this.keyFontColor=adapterUtil.getGlobalColor("BLACK");
        this.selectColor=adapterUtil.getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY");
        this.font = adapterUtil.getGlobalFont("SMALL_FONT");
        this.keyFont = adapterUtil.getGlobalFont("SMALL_FONT_BOLD");
    }

    
    public List<OItemsShowMenuData> getDataList(){
        return this.datalist;
    }
    
    public void setDataList(List<OItemsShowMenuData> datalist){
        this.datalist = datalist;
    }
    
    public OItemsShowMenuData getCurItem() {
        return curItem;
    }


    public void setCurItem(OItemsShowMenuData curItem) {
        this.curItem = curItem;
    }


    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public Color getFontColor() {
        return fontColor;
    }

    public void setFontColor(Color fontColor) {
        this.fontColor = fontColor;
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

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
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
     * Returns true only for a non-blank keyword that contains none of the rejected characters:
     * quote, backslash, slash, backspace, form feed, newline, carriage return, tab, ?, ^, $, * , %
     * and |. For example, "abc" passes, while "a/b" and "  " fail.
     */
    public boolean checkSpecialChars(){
        boolean ret=true;
        // Null or whitespace-only keywords return false before any contains call, so a null
        // keyword never reaches contains.
        if(keyword==null || keyword.trim().isEmpty()){
            return false;
        }
        if(    this.keyword.contains("\"")
            || this.keyword.contains("\\")
            || this.keyword.contains("/") 
            || this.keyword.contains("\b")
            || this.keyword.contains("\f")
            || this.keyword.contains("\n")
            || this.keyword.contains("\r")
            || this.keyword.contains("\t")){
            ret=false; 
        }
        // "@" is tested with equals, not contains: "@" alone fails but "a@b" passes.
        if(    this.keyword.contains("?")
            || this.keyword.contains("^")
            || this.keyword.contains("$") 
            || this.keyword.contains("*")
            || this.keyword.equals("@")
            || this.keyword.contains("%")
            || this.keyword.contains("^")
            || this.keyword.contains("|")){
            ret=false; 
        }
        return ret;
    }

    /**
     * Same field as getDataList/setDataList.
     */
    public List<OItemsShowMenuData> getDatalist() {
        return datalist;
    }

    public void setDatalist(List<OItemsShowMenuData> datalist) {
        this.datalist = datalist;
    }

    public Boolean isShowImg() {
        return showImg;
    }

    public void setShowImg(Boolean showImg) {
        this.showImg = showImg;
    }

    public Boolean isKeywordHighlight() {
        return keywordHighlight;
    }

    public void setKeywordHighlight(Boolean keywordHighlight) {
        this.keywordHighlight = keywordHighlight;
    }

   

    public int getItemHeight() {
        return itemHeight;
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    public int getLeftSpace() {
        return leftSpace;
    }

    public void setLeftSpace(int leftSpace) {
        this.leftSpace = leftSpace;
    }

    public int getRightSpace() {
        return rightSpace;
    }

    public void setRightSpace(int rightSpace) {
        this.rightSpace = rightSpace;
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(Color backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public Color getKeyFontColor() {
        return keyFontColor;
    }

    public void setKeyFontColor(Color keyFontColor) {
        this.keyFontColor = keyFontColor;
    }


    
}
