/*
 * Listener for a FrameIconButton and its thumbnail pane. A single button's action toggles its only
 * frame, and a group button's action opens the frame pane. A thumbnail action looks up the chosen
 * entity's frame, then closes it on the "close" command or otherwise toggles it. Entering the
 * button starts a SwingWorker that waits up to about 500 ms. The worker's done step then decides
 * on the event thread whether the frame pane should stay visible.
 */
package com.dordenia.framework.internalframe.controller;

import com.dordenia.framework.internalframe.FrameIconButton;
import com.dordenia.framework.internalframe.FrameManager;
import com.dordenia.framework.internalframe.FrameThumbnailPane;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.model.FrameIconButtonModel;
import com.dordenia.framework.internalframe.model.FrameThumbnailPaneEntity;
import com.dordenia.platform.util.log.OriLog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.util.Iterator;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.SwingWorker;
import javax.swing.plaf.basic.BasicButtonListener;

import org.apache.log4j.Logger;

public class FrameIconButtonListener extends BasicButtonListener implements ActionListener {

    /**
     * Log4j Logger
     */
    protected static Logger log = OriLog.getLogger(FrameIconButtonListener.class);

    private FrameIconButton button;
    private Thread thread;
    /**
     * At most one worker runs at a time. A new one is created only after the previous one has
     * finished.
     */
    private InnerThread worker;

    public FrameIconButtonListener(AbstractButton button) {
        super(button);
        this.button = (FrameIconButton) button;
    }

    public void actionPerformed(ActionEvent e) {

        if (e.getSource() instanceof FrameIconButton) {
            FrameIconButton srcBtn = (FrameIconButton) e.getSource();

            if (srcBtn.getButtonType() == FrameIconButtonModel.BUTTON_SINGLE) {
                // A single button must hold at least one frame, or get(0) throws.
                OBaseFrame frame = srcBtn.getFrameList().get(0);
                handleFrame(frame, srcBtn.isSelected(), false);
            } else {
                srcBtn.showFramePane(true);
            }

        } else if (e.getSource() instanceof FrameThumbnailPane) {
            FrameThumbnailPane thumbnailPane = (FrameThumbnailPane) e.getSource();
            FrameThumbnailPaneEntity entity = thumbnailPane.getChoosedEntity();

            // The chosen entity must be non-null and present in the pane's map. The lookup returns
            // null otherwise, and handleFrame would then dereference that null.
            OBaseFrame frame = this.getFrameByEntity(thumbnailPane.getEntityMap(), entity);

            if (e.getActionCommand().equals("close")) {
                handleFrame(frame, false, true);
            } else {
                handleFrame(frame, entity.isSelected(), false);
            }

        }

    }

    private void handleFrame(OBaseFrame frame, boolean selected, boolean close) {
        // 隐藏framePane
        button.showFramePane(false);

        if (close) {
            frame.close();
        } else if (selected) {
            // If the frame is already selected, it is iconified and deselected. A frame that
            // cannot be iconified is left as it is.
            try {
                if (frame.isIconifiable()) {
                    frame.setIcon(true);
                    frame.setSelected(false);
                }
            } catch (PropertyVetoException pve) {
                log.error(pve);
            }

        } else {
            try {
                // The frame is restored first. When it is locking, its anti-select frame is also
                // de-iconified before this frame takes the selection. A veto skips any remaining
                // steps and is only logged.
                frame.setIcon(false);
                if (frame.isFrameLocking()) {
                    if (frame.getAntiSelectFrame().isIcon())
                        frame.getAntiSelectFrame().setIcon(false);
                }

                frame.setSelected(true);
            } catch (PropertyVetoException pve) {
                log.error(pve);
            }
        }
    }

    /**
     * 根据FrameThumbnailPaneEntity获取frame，找不到时返回null
     */
    private OBaseFrame getFrameByEntity(Map<OBaseFrame, FrameThumbnailPaneEntity> entityMap, Object value) {
        Iterator<Map.Entry<OBaseFrame, FrameThumbnailPaneEntity>> ite = entityMap
                .entrySet().iterator();
        while (ite.hasNext()) {
            Map.Entry<OBaseFrame, FrameThumbnailPaneEntity> me = ite.next();
            // Linear scan comparing values with equals. The first matching entry's frame wins.
            if (value.equals(me.getValue())) {
                return me.getKey();
            }
        }
        return null;
    }

    /**
     * 鼠标进入时启动后台线程，延迟决定是否显示FramePane
     *
     * @param mouseevent
     */
    public void mouseEntered(MouseEvent mouseevent) {
        super.mouseEntered(mouseevent);


        if (worker == null || worker.isDone()) {
            // While the popup menu is showing, no worker is started, so the hover logic does not
            // interfere with it.
            if (button.getPopupMenu().isVisible()) return;
            worker = new InnerThread();
            worker.execute();

        }
    }

    public void mouseExited(MouseEvent mouseevent) {

        super.mouseExited(mouseevent);
    }

    /**
     * 决定是否显示或隐藏FramePane
     */
    private synchronized void showMenu() {
        // The pane stays visible while the pointer is on either the button or the thumbnail pane.
        // It is hidden only when both report no hover.
        if (!(button.getModel().isRollover() || button.getThumbnailPane().getModel().isHover())) {
            button.showFramePane(false);
        } else {
            button.showFramePane(true);
        }

    }

    /**
     * 后台线程
     */
    private class InnerThread extends SwingWorker<Object, Object> {

        protected Object doInBackground() throws Exception {
            // The FrameManager flag is set before waiting, so it is set even if the pointer leaves
            // at once.
            FrameManager.getInstance().setNeedCreateThumbnail(true);
            // Polls rollover every 50 ms up to 10 times and stops early when the pointer leaves.
            // Both exits return true, and the result is never read.
            for (int i = 0; i < 10; i++) {
                Thread.sleep(50);
                if (!button.getModel().isRollover()) {
                    return true;
                }
            }
            return true;
        }

        /**
         * SwingWorker runs done on the event thread, so showMenu touches Swing components there.
         * done also runs if the sleep is interrupted.
         */
        protected void done() {
            super.done();
            FrameIconButtonListener.this.showMenu();
        }
    }

}
