/*
 * Shares contact records and vcards with a list of recipients, either as cloud transfer messages
 * or as one email with exported attachment files, and records each successful share. doShare
 * stores the recipients, items, note and channel in fields and collects the items' info ids. For
 * the cloud channel it first checks which mobile recipients have a cloud account, unless
 * continueShare is set. The cloud path sends one message per item and sorts the items into success
 * and failure lists. The mail path exports each info snippet to a temporary file and sends one
 * mail. continueShare and retryShare reuse the fields that doShare set, so doShare must run first.
 */
package com.dordenia.app.contacts.share;

import com.dordenia.app.channel.data.util.ChannelMailUtil;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.app.contacts.model.ContactsItem;
import com.dordenia.app.contacts.model.ContactsProcessor;
import com.dordenia.app.contacts.util.ContactsDataTransUtil;
import com.dordenia.app.contacts.view.sharecomp.model.ShareResult;
import com.dordenia.app.explorer.data.constant.SysCallType;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.ShareRecord;
import com.dordenia.app.explorer.data.entity.UseRecord;
import com.dordenia.app.explorer.widget.basic.OContactEditorUtil;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.social.entity.SocialUser;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.DordeniaDataUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelType;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class ContactsShareModel {
    Logger log = OriLog.getLogger(getClass());
    private UIAdapterUtil adapter;
    private List<ContactsVcard> shareVcards;
    private List<ContactsContact> shareContacts;
    /**
     * Info ids of every vcard and contact passed to doShare, vcards first; the mail export and the
     * mail share records are driven by this list.
     */
    private List<String> listIsid;
    /**
     * Snippets loaded during the mail export, keyed by info id, so addShareRecord can reuse them
     * instead of loading them again.
     */
    private Map<String, InfoSnippet> mapInfoSnippet;
    /**
     * File names built from each exported snippet with the flag false; they are joined into the
     * mail card title.
     */
    private List<String> listLocaltitle;
    /**
     * Paths of the exported files, kept without duplicates and attached to the mail as filelist.
     */
    private List<String> listFilepath;
    /**
     * The same file names built with the flag true; they are joined into the mail body text.
     */
    private List<String> titleWithPercPath;
    private List<OContactItem> listcontact;
    private String shareNote;
    private boolean isDordeniaCloudType;
    /**
     * Set to false after the first addShareRecord call, so use records for the recipients are
     * added at most once per model instance.
     */
    private boolean needAddContactUseRecord = true;
    /**
     * Base folder for the mail export; each snippet gets its own subfolder named is plus the
     * current time in milliseconds.
     */
    public static final String TEMP_DIR = DordeniaDataUtils.DIR_DORDENIA_TEMP + "contacts"
            + File.separator;
    /**
     * Mobile recipients that the last account check found without a cloud account; also passed
     * into each ShareResult built from the lists.
     */
    private List<OContactItem> noDordeniaAccountContacts;
    /**
     * Items whose send failed or succeeded in the latest cloud share; retryShare rebuilds the
     * share lists from failList.
     */
    private List<ContactsItem> failList;
    private List<ContactsItem> sucList;
    /**
     * Only the helpers and collections are set here; the items, recipients, note and channel stay
     * null or false until doShare stores them.
     */
    public ContactsShareModel() {
        adapter = UIAdapterUtil.getInstance();
        this.listIsid = new ArrayList<>();
        mapInfoSnippet = new HashMap<>();
        listLocaltitle = new ArrayList<>();
        listFilepath = new ArrayList<>();
        titleWithPercPath = new ArrayList<>();
        noDordeniaAccountContacts = new ArrayList<>();
        failList = new ArrayList<>();
        sucList = new ArrayList<>();
    }

    /**
     * Returns true when every mobile recipient has a cloud account, or when there are no mobile
     * recipients. Each recipient whose mobile matches a cloud user gets that user's id as its
     * contact account, so the cloud message later addresses the user id. Example: A has mobile m1,
     * B has mobile m2, and the cloud returns a user only for m1; A's account becomes that user's
     * id, B goes into noDordeniaAccountContacts, and the result is false.
     */
    public boolean checkNoDordeniaAccountContacts(List<OContactItem> contacts){
        // Cleared first so the list holds only the result of this check.
        noDordeniaAccountContacts.clear();
        List<OContactItem> mobileContacts = OContactEditorUtil.getMobileContacts(contacts);
        if(mobileContacts.isEmpty()) {
            return true;
        }
        List<SocialUser> users = OContactEditorUtil.queryUsersFromCloudByContacts(mobileContacts);
        // No user matched, so every mobile recipient lacks an account.
        if(users.isEmpty()){
            noDordeniaAccountContacts.addAll(mobileContacts);
            return false;
        }
        //查询无效手机账号
        List<String> hasUserMobiles = users.stream().map(SocialUser::getMobile).collect(Collectors.toList());
        List<OContactItem> mobiles = OContactEditorUtil.getNoDordeniaAccountContacts(mobileContacts,hasUserMobiles);
        //给电话赋上UserId
        for(SocialUser user : users){
            // Looked up in the full contacts list, not only the mobile ones; an item is matched by
            // its current account string.
            OContactItem item = getContactItemByMobile(user.getMobile(),contacts);
            if(item!=null){
                item.setContactAccount(user.getUserId());
            }
        }
        if(mobiles.isEmpty()){
            return true;
        }else{
            noDordeniaAccountContacts.addAll(mobiles);
            return false;
        }
    }

    /**
     * Returns the first contact whose account equals the given string, or null when none does;
     * this is a linear scan over the list.
     */
    private OContactItem getContactItemByMobile(String contactAccount,List<OContactItem> contacts){
        for(OContactItem c : contacts){
            if(c.getContactAccount().equals(contactAccount)){
                return c;
            }
        }
        return null;
    }



    /**
     * 执行分享操作
     */
    public ShareResult doShare(List<OContactItem> listcontact,List<ContactsVcard> shareVcards, List<ContactsContact> shareContacts,
                               String shareNote,boolean isDordeniaCloudType) {
        // The lists are stored by reference, so retryShare later clears and refills the same list
        // objects that the caller passed in.
        this.listcontact = listcontact;
        this.shareVcards = shareVcards;
        this.shareContacts = shareContacts;
        this.shareNote = shareNote;
        this.isDordeniaCloudType = isDordeniaCloudType;
        // Vcard ids go in before contact ids; this order also drives the mail export and the share
        // records.
        if (!shareVcards.isEmpty()) {
            for (ContactsVcard vcard : shareVcards) {
                listIsid.add(vcard.getInfoId());
            }
        }
        if (!shareContacts.isEmpty()) {
            for (ContactsContact contact : shareContacts) {
                listIsid.add(contact.getInfoId());
            }
        }
        // Cleared before sending so the result reflects only this share.
        failList.clear();
        sucList.clear();
        // Result for the early return below; the channel call replaces it otherwise.
        ShareResult ret = new ShareResult(this);
        if(isDordeniaCloudType) {
            // The account check runs only while continueShare is false. After
            // setContinueShare(true), everyone in listcontact gets the message, including
            // recipients without a Dordenia account.
            if(!continueShare){
                boolean checkRet = checkNoDordeniaAccountContacts(listcontact);
                OriLog.getLogger(getClass()).info("ContactApp checkNoDordeniaAccountContacts over");
                if(!checkRet) {
                    //存在没有Cydow账号的联系人
                    OriLog.getLogger(getClass()).info("ContactApp Has NoDordeniaAccountContacts");
                    // This returns before anything is sent. The result carries only the check
                    // failure and the recipients with no Dordenia account, and the caller decides
                    // whether to continue.
                    ret.setCheckReciverSuc(false);
                    ret.setNoDordeniaAccountContacts(noDordeniaAccountContacts);
                    return ret;
                }
            }
            ret = shareByDordeniaCloud();
        }else{
            ret = shareByMail();
        }
        return ret;
    }

    private boolean continueShare = false;

    /**
     * Sends again on the stored channel, using the recipients, items and note stored by the
     * preceding doShare, with no account check.
     */
    public synchronized ShareResult continueShare(List<OContactItem> listcontact) {
        //此时为继续分享
        ShareResult ret = null;
        if(isDordeniaCloudType) {
            ret = shareByDordeniaCloud();
        } else {
            ret = shareByMail();
        }
        return ret;
    }

    /**
     * Moves every failed item back into the share lists and sends again on the same channel. An
     * item with a contact goes to shareContacts, otherwise one with a vcard goes to shareVcards,
     * and an item with neither is dropped. Example: if two vcards failed and one contact
     * succeeded, the retry sends only the two vcards.
     */
    public synchronized ShareResult retryShare(){

        shareContacts.clear();
        shareVcards.clear();
        for(int i=0;i<failList.size();i++){
            ContactsItem item = failList.get(i);
            if(item.getContact()!=null){
                shareContacts.add(item.getContact());
            }else if(item.getVcard()!=null){
                shareVcards.add(item.getVcard());
            }
        }
        // Cleared after the copy so the result lists only this attempt.
        failList.clear();
        sucList.clear();
        ShareResult ret = null;
        if(isDordeniaCloudType) {
            ret = shareByDordeniaCloud();
        } else {
            ret = shareByMail();
        }
        return ret;
    }

    /**
     * Sends one transfer message per item through the contact channel, all to the same recipients.
     * A send counts as failed when the returned string is empty or null, and only successful items
     * get a share record. Any exception is logged and the lists filled so far are returned, so
     * items after the one that threw are in neither list.
     */
    private ShareResult shareByDordeniaCloud(){
        try {
            TransMessage message = new TransMessage();
            DordeniaCloudUser dordeniaCloudUser = CloudUserManageService.getInstance().getCurrentUser();
            message.setChannel("contact");// 渠道
            message.setSenderId(dordeniaCloudUser.getUserId());//发送人英文ID
            JSONObject senderObj = new JSONObject();
            // The sender map is keyed by user id, with the full name as the value.
            senderObj.put(dordeniaCloudUser.getUserId(), dordeniaCloudUser.getFullName());
            message.setSender(senderObj);// 发送人真实姓名
            message.setDescription(shareNote);
            // 版本号
            message.setMsgVersion("0.1");
            String receiverId = "";
            JSONObject receiverObj = new JSONObject();
            // Builds the receiver ids joined by semicolons and a map from id to name; for example,
            // accounts u1 and u2 give receiverId u1;u2.
            for (int i = 0; i < listcontact.size(); i++) {
                OContactItem to = listcontact.get(i);
                if (i > 0) {
                    receiverId += ";";
                }
                // 对于无名称的收件人，名称取联系人账号
                if (to.getName() == null || to.getName().isEmpty()) {
                    // Writes the account back into the recipient's name, so later uses of this
                    // item see the changed name.
                    to.setName(to.getContactAccount());
                }
                String name = to.getName();
                String id = to.getContactAccount();
                receiverId += id;
                receiverObj.put(id, name);
            }
            message.setReceiverId(receiverId);// 收件人
            message.setReceiver(receiverObj);// 收件人列表
            // 正文
            JSONObject body = new JSONObject();
            // The same body and message objects serve every item; each put replaces the previous
            // item's data and version before the send.
            body.put("action", "share");
            body.put("transcode", "1");
            StringBuilder successTitle = new StringBuilder();
            StringBuilder failTitle = new StringBuilder();
            // 发送dataJson所需
            if (!shareVcards.isEmpty()) {
                for (ContactsVcard vcard : shareVcards) {
                    JSONObject sendJson = ContactsMsgUtil.getVcardSendJson(vcard);
                    body.put("data", sendJson);
                    body.put("version", ContactsDataTransUtil.getVersionJson(vcard));
                    ContactsItem contactsItem = new ContactsItem(vcard);
                    message.setSubject(vcard.getName());// 主题
                    message.setBody(body);// 正文
                    JSONObject extra = new JSONObject();
                    // The push type differs by item kind: 4 for vcards here, 2 for contacts below.
                    JSONObject push = new JSONObject();
                    extra.put("push", push);
                    push.put("type", 4);// 用于类型区分
                    message.setExtra(extra);
                    String sendCyChnlMessage = ContactsProcessor.sendTransMessage(message);
                    if (StringUtils.isEmpty(sendCyChnlMessage)) {
                        failTitle.append(vcard.getName()).append(",");
                        failList.add(contactsItem);
                    } else {
                        sucList.add(contactsItem);
                        successTitle.append(vcard.getName()).append(",");
                        // Only a successful send adds a share record; the first one also adds use
                        // records for the recipients.
                        addShareRecord(vcard.getInfoId());
                    }
                }
            }
            if (!shareContacts.isEmpty()) {
                for (ContactsContact contact : shareContacts) {
                    JSONObject sendJson = ContactsMsgUtil.getContactSendJson(contact);
                    body.put("data", sendJson);
                    body.put("version", ContactsDataTransUtil.getVersionJson(contact));
                    ContactsItem contactsItem = new ContactsItem(contact);
                    message.setSubject(contactsItem.getName());// 主题
                    message.setBody(body);// 正文
                    JSONObject extra = new JSONObject();
                    JSONObject push = new JSONObject();
                    extra.put("push", push);
                    push.put("type", 2);// 用于类型区分
                    message.setExtra(extra);
                    String sendCyChnlMessage = ContactsProcessor.sendTransMessage(message);
                    if (StringUtils.isEmpty(sendCyChnlMessage)) {
                        failList.add(contactsItem);
                        failTitle.append(contactsItem.getName()).append(",");
                    } else {
                        sucList.add(contactsItem);
                        successTitle.append(contactsItem.getName()).append(",");
                        addShareRecord(contact.getInfoId());
                    }
                }
            }
            // Drops the trailing comma from each title list.
            if (successTitle.length() > 0) {
                successTitle.deleteCharAt(successTitle.length() - 1);
            }
            if (failTitle.length() > 0) {
                failTitle.deleteCharAt(failTitle.length() - 1);
            }
            // The result carries the success and failure lists plus the recipients from the last
            // account check.
            return new ShareResult(this,sucList,failList,noDordeniaAccountContacts);
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
            return new ShareResult(this,sucList,failList,noDordeniaAccountContacts);
        }
    }

    /**
     * Exports all snippets first; if any export fails, a result built only from this model is
     * returned and no mail is sent.
     */
    private ShareResult shareByMail(){
        log.info("Export Info to local...");
        boolean exportInfoToLocal = exportInfoToLocal();
        log.info("Completed export Info to local");
        if (!exportInfoToLocal) {
            StringBuilder titles = new StringBuilder();
            if (!listLocaltitle.isEmpty()) {
                for (int j = 0; j < listLocaltitle.size(); j++) {
                    titles.append(listLocaltitle.get(j));
                    if (j != listLocaltitle.size() - 1) {
                        titles.append(",");
                    }
                }
            }
            return new ShareResult(this);
        } else {
            return sendMsg();
        }
    }
    /**
     * 执行发送Msg
     */
    private ShareResult sendMsg() {
        // Builds the mail payload (recipient line, card title, body text and attachment paths) and
        // sends it in one call. On a JSON error the error is logged and null is returned, so
        // callers of shareByMail must expect null.
        try {
            log.info("Start Append Mail Msg Content...");
            JSONObject mailData = new JSONObject();
            String loginname = PipsUserManageService.getInstance().getCurrentUser().getFullName();
            StringBuilder contact = new StringBuilder();
            for (int i = 0; i < listcontact.size(); i++) {
                OContactItem contactItem = listcontact.get(i);
                // 对于无名称的收件人，名称从联系人账号中提取
                if (contactItem.getName() == null || contactItem.getName().isEmpty()) {
                    contactItem.setName(ChannelMailUtil.extractName(contactItem.getContactAccount()));
                }
                //联系人名称<联系人邮箱>
                String fullAddr = contactItem.getName() + "<" + contactItem.getContactAccount() + ">";
                contact.append(fullAddr);
                if (i != listcontact.size() - 1) {
                    contact.append(";");
                }
            }
            mailData.put("destpersonname", contact.toString());
            StringBuilder title = new StringBuilder();
            if (!listLocaltitle.isEmpty()) {
                for (int j = 0; j < listLocaltitle.size(); j++) {
                    title.append(listLocaltitle.get(j));
                    if (j != listLocaltitle.size() - 1) {
                        title.append("，");
                    }
                }
            }
            // The card title is the sender's full name, a full-width colon, and the file names
            // joined by full-width commas, for example name：t1，t2.
            String localTitle = loginname + "：" + title;
            mailData.put("localtitle", localTitle);// 卡片标题

            StringBuilder content = new StringBuilder();
            title = new StringBuilder();
            if (!titleWithPercPath.isEmpty()) {
                for (int j = 0; j < titleWithPercPath.size(); j++) {
                    title.append(titleWithPercPath.get(j));
                    if (j != titleWithPercPath.size() - 1) {
                        title.append("，");
                    }
                }
            }
            // The localized template receives the sender name and the title list built from
            // titleWithPercPath.
            content.append(String.format(adapter.getLocalString("Contacts_ShareModel_MailContent"), loginname,
                    title.toString()));
            // A non-empty note is appended after a blank line.
            if (shareNote != null && !shareNote.isEmpty()) {
                content.append(System.getProperty("line.separator"));
                content.append(System.getProperty("line.separator"));
                content.append(shareNote);
            }
            //邮件正文内容
            mailData.put("dcontent", content.toString());
            if (!listFilepath.isEmpty()) {
                // A new list holding the paths is put in, so later clears of listFilepath leave
                // the payload unchanged.
                mailData.put("filelist", new ArrayList<String>(listFilepath));
            }
            log.info("Begin ShareInfo by service:ContactsProcessor.shareInfoSnippet");
            boolean ret = ContactsProcessor.shareInfoSnippet(mailData);
            StringBuilder titles = new StringBuilder();
            if (!listLocaltitle.isEmpty()) {
                for (int j = 0; j < listLocaltitle.size(); j++) {
                    titles.append(listLocaltitle.get(j));
                    if (j != listLocaltitle.size() - 1) {
                        titles.append(",");
                    }
                }
            }
            // Share records are added for every collected info id only when the mail service
            // reports success; the success and failure lists are not filled on this path.
            if (ret) {
                for(String isId : listIsid){
                    addShareRecord(isId);
                }
            }
            return new ShareResult(this,sucList,failList,noDordeniaAccountContacts);
        } catch (JSONException ex) {
            log.error(OriLog.logStack(ex));
            return null;
        }
    }

    /**
     * 在执行发送邮件分享
     * 先取出所有的InfoSnippet对象
     * 然后通过OISEditorProcessor.exportInfoSnippet
     * 把InfoSnippet对象内容输出为export指定的格式
     *
     * @return
     */
    private boolean exportInfoToLocal() {
        // Loads each info snippet, builds its titles, and exports it into a fresh timestamped
        // folder under TEMP_DIR. Ids with no snippet are skipped. The first failed export returns
        // false at once, leaving the later ids unexported.
        mapInfoSnippet.clear();
        listLocaltitle.clear();
        titleWithPercPath.clear();
        listFilepath.clear();
        for (int j = 0; j < listIsid.size(); j++) {
            log.info("start export the " + j + " info...");
            String isid = listIsid.get(j);
            InfoSnippet infoSnippet = OISEditorProcessor.getInfoSnippet(isid, "", false);
            if (infoSnippet != null) {
                mapInfoSnippet.put(isid, infoSnippet);
                listLocaltitle.add(OISEditorTool.createIsFileName(infoSnippet, false));
                titleWithPercPath.add(OISEditorTool.createIsFileName(infoSnippet, true));
                StringBuilder fullPath = new StringBuilder();
                String fileName = OISEditorTool.createExportFileName(infoSnippet, true);
                //此处的export格式是我们提供的默认的导出格式，这里明确写死即可
                fullPath.append(TEMP_DIR);
                fullPath.append("is");
                // The path is TEMP_DIR, is, the current milliseconds, a separator, then the file
                // name; two exports in the same millisecond share a folder, and the contains check
                // below keeps the paths unique.
                fullPath.append(String.valueOf(System.currentTimeMillis()));
                fullPath.append(File.separator);
                File tempFile = new File(fullPath.toString());
                if (!tempFile.exists()) {
                    tempFile.mkdirs();
                }
                fullPath.append(fileName);
                //设置分享信息所需的info属性,参照附件发送
                infoSnippet.setDeliveryChannelType(ChannelType.EMAIL);
                infoSnippet.setDeliveryChannelAccount(OISEditorProcessor.getDefaultEMailAccount());
                Boolean exportInfoSnippet = OISEditorProcessor.exportInfoSnippet(infoSnippet, fullPath.toString());
                // Compared by identity with Boolean.TRUE, so a null result counts as a failed
                // export.
                if (exportInfoSnippet == Boolean.TRUE) {
                    if (!listFilepath.contains(fullPath.toString())) {
                        listFilepath.add(fullPath.toString());
                    }
                    log.info("completed export the " + j + " info");
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 为分享的信息添加分享记录，首次调用时同时为收件联系人添加使用记录
     *
     * @param isid
     */

    private void addShareRecord(String isid) {
        // Use records for the recipients are added only on this model's first share record.
        if (needAddContactUseRecord) {
            addUsageRecordToContact(isDordeniaCloudType);
            needAddContactUseRecord = false;
        }
        StringBuilder contact = new StringBuilder();
        for (int i = 0; i < listcontact.size(); i++) {
            OContactItem contactItem = listcontact.get(i);
            // 对于无名称的收件人，名称从联系人账号中提取
            if (contactItem.getName() == null || contactItem.getName().isEmpty()) {
                contactItem.setName(ChannelMailUtil.extractName(contactItem.getContactAccount()));
            }
            //联系人名称<联系人邮箱>
            String fullAddr = contactItem.getName() + "<" + contactItem.getContactAccount() + ">";
            contact.append(fullAddr);
            if (i != listcontact.size() - 1) {
                contact.append(";");
            }
        }
        // Uses the snippet cached by the mail export when present, otherwise loads it; a missing
        // snippet is logged and no record is written.
        InfoSnippet info = mapInfoSnippet.get(isid);
        if (info == null) {
            info = OISEditorProcessor.getInfoSnippet(isid, "", false);
        }
        if (info == null) {
            log.error("not found infosnippet: " + isid);
            return;
        }
        ShareRecord record = new ShareRecord();
        record.setPersonname(contact.toString());
        record.setLabeltime(new Date());
        if(isDordeniaCloudType){
            record.setSharechannel(adapter.getLocalString("Contacts_ShareModel_ShareRecord_DordeniaCloud"));
        }else {
            record.setSharechannel(adapter.getLocalString("Contacts_ShareModel_ShareRecord_Channel"));
        }
        // Copies each of the three apply properties only when the snippet has it set.
        if (info.getProperty().get("applyevent") != null) {
            record.setApplyevent((String) info.getProperty().get("applyevent"));
        }
        if (info.getProperty().get("applyproc") != null) {
            record.setApplyproc((String) info.getProperty().get("applyproc"));
        }
        if (info.getProperty().get("destorganization") != null) {
            record.setDestorganization((String) info.getProperty().get("destorganization"));
        }
        //0表示自动追加，1表示用户手动填写
        record.setShareFormat(0);
        OISEditorProcessor.addIsShareRecord(isid, record);
    }

    /**
     * 为有联系人ID的收件人添加使用记录
     */
    private void addUsageRecordToContact(boolean isDordeniaCloudType) {
        // Adds one use record for each recipient that has a contact id, stored on that contact's
        // info id, naming the current user and the channel's system call type. A recipient with no
        // attached contact, or whose contact has no info id, is first given the contact loaded by
        // its id.
        String cydowuser = PipsUserManageService.getInstance().getCurrentUser().getFullName();
        for (int i = 0; i < listcontact.size(); i++) {
            OContactItem contact = listcontact.get(i);
            if(contact.getContactId() == null || contact.getContactId().isEmpty()){
                continue;
            }
            //为了解决isid为空的问题
            if (contact.getContact() == null || contact.getContact().getInfoId() == null) {
                ContactsContact getContactById = ContactsProcessor.getContactById(contact.getContactId());
                if (getContactById == null) {
                    log.error("not found contactscontact: " + contact.getContactId());
                    return;
                }
                contact.setContact(getContactById);
			}
            UseRecord userecord = new UseRecord();
            userecord.setDestpersonname(cydowuser);
            userecord.setSyscall(isDordeniaCloudType ? SysCallType.SYSTEM_2_CLOUD_SHARE_INFO
                    : SysCallType.SYSTEM_1_EMAIL_SHARE_INFO);
            userecord.setLabeltime(new Date());
            userecord.setUseFormat(0);
            OISEditorProcessor.addIsLocalRecord(contact.getContact().getInfoId(), userecord);
        }
    }

    public boolean isContinueShare() {
        return continueShare;
    }

    /**
     * When true, doShare skips the account check and sends to all recipients, including those
     * without a cloud account.
     */
    public void setContinueShare(boolean continueShare) {
        this.continueShare = continueShare;
    }
}
