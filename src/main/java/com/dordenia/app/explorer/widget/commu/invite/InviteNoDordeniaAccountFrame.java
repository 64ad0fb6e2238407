package com.dordenia.app.explorer.widget.commu.invite;

import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.iseditor.view.share.NoDordeniaAccountPanel;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.util.List;

/**
 * Dialog listing the contacts that have no Dordenia account. Minimizing and maximizing are disabled,
 * and the close button only closes this frame.
 */
public class InviteNoDordeniaAccountFrame extends ONormalFrame {
	
	private NoDordeniaAccountPanel panel;
	
	public InviteNoDordeniaAccountFrame(List<OContactItem> noDordeniaAccountItems) {
		
		super(UIAdapterUtil.getInstance().getLocalString("Pips_Operation_Commu"), "OriExplorer", true,
				new boolean[] { false, false, true });
		setSize(UIAdapterUtil.getInstance().getGlobalBaseSize("DIALOG_LARGE_WIDTH"),
				UIAdapterUtil.getInstance().getGlobalBaseSize("DIALOG_SMALL_HEIGHT"));
		setIconifiable(false);
		setMaximizable(false);
		getBtnClose().setText(UIAdapterUtil.getInstance().getGlobalString("Global_Button_Close"));
		getBtnClose().addActionListener(e -> {
			close();
		});
		// The list passed in is handed to the panel as is; the two false flags configure
		// NoDordeniaAccountPanel.
		panel=new NoDordeniaAccountPanel(false, false);
		panel.showContactItems(noDordeniaAccountItems);
		setWorkPane(panel);
	}

}
