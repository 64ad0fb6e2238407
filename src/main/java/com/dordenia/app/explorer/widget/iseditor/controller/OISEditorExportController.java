/*
 * Connects the export panel's actions and export conflicts to the export model. Cancel stops the
 * export thread and fires an ISEDITOR_CLOSE event from the page. A conflict opens a resolution
 * frame built from the conflict's type and data maps. If the frame ends without a type, the export
 * is disabled; otherwise the choice goes to the model. Either way the model's block flag is
 * cleared, as it also is when the invalid file name alert closes. setPage and setModel must be
 * called first.
 */
package com.dordenia.app.explorer.widget.iseditor.controller;

import com.dordenia.app.explorer.widget.iseditor.event.ConflictResolvedEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ConflictResolvedListener;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorEvent;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorExportModel;
import com.dordenia.app.explorer.widget.iseditor.util.ConflictResolutionEx;
import com.dordenia.app.explorer.widget.iseditor.util.ConflictResolutionEx.ResolutionType;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorExportPanel;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OConflictResolveFrame;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OConflictResolvePanel;
import com.dordenia.app.explorer.widget.iseditor.view.model.WindowsConflictResolveModel;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class OISEditorExportController implements ActionListener,ConflictResolvedListener {
	
	private OISEditorExportPanel page;
	private OISEditorExportModel model;
	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	
	public void setModel(OISEditorExportModel model) {
		this.model = model;
	}
	public void setPage(OISEditorExportPanel page) {
		this.page = page;
	}
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if(command.equals("CANCEL_EXPORT")) {
			model.stopExportThread();
			page.fireISEditorChanged(new ISEditorEvent(ISEditorEvent.ISEDITOR_CLOSE,null));
		}
	}
	

	public void showISConflictFrame(ConflictResolutionEx conflict){
		// This local model belongs to the dialog and hides the export model field within this
		// method.
		WindowsConflictResolveModel model = new WindowsConflictResolveModel(conflict.getMapResolutionType(), conflict.getMapResolutionData());
		OConflictResolvePanel panel = new OConflictResolvePanel(model);
		panel.addConflictResolvedListener(this);
		OConflictResolveFrame frame = new OConflictResolveFrame(panel);
		frame.setTitle(adapter.getGlobalString("Global_Title_Alert")); //"提醒");
		OBaseFrame parent = OISEditorTool.getParentFrame(page);
		frame.setFrameClass(parent.getFrameClass());
		frame.setFrameIcon(parent.getFrameIcon());
		frame.open();
		frame.lockFrame(parent);
	}

	public void conflictResolved(ConflictResolvedEvent event) {
		// With no resolution type, the export is turned off before the model is unblocked.
		if(event.getResolutionType() == null){
			model.setCanExport(false);
			model.setBlock(false);
		}else{
			ResolutionType resolutionType = event.getResolutionType();
			Object value = event.getValue(); 
			model.setResolution(resolutionType, value);
			model.setBlock(false);
		}
	}
	
	/**
	 * 显示不合法文件名提醒.
	 */
	public void showAlertRenameFrame(String msg) {
		OBaseFrame parentFrame = OISEditorTool.getParentFrame(page);
		OAlertFrame alertFrame = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"), //"提醒", 
				parentFrame.getFrameClass(), msg) {
			// The block flag is cleared only when the alert closes, so the model stays blocked
			// while the message is shown.
			@Override
			public void close() {
				super.close();
				OISEditorExportController.this.model.setBlock(false);
			}
		};
		alertFrame.open();
		alertFrame.lockFrame(parentFrame);
	}
}
