/*
 * Migrates channel data from an older table layout (account, contact_old, message_old, attachment)
 * into newer tables (useraccount, contact and contactaccount, message with its content, property,
 * email and status tables, msgattachment and file) after a version upgrade. A single lazily
 * created instance sets a static storage service for the user database, and dataUpgrade picks a
 * routine by exact version string. The main routine walks accounts, then contacts, then messages,
 * then attachments. For each one, if old rows lack new counterparts, it empties the matching new
 * tables and rebuilds them. It drops the old tables only when every step reports success or an old
 * table is missing. Each step builds rows as JSONObjects and writes them through insertManyRow as
 * one multi-row INSERT per call, and the message and attachment steps page through their source
 * tables 1000 rows at a time.
 */
package com.dordenia.app.channel.upgrade;

import com.dordenia.app.channel.core.ChannelManager;
import com.dordenia.app.channel.core.ContactManager;
import com.dordenia.app.channel.data.entity.ContactAccount;
import com.dordenia.app.channel.data.util.ChannelMailUtil;
import com.dordenia.app.channel.data.util.ContentUtil;
import com.dordenia.app.channel.util.ChannelFileUtil;
import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelDef;
import com.dordenia.sysplat.common.data.ChannelProtocol;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * 升级后数据处理
 */
public class  ChannelDataUpgrader {

    private Logger            logger  = OriLog.getLogger(ChannelDataUpgrader.class);

    /**
     * Lone instance, created on the first getInstance call and reused after that.
     */
    private static ChannelDataUpgrader inst;
    /**
     * Static, but assigned only in the private constructor, so it is usable only after getInstance
     * has run once; every query in this class goes through it.
     */
    private static SQLStorageService service;

    /**
     * Synchronized so that concurrent first calls still create exactly one instance, and so the
     * service is looked up once.
     */
    public static synchronized ChannelDataUpgrader getInstance() {
        if (null == inst) {
            inst = new ChannelDataUpgrader();
        }
        return inst;
    }

    private ChannelDataUpgrader() {
        service = SQLStorageFactory.getService(DataBaseType.USER);
    }

