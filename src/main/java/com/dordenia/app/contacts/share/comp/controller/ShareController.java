/*
 * Drives the contact-sharing dialogs: startShare checks that the model holds card or contact IDs
 * and opens a share-type choice frame, and actionPerformed then routes every button press by its
 * action command string. Choosing a type checks the network, then either login (cloud) or a
 * default e-mail account plus a 50 MB size cap (e-mail), and builds or reuses a ShareFrame.
 * "DoShare" fires a START event and hands the contacts to the subclass's doShare. shareComplete
 * stores a result and fires COMPLETED. lockingFrame must be set before startShare, since its icon
 * and window mode are copied from it.
 */
package com.dordenia.app.contacts.share.comp.controller;

import com.dordenia.app.contacts.common.alert.ContactsAlertFactoty;
import com.dordenia.app.contacts.share.comp.ChooseShareTypeFrame;
import com.dordenia.app.contacts.share.comp.ShareFrame;
import com.dordenia.app.contacts.share.comp.SharePanel;
import com.dordenia.app.contacts.share.comp.model.ShareModel;
import com.dordenia.app.contacts.share.comp.model.ShareResult;
import com.dordenia.app.explorer.data.converter.LDataConverter;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.net.NetWorkManager;
import com.dordenia.framework.pips.user.PipsUser;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.utils.ClipboardUtils;
import com.dordenia.framework.utils.DordeniaUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

public abstract  class ShareController implements ActionListener {
	private ShareModel model;
	private ChooseShareTypeFrame chooseShareTypeFrame;
	private SharePanel page;
	private ShareFrame shareFrame;
	private OBaseFrame lockingFrame;
	private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

	/**
	 * When false, the share frame opens without locking lockingFrame; the constructor sets it to
	 * true.
	 */
	private boolean needLock;

	public ShareController(){
		model = new ShareModel();
		needLock = true;
	}
	
