package com.dordenia.sysplat.common.tablelayout;

import java.awt.Component;
import java.awt.Dimension;

/**
 * One cell of a Table: the widget it holds and how it is sized and placed. The setters return the cell so calls
 * can be chained: table.addCell(c).expandX().fillX().padLeft(5).
 */
public class Cell {
    public static final int CENTER = 1;
    public static final int TOP = 2;
    public static final int BOTTOM = 4;
    public static final int LEFT = 8;
    public static final int RIGHT = 16;

    final Component widget;
    Float width, height, minWidth, minHeight, maxHeight;
    Float padTop = 0f, padLeft = 0f, padBottom = 0f, padRight = 0f;
    float fillX, fillY;
    int expandX, expandY;
    Integer colspan = 1;
    Integer align = CENTER;
    Boolean ignore = Boolean.FALSE;
    int row, column;

    Cell(Component widget) {
        this.widget = widget;
    }

    public Object getWidget() {
        return widget;
    }

    public Cell width(float width) {
        this.width = width;
        return this;
    }

    public Cell height(float height) {
        this.height = height;
        return this;
    }

    public Cell height(Float height) {
        this.height = height;
        return this;
    }

    public Cell minWidth(float minWidth) {
        this.minWidth = minWidth;
        return this;
    }

    public Cell minHeight(float minHeight) {
        this.minHeight = minHeight;
        return this;
    }

    public Float getMinHeight() {
        return minHeight;
    }

    public Cell maxHeight(float maxHeight) {
        this.maxHeight = maxHeight;
        return this;
    }

    public Cell pad(float pad) {
        padTop = padLeft = padBottom = padRight = pad;
        return this;
    }

    public Cell padTop(float pad) {
        padTop = pad;
        return this;
    }

    public Cell padTop(Float pad) {
        padTop = pad == null ? 0f : pad;
        return this;
    }

    public Cell padLeft(float pad) {
        padLeft = pad;
        return this;
    }

    public Cell padBottom(float pad) {
        padBottom = pad;
        return this;
    }

    public Cell padBottom(Float pad) {
        padBottom = pad == null ? 0f : pad;
        return this;
    }

    public Cell padRight(float pad) {
        padRight = pad;
        return this;
    }

    public Float getPadTop() {
        return padTop;
    }

    public Float getPadBottom() {
        return padBottom;
    }

    /** Stretches the widget over the cell's width and height (or stops it). */
    public Cell fill(boolean fill) {
        fillX = fillY = fill ? 1f : 0f;
        return this;
    }

    public Cell fillX() {
        fillX = 1f;
        return this;
    }

    public Cell fillY() {
        fillY = 1f;
        return this;
    }

    /** The cell's column and row take the room the table has to spare. */
    public Cell expand() {
        expandX = expandY = 1;
        return this;
    }

    public Cell expandX() {
        expandX = 1;
        return this;
    }

    public Cell expandY() {
        expandY = 1;
        return this;
    }

    public Cell colspan(int colspan) {
        this.colspan = colspan;
        return this;
    }

    public Integer getColspan() {
        return colspan;
    }

    /** An ignored cell keeps its place in the row but takes no room, and its widget is not laid out. */
    public Cell ignore(boolean ignore) {
        this.ignore = ignore;
        return this;
    }

    public Boolean getIgnore() {
        return ignore;
    }

    /** Where the widget sits in the cell: CENTER, or TOP/BOTTOM combined with LEFT/RIGHT. */
    public Cell align(int align) {
        this.align = align;
        return this;
    }

    public Cell center() {
        align = CENTER;
        return this;
    }

    public Cell top() {
        align = (align & ~(BOTTOM | CENTER)) | TOP;
        return this;
    }

    public Cell bottom() {
        align = (align & ~(TOP | CENTER)) | BOTTOM;
        return this;
    }

    public Cell left() {
        align = (align & ~(RIGHT | CENTER)) | LEFT;
        return this;
    }

    public Cell right() {
        align = (align & ~(LEFT | CENTER)) | RIGHT;
        return this;
    }

    /** Moves the cell to start at the given column (0 first) of its row. */
    public Cell column(int column) {
        this.column = column;
        return this;
    }

    float prefWidth() {
        Dimension d = widget.getPreferredSize();
        float w = width != null ? width : d.width;
        return Math.max(w, minWidth != null ? minWidth : 0f);
    }

    float prefHeight() {
        Dimension d = widget.getPreferredSize();
        float h = height != null ? height : d.height;
        h = Math.max(h, minHeight != null ? minHeight : 0f);
        return maxHeight != null && maxHeight > 0 ? Math.min(h, maxHeight) : h;
    }
}