    /**
     * Runs the routine whose version string matches versionNo exactly; null, empty or any other
     * string does nothing. Any exception from the chosen routine is logged here and not passed to
     * the caller.
     */
    public void dataUpgrade(String versionNo) {
        if (versionNo == null || versionNo.isEmpty()) {
            return;
        }

        try {
            if (versionNo.equals("2.2.092_Release_20180914_patch")) {
                dataUpgrade20180914();
            } else if (versionNo.equals("2.2.092_Release_20181010_patch")) {
                dataUpgrade20181010();
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * With no old attachment table there is nothing to migrate, so the routine returns at once
     * without touching the temp directory.
     */
    private void dataUpgrade20180914() {
        try {
            if (!service.checkTableExists("channel.attachment")) {
                return;
            }

            // onlyNeedDrop is set as soon as one old table is found missing; after that each later
            // step skips its check, counts as done, and the old tables are dropped at the end.
            boolean onlyNeedDrop = false;
            boolean upAccount = false;
            if (service.checkTableExists("channel.account")) {
                // Counts active old accounts whose id has no row in useraccount; upAccount keeps
                // the old id, so a non-zero count means an earlier run left the new table
                // incomplete.
                JSONObject query = service.executeSQL("select count(*) as count from channel.account where isdelete=0 and id not in (select id from channel.useraccount)");
                //check冗余
                if (query.getInt("returncode") == 1) {
                    // A returncode other than 1 leaves upAccount false, which keeps the old tables
                    // from being dropped below.
                    JSONArray dataArray = query.optJSONArray("result");
                    // Example: a count of 3 means three accounts were never copied, so the new
                    // table is emptied and rebuilt from scratch rather than topped up, which
                    // avoids duplicate ids.
                    if (dataArray != null && dataArray.length() > 0 && dataArray.optJSONObject(0).optInt("count") > 0) {
                        service.executeSQL("delete from channel.useraccount");
                        upAccount = upAccount();
                    } else {
                        // A count of zero means every active old account already has its row, so
                        // this step counts as done.
                        upAccount = true;
                    }
                }
            } else {
                // No old account table: this step counts as done, and onlyNeedDrop makes the
                // remaining steps skip their checks.
                upAccount = true;
                onlyNeedDrop = true;
            }

            boolean upContact = false;
            // Skipped once onlyNeedDrop is set; the else branch then marks the step done, and it
            // also sets onlyNeedDrop when contact_old itself is missing.
            if (!onlyNeedDrop && service.checkTableExists("channel.contact_old")) {
                // Counts old contacts whose address is not yet any conaccount in contactaccount;
                // upContact copies contactaddr into conaccount, so a non-zero count means the
                // contact copy is incomplete.
                JSONObject query = service.executeSQL("select count(*) as count from channel.contact_old where contactaddr not in (select conaccount from channel.contactaccount)");
                if (query.getInt("returncode") == 1) {
                    JSONArray dataArray = query.optJSONArray("result");
                    if (dataArray != null && dataArray.length() > 0 && dataArray.optJSONObject(0).optInt("count") > 0) {
                        // Both tables are cleared because upContact writes to both with freshly
                        // generated ids, so keeping old rows would leave duplicates.
                        service.executeSQL("delete from channel.contact");
                        service.executeSQL("delete from channel.contactaccount");
                        upContact = upContact();
                    } else {
                        upContact = true;
                    }
                }
            } else {
                upContact = true;
                onlyNeedDrop = true;
            }

            boolean upMessage = false;
            if (!onlyNeedDrop && service.checkTableExists("channel.message_old")) {
                // upMessage reuses the old id as the new messageid, so any old id missing from
                // channel.message marks an incomplete message copy.
                JSONObject query = service.executeSQL("select count(*) as count from channel.message_old where id not in (select messageid from channel.message)");
                if (query.getInt("returncode") == 1) {
                    JSONArray dataArray = query.optJSONArray("result");
                    if (dataArray != null && dataArray.length() > 0 && dataArray.optJSONObject(0).optInt("count") > 0) {
                        // These five tables are exactly the ones upMessage fills, so all of them
                        // are cleared before it rebuilds them.
                        service.executeSQL("delete from channel.message");
                        service.executeSQL("delete from channel.msgcontent");
                        service.executeSQL("delete from channel.msgchnlproperty");
                        service.executeSQL("delete from channel.emailmeta");
                        service.executeSQL("delete from channel.msgstatus");
                        upMessage = upMessage();
                    } else {
                        upMessage = true;
                    }
                }
            } else {
                upMessage = true;
                onlyNeedDrop = true;
            }

            boolean upAttach = false;
            if (!onlyNeedDrop && service.checkTableExists("channel.attachment")) {
                // channel.file rows take their id from attachment.id, so an attachment id missing
                // there means its data was not yet copied.
                JSONObject query = service.executeSQL("select count(*) as count from channel.attachment where id not in (select id from channel.file)");
                if (query.getInt("returncode") == 1) {
                    JSONArray dataArray = query.optJSONArray("result");
                    if (dataArray != null && dataArray.length() > 0 && dataArray.optJSONObject(0).optInt("count") > 0) {
                        // Both tables written by upAttach are emptied first so that the rebuild
                        // starts clean.
                        service.executeSQL("delete from channel.msgattachment");
                        service.executeSQL("delete from channel.file");
                        upAttach = upAttach();
                    } else {
                        upAttach = true;
                    }
                }
            } else {
                upAttach = true;
                onlyNeedDrop = true;
            }

            // && binds tighter than ||, so the old tables are dropped either when a table was
            // missing or when all four steps succeeded. Otherwise they stay, and a later call
            // finds the leftover rows again.
            if (onlyNeedDrop || upAccount && upContact && upMessage && upAttach) {
                service.executeSQL("DROP TABLE if exists channel.appinfo");
                service.executeSQL("DROP TABLE if exists channel.account");
                service.executeSQL("DROP TABLE if exists channel.contact_old");
                service.executeSQL("DROP TABLE if exists channel.message_old");
                service.executeSQL("DROP TABLE if exists channel.handletask");
                service.executeSQL("DROP TABLE if exists channel.messagebarathrum");
                service.executeSQL("DROP TABLE if exists channel.attachment");
            } else {
                logger.info("channel data upgrade successed!");
            }
            // Clears the temp directory under the working directory in both cases above, but it is
            // skipped when an exception jumps to the catch.
            OFileTool.deleteDirectory(System.getProperty("user.dir") + File.separator + "temp");
        } catch (Exception e) {
            logger.error(OriLog.logStack(e));
            logger.info("channel data upgrade successed!");
        }
    }

    /**
     * Copies every non-deleted old account into useraccount, renaming columns and adding mail
     * server settings taken from the matching channel definition. It returns true when there are
     * no rows, when the query returncode is not 1, or when the insert succeeds; it returns false
     * on a failed insert or on any exception.
     */
    private boolean upAccount() {
        boolean success = true;
        try {
            List<JSONObject> newAccounts = new ArrayList<JSONObject>();
            JSONObject query = service.executeSQL("select * from channel.account where isdelete=0");
            //check ok
            if (query.getInt("returncode") == 1) {
                JSONArray dataArray = query.optJSONArray("result");
                if (dataArray != null && dataArray.length() > 0) {
                    List<ChannelDef> channelDefs = ChannelManager.getInstance().getChannelDefs();
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject oldAcc = dataArray.optJSONObject(i);
                        JSONObject newAcc = new JSONObject();
                        // The old id is kept, and the check in the main routine depends on this
                        // when it compares account ids with useraccount.
                        newAcc.put("id", oldAcc.optString("id"));
                        newAcc.put("channeltype", oldAcc.optString("type"));
                        newAcc.put("account", oldAcc.optString("accountname"));
                        newAcc.put("password", oldAcc.optString("password"));
                        newAcc.put("deleted", 0);
                        newAcc.put("isdefault", oldAcc.optString("isdefault"));
                        newAcc.put("name", oldAcc.optString("username"));
                        newAcc.put("lastreceiveddate", oldAcc.optString("lastreceiveddate"));
                        newAcc.put("infoid", oldAcc.optString("cid"));

                        // chnldefref names the channel definition and policy holds JSON settings;
                        // if parsing policy throws, the outer catch fails the whole account step.
                        String chnlName = oldAcc.optString("chnldefref");
                        JSONObject config = new JSONObject(oldAcc.optString("policy"));
                        String receiveType = config.optString("Mail_Received_Type");
                        // For the definition whose name equals chnldefref, the protocol named like
                        // Mail_Received_Type fills the Receive_ keys, and a protocol named SMTP
                        // fills the Sent_ keys. Example: with receive type IMAP and protocols IMAP
                        // and SMTP, both groups are set. If the receive type were SMTP itself,
                        // only the Receive_ keys are filled.
                        for (ChannelDef channelDef : channelDefs) {
                            if (channelDef.getName().equals(chnlName)) {
                                for (ChannelProtocol protocol : channelDef.getProtocols()) {
                                    if (protocol.getName().equals(receiveType)) {
                                        config.put("Receive_Server", protocol.getServer());
                                        config.put("Receive_Auth", protocol.getAuth());
                                        config.put("Receive_Port", protocol.getPort());
                                    } else if (protocol.getName().equals("SMTP")) {
                                        config.put("Sent_Server", protocol.getServer());
                                        config.put("Sent_Auth", protocol.getAuth());
                                        config.put("Sent_Port", protocol.getPort());
                                    }
                                }
                            }
                        }
                        // The old extensions column is optional; a parse or merge failure is
                        // swallowed so that the account still migrates with only its policy
                        // settings.
                        try {
                            JSONObject extensions = new JSONObject(oldAcc.optString("extensions"));
                            if (extensions.length() > 0) {
                                config.append(extensions);
                            }
                        } catch (Exception e) {
                        }
                        newAcc.put("config", config);
                        newAccounts.add(newAcc);
                    }
                    // All accounts go in one INSERT statement, so a single bad row fails the whole
                    // step.
                    if (insertManyRow("channel.useraccount", newAccounts)) {
                        logger.info("channel.useraccount data upgrade successed!");
                    } else {
                        logger.info("channel.useraccount data upgrade failed!");
                        success = false;
                    }
                }
            }
        } catch (Exception e) {
            logger.error(OriLog.logStack(e));
            success = false;
        }
        return success;
    }

    /**
     * Builds one contact and one email contact account per old contact row, linked by a freshly
     * generated contactid. The old contactid is not kept; later, old ids found in messages are
     * mapped through contact_old by getAddrFromOldAddr.
     */
    private boolean upContact() {
        boolean success = true;
        try {
            List<JSONObject> newContacts = new ArrayList<JSONObject>();
            List<JSONObject> newConAccs = new ArrayList<JSONObject>();
            JSONObject query = service.executeSQL("select * from channel.contact_old");
            if (query.getInt("returncode") == 1) {
                JSONArray dataArray = query.optJSONArray("result");
                if (dataArray != null && dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject oldContact = dataArray.optJSONObject(i);
                        JSONObject newContact = new JSONObject();
                        String contactid = DataStoreUtil.createGlobalID();
                        newContact.put("contactid", contactid);
                        newContact.put("contactname", oldContact.optString("contactname"));
                        newContacts.add(newContact);

                        JSONObject newConAcc = new JSONObject();
                        newConAcc.put("conaccid", DataStoreUtil.createGlobalID());
                        newConAcc.put("contactid", contactid);
                        // Every old contact is treated as an email contact, and its address
                        // becomes conaccount, which the main routine's check compares with
                        // contactaddr.
                        newConAcc.put("channeltype", "email");
                        newConAcc.put("conaccount", oldContact.optString("contactaddr"));
                        newConAcc.put("conaccname", oldContact.optString("contactname"));

                        newConAccs.add(newConAcc);
                    }
                    // The second insert runs only if the first succeeds, so a failed contact
                    // insert leaves contactaccount empty.
                    if (insertManyRow("channel.contact", newContacts) && insertManyRow("channel.contactaccount", newConAccs)) {
                        logger.info("channel.contact data upgrade successed!");
                    } else {
                        logger.info("channel.contact data upgrade failed!");
                        success = false;
                    }
                }
            }
        } catch (Exception e) {
            logger.error(OriLog.logStack(e));
            success = false;
        }
        return success;
    }

    /**
     * Turns an address as stored in old messages, either an old contact id or an address text,
     * into a plain mail address. A contact_old row matches when its contactid equals the input or
     * its contactaddr equals the address extracted from the input, and the first match wins. With
     * no match, or a null or empty array, it falls back to the extracted address. Each call scans
     * the whole array.
     */
    private String getAddrFromOldAddr(String oldAddr, JSONArray dataArray) {

        if (dataArray != null && dataArray.length() > 0) {

            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject oldContact = dataArray.optJSONObject(i);
                if (oldContact.optString("contactid").equals(oldAddr) || oldContact.optString("contactaddr").equals(ChannelMailUtil.extractAddress(oldAddr))) {
                    return oldContact.optString("contactaddr");
                }
            }
        }

        return ChannelMailUtil.extractAddress(oldAddr);
    }

