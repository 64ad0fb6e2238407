/*
 * Builds the form for saving a channel contact into the address book; showDialog places it in an
 * AddContactFrame with a callback. The constructor works out the channel type from the contact,
 * then lays out the input fields, a divider line and the Add and Cancel buttons, filling and
 * locking the address field that matches the channel. On save, actionPerformed checks the name and
 * builds a ContactsContact from the fields. If a matching contact already exists it passes the
 * work to ConflictResolveDialog; otherwise it adds the contact and runs the callback. Cancel asks
 * for confirmation before closing the host frame and dropping the callback.
 */
package com.dordenia.app.explorer.widget.basic;

import com.dordenia.app.channel.data.entity.ChannelContact;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.widget.iseditor.frame.AddContactFrame;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OComboBox;
import com.dordenia.framework.widget.basic.OTextArea;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.StringUtils;

/**
 * 添加联系人对话框。
 */
public final class AddContactDialog extends JPanel implements ActionListener {
	/** 联系人的默认类型 */
	private static final String DEFAULT_CONTACT_TYPE = "1136";

	/** UI 设计通用函数库 */
	private final UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
	/** 应用窗口 */
	private OBaseFrame palertdialog;

	/** 组件的默认高度 */
	private final int componentHeight;
	/** 组件之间的间隔 */
	private final int space;
	/** 描述标签使用的字体 */
	private final Font descriptionFont;

	/** 联系人名称文本框 */
	private OTextField txtContactName;
	/** 云通信 ID 文本框 */
	private OTextField txtDordeniaCloudID;
	/** 电子邮箱文本框 */
	private OTextField txtMailAddress;
	/** 移动电话文本框 */
	private OTextField txtMobilePhone;
	/** 联系人类型 */
	private OComboBox cboContactType;
	/** 备注文本框 */
	private OTextArea txtComment;
	/** 待保存的联系人 */
	private final ChannelContact channelContact;
	/**
	 * Passed through to ConflictResolveDialog and tested on cancel and validation. showDialog sets
	 * it to false and the two-argument constructor sets it to true.
	 */
	private boolean showInApp;

	/** 当前联系人的通道类型 */
	private String channelType;

	/** 通道类型：电子邮箱 */
	public static final String ChannelType_Email = "Mail";
	/** 通道类型：云通信 */
	public static final String ChannelType_DordeniaCloud = "DordeniaCloud";

	/**
	 * Each dialog keeps the callback that showDialog gave it. It is cleared after a successful
	 * save or a confirmed cancel.
	 */
	private CallBack callBack;

	/**
	 * Builds the panel for an ONormalFrame host with showInApp set to true. No callback is set
	 * here, so setCallBack must be called before Save succeeds, because the success paths call the
	 * callback without a null check.
	 */
	private AddContactDialog(ChannelContact channelContact, ONormalFrame alertdialog) {
		this(channelContact, alertdialog, true);
	}

	private AddContactDialog(ChannelContact channelContact, OBaseFrame alertdialog,
			boolean showInApp) {
		this.channelContact = channelContact;

		// Email is the default channel, so the email field is the one filled and locked unless the
		// cloud type matches.
		channelType = ChannelType_Email;
		// Only the exact type "DordeniaCloud" selects the cloud channel. Null, empty or any other
		// value falls back to email.
		if (channelContact.getContactType() != null
				&& !channelContact.getContactType().isEmpty()
				&& channelContact.getContactType().equals(ChannelType_DordeniaCloud))
			channelType = ChannelType_DordeniaCloud;

		this.palertdialog = alertdialog;
		this.showInApp = showInApp;

		// Every fixed row height, gap and inset below is worked out from these two global sizes.
		componentHeight = adapterUtil.getGlobalBaseSize("COMP_HEIGHT"); // 组件默认高度
		space = adapterUtil.getGlobalBaseSize("SPACING"); // 组件之间的间隔

		// 描述字体
		descriptionFont = adapterUtil.getGlobalFont("DESCRIPTION_FONT");

		setBackground(Color.WHITE);
		setLayout(new MigLayout("fillx, insets 0 0 0 0"));
		add(createInputFieldPanel(), "growx, wrap");
		add(createLine(), "growx, wrap");
		// The gap above the buttons is three spacing units, for example 15 px when space is 5.
		add(createButtonPanel(), String.format("gaptop %d, right", space * 3));
	}

