/*
 * Drives the share flow for contact cards. startShare checks that the model holds card or contact
 * ids and opens a type chooser, whose Yes button routes back into actionPerformed. That handler
 * checks network access, then a stored cloud account or a default mail account, and opens the
 * share frame. The share command fires START on the model and hands recipients, note and type to
 * doShare, which subclasses fill in; shareComplete fires COMPLETED. Every frame locks onto
 * lockingFrame or onto another frame here, so lockingFrame must be set before startShare.
 */
package com.dordenia.app.contacts.view.sharecomp.controller;

import com.dordenia.app.channel.data.entity.ChannelContact;
import com.dordenia.app.contacts.view.alert.CheckCloudAlertFrame;
import com.dordenia.app.contacts.view.alert.ContactsAlertFactoty;
import com.dordenia.app.contacts.view.sharecomp.ChooseShareTypeFrame;
import com.dordenia.app.contacts.view.sharecomp.ShareFrame;
import com.dordenia.app.contacts.view.sharecomp.SharePanel;
import com.dordenia.app.contacts.view.sharecomp.model.ShareModel;
import com.dordenia.app.explorer.widget.basic.AddContactDialog;
import com.dordenia.app.explorer.widget.basic.event.SearchDropdownClickEvent;
import com.dordenia.app.explorer.widget.basic.event.SearchDropdownClickListener;
import com.dordenia.app.explorer.widget.basic.model.OInnerBlock;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.comm.net.utils.NetWorkUtils;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.List;

/**
 * 发送名片的控制器基类
 * 
 * 
 */
