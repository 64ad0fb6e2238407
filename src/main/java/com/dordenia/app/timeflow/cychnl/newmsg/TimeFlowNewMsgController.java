/*
 * Connects the "timeflow" channel to the new-message dialog for a TimeFlowView. The constructor
 * builds the dialog, registers it as the model's listener, and registers this object with
 * OriChannelService. Incoming notifications add messages to the shared model, and the dialog opens
 * only while the main view is selected. loadAllNewMsgs reloads the model from locally stored
 * channel messages on a pool thread. clear() releases the view, model and dialog and unregisters
 * the channel listener.
 */
package com.dordenia.app.timeflow.cychnl.newmsg;

import com.dordenia.app.channel.data.entity.DordeniaChannelMessage;
import com.dordenia.app.channel.data.event.DordeniaChannelEvent;
import com.dordenia.app.channel.data.event.DordeniaChannelListener;
import com.dordenia.app.timeflow.client.view.TimeFlowView;
import com.dordenia.app.timeflow.cychnl.TimeFlowCyChnlUtils;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.List;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class TimeFlowNewMsgController implements DordeniaChannelListener {

    private static final Logger logger = OriLog.getLogger(TimeFlowNewMsgController.class);
    private TimeFlowView mainFrame;
    private TimeFlowNewMsgFrame newMsgFrame;
    private TimeFlowNewMsgModel newMsgModel;
    /**
     * Set only after a LoadAllNewMsgJob finishes without an exception; it is never reset to false
     * after that.
     */
    private boolean hasLoadedAllNewMsgs;
    /**
     * Made once and reused, so repeated requests with no messages show the same alert rather than
     * stacking new ones.
     */
    private OAlertFrame noMessageFrame;

    public TimeFlowNewMsgController(TimeFlowView mainFrame, TimeFlowNewMsgModel newMsgModel) {
        this.mainFrame = mainFrame;

        this.newMsgModel = newMsgModel;
        newMsgFrame = new TimeFlowNewMsgFrame(newMsgModel);
        newMsgFrame.setFrameIcon(this.mainFrame.getFrameIcon());
        newMsgFrame.setFrameClass(this.mainFrame.getFrameClass());
        noMessageFrame = new OAlertFrame("提示", "TimeFlowFrame", "您暂时没有新消息。", OConfirmFrame.ConfirmType.WARN);
        // The dialog is registered with the model so that adding or removing messages refreshes
        // its count.
        this.newMsgModel.addTimeFlowNewMsgModelListener(newMsgFrame);
        addCyChnlListener();

        hasLoadedAllNewMsgs = false;
    }

    private void addCyChnlListener() {
        try {
            JSONObject Info = new JSONObject();
            Info.put("channel", "timeflow");
            Info.put("listener", this);

            // The listener object itself is passed in the JSON payload, and removeCyChnlListener
            // passes the same object back to unregister it. Failures are only logged.
            Service.execute("OriChannelService.addCyChnlListener", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    private void removeCyChnlListener() {
        try {
            JSONObject Info = new JSONObject();
            Info.put("channel", "timeflow");
            Info.put("listener", this);

            Service.execute("OriChannelService.removeCyChnlListener", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    @Override
    public void messageNotify(DordeniaChannelEvent cce) {
        // Messages are added on the notifying thread before the UI is touched, so the model
        // already holds them when the queued Runnable runs.
        newMsgModel.addMessageList(cce.getMsgList());

        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {

                // The dialog is not opened while the main view is unselected, but the messages
                // stay in the model for a later showNewMsgFrame call.
                if (!mainFrame.isSelected()) {
                    return;
                }
                showNewMsgFrame();
            }
        });
    }

    /**
     * Safe to call from any thread, because all the work is queued to the Swing event thread.
     */
    public void showNewMsgFrame() {

        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {

                if (newMsgModel.getMsgCount() == 0) {
                    // The condition amounts to visible or iconified: an existing window is brought
                    // forward rather than opened again.
                    if (noMessageFrame.isVisible() || (!noMessageFrame.isVisible() && noMessageFrame.isIcon())) {
                        noMessageFrame.active();
                    } else {
                        noMessageFrame.open();
                        noMessageFrame.lockFrame(mainFrame);
                    }
                } else {
                    if (newMsgFrame.isVisible() || (!newMsgFrame.isVisible() && newMsgFrame.isIcon())) {
                        newMsgFrame.active();
                    } else {
                        // The current message is loaded into the pane before opening, and
                        // lockFrame ties the dialog to the main view.
                        newMsgFrame.showNewMessage();
                        newMsgFrame.open();
                        newMsgFrame.lockFrame(mainFrame);
                    }
                }
            }
        });
    }

    private void showAlertFrame(String msg, OConfirmFrame.ConfirmType type) {
        OAlertFrame alertdialog = new OAlertFrame("提示", "TimeFlowFrame", msg, type) {
        };
        alertdialog.open();
        alertdialog.lockFrame(mainFrame);
    }

    public void loadAllNewMsgs(boolean showNewMsg) {
        FixedThreadPool.getInstance().execute(new LoadAllNewMsgJob(showNewMsg));
    }

    public boolean hasLoadedAllNewMsgs() {
        return hasLoadedAllNewMsgs;
    }

    /**
     * Unregistering still works after the fields are nulled, because removeCyChnlListener only
     * passes this object.
     */
    public void clear() {
        mainFrame = null;
        newMsgModel = null;
        newMsgFrame = null;
        removeCyChnlListener();
    }

    class LoadAllNewMsgJob implements Runnable {

        boolean showNewMsg;

        public LoadAllNewMsgJob(boolean showNewMsg) {
            this.showNewMsg = showNewMsg;
        }

        @Override
        public void run() {
            try {
                // The model is cleared first so a reload replaces its contents instead of adding
                // duplicates on top of them.
                newMsgModel.clear();
                List<DordeniaChannelMessage> list = TimeFlowCyChnlUtils.queryLocalCyChnlMessage();
                if (!list.isEmpty()) {
                    newMsgModel.addMessageList(list);
                }
                // showNewMsgFrame queues the display on the event thread, so it is safe to call
                // from this pool thread.
                if (showNewMsg) {
                    showNewMsgFrame();
                }

                hasLoadedAllNewMsgs = true;
            } catch (Exception ex) {
                logger.error(OriLog.logStack(ex));
            }
        }

    }
}
