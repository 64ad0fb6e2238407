/*
 * Holds the settings for a tabbed pane's title strip: item height, spacing, a background color for
 * the area outside the titles, and vertical alignment. Spacing, height and color start from global
 * values in the shared adapter, and getTitleHeight derives the strip height from them. Its setters
 * only store values and fire no state change.
 */
package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;

public class OTabbedPaneModel extends OBaseModel {

    /*
	 * 标题项对齐
     */
    public enum VerticalAlign {
        TOP,
        BOTTOM
    }
    // 标题项高度
    private int itemHeight;
    // 标题条之间的间距（控件内部间距）
    private int space;
    // 背景色，用于绘制标题条长度外背景色
    private Color colorBgNoSelect;
    // 标题显示区域边界对齐方式
    private VerticalAlign verticalAlign;

    // UI工具适配器 
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    /**
     * 构造函数
     */
    public OTabbedPaneModel() {
        super();
        // SPACING and COMP_HEIGHT come from the adapter's global base sizes, so every pane starts
        // with the same defaults.
        this.space = adapter.getGlobalBaseSize("SPACING");
        this.itemHeight = adapter.getGlobalBaseSize("COMP_HEIGHT");
        this.colorBgNoSelect = adapter.getGlobalColor("DEEP_BLUE");
        this.verticalAlign = VerticalAlign.TOP;
    }

    /**
     * 获取标题项的高度
     */
    public int getItemHeight() {
        return itemHeight;
    }

    /**
     * 获取标题项显示区域高度
     */
    public int getTitleHeight() {
        // The strip height is the item height plus one space above and one below; for example, 30
        // + 2*5 = 40.
        return itemHeight + space * 2;
    }

    /**
     * 设置标题项的高度
     */
    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    /**
     * 获取标题项之间的间距
     */
    public int getSpace() {
        return space;
    }

    /**
     * 设置标题项之间的间距
     */
    public void setSpace(int space) {
        // Changing the spacing also changes getTitleHeight, which is computed on each call.
        this.space = space;
    }

    /**
     * 获取标题栏没有选中的背景颜色
     */
    public Color getColorBgNoSelect() {
        return colorBgNoSelect;
    }

    /**
     * 设置标题栏没有选中的背景颜色
     */
    public void setColorBgNoSelect(Color colorBgNoSelect) {
        this.colorBgNoSelect = colorBgNoSelect;
    }

    /**
     * 获取标题显示区域边界对齐方式
     */
    public VerticalAlign getVerticalAlign() {
        return verticalAlign;
    }

    /**
     * 设置标题显示区域边界对齐方式
     */
    public void setVerticalAlign(VerticalAlign verticalAlign) {
        this.verticalAlign = verticalAlign;
    }
}
