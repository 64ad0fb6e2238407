/*
 * Keeps one thumbnail entity per internal frame and tells change listeners about each addition,
 * removal or update. addFrame copies the frame's title, thumbnail image and selection state into a
 * new entity. It stores the entity in the model and in a frame-to-entity map, then fires an event
 * typed ADD_FRAMETHUMBNAIL. Removal and every update find the entity through that map, change it
 * and fire a typed FrameThumbnailPaneChangeEvent. A model must be set before frames are added or
 * removed. fireActionPerformed passes action events to registered action listeners in order.
 */
package com.dordenia.framework.internalframe;

import com.dordenia.framework.internalframe.controller.FrameThumbnailPaneChangeEvent;
import com.dordenia.framework.internalframe.model.FrameThumbnailPaneEntity;
import com.dordenia.framework.internalframe.model.FrameThumbnailPaneModel;
import com.dordenia.framework.internalframe.plaf.FrameThumbnailPaneUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 窗体概览控件，展示所有窗体的缩略图
 */
public class FrameThumbnailPane extends JPanel {

    /** uiClassID。ＵＩ的ＩＤ */
    private static final String uiClassID = "FrameThumbnailPaneUI";

    /** 模型 */
    private FrameThumbnailPaneModel model;

    /** actionListener */
    private List<ActionListener> actionlistenerList = new ArrayList<ActionListener>();

    /** changeListener */
    private List<ChangeListener> changeListenerList;

    /** 窗体与封装实体对照表 */
    private Map<OBaseFrame, FrameThumbnailPaneEntity> entityMap = new HashMap<OBaseFrame, FrameThumbnailPaneEntity>();

    /**
     * 返回UI类的ID
     *
     * @return - String
     */
    public String getUIClassID() {
        // UIManager looks up the delegate class by this ID when the component's UI is installed.
        return uiClassID;
    }

    /**
     * UI
     * @param ui FrameThumbnailPaneUI
     */
    public void setUI(FrameThumbnailPaneUI ui) {
        super.setUI(ui);
    }

    /**
     * getUI
     *
     * @return FrameThumbnailPaneUI
     */
    public FrameThumbnailPaneUI getUI() {
        // The stored delegate is cast; a delegate of any other type makes this throw
        // ClassCastException.
        return (FrameThumbnailPaneUI) ui;
    }

    /**
     * 添加窗体
     * @param frame 窗体
     */
    public void addFrame(OBaseFrame frame) {
        // Adding the same frame twice puts a second entity into the model, while the map keeps
        // only the newer one.
        FrameThumbnailPaneEntity entity = changeFrameToEntity(frame);

        model.addEntity(entity);
        entityMap.put(frame, entity);

        // 0: 添加
        FrameThumbnailPaneChangeEvent event = new FrameThumbnailPaneChangeEvent(
                this, entity, FrameThumbnailPaneChangeEvent.ADD_FRAMETHUMBNAIL);
        fireStateChanged(event);
    }

    /**
     * 移除窗体
     * @param frame 窗体
     */
    public void removeFrame(OBaseFrame frame) {
        // The entity is removed from the model first and then from the map. The event carries the
        // removed entity.
        FrameThumbnailPaneEntity entity = entityMap.get(frame);

        model.removeEntity(entity);
        // 从窗口注册表删除
        entityMap.remove(frame);

        // 2: 移除
        FrameThumbnailPaneChangeEvent event = new FrameThumbnailPaneChangeEvent(
                this, entity, FrameThumbnailPaneChangeEvent.REMOVE_FRAMETHUMBNAIL);
        fireStateChanged(event);
    }

    /**
     * 更新窗口标题及缩略图
     * @param frame OBaseFrame
     */
    public void updateFrame(OBaseFrame frame) {
        // The frame must have been added before, or the lookup yields null and this throws
        // NullPointerException. The title and thumbnail are copied from the frame as they are now.
        FrameThumbnailPaneEntity entity = entityMap.get(frame);
        entity.setFrameName(frame.getTitle());
        entity.setThumbnailImage(frame.getThumbnailImage());

        // 1: 更新
        FrameThumbnailPaneChangeEvent event = new FrameThumbnailPaneChangeEvent(
                this, entityMap.get(frame), FrameThumbnailPaneChangeEvent.UPDATE_FRAMETHUMBNAIL);
        fireStateChanged(event);
    }

    /**
     * 更新缩略图
     */
    public void updateFrameThumbnail(OBaseFrame frame) {
        // Only the image is refreshed; the title stored in the entity stays unchanged.
        entityMap.get(frame).setThumbnailImage(frame.getThumbnailImage());

        FrameThumbnailPaneChangeEvent event = new FrameThumbnailPaneChangeEvent(
                this, entityMap.get(frame), FrameThumbnailPaneChangeEvent.UPDATE_FRAMETHUMBNAIL);
        fireStateChanged(event);
    }

