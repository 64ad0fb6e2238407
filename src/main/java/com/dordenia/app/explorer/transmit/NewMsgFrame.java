/*
 * Internal frame on ONormalFrame whose constructors pass an empty first argument, a frame class
 * name (OriExplorerFrame by default), true and the caller's button states.
 */
package com.dordenia.app.explorer.transmit;

import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.transmit.entity.TransMessage;

public class NewMsgFrame extends ONormalFrame{

	public NewMsgFrame(boolean[] btnState) {
		super(""
				, "OriExplorerFrame"
				, true
				, btnState);
	}
	public NewMsgFrame(String frameclass,boolean[] btnState) {
		super(""
				, frameclass
				, true
				, btnState);
	}
	public boolean isShowingMsg(String msgId) {
		return false;
	}

	public void showMessage(TransMessage transMessage, String noticeId) {
		
	}

}
