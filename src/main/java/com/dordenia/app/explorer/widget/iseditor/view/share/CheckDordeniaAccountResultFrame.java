/*
 * Shows the result of checking which contacts have an account before a share goes ahead. The frame
 * sets its size and picks its button labels by comparing the two contact lists, then passes the
 * same lists to a CheckDordeniaAccountResultPanel that builds the message. If the panel's link is
 * shown, clicking it opens a NoDordeniaAccountFrame over this frame, listing the contacts that
 * have no account.
 */
package com.dordenia.app.explorer.widget.iseditor.view.share;

import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.util.List;

public class CheckDordeniaAccountResultFrame extends ONormalFrame {
	private CheckDordeniaAccountResultPanel panel;

	public CheckDordeniaAccountResultFrame(List<OContactItem> allContacts,
			List<OContactItem> noCloudAccountContacts) {
		super(UIAdapterUtil.getInstance().getLocalString(
				"Pips_Operation_Share"), "OriExplorer",
				true, new boolean[] { true, false, true });
		this
				.setSize(UIAdapterUtil.getInstance().getGlobalBaseSize(
						"DIALOG_LARGE_WIDTH"), UIAdapterUtil.getInstance().getGlobalBaseSize(
						"DIALOG_SMALL_HEIGHT"));
		this.setIconifiable(false);
		this.setMaximizable(false);

		// Equal sizes mean every contact lacks an account, so there is nothing to continue with:
		// Yes is hidden and Close reads OK. For example, 3 of 3 missing hides Yes, while 1 of 3
		// shows Continue and Cancel.
		if(allContacts.size() == noCloudAccountContacts.size()){
			this.getBtnYes().setVisible(false);
			this.getBtnClose().setText(UIAdapterUtil.getInstance().getGlobalString("Global_Button_Ok"));
		}
		else{
			this.getBtnYes().setText(UIAdapterUtil.getInstance().getLocalString("Share_Button_Continue"));
			this.getBtnClose().setText(UIAdapterUtil.getInstance().getLocalString("Pips_Warn_Cancel"));
		}

		// Only the close button is wired here; it closes this frame.
		this.getBtnClose().addActionListener((e)->{
			CheckDordeniaAccountResultFrame.this.close();
		});

		panel = new CheckDordeniaAccountResultPanel(true);
		panel.setResult(allContacts, noCloudAccountContacts);

		// setResult must run first, since it only makes the link visible when some but not all
		// contacts lack an account. In every other case no listener is attached.
		if(panel.getLookFailInfo() != null && panel.getLookFailInfo().isVisible()){
			panel.getLookFailInfo().addActionListener((e)->{
				showNoDordeniaAccountFrame(noCloudAccountContacts);
			});
		}
		
		setWorkPane(panel);
	}

	/**
	 * @Title: showNoDordeniaAccountFrame
	 * @Description: 查看不是cydow用户的好友
	 * @param noCloudAccountContacts
	 * @return void
	 */
	private void showNoDordeniaAccountFrame(List<OContactItem> noCloudAccountContacts) {
		NoDordeniaAccountFrame look = new NoDordeniaAccountFrame(noCloudAccountContacts);
		// Opens the list as a dialog nested over this frame, so the result frame stays open
		// beneath it.
		OISEditorTool.showDialogInDialog(this,look);
	}
}
