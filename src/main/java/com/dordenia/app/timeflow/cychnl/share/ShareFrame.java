/*
 * Hosts the share form in a fixed-size internal frame that cannot be iconified or maximized, and
 * reacts to the model's progress events. The constructor registers the frame on the shared
 * ShareModel before building the SharePanel from that same model. The event handler later works on
 * that panel's buttons and waiting overlay. Each handled event queues its UI work with
 * SwingUtilities.invokeLater, so the work runs on the Swing event thread whatever thread fires the
 * event.
 */
package com.dordenia.app.timeflow.cychnl.share;

import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;

import javax.swing.SwingUtilities;

public class ShareFrame extends ONormalFrame implements ShareModelChangeListener {

    private SharePanel sharePanel;

    public ShareFrame( final ShareModel model) {

        super(UIAdapterUtil.getInstance().getLocalString("TimeFlow_Share_FrameTitle"), "TimeFlowView", false, new boolean[] { true, true, true });
        this.setSize(UIAdapterUtil.getInstance().getGlobalBaseSize("DIALOG_LARGE_WIDTH"),
                UIAdapterUtil.getInstance().getGlobalBaseSize("DIALOG_SMALL_HEIGHT"));
        this.setIconifiable(false);
        this.setMaximizable(false);

        model.addShareModelChangeListener(this);

        sharePanel = new SharePanel(model);
        this.setWorkPane(sharePanel);
    }

    /**
     * BLOCK and CANCEL are accepted but change nothing. START switches the form into a busy state,
     * COMPLETED closes the frame, and COMPLETED_FAILED closes it and then shows an alert carrying
     * the model's returnmsg.
     */
    public void fireShareModelChanged(ShareModelChangeEvent modelChangeEvent) {
        int changeType = modelChangeEvent.getChangeType();
        switch (changeType) {

            case ShareModelChangeEvent.BLOCK:
                break;
            case ShareModelChangeEvent.START:
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        setCloseButtonEnabled(false);
                        getBtnOk().setVisible(false);
                        getBtnCancel().setVisible(false);
                        getBtnClose().setEnabled(false);
                        // The overlay's tip text is read from returnmsg when this runnable runs,
                        // not when the event was fired.
                        getSharePanel().getWaitingPanel().getModel().setTips(getSharePanel().getModel().getReturnmsg());
                        getSharePanel().getWaitingPanel().setVisible(true);
                    }
                });
                break;
            case ShareModelChangeEvent.CANCEL:
                break;
            case ShareModelChangeEvent.COMPLETED:
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        closeFrame();
                    }
                });

                break;
            case ShareModelChangeEvent.COMPLETED_FAILED:
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        closeFrame();
                        // The alert takes this frame's title field as its heading and returnmsg as
                        // its message, and it is opened only after the frame has been closed.
                        OAlertFrame alertdialog = new OAlertFrame(title, "TimeFlowView",
                                getSharePanel().getModel().getReturnmsg()) {
                        };
                        alertdialog.open();
                    }
                });
                break;
        }
    }

    public void closeFrame() {
        close();
    }

    public OButtonEx getBtnOk() {
        return sharePanel.getBtnOk();
    }

    public OButtonEx getBtnCancel() {
        return sharePanel.getBtnCancel();
    }

    /**
     * Overridden to return the SharePanel's close button, which is the one the START handling
     * disables.
     */
    @Override
    public OButtonEx getBtnClose() {
        return sharePanel.getBtnClose();
    }

    public SharePanel getSharePanel() {
        return sharePanel;
    }

}
