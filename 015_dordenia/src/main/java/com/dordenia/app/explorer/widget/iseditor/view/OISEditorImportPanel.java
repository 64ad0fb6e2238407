/*
 * Swing panel that guides a user through importing files as info snippets. It shows a waiting view
 * while a file is resolved, an editor view with a structured form and an annotation pane, waiting
 * views while saving, and finally closes and reports the results. The constructor wires
 * OISEditorImportController to this panel and to the model before any component exists, and
 * registers the panel as the model's change listener. Model change events carrying integer change
 * types drive most view switches. Each handler reposts its work to the event dispatch thread and
 * swaps what the shared layered pane shows.
 */
package com.dordenia.app.explorer.widget.iseditor.view;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.widget.basic.model.AnnoTag;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.controller.OISEditorImportController;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeListener;
import com.dordenia.app.explorer.widget.iseditor.frame.FileImportErrorFrame;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorImportModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorPanelModel;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorParamEngine;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.mainstruct.MainContentPanel;
import com.dordenia.app.explorer.widget.mainstruct.comp.CommonEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.CycleDatetimeEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.CycleEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.TextFieldEditor;
import com.dordenia.app.explorer.widget.mainstruct.controller.TodoController;
import com.dordenia.framework.desktop.base.view.OBaseDesktopFrame;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OCheckBox;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.model.OButtonExModel.ButtonLevel;
import com.dordenia.framework.widget.basic.model.OButtonExModel.ButtonUsage;
import com.dordenia.sysplat.common.tablelayout.model.Td;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class OISEditorImportPanel extends OISEditorPanel implements
		ISEditorModelChangeListener {

	/**
	 * Field initialisers run after the superclass constructor returns, so this cast relies on
	 * parentModel already being set by then. It must be an OISEditorImportModel, or construction
	 * fails with a ClassCastException.
	 */
	private OISEditorImportModel model = (OISEditorImportModel) this.parentModel;
	private OISEditorImportController controller;

	/**
	 * Hosts the editor view. Children are added in showEditorPane and positioned by
	 * createIsEditorPane.
	 */
	private JPanel panelWork;
	private JPanel panelWait;

	private JLabel labelFileName;
	private JLabel labelAnno;
	/**
	 * Created only in createIsEditorPane and null before the first begin-editing event, which is
	 * why the save-success handlers null-check it.
	 */
	private AnnoViewProxy annoViewProxy;

	/**
	 * Stays null until the first begin-editing event, and that null is the signal for lazy
	 * creation of the whole editor view.
	 */
	private MainContentPanel comstructEditor;

	private OButtonEx btnCancelAll;
	private OButtonEx btnNextOrSave;
	private OButtonEx btnCancel;
	/**
	 * Carries a different action command per waiting state, set just before each waiting view
	 * appears.
	 */
	private OButtonEx btnCancelWait;

	private JLabel error;
	private JLabel labelProcess;

	private OCheckBox checkboxOpenApp;
	/**
	 * Exists only if model.isShowContinueButton() was true in initComponents. Otherwise it stays
	 * null, so every later use is guarded by that flag or by a null check.
	 */
	private OButtonEx btnContinue;

	public OISEditorImportPanel(OISEditorPanelModel model) {
		super(model);
		init();
	}

	private void init() {

		// initComponents registers this controller as every button's action listener, so it has to
		// exist before the buttons are built.
		controller = new OISEditorImportController();
		controller.setPage(this);
		controller.setModel(model);
		model.addISEditorModelChangeListener(this);

		// calParameters reads btnCancelWait's default size, so the components must be created
		// first.
		initComponents();
		calParameters();
		addComponents();

		// start import THREAD
		if (model.getReturncode() > 0) {
			// When a snippet is already loaded, resolving is skipped and the begin-editing event
			// goes straight to this panel's own handler.
			if (model.getInfoSnippet() == null) {
				// to resolve
				model.startResolveIsFileThread();
			} else {
				// begin editing
				this.fireISEditorModelChanged(new ISEditorModelChangeEvent(
						-5, this));
			}
		} else {
			// The error label fills the whole work area (sized in calParameters), and no editor is
			// ever built on this path.
			layeredPane.removeAll();
			error.setText(model.getReturnmsg());
			showErrorPane();
		}

	}

	@Override
	public void initComponents() {

		// Both panels use null layouts, so every child appears only at the absolute bounds
		// computed in calParameters and createIsEditorPane. The wait panel is transparent.
		panelWork = new JPanel();
		panelWork.setLayout(null);
		panelWork.setOpaque(true);
		panelWork.setBackground(adapter.getGlobalColor("SOFT_BLUE"));

		panelWait = new JPanel();
		panelWait.setLayout(null);
		panelWait.setOpaque(false);

		error = new JLabel();
		error.setHorizontalAlignment(SwingConstants.CENTER);
		error.setFont(UIAdapterUtil.getInstance().getGlobalFont(
				"SUBJECT_FONT"));

		btnCancelAll = new OButtonEx(adapter.getLocalString("ISEditor_Button_AllCancel"),
				ButtonLevel.FUNCTION, ButtonUsage.LIGHTBACKGROUND);
		btnCancelAll.setActionCommand("CANCEL_ALL_IMPORT");
		btnCancelAll.addActionListener(controller);

		btnCancel = new OButtonEx(adapter.getGlobalString("Global_Button_Cancel"),
				ButtonLevel.FUNCTION, ButtonUsage.LIGHTBACKGROUND);
		btnCancel.setActionCommand("CANCEL_IMPORT");
		btnCancel.addActionListener(controller);

		btnNextOrSave = new OButtonEx(adapter.getLocalString("ISEditor_Button_Next"),
				ButtonLevel.FUNCTION, ButtonUsage.LIGHTBACKGROUND);
		btnNextOrSave.setActionCommand("NEXTORSAVE_IMPORT");
		btnNextOrSave.addActionListener(controller);

		// 等待画面取消按钮与编辑器画面取消按钮完全一样，只是指令有些差别
		btnCancelWait = new OButtonEx(adapter.getGlobalString("Global_Button_Cancel"),
				ButtonLevel.FUNCTION, ButtonUsage.LIGHTBACKGROUND);
		// No action command is set here. The saving, resolving and sequence-saving handlers set
		// CANCEL_SAVE, CANCEL_RESOLVE or CANCEL_SEQUENCESAVE before showing the waiting view.
		btnCancelWait.addActionListener(controller);

		labelProcess = new JLabel();

		checkboxOpenApp = new OCheckBox(adapter.getLocalString("ISEditor_Import_Tip_OpenPips"));
		checkboxOpenApp.setFont(UIAdapterUtil.getInstance().getGlobalFont(
				"DESCRIPTION_FONT"));
		// Hidden until the editor reaches the last file. It shares btnCancelAll's slot in the
		// button row.
		checkboxOpenApp.setVisible(false);

		if (model.isShowContinueButton()) {
			btnContinue = new OButtonEx(
					adapter.getLocalString("Pips_Import_Button_Continue"),
					ButtonLevel.FUNCTION, ButtonUsage.LIGHTBACKGROUND);    	
			btnContinue.setActionCommand("CONTINUE");
			btnContinue.addActionListener(controller);			
		}
	}

	/**
	 * Builds the editor view once and lays it out from top to bottom: file-name label, structured
	 * form, annotation pane, then one button row. Needs a snippet with a template in the model.
	 */
	private void createIsEditorPane() {
		Font bodyFont = adapter.getGlobalFont("DESCRIPTION_FONT");

		labelFileName = new JLabel();
		// Title choice: with a switch path that PercNodeHelper treats as a life dimension, the
		// inherited title name is shown. With any other switch path, the info category name is
		// shown. With no switch path, the inherited title name is shown. The begin-editing handler
		// repeats this choice for each new file.
		if (model.getSwitchPath() != null
				&& !model.getSwitchPath().isEmpty()) {
			boolean lifeDimension = PercNodeHelper
					.isLifeDimension(model.getSwitchPath());
			if (lifeDimension) {
				labelFileName.setText(model.getPercnode()
						.getInhertitleName());
			} else {
				labelFileName.setText(model.getPercnode()
						.getInfocatName());
			}
		} else {
			labelFileName.setText(model.getPercnode().getInhertitleName());
		}
		labelFileName.setFont(bodyFont);
		labelFileName.setVerticalAlignment(SwingConstants.CENTER);

		labelAnno = new JLabel(adapter.getLocalString("Pips_Label_Anno"),
				SwingConstants.RIGHT);
		labelAnno.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));

		// Annotation editing is enabled only when the snippet's template allows annotations. The
		// scan path comes from getScanFilePath.
		annoViewProxy = new AnnoViewProxy(model.getInfoSnippet(), this, false);
		boolean enableAnnotation = InfoSnippetHelper.isEnableAnnotation(model
				.getInfoSnippet().getIstemplate());
		annoViewProxy.getAnnoPane().setEditableAll(enableAnnotation);
		annoViewProxy.getController().setScannedFilepath(getScanFilePath());

		// The returned map must hold sub-maps under "pips", "layout" and "scenario". Filling them
		// passes the template, the snippet, the template id as layout name, the topic field key
		// and the IMPORT editor type into MainContentPanel.
		Map<String, Object> params = OISEditorParamEngine
				.createMainStructParams();
		Map pipsParams = (Map) params.get("pips");
		pipsParams.put("istemplate", model.getInfoSnippet()
				.getIstemplate());
		pipsParams.put("infosnippet", model.getInfoSnippet());
		Map layoutParams = (Map) params.get("layout");
		layoutParams.put("name", model.getInfoSnippet()
				.getIstemplate().getId());
		layoutParams.put("showVersion", false);
		layoutParams.put("needUnstruc", false);
		layoutParams.put("topicKey", InfoSnippetHelper
				.getLocalTitleKey(model.getInfoSnippet()
						.getIstemplate()));
		Map scenarioParams = (Map) params.get("scenario");
		scenarioParams.put("editorType", OISEditorFactory.OISEditorType.IMPORT
				.toString());

		comstructEditor = new MainContentPanel(params);

		// Example with heightWorkPanel 600, heightFuncPanel 40, space 5 and a 30px button height:
		// labelFlieNameH = 20 + 30 = 50 and contentHeight = 600 - 40 - 50 - 10 = 500. The form
		// then gets 350px from y 40, the annotation pane 150px from y 390, and the button row sits
		// at y 550.
		int labelFlieNameH = 4 * model.getSpace() + btnCancel.getDefaultSize().height;
		int contentHeight = model.getHeightWorkPanel() - model.getHeightFuncPanel() - labelFlieNameH - 2
				* model.getSpace();

		int labelW = adapter.getLocalBaseSize("ISEDITOR_FOUR_WORD_WIDTH");
		int stringH = adapter.getStringH(labelFileName.getFont());

		// Centred vertically in a heightComp-tall strip, with 6*space margins on both sides
		// because the width removes 12*space.
		labelFileName.setBounds(6 * model.getSpace(), (model.getHeightComp() - stringH) / 2,
				model.getWidthWorkPanel() - 12 * model.getSpace(), model.getHeightComp());

		comstructEditor.setBounds(0, model.getHeightFuncPanel(), model.getWidthWorkPanel(), contentHeight * 7 / 10);
		// The label is one fixed four-word width wide. The annotation pane starts right after it
		// and stops 2*space short of the right edge.
		labelAnno.setBounds(0, comstructEditor.getY() + comstructEditor.getHeight(), labelW, model.getHeightComp());
		annoViewProxy.getAnnoPane().setBounds(labelW, comstructEditor.getY() + comstructEditor.getHeight(),
				model.getWidthWorkPanel() - labelW - model.getSpace() * 2, contentHeight * 3 / 10);

		btnCancelAll.setBounds(
				model.getSpace() * 2,
				annoViewProxy.getAnnoPane().getY() + annoViewProxy.getAnnoPane().getHeight() + 2 * model.getSpace(),
				btnCancelAll.getDefaultSize().width, btnCancelAll.getDefaultSize().height);

		// Placed 2*space to the right of btnCancelAll and sized to its own text, not to a default
		// width.
		if (model.isShowContinueButton()) {
			int widthBtn = adapter.getButtonW(ButtonLevel.FUNCTION.toString(),
					btnContinue.getBtnFont(), btnContinue.getText());

			btnContinue.setBounds(btnCancelAll.getBounds().x + btnCancelAll.getBounds().width + model.getSpace() * 2,
					btnCancelAll.getBounds().y, widthBtn, btnCancelAll.getDefaultSize().height);
		}

		// The offset uses twice Next's width plus 4*space. With width 800, both buttons 80 wide
		// and space 5, Next spans 620–700 and Cancel spans 710–790, leaving 10px between them and
		// at the edge.
		btnNextOrSave.setBounds(model.getWidthWorkPanel() - 2 * btnNextOrSave.getDefaultSize().width - 4 * model.getSpace(),
				annoViewProxy.getAnnoPane().getY() + annoViewProxy.getAnnoPane().getHeight() + 2 * model.getSpace(),
				btnNextOrSave.getDefaultSize().width, btnNextOrSave.getDefaultSize().height);

		btnCancel.setBounds(model.getWidthWorkPanel() - btnCancel.getDefaultSize().width - 2 * model.getSpace(),
				annoViewProxy.getAnnoPane().getY() + annoViewProxy.getAnnoPane().getHeight() + 2 * model.getSpace(),
				btnCancel.getDefaultSize().width, btnCancel.getDefaultSize().height);

		// Same position as btnCancelAll. The begin-editing handler hides btnCancelAll whenever it
		// may show this checkbox.
		checkboxOpenApp.setBounds(2 * model.getSpace(),
				annoViewProxy.getAnnoPane().getY() + annoViewProxy.getAnnoPane().getHeight() + 2 * model.getSpace(),
				checkboxOpenApp.getDefaultDimension().width, checkboxOpenApp.getDefaultDimension().height);
	}

	@Override
	public void calParameters() {
		// Sizes only views that do not depend on the snippet, so it can run in the constructor
		// before any file is resolved.
		panelWork.setBounds(0, 0, model.getWidthWorkPanel(), model.getHeightWorkPanel());
		panelWait.setBounds(0, 0, model.getWidthWorkPanel(), model.getHeightWorkPanel());
		// With height 600, a 30px button and space 5, the waiting panel is 600 - 30 - 30 = 540
		// tall. Its cancel button sits at y 550, leaving 20px below it.
		waitingPanel.setBounds(0, 0, model.getWidthWorkPanel(),
				model.getHeightWorkPanel()
				- btnCancelWait.getDefaultSize().height
				- 6
				* model.getSpace());

		btnCancelWait.setBounds(
				waitingPanel.getWidth() - btnCancelWait.getDefaultSize().width - 2 * model.getSpace(),
				waitingPanel.getHeight() + 2 * model.getSpace(), btnCancelWait.getDefaultSize().width,
				btnCancelWait.getDefaultSize().height);

		error.setBounds(0, 0, model.getWidthWorkPanel(), model.getHeightWorkPanel());

	}

	@Override
	public void addComponents() {

		// Only reveals the layered pane. showWaitingPane, showErrorPane and showEditorPane decide
		// its content, and each clears it before adding its own panel.
		layeredPane.setVisible(true);

	}

	@Override
	public void doBeforeClosed() {

		// Closing is refused while the model reports a running operation. The user gets an alert
		// and the panel stays open.
		if (model.isStart()) {
			OISEditorTool
					.showAlertFrame(
							OISEditorImportPanel.this,
							adapter.getLocalString("ISEditor_Tip_CanNotCancleWaiting"));
			return;
		}

		doClose();
	}

	public void doClose() {
		// Runs later on the event dispatch thread, deleting the temporary file before the close
		// event is fired.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {

				model.deleteTempFile();

				// close the internal frame
				fireISEditorChanged(new ISEditorEvent(3, null));
			}
		});

	}

	@Override
	public void showWaitingPane() {
		// Clears the layered pane and puts panelWait, holding the shared waitingPanel and the wait
		// cancel button, on the popup layer.
		if (layeredPane.getComponentCount() == 0
				|| !layeredPane.getComponents()[0].equals(waitingPanel)) {
			layeredPane.removeAll();
			panelWait.add(this.waitingPanel);
			panelWait.add(btnCancelWait);

			layeredPane.add(panelWait, JLayeredPane.POPUP_LAYER);
		}
	}

	private void showErrorPane() {
		// Skipped when the error label is already the first component, so repeated calls do not
		// rebuild the view.
		if (layeredPane.getComponentCount() == 0
				|| !layeredPane.getComponents()[0].equals(error)) {
			layeredPane.removeAll();
			layeredPane.add(error, JLayeredPane.POPUP_LAYER);

		}
	}

	private void showEditorPane() {
		// Needs createIsEditorPane to have run, since every component added here comes from it.
		// btnContinue is added under the same flag that created it.
		if (layeredPane.getComponentCount() == 0
				|| !layeredPane.getComponents()[0].equals(panelWork)) {
			layeredPane.removeAll();
			panelWork.add(labelFileName);
			panelWork.add(comstructEditor);
			panelWork.add(labelAnno);
			panelWork.add(annoViewProxy.getAnnoPane());

			panelWork.add(btnCancelAll);
			if (model.isShowContinueButton()) {
				panelWork.add(btnContinue);				
			}
			panelWork.add(btnNextOrSave);
			panelWork.add(btnCancel);
			panelWork.add(checkboxOpenApp);

			layeredPane.add(panelWork, new Integer(500));
		}
	}

	// build IS
	public InfoSnippet getValue_2() {
		// The checkbox state is read here, so the open-explorer choice reflects the moment of
		// saving. The form result and the annotation pane's tags go into the data map passed to
		// tranferISData.
		model.setOpenExplorer(this.checkboxOpenApp.isSelected());
		Map<String, Object> result = comstructEditor.getResult();
		Map<String, Object> data = new HashMap<String, Object>();
		// 内容
		data.put("content", result);
		// 批注
		data.put("annotation", OISEditorTool.transAnnoList(annoViewProxy.getAnnoPane().getTags()));

		// 非结构化信息不合并至结构化中，在这里另存.
		UnstruData udata = model.getInfoSnippet().getUnstruData();
		// Emptied before the transfer, which receives the current tags through the data map
		// instead.
		model.getInfoSnippet().getAnnotations().clear();
		InfoSnippet info = OISEditorTool.tranferISData(
				comstructEditor,
				model.getInfoSnippet(),
				model.getInfoSnippet().getIstemplate(), data);

		info.setUnstruData(udata);

		return info;
	}

	public void setTopic() {
		String topicKey = InfoSnippetHelper.getLocalTitleKey(model
				.getInfoSnippet().getIstemplate());
		// For C:\docs\report.pdf, the text after the last backslash is report.pdf, which goes to
		// getFileNameNoEx. A path with no backslash is used whole, because lastIndexOf gives -1
		// and the substring starts at 0.
		String filePath = model.getCurpath();
		String topic = OFileTool.getFileNameNoEx(filePath.substring(filePath.lastIndexOf("\\") + 1,
				filePath.length()));

		CommonEditor compEditor = OISEditorTool.getCompByFieldname(comstructEditor,
				topicKey);

		// Only a text-field topic is filled. Selecting all of it lets the user's typing replace
		// the suggested name.
		if (compEditor instanceof TextFieldEditor) {
			compEditor.setValue(topic);
			TextFieldEditor textfield = (TextFieldEditor) compEditor;
			textfield.selectAll();
		}

	}

	public String getCurTopic() {
		String topicKey = InfoSnippetHelper.getLocalTitleKey(model
				.getInfoSnippet().getIstemplate());
		Object compValueByDName = OISEditorTool.getCompValueByDName(
				comstructEditor, topicKey);
		// A null lookup result becomes an empty string, never null.
		if (compValueByDName != null) {
			return compValueByDName.toString();
		}
		return "";
	}

	public MainContentPanel getMainContentPanel() {
		return comstructEditor;
	}

	public JPanel getPanelWork() {
		return panelWork;
	}

	private String getScanFilePath() {
		// For .is files (the extension is compared lowercased, so .IS matches too), the scan
		// source is the path held in the snippet's unstructured data. Other files are scanned at
		// their own path. A missing path gives an empty string.
		String path = model.getCurpath();
		if (path != null && !path.isEmpty()) {
			String format = OFileTool.getExtensionName(path).toLowerCase();
			if (format.equals("is")) {
				if (model.getInfoSnippet() != null
						&& model.getInfoSnippet().getUnstruData() != null) {
					String temppath = model.getInfoSnippet().getUnstruData()
							.getPath();
					if (temppath != null && !temppath.isEmpty()) {
						return temppath;
					} else {
						return "";
					}
				} else {
					return "";
				}
			} else {
				return path;
			}
		}
		return "";
	}

	public boolean canAutoScanAnno() {
		String path = model.getCurpath();
		if (path != null && !path.isEmpty()) {
			// Mirrors getScanFilePath. For .is files, the format comes from the unstructured
			// data's getFormat without lowercasing. For other files, it is the lowercased
			// extension.
			String format = OFileTool.getExtensionName(path).toLowerCase();
			if (format.equals("is")) {
				if (model.getInfoSnippet() != null
						&& model.getInfoSnippet().getUnstruData() != null) {
					path = model.getInfoSnippet().getUnstruData().getPath();
					if (path != null && !path.isEmpty()) {
						format = model.getInfoSnippet().getUnstruData()
								.getFormat();
					} else {
						return false;
					}
				} else {
					return false;
				}
			}

			return OISEditorTool.checkCanAutoScan(format);
		}
		return false;

	}

	public void startSave() {
		// Touches only buttons that exist and are visible. Hidden ones keep their state. stopSave
		// undoes this, and is called after editing starts and on a save conflict.
		if (btnNextOrSave != null && btnNextOrSave.isVisible()) {
			btnNextOrSave.setEnabled(false);
			btnNextOrSave.repaint();
		}
		if (btnContinue != null && btnContinue.isVisible()) {
			btnContinue.setEnabled(false);
			btnContinue.repaint();
		}
	}

	public void stopSave() {
		if (btnNextOrSave != null && btnNextOrSave.isVisible()) {
			btnNextOrSave.setEnabled(true);
		}
		if (btnContinue != null && btnContinue.isVisible()) {
			btnContinue.setEnabled(true);
		}		
	}

	public AnnoViewProxy getAnnoViewProxy() {
		return annoViewProxy;
	}

	/**
	 * Every branch reposts its work with invokeLater, so the UI changes run on the event dispatch
	 * thread whichever thread raises the event. Change types not matched here are ignored.
	 */
	@Override
	public void fireISEditorModelChanged(final ISEditorModelChangeEvent event) {
		// begin editing
		if (event.getChangeType() == -5) {

			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// The first begin-editing event builds the view. Later ones, such as the next
					// file in a batch, reuse it and overwrite its result.
					if (comstructEditor == null) {
						createIsEditorPane();
					}

					// Form values are rebuilt from the snippet using the parser's component map
					// and the converter's cell map.
					HashMap<String, JComponent> compMap = comstructEditor
							.getParser().getCompMap();
					HashMap<String, Td> tdMap = comstructEditor.getConverter()
							.getTdMap();
					Map<String, Object> mainStructMap = OISEditorTool
							.createMainStructMap(model.getInfoSnippet(),
									compMap, tdMap);
					comstructEditor.setResult(mainStructMap);

					// Cycle defaults apply only when all three fields exist and the start time is
					// a Date. The cycle editor gets "10" with the start's weekday, and the
					// end-date editor gets the start as its lower bound and the next day as its
					// default.
					if (comstructEditor.getCompByFieldname("procstarttime") != null
							&& comstructEditor.getCompByFieldname("cycle_type") != null
							&& comstructEditor.getCompByFieldname("cycle_endtime") != null) {

						Object startValue = comstructEditor.getCompByFieldname(
								"procstarttime").getValue();
						CycleEditor cycleEditor = (CycleEditor) comstructEditor
								.getCompByFieldname("cycle_type");
						CycleDatetimeEditor datetimeEditor = (CycleDatetimeEditor) comstructEditor
								.getCompByFieldname("cycle_endtime");
						if (startValue != null && cycleEditor != null
								&& datetimeEditor != null) {
							if (startValue instanceof Date) {
								Date start = (Date) startValue;
								cycleEditor.setDefaultValue("10",
										TodoController.dateToWeek(start));
								datetimeEditor.getModel().setStartDate(start);
								Calendar cal = Calendar.getInstance();
								cal.setTime(start);
								// Calendar is lenient by default, so day + 1 rolls over: a start
								// of 31 January gives a default end of 1 February.
								cal.set(Calendar.DATE, cal.get(Calendar.DATE) + 1);
								datetimeEditor.setDefaultDate(cal.getTime());
							}
						}
					}

					// Clears the previous file's tags, scan and dirty flag before the new
					// snippet's tags are loaded.
					annoViewProxy.getAnnoPane().removeAllTag();
					annoViewProxy.getAnnoPane().stopScan();
					annoViewProxy.getAnnoPane().clearDirty();
					annoViewProxy.getAnnoPane().setEditableAll(true);

					if (InfoSnippetHelper.isEnableAnnotation(model
							.getInfoSnippet().getIstemplate())) {
						List<AnnoTag> tags = OISEditorTool.createAnnoMap(model
								.getInfoSnippet());
						annoViewProxy.getAnnoPane().addTags(tags);
						annoViewProxy.getAnnoPane().stopScan();
						annoViewProxy.getAnnoPane().setEditableAll(true);
						annoViewProxy.getAnnoPane()
								.setEnableAutoScan(canAutoScanAnno());

					} else {
						annoViewProxy.getAnnoPane().setEditableAll(false);
					}
					annoViewProxy.getController().setScannedFilepath(
							getScanFilePath());

					if (model.getSwitchPath() != null
							&& !model.getSwitchPath().isEmpty()) {
						boolean lifeDimension = PercNodeHelper
								.isLifeDimension(model.getSwitchPath());
						if (lifeDimension) {
							labelFileName.setText(model.getPercnode()
									.getInhertitleName());
						} else {
							labelFileName.setText(model.getPercnode()
									.getInfocatName());
						}
					} else {
						labelFileName.setText(model.getPercnode()
								.getInhertitleName());
					}

					// The Next/Import label and the visibility of btnCancelAll depend on whether
					// this is the last item. In info-import mode, a list of 3 with index 2 gives 2
					// <= 2, so the last item shows Import.
					if (model.isInfoImport()) {
						if (model.getIsListParam().size() - 1 <= model
								.getInfoIndex()) {
							btnCancelAll.setVisible(false);
							if (btnContinue != null) {
								btnContinue.setVisible(false);
							}
							checkboxOpenApp.setVisible(model
									.isShowOpenExplorer());
							btnNextOrSave
									.setText(adapter
											.getLocalString("Pips_Button_Import"));
						} else {
							btnCancelAll.setVisible(true);
							btnNextOrSave
									.setText(adapter
											.getLocalString("ISEditor_Button_Next"));
						}
					} else if (model.isSequence()) {
						// Sequence imports always present the final Import action without
						// cancel-all.
						btnCancelAll.setVisible(false);
						checkboxOpenApp.setVisible(model.isShowOpenExplorer());
						btnNextOrSave
								.setText(adapter
										.getLocalString("Pips_Button_Import"));
					} else {
						// An empty path list means no further files are queued, so this one is the
						// last.
						if (model.getPathlist().isEmpty()) {
							btnCancelAll.setVisible(false);
							checkboxOpenApp.setVisible(model
									.isShowOpenExplorer());
							btnNextOrSave
									.setText(adapter
											.getLocalString("Pips_Button_Import"));
						} else {
							btnCancelAll.setVisible(true);
							btnNextOrSave
									.setText(adapter
											.getLocalString("ISEditor_Button_Next"));
						}
					}

					// stopSave re-enables the save buttons that startSave disabled before this
					// file was shown.
					showEditorPane();
					stopSave();
				}
			});
		// saving
		} else if (event.getChangeType() == -1) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {

					// Fires event 4 after changing the frame title. Cancelling is allowed only
					// when more than one snippet is being saved.
					model.setFrameTitle(adapter
							.getGlobalString("Global_Title_Alert"));
					fireISEditorChanged(new ISEditorEvent(4, null));
					btnCancelWait.setActionCommand("CANCEL_SAVE");

					if (model.getIsList().size() == 1) {
						btnCancelWait.setEnabled(false);
					}

					waitingPanel
							.getModel()
							.setTips(
									String.format(
											adapter.getLocalString("ISEditor_BatchModel_Tip_Saving"),
											InfoSnippetHelper
													.getLocalTitleByInfo(model
															.getInfoSnippet())));
					waitingPanel.repaint();
					showWaitingPane();

				}
			});
		// save failed
		} else if (event.getChangeType() == -10) {
			// The waiting view stays up showing the model's message, with cancel disabled.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					btnCancelWait.setEnabled(false);
					waitingPanel.getModel().setTips(model.getReturnmsg());
					waitingPanel.repaint();

				}
			});
		// save succeeded
		} else if (event.getChangeType() == 10) {

			SwingUtilities.invokeLater(new Runnable() {
				public void run() {

					// Shows the result message, stops any annotation scan, then fires the close
					// event.
					btnCancelWait.setEnabled(false);
					waitingPanel.getModel().setTips(
							model.getReturnmsg());
					waitingPanel.repaint();

					if (annoViewProxy != null) {
						annoViewProxy.getAnnoPane().stopScan();
					}
	
					fireISEditorChanged(new ISEditorEvent(3, null));

				}
			});

		// conflict, ask whether to continue saving
		} else if (event.getChangeType() == 0) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {

					// Buttons are re-enabled before the conflict dialog asks whether to continue
					// saving.
					stopSave();

					controller
							.showISConflictFrame4ContinueSave(model.getConflict());

				}

			});

		// resolving the file
		} else if (event.getChangeType() == 7) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {

					// Each resolve sets its own cancel command and shows the path being resolved.
					btnCancelWait.setActionCommand("CANCEL_RESOLVE");

					waitingPanel
							.getModel()
							.setTips(
									String.format(
											adapter.getLocalString("ISEditor_Import_Tip_Analyticing"),
											model.getCurpath()));
					waitingPanel.repaint();
					showWaitingPane();
				}
			});
		// sequence saving
		} else if (event.getChangeType() == 6) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {

					model.setFrameTitle(adapter
							.getGlobalString("Global_Title_Alert"));
					fireISEditorChanged(new ISEditorEvent(4, null));
					// Unlike single saving, the cancel button is not disabled here, and the tip is
					// formatted with the model's return message.
					btnCancelWait.setActionCommand("CANCEL_SEQUENCESAVE");

					waitingPanel.getModel().setTips(
							String.format(
									adapter.getLocalString("ISEditor_BatchModel_Tip_Saving"), model.getReturnmsg()));
					waitingPanel.repaint();
					showWaitingPane();
				}
			});

		// sequence save succeeded
		} else if (event.getChangeType() == 1) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {

					if (annoViewProxy != null) {
						annoViewProxy.getAnnoPane().stopScan();
					}
					// The parent and lock frames are read before the close event fires. lockFrame
					// is final so that the listener below can lock the error frame to it.
					ONormalFrame parentFrame = OISEditorTool
							.getParentFrame(OISEditorImportPanel.this);
					final OBaseFrame lockFrame = parentFrame
							.getLockFrame();
					fireISEditorChanged(new ISEditorEvent(3, null));

					// The summary appears only when some file paths failed, reporting how many
					// failed.
					if (model.getListErrorFilepath() != null
							&& !model.getListErrorFilepath().isEmpty()) {
						StringBuilder filepaths = new StringBuilder();
						for (int i = 0; i < model.getListErrorFilepath().size(); i ++) {
							filepaths.append(model.getListErrorFilepath().get(i));
						}

						final OConfirmFrame alertFrame = new OConfirmFrame(
								adapter.getGlobalString("Global_Title_Alert"),
								parentFrame
										.getFrameClass(),
								String.format(adapter.getLocalString("ToolImportMainFrame_Tip_SaveErr_Num"),
								model.getListErrorFilepath().size()),
								OConfirmFrame.ConfirmType.WARN,
								new boolean[] { false, true, true });
						alertFrame.setFrameIcon(parentFrame.getFrameIcon());
						alertFrame.getBtnNo().setText(
								adapter.getLocalString("ToolImportMainFrame_Button_SaveErr_Look"));
						alertFrame.getBtnNo().addActionListener(
								new ActionListener() {

									// The button is relabelled to look at the errors. It closes
									// the summary and opens a FileImportErrorFrame listing the
									// failed paths, shown in the same window mode and locked like
									// the summary.
									public void actionPerformed(ActionEvent e) {
										alertFrame.close();
										String errorMsg = "";
										// A "fileerror" entry anywhere in the error types selects
										// the file-error wording for all the listed paths.
										if (model.getListErrorType().contains("fileerror")) {
											errorMsg = adapter.getLocalString("ToolImportMainFrame_Tip_SaveErr_LabelContent_FileErr");
										} else {
											errorMsg = adapter.getLocalString("ToolImportMainFrame_Tip_SaveErr_LabelContent");
										}
										final FileImportErrorFrame errorframe = new FileImportErrorFrame(
												adapter.getGlobalString("Global_Title_Alert"),
												alertFrame.getFrameClass(),
												model.getListErrorFilepath(),
												errorMsg);

										errorframe
												.setShowInWindow(alertFrame
														.isShowInWindow());
										errorframe.open();
										if (lockFrame != null) {
											errorframe
													.lockFrame(lockFrame);
										}
									}
								});

						alertFrame.getBtnClose().setText(
								adapter.getGlobalString("Global_Button_Ok"));

						if (parentFrame.isShowInWindow()) {
							alertFrame.setShowInWindow(true);
						}

						alertFrame.open();

						if (lockFrame != null) {
							alertFrame.lockFrame(lockFrame);
						}
					}

					if (model.isOpenExplorer()) {
						fireISEditorChanged(new ISEditorEvent(5,
								model.getPercpath()));
						// Tests the ICONIFIED bit of the main window's extended state, and
						// restores the window when it is minimised.
						if ((OBaseDesktopFrame.frame.getExtendedState() & JFrame.ICONIFIED) != 0) {
							OBaseDesktopFrame.frame.setExtendedState(JFrame.NORMAL);
						}
					}

					// Fired last, after any error summary and explorer request, with the ids of
					// the saved snippets.
					fireISEditorChanged(new ISEditorEvent(0, model
									.getListIsid()));
				}
			});
		}

	}

}
