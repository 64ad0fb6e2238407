/*
 * Shares selected contacts and vcards with a list of recipients, either over the cloud channel or
 * by mail. doShare stores its arguments in fields, collects the info ids of the vcards and then
 * the contacts, and runs one share path. Only when that path succeeds does it add a share record
 * to each info item and a usage record to each recipient's local contact. The cloud path sends one
 * channel message per card and posts a notice per send, stopping at the first failed send. The
 * mail path exports each info item to a temp folder, then builds a mail request from the file
 * paths, titles and note for OISEditorProcessor; these steps pass data only through fields, so
 * they depend on doShare having set them first.
 */
package com.dordenia.app.contacts.share;

import com.dordenia.app.channel.data.entity.DordeniaChannelMessage;
import com.dordenia.app.channel.data.util.ChannelMailUtil;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.app.contacts.model.ContactsItem;
import com.dordenia.app.contacts.model.ContactsMsgUtil;
import com.dordenia.app.contacts.model.ContactsProcessor;
import com.dordenia.app.explorer.data.constant.AssignType;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.ShareRecord;
import com.dordenia.app.explorer.data.entity.UseRecord;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.msgcenter.core.Message;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/** 
 * <PRE>
 *       联系人和名片分享的数据处理
 * </PRE>
 * 
 */

public class ContactsShareModel {
    Logger log = OriLog.getLogger(this.getClass());

    /** 分享的独立信息snippet映射 key isid. */
    private Map<String, InfoSnippet> mapInfoSnippet;

    /**
     * Recipients of the current share. Missing names are filled in place on these items by later
     * steps.
     */
    private List<OContactItem> listcontact;

    /** 分享邮件的正文. */
    private String shareNote;

    /**
     * One file-name title per exported info item. They are joined to form the mail's local title
     * and body text.
     */
    private List<String> listLocaltitle;

    /**
     * Temp directories created during export; entries are only ever appended.
     */
    private List<String> tempFilePathList;

    /**
     * Full paths of the exported files, kept without duplicates, and sent as the mail's "filename"
     * list.
     */
    private List<String> listFilepath;

    private List<ContactsVcard> shareVcards;
    private List<ContactsContact> shareContacts;
    /**
     * Info ids of the cards to share, vcards first and then contacts. The export, the share
     * records and the mail all work from this list.
     */
    private List<String> listIsid = new ArrayList<String>();

    /**
     * 分享类型 <br>
     * <li>false,通过渠道分享。
     * <li>true,通过CydowCloud分享。
     */
    private boolean isDordeniaCloudType;

    /** 系统工具类 */
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    /**
     * Creates the collections that exportInfoToLocal fills; listIsid is created where it is
     * declared.
     */
    public ContactsShareModel() {
        mapInfoSnippet = new HashMap<String, InfoSnippet>();
        listLocaltitle = new ArrayList<String>();
        tempFilePathList = new ArrayList<String>();
        listFilepath = new ArrayList<String>();
    }

    /**
     * Returns false as soon as the chosen path fails; in that case no share or usage records are
     * written. Both card lists must be non-null because isEmpty is called on them.
     */
    public boolean doShare(List<OContactItem> listcontact, List<ContactsVcard> shareVcards, List<ContactsContact> shareContacts,
            String shareNote, boolean isDordeniaCloudType) {
        this.listcontact = listcontact;
        this.shareVcards = shareVcards;
        this.shareContacts = shareContacts;
        this.shareNote = shareNote;
        this.isDordeniaCloudType = isDordeniaCloudType;

        if (!shareVcards.isEmpty()) {
            for (ContactsVcard vcard : this.shareVcards) {
                listIsid.add(vcard.getInfoId());
            }
        }
        if (!shareContacts.isEmpty()) {
            for (ContactsContact contact : this.shareContacts) {
                listIsid.add(contact.getInfoId());
            }
        }
        if (isDordeniaCloudType) {
            if (!shareByDordeniaCloud())
                return false;
        } else if(!shareByMail())
            return false;
        
        // Records are written only after a successful share, and share records come before usage
        // records.
        log.info("ShareInfo Success");
        addShareRecord();
        addUsageRecordToContact();
        return true;
    }

