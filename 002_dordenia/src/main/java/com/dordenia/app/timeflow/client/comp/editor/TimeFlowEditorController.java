/*
 * Runs a time-flow snippet editor. It takes the SAVE, SHARE and SEND toolbar commands, checks the
 * panel's result map for required fields, and looks for other snippets with the same title under
 * the current type. It then saves, sends or shares on a pool thread while the editor shows its
 * waiting state. At construction it registers for data-changed events from TimeFlowBusiness and
 * for explorer events. A share requested on a dirty panel therefore finishes in dataChanged after
 * the save, and an explorer event can close a cached editor. Closing a dirty editor first asks
 * whether to save. setEditor must be called before any command or close handling, because the
 * waiting state and every dialog lock use that editor.
 */
package com.dordenia.app.timeflow.client.comp.editor;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.event.ExplorerEvent;
import com.dordenia.app.explorer.event.ExplorerListener;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.mainstruct.comp.ComboBoxEditor;
import com.dordenia.app.timeflow.common.TimeFlowIS;
import com.dordenia.app.timeflow.common.TimeFlowType;
import com.dordenia.app.timeflow.common.date_change_event.DataChangedEvent;
import com.dordenia.app.timeflow.common.date_change_event.DataChangedListener;
import com.dordenia.app.timeflow.iseditor.TfExplorerProcessor;
import com.dordenia.app.timeflow.service.core.TimeFlowBusiness;
import com.dordenia.app.timeflow.service.database.TimeFlowDBProxy;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.thread.DordeniaThreadPoolExecutor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

