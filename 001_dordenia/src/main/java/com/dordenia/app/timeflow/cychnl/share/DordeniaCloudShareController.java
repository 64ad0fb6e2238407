/*
 * Shares the selected messages to the cloud channel. startShare checks that the network is
 * reachable and that a cloud user is logged in. It then opens a ShareFrame bound to the shared
 * ShareModel and wires the frame's buttons and contact dropdown back to this controller. The
 * "DoShare" command puts the model into a waiting state and runs CloudShareJob on a pooled thread.
 * That job resends each message id held by the model, records contact usage if any send succeeded,
 * and calls shareComplete to end the waiting state and return the message list to its list pane.
 * startShare must run before actionPerformed or searchDropdownClick, since both use the page and
 * shareFrame fields it sets.
 */
package com.dordenia.app.timeflow.cychnl.share;

import com.dordenia.app.channel.data.entity.ChannelContact;
import com.dordenia.app.channel.data.entity.DordeniaChannelMessage;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.explorer.data.constant.AssignType;
import com.dordenia.app.explorer.data.entity.UseRecord;
import com.dordenia.app.explorer.widget.basic.AddContactDialog;
import com.dordenia.app.explorer.widget.basic.event.SearchDropdownClickEvent;
import com.dordenia.app.explorer.widget.basic.event.SearchDropdownClickListener;
import com.dordenia.app.explorer.widget.basic.model.OInnerBlock;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.timeflow.client.comp.messagelist.MessageListFrame;
import com.dordenia.app.timeflow.cychnl.TimeFlowCyChnlUtils;
import com.dordenia.framework.comm.net.utils.NetWorkUtils;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.UserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * DordeniaCloudShare控制器
 * 
 */

public class DordeniaCloudShareController implements ActionListener, SearchDropdownClickListener {

    /**
     * Used only by CloudShareJob, to log the stack of each message that fails to send.
     */
    private Logger logger = OriLog.getLogger(getClass());
    /**
     * Set by startShare from the new frame's share panel and read by the dialog callback in
     * searchDropdownClick.
     */
    private SharePanel page;
    /**
     * A new frame is created on every startShare call; the button and dropdown handlers work on
     * whichever frame was created last.
     */
    private ShareFrame shareFrame;
    private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
    /**
     * One model instance, built in the constructor, is handed to every ShareFrame this controller
     * opens and is read by CloudShareJob.
     */
    private ShareModel model;
    private MessageListFrame messageListFrame;

    /**
     * The model is created with true, so contacts added through the dropdown are typed
     * "DordeniaCloud" unless the model changes its type.
     */
    public DordeniaCloudShareController(MessageListFrame messageListFrame) {
        this.messageListFrame = messageListFrame;
        model = new ShareModel(true);
    }

    public void startShare() {
        // The initial true is overwritten at once by the reachability result.
        boolean canShare = true;
        canShare = NetWorkUtils.isInternetReachable();
        if (!canShare) {
            showAlertFrame(adapterUtil.getLocalString("TimeFlow_Cloud_NetWork_Failed"), OConfirmFrame.ConfirmType.INFORMATION);
            return;
        }

        // A null property means no cloud account is logged in, which blocks sharing.
        DordeniaCloudUser cloudUser = (DordeniaCloudUser) DordeniaSystem.getInstance().getProperty("cydowuser");
        if (cloudUser == null) {
            // 用户没有登录云邮帐号，提示需要登录帐号。
            canShare = false;
        }

        // The two gates run in order: a failed reachability check returns earlier with its own
        // alert, so this alert only covers a missing cloud user.
        if (!canShare) {
            // Builds an HTML alert with two lines, a blank line, and a grey third line.
            String alertContent = "<html>" + adapterUtil.getLocalString("TimeFlow_Share_Tip_NoDordeniaCloudID1") + "<br>";
            alertContent += adapterUtil.getLocalString("TimeFlow_Share_Tip_NoDordeniaCloudID2") + "<br><br>";
            alertContent += "<font color = '#606060'>" + adapterUtil.getLocalString("TimeFlow_Share_Tip_NoDordeniaCloudID3") + "</font>";
                    
            TimeFlowCyChnlUtils.showNoCloudIdAlert(alertContent, messageListFrame);
            return;
        }

        // Always true at this point, because both failure paths have already returned.
        if (canShare) {
            shareFrame = new ShareFrame(model);
            shareFrame.setFrameClass(messageListFrame.getFrameClass());
            shareFrame.setFrameIcon(messageListFrame.getFrameIcon());
            setPage(shareFrame.getSharePanel());

            // Clicking a contact in the dropdown now calls searchDropdownClick, which opens the
            // edit-contact dialog.
            page.getContactInput().addSearchDropdownClickListener(this);

            // OK is hidden and the cancel button becomes the share trigger; actionPerformed
            // dispatches on these two command strings.
            shareFrame.getBtnOk().setVisible(false);
            shareFrame.getBtnCancel().setActionCommand("DoShare");
            shareFrame.getBtnClose().setActionCommand("CloseShareFrame");
            shareFrame.getBtnCancel().addActionListener(this);
            shareFrame.getBtnClose().addActionListener(this);
            shareFrame.open();

            shareFrame.lockFrame(messageListFrame);
        }
    }

