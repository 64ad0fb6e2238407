/*
 * Shares selected contacts and vcards with chosen recipients, either as one cloud message per item
 * or as a single email with each item exported to a temporary file. doShare stores the inputs in
 * fields, collects their info ids and resets the per-run lists. For cloud delivery it first checks
 * that recipients with a mobile number have registered accounts, returning early with the
 * unmatched ones unless the continue flag is set. After a successful send, both paths create a
 * social record and add a share record per item; the first share record also writes usage records
 * onto the recipients' own contacts. continueShare and retryShare reuse the fields that doShare
 * set, so doShare must run before either of them.
 */
package com.dordenia.app.contacts.share;

import com.dordenia.app.channel.data.util.ChannelMailUtil;
import com.dordenia.app.contacts.common.ContactsDataTransUtil;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.app.contacts.main.model.ContactsItem;
import com.dordenia.app.contacts.main.model.ContactsProcessor;
import com.dordenia.app.contacts.share.comp.model.ShareResult;
import com.dordenia.app.contacts.tomsgcenter.MessageCenterSender;
import com.dordenia.app.explorer.data.constant.RelationType;
import com.dordenia.app.explorer.data.constant.SocialRecordEventType;
import com.dordenia.app.explorer.data.constant.SysCallType;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.Relation;
import com.dordenia.app.explorer.data.entity.ShareRecord;
import com.dordenia.app.explorer.data.entity.UseRecord;
import com.dordenia.app.explorer.widget.basic.OContactEditorUtil;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.util.SocialRecordManager;
import com.dordenia.app.explorer.widget.iseditor.view.share.InfoDataTransUtil;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.social.entity.SocialUser;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.DordeniaDataUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.json.JSONArray;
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
	Logger log = OriLog.getLogger(this.getClass());
	private UIAdapterUtil adapter;
	/**
	 * Refilled by doShare and retryShare; clearData leaves it alone.
	 */
	private List<String> listIsid; // 待分享的信息块
	/**
	 * Snippets loaded by exportInfoToLocal, keyed by info id; clearData does not empty it, so
	 * addShareRecord looks here before loading a snippet again.
	 */
	private Map<String, InfoSnippet> mapInfoSnippet;
	/**
	 * Cloud path: names of the items that were sent. Mail path: file names of the snippets being
	 * exported. Either way it feeds the notification and social record titles.
	 */
	private List<String> listLocaltitle;// 匿名化标题
	/**
	 * Second file name form from createIsFileName with true; joined into the mail body text only.
	 */
	private List<String> titleWithPercPath;// Desc 域文件路径带有%%符号
	/**
	 * Export path to snippet id, sent with the mail as "filetoinfomap".
	 */
	private Map<String, String> filePathToInfoIdMap;// 导出的文件路径和infoid的关系
	/**
	 * Filled in step with listFilename and filePathToInfoIdMap, one entry per distinct export
	 * path.
	 */
	private List<String> listFilepath; // 文件路径
	private List<String> listFilename; // 文件名
	/**
	 * Set by doShare; the share paths write missing names back onto these items.
	 */
	private List<OContactItem> listcontact;// 选择的接收人
	/**
	 * retryShare clears and refills this same list object, which is the one the caller passed to
	 * doShare.
	 */
	private List<ContactsVcard> shareVcards;
	private List<ContactsContact> shareContacts;
	private String shareNote;

	/**
	 * Stored by doShare before any early return, so continueShare and retryShare take the same
	 * path.
	 */
	private boolean isDordeniaCloudType; // 发送方式是否为云端
	/**
	 * Cleared by the first addShareRecord call and never set back here, so usage records are
	 * written at most once per model instance.
	 */
	private boolean needAddContactUseRecord = true;
	
	//临时文件路径
	public static final String TEMP_DIR = DordeniaDataUtils.DIR_DORDENIA_TEMP + "contacts" + File.separator;
	
	/**
	 * Recipients whose mobile number matched no registered user; passed along in every
	 * ShareResult.
	 */
	private List<OContactItem> noDordeniaAccountContacts;
	/**
	 * Items whose send failed; retryShare rebuilds its inputs from this list.
	 */
	private List<ContactsItem> failList;
	private List<ContactsItem> sucList;
	
	/**
	 * When true, doShare skips the account check and sends to the recipients as they are.
	 */
	private boolean continueShare;

	/**
	 * listcontact, shareVcards, shareContacts and shareNote stay null until doShare sets them.
	 */
	public ContactsShareModel() {
		adapter = UIAdapterUtil.getInstance();
		listIsid = new ArrayList<String>();
		mapInfoSnippet = new HashMap<String, InfoSnippet>();
		listLocaltitle = new ArrayList<String>();
		filePathToInfoIdMap = new HashMap<String, String>();
		listFilepath = new ArrayList<String>();
		listFilename = new ArrayList<String>();
		titleWithPercPath = new ArrayList<String>();
		noDordeniaAccountContacts = new ArrayList<OContactItem>();
		failList = new ArrayList<ContactsItem>();
		sucList = new ArrayList<ContactsItem>();
		continueShare = false;
	}

	/**
	 * Returns true when no recipient has a mobile number or every mobile belongs to a registered
	 * user; otherwise fills noDordeniaAccountContacts and returns false. Matched recipients get their
	 * account set to the user id.
	 */
	public boolean checkNoDordeniaAccountContacts(List<OContactItem> contacts) {
		// Cleared first so the list reflects only this call.
		noDordeniaAccountContacts.clear();
		//过滤出设置了手机号码的接收人
		List<OContactItem> phoneItems = OContactEditorUtil.getMobileContacts(contacts);
		// With no mobile recipients there is nothing to check against the cloud.
		if(phoneItems.isEmpty()){
			return true;
		}
		//判断手机号码是否都关联已注册账号
		List<SocialUser> hasDordeniaAccountUsers = OContactEditorUtil.queryUsersFromCloudByContacts(phoneItems);
		// No user matched, so every mobile recipient goes into the unmatched list.
		if(hasDordeniaAccountUsers.isEmpty()){
			noDordeniaAccountContacts.addAll(phoneItems);
			return false;
		}
		// Holds mobile numbers, not user ids; they are matched against the recipients to find the
		// ones without an account.
		List<String> ids = hasDordeniaAccountUsers.stream().map(SocialUser::getMobile).collect(Collectors.toList());
		List<OContactItem> noDordeniaAccountItems = OContactEditorUtil.getNoDordeniaAccountContacts(phoneItems, ids);
		// A matched recipient is found by its account equalling the mobile number, and that
		// account is then replaced by the user id, which the cloud send later uses as the receiver
		// id.
		for (SocialUser user : hasDordeniaAccountUsers) {
			OContactItem contact = getContactItemByMobile(user.getMobile(), contacts);
			if(contact != null){
				contact.setContactAccount(user.getUserId());
			}
		}
		if(noDordeniaAccountItems.isEmpty()){
			return true;
		}
		noDordeniaAccountContacts.addAll(noDordeniaAccountItems);
		return false;
	}
	


	/**
	 * Returns the first recipient whose account equals the mobile; every recipient needs a
	 * non-null account or this throws.
	 */
	private OContactItem getContactItemByMobile(String mobile, List<OContactItem> contacts) {
		for (OContactItem item : contacts) {
			if(item.getContactAccount().equals(mobile)){
				return item;
			}
		}
		return null;
	}



	/**
	 * Returns a result with checkReciverSuc false and the unmatched recipients when the cloud
	 * check fails; otherwise returns whatever the chosen send path returns.
	 */
	public ShareResult doShare(List<OContactItem> listcontactdeliveryType, List<ContactsVcard> shareVcards,List<ContactsContact> shareContacts, String shareNote, boolean isDordeniaCloudType) {
		this.listcontact = listcontactdeliveryType;
		this.shareVcards = shareVcards;
		this.shareContacts = shareContacts;
		this.shareNote = shareNote;
		this.isDordeniaCloudType = isDordeniaCloudType;
		// Vcard ids are listed before contact ids, matching the send order of the cloud path.
		listIsid.clear();
		if(!shareVcards.isEmpty()){
			for (ContactsVcard vcard : shareVcards) {
				listIsid.add(vcard.getInfoId());
			}
		}
		if(!shareContacts.isEmpty()){
			for (ContactsContact contact : shareContacts) {
				listIsid.add(contact.getInfoId());
			}
		}
		// Resets the per-run lists but keeps noDordeniaAccountContacts, so when the check is
		// skipped the previous unmatched list is still reported.
		clearData();
		// Only returned as is on the early exit below; both send paths build their own result.
		ShareResult ret = new ShareResult(this); //先处理没有数字助手的联系人
		if (isDordeniaCloudType) {  //先做检查。
			if(!continueShare){
				//只有在继续操作时候，才跳过此检查。
				boolean checkRet = checkNoDordeniaAccountContacts(listcontactdeliveryType);
				OriLog.getLogger(this.getClass()).info("ContactApp checkNoDordeniaAccountContacts over");
				if (!checkRet) {
					OriLog.getLogger(this.getClass()).info("ContactApp Has NoDordeniaAccountContacts");
					ret.setCheckReciverSuc(false);
					ret.setNoDordeniaAccountContacts(this.noDordeniaAccountContacts);
					return ret;
				}
			}
			ret = shareByDordeniaCloud();
		} else {
			ret = shareByMail();
		}
		return ret;
	}
	
	

	private void clearData() {
		failList.clear();
		sucList.clear();
		listLocaltitle.clear();// 匿名化标题
		titleWithPercPath.clear();
		listFilepath.clear(); // 文件路径
		listFilename.clear(); // 文件名
		filePathToInfoIdMap.clear();
	}

	/**
	 * Sends again with the stored fields and clears nothing, so sucList, failList and
	 * listLocaltitle keep the previous run's entries and gain new ones.
	 */
	public synchronized ShareResult continueShare(List<OContactItem> listcontactdeliveryType ){
		ShareResult ret = null;
		if (isDordeniaCloudType) {
			ret = shareByDordeniaCloud();
		} else {
			ret = shareByMail();
		}
		return ret;
	}
	
	/**
	 * Rebuilds the items to share from failList: an item with a contact is re-sent as a contact,
	 * otherwise as a vcard, with listIsid refilled in failList order.
	 */
	public synchronized ShareResult retryShare( ){
		shareContacts.clear();
		shareVcards.clear();
		listIsid.clear();
		for (int i = 0; i < failList.size(); i++) {
			ContactsItem item = failList.get(i);
			if(item.getContact() != null ){
				shareContacts.add(item.getContact());
				listIsid.add(item.getContact().getInfoId());
			}else if(item.getVcard() != null){
				shareVcards.add(item.getVcard());
				listIsid.add(item.getVcard().getInfoId());
			}
		}
		// Must run after the loop, because it empties failList, which the loop reads.
		clearData();
		ShareResult ret = null;
		if (isDordeniaCloudType) {
			ret = shareByDordeniaCloud();
		} else {
			ret = shareByMail();
		}
		return ret;
	}
	
	/**
	 * Sends one message per vcard and per contact, reusing the same message and body objects; an
	 * item without travel records sends none. On any exception the success and failure lists built
	 * so far are returned.
	 */
	private ShareResult shareByDordeniaCloud() {
		try {   
			// One message object is reused for every item; subject, body and extra are overwritten
			// before each send.
			TransMessage message = new TransMessage();
			
			DordeniaCloudUser dordeniaCloudUser = CloudUserManageService.getInstance().getCurrentUser();
			message.setChannel("contact");
			message.setSenderId(dordeniaCloudUser.getUserId());
			JSONObject senderObj = new JSONObject();
			senderObj.put(dordeniaCloudUser.getUserId(), dordeniaCloudUser.getFullName());
			message.setSender(senderObj);
			message.setDescription(shareNote);
			message.setMsgVersion("0.1");
			//传入收件人的信息
			String receiverId = "";
			JSONObject receiverObj = new JSONObject();
			// Builds receiverId joined with ";" (accounts a and b give "a;b") and maps each
			// account to its name; a blank name is replaced by the account and written back to the
			// recipient.
			for (int i = 0; i < listcontact.size(); i++) {
				OContactItem to = listcontact.get(i);
				if (i > 0) {
					receiverId += ";";
				}							
				String name;
				//若名称为空，直接使用id
				if (to.getName() == null || to.getName().isEmpty()) {
					to.setName(to.getContactAccount());
				}
				name = to.getName();
				String id = to.getContactAccount();
				receiverId += id;
				receiverObj.put(id, name);
			}
			message.setReceiverId(receiverId);
			message.setReceiver(receiverObj);
			// 处理body
			JSONObject body = new JSONObject();
			// The body is shared across items; data, travelrecord and version are replaced for
			// each one.
			body.put("action", "share");
			body.put("transcode", "1");
			//发送联系人
			StringBuilder successTitle = new StringBuilder();
			StringBuilder failTitle = new StringBuilder();
			// Vcards are sent before contacts.
			if(!shareVcards.isEmpty()){
				for (ContactsVcard vcard : shareVcards) {
					JSONObject sendJson = ContactsMsgUtil.getVcardSendJson(vcard);
					// Every send gets a newly created global id.
					sendJson.put("id", DataStoreUtil.createGlobalID());
					body.put("data", sendJson);
					//发送travelrecord
					JSONArray exportTravelRecords = ContactsMsgUtil.getInfoTravelRecords(vcard.getInfoId());
					if(exportTravelRecords!=null) {
						body.put("travelrecord", exportTravelRecords);
					} else {
						// Needed because the body is reused: without the removal, the previous
						// item's travel records would go out with this one.
						body.remove("travelrecord");
					}
					body.put("version", ContactsDataTransUtil.getVersionJson(vcard));
					
					ContactsItem contactsItem = new ContactsItem(vcard);
					message.setSubject(vcard.getName());
					message.setBody(body);
					// 添加该邮件的推送业务类型到Extra中
					JSONObject extra = new JSONObject();
					JSONObject push = new JSONObject();
					extra.put("push", push);
					// Vcards send push type 4 and contacts send type 2.
					push.put("type", 4);
					message.setExtra(extra);
					String sendCyChnlMessage = ContactsProcessor.sendTransMessage(message);
					// A null or empty reply counts as failure.
					if (StringUtils.isEmpty(sendCyChnlMessage)) {
						failTitle.append(vcard.getName()).append(",");
						failList.add(contactsItem);
					} else{
						sucList.add(contactsItem);
						successTitle.append(vcard.getName()).append(",");
						// The listLocaltitle entry is the vcard name here, but the contact's show
						// name in the loop below, while success titles use the item name.
						listLocaltitle.add(vcard.getName());
					}
				}
				
			}
			if(!shareContacts.isEmpty()){
				for (ContactsContact contact : shareContacts) {
					JSONObject sendJson = ContactsMsgUtil.getContactSendJson(contact);
					sendJson.put("id", DataStoreUtil.createGlobalID());
					body.put("data", sendJson);
					//发送travelrecord
					JSONArray exportTravelRecords = ContactsMsgUtil.getInfoTravelRecords(contact.getInfoId());
					if(exportTravelRecords!=null) {
						body.put("travelrecord", exportTravelRecords);
					} else {
						body.remove("travelrecord");
					}
					body.put("version", ContactsDataTransUtil.getVersionJson(contact));
					
					ContactsItem contactsItem = new ContactsItem(contact);
					message.setSubject(contactsItem.getName());
					message.setBody(body);
					// 添加该邮件的推送业务类型到Extra中
					JSONObject extra = new JSONObject();
					JSONObject push = new JSONObject();
					extra.put("push", push);
					push.put("type", 2);
					message.setExtra(extra);
					String sendCyChnlMessage = ContactsProcessor.sendTransMessage(message);
					if (StringUtils.isEmpty(sendCyChnlMessage)) {
						failList.add(contactsItem);
						failTitle.append(contactsItem.getName()).append(",");
					} else{
						sucList.add(contactsItem);
						successTitle.append(contactsItem.getName()).append(",");
						listLocaltitle.add(contact.getShowName());
					}
				}
			}
			// Strips the trailing comma, so "A,B," becomes "A,B".
			if(successTitle.length()>0){
				successTitle.deleteCharAt(successTitle.length()-1);
			}
			// A partial send raises both notices, failures first.
			if(failTitle.length()>0){
				failTitle.deleteCharAt(failTitle.length()-1);
				MessageCenterSender.notifyShareResult(failTitle.toString(), ContactsMsgUtil.getReceiverName(message), false, true);
			}
			if(successTitle.length()>0){
				MessageCenterSender.notifyShareResult(successTitle.toString(), ContactsMsgUtil.getReceiverName(message), true, true);
			}
			// 发送流程结束,UI显示发送失败的名片和列表
			if (!listLocaltitle.isEmpty()) {
				// Created only when at least one item was sent, because its title reads the first
				// entry of listLocaltitle.
				String socialRecordId = addSocialRecordByDordeniaCloud();
				// Runs only when at least one item was sent and writes a share record for each
				// item that was sent.
				for (ContactsItem item : sucList) {
					String isId = item.getContact() != null ? item.getContact().getInfoId() : item.getVcard().getInfoId();
					addShareRecord(isId, socialRecordId);
				}
			}
			return new ShareResult(this, sucList, failList,noDordeniaAccountContacts);
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
			return new ShareResult(this, sucList, failList,noDordeniaAccountContacts);
		}

	}

	private ShareResult shareByMail() {
		log.info("Export Info to local...");
		boolean exportInfoToLocal = exportInfoToLocal();
		log.info("Completed export Info to local");
		// listLocaltitle already holds the title of the snippet that failed; with three ids where
		// the second fails to export, the notice reads "first,second". failList is not filled on
		// this path.
		if(!exportInfoToLocal){
			StringBuilder titles = new StringBuilder();
			if (!listLocaltitle.isEmpty()) {
				for (int j = 0; j < listLocaltitle.size(); j++) {
					titles.append(listLocaltitle.get(j));
					if (j != listLocaltitle.size() - 1) {
						titles.append(",");
					}
				}
			}
			MessageCenterSender.notifyShareResult(titles.toString(), "", false, false);
			return new ShareResult(this);	
		}
		return sendMsg();
	}

	private ShareResult sendMsg() {
		try {
			log.info("Start Append Mail Msg Content...");
			JSONObject mailData = new JSONObject();
			// 添加收件人信息
			String loginname = PipsUserManageService.getInstance().getCurrentUser().getFullName();
			StringBuilder contact = new StringBuilder();

			// Each recipient becomes "name<account>", joined with ";"; a blank name is taken from
			// the account by extractName and written back to the recipient.
			for (int i = 0; i < listcontact.size(); i++) {
				OContactItem contactItem = listcontact.get(i);
				//若名称为空，从邮箱地址提取名称
				if (contactItem.getName() == null || contactItem.getName().isEmpty()) {
					contactItem.setName(ChannelMailUtil.extractName(contactItem.getContactAccount()));
				}
				String fullAddr = contactItem.getName() + "<" + contactItem.getContactAccount() + ">";
				contact.append(fullAddr);
				if (i != listcontact.size() - 1) {
					contact.append(";");
				}
			}
			mailData.put("destpersonname", contact.toString());
			// 添加标题，使用匿名化的文件名
			StringBuilder title = new StringBuilder();
			if (!listLocaltitle.isEmpty()) {
				for (int j = 0; j < listLocaltitle.size(); j++) {
					title.append(listLocaltitle.get(j));
					if (j != listLocaltitle.size() - 1) {
						title.append("，");
					}
				}
			}
			String localTitle = loginname + "：" + title;
			mailData.put("localtitle", localTitle);
			// 添加内容，说明分享人和本地标题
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
			// The localized format takes the sender name, then the joined titleWithPercPath names.
			content.append(String.format(adapter.getLocalString("Contacts_ShareModel_MailContent"), loginname, title.toString()));
			// The note, if any, follows after a blank line.
			if (shareNote != null && !shareNote.isEmpty()) {
				content.append(System.getProperty("line.separator"));
				content.append(System.getProperty("line.separator"));
				content.append(shareNote);
			}
			mailData.put("dcontent", content.toString());
			// Files are attached only when something was exported; the path list goes in as a new
			// copy.
			if (!listFilepath.isEmpty()) {
				mailData.put("filelist", new ArrayList<String>(listFilepath));
				mailData.put("filetoinfomap", filePathToInfoIdMap);
			}
			log.info("Begin ShareInfo by service:ContactsProcessor.shareInfoSnippet");
			// One call sends every item, so the outcome is all or nothing for the batch.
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
			// Uses plain commas for the titles and the full address string as the receiver.
			MessageCenterSender.notifyShareResult(titles.toString(), contact.toString(), ret, false);
			if (ret) {
				String socialRecordId = addSocialRecordByEmail(mailData);
				// Every id in listIsid gets a share record, including ids whose snippet was not
				// found; addShareRecord skips those. sucList stays empty on the mail path either
				// way.
				for (String isId : listIsid) {
					addShareRecord(isId, socialRecordId);
				}
			}else{
				// On failure every item goes into failList, contacts before vcards, the reverse of
				// the cloud order.
				if(!shareContacts.isEmpty()){
					for (ContactsContact item : shareContacts) {
						ContactsItem contactsItem = new ContactsItem(item);
						failList.add(contactsItem);
					}
				}
				if(!shareVcards.isEmpty()){
					for (ContactsVcard item : shareVcards) {
						ContactsItem contactsItem = new ContactsItem(item);
						failList.add(contactsItem);
					}
				}
			}
			return new ShareResult(this, sucList, failList,noDordeniaAccountContacts);
		} catch (JSONException ex) {
			log.error(OriLog.logStack(ex));
			// Returns null, unlike the other exits, so callers can get null from the mail path.
			return null;
		}
	}

	/**
	 * @return true只能代表正确导出,false导出过程中失败
	 */
	private boolean exportInfoToLocal() {	
		// Loads and exports each id in turn and stops at the first failed export; files already
		// exported stay in the lists.
		for (int j = 0; j < listIsid.size(); j++) {
			log.info("start export the " + j + " info...");
			
			String isid = listIsid.get(j);
			// isid 匿名化标题
			InfoSnippet infoSnippet = OISEditorProcessor.getInfoSnippet(isid, "", false);
			// An id with no snippet is skipped silently: it gets no title, no file and no failure
			// entry.
			if (infoSnippet == null) {
				continue;
			}
			//保存匿名化infosnippet
			mapInfoSnippet.put(isid, infoSnippet);
			listLocaltitle.add(OISEditorTool.createIsFileName(infoSnippet, false));
			// Both titles are added before the export, so a failed export still leaves its titles
			// in the lists.
			titleWithPercPath.add(OISEditorTool.createIsFileName(infoSnippet, true));

			// 执行信息块导出操作
			StringBuilder fullPath = new StringBuilder();
			String fileName = OISEditorTool.createExportFileName(infoSnippet, true);
			fullPath.append(TEMP_DIR);
			fullPath.append("is");
			// Each snippet gets its own folder, TEMP_DIR + "is" + millis + "_" + its position, so two
			// exports in the same millisecond with the same file name get separate paths.
			fullPath.append(String.valueOf(System.currentTimeMillis()) + "_" + j);
			fullPath.append(File.separator);
			File tempFile = new File(fullPath.toString());
			if (!tempFile.exists()) {
				tempFile.mkdirs();
			}
			fullPath.append(fileName);
			// 以邮件渠道导出
			infoSnippet.setDeliveryChannelType(ChannelType.EMAIL);
			infoSnippet.setDeliveryChannelAccount(OISEditorProcessor.getDefaultEMailAccount());
			Boolean exportInfoSnippet = OISEditorProcessor.exportInfoSnippet(infoSnippet, fullPath.toString());
			// A null or false result counts as failure.
			if (exportInfoSnippet != Boolean.TRUE) {
				return false;
			}
			// Adds a path only once, keeping listFilepath, listFilename and filePathToInfoIdMap in
			// step.
			if (listFilepath.contains(fullPath.toString())) {
			} else {
				listFilepath.add(fullPath.toString());
				listFilename.add(fileName);
				filePathToInfoIdMap.put(fullPath.toString(), infoSnippet.getId());
			}
			log.info("completed export the " + j + " info");
		}
		return true;
	}

	/**
	 * Writes one share record on the item naming all recipients and, when a social record exists,
	 * links the item under it.
	 */
	private void addShareRecord(String isid, String socialRecordId) {
		if (needAddContactUseRecord) {
			addUsageRecordToContact(isDordeniaCloudType);
			needAddContactUseRecord = false;
		}
		// 添加流转记录到信息块
		StringBuilder contact = new StringBuilder();
		// Recipient text uses the cloud or email formatter to match the channel, joined with ";".
		for (int i = 0; i < listcontact.size(); i++) {
			OContactItem contactItem = listcontact.get(i);
			String fullAddr = "";
			if(isDordeniaCloudType){
				fullAddr = InfoDataTransUtil.appendCloudNameAndAddress(contactItem);
			} else{
				fullAddr = InfoDataTransUtil.appendEmailNameAndAddress(contactItem);
			}
			contact.append(fullAddr);
			if (i != listcontact.size() - 1) {
				contact.append(";");
			}
		}

		InfoSnippet info = mapInfoSnippet.get(isid);
		// A snippet not cached by the mail export is loaded here; an id with no snippet gets no
		// record.
		if(info == null){
			info = OISEditorProcessor.getInfoSnippet(isid, "", false);
		}
		if(info == null){
			return;
		}
		ShareRecord record = new ShareRecord();
		record.setPersonname(contact.toString());
		record.setLabeltime(new Date());
		// 根据发送方式判断渠道类型
		if(isDordeniaCloudType){
			record.setSharechannel(adapter.getLocalString("Contacts_ShareModel_ShareRecord_DordeniaCloud"));
		}else{
			record.setSharechannel(adapter.getLocalString("Contacts_ShareModel_ShareRecord_Channel"));
		}
		// 业务属性
		if (info.getProperty().get("applyevent") != null) {
			record.setApplyevent((String) info.getProperty().get("applyevent"));
		}
		if (info.getProperty().get("applyproc") != null) {
			record.setApplyproc((String) info.getProperty().get("applyproc"));
		}
		if (info.getProperty().get("destorganization") != null) {
			record.setDestorganization((String) info.getProperty().get("destorganization"));
		}
		record.setShareFormat(0);
		OISEditorProcessor.addIsShareRecord(isid, record);
		
		// With a null or empty social record id the share record is still written, but no link is
		// added.
		if (socialRecordId != null && !socialRecordId.isEmpty()) {
			SocialRecordManager.getInstance().addPrimarySlaveryRelation(socialRecordId, isid);
		}
	}
	

	/**
	 * Builds a user-defined relation of grade 1 from the source info id to the target.
	 */
	private Relation createRelation(String srcInfoid, String tgtInfoid) {
		Relation relation = new Relation();
		relation.setSrcInfoId(srcInfoid);
		relation.setTgtInfoId(tgtInfoid);
		relation.setType(RelationType.USER_DEFINED);
		relation.setGrade(1);
		return relation;
	}


	/**
	 * Writes one use record, naming the current user, on the contact behind each recipient that
	 * has a non-empty contact id; recipients without one are skipped.
	 */
	private void addUsageRecordToContact(boolean isDordeniaCloudType) {
		String cydowuser = PipsUserManageService.getInstance().getCurrentUser().getFullName();
		for (int i = 0; i < listcontact.size(); i++) {
			OContactItem contact = listcontact.get(i);
			if (contact.getContactId() != null && !contact.getContactId().isEmpty()) {
				
				// The contact is looked up only when missing or without an info id, and is stored
				// back onto the recipient so later calls reuse it.
				if(contact.getContact() == null || contact.getContact().getInfoId() == null){
					ContactsContact getContactById = ContactsProcessor.getContactById(contact.getContactId());
					if(getContactById==null){
						log.error("not found contactscontact: "+contact.getContactId());
						// Only this recipient is skipped; the recipients after it still get their
						// usage records.
						continue;
					}
					contact.setContact(getContactById);
				}
				
				UseRecord userecord = new UseRecord();
				userecord.setDestpersonname(cydowuser);
				// The syscall type records which channel carried the share.
				userecord.setSyscall(isDordeniaCloudType ? SysCallType.SYSTEM_2_CLOUD_SHARE_INFO
						: SysCallType.SYSTEM_1_EMAIL_SHARE_INFO);
				userecord.setLabeltime(new Date());
				userecord.setUseFormat(0);
				OISEditorProcessor.addIsLocalRecord(contact.getContact().getInfoId(), userecord);
			}
		}
	}

	/**
	 * Titles from the first shared item, with a suffix when there are more: titles A, B, C give
	 * the formatted A plus the suffix.
	 */
	private String addSocialRecordByDordeniaCloud() {
		StringBuilder localtitle = new StringBuilder(String.format(adapter.getGlobalString("SocialRecord_ShareByCloud_Title"), listLocaltitle.get(0)));
		if (listLocaltitle.size() > 1) {
			localtitle.append(adapter.getGlobalString("SocialRecord_ShareByCloud_TitleAppend"));
		}
		return SocialRecordManager.getInstance().createSocialRecordInfo(localtitle.toString(), SocialRecordEventType.SHARE_INFO, null, listcontact, "", "");
	}

	/**
	 * Wraps the mail's local title, e.g. "U：A，B", in the email social record title.
	 */
	private String addSocialRecordByEmail(JSONObject mailData) {
		String emailTitle = mailData.optString("localtitle");
		StringBuilder localtitle = new StringBuilder(String.format(adapter.getGlobalString("SocialRecord_ShareByEmail_Title"), emailTitle));
		return SocialRecordManager.getInstance().createSocialRecordInfo(localtitle.toString(), SocialRecordEventType.EMAIL, null, listcontact, "", "");
	}

	public boolean isContinueShare() {
		return continueShare;
	}

	/**
	 * Read by doShare to decide whether the cloud account check is skipped.
	 */
	public void setContinueShare(boolean continueShare) {
		this.continueShare = continueShare;
	}

}