    /**
     * A single message object is reused for every card. Sender, receivers and description are set
     * once, while subject and body change per card.
     */
    private boolean shareByDordeniaCloud() {
        try {
            DordeniaChannelMessage message = new DordeniaChannelMessage();
            DordeniaCloudUser dordeniaCloudUser = CloudUserManageService.getInstance().getCurrentUser();
            message.setChannel("contact");
            message.setSenderId(dordeniaCloudUser.getUserId());
            JSONObject senderObj = new JSONObject();
            senderObj.put(dordeniaCloudUser.getUserId(), dordeniaCloudUser.getFullName());
            message.setSender(senderObj);
            message.setDescription(shareNote);
            String receiverId = "";
            JSONObject receiverObj = new JSONObject();
            // Receiver ids are joined with ";" and names are mapped by account. For accounts a1
            // and a2, receiverId becomes "a1;a2" and receiverObj maps each account to its name.
            for (int i = 0; i < listcontact.size(); i++) {
                OContactItem to = listcontact.get(i);
                if (i > 0) {
                    receiverId += ";";
                }
                // A nameless recipient takes its account as its name, written back to the item. As
                // a result, addShareRecord later finds a name and does not derive one.
                if (to.getName() == null || to.getName().isEmpty())
                    to.setName(to.getContactAccount());
                String name = to.getName();
                String id = to.getContactAccount();
                receiverId += id;
                receiverObj.put(id, name);
            }
            message.setReceiverId(receiverId);
            message.setReceiver(receiverObj);
            JSONObject body = new JSONObject();
            body.put("action", "share");
            body.put("transcode", "1");
            // Vcards are sent before contacts. The same body object is reused each time, with its
            // "data" replaced before each send.
            if (!shareVcards.isEmpty()) {
                for (ContactsVcard vcard : this.shareVcards) {
                    ContactsVcard clone = vcard.copyNew();
                    clone.setId(DataStoreUtil.createGlobalID());
                    JSONObject sendJson = ContactsMsgUtil.getVcardSendJson(clone, true, true);
                    body.put("data", sendJson);
                    message.setSubject(clone.getName());
                    message.setBody(body);
                    String sendCyChnlMessage = ContactsProcessor.sendCyChnlMessage(message);
                    // A non-empty returned string counts as sent. A null or empty result posts a
                    // failure notice and returns false; cards already sent stay sent, and the
                    // remaining ones are skipped.
                    if (sendCyChnlMessage != null && !sendCyChnlMessage.isEmpty()) {
                        notifyMessageCenter(message, true);
                    } else {// 提示用户发送失败
                        notifyMessageCenter(message, false);
                        return false;
                    }
                }
            }
            if (!shareContacts.isEmpty()) {
                for (ContactsContact contact : this.shareContacts) {
                    ContactsContact clone = contact.copyNew();
                    clone.setId(DataStoreUtil.createGlobalID());
                    JSONObject sendJson = ContactsMsgUtil.getContactSendJson(clone, true, true);
                    body.put("data", sendJson);
                    message.setSubject(new ContactsItem(clone).getName());
                    message.setBody(body);
                    String sendCyChnlMessage = ContactsProcessor.sendCyChnlMessage(message);
                    if (sendCyChnlMessage != null && !sendCyChnlMessage.isEmpty()) {
                        notifyMessageCenter(message, true);
                    } else {// 提示用户发送失败
                        notifyMessageCenter(message, false);
                        return false;
                    }
                }
            }

        } catch (Exception ex) {
            // Any exception, for example while building the sender or the JSON, yields false
            // without a message-center notice.
            log.error(ex);
            return false;
        }
        return true;
    }

    /**
     * <PRE>
     * 通过邮件分享
     * </PRE>
     */
    private boolean shareByMail() {
        log.info("Export Info to local...");
        // Export runs first because sendMsg reads the titles and file paths it collects.
        boolean exportInfoToLocal = exportInfoToLocal();
        log.info("Completed export Info to local");

        if (!exportInfoToLocal) {
            return false;
        }
        return sendMsg();
    }

