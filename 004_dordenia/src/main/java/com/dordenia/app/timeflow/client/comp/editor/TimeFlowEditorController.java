/*
 * Runs the toolbar and menu actions of a time-flow item editor: saving, saving and closing,
 * marking complete, sharing, and deleting. Every action is a "type-action" command, such as
 * "1-modifyOne". Commands pass through title and duplicate-title checks in handleAction, then go
 * to doAction, which picks the scope and calls one of the do* methods. Those methods copy the form
 * into the model on the event thread, do the slow work on the shared thread pool, and then restore
 * the panel on the event thread. State shared across these calls lives in the editor frame (set
 * through setEditor before any action), the share flag, saveAndClose, and the most recent scope
 * dialog.
 */
package com.dordenia.app.timeflow.client.comp.editor;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.event.ExplorerEvent;
import com.dordenia.app.explorer.event.ExplorerListener;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorCache;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.mainstruct.comp.ComboBoxEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.CommuPane;
import com.dordenia.app.timeflow.client.cache.TimeFlowCacheManager;
import com.dordenia.app.timeflow.client.util.TimeFlowServiceUtils;
import com.dordenia.app.timeflow.client.util.TimeFlowUtils;
import com.dordenia.app.timeflow.client.util.VipUtils;
import com.dordenia.app.timeflow.constant.TimeFlowConstants.ActionType;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.app.timeflow.data.entity.TimeFlowType;
import com.dordenia.app.timeflow.event.TimeFlowEvent;
import com.dordenia.app.timeflow.event.TimeFlowListener;
import com.dordenia.app.timeflow.iseditor.TfExplorerProcessor;
import com.dordenia.app.timeflow.util.TimeFlowUtil;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OMenuItem;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.ORadioButton;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.model.OMenuItemModel;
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

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

/**
 * Besides handling toolbar commands, this instance receives time-flow events (for deferred
 * sharing), explorer events (to close editors whose item was removed), type combo changes, and
 * clicks on the communication pane.
 */
