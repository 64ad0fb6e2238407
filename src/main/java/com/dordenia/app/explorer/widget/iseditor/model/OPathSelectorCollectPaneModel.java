/*
 * Holds the size, colours, font, shadow, border and indent settings of a pane that lists
 * OInnerObject entries, together with a list of path strings kept as history. The constructor
 * reads every style value once from the UIAdapterUtil singleton by key, while width and height
 * stay 0 until a caller sets them. Both lists are created empty on first get, and the getters hand
 * out the live list, so callers add and remove entries directly on the model.
 */
package com.dordenia.app.explorer.widget.iseditor.model;

import com.dordenia.app.explorer.widget.iseditor.view.comp.OInnerObject;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

/**
 * 负责集合面板的model控制
 * <pre>
 * 最近输入过的文件路径集合
 * </pre>
 */
public class OPathSelectorCollectPaneModel {

    /** 展示的集合面板宽度 */
    private int width;

    /** 展示的集合面板高度 */
    private int height;

    /** 每项高度 */
    private int itemHeight;

    /** 字体 */
    private Font font;

    /** 背景颜色 */
    private Color backgroundColor;

    /** 文本颜色 */
    private Color textColor;

    /** 文本高光部分颜色 */
    private Color textRolloverColor;

    /** 颜色 */
    private Color color;

    /** 阴影宽度 */
    private int shadowSize;

    /** 阴影偏移 */
    private int shadowInstance;

    /** 阴影颜色 */
    private Color shadowColor;

    /** 阴影透明度 */
    private int transparency;

    /** 边框颜色 */
    private Color borderColor;

    /** 边框宽度 */
    private int border;

    /** 圆角 */
    private int corner;

    /** 缩进宽度 */
    private int margin_x;

    /** 集合的节点信息 */
    private List<OInnerObject> collections;

    /** 历史记录里的path集合 */
    private List<String> historyPathes;

    // 环境适配类
    private UIAdapterUtil adapter;

    /**
     * Style values are fetched only here, so any later change must go through the setters.
     */
    public OPathSelectorCollectPaneModel() {
        init();
    }

    // 初始化属性数据
    private void init() {

        // 获取环境适配实例
        adapter = UIAdapterUtil.getInstance();

        // Sizes come from getLocalBaseSize and colours and fonts from getGlobalColor and
        // getGlobalFont, each looked up by the key shown.
        itemHeight = adapter.getLocalBaseSize("OPATHSELECTOR_COLLECT_MENU_HEIGHT");

        font = adapter.getGlobalFont("DESCRIPTION_FONT");

        backgroundColor = adapter.getGlobalColor("WHITE");

        textColor = adapter.getGlobalColor("BLACK");

        color = adapter.getGlobalColor("TEXT_DEEP_GRAY");

        shadowSize = adapter.getLocalBaseSize("OPATHSELECTOR_COLLECT_SHADOW");

        shadowInstance = adapter.getLocalBaseSize("OPATHSELECTOR_COLLECT_SHADOW_DISTANCE");

        // shadowColor and textColor are read from the same BLACK key, so they start equal but are
        // separate fields that can be changed apart.
        shadowColor = adapter.getGlobalColor("BLACK");

        // Transparency is stored as an int taken from the size table, not as the alpha of a Color.
        transparency = adapter.getLocalBaseSize("OPATHSELECTOR_COLLECT_SHADOW_TRANSPARENCY");

        borderColor = adapter.getGlobalColor("TEXTBORDER_DISABLED_DEEP_GRAY");

        border = adapter.getLocalBaseSize("OPATHSELECTOR_COLLECT_BORDER");

        corner = adapter.getLocalBaseSize("OPATHSELECTOR_COLLECT_CORNER");

        margin_x = adapter.getLocalBaseSize("OPATHSELECTOR_COLLECT_INDENT");

        // The rollover text colour uses the WHITE key, the same key backgroundColor was read from.
        textRolloverColor = adapter.getGlobalColor("WHITE");

    }

    /**
     * Width is not set in init, so it reads 0 until setWidth is called; the same holds for height.
     */
    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Lazy creation means this never returns null: the first call, or the first after
     * setCollections(null), stores and returns a new empty ArrayList.
     */
    public List<OInnerObject> getCollections() {

        if (collections == null) {
            collections = new ArrayList<OInnerObject>();
        }

        return collections;
    }

    /**
     * The given list becomes the model's own list with no copy made, so later changes the caller
     * makes to it show through getCollections.
     */
    public void setCollections(List<OInnerObject> collections) {
        this.collections = collections;
    }

    public int getItemHeight() {
        return itemHeight;
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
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

    public Color getTextRolloverColor() {
        return textRolloverColor;
    }

    public void setTextRolloverColor(Color textRolloverColor) {
        this.textRolloverColor = textRolloverColor;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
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

    public int getCorner() {
        return corner;
    }

    public void setCorner(int corner) {
        this.corner = corner;
    }

    public int getMargin_x() {
        return margin_x;
    }

    public void setMargin_x(int margin_x) {
        this.margin_x = margin_x;
    }

    /**
     * Same lazy rule as getCollections: a null field is replaced by a new empty ArrayList, and the
     * stored list itself is returned.
     */
    public List<String> getHistoryPathes() {

        if (historyPathes == null) {
            historyPathes = new ArrayList<String>();
        }

        return historyPathes;
    }

    /**
     * Passing null empties the history; the next getHistoryPathes call then starts a fresh empty
     * list.
     */
    public void setHistoryPathes(List<String> historyPathes) {
        this.historyPathes = historyPathes;
    }

}
