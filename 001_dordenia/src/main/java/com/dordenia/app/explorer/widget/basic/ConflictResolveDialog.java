/*
 * Shows a panel that resolves a conflict between an existing contact and a new one by overwriting,
 * merging or renaming. The static showDialog stores the caller's callback in a static field and
 * builds an AddContactConflictFrame to host the panel. It then shows that frame either inside the
 * parent dialog or as a standalone frame with the system locked. The constructor reads the name,
 * first phone, first email, remarks and id from the new contact, then builds the title text before
 * laying out the widgets. Pressing OK runs the selected option through OISEditorProcessor. Only a
 * successful save closes the host frame, passes the channel contact to the callback and clears the
 * static callback.
 */
package com.dordenia.app.explorer.widget.basic;

import com.dordenia.app.channel.data.entity.ChannelContact;
import com.dordenia.app.contacts.data.entity.ContactsBasicInfo;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsJobInfo;
import com.dordenia.app.contacts.data.entity.ContactsOtherInfo;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.widget.iseditor.frame.AddContactConflictFrame;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.BasePanel;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.ORadioButton;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.sysplat.common.paint.OPaintTool;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

import net.miginfocom.swing.MigLayout;

/**
 * Panel content for the conflict frame; it is its own listener for the three radio buttons, the
 * rename field and the OK and Cancel buttons.
 */
public class ConflictResolveDialog extends BasePanel implements ActionListener {

	/**
	 * The pdialog passed to showDialog, which may be null; when set, it lends its frame class to
	 * standalone alerts, and Cancel closes it in standalone mode.
	 */
	private OBaseFrame ppalertdialog;
	/**
	 * The AddContactConflictFrame hosting this panel; it is closed after a successful save or a
	 * confirmed cancel, and it is the parent for the embedded alerts.
	 */
	private OBaseFrame palertdialog;
	private JLabel lbTitle;
	private String strTitle;
	private ORadioButton btnCover;
	private ORadioButton btnMerge;
	private ORadioButton btnRename;
	private ButtonGroup btnGroup;

	private OTextField textfieldRename;
	private JLabel lbRename;

	/**
	 * Read from the adapter in initComponents; row heights in addComponents and the title height
	 * in setBounds use it, so the sizes must be loaded first.
	 */
	private int heightComp;
	private int space;

	private UIAdapterUtil adapter;

	/**
	 * The form_* values are copied from the new contact in the constructor; the partial merge and
	 * the rename prefill read them later.
	 */
	private String form_type;
	private String form_name;
	private String form_cydowid;
	private String form_mail;
	private String form_phone;
	private String form_comment;

	/**
	 * Reassigned to the merged result when a merge runs with allFields set.
	 */
	private ContactsContact oldContact;
	private ContactsContact newContact;
	private OButtonEx saveBtn;
	private OButtonEx cancelBtn;
	private ChannelContact chnlContact;

	/**
	 * Chooses between showing frames inside palertdialog via OISEditorTool and opening standalone
	 * frames that lock the system.
	 */
	private boolean showInApp;
	/**
	 * When true, a merge copies every field through transContact; otherwise it copies only the
	 * first email, first phone, remarks and id.
	 */
	private boolean allFields;

	// 特殊联系人类型 ：商品
	private String specialType = "1025";
	// 是否是特殊联系人类型 : 商品
	private boolean isGoodsType;

	/**
	 * Shared by all instances, so a later showDialog call replaces the callback of a dialog that
	 * is still open.
	 */
	private static CallBack callBack;

