/*
 * Controller for a time-flow entry editor. It turns the Save, Share, Completed and Send buttons
 * into checks: an empty title, missing recipients, no default mail account, or another entry with
 * the same title under the current type. It then runs one of the doX actions, which hide the panel
 * behind a waiting indicator, save on a pool thread and restore the UI through
 * SwingUtilities.invokeLater. The constructor registers it for time-flow and explorer events, and
 * doAfterClose removes both listeners. The `share` flag links doShare to timeFlowChanged, and
 * doBeforeClose asks whether to save unsaved edits before the editor goes away.
 */
package com.dordenia.app.timeflow.client.comp.editor;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.event.ExplorerEvent;
import com.dordenia.app.explorer.event.ExplorerListener;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.mainstruct.comp.ComboBoxEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.CommuPane;
import com.dordenia.app.timeflow.client.cache.TimeFlowCacheManager;
import com.dordenia.app.timeflow.client.util.TimeFlowServiceUtils;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.app.timeflow.data.entity.TimeFlowType;
import com.dordenia.app.timeflow.event.TimeFlowEvent;
import com.dordenia.app.timeflow.event.TimeFlowListener;
import com.dordenia.app.timeflow.iseditor.TfExplorerProcessor;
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
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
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

/**
 * One instance serves one editor panel and acts as listener for its buttons, combo boxes,
 * communication pane, time-flow changes and explorer events.
 */