    /**
     * Opens an information alert locked to the message list frame; CloudShareJob also calls it
     * from its pool thread.
     */
    private void showAlertFrame(String msg, OConfirmFrame.ConfirmType type) {
        OAlertFrame alertdialog = new OAlertFrame("提示", "TimeFlowFrame", msg, type) {
        };

        alertdialog.open();
        alertdialog.lockFrame(messageListFrame);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals("DoShare")) {
            // Nothing happens when the panel's value is false, and the frame stays open.
            if (shareFrame.getSharePanel().getValue()) {
                // 把model中的消息分享到CydowCloud
                model.setReturnmsg(adapterUtil.getLocalString("TimeFlow_Share_Tip_Waiting"));
                // Code -1 tells model listeners that a share is waiting; shareComplete later sends
                // 1 to end the wait.
                model.fireShareModelChanged(new ShareModelChangeEvent(-1, this));
                // Sending runs on a pool thread, so this handler returns before any network call
                // completes.
                FixedThreadPool.getInstance().execute(new CloudShareJob());
            }
        } else if (e.getActionCommand().equals("CloseShareFrame")) {
            shareFrame.close();
        }
    }
    
    /**
     * Called by CloudShareJob once every message has been attempted, whether or not any send
     * succeeded.
     */
    public void shareComplete() {
        // 通知ShareFrame结束等待
        model.fireShareModelChanged(new ShareModelChangeEvent(1, this));
        // 返回List页
        messageListFrame.backToListPane();
    }

    @Override
    public void searchDropdownClick(SearchDropdownClickEvent e) {
        // A clone is edited by the dialog callback and pushed back into the input through
        // updateCompStatus.
        final OInnerBlock operObj = e.getOperObj().clone();
        ChannelContact contact = new ChannelContact();
        // The block's inner text becomes the address and its visible text becomes the name.
        contact.setContactAddr(operObj.getInnerText());
        contact.setContactName(operObj.getText());

        // With the constructor's true flag, the type is "DordeniaCloud".
        if (model.isIsDordeniaCloudType()) {
            contact.setContactType("DordeniaCloud");
        } else {
            contact.setContactType("Mail");
        }

        ONormalFrame frame = AddContactDialog.showDialog(contact, new AddContactDialog.CallBack() {
            @Override
            public void execute(ChannelContact channelContact) {
                // Only the name is copied back; the block keeps its original address.
                operObj.setText(channelContact.getContactName());
                DordeniaCloudShareController.this.page.getContactInput().updateCompStatus(operObj);
            }
        });
        // The dialog takes the share frame's class and icon and is locked to the share frame.
        frame.setFrameClass(shareFrame.getFrameClass());
        frame.setFrameIcon(shareFrame.getFrameIcon());
        frame.open();
        frame.lockFrame(shareFrame);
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

    public UIAdapterUtil getAdapterUtil() {
        return adapterUtil;
    }

    public void setAdapterUtil(UIAdapterUtil adapterUtil) {
        this.adapterUtil = adapterUtil;
    }

    public ShareModel getModel() {
        return model;
    }

    class CloudShareJob implements Runnable {

        @Override
        public void run() {
            // With an empty list the loop is skipped, shareComplete still runs, and the isEmpty
            // check suppresses the failure alert.
            List<String> msgIdList = model.getMsgIdList();
            // Becomes true after any single non-null send result; one success is enough to skip
            // the failure alert.
            boolean sucShare = false;
            for (int i = 0; i < msgIdList.size(); i++) {
                // The try wraps one message at a time, so an exception is logged and the remaining
                // ids are still sent.
                try {
                    // 发送逻辑
                    final String msgId = msgIdList.get(i);
                    // The original message is fetched from the cloud by id; the new message copies
                    // its subject and body.
                    DordeniaChannelMessage message = TimeFlowCyChnlUtils.getCyChnlMessageFromCloud(msgId);
                    DordeniaChannelMessage sendMsg = new DordeniaChannelMessage();
                    String shareNote = model.getShareNote();

                    // set 云邮ID
                    DordeniaCloudUser cloudUser = (DordeniaCloudUser) DordeniaSystem.getInstance().getProperty("cydowuser");
                    sendMsg.setSubject(message.getSubject());
                    sendMsg.setChannel("timeflow");
                    sendMsg.setSenderId(cloudUser.getId());
                    JSONObject senderObj = new JSONObject();
                    // The sender JSON maps the cloud id to the current local user's name.
                    senderObj.put(cloudUser.getId(), UserManageService.getInstance().getCurrentUser().getUserName());
                    sendMsg.setSender(senderObj);

                    // set 联系人
                    List contacts = model.getListContact();
                    // Every entry gets a trailing ";", so ["A<a@x>", "B<b@x>"] becomes
                    // "A<a@x>;B<b@x>;".
                    String contactsStr = "";
                    for (int j = 0; j < contacts.size(); j++) {
                        contactsStr += contacts.get(j) + ";";
                    }
                    // The receiver id comes from the "id" key and the receiver names from the
                    // "name" object.
                    JSONObject receiverObj = TimeFlowCyChnlUtils.changeFullNameToJson(contactsStr);
                    sendMsg.setReceiverId(receiverObj.optString("id"));
                    sendMsg.setReceiver(receiverObj.optJSONObject("name"));

                    // set MessageBody
                    JSONObject body = message.getBody();
                    sendMsg.setBody(body);
                    sendMsg.setDescription(shareNote);
                    // A non-null result counts as a successful send.
                    if (TimeFlowCyChnlUtils.sendCychnlMessage(sendMsg) != null) {
                        sucShare = true;
                    }
                } catch (Exception ex) {
                    logger.error(OriLog.logStack(ex));
                }
            }

            if (sucShare) {
                addUsageRecordToContact();
            }
            // shareComplete runs before the failure alert, so the waiting state ends and the list
            // pane is shown first.
            shareComplete();
            if (!sucShare && !msgIdList.isEmpty()) {
                showAlertFrame(adapterUtil.getLocalString("TimeFlow_Cloud_NetWork_Failed"), OConfirmFrame.ConfirmType.INFORMATION);
            }
        }
        
        /**
         * Looks up local contacts matching each recipient and adds one usage record per matching
         * info id.
         */
        private void addUsageRecordToContact() {
            String cydowuser = UserManageService.getInstance().getCurrentUser().getUserName();
            List<String> listContact = model.getListContact();
            for (int i = 0; i < listContact.size(); i++) {
                List<String> infoIds = new ArrayList<String>();
                String contact = listContact.get(i);
                // Each entry must contain '<' and '>', for example "Ann<ann@x>", which yields name
                // "Ann" and addr "ann@x"; otherwise indexOf returns -1 and substring throws, and
                // this method does not catch that.
                String name = contact.substring(0, contact.indexOf("<"));
                // An entry that starts with '<' has an empty name and is skipped.
                if (name == null || name.isEmpty()) {
                    continue;
                }
                String addr = contact.substring(contact.indexOf("<") + 1, contact.indexOf(">"));
                if (addr == null || addr.isEmpty()) {
                    continue;
                }
                // Query by example: only the name and the id are set, and getSelectiveOnes returns
                // the matches.
                ContactsContact selective = new ContactsContact();
                selective.getBasicInfo().setName(name);
                selective.getBasicInfo().setDordeniaId(addr);
                List<ContactsContact> contacts = (List<ContactsContact>) TimeFlowCyChnlUtils.getSelectiveOnes(selective);
                if (!contacts.isEmpty()) {
                    for (ContactsContact c : contacts) {
                        infoIds.add(c.getInfoId());
                    }
                }
                if (!infoIds.isEmpty()) {
                    for (int j = 0; j < infoIds.size(); j++) {
                        String infoId = infoIds.get(j);
                        // Each matched info id gets its own record, stamped with the current
                        // user's name, the SYSTEM call type and the current time.
                        final UseRecord userecord = new UseRecord();
                        userecord.setDestpersonname(cydowuser);
                        userecord.setSyscall(AssignType.SYSTEM);
                        userecord.setLabeltime(new Date());
                        userecord.setUseFormat(0);
                        OISEditorProcessor.addIsLocalRecord(infoId, userecord);
                    }
                }
            }
        }
        
    }
}
