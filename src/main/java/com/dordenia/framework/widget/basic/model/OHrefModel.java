/*
 * Holds a hyperlink widget's colours for the normal, hover and disabled states, its text font, and
 * flags for hover, enabled and underline. The defaults come from the global theme: a new link is
 * enabled, not hovered, and shows its line. The three flag setters call fireStateChanged so
 * listeners can repaint. The colour and font setters only store the value and notify no one.
 */
package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Font;

/**
 * 超链接模型类
 *
 */
public class OHrefModel extends OBaseModel {

    private Color normalColor;
    private Color hoverColor;
    private Color diabledColor;
    private Font textFont;
    private boolean hover;
    private boolean enable;
    private boolean showLine;
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    public OHrefModel() {
        normalColor = adapter.getGlobalColor("DEEP_BLUE");
        textFont = adapter.getGlobalFont("DESCRIPTION_FONT");
        hoverColor = adapter.getGlobalColor("BRIGHT_BLUE");
        diabledColor = adapter.getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY");
        hover = false;
        enable = true;
        showLine = true;
    }

    public Font getTextFont() {
        return textFont;
    }

    public void setTextFont(Font textFont) {
        this.textFont = textFont;
    }

    public Color getHoverColor() {
        return hoverColor;
    }

    public void setHoverColor(Color hoverColor) {
        this.hoverColor = hoverColor;
    }

    public Color getNormalColor() {
        return normalColor;
    }

    public void setNormalColor(Color normalColor) {
        this.normalColor = normalColor;
    }

    public Color getDiabledColor() {
        return diabledColor;
    }

    public void setDiabledColor(Color diabledColor) {
        this.diabledColor = diabledColor;
    }

    public boolean isHover() {
        return hover;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
        fireStateChanged();
    }

    /**
     * Notifies even when the value is unchanged, so setting the flag on every mouse move fires an
     * event each time.
     */
    public void setHover(boolean hover) {
        this.hover = hover;
        fireStateChanged();
    }

    public boolean isShowLine() {
        return showLine;
    }

    public void setShowLine(boolean showLine) {
        this.showLine = showLine;
        fireStateChanged();
    }


}