    /**
     * Pages through message_old ordered by id, 1000 rows per query. For each page it builds rows
     * for message, msgcontent, msgchnlproperty, emailmeta and msgstatus, inserts them, and then
     * copies bodies inside the database. A failed insert marks the step failed but later pages are
     * still processed, while a failed query ends the loop.
     */
    private boolean upMessage() {
        boolean success = true;
        try {
            int offset = 0;
            boolean hasMore = true;
            // Every migrated message is stamped with the user who is current while the upgrade
            // runs.
            String userId = PipsUserManageService.getInstance().getCurrentUser().getUserId();
            // Old contacts are loaded once and shared by all pages, so each address lookup scans
            // memory instead of querying the database.
            JSONArray oldContacts = service.executeSQL("select * from channel.contact_old").optJSONArray("result");

            while (hasMore) {
                List<JSONObject> newMessages = new ArrayList<JSONObject>();
                List<JSONObject> newContents = new ArrayList<JSONObject>();
                List<JSONObject> newChnlPros = new ArrayList<JSONObject>();
                List<JSONObject> newEmails = new ArrayList<JSONObject>();
                List<JSONObject> newStatus = new ArrayList<JSONObject>();

                // The body column is read here to build the simple body and summary. Full bodies
                // are copied inside the database by the update statements after each page is inserted.
                JSONObject query = service.executeSQL("select id, messageid, accountid, sentdate, receiveddate, size, type, fromaddr, toaddr, extensions, subject, hasattach, infoid, flags_trashed, flags_draft, flags_seen, body from channel.message_old order by id limit 1000 offset " + offset);
                //check ok
                if (query.getInt("returncode") == 1) {
                    JSONArray dataArray = query.optJSONArray("result");
                    // hasMore is set again only for a full page. Example: 2500 rows gives queries
                    // at offsets 0, 1000 and 2000, and the third returns 500 rows and ends the
                    // loop; with exactly 2000 rows a third, empty query ends it.
                    hasMore = false;
                    if (dataArray != null && dataArray.length() > 0) {

                        if (dataArray.length() == 1000) {
                            offset += 1000;
                            hasMore = true;
                        }

                        for (int i = 0; i < dataArray.length(); i++) {

                            JSONObject oldMessage = dataArray.optJSONObject(i);
                            JSONObject newMessage = new JSONObject();

                            // The old row id becomes messageid; the main routine's check and the
                            // body updates below both join on this value.
                            newMessage.put("messageid", oldMessage.opt("id"));
                            newMessage.put("userid", userId);

                            JSONArray contactids = new JSONArray();

                            String fromaddr = oldMessage.optString("fromaddr");
                            // 收件人
                            JSONArray toaddr = new JSONArray();
                            // 抄送人
                            JSONArray ccaddr = new JSONArray();
                            // 暗送人
                            JSONArray bccaddr = new JSONArray();
                            JSONObject extensions = new JSONObject();
                            String replyTo = "";
                            // toaddr is JSON array text; a blank value means no To recipients
                            // rather than a parse error.
                            if (!oldMessage.optString("toaddr").trim().isEmpty()) {
                                toaddr = new JSONArray(oldMessage.optString("toaddr"));
                            }
                            // The CC, BCC and ReplyTo entries come from the optional extensions
                            // JSON; if parsing fails they stay empty, and replyTo stays "".
                            try {
                                extensions = new JSONObject(oldMessage.optString("extensions"));
                                if (!extensions.isNull("CC"))
                                    ccaddr = extensions.optJSONArray("CC");
                                if (!extensions.isNull("BCC"))
                                    bccaddr = extensions.optJSONArray("BCC");
                                if (!extensions.isNull("ReplyTo"))
                                    replyTo = extensions.optString("ReplyTo");
                            } catch (Exception e) {
                            }

                            // For a received message the only contact is the sender; for any other
                            // type it is every To, CC and BCC recipient, in that order.
                            if (oldMessage.opt("type").equals("received")) {
                                ContactAccount acc = ContactManager.getInstance().getContactAccByMailAddr(getAddrFromOldAddr(fromaddr, oldContacts));
                                contactids.put(acc.getContactId());
                            } else {
                                for (Object item : toaddr.getList()) {
                                    String to = (String) item;
                                    ContactAccount acc = ContactManager.getInstance().getContactAccByMailAddr(getAddrFromOldAddr(to, oldContacts));
                                    contactids.put(acc.getContactId());
                                }

                                for (Object item : ccaddr.getList()) {
                                    String to = (String) item;
                                    ContactAccount acc = ContactManager.getInstance().getContactAccByMailAddr(getAddrFromOldAddr(to, oldContacts));
                                    contactids.put(acc.getContactId());
                                }
                                for (Object item : bccaddr.getList()) {
                                    String to = (String) item;
                                    ContactAccount acc = ContactManager.getInstance().getContactAccByMailAddr(getAddrFromOldAddr(to, oldContacts));
                                    contactids.put(acc.getContactId());
                                }
                            }
                            // With no contact found, the placeholder empty contact is used, so
                            // contactids is never an empty array.
                            if (contactids.length() == 0) {
                                contactids.put(ContactManager.getInstance().getEmptyContactAcc().getContactId());
                            }

                            newMessage.put("contactids", contactids);

                            newMessage.put("sentdate", oldMessage.optString("sentdate"));
                            newMessage.put("receiveddate", oldMessage.optString("receiveddate"));

                            // transtype is 1 for received messages and 0 for every other type.
                            newMessage.put("transtype", oldMessage.opt("type").equals("received") ? 1 : 0);
                            newMessage.put("seen", oldMessage.optString("flags_seen"));
                            newMessage.put("draft", oldMessage.optString("flags_draft"));
                            newMessage.put("trashed", oldMessage.optString("flags_trashed"));

                            newMessage.put("hasattachments", oldMessage.optString("hasattach"));
                            newMessage.put("subject", oldMessage.optString("subject"));
                            newMessages.add(newMessage);

                            JSONObject newContent = new JSONObject();
                            newContent.put("msgcontentid", DataStoreUtil.createGlobalID());
                            newContent.put("messageid", newMessage.optString("messageid"));
                            newContent.put("contenttype", "text/html");
                            // Example: a simple body of 250 characters gives a 100-character
                            // summary, and one of 40 characters is used whole.
                            String simpleBody = ContentUtil.getSimpleBody(oldMessage.optString("body"));
                            newContent.put("simplebody", simpleBody);
                            newContent.put("summary", simpleBody.substring(0, simpleBody.length() > 100 ? 100 : simpleBody.length()));

                            // A present, non-empty infoid becomes a one-element array; otherwise
                            // an empty array is stored.
                            JSONArray savedinfoids = new JSONArray();
                            if (!oldMessage.isNull("infoid") && !oldMessage.optString("infoid").isEmpty()) {
                                savedinfoids.put(oldMessage.optString("infoid"));
                            }
                            newContent.put("savedinfoids", savedinfoids);

                            newContents.add(newContent);

                            JSONObject chnlpro = new JSONObject();
                            chnlpro.put("msgchnlproid", DataStoreUtil.createGlobalID());
                            chnlpro.put("messageid", newMessage.optString("messageid"));
                            chnlpro.put("channeltype", "email");

                            // Each message has exactly one user account, the old accountid, so the
                            // status loop below runs once per contact account.
                            JSONArray useraccids = new JSONArray();
                            useraccids.put(oldMessage.optString("accountid"));
                            chnlpro.put("useraccids", useraccids);

                            // Built the same way as contactids, in the same order, but holding
                            // contact account ids.
                            JSONArray conaccids = new JSONArray();
                            if (oldMessage.opt("type").equals("received")) {
                                ContactAccount acc = ContactManager.getInstance().getContactAccByMailAddr(getAddrFromOldAddr(fromaddr, oldContacts));
                                conaccids.put(acc.getConAccId());
                            } else {
                                for (Object item : toaddr.getList()) {
                                    String to = (String) item;
                                    ContactAccount acc = ContactManager.getInstance().getContactAccByMailAddr(getAddrFromOldAddr(to, oldContacts));
                                    conaccids.put(acc.getConAccId());
                                }

                                for (Object item : ccaddr.getList()) {
                                    String to = (String) item;
                                    ContactAccount acc = ContactManager.getInstance().getContactAccByMailAddr(getAddrFromOldAddr(to, oldContacts));
                                    conaccids.put(acc.getConAccId());
                                }
                                for (Object item : bccaddr.getList()) {
                                    String to = (String) item;
                                    ContactAccount acc = ContactManager.getInstance().getContactAccByMailAddr(getAddrFromOldAddr(to, oldContacts));
                                    conaccids.put(acc.getConAccId());
                                }
                            }
                            // As with contactids, the placeholder keeps this array non-empty, so
                            // at least one status row is written per message.
                            if (conaccids.length() == 0) {
                                conaccids.put(ContactManager.getInstance().getEmptyContactAcc().getConAccId());
                            }

                            chnlpro.put("conaccids", conaccids);

                            newChnlPros.add(chnlpro);

                            // The email metadata row is keyed by the property row id, not by the
                            // message id.
                            JSONObject emailmeta = new JSONObject();
                            emailmeta.put("msgchnlproid", chnlpro.opt("msgchnlproid"));

                            // addresses ending with "==" are old contact ids and are resolved to "name<address>"
                            JSONArray froms = new JSONArray();
                            // The else belongs to the inner if, so a null or empty fromaddr leaves
                            // froms empty. A sender ending in "==" is resolved to "name<address>",
                            // and any other sender is copied as is.
                            if (fromaddr != null && !fromaddr.isEmpty())
                                if (fromaddr.endsWith("==")) {
                                    ContactAccount acc = ContactManager.getInstance().getContactAccByMailAddr(getAddrFromOldAddr(fromaddr, oldContacts));
                                    froms.put(acc.getConAccName() + "<" + acc.getConAccount() + ">");
                                } else
                                    froms.put(fromaddr);

                            emailmeta.put("froms", froms);

                            // Same rule as the sender: entries ending in "==" become
                            // "name<address>" from the contact account, and others are kept
                            // unchanged.
                            JSONArray tos = new JSONArray();
                            for (Object item : toaddr.getList()) {
                                String to = (String) item;
                                if (to.endsWith("==")) {
                                    ContactAccount acc = ContactManager.getInstance().getContactAccByMailAddr(getAddrFromOldAddr(to, oldContacts));
                                    tos.put(acc.getConAccName() + "<" + acc.getConAccount() + ">");
                                } else
                                    tos.put(to);
                            }

                            emailmeta.put("tos", tos);

                            JSONArray ccs = new JSONArray();
                            for (Object item : ccaddr.getList()) {
                                String to = (String) item;
                                if (to.endsWith("==")) {
                                    ContactAccount acc = ContactManager.getInstance().getContactAccByMailAddr(getAddrFromOldAddr(to, oldContacts));
                                    ccs.put(acc.getConAccName() + "<" + acc.getConAccount() + ">");
                                } else
                                    ccs.put(to);
                            }
                            emailmeta.put("ccs", ccs);

                            JSONArray bccs = new JSONArray();
                            for (Object item : bccaddr.getList()) {
                                String to = (String) item;
                                if (to.endsWith("==")) {
                                    ContactAccount acc = ContactManager.getInstance().getContactAccByMailAddr(getAddrFromOldAddr(to, oldContacts));
                                    bccs.put(acc.getConAccName() + "<" + acc.getConAccount() + ">");
                                } else
                                    bccs.put(to);
                            }
                            emailmeta.put("bccs", bccs);

                            // The single ReplyTo text is stored as a zero- or one-element array.
                            JSONArray replytos = new JSONArray();
                            if (replyTo != null & !replyTo.isEmpty())
                                replytos.put(replyTo);
                            emailmeta.put("replytos", replytos);
                            // The old messageid column goes to mailid; it is a different value
                            // from the old row id, which became messageid.
                            emailmeta.put("mailid", oldMessage.opt("messageid"));
                            emailmeta.put("size", oldMessage.opt("size"));

                            newEmails.add(emailmeta);

                            // One status row per pair of user account and contact account.
                            // Example: one user account and three recipients give three rows that
                            // share the message flags and dates.
                            for (Object user : useraccids.getList()) {
                                for (Object con : conaccids.getList()) {
                                    JSONObject status = new JSONObject();
                                    status.put("messageid", newMessage.optString("messageid"));
                                    status.put("msgchnlproid", chnlpro.optString("msgchnlproid"));
                                    status.put("useraccid", user);
                                    status.put("conaccid", con);
                                    status.put("draft", newMessage.optString("draft"));
                                    status.put("trashed", newMessage.optString("trashed"));
                                    status.put("seen", newMessage.optString("seen"));
                                    status.put("channeltype", chnlpro.optString("channeltype"));
                                    status.put("transtype", newMessage.optString("transtype"));
                                    status.put("sentdate", newMessage.optString("sentdate"));
                                    status.put("receiveddate", newMessage.optString("receiveddate"));

                                    newStatus.add(status);
                                }
                            }
                        }
                        // Inserts run table by table, and every one is tried even if an earlier
                        // one fails, so a page can be partly written.
                        boolean insertedMessages = insertManyRow("channel.message", newMessages);
                        boolean insertedContents = insertManyRow("channel.msgcontent", newContents);
                        // The inserted rows leave body unset, so it is filled here from
                        // message_old by id. The "is null" filter limits each run to rows not yet
                        // filled, which are mostly this page's rows.
                        service.executeSQL("update channel.msgcontent set body=(select body from channel.message_old where channel.message_old.id = channel.msgcontent.messageid) where body is null");
                        // simplebody was set during the insert, so this only reaches rows where it
                        // was stored as null, and gives them the raw old body.
                        service.executeSQL("update channel.msgcontent set simplebody=(select body from channel.message_old where channel.message_old.id = channel.msgcontent.messageid) where simplebody is null");

                        boolean insertedChnlPros = insertManyRow("channel.msgchnlproperty", newChnlPros);
                        boolean insertedEmails = insertManyRow("channel.emailmeta", newEmails);
                        boolean insertedStatus = insertManyRow("channel.msgstatus", newStatus);

                        if (insertedMessages && insertedContents && insertedChnlPros && insertedEmails && insertedStatus) {
                            logger.info("channel.message data upgrade successed!");
                        } else {
                            logger.info("channel.message data upgrade failed!");
                            success = false;
                        }
                    }
                } else {
                    hasMore = false;
                    success = false;
                }
            }
        } catch (Exception e) {
            logger.error(OriLog.logStack(e));
            success = false;
        }

        return success;
    }

