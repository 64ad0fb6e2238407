/*
 * Holds the look and size settings for the editor. These are the text field's fonts and colors,
 * the scroll bar width, the offset gap, and sizes derived from font heights. It also owns the
 * single cell renderer that the editor installs on its list. The values are fixed at construction,
 * and the editor reads them through the getters during init and on every layout.
 */
package com.dordenia.framework.widget.basic.datetime;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicPanelUI;

/**
 * 日期时间选择编辑器UI.
 *
 */
public class DateTimeItemEditorUI extends BasicPanelUI {

    /**
     * 日期时间选择编辑器.
     */
    private DateTimeItemEditor comp;

    /**
     * 日期时间选择编辑器的Model.
     */
    private DateTimeItemEditorModel model;

    /**
     * 日期时间选择编辑器的Renderer.
     */
    private DateTimeItemListCellRenderer renderer;

    /**
     * .
     */
    private int listCellHeight;

    /**
     * .
     */
    private int textFieldWidth;

    /**
     * .
     */
    private int textFieldHeight;

    /**
     * .
     */
    private int offset;

    /**
     * .
     */
    private Font txtNormalFont;

    /**
     * .
     */
    private Font txtHoverFont;

    /**
     * .
     */
    private Color txtNormalColor;

    /**
     * .
     */
    private Color txtHoverColor;

    /**
     * .
     */
    private int scrollBarWidth;

    /**
     * .
     */
    private Color scrollBarColor;

    /**
     * .
     */
    private boolean isInnerbtnHover;

    /**
     * .
     */
    private boolean hasBorder;

    /**
     * .
     */
    private int roundCornerSize;

    /**
     * .
     */
    private Color borderColor;

    /**
     * .
     */
    private float borderSize;

    /**
     * .
     */
    private UIAdapterUtil adapter;

    /**
     * .
     *
     * @param c .
     */
    public DateTimeItemEditorUI(final JComponent c) {
        // c must be a DateTimeItemEditor whose model is already set. The renderer created here
        // serves the editor's list as both cell renderer and mouse listener.
        this.comp = (DateTimeItemEditor) c;
        this.model = this.comp.getModel();
        this.adapter = UIAdapterUtil.getInstance();
        this.renderer = new DateTimeItemListCellRenderer();
        initUIParams();
    }

    /**
     * .
     */
    private void initUIParams() {
        // 获取标准字体
        txtNormalFont = adapter.getGlobalFont("DESCRIPTION_FONT");
        // The hover font is the bold variant. Normal and hover text colors are both white, so by
        // default hovering over the text field changes only the font weight.
        txtHoverFont = adapter.getGlobalFont("DESCRIPTION_FONT_BOLD");
        scrollBarColor = adapter.getGlobalColor(
                "BACKGROUND_DISABLED_LIGHT_GRAY");
        txtNormalColor = adapter.getGlobalColor("WHITE");
        txtHoverColor = adapter.getGlobalColor("WHITE");
        // offset is both the base that sizes below are derived from and the overlap
        // layoutComponents leaves between the text field and the list.
        offset = 6;

        // Derived sizes are computed once, so a later setOffset moves the layout but leaves these
        // values unchanged. A SMALL_FONT string height of 16 gives cells 22 tall.
        this.setListCellHeight(adapter.getStringH(
                adapter.getGlobalFont("SMALL_FONT")) + offset);
        // 12 * 6 gives a 72-pixel text field.
        this.setTextFieldWidth(12 * offset);
        // offset / 2 is integer division, 3 with the default offset. A hover-font string height of
        // 16 therefore gives a field 19 tall, and the inner button is a square of that size.
        this.setTextFieldHeight(adapter.getStringH(txtHoverFont) + offset / 2);
        // Used as the scroll bar's width and as the strip the renderer leaves out when centering
        // text.
        this.setScrollBarWidth(adapter.getGlobalBaseSize("SPACING"));
    }

    /**
     * .
     *
     * @return .
     */
    public int getRoundCornerSize() {
        return roundCornerSize;
    }

    /**
     * 设置角弧.
     *
     * @param roundCornerSize .
     */
    public void setRoundCornerSize(final int roundCornerSize) {
        this.roundCornerSize = roundCornerSize;
    }

    /**
     * .
     *
     * @return .
     */
    public Color getBorderColor() {
        return borderColor;
    }

    /**
     * 设置边框颜色.
     *
     * @param borderColor .
     */
    public void setBorderColor(final Color borderColor) {
        this.borderColor = borderColor;
    }

    /**
     * 边框大小.
     *
     * @return .
     */
    public float getBorderSize() {
        return borderSize;
    }

    /**
     * 设置边框大小.
     *
     * @param borderSize .
     */
    public void setBorderSize(final float borderSize) {
        this.borderSize = borderSize;
    }

    /**
     * 获取偏移值.
     *
     * @return .
     */
    public int getOffset() {
        return offset;
    }