	/**
	 * Gathers the values the panel needs from newContact before init() builds the widgets, because
	 * initComponents reads isGoodsType and form_name.
	 */
	public ConflictResolveDialog(ContactsContact oldContact, ContactsContact newContact, ChannelContact channelContact, OBaseFrame pdialog,
			OBaseFrame dialog, boolean showInApp, boolean allFields) {

		adapter = UIAdapterUtil.getInstance();

		this.oldContact = oldContact;
		this.newContact = newContact;
		this.ppalertdialog = pdialog;
		this.chnlContact = channelContact;
		this.palertdialog = dialog;
		this.showInApp = showInApp;
		this.allFields = allFields;

		// Only the first mobile phone and the first email are kept here, so a partial merge adds
		// at most one of each.
		form_cydowid = newContact.getBasicInfo().getDordeniaId();

		if (newContact.getBasicInfo().getMobilePhone() != null && newContact.getBasicInfo().getMobilePhone().size() > 0)
			form_phone = newContact.getBasicInfo().getMobilePhone().get(0);

		if (newContact.getBasicInfo().getOwnEmailAddr() != null && newContact.getBasicInfo().getOwnEmailAddr().size() > 0)
			form_mail = newContact.getBasicInfo().getOwnEmailAddr().get(0);

		form_type = newContact.getType();

		// 判断当前类型是否是商品
		if (specialType.equals(form_type)) {
			// 设置为商品类型
			isGoodsType = true;
		} else {
			// 不是商品类型
			isGoodsType = false;
		}

		// 联系人名称
		if (isGoodsType) {
			form_name = newContact.getBasicInfo().getGoodsName();
		} else {
			form_name = newContact.getBasicInfo().getName();
		}

		// Looks up the node for the contact type; its display name fills the type slot of the
		// title, and it stays empty when no node is found.
		Percnode percNode = OISEditorProcessor.getPercNode("", form_type, false, false);

		String tipType = "";
		if (percNode != null)
			tipType = percNode.getDispName();

		if (newContact.getOtherInfo() != null)
			form_comment = newContact.getOtherInfo().getRemarks();

		String tipName = "";
		if (isGoodsType) {
			tipName = newContact.getBasicInfo().getGoodsName();
		} else {
			tipName = newContact.getBasicInfo().getName();
		}

		// A blank or null name falls back to a localized placeholder; a real name is wrapped in
		// curly quotes, e.g. Li becomes “Li”.
		if (tipName == null || tipName.trim().isEmpty()) {
			if (isGoodsType) {
				tipName = adapter.getLocalString("ISEditor_ConflictResolveDialog_Tip_GoodsName");
			} else {
				tipName = adapter.getLocalString("ISEditor_ConflictResolveDialog_Tip_Name");
			}
		} else
			tipName = String.format("“%s”", tipName);

		// The localized template is filled with the type name first and the quoted name second, so
		// its placeholders must follow that order.
		strTitle = String.format(adapter.getLocalString("ISEditor_ConflictResolveDialog_Tip_Conflict"), tipType, tipName);

		init();
	}

	private void init() {
		initComponents();
		addComponents();
	}

	/**
	 * Must run before addComponents, which adds the widgets created here and sets their
	 * visibility.
	 */
	public void initComponents() {

		setLayout(new MigLayout("fillx, insets 0 0 0 0"));
		setOpaque(false);

		heightComp = adapter.getGlobalBaseSize("COMP_HEIGHT");
		space = adapter.getGlobalBaseSize("SPACING");

		// 冲突描述文字
		lbTitle = new JLabel(strTitle);
		lbTitle.setFont(adapter.getGlobalFont("BODY_FONT"));

		// 覆盖选项
		btnCover = new ORadioButton(adapter.getLocalString("ISEditor_ConflictResolveDialog_Checkbox_Cover"));

		// 合并选项
		btnMerge = new ORadioButton(adapter.getLocalString("ISEditor_ConflictResolveDialog_Checkbox_Merge"));

		// 重命名选项
		btnRename = new ORadioButton();
		// Goods contacts edit the goods name instead of the personal name, so the rename label and
		// radio text switch wording to match.
		if (isGoodsType) {
			btnRename.setText(adapter.getLocalString("ISEditor_ConflictResolveDialog_Checkbox_UpdateGoodsName"));
		} else {
			btnRename.setText(adapter.getLocalString("ISEditor_ConflictResolveDialog_Checkbox_UpdateName"));
		}

		// 绑定到同一组
		btnGroup = new ButtonGroup();
		btnGroup.add(btnCover);
		btnGroup.add(btnRename);
		btnGroup.add(btnMerge);

		textfieldRename = new OTextField();
		// Prefills the new name as the old name plus an underscore, e.g. Apple becomes Apple_; a
		// null name gives an empty field.
		textfieldRename.setText(form_name == null ? "" : form_name + "_");
		textfieldRename.setVisible(false);
		// Pressing Enter in the field reaches actionPerformed with the field as source, which
		// matches no branch, so nothing happens.
		textfieldRename.addActionListener(this);

		lbRename = new JLabel();
		if (isGoodsType) {
			lbRename.setText(adapter.getLocalString("ISEditor_ConflictResolveDialog_Tip_RenameGoodsName"));
		} else {
			lbRename.setText(adapter.getLocalString("ISEditor_ConflictResolveDialog_Tip_Rename"));
		}
		lbRename.setFont(adapter.getGlobalFont("BODY_FONT"));
		lbRename.setForeground(adapter.getGlobalColor("DEEP_BLUE"));

		btnCover.addActionListener(this);
		btnRename.addActionListener(this);
		btnMerge.addActionListener(this);

	}