public class ShareController implements ActionListener,
		SearchDropdownClickListener {
	/**
	 * 获取模型数据
	 */
	private ShareModel model;

	/**
	 * 选择发送类型的面板
	 */
	private ChooseShareTypeFrame chooseShareTypeFrame;

	/**
	 * Share panel of the current share frame; it is set when the share frame is built and read
	 * later by the add-contact callback.
	 */
	private SharePanel page;

	private ShareFrame shareFrame;

	/**
	 * Frame that the chooser, the share frame and the alerts lock onto and copy their icon from;
	 * startShare reads its icon, so it must be set first.
	 */
	private OBaseFrame lockingFrame;

	// UI布局转换工具类
	private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

	/**
	 * share controller 初始化函数
	 */
	public ShareController() {
		// A fresh model has null id lists, so startShare only shows the no-card alert until ids
		// are set on it.
		model = new ShareModel();
	}

	/**
	 * 弹出窗口
	 */
	public void startShare() {
		// A null list counts as empty; sharing goes ahead if either list holds at least one id.
		if ((model.getVcardIds() != null && !model.getVcardIds().isEmpty())
				|| (model.getContactIds() != null && !model.getContactIds()
						.isEmpty())) {
			chooseShareTypeFrame = new ChooseShareTypeFrame(adapterUtil
					.getLocalString("Contacts_Share_Type_ChooseType"),
					adapterUtil.getLocalString("Contacts_Share_Type_ChooseTypeTip"));

			// This command string is matched by exact comparison in actionPerformed.
			chooseShareTypeFrame.getBtnYes().setActionCommand(
					"ChooseShareType");
			chooseShareTypeFrame.getBtnYes().addActionListener(this);
			chooseShareTypeFrame.setFrameIcon(lockingFrame.getFrameIcon());
			chooseShareTypeFrame.open();
			chooseShareTypeFrame.lockFrame(lockingFrame);
		} else {
			nullSelectedAlert(
					adapterUtil.getLocalString("Contacts_Share_AlertTitle"),
					adapterUtil.getLocalString("Contacts_Share_Tip_NoCard"));
			return;
		}
	}

	/**
	 * 动作响应事件
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Each command string compared here is set on a button, either in startShare or where the
		// share frame is built further down.
		if (e.getActionCommand().equals("ChooseShareType")) {
			boolean canShare = false;
			// Checked before the type is read, so with no network neither account check runs and
			// the chooser stays open.
			if (!NetWorkUtils.isInternetReachable()) {
				// 网络不可用的情况下, 无法分享
				ContactsAlertFactoty.alert(11, null);
				return;
			}
			boolean shareType = chooseShareTypeFrame.isDordeniaCloudType();
			if (shareType) {
				DordeniaSystem system = DordeniaSystem.getInstance();
				// Only whether this property exists matters; its value is not read.
				canShare = system.getProperty("cydowuser") != null;
				if (!canShare) {
					// Builds an HTML message of two lines, a blank line, then a grey third line;
					// setSupportHTML(true) below is what lets these tags take effect.
					String alertContent = "<html>"
							+ adapterUtil
									.getLocalString("Contacts_Share_Tip_NoDordeniaCloudID1")
							+ "<br>";
					alertContent = alertContent
							+ adapterUtil
									.getLocalString("Contacts_Share_Tip_NoDordeniaCloudID2")
							+ "<br><br>";
					alertContent = alertContent
							+ "<font color = '#606060'>"
							+ adapterUtil
									.getLocalString("Contacts_Share_Tip_NoDordeniaCloudID3")
							+ "</font>";
					CheckCloudAlertFrame alertFrame = new CheckCloudAlertFrame(
							adapterUtil
									.getLocalString("Contacts_Share_AlertTitle"),
							"ContactsIFrame", alertContent,
							OConfirmFrame.ConfirmType.INFORMATION);
					alertFrame.setSupportHTML(true);
					alertFrame.getMsg().setFont(
							adapterUtil.getLocalFont("INFORMATION_FONT"));
					alertFrame.setBtnYesText(adapterUtil
							.getLocalString("Contacts_Share_Btn_AddUser"));
					alertFrame.setBtnNoText(adapterUtil
							.getLocalString("Contacts_Share_Btn_BindingUser"));
					alertFrame.setBtnCloseText(adapterUtil
							.getLocalString("Contacts_Share_Btn_NoAddUser"));
					alertFrame.open();
					// The alert locks the chooser rather than lockingFrame, and the return keeps
					// the share frame from opening.
					alertFrame.lockFrame(chooseShareTypeFrame);
					return;
				}
			} else {
				// Mail type: sharing needs a default mail account instead of a cloud account.
				canShare = OISEditorProcessor.hasDefaultEMailAccount();
				if (!canShare) {
					OConfirmFrame alertFrame = new OConfirmFrame(
							adapterUtil
									.getLocalString("Contacts_Share_AlertTitle"),
							"ContactsIFrame",
							adapterUtil
									.getLocalString("Contacts_Share_Tip_NoDefaultEmail"),
							OConfirmFrame.ConfirmType.INFORMATION, new boolean[] { true,
									false, true }) {
						// OK asks the app manager to open the settings page for channels so a mail
						// account can be added; this share attempt still stops at the return
						// below.
						@Override
						public void btnOkClick() {
							HashMap<String, Object> msg = new HashMap<String, Object>();
							msg.put("itemid",
									"OriChannel.ChannelSettingPage");
							OAppManager.getInstance().execAction("OriSetting",
									"selectLeftMenuItem",
									new Object[] { msg }, true);
						}
					};
					alertFrame.getMsg()
							.setFont(
									adapterUtil
											.getLocalFont("INFORMATION_FONT"));
					alertFrame.getBtnYes().setText(
							adapterUtil
									.getLocalString("Contacts_Share_Btn_AddEmail"));
					alertFrame.getBtnClose().setText(
							adapterUtil
									.getLocalString("Contacts_Share_Btn_Cancel"));
					alertFrame.open();
					alertFrame.lockFrame(chooseShareTypeFrame);
					return;
				}
			}
			// Always true here, since both failing checks return early; the type is stored in the
			// model before ShareFrame is built from it.
			if (canShare) {
				chooseShareTypeFrame.close();
				model.setIsDordeniaCloudType(shareType);
				shareFrame = new ShareFrame(model);
				// page must be set before the dropdown listener is added, because
				// searchDropdownClick reads page.
				setPage(shareFrame.getSharePanel());
				page.getContactInput().addSearchDropdownClickListener(this);
				// All three buttons get commands that route back into this same method.
				shareFrame.getBtnOk().setActionCommand("GoChooseShareType");
				shareFrame.getBtnCancel().setActionCommand("DoShare");
				shareFrame
						.getBtnClose().setActionCommand("CloseShareFrame");
				shareFrame.getBtnOk().addActionListener(this);
				shareFrame.getBtnCancel().addActionListener(this);
				shareFrame.getBtnClose().addActionListener(this);
				shareFrame.setFrameIcon(lockingFrame.getFrameIcon());
				shareFrame.open();
				shareFrame.lockFrame(lockingFrame);
			}
		} else if (e.getActionCommand().equals("GoChooseShareType")) {
			// Reopens the same chooser instance instead of building a new one.
			shareFrame.close();
			chooseShareTypeFrame.open();
			chooseShareTypeFrame.lockFrame(lockingFrame);
		} else if (e.getActionCommand().equals("DoShare")) {
			// getValue gates the share; when it returns false nothing fires and the share frame
			// stays open.
			if (shareFrame.getSharePanel().getValue()) {
				// The waiting text is stored before START fires, so listeners can read it from the
				// model.
				model.setReturnmsg(adapterUtil
						.getLocalString("Contacts_Share_Tip_Waiting"));
				model.fireShareModelChanged(new ShareModelChangeEvent(
						ShareModelChangeEvent.START, this));
				// Arguments are read from the model only after START has been delivered to every
				// listener.
				boolean isDordeniaCloudType = model.isIsDordeniaCloudType();
				List<String> listcontact = model.getListContact();
				String shareNote = model.getShareNote();
				doShare(listcontact, shareNote, isDordeniaCloudType);
			}
		} else if (e.getActionCommand().equals("CloseShareFrame")) {
			shareFrame.close();
		}
	}

	// 由子类重写实现
	protected void doShare(List<String> listcontact, String shareNote,
			boolean isDordeniaCloudType) {
	}

	/**
	 * Notifies every model listener with COMPLETED, the counterpart of the START event fired
	 * before doShare.
	 */
	public void shareComplete() {
		model.fireShareModelChanged(new ShareModelChangeEvent(
				ShareModelChangeEvent.COMPLETED, this));
	}

	/**
	 * Shown by startShare when there are no ids; the alert locks onto lockingFrame.
	 */
	private void nullSelectedAlert(String title, final String message) {
		OAlertFrame alertdialog = new OAlertFrame(title, "ContactsIFrame",
				message) {

		};
		alertdialog.open();
		alertdialog.lockFrame(lockingFrame);
	}

	/**
	 * Works on a clone of the clicked block. The new contact takes the block's inner text as its
	 * address and its text as its name, and its type follows the model's share type. When the
	 * dialog's callback runs, the clone takes the saved name and the contact input is refreshed
	 * with it.
	 */
	@Override
	public void searchDropdownClick(SearchDropdownClickEvent e) {
		// 展示添加联系人弹出框
		final OInnerBlock operObj = e.getOperObj().clone();
		ChannelContact contact = new ChannelContact();
		contact.setContactAddr(operObj.getInnerText());
		contact.setContactName(operObj.getText());
		if (model.isIsDordeniaCloudType()) {
			contact.setContactType("DordeniaCloud");
		} else {
			contact.setContactType("Mail");
		}
		ONormalFrame frame = AddContactDialog.showDialog(contact,
				new AddContactDialog.CallBack() {

					@Override
					public void execute(ChannelContact channelContact) {
						operObj.setText(channelContact.getContactName());
						page.getContactInput().updateCompStatus(operObj);
					}
				});
		// The dialog copies the share frame's class and icon and locks onto it, so shareFrame must
		// already exist.
		frame.setFrameClass(shareFrame.getFrameClass());
		frame.setFrameIcon(shareFrame.getFrameIcon());
		frame.open();
		frame.lockFrame(shareFrame);
	}

	// setter and getter

	public ShareModel getModel() {
		return model;
	}

	public void setModel(ShareModel model) {
		this.model = model;
	}

	public ChooseShareTypeFrame getChooseShareTypeFrame() {
		return chooseShareTypeFrame;
	}

	public void setChooseShareTypeFrame(
			ChooseShareTypeFrame chooseShareTypeFrame) {
		this.chooseShareTypeFrame = chooseShareTypeFrame;
	}

	public SharePanel getPage() {
		return page;
	}

	public void setPage(SharePanel page) {
		this.page = page;
	}

	public ShareFrame getShareFrame() {
		return shareFrame;
	}

	public void setShareFrame(ShareFrame shareFrame) {
		this.shareFrame = shareFrame;
	}

	public OBaseFrame getLockingFrame() {
		return lockingFrame;
	}

	public void setLockingFrame(OBaseFrame lockingFrame) {
		this.lockingFrame = lockingFrame;
	}

	public UIAdapterUtil getAdapterUtil() {
		return adapterUtil;
	}

	public void setAdapterUtil(UIAdapterUtil adapterUtil) {
		this.adapterUtil = adapterUtil;
	}
}