	public void startShare() {
		// One non-empty list is enough; if both are null or empty, only the no-card alert is
		// shown.
		if((model.getVcardIds() != null && !model.getVcardIds().isEmpty()) ||
			(model.getContactIds() != null && !model.getContactIds().isEmpty())) {
			chooseShareTypeFrame = new ChooseShareTypeFrame(
					adapterUtil.getLocalString("Contacts_Share_Type_ChooseType"),
					adapterUtil.getLocalString("Contacts_Share_Type_ChooseTypeTip"));
			chooseShareTypeFrame.getBtnYes().setActionCommand("ChooseShareType");
			chooseShareTypeFrame.getBtnYes().addActionListener(this);
			// lockingFrame is dereferenced here, so setLockingFrame has to run before startShare.
			chooseShareTypeFrame.setFrameIcon(lockingFrame.getFrameIcon());
			chooseShareTypeFrame.setShowInWindow(lockingFrame.isShowInWindow());
			chooseShareTypeFrame.open();
			chooseShareTypeFrame.lockFrame(lockingFrame);
		}else {
			nullSelectedAlert(adapterUtil.getLocalString("Contacts_Share_AlertTitle"),
					adapterUtil.getLocalString("Contacts_Share_Tip_NoCard"));
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getActionCommand().equals("ChooseShareType") ) {
			boolean canShare = false;
			// The network is checked before either share type, so with no connection neither login
			// nor e-mail is examined and the choice frame stays open.
			if (!NetWorkManager.isInternetReachable()) {
				ContactsAlertFactoty.alert(11, lockingFrame);
				return;
			}
			// True selects the cloud share; false takes the e-mail path with its account and size
			// checks.
			boolean shareType = chooseShareTypeFrame.isDordeniaCloudType();
			if(shareType) {
				canShare = DordeniaUtil.isLogin();
				if(!canShare){
					// The login frame opens over the choice frame, which is left open so Yes can
					// be pressed again after logging in.
					DordeniaUtil.showLoginFrame(chooseShareTypeFrame);
					return;
				}
			}else{
				canShare = OISEditorProcessor.hasDefaultEMailAccount();
				if(!canShare) {
					// The OK button is relabelled "add e-mail": it closes the dialog through
					// btnNoClick and asks the settings app to select the channel settings menu
					// item.
					OConfirmFrame alertFrame = new OConfirmFrame(
							adapterUtil.getLocalString("Contacts_Share_AlertTitle"),
							"ContactsIFrame",
							adapterUtil.getLocalString("Contacts_Share_Tip_NoDefaultEmail"),
							OConfirmFrame.ConfirmType.INFORMATION,new boolean[]{true,false,true}){
						public void btnOkClick(){
							super.btnNoClick();
							HashMap<String, Object> msg = new HashMap<String, Object>();
							msg.put("itemid", "OriChannel.ChannelSettingPage");
					       	OAppManager.getInstance().execAction("OriSetting","selectLeftMenuItem", new Object[]{msg} ,true);
						}
					};
					
					alertFrame.getBtnYes().setText(adapterUtil.getLocalString("Contacts_Share_Btn_AddEmail"));
					alertFrame.getBtnClose().setText(adapterUtil.getLocalString("Contacts_Share_Btn_Cancel"));
					alertFrame.open();
					alertFrame.lockFrame(chooseShareTypeFrame);
					return;
				}
				// Both ID lists are merged, so an ID present in both is measured twice.
				List<String> cardIds = new ArrayList<String>();
				if(model.getVcardIds() != null) 
					cardIds.addAll(model.getVcardIds());
				if(model.getContactIds() != null) 
					cardIds.addAll(model.getContactIds());
					
					// Each snippet adds its JSON byte length, plus its Long "dsize" when its
					// template enables unstructured data; the cap is 50*1024*1024 = 52,428,800
					// bytes, and IDs with no snippet add nothing.
					long totalSize = 0;
					long allowSize = 50*1024*1024L;//50M
					LDataConverter lDataConverter = new LDataConverter();
					for(String id : cardIds){
						InfoSnippet infoSnippet = OISEditorProcessor.getInfoSnippet(id, "", false);
						if(null == infoSnippet) {
							continue;
						}
				        boolean isEnableUnsc = InfoSnippetHelper.isEnableUnstrucData(infoSnippet
				                .getIstemplate());
				        if(isEnableUnsc){
							Object dsize = infoSnippet.getMainstruct().get("dsize");
							if(null != dsize && dsize instanceof Long)
								totalSize += (Long)dsize;
						}
						totalSize += lDataConverter.EntityToJson(infoSnippet).toString().getBytes().length;
				        
						// The check runs after every card, so the loop stops at the first card
						// that pushes the total past the cap. The alert is posted through
						// invokeLater and the choice frame stays open.
						if(totalSize > allowSize){
							SwingUtilities.invokeLater(new Runnable() {
								@Override
								public void run() {
									OAlertFrame alertdialog = new OAlertFrame(adapterUtil.getLocalString("Contacts_Alert_Title")
										,"ContactsIFrame",String.format(adapterUtil.getLocalString("Contacts_Share_Tip_EmailShare_OutSize"), 50)) {
									};
									alertdialog.open();
									alertdialog.lockFrame(lockingFrame);
								}
							});
							return;
						}
					}
			}
			if(canShare) {
				chooseShareTypeFrame.close();
				// An existing ShareFrame is reused unless none exists or it was built for the
				// other share type. Switching type therefore rebuilds the frame, while reopening
				// with the same type keeps the panel's state.
				if(shareFrame == null || model.isIsDordeniaCloudType() != shareType) {
					model.setIsDordeniaCloudType(shareType);
					shareFrame = new ShareFrame(model,this);
					setPage(shareFrame.getSharePanel());
					// Ok leads back to type choice, Cancel performs the share, and Close only
					// closes. Listeners are added only to a newly built frame, so a reused frame
					// never gets duplicate ones.
					shareFrame.getBtnOk().setActionCommand("GoChooseShareType");
					shareFrame.getBtnCancel().setActionCommand("DoShare");
					shareFrame.getBtnClose().setActionCommand("CloseShareFrame");
					shareFrame.getBtnOk().addActionListener(this);
					shareFrame.getBtnCancel().addActionListener(this);
					shareFrame.getBtnClose().addActionListener(this);
					shareFrame.setFrameIcon(lockingFrame.getFrameIcon());
					shareFrame.setShowInWindow(lockingFrame.isShowInWindow());
					
				}
				shareFrame.open();
				if(needLock)
					shareFrame.lockFrame(lockingFrame);
			}
		}else if(e.getActionCommand().equals("GoChooseShareType")) {
			shareFrame.close();
			chooseShareTypeFrame.open();
			chooseShareTypeFrame.lockFrame(lockingFrame);
		}else if(e.getActionCommand().equals("DoShare")) {
			// When the panel's getValue returns false, the share does not start and the frame
			// stays as it is.
			if(!shareFrame.getSharePanel().getValue()) 
				return;
			// The waiting message and START event go out before doShare, so listeners can show
			// progress while it runs.
			model.setReturnmsg(adapterUtil.getLocalString("Contacts_Share_Tip_Waiting"));
			model.fireShareModelChanged(	new ShareModelChangeEvent(ShareModelChangeEvent.START,this));
			boolean isDordeniaCloudType = model.isIsDordeniaCloudType();
			List<OContactItem> listcontact = model.getListContact();
			String shareNote = model.getShareNote();
			doShare(listcontact,shareNote,isDordeniaCloudType,model.isContinueShare());
		}else if(e.getActionCommand().equals("CloseShareFrame")) {
			shareFrame.close();
		}else if(e.getActionCommand().equals("RETRY")) {
			model.setReturnmsg(adapterUtil.getLocalString("Contacts_Share_Tip_Waiting"));
			model.fireShareModelChanged(	new ShareModelChangeEvent(ShareModelChangeEvent.START,this));
			// Retry goes through the contacts share model of the result already stored in the
			// model, so a prior shareComplete is required. Its result is applied at once through
			// shareComplete.
			ShareResult ret = model.getResult().getContactsShareModel().retryShare();
			shareComplete(ret);
		}else if(e.getActionCommand().equals("COPY_SHARE_LINK")) {
			copyShareLink();
		}
	}
	