	/**
	 * Builds a separator that paints a one-pixel line along its top edge across its full width.
	 */
	private JComponent createLine() {
		JComponent jc = new JComponent() {
			private static final long serialVersionUID = 1297045166818250624L;

			@Override
			protected void paintComponent(Graphics g) {
				g.setColor(adapter.getGlobalColor("BLACK_PER"));
				g.drawLine(0, 0, getWidth(), 0);
			}
		};
		return jc;
	}

	/**
	 * The right inset of seven spacing units pulls the buttons away from the panel edge; Cancel
	 * takes the OK button's default size so both buttons are the same width.
	 */
	private JPanel createButtonPanel() {
		JPanel panel = new JPanel(new MigLayout(String.format("insets 0 0 0 %d", space * 7)));

		panel.setOpaque(false);

		saveBtn = new OButtonEx();
		saveBtn.setText(adapter.getGlobalString("Global_Button_Ok"));
		saveBtn.setPreferredSize(saveBtn.getDefaultSize());
		saveBtn.setActionCommand("save");
		saveBtn.addActionListener(this);
		panel.add(saveBtn);

		cancelBtn = new OButtonEx();
		cancelBtn.setText(adapter.getGlobalString("Global_Button_Cancel"));
		cancelBtn.setPreferredSize(saveBtn.getDefaultSize());
		cancelBtn.setActionCommand("cancel");
		cancelBtn.addActionListener(this);
		panel.add(cancelBtn);

		return panel;
	}

	public void calParameters() {

	}