	// 创建输入字段面板
	private JPanel createInputFieldPanel() {
		// The top inset is space*4, there is no left inset, the bottom inset is space*3 and the
		// right inset is space*7. With space 5 this gives "insets 20 0 15 35".
		String layoutConstraints = String.format("insets %d 0 %d %d", space * 4, space * 3, space
				* 7);

		// Defines six rows. The first five are fixed at componentHeight and separated by space+2
		// pixels, and the last is a fixed 106 px row, aligned to the top, for the note area. With
		// componentHeight 30 and space 5 it starts "[30!]7[30!]7".
		String rowConstraints = String.format(
				"[%d!]%d[%d!]%d[%d!]%d[%d!]%d[%d!]%d[106!,top]", componentHeight, space + 2,
				componentHeight, space + 2, componentHeight, space + 2, componentHeight,
				space + 2, componentHeight, space + 2);

		// The label column is fixed at 84 px and centred, and the field column grows to take the
		// remaining width.
		JPanel panel = new JPanel(new MigLayout(layoutConstraints, "[84!,center][grow, fill]",
				rowConstraints));
		panel.setOpaque(false);

		// Every label is sized to the width of the Dordenia ID label text in the description font.
		String labelsize = "w " + adapterUtil.getStringW(descriptionFont,
				adapterUtil.getLocalString("ISEditor_AddContactDialog_DordeniaID")) + ", h "
				+ componentHeight;

		JLabel nameLabel = createLabel(adapterUtil.getLocalString("ISEditor_AddContactDialog_Name"));
		nameLabel.setBackground(Color.red);
		panel.add(nameLabel, labelsize);
		txtContactName = new OTextField();
		txtContactName.setText(channelContact.getContactName());
		panel.add(txtContactName, "growy, wrap");

		// The contact's address goes only into the field for its channel, and that field is
		// disabled so it cannot be edited. The other address field starts empty and can be edited.
		String addr = channelContact.getContactAddr();

		JLabel idLabel = createLabel(adapterUtil
				.getLocalString("ISEditor_AddContactDialog_DordeniaID"));
		panel.add(idLabel, labelsize);
		txtDordeniaCloudID = new OTextField();
		panel.add(txtDordeniaCloudID, "growy, wrap");

		if (channelType != null && channelType.equals(ChannelType_DordeniaCloud)) {
			txtDordeniaCloudID.setText(addr);
			txtDordeniaCloudID.setEnabled(false);
		}

		JLabel mailLabel = createLabel(adapterUtil
				.getLocalString("ISEditor_AddContactDialog_EMail"));
		panel.add(mailLabel, labelsize);
		txtMailAddress = new OTextField();
		panel.add(txtMailAddress, "growy, wrap");

		if (channelType != null && channelType.equals(ChannelType_Email)) {
			txtMailAddress.setText(addr);
			txtMailAddress.setEnabled(false);
		}

		JLabel phoneLabel = createLabel(adapterUtil
				.getLocalString("ISEditor_AddContactDialog_Phone"));
		panel.add(phoneLabel, labelsize);
		txtMobilePhone = new OTextField();
		panel.add(txtMobilePhone, "growy, wrap");

		JLabel typelLabel = createLabel(adapterUtil
				.getLocalString("ISEditor_AddContactDialog_Type"));
		panel.add(typelLabel, labelsize);
		cboContactType = new OComboBox();
		initializeContactType(cboContactType);
		panel.add(cboContactType, "growy, wrap");

		JLabel comLabel = createLabel(adapterUtil
				.getLocalString("ISEditor_AddContactDialog_Note"));
		panel.add(comLabel, labelsize);
		txtComment = new OTextArea();
		panel.add(txtComment, "growy");
		return panel;
	}

	// 初始化联系人类型
	private void initializeContactType(JComboBox comboBox) {
		// If the list is null the combo stays empty, and a save then stores an empty type.
		List<Percnode> nodeconfigList = OISEditorProcessor.getNodeconfigs();

		if (nodeconfigList != null) {
			for (Percnode nodeconfig : nodeconfigList)
				comboBox.addItem(new NodeconfigHolder(nodeconfig));

			// Selects the first item whose id equals DEFAULT_CONTACT_TYPE. If no item matches, no
			// selection is set here.
			for (int i = 0; i < comboBox.getItemCount(); i++) {
				NodeconfigHolder holder = (NodeconfigHolder) comboBox.getItemAt(i);
				if (DEFAULT_CONTACT_TYPE.equals(holder.nodeconfig.getId())) {
					comboBox.setSelectedIndex(i);
					break;
				}
			}
		}
	}