    /**
     * 设置偏移值.
     *
     * @param offset .
     */
    public void setOffset(final int offset) {
        // layoutComponents reads this on every layout pass, so a change shows up at the next
        // layout.
        this.offset = offset;
    }

    /**
     * 是否有边框.
     *
     * @return .
     */
    public boolean isHasBorder() {
        return hasBorder;
    }

    /**
     * 设置是否有边框.
     *
     * @param hasBorder .
     */
    public void setHasBorder(final boolean hasBorder) {
        this.hasBorder = hasBorder;
    }

    /**
     * 获取适配器.
     *
     * @return .
     */
    public UIAdapterUtil getAdapter() {
        return adapter;
    }

    /**
     * 设置适配器.
     *
     * @param adapter .
     */
    public void setAdapter(final UIAdapterUtil adapter) {
        this.adapter = adapter;
    }

    /**
     * 内置按钮是否为经过状态.
     *
     * @return .
     */
    public boolean isIsInnerbtnHover() {
        return isInnerbtnHover;
    }

    /**
     * 设置内置按钮是否为经过状态.
     *
     * @param isInnerbtnHover .
     */
    public void setIsInnerbtnHover(final boolean isInnerbtnHover) {
        this.isInnerbtnHover = isInnerbtnHover;
    }

    /**
     * 滚动条的宽度.
     *
     * @return .
     */
    public int getScrollBarWidth() {
        return scrollBarWidth;
    }

    /**
     * 设置滚动条的宽度.
     *
     * @param scrollBarWidth .
     */
    public void setScrollBarWidth(final int scrollBarWidth) {
        // The scroll bar and the renderer copy this value in the editor's init, so later changes
        // do not reach them.
        this.scrollBarWidth = scrollBarWidth;
    }

    /**
     * 获取编辑文本正常字形.
     *
     * @return .
     */
    public Font getTxtNormalFont() {
        return txtNormalFont;
    }

    /**
     * 设置编辑文本正常字形.
     *
     * @param font .
     */
    public void setTxtNormalFont(final Font font) {
        txtNormalFont = font;
    }

    /**
     * 获取编辑文本经过字形.
     *
     * @return .
     */
    public Font getTxtHoverFont() {
        return txtHoverFont;
    }

    /**
     * 设置编辑文本经过字形.
     *
     * @param font .
     */
    public void setTxtHoverFont(final Font font) {
        txtHoverFont = font;
    }

    /**
     * 获取日期时间选择编辑器的renderer.
     *
     * @return .
     */
    public DateTimeItemListCellRenderer getRenderer() {
        return renderer;
    }

    /**
     * 设置日期时间选择编辑器的renderer.
     *
     * @param renderer .
     */
    public void setRenderer(final DateTimeItemListCellRenderer renderer) {
        // The editor's list keeps the renderer it was given in init; replacing it here does not
        // rewire the list.
        this.renderer = renderer;
    }

    /**
     * 获取滚动条颜色.
     *
     * @return .
     */
    public Color getScrollBarColor() {
        return scrollBarColor;
    }

    /**
     * 设置滚动条颜色.
     *
     * @param scrollBarColor .
     */
    public void setScrollBarColor(final Color scrollBarColor) {
        this.scrollBarColor = scrollBarColor;
    }

    /**
     * .
     *
     * @return .
     */
    public int getListCellHeight() {
        return listCellHeight;
    }

    /**
     * .
     *
     * @param listCellHeight .
     */
    public void setListCellHeight(final int listCellHeight) {
        // Read once in the editor's init to size the renderer, so later changes do not resize the
        // rows.
        this.listCellHeight = listCellHeight;
    }

    /**
     * . .
     *
     * @return .
     */
    public int getTextFieldWidth() {
        return textFieldWidth;
    }

    /**
     * .
     *
     * @param textFieldWidth .
     */
    public void setTextFieldWidth(final int textFieldWidth) {
        this.textFieldWidth = textFieldWidth;
    }

    /**
     * .
     *
     * @return .
     */
    public int getTextFieldHeight() {
        return textFieldHeight;
    }

    /**
     * .
     *
     * @param textFieldHeight .
     */
    public void setTextFieldHeight(final int textFieldHeight) {
        this.textFieldHeight = textFieldHeight;
    }

    /**
     * 获取文本框正常的字体颜色.
     *
     * @return .
     */
    public Color getTxtNormalColor() {
        return txtNormalColor;
    }

    /**
     * 设置文本框正常的字体颜色.
     *
     * @param normalColor .
     */
    public void setTxtNormalColor(final Color normalColor) {
        this.txtNormalColor = normalColor;
    }

    /**
     * 获取文本框经过的字体颜色.
     *
     * @return .
     */
    public Color getTxtHoverColor() {
        return txtHoverColor;
    }

    /**
     * 设置文本框经过的字体颜色.
     *
     * @param hoverColor .
     */
    public void setTxtHoverColor(final Color hoverColor) {
        this.txtHoverColor = hoverColor;
    }
}
