/*
 * Drives the contact-sharing dialogs. startShare checks that the model holds vCard or contact ids,
 * then opens a share-type chooser whose Yes button routes back to actionPerformed. actionPerformed
 * dispatches on action commands. After checking network access and either a cloud login or a
 * default e-mail account, it opens a ShareFrame built on the same ShareModel. DoShare posts a
 * waiting message to the model's listeners and passes the model's contacts, note and type to
 * doShare; shareComplete later stores the result and notifies again. lockingFrame must be set
 * before startShare, since its icon is read and the dialogs lock onto it.
 */
package com.dordenia.app.contacts.view.sharecomp.controller;

import com.dordenia.app.contacts.view.alert.CheckCloudAlertFrame;
import com.dordenia.app.contacts.view.alert.ContactsAlertFactoty;
import com.dordenia.app.contacts.view.sharecomp.ChooseShareTypeFrame;
import com.dordenia.app.contacts.view.sharecomp.ShareFrame;
import com.dordenia.app.contacts.view.sharecomp.SharePanel;
import com.dordenia.app.contacts.view.sharecomp.model.ShareModel;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.net.NetWorkManager;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.List;

public class ShareController implements ActionListener{

	private ShareModel model;
	private ChooseShareTypeFrame chooseShareTypeFrame;
	private SharePanel page;
	private ShareFrame shareFrame;
	/**
	 * Parent frame that the chooser, the share frame and the no-selection alert lock onto and take
	 * their icon from; startShare and the ChooseShareType branch call getFrameIcon() on it
	 * directly.
	 */
	private OBaseFrame lockingFrame;
	private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
	/**
	 * When false, the ShareFrame opens without locking lockingFrame; the chooser and the alerts
	 * still lock their parents.
	 */
	private boolean needLock;
	
	
	public ShareController() {
		model = new ShareModel();
		this.needLock = true;
	}
	
	/**
	 * A null id list and an empty one both count as nothing selected. For example, vcardIds null
	 * and contactIds [] gives the no-card alert instead of the chooser.
	 */
	public void startShare(){
		if((model.getVcardIds() != null && !model.getVcardIds().isEmpty())
				|| (model.getContactIds() != null && !model.getContactIds().isEmpty())){
			chooseShareTypeFrame = new ChooseShareTypeFrame(adapterUtil.getLocalString("Contacts_Share_Type_ChooseType"), adapterUtil.getLocalString("Contacts_Share_Type_ChooseTypeTip"));
			chooseShareTypeFrame.getBtnYes().setActionCommand("ChooseShareType");
			chooseShareTypeFrame.getBtnYes().addActionListener(this);
			chooseShareTypeFrame.setFrameIcon(lockingFrame.getFrameIcon());
			chooseShareTypeFrame.open();
			chooseShareTypeFrame.lockFrame(lockingFrame);
		} else {
			nullSelectedAlert(adapterUtil.getLocalString("Contacts_Share_AlertTitle"),
					adapterUtil.getLocalString("Contacts_Share_Tip_NoCard"));
		}
	}