    private boolean sendMsg() {
        try {
            log.info("Start Append Mail Msg Content...");
            JSONObject mailData = new JSONObject();
            // The display name comes from PipsUserManageService here, while the cloud path uses
            // CloudUserManageService.
            String loginname = PipsUserManageService.getInstance().getCurrentUser().getFullName();
            StringBuilder contact = new StringBuilder();
            // Recipients become "name<account>" joined by ";", for example "n1<a1>;n2<a2>". A
            // missing name is derived from the account by ChannelMailUtil.extractName.
            for (int i = 0; i < listcontact.size(); i++) {
                OContactItem contactItem = listcontact.get(i);
                if (contactItem.getName() == null || contactItem.getName().isEmpty())
                    contactItem.setName(ChannelMailUtil.extractName(contactItem.getContactAccount()));
                String fullAddr = contactItem.getName() + "<" + contactItem.getContactAccount() + ">";
                contact.append(fullAddr);
                // 不为最后一个添加";"
                if (i != listcontact.size() - 1)
                    contact.append(";");
            }
            mailData.put("destpersonname", contact.toString());
            StringBuilder title = new StringBuilder();
            if (!listLocaltitle.isEmpty()) {
                // Titles are joined with a full-width comma, and no separator follows the last
                // one.
                for (int j = 0; j < listLocaltitle.size(); j++) {
                    title.append(listLocaltitle.get(j));
                    // 不是最后一个添加"，"中文输入法
                    if (j != listLocaltitle.size() - 1)
                        title.append("，");
                }
            }

            // For user U with titles T1 and T2, localTitle is "U：T1，T2".
            String localTitle = loginname + "：" + title;
            mailData.put("localtitle", localTitle);

            StringBuilder content = new StringBuilder();
            // The template takes the login name and the joined titles. A non-empty note is
            // appended after two line separators, which leave a blank line before it.
            content.append(String.format(adapter.getLocalString("Contacts_ShareModel_MailContent"), loginname, title.toString()));
            if (shareNote != null && !shareNote.isEmpty()) { // 包含备注信息
                content.append(System.getProperty("line.separator"));
                content.append(System.getProperty("line.separator"));
                content.append(this.shareNote);

            }

            mailData.put("dcontent", content.toString());

            StringBuilder filepath = new StringBuilder();
            if (!listFilepath.isEmpty()) {
                // Every path is followed by ";", including the last one, unlike the recipient
                // list.
                for (int j = 0; j < listFilepath.size(); j++) {
                    filepath.append(listFilepath.get(j));
                    filepath.append(";");
                }
            }

            mailData.put("filename", filepath.toString());

            // 发送成功与否需要发通知到消息中心
            JSONObject notifyData = new JSONObject();
            // The service receives both the success and the failure title and text, each formatted
            // with localTitle and the recipient string, along with a flag to post to the message
            // center.
            boolean toMsgCenter = true;
            String notifyTitleSucc = adapter.getLocalString("Contacts_ShareModel_MailTitleSucc");
            String notifyTitleError = adapter.getLocalString("Contacts_ShareModel_MailTitleError");

            String notifyContentSucc = String.format(adapter.getLocalString("Contacts_ShareModel_MailContentSucc"), localTitle, contact);
            String notifyContentError = String.format(adapter.getLocalString("Contacts_ShareModel_MailContentError"), localTitle, contact);
            notifyData.put("toMsgCenter", toMsgCenter);
            notifyData.put("notifyTitleSucc", notifyTitleSucc);
            notifyData.put("notifyTitleError", notifyTitleError);
            notifyData.put("notifyContentSucc", notifyContentSucc);
            notifyData.put("notifyContentError", notifyContentError);

            mailData.put("notifyData", notifyData);

            log.info("Begin ShareInfo by service:OISEditorProcessor.shareInfoSnippet");
            // The mail path's result is whatever shareInfoSnippet returns.
            return OISEditorProcessor.shareInfoSnippet(mailData);
        } catch (JSONException e) {
            log.error(OriLog.logStack(e));
            return false;
        }
    }

    /**
     * 导出词条
     */
    private boolean exportInfoToLocal() {
        // Ids whose snippet cannot be loaded are skipped. The method returns true however many ids
        // resolve, including none.
        for (int j = 0; j < listIsid.size(); j++) {
            log.info("start export the " + j + " info...");
            String isid = listIsid.get(j);
            InfoSnippet infoSnippet = OISEditorProcessor.getInfoSnippet(isid, "", false);
            if (infoSnippet != null) {
                // The snippet is cached by id so that addShareRecord does not need to load it
                // again.
                mapInfoSnippet.put(isid, infoSnippet);
                listLocaltitle.add(OISEditorTool.createIsFileName(infoSnippet));
                StringBuilder sb = new StringBuilder();
                String fileName = OISEditorTool.createExportFileName(infoSnippet, true);
                // Each export gets its own directory: TEMP_DIR + "is" + current millis +
                // separator. At millis 1000 this is TEMP_DIR + "is1000" + separator. Two exports
                // within the same millisecond share the directory.
                sb.append(Utils.TEMP_DIR);
                sb.append("is");
                sb.append(System.currentTimeMillis());
                sb.append(Utils.FILE_SEPARATOR);
                File tempFile = new File(sb.toString());
                // The directory is created only when absent, so a directory reused within the same
                // millisecond is kept as is.
                if (!tempFile.exists()) {
                    tempFile.mkdir();
                }
                tempFilePathList.add(sb.toString());
                sb.append(fileName);
                OISEditorProcessor.exportInfoSnippet(infoSnippet, sb.toString());
                // The contains check stops an identical file path from being attached twice.
                if (!listFilepath.contains(sb.toString())) {
                    listFilepath.add(sb.toString());
                }
                log.info("completed export the " + j + " info");
            }
        }

        return true;
    }