    /**
     * 更新窗体状态
     * @param frame 指定窗体
     * @param selected 是否选中
     */
    public void updateSelected(OBaseFrame frame, boolean selected) {
        // Selection changes are reported with the same UPDATE_FRAMETHUMBNAIL type as image
        // changes, so listeners cannot tell them apart by type.
        entityMap.get(frame).setSelected(selected);

        FrameThumbnailPaneChangeEvent event = new FrameThumbnailPaneChangeEvent(
                this, entityMap.get(frame), FrameThumbnailPaneChangeEvent.UPDATE_FRAMETHUMBNAIL);
        fireStateChanged(event);
    }

    /**
     * 将OBaseFrame封装成FrameThumbnailPaneEntity
     * @param frame OBaseFrame
     * @return 封装实体
     */
    private FrameThumbnailPaneEntity changeFrameToEntity(OBaseFrame frame) {
        FrameThumbnailPaneEntity entity = new FrameThumbnailPaneEntity();
        entity.setFrameName(frame.getTitle());
        entity.setThumbnailImage(frame.getThumbnailImage());
        // New entities start without hover, and their selection mirrors the frame at this moment.
        entity.setHover(false);
        entity.setSelected(frame.isSelected());

        return entity;
    }

    /**
     * 返回模型引用
     *
     * @return - model
     */
    public FrameThumbnailPaneModel getModel() {
        return model;
    }

    /**
     * 设置窗体模型引用
     * @param model 窗体模型引用
     */
    public void setModel(FrameThumbnailPaneModel model) {
        // Entities already in the map are not copied into a newly set model.
        this.model = model;
    }

    /**
     * 添加监视
     *
     * @param l - ActionListener
     */
    public void addActionListener(ActionListener l) {
        actionlistenerList.add(l);
    }

    /**
     * 移除监视
     *
     * @param l - ActionListener
     */
    public void removeActionListener(ActionListener l) {
        actionlistenerList.remove(l);
    }

    /**
     * actionlistener 发生
     *
     * @param event - ActionEvent
     */
    public void fireActionPerformed(ActionEvent event) {
        // Listeners run in registration order on the caller's thread. A listener that throws stops
        // the remaining ones.
        for (int i = 0; i < actionlistenerList.size(); i++) {
            actionlistenerList.get(i).actionPerformed(event);
        }
    }

    /**
     * 添加状态变法监听
     *
     * @param l - ChangeListener
     */
    public void addChangeListener(ChangeListener l) {
        // The change listener list is created on first registration. Until then, firing and
        // removal return at once.
        if (changeListenerList == null) {
            changeListenerList = new ArrayList<ChangeListener>();
        }
        changeListenerList.add(l);
    }

    /**
     * 移除状态变法监听
     *
     * @param l - ChangeListener
     */
    public void removeChangeListener(ChangeListener l) {
        if (changeListenerList == null) {
            return;
        }
        changeListenerList.remove(l);
    }

    /**
     * 状态变法发生
     *
     * @param event - ChangeEvent
     */
    private void fireStateChanged(ChangeEvent event) {
        if (changeListenerList == null) {
            return;
        }
        for (int i = 0; i < changeListenerList.size(); i++) {
            changeListenerList.get(i).stateChanged(event);
        }
    }

    /**
     * 返回窗体与封装实体对照表
     */
    public Map<OBaseFrame, FrameThumbnailPaneEntity> getEntityMap() {
        // The live map is returned, so the caller's changes alter what later updates and removals
        // find.
        return entityMap;
    }

    /**
     * 返回被选中的实体
     */
    public FrameThumbnailPaneEntity getChoosedEntity() {
        return model.getChoosedEntity();
    }

    /**
     * 更新窗体关闭属性
     */
    public void updateCloseState() {
        // Only the canClose flags change here; no change event is fired.
        Iterator<Entry<OBaseFrame, FrameThumbnailPaneEntity>> it = entityMap
                .entrySet().iterator();
        while (it.hasNext()) {
            Entry<OBaseFrame, FrameThumbnailPaneEntity> entry = it.next();
            OBaseFrame key = entry.getKey();
            FrameThumbnailPaneEntity entity = entry.getValue();
            // A frame can close only when it is closable, its close button is enabled and it is
            // not frame-locked.
            boolean canClose = key.isClosable() && key.isCloseButtonEnabled()
                    && !key.isFrameLocking();
            entity.setCanClose(canClose);
        }
    }
}
