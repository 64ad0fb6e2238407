/*
 * Mutable holder for one entry of a frame thumbnail list: a name, an image, and hover, selected
 * and closable flags. Hover and selected start false, while canClose starts true, so an entry can
 * be closed unless it is set otherwise.
 */
package com.dordenia.framework.internalframe.model;

import java.awt.Image;

/**
 * 窗口缩略图面板中的一项：窗口名称、缩略图，以及鼠标停靠、选中、可关闭的状态
 */
public class FrameThumbnailPaneEntity {

    private String frameName;

    /**
     * Stays null until set; nothing here loads or scales the image.
     */
    private Image thumbnailImage;

    private boolean hover;

    private boolean selected;

    private boolean canClose = true;

    public String getFrameName() {
        return frameName;
    }

    public void setFrameName(String frameName) {
        this.frameName = frameName;
    }

    public Image getThumbnailImage() {
        return thumbnailImage;
    }

    public void setThumbnailImage(Image thumbnailImage) {
        this.thumbnailImage = thumbnailImage;
    }

    public boolean isHover() {
        return hover;
    }

    public void setHover(boolean hover) {
        this.hover = hover;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isCanClose() {
        return canClose;
    }

    public void setCanClose(boolean canClose) {
        this.canClose = canClose;
    }
}
