/*
 * Runs the move step of an info-snippet editor. It builds a structured form and an annotation pane
 * from the model's snippet and places them on a work panel that sits above the inherited waiting
 * panel, and it sends the OK, Cancel and Cancel-all clicks to an OISEditorMoveController. init
 * wires the controller and the model listener. It then either runs initComponents, calParameters
 * and addComponents when the model's return code is positive, or shows only an error label. Model
 * change events, each handled on the Swing event thread, swap between the work panel and the
 * waiting panel, reload the form, or close the editor. getValue_2 folds the edited form and
 * annotations back into the model's InfoSnippet.
 */
package com.dordenia.app.explorer.widget.iseditor.view;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.widget.basic.CycleDatetime;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.controller.OISEditorMoveController;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorMoveModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorPanelModel;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorParamEngine;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.mainstruct.MainContentPanel;
import com.dordenia.app.explorer.widget.mainstruct.comp.CommonEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.CycleEditEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.TextFieldEditor;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.tablelayout.model.Td;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

@SuppressWarnings("serial")
public class OISEditorMovePanel extends OISEditorPanel {
	
	/**
	 * Field initializers run after super(model) has returned, so parentModel is already assigned
	 * here. The cast requires the model passed in to be an OISEditorMoveModel.
	 */
	private OISEditorMoveModel model = (OISEditorMoveModel) parentModel;
	private OISEditorMoveController controller;
	
	private JPanel panelWork;
	private JLabel labelAnno;
	private AnnoViewProxy annoViewProxy;
	private MainContentPanel comstructEditor;
	private OButtonEx btnOk, btnCancel, btnCancelAll;
	
	private Map<String, Object> data;
	/**
	 * Becomes the only child of the layered pane when the model's return code is not positive.
	 */
	private JLabel error;
	
	public OISEditorMovePanel(OISEditorPanelModel model) {
		super(model);
		init();
	}
	
	private void init() {
		adapter = UIAdapterUtil.getInstance();
		controller = new OISEditorMoveController();
		controller.setPage(this);
		controller.setModel(model);
		model.addISEditorModelChangeListener(this);
		
		error = new JLabel();
		error.setHorizontalAlignment(SwingConstants.CENTER);
		error.setFont(adapter.getGlobalFont("SUBJECT_FONT"));
		
		add(layeredPane);
		// The build path is chosen once, at construction. A model with a return code of 0 or less
		// never gets the form, the buttons or the annotation pane.
		if (model.getReturncode() > 0) {
			initComponents();
			calParameters();
			addComponents();
		} else {
			// removeAll also drops the waiting panel added by the superclass, so the error label
			// is shown alone.
			layeredPane.removeAll();
			error.setText(model.getReturnmsg());
			showErrorPane();
		}
	}
	
	private void showErrorPane() {
		// The check keeps repeated calls from stacking copies of the label. The pane is cleared
		// and refilled only when the error label is not already its first child.
		if (layeredPane.getComponentCount() == 0 || !layeredPane.getComponents()[0].equals(error)) {
			layeredPane.removeAll();
			layeredPane.add(error, new Integer(300));
		}
	}
	
