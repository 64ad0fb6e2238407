/*
 * A fixed-size frame wrapping a ChooseShareTypePane built from the two tip strings; it relabels
 * the Yes and Close buttons as next and cancel and exposes the pane's choice of share target.
 */
package com.dordenia.app.contacts.view.sharecomp;

import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;

public class ChooseShareTypeFrame extends ONormalFrame {
	private ChooseShareTypePane panel;

	public ChooseShareTypeFrame(String tipContent,String tipItem) {
		super(UIAdapterUtil.getInstance().getLocalString("Contacts_Share_FrameTitle"),
				"ContactsIFrame", true, new boolean[] { true, false, true });
		setSize(UIAdapterUtil.getInstance().getLocalBaseSize("CONTACTS_SHARE_TYPE_WIDTH"),
				UIAdapterUtil.getInstance().getLocalBaseSize("CONTACTS_SHARE_TYPE_HEIGHT"));
		setIconifiable(false);
		setMaximizable(false);
		
		getBtnYes().setText(UIAdapterUtil.getInstance().getLocalString("Contacts_Share_Btn_Next"));
		getBtnClose().setText(UIAdapterUtil.getInstance().getLocalString("Contacts_Share_Btn_Cancel"));

		panel = new ChooseShareTypePane(tipContent,tipItem);
		setWorkPane(panel);
	}

	/**
	 * 是否共享到Cydow云
	 */
	public boolean isDordeniaCloudType() {
		// This reads the pane directly, so the answer follows whatever is selected at the moment
		// of the call.
		return panel.isDordeniaCloudType();
	}

}
