/*
 * Full-screen image panel that wraps one ImagePane and forwards value, paging, exit, id and
 * listener calls to it, so the pane holds all image state.
 */
package com.dordenia.tool.image;

import com.dordenia.framework.tool.toolmanager.full.OBaseFullPane;
import com.dordenia.framework.tool.toolmanager.full.ToolActionListener;

import java.awt.BorderLayout;

/**
 * 图片全屏面板
 */
public class ImageFullPane extends OBaseFullPane {

    private ImagePane imagePane;

    public ImageFullPane() {
        this.setLayout(new BorderLayout());
        imagePane = new ImagePane(true, true);
        // Without a constraint, BorderLayout places the pane in its centre, so it fills the whole
        // panel.
        this.add(imagePane);
    }

    public int setValue(String path, Object id) {
        // Returns setImage's int result unchanged.
        return imagePane.setImage(path, id);
    }

    @Override
    public int setValue(String path, Object id, boolean bestState,
                        int zoomLevel) {
        // The same id goes in as both the second and third arguments.
        return imagePane.setImage(path, id, id, bestState, zoomLevel);
    }

    public void clear() {
    }

    @Override
    public void setSupportPage(boolean support) {
        imagePane.setSupportPage(support);
    }

    public boolean isSupportPange() {
        return imagePane.isSupportPage();
    }

    @Override
    public void exitFull() {
        imagePane.doExitFull();
    }

    @Override
    public Object getId() {
        return imagePane.getId();
    }

    @Override
    public void addToolActionListener(ToolActionListener l) {
        // Listeners are registered on the inner pane, so its events reach them directly.
        imagePane.addToolActionListener(l);
    }

    public void removeToolActionListener(ToolActionListener l) {
        imagePane.removeToolActionListener(l);
    }

    @Override
    public void clearToolActionListener() {
        imagePane.clearToolActionListener();
    }

    @Override
    public void setValueNot(String command) {
        imagePane.setImageNot(command);
    }

}