	@Override
	public void initComponents() {
		panelWork = new JPanel();
		panelWork.setBackground(UIAdapterUtil.getInstance().getGlobalColor("SOFT_BLUE"));
		// With a null layout, every child of panelWork gets its size and position only from
		// calParameters.
		panelWork.setLayout(null);
		panelWork.setVisible(true);
		
		waitingPanel.getModel().setTips(adapter.getLocalString("ISEditor_MoveModel_Tip_MovingWait"));
		waitingPanel.repaint();
		
		labelAnno = new JLabel(adapter.getLocalString("Pips_Label_Anno"), SwingConstants.RIGHT);
		labelAnno.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
		
		//创建annopane
		annoViewProxy = new AnnoViewProxy(model.getInfoSnippet(), this, false);
		// Annotations are editable only when the snippet's template enables them.
		boolean enableAnnotation = InfoSnippetHelper.isEnableAnnotation(model.getInfoSnippet().getIstemplate());
		annoViewProxy.getAnnoPane().setEditableAll(enableAnnotation);
		annoViewProxy.getAnnoPane().setEnableAutoScan(false);
		
		//创建数据
		Object unstructData = model.getUnstructData();
		if (unstructData != null) {
			annoViewProxy.getController().setScannedFilepath(((UnstruData)unstructData).getPath());
		}
		// The casts assume createMainStructParams supplies "pips", "layout" and "scenario"
		// sub-maps. If any one of them is missing, the put that follows throws a
		// NullPointerException.
		Map<String, Object> params = OISEditorParamEngine.createMainStructParams();
		Map pipsParams = (Map) params.get("pips");
		pipsParams.put("istemplate", model.getInfoSnippet().getIstemplate());
		pipsParams.put("infosnippet", model.getInfoSnippet());
		Map layoutParams = (Map) params.get("layout");
		layoutParams.put("name", model.getInfoSnippet().getIstemplate().getId());
		layoutParams.put("showVersion", false);
		layoutParams.put("needUnstruc", false);
		layoutParams.put("topicKey", InfoSnippetHelper.getLocalTitleKey(model.getInfoSnippet().getIstemplate()));
		
		Map scenarioParams = (Map) params.get("scenario");
		scenarioParams.put("editorType", OISEditorFactory.OISEditorType.MOVE.toString());
		
		comstructEditor = new MainContentPanel(params);
		HashMap<String, JComponent> compMap = comstructEditor.getParser().getCompMap();
		HashMap<String, Td> tdMap = comstructEditor.getConverter().getTdMap();
		// Fills the form with the snippet's current values, keyed through the parser's component
		// map and the converter's cell map.
		comstructEditor.setResult(OISEditorTool.createMainStructMap(model.getInfoSnippet(), compMap, tdMap));
		// The cycle defaults apply only when the form has both the start-time field and the
		// combined cycle field. The cycle field is looked up by one comma-joined key.
		if (comstructEditor.getCompByFieldname("procstarttime") != null && 
				comstructEditor.getCompByFieldname("cycle_type,cycle_endtime,cycle_unit,cycle_frequency") != null) {
			Object startValue = comstructEditor.getCompByFieldname("procstarttime").getValue();
			CycleEditEditor editor = (CycleEditEditor) comstructEditor.getCompByFieldname("cycle_type,cycle_endtime,cycle_unit,cycle_frequency");
			CycleDatetime deadline = editor.getCycleDeadlineComp();
			
			if (startValue instanceof Date) {
				Date start = (Date)startValue;
				editor.setStartTime(start);
				deadline.getModel().setStartDate(start);
				//生成终止日期默认值
				Calendar cal = Calendar.getInstance();
				cal.setTime(start);
				// The default Calendar is lenient, so day overflow rolls into the next month. For
				// example, a start of 31 Jan is set to day 32, which becomes 1 Feb as the default
				// deadline.
				cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + 1);
				
				deadline.setDefaultDate(cal.getTime());
			}
			
		}
		
		setTopic();
		
