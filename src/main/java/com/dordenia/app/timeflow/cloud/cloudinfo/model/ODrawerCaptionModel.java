/*
 * Holds the state of a drawer caption: its text, whether it is expanded, whether it is hovered or
 * checked, and the rectangle of its check box. The constructor loads the font, colour, spacing and
 * the two state icons from the shared UIAdapterUtil instance and sets the defaults: expanded, not
 * hovered, empty text. The check flag starts false and the check area starts null until
 * setCheckArea is called. Every other member is a plain accessor that neither validates nor
 * notifies anyone.
 */
package com.dordenia.app.timeflow.cloud.cloudinfo.model;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Rectangle;

public class ODrawerCaptionModel {
    private String text;
    private boolean expanded;
    private Image iconExpanded;
    private Image iconFoldered;
    private Font descFont;
    private Color brightBlue;
    private UIAdapterUtil uIAdapterUtil;

    private int space;

    private boolean hovered;
    private boolean check;
    private Rectangle checkArea;

    public ODrawerCaptionModel()
    {
        loadRes();
    }

    /**
     * Icons are looked up by resource path, and the other values by global keys in the UI
     * settings.
     */
    private void loadRes()
    {
        uIAdapterUtil = UIAdapterUtil.getInstance();
        brightBlue = uIAdapterUtil.getGlobalColor("BRIGHT_BLUE");
        descFont = uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT");
        space = uIAdapterUtil.getGlobalBaseSize("SPACING");

        hovered = false;
        // A new caption starts expanded, so the icon shown at first is iconExpanded.
        expanded = true;
        text = "";
        iconExpanded = UIAdapterUtil.getInstance().getGlobalImage("desktop/msgcenter/expanded.png");
        iconFoldered = UIAdapterUtil.getInstance().getGlobalImage("desktop/msgcenter/foldered.png");
    }

    public Color getBrightBlue() {
        return brightBlue;
    }

    public void setBrightBlue(Color brightBlue) {
        this.brightBlue = brightBlue;
    }

    public Font getDescFont() {
        return descFont;
    }

    public void setDescFont(Font descFont) {
        this.descFont = descFont;
    }

    public Image getIconExpanded() {
        return iconExpanded;
    }

    public void setIconExpanded(Image iconExpanded) {
        this.iconExpanded = iconExpanded;
    }

    public Image getIconFoldered() {
        return iconFoldered;
    }

    public void setIconFoldered(Image iconFoldered) {
        this.iconFoldered = iconFoldered;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isHovered() {
        return hovered;
    }

    public void setHovered(boolean hovered) {
        this.hovered = hovered;
    }

    public int getSpace() {
        return space;
    }

    public void setSpace(int space) {
        this.space = space;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    /**
     * Null until a caller stores a rectangle; callers must check before hit-testing.
     */
    public Rectangle getCheckArea() {
        return checkArea;
    }

    public void setCheckArea(Rectangle checkArea) {
        this.checkArea = checkArea;
    }
}
