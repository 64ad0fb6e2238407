package com.dordenia.app.explorer.widget.anno.widget;

import com.dordenia.app.explorer.data.constant.AnnotationType;

import java.awt.Rectangle;

/**
 * A block of the semi-automatic tagging panel: a tag type to choose, or a word to tag with its
 * recommended type, the type chosen for it and the one it had before.
 */
public class AnnoOperBlock {

    private final AnnotationType type;
    private final String sname;
    private AnnotationType selectType;
    private AnnotationType previousType;
    private boolean selected;
    private boolean pressed;
    private final Rectangle rect = new Rectangle();

    public AnnoOperBlock(AnnotationType type, String sname) {
        this.type = type;
        this.sname = sname;
    }

    public AnnotationType getType() {
        return type;
    }

    public String getSname() {
        return sname;
    }

    public AnnotationType getSelectType() {
        return selectType;
    }

    public void setSelectType(AnnotationType selectType) {
        this.selectType = selectType;
    }

    public AnnotationType getPreviousType() {
        return previousType;
    }

    public void setPreviousType(AnnotationType previousType) {
        this.previousType = previousType;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isPressed() {
        return pressed;
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    public Rectangle getRect() {
        return rect;
    }

    public void setRect(int x, int y, int w, int h) {
        rect.setBounds(x, y, w, h);
    }
}