		btnOk = new OButtonEx(adapter.getGlobalString("Global_Button_Ok"), OButtonExModel.ButtonLevel.FUNCTION, 
				OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		btnOk.setActionCommand("DO_MOVE");
		btnCancel = new OButtonEx(adapter.getGlobalString("Global_Button_Cancel"), OButtonExModel.ButtonLevel.FUNCTION, 
				OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		btnCancel.setActionCommand("CANCEL");
		btnCancelAll = new OButtonEx(adapter.getLocalString("ISEditor_Button_AllCancel"), OButtonExModel.ButtonLevel.FUNCTION, 
				OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		btnCancelAll.setActionCommand("CANCEL_ALL");
		
		btnOk.addActionListener(controller);
		btnCancel.addActionListener(controller);
		btnCancelAll.addActionListener(controller);
		
		// Besides enabling the buttons, this chooses the OK label and the Cancel state from the
		// snippet position.
		setButtonState(true);
	}
	
	
	private void setTopic() {
		// Without a non-empty topic on the model, the title field keeps the value loaded from the
		// snippet.
		if (model.getTopic() == null || model.getTopic().isEmpty())
			return;
		String topicKey = InfoSnippetHelper.getLocalTitleKey(model.getInfoSnippet().getIstemplate());
		CommonEditor commonEditor = OISEditorTool.getCompByFieldname(comstructEditor, topicKey);
		if (commonEditor instanceof TextFieldEditor) {
			commonEditor.setValue(model.getTopic());
			TextFieldEditor textfield = (TextFieldEditor) commonEditor;
			// The prefilled title is selected so that typing replaces it.
			textfield.selectAll();
		}
	}
	
	
	public String getCurTopic() {
		String topicKey = InfoSnippetHelper.getLocalTitleKey(model.getInfoSnippet().getIstemplate());
		Object compValueByDName = OISEditorTool.getCompValueByDName(comstructEditor, topicKey);
		if (compValueByDName != null) {
			return compValueByDName.toString();
		}
		// Returns an empty string, never null, when the title field is absent or has no value.
		return "";
	}
	
	
	@Override
	public void calParameters() {
		// This condition is the complement of the build test in init. Because LayoutHandler calls
		// this method on every layout pass, the error label keeps filling the panel as it is
		// resized.
		if (model.getReturncode() < 1) {
			error.setBounds(0, 0, model.getWidthWorkPanel(), model.getHeightWorkPanel());
			return;
		}
		waitingPanel.setBounds(0, 0, model.getWidthWorkPanel(), model.getHeightWorkPanel());
		
		//按钮区域距下边界2*space
		int bottomH = 4 * model.getSpace() + btnOk.getDefaultSize().height;
		
		panelWork.setBounds(0, 0, model.getWidthWorkPanel(), model.getHeightWorkPanel());
		//移动分部
		if (model.getEditorType().equals(OISEditorFactory.OISEditorType.MOVE)) {
			// Example: height 600, space 5 and button height 30 give bottomH 50 and heightWork
			// 540. The form then gets 378 px at y=10, and the annotation pane gets 162 px starting
			// at y=388.
			int heightWork = model.getHeightWorkPanel() - bottomH - 2 * model.getSpace();
			int labelW = adapter.getLocalBaseSize("ISEDITOR_FOUR_WORD_WIDTH");
			comstructEditor.setBounds(model.getSpace(), model.getSpace() * 2, (model.getWidthWorkPanel() - model.getSpace()), 
					heightWork * 7 / 10);
			labelAnno.setBounds(0, comstructEditor.getY() + comstructEditor.getHeight(), labelW, model.getHeightComp());
			annoViewProxy.getAnnoPane().setBounds(labelW, comstructEditor.getY() + comstructEditor.getHeight(), 
				(model.getWidthWorkPanel() - labelW) - 4 * model.getSpace(), heightWork * 3 / 10);
		}
		
		// All three buttons sit two spaces below the annotation pane's bottom edge, as set above.
		// With width 800, space 5 and button width 80, OK lands at x=620 and Cancel at x=710, and
		// Cancel-all stays at the left edge.
		btnOk.setBounds(model.getWidthWorkPanel() - 2 * btnOk.getDefaultSize().width - 4 * model.getSpace(), annoViewProxy.getAnnoPane().getY()
				+ annoViewProxy.getAnnoPane().getHeight() + 2 * model.getSpace(), 
				btnOk.getDefaultSize().width, btnOk.getDefaultSize().height);
		btnCancel.setBounds(model.getWidthWorkPanel() - btnOk.getDefaultSize().width - 2 * model.getSpace(), annoViewProxy.getAnnoPane().getY()
				+ annoViewProxy.getAnnoPane().getHeight() + 2 * model.getSpace(), 
				btnOk.getDefaultSize().width, btnOk.getDefaultSize().height);
		btnCancelAll.setBounds(2 * model.getSpace(), annoViewProxy.getAnnoPane().getY()
				+ annoViewProxy.getAnnoPane().getHeight() + 2 * model.getSpace(), 
				btnOk.getDefaultSize().width, btnOk.getDefaultSize().height);
		
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void addComponents() {
		// Layer 500 is above the waiting panel's layer 300. The waiting panel can therefore be
		// seen only while panelWork is hidden.
		layeredPane.add(panelWork, new Integer(500));
		panelWork.add(comstructEditor);
		panelWork.add(labelAnno);
		panelWork.add(annoViewProxy.getAnnoPane());
		panelWork.add(btnOk);
		panelWork.add(btnCancel);
		panelWork.add(btnCancelAll);
	}
	
	
	
	/**
	 * Each call rebuilds the data map from the form result and the converted annotation tags. It
	 * then replaces the model's snippet with the result, so later reads of the model see these
	 * edits.
	 */
	public InfoSnippet getValue_2() {
		Map<String, Object> result = comstructEditor.getResult();
		data = new HashMap<String, Object>();
		data.put("content", result);
		data.put("annotation", OISEditorTool.transAnnoList(annoViewProxy.getAnnoPane().getTags()));
		InfoSnippet info = OISEditorTool.tranferISData(
				comstructEditor, model.getInfoSnippet(), model.getInfoSnippet().getIstemplate(), data);
		// Unstructured data is carried over only when the model has some. Otherwise the converted
		// snippet is left as the converter built it.
		if (model.getUnstructData() != null) {
			info.setUnstruData(model.getUnstructData());
		}
		model.setInfoSnippet(info);
		
		return info;
	}
	
	//getter

	public JPanel getPanelWork() {
		return panelWork;
	}

	public MainContentPanel getComstructEditor() {
		return comstructEditor;
	}

	public AnnoViewProxy getAnnoViewProxy() {
		return annoViewProxy;
	}
	
	public void openWaitingPanel() {
		// Hiding panelWork is what reveals the lower-layer waiting panel. The return message is
		// wrapped to the panel width minus 30 spaces, and all buttons are disabled until
		// closeWaitingPanel runs.
		panelWork.setVisible(false);
		String showmsg = OPaintTool.fetchReadStringInArea(model.getReturnmsg(), 
				model.getWidthWorkPanel() - model.getSpace() * 30, 
				waitingPanel.getFontMetrics(waitingPanel.getModel().getFontTip()));
		waitingPanel.getModel().setTips(showmsg);
		waitingPanel.repaint();
		waitingPanel.setVisible(true);
		setButtonState(false);
		
	}
	
	public void closeWaitingPanel() {
		// Returns early so that a second close, or a close with no open, does not re-enable the
		// buttons.
		if (!waitingPanel.isVisible()) {
			return;
		}
		panelWork.setVisible(true);
		waitingPanel.setVisible(false);
		setButtonState(true);
	}
	
	@Override
	public void doBeforeClosed() {
		// While the model reports that the move has started, closing is refused with an alert and
		// the editor stays open.
		if (model.isStart()) {
			OISEditorTool.showAlertFrame(this, 
					adapter.getLocalString("ISEditor_Tip_CanNotCancleWaiting"));
			return;
		}
		getAnnoViewProxy().close();
		// The close event is posted to the event queue, so listeners receive it after this method
		// returns.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				fireISEditorChanged(new ISEditorEvent(ISEditorEvent.ISEDITOR_CLOSE, null));
			}
		});
	}
	
