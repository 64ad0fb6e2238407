/*
 * Holds the layout and look of a drop-down menu: item width and height, font, colours, shadow,
 * border, corner and indent, plus the OInnerObject items it shows and a rectangle for each item.
 * The constructor reads every style value once from the UIAdapterUtil singleton by key; height is
 * not among them and stays 0 until setHeight. The nodes list exists from construction, while the
 * rects map is created on first get, and both getters return the live collection for callers to
 * fill.
 */
package com.dordenia.app.explorer.widget.iseditor.model;

import com.dordenia.app.explorer.widget.iseditor.view.comp.OInnerObject;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  负责下拉菜单的model控制
 * 
 */
public class OPathSelectorPaneModel {

    /** 字体 */
    private Font font;

    /** 背景颜色 */
    private Color backgroundColor;

    /** 文本颜色 */
    private Color textColor;

    /** 文本高光颜色 */
    private Color textRolloverColor;

    /** 颜色 */
    private Color color;

    /** 行高 */
    private int itemHeight;

    /** 宽 */
    private int itemWidth;

    /** 阴影宽度 */
    private int shadowSize;

    /** 阴影偏移 */
    private int shadowInstance;

    /** 阴影颜色 */
    private Color shadowColor;

    /** 透明度 */
    private int transparency;

    /** 边框颜色 */
    private Color borderColor;

    /** 边框宽度 */
    private int border;

    /** 高 */
    private int height;

    /** 圆角 */
    private int corner;

    /** 横向缩进 */
    private int margin_x;

    /** 节点对应的区域 */
    private Map<OInnerObject, Rectangle> rects;

    /** 创建的节点集合,内部类对象 */
    private List<OInnerObject> nodes = new ArrayList<OInnerObject>();

    // 环境适配类
    private UIAdapterUtil adapter;

    /**
     * Style values are fetched only here; later changes go through the setters.
     */
    public OPathSelectorPaneModel() {
        init();
    }

    // 初始化数据
    private void init() {

        // 获取环境适配实例
        adapter = UIAdapterUtil.getInstance();

        // Item width and height come from the MENUITEM keys, separate from the pane-level keys
        // read below.
        itemWidth = adapter.getLocalBaseSize("OPATHSELECTOR_MENUITEM_WIDTH");

        itemHeight = adapter.getLocalBaseSize("OPATHSELECTOR_MENUITEM_HEIGHT");

        font = adapter.getGlobalFont("DESCRIPTION_FONT");

        backgroundColor = adapter.getGlobalColor("WHITE");

        textColor = adapter.getGlobalColor("BLACK");

        // color reads TEXT_DEEP_GRAY, a separate key from the BLACK one textColor uses, so the two
        // start different.
        color = adapter.getGlobalColor("TEXT_DEEP_GRAY");

        shadowSize = adapter.getLocalBaseSize("OPATHSELECTOR_PANE_SHADOW");

        shadowInstance = adapter.getLocalBaseSize("OPATHSELECTOR_PANE_SHADOW_DISTANCE");

        // shadowColor and textColor share the BLACK key but are separate fields.
        shadowColor = adapter.getGlobalColor("BLACK");

        // Transparency is kept as an int taken from the size table.
        transparency = adapter.getLocalBaseSize("OPATHSELECTOR_PANE_SHADOW_TRANSPARENCY");

        borderColor = adapter.getGlobalColor("TEXTBORDER_DISABLED_DEEP_GRAY");

        border = adapter.getLocalBaseSize("OPATHSELECTOR_PANE_BORDER");

        corner = adapter.getLocalBaseSize("OPATHSELECTOR_PANE_CORNER");

        // The indent is read from the OPATHSELECTOR_MENU_X key.
        margin_x = adapter.getLocalBaseSize("OPATHSELECTOR_MENU_X");

        // The rollover text colour comes from the WHITE key, the same one backgroundColor uses.
        textRolloverColor = adapter.getGlobalColor("WHITE");

    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(Color backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public Color getTextColor() {
        return textColor;
    }

    public void setTextColor(Color textColor) {
        this.textColor = textColor;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public int getItemHeight() {
        return itemHeight;
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    public int getItemWidth() {
        return itemWidth;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public int getCorner() {
        return corner;
    }

    public void setCorner(int corner) {
        this.corner = corner;
    }

    /**
     * Never returns null: a null field, first time or after setRects(null), is replaced by an
     * empty HashMap that is kept and returned. Since OInnerObject is the key, lookups follow its
     * equals and hashCode.
     */
    public Map<OInnerObject, Rectangle> getRects() {

        if (rects == null) {
            rects = new HashMap<OInnerObject, Rectangle>();
        }

        return rects;
    }

    public void setRects(Map<OInnerObject, Rectangle> rects) {
        this.rects = rects;
    }

    public int getShadowSize() {
        return shadowSize;
    }

    public void setShadowSize(int shadowSize) {
        this.shadowSize = shadowSize;
    }

    public int getShadowInstance() {
        return shadowInstance;
    }

    public void setShadowInstance(int shadowInstance) {
        this.shadowInstance = shadowInstance;
    }

    public Color getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(Color shadowColor) {
        this.shadowColor = shadowColor;
    }

    public int getTransparency() {
        return transparency;
    }

    public void setTransparency(int transparency) {
        this.transparency = transparency;
    }

    public Color getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(Color borderColor) {
        this.borderColor = borderColor;
    }

    public int getBorder() {
        return border;
    }

    public void setBorder(int border) {
        this.border = border;
    }

    /**
     * Not set in init, so it is 0 until setHeight is called.
     */
    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getMargin_x() {
        return margin_x;
    }

    public void setMargin_x(int margin_x) {
        this.margin_x = margin_x;
    }

    public Color getTextRolloverColor() {
        return textRolloverColor;
    }

    public void setTextRolloverColor(Color textRolloverColor) {
        this.textRolloverColor = textRolloverColor;
    }

    /**
     * Unlike getRects there is no null check: after setNodes(null) this returns null.
     */
    public List<OInnerObject> getNodes() {
        return nodes;
    }

    /**
     * The passed list is stored as is, so the caller and the model share it.
     */
    public void setNodes(List<OInnerObject> nodes) {
        this.nodes = nodes;
    }

}
