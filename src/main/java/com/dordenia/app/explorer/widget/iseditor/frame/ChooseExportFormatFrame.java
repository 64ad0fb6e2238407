/*
 * Internal frame that asks the user to choose an export format. It sets its size from localized
 * base sizes, relabels its confirm and close buttons with localized strings, and hosts a
 * ChooseExportFormatPane built from the tip text and format. The caller reads the choice through
 * isDordeniaFormat.
 */
package com.dordenia.app.explorer.widget.iseditor.frame;

import com.dordenia.app.explorer.widget.iseditor.util.OISEditorConstant;
import com.dordenia.app.explorer.widget.iseditor.view.comp.ChooseExportFormatPane;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;

public class ChooseExportFormatFrame extends ONormalFrame{
	
	private ChooseExportFormatPane panel;
	
	public ChooseExportFormatFrame(String tipContent, String tipItem, String dformat){
		super("", "OISEditor", true, new boolean[]{true,true,true});
		
		UIAdapterUtil adapter = UIAdapterUtil.getInstance();
		
		// The width and height come from the adapter's localized base sizes looked up by key, not
		// from fixed numbers.
		this.setSize(adapter.getLocalBaseSize("EXPORT_FORMAT_WIDTH"), adapter.getLocalBaseSize("EXPORT_FORMAT_HEIGHT"));
		this.setFrameIcon(OISEditorConstant.ICON_OISEDITOR);
		this.setIconifiable(true);
		this.setMaximizable(false);
		
		getBtnYes().setText(UIAdapterUtil.getInstance().getLocalString("Pips_ImExport_Last"));
		getBtnClose().setText(UIAdapterUtil.getInstance().getLocalString("Pips_Warn_Cancel"));
		
		// The tip content, tip item and format are passed to the pane unchanged.
		panel = new ChooseExportFormatPane(tipContent, tipItem, dformat);
		this.setWorkPane(panel);
	}
	
	public boolean isDordeniaFormat(){
		return panel.isDordeniaFormat();
	}
}
