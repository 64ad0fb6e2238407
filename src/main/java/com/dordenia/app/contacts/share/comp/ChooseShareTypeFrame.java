package com.dordenia.app.contacts.share.comp;

import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;

/**
 * Dialog for picking how contacts are shared; its yes button is relabelled "Next" and its close
 * button "Cancel". The choice is read back through isDordeniaCloudType.
 */
public class ChooseShareTypeFrame extends ONormalFrame {
	private ChooseShareTypePane panel;

	public ChooseShareTypeFrame(String tipContent,String tipItem) {
		super(UIAdapterUtil.getInstance().getLocalString("Contacts_Share_FrameTitle"), "ContactsIFrame", true, new boolean[] {true,false,true});
		setSize(UIAdapterUtil.getInstance().getLocalBaseSize("CONTACTS_SHARE_TYPE_WIDTH"), UIAdapterUtil.getInstance().getLocalBaseSize("CONTACTS_SHARE_TYPE_HEIGHT"));
		setIconifiable(false);
		setMaximizable(false);
		getBtnYes().setText(UIAdapterUtil.getInstance().getLocalString("Contacts_Share_Btn_Next"));
		getBtnClose().setText(UIAdapterUtil.getInstance().getLocalString("Contacts_Share_Btn_Cancel"));
		panel = new ChooseShareTypePane(tipContent,tipItem);
		setWorkPane(panel);
	}

	/**
	 * True unless the email option was picked, because the cloud option starts selected.
	 */
	public boolean isDordeniaCloudType() {
		return panel.isDordeniaCloudType();
	}


}
