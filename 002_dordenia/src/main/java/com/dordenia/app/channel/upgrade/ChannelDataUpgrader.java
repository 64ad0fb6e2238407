/*
 * Migrates channel data from legacy tables into the current schema when the app reports one of two
 * exact patch version strings. The first migration runs four stages in a fixed order: accounts,
 * contacts, messages, attachments. Each stage compares a legacy table with its new counterpart
 * through a count query, and when legacy rows are still unmigrated it clears the new tables and
 * rebuilds them. Every stage turns legacy rows into JSON maps that insertManyRow writes as one
 * multi-row INSERT per table, with messages and attachments read in pages of 1000 rows. The
 * message stage runs after the contact stage and looks up contact accounts by address through
 * ContactManager, and attachments find their message through legacy ids, so the stage order
 * matters. The second migration patches messages whose contact list is empty.
 */
package com.dordenia.app.channel.upgrade;

import com.dordenia.app.channel.core.ChannelManager;
import com.dordenia.app.channel.core.ContactManager;
import com.dordenia.app.channel.data.entity.ContactAccount;
import com.dordenia.app.channel.data.util.ChannelMailUtil;
import com.dordenia.app.channel.util.ChannelFileUtil;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;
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

public class ChannelDataUpgrader {
	
	private Logger logger = OriLog.getLogger(ChannelDataUpgrader.class);

	private static ChannelDataUpgrader inst;
    /**
     * Static storage handle, assigned only by the private constructor, so it stays null until
     * getInstance has been called once; every query and insert in this class goes through it.
     */
    private static SQLStorageService service;

    /**
     * Synchronized so that concurrent first callers share one instance and the constructor, which
     * sets service, runs only once.
     */
    public synchronized static ChannelDataUpgrader getInstance() {
        if (inst == null) {
            inst = new ChannelDataUpgrader();
        }
        return inst;
    }

    private ChannelDataUpgrader() {
        service = SQLStorageService.getInstance();
    }
    
