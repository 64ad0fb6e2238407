/*
 * Saves messages and loads them back as a ComMessage plus its channel properties, email metadata,
 * content, attachments and per-account status rows, all through DataAccess. saveMessage fills
 * default fields, then doSave links each email property to a user account and to contact accounts
 * looked up or created through ContactManager. It writes the message row first, then properties
 * and metadata, content, attachments and status rows. Reads fetch message rows first, and
 * requireMessages attaches content, attachments and properties, with email metadata, by message
 * id. The remaining public methods pass update, delete, count and search requests to DataAccess,
 * and resetSimplebody fills in missing summaries in batches.
 */
package com.dordenia.app.channel.core;

import com.dordenia.app.channel.access.DataAccess;
import com.dordenia.app.channel.data.constant.ChannelConstants;
import com.dordenia.app.channel.data.entity.ComMessage;
import com.dordenia.app.channel.data.entity.ContactAccount;
import com.dordenia.app.channel.data.entity.EMailMeta;
import com.dordenia.app.channel.data.entity.MessageAttachment;
import com.dordenia.app.channel.data.entity.MessageContent;
import com.dordenia.app.channel.data.entity.MessageStatus;
import com.dordenia.app.channel.data.entity.MsgChnlProperty;
import com.dordenia.app.channel.data.entity.UserAccount;
import com.dordenia.app.channel.data.util.ContentUtil;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelType;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class MessageManager {
    private Logger logger = OriLog.getLogger(MessageManager.class);
    private static MessageManager inst;

    /**
     * Lazy singleton; the static lock ensures a single instance.
     */
    public static synchronized MessageManager getInstance(){
        if(inst == null){
            inst = new MessageManager();
        }
        return inst;
    }

    private MessageManager(){
    }

    /**
     * Returns false when the message has no channel properties or the message row fails to save.
     * Null fields are filled in place on the caller's object.
     */
    public boolean saveMessage(ComMessage message) {
        // 储存新mail
        // ① id
        if(message.getMessageId() == null) {
            message.setMessageId(DataStoreUtil.createGlobalID());
        }
        // ② user id
        message.setUserId(PipsUserManageService.getInstance().getCurrentUser().getUserId());
        // ③ checking
        if(message.getTransType() == null){
            // A missing transfer type becomes 0, the value doSave treats as outgoing.
            message.setTransType(0);
        }
        if(message.getSeen() == null) {
            // Seen defaults to true only for type 0, so a message of type 1 (incoming) starts
            // unseen.
            message.setSeen(message.getTransType().equals(0));
        }
        if(message.getDraft() == null){
            message.setDraft(false);
        }
        if(message.getTrashed() == null){
            message.setTrashed(false);
        }
        if(message.getSentDate() == null){
            message.setSentDate(new Date());
        }
        if(message.getReceivedDate() == null) {
            message.setReceivedDate(new Date());
        }
        if(message.getHasAttachments() == null){
            // Derived from the attachment list: null or empty gives false, which makes
            // saveAttachments skip the list.
            message.setHasAttachments(message.getAttachments() != null && !message.getAttachments().isEmpty());
        }
        return doSave(message);
    }

    private boolean doSave(ComMessage message) {
        // Returns before anything is written or linked.
        if(message.getMsgChnlProperties() == null || message.getMsgChnlProperties().isEmpty()){
            return false;
        }
        for (MsgChnlProperty msgChnlProperty: message.getMsgChnlProperties()){
            msgChnlProperty.setMessageId(message.getMessageId());
            // Every property gets a fresh id, even if it already had one, and the email metadata
            // below is tied to that new id.
            msgChnlProperty.setMsgChnlProId(DataStoreUtil.createGlobalID());
            // Properties without email metadata get ids only: no channel type, no account links.
            if(msgChnlProperty.getChannelMeta() == null || !(msgChnlProperty.getChannelMeta() instanceof  EMailMeta)){
                continue;
            }
            msgChnlProperty.setChannelType(ChannelType.EMAIL);
            EMailMeta mail = (EMailMeta) msgChnlProperty.getChannelMeta();
            mail.setMsgChnlProId(msgChnlProperty.getMsgChnlProId());
            // 关联用户账号以及联系人账号
            if(message.getTransType().intValue() == 1){
                // in
                List<String> contactIds = new ArrayList<>();
                // Incoming: every sender address becomes a contact account, created if new, and
                // repeated addresses add repeated ids.
                List<String> contactAccIds = new ArrayList<>();
                if(mail.getFroms() != null) {
                    for (String from : mail.getFroms()) {
                        // 查找from对应的联系人账号
                        ContactAccount contactAccount = ContactManager.getInstance().getContactAccByMailAddr(from);
                        contactIds.add(contactAccount.getContactId());
                        contactAccIds.add(contactAccount.getConAccId());
                    }
                }
                // The message holds one contact id list, so with several email properties the list
                // from the last one processed remains.
                message.setContactIds(contactIds);
                msgChnlProperty.setConAccIds(contactAccIds);
            }else if(message.getTransType().intValue() == 0){
                // out
                // 查找from对应的账号
                for (UserAccount userAccount: UserAccountManager.getInstance().getAccounts()){
                    if(mail.getFroms() != null && mail.getFroms().toString().contains(userAccount.getAccount())){
                        List<String> userAccIds = new ArrayList<>();
                        userAccIds.add(userAccount.getId());
                        msgChnlProperty.setUserAccIds(userAccIds);
                        break;
                    }
                }
                // 查找to,cc,bcc对应的联系人账号
                List<String> contactIds = new ArrayList<>();
                // Collects To, then Cc, then Bcc recipients into one list, each resolved or
                // created through ContactManager.
                List<String> contactAccIds = new ArrayList<>();
                if(mail.getTos() != null) {
                    for (String to : mail.getTos()) {
                        ContactAccount contactAccount = ContactManager.getInstance().getContactAccByMailAddr(to);
                        contactIds.add(contactAccount.getContactId());
                        contactAccIds.add(contactAccount.getConAccId());
                    }
                }
                // CC
                if(mail.getCcs() != null) {
                    for (String cc : mail.getCcs()) {
                        ContactAccount contactAccount = ContactManager.getInstance().getContactAccByMailAddr(cc);
                        contactIds.add(contactAccount.getContactId());
                        contactAccIds.add(contactAccount.getConAccId());
                    }
                }
                // BCC
                if(mail.getBccs() != null) {
                    for (String bcc : mail.getBccs()) {
                        ContactAccount contactAccount = ContactManager.getInstance().getContactAccByMailAddr(bcc);
                        contactIds.add(contactAccount.getContactId());
                        contactAccIds.add(contactAccount.getConAccId());
                    }
                }
                // 无收件人时关联空联系人账号
                if(contactAccIds.isEmpty()) {
                    // With no recipients the shared empty contact account is linked, so at least
                    // one contact account id is always present for status rows.
                    ContactAccount emptyContactAcc = ContactManager.getInstance().getEmptyContactAcc();
                    contactAccIds.add(emptyContactAcc.getConAccId());
                    contactIds.add(emptyContactAcc.getContactId());
                }
                message.setContactIds(contactIds);
                msgChnlProperty.setConAccIds(contactAccIds);
            }
        }
        // 写数据库
        if(!DataAccess.getInstance().saveEntity(message)){
            return false;
        }
        // Every property and its metadata are saved here, including the properties that skipped
        // linking.
        for (MsgChnlProperty msgChnlProperty: message.getMsgChnlProperties()){
            DataAccess.getInstance().saveEntity(msgChnlProperty);
            DataAccess.getInstance().saveEntity(msgChnlProperty.getChannelMeta());
        }
        saveContent(message);
        saveAttachments(message);
        // Status rows come last because they need the final message, property and account ids.
        saveChnlMsgStatus(message);
        return true;
    }

    /**
     * Writes one status row per pair of user account id and contact account id on each property,
     * copying the message's flags and dates. For example, 1 user account and 3 contact accounts
     * give 3 rows.
     */
    private void saveChnlMsgStatus(ComMessage message) {
        if(message.getMsgChnlProperties() == null || message.getMsgChnlProperties().isEmpty()){
            return;
        }
        for (MsgChnlProperty msgChnlProperty: message.getMsgChnlProperties()){
            List<MessageStatus> statuses = new ArrayList<>();
            // Both id lists must be non-null here; an empty list on either side writes no rows for
            // that property.
            for (String userAccId: msgChnlProperty.getUserAccIds()){
                for(String conAccId: msgChnlProperty.getConAccIds()){
                    MessageStatus messageStatus = new MessageStatus();
                    messageStatus.setMessageId(message.getMessageId());
                    messageStatus.setMsgChnlProId(msgChnlProperty.getMsgChnlProId());
                    messageStatus.setUserAccId(userAccId);
                    messageStatus.setConAccId(conAccId);
                    messageStatus.setSeen(message.getSeen());
                    messageStatus.setDraft(message.getDraft());
                    messageStatus.setChannelType(msgChnlProperty.getChannelType());
                    messageStatus.setTrashed(message.getTrashed());
                    messageStatus.setTransType(message.getTransType());
                    messageStatus.setSentDate(message.getSentDate());
                    messageStatus.setReceivedDate(message.getReceivedDate());
                    statuses.add(messageStatus);
                }
            }
            DataAccess.getInstance().saveEntities(statuses);
        }
    }

    private void saveContent(ComMessage message) {
        // 写contents
        // ① 更换特殊字符
        MessageContent content = message.getContent();
        // The body is converted before the simple body and summary are derived, so both come from
        // the converted text. The message must carry a content object.
        content.setBody(ContentUtil.getHtmlWithSpecialEntities(content.getBody()));
        // ② 写数据库
        // 设置主键
        content.setMsgContentId(DataStoreUtil.createGlobalID());
        // The content always gets a fresh id and is tied to the message's id.
        content.setMessageId(message.getMessageId());
        // 设置 simplebody以及summary
        String simpleBody = ContentUtil.getSimpleBody(content.getBody());
        content.setSimpleBody(simpleBody);
        // Summary is the first 100 characters of the simple body: a 250-character text keeps
        // characters 0 to 99, and a 40-character text is kept whole.
        content.setSummary(simpleBody.substring(0, simpleBody.length() > 100 ? 100: simpleBody.length()));
        DataAccess.getInstance().saveEntity(content);
    }

    private void saveAttachments(ComMessage message) {
        // 写附件
        // ① 写数据库
        if (message.getHasAttachments() != null && message.getHasAttachments()) {
            List<MessageAttachment> attachments = message.getAttachments();
            for (MessageAttachment attachment : attachments) {
                if(attachment.getAttachId() == null) {
                    attachment.setAttachId(DataStoreUtil.createGlobalID());
                }
                attachment.setMessageId(message.getMessageId());
            }
            // Attachment rows are saved before the files, and each file is stored under its
            // attachment id.
            DataAccess.getInstance().saveEntities(attachments);
            // ②  写文件
            List<String> unsavedPaths = new ArrayList<>();
            for (MessageAttachment attachment : attachments) {
                boolean fileSaved = DataAccess.getInstance().saveFile(attachment.getFilePath(), attachment.getAttachId());
                // A failed file save is logged and its path kept, so that local file is not
                // deleted below.
                if (!fileSaved) {
                    logger.error("save attachment failed");
                    unsavedPaths.add(attachment.getFilePath());
                }
            }
            // 删除文件
            for(MessageAttachment att: message.getAttachments()){
                // Local files are removed only after a successful save; paths are compared by
                // value, so an attachment sharing a path with a failed one keeps its file too.
                if(!unsavedPaths.contains(att.getFilePath())) {
                    OFileTool.deleteFile(att.getFilePath());
                }
            }
        }
    }

    public Map<String, Integer> countMsgForUserAcc(List<MessageStatus> msgStatuses) {
        return DataAccess.getInstance().countMsgForUserAcc(msgStatuses);
    }

    public Map<String, Integer> countMsgForConAcc(List<MessageStatus> msgStatuses) {
        return DataAccess.getInstance().countMsgForConAcc(msgStatuses);
    }

    public List<ComMessage> getNewestMsgForConAcc(List<MessageStatus> msgStatuses) {
        return DataAccess.getInstance().getNewestMsgForConAcc(msgStatuses);
    }

    /**
     * Fetches a page of message rows, then fills in their related parts before returning them.
     */
    public List<ComMessage> getMessagesByStatus(List<MessageStatus> msgStatuses, int offset, int limit) {
        List<ComMessage> messages = DataAccess.getInstance().getMessages(msgStatuses, offset, limit);
        requireMessages(messages);
        return messages;
    }

    public List<MessageStatus> getMessageIdsForConAcc(List<MessageStatus> msgStatuses) {
        return DataAccess.getInstance().getMessageIdsForConAcc(msgStatuses);
    }

    public Integer countMsgForStatus(List<MessageStatus> msgStatuses) {
        return DataAccess.getInstance().countMsgForStatus(msgStatuses);
    }

    /**
     * Loads every related part in one query per type, keyed by the collected message ids, rather
     * than one query per message. Null or empty input returns at once.
     */
    private void requireMessages(List<ComMessage> messages) {
        if(messages == null || messages.isEmpty()){
            return;
        }
        List<String> messageIds = new ArrayList<>();
        for (ComMessage message: messages){
            messageIds.add(message.getMessageId());
        }
        HashMap<String, Object> filter = new HashMap<>();
        filter.put("messageid", messageIds);
        // require contents
        List<MessageContent> contents = DataAccess.getInstance().get(MessageContent.class, "msgcontentid, messageid, contenttype, summary, body, savedinfoids", filter, null);
        for (MessageContent content: contents){
            for(ComMessage message: messages){
                // Each content goes to the first message with the same id, and the inner loop
                // stops there.
                if(content.getMessageId().equals(message.getMessageId())){
                    message.setContent(content);
                    // A stored summary may be null or empty. It is rebuilt here only on the loaded object,
                    // not written back.
                    if(content.getSummary() == null || content.getSummary().isEmpty()){
                        // 重新计算summary
                        String simpleBody = ContentUtil.getSimpleBody(content.getBody());
                        content.setSummary(simpleBody.substring(0, simpleBody.length() > 100 ? 100: simpleBody.length()));
                    }
                    break;
                }
            }
        }
        // require attachments
        List<MessageAttachment> attachments = DataAccess.getInstance().get(MessageAttachment.class, filter, null);
        for (MessageAttachment attachment: attachments){
            for (ComMessage message: messages){
                if(attachment.getMessageId().equals(message.getMessageId())){
                    // Attachments are appended to any list the message already has.
                    if(message.getAttachments() == null){
                        message.setAttachments(new ArrayList<MessageAttachment>());
                    }
                    message.getAttachments().add(attachment);
                    break;
                }
            }
        }
        // require msgChnlPros
        List<MsgChnlProperty> msgChnlProperties = DataAccess.getInstance().get(MsgChnlProperty.class, filter, null);
        // Email metadata is attached to the properties before they are linked to messages.
        requireChnlMsgs(msgChnlProperties);
        for (MsgChnlProperty msgChnlProperty: msgChnlProperties){
            for (ComMessage message: messages){
                if(msgChnlProperty.getMessageId().equals(message.getMessageId())){
                    if(message.getMsgChnlProperties() == null){
                        message.setMsgChnlProperties(new ArrayList<MsgChnlProperty>());
                    }
                    message.getMsgChnlProperties().add(msgChnlProperty);
                    break;
                }
            }
        }
    }

    /**
     * Loads email metadata for every given property with one query on their ids and sets it on the
     * matching property.
     */
    private void requireChnlMsgs(List<MsgChnlProperty> msgChnlProperties) {
        if(msgChnlProperties == null || msgChnlProperties.isEmpty()){
            return;
        }
        // require emailmetas
        List<String> msgChnlProIds = new ArrayList<>();
        for (MsgChnlProperty msgChnlProperty: msgChnlProperties){
            msgChnlProIds.add(msgChnlProperty.getMsgChnlProId());
        }
        HashMap<String, Object> filter = new HashMap<>();
        filter.put("msgchnlproid", msgChnlProIds);
        List<EMailMeta> mails = DataAccess.getInstance().get(EMailMeta.class, filter, null);
        for (EMailMeta mail: mails){
            for (MsgChnlProperty msgChnlProperty: msgChnlProperties){
                if(mail.getMsgChnlProId().equals(msgChnlProperty.getMsgChnlProId())){
                    msgChnlProperty.setChannelMeta(mail);
                    break;
                }
            }
        }
    }

    /**
     * Only the draft, trashed and seen values are copied from set, so other fields it carries
     * never reach the update; selective is passed through unchanged.
     */
    public boolean updateMessageByIds(List<String> messageIds, ComMessage set, ComMessage selective) {
        ComMessage comMessage = new ComMessage();
        comMessage.setDraft(set.getDraft());
        comMessage.setTrashed(set.getTrashed());
        comMessage.setSeen(set.getSeen());
        return DataAccess.getInstance().updateMessageByIds(messageIds, comMessage, selective);
    }

    /**
     * Same three-flag copy as above, applied to messages matched by status rows.
     */
    public boolean updateMessageByStatus(List<MessageStatus> msgStatuses, ComMessage set) {
        ComMessage comMessage = new ComMessage();
        comMessage.setDraft(set.getDraft());
        comMessage.setTrashed(set.getTrashed());
        comMessage.setSeen(set.getSeen());
        return DataAccess.getInstance().updateMessageByStatus(msgStatuses, comMessage);
    }
    
    public boolean delMessageByIds(List<String> messageIds) {
        boolean deled = DataAccess.getInstance().delMessageByIds(messageIds);
        return deled;
    }
    
    public boolean delMessageByStatus(List<MessageStatus> msgStatuses){
        boolean deled = DataAccess.getInstance().delMessageByStatus(msgStatuses);
        return deled;
    }

    /**
     * A null search type returns an empty list without querying.
     */
    public List<ComMessage> searchMessage(List<MessageStatus> msgStatuses, ChannelConstants.SearchType searchType, String key, int offset, int limit) {
        List<ComMessage> messages = new ArrayList<>();
        if(searchType == null){
            return messages;
        }
        messages.addAll(DataAccess.getInstance().searchMessage(msgStatuses, searchType, key, offset, limit));
        requireMessages(messages);
        return messages;
    }

    public int countSearchMessage(List<MessageStatus> msgStatuses, ChannelConstants.SearchType searchType, String key) {
        // Mirrors searchMessage: a null search type counts as zero matches.
        if(searchType == null){
            return 0;
        }
        return DataAccess.getInstance().countSearchMessage(msgStatuses, searchType, key);
    }

    public void loadAttachmentFile(MessageAttachment attachment, String loadPath) {
        // Writes the stored file for this attachment's id to loadPath.
        DataAccess.getInstance().getFile(loadPath, attachment.getAttachId());
    }

    public void clearForAccount(UserAccount userAccount) {
        // A status filter with only the user account id set, so every message linked to that
        // account is deleted.
        MessageStatus chnlMsgStatus = new MessageStatus();
        chnlMsgStatus.setUserAccId(userAccount.getId());
        List<MessageStatus> statuses = new ArrayList<>();
        statuses.add(chnlMsgStatus);
        delMessageByStatus(statuses);
    }

    /**
     * The update object carries only savedInfoIds and the selective object only the attachment id,
     * so only that one row's savedInfoIds changes.
     */
    public void updateAttachmentInfoIds(MessageAttachment attachment){
        MessageAttachment update = new MessageAttachment();
        update.setSavedInfoIds(attachment.getSavedInfoIds());
        MessageAttachment selective = new MessageAttachment();
        selective.setAttachId(attachment.getAttachId());
        DataAccess.getInstance().updateEntity(update, selective);
    }

    /**
     * Same pattern for content: only savedInfoIds of the row with this content id changes.
     */
    public void updateContentInfoIds(MessageContent content){
        MessageContent update = new MessageContent();
        update.setSavedInfoIds(content.getSavedInfoIds());
        MessageContent selective = new MessageContent();
        selective.setMsgContentId(content.getMsgContentId());
        DataAccess.getInstance().updateEntity(update, selective);
    }

    // 为summary为空的内容重新生成simplebody以及summary
    public void resetSimplebody() {
        // 每隔一段时间抽取一段数据,跑完为止
        try {
            // Loops until a query returns no rows: it waits 10 seconds, then reads up to 100
            // contents whose summary is null. The offset stays 0 because updated rows no longer
            // match the filter. Any exception, including an interrupt during a sleep, ends the
            // loop and is not logged.
            while (true) {
                Thread.sleep(10000);
                // get contents
                List<MessageContent> contents = DataAccess.getInstance().get(MessageContent.class,
                        "msgcontentid, body", "summary is null limit 100 offset 0",null);
                if(contents.isEmpty()){
                    break;
                }
                for (MessageContent content : contents) {
                    String simpleBody = ContentUtil.getSimpleBody(content.getBody());
                    content.setSimpleBody(simpleBody);
                    // Same 100-character summary rule as in saveContent.
                    content.setSummary(simpleBody.substring(0, simpleBody.length() > 100 ? 100 : simpleBody.length()));
                    // The body is set to null on the loaded object before it is passed to
                    // updateEntity.
                    content.setBody(null);
                    // Waits 100 ms before each row update.
                    Thread.sleep(100);
                    MessageContent selective = new MessageContent();
                    selective.setMsgContentId(content.getMsgContentId());
                    DataAccess.getInstance().updateEntity(content, selective);
                }
            }
        }catch (Exception ex){

        }
    }
}
