/*
 * Builds, locks and opens the contacts module's alert dialogs from an integer code. alert picks a
 * title, message, layout type and three button flags for codes 0 through 11, creates an
 * OConfirmFrame from them and relabels buttons where needed. It then locks the frame to the given
 * frame or the application frame, opens it and returns it. Codes 8 and 9 insert two
 * caller-supplied strings into their message.
 */
package com.dordenia.app.contacts.view.alert;

import com.dordenia.app.contacts.cache.ContactsCacheManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame.ConfirmType;

public class ContactsAlertFactoty {
	/**
	 * UI 适配器，用于获取本地化文字
	 */
	private static UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

	/**
	 * Passes null for msg, so this overload suits every code except 8 and 9, which read msg[0] and
	 * msg[1].
	 */
	public static OConfirmFrame alert(int type, OBaseFrame frame) {
		return alert(type, frame, null);
	}

	public static OConfirmFrame alert(int type, OBaseFrame frame, String[] msg) {
		/**
		 * frameType 窗体类别
		 */
		String frameType = "ContactsIFrame";

		/**
		 * frameTitle 窗体标题
		 */
		String frameTitle = "";

		/**
		 * alertMessage 消息内容
		 */
		String alertMessage = "";

		/**
		 * confirmType 按钮布局类型
		 */
		OConfirmFrame.ConfirmType confirmType = ConfirmType.CONFIRM;

		// This frame has an empty title and message and all three flags false. It is what gets
		// opened and returned for any code outside 0–11; each matching branch below replaces it
		// with a new frame.
		boolean[] btnState = new boolean[3];
		OConfirmFrame alertWindow = new OConfirmFrame(frameTitle, frameType, alertMessage, confirmType, btnState);

		// Each code is tested with a separate if, but the values are distinct, so at most one
		// branch runs.
		if (type == 0) {
			frameTitle = adapterUtil.getLocalString("Contacts_Alert_Title_Close");
			alertMessage = adapterUtil.getLocalString("Contacts_Alert_Msg_Save");
			confirmType = ConfirmType.CONFIRM;
			btnState = new boolean[] { true, true, true };//第一个是确定，第二个是取消，第三是X
			alertWindow = new OConfirmFrame(frameTitle, frameType, alertMessage, confirmType, btnState);
			// Only code 0 relabels all three buttons, using the Contacts_Alert_Btn_Yes, _No and
			// _Cancel texts, giving a three-way choice.
			alertWindow.getBtnYes().setText(adapterUtil.getLocalString("Contacts_Alert_Btn_Yes"));
			alertWindow.getBtnNo().setText(adapterUtil.getLocalString("Contacts_Alert_Btn_No"));
			alertWindow.getBtnClose().setText(adapterUtil.getLocalString("Contacts_Alert_Btn_Cancel"));
		}

		// Codes 1 and 5 to 11 show a single button: only the third flag is true, and only the
		// close button is relabeled, with the Contacts_Alert_Btn_Sure text.
		if (type == 1) {
			frameTitle = adapterUtil.getLocalString("Contacts_Alert_Title_Del");
			alertMessage = adapterUtil.getLocalString("Contacts_Alert_Msg_Del_No");
			confirmType = ConfirmType.WARN;
			btnState = new boolean[] { false, false, true };
			alertWindow = new OConfirmFrame(frameTitle, frameType, alertMessage, confirmType, btnState);
			alertWindow.getBtnClose().setText(adapterUtil.getLocalString("Contacts_Alert_Btn_Sure"));
		}

		// Codes 2, 3 and 4 differ only in their message. They enable the first two buttons without
		// the close button and keep the frame's default labels.
		if (type == 2) {
			frameTitle = adapterUtil.getLocalString("Contacts_Alert_Title_Del");
			alertMessage = adapterUtil.getLocalString("Contacts_Alert_Msg_Del_NoVcard");
			confirmType = ConfirmType.CONFIRM;
			btnState = new boolean[] { true, true, false };
			alertWindow = new OConfirmFrame(frameTitle, frameType, alertMessage, confirmType, btnState);
		}

		if (type == 3) {
			frameTitle = adapterUtil.getLocalString("Contacts_Alert_Title_Del");
			alertMessage = adapterUtil.getLocalString("Contacts_Alert_Msg_Del_NoContact");
			confirmType = ConfirmType.CONFIRM;
			btnState = new boolean[] { true, true, false };
			alertWindow = new OConfirmFrame(frameTitle, frameType, alertMessage, confirmType, btnState);
		}

		if (type == 4) {
			frameTitle = adapterUtil.getLocalString("Contacts_Alert_Title_Del");
			alertMessage = adapterUtil.getLocalString("Contacts_Alert_Msg_Del_All");
			confirmType = ConfirmType.CONFIRM;
			btnState = new boolean[] { true, true, false };
			alertWindow = new OConfirmFrame(frameTitle, frameType, alertMessage, confirmType, btnState);
		}

		if (type == 5) {
			frameTitle = adapterUtil.getLocalString("Contacts_Alert_Title_Del");
			// Codes 1 to 10 all reuse the Contacts_Alert_Title_Del title key, including this save
			// warning and the conflict messages.
			alertMessage = adapterUtil.getLocalString("Contacts_Alert_Msg_Save_NoName");
			confirmType = ConfirmType.WARN;
			btnState = new boolean[] { false, false, true };
			alertWindow = new OConfirmFrame(frameTitle, frameType, alertMessage, confirmType, btnState);
			alertWindow.getBtnClose().setText(adapterUtil.getLocalString("Contacts_Alert_Btn_Sure"));
		}

		if (type == 6) {
			frameTitle = adapterUtil.getLocalString("Contacts_Alert_Title_Del");
			alertMessage = adapterUtil.getLocalString("Contacts_Alert_Msg_Save_NoGoodsName");
			confirmType = ConfirmType.WARN;
			btnState = new boolean[] { false, false, true };
			alertWindow = new OConfirmFrame(frameTitle, frameType, alertMessage, confirmType, btnState);
			alertWindow.getBtnClose().setText(adapterUtil.getLocalString("Contacts_Alert_Btn_Sure"));
		}
		if (type == 7) {
			frameTitle = adapterUtil.getLocalString("Contacts_Alert_Title_Del");
			alertMessage = adapterUtil.getLocalString("Contacts_Alert_Msg_App_CantClose");
			confirmType = ConfirmType.WARN;
			btnState = new boolean[] { false, false, true };
			alertWindow = new OConfirmFrame(frameTitle, frameType, alertMessage, confirmType, btnState);
			alertWindow.getBtnClose().setText(adapterUtil.getLocalString("Contacts_Alert_Btn_Sure"));
		}
		if (type == 8) {
			frameTitle = adapterUtil.getLocalString("Contacts_Alert_Title_Del");
			// msg must hold at least two strings, filled in order into the format's placeholders.
			// When msg is null, as it is from the two-argument overload, indexing it throws before
			// any frame is built.
			alertMessage = String.format(adapterUtil.getLocalString("Contacts_Alert_Msg_Conflict_Name"), msg[0], msg[1]);
			confirmType = ConfirmType.WARN;
			btnState = new boolean[] { false, false, true };
			alertWindow = new OConfirmFrame(frameTitle, frameType, alertMessage, confirmType, btnState);
			alertWindow.getBtnClose().setText(adapterUtil.getLocalString("Contacts_Alert_Btn_Sure"));
		}
		if (type == 9) {
			frameTitle = adapterUtil.getLocalString("Contacts_Alert_Title_Del");
			// Same two-string requirement as code 8, with the goods-name conflict text.
			alertMessage = String.format(adapterUtil.getLocalString("Contacts_Alert_Msg_Conflict_GoodName"), msg[0], msg[1]);
			confirmType = ConfirmType.WARN;
			btnState = new boolean[] { false, false, true };
			alertWindow = new OConfirmFrame(frameTitle, frameType, alertMessage, confirmType, btnState);
			alertWindow.getBtnClose().setText(adapterUtil.getLocalString("Contacts_Alert_Btn_Sure"));
		}
		if (type == 10) {
			frameTitle = adapterUtil.getLocalString("Contacts_Alert_Title_Del");
			alertMessage = adapterUtil.getLocalString("Contacts_Msg_Alert_NoMsg");
			confirmType = ConfirmType.WARN;
			btnState = new boolean[] { false, false, true };
			alertWindow = new OConfirmFrame(frameTitle, frameType, alertMessage, confirmType, btnState);
			alertWindow.getBtnClose().setText(adapterUtil.getLocalString("Contacts_Alert_Btn_Sure"));
		}
		if (type == 11) {
			// Only code 11 uses the share frame title and the INFORMATION layout.
			frameTitle = adapterUtil.getLocalString("Contacts_Share_FrameTitle");
			alertMessage = adapterUtil.getLocalString("Contacts_Share_Tip_NoNetWork");
			confirmType = ConfirmType.INFORMATION;
			btnState = new boolean[] { false, false, true };
			alertWindow = new OConfirmFrame(frameTitle, frameType, alertMessage, confirmType, btnState);
			alertWindow.getBtnClose().setText(adapterUtil.getLocalString("Contacts_Alert_Btn_Sure"));
		}
		// A null frame falls back to the contacts application frame held by ContactsCacheManager.
		alertWindow.lockFrame((null != frame) ? frame : ContactsCacheManager.getAppFrame());
		alertWindow.open();
		// Returned already open, so callers act on the live frame, for example by reading its
		// buttons.
		return alertWindow;
	}

}
