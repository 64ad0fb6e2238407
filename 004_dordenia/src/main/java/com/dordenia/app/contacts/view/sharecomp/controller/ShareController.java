/*
 * Drives the contact-sharing dialogs. startShare opens a chooser for the share type when any vCard
 * or contact ids are set on the model, and otherwise shows an alert. actionPerformed then routes
 * each button's action command. The type choice is checked for network, cloud login or default
 * e-mail account, and an e-mail size limit before the share frame opens. A subclass's doShare does
 * the sharing and reports back through shareComplete. shareComplete stores the result and notifies
 * the model's listeners. setLockingFrame must be called before startShare, because startShare
 * reads that frame's icon.
 */
package com.dordenia.app.contacts.view.sharecomp.controller;

import com.dordenia.app.contacts.view.alert.CheckCloudAlertFrame;
import com.dordenia.app.contacts.view.alert.ContactsAlertFactoty;
import com.dordenia.app.contacts.view.sharecomp.ChooseShareTypeFrame;
import com.dordenia.app.contacts.view.sharecomp.ShareFrame;
import com.dordenia.app.contacts.view.sharecomp.SharePanel;
import com.dordenia.app.contacts.view.sharecomp.model.ShareModel;
import com.dordenia.app.contacts.view.sharecomp.model.ShareResult;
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
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.ClipboardUtils;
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

/**
 * Abstract because only doShare is left open. The same instance is registered as listener on every
 * chooser and share-frame button, so all clicks come back through actionPerformed.
 */
public abstract class ShareController implements ActionListener {
    /**
     * Created empty in the constructor. The caller must fill its vcard or contact ids before
     * startShare, or startShare only shows the no-card alert.
     */
    private ShareModel model;
    /**
     * Rebuilt on each startShare call, and reopened as-is by the GoChooseShareType command.
     */
    private ChooseShareTypeFrame chooseShareTypeFrame;
    /**
     * Set to the share frame's panel each time that frame is rebuilt.
     */
    private SharePanel page;
    /**
     * Null until the first accepted type choice, then reused while the chosen type stays the same.
     */
    private ShareFrame shareFrame;

    /**
     * Frame that the chooser, alerts and share frame lock onto. Its icon is copied to the chooser
     * and the share frame, so it must not be null when those are built.
     */
    private OBaseFrame lockingFrame;
    private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
    /**
     * True by default. It only decides whether the share frame locks lockingFrame.
     */
    private boolean needLock;

    public ShareController() {
        model = new ShareModel();
        needLock = true;
    }