	public void addComponents() {

		// The title row is two component heights tall so the wrapped conflict text has room;
		// setBounds applies the same height.
		int lbTitleH = heightComp * 2;
		add(lbTitle, "growx,wrap,gapleft 10,gapright 10,gaptop 10,h " + lbTitleH);

		// 三个选项
		add(btnCover, "growx,wrap,gapleft 10,gaptop 5,gapright 10,h " + heightComp);
		add(btnMerge, "growx,wrap,gapleft 10,gaptop 5,gapright 10,h " + heightComp);
		add(btnRename, "growx,wrap,gapleft 10,gaptop 5,gapright 10,h " + heightComp);
		// The rename field and its hint are indented 36 pixels so they sit under the radio button
		// text rather than the button itself.
		add(textfieldRename, "growx,wrap,gapleft 36,gapright 100,h " + heightComp);

		add(lbRename, "growx,wrap,gapleft 36,gapright 10,h " + heightComp);

		add(createLine(), "growx, wrap,gapleft 5,gaptop 16,gapright 5");
		// 按钮
		add(createButtonPanel(), String.format("gaptop %d, right", space * 3));

		// 默认选中重命名选项
		btnRename.setSelected(true);
		textfieldRename.setVisible(true);
		lbRename.setVisible(true);

		// One-shot 200 ms delay before focusing the rename field, since requestFocusInWindow only
		// succeeds once the component is showing in a window.
		Timer timer = new Timer(200, new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				if (textfieldRename.isVisible()) {
					textfieldRename.requestFocusInWindow();
				}
			}
		});
		timer.setRepeats(false);
		timer.start();
	}

	/**
	 * Shows or hides the rename field and its hint together; only the rename option shows them.
	 */
	private void setRenameCpmsVisible(boolean aFlag) {
		textfieldRename.setVisible(aFlag);
		lbRename.setVisible(aFlag);
	}

	/**
	 * Dispatches on the event source: the radio buttons only toggle the rename widgets, OK applies
	 * the chosen option, and Cancel asks for confirmation.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(btnCover)) {
			// 选择覆盖选项
			setRenameCpmsVisible(false);
		} else if (e.getSource().equals(btnMerge)) {
			// 选择合并选项
			setRenameCpmsVisible(false);
		} else if (e.getSource().equals(btnRename)) {
			// 选择重命名选项
			setRenameCpmsVisible(true);
			textfieldRename.requestFocusInWindow();
		} else if (e.getSource().equals(saveBtn)) {
			// 结果保存变量
			boolean ret = false;
			// 根据选择不同的选项处理
			if (btnCover.isSelected()) {
				// 删除旧的联系人， 保存新的联系人
				List<String> ids = new ArrayList<String>();
				ids.add(oldContact.getId());
				boolean delret = OISEditorProcessor.delContacts(ids, ContactsContact.class, true);
				if (delret) {
					chnlContact.setContactName(form_name);
					ret = OISEditorProcessor.addContact(newContact);
				}
			} else if (btnMerge.isSelected()) {
				// 将新联系人信息复制到旧联系人信息
				if (!allFields) {
					if (form_mail != null && !form_mail.isEmpty())
						oldContact.getBasicInfo().getOwnEmailAddr().add(form_mail);
					if (form_phone != null && !form_phone.isEmpty())
						oldContact.getBasicInfo().getMobilePhone().add(form_phone);
					if (form_comment != null && !form_comment.isEmpty()) {
						String rem = oldContact.getOtherInfo().getRemarks();
						oldContact.getOtherInfo().setRemarks(rem == null || rem.isEmpty() ? form_comment : rem + "," + form_comment);
					}
					// A non-empty new id replaces the old contact's id rather than being appended.
					if (form_cydowid != null && !form_cydowid.isEmpty()) {
						oldContact.getBasicInfo().setDordeniaId(form_cydowid);
					}
					oldContact.setUpdateTime(new Date());
				} else {
					oldContact = transContact(oldContact, newContact);
				}

				// The channel contact takes the new contact's name, and the merged old contact is
				// stored by update, not add.
				chnlContact.setContactName(form_name);
				ret = OISEditorProcessor.updateContact(oldContact);

			} else if (btnRename.isSelected()) {
				// 新的联系人重命名名称
				String newname = textfieldRename.getText().trim();

				// A blank name shows an alert and returns early, leaving the conflict dialog open
				// for another try.
				if (newname == null || newname.trim().isEmpty()) {
					if (showInApp) {
						OAlertFrame alertdialog = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"), palertdialog.getFrameClass(),
								adapter.getLocalString("ISEditor_ConflictResolveDialog_Tip_RenameNull"));
						OISEditorTool.showDialogInDialog(palertdialog, alertdialog);
					} else {
						// A standalone alert uses the host frame's class, but switches to the
						// parent frame's class when a parent exists.
						OAlertFrame alertdialog = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"), palertdialog.getFrameClass(),
								adapter.getLocalString("ISEditor_ConflictResolveDialog_Tip_RenameNull"));
						if (ppalertdialog != null) {
							alertdialog.setFrameClass(ppalertdialog.getFrameClass());
						}
						alertdialog.open();
						alertdialog.lockSystem(true);
					}
					return;
				}

				// A probe contact carrying only the new name and the type is checked; a non-null
				// result means the name is already taken, so the rename is refused.
				ContactsContact contact = new ContactsContact();
				if (isGoodsType) {
					contact.getBasicInfo().setGoodsName(newname);
				} else {
					contact.getBasicInfo().setName(newname);
				}
				contact.setType(form_type);
				if (OISEditorProcessor.validateContactExists(contact) != null) {
					// 已经存在重命名后的联系人
					if (showInApp) {
						OAlertFrame alertdialog = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"), palertdialog.getFrameClass(),
								adapter.getLocalString("ISEditor_ConflictResolveDialog_Tip_RenameExist"));
						OISEditorTool.showDialogInDialog(palertdialog, alertdialog);
					} else {
						// Starts with a fixed frame class that is replaced by the parent frame's
						// class when a parent exists.
						OAlertFrame alertdialog = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"), "OISEditor",
								adapter.getLocalString("ISEditor_ConflictResolveDialog_Tip_RenameExist"));
						if (ppalertdialog != null) {
							alertdialog.setFrameClass(ppalertdialog.getFrameClass());
						}
						alertdialog.open();
						alertdialog.lockSystem(true);
					}
					return;
				}

				// 修改channel contact名字
				chnlContact.setContactName(newname);
				if (isGoodsType) {
					newContact.getBasicInfo().setGoodsName(newname);
				} else {
					newContact.getBasicInfo().setName(newname);
				}
				ret = OISEditorProcessor.addContact(newContact);
			}
			// 如果更新成功，关闭对话框
			if (ret) {
				palertdialog.close();

				getCallBack().execute(chnlContact);
				// 清空上一次的回调
				setCallBack(null);
			}
		} else if (e.getSource().equals(cancelBtn)) {
			// Cancel asks for confirmation first; confirming closes the host frame, and in
			// standalone mode it also closes the parent frame when one exists.
			if (showInApp) {
				OConfirmFrame alertdialog = new OConfirmFrame(adapter.getGlobalString("Global_Title_Alert"), palertdialog.getFrameClass(),
						adapter.getLocalString("ISEditor_AddContactDialog_Tip_Cancel"), OConfirmFrame.ConfirmType.CONFIRM,
						new boolean[] { true, true, false }) {
					@Override
					public void btnOkClick() {
						super.btnOkClick();
						palertdialog.close();

					}
				};
				OISEditorTool.showDialogInDialog(palertdialog, alertdialog);
			} else {
				OConfirmFrame alertdialog = new OConfirmFrame(adapter.getGlobalString("Global_Title_Alert"), palertdialog.getFrameClass(),
						adapter.getLocalString("ISEditor_AddContactDialog_Tip_Cancel"), OConfirmFrame.ConfirmType.CONFIRM,
						new boolean[] { true, true, false }) {
					@Override
					public void btnOkClick() {
						super.btnOkClick();
						palertdialog.close();
						if (ppalertdialog != null)
							ppalertdialog.close();
					}
				};
				alertdialog.open();
				alertdialog.lockSystem(true);
			}
		}
	}

	/**
	 * On every resize, the title label is moved to x = 2 * space and its text is cut from the full
	 * strTitle to fit the new size, so widening brings back text that was cut before.
	 */
	@Override
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		int lbTitleH = heightComp * 2;
		lbTitle.setBounds(2 * space, 0, getWidth(), lbTitleH);
		FontMetrics fm = lbTitle.getFontMetrics(lbTitle.getFont());
		lbTitle.setText(OPaintTool.cutShowText(strTitle, lbTitle.getWidth(), lbTitle.getHeight(), fm));
	}

	/**
	 * 将新数据合并到旧联系人当中
	 */
	private ContactsContact transContact(ContactsContact oldContact, ContactsContact newContact) {

		ContactsBasicInfo oldBasicInfo = oldContact.getBasicInfo();
		ContactsJobInfo oldJobInfo = oldContact.getJobInfo();
		ContactsOtherInfo oldOtherInfo = oldContact.getOtherInfo();

		ContactsBasicInfo newBasicInfo = newContact.getBasicInfo();
		ContactsJobInfo newJobInfo = newContact.getJobInfo();
		ContactsOtherInfo newOtherInfo = newContact.getOtherInfo();

		// The name is copied without any null or empty check, so an empty new name also replaces
		// the old one; the goods name is not touched.
		oldBasicInfo.setName(newBasicInfo.getName());

		// The new portrait replaces the old one only when its byte array is non-empty.
		if (newBasicInfo.getHeadPortrait() != null && newBasicInfo.getHeadPortrait().length > 0)
			oldBasicInfo.setHeadPortrait(newBasicInfo.getHeadPortrait());

		if (newBasicInfo.getDordeniaId() != null && !newBasicInfo.getDordeniaId().isEmpty())
			oldBasicInfo.setDordeniaId(newBasicInfo.getDordeniaId());

		if (newBasicInfo.getGender() != null && !newBasicInfo.getGender().isEmpty())
			oldBasicInfo.setGender(newBasicInfo.getGender());

		if (newBasicInfo.getBirthday() != null)
			oldBasicInfo.setBirthday(newBasicInfo.getBirthday());

		if (newBasicInfo.getMobilePhone() != null && !newBasicInfo.getMobilePhone().isEmpty())
			oldBasicInfo.getMobilePhone().addAll(newBasicInfo.getMobilePhone());

		if (newBasicInfo.getFixPhone() != null && !newBasicInfo.getFixPhone().isEmpty())
			oldBasicInfo.getFixPhone().addAll(newBasicInfo.getFixPhone());

		if (newBasicInfo.getOwnEmailAddr() != null && !newBasicInfo.getOwnEmailAddr().isEmpty())
			oldBasicInfo.getOwnEmailAddr().addAll(newBasicInfo.getOwnEmailAddr());

		// One builder variable is reused, and each text field starts from the old value or "" when
		// that value is null.
		StringBuilder builder = null;
		if (newJobInfo.getCompany() != null && !newJobInfo.getCompany().isEmpty()) {
			builder = new StringBuilder(oldJobInfo.getCompany() == null ? "" : oldJobInfo.getCompany());
			if (builder.length() > 0)
				builder.append("，");
			builder.append(newJobInfo.getCompany());
			oldJobInfo.setCompany(builder.toString());
		}

		if (newJobInfo.getPosition() != null && !newJobInfo.getPosition().isEmpty()) {
			builder = new StringBuilder(oldJobInfo.getPosition() == null ? "" : oldJobInfo.getPosition());
			if (builder.length() > 0)
				builder.append("，");
			builder.append(newJobInfo.getPosition());
			oldJobInfo.setPosition(builder.toString());
		}

		if (newJobInfo.getJobPhone() != null && !newJobInfo.getJobPhone().isEmpty())
			oldJobInfo.getJobPhone().addAll(newJobInfo.getJobPhone());

		if (newJobInfo.getJobEmailAddr() != null && !newJobInfo.getJobEmailAddr().isEmpty())
			oldJobInfo.getJobEmailAddr().addAll(newJobInfo.getJobEmailAddr());

		if (newJobInfo.getComWebsite() != null && !newJobInfo.getComWebsite().isEmpty()) {
			builder = new StringBuilder(oldJobInfo.getComWebsite() == null ? "" : oldJobInfo.getComWebsite());
			if (builder.length() > 0)
				builder.append("，");
			builder.append(newJobInfo.getComWebsite());
			oldJobInfo.setComWebsite(builder.toString());
		}

		if (newJobInfo.getComAddr() != null && !newJobInfo.getComAddr().isEmpty()) {
			builder = new StringBuilder(oldJobInfo.getComAddr() == null ? "" : oldJobInfo.getComAddr());
			if (builder.length() > 0)
				builder.append("，");
			builder.append(newJobInfo.getComAddr());
			oldJobInfo.setComAddr(builder.toString());
		}

		if (newOtherInfo.getNativePlace() != null && !newOtherInfo.getNativePlace().isEmpty()) {
			builder = new StringBuilder(oldOtherInfo.getNativePlace() == null ? "" : oldOtherInfo.getNativePlace());
			if (builder.length() > 0)
				builder.append("，");
			builder.append(newOtherInfo.getNativePlace());
			oldOtherInfo.setNativePlace(builder.toString());
		}

		if (newOtherInfo.getEduBackground() != null && !newOtherInfo.getEduBackground().isEmpty()) {
			builder = new StringBuilder(oldOtherInfo.getEduBackground() == null ? "" : oldOtherInfo.getEduBackground());
			if (builder.length() > 0)
				builder.append("，");
			builder.append(newOtherInfo.getEduBackground());
			oldOtherInfo.setEduBackground(builder.toString());
		}

		if (newOtherInfo.getDegree() != null && !newOtherInfo.getDegree().isEmpty()) {
			builder = new StringBuilder(oldOtherInfo.getDegree() == null ? "" : oldOtherInfo.getDegree());
			if (builder.length() > 0)
				builder.append("，");
			builder.append(newOtherInfo.getDegree());
			oldOtherInfo.setDegree(builder.toString());
		}

		if (newOtherInfo.getGrade() != null && !newOtherInfo.getGrade().isEmpty()) {
			builder = new StringBuilder(oldOtherInfo.getGrade() == null ? "" : oldOtherInfo.getGrade());
			if (builder.length() > 0)
				builder.append("，");
			builder.append(newOtherInfo.getGrade());
			oldOtherInfo.setGrade(builder.toString());
		}

		if (newOtherInfo.getHomePhone() != null && !newOtherInfo.getHomePhone().isEmpty())
			oldOtherInfo.getHomePhone().addAll(newOtherInfo.getHomePhone());

		if (newOtherInfo.getHomeAddr() != null && !newOtherInfo.getHomeAddr().isEmpty()) {
			builder = new StringBuilder(oldOtherInfo.getHomeAddr() == null ? "" : oldOtherInfo.getHomeAddr());
			if (builder.length() > 0)
				builder.append("，");
			builder.append(newOtherInfo.getHomeAddr());
			oldOtherInfo.setHomeAddr(builder.toString());
		}

		if (newOtherInfo.getInterests() != null && !newOtherInfo.getInterests().isEmpty()) {
			builder = new StringBuilder(oldOtherInfo.getInterests() == null ? "" : oldOtherInfo.getInterests());
			if (builder.length() > 0)
				builder.append("，");
			builder.append(newOtherInfo.getInterests());
			oldOtherInfo.setInterests(builder.toString());
		}

		if (newOtherInfo.getMeetOccasion() != null && !newOtherInfo.getMeetOccasion().isEmpty()) {
			builder = new StringBuilder(oldOtherInfo.getMeetOccasion() == null ? "" : oldOtherInfo.getMeetOccasion());
			if (builder.length() > 0)
				builder.append("，");
			builder.append(newOtherInfo.getMeetOccasion());

			oldOtherInfo.setMeetOccasion(builder.toString());
		}

		if (newOtherInfo.getGroups() != null && !newOtherInfo.getGroups().isEmpty())
			oldOtherInfo.getGroups().addAll(newOtherInfo.getGroups());

		if (newOtherInfo.getRemarks() != null && !newOtherInfo.getRemarks().isEmpty()) {
			builder = new StringBuilder(oldOtherInfo.getRemarks() == null ? "" : oldOtherInfo.getRemarks());
			if (builder.length() > 0)
				builder.append("，");
			builder.append(newOtherInfo.getRemarks());
			oldOtherInfo.setRemarks(builder.toString());
		}

		// Stamps the update time and sets back the same info objects that were modified above.
		oldContact.setUpdateTime(new Date());
		oldContact.setBasicInfo(oldBasicInfo);
		oldContact.setJobInfo(oldJobInfo);
		oldContact.setOtherInfo(oldOtherInfo);

		return oldContact;
	}

	/**
	 * The callback goes into the static field before any dialog exists, so the panel's save
	 * handler can read it. The host frame is created first so it can be passed to the panel as
	 * palertdialog and then receive it as its work pane.
	 */
	public static void showDialog(ContactsContact oldContact, ContactsContact newContact, ChannelContact channelContact, OBaseFrame pdialog,
			boolean showInApp, boolean allFields, Component parent, CallBack callBack) {
		// 设置回调
		ConflictResolveDialog.callBack = callBack;
		if (showInApp) {
			AddContactConflictFrame baseDialog = new AddContactConflictFrame();

			ConflictResolveDialog conflictDialog = new ConflictResolveDialog(oldContact, newContact, channelContact, pdialog, baseDialog, showInApp,
					allFields);

			baseDialog.setWorkPane(conflictDialog);
			OISEditorTool.showDialogInDialog(pdialog, baseDialog);
		} else {
			AddContactConflictFrame baseDialog = new AddContactConflictFrame();
			// 设置类名
			if (pdialog != null)
				baseDialog.setFrameClass(pdialog.getFrameClass());

			ConflictResolveDialog conflictDialog = new ConflictResolveDialog(oldContact, newContact, channelContact, pdialog, baseDialog,
					showInApp, allFields);

			baseDialog.setWorkPane(conflictDialog);
			// The frame is opened first, and then the system is locked until it closes.
			baseDialog.open();
			baseDialog.lockSystem(true);

		}
	}

	/**
	 * Returns the callback stored by the last showDialog, or null after it has been cleared.
	 */
	public static CallBack getCallBack() {
		return callBack;
	}

	public static void setCallBack(CallBack callBack) {
		ConflictResolveDialog.callBack = callBack;
	}

	/**
	 * Receives the ChannelContact, with its name updated by the chosen option, once a save
	 * succeeds.
	 */
	public interface CallBack {
		void execute(Object result);
	}

}
