/*
 * Shows a frame for choosing how to import and exposes the serial-number choice made in its pane.
 */
package com.dordenia.app.explorer.widget.iseditor.frame;

import com.dordenia.app.explorer.widget.iseditor.util.OISEditorConstant;
import com.dordenia.app.explorer.widget.iseditor.view.comp.ChooseImportWayPane;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;

public class ChooseImportWayFrame extends ONormalFrame{

	private ChooseImportWayPane panel;

	public ChooseImportWayFrame(boolean supSerialno) {
		super("","OISEditor",true,new boolean[]{true,true,true});

		// Width and height come from localized base sizes, so they can differ per locale.
		setSize(UIAdapterUtil.getInstance().getLocalBaseSize("DIALOG_SELECTIMPORTWAY_WIDTH"), UIAdapterUtil.getInstance().getLocalBaseSize("DIALOG_SELECTIMPORTWAY_HEIGHT"));
		setFrameIcon(OISEditorConstant.ICON_OISEDITOR);

		setIconifiable(true);
		setMaximizable(false);
		getBtnYes().setText(UIAdapterUtil.getInstance().getLocalString("Pips_ImExport_Last"));
		getBtnClose().setText(UIAdapterUtil.getInstance().getLocalString("Pips_Warn_Cancel"));

		// supSerialno is passed to the pane, which decides what can be picked.
		panel = new ChooseImportWayPane(supSerialno);
		setWorkPane(panel);
	}

	/**
	 * Reads the pane's current state, so call it after the user confirms.
	 */
	public boolean isSelectedSerialno() {
		return panel.isSelectedSerialno();
	}

}
