/*
 * Abstract base for list models holding shared appearance values: text, border and background
 * colours for normal, hover, pressed and selected states, border sizes, spacing and item
 * dimensions. The constructor runs the subclass loadRes hook before any subclass field initializer
 * or constructor body, so loadRes can rely only on inherited state and on fields without
 * initializers. The fields are package-private, which lets subclasses in this package assign them
 * directly in loadRes. Getters expose the values to painting code.
 */
package com.dordenia.app.timeflow.cloud.cloudinfo.model;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.model.OBaseModel;

import java.awt.Color;
import java.awt.Font;

public abstract class OBaseListModel extends OBaseModel{

    Font font;
    Color itemTextNormalColor;
    Color itemTextHoverColor;
    Color itemTextSelectedColor;
    Color itemTextPressedColor;
    Color itemTextSoftNormalColor;
    Color itemTextSoftHoverColor;
    Color itemTextSoftSelectedColor;
    Color itemTextSoftPressedColor;
    int itemBorderCornerSize;
    int itemBorderSize;
    Color itemNormalBorderColor;
    Color itemHoverBorderColor;
    Color itemPressedBorderColor;
    Color itemSelectedBorderColor;
    Color itemNormalBgColor;
    Color itemHoverBgColor;
    Color itemPressedBgColor;
    Color itemSelectedBgColor;

    int space;
    int itemheight;
    int itemwidth;

    UIAdapterUtil uIAdapterUtil;

    /**
     * Package-private, so only classes in this package can subclass it.
     */
    OBaseListModel() {
        init();
    }

    private void init() {
        loadRes();
    }

    /**
     * Each subclass fills the shared fields here; any field it leaves unset keeps its Java
     * default, null or 0.
     */
    protected abstract void loadRes();

    /**
     * ODrawerItemListModel acts on HOVER and PRESSED; the other values only clear the hover flags
     * during a probe.
     */
    public enum MouseProbeType {
        HOVER,
        PRESSED,
        SELECTED,
        CLEAR
    }

    public enum ItemNaviType {
        NEXT,
        PREVIOUS
    }

    public int getItemBorderCornerSize() {
        return itemBorderCornerSize;
    }

    public int getItemBorderSize() {
        return itemBorderSize;
    }

    public Color getItemHoverBgColor() {
        return itemHoverBgColor;
    }

    public Color getItemHoverBorderColor() {
        return itemHoverBorderColor;
    }

    public Color getItemNormalBgColor() {
        return itemNormalBgColor;
    }

    public Color getItemNormalBorderColor() {
        return itemNormalBorderColor;
    }

    public Color getItemPressedBgColor() {
        return itemPressedBgColor;
    }

    public Color getItemPressedBorderColor() {
        return itemPressedBorderColor;
    }

    public Color getItemSelectedBgColor() {
        return itemSelectedBgColor;
    }

    public Color getItemSelectedBorderColor() {
        return itemSelectedBorderColor;
    }

    public Color getItemTextHoverColor() {
        return itemTextHoverColor;
    }

    public Color getItemTextNormalColor() {
        return itemTextNormalColor;
    }

    public Color getItemTextPressedColor() {
        return itemTextPressedColor;
    }

    public Color getItemTextSelectedColor() {
        return itemTextSelectedColor;
    }

    public Color getItemTextSoftHoverColor() {
        return itemTextSoftHoverColor;
    }

    public Color getItemTextSoftNormalColor() {
        return itemTextSoftNormalColor;
    }

    public Color getItemTextSoftPressedColor() {
        return itemTextSoftPressedColor;
    }

    public Color getItemTextSoftSelectedColor() {
        return itemTextSoftSelectedColor;
    }

    public int getSpace() {
        return space;
    }

    public int getItemheight() {
        return itemheight;
    }

    public int getItemwidth() {
        return itemwidth;
    }

    public Font getBaseFont() {
        return font;
    }
}
