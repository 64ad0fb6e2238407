/*
 * Feeds channel messages into a shared model and shows a frame listing them, or a warning alert
 * when the model holds none. handleNewMsg appends pushed messages and shows the frame only while
 * the main view is selected. loadAllNewMsgs runs on a pool thread, rebuilds the model from level-0
 * local messages, optionally shows the frame, then sets the loaded flag. All frame work is posted
 * to the Swing event thread.
 */
package com.dordenia.app.timeflow.cloud.newmsg;

import com.dordenia.app.channel.data.entity.DordeniaChannelMessage;
import com.dordenia.app.timeflow.client.view.TimeFlowView;
import com.dordenia.app.timeflow.cloud.util.CloudUtils;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.util.log.OriLog;

import java.util.List;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class TimeFlowNewMsgController {
	private static final Logger logger = OriLog.getLogger(TimeFlowNewMsgController.class);
	
	private TimeFlowView mainFrame;
	
	private TimeFlowNewMsgFrame newMsgFrame;

	private TimeFlowNewMsgModel newMsgModel;
	
	/**
	 * Written by the pool thread in LoadAllNewMsgJob, and only after a load finishes without an
	 * exception.
	 */
	private boolean hasLoadedAllNewMsgs;
	
	private OAlertFrame noMessageFrame;
	
	private UIAdapterUtil adapterUtil;

	// -------------------------- CONSTRUCTION --------------------------
	public TimeFlowNewMsgController(TimeFlowView mainFrame,
			TimeFlowNewMsgModel newMsgModel) {
		this.mainFrame = mainFrame;
		this.newMsgModel = newMsgModel;
		adapterUtil = UIAdapterUtil.getInstance();
		newMsgFrame = new TimeFlowNewMsgFrame(newMsgModel);
		newMsgFrame.setFrameIcon(this.mainFrame.getFrameIcon());
		newMsgFrame.setFrameClass(this.mainFrame.getFrameClass());
		noMessageFrame = new OAlertFrame(adapterUtil
				.getGlobalString("Global_Title_Alert"), "TimeFlowFrame",
				adapterUtil.getLocalString("TimeFlow_Cloud_NewMsg_Tip_NoMsg"),
				OConfirmFrame.ConfirmType.WARN);
		hasLoadedAllNewMsgs = false;
	}

	// -------------------------- OTHER METHODS --------------------------
	public void handleNewMsg(List<DordeniaChannelMessage> msgList) {
		newMsgModel.addMessageList(msgList);
		// isSelected is checked on the event thread; showNewMsgFrame then posts a second task of
		// its own.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				if (!mainFrame.isSelected())
					return;
				// popup new msg frame
				showNewMsgFrame();
			}

		});
	}

	public void showNewMsgFrame() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				if (newMsgModel.getMsgCount() == 0) {

					// This reduces to neither visible nor iconified: only then is the alert opened
					// and locked to the main view, otherwise the existing one is activated.
					if (!noMessageFrame.isVisible()
							&& (noMessageFrame.isVisible() || !noMessageFrame
									.isIcon())) {
						noMessageFrame.open();
						noMessageFrame.lockFrame(mainFrame);
					} else {
						noMessageFrame.active();
					}
					return;
				}
				// popup
				if (!newMsgFrame.isVisible()
						&& (newMsgFrame.isVisible() || !newMsgFrame.isIcon())) {
					// The frame's content is refreshed before opening; an already shown or
					// iconified frame is only activated, not refreshed.
					newMsgFrame.showNewMessage();
					newMsgFrame.open();
					newMsgFrame.lockFrame(mainFrame);
				} else {
					newMsgFrame.active();
				}
			}

		});
	}

	public void loadAllNewMsgs(boolean showNewMsg) {
		FixedThreadPool.getInstance().execute(new LoadAllNewMsgJob(showNewMsg));
	}

	public boolean hasLoadedAllNewMsgs() {
		return hasLoadedAllNewMsgs;
	}

	public void clear() {
		this.mainFrame = null;
		this.newMsgModel = null;
		this.newMsgFrame = null;
	}

	// -------------------------- INNER CLASSES --------------------------
	class LoadAllNewMsgJob implements Runnable {
		boolean showNewMsg;

		public LoadAllNewMsgJob(boolean showNewMsg) {
			this.showNewMsg = showNewMsg;
		}

		@Override
		public void run() {
			// load all new messages from local db.
			try {
				// Clearing first keeps a reload from duplicating messages that were pushed
				// earlier.
				newMsgModel.clear(); // clear old data first.
				List<DordeniaChannelMessage> list = CloudUtils
						.queryCyChnlMessageFromLocal();
        /*
         * Ignores the message that level is not 0.
         */
        handleMsgList(list);
				if (!list.isEmpty()) {
					newMsgModel.addMessageList(list);
				}
				// With an empty result this shows the no-message alert instead.
				if (showNewMsg) {
					showNewMsgFrame();
				}
				hasLoadedAllNewMsgs = true;
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
    
    /**
     * Filters the caller's list in place. After a removal i is stepped back so the element shifted
     * into slot i is checked: for levels [0,2,3], removing 2 at i=1 leaves [0,3], and i returns to
     * 1 to remove 3.
     */
    private void handleMsgList(List<DordeniaChannelMessage> list){
      for(int i=0; i<list.size(); i++){
        DordeniaChannelMessage msg = list.get(i);
        if(msg.getLevel() != 0){
          list.remove(i);
          i = i-1;
        }
      }
    }
	} // End LoadAllNewMsgJob
}
