/*
 * Editing panel for one file's unstructured data, with a path selector and a save button above the
 * editor for that file type. The constructor registers the panel as a model change listener and
 * starts the model's first init thread behind the waiting pane. Model change events then drive the
 * UI: type 5 builds the components or shows an error, type 4 loads data into the editor, type -4
 * disables the controls and type 1 re-enables them. Closing asks for confirmation only when the
 * editor is dirty and editable, then either saves through the controller or closes the editor.
 */
package com.dordenia.app.explorer.widget.iseditor.view;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.widget.iseditor.controller.OISEditorFreeController;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.filter.OPathSelectorFilterWholeNewImpl;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorFreeModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorPanelModel;
import com.dordenia.app.explorer.widget.iseditor.util.LayoutUtil;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorCache;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPathSelector;
import com.dordenia.app.explorer.widget.mainstruct.comp.CommonEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.EditorPane;
import com.dordenia.app.explorer.widget.mainstruct.comp.IUnstruEditor;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.widget.basic.OBackPanel;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.model.OButtonExModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class OISEditorFreePanel extends OISEditorPanel {

	/**
	 * Field initializers run after super(parentmodel) returns, so parentModel is already set here;
	 * a parent model that is not an OISEditorFreeModel fails this cast during construction.
	 */
	private OISEditorFreeModel model = (OISEditorFreeModel) this.parentModel;
	private OISEditorFreeController controller;
	private OPathSelector selector;
	private CommonEditor commonEditor;
	private OButtonEx btnSave;
	private OBackPanel panelBack;
	private boolean closed;
	private volatile Thread threadInitUnstrucEditor;
	private IUnstruEditor unstruEditor;
	private JPanel workPanel;

	public OISEditorFreePanel(OISEditorPanelModel parentmodel) {
		super(parentmodel);
		// Called after the superclass constructor so that the model field has been assigned.
		init();
	}

	private void init() {
		this.controller = new OISEditorFreeController();
		this.controller.setPage(this);
		this.controller.setModel(this.model);
		this.model.addISEditorModelChangeListener(this);
		this.closed = false;
		this.waitingPanel.getModel().setTips(this.adapter.getLocalString("ISEditor_WholePanel_Tip_Init"));
		this.waitingPanel.repaint();
		// Results of this thread arrive as change events handled in fireISEditorModelChanged,
		// where type 5 triggers initComponents.
		this.model.startInitFirstThread();
	}

	@Override
	public void initComponents() {
		// Two growing columns, the selector in the first (50%) and the save button in the second.
		panelBack = new OBackPanel(new MigLayout("inset 0", "[grow,50%][grow]", "[grow]"));
		selector = new OPathSelector(model.getPath(), 1, false);
		selector.addListeners(controller);
		OPathSelectorFilterWholeNewImpl filter = new OPathSelectorFilterWholeNewImpl();
		List<String> types = new ArrayList<String>();
		// The filter is given only the model's current file type.
		types.add(model.getFileType().toString());
		filter.setOldertypes(types);
		selector.addFilter(filter);
		// The editor is chosen by file type; only editors implementing IUnstruEditor report events
		// back to the controller.
		commonEditor = LayoutUtil.createUnstrucToolByFileType(model.getFileType().toString());
		if(commonEditor instanceof IUnstruEditor){
			IUnstruEditor unstrucEditor = (IUnstruEditor) commonEditor;
			unstrucEditor.addUnstruEditorListener(controller);
		}
		btnSave = new OButtonEx(adapter.getGlobalString("Global_Button_Save"), OButtonExModel.ButtonLevel.FUNCTION,
			OButtonExModel.ButtonUsage.DARKBACKGROUND);
		btnSave.setActionCommand("GLOBAL_SAVE");
		btnSave.addActionListener(controller);
		btnSave.setPreferredSize(btnSave.getDefaultSize());
		btnSave.setEnabled(model.isCansave());
		this.panelBack.setPreferredSize(new Dimension(model.getWidthWorkPanel(), model.getHeightFuncPanel()));
		// The gap scales with the model's spacing, e.g. a space of 5 gives "gapleft 20".
		this.panelBack.add(selector, "growx,gapleft " + model.getSpace() * 4 + ",h " + model.getHeightComp());
		this.panelBack.add(btnSave, "gapleft " + model.getSpace() * 2 + ",left");
		
		// The selector stays disabled until a type 1 event or a finished data load enables it.
		this.selector.setEnabled(false);
		this.btnSave.setEnabled(model.isCansave());
		
		workPanel = new JPanel();
		workPanel.setLayout(new BorderLayout());
		workPanel.add(panelBack, "North");
		workPanel.add((Component) getCommonEditor(), "Center");
		// Passing an Integer to a JLayeredPane sets the layer, here 200.
		layeredPane.add(workPanel, new Integer(200));
		// Started only after the selector, button and editor exist, because loadUnstruData uses
		// all of them.
		model.startInitUnstrucData();
	}

	@Override
	public void calParameters() {
		this.waitingPanel.setBounds(0, 0, model.getWidthWorkPanel(), this.model.getHeightWorkPanel());
		// calParameters can run before initComponents (for example from relayout), so only the
		// waiting panel is sized then.
		if(workPanel ==null){
			return;
		}
		panelBack.setPreferredSize(new Dimension(model.getWidthWorkPanel(), model.getHeightFuncPanel()));
		workPanel.setBounds(0, 0, model.getWidthWorkPanel(), model.getHeightWorkPanel());
	}

	@Override
	public void showWaitingPane() {
		super.showWaitingPane();
		// Hides the work panel as well so it does not cover the waiting pane.
		workPanel.setVisible(false);
	}

	/**
	 * Copies the selected path (simplified, then translated), the editor's dirty flag and its
	 * value, cast to UnstruData, into the model; the return value is always null.
	 */
	public InfoSnippet getValue_2() {
		String path = this.getSelectedPath();
		String percpath = OISEditorTool.translate(PercNodeHelper.getSimplePath(path));
		this.model.setPath(percpath);
		
		model.setDirty(commonEditor.isDirty());
		Object unstructData = this.getCommonEditor().getValue();
		model.setUnstructData((UnstruData) unstructData);
		return null;
	}

	public String getSelectedPath() {
		return this.selector.getModel().getPath();
	}

	public void closeEditorInEDT(){
		if (this.getCommonEditor() instanceof IUnstruEditor) {
			// Closing is deferred to the event dispatch thread.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					IUnstruEditor unstrucEditor = (IUnstruEditor)getCommonEditor();
					unstrucEditor.closeEditor();
				}
			});
		}
	}

	@Override
	public void doBeforeClosed() {
		// closed is set when initialization failed, so no confirmation is shown and only the close
		// event fires.
		if (closed) {
			fireISEditorChanged(new ISEditorEvent(ISEditorEvent.ISEDITOR_CLOSE, null));
			return;
		}
		// On a view change, closing is handed to the whole panel cached under the id stored at
		// "quicknew".
		if (model.isViewChange()) {
			OISEditorWholePanel newPanel = (OISEditorWholePanel) OISEditorCache.getCompFromCache(String
					.valueOf((Integer) OISEditorCache.getObjectFromCache("quicknew")));
			newPanel.doBeforeClosed();

		} else if (commonEditor != null && commonEditor.isDirty() && model.isEditable()) {
			OConfirmFrame alertFrame = new OConfirmFrame(this.adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_CloseAlert"),
					"OISEditor", this.adapter.getLocalString("ISEditor_OISEditorWholeController_Tip_CloseSaveAlert")) {

				@Override
				public void btnNoClick() {
					// "No" discards the changes: the editor is closed and the close event fires.
					super.btnNoClick();
					
					//关闭相关编辑器.
					closeEditorInEDT();
					fireISEditorChanged(new ISEditorEvent(ISEditorEvent.ISEDITOR_CLOSE, null));
				}

				@Override
				public void btnOkClick() {
					// "Yes" first copies the edits into the model, then lets the controller change
					// the view.
					super.btnOkClick();
					//将编辑的内容保存的PageModel中
					getValue_2();
					controller.changeView();
				}

			};
			// The three buttons are relabelled with localized texts.
			alertFrame.getBtnYes().setText(adapter.getLocalString("ISEditor_Button_True"));
			alertFrame.getBtnNo().setText(adapter.getLocalString("ISEditor_Button_False"));
			alertFrame.getBtnClose().setText(adapter.getLocalString("Pips_Warn_Cancel"));
			OBaseFrame editor = OISEditorTool.getParentFrame(this);
			OISEditorTool.addInnerFrame(alertFrame, true, editor);
		} else {
			//关闭相关编辑器.
			closeEditorInEDT();
			fireISEditorChanged(new ISEditorEvent(ISEditorEvent.ISEDITOR_CLOSE, null));
		}
	}

	@Override
	public void relayout() {
		this.calParameters();
		revalidate();
	}

	@Override
	public void fireISEditorModelChanged(ISEditorModelChangeEvent modelChangeEvent) {
		int changeType = modelChangeEvent.getChangeType();
		if (changeType == 5) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// Return code 1 means init succeeded; any other code marks the panel closed
					// and shows the model's message.
					if (model.getReturncode() == 1) {
						initComponents();
						calParameters();
						closeWaitingPane();
					} else {
						closed = true;
						showErrorLabel(model.getReturnmsg());
					}
				}
			});
		}else if (changeType == -4) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					selector.setEnabled(false);
					btnSave.setEnabled(false);
				}
			});
		} else if (changeType == 4) {
			// Load events schedule the data load on the event dispatch thread.
			startLoadUnstruDataThread();
		}else if (changeType == 1) {
			SwingUtilities.invokeLater(new Runnable() {
				
				@Override
				public void run() {
					closeWaitingPane();
					selector.setEnabled(true);
					btnSave.setEnabled(true);
				}
			});
			
		}
	}
	
	private void startLoadUnstruDataThread(){
		// No new thread is created; loadUnstruData is queued on the event dispatch thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				loadUnstruData();
			}
		});
	}
	
	private void loadUnstruData(){
		// Controls are disabled while the editor loads so no save or path change happens mid-load.
		this.selector.setEnabled(false);
		this.btnSave.setEnabled(false);
		UnstruData unstrucData = this.model.getUnstructData();
		String unstrucFilePath ;
		// The path comes from already loaded data when present, otherwise from the model's file
		// path.
		if(unstrucData == null){
			unstrucFilePath = this.model.getUnstructFilePath();
		}else{
			unstrucFilePath = unstrucData.getPath();
		}
		JComponent unstrucEditor = (JComponent) getCommonEditor();
		// Without an editor the controls are restored and nothing is loaded.
		if (unstrucEditor == null) {
			this.selector.setEnabled(true);
			this.btnSave.setEnabled(this.model.isCansave());
			return;
		}
		if (unstrucEditor instanceof IUnstruEditor) {
			unstruEditor = (IUnstruEditor) unstrucEditor;
		}
		// With no path the editor keeps its content, but completeLoad is still called below.
		if(unstrucFilePath != null){
			getCommonEditor().setValue(unstrucFilePath);
		}
		this.selector.setEnabled(true);
		this.btnSave.setEnabled(model.isCansave());
		if (unstruEditor != null) {
			unstruEditor.completeLoad();
		}
	}

	public synchronized void stop() {
		try{
			if(this.threadInitUnstrucEditor != null){
				// The editor is marked END before the thread is stopped; any exception here is
				// ignored.
				if (getCommonEditor() instanceof IUnstruEditor) {
					((IUnstruEditor)getCommonEditor()).setEditorState(EditorPane.EditorState.END);
				}
				threadInitUnstrucEditor.stop();
			}
		}catch(Exception ex){
			
		}
	}

	/**
	 * 返回非结构化数据编辑器.
	 * 
	 * @return
	 */
	public CommonEditor getCommonEditor() {
		return this.commonEditor;
	}

	public void setViewEditable(boolean editable) {
		// Save button and selector are switched together.
		this.btnSave.setEnabled(editable);
		this.selector.setEnabled(editable);
	}
}