    /**
     * Pages through the old attachment table 1000 rows at a time. It maps each row to
     * msgattachment, then copies the binary data of the same ids into channel.file with INSERT ...
     * SELECT, so the data never passes through Java. It returns false if any page fails or the
     * query or an exception stops it.
     */
    public boolean upAttach() {
        boolean success = true;
        try {
            int offset = 0;
            boolean hasMore = true;
            // All old (id, messageid) pairs are loaded once; attachments point at the mail's
            // messageid, and this lookup turns that into the old row id, which upMessage used as
            // the new messageid.
            JSONArray oldMessageid = service.executeSQL("select id, messageid from channel.message_old").optJSONArray("result");
            while (hasMore) {
                List<JSONObject> newAttachs = new ArrayList<JSONObject>();
                JSONObject query = service.executeSQL("select id, messageid, filename, type, size, contentid, contenttype, infoid, isattchid, isattchcomplete from channel.attachment order by id limit 1000 offset " + offset);
                //check ok
                if (query.getInt("returncode") == 1) {
                    JSONArray dataArray = query.optJSONArray("result");
                    hasMore = false;
                    if (dataArray != null && dataArray.length() > 0) {

                        if (dataArray.length() == 1000) {
                            offset += 1000;
                            hasMore = true;
                        }

                        for (int i = 0; i < dataArray.length(); i++) {

                            JSONObject oldAttach = dataArray.optJSONObject(i);

                            JSONObject newAttach = new JSONObject();
                            newAttach.put("attachid", oldAttach.optString("id"));

                            // Linear scan where the first match wins. With no match, the key is
                            // left out, and insertManyRow writes null for that row when other rows
                            // in the page have it.
                            for (int j = 0; j < oldMessageid.length(); j++) {
                                JSONObject oldId = oldMessageid.optJSONObject(j);
                                if (oldId.optString("messageid").equals(oldAttach.optString("messageid"))) {
                                    newAttach.put("messageid", oldId.optString("id"));
                                    break;
                                }
                            }

                            newAttach.put("filetype", oldAttach.optString("type"));
                            newAttach.put("filesize", oldAttach.optString("size"));
                            newAttach.put("filename", oldAttach.optString("filename"));
                            newAttach.put("contenttype", oldAttach.optString("contenttype"));
                            newAttach.put("contentid", oldAttach.optString("contentid"));
                            // The stored path is the save directory followed directly by the
                            // attachment id.
                            newAttach.put("filepath", ChannelFileUtil.getSavePath() + oldAttach.optString("id"));

                            JSONArray savedinfoids = new JSONArray();
                            if (!oldAttach.isNull("infoid") && !oldAttach.optString("infoid").isEmpty()) {
                                savedinfoids.put(oldAttach.optString("infoid"));
                            }
                            newAttach.put("savedinfoids", savedinfoids);

                            newAttach.put("srcinfoid", oldAttach.optString("isattchid"));
                            newAttach.put("srccomplete", oldAttach.optString("isattchcomplete"));

                            newAttachs.add(newAttach);

                        }
                        boolean insertManyRow = insertManyRow("channel.msgattachment", newAttachs);

                        // Builds the quoted id list for the IN clause. Example: ids a and b give
                        // 'a','b'.
                        String in = "";
                        for (JSONObject att : newAttachs) {
                            if (!in.isEmpty())
                                in += ",";
                            in += "'" + att.optString("attachid") + "'";
                        }

                        // Copies id and data positionally, so it relies on channel.file taking
                        // these two columns in this order.
                        JSONObject upFile = service.executeSQL("insert into channel.file select id, data from channel.attachment where id in (" + in + ")");

                        if (insertManyRow && upFile.getInt("returncode") == 1) {
                            logger.info("channel.msgattachment data upgrade successed!");
                        } else {
                            logger.info("channel.msgattachment data upgrade failed!");
                            success = false;
                        }
                    }
                } else {
                    hasMore = false;
                    success = false;
                }
            }
        } catch (Exception e) {
            logger.error(OriLog.logStack(e));
            success = false;
        }

        return success;
    }

