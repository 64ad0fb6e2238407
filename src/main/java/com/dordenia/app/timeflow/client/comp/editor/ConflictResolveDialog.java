/*
 * Confirm dialog at the global simple-dialog size that shows strContent as its message and remark
 * as a small-font note at the bottom, with no frame icon and no maximize or iconify.
 */
package com.dordenia.app.timeflow.client.comp.editor;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;

import javax.swing.JLabel;

public class ConflictResolveDialog extends OConfirmFrame {

	public ConflictResolveDialog(String parent, String frameClass,
			Boolean hasFuctionPane, boolean[] flags, String strContent,
			String remark) {
		super(parent, frameClass, strContent, ConfirmType.CONFIRM, flags,
				false, true);
		setSize(
				UIAdapterUtil.getInstance().getGlobalBaseSize(
						"DIALOG_SIMPLE_WIDTH"),
				UIAdapterUtil.getInstance().getGlobalBaseSize(
						"DIALOG_SIMPLE_HEIGHT"));
		setFrameIconShowed(false);
		setMaximizable(false);
		setIconifiable(false);
		// The close button is relabeled with the global Cancel text.
		getBtnClose().setText(
				UIAdapterUtil.getInstance().getGlobalString(
						"Global_Button_Cancel"));
		setBottomTipMsg(remark);
		JLabel msgBottom = getMsgBottom();
		msgBottom.setFont(UIAdapterUtil.getInstance().getGlobalFont(
				"SMALL_FONT"));
	}
}