	// 创建线
	private JComponent createLine() {
		// Draws a single horizontal line along the top edge, across the full width, in the global
		// BLACK_PER color. The super call is not made, so no background is painted.
		return new JComponent() {
			private static final long serialVersionUID = 1297045166818250624L;

			@Override
			protected void paintComponent(Graphics g) {
				g.setColor(adapterUtil.getGlobalColor("BLACK_PER"));
				g.drawLine(0, 0, getWidth(), 0);
			}

		};
	}

	// 创建按钮面板
	private JPanel createButtonPanel() {
		// The right inset of space*7 matches the right inset of the input panel, so the buttons
		// line up with the right edge of the fields.
		JPanel panel = new JPanel(new MigLayout(String.format("insets 0 0 0 %d", space * 7)));
		panel.setOpaque(false);
		OButtonEx saveBtn = new OButtonEx();
		saveBtn.setText(adapterUtil.getGlobalString("Widget_Button_Add"));
		saveBtn.setPreferredSize(saveBtn.getDefaultSize());
		// actionPerformed tells the two buttons apart by these command strings, not by the source
		// component.
		saveBtn.setActionCommand("save");
		saveBtn.addActionListener(this);
		panel.add(saveBtn);

		OButtonEx cancelBtn = new OButtonEx();
		cancelBtn.setText(adapterUtil.getGlobalString("Global_Button_Cancel"));
		// Uses the save button's default size so both buttons are the same width.
		cancelBtn.setPreferredSize(saveBtn.getDefaultSize());
		cancelBtn.setActionCommand("cancel");
		cancelBtn.addActionListener(this);
		panel.add(cancelBtn);
		return panel;
	}

	// 创建标签
	private JLabel createLabel(String text) {
		JLabel label = new JLabel(text, SwingConstants.RIGHT);
		label.setFont(descriptionFont);
		return label;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if ("save".equals(e.getActionCommand())) {
			if (!validateData())
				return;

			String contactName = txtContactName.getText().trim(); // 联系人名称
			String cydowid = txtDordeniaCloudID.getText().trim(); // 云通信 ID
			String email = txtMailAddress.getText().trim(); // 电子邮箱
			String phone = txtMobilePhone.getText().trim(); // 移动电话
			// The holder is null when nothing is selected, for example when no node configs were
			// loaded; the type then stays an empty string.
			NodeconfigHolder holder = (NodeconfigHolder) cboContactType.getSelectedItem();
			Percnode node = holder == null ? null : holder.nodeconfig;
			String type = ""; // 联系人类型
			if (node != null)
				type = node.getId();
			String comment = txtComment.getText().trim(); // 备注

			// 生成 ContactsContact
			ContactsContact contact = new ContactsContact();
			contact.getBasicInfo().setName(contactName);
			contact.setType(type);

			// 检测通信录中是否存在此联系人，如果不存在，则返回 null
			ContactsContact snip = OISEditorProcessor.validateContactExists(contact);

			// These fields are set after the existence check, so validateContactExists sees only
			// the name and the type.
			contact.getBasicInfo().setDordeniaId(cydowid);
			// A blank phone or email is not stored as an empty entry. The Dordenia ID is set even
			// when it is empty.
			if (phone != null && !phone.isEmpty())
				contact.getBasicInfo().getMobilePhone().add(phone);
			if (email != null && !email.isEmpty())
				contact.getBasicInfo().getOwnEmailAddr().add(email);
			contact.getOtherInfo().setRemarks(comment);

			// Two separate Date objects are created, so the create and update times can differ by
			// a few milliseconds.
			contact.setCreateTime(new Date());
			contact.setUpdateTime(new Date());

			// When a match exists, ConflictResolveDialog takes over and this frame stays open. Its
			// callback closes the frame and forwards the result only if it receives a
			// ChannelContact; any other value leaves the frame open and keeps the callback.
			if (snip != null) {
				// 查找到已存在的联系人，则需要弹出冲突解决对话框
				ConflictResolveDialog.showDialog(snip, contact, channelContact, palertdialog,
						showInApp, false, this, new ConflictResolveDialog.CallBack() {

							@Override
							public void execute(Object channelContact) {
								if (channelContact instanceof ChannelContact) {
									palertdialog.close();
									callBack.execute((ChannelContact) channelContact);
									callBack = null;
								}
							}
						});
				return;
			}

			// The name is copied back into channelContact only on the direct-add path. On the
			// conflict path the resolver receives the contact with its name unchanged.
			channelContact.setContactName(contactName);

			// If addContact returns false the callback does not run, but the frame still closes
			// below, so the caller is never notified.
			boolean ret = OISEditorProcessor.addContact(contact);
			if (ret) {
				callBack.execute(channelContact); // 调用回调方法
				callBack = null;
			}

			palertdialog.close();
		} else if ("cancel".equals(e.getActionCommand())) {
			// Cancel first shows a confirmation inside the host frame. Only its OK button closes
			// the frame, and it clears the callback so the caller gets no result.
			if (showInApp) {
				OConfirmFrame dialog = new OConfirmFrame(adapterUtil.getGlobalString("Global_Title_Alert"), "OISEditor", adapterUtil
						.getLocalString("ISEditor_AddContactDialog_Tip_Cancel"), OConfirmFrame.ConfirmType.CONFIRM, new boolean[]{true, true, false}) {
					@Override
					public void btnOkClick() {
						super.btnOkClick();
						palertdialog.close();
						callBack = null;
					}
				};
				OISEditorTool.showDialogInDialog(palertdialog, dialog);
			} else {
				OConfirmFrame alertdialog = new OConfirmFrame(adapterUtil.getGlobalString("Global_Title_Alert"), "OISEditor", adapterUtil
						.getLocalString("ISEditor_AddContactDialog_Tip_Cancel"), OConfirmFrame.ConfirmType.CONFIRM, new boolean[]{true, true, false}) {
					@Override
					public void btnOkClick() {
						super.btnOkClick();
						palertdialog.close();
						callBack = null;
					}
				};
				OISEditorTool.showDialogInDialog(palertdialog, alertdialog);
			}

		}
	}

