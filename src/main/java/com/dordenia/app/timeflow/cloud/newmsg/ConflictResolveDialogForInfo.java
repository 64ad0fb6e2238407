/*
 * Modal dialog for a new InfoSnippet whose name clashes with existing info, letting the user
 * overwrite or rename. The outcome goes to a ConflictCallBack as SAVE, RENAME or ERR; the dialog
 * itself saves nothing, and the callback owner acts on the result. The constructor stores the
 * snippet and callback, then createComps builds the layout. On Yes, overwrite reports SAVE and
 * closes. Rename goes through renameContact, which validates the name, writes it into the snippet
 * and reruns the save checker before reporting.
 */
package com.dordenia.app.timeflow.cloud.newmsg;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.ORadioButton;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

import net.miginfocom.swing.MigLayout;

/**
 * InfoSnippet冲突解决 对话框
 */
@SuppressWarnings("serial")
public class ConflictResolveDialogForInfo extends ONormalFrame implements ActionListener {

	/** 提示标签 */
	private JLabel lbTitle;

	/** 覆盖保存选框 */
	private ORadioButton btnSave;

	/** 重命名选框 */
	private ORadioButton btnRename;

	/** 选框组 */
	private ButtonGroup btnGroup;

	/** 输入新名称框 */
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

	/**
	 * UI适配工具
	 */
	private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

	/**
	 * 新建的信息
	 */
	private InfoSnippet newInfo;

	/**
	 * 回调
	 */
	private ConflictCallBack callBack;

	/**
	 *
	 * @param newInfo
	 * @param nodeName
	 * @param typeDispName
	 */
	public ConflictResolveDialogForInfo(InfoSnippet newInfo, String nodeName,
			String typeDispName, ConflictCallBack callBack) {
		super(null, "TimeFlowFrame", true, new boolean[] { true, true, false });
		this.setTitle(adapterUtil.getGlobalString("Global_Title_Alert"));
		this.setSize(
				adapterUtil.getGlobalBaseSize("DIALOG_ADDCONFLICT_WIDTH"),
				adapterUtil.getGlobalBaseSize("DIALOG_ADDCONFLICT_HEIGHT") * 6 / 7);
		this.setFrameIconShowed(false);
		this.setIconifiable(false);
		this.setMaximizable(false);

		this.newInfo = newInfo;
		// callBack may be null; every call is guarded, so the dialog then only closes without
		// reporting.
		this.callBack = callBack;
		createComps(nodeName, typeDispName);
	}

