/*
 * Holds the display state and drawing resources for one collapsible folder caption: hover, checked
 * and expanded flags, caption text, the folded and expanded icons, a font, colours and a spacing
 * size. The constructor loads every resource once from the UIAdapterUtil singleton and sets the
 * starting state. After that, each field is only read or replaced through plain accessors, with no
 * checks and no change notification. The line colour and the bright colour are both read from the
 * same global colour key, so they start equal until a setter changes one.
 */
package com.dordenia.app.channel.view.section.model;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;

public class OContactFolderCaptionModel {
    // 获取UI适配器
    private UIAdapterUtil uIAdapterUtil;
    private boolean hovered;
    private boolean checked;
    private String text;
    private Image iconFoldered;
    private Image iconExpanded;
    private boolean expanded;
    private int space;
    private Font descFont;
    private Color contactLineBlue;
    private Color contactDataBlue;
    private Color brightBlue;

    /**
     * Loads resources at construction, so a new caption is ready to draw without any further setup
     * call.
     */
    public OContactFolderCaptionModel() {
        loadRes();
    }

    private void loadRes() {
        uIAdapterUtil = UIAdapterUtil.getInstance();
        contactLineBlue = uIAdapterUtil.getGlobalColor("WHITE");
        brightBlue = uIAdapterUtil.getGlobalColor("WHITE");
        contactDataBlue = uIAdapterUtil.getLocalColor("CONTACTS_DATE_BLUE");
        descFont = uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT");
        space = uIAdapterUtil.getGlobalBaseSize("SPACING");
        hovered = false;
        checked = false;
        // Captions start expanded, so the expanded icon is the one that matches the starting
        // state.
        expanded = true;
        // Starts as an empty string rather than null, so text can be measured or drawn before
        // setText is called.
        text = "";
        // Both icons are loaded up front, and neither is swapped here when the expanded flag
        // changes; whoever draws picks one by reading isExpanded.
        iconExpanded = UIAdapterUtil.getInstance().getLocalImage(
                "channel/content/list/expanded_white.png");
        iconFoldered = UIAdapterUtil.getInstance().getLocalImage(
                "channel/content/list/foldered_white.png");
    }

    public Color getBrightBlue() {
        return brightBlue;
    }

    public void setBrightBlue(Color brightBlue) {
        this.brightBlue = brightBlue;
    }

    public Color getContactDataBlue() {
        return contactDataBlue;
    }

    public void setContactDataBlue(Color contactDataBlue) {
        this.contactDataBlue = contactDataBlue;
    }

    public Color getContactLineBlue() {
        return contactLineBlue;
    }

    public void setContactLineBlue(Color contactLineBlue) {
        this.contactLineBlue = contactLineBlue;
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

    /**
     * Only flips the flag; the icons and text stay as they are.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