    public void startShare() {
        // A list counts as selected only when it is non-null and non-empty. For example, vcardIds
        // null and contactIds ["a"] opens the chooser.
        if ((model.getVcardIds() != null && !model.getVcardIds().isEmpty())
                || (model.getContactIds() != null && !model.getContactIds().isEmpty())) {
            chooseShareTypeFrame = new ChooseShareTypeFrame(
                    adapterUtil.getLocalString("Contacts_Share_Type_ChooseType"),
                    adapterUtil.getLocalString("Contacts_Share_Type_ChooseTypeTip"));
            // Routes the chooser's Yes button back into actionPerformed under this command.
            chooseShareTypeFrame.getBtnYes().setActionCommand("ChooseShareType");
            chooseShareTypeFrame.getBtnYes().addActionListener(this);
            chooseShareTypeFrame.setFrameIcon(lockingFrame.getFrameIcon());
            chooseShareTypeFrame.open();
            // Locked only after open, so the chooser exists on screen before it locks
            // lockingFrame.
            chooseShareTypeFrame.lockFrame(lockingFrame);
        } else
            nullSelectedAlert(
                    adapterUtil.getLocalString("Contacts_Share_AlertTitle"),
                    adapterUtil.getLocalString("Contacts_Share_Tip_NoCard"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals("ChooseShareType")) {
            boolean canShare = false;
            // The network is checked before either share type. On failure the chooser stays open,
            // so the user can choose again.
            if (!NetWorkManager.isInternetReachable()) {
                ContactsAlertFactoty.alert(
                        11,
                        lockingFrame);
                return;
            }
            // True takes the cloud path. False takes the e-mail path, which also runs the size
            // check below.
            boolean shareType = chooseShareTypeFrame.isDordeniaCloudType();
            if (shareType) {
                // The cloud path needs only a current cloud user. On failure the alert locks the
                // chooser, not lockingFrame.
                canShare = CloudUserManageService.getInstance().getCurrentUser() != null;
                if (!canShare) {
                    CheckCloudAlertFrame alertFrame = new CheckCloudAlertFrame();
                    alertFrame.open();
                    alertFrame.lockFrame(chooseShareTypeFrame);
                    return;
                }
            } else {
                canShare  = OISEditorProcessor.hasDefaultEMailAccount();
                if(!canShare) {
                    // The OK button of this confirm, relabelled as add-email below, runs the base
                    // no-button handling. It then asks the app manager to run the settings app's
                    // selectLeftMenuItem action with the channel settings page item.
                    OConfirmFrame alertFrame = new OConfirmFrame(adapterUtil.getLocalString("Contacts_Share_AlertTitle"), "ContactsIFrame", adapterUtil.getLocalString("Contacts_Share_Tip_NoDefaultEmail"), OConfirmFrame.ConfirmType.INFORMATION, new boolean[]{true, false, true}) {
                        @Override
                        public void btnOkClick() {
                            super.btnNoClick();
                            HashMap<String, Object> msg = new HashMap<String, Object>();
                            msg.put("itemid", "OriChannel.ChannelSettingPage");
                            OAppManager.getInstance().execAction("OriSetting", "selectLeftMenuItem", new Object[]{msg}, true);
                        }
                    };
                    alertFrame.getBtnYes().setText(adapterUtil.getLocalString("Contacts_Share_Btn_AddEmail"));
                    alertFrame.getBtnClose().setText(adapterUtil.getLocalString("Contacts_Share_Btn_Cancel"));
                    alertFrame.open();
                    alertFrame.lockFrame(chooseShareTypeFrame);
                    return;
                }
                // Both id lists are merged. An id present in both is loaded and counted twice.
                List<String> cardIds = new ArrayList<String>();
                if (model.getVcardIds() != null)
                    cardIds.addAll(model.getVcardIds());
                if (model.getContactIds() != null)
                    cardIds.addAll(model.getContactIds());
                long totalSize = 0;
                // 50 * 1024 * 1024 = 52,428,800 bytes; the alert text is formatted with the
                // matching 50.
                long allowSize = 50 * 1024 * 1024;
                LDataConverter lDataConverter = new LDataConverter();
                for (String id : cardIds) {
                    InfoSnippet infoSnippet = OISEditorProcessor.getInfoSnippet(id, "", false);
                    // Ids with no snippet add nothing to the total.
                    if (infoSnippet == null)
                        continue;
                    // The stored dsize is added only when the snippet's template enables
                    // unstructured data and the value is a Long. A value of any other type adds
                    // nothing.
                    boolean isEnableUnsc = InfoSnippetHelper.isEnableUnstrucData(infoSnippet.getIstemplate());
                    if (isEnableUnsc) {
                        Object dsize = infoSnippet.getMainstruct().get("dsize");
                        if (dsize != null && dsize instanceof Long)
                            totalSize += (Long) dsize;
                    }
                    // Also adds the byte length of the snippet's JSON form, in the platform
                    // default charset.
                    totalSize += lDataConverter.EntityToJson(infoSnippet).toString().getBytes().length;
                    // Checked after each snippet, so it stops at the first overflow. For example,
                    // two snippets with dsize 26,000,000 each pass after the first and fail after
                    // the second, since 52,000,000 plus the JSON bytes exceeds the limit.
                    if(totalSize > allowSize){
                        // The alert is queued on the event thread. The method returns at once,
                        // leaving the chooser open.
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                OAlertFrame alertdialog = new OAlertFrame(adapterUtil.getLocalString("Contacts_Alert_Title"), "ContactsIFrame",
                                        String.format(adapterUtil.getLocalString("Contacts_Share_Tip_EmailShare_OutSize"),50)) {
                                };
                                alertdialog.open();
                                alertdialog.lockFrame(lockingFrame);
                            }
                        });
                        return;
                    }
                }
            }
            // Every failing branch above returned already, so reaching here means the chosen type
            // passed its checks.
            if (canShare) {
                chooseShareTypeFrame.close();
                // The frame is rebuilt only when none exists or the share type changed. Otherwise
                // the earlier frame and its panel are reopened.
                if (shareFrame == null || model.isIsDordeniaCloudType() != shareType) {
                    model.setIsDordeniaCloudType(shareType);
                    shareFrame = new ShareFrame(model, this);
                    setPage(shareFrame.getSharePanel());
                    // The OK button goes back to the type chooser, and the Cancel button starts
                    // the share.
                    shareFrame.getBtnOk().setActionCommand("GoChooseShareType");
                    shareFrame.getBtnCancel().setActionCommand("DoShare");
                    shareFrame.getBtnClose().setActionCommand("CloseShareFrame");
                    shareFrame.getBtnOk().addActionListener(this);
                    shareFrame.getBtnCancel().addActionListener(this);
                    shareFrame.getBtnClose().addActionListener(this);
                    shareFrame.setFrameIcon(lockingFrame.getFrameIcon());
                }
                shareFrame.open();
                if (needLock)
                    shareFrame.lockFrame(lockingFrame);
                shareFrame.requestFocus();
            }
        } else if (e.getActionCommand().equals("GoChooseShareType")) {
            shareFrame.close();
            chooseShareTypeFrame.open();
            chooseShareTypeFrame.lockFrame(lockingFrame);
        } else if (e.getActionCommand().equals("DoShare")) {
            // The panel's getValue gates the share. When it is false nothing happens and the frame
            // stays open.
            if (shareFrame.getSharePanel().getValue()) {
                // The waiting message is stored before event -1 is fired, so listeners can read it
                // from the model.
                model.setReturnmsg(adapterUtil.getLocalString("Contacts_Share_Tip_Waiting"));
                model.fireShareModelChanged(new ShareModelChangeEvent(-1, this));
                boolean isDordeniaCloudType = model.isIsDordeniaCloudType();
                List<OContactItem> listcontact = model.getListContact();
                String shareNote = model.getShareNote();
                doShare(listcontact, shareNote, isDordeniaCloudType, model.isContinueShare());
            }
        } else if (e.getActionCommand().equals("CloseShareFrame")) {
            shareFrame.close();
        } else if (e.getActionCommand().equals("RETRY")) {
            // Retries synchronously through the share model held by the current result. A result
            // must already exist, so this command is only valid after a share completed.
            model.setReturnmsg(adapterUtil.getLocalString("Contacts_Share_Tip_Waiting"));
            model.fireShareModelChanged(new ShareModelChangeEvent(-1, this));
            ShareResult ret = model.getResult().getContactsShareModel().retryShare();
            shareComplete(ret);
        } else if (e.getActionCommand().equals("COPY_SHARE_LINK")) {
            copyShareLink();
        }
    }

    /**
     * Subclasses perform the share with these values and are expected to pass the outcome to
     * shareComplete.
     */
    abstract protected void doShare(List<OContactItem> listContact,
                                    String shareNote, boolean isDordeniaCloudType, boolean continueShare);

    /**
     * The result is stored before event 1 is fired, so listeners reading getResult see the new
     * value.
     */
    public void shareComplete(ShareResult result) {
        model.setResult(result);
        model.fireShareModelChanged(new ShareModelChangeEvent(1, this));
    }

    public void copyShareLink() {
        // The Cancel button shows the copied label and is disabled, so it cannot be clicked again
        // until the timer below restores it.
        shareFrame.getBtnCancel().setText(adapterUtil.getLocalString("Share_Button_CopyShareLinkSuc"));
        shareFrame.getBtnCancel().setEnabled(false);
        // Fixed fallback name, used when no current user is logged in.
        String username = "星桥";
        PipsUser user = PipsUserManageService.getInstance().getCurrentUser();
        if (user != null) {
            username = user.getUserName();
        }
        ClipboardUtils.setClipboardString(String.format(adapterUtil.getLocalString("Share_ShareLink"), username));
        // Swing Timer fires on the event thread. It stops itself on its first firing, so the
        // button is restored once, after 2000 ms.
        new Timer(2000, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ((Timer) e.getSource()).stop();
                shareFrame.getBtnCancel().setText(adapterUtil.getLocalString("Share_Button_CopyShareLink"));
                shareFrame.getBtnCancel().setEnabled(true);
            }
        }).start();
    }

    /**
     * Shows a plain alert locked onto lockingFrame. startShare uses it when no ids are selected.
     */
    private void nullSelectedAlert(String title, String message) {
        OAlertFrame alertdialog = new OAlertFrame(title, "ContactsIFrame",
                message) {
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

    /**
     * False opens the share frame without locking lockingFrame. The chooser and the alerts still
     * lock.
     */
    public void setNeedLock(boolean needLock) {
        this.needLock = needLock;
    }
}
