/*
 * Models one deprecated query term, which has a category, its text and hover state, along with the
 * screen rectangles used to draw it. The category value "NONE", in any case, marks a term that has
 * no drawn block and no icon path, and clearStruct puts a term into that state. A separate list
 * records the categories a word may belong to, kept in order and without duplicates.
 */
package com.dordenia.framework.widget.basic.element;

import java.awt.Image;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 该类不再被使用
 */
@Deprecated
public class QueryTerm {
    String category;
    String term;
    Rectangle area = new Rectangle();
    Rectangle delfuncarea = new Rectangle();
    Rectangle catarea = new Rectangle();
    Image icon;
    Boolean hover;

    List<String> poscat;    //可能对应的类别，有的词语可能对应多个类别
    /**
     * Used only to look up entries already in poscat, so setPosCats can skip duplicates while
     * keeping the list in its first-seen order.
     */
    Set<String> catindex;

    public QueryTerm() {
        this(null, null);
    }

    public QueryTerm(String category, String term) {
        this.category = category;
        this.term = term;
        this.poscat = new ArrayList<String>();
        this.catindex = new HashSet<String>();
        hover = false;
    }

    public Rectangle getArea() {
        return area;
    }

    public void setArea(int x, int y, int w, int h) {
        area.setBounds(x, y, w, h);
    }

    public Rectangle getCatarea() {
        return catarea;
    }

    public void setCatarea(int x, int y, int w, int h) {
        catarea.setBounds(x, y, w, h);
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Rectangle getDelfuncarea() {
        return delfuncarea;
    }

    public void setDelfuncarea(int x, int y, int w, int h) {
        delfuncarea.setBounds(x, y, w, h);
    }

    public String getTerm() {
        return term;
    }

    public void setTerm(String term) {
        this.term = term;
    }

    public Boolean getHover() {
        return hover;
    }

    public void setHover(Boolean hover) {
        this.hover = hover;
    }

    public String getUniqVal() {
        // The fixed "anno" prefix comes first, so category "c" and term "t" give "anno_c_t".
        return String.format("%s_%s_%s", "anno", category, term);
    }

    public void setIcon(Image icon) {
        this.icon = icon;
    }

    public Image getIcon() {
        return icon;
    }

    public String getImgId() {
        // The comparison ignores case, so "none" and "None" also mean that no icon exists.
        if (category.toUpperCase().equals("NONE")) return null;
        return String.format("/basic/anno/%s.png", category);
    }

    public void clearStruct() {
        // Setting "NONE" makes needDrawBlock return false and getImgId return null, and
        // FilterItem.createByQueryTerm then gives null.
        category = "NONE";
        icon = null;
        this.poscat.clear();
    }

    public Boolean needDrawBlock() {
        if (category.toUpperCase().equals("NONE")) {
            return false;
        }
        return true;
    }

    private boolean isHoverDel;

    public boolean isHoverDelFuncArea() {
        return isHoverDel;
    }

    public void setHoverDelFuncArea(boolean isHover) {
        this.isHoverDel = isHover;
    }

    /**
     * Replaces the old contents rather than adding to them. The input ["a","b","a"] gives poscat
     * ["a","b"].
     */
    public void setPosCats(List<String> categories) {
        this.poscat.clear();
        this.catindex.clear();
        for (String cat : categories) {
            if (this.catindex.contains(cat)) {
                continue;
            }
            this.poscat.add(cat);
            this.catindex.add(cat);
        }
    }

    public List<String> getPosCat() {
        // Returns the live list, so changes made by the caller go straight into this term's state.
        return poscat;
    }
}
