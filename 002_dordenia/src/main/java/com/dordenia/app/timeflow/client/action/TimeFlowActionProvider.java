/*
 * Locates the open TimeFlow main window by its localized title, then either shows that window's
 * new-message view or loads the new messages first. If no matching frame is open, nothing happens.
 */
package com.dordenia.app.timeflow.client.action;

import com.dordenia.app.timeflow.client.view.TimeFlowView;
import com.dordenia.framework.internalframe.FrameManager;
import com.dordenia.framework.internalframe.OAppFrame;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.util.List;

/**
 * TimeFlow action provider that provides some actions
 */
public class TimeFlowActionProvider {
	UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
	
	public void openNewCyChnlMessage(Object[] params){
		List<OBaseFrame> list = FrameManager.getInstance().queryFrameByTitle(
				adapterUtil.getGlobalString("Global_Topic_TimeFlow")
				);
		TimeFlowView mainFrame = null;
		// The first frame with that title that is an OAppFrame is taken and cast to TimeFlowView,
		// and any later matches are ignored.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i) instanceof OAppFrame) {
				mainFrame = (TimeFlowView) list.get(i);
				break;
			}
		}
		if (mainFrame == null) {
			return;
		}
		if (mainFrame.getNewMsgController().hasLoadedAllNewMsgs()) {
			mainFrame.getNewMsgController().showNewMsgFrame();
		} else {
			mainFrame.getNewMsgController().loadAllNewMsgs(true);
		}
	}
}
