/*
 * Wraps a conflict panel in a modal alert frame sized by LayoutUtil. The panel itself handles the
 * frame's "yes" and "no" buttons and receives a reference to the frame.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.app.explorer.widget.iseditor.util.LayoutUtil;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorConstant;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;

public class OConflictResolveFrame extends ONormalFrame {

	private OConflictResolvePanel panel;

	public OConflictResolveFrame(OConflictResolvePanel panel) {
		super("", "OISEditor", true, new boolean[] { true, true, false });
		this.setSize(LayoutUtil.getNormalDialogWidth(), LayoutUtil.getNormalDialogHeight());
		this.setFrameIcon(OISEditorConstant.ICON_OISEDITOR);
		this.setFrameIconShowed(false);
		this.setIconifiable(false);
		this.setMaximizable(false);
		this.setTitle(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"));
		this.panel = panel;
		this.setWorkPane(panel);
		// The panel gets both the frame and the button events, so any response to a choice is
		// handled in the panel.
		this.panel.setFrame(this);
		this.getBtnYes().setActionCommand("yes");
		this.getBtnNo().setActionCommand("no");
		this.getBtnYes().addActionListener(panel);
		this.getBtnNo().addActionListener(panel);
	}
}
