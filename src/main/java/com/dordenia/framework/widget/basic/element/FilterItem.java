/*
 * Holds one deprecated filter chip, with a type, key and value plus the screen rectangles for its
 * body, category part and delete button. It can be built from a QueryTerm, where the term's
 * category becomes the key and its text becomes the value.
 */
package com.dordenia.framework.widget.basic.element;

import java.awt.Image;
import java.awt.Rectangle;

@Deprecated
public class FilterItem {
    String type;
    String key;
    String val;

    Rectangle catarea;
    Rectangle area;
    Rectangle delbtnarea;
    Boolean hover;
    Image icon;

    public FilterItem() {
        this(null, null, null);
    }

    public FilterItem(String type, String key, String val) {
        this.type = type;
        this.key = key;
        this.val = val;
        // The three rectangles are created once and then changed in place by the setters. A
        // Rectangle taken from a getter therefore stays current after later layout.
        area = new Rectangle(0, 0, 0, 0);
        delbtnarea = new Rectangle(0, 0, 0, 0);
        catarea = new Rectangle(0, 0, 0, 0);
        hover = false;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }

    public Rectangle getArea() {
        return area;
    }

    public void setArea(int x, int y, int w, int h) {
        area.setBounds(x, y, w, h);
    }

    public Rectangle getDelbtnarea() {
        return delbtnarea;
    }

    public void setDelbtnarea(int x, int y, int w, int h) {
        delbtnarea.setBounds(x, y, w, h);
    }

    public Rectangle getCatarea() {
        return catarea;
    }

    public void setCatarea(int x, int y, int w, int h) {
        catarea.setBounds(x, y, w, h);
    }

    public Boolean getHover() {
        return hover;
    }

    public void setHover(Boolean hover) {
        this.hover = hover;
    }

    public String getUniqVal() {
        // Joins value, key and type in that order, so value "x", key "k" and type "ANNOTATION"
        // give "x_k_ANNOTATION". A null part prints as "null".
        return String.format("%s_%s_%s", val, key, type);
    }

    public void setIcon(Image icon) {
        this.icon = icon;
    }

    public Image getIcon() {
        return icon;
    }

    public String getImgId() {
        // Builds the icon resource path from the key, so key "k" gives "/basic/anno/k.png".
        return String.format("/basic/anno/%s.png", key);
    }

    /**
     * Returns null when the term's category is "NONE" in any letter case, so callers must check
     * for null.
     */
    public static FilterItem createByQueryTerm(QueryTerm term) {
        if (term.needDrawBlock()) {
            return new FilterItem("ANNOTATION", term.getCategory(), term.getTerm());
        } else
            return null;
    }
}