	/**
	 * 创建随控件
	 *
	 */
	private void createComps(String nodeName, String typeDispName) {
		heightComp = adapterUtil.getGlobalBaseSize("COMP_HEIGHT");
		space = adapterUtil.getGlobalBaseSize("SPACING");

		JPanel workpane = getWorkpane();
		workpane.setLayout(new MigLayout("insets " + space * 4, "grow", "[]"
				+ space * 2 + "[]" + space * 2 + "[]" + space * 2 + "[]"
				+ space * 2 + "[grow, bottom]" + space));
		lbTitle = new JLabel(
				String.format(adapterUtil
						.getLocalString("ConflictResolveDialog_Info_Tip_Content"),
						nodeName, typeDispName));
		lbTitle.setFont(adapterUtil.getGlobalFont("BODY_FONT"));
		workpane.add(lbTitle, "span");

		btnSave = new ORadioButton(adapterUtil.getLocalString("ConflictResolveDialog_Checkbox_Save"));
		btnSave.addActionListener(this);
		btnSave.setSelected(true);
		workpane.add(btnSave, "span");

		btnRename = new ORadioButton();
		btnRename.setText(adapterUtil.getLocalString("ConflictResolveDialog_Checkbox_ReName"));
		btnRename.addActionListener(this);
		workpane.add(btnRename, "span");

		btnGroup = new ButtonGroup();
		btnGroup.add(btnSave);
		btnGroup.add(btnRename);

		textfieldRename = new OTextField();
		// Prefilled with the snippet's current local title plus an underscore, e.g. "Memo" becomes
		// "Memo_".
		textfieldRename.setText(InfoSnippetHelper.getLocalTitleByInfo(newInfo) + "_");
		int iconWidth = btnRename.getIcon().getIconWidth() + space;
		workpane.add(textfieldRename, "span, h " + heightComp + "!, growx, "
				+ "gapleft " + iconWidth + ", gapright " + iconWidth);

		lbRename = new JLabel();
		// The remark format receives the type display name for two placeholders.
		lbRename.setText(String.format(adapterUtil.getLocalString("ConflictResolveDialog_Info_Tip_Remark"),
				typeDispName, typeDispName));
		lbRename.setFont(adapterUtil.getGlobalFont("SMALL_FONT"));
		lbRename.setForeground(adapterUtil.getGlobalColor("TEXT_TIP_COLOR"));
		workpane.add(lbRename, "span");

		this.getBtnYes().addActionListener(this);
		this.getBtnNo().addActionListener(this);

		// 默认不选重命名 所以默认隐藏重命名的一些输入框
		this.btnRename.setSelected(false);
		this.setRenameCpmsVisible(false);

		// Non-repeating timer that fires once after 100 ms to move focus to the rename field.
		Timer focusTimer = new Timer(100, new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				textfieldRename.requestFocus();
			}
		});
		focusTimer.setRepeats(false);
		focusTimer.start();
	}

	/**
	 * 按钮响应
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(btnSave)) {
			this.setRenameCpmsVisible(false);
		} else if (e.getSource().equals(btnRename)) {
			this.setRenameCpmsVisible(true);
			textfieldRename.requestFocusInWindow();
		} else if (e.getSource().equals(this.getBtnYes())) {
			// Two separate checks rather than else-if; the button group keeps only one radio
			// selected, so only one branch runs.
			if (btnSave.isSelected()) {
				if (callBack != null) {
					// SAVE is reported with the snippet unchanged, before the dialog closes.
					callBack.excute(newInfo, ConflictCallBack.SAVE);
				}
				close();
			}
			if (btnRename.isSelected()) {
				renameContact();
			}
		} else if (e.getSource().equals(this.getBtnNo())) {
			close();
		}
	}

	/**
	 * 重命名
	 */
	private void renameContact() {
		// The text is trimmed first, so whitespace-only input is rejected, and e.g. " Memo " is
		// checked and stored as "Memo".
		String name = textfieldRename.getText().trim();
		if (name.isEmpty()) {
			showAlertFrame(adapterUtil.getLocalString("TimeFlow_Cloud_CloudInfo_Tip_Conflict_Null"));
			return;
		}

		// The new title is written into newInfo before the check so that the checker sees it.
		// After a rejected name the snippet gets its original title back.
		String originalTitle = InfoSnippetHelper.getLocalTitleByInfo(newInfo);
		OISEditorTool.setTopicValue(newInfo, name);
		// 检查新名称是否重复
		try {
			// startCheck returning true means the name is already taken under the snippet's own
			// node id.
			boolean conflict = OISEditorProcessor.getInfoSaveChecker(newInfo,
					newInfo.getNodeid(), null).startCheck();
			if (conflict) { // ERR: 相同的名称已存在
				OISEditorTool.setTopicValue(newInfo, originalTitle);
				showAlertFrame(adapterUtil.getLocalString("TimeFlow_Cloud_NewMsg_ConflictFrame_Tip_Exist"));
				return;
			}
		} catch (Exception e) {
			// On an exception ERR is reported and the rename is not submitted.
			if (callBack != null) {
				// The dialog stays open here, and unlike the conflict branch the snippet keeps the
				// new title.
				callBack.excute(newInfo, ConflictCallBack.ERR);
			}
			return;
		}

		// OK: 重命名后不冲突,提交重命名
		if (callBack != null) {
			// RENAME hands over the snippet already carrying the new title.
			callBack.excute(newInfo, ConflictCallBack.RENAME);
		}
		close();
	}

	/**
	 * 提示框
	 */
	private void showAlertFrame(String msg) {
		OAlertFrame alertdialog = new OAlertFrame(
				adapterUtil.getGlobalString("Global_Title_Alert"),
				"TimeFlowFrame", msg,
				OConfirmFrame.ConfirmType.WARN) {
		};
		alertdialog.open();
		alertdialog.lockFrame(this);
	}

	/**
	 * 显示 或 隐藏 重命名输入框
	 * @param aFlag
	 */
	private void setRenameCpmsVisible(boolean aFlag) {
		// Only the text field is shown or hidden; the remark label keeps its visibility.
		textfieldRename.setVisible(aFlag);
	}

	/**
	 * 内部回调
	 */
	public static interface ConflictCallBack {
		/**
		 * Result codes passed as excute's second argument: SAVE for overwrite, RENAME after a
		 * non-clashing rename, ERR when the checker throws.
		 */
		public static final int SAVE   = 0;
		public static final int RENAME = 1;
		public static final int ERR    = 2;

		/**
		 * 回调执行操作
		 * @param info : 目标InfoSnippet
		 * @param result : SAVE:覆盖保存; RENAME:新名保存; ERR:错误(未知原因)
		 */
		public void excute(InfoSnippet info, int result);
	}
}