public class TimeFlowEditorController extends OBaseFrameExecuter implements
		ActionListener, TimeFlowListener, ExplorerListener, ItemListener,
		MouseListener {

	private Logger logger = OriLog.getLogger(this.getClass());

	private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

	/**
	 * Global spacing unit, read once; ActionTypeFrame multiplies it by 4 for its left layout gap.
	 */
	private int space;

	/**
	 * Frame that owns the alert and confirm dialogs. It stays null until setEditor runs, so any
	 * action that opens a dialog or shows the waiting state needs it set first.
	 */
	private TimeFlowEditor editor;

	private TimeFlowEditorPanel editorpanel;

	/**
	 * Set when a dirty item must be saved before sharing. timeFlowChanged reads and clears it,
	 * possibly on another thread, which is why it is volatile.
	 */
	private volatile boolean share = false;

	/***
	 * 发送
	 */
	public static final String SEND_TYPE = "0";

	/**
	 * 保存
	 */
	public static final String SAVE_TYPE = "1";

	/**
	 * 分享
	 */
	public static final String SHARE_TYPE = "2";

	/**
	 * 保存并关闭
	 */
	public static final String SAVECLOSE_TYPE = "3";

	/**
	 * 标记为完成
	 */
	public static final String SAVE_COMPLETED = "4";

	/**
	 * 删除并关闭
	 */
	public static final String CLOSE_DELETE = "5";

	/**
	 * Only doAction sets this, and only for type 3, and nothing in this class resets it;
	 * isSaveAndClose exposes it.
	 */
	private boolean saveAndClose = false;

	/**
	 * Notified by fireChangeListener after a save or completion, on the pool thread rather than
	 * the event thread.
	 */
	private List<ChangeListener> listeners;

	/**
	 * Most recent scope dialog from share or close. It is kept so refreshShowVip can update its
	 * VIP badges while it is open.
	 */
	ActionTypeFrame actionTypeFrame;

	public TimeFlowEditorController(TimeFlowEditorPanel panel) {
		this.editorpanel = panel;
		space = adapterUtil.getGlobalBaseSize("SPACING");
		// 增加其他事件的监听
		TimeFlowServiceUtils.removeTimeFlowListenerByClass(this.getClass());
		TimeFlowServiceUtils.addTimeFlowListener(this);
		OISEditorProcessor.addExplorerListener(this);

		listeners = new ArrayList<ChangeListener>();
	}

	/**
	 * 检查标题后执行操作
	 * 
	 * @param operateType
	 */
	public void handleAction(String operateType) {

		// A null or blank title shows an alert and stops. Items whose "infocat" passes
		// TimeFlowUtil.checkTodo skip the duplicate-title check. Others go through
		// checkRenameAndHandle only when isNeedCheckRename reports a new item, a changed title or
		// a changed type.
		String localTitle = editorpanel.getLocalTitle();
		// 检查标题是否为空
		if (checkEmptyFieldAndHandle(localTitle, "localtitle")) {
			return;
		}

		InfoSnippet info = editorpanel.getModel().getInfoSnippet();
		// checkTodo 为真时不检查重名
		if (TimeFlowUtil.checkTodo((String) info.getMainstruct().get(
				"infocat")))
			doAction(operateType);
		else if (isNeedCheckRename(localTitle))
			checkRenameAndHandle(localTitle, operateType);
		else
			doAction(operateType);
	}

	/**
	 * 按 "类型-动作" 格式的命令执行保存、分享、完成或删除
	 * 
	 * @param operateType
	 */
	public void doAction(String operateType) {

		// "5-deleteOneAndAfter" splits into type "5" and action "deleteOneAndAfter". A command
		// without exactly one dash gives a split length other than 2 and is ignored.
		String[] splits = operateType.split("-");

		if (splits.length == 2) {
			String type = splits[0];
			String action = splits[1];
			// All is the default, so "modifyAll", "delete" and "deleteAll" all act on every
			// occurrence.
			ActionType actionType = ActionType.All;

			if (type != null && CLOSE_DELETE.equals(type)) {
				// 0 means the action was not recognised and nothing is deleted; 1 asks for
				// confirmation first; 2 deletes at once.
				int deleteFlag = 0;

				if ("delete".equals(action)) {
					actionType = ActionType.All;
					deleteFlag = 1;

				} else if ("deleteAll".equals(action)) {
					actionType = ActionType.All;
					deleteFlag = 2;
				} else if ("deleteOne".equals(action)) {
					actionType = ActionType.One;
					deleteFlag = 2;
				} else if ("deleteOneAndAfter".equals(action)) {
					actionType = ActionType.OneAndAfter;
					deleteFlag = 2;
				} else if ("deleteCompleted".equals(action)) {
					actionType = ActionType.Completed;
					deleteFlag = 2;
				}

				// Plain "delete" comes from a non-repeating item and needs the Yes click. The
				// scoped variants come from the delete menu, where the user has already chosen, so
				// they run directly.
				if (deleteFlag == 1) {
					// The lambda needs an effectively final copy because actionType is reassigned
					// above.
					final ActionType finalActionType = actionType;
					OConfirmFrame deleteFrame = showDeleteConfirm();
					deleteFrame.getBtnYes().addActionListener((e) -> {
						doDelete(finalActionType);
					});
				} else if (deleteFlag == 2) {
					doDelete(actionType);
				}
			} else {

				// Any other action, including "modifyAll", keeps scope All.
				if ("modifyOne".equals(action)) {
					actionType = ActionType.One;
				} else if ("modifyOneAndAfter".equals(action)) {
					actionType = ActionType.OneAndAfter;
				}

				// Types outside 1 to 4 fall through here with no action.
				if (SAVE_TYPE.equals(type)) {
					doSave(actionType);

				} else if (SAVECLOSE_TYPE.equals(type)) {
					saveAndClose = true;
					doSave(actionType);
				} else if (SAVE_COMPLETED.equals(type)) {
					doCompleted(actionType);
				} else if (SHARE_TYPE.equals(type)) {
					doShare(actionType);
				}
			}

		}

	}

	public OConfirmFrame showDeleteConfirm() {
		// Returns the frame so the caller can attach its own Yes handler; the frame itself does
		// not delete anything.
		OConfirmFrame confirmFrame = TimeFlowUtils.showConfirmFrame(
				adapterUtil.getLocalString("TimeFlow_Warn_Edit_DeleteContent"),
				adapterUtil.getLocalString("TimeFlow_Warn_Topic_DeleteWarn"),
				editor);
		TimeFlowUtils.setDelConfirmTip(confirmFrame);
		return confirmFrame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		String cmd = e.getActionCommand();
		editorpanel.requestFocus();
		Object source = e.getSource();
		if ("SAVE".equals(cmd)) {
			OToolBarButton comp = (OToolBarButton) source;
			// A repeating to-do asks for scope through a popup. Its items fire "1-..." commands
			// that come back into this method.
			if (editorpanel.getModel().isCycleTodo()) {
				OPopupMenu popupMenu = createSaveActionMenu(SAVE_TYPE);
				popupMenu.show(comp, 0, comp.getHeight());
			} else {
				handleAction(SAVE_TYPE + "-modifyAll");
			}

		} else if ("DELETE".equals(cmd)) {
			OToolBarButton comp = (OToolBarButton) source;

			// Deletion is refused while an IS editor for the related card's isid is still open in
			// the cache.
			String isid = editorpanel.getModel().getRelatedCard().getIsid();
			if (isid != null && !isid.isEmpty()
					&& OISEditorCache.getISEditorFromCache(isid) != null) {
				TimeFlowUtils.showAlertFrame(adapterUtil
						.getLocalString("TimeFlow_Warn_Memo_DeleteAlert"),
						editor);
				return;
			}

			if (editorpanel.getModel().isCycleTodo()) {

				// A null completed flag counts as false, so the "delete completed" entry is shown
				// only for a card known to be completed.
				Boolean completed = editorpanel.getModel().getRelatedCard()
						.getCompleted();
				if (completed == null) {
					completed = false;
				}
				OPopupMenu popupMenu = createDeleteActionMenu(CLOSE_DELETE,
						completed);
				popupMenu.show(comp, 0, comp.getHeight());
			} else {
				// This path goes through handleAction, so the title and duplicate checks run
				// before the delete confirmation.
				handleAction("5-delete");
			}
		} else if ("SHARE".equals(cmd)) {
			final OToolBarButton comp = (OToolBarButton) source;

			// The scope dialog appears only when there are unsaved edits on a repeating to-do;
			// otherwise the action applies to all occurrences.
			if (editorpanel.isDirty() && editorpanel.getModel().isCycleTodo()) {
				actionTypeFrame = new ActionTypeFrame(comp.getModel()
						.getText());
				OBaseFrame parentFrame = FrameUtil
						.getParentFrame(editorpanel);
				actionTypeFrame.setFrameClass(parentFrame.getFrameClass());
				actionTypeFrame.open(2);
				actionTypeFrame.lockFrame(parentFrame);
				// Clicking Yes builds a command such as "2-modifyOneAndAfter" from the selected
				// radio button.
				actionTypeFrame.getBtnYes().addActionListener(
						new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent e) {
								String actionType = actionTypeFrame
										.getSelectItem();
								handleAction(SHARE_TYPE + "-" + actionType);
								actionTypeFrame.close();
							}
						});
			} else {
				handleAction(SHARE_TYPE + "-modifyAll");
			}

		} else if ("COMPLETED".equals(cmd)) {
			final OToolBarButton comp = (OToolBarButton) source;

			if (editorpanel.isDirty() && editorpanel.getModel().isCycleTodo()) {
				final ActionTypeFrame actionFrame = new ActionTypeFrame(
						comp.getModel().getText());
				OBaseFrame parentFrame = FrameUtil
						.getParentFrame(editorpanel);
				actionFrame.setFrameClass(parentFrame.getFrameClass());
				actionFrame.open(2);
				actionFrame.lockFrame(parentFrame);
				actionFrame.getBtnYes().addActionListener(
						new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent e) {
								String actionType = actionFrame
										.getSelectItem();
								handleAction(SAVE_COMPLETED + "-"
										+ actionType);
								actionFrame.close();
							}
						});
			} else {
				handleAction(SAVE_COMPLETED + "-modifyAll");
			}
		} else if (cmd != null && cmd.startsWith("1-")) {
			if (cmd.endsWith("modifyOne") || cmd.endsWith("modifyOneAndAfter")) {
				if (!VipUtils.hasFuncAccess("002002003")) {
					VipUtils.lookVipRights("002002003");
					return;
				}
			}
			handleAction(cmd);
		} else if (cmd != null && cmd.startsWith("5-")) {
			if (cmd.endsWith("deleteOne") || cmd.endsWith("deleteOneAndAfter")
					|| cmd.endsWith("deleteCompleted")) {
				if (!VipUtils.hasFuncAccess("002002003")) {
					VipUtils.lookVipRights("002002003");
					return;
				}
			}
			doAction(cmd);
		} else {
			// Any other command, including ones fired by other buttons using this listener, is
			// parsed by handleAction; doAction ignores it unless it has the "type-action" form.
			handleAction(cmd);
		}

	}

	/**
	 * Returns true when an alert was shown and the caller must stop. Only the field names
	 * "localtitle" and "destpersonname" are checked; any other name returns false.
	 */
	private boolean checkEmptyFieldAndHandle(Object value, String fieldName) {
		boolean ret = false;
		if (fieldName.equals("localtitle")) {
			String localtitle = (String) value;
			if (localtitle == null || localtitle.trim().equals("")) {
				// The message depends on the current type's template code. For a template not
				// listed here, the alert still opens, but with an empty message.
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
			// For recipients, a null or empty list counts as missing.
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
	 * Returns true when a default mail account exists. Otherwise it opens a prompt whose OK button
	 * jumps to the channel settings page, and returns false.
	 */
	private boolean checkHasDefaultMail() {
		boolean ret = false;
		ret = OISEditorProcessor.hasDefaultEMailAccount();
		if (!ret) {
			OConfirmFrame alertFrame = new OConfirmFrame(
					adapterUtil.getLocalString("TimeFlow_Share_AlertTitle"),
					"TimeFlowFrame",
					adapterUtil.getLocalString("TimeFlow_Share_Tip_NoDefaultEmail"),
					OConfirmFrame.ConfirmType.INFORMATION, new boolean[] {
							true, false, true }) {
				public void btnOkClick() {
					close();
					HashMap<String, Object> msg = new HashMap<String, Object>();
					// The payload tells the settings app which left menu entry to select.
					msg.put("itemid", "OriChannel.ChannelSettingPage");
					OAppManager.getInstance().execAction("OriSetting",
							"selectLeftMenuItem",
							new Object[] { msg }, true);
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
	 * <p>
	 * 发送或保存时，判断是否需要检查重名操作
	 * </p>
	 * 
	 * @param localTitle
	 * @return
	 */
	private boolean isNeedCheckRename(String localTitle) {
		// 1.新建的事项，需要检查
		String infoId = this.editorpanel.getModel().getInfoSnippet().getId();
		// A null or blank id means the item was never saved, so the duplicate check always runs.
		if (infoId == null || infoId.trim().equals("")) {
			return true;
		}

		final String newTitle = localTitle;
		final String oldTitle = (String) editorpanel.getModel()
				.getInfoSnippet().getMainstruct()
				.get("localtitle");
		// 2.判断类型或标题是否改变，改变的需要检查
		TimeFlowType newType = editorpanel.getModel().getCurrentType();
		TimeFlowType oldType = editorpanel.getModel().getInitType();
		// newTitle is non-null here because handleAction already stopped on a null title. Example:
		// an existing item keeps its title but moves to another type node, so the check runs
		// there.
		if (!(newTitle.equals(oldTitle))|| !newType.getNodeId().equals(oldType.getNodeId()) ) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true when it showed a dialog, meaning the action waits for the user; false means
	 * doAction has already run or the split failed.
	 */
	private boolean checkRenameAndHandle(String localTitle, String operateType) {
		boolean ret = false;
		String[] splits = operateType.split("-");
		if (splits.length == 2) {
			final String _type = splits[0];
			final String localtitle = localTitle;
			// The title is passed as the field name too, so checkEmptyFieldAndHandle only alerts
			// when the title text equals one of the field names it knows.
			ret = checkEmptyFieldAndHandle(localtitle, localtitle);
			if (ret) {
				return ret;
			}

			// Loads the items in the current type node that have the same title.
			List<InfoSnippet> renameInfos = TfExplorerProcessor
					.getInfoSnippets(editorpanel.getModel().getCurrentType()
							.getNodeId(), localtitle);

			String infoId = this.editorpanel.getModel().getInfoSnippet()
					.getId();
			// Drops the item being edited so re-saving an unchanged item does not conflict with
			// itself. Only the first match is removed. For a new item the id is null and nothing
			// matches.
			for (int i = 0; i < renameInfos.size(); i++) {
				if (renameInfos.get(i).getId().equals(infoId)) {
					renameInfos.remove(i);
					break;
				}
			}

			// On a conflict, Yes proceeds with the same command anyway; closing the dialog does
			// nothing.
			if (!renameInfos.isEmpty()) {
				final ConflictResolveDialog conflictDialog = new ConflictResolveDialog(
						adapterUtil.getGlobalString("Global_Title_Alert"),
						editor.getFrameClass(),
						true,
						new boolean[] { true, false, true },
						String.format(
								adapterUtil
										.getLocalString("ConflictResolveDialog_Tip_Content"),
								editorpanel.getModel().getCurrentType()
										.getNodeName()),
						adapterUtil.getLocalString("ConflictResolveDialog_ToDo_Tip_Remark"));
				ret = true;
				conflictDialog.open(2);
				conflictDialog.lockFrame(editor);

				conflictDialog.getBtnYes().addActionListener(
						new ActionListener() {

							@Override
							public void actionPerformed(ActionEvent e) {
								doAction(operateType);
								conflictDialog.close();

							}

						});
			}else{
				doAction(operateType);
			}
		}
		return ret;
	}

	public void doSend(final ActionType actionType) {
		// Hides the panel, shows the waiting state and blocks closing while saving. updateModel
		// runs on the event thread before the pool thread reads the model.
		editorpanel.setVisible(false);
		editor.showWaiting(true);
		editor.setCloseButtonEnabled(false);
		editorpanel.updateModel();

		editor.revalidate();
		editor.repaint();
		DordeniaThreadPoolExecutor.getExecutor().execute(new Runnable() {
			public void run() {

				editorpanel.save(SEND_TYPE, actionType);

				editorpanel.refleshRelatedCard();

				editorpanel.refreshCycleComp();

				editorpanel.clearDirty();
				// Swing components must be touched only on the event thread, so restoring the
				// panel is posted back there.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						editorpanel.updatePanel();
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
	 * Same sequence as doSend, but with the save type and a change notification afterwards.
	 */
	public void doSave(final ActionType actionType) {
		logger.info("timeflow save start");
		editorpanel.setVisible(false);
		editor.showWaiting(true);
		editor.setCloseButtonEnabled(false);
		editor.revalidate();
		editor.repaint();
		editorpanel.updateModel();
		DordeniaThreadPoolExecutor.getExecutor().execute(new Runnable() {
			public void run() {
				try {

					editorpanel.save(SAVE_TYPE, actionType);

					editorpanel.refleshRelatedCard();

					editorpanel.refreshCycleComp();

					editorpanel.clearDirty();
					fireChangeListener();

				} catch (Throwable e) {
					e.printStackTrace();
				}
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						editorpanel.updatePanel();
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
	 * Deletes on the pool thread, then on the event thread drops the cached editor and closes the
	 * parent frame. If the delete throws, the editor stays open.
	 */
	public void doDelete(final ActionType actionType) {
		logger.info("timeflow delete start");
		editor.showWaiting(true);
		DordeniaThreadPoolExecutor.getExecutor().execute(new Runnable() {
			public void run() {
				boolean deleted = false;
				try {

					editorpanel.delete(actionType);
					deleted = true;
				} catch (Throwable e) {
					e.printStackTrace();
				}
				// On failure only the waiting state is cleared, and the editor stays open with its
				// edits.
				if (!deleted) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							editor.showWaiting(false);
						}
					});
					return;
				}

				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						String isid = editorpanel.getModel().getInfoSnippet()
								.getId();
						// The cache entry is removed only for a saved item with a non-blank id
						// that is actually cached.
						if (isid != null && !isid.trim().equals("")
								&& TimeFlowCacheManager.getEditors().containsKey(isid)) {
							TimeFlowCacheManager.removeEditor(isid);
						}
						editor.showWaiting(false);
						// Clearing the dirty flag and turning off the before-close hook keeps the
						// "save changes?" prompt from appearing while the frame closes itself.
						editorpanel.clearDirty();
						editorpanel.close();
						OBaseFrame frame = FrameUtil
								.getParentFrame(editorpanel);
						frame.getFrameExecuter().setDoBeforeCloseEnabled(false);
						frame.getFrameExecuter().getFrame().setCloseEnabled(
								true);
						frame.getFrameExecuter().getFrame().close();
					}
				});

			}

		});
	}

	/**
	 * Toggles the related card's completed flag on the event thread before saving. For example,
	 * completed true becomes false, so the same button also reopens an item.
	 */
	public void doCompleted(final ActionType actionType) {

		logger.info("timeflow save start");
		editorpanel.setVisible(false);
		editor.showWaiting(true);
		editor.setCloseButtonEnabled(false);
		editor.revalidate();
		editor.repaint();
		editorpanel.updateModel();

		/*******
		 * 更新相关卡片信息
		 ******/
		TimeCard card = editorpanel.getModel().getRelatedCard();
		// With no related card, a new one is created, toggled, and attached to the model.
		if (card == null) {
			card = new TimeCard();
			card.setCompleted(!card.getCompleted());

			editorpanel.getModel().setRelatedCard(card);
		} else {
			card.setCompleted(!card.getCompleted());
		}
		DordeniaThreadPoolExecutor.getExecutor().execute(new Runnable() {
			public void run() {
				try {
					editorpanel.save(SAVE_COMPLETED, actionType);

					editorpanel.refleshRelatedCard();

					editorpanel.refreshCycleComp();

					editorpanel.clearDirty();
					fireChangeListener();
				} catch (Throwable e) {
					e.printStackTrace();
				}
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						editorpanel.updatePanel();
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
	 * Unsaved edits are saved first, and the share runs later in timeFlowChanged. A clean item is
	 * shared at once using its earliest card by start time. If no card exists, nothing happens.
	 */
	public void doShare(ActionType actionType) {

		if (editorpanel.isDirty()) {
			share = true;
			doSave(actionType);
		} else {
			InfoSnippet info = editorpanel.getModel().getInfoSnippet();
			List<TimeCard> tfis = TimeFlowServiceUtils
					.getTimeCardByCondition("isid ='"
							+ info.getId()
							+ "' order by starttime");
			if (tfis != null && !tfis.isEmpty()) {
				editorpanel.share(tfis.get(0).getId());
			}
		}

	}

	/**
	 * With unsaved edits, a three-button prompt appears and closing is held until the user
	 * answers. Without edits, the editor is released from the cache and closing proceeds.
	 */
	public void doBeforeClose() {

		final InfoSnippet info = editorpanel.getModel().getInfoSnippet();
		if (editorpanel.isDirty()) {
			OConfirmFrame frame = showConfirmFrame(
					UIAdapterUtil.getInstance().getGlobalString(
							"Global_Title_Alert"),
					"TimeFlowFrame");
			this.getFrame().setCloseEnabled(false);
			// The No button discards the edits: it releases the cache entry, turns off this hook
			// so it does not fire again, and closes the frame.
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
			// Removes the frame's own handler from Yes so that only the handler below runs.
			frame.getBtnYes().removeActionListener(frame);
			frame.getBtnYes().addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					frame.close();
					// Yes saves through a type 3 command, which sets saveAndClose. A repeating
					// to-do first asks for scope through the dialog.
					if (editorpanel.isDirty()) {
						if (editorpanel.getModel().isCycleTodo()) {
							actionTypeFrame = new ActionTypeFrame(
									adapterUtil
											.getGlobalString("Global_Button_Close"));
							OBaseFrame parentFrame = FrameUtil
									.getParentFrame(editorpanel);
							actionTypeFrame.setFrameClass(parentFrame
									.getFrameClass());
							actionTypeFrame.open(2);
							actionTypeFrame.lockFrame(parentFrame);
							actionTypeFrame.getBtnYes().addActionListener(
									new ActionListener() {
										@Override
										public void actionPerformed(
												ActionEvent e) {
											String actionType = actionTypeFrame
													.getSelectItem();
											handleAction(SAVECLOSE_TYPE + "-"
													+ actionType);
											actionTypeFrame.close();
										}
									});
						} else {
							handleAction(SAVECLOSE_TYPE + "-" + "modifyAll");
						}
					} else {
						// If the edits are no longer dirty by now, the frame is only released and
						// made closable here.
						TimeFlowCacheManager.removeEditor(info.getId());
						setDoBeforeCloseEnabled(false);
						editorpanel.close();
						getFrame().setCloseEnabled(true);
					}
				}
			});

		} else {
			TimeFlowCacheManager.removeEditor(info.getId());
			setDoBeforeCloseEnabled(false);
			getFrame().setCloseEnabled(true);
			editorpanel.close();
		}

	}

	/**
	 * Must run after close, or this instance keeps receiving time-flow and explorer events.
	 */
	public void doAfterClose() {
		TimeFlowServiceUtils.removeTimeFlowListener(this);
		OISEditorProcessor.removeExplorerListener(this);
	}

	/**
	 * Both helpers need a non-null pane, because they take its frame class and lock to it.
	 */
	public static void showAlertDialog(String content, final OBaseFrame pane) {

		OAlertFrame alertframe = new OAlertFrame(UIAdapterUtil.getInstance()
				.getGlobalString("Global_Title_Alert"), pane
				.getFrameClass(), content);
		alertframe.open(2);
		alertframe.lockFrame(pane);
	}

	public static void showAlertDialogWithRemark(String content,
			String remark, final OBaseFrame pane) {

		ONormalFrame alertframe = new ONormalFrame(UIAdapterUtil.getInstance()
				.getGlobalString("Global_Title_Alert"), pane
				.getFrameClass(), true, new boolean[] { false, false, true });
		alertframe.setSize(UIAdapterUtil.getInstance().getGlobalBaseSize(
				"DIALOG_SIMPLE_WIDTH"), UIAdapterUtil
				.getInstance().getGlobalBaseSize(
						"DIALOG_SIMPLE_HEIGHT"));
		alertframe.setFrameIconShowed(false);
		alertframe.setMaximizable(false);
		alertframe.setIconifiable(false);

		JPanel workPane = new JPanel(new BorderLayout());

		JPanel northPane = new JPanel();
		northPane.setOpaque(true);
		northPane.setBackground(Color.WHITE);
		// Empty white strip used as top spacing. With a frame height of 180, it is 20 pixels and
		// the remark area below is 60.
		northPane.setPreferredSize(new Dimension(1, alertframe.getHeight() / 9));

		JLabel contentPane = new JLabel();
		contentPane.setIconTextGap(20);
		contentPane.setOpaque(true);
		contentPane.setBackground(Color.WHITE);
		contentPane.setHorizontalAlignment(SwingConstants.CENTER);
		contentPane.setFont(UIAdapterUtil.getInstance().getGlobalFont(
				"SUBJECT_FONT"));
		contentPane.setIcon(new ImageIcon(UIAdapterUtil.getInstance()
				.getGlobalImage("/basic/dialog/warning.png")));
		contentPane.setText(content);
		// The label is placed into the work pane below rather than added directly to the content
		// pane.
		alertframe.getContentPane().remove(contentPane);

		JTextArea remarkPane = new JTextArea(remark);
		remarkPane.setPreferredSize(new Dimension(1, alertframe.getHeight() / 3));
		// The remark is shown disabled, so it cannot be edited, and drawn in the tip color.
		remarkPane.setMargin(new Insets(20, 50, 0, 40));
		remarkPane.setEnabled(false);
		remarkPane.setLineWrap(true);
		remarkPane.setFont(UIAdapterUtil.getInstance().getGlobalFont(
				"DATE_SMALL_FONT"));
		remarkPane.setDisabledTextColor(UIAdapterUtil.getInstance()
				.getGlobalColor("TEXT_TIP_COLOR"));

		workPane.add(northPane, BorderLayout.NORTH);
		workPane.add(contentPane, BorderLayout.CENTER);
		workPane.add(remarkPane, BorderLayout.SOUTH);
		alertframe.setWorkPane(workPane);

		alertframe.open(2);

		alertframe.lockFrame(pane);
	}

	@Override
	public void explorerStateChanged(ExplorerEvent ee) {

		Map<String, Object> map = ee.getParams();
		// Events whose source is OriTimeFlow are ignored.
		if (ee.getSource().equals("OriTimeFlow")) {
			return;
		}
		// Event type 2 with an "isid" parameter removes that item's editor from the cache and
		// closes it, along with any frames locked to it.
		if (ee.getEventType() == 2) {
			String source = (String) ee.getSource();
			if ("OriTimeFlow".equals(source)) {
				return;
			}
			if (map.containsKey("isid")) {
				String isid = (String) map
						.get("isid");
				TimeFlowEditor editor = TimeFlowCacheManager.removeEditor(isid);
				if (editor != null) {
					this.closeFrame(editor);
				}
			}
		}
	}

	/**
	 * First follows the anti-select frame recursively, so frames locked onto this one close before
	 * it. The recursion depth equals the length of that chain.
	 */
	public void closeFrame(OBaseFrame frame) {
		OBaseFrame lockFrame = frame.getAntiSelectFrame();
		if (lockFrame != null) {
			this.closeFrame(lockFrame);
		}
		frame.close();
	}

	/**
	 * Yes, No and Close are relabeled. The caller attaches the handlers; the returned frame is
	 * already open and locked to the editor.
	 */
	public OConfirmFrame showConfirmFrame(String title, String frameclass) {
		String alertMsg = UIAdapterUtil.getInstance().getLocalString(
				"TimeFlow_Editor_Alert_Msg_Save");
		OConfirmFrame frame = new OConfirmFrame(title, frameclass, alertMsg,
				OConfirmFrame.ConfirmType.CONFIRM, new boolean[] { true, true,
						true });
		frame.getBtnYes().setText(
				UIAdapterUtil.getInstance().getLocalString("TimeFlow_Editor_Alert_Btn_Yes"));
		frame.getBtnNo()
				.setText(
						UIAdapterUtil.getInstance().getLocalString(
								"TimeFlow_Editor_Alert_Btn_No"));
		frame.getBtnClose().setText(
				UIAdapterUtil.getInstance().getLocalString("TimeFlow_Editor_Alert_Btn_Cancel"));
		frame.setMaximizable(false);
		frame.setIconifiable(false);
		frame.open();
		frame.lockFrame(this.editor);
		return frame;
	}

	/**
	 * Each item fires "<type>-<scope>" back into actionPerformed. Non-VIP users see a badge on the
	 * two partial scopes but not on "all". The width is SPACING times 45; for example, SPACING 4
	 * gives 180 pixels.
	 */
	public OPopupMenu createSaveActionMenu(String type) {

		boolean showVip = !VipUtils.isVip();
		OPopupMenu qPopupMenu = new OPopupMenu();

		OMenuItem modifyOne = new OMenuItem(adapterUtil.getLocalString("TimeFlow_Editor_ToolBar_ModifyOne"));
		modifyOne.setShowVip(showVip);
		modifyOne.setActionCommand(type + "-" + "modifyOne");
		modifyOne.addActionListener(this);

		OMenuItem modifyOneAfter = new OMenuItem(adapterUtil.getLocalString("TimeFlow_Editor_ToolBar_ModifyOneAfter"));
		modifyOneAfter.setShowVip(showVip);
		modifyOneAfter.setActionCommand(type + "-" + "modifyOneAndAfter");
		modifyOneAfter.addActionListener(this);

		OMenuItem modifyAll = new OMenuItem(adapterUtil.getLocalString("TimeFlow_Editor_ToolBar_ModifyAll"));
		modifyAll.setActionCommand(type + "-" + "modifyAll");
		modifyAll.addActionListener(this);

		qPopupMenu.add(modifyOne);
		qPopupMenu.add(modifyOneAfter);
		qPopupMenu.add(modifyAll);

		int width = UIAdapterUtil.getInstance().getGlobalBaseSize(
				"SPACING") * 45;
		qPopupMenu.setPopupSize(width, qPopupMenu.getPreferredSize().height);

		return qPopupMenu;
	}

	/**
	 * Items appear in the order one, one and after, all. "Delete completed" is added last, in red,
	 * only when completed is true.
	 */
	public OPopupMenu createDeleteActionMenu(String type, boolean completed) {

		boolean showVip = !VipUtils.isVip();

		OPopupMenu qPopupMenu = new OPopupMenu();

		OMenuItem modifyOne = new OMenuItem(adapterUtil.getLocalString("TimeFlow_CardFunc_DeleteOne"));
		modifyOne.setShowVip(showVip);
		modifyOne.setActionCommand(type + "-" + "deleteOne");
		modifyOne.addActionListener(this);

		OMenuItem modifyOneAfter = new OMenuItem(adapterUtil.getLocalString("TimeFlow_CardFunc_DeleteOneAfter"));
		modifyOneAfter.setShowVip(showVip);
		modifyOneAfter.setActionCommand(type + "-" + "deleteOneAndAfter");
		modifyOneAfter.addActionListener(this);

		OMenuItem modifyCompleted = new OMenuItem(adapterUtil.getLocalString("TimeFlow_CardFunc_DeleteCompleted"));
		modifyCompleted.setShowVip(showVip);
		modifyCompleted.setActionCommand(type + "-" + "deleteCompleted");
		modifyCompleted.addActionListener(this);
		((OMenuItemModel) modifyCompleted.getModel())
				.setTxtNormalColor(new Color(204, 0, 0));

		OMenuItem modifyAll = new OMenuItem(adapterUtil.getLocalString("TimeFlow_CardFunc_DeleteAll"));
		modifyAll.setActionCommand(type + "-" + "deleteAll");
		modifyAll.addActionListener(this);

		qPopupMenu.add(modifyOne);
		qPopupMenu.add(modifyOneAfter);
		qPopupMenu.add(modifyAll);
		if (completed) {
			qPopupMenu.add(modifyCompleted);
		}

		int width = UIAdapterUtil.getInstance().getGlobalBaseSize(
				"SPACING") * 45;
		qPopupMenu.setPopupSize(width, qPopupMenu.getPreferredSize().height);

		return qPopupMenu;
	}

	/**
	 * @param editor
	 *            the editor to set
	 */
	public void setEditor(TimeFlowEditor editor) {
		this.editor = editor;
	}

	/**
	 * @return the editor
	 */
	public TimeFlowEditor getEditor() {
		return editor;
	}

	/**
	 * @return the saveAndClose
	 */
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
	 * Called from the pool thread in doSave and doCompleted, so listeners that touch Swing must
	 * post their work to the event thread.
	 */
	protected void fireChangeListener() {
		ChangeEvent event = new ChangeEvent(this);
		for (ChangeListener l : listeners) {
			l.stateChanged(event);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {

		// 判断修改为何种类型
		Object source = e.getSource();
		// Only SELECTED is handled, so the deselection of the previous entry does not cause a
		// second type switch.
		if (source instanceof ComboBoxEditor) {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				editorpanel.switchType(e.getItem().toString());
			}
		}
	}

	@Override
	public void timeFlowChanged(TimeFlowEvent tfe) {

		// The flag is cleared only after a card is found. If the saved item has no card yet, a
		// later event tries again.
		if (this.share) {
			InfoSnippet info = editorpanel.getModel().getInfoSnippet();
			List<TimeCard> tfis = TimeFlowServiceUtils
					.getTimeCardByCondition("isid ='"
							+ info.getId()
							+ "' order by starttime");
			if (tfis != null && !tfis.isEmpty()) {
				editorpanel.share(tfis.get(0).getId());
				this.share = false;
			}
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (e.getSource() instanceof CommuPane) {
			editorpanel.showCommuFrame();
		}
	}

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

	/**
	 * Has effect only while the scope dialog is open; "modify all" never has a badge.
	 */
	public void refreshShowVip(boolean showVip) {

		if (actionTypeFrame != null && actionTypeFrame.isVisible()) {
			actionTypeFrame.modifyOne.setShowVip(showVip);
			actionTypeFrame.modifyOneAfter.setShowVip(showVip);
		}
	}

	/**
	 * Scope dialog with three radio buttons. getSelectItem returns the chosen action, which
	 * callers append after their type and a dash.
	 */
	class ActionTypeFrame extends ONormalFrame implements ActionListener {

		private ORadioButton modifyOne;

		private ORadioButton modifyOneAfter;

		private ORadioButton modifyAll;

		/**
		 * Last selection the user was allowed to make, used to undo a denied click.
		 */
		private ORadioButton selectButton;

		private ButtonGroup group = new ButtonGroup();

		public ActionTypeFrame(String name) {
			super(TimeFlowEditorController.this.adapterUtil
					.getGlobalString("Global_Title_Alert"), null, true,
					new boolean[] { true, false, true });

			this.setSize(
					UIAdapterUtil.getInstance().getGlobalBaseSize(
							"DIALOG_SIMPLE_WIDTH"),
					UIAdapterUtil.getInstance().getGlobalBaseSize(
							"DIALOG_SIMPLE_HEIGHT"));
			this.setFrameIconShowed(false);
			this.setMaximizable(false);
			this.setIconifiable(false);
			this.getBtnClose().setText(
					adapterUtil.getGlobalString("Global_Button_Cancel"));

			// "16[grow]" for spacing 4: a leading gap, then one growing column. Rows: a 15% top
			// margin, the label in row 1, the buttons in rows 2 to 4, then a 15% bottom row.
			JPanel workPane = new JPanel(new MigLayout("insets 0", space * 4
					+ "[grow]", "[15%][grow][grow][grow][grow][15%]"));
			workPane.setOpaque(true);
			workPane.setBackground(Color.WHITE);

			JLabel label = new JLabel(
					String.format(
							adapterUtil
									.getLocalString("TimeFlow_Editor_ToolBar_ModifyTitle"),
							name));
			label.setFont(UIAdapterUtil.getInstance().getGlobalFont(
					"SUBJECT_FONT"));

			boolean showVip = !VipUtils.isVip();
			modifyOne = new ORadioButton(
					adapterUtil.getLocalString("TimeFlow_Editor_ToolBar_ModifyOne"));
			modifyOne.setShowVip(showVip);

			modifyOneAfter = new ORadioButton(
					adapterUtil.getLocalString("TimeFlow_Editor_ToolBar_ModifyOneAfter"));
			modifyOneAfter.setShowVip(showVip);

			modifyAll = new ORadioButton(
					adapterUtil.getLocalString("TimeFlow_Editor_ToolBar_ModifyAll"));
			modifyOne.setFont(UIAdapterUtil.getInstance().getGlobalFont(
					"SUBJECT_FONT"));
			modifyOneAfter.setFont(UIAdapterUtil.getInstance().getGlobalFont(
					"SUBJECT_FONT"));
			modifyAll.setFont(UIAdapterUtil.getInstance().getGlobalFont(
					"SUBJECT_FONT"));
			modifyOne.setActionCommand("modifyOne");
			modifyOneAfter.setActionCommand("modifyOneAndAfter");
			modifyAll.setActionCommand("modifyAll");
			group.add(modifyOne);
			group.add(modifyOneAfter);
			group.add(modifyAll);

			// 默认都修改
			modifyAll.setSelected(true);
			selectButton = modifyAll;
			workPane.add(label, "cell 0 1,growx");
			workPane.add(modifyOne, "cell 0 2,growx");
			workPane.add(modifyOneAfter, "cell 0 3,growx");
			workPane.add(modifyAll, "cell 0 4,growx");

			this.setWorkPane(workPane);

			modifyOne.addActionListener(this);
			modifyOneAfter.addActionListener(this);
			modifyAll.addActionListener(this);
		}

		public String getSelectItem() {
			return group.getSelection().getActionCommand();
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Without access, a click on a partial scope selects the previous button again and
			// opens the rights prompt. For example, default "all" plus a denied click on "one"
			// still returns "modifyAll".
			String cmd = e.getActionCommand();
			if ("modifyOne".equals(cmd)) {
				if (!VipUtils.hasFuncAccess("002002003")) {
					selectButton.setSelected(true);
					VipUtils.lookVipRights("002002003");
					revalidate();
					repaint();
				} else {
					selectButton = modifyOne;
				}
			} else if ("modifyOneAndAfter".equals(cmd)) {
				if (!VipUtils.hasFuncAccess("002002003")) {
					selectButton.setSelected(true);
					VipUtils.lookVipRights("002002003");
					revalidate();
					repaint();
				} else {
					selectButton = modifyOneAfter;
				}

			} else if ("modifyAll".equals(cmd)) {
				selectButton = modifyAll;
			}
		}
	}

}
