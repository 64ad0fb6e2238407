/*
 * Holds one text label in a row, with the rectangle it occupies and hover, selected and pressed
 * flags that all start false.
 */
package com.dordenia.framework.widget.basic.element;

import java.awt.Rectangle;

public class RowTextItem {
    String label;
    /**
     * Created once in the constructor and resized in place by setArea, so a Rectangle taken from
     * getArea follows later layout changes.
     */
    Rectangle area;
    Boolean hover;
    Boolean selected;
    Boolean pressed;

    public RowTextItem(String text) {
        label = text;
        area = new Rectangle();
        hover = false;
        selected = false;
        pressed = false;
    }

    public Rectangle getArea() {
        return area;
    }

    public void setArea(int x, int y, int w, int h) {
        area.setBounds(x, y, w, h);
    }

    public Boolean getHover() {
        return hover;
    }

    public void setHover(Boolean hover) {
        this.hover = hover;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public Boolean getPressed() {
        return pressed;
    }

    public void setPressed(Boolean pressed) {
        this.pressed = pressed;
    }

}
