/*
 * Change event for a thumbnail pane. It carries the affected entity and one of three change codes:
 * add, update or remove. Both values are mutable through setters, and the change type is not
 * checked against the three constants, so listeners must handle unknown codes.
 */
package com.dordenia.framework.internalframe.controller;

import com.dordenia.framework.internalframe.model.FrameThumbnailPaneEntity;

import javax.swing.event.ChangeEvent;

/**
 * FrameThumbnailPane改变事件
 */
public class FrameThumbnailPaneChangeEvent extends ChangeEvent {
    /**
     * Code values 0 to 2 are compared as plain ints and have no enum backing.
     */
    public static final int ADD_FRAMETHUMBNAIL = 0;
    public static final int UPDATE_FRAMETHUMBNAIL = 1;
    public static final int REMOVE_FRAMETHUMBNAIL = 2;

    private FrameThumbnailPaneEntity entity;
    private int changeType;

    public FrameThumbnailPaneChangeEvent(Object source, FrameThumbnailPaneEntity entity, int changeType) {
        super(source);
        this.entity = entity;
        this.changeType = changeType;
    }

    public FrameThumbnailPaneEntity getEntity() {
        return entity;
    }

    public void setEntity(FrameThumbnailPaneEntity entity) {
        this.entity = entity;
    }

    public int getChangeType() {
        return changeType;
    }

    public void setChangeType(int changeType) {
        this.changeType = changeType;
    }
}