public class TimeFlowEditorController extends OBaseFrameExecuter implements
		ActionListener, DataChangedListener, ExplorerListener, ItemListener {
	
	private Logger logger = OriLog.getLogger(this.getClass());

	private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
	
	/**
	 * Frame that shows the waiting state and that dialogs lock onto; it stays null until setEditor
	 * is called.
	 */
	private TimeFlowEditor editor;

	private TimeFlowEditorPanel editorpanel;

	/**
	 * Set when SHARE has to save first. dataChanged reads it on the notifying thread, which is why
	 * it is volatile, and clears it once a share has been issued.
	 */
	private volatile boolean share = false;

	/**
	 * Process-type codes that select the branch in doProcess. SEND_TYPE and SAVE_TYPE hold the
	 * same values that doSend and doSave pass to editorpanel.save.
	 */
	public final static String SEND_TYPE = "0";

	public final static String SAVE_TYPE = "1";

	public final static String SHARE_TYPE = "2";

	public final static String SAVECLOSE_TYPE = "3";
	
	/**
	 * Set by a save-and-close in doProcess and never reset in this class; callers read it through
	 * isSaveAndClose.
	 */
	private boolean saveAndClose = false;

	/**
	 * Change listeners notified by doSave on the pool thread after each save, not on the Swing
	 * event thread.
	 */
	private List<ChangeListener> listeners;

	public TimeFlowEditorController(TimeFlowEditorPanel panel) {
		super();
		this.editorpanel = panel;
		// Calls removeDateChangeListener with this class before adding this instance, then
		// registers for explorer events; the listener list is created last.
		TimeFlowBusiness.getInstance().removeDateChangeListener(this.getClass());
		TimeFlowBusiness.getInstance().addDataChangedListener(this);
		OISEditorProcessor.addExplorerListener(this);
		listeners = new ArrayList<ChangeListener>();
	}

	/**
	 * Every command follows the same chain. A required-field check returns early after showing its
	 * alert, and the same-title check runs only when isNeedCheckRename reports a new snippet or a
	 * changed title or type; otherwise the command goes straight to doProcess. SEND first requires
	 * a default mail account and a non-empty recipient list, and only then checks the title.
	 */
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		editorpanel.requestFocus();
		if ("SAVE".equals(cmd)) {
			Map<String, Object> resultMap = editorpanel.getResult();
			boolean result = this.checkEmptyFieldAndHandle(resultMap, "localtitle");
			if(result)
				return;
			if (isNeedCheckRename(resultMap)) {
				this.checkRenameAndHandle(resultMap, SAVE_TYPE);
			} else {
				this.doProcess(SAVE_TYPE);
			}
		} else if ("SHARE".equals(cmd)) {
			Map<String, Object> resultMap = editorpanel.getResult();
			boolean result = this.checkEmptyFieldAndHandle(resultMap, "localtitle");
			if(result)
				return;
			if (isNeedCheckRename(resultMap)) {
				this.checkRenameAndHandle(resultMap, SHARE_TYPE);
			} else {
				this.doProcess(SHARE_TYPE);
			}
		} else if ("SEND".equals(cmd)) {
			boolean result = this.checkHasDefaultMail();
			if(!result)
				return;
			Map<String, Object> resultMap = editorpanel.getResult();
			result = this.checkEmptyFieldAndHandle(resultMap, "destpersonname");
			if(result)
				return;
			result = this.checkEmptyFieldAndHandle(resultMap, "localtitle");
			if(result)
				return;
			if (isNeedCheckRename(resultMap)) {
				this.checkRenameAndHandle(resultMap,SEND_TYPE);
			} else {
				this.doProcess(SEND_TYPE);
			}
		}
	}
	
	/**
	 * Returns true when the named field is empty and an alert has been shown, so the caller stops.
	 * Only localtitle (blank after trim) and destpersonname (a null or empty list) are checked;
	 * any other field name returns false.
	 */
	private boolean checkEmptyFieldAndHandle(Map<String, Object> result, String fieldName) {
		boolean ret = false;
		if(fieldName.equals("localtitle")) {
			String localtitle = (String) result.get(fieldName);
			if(localtitle == null || localtitle.trim().equals("")) {
				// The alert text depends on the current type's template. For a template other than
				// the three listed, tip keeps its initial value, yet the alert is still shown and
				// the method still returns true.
				String template = editorpanel.getModel().getCurrentType().getTemplate();
				String tip = "";
				if("20601".equals(template)) {
					tip = UIAdapterUtil.getInstance().getLocalString(
							"TimeFlow_Editor_LocalTitle_Cant_NULL");
				} else if("20602".equals(template)) {
					tip = UIAdapterUtil.getInstance().getLocalString(
							"TimeFlow_Editor_Title_Cant_NULL");
				} else if("20401".equals(template)) {
					tip = UIAdapterUtil.getInstance().getLocalString(
							"TimeFlow_Editor_Title_Cant_NULL");
				}
				showAlertDialog(tip, editor);
				ret =  true;
			}
			
		} else if(fieldName.equals("destpersonname")){
			List destpersionname = (List) result.get(fieldName);
			if (destpersionname == null || destpersionname.isEmpty()) {
				showAlertDialog(UIAdapterUtil.getInstance().getLocalString(
						"TimeFlow_Editor_Destpersionname_Cant_NULL"), editor);
				ret =  true;
			}
		}
        return ret;		
	}
	
	
	/**
	 * Returns whether a default mail account exists. When none exists it opens an information
	 * dialog locked to the editor and returns false, so SEND stops there.
	 */
	private boolean checkHasDefaultMail() {
		boolean ret = false;
		ret = OISEditorProcessor.hasDefaultEMailAccount();
		ret = OISEditorProcessor.hasDefaultEMailAccount();
		if (!ret) {
			OConfirmFrame alertFrame = new OConfirmFrame(
					adapterUtil.getLocalString("TimeFlow_Share_AlertTitle"),
					"TimeFlowFrame", adapterUtil
							.getLocalString("TimeFlow_Share_Tip_NoDefaultEmail"),
					OConfirmFrame.ConfirmType.INFORMATION, new boolean[] { true, false, true }) {
				// The confirm button opens the OriSetting app with the channel settings item
				// selected, then closes this dialog.
				public void btnOkClick() {
					HashMap msg = new HashMap();
					msg.put("itemid", "OriChannel.ChannelSettingPage");
					OAppManager.getInstance().execAction("OriSetting",
							"selectLeftMenuItem", new Object[] { msg }, true);
					this.close();
				}
			};
			alertFrame.getMsg().setFont(
					adapterUtil.getLocalFont("INFORMATION_FONT"));
			alertFrame.getBtnYes().setText(
					adapterUtil.getLocalString("TimeFlow_Share_Btn_AddEmail"));
			alertFrame.getBtnClose().setText(
					adapterUtil.getLocalString("TimeFlow_Share_Btn_Cancel"));
			alertFrame.open();
			alertFrame.lockFrame(editor);
		}
		return ret;
	}
	
	/**
	 * Tells whether the title or type changed, so a name conflict check is needed.
	 * 
	 * @param result
	 * @return
	 */
	private boolean isNeedCheckRename(Map<String, Object> result) {
		String infoId = editorpanel.getModel().getInfoSnippet().getId();
		if (infoId == null || infoId.trim().equals("")) {
			// a new snippet is always checked
			return true;
		}
		
		// For an existing snippet it compares the new title with the stored mainstruct title, and
		// the current type's node id with the initial one. For example, the same title moved to
		// another type returns true. Every caller runs the empty-title check first, so newTitle is
		// non-null when equals is called on it.
		String newTitle = (String) result.get("localtitle");
		String oldTitle = (String) editorpanel.getModel().getInfoSnippet()
				.getMainstruct().get("localtitle");
		TimeFlowType newType = this.editorpanel.getModel().getCurrentType();
		TimeFlowType oldType = this.editorpanel.getModel().getInitType();
		if (newTitle.equals(oldTitle) && newType.getNodeId().equals(oldType.getNodeId())) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Checks for other snippets with the same title and asks before processing.
	 * 
	 * @param result
	 * @param type
	 * @return
	 */
	private boolean checkRenameAndHandle(Map<String, Object> result,
			String type) {
		// Returns true when the caller must stop because an alert or the conflict dialog is
		// showing. Returns false when doProcess has already run in this call; doBeforeClose
		// depends on this difference.
		boolean ret = false;
		final String _type = type;
		final String localtitle = (String) result.get("localtitle");
		ret = this.checkEmptyFieldAndHandle(result, "localtitle");
		if(ret)
			return ret;
		// Finds snippets with this title under the current type, then removes the snippet being
		// edited (the first id match) so that an existing snippet does not conflict with itself.
		List<InfoSnippet> renameInfos = TfExplorerProcessor
				.getInfoSnippets(editorpanel.getModel().getCurrentType()
						.getNodeId(), localtitle);
		String infoId = editorpanel.getModel().getInfoSnippet().getId();
		for (int i = 0; i < renameInfos.size(); i++) {
			if (renameInfos.get(i).getId().equals(infoId)) {
				renameInfos.remove(i);
				break;
			}
		}
		// If any match remains, a conflict dialog locked to the editor opens, and doProcess runs
		// only when its Yes button is pressed; otherwise nothing is processed.
		if (!renameInfos.isEmpty()) {
			final ConflictResolveDialog conflictDialog = new ConflictResolveDialog(
					adapterUtil.getGlobalString("Global_Title_Alert"), editor.getFrameClass(),
					true,new boolean[] { true, false, true },
					String.format(adapterUtil
							.getLocalString("ConflictResolveDialog_Tip_Content"),
							editorpanel.getModel().getCurrentType().getNodeName()),
				adapterUtil.getLocalString("ConflictResolveDialog_ToDo_Tip_Remark"));
			ret = true;
			conflictDialog.open(2);
			conflictDialog.lockFrame(editor);
			conflictDialog.getBtnYes().addActionListener(new ActionListener() {
				
				public void actionPerformed(ActionEvent e) {
					TimeFlowEditorController.this.doProcess(_type);
					conflictDialog.close();
				}
			});
		} else {
			this.doProcess(_type);
		}

		return ret;
	}
	
	/**
	 * An unknown type string does nothing. SAVECLOSE_TYPE sets saveAndClose before the save
	 * starts, so isSaveAndClose already reports it while the save is running.
	 */
	public void doProcess(String _type) {
		if(_type.equals(SAVE_TYPE)) {
			this.doSave();
		} else if(_type.equals(SAVECLOSE_TYPE)) {
			saveAndClose = true;
			this.doSave();
		} else if(_type.equals(SEND_TYPE)) {
			this.doSend();
		} else if(_type.equals(SHARE_TYPE)) {
			this.doShare();
		}
	}

	/**
	 * Disables closing and shows the waiting state. The pool thread then updates the model, saves
	 * with the SEND_TYPE code and clears the dirty flag. The UI is restored through invokeLater
	 * because Swing components must be changed on the event thread.
	 */
	public void doSend() {
		editor.showWaiting(true);
		editor.setCloseButtonEnabled(false);
		DordeniaThreadPoolExecutor.getExecutor().execute(new Runnable() {

			public void run() {
					editorpanel.updateModel();
					editorpanel.save("0");
					editorpanel.clearDirty();
					SwingUtilities.invokeLater(new Runnable() {
						
						public void run() {
							editor.showWaiting(false);
							editor.setCloseButtonEnabled(true);
						}
					});
				}
		});

	}

	/**
	 * Same flow as doSend but uses the SAVE_TYPE code. The change listeners fire on the pool
	 * thread after clearDirty and before the UI is restored.
	 */
	public void doSave() {
		
		logger.info("timeflow save start");

		editor.showWaiting(true);
		editor.setCloseButtonEnabled(false);
		DordeniaThreadPoolExecutor.getExecutor().execute(new Runnable() {

			public void run() {
					editorpanel.updateModel();
					editorpanel.save("1");
					editorpanel.clearDirty();
					fireChangeListener();
					SwingUtilities.invokeLater(new Runnable() {
						
						public void run() {
							editor.showWaiting(false);
							editor.setCloseButtonEnabled(true);
						}
					});
				}
		});

	}

	/**
	 * A dirty panel is saved first with share set, and the share itself then happens in
	 * dataChanged. A clean panel shares at once using the first time-flow record found for the
	 * snippet id, and does nothing when no record exists.
	 */
	public void doShare() {

		if (editorpanel.isDirty()) {
			share = true;
			this.doSave();
		} else {
			InfoSnippet info = editorpanel.getModel().getInfoSnippet();
			List<TimeFlowIS> tfis = TimeFlowDBProxy.getInstance()
					.getTimeFlowISASCByID("isid",
							info.getId());
			if (tfis != null && !tfis.isEmpty()) {
				editorpanel.share(tfis.get(0).getID());
			}

		}

	}

	/**
	 * With a dirty panel, closing is disabled and a Yes/No/Cancel confirm dialog is shown. With a
	 * clean panel, the editor is removed from the cache, the before-close hook is switched off,
	 * closing is re-enabled and the frame closes at once.
	 */
	public void doBeforeClose() {
		final InfoSnippet info = editorpanel.getModel().getInfoSnippet();
		if (editorpanel.isDirty()) {
			final OConfirmFrame frame = this.showConfirmFrame(UIAdapterUtil
					.getInstance().getGlobalString("Global_Title_Alert"),
					"TimeFlowFrame");
			this.getFrame().setCloseEnabled(false);

			frame.getBtnNo().addActionListener(new ActionListener() {
				// close without saving
				public void actionPerformed(ActionEvent e) {
					frame.close();

					TimeFlowEditorCache.remove(info.getId());

					setDoBeforeCloseEnabled(false);
					getFrame().setCloseEnabled(true);
					editorpanel.close();
					getFrame().close();
				}
			});

			// Removes the dialog's own listener from Yes, so that pressing it runs only the save
			// path below.
			frame.getBtnYes().removeActionListener(frame);
			frame.getBtnYes().addActionListener(new ActionListener() {
				
				public void actionPerformed(ActionEvent e) {

					frame.close();
					
					boolean result = true;
					
					// Yes runs the same empty-title and same-title checks as SAVE. If either check
					// stops, the method returns and the frame stays open and cached.
					if (editorpanel.isDirty()) {
						Map<String, Object> resultMap = editorpanel.getEditArea().getResult();
						result = TimeFlowEditorController.this.checkEmptyFieldAndHandle(resultMap, "localtitle");
						if(result)
							return;
						
						if(TimeFlowEditorController.this.isNeedCheckRename(resultMap)){
							result = TimeFlowEditorController.this.checkRenameAndHandle(resultMap,SAVECLOSE_TYPE);
							if(result)
								return;
						} else {
							TimeFlowEditorController.this.doProcess(SAVECLOSE_TYPE);
						}
					}

					TimeFlowEditorCache.remove(info.getId());

					setDoBeforeCloseEnabled(false);
					getFrame().setCloseEnabled(true);
					
					// result stays true only when the panel was no longer dirty. Once a save has
					// started, result is false, so the frame is left open here with saveAndClose
					// set, although the cache entry has already been removed.
					if(result){
						editorpanel.close();
						getFrame().close();
					}

				}
			});

		} else {
			TimeFlowEditorCache.remove(info.getId());
			this.setDoBeforeCloseEnabled(false);
			this.getFrame().setCloseEnabled(true);
			editorpanel.close();
			getFrame().close();
		}


	}

	public void doAfterClose() {

	}

	/**
	 * Finishes a share deferred by doShare. The flag is cleared only after a record is found, so a
	 * data change that arrives before the record exists leaves the share pending for the next
	 * event.
	 */
	public void dataChanged(DataChangedEvent dce) {

		if (share) {
			InfoSnippet info = editorpanel.getModel().getInfoSnippet();
			List<TimeFlowIS> tfis = TimeFlowDBProxy.getInstance()
					.getTimeFlowISASCByID("isid",
							info.getId());
			if (tfis != null && !tfis.isEmpty()) {
				editorpanel.share(tfis.get(0).getID());
				share = false;
			}

		}

	}

	/**
	 * Opens an alert with the global alert title in pane's frame class and locks it to pane, which
	 * must be non-null.
	 */
	public static void showAlertDialog(String content, OBaseFrame pane) {
		OAlertFrame alertframe = new OAlertFrame(UIAdapterUtil.getInstance()
				.getGlobalString("Global_Title_Alert"), pane.getFrameClass(),
				content);
		alertframe.open(2);
		alertframe.lockFrame(pane);
	}
	
	/**
	 * Builds a fixed-size dialog with a white spacer at the top, the message with a warning icon
	 * in the centre and the remark text below, then opens it locked to pane.
	 */
	public static void showAlertDialogWithRemark(String content,String remark,OBaseFrame pane) {
		ONormalFrame alertframe = new ONormalFrame("\u63d0\u793a", pane.getFrameClass(),
                true, new boolean[]{false, false, true});
        alertframe.setSize(UIAdapterUtil.getInstance().getGlobalBaseSize(
                "DIALOG_SIMPLE_WIDTH"), UIAdapterUtil.getInstance().getGlobalBaseSize("DIALOG_SIMPLE_HEIGHT"));
        alertframe.setFrameIconShowed(false);
        alertframe.setMaximizable(false);
        alertframe.setIconifiable(false);
        
        JPanel workPane = new JPanel(new BorderLayout());
        JPanel northPane = new JPanel();
        northPane.setOpaque(true);
        northPane.setBackground(Color.WHITE);
        // The spacer is one ninth and the remark one third of the frame height; a height of 270
        // gives 30 and 90 pixels.
        northPane.setPreferredSize(new Dimension(1, alertframe.getHeight()/9));
        JLabel contentPane = new JLabel();
        contentPane.setIconTextGap(20);
        contentPane.setOpaque(true);
        contentPane.setBackground(Color.WHITE);
        contentPane.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        contentPane.setFont(UIAdapterUtil.getInstance().getGlobalFont("SUBJECT_FONT"));       
        contentPane.setIcon(new ImageIcon(UIAdapterUtil.getInstance().getGlobalImage("/basic/dialog/warning.png")));
        contentPane.setText(content);
        alertframe.getContentPane().remove(contentPane);
        
        JTextArea remarkPane = new JTextArea(remark);
        remarkPane.setPreferredSize(new Dimension(1,alertframe.getHeight()/3));
        remarkPane.setMargin(new Insets(20,50,0,40));
        // Disabled so the remark cannot be edited; its colour comes from setDisabledTextColor, not
        // the foreground colour.
        remarkPane.setEnabled(false);
        remarkPane.setLineWrap(true);
        remarkPane.setFont(UIAdapterUtil.getInstance().getGlobalFont("DATE_SMALL_FONT"));
        remarkPane.setDisabledTextColor(UIAdapterUtil.getInstance().getGlobalColor("TEXT_TIP_COLOR"));
        
        workPane.add(northPane,BorderLayout.NORTH);
        workPane.add(contentPane, BorderLayout.CENTER);
        workPane.add(remarkPane, BorderLayout.SOUTH);
        
        alertframe.setWorkPane(workPane);
        
        alertframe.open(2);
        alertframe.lockFrame(pane);
	}

	/**
	 * Ignores events from OriTimeFlow. For type-2 events from any other source that carry an isid,
	 * it removes that editor from the cache and closes it. The local editor hides the field, so
	 * the editor closed is the one cached for that isid, which is not necessarily this
	 * controller's.
	 */
	public void explorerStateChanged(ExplorerEvent ee) {
		Map<String, Object> map = ee.getParams();
		if(ee.getSource().equals("OriTimeFlow")){
			return;
		}
		if (ee.getEventType() == 2) {
			String source = (String) ee.getSource();
			if ("OriTimeFlow".equals(source)) {
				return;
			} else {
				if (map.containsKey("isid")) {
					String isid = (String) map.get("isid");
					TimeFlowEditor editor = TimeFlowEditorCache.remove(isid);
					if(editor != null)
						editor.close();
				}
			}
		}

	}

	/**
	 * Opens a three-button save confirmation locked to the editor and returns it, so the caller
	 * can attach its own Yes and No handlers.
	 */
	public OConfirmFrame showConfirmFrame(String title, String frameclass) {

		String alertMsg = UIAdapterUtil.getInstance().getLocalString(
				"TimeFlow_Editor_Alert_Msg_Save");

		OConfirmFrame frame = new OConfirmFrame(title, frameclass, alertMsg,
				OConfirmFrame.ConfirmType.CONFIRM, new boolean[] { true, true, true });
		frame.getBtnYes().setText(
				UIAdapterUtil.getInstance().getLocalString(
						"TimeFlow_Editor_Alert_Btn_Yes"));
		frame.getBtnNo().setText(
				UIAdapterUtil.getInstance().getLocalString(
						"TimeFlow_Editor_Alert_Btn_No"));
		frame.getBtnClose().setText(
				UIAdapterUtil.getInstance().getLocalString(
						"TimeFlow_Editor_Alert_Btn_Cancel"));
		frame.setMaximizable(false);
		frame.setIconifiable(false);
		frame.open();

		frame.lockFrame(editor);

		return frame;

	}

	public void setEditor(TimeFlowEditor editor) {
		this.editor = editor;
	}

	public TimeFlowEditor getEditor() {
		return editor;
	}

	public boolean isSaveAndClose() {
		return saveAndClose;
	}

	public void addChangeListener(ChangeListener l) {
		listeners.add(l);
	}

	public void removeChangeListener(ChangeListener l) {
		listeners.remove(l);
	}

	/**
	 * The live list is iterated, so a listener must not add or remove listeners from inside
	 * stateChanged.
	 */
	protected void fireChangeListener() {

		ChangeEvent event = new ChangeEvent(this);

		for (ChangeListener l : listeners) {
			l.stateChanged(event);
		}

	}

	/**
	 * Only SELECTED events from a ComboBoxEditor change the panel's type, passing the item's
	 * string form.
	 */
	@Override
	public void itemStateChanged(ItemEvent e) {
		Object source = e.getSource();
		if (source instanceof ComboBoxEditor) {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				editorpanel.updateType(e.getItem().toString());
			}
		}

	}

}
