/*
 * Holds one query term as a category and its text, with screen rectangles for the whole term, its
 * category part and its delete control, plus hover flags for the term and the delete control. The
 * three rectangles are created once and updated in place by their setters, so a Rectangle returned
 * by a getter follows later layout changes. A category equal to NONE in any letter case means no
 * block is drawn and no image path exists; clearStruct moves the term into that state.
 */
package com.dordenia.framework.widget.basic.element;

import java.awt.Image;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class QueryTerm {
    String category;
    String term;
    Rectangle area = new Rectangle();
    Rectangle delfuncarea = new Rectangle();
    Rectangle catarea = new Rectangle();
    Image icon;
    Boolean hover;

    List<String> poscat;
    /**
     * Mirrors poscat so setPosCats can skip repeated categories with a set lookup instead of
     * scanning the list.
     */
    Set<String> catindex;

    private boolean isHoverDel;

    public QueryTerm() {
        this(null, null);
    }

    public QueryTerm(String category, String term) {
        this.category = category;
        this.term = term;
        poscat = new ArrayList<>();
        catindex = new HashSet<>();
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
        this.catarea.setBounds(x, y, w, h);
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
        // Example: category "city" and term "Paris" give "anno_city_Paris"; a null part is
        // formatted as the text null.
        return String.format("%s_%s_%s", "anno", category, term);
    }

    public void setIcon(Image icon) {
        this.icon = icon;
    }

    public Image getIcon() {
        return this.icon;
    }

    public String getImgId() {
        // The NONE check ignores case, so "none" also returns null; any other category, for
        // example "city", gives /basic/anno/city.png.
        if(category.toUpperCase().equals("NONE")) return null;
        String ret = String.format("/basic/anno/%s.png", category);
        return ret;
    }

    public void clearStruct() {
        this.category = "NONE";
        this.icon = null;
        this.poscat.clear();
    }

    public Boolean needDrawBlock() {
        if(this.category.toUpperCase().equals("NONE")) return false;
        else return true;
    }

    public boolean isHoverDelFuncArea() {
        return isHoverDel;
    }

    public void setHoverDelFuncArea(boolean isHover) {
        isHoverDel = isHover;
    }

    public void setPosCats(List<String> categories) {
        // Both collections are emptied first, so a call replaces the old categories rather than
        // adding to them; input [a, b, a, c] leaves poscat as [a, b, c], in first-seen order.
        poscat.clear();
        catindex.clear();
        for(String cat: categories) {
            if(catindex.contains(cat)) continue;
            poscat.add(cat);
            catindex.add(cat);
        }
    }

    public List<String> getPosCat() {
        return this.poscat;
    }
}
