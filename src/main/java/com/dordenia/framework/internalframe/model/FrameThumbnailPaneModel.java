/*
 * State for a thumbnail pane: an ordered list of entities, the currently chosen entity, and three
 * mouse flags that the pane and its listener read.
 */
package com.dordenia.framework.internalframe.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Model for FrameThumbnailPane
 *
 */
public class FrameThumbnailPaneModel {
    /**
     * getEntityList returns this live list, so callers can change it directly. Duplicates are
     * allowed, and removeEntity drops only the first equal element.
     */
    private List<FrameThumbnailPaneEntity> entityList = new ArrayList<>();
    /**
     * Null until set. FrameIconButtonListener reads it when a thumbnail action fires.
     */
    private FrameThumbnailPaneEntity choosedEntity;

    private boolean hoverCloseIcon = false;  //该值用于标识鼠标是否停留在  关闭小图的关闭按钮上, 如果为true则会有关闭按钮的阴影背景
    private boolean pressCloseIcon = false;  //该值用于标识鼠标在  关闭小图的关闭按钮上 按下 ，
    /**
     * FrameIconButtonListener's showMenu checks this flag, which keeps the frame pane open while
     * the pointer is over the thumbnails.
     */
    private boolean hover = false;  //当前缩略图是否正捕获鼠标（鼠标拖动的话也需要捕获）

    public void addEntity(FrameThumbnailPaneEntity entity) {
        entityList.add(entity);
    }

    public void removeEntity(FrameThumbnailPaneEntity entity) {
        entityList.remove(entity);
    }

    public List<FrameThumbnailPaneEntity> getEntityList() {
        return entityList;
    }

    public boolean isHoverCloseIcon() {
        return hoverCloseIcon;
    }

    public void setHoverCloseIcon(boolean hoverCloseIcon) {
        this.hoverCloseIcon = hoverCloseIcon;
    }

    public boolean isPressCloseIcon() {
        return pressCloseIcon;
    }

    public void setPressCloseIcon(boolean pressCloseIcon) {
        this.pressCloseIcon = pressCloseIcon;
    }

    public FrameThumbnailPaneEntity getChoosedEntity() {
        return choosedEntity;
    }

    public void setChoosedEntity(FrameThumbnailPaneEntity choosedEntity) {
        this.choosedEntity = choosedEntity;
    }

    public boolean isHover() {
        return hover;
    }

    public void setHover(boolean hover) {
        this.hover = hover;
    }


}
