/*
 * Modal dialog shown when a received shared TimeCard message clashes with local data, letting the
 * user overwrite or save under a new name. The constructor resolves the message's node to choose
 * the prompt texts, then createComps builds the layout. actionPerformed toggles the rename field
 * on radio clicks. On Yes it closes the dialog, shows the new-message frame's waiting state and
 * runs the save or update on FixedThreadPool. After a successful save it may create a
 * communication room and offer a return receipt through showReturnReceiptConfirm. The background
 * tasks share message, name, newMsgFrame and localPips, and they null out the first and third when
 * done.
 */
package com.dordenia.app.timeflow.cloud.newmsg;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.timeflow.client.cache.TimeFlowCacheManager;
import com.dordenia.app.timeflow.cloud.util.CloudUtils;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.commu.entity.CommuMessage;
import com.dordenia.framework.commu.entity.CommuMessageContent;
import com.dordenia.framework.commu.service.CommuService;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.ORadioButton;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

import net.miginfocom.swing.MigLayout;

/**
 * 处理新消息冲突的弹出框的内容主要包括覆盖、重命名
 */
public class ConflictResolveDialogForSingle extends ONormalFrame implements ActionListener {

	/** 提示标签 */
	private JLabel lbTitle;

	/** 提示标签的内容 */
	private String strTitle;

	/** 覆盖保存 选框 */
	private ORadioButton btnSave;

	/** 重命名 选框 */
	private ORadioButton btnRename;

	/** 选框组 */
	private ButtonGroup btnGroup;

	/** 输入新名称的 文本框 */
	private OTextField textfieldRename;

	private JLabel lbRename;

	/**
	 * 控件默认高度
	 */
	private int heightComp;

	/**
	 * 常用间隔大小
	 */
	private int space;

	private UIAdapterUtil adapter;

	/**收到的新消息*/
	private TransMessage message;

	/**收到的新消息的名字*/
	private String name;

	/**收到新消息的窗口*/
	private TimeFlowSingleNewMsgFrame newMsgFrame;

	private TimeCard localPips;

	/**
	 * 默认构造函数
	 *
	 * @param frame 收到新消息的窗口
	 * @param message 收到的新消息
	 * @param localPips 本地TimeCard
	 */
	public ConflictResolveDialogForSingle(TimeFlowSingleNewMsgFrame frame,
			TransMessage message, TimeCard localPips) {
		super(null, "TimeFlowFrame", true, new boolean[] { true, true, false });
		newMsgFrame = frame;
		this.localPips = localPips;
		adapter = UIAdapterUtil.getInstance();
		this.setTitle(adapter.getGlobalString("Global_Title_Alert"));
		// Height is six sevenths of the configured height, using integer division; for example 350
		// gives 350*6/7 = 300.
		this.setSize(adapter.getGlobalBaseSize("DIALOG_ADDCONFLICT_WIDTH"),
				adapter.getGlobalBaseSize("DIALOG_ADDCONFLICT_HEIGHT") * 6 / 7);
		this.setFrameIconShowed(false);
		this.setIconifiable(false);
		this.setMaximizable(false);

		this.message = message;

		// Assumes the message body holds a data object; its type field is used as the node id for
		// the lookup.
		String nodeId = message.getBody().optJSONObject("data").optString("type");

		// 查找对应nodeId的节点
		Percnode percnode = OISEditorProcessor.getPercNode("", nodeId, false, false);

		boolean isTodo = CloudUtils.isTodo(nodeId);
		// When no node matches, the lookup is retried with a fallback id chosen by isTodo.
		// percnode is dereferenced unguarded below, so this second lookup must resolve.
		if(percnode == null){
			// 如果找到的PERCNODE_ID为空，取其对应的DATA_TYPE返回; todo返回1138，其它返回1045
			nodeId = isTodo == true?"1138":"1045";
			percnode = OISEditorProcessor.getPercNode("", nodeId, false, false);
		}

		String tipType = percnode.getDispName();
		String tip = null;
		lbRename = new JLabel();
		// 搜索父节点是否包括2003 包括的话就是纪念日的
		if(percnode.getFullPathList().get(1).contains("2003")){
			lbRename.setText(adapter.getLocalString("ConflictResolveDialog_Commemorate_Tip_Remark"));
			tip = adapter.getLocalString("ConflictResolveDialog_Commemorate_Tip_Name");
		}else{
			lbRename.setText(adapter.getLocalString("ConflictResolveDialog_ToDo_Tip_Remark"));
			tip = adapter.getLocalString("ConflictResolveDialog_ToDo_Tip_Name");
		}

		name = message.getSubject();

		// tip is a format string whose placeholder receives the node's display name.
		strTitle = String.format(tip, tipType);

		createComps();
	}

