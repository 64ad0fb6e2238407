/*
 * MessageManager is a process-wide singleton that writes communication messages and reads them
 * back with their related rows, all through DataAccess.getInstance(). saveMessage fills in missing
 * defaults, then doSave links each channel property to the message and resolves user and contact
 * account ids from the e-mail addresses. doSave then writes the message, properties and metadata,
 * and finally the content, attachments and one status row per user-account and contact-account
 * pair. The read methods fetch messages, then fill in attachments, channel properties with their
 * e-mail metadata and, when asked, content, each with one batch query keyed on the message ids.
 * The flag-update methods copy only draft, trashed and seen before delegating.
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
    /**
     * Created lazily by getInstance; getInstance is synchronized, so concurrent first calls still
     * create a single instance.
     */
    private static MessageManager inst = null;

    public static synchronized MessageManager getInstance() {
        if (inst == null) {
            inst = new MessageManager();
        }

        return inst;
    }

    /**
     * Private so that getInstance is the only way to obtain a manager.
     */
    private MessageManager() {

    }

    /**
     * Only null fields get defaults, so values the caller set are kept, except the user id, which
     * is always replaced. Returns doSave's result, which is false when the message has no channel
     * properties or the message row fails to save.
     */
    public boolean saveMessage(ComMessage message) {
        if (message.getMessageId() == null) {
            message.setMessageId(DataStoreUtil.createGlobalID());
        }

        // Needs a current user from PipsUserManageService; any user id already on the message is
        // overwritten.
        message.setUserId(PipsUserManageService.getInstance().getCurrentUser().getUserId());

        //transType
        if (message.getTransType() == null) {
            message.setTransType(ChannelConstants.MESSAGE_TRANSTYPE_SEND);
        }

        //seen
        if (message.getSeen() == null) {
            // equals(0) autoboxes to Integer, so the check is by value: transType 0 gives seen
            // true, and 1 gives seen false. In doSave, 0 is the branch that matches the from
            // addresses against the user's own accounts.
            message.setSeen(message.getTransType().equals(0) ? true: false);
        }

        //draft
        if (message.getDraft() == null) {
            message.setDraft(false);
        }

        //trashed
        if (message.getTrashed() == null) {
            message.setTrashed(false);
        }

        //sentDate
        if (message.getSentDate() == null) {
            // The sent and received dates each default to the current time from separate Date
            // objects, so they can differ by a few milliseconds.
            message.setSentDate(new Date());
        }

        //receivedDate
        if (message.getReceivedDate() == null) {
            message.setReceivedDate(new Date());
        }

        //hasAttachments
        if (message.getHasAttachments() == null) {
            // saveAttachments later checks this flag rather than the list, so a list that is null
            // or empty means no attachment work.
            message.setHasAttachments(message.getAttachments() != null && !message.getAttachments().isEmpty());
        }

        return doSave(message);
    }

    /**
     * Nothing is written when the message has no channel properties; otherwise every property
     * first gets the message id and a new global id, then the rows are saved in order: message,
     * properties with metadata, content, attachments, statuses.
     */
    private boolean doSave(ComMessage message) {
        //set messageId
        if (message.getMsgChnlProperties() != null && !message.getMsgChnlProperties().isEmpty()) {
            for (MsgChnlProperty msgChnlProperty: message.getMsgChnlProperties()) {
                msgChnlProperty.setMessageId(message.getMessageId());
                // A new property id is generated on every save, replacing any id the property
                // already had.
                msgChnlProperty.setMsgChnlProId(DataStoreUtil.createGlobalID());

                //channelMeta
                if (msgChnlProperty.getChannelMeta() != null && msgChnlProperty.getChannelMeta() instanceof EMailMeta) {

                    //channelType
                    msgChnlProperty.setChannelType(ChannelType.EMAIL);

                    // Only EMailMeta metadata gets the e-mail channel type and account resolution;
                    // other metadata types are saved without them.
                    EMailMeta mail = (EMailMeta) msgChnlProperty.getChannelMeta();
                    // Copying the property id onto the metadata is what lets requireChnlMsgs join
                    // the metadata row back to its property when loading.
                    mail.setMsgChnlProId(msgChnlProperty.getMsgChnlProId());

                    //userAccId, conAccId收集
                    if (message.getTransType().intValue() == 1) {
                        // transType 1: each from address is looked up as a contact account, and
                        // the contact ids and contact account ids are collected in parallel, in
                        // the same order.
                        List<String> contactIds = new ArrayList<>();
                        List<String> contactAccIds = new ArrayList<>();

                        if (mail.getFroms() != null) {
                            for (String from: mail.getFroms()) {
                                ContactAccount contactAccount = ContactManager.getInstance().getContactAccByMailAddr(from);
                                contactIds.add(contactAccount.getContactId());
                                contactAccIds.add(contactAccount.getConAccId());
                            }
                        }

                        // The message holds one contactIds list, so with several e-mail properties
                        // the list set for the last one processed remains.
                        message.setContactIds(contactIds);
                        // This branch leaves userAccIds as the caller supplied them;
                        // saveChnlMsgStatus pairs those ids with the contact accounts set here.
                        msgChnlProperty.setConAccIds(contactAccIds);
                    }
                    else if (message.getTransType().intValue() == 0){
                        // The first user account whose address is one of the from addresses wins.
                        // If no account matches, userAccIds keeps whatever it held before.
                        for (UserAccount userAccount: UserAccountManager.getInstance().getAccounts()) {
                            // isFromAccount compares case-insensitively and also accepts the
                            // "name<address>" form.
                            if (mail.getFroms() != null && isFromAccount(mail.getFroms(), userAccount.getAccount())) {
                                List<String> userAccIds = new ArrayList<>();
                                userAccIds.add(userAccount.getId());
                                msgChnlProperty.setUserAccIds(userAccIds);
                                break;
                            }
                        }

                        // Recipients are collected in to, cc, bcc order; an address repeated
                        // across these lists yields repeated ids.
                        List<String> contactIds = new ArrayList<>();
                        List<String> contactAccIds = new ArrayList<>();

                        if (mail.getTos() != null) {
                            for (String to: mail.getTos()) {
                                ContactAccount contactAccount = ContactManager.getInstance().getContactAccByMailAddr(to);
                                contactIds.add(contactAccount.getContactId());
                                contactAccIds.add(contactAccount.getConAccId());
                            }
                        }

                        if (mail.getCcs() != null) {
                            for (String cc: mail.getCcs()) {
                                ContactAccount contactAccount = ContactManager.getInstance().getContactAccByMailAddr(cc);
                                contactIds.add(contactAccount.getContactId());
                                contactAccIds.add(contactAccount.getConAccId());
                            }
                        }

                        if (mail.getBccs() != null) {
                            for (String bcc: mail.getBccs()) {
                                ContactAccount contactAccount = ContactManager.getInstance().getContactAccByMailAddr(bcc);
                                contactIds.add(contactAccount.getContactId());
                                contactAccIds.add(contactAccount.getConAccId());
                            }
                        }

                        // With no recipients at all, a placeholder contact account is used so the
                        // pairing in saveChnlMsgStatus still produces at least one status row per
                        // user account.
                        if (contactAccIds.isEmpty()) {
                            ContactAccount emptyContactAcc = ContactManager.getInstance().getEmptyContactAcc();
                            contactAccIds.add(emptyContactAcc.getConAccId());
                            contactIds.add(emptyContactAcc.getContactId());
                        }

                        message.setContactIds(contactIds);
                        msgChnlProperty.setConAccIds(contactAccIds);
                    }
                }
            }

            // The message row is written before any dependent row; if it fails, nothing else is
            // saved and false is returned.
            if (!DataAccess.getInstance().saveEntity(message)) {
                return false;
            }

            // The results of these saves are not checked, so the return value of doSave reflects
            // only the message row.
            for (MsgChnlProperty msgChnlProperty: message.getMsgChnlProperties()) {
                DataAccess.getInstance().saveEntity(msgChnlProperty);
                DataAccess.getInstance().saveEntity(msgChnlProperty.getChannelMeta());
            }

            // saveContent calls methods on message.getContent() without a null check, so a message
            // reaching this point needs content.
            saveContent(message);

            saveAttachments(message);

            saveChnlMsgStatus(message);

            return true;
        }

        return false;
    }

    /**
     * Whether one of the from entries, a bare address or "name<address>", is the account's
     * address, compared without case.
     */
    static boolean isFromAccount(List<String> froms, String account) {
        for (String from : froms) {
            String addr = from == null ? "" : from.trim().toLowerCase();
            if (addr.equals(account.toLowerCase()) || addr.endsWith("<" + account.toLowerCase() + ">")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates the cross product of user and contact account ids per property, each status copying
     * the message's flags, dates and transfer type. Example: 1 user account and 3 contact accounts
     * give 3 rows; no user account ids give none.
     */
    private void saveChnlMsgStatus(ComMessage message) {
        if (message.getMsgChnlProperties() == null || message.getMsgChnlProperties().isEmpty()) {
            return;
        }

        //保存MessageStatus，根据不同的渠道，userAccount、conAccount创建多个对应的msgStatus
        for (MsgChnlProperty msgChnlProperty: message.getMsgChnlProperties()) {
            List<MessageStatus> statuses = new ArrayList<>();
            for (String userAccId: msgChnlProperty.getUserAccIds()) {
                for (String conAccId: msgChnlProperty.getConAccIds()) {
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

            // Statuses are saved in one batch per property, not one batch for the whole message.
            DataAccess.getInstance().saveEntities(statuses);
        }
    }

    /**
     * The body is converted with special HTML entities first, and the simple body is derived from
     * the converted body. A new content id is generated on each save.
     */
    private void saveContent(ComMessage message) {
        MessageContent content = message.getContent();
        content.setBody(ContentUtil.getHtmlWithSpecialEntities(content.getBody()));
        content.setMsgContentId(DataStoreUtil.createGlobalID());
        content.setMessageId(message.getMessageId());

        String simpleBody = ContentUtil.getSimpleBody(content.getBody());
        content.setSimpleBody(simpleBody);
        // Summary is the first 100 characters of the simple body. Example: a 250-character simple
        // body gives characters 0 to 99; a 40-character one is used whole.
        content.setSummary(simpleBody.substring(0, simpleBody.length() > 100 ? 100: simpleBody.length()));

        DataAccess.getInstance().saveEntity(content);
    }

    /**
     * Three passes over the attachments, in this order: assign ids and link to the message, save
     * the metadata rows in one batch, then store each file under its attachId and delete the
     * temporary files.
     */
    private void saveAttachments(ComMessage message) {
        if (message.getHasAttachments() == null || !message.getHasAttachments()) {
            return;
        }

        java.util.List<MessageAttachment> attachments = message.getAttachments();
        for (MessageAttachment attachment: attachments) {
            if (attachment.getAttachId() == null) {
                // An attachId the caller already set is kept and used as the storage key for the
                // file.
                attachment.setAttachId(DataStoreUtil.createGlobalID());
            }
            attachment.setMessageId(message.getMessageId());
        }

        //存储附件信息
        DataAccess.getInstance().saveEntities(attachments);

        //存储附件文件
        java.util.List<String> unsavedPaths = new ArrayList<>();
        for (MessageAttachment attachment: attachments) {
            // The file at the attachment's current path is handed to DataAccess under the
            // attachId, the same id later passed to getFile by loadAttachmentFile.
            boolean fileSaved = DataAccess.getInstance().saveFile(attachment.getFilePath(), attachment.getAttachId());
            if (!fileSaved) {
                // A failed file copy is logged and its file kept; the metadata row stays and the loop goes on.
                logger.error("save attachment failed");
                unsavedPaths.add(attachment.getFilePath());
            }
        }

        //删掉临时文件
        for (MessageAttachment att: message.getAttachments()) {
            // Only the temporary files whose copy succeeded are deleted.
            if (!unsavedPaths.contains(att.getFilePath())) {
                // Failed paths are matched by string equality, so two attachments sharing a path
                // are treated alike.
                OFileTool.deleteFile(att.getFilePath());
            }
        }
    }

    public Map<String, Integer> countMsgForUserAcc(java.util.List<MessageStatus> msgStatuses) {
        // Passes the status filters straight to DataAccess and returns its map unchanged.
        return DataAccess.getInstance().countMsgForUserAcc(msgStatuses);
    }

    public Map<String, Integer> countMsgForConAcc(java.util.List<MessageStatus> msgStatuses) {
        // Same pass-through as countMsgForUserAcc, counting by contact account instead.
        return DataAccess.getInstance().countMsgForConAcc(msgStatuses);
    }

    /**
     * Fills in attachments and channel properties, but not content, on the returned messages.
     */
    public List<ComMessage> getNewestMsgForConAcc(java.util.List<MessageStatus> msgStatuses) {
        List<ComMessage> messages = DataAccess.getInstance().getNewestMsgForConAcc(msgStatuses);

        requireAttachments(messages);
        requireChnlProes(messages);

        return messages;
    }

    /**
     * offset and limit page the DataAccess query; full adds the content query, so list views can
     * skip loading bodies.
     */
    public java.util.List<ComMessage> getMessagesByStatus(java.util.List<MessageStatus> msgStatuses, int offset, int limit, boolean full) {
        List<ComMessage> messages = DataAccess.getInstance().getMessages(msgStatuses, offset, limit);

        requireAttachments(messages);
        requireChnlProes(messages);

        if (full) {
            requireContent(messages);
        }

        return messages;
    }

    public java.util.List<MessageStatus> getMessageStatus(java.util.List<MessageStatus> msgStatuses, String fieldList) {
        // fieldList is passed to DataAccess unchanged to choose the returned columns.
        return DataAccess.getInstance().getMessageStatus(msgStatuses, fieldList);
    }

    public Integer countMsgForStatus(java.util.List<MessageStatus> msgStatuses) {
        // Returns DataAccess's count for the same filters as getMessagesByStatus.
        return DataAccess.getInstance().countMsgForStatus(msgStatuses);
    }

    /**
     * Loads all contents in one query by message id and attaches each to the first message with
     * that id. An empty summary is rebuilt from the body here, in memory only; it is not written
     * back.
     */
    private void requireContent(List<ComMessage> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }

        List<String> messageIds = new ArrayList<>();
        for (ComMessage message: messages) {
            messageIds.add(message.getMessageId());
        }

        HashMap<String, Object> filter = new HashMap<>();
        filter.put("messageid", messageIds);

        // The column list leaves out simplebody, so loaded content carries no simple body, and an
        // empty summary has to be derived from the body.
        List<MessageContent> contents = DataAccess.getInstance().get(MessageContent.class, "msgcontentid, messageid, contenttype, summary, body, savedinfoids", filter, null);
        for (MessageContent content: contents) {
            for (ComMessage message: messages) {
                if (content.getMessageId().equals(message.getMessageId())) {
                    message.setContent(content);

                    if ((content.getSummary() != null) && (!content.getSummary().isEmpty())) {
                        break;
                    }

                    String simpleBody = ContentUtil.getSimpleBody(content.getBody());
                    content.setSummary(simpleBody.substring(0, simpleBody.length() > 100 ? 100: simpleBody.length()));
                    break;
                }
            }
        }
    }

    /**
     * One query loads every attachment for the messages; each is appended to the matching
     * message's list, which is created when null, so messages without attachments keep a null
     * list.
     */
    private void requireAttachments(List<ComMessage> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }

        List<String> messageIds = new ArrayList<>();
        for (ComMessage message: messages) {
            messageIds.add(message.getMessageId());
        }

        HashMap<String, Object> filter = new HashMap<>();
        filter.put("messageid", messageIds);

        List<MessageAttachment> attachments = DataAccess.getInstance().get(MessageAttachment.class, filter, null);
        for (MessageAttachment attachment: attachments) {
            for (ComMessage message: messages) {
                // The inner loop stops at the first message with the id, so when the same message
                // object or id appears twice, only the first entry receives the attachment.
                if (attachment.getMessageId().equals(message.getMessageId())) {
                    if (message.getAttachments() == null) {
                        message.setAttachments(new ArrayList<MessageAttachment>());
                    }

                    message.getAttachments().add(attachment);
                    break;
                }
            }
        }
    }

    /**
     * Metadata is loaded onto the properties before they are attached to messages, so each message
     * gets complete properties.
     */
    private void requireChnlProes(List<ComMessage> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }

        List<String> messageIds = new ArrayList<>();
        for (ComMessage message: messages) {
            messageIds.add(message.getMessageId());
        }

        HashMap<String, Object> filter = new HashMap<>();
        filter.put("messageid", messageIds);

        List<MsgChnlProperty> msgChnlProperties = DataAccess.getInstance().get(MsgChnlProperty.class, filter, null);

        // requireChnlMsgs needs the property ids from this query, so it must run after it.
        requireChnlMsgs(msgChnlProperties);

        for (MsgChnlProperty msgChnlProperty: msgChnlProperties) {
            for (ComMessage message: messages) {
                if (msgChnlProperty.getMessageId().equals(message.getMessageId())) {
                    if (message.getMsgChnlProperties() == null) {
                        message.setMsgChnlProperties(new ArrayList<MsgChnlProperty>());
                    }

                    message.getMsgChnlProperties().add(msgChnlProperty);
                    break;
                }
            }
        }
    }

    /**
     * Loads only EMailMeta rows, matched on the property id that doSave copied onto the metadata.
     */
    private void requireChnlMsgs(List<MsgChnlProperty> msgChnlProperties) {
        if (msgChnlProperties == null || msgChnlProperties.isEmpty()) {
            return;
        }

        List<String> msgChnlProIds = new ArrayList<>();
        for (MsgChnlProperty msgChnlProperty: msgChnlProperties) {
            msgChnlProIds.add(msgChnlProperty.getMsgChnlProId());
        }

        HashMap<String, Object> filter = new HashMap<>();
        filter.put("msgchnlproid", msgChnlProIds);

        List<EMailMeta> mails = DataAccess.getInstance().get(EMailMeta.class, filter, null);
        for (EMailMeta mail: mails) {
            for (MsgChnlProperty msgChnlProperty: msgChnlProperties) {
                if (mail.getMsgChnlProId().equals(msgChnlProperty.getMsgChnlProId())) {
                    msgChnlProperty.setChannelMeta(mail);
                    break;
                }
            }
        }
    }

    /**
     * Only draft, trashed and seen are copied from set, so any other field set on it is not passed
     * on. selective is handed to DataAccess unchanged.
     */
    public boolean updateMessageByIds(java.util.List<String> messageIds, ComMessage set, ComMessage selective) {
        ComMessage comMessage = new ComMessage();
        comMessage.setDraft(set.getDraft());
        comMessage.setTrashed(set.getTrashed());
        comMessage.setSeen(set.getSeen());

         return DataAccess.getInstance().updateMessageByIds(messageIds, comMessage, selective);
    }

    /**
     * Clears draft in storage and on msg, then writes the first property's e-mail metadata back,
     * matched by its property id. msg must have at least one property whose metadata is an
     * EMailMeta, or the get or cast throws.
     */
    public boolean updateMsgForSent(ComMessage msg) {
        java.util.List<String> messageIds= new ArrayList<>();
        messageIds.add(msg.getMessageId());

        ComMessage set = new ComMessage();
        set.setDraft(false);

        // The result of this update is not used; the method returns only the result of the
        // metadata update.
        updateMessageByIds(messageIds, set, null);

        msg.setDraft(false);

        EMailMeta mailMate = (EMailMeta) msg.getMsgChnlProperties().get(0).getChannelMeta();

        EMailMeta selective = new EMailMeta();
        selective.setMsgChnlProId(mailMate.getMsgChnlProId());

        return DataAccess.getInstance().updateEntity(mailMate, selective);
    }

    /**
     * Same flag copy as updateMessageByIds, with rows chosen by status filters instead of ids.
     */
    public boolean updateMessageByStatus(java.util.List<MessageStatus> msgStatuses, ComMessage set) {
        ComMessage comMessage = new ComMessage();
        comMessage.setDraft(set.getDraft());
        comMessage.setTrashed(set.getTrashed());
        comMessage.setSeen(set.getSeen());

        return DataAccess.getInstance().updateMessageByStatus(msgStatuses, comMessage);
    }

    public boolean delMessageByIds(java.util.List<String> messageIds) {
        // Returns DataAccess's result unchanged.
        boolean deled = DataAccess.getInstance().delMessageByIds(messageIds);

        return deled;
    }

    public boolean delMessageByStatus(java.util.List<MessageStatus> msgStatuses) {
        // Deletion by status filters; clearForAccount relies on this for one user account.
        boolean deled = DataAccess.getInstance().delMessageByStatus(msgStatuses);

        return deled;
    }

    /**
     * A null search type returns an empty list without querying. Matches get content, attachments
     * and channel properties, so results are always full.
     */
    public List<ComMessage> searchMessage(java.util.List<MessageStatus> msgStatuses, ChannelConstants.SearchType searchType, java.lang.String key, int offset, int limit) {
        List<ComMessage> messages = new ArrayList<>();

        if (searchType == null) {
            return messages;
        }

        // The results are copied into a new list, so the caller gets a list owned by this method.
        messages.addAll(DataAccess.getInstance().searchMessage(msgStatuses, searchType, key, offset, limit));

        requireContent(messages);
        requireAttachments(messages);
        requireChnlProes(messages);

        return messages;
    }

    public int countSearchMessage(java.util.List<MessageStatus> msgStatuses, ChannelConstants.SearchType searchType, java.lang.String key) {
        // Returns 0 for a null search type, matching searchMessage's empty result for the same
        // input.
        if (searchType == null) {
            return 0;
        }

        return DataAccess.getInstance().countSearchMessage(msgStatuses, searchType, key);
    }

    public void loadAttachmentFile(MessageAttachment attachment, String loadPath) {
        // Passes loadPath and the attachment's id to DataAccess.getFile; nothing is returned, so
        // the outcome is not reported to the caller.
        DataAccess.getInstance().getFile(loadPath, attachment.getAttachId());
    }

    /**
     * Builds a status filter with only the user account id set and deletes the messages that match
     * it.
     */
    public void clearForAccount(UserAccount userAccount) {
        MessageStatus chnlMsgStatus = new MessageStatus();
        chnlMsgStatus.setUserAccId(userAccount.getId());

        List<MessageStatus> statuses = new ArrayList<>();
        statuses.add(chnlMsgStatus);

        delMessageByStatus(statuses);
    }

    public void updateAttachmentInfoIds(MessageAttachment attachment) {

        // Only savedInfoIds is set on the update object, and the row is chosen by attachId.
        MessageAttachment update = new MessageAttachment();
        update.setSavedInfoIds(attachment.getSavedInfoIds());

        MessageAttachment selective = new MessageAttachment();
        selective.setAttachId(attachment.getAttachId());

        DataAccess.getInstance().updateEntity(update, selective);
    }

    public void updateContentInfoIds(MessageContent content) {

        // Same pattern as updateAttachmentInfoIds, matching the content row by its content id.
        MessageContent update = new MessageContent();
        update.setSavedInfoIds(content.getSavedInfoIds());

        MessageContent selective = new MessageContent();
        selective.setMsgContentId(content.getMsgContentId());

        DataAccess.getInstance().updateEntity(update, selective);
    }

    /**
     * Backfills summary and simple body in batches of up to 100 rows whose summary is null,
     * sleeping 10 seconds before each batch. The query always uses offset 0, so the loop ends only
     * when updated rows drop out of the result. Any exception ends the loop; an interruption keeps
     * the thread's interrupt status, any other exception is logged.
     */
    public void resetSimplebody() {
        try {
            while (true) {
                Thread.sleep(10000);

                // The filter is a raw SQL fragment, and the column list loads only the id and
                // body.
                List<MessageContent> contents = DataAccess.getInstance().get(MessageContent.class, "msgcontentid, body", "summary is null limit 100 offset 0", null);
                if (contents.isEmpty()) {
                    break;
                }

                for (MessageContent content: contents) {
                    String simpleBody = ContentUtil.getSimpleBody(content.getBody());
                    content.setSimpleBody(simpleBody);
                    // Same 100-character summary rule as saveContent.
                    content.setSummary(simpleBody.substring(0, simpleBody.length() > 100 ? 100 : simpleBody.length()));

                    // Body is cleared before the update, so the entity written back carries the
                    // id, simple body and summary.
                    content.setBody(null);

                    // Pauses 100 ms per row, so a full batch takes at least 10 s of sleep before
                    // the query plus 100 × 0.1 s = 10 s more, about 20 s in total.
                    Thread.sleep(100);

                    MessageContent selective = new MessageContent();
                    selective.setMsgContentId(content.getMsgContentId());
                    DataAccess.getInstance().updateEntity(content, selective);
                }
            }
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }
}
