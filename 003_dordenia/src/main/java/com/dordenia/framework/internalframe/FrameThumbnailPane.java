/*
 * Keeps a panel of frame thumbnails in step with open frames. Each frame becomes a
 * FrameThumbnailPaneEntity that is stored both in the model and in a map keyed by frame id. Every
 * change is announced to change listeners as a FrameThumbnailPaneChangeEvent whose code is 0 for
 * an added entity, 1 for an updated one and 2 for a removed one. Drawing is left to the UI
 * delegate that Swing looks up by the class ID, and action listeners are only stored and called
 * through fireActionPerformed.
 */
package com.dordenia.framework.internalframe;

import com.dordenia.framework.internalframe.controller.FrameThumbnailPaneChangeEvent;
import com.dordenia.framework.internalframe.model.FrameThumbnailPaneEntity;
import com.dordenia.framework.internalframe.model.FrameThumbnailPaneModel;
import com.dordenia.framework.internalframe.plaf.FrameThumbnailPaneUI;
import com.dordenia.platform.util.log.OriLog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

public class FrameThumbnailPane extends JPanel {

    private static final String uiClassID = "FrameThumbnailPaneUI";
    private Logger logger = OriLog.getLogger(FrameThumbnailPane.class);
    private FrameThumbnailPaneModel model;
    private java.util.List<ActionListener> actionlistenerList;
    private java.util.List<ChangeListener> changeListenerList;
    /**
     * Keyed by frame id; updateCloseState resolves these same ids back to frames through
     * FrameManager.
     */
    private HashMap<String, FrameThumbnailPaneEntity> entityMap;

    public FrameThumbnailPane() {
        actionlistenerList = new ArrayList<>();
        entityMap = new HashMap<>();
    }

    @Override
    public String getUIClassID() {
        return uiClassID;
    }

    public void setUI(FrameThumbnailPaneUI ui) {
        super.setUI(ui);
    }

    @Override
    public FrameThumbnailPaneUI getUI() {
        return (FrameThumbnailPaneUI) ui;
    }

    /**
     * setModel and addChangeListener must both have been called first, because the model and the
     * change listener list are used without null checks. A repeated frame id replaces the map
     * entry, while addEntity is called again for the new entity.
     */
    public void addFrame(OBaseFrame frame) {
        FrameThumbnailPaneEntity entity = changeFrameToEntity(frame);
        model.addEntity(entity);
        entityMap.put(frame.getFrameId(), entity);
        FrameThumbnailPaneChangeEvent event = new FrameThumbnailPaneChangeEvent(this, entity, 0);
        this.fireStateChanged(event);
    }

    /**
     * The removal event carries the entity found before the map entry is dropped; for an unknown
     * id that entity is null.
     */
    public void removeFrame(OBaseFrame frame) {
        FrameThumbnailPaneEntity entity = entityMap.get(frame.getFrameId());
        model.removeEntity(entity);
        entityMap.remove(frame.getFrameId());
        FrameThumbnailPaneChangeEvent event = new FrameThumbnailPaneChangeEvent(this, entity, 2);
        this.fireStateChanged(event);
    }

    /**
     * This is the only update path that tolerates an unknown id; instead it logs the frame's title
     * and id together with the whole map.
     */
    public void updateFrame(OBaseFrame frame) {
        FrameThumbnailPaneEntity entity = entityMap.get(frame.getFrameId());
        if (entity != null) {
            entity.setFrameName(frame.getTitle());
            entity.setThumbnailImage(frame.getThumbnailImage());
            FrameThumbnailPaneChangeEvent event = new FrameThumbnailPaneChangeEvent(this, entity, 1);
            this.fireStateChanged(event);
        } else {
            logger.error("updateframe failed: " + frame.getTitle() + " " + frame.getFrameId() + " " + entityMap.toString());
        }
    }

    /**
     * Unlike updateFrame, this needs an entity for the frame's id to be present already.
     */
    public void updateFrameThumbnail(OBaseFrame frame) {
        FrameThumbnailPaneEntity entity = entityMap.get(frame.getFrameId());
        entity.setThumbnailImage(frame.getThumbnailImage());
        FrameThumbnailPaneChangeEvent event = new FrameThumbnailPaneChangeEvent(this, entity, 1);
        this.fireStateChanged(event);
    }

    public void updateSelected(OBaseFrame frame, boolean selected) {
        FrameThumbnailPaneEntity entity = entityMap.get(frame.getFrameId());
        entity.setSelected(selected);
        FrameThumbnailPaneChangeEvent event = new FrameThumbnailPaneChangeEvent(this, entity, 1);
        this.fireStateChanged(event);
    }

    /**
     * A new entity starts un-hovered and copies the frame's title, current thumbnail and selection
     * state.
     */
    private FrameThumbnailPaneEntity changeFrameToEntity(OBaseFrame frame) {
        FrameThumbnailPaneEntity entity = new FrameThumbnailPaneEntity();
        entity.setFrameName(frame.getTitle());
        entity.setThumbnailImage(frame.getThumbnailImage());
        entity.setHover(false);
        entity.setSelected(frame.isSelected());
        return entity;
    }

    public FrameThumbnailPaneModel getModel() {
        return model;
    }

    public void setModel(FrameThumbnailPaneModel model) {
        this.model = model;
    }

    public void addActionListener(ActionListener l) {
        actionlistenerList.add(l);
    }

    public void removeActionListener(ActionListener l) {
        actionlistenerList.remove(l);
    }

    public void fireActionPerformed(ActionEvent event) {
        for (int i = 0; i < actionlistenerList.size(); i++) {
            actionlistenerList.get(i).actionPerformed(event);
        }
    }

    public void addChangeListener(ChangeListener l) {
        // The list is created on first registration.
        if (changeListenerList == null) {
            changeListenerList = new ArrayList<>();
        }
        changeListenerList.add(l);
    }

    public void removeChangeListener(ChangeListener l) {
        if (changeListenerList == null) {
            return;
        }
        changeListenerList.remove(l);
    }

    /**
     * Listeners run in registration order on the caller's thread.
     */
    private void fireStateChanged(ChangeEvent event) {
        for (int i = 0; i < changeListenerList.size(); i++) {
            changeListenerList.get(i).stateChanged(event);
        }
    }

    /**
     * The live map is returned, so changes made by the caller affect later lookups here.
     */
    public Map<String, FrameThumbnailPaneEntity> getEntityMap() {
        return entityMap;
    }

    public FrameThumbnailPaneEntity getChoosedEntity() {
        return model.getChoosedEntity();
    }

    /**
     * Every key is resolved through FrameManager.getFrameById, which searches only the "desktop"
     * pane, so each tracked frame must be on it. An entity can be closed only when its frame is
     * closable, its close button is enabled and it is not frame-locking.
     */
    public void updateCloseState() {
        Set<Map.Entry<String, FrameThumbnailPaneEntity>> entrySet = entityMap.entrySet();
        for (Map.Entry<String, FrameThumbnailPaneEntity> entry : entrySet) {
            String key = entry.getKey();
            OBaseFrame frame = FrameManager.getInstance().getFrameById(key);
            FrameThumbnailPaneEntity entity = entry.getValue();
            boolean canClose = frame.isClosable() && frame.isCloseButtonEnabled() && !frame.isFrameLocking();
            entity.setCanClose(canClose);
        }
    }

}