	/**
	 * 创建随控件
	 *
	 */
	private void createComps() {
		heightComp = adapter.getGlobalBaseSize("COMP_HEIGHT");
		space = adapter.getGlobalBaseSize("SPACING");


		JPanel workpane = getWorkpane();
		// Space-separated rows with a 2*space gap between them, the last growing and
		// bottom-aligned. For example space = 5 gives insets 20 and rows "[]10[]10[]10[]10[grow,
		// bottom]5".
		workpane.setLayout(new MigLayout("insets " + space * 4, "grow", "[]"
				+ space * 2 + "[]" + space * 2 + "[]" + space * 2 + "[]"
				+ space * 2 + "[grow, bottom]" + space));
		lbTitle = new JLabel(strTitle);
		lbTitle.setFont(adapter.getGlobalFont("BODY_FONT"));
		workpane.add(lbTitle, "span");

		btnSave = new ORadioButton(adapter.getLocalString("ConflictResolveDialog_Checkbox_Save"));
		btnSave.addActionListener(this);
		btnSave.setSelected(true);
		workpane.add(btnSave, "span");

		btnRename = new ORadioButton();
		btnRename.setText(adapter.getLocalString("ConflictResolveDialog_Checkbox_ReName"));
		btnRename.addActionListener(this);
		workpane.add(btnRename, "span");

		btnGroup = new ButtonGroup();
		btnGroup.add(btnSave);
		btnGroup.add(btnRename);

		textfieldRename = new OTextField();
		// Prefilled with the incoming subject plus an underscore, e.g. "Plan" becomes "Plan_", so
		// the default suggestion differs from the clashing name.
		textfieldRename.setText(name + "_");
		// Indents the field by the radio icon width plus one space so it lines up with the radio
		// text; e.g. icon 16 and space 5 give 21.
		int iconWidth = btnRename.getIcon().getIconWidth() + space;
		workpane.add(textfieldRename, "span, h " + heightComp + "!, growx, "
				+ "gapleft " + iconWidth + ", gapright " + iconWidth);

		lbRename.setFont(adapter.getGlobalFont("SMALL_FONT"));
		lbRename.setForeground(UIAdapterUtil.getInstance().getGlobalColor("TEXT_TIP_COLOR"));
		workpane.add(lbRename, "span");

		this.getBtnYes().addActionListener(this);
		this.getBtnNo().addActionListener(this);

		// 默认不选重命名 所以默认隐藏重命名的一些输入框
		this.btnRename.setSelected(false);
		this.setRenameCpmsVisible(false);

		// One-shot timer: the first firing stops the timer, then moves focus to the rename field
		// about 100 ms after construction.
		new Timer(100, new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				((Timer) e.getSource()).stop();
				textfieldRename.requestFocus();
			}
		}).start();
	}

	/**
	 * 按钮响应
	 */
	public void actionPerformed(ActionEvent e) {
		// Radio clicks only show or hide the rename field. Yes acts on whichever radio is
		// selected, and No just closes.
		if (e.getSource().equals(btnSave)) {
			this.setRenameCpmsVisible(false);
		} else if (e.getSource().equals(btnRename)) {
			this.setRenameCpmsVisible(true);
			textfieldRename.requestFocusInWindow();
		} else if (e.getSource().equals(this.getBtnYes())) {
			if (btnSave.isSelected()) {
				// The dialog is closed and the waiting state shown before handing the work to a
				// pool thread. This keeps the save off the event thread.
				close();
				//弹框显示分享执行中
				newMsgFrame.showWaiting(true);
				FixedThreadPool.getInstance().execute(new Runnable() {

					@Override
					public void run() {
						// Overwrite always uses the message subject, discarding any text typed
						// into the rename field.
						name = message.getSubject();
						String isid = null;
						// A non-null localPips means an existing local card is updated; otherwise
						// a new entry is saved. Both return an isid, and null or empty counts as
						// failure.
						if (localPips != null) { // 更新
							isid = newMsgFrame.updCurMsgToLocal(message,
									name, localPips);
						} else { // 保存
							isid = newMsgFrame.saveCurMsgToLocal(message, name);
						}

						if (newMsgFrame != null) {
							newMsgFrame.close();
						}

						if (isid != null && !isid.isEmpty()) {
							JSONObject origin = message.getBody()
									.optJSONObject("data")
									.optJSONObject("origin");
							JSONObject presrc = message.getBody()
									.optJSONObject("data")
									.optJSONObject("presrc");

							// The room and the receipt prompt need both origin and presrc in the
							// message data; otherwise the save still stands silently.
							if (origin != null && presrc != null) {
								CloudUtils.tryCreateCommuRoom(message, origin,
										presrc, name);
								showReturnReceiptConfirm(
										TimeFlowCacheManager.getAppFrame(),
										message,localPips);
							}
						}

						newMsgFrame = null;
						message = null;
					}
				});
			}
			if (btnRename.isSelected()) {
				name = textfieldRename.getText();
				// A blank or whitespace-only name shows an alert and leaves the dialog open for
				// correction.
				if (name == null || name.trim().isEmpty()) {
					showAlertFrame(adapter
							.getLocalString("TimeFlow_Cloud_CloudInfo_Tip_Conflict_Null"));
					return;
				}
				String nodeId = message.getBody().optJSONObject("data")
						.optString("type");
				boolean conflict = false;
				if (localPips != null) {
				// 在已分享的项下点击重命名再次分享的话，则重命名的时候进入这里进行判断，此时localPips是存在的，所以走这里逻辑
					InfoSnippet info = OISEditorProcessor.getInfoSnippet(localPips.getIsid(), localPips.getTpid(),false);
					Percnode pcnode = OISEditorProcessor.getPercNode("", info.getNodeid(), false, false);
					List<String> idList = pcnode.getParentIdList();
					String type = idList.get(0);
					conflict = CloudUtils.detectConflict(name, type, localPips.getIsid());
				} else {
				// 第一次保存，以分享项的nodeId作为节点ID判断重复
					conflict = CloudUtils.detectConflict(name, nodeId);
				}
				// A clashing name shows an alert and returns before anything is closed or saved.
				if (conflict) {
					showAlertFrame(adapter
							.getLocalString("TimeFlow_Cloud_NewMsg_ConflictFrame_Tip_Exist"));
					return;
				}
				close();
				//弹框显示分享执行中
				newMsgFrame.showWaiting(true);
				FixedThreadPool.getInstance().execute(new Runnable() {

					@Override
					public void run() {
						String isid = null;
						if (localPips != null) { // 更新
							isid = newMsgFrame.updCurMsgToLocal(message,
									name, localPips);
						} else { // 保存
							isid = newMsgFrame.saveCurMsgToLocal(message, name);
						}

						if (newMsgFrame != null) {
							newMsgFrame.close();
						}

						close();
						if (isid != null && !isid.isEmpty()) {
							JSONObject origin = message.getBody()
									.optJSONObject("data")
									.optJSONObject("origin");
							JSONObject presrc = message.getBody()
									.optJSONObject("data")
									.optJSONObject("presrc");

							if (origin != null && presrc != null) {
								CloudUtils.tryCreateCommuRoom(message, origin,
										presrc, name);
								showReturnReceiptConfirm(
										TimeFlowCacheManager.getAppFrame(),
										message,localPips);
							}
						} else {
							// Unlike the overwrite branch, a failed rename save is logged.
							OriLog.getLogger(ConflictResolveDialogForSingle.class).error("newMsg do save to local fail!");
						}

						newMsgFrame = null;
						message = null;
					}
				});
			}
		} else if (e.getSource().equals(this.getBtnNo())) {
			close();
		}
	}

	/**
	 * 分享成功后，弹框提示是否选择发送回馈
	 * @param frame
	 */
	private void showReturnReceiptConfirm(final OBaseFrame frame,final TransMessage message,final TimeCard localPips){

		String alertMsg = adapter.getLocalString("TimeFlow_ReturnReceipt_Confirm");
		// The confirm frame is locked to the given app frame. Only Yes gets a listener here, so No
		// just uses the frame's default behavior.
		final OConfirmFrame confirmFrame = new OConfirmFrame(adapter.getGlobalString("Global_Title_Alert"),"TimeFlowFrame",alertMsg,OConfirmFrame.ConfirmType.OK, new boolean[] { true, true, false });
		confirmFrame.getBtnYes().setText(adapter.getLocalString("TimeFlow_ReturnReceipt_BtnYes"));
		confirmFrame.getBtnNo().setText(adapter.getLocalString("TimeFlow_ReturnReceipt_BtnNo"));
		confirmFrame.open();
		confirmFrame.lockFrame(frame);
		confirmFrame.getBtnYes().addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				JSONObject origin = message.getBody().optJSONObject("data")
						.optJSONObject("origin");

				CommuMessage receiptMessage = new CommuMessage();
				receiptMessage.setBsnType(4);
				receiptMessage.setDataType("text/plain");

				CommuMessageContent content = new CommuMessageContent();
				JSONObject data = new JSONObject();
				try {
					// The receipt body is a JSON object whose data field holds the localized
					// receipt text.
					data.put("data", adapter.getLocalString("TimeFlow_ReturnReceipt_Content"));

				} catch (JSONException e1) {
					log.error(OriLog.logStack(e1));
				}
				content.setBody(data);
				receiptMessage.setContent(content);
				// The receipt goes back to the original sender of the shared message.
				receiptMessage.setReceivers(message.getSenderId());
				receiptMessage.setVisitType(2);

				String userId = origin.optString("userid");
				String dataId = message.getBody().optJSONObject("data").optString("id");

				if(dataId != null && userId != null){
					// For example userid "u1" and id "42" give subject id "u1_42".
					receiptMessage.setSubjectId(userId + "_" + dataId); //主题ID组装格式userid_id
					CommuService.getInstance().sendMessage(receiptMessage);
				}

				// The confirm frame closes whether or not the receipt was sent.
				confirmFrame.close();

			}
		});
	}

	/**
	 * 提示框
	 * @param msg
	 */
	private void showAlertFrame(String msg) {
		OAlertFrame alertdialog = new OAlertFrame(
				adapter
						.getGlobalString("Global_Title_Alert"),
				"TimeFlowFrame", msg,
				OConfirmFrame.ConfirmType.WARN) {
		};
		alertdialog.open();
		// The alert is locked to this dialog, which stays open so the user can retry.
		alertdialog.lockFrame(this);
	}

	/**
	 * Only the text field is toggled; lbRename stays visible in both modes.
	 */
	private void setRenameCpmsVisible(boolean aFlag) {
		textfieldRename.setVisible(aFlag);
	}
}
