/*
 * Handles the label tabs of the explorer's table pane: selecting a tab moves the model path to
 * that label, and button and dialog commands arrive in actionPerformed to add, rename or delete a
 * label. Each of these edits runs in two steps: a dialog opens, and its confirm button, which has
 * this controller as listener, sends the command that does the work. The work shows the frame's
 * waiting window and runs on a named background thread. That thread saves through
 * OISEditorProcessor, updates ExplorerCache and resets the model path. Labels are the children of
 * the node at index 3 of model.getNodes(), and the node at index 4 is taken as the current label.
 */
package com.dordenia.app.explorer.percept.controller;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.PathUsageRecord;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.percept.PerceptFrame;
import com.dordenia.app.explorer.percept.comp.ONewLabelAlertDialog;
import com.dordenia.app.explorer.percept.comp.TableShowPane;
import com.dordenia.app.explorer.percept.model.ExplorerModel;
import com.dordenia.app.explorer.widget.iseditor.util.ExplorerCache;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorCache;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OTabbedPane;
import com.dordenia.framework.widget.basic.event.ItemSelectionEvent;
import com.dordenia.framework.widget.basic.event.ItemSelectionListener;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.model.OTabbedListModel;
import com.dordenia.platform.util.log.OriLog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * One instance keeps the dialogs it creates, so the new-label and rename dialogs are built once
 * and reused on later opens.
 */
