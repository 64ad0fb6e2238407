/*
 * Holds the state one shortcut menu item paints from: text, icon path, icon side, three background
 * colors, hover, pressed and enabled flags, and spacing and font from UIAdapterUtil.
 * OShortcutMenuItemUI reads these on each paint, and a real change to hover or pressed calls
 * fireStateChanged from OBaseModel.
 */
package com.dordenia.framework.desktop.widget.model;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.model.OBaseModel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;

/**
 *  快捷菜单项Model
 */
@SuppressWarnings("serial")
public class OShortcutMenuItemModel extends OBaseModel{
    private int id;//快捷菜单项ID
    private Color backNormalColor,backHoverColor,backPressColor;//背景色
    private String text;//显示的字符串
    private String iconpath;//图标地址
    private boolean isLeft;//图片是否在左侧

    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
    /**
     * Spacing and font are read once when the model is created.
     */
    private int space = adapter.getGlobalBaseSize("SPACING");
    private Font txtFont = adapter.getGlobalFont("BODY_FONT");//字体
    /**
     * Set to false in the constructor, so setPressed always has a non-null current value to call
     * equals on.
     */
    private Boolean hover;//悬浮状态
    private Boolean pressed;//点击状态
    private boolean enabled;//是否可用

    public OShortcutMenuItemModel(){
        isLeft = true;
        backNormalColor = adapter.getGlobalColor("BACKGROUND_BLUE");
        backHoverColor = adapter.getGlobalColor("DEEP_BLUE");
        backPressColor = adapter.getGlobalColor("LIGHT_BLUE");

        hover = false;
        pressed = false;
        enabled = true;
    }

    public int getSpace() {
        return space;
    }

    public Font getTxtFont() {
        return txtFont;
    }

    public Image getIconImage(){
        // A null or blank path yields null instead of an image lookup.
        if(iconpath==null || iconpath.trim().isEmpty()){
            return null;
        }else{
            return adapter.getGlobalImage(iconpath);
        }
    }

    public boolean isIsLeft() {
        return isLeft;
    }

    public void setIsLeft(boolean isLeft) {
        this.isLeft = isLeft;
    }

    /**
     * Stores the size in OBaseModel's width and height, which the item UI uses for its background
     * and text rectangles.
     */
    public void setComSize(int width,int height){
        this.setWidth(width);
        this.setHeight(height);
    }

    public String getIconpath() {
        return iconpath;
    }

    public void setIconpath(String iconpath) {
        this.iconpath = iconpath;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Color getBackNormalColor() {
        return backNormalColor;
    }

    public Color getBackHoverColor() {
        return backHoverColor;
    }

    public Color getBackPressColor() {
        return backPressColor;
    }

    /**
     * 背景色
     * @param backColor
     */
    public void setBackColor(Color backColor) {
        // Changes only the normal background; hover and pressed colors keep their constructor
        // values.
        this.backNormalColor = backColor;
    }

    /**
     * 显示的字符串
     * @return
     */
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Boolean isHover() {
        return hover;
    }

    public void setHover(Boolean hover) {
        if(this.hover == hover) {
            return;
        }
        this.hover = hover;
        this.fireStateChanged();
    }

    public Boolean isPressed() {
        return pressed;
    }

    public void setPressed(Boolean pressed) {
        // Returns early when unchanged, so fireStateChanged runs only on a real change.
        if(this.pressed.equals(pressed)) {
            return;
        }
        this.pressed = pressed;
        this.fireStateChanged();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        // Unlike hover and pressed, this does not call fireStateChanged.
        this.enabled = enabled;
    }

}