    /**
     * 添加分享记录到信息项
     */
    private void addShareRecord() {
        // 构造分享对象
        StringBuilder contact = new StringBuilder();
        // Builds the same "name<account>;..." recipient string as sendMsg, and fills missing names
        // in the same way.
        for (int i = 0; i < listcontact.size(); i++) {
            OContactItem contactItem = listcontact.get(i);
            if (contactItem.getName() == null || contactItem.getName().isEmpty())
                contactItem.setName(ChannelMailUtil.extractName(contactItem.getContactAccount()));
            String fullAddr = contactItem.getName() + "<" + contactItem.getContactAccount() + ">";
            contact.append(fullAddr);
            // 不为最后一个添加";"
            if (i != listcontact.size() - 1)
                contact.append(";");
        }

        for (String isid : this.listIsid) {
            // Snippets cached during a mail export are reused. On the cloud path the map is empty,
            // so each snippet is loaded here; ids without a snippet get no record.
            InfoSnippet info = mapInfoSnippet.get(isid);
            if (info == null)
                info = OISEditorProcessor.getInfoSnippet(isid, "", false);
            if (info == null)
                continue;
            ShareRecord record = new ShareRecord();
            record.setPersonname(contact.toString());
            record.setLabeltime(new Date());
            // The share channel label distinguishes cloud shares from mail shares using separate
            // localized strings.
            if(isDordeniaCloudType)
                record.setSharechannel(adapter.getLocalString("Contacts_ShareModel_ShareRecord_DordeniaCloud"));
            else
                record.setSharechannel(adapter.getLocalString("Contacts_ShareModel_ShareRecord_Channel"));
            
            // Apply event, apply procedure and destination organization are copied only when the
            // snippet's properties contain them.
            if(info.getProperty().get("applyevent") != null){
                record.setApplyevent((String) info.getProperty().get("applyevent"));
            }
            if(info.getProperty().get("applyproc") != null){
                record.setApplyproc((String) info.getProperty().get("applyproc"));
            }
            if(info.getProperty().get("destorganization") != null){
                record.setDestorganization((String) info.getProperty().get("destorganization"));
            }
            record.setShareFormat(0);
            OISEditorProcessor.addIsShareRecord(isid, record);
        }
    }

    /**
     * 个人名片添加使用记录
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void addUsageRecordToContact() {
        // 当前用户
        String cydowuser = PipsUserManageService.getInstance().getCurrentUser().getFullName();
        // 人员使用记录添加,没有联系人id的就不添加
        for (int i = 0; i < listcontact.size(); i++) {
            // Recipients without a contact id get no usage record.
            OContactItem contact = listcontact.get(i);
            if (contact.getContactId() == null || contact.getContactId().isEmpty())
                continue;

            // 通过联系人id得到本地Contact
            if (contact.getContact() == null || contact.getContact().getInfoId() == null) {
                ContactsContact selective = new ContactsContact();
                selective.setId(contact.getContactId());
                List<ContactsContact> contacts = (List) ContactsProcessor.getSelectiveOnes(selective);
                if (contacts == null || contacts.isEmpty())
                    continue;
                contact.setContact(contacts.get(0));
            }

            // The usage record names the current user as the destination person, marks it as a
            // system call, and is attached to the contact's info id.
            UseRecord userecord = new UseRecord();
            userecord.setDestpersonname(cydowuser);
            userecord.setSyscall(AssignType.SYSTEM);
            userecord.setLabeltime(new Date());
            userecord.setUseFormat(0);
            OISEditorProcessor.addIsLocalRecord(contact.getContact().getInfoId(), userecord);
        }

    }

    /**
     * <PRE>
     *  用于显示在消息中心
     * </PRE>
     * 
     * @param cychnlMsg
     * @param isSuc
     */
    private void notifyMessageCenter(DordeniaChannelMessage cychnlMsg, boolean isSuc) {
        // Success uses the first title, with its text filled by the receiver name from
        // ContactsMsgUtil. Failure uses the second title and the text unformatted.
        Message message = new Message();
        message.setSource("OriChannel");
        String title = "";
        String content = "";
        if (isSuc) {
            title = UIAdapterUtil.getInstance().getLocalString("Contacts_MsgCenter_Share_Title1");
            content = String.format(UIAdapterUtil.getInstance().getLocalString("Contacts_MsgCenter_Share_Content1"),
                    ContactsMsgUtil.getReceiverName(cychnlMsg));
        } else {
            title = UIAdapterUtil.getInstance().getLocalString("Contacts_MsgCenter_Share_Title2");
            content = UIAdapterUtil.getInstance().getLocalString("Contacts_MsgCenter_Share_Content1");
        }
        message.setTitle(title);
        message.setContent(content);
        message.setDestination("System");
        message.setType(0);
        message.getBroadcastPolicy().setType(0);
        message.getNotifyUserPolicy().setType(2);
        MessageCenter.getInstance().sendMessage(message);
    }
}