	private void setButtonState(boolean state) {
		btnOk.setEnabled(state);
		btnCancel.setEnabled(state);
		btnCancelAll.setEnabled(state);
		
		// Buttons are enabled first and then adjusted. At the last index, OK reads "Move". With a
		// single id, Cancel-all is hidden; with several ids, Cancel is disabled even when state is
		// true. Example: 3 ids at index 2 leaves Cancel disabled, while index 0 shows "Next".
		int indexIsid = model.getIndexIsid();
		if (indexIsid == model.getListIsid().size() - 1) {
			btnOk.setText(adapter.getLocalString("Pips_Button_Move"));
			if (model.getListIsid().size() == 1) {
				btnCancelAll.setVisible(false);
			} else {
				btnCancel.setEnabled(false);
			}
		} else {
			btnOk.setText(adapter.getLocalString("ISEditor_Import_Button_Next"));
		}
	}

	@Override
	public void fireISEditorModelChanged(ISEditorModelChangeEvent modelChangeEvent) {
		// Every handled change type is deferred with invokeLater so the Swing updates run on the
		// event thread. Change types other than -1, 1, 5, 3, 2 and 0 are ignored.
		int changeType = modelChangeEvent.getChangeType();
		if (changeType == -1) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					openWaitingPanel();
				}
			});
			
		} else if (changeType == 1) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					model.deleteTempFile();
					closeWaitingPanel();
					fireISEditorChanged(new ISEditorEvent(ISEditorEvent.ISEDITOR_CLOSE, null));
				}
			});
			
		} else if (changeType == 5) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					refreshComp();
					closeWaitingPanel();
				}
			});
		} else if (changeType == 3) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					model.deleteTempFile();
					closeWaitingPanel();
					fireISEditorChanged(new ISEditorEvent(ISEditorEvent.ISEDITOR_CLOSE, null));
				}
			});
			
		} else if (changeType == 2) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					closeWaitingPanel();
				}
			});
		} else if (changeType == 0) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					// For this change type the waiting panel stays visible with the model's
					// message, and only Cancel remains, disabled.
					btnOk.setVisible(false);
					btnCancelAll.setVisible(false);
					btnCancel.setEnabled(false);
					waitingPanel.getModel().setTips(model.getReturnmsg());
					waitingPanel.repaint();
				}
			});
		}
	}

	/**
	 * Reloads the form from the model's current snippet. It then empties the annotation pane and
	 * clears its dirty flag, so the next snippet starts with no annotations.
	 */
	private void refreshComp() {
		HashMap<String, JComponent> compMap = comstructEditor.getParser().getCompMap();
		HashMap<String, Td> tdMap = comstructEditor.getConverter().getTdMap();
		comstructEditor.setResult(OISEditorTool.createMainStructMap(model.getInfoSnippet(), compMap, tdMap));
		annoViewProxy.getAnnoPane().removeAllTag();
		annoViewProxy.getAnnoPane().clearDirty();
	}
	
	
	
}
