/*
 * Shows the result of checking which chosen contacts lack a cloud account, as a dialog around
 * CheckDordeniaAccountResultPanel. The constructor picks its buttons from the two list sizes and
 * passes both lists to the panel. When the panel shows its link, the constructor wires it to open
 * NoDordeniaAccountFrame as a nested dialog listing the contacts without an account.
 */
package com.dordenia.app.explorer.widget.iseditor.view.share;

import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.util.List;

/**
 * @description 检测结果界面内容
 * 
 */
public class CheckDordeniaAccountResultFrame extends ONormalFrame {

	private CheckDordeniaAccountResultPanel panel;

	public CheckDordeniaAccountResultFrame(List<OContactItem> allContacts, List<OContactItem> noCloudAccountContacts) {
		super(UIAdapterUtil.getInstance().getLocalString("Pips_Operation_Share"), "OriExplorer", true, new boolean[] {true, false, true});
		this.setSize(UIAdapterUtil.getInstance().getGlobalBaseSize("DIALOG_LARGE_WIDTH"), UIAdapterUtil.getInstance().getGlobalBaseSize("DIALOG_SMALL_HEIGHT"));
		this.setIconifiable(false);
		this.setMaximizable(false);
		// Equal sizes, including two empty lists, are treated as no contact having an account: the
		// yes button is hidden and close is relabelled as OK. Otherwise yes offers to continue.
		if (allContacts.size() == noCloudAccountContacts.size()) {
			this.getBtnYes().setVisible(false);
			getBtnClose().setText(UIAdapterUtil.getInstance().getGlobalString("Global_Button_Ok"));
		} else {
			getBtnYes().setText(UIAdapterUtil.getInstance().getLocalString("Share_Button_Continue"));
			getBtnClose().setText(UIAdapterUtil.getInstance().getLocalString("Pips_Warn_Cancel"));
		}
		getBtnClose().addActionListener(e -> close());
		panel = new CheckDordeniaAccountResultPanel();
		panel.setResult(allContacts, noCloudAccountContacts);
		// setResult makes the link visible only when some but not all contacts lack an account, so
		// the listener is attached only in that case.
		if (panel.getLookFailInfo() != null && panel.getLookFailInfo().isVisible()) {
			panel.getLookFailInfo().addActionListener(e -> showNoDordeniaAccountFrame(noCloudAccountContacts));
		}
		this.setWorkPane(panel);
	}

	/**
	 * 显示还没有注册用户的frame
	 */
	private void showNoDordeniaAccountFrame(List<OContactItem> noCloudAccountItems) {
		NoDordeniaAccountFrame look = new NoDordeniaAccountFrame(noCloudAccountItems);
		OISEditorTool.showDialogInDialog(this, look);
	}

}
