/*
 * Holds the layout data for painting one record: the block's position and size, colours, font,
 * layout direction, and a list of inner text or image elements. Only id, position, size and
 * colours have setters. Font and direction keep their defaults, and inner elements can only be
 * appended. Each inner element carries its own position and size, plus an optional font, colour,
 * alignment and action string.
 */
package com.dordenia.app.webbrowser.model;

import com.dordenia.app.webbrowser.view.ORecordBlockElement;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.element.BlockElement;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

/**
 * What an ORecordBlockElement paints: its place, size, colours, font and inner elements.
 */
public class ORecordModel {

    private String id;
    /**
     * Starts at the origin. setLocation replaces this Point rather than moving it, so a Point
     * fetched earlier keeps the old place.
     */
    private Point location = new Point();
    private int width;
    private int height;
    /**
     * Has no default and stays null until set, while fgColor starts black.
     */
    private Color bgColor;
    private Color fgColor = Color.BLACK;
    /**
     * Looked up once per model from the global font table under BODY_FONT. There is no setter, so
     * every model keeps this font.
     */
    private Font font = UIAdapterUtil.getInstance().getGlobalFont("BODY_FONT");
    /**
     * Always vertical, as no setter exists.
     */
    private BlockElement.LayoutDirection direction = BlockElement.LayoutDirection.VERTICAL;
    /**
     * getInnerElements hands out this list itself, so adding to or clearing the returned list
     * changes the model directly.
     */
    private List<InnerElement> innerElements = new ArrayList<InnerElement>();

    /**
     * A text or image of the record, placed relative to the record; a non-empty action makes it
     * a hot area.
     */
    public static class InnerElement {
        /**
         * The constructor always overwrites type, so of these two defaults only textAlign's left
         * alignment survives unless setTextAlign is called.
         */
        private ORecordBlockElement.ElementType type = ORecordBlockElement.ElementType.TEXT;
        private ORecordBlockElement.AlignType textAlign = ORecordBlockElement.AlignType.LEFT;
        private Object content;
        private Point location = new Point();
        private int width;
        private int height;
        /**
         * textFont and textColor start null and are filled only through their setters.
         */
        private Font textFont;
        private Color textColor;
        private String action;

        public InnerElement(ORecordBlockElement.ElementType type, Object content, int x, int y, int width, int height) {
            this.type = type;
            this.content = content;
            this.location = new Point(x, y);
            this.width = width;
            this.height = height;
        }

        public ORecordBlockElement.ElementType getType() { return type; }
        public ORecordBlockElement.AlignType getTextAlign() { return textAlign; }
        public void setTextAlign(ORecordBlockElement.AlignType textAlign) { this.textAlign = textAlign; }
        public Object getContent() { return content; }
        public Point getLocation() { return location; }
        public int getWidth() { return width; }
        public int getHeight() { return height; }
        public Font getTextFont() { return textFont; }
        public void setTextFont(Font textFont) { this.textFont = textFont; }
        public Color getTextColor() { return textColor; }
        public void setTextColor(Color textColor) { this.textColor = textColor; }
        public String getAction() { return action; }
        public void setAction(String action) { this.action = action; }
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public Point getLocation() { return location; }
    public void setLocation(int x, int y) { location = new Point(x, y); }
    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
    public Color getBgColor() { return bgColor; }
    public void setBgColor(Color bgColor) { this.bgColor = bgColor; }
    public Color getFgColor() { return fgColor; }
    public void setFgColor(Color fgColor) { this.fgColor = fgColor; }
    public Font getFont() { return font; }
    public BlockElement.LayoutDirection getDirection() { return direction; }
    public List<InnerElement> getInnerElements() { return innerElements; }
    /**
     * Elements are appended in call order, with no check for null or duplicates.
     */
    public void addInnerElement(InnerElement ele) { innerElements.add(ele); }
}