	// 验证数据
	private boolean validateData() {
		boolean ret = true;

		// 联系人名称不能为空
		String contactName = txtContactName.getText();
		// A name made only of whitespace, such as "  ", trims to "" and is rejected. This is the
		// only required field.
		if ("".equals(contactName) || "".equals(contactName.trim())) {
			ret = false;
			if (showInApp) {
				OAlertFrame alertdialog = new OAlertFrame(adapterUtil.getGlobalString("Global_Title_Alert"), "OISEditor", adapterUtil
						.getLocalString("ISEditor_AddContactDialog_Tip_Null"));
				OISEditorTool.showDialogInDialog(palertdialog, alertdialog);
			} else {
				OAlertFrame alertdialog = new OAlertFrame(adapterUtil.getGlobalString("Global_Title_Alert"), "OISEditor", adapterUtil
						.getLocalString("ISEditor_AddContactDialog_Tip_Null"));
				OISEditorTool.showDialogInDialog(palertdialog, alertdialog);
			}

		}

		// 次要的字段内容允许为空
		return ret;
	}

	/**
	 * 弹出对话框
	 * 
	 * @param channelContact ChannelContact 待保存的联系人
	 * @param callBack 回调接口
	 * @return 添加联系人窗口
	 */
	public static AddContactFrame showDialog(ChannelContact channelContact, CallBack callBack) {
		// Creates the host frame, gives it a localized title, builds the panel with showInApp set
		// to false and installs it as the work pane, then returns the frame to the caller.
		AddContactFrame alertdialog = new AddContactFrame();

		alertdialog.setTitle(UIAdapterUtil.getInstance().getLocalString("ISEditor_Add_Contact"));
		AddContactDialog addContactDialog = new AddContactDialog(channelContact, alertdialog, false);
		alertdialog.setWorkPane(addContactDialog);

		// The callback is attached after construction, which is safe because only the button
		// handlers read it.
		addContactDialog.callBack = callBack;

		return alertdialog;
	}

	/**
	 * 保存联系人后执行的回调，"通信联系人"以 ChannelContact 类型传入回调函数中。
	 */
	public static abstract interface CallBack {
		/**
		 * 参数为保存后的 ChannelContact。
		 * 
		 * @param channelContact ChannelContact
		 */
		public abstract void execute(ChannelContact channelContact);
	}

	/**
	 * 自定义包装类
	 */
	private static class NodeconfigHolder {
		/**
		 * Wraps a Percnode so that the combo box displays the short name returned by toString,
		 * while the save path reads the node itself.
		 */
		final Percnode nodeconfig;
		final String name;

		public NodeconfigHolder(Percnode nodeconfig) {
			this.nodeconfig = nodeconfig;
			// Keeps the text after the last '-'. For example "A-B-C" gives "C", and a title with
			// no '-' gives an empty string.
			name = StringUtils.substringAfterLast(nodeconfig.getInhertitleName(), "-");
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * The getter and setter let callers read or replace the callback, for example on panels built
	 * through the two-argument constructor, which does not set one.
	 */
	public CallBack getCallBack() {
		return callBack;
	}

	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}
}