    /**
     * Dispatches on an exact match of the full version string; null, empty or any other version
     * does nothing. Exceptions thrown out of either migration are logged here instead of reaching
     * the caller.
     */
    public void dataUpgrade(String versionNo) {
    	if (versionNo == null || versionNo.isEmpty())
    		return;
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
	 * Each stage counts legacy rows missing from the new table. When the count is above zero, the
	 * new tables are emptied and the stage is rebuilt from scratch; when it is zero, the stage
	 * counts as done. A count query whose returncode is not 1 leaves that stage's flag false.
	 */
	private void dataUpgrade20180914(){
		try {
			// Without the legacy attachment table there is nothing to migrate, and neither the
			// tables nor the temp directory are touched.
			if (!service.checkTableExists("user.channel_attachment"))
				return;
			boolean oldVersion = false;
			boolean accountSucces = false;
			if (service.checkTableExists("user.channel_account")){
				// Counts active legacy accounts whose id has no row in channel_useraccount; the
				// comparison works because upAccount keeps the legacy id as the new id.
				JSONObject noUpAccCount = service.executeSQL("select count(*) from channel_account where isdelete=0 and id not in (select id from channel_useraccount)");
				if (noUpAccCount.getInt("returncode") == 1) {
					JSONArray dataArray = noUpAccCount.optJSONArray("result");
					if (dataArray != null && dataArray.length() > 0 && dataArray.optJSONObject(0).optInt("count(*)") > 0) {
						// The whole table is cleared before upAccount inserts every active legacy
						// account again, so rows from an earlier partial run are not inserted
						// twice.
						service.executeSQL("delete from channel_useraccount");
						accountSucces = upAccount();
					} else {
						accountSucces = true;
					}
				}
			} else {
				// No legacy account table: this stage and every later stage are marked successful
				// and skipped, because each later check requires oldVersion to be false.
				accountSucces = true;
				oldVersion = true;
			}
			
			boolean contactSucces = false;
			if (!oldVersion && service.checkTableExists("user.channel_contact_old")){
				// Contacts are compared by address, since upContact generates new ids and keeps
				// only contactaddr, as conaccount.
				JSONObject noUpContactCount = service.executeSQL("select count(*) from channel_contact_old where contactaddr not in (select conaccount from channel_contactaccount)");
				if (noUpContactCount.getInt("returncode") == 1) {
					JSONArray dataArray = noUpContactCount.optJSONArray("result");
					if (dataArray != null && dataArray.length() > 0 && dataArray.optJSONObject(0).optInt("count(*)") > 0) {
						// Both tables are cleared together because upContact writes each new
						// contact and its account as a pair that shares one generated contactid.
						service.executeSQL("delete from channel_contact");
						service.executeSQL("delete from channel_contactaccount");
						contactSucces = upContact();
					} else {
						contactSucces = true;
					}
				}
			}  else {
				contactSucces = true;
				oldVersion = true;
			}
			
			boolean messageSucces = false;
			if (!oldVersion && service.checkTableExists("user.channel_message_old")){
				// upMessage stores the legacy row id as the new messageid, so unmigrated messages
				// are those whose id is absent from channel_message.
				JSONObject noUpMessageCount = service.executeSQL("select count(*) from channel_message_old where id not in (select messageid from channel_message)");
				if (noUpMessageCount.getInt("returncode") == 1) {
					JSONArray dataArray = noUpMessageCount.optJSONArray("result");
					if (dataArray != null && dataArray.length() > 0 && dataArray.optJSONObject(0).optInt("count(*)") > 0) {
						// All five message-derived tables are emptied before the rebuild because
						// upMessage fills every one of them from the same legacy rows.
						service.executeSQL("delete from channel_message");
						service.executeSQL("delete from channel_msgcontent");
						service.executeSQL("delete from channel_msgchnlproperty");
						service.executeSQL("delete from channel_emailmeta");
						service.executeSQL("delete from channel_msgstatus");
						messageSucces = upMessage();
					} else {
						messageSucces = true;
					}
				}
			} else {
				messageSucces = true;
				oldVersion = true;
			}
			
			boolean attachSucces = false;
			if (!oldVersion && service.checkTableExists("user.channel_attachment")){
				// upAttach copies each attachment's data into channel_file under the legacy id, so
				// a missing id there marks an unmigrated attachment.
				JSONObject noUpAttCount = service.executeSQL("select count(*) from channel_attachment where id not in (select id from channel_file)");
				if (noUpAttCount.getInt("returncode") == 1) {
					JSONArray dataArray = noUpAttCount.optJSONArray("result");
					if (dataArray != null && dataArray.length() > 0 && dataArray.optJSONObject(0).optInt("count(*)") > 0) {
						service.executeSQL("delete from channel_msgattachment");
						service.executeSQL("delete from channel_file");
						attachSucces = upAttach();
					} else {
						attachSucces = true;
					}
				}
			} else {
				attachSucces = true;
				oldVersion = true;
			}
			
			// Legacy tables are dropped when all four stages returned true or when oldVersion was
			// set. Otherwise they remain and only an info line is written, and a later call
			// recounts and reruns the stages that still have unmigrated rows.
			if (!oldVersion && (!accountSucces || !contactSucces || !messageSucces || !attachSucces))
				logger.info("channel data upgrade successed!");
			else {
				service.executeSQL("DROP TABLE if exists channel_appinfo");
				service.executeSQL("DROP TABLE if exists channel_account");
				service.executeSQL("DROP TABLE if exists channel_contact_old");
				service.executeSQL("DROP TABLE if exists channel_message_old", false);
				service.executeSQL("DROP TABLE if exists channel_handletask");
				service.executeSQL("DROP TABLE if exists channel_messagebarathrum");
				service.executeSQL("DROP TABLE if exists channel_attachment", false);
			}
			
			// The temp directory under the process's user.dir is deleted once the stages finish,
			// whatever they returned; an exception before this point skips the deletion.
			OFileTool.deleteDirectory(System.getProperty("user.dir")+File.separator+"temp");
		} catch (Exception e){
			logger.error(OriLog.logStack(e));
			logger.info("channel data upgrade successed!");
		}
	}
	
	/**
	 * Builds one channel_useraccount row per active legacy account, keeping the legacy id and
	 * folding server settings into the account's config. Returns false when building or inserting
	 * fails, including when a policy value is not valid JSON, because that constructor throws
	 * inside the outer try.
	 */
	private boolean upAccount() {
		boolean accountSucces = true;
		try {
			List<JSONObject> accounts = new ArrayList();
	    	JSONObject groupsRet = service.executeSQL("select * from channel_account where isdelete=0");
			if (groupsRet.getInt("returncode") == 1) {
				JSONArray dataArray = groupsRet.optJSONArray("result");
				if (dataArray != null && dataArray.length() > 0) {
					List<ChannelDef> channels = ChannelManager.getInstance().getChannelDefs();
					for (int i=0;i<dataArray.length();i++){
						JSONObject oldAcc = dataArray.optJSONObject(i);
						JSONObject newAcc = new JSONObject();
						newAcc.put("id", oldAcc.optString("id"));
						newAcc.put("channeltype", oldAcc.optString("type"));
						newAcc.put("account", oldAcc.optString("accountname"));
						newAcc.put("password", oldAcc.optString("password"));
						newAcc.put("deleted", 0);
						newAcc.put("isdefault", oldAcc.optString("isdefault"));
						newAcc.put("name", oldAcc.optString("username"));
						newAcc.put("lastreceiveddate", oldAcc.optString("lastreceiveddate"));
						newAcc.put("infoid", oldAcc.optString("cid"));
						
						// The legacy policy JSON is the base of the new config. The channel
						// definition whose name equals chnldefref supplies server, auth and port
						// for the receive protocol named by Mail_Received_Type, and for SMTP as
						// the send protocol.
						String chnlName = oldAcc.optString("chnldefref");
						JSONObject config = new JSONObject(oldAcc.optString("policy"));
						String receiveType = config.optString("Mail_Received_Type");
						for (ChannelDef channelDef:channels){
							if (channelDef.getName().equals(chnlName)){
								for (ChannelProtocol protocol:channelDef.getProtocols()){
									// If Mail_Received_Type is itself SMTP, this first branch
									// takes that protocol and no Sent_* keys are set.
									if (protocol.getName().equals(receiveType)){
										config.put("Receive_Server", protocol.getServer());
										config.put("Receive_Auth", protocol.getAuth());
										config.put("Receive_Port", protocol.getPort());
									} else if (protocol.getName().equals("SMTP")){
										config.put("Sent_Server", protocol.getServer());
										config.put("Sent_Auth", protocol.getAuth());
										config.put("Sent_Port", protocol.getPort());
									}
								}
							}
						}
						// extensions is optional: a missing or unparsable value is ignored, and
						// the config is kept without it.
						try {
							JSONObject extensions = new JSONObject(oldAcc.optString("extensions"));
							if (extensions.length() > 0)
								config.append(extensions);
						} catch (Exception ex){
						}
						newAcc.put("config", config);

						accounts.add(newAcc);
					}
					
					if (insertManyRow("channel_useraccount", accounts))
						logger.info("channel_useraccount data upgrade successed!");
					else {
						logger.info("channel_useraccount data upgrade failed!");
						accountSucces = false;
					}
				}
			}
		} catch (Exception e){
			logger.error(OriLog.logStack(e));
			accountSucces = false;
		}
		return accountSucces;
	}
	
	/**
	 * For each legacy contact, creates a contact row with a new global id and one email
	 * contact-account row that points to it and holds the legacy address and name. The account
	 * insert runs only if the contact insert succeeded.
	 */
	private boolean upContact() {
		boolean contactSucces = true;
		try {
	    	List<JSONObject> contacts = new ArrayList();
	    	List<JSONObject> conAccs = new ArrayList();
	    	JSONObject groupsRet = service.executeSQL("select * from channel_contact_old");
			if (groupsRet.getInt("returncode") == 1) {
				JSONArray dataArray = groupsRet.optJSONArray("result");
				if (dataArray != null && dataArray.length() > 0) {
					for (int i=0;i<dataArray.length();i++){
						JSONObject oldContact = dataArray.optJSONObject(i);
						JSONObject contact = new JSONObject();
						String contactid = DataStoreUtil.createGlobalID();
						contact.put("contactid", contactid);
						contact.put("contactname", oldContact.optString("contactname"));
						contacts.add(contact);
						
						JSONObject conAcc = new JSONObject();
						conAcc.put("conaccid", DataStoreUtil.createGlobalID());
						conAcc.put("contactid", contactid);
						conAcc.put("channeltype", "email");
						conAcc.put("conaccount", oldContact.optString("contactaddr"));
						conAcc.put("conaccname", oldContact.optString("contactname"));
						conAccs.add(conAcc);
					}
					
					if (insertManyRow("channel_contact", contacts) 
							&& insertManyRow("channel_contactaccount", conAccs))
						logger.info("channel_contact data upgrade successed!");
					else {
						logger.info("channel_contact data upgrade failed!");
						contactSucces = false;
					}
				}
			}
		} catch (Exception e){
			logger.error(OriLog.logStack(e));
			contactSucces = false;
		}
		return contactSucces;
	}
	
	/**
	 * Maps a legacy address entry to the address used for contact lookup. An entry may be a legacy
	 * contactid or an address string. The first legacy contact whose contactid equals the entry,
	 * or whose contactaddr equals the address extracted from it, supplies its stored contactaddr;
	 * for example, an entry equal to some contact's contactid yields that contact's contactaddr.
	 * With no match, or with no legacy contacts, the extracted address itself is returned.
	 */
	private String getAddrFromOldAddr(String oldAddr, JSONArray oldContacts){
		if (oldContacts != null && oldContacts.length() > 0) {
			for (int i=0;i<oldContacts.length();i++){
				JSONObject oldContact = oldContacts.optJSONObject(i);
				if (oldContact.optString("contactid").equals(oldAddr) || oldContact.optString("contactaddr").equals(ChannelMailUtil.extractAddress(oldAddr)))
					return oldContact.optString("contactaddr");
			}
		}
		return ChannelMailUtil.extractAddress(oldAddr);
	}
	
	/**
	 * Rebuilds messages page by page. Each legacy message yields one row each in channel_message,
	 * channel_msgcontent, channel_msgchnlproperty and channel_emailmeta, plus one
	 * channel_msgstatus row per user-account and contact-account pair. A failed page makes the
	 * result false, but later pages are still processed.
	 */
	private boolean upMessage() {
		boolean messageSucces;
		try {
	    	boolean noEnd = true;
	    	int offset = 0;
	    	messageSucces = true;
	    	// Every migrated message is assigned to the user who is current when the upgrade runs.
	    	String userId = PipsUserManageService.getInstance().getCurrentUser().getUserId();
	    	// Legacy contacts are loaded once and reused by getAddrFromOldAddr for every address
	    	// on every page.
	    	JSONObject oldContactRet = service.executeSQL("select * from channel_contact_old");
	    	JSONArray oldContacts = oldContactRet.optJSONArray("result");
	    	while (noEnd){
		    	List<JSONObject> messages = new ArrayList();
		    	List<JSONObject> contents = new ArrayList();
		    	List<JSONObject> msgChnlProes = new ArrayList();
		    	List<JSONObject> emails = new ArrayList();
		    	List<JSONObject> status = new ArrayList();
		    	// The body column is left out of this page query; after the content rows are
		    	// inserted, SQL copies it straight from the legacy table.
		    	JSONObject oldMessageRet = service.executeSQL("select id, messageid, accountid, sentdate, receiveddate, size, type, fromaddr, toaddr, extensions, subject, hasattach, infoid, flags_trashed, flags_draft, flags_seen from channel_message_old limit 1000 offset " + offset, false);
				if (oldMessageRet.getInt("returncode") == 1) {
					JSONArray dataArray = oldMessageRet.optJSONArray("result");
					noEnd = false;
					if (dataArray != null && dataArray.length() > 0) {
						// A full page of 1000 means more rows may follow, so the offset advances
						// and the loop continues; a shorter page ends it. For example, 2500 legacy
						// rows are read at offsets 0, 1000 and 2000, and the third page of 500
						// stops the loop. An exact multiple of 1000 costs one extra query that
						// returns no rows.
						if (dataArray.length() == 1000) {
							offset += 1000;
							noEnd = true;
						}
						for (int i=0;i<dataArray.length();i++){
							JSONObject oldMessage = dataArray.optJSONObject(i);
							JSONObject message = new JSONObject();
							// The legacy row id becomes the new messageid, while the legacy
							// messageid column is kept as mailid in the email metadata.
							message.put("messageid", oldMessage.opt("id"));
							message.put("userid", userId);
							
							JSONArray contactids = new JSONArray();
							String fromaddr = oldMessage.optString("fromaddr");
							
							JSONArray toaddr = new JSONArray();
							JSONArray ccaddr = new JSONArray();
							JSONArray bccaddr = new JSONArray();
							JSONObject extensions = new JSONObject();
							String replyTo = "";
							// toaddr is parsed only when it is not blank, so a blank value gives
							// an empty recipient list instead of a parse error.
							if (!oldMessage.optString("toaddr").trim().isEmpty()) toaddr = new JSONArray(oldMessage.optString("toaddr"));
							// CC, BCC and ReplyTo come from the extensions JSON; if it does not
							// parse, all three keep their empty defaults.
							try {
								extensions = new JSONObject(oldMessage.optString("extensions"));
								if (!extensions.isNull("CC")) ccaddr = extensions.optJSONArray("CC");
								if (!extensions.isNull("BCC")) bccaddr = extensions.optJSONArray("BCC");
								if (!extensions.isNull("ReplyTo")) replyTo = extensions.optString("ReplyTo");
							} catch (Exception ex){}
							
							// A received message is linked to its sender's contact. Any other type
							// is linked to every To, CC and BCC recipient in that order, with one
							// entry per address.
							if (oldMessage.opt("type").equals("received")) {
								ContactAccount acc = ContactManager.getInstance().getContactAccByMailAddr(getAddrFromOldAddr(fromaddr, oldContacts));
								contactids.put(acc.getContactId());
							} else {
								for (Object addr:toaddr.getList()){
									String to = (String)addr;
									ContactAccount acc = ContactManager.getInstance().getContactAccByMailAddr(getAddrFromOldAddr(to, oldContacts));
									contactids.put(acc.getContactId());
								}
								for (Object addr:ccaddr.getList()){
									String to = (String)addr;
									ContactAccount acc = ContactManager.getInstance().getContactAccByMailAddr(getAddrFromOldAddr(to, oldContacts));
									contactids.put(acc.getContactId());
								}
								for (Object addr:bccaddr.getList()){
									String to = (String)addr;
									ContactAccount acc = ContactManager.getInstance().getContactAccByMailAddr(getAddrFromOldAddr(to, oldContacts));
									contactids.put(acc.getContactId());
								}
							}
							// A message with no linked contact gets the placeholder empty contact,
							// so contactids is never an empty array.
							if (contactids.length() == 0)
								contactids.put(ContactManager.getInstance().getEmptyContactAcc().getContactId());
							message.put("contactids", contactids);
							message.put("sentdate", oldMessage.optString("sentdate"));
							message.put("receiveddate", oldMessage.optString("receiveddate"));
							// transtype is 1 for received messages and 0 for every other type.
							message.put("transtype", oldMessage.opt("type").equals("received") ? 1 : 0);
							message.put("seen", oldMessage.optString("flags_seen"));
							message.put("draft", oldMessage.optString("flags_draft"));
							message.put("trashed", oldMessage.optString("flags_trashed"));
							message.put("hasattachments", oldMessage.optString("hasattach"));
							message.put("subject", oldMessage.optString("subject"));
							messages.add(message);
							
							JSONObject content = new JSONObject();
							content.put("msgcontentid", DataStoreUtil.createGlobalID());
							content.put("messageid", message.optString("messageid"));
							content.put("contenttype", "text/html");
							
				        	JSONArray savedinfoids = new JSONArray();
				        	// savedinfoids holds the legacy infoid only when it is present and
				        	// non-empty; otherwise it stays an empty array.
				        	if (!oldMessage.isNull("infoid")){
				        		if (!oldMessage.optString("infoid").isEmpty())
				        			savedinfoids.put(oldMessage.optString("infoid"));
				        	}
				        	content.put("savedinfoids", savedinfoids);
				        	contents.add(content);
				        	
				        	JSONObject chnlpro = new JSONObject();
				        	chnlpro.put("msgchnlproid", DataStoreUtil.createGlobalID());
				        	chnlpro.put("messageid", message.optString("messageid"));
				        	chnlpro.put("channeltype", "email");
				        	// Each message carries exactly one user account, the legacy accountid,
				        	// so the status loop below runs once per contact account.
				        	JSONArray useraccids = new JSONArray();
				        	useraccids.put(oldMessage.optString("accountid"));
				        	chnlpro.put("useraccids", useraccids);
				        	
				        	JSONArray conaccids = new JSONArray();
							// Contact account ids follow the same sender-or-recipients rule as
							// contactids above, with the same placeholder when none are found.
							if (oldMessage.opt("type").equals("received")) {
								ContactAccount acc = ContactManager.getInstance().getContactAccByMailAddr(getAddrFromOldAddr(fromaddr, oldContacts));
								conaccids.put(acc.getConAccId());
							} else {
								for (Object addr:toaddr.getList()){
									String to = (String)addr;
									ContactAccount acc = ContactManager.getInstance().getContactAccByMailAddr(getAddrFromOldAddr(to, oldContacts));
									conaccids.put(acc.getConAccId());
								}
								for (Object addr:ccaddr.getList()){
									String to = (String)addr;
									ContactAccount acc = ContactManager.getInstance().getContactAccByMailAddr(getAddrFromOldAddr(to, oldContacts));
									conaccids.put(acc.getConAccId());
								}
								for (Object addr:bccaddr.getList()){
									String to = (String)addr;
									ContactAccount acc = ContactManager.getInstance().getContactAccByMailAddr(getAddrFromOldAddr(to, oldContacts));
									conaccids.put(acc.getConAccId());
								}
							}
							if (conaccids.length() == 0)
								conaccids.put(ContactManager.getInstance().getEmptyContactAcc().getConAccId());
				        	chnlpro.put("conaccids", conaccids);
				        	msgChnlProes.add(chnlpro);
				        	
				        	JSONObject meta = new JSONObject();
				        	meta.put("msgchnlproid", chnlpro.opt("msgchnlproid"));
				        	JSONArray froms = new JSONArray();
				        	if (fromaddr != null && !fromaddr.isEmpty()){
				        		// From, To, CC and BCC entries ending in == are replaced by the
				        		// resolved contact account, written as name<account>; any other
				        		// entry is stored unchanged.
				        		if (fromaddr.endsWith("==")){
									ContactAccount acc = ContactManager.getInstance().getContactAccByMailAddr(getAddrFromOldAddr(fromaddr, oldContacts));
									froms.put(acc.getConAccName() + "<" + acc.getConAccount() + ">");
				        		} else {
				        			froms.put(fromaddr);
				        		}
				        	}
				        	meta.put("froms", froms);
				        	
				        	JSONArray tos = new JSONArray();
				        	for (Object addr:toaddr.getList()){
				        		String to = (String)addr;
				        		if (to.endsWith("==")){
									ContactAccount acc = ContactManager.getInstance().getContactAccByMailAddr(getAddrFromOldAddr(to, oldContacts));
									tos.put(acc.getConAccName() + "<" + acc.getConAccount() + ">");
				        		} else {
				        			tos.put(to);
				        		}
				        	}
				        	meta.put("tos", tos);
				        	
				        	JSONArray ccs = new JSONArray();
				        	for (Object addr:ccaddr.getList()){
				        		String to = (String)addr;
				        		if (to.endsWith("==")){
									ContactAccount acc = ContactManager.getInstance().getContactAccByMailAddr(getAddrFromOldAddr(to, oldContacts));
									ccs.put(acc.getConAccName() + "<" + acc.getConAccount() + ">");
				        		} else {
				        			ccs.put(to);
				        		}
				        	}
				        	meta.put("ccs", ccs);
				        	
				        	JSONArray bccs = new JSONArray();
				        	for (Object addr:bccaddr.getList()){
				        		String to = (String)addr;
				        		if (to.endsWith("==")){
									ContactAccount acc = ContactManager.getInstance().getContactAccByMailAddr(getAddrFromOldAddr(to, oldContacts));
									bccs.put(acc.getConAccName() + "<" + acc.getConAccount() + ">");
				        		} else {
				        			bccs.put(to);
				        		}
				        	}
				        	meta.put("bccs", bccs);

				        	JSONArray replytos = new JSONArray();
				        	if (replyTo!=null & !replyTo.isEmpty())
				        		replytos.put(replyTo);
				        	meta.put("replytos", replytos);
				        	
				        	// mailid keeps the legacy messageid column, which upAttach later uses
				        	// to find each attachment's message.
				        	meta.put("mailid", oldMessage.opt("messageid"));
				        	meta.put("size", oldMessage.opt("size"));
				        	emails.add(meta);
				        	
				        	// One status row per user-account and contact-account pair: a sent
				        	// message with two To addresses and one CC address gets three rows,
				        	// and a received one gets one row.
				        	for (Object user:useraccids.getList()){
					        	for (Object con:conaccids.getList()){
						        	JSONObject stat = new JSONObject();
						        	stat.put("messageid", message.optString("messageid"));
						        	stat.put("msgchnlproid", chnlpro.optString("msgchnlproid"));
						        	stat.put("useraccid", user);
						        	stat.put("conaccid", con);
						        	stat.put("draft",message.optString("draft"));
						        	stat.put("trashed", message.optString("trashed"));
						        	stat.put("seen", message.optString("seen"));
						        	stat.put("channeltype", chnlpro.optString("channeltype"));
						        	stat.put("transtype", message.optString("transtype"));
						        	stat.put("sentdate", message.optString("sentdate"));
						        	stat.put("receiveddate", message.optString("receiveddate"));
						        	status.add(stat);
					        	}
				        	}
						}
						// Each table is inserted even if an earlier insert for the page failed;
						// all five results together decide the page's outcome.
						boolean inSucces = insertManyRow("channel_message", messages);
						boolean inSucces1 = insertManyRow("channel_msgcontent", contents);
						// Content rows were inserted without body columns. The rows still null
						// here get the legacy body by matching channel_message_old.id to the
						// content's messageid, and simplebody receives the same body text.
						service.executeSQL("update channel_msgcontent set body=(select body from channel_message_old where channel_message_old.id = channel_msgcontent.messageid) where body is null", false);
						service.executeSQL("update channel_msgcontent set simplebody=(select body from channel_message_old where channel_message_old.id = channel_msgcontent.messageid) where simplebody is null", false);
						boolean inSucces2 = insertManyRow("channel_msgchnlproperty", msgChnlProes);
						boolean inSucces3 = insertManyRow("channel_emailmeta", emails);
						boolean inSucces4 = insertManyRow("channel_msgstatus", status);
						
						if (inSucces && inSucces1 && inSucces2 && inSucces3 && inSucces4)
							logger.info("channel_message data upgrade successed!");
						else {
							logger.info("channel_message data upgrade failed!");
							messageSucces = false;
						}
					}
				} else {
					// A failed page query ends the loop at once and marks the stage failed.
					noEnd = false;
					messageSucces = false;
				}
	    	}
		} catch (Exception e){
			logger.error(OriLog.logStack(e));
			messageSucces = false;
		}
		return messageSucces;
	}
	
	/**
	 * Rebuilds attachments 1000 legacy rows at a time, using the same offset rule as upMessage.
	 * Each page inserts its metadata rows into channel_msgattachment and then copies the binary
	 * data for the same ids into channel_file.
	 */
	public boolean upAttach() {
		boolean attachSucces;
		try {
	    	boolean noEnd = true;
	    	int offset = 0;
	    	attachSucces = true;
	    	// Pairs of legacy message id and mail id, loaded once so that each attachment's mail
	    	// id can be mapped to the id that upMessage stored as the new messageid.
	    	JSONArray oldMessageid = service.executeSQL("select id, messageid from channel_message_old").optJSONArray("result");
	    	while (noEnd){
		    	List<JSONObject> attachs = new ArrayList();
		    	JSONObject oldAttachRet = service.executeSQL("select id, messageid, filename, type, size, contentid, contenttype, infoid, isattchid, isattchcomplete from channel_attachment limit 1000 offset " + offset);
				if (oldAttachRet.getInt("returncode") == 1) {
					JSONArray dataArray = oldAttachRet.optJSONArray("result");
					noEnd = false;
					if (dataArray != null && dataArray.length() > 0) {
						if (dataArray.length() == 1000) {
							offset += 1000;
							noEnd = true;
						}
						for (int i=0;i<dataArray.length();i++){
							JSONObject oldAttach = dataArray.optJSONObject(i);
							JSONObject attach = new JSONObject();
							attach.put("attachid", oldAttach.optString("id"));
							// Linear scan for the first matching mail id; with no match, the row
							// has no messageid key and insertManyRow writes an empty string for
							// it.
							for (int j=0;j<oldMessageid.length();j++){
								JSONObject oldId = oldMessageid.optJSONObject(j);
								if (oldId.optString("messageid").equals(oldAttach.optString("messageid"))){
									attach.put("messageid", oldId.optString("id"));
									break;
								}
							}
							attach.put("filetype", oldAttach.optString("type"));
							attach.put("filesize", oldAttach.optString("size"));
							attach.put("filename", oldAttach.optString("filename"));
							attach.put("contenttype", oldAttach.optString("contenttype"));
							attach.put("contentid", oldAttach.optString("contentid"));
							// The file path is the save directory followed by the legacy
							// attachment id.
							attach.put("filepath", ChannelFileUtil.getSavePath() + oldAttach.optString("id"));
														
				        	JSONArray savedinfoids = new JSONArray();
				        	if (!oldAttach.isNull("infoid")){
				        		if (!oldAttach.optString("infoid").isEmpty())
				        			savedinfoids.put(oldAttach.optString("infoid"));
				        	}
				        	attach.put("savedinfoids", savedinfoids);
				        	
				        	attach.put("srcinfoid", oldAttach.optString("isattchid"));
				        	attach.put("srccomplete", oldAttach.optString("isattchcomplete"));
				        	
				        	attachs.add(attach);
						}
						
						boolean saveOk = insertManyRow("channel_msgattachment", attachs);
						
						// Builds a quoted id list for the page; for example, ids a and b give
						// 'a','b'. The list always has at least one id because this point is
						// reached only with a non-empty result.
						String in = "";
						for (JSONObject att:attachs){
							if (!in.isEmpty()){
								in += ",";
							}
							in += "'" + DataStoreUtil.sqlEscapeSingleQuote(att.optString("attachid")) + "'";
						}
						// Data is copied by an INSERT ... SELECT from the legacy table rather than
						// through Java, so binary content never enters these JSON rows. The stage
						// fails if either this copy or the metadata insert does not return
						// returncode 1.
						JSONObject saveOk1 = service.executeSQL("insert into channel_file select id, data from channel_attachment where id in (" + in + ")", false);
						
						if (saveOk && saveOk1.getInt("returncode") == 1)
							logger.info("channel_msgattachment data upgrade successed!");
						else {
							logger.info("channel_msgattachment data upgrade failed!");
							attachSucces = false;
						}
					}
				} else {
					noEnd = false;
					attachSucces = false;
				}
	    	}
		} catch (Exception e){
			logger.error(OriLog.logStack(e));
			attachSucces = false;
		}
		return attachSucces;
	}
	    
    /**
     * Writes all rows to tabelName in one INSERT with one VALUES tuple per row, and returns true
     * only when the statement's returncode is 1. The column list is the union of all rows' keys,
     * so a key missing from one row is written for that row as an empty string. Every caller here
     * passes at least one row. Only JSONException is caught here; other exceptions reach the
     * caller's own handler.
     */
    private boolean insertManyRow(String tabelName, List<JSONObject> jsonos) {
    	try {
    		Set<String> keySet = new HashSet<String>();
			for (JSONObject json : jsonos) {
				keySet.addAll(json.getMap().keySet());
			}
    		List<String> keys = new ArrayList(keySet);
    		
    		// Columns come from HashSet iteration. The field list and every tuple walk the same
    		// keys list, so columns and values stay aligned even though their order is not fixed.
    		String fields = " (";
        	for (String key: keys) {
        		fields += key + ",";
        	}
        	// Drops the trailing comma; for example, ' (id,name,' becomes ' (id,name' before the
        	// closing parenthesis is added.
        	fields = fields.substring(0, fields.length() - 1);
        	fields += ") ";
        	
        	String values = " values ";
        	for (JSONObject json : jsonos) {
        		values += "(";
            	for (String key: keys) {
            		// Values are formatted by type: missing or null gives '', strings are quoted
            		// after sqlEscapeSingleQuote, byte arrays become a quoted binary(...) literal,
            		// and Integers are written bare. Anything else, such as a JSONArray of ids, is
            		// quoted from its toString. For example, deleted=0 is written as 0, while
            		// isdefault, read with optString, is written quoted.
            		if (json.isNull(key))
            			values += "'',";
            		else if (json.opt(key) instanceof String)
            			values += "'" + DataStoreUtil.sqlEscapeSingleQuote(json.optString(key)) + "',";
					else if (json.opt(key) instanceof byte[])
						values += "'binary(" + Utils.binaryToString((byte[]) json.opt(key)) + ")',";
            		else if (json.opt(key) instanceof Integer)
            			values += json.opt(key) + ",";
            		else
            			values += "'" + DataStoreUtil.sqlEscapeSingleQuote(json.opt(key).toString()) + "',";
            	}
            	values = values.substring(0, values.length() - 1);
            	values += "),";
        	}
        	// Removes the comma after the last tuple, so two rows end as (...),(...).
        	values = values.substring(0, values.length() - 1);
        	
        	String sql = "insert into " + tabelName + fields + values;
        	JSONObject saveRet = service.executeSQL(sql, false);
        	if (saveRet.getInt("returncode") == 1)
        		return true;
			else
        		return false;
    	} catch (JSONException ex) {
            logger.error(OriLog.logStack(ex));
        }
    	return false;
    }
    
	/**
	 * Gives messages whose contactids is an empty JSON array the placeholder empty contact,
	 * matching what upMessage assigns. For example, a value of [] becomes a one-element array
	 * holding that contact's id; any other value is left as it is.
	 */
	public void dataUpgrade20181010(){
		ContactAccount emptyContactAcc = ContactManager.getInstance().getEmptyContactAcc();
		service.executeSQL("update channel_message set contactids='[\"" + emptyContactAcc.getContactId() + "\"]' where contactids='[]'");
	}
}