public class TimeFlowEditorController extends OBaseFrameExecuter implements
		ActionListener, TimeFlowListener, ExplorerListener, ItemListener,
		MouseListener {

	private Logger logger = OriLog.getLogger(this.getClass());

	private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

	/**
	 * Frame that every alert, confirm and waiting indicator locks onto; it must be set through
	 * setEditor before any button or close handling runs.
	 */
	private TimeFlowEditor editor;

	private TimeFlowEditorPanel editorpanel;

	/**
	 * Set by doShare when edits must be saved before sharing and cleared by timeFlowChanged;
	 * volatile keeps the write visible to whichever thread calls timeFlowChanged.
	 */
	private volatile boolean share = false;

	/**
	 * 发送的类型
	 */
	public static final String SEND_TYPE = "0";
	/**
	 * These codes go to doProcess; doSave passes SAVE_TYPE to editorpanel.save even when it is
	 * reached through SAVECLOSE_TYPE, which only the close prompt uses.
	 */
	public static final String SAVE_TYPE = "1";
	public static final String SHARE_TYPE = "2";
	public static final String SAVECLOSE_TYPE = "3";
	public static final String SAVE_COMPLETED = "4";

	/**
	 * Becomes true once a save-and-close starts and is never reset here; read through
	 * isSaveAndClose.
	 */
	private boolean saveAndClose = false;

	/**
	 * Notified after the background saves in doSave and doCompleted, but not after doSend.
	 */
	private List<ChangeListener> listeners;

	/**
	 * Any time-flow listener of this same class is removed before this one is added, so only the
	 * newest controller gets time-flow events; the explorer listener is added without such a
	 * removal.
	 */
	public TimeFlowEditorController(TimeFlowEditorPanel panel) {
		editorpanel = panel;
		TimeFlowServiceUtils.removeTimeFlowListenerByClass(this.getClass());
		TimeFlowServiceUtils.addTimeFlowListener(this);
		OISEditorProcessor.addExplorerListener(this);

		listeners = new ArrayList<ChangeListener>();

	}

	/**
	 * 处理按钮的事件
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Every command checks the title first, runs the duplicate-name check only when
		// isNeedCheckRename asks for it, and otherwise calls doProcess straight away.
		String cmd = e.getActionCommand();
		editorpanel.requestFocus();
		if ("SAVE".equals(cmd)) {
			String localTitle = editorpanel.getLocalTitle();
			boolean result = checkEmptyFieldAndHandle(localTitle, "localtitle");
			if (result) {
				return;
			}
			if (isNeedCheckRename(localTitle)) {
				checkRenameAndHandle(localTitle, SAVE_TYPE);
			} else {
				doProcess(SAVE_TYPE);
			}
		} else if ("SHARE".equals(cmd)) {
			String localTitle = editorpanel.getLocalTitle();
			boolean result = checkEmptyFieldAndHandle(localTitle, "localtitle");
			if (result) {
				return;
			}
			if (isNeedCheckRename(localTitle)) {
				checkRenameAndHandle(localTitle, SHARE_TYPE);
			} else {
				doProcess(SHARE_TYPE);
			}
		} else if ("COMPLETED".equals(cmd)) {
			String localTitle = editorpanel.getLocalTitle();
			boolean result = checkEmptyFieldAndHandle(localTitle, "localtitle");
			if (result) {
				return;
			}
			if (isNeedCheckRename(localTitle)) {
				checkRenameAndHandle(localTitle, SAVE_COMPLETED);
			} else {
				doProcess(SAVE_COMPLETED);
			}
		} else if ("SEND".equals(cmd)) {
			// Without a default mail account a prompt is shown and nothing is sent; the user must
			// press Send again after adding an account.
			boolean result = checkHasDefaultMail();
			if (!result) {
				return;
			}
			String localTitle = editorpanel.getLocalTitle();
			List destPersonname = editorpanel.getDestPersonName();
			// Recipients are checked before the title, so at most one alert appears per click.
			result = checkEmptyFieldAndHandle(destPersonname,
					"destpersonname");
			if (result) {
				return;
			}
			result = checkEmptyFieldAndHandle(localTitle, "localtitle");
			if (result) {
				return;
			}
			if (isNeedCheckRename(localTitle)) {
				checkRenameAndHandle(localTitle, SEND_TYPE);
			} else {
				doProcess(SEND_TYPE);
			}
		}

	}

	/**
	 * 检查字段是否为空，为空时弹出提示
	 */
	private boolean checkEmptyFieldAndHandle(Object value, String fieldName) {

		// Returns true when the field is empty and an alert was shown, so callers treat true as
		// "stop". An unknown fieldName returns false.
		boolean ret = false;
		if (fieldName.equals("localtitle")) {
			String localtitle = (String) value;
			if (localtitle == null || localtitle.trim().equals("")) {
				// The alert wording depends on the current type's template code; for any template
				// other than the three listed, the alert text stays empty.
				String template = editorpanel.getModel().getCurrentType()
						.getTemplate();
				String tip = "";
				if ("20601".equals(template)) {
					tip = UIAdapterUtil.getInstance().getLocalString(
							"TimeFlow_Editor_LocalTitle_Cant_NULL");
				} else if ("20602".equals(template)) {
					tip = UIAdapterUtil.getInstance().getLocalString(
							"TimeFlow_Editor_Title_Cant_NULL");
				} else if ("20401".equals(template)) {
					tip = UIAdapterUtil.getInstance().getLocalString(
							"TimeFlow_Editor_MemorialTitle_Cant_Null");
				}
				showAlertDialog(tip, editor);
				ret = true;
			}
		} else if (fieldName.equals("destpersonname")) {
			List destpersionname = (List) value;
			if (destpersionname == null || destpersionname.isEmpty()) {
				showAlertDialog(UIAdapterUtil.getInstance().getLocalString(
						"TimeFlow_Editor_Destpersionname_Cant_NULL"), editor);
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * 查找当前用户有没有默认的电子邮件
	 */
	private boolean checkHasDefaultMail() {
		// The return value is only whether an account exists. Choosing the add button on the
		// prompt closes it and asks the OriSetting app to select the channel settings page, but
		// this method still returns false.
		boolean ret = false;
		ret = OISEditorProcessor.hasDefaultEMailAccount();
		// 无可用的默认email，提示并征询用户
		if (!ret) {
			OConfirmFrame alertFrame = new OConfirmFrame(
					adapterUtil.getLocalString("TimeFlow_Share_AlertTitle"),
					"TimeFlowFrame",
					adapterUtil
							.getLocalString("TimeFlow_Share_Tip_NoDefaultEmail"),
					OConfirmFrame.ConfirmType.INFORMATION, new boolean[] {
							true, false, true }) {
				@Override
				public void btnOkClick() {
					close();
					HashMap<String, Object> msg = new HashMap<String, Object>();
					msg.put("itemid", "OriChannel.ChannelSettingPage");
					OAppManager.getInstance().execAction("OriSetting",
							"selectLeftMenuItem", new Object[] { msg },
							true);
				}
			};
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
	 * 检查vo是否是要对应的重名检查
	 * 
	 * @param localTitle
	 */
	private boolean isNeedCheckRename(String localTitle) {

		// A new entry (id null or blank) is always checked. A stored entry is checked only when
		// its title or type node differs from the stored values. Example: stored title "A" in node
		// N saved again as "A" in N gives false; saving it as "B" gives true. localTitle must be
		// non-null, which the callers' empty check ensures.
		String infoId = editorpanel.getModel().getInfoSnippet().getId();
		if (infoId == null || infoId.trim().equals("")) {
			return true;
		}
		String newTitle = localTitle;
		String oldTitle = (String) editorpanel.getModel().getInfoSnippet()
				.getMainstruct().get("localtitle");
		TimeFlowType newType = editorpanel.getModel().getCurrentType();
		TimeFlowType oldType = editorpanel.getModel().getInitType();
		if (!newTitle.equals(oldTitle) || !newType.getNodeId().equals(oldType.getNodeId())) {
			return true;
		}

		return false;
	}

	/**
	 * 检查是否有和当前条目重名的条目
	 */
	private boolean checkRenameAndHandle(String localTitle, String type) {

		// Returns true when it stopped on an empty title or left the action to the conflict
		// dialog, and false when doProcess has already been started.
		boolean ret = false;
		final String _type = type;
		String localtitle = localTitle;
		ret = checkEmptyFieldAndHandle(localtitle, "localtitle");
		if (ret) {
			return ret;
		}

		// Looks up entries with the same title under the current type's node.
		List<InfoSnippet> renameInfos = TfExplorerProcessor
				.getInfoSnippets(editorpanel.getModel().getCurrentType()
						.getNodeId(), localtitle);
		String infoId = editorpanel.getModel().getInfoSnippet().getId();
		// The entry being edited is dropped from the matches, so saving it under its own title is
		// not a conflict; only the first match with that id is removed.
		for (int i = 0; i < renameInfos.size(); i++) {
			if (renameInfos.get(i).getId().equals(infoId)) {
				renameInfos.remove(i);
				break;
			}
		}
		if (!(renameInfos.isEmpty())) {

			// Only the Yes button is wired here; it runs the deferred action with the type
			// captured in _type and then closes the dialog.
			final ConflictResolveDialog conflictDialog = new ConflictResolveDialog(
					adapterUtil.getGlobalString("Global_Title_Alert"), editor
							.getFrameClass(), true, new boolean[] { true,
							false, true }, String.format(adapterUtil
							.getLocalString("ConflictResolveDialog_Tip_Content"),
							editorpanel.getModel().getCurrentType()
									.getNodeName()),
					adapterUtil
							.getLocalString("ConflictResolveDialog_ToDo_Tip_Remark"));
			ret = true;
			conflictDialog.open(2);
			conflictDialog.lockFrame(editor);
			conflictDialog.getBtnYes().addActionListener(
					new ActionListener() {

						@Override
						public void actionPerformed(ActionEvent e) {
							doProcess(_type);
							conflictDialog.close();
						}

					});
		} else {
			doProcess(_type);
		}
		return ret;
	}

	/**
	 * Type codes not listed here are ignored.
	 */
	public void doProcess(String _type) {
		if (_type.equals(SAVE_TYPE)) {
			doSave();
		} else if (_type.equals(SAVECLOSE_TYPE)) {
			saveAndClose = true;
			doSave();
		} else if (_type.equals(SAVE_COMPLETED)) {
			doCompleted();
		} else if (_type.equals(SEND_TYPE)) {
			doSend();
		} else if (_type.equals(SHARE_TYPE)) {
			doShare();
		}
	}

	/**
	 * Same flow as doSave, but it saves with SEND_TYPE and fires no change listeners.
	 */
	public void doSend() {

		editorpanel.setVisible(false);
		editor.showWaiting(true);
		editor.setCloseButtonEnabled(false);

		/* 更新到model */
		editorpanel.updateModel();

		editor.revalidate();
		editor.repaint();
		// Saving, refreshing the related card and clearing the dirty flag run on a pool thread;
		// the widgets are touched again only inside invokeLater.
		DordeniaThreadPoolExecutor.getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				/* 在后台做保存 */
				editorpanel.save(SEND_TYPE);
				editorpanel.getModel().refleshRelatedCard();
				editorpanel.clearDirty();
				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						/* 回到UI线程来更新界面上的数据, 去掉等待 */
						editorpanel.updateCompletedBtn();
						editorpanel.setVisible(true);
						editor.showWaiting(false);
						editor.setCloseButtonEnabled(true);
						editor.revalidate();
						editor.repaint();
					}

				});
			}

		});
	}

	/**
	 * Used for plain saves, for save-and-close and by doShare for dirty panels. Close is disabled
	 * until the background work restores the UI.
	 */
	public void doSave() {

		logger.info("timeflow save start");
		editorpanel.setVisible(false);
		editor.showWaiting(true);
		editor.setCloseButtonEnabled(false);
		editor.revalidate();
		editor.repaint();

		/* 更新到model */
		editorpanel.updateModel();

		DordeniaThreadPoolExecutor.getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				/* 在后台做保存 */
				editorpanel.save(SAVE_TYPE);
				editorpanel.getModel().refleshRelatedCard();
				editorpanel.clearDirty();
				// Listeners run on the pool thread before the UI is restored, not on the Swing
				// thread.
				fireChangeListener();
				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						/* 回到UI线程来更新界面上的数据, 去掉等待 */
						editorpanel.updateCompletedBtn();
						editorpanel.setVisible(true);
						editor.showWaiting(false);
						editor.setCloseButtonEnabled(true);
						editor.revalidate();
						editor.repaint();
					}

				});
			}

		});
	}

	/**
	 * Like doSave, but it first flips the completed flag of the related card and saves with
	 * SAVE_COMPLETED.
	 */
	public void doCompleted() {
		logger.info("timeflow save start");
		editorpanel.setVisible(false);
		editor.showWaiting(true);
		editor.setCloseButtonEnabled(false);
		editor.revalidate();
		editor.repaint();

		/* 更新到model */
		editorpanel.updateModel();

		/* 改变完成状态 */
		TimeCard card = editorpanel.getModel().getRelatedCard();
		// With no related card, a new TimeCard is created, its flag is flipped from its initial
		// value, and the card is attached to the model before saving.
		if (card == null) {
			card = new TimeCard();
			card.setCompleted(!card.getCompleted());
			editorpanel.getModel().setRelatedCard(card);
		} else {
			card.setCompleted(!card.getCompleted());
		}

		DordeniaThreadPoolExecutor.getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				/* 在后台做保存 */
				editorpanel.save(SAVE_COMPLETED);
				editorpanel.getModel().refleshRelatedCard();
				editorpanel.clearDirty();
				fireChangeListener();
				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						/* 回到UI线程来更新界面上的数据, 去掉等待 */
						editorpanel.updateCompletedBtn();
						editorpanel.setVisible(true);
						editor.showWaiting(false);
						editor.setCloseButtonEnabled(true);
						editor.revalidate();
						editor.repaint();
					}

				});
			}

		});
	}

	/**
	 * A dirty panel is saved first and the share happens later in timeFlowChanged. A clean panel
	 * shares at once: the entry's cards are queried by isid ordered by starttime and the earliest
	 * is shared. With no cards, nothing happens.
	 */
	public void doShare() {
		if (editorpanel.isDirty()) {
			// 有修改过信息，先保存再分享
			share = true;
			doSave();
		} else {
			InfoSnippet info = editorpanel.getModel().getInfoSnippet();
			List<TimeCard> tfis = TimeFlowServiceUtils
					.getTimeCardByCondition("isid ='" + info.getId()
							+ "' order by starttime");
			if (tfis != null && !tfis.isEmpty()) {
				editorpanel.share(tfis.get(0).getId());
			}
		}
	}

	/**
	 * 关闭编辑器前的动作
	 */
	public void doBeforeClose() {
		// A clean panel closes at once. A dirty one gets a Yes/No/Cancel prompt, and the frame
		// cannot be closed until a handled answer re-enables it.
		final InfoSnippet info = editorpanel.getModel().getInfoSnippet();
		if (editorpanel.isDirty()) {
			final OConfirmFrame frame = showConfirmFrame(adapterUtil
					.getGlobalString("Global_Title_Alert"), "TimeFlowFrame");
			getFrame().setCloseEnabled(false);

			// No discards the edits: the editor leaves the cache, this hook is switched off and
			// the panel and frame close.
			frame.getBtnNo().addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					frame.close();
					TimeFlowCacheManager.removeEditor(info.getId());
					setDoBeforeCloseEnabled(false);
					editorpanel.close();
					getFrame().setCloseEnabled(true);
					getFrame().close();
				}
			});

			// Detaches the frame from its own Yes button before the handler below is added, so the
			// frame's own action for Yes does not run.
			frame.getBtnYes().removeActionListener(frame);
			frame.getBtnYes().addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					frame.close();
					getFrame().setCloseEnabled(true);
					// result starts true and turns false once the title passes and a save has been
					// started, so editorpanel.close runs here only if the panel was no longer
					// dirty when Yes was pressed.
					boolean result = true;
					if (editorpanel.isDirty()) {
						String localTitle = editorpanel.getLocalTitle();
						result = checkEmptyFieldAndHandle(localTitle,
								"localtitle");
						if (result) {
							return;
						}
						if (isNeedCheckRename(localTitle)) {
							result = checkRenameAndHandle(localTitle,
									SAVECLOSE_TYPE);
							// When the conflict dialog is shown, the handler returns here and
							// leaves the cache entry and this hook as they are; the dialog's Yes
							// later starts the save-and-close.
							if (result) {
								return;
							}
						} else {
							doProcess(SAVECLOSE_TYPE);
						}
					}
					
					TimeFlowCacheManager.removeEditor(info.getId());
					setDoBeforeCloseEnabled(false);
					if (result) {
						editorpanel.close();
					}
					getFrame().setCloseEnabled(true);
				}
			});

		} else {
			/* 等于是点的关闭按钮 */
			TimeFlowCacheManager.removeEditor(info.getId());
			setDoBeforeCloseEnabled(false);
			getFrame().setCloseEnabled(true);
			editorpanel.close();
		}
	}

	/**
	 * Undoes both registrations made in the constructor; without this the controller keeps
	 * receiving events after the editor is gone.
	 */
	public void doAfterClose() {
		TimeFlowServiceUtils.removeTimeFlowListener(this);
		OISEditorProcessor.removeExplorerListener(this);
	}

	/**
	 * The alert is opened and locked over pane, so pane must not be null.
	 */
	public static void showAlertDialog(String content, OBaseFrame pane) {
		OAlertFrame alertframe = new OAlertFrame(UIAdapterUtil.getInstance()
				.getGlobalString("Global_Title_Alert"), pane.getFrameClass(),
				content);
		alertframe.open(2);
		alertframe.lockFrame(pane);
	}

	/**
	 * Builds the dialog by hand: a white spacer of one ninth of the height on top, a centred
	 * warning label with the content, and a wrapped remark area of one third of the height at the
	 * bottom.
	 */
	public static void showAlertDialogWithRemark(String content, String remark,
			OBaseFrame pane) {
		ONormalFrame alertframe = new ONormalFrame("提示", pane.getFrameClass(), true, new boolean[] { false, false, true });
		alertframe.setSize(UIAdapterUtil.getInstance().getGlobalBaseSize("DIALOG_SIMPLE_WIDTH"),
				UIAdapterUtil.getInstance().getGlobalBaseSize("DIALOG_SIMPLE_HEIGHT"));
		alertframe.setFrameIconShowed(false);
		alertframe.setMaximizable(false);
		alertframe.setIconifiable(false);
		JPanel workPane = new JPanel(new BorderLayout());
		JPanel northPane = new JPanel();
		northPane.setOpaque(true);
		northPane.setBackground(Color.WHITE);
		// Heights are read after setSize, so the proportions follow the configured dialog size.
		northPane.setPreferredSize(new Dimension(1, alertframe.getHeight()/9));
		JLabel contentPane = new JLabel();
		contentPane.setIconTextGap(20);
		contentPane.setOpaque(true);
		contentPane.setBackground(Color.WHITE);
		contentPane.setHorizontalAlignment(JLabel.CENTER);
		contentPane.setFont(UIAdapterUtil.getInstance().getGlobalFont("SUBJECT_FONT"));
		contentPane.setIcon(new ImageIcon(UIAdapterUtil.getInstance().getGlobalImage("/basic/dialog/warning.png")));
		contentPane.setText(content);
		alertframe.getContentPane().remove(contentPane);
		JTextArea remarkPane = new JTextArea(remark);
		remarkPane.setPreferredSize(new Dimension(1, alertframe.getHeight()/3));
		remarkPane.setMargin(new Insets(20, 50, 0, 40));
		// Disabled so the remark cannot be edited; the disabled text colour sets how it is shown.
		remarkPane.setEnabled(false);
		remarkPane.setLineWrap(true);
		remarkPane.setFont(UIAdapterUtil.getInstance().getGlobalFont("DATE_SMALL_FONT"));
		remarkPane.setDisabledTextColor(UIAdapterUtil.getInstance().getGlobalColor("TEXT_TIP_COLOR"));
		workPane.add(northPane, BorderLayout.NORTH);
		workPane.add(contentPane, BorderLayout.CENTER);
		workPane.add(remarkPane, BorderLayout.SOUTH);
		alertframe.setWorkPane(workPane);
		alertframe.open(2);
		alertframe.lockFrame(pane);
	}

	/**
	 * Events raised by OriTimeFlow itself are ignored. For event type 2 with an "isid" parameter,
	 * the cached editor for that snippet is removed and closed, together with the frames reached
	 * through getAntiSelectFrame.
	 */
	@Override
	public void explorerStateChanged(ExplorerEvent ee) {
		Map<String, Object> map = ee.getParams(); // 自定义参数
		if (ee.getSource().equals("OriTimeFlow"))
			return;
		if (ee.getEventType() == 2) { // 删除事件
			String source = (String) ee.getSource(); // 触发源
			if (!"OriTimeFlow".equals(source)) {
				if (map.containsKey("isid")) {
					String isid = (String) map.get("isid");

					// This local variable hides the editor field; the editor closed here belongs
					// to the deleted snippet and may not be this controller's own.
					TimeFlowEditor editor = TimeFlowCacheManager
							.removeEditor(isid);

					if (editor != null) {
						closeFrame(editor);
					}
				}
			}
		}
	}

	/**
	 * Closes the frame returned by getAntiSelectFrame first, then this frame, following the chain
	 * recursively; a frame with none is closed directly.
	 */
	public void closeFrame(OBaseFrame frame) {
		OBaseFrame lockFrame = frame.getAntiSelectFrame();
		if (lockFrame != null) {
			closeFrame(lockFrame);
		}
		frame.close();
	}

	/**
	 * The message is fixed and the three buttons are relabelled; the frame is opened and locked
	 * over the editor, then returned so the caller can attach the Yes and No handlers.
	 */
	public OConfirmFrame showConfirmFrame(String title, String frameclass) {
		String alertMsg = UIAdapterUtil.getInstance().getLocalString(
				"TimeFlow_Editor_Alert_Msg_Save");
		OConfirmFrame frame = new OConfirmFrame(title, frameclass, alertMsg,
				OConfirmFrame.ConfirmType.CONFIRM, new boolean[] { true, true,
						true });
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
		return this.editor;
	}

	public boolean isSaveAndClose() {
		return saveAndClose;
	}

	/**
	 * 增加监听
	 */
	public void addChangeListener(ChangeListener l) {
		listeners.add(l);
	}

	public void removeChangeListener(ChangeListener l) {
		listeners.remove(l);
	}

	/**
	 * One shared event, with this controller as its source, goes to each listener in the order of
	 * registration.
	 */
	protected void fireChangeListener() {
		ChangeEvent event = new ChangeEvent(this);
		for (ChangeListener l : listeners) {
			l.stateChanged(event);
		}
	}

	/**
	 * Only selections made in a ComboBoxEditor switch the type; deselection events are ignored,
	 * and the type is chosen by the item's string form.
	 */
	@Override
	public void itemStateChanged(ItemEvent e) {
		Object source = e.getSource();
		if (source instanceof ComboBoxEditor
				&& (e.getStateChange() == ItemEvent.SELECTED)) {
			editorpanel.switchType(e.getItem().toString());
		}

	}

	/**
	 * Finishes a share that doShare put off. The flag is cleared only when a card is found, so any
	 * later event tries again.
	 */
	@Override
	public void timeFlowChanged(TimeFlowEvent tfe) {
		if (share) {
			InfoSnippet info = editorpanel.getModel().getInfoSnippet();
			List<TimeCard> tfis = TimeFlowServiceUtils
					.getTimeCardByCondition("isid ='" + info.getId()
							+ "' order by starttime");
			if (tfis != null && !tfis.isEmpty()) {
				editorpanel.share(tfis.get(0).getId());
				share = false;
			}
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Clicks on the communication pane open the communication frame; clicks on other sources
		// do nothing.
		if (e.getSource() instanceof CommuPane) {
			editorpanel.showCommuFrame();
		}
	}

	/**
	 * The remaining MouseListener methods do nothing.
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		
	}

	@Override
	public void mouseExited(MouseEvent e) {
		
	}
}