	/**
	 * Performs the actual share for the subclass; results are expected back through shareComplete,
	 * which is public for that purpose.
	 */
	protected abstract void doShare(List<OContactItem> listcontact, String shareNote, boolean isDordeniaCloudType,
			boolean isContinueShare);
	
	/**
	 * The result is stored before COMPLETED fires, so listeners can read it from the model.
	 */
	public void shareComplete(ShareResult result) {
		model.setResult(result);
		model.fireShareModelChanged(	new ShareModelChangeEvent(ShareModelChangeEvent.COMPLETED,this));
	}
	
	/**
	 * The Cancel button, which carries the share command, briefly shows a success label and is
	 * disabled. The link text is formatted with the current user's name, or the fallback name when
	 * no user is logged in.
	 */
	public void copyShareLink() {
		shareFrame.getBtnCancel().setText(adapterUtil.getLocalString("Share_Button_CopyShareLinkSuc"));
		shareFrame.getBtnCancel().setEnabled(false);
		String username = "示例用户";
		PipsUser user = PipsUserManageService.getInstance().getCurrentUser();
		if(user != null) {
			username = user.getUserName();
		}
		ClipboardUtils.setClipboardString(String.format(adapterUtil.getLocalString("Share_ShareLink"), username));
		// Stopping itself on the first tick makes the timer fire once, restoring the button label
		// and state after 2000 ms.
		Timer t = new Timer(2000, new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				((Timer)e.getSource()).stop();
				shareFrame.getBtnCancel().setText(adapterUtil.getLocalString("Share_Button_CopyShareLink"));
				shareFrame.getBtnCancel().setEnabled(true);
			}
		});
		t.start();
	}
	
	/**
	 * Shows a plain alert locked to lockingFrame, used when there is nothing selected to share.
	 */
	private void nullSelectedAlert(String title,String message) {
		OAlertFrame alertdialog = new OAlertFrame(title, "ContactsIFrame",message) {
			
		};
		alertdialog.open();
		alertdialog.lockFrame(lockingFrame);
	}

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
	
	/**
	 * Lets callers open the share frame without locking lockingFrame.
	 */
	public void setNeedLock(boolean needLock) {
		this.needLock = needLock;
	}
}
