/*
 * Abstract base for the look of list items: public fields hold the font and the item text colors
 * for normal, hover, pressed and selected states, each in a regular and a soft variant. Matching
 * border and background colors, border sizes, spacing and item size sit beside them. The
 * constructor calls the abstract loadRes, where each subclass fills these fields, and the getters
 * only return them.
 */
package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Font;

public abstract class OBaseListModel extends OBaseModel {

    public enum ItemNaviType {

        NEXT, PREVIOUS
    }

    public enum MouseProbeType {

        HOVER, PRESSED, SELECTED, CLEAR
    };
    
    public Font font;

    public Color itemTextNormalColor;

    public Color itemTextHoverColor;

    public Color itemTextSelectedColor;

    public Color itemTextPressedColor;

    public Color itemTextSoftNormalColor;

    public Color itemTextSoftHoverColor;

    public Color itemTextSoftSelectedColor;

    public Color itemTextSoftPressedColor;

    public int itemBorderCornerSize;

    public int itemBorderSize;


    public Color itemNormalBorderColor;

    public Color itemHoverBorderColor;

    public Color itemPressedBorderColor;

    public Color itemSelectedBorderColor;

    public Color itemNormalBgColor;

    public Color itemHoverBgColor;

    public Color itemPressedBgColor;

    public Color itemSelectedBgColor;

    public int space;

    public int itemheight;

    public int itemwidth;

    /**
     * Not assigned in this class; it stays null unless a subclass sets it.
     */
    public UIAdapterUtil uIAdapterUtil;

    /**
     * loadRes runs inside this constructor, before any subclass field initializers or constructor
     * body. Fields a subclass initializes in their declarations are assigned after loadRes and
     * overwrite what it set, and subclass fields read inside loadRes still hold their defaults.
     */
    public OBaseListModel() {
        init();
    }

    private void init() {
        loadRes();
    }

    /**
     * Must assign the style fields; any left unset stay null or zero, and the getters return them
     * as they are.
     */
    public abstract void loadRes();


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

    /**
     * Returns the font field under the name getBaseFont.
     */
    public Font getBaseFont() {
        return font;
    }

}