	/**
	 * Each branch matches an action command set on a button in startShare or in the
	 * ChooseShareType branch; any other command is ignored.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("ChooseShareType")) {
			boolean canShare = false;
			
			// The network check comes first, so with no connection neither the cloud login nor the
			// e-mail account is examined.
			if(!NetWorkManager.isInternetReachable()) {
				ContactsAlertFactoty.alert(11, null);
				return;
			}
			
			// True selects the cloud path, which needs a current cloud user; false selects the
			// e-mail path, which needs a default e-mail account. A failing check shows an alert
			// locked onto the chooser and returns, leaving the chooser open for another attempt.
			boolean shareType = chooseShareTypeFrame.isDordeniaCloudType();
			if(shareType){
				canShare = CloudUserManageService.getInstance().getCurrentUser() != null;
				if(!canShare){
					CheckCloudAlertFrame alertFrame = new CheckCloudAlertFrame();
					alertFrame.open();
					alertFrame.lockFrame(chooseShareTypeFrame);
					return;
				}
			}else{
				canShare = OISEditorProcessor.hasDefaultEMailAccount();
				if(!canShare){
					OConfirmFrame alertFrame = new OConfirmFrame(adapterUtil.getLocalString("Contacts_Share_AlertTitle"),
							"ContactsIFrame",
							adapterUtil.getLocalString("Contacts_Share_Tip_NoDefaultEmail"),
							OConfirmFrame.ConfirmType.INFORMATION,
							new boolean[] {true, false, true}) {
						@Override
						public void btnOkClick() {
							super.btnNoClick();
							HashMap<String, Object> msg = new HashMap<String, Object>();
							// The settings app receives a single map naming the left menu item it
							// should select.
							msg.put("itemid", "OriChannel.ChannelSettingPage");
							OAppManager.getInstance().execAction("OriSetting", "selectLeftMenuItem", new Object[] {msg}, true);
						}
					};
					alertFrame.getBtnYes().setText(adapterUtil.getLocalString("Contacts_Share_Btn_AddEmail"));
					alertFrame.getBtnClose().setText(adapterUtil.getLocalString("Contacts_Share_Btn_Cancel"));
					alertFrame.open();
					alertFrame.lockFrame(chooseShareTypeFrame);
					return;
				}
			}
			
			if(canShare){
				chooseShareTypeFrame.close();
				
				// The chosen type is written into the model before ShareFrame is constructed, so
				// the frame is built from a model that already carries it.
				model.setIsDordeniaCloudType(shareType);
				shareFrame = new ShareFrame(model);
				setPage(shareFrame.getSharePanel());
				// One controller listens to all three buttons: Ok returns to the chooser, Cancel
				// runs DoShare, and Close closes the frame.
				shareFrame.getBtnOk().setActionCommand("GoChooseShareType");
				shareFrame.getBtnCancel().setActionCommand("DoShare");
				shareFrame.getBtnClose().setActionCommand("CloseShareFrame");
				shareFrame.getBtnOk().addActionListener(this);
				shareFrame.getBtnCancel().addActionListener(this);
				shareFrame.getBtnClose().addActionListener(this);
				shareFrame.setFrameIcon(lockingFrame.getFrameIcon());
				shareFrame.open();
				if (this.needLock)
					shareFrame.lockFrame(lockingFrame);
				shareFrame.requestFocus();
			}
		} else if(e.getActionCommand().equals("GoChooseShareType")){
			
			// Reopens the existing chooser instead of building a new one; its Yes button is still
			// wired to this controller from startShare.
			shareFrame.close();
			chooseShareTypeFrame.open();
			chooseShareTypeFrame.lockFrame(lockingFrame);
			
		} else if(e.getActionCommand().equals("DoShare")){
			// Sharing proceeds only when the panel's getValue() is true; otherwise the click does
			// nothing.
			if(shareFrame.getSharePanel().getValue()){
				model.setReturnmsg(adapterUtil.getLocalString("Contacts_Share_Tip_Waiting"));
				// Listeners get event code -1 with the waiting text before doShare runs, and code
				// 1 from shareComplete once a result is stored.
				model.fireShareModelChanged(new ShareModelChangeEvent(-1, this));
				
				boolean isDordeniaCloudType = model.isIsDordeniaCloudType();
				List<OContactItem> listcontact = model.getListContact();
				String shareNote = model.getShareNote();
				doShare(listcontact, shareNote, isDordeniaCloudType);
			}
		} else if(e.getActionCommand().equals("CloseShareFrame")){
			shareFrame.close();
		}
	}

	/**
	 * Empty here, so the share itself happens only in an overriding subclass. Such a subclass
	 * receives the values read from the model just before the call and can report back through
	 * shareComplete.
	 */
	protected void doShare(List<OContactItem> listcontact, String shareNote, boolean isDordeniaCloudType){}
	
	/**
	 * The result is stored before firing so listeners can read it from the model.
	 */
	public void shareComplete(String[] result){
		model.setResult(result);
		model.fireShareModelChanged(new ShareModelChangeEvent(1, this));
	}
	
	private void nullSelectedAlert(String title, String message){
		OAlertFrame alertdialog = new OAlertFrame(title, "ContactsIFrame", message) {};
		alertdialog.open();
		alertdialog.lockFrame(lockingFrame);
	}


	
	//==========================
	// Getter and Setter
	//==========================
	
	public ShareModel getModel() {
		return model;
	}

	public void setModel(ShareModel model) {
		this.model = model;
	}

	public ChooseShareTypeFrame getChooseShareTypeFrame() {
		return chooseShareTypeFrame;
	}

	public void setChooseShareTypeFrame(ChooseShareTypeFrame chooseShareTypeFrame) {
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

	public void setNeedLock(boolean needLock) {
		this.needLock = needLock;
	}

}
