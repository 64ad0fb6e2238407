/*
 * Wraps a ChooseExportFormatPane in a normal internal frame with the OISEditor icon, sized from
 * localized base sizes, with the yes and close buttons relabelled from localized strings. It can
 * be minimised but not maximised. The pane's format choice is read back through isDordeniaFormat.
 */
package com.dordenia.app.explorer.widget.iseditor.frame;

import com.dordenia.app.explorer.widget.iseditor.util.OISEditorConstant;
import com.dordenia.app.explorer.widget.iseditor.view.comp.ChooseExportFormatPane;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;

/**
 * 选择导出格式框
 */
public class ChooseExportFormatFrame extends ONormalFrame {

	/**
	 * 选择导出格式面板
	 */
	private ChooseExportFormatPane panel;
	
	public ChooseExportFormatFrame(String tipContent, String tipItem,String filetype){
		super("", "OISEditor", true, new boolean[]{true, true, true});
		UIAdapterUtil adapter = UIAdapterUtil.getInstance();
		this.setSize(adapter.getLocalBaseSize("EXPORT_FORMAT_WIDTH"), 
				adapter.getLocalBaseSize("EXPORT_FORMAT_HEIGHT"));
		this.setFrameIcon(OISEditorConstant.ICON_OISEDITOR);
		this.setIconifiable(true);
		this.setMaximizable(false);
		
		this.getBtnYes().setText(UIAdapterUtil.getInstance().getLocalString("Pips_ImExport_Last"));
		this.getBtnClose().setText(UIAdapterUtil.getInstance().getLocalString("Pips_Warn_Cancel"));
		
		panel = new ChooseExportFormatPane(tipContent,tipItem,filetype);
		this.setWorkPane(panel);
	}
	
	/**
	 * Delegates to the pane, which the constructor always assigns, so this reports the pane's
	 * current selection.
	 */
	public boolean isDordeniaFormat() {
		return this.panel.isDordeniaFormat();
	}
}