public class OTabbedPaneController implements ItemSelectionListener,
		ActionListener {

	private PerceptFrame frame;

	private OTabbedPane tabbedPane;

	private TableShowPane tableShowPane;

	private ExplorerModel model;

	private ONewLabelAlertDialog newDialog;

	private OConfirmFrame deleteDialog;

	private ONewLabelAlertDialog reNameDialog;

	/**
	 * Display name of the label chosen for deletion. showDeleteDialog sets it and deleteLabel
	 * reads it for its waiting tip, so the confirm dialog must come before deleteLabel.
	 */
	private String deletedLabel;

	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	protected static Logger log = OriLog
			.getLogger(OTabbedPaneController.class);

	/**
	 * Takes the table pane, its tabbed pane and the model from the frame once; the frame's data
	 * pane must be a TableShowPane or the cast fails.
	 */
	public OTabbedPaneController(PerceptFrame frame) {
		super();
		this.frame = frame;
		tableShowPane = (TableShowPane) frame.getDataShowPane();
		tabbedPane = ((TableShowPane) frame.getDataShowPane()).getTabbedpane();
		model = frame.getModel();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		log.info("actionPerformed start");
		String actionCommand = e.getActionCommand();
		if (actionCommand.equals("ADDTAB")) {
			log.info("actionCommand = ADDTAB");
			showNewDialog();
		} else if (actionCommand.equals("updatetitle")) {
			log.info("actionCommand = updatetitle");
			// Rename is refused with an alert when any resource listed in the selected table is
			// open in an editor; otherwise the rename dialog opens.
			List<IsView> dataList = tableShowPane.getSelectedTable().getModel()
					.getDataList();
			boolean flag = isHasOpenInfo(dataList);
			if (flag) {
				log.info("isHasOpenInfo = true");
				// 弹信息框-不能操作
				nullSelectedAlert(
						UIAdapterUtil.getInstance().getLocalString(
								"Pips_Operation_Dialog_Title"),
						UIAdapterUtil
								.getInstance()
								.getLocalString(
										"Pips_OTabbedPane_NullAlertDialog_RenameConfirm"));
			} else {
				log.info("isHasOpenInfo = false,showReNameDialog");
				showReNameDialog();
			}

		} else if (actionCommand.equals("remove")) {
			log.info("actionCommand = remove");
			// Delete follows the same check as rename: any open resource in the selected table
			// blocks it with an alert.
			List<IsView> dataList = tableShowPane.getSelectedTable().getModel()
					.getDataList();
			boolean flag = isHasOpenInfo(dataList);
			if (flag) {
				log.info("isHasOpenInfo = true");
				// 弹信息框-不能操作
				nullSelectedAlert(
						UIAdapterUtil.getInstance().getLocalString(
								"Pips_Operation_Dialog_Title"),
						UIAdapterUtil
								.getInstance()
								.getLocalString(
										"Pips_OTabbedPane_NullAlertDialog_DeleteConfirm"));
			} else {
				log.info("isHasOpenInfo = false,showDeleteDialog");
				showDeleteDialog();
			}
		} else if (actionCommand.equals("ok")) {
			log.info("actionCommand = ok,addLabel");
			addLabel();
		} else if (actionCommand.equals("CONFIRM_YES")) {
			log.info("actionCommand = CONFIRM_YES,deleteLabel");
			deleteLabel();
		} else if (actionCommand.equals("renameOK")) {
			log.info("actionCommand = renameOK,reNameLabel");
			reNameLabel();
		}

	}

	@Override
	public void itemValueChanged(ItemSelectionEvent ise) {
		log.info("label change,itemValueChanged start ");
		// The tab's display name, not its position, picks the label node, so resetPath has to find
		// the node by matching display names.
		int index = ise.getIndex();
		// 异常情况处理,index是从0开始的，比如说总共是3个item，那么维度是(0,2)
		if (index < 0 || index >= tabbedPane.getTablist().getItemSize()) {
			log.info("index Beyond the normal range,index = " + index);
			return;
		}
		OTabbedListModel.TabbedItem item = (OTabbedListModel.TabbedItem) tabbedPane
				.getTablist().getModel().getItems().get(index);
		String label = item.getSname();
		log.info("label = " + label);
		resetPath(label);

	}

	/**
	 * 按标签显示名重设路径
	 * 
	 * @param labelname
	 */
	private void resetPath(String labelname) {
		// 只获取label子元素
		List<Percnode> nodes = ((Percnode) model.getNodes().get(3)).getChildren();
		// Takes the first label child whose display name equals labelname and moves the model path
		// to the level-3 prefix of the current path plus that id in brackets. For example, prefix
		// P and id id916 give P[id916]. When no name matches, the path stays as it is and only a
		// log line is written.
		String nodeid = "";
		boolean flag = false;
		for (Percnode percnode : nodes) {
			if (percnode.getDispName().equals(labelname)) {
				nodeid = percnode.getId();
				model.changePath(PercNodeHelper.cutPathByLevel(
						model.getPath(), 3)
						+ "["
						+ nodeid
						+ "]");
				flag = true;
				break;
			}
		}
		if (!flag) {
			log.info("resetPath not found labelname =" + labelname);
		}

	}

	/**
	 * The waiting window is shown on the calling thread; the label is then created and saved on a
	 * background thread named addLabel.
	 */
	private void addLabel() {
		log.info("addLabel start");
		// 等待窗体
		frame.getWaiting().getModel()
				.setTips(adapter.getLocalString("Pips_OTabbedPane_OWaiting_NewLabel"));
		frame.getWaiting().setVisible(true);
		Thread thread = new Thread() {
			@Override
			public void run() {
				String labeName = newDialog.getText().trim();

				log.info("saveUserLabel,labeName = " + labeName + ",tpid = "
						+ model.getTpid() + "path = " + model.getCurPath());
				Percnode node = null;
				try {
					// The current label node is deep-cloned as a template, so the new label keeps
					// its other settings and gets only a new id, name and display name.
					node = ((Percnode) model.getNodes().get(4)).deepClone();
				} catch (Exception e) {
				}
				// nextAvailableNodeId supplies the id, and the name is the trimmed dialog text
				// that checkString has already accepted.
				String nodeid = OISEditorProcessor.nextAvailableNodeId();
				node.setId(nodeid);
				node.setName(labeName);
				node.setDispName(labeName);
				node.setIsUserDefined(true);

				List<String> fullpathList = node.getFullPathList();
				CopyOnWriteArrayList<String> pathlist = new CopyOnWriteArrayList<String>();
				// Each of the template's full paths keeps its parent path and gets the new id as
				// its last segment, so parent P and new id X give P[X].
				for (String path : fullpathList) {
					path = PercNodeHelper.getParentPath(path) + "["
							+ node.getId() + "]";
					pathlist.add(path);
				}
				node.setFullPathList(pathlist);

				// The node is saved before the tab is added and the path changed, so the new path
				// refers to a stored node.
				OISEditorProcessor.addPercNode(node);
				String labelid = node.getId();
				tableShowPane.addItem(labelid, labeName);

				// 将新的id添加到路径
				model.changePath(PercNodeHelper.cutPathByLevel(
						model.getPath(), 3)
						+ "[" + node.getId() + "]");

				frame.getWaiting().setVisible(false);
				log.info("addLabel end");
			}

		};
		thread.setName("addLabel");
		thread.start();

	}

	private void deleteLabel() {
		log.info("deleteLabel start");
		// Reads the label id from the node at index 4 and collects the ids of every resource the
		// model lists under it, so they can be deleted once the tab is gone.
		String label = ((Percnode) model.getNodes().get(4)).getId();

		List<String> delIds = new ArrayList<String>();
		List<IsView> isViews = (List<IsView>) (List) model.getIsViews().get(label);
		for (IsView isView : isViews) {
			delIds.add(isView.getId());
		}
		log.info("removeItem ,label = " + label);
		// 放在后台线程中获得，可能会有时间差问题：先删除了label，还没有重设路径，frontpath就为空了，为了避免该问题要先
		// 获取label显示文字
		String labelName = ((Percnode) model.getNodes().get(4)).getDispName();
		// 同理，也要先获得路径
		final String lifePath = model.getCurPath();
		// 删除操作执行前获取新被选中的label资源
		tabbedPane.removeItem(labelName);
		tabbedPane.selectItem(0);
		final String newlabel = tabbedPane.getTablist().getModel()
				.getSelectedItem().getSname();

		// The tip is formatted with deletedLabel, which showDeleteDialog set.
		String tip = String.format(
				UIAdapterUtil.getInstance().getLocalString("Pips_OTabbedPane_OWaiting_DeleteLabel"),
				deletedLabel);
		frame.getWaiting().getModel().setTips(tip);
		frame.getWaiting().setVisible(true);

		Thread thread = new Thread() {
			@Override
			public void run() {
				// 删除资源
				if (delIds != null && !delIds.isEmpty()) {
					for (String id : delIds) {
						log.info("deleteInfoSnippet,id = " + id);
						OISEditorProcessor.deleteInfoSnippet(id, true);
					}
				}
				// 删除对应的标签历史资源
				// 条件形如：path='/表标签/故障模板/故障模板故障现象/故障模板故障现象[id916]//['
				// or
				// path=/表标签/故障模板/故障模板故障现象[id916]//['
				String infoClassPath = OISEditorTool.translatePath(lifePath);
				String condition = " path='" + infoClassPath + "' or path='"
						+ lifePath + "'";
				log.info("deletePathUsageRecord,condition = " + condition);
				boolean flag = OISEditorProcessor
						.deletePathUsageRecord(condition);
				// 更新内存
				if (flag) {
					log.info("ExplorerCache.deletePathUsage");
					ExplorerCache.deletePathUsage(infoClassPath);
					ExplorerCache.deletePathUsage(lifePath);
				}

				// The label node itself is deleted last, then the path moves to the tab selected
				// earlier.
				OISEditorProcessor.deletePercNode(label);
				resetPath(newlabel);
				frame.getWaiting().setVisible(false);
				log.info("deleteLabel end");
			}

		};
		thread.setName("deleteLabel");
		thread.start();

	}

	public void showNewDialog() {
		log.info("showNewDialog start");
		// Built on first use and then reused: later calls only reset and reopen it. The listener
		// is therefore attached once, and each ok click reaches actionPerformed a single time.
		if (newDialog == null) {
			newDialog = new ONewLabelAlertDialog(adapter.getLocalString("Pips_NewLabel_Title"),
					adapter.getLocalString("Pips_NewLabel_Confirm"),
					adapter.getLocalString("Pips_NewLabel_CheckText_SameName"), "ok", "cancel") {
				@Override
				public boolean checkString(String str) {
					// Accepts one or more ASCII letters, digits, underscores or CJK characters
					// from U+4E00 to U+9FA5. For example, fault_1 passes, while fault 1 fails on
					// the space and an empty string fails for having no character.
					if (!Pattern.matches("^[a-zA-Z0-9_\u4e00-\u9fa5]+$", str)) {
						this.getCheckLabel().setText(
								OTabbedPaneController.this.adapter.getLocalString("Pips_NewLabel_CheckText_WrongName"));
						return false;
					}
					// 只获取label子元素
					List<Percnode> nodes = ((Percnode) OTabbedPaneController.this.model.getNodes().get(3)).getChildren();
					String name = "";
					// A name already used by any sibling label is refused; names are compared
					// exactly, including case.
					for (Percnode label : nodes) {
						name = label.getDispName();
						if (name.equals(str)) {
							this.getCheckLabel().setText(
									OTabbedPaneController.this.adapter.getLocalString("Pips_NewLabel_CheckText_SameName"));
							return false;
						}
					}
					return true;
				}
			};
			newDialog.setFrameIcon(frame.getFrameIcon());
			newDialog.getBtnYes().addActionListener(this);
			newDialog.open();
			newDialog.lockFrame(frame);
		} else {
			newDialog.resetDialog();
			newDialog.open();
			newDialog.lockFrame(frame);
		}
		log.info("showNewDialog end");
	}

	private void nullSelectedAlert(String title, String message) {
		// Each call builds a new alert frame and locks the main frame while it is open.
		OAlertFrame alertdialog = new OAlertFrame(title, "OriExplorerFrame", message);
		log.info("open alertdialog,title = " + title + ",message = " + message);
		alertdialog.open();
		alertdialog.lockFrame(frame);
	}

	/**
	 * 判断是否包含有打开的资源
	 * 
	 * 结果：如果有包含打开资源的就返回true，说明不能删除/改名
	 * 
	 * @param isViews
	 * @return
	 */
	private Boolean isHasOpenInfo(List<IsView> isViews) {
		log.info("isHasOpenInfo start ,isViews = " + isViews);
		// Returns true at the first resource whose id is a key in the editor cache. An empty list
		// gives false, so a label with no resources passes this check.
		for (IsView isv : isViews) {
			Object obj = OISEditorCache.iseditorCache.get(isv.getId());
			if (obj != null) {
				log.info("isHasOpenInfo is true");
				return true;
			}
		}
		return false;
	}

	/**
	 * 弹出删除的确认框
	 */
	private void showDeleteDialog() {
		log.info("showDeleteDialog start");
		// The name is captured here because deleteLabel uses it for the waiting tip.
		deletedLabel = ((Percnode) model.getNodes().get(4)).getDispName();
		String tip = String
				.format(UIAdapterUtil.getInstance().getLocalString("Pips_OTabbedPane_OWaiting_DeleteLabelConfirm"), deletedLabel);
		// 删除对话框
		deleteDialog = new OConfirmFrame(adapter.getLocalString("Pips_DeleteLabel_Title"),
				"OriExplorerFrame", tip, OConfirmFrame.ConfirmType.CONFIRM, new boolean[] { true, true, false });
		deleteDialog.getBtnYes().addActionListener(this);
		deleteDialog.open();
		deleteDialog.lockFrame(frame);
		log.info("showDeleteDialog end");
	}

	/**
	 * 弹出改名框
	 */
	private void showReNameDialog() {
		log.info("showReNameDialog start");
		// Built and validated the same way as the new-label dialog, but it confirms with renameOK.
		// The current label is among the siblings checked, so entering its present name is refused
		// as a duplicate.
		if (reNameDialog == null) {
			reNameDialog = new ONewLabelAlertDialog(adapter.getLocalString("Pips_RenameLabel_Title"),
					adapter.getLocalString("Pips_RenameLabel_Title"),
					adapter.getLocalString("Pips_NewLabel_CheckText_SameName"), "renameOK", "cancel") {
				@Override
				public boolean checkString(String str) {
					if (!Pattern.matches("^[a-zA-Z0-9_\u4e00-\u9fa5]+$", str)) {
						this.getCheckLabel().setText(
								OTabbedPaneController.this.adapter.getLocalString("Pips_NewLabel_CheckText_WrongName"));
						return false;
					}
					// 只获取label子元素
					List<Percnode> nodes = ((Percnode) OTabbedPaneController.this.model.getNodes().get(3)).getChildren();
					String name = "";
					for (Percnode label : nodes) {
						name = label.getDispName();
						if (name.equals(str)) {
							this.getCheckLabel().setText(
									OTabbedPaneController.this.adapter.getLocalString("Pips_NewLabel_CheckText_SameName"));
							return false;
						}
					}
					return true;
				}
			};
			reNameDialog.setFrameIcon(frame.getFrameIcon());
			reNameDialog.getBtnYes().addActionListener(this);
			reNameDialog.open();
			reNameDialog.lockFrame(frame);
		} else {
			reNameDialog.resetDialog();
			reNameDialog.open();
			reNameDialog.lockFrame(frame);
		}
		log.info("showReNameDialog end");
	}

	/**
	 * 重命名
	 */
	public void reNameLabel() {
		log.info("reNameLabel start");
		// 等待窗体
		frame.getWaiting().getModel().setTips(adapter.getLocalString("Pips_OTabbedPane_OWaiting_RenameLabel"));

		frame.getWaiting().setVisible(true);
		// The rename runs on a background thread named renameLabel, and the waiting window stays
		// up until it ends.
		Thread thread = new Thread() {
			@Override
			public void run() {
				// The trimmed dialog text goes to the selected tab, the node at index 4 and the
				// stored node before any history record is rewritten.
				String newLabel = reNameDialog.getText().trim(); // 新标签文字
				String id = null; // 将要重命名标签的id
				id = ((Percnode) model.getNodes().get(4)).getId();
				if (id != null) {
					// 更新tabbedPane状态
					tableShowPane.getTabbedpane().getTablist().getSelectedItem()
							.setSname(newLabel);
					log.info("saveUserLabel,id = " + id + ",newLabel = "
							+ newLabel + ",tpid = " + model.getTpid()
							+ ",path = " + model.getCurPath());

					Percnode node = (Percnode) model.getNodes().get(4);
					node.setName(newLabel);
					node.setDispName(newLabel);
					OISEditorProcessor.updatePercNode(node);

					// 把当前标签对应的资源历史路径也全部更新了
					// 第一步：找出path等于当前两种路径的历史记录
					String infoClassPath = OISEditorTool.translatePath(model
							.getPath());
					String condition = " path='" + infoClassPath + "' or path='"
							+ model.getCurPath() + "'";
					log.info("queryPathUsageRecord,condition = " + condition);
					List<PathUsageRecord> records = OISEditorProcessor
							.queryPathUsageRecord(condition);
					log.info("records = " + records);
					String fullname = "";
					if (records != null && !records.isEmpty()) {
						for (PathUsageRecord pathUsageRecord : records) {
							// A record matching the translated path is handled first. Both
							// branches replace the last part of fullname with the new name, so
							// parent name A gives A-newLabel. The cache is updated only when the
							// update returns a non-empty id.
							if (pathUsageRecord.getPath().contains(
									infoClassPath)) {
								// 第二步：对这些历史，去修改其fullName
								fullname = pathUsageRecord.getFullname();
								pathUsageRecord.setFullname(PercNodeHelper
										.getParentName(fullname)
										+ "-"
										+ newLabel);
								log.info("updatePathUsageRecord,pathUsageRecord = "
										+ pathUsageRecord);
								String retid = OISEditorProcessor
										.updatePathUsageRecord(pathUsageRecord);
								log.info("retid = " + retid);
								// 更新缓存
								if (retid != null && !retid.equals("")) {
									log.info("ExplorerCache.updateByChangePath");
									ExplorerCache
											.updateByChangePath(pathUsageRecord);
								}
							} else if (pathUsageRecord.getPath().contains(
									model.getCurPath())) {
								fullname = pathUsageRecord.getFullname();
								pathUsageRecord.setFullname(PercNodeHelper
										.getParentName(fullname)
										+ "-"
										+ newLabel);
								log.info("updatePathUsageRecord,pathUsageRecord = "
										+ pathUsageRecord);
								String retid = OISEditorProcessor
										.updatePathUsageRecord(pathUsageRecord);
								log.info("retid = " + retid);
								// 更新缓存
								if (retid != null && !retid.equals("")) {
									log.info("ExplorerCache.updateByChangePath");
									ExplorerCache
											.updateByChangePath(pathUsageRecord);
								}
							}
						}
					}
					// 重设路径
					model.changePath(PercNodeHelper.cutPathByLevel(
							model.getPath(), 3)
							+ "["
							+ node.getId()
							+ "]");
				}
				// The waiting window is hidden even when the label id is null and nothing was
				// renamed.
				frame.getWaiting().setVisible(false);
				log.info("reNameLabel end");
			}

		};
		thread.setName("renameLabel");
		thread.start();
	}
}
