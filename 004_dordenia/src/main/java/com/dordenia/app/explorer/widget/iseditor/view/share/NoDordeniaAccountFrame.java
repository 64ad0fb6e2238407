/*
 * Read-only dialog that lists contacts without a cloud account; the account-check result dialog
 * opens it. It shows only a close button, which closes the frame. It hands the list to a
 * NoDordeniaAccountPanel built with false, which becomes the work pane.
 */
package com.dordenia.app.explorer.widget.iseditor.view.share;

import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.util.List;

/**
 * 没有CydowCloud账户的联系人列表显示界面
 * 
 */
public class NoDordeniaAccountFrame extends ONormalFrame {

	private NoDordeniaAccountPanel panel;

	public NoDordeniaAccountFrame(List<OContactItem> noDordeniaAccountItems) {
		super(UIAdapterUtil.getInstance().getLocalString("Pips_Operation_Share"), "OriExplorer", true, new boolean[] {false, false, true});
		this.setSize(UIAdapterUtil.getInstance().getGlobalBaseSize("DIALOG_LARGE_WIDTH"), UIAdapterUtil.getInstance().getGlobalBaseSize("DIALOG_SMALL_HEIGHT"));
		this.setIconifiable(false);
		this.setMaximizable(false);
		this.getBtnClose().setText(UIAdapterUtil.getInstance().getGlobalString("Global_Button_Close"));
		getBtnClose().addActionListener(e -> close());
		panel = new NoDordeniaAccountPanel(false);
		panel.showContactItems(noDordeniaAccountItems);
		this.setWorkPane(panel);
	}

}