    /**
     * Writes all rows in one INSERT. The column list is the union of keys across the rows, and any
     * row lacking a key gets null there. Column order comes from a HashSet and is arbitrary, but
     * one list is used for every row in the statement. Returns true only for returncode 1; a
     * JSONException is logged and gives false.
     */
    private boolean insertManyRow(String tabelName, List<JSONObject> jsonos) {

        try {
            Set<String> keySet = new HashSet<String>();
            for (JSONObject json : jsonos) {
                keySet.addAll(json.getMap().keySet());
            }

            List<String> keys = new ArrayList<String>(keySet);
            String fields = " (";
            for (String key : keys) {
                fields += key + ",";
            }
            // Drops the trailing comma. Example: keys id and name give " (id,name) ".
            fields = fields.substring(0, fields.length() - 1);
            fields += ") ";
            String values = " values ";
            for (JSONObject json : jsonos) {
                values += "(";
                for (String key : keys) {
                    // Values are rendered by type: null stays unquoted null, an Integer unquoted,
                    // a byte array as a quoted \x hex literal, and anything else as its toString
                    // text with single quotes escaped. So JSON arrays such as contactids are
                    // stored as JSON text.
                    if (json.isNull(key)) {
                        values += "null,";
                    } else if (json.opt(key) instanceof Integer) {
                        values += json.optInt(key) + ",";
                    } else if (json.opt(key) instanceof byte[]) {
                        values += "'\\x" + DataStoreUtil.bytes2Hex((byte[]) json.opt(key)) + "',";
                    } else {
                        values += "'" + DataStoreUtil.sqlEscapeSingleQuote(json.opt(key).toString()) + "',";
                    }
                }
                // Removes the comma after the row's last value before closing the row.
                values = values.substring(0, values.length() - 1);
                values += "),";
            }

            // Removes the comma after the last row so the statement ends with ")".
            values = values.substring(0, values.length() - 1);
            String sql = "insert into " + tabelName + fields + values;

            JSONObject saveRet = service.executeSQL(sql);
            if (saveRet.getInt("returncode") == 1) {
                return true;
            }
        } catch (JSONException ex) {
            logger.error(OriLog.logStack(ex));
        }
        return false;
    }

    /**
     * Replaces contactids stored as an empty JSON array with a one-element array holding the empty
     * contact's id. Example: with contact id E, '[]' becomes '["E"]'. Rows that have any contact
     * id are not changed.
     */
    public void dataUpgrade20181010() {
        ContactAccount emptyContactAcc = ContactManager.getInstance().getEmptyContactAcc();
        service.executeSQL("update channel.message set contactids='[\"" + emptyContactAcc.getContactId() + "\"]' where contactids='[]'");
    }
}
