/*
 * Holds one annotation tag: its value, its category as a display name, a creation type, and the
 * screen rectangles a view uses to draw and hit-test the tag, its delete button and its category
 * label. The static helpers and getImgId go through AnnotationType to switch between a type's name
 * and its display name.
 */
package com.dordenia.app.explorer.widget.basic.model;

import com.dordenia.app.explorer.data.constant.AnnotationType;

import java.awt.Image;
import java.awt.Rectangle;

public class AnnoTag {
    String val;
    String category;
    String createtype;
    Rectangle area;
    Rectangle delbtnarea;
    Rectangle catarea;
    Boolean hover;
    Image icon;
    boolean isAutoScan;
    boolean isMarked;

    public AnnoTag(String category, String val, String createtype) {
        this(category, val, false, createtype);
    }


    /**
     * When en is true, category is taken as a type name and converted to its display name, so the
     * stored category has the same form either way. en is unboxed, so it must not be null.
     */
    public AnnoTag(String category, String val, Boolean en, String createtype) {
        if (en) {
            this.category = enTocn(category);
        } else {
            this.category = category;
        }

        this.val = val;
        this.createtype = createtype;

        // Rectangles start empty and are later resized in place with setBounds, so a reference
        // taken from getArea, getDelbtnarea or getCatarea stays current after the setters run.
        area = new Rectangle(0, 0, 0, 0);
        delbtnarea = new Rectangle(0, 0, 0, 0);
        catarea = new Rectangle(0, 0, 0, 0);
        hover = false;
        isAutoScan = false;
        isMarked = false;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCreatetype() {
        return createtype;
    }

    public void setCreatetype(String createtype) {
        this.createtype = createtype;
    }

    public void setVal(String val) {
        this.val = val;
    }

    public Rectangle getArea() {
        return area;
    }

    public void setArea(int x, int y, int w, int h) {
        this.area.setBounds(x, y, w, h);
    }

    public String getCategory() {
        return category;
    }

    public Rectangle getDelbtnarea() {
        return delbtnarea;
    }

    public void setDelbtnarea(int x, int y, int w, int h) {
        this.delbtnarea.setBounds(x, y, w, h);
    }

    public Rectangle getCatarea() {
        return catarea;
    }

    public void setCatarea(int x, int y, int w, int h) {
        this.catarea.setBounds(x, y, w, h);
    }

    public String getVal() {
        return val;
    }

    /**
     * Joins value and category with an underscore. For example, value "Paris" and category
     * "Location" give "Paris_Location", so equal values in different categories stay distinct.
     */
    public String getUniqVal() {
        return String.format("%s_%s", val, category);
    }

    public Boolean getHover() {
        return hover;
    }

    public void setHover(Boolean hover) {
        this.hover = hover;
    }

    public void setIcon(Image icon) {
        this.icon = icon;
    }

    public Image getIcon() {
        return icon;
    }

    public boolean isAutoScan() {
        return isAutoScan;
    }

    public void setAutoScan(boolean isAutoScan) {
        this.isAutoScan = isAutoScan;
    }

    public boolean isMarked() {
        return isMarked;
    }

    public void setMarked(boolean isMarked) {
        this.isMarked = isMarked;
    }

    public static String chToen(String category) {
        String ret = AnnotationType.getTypeByShowName(category).getName();
        return ret;
    }

    public static String enTocn(String category) {
        String ret = AnnotationType.getTypeByName(category).getShowName();
        return ret;
    }

    /**
     * Maps the stored display name back to its type name and builds the icon resource path from
     * it. For example, the type name "person" gives "/basic/anno/person.png".
     */
    public String getImgId(){
        String ret = AnnotationType.getTypeByShowName(this.category).getName();
        ret = String.format("/basic/anno/%s.png",ret);
        return ret;
    }
}
